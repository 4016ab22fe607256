package com.obrovio.solar.remotev2.models;

/**
 * One gauge of the older temperature tiles (InfoTempAdapter): name, value as text, and the tag
 * that indexes gauge_default_names and the SHOW_* flags.
 */
public class TemperatureObject {
    private String name;
    private String value;
    private int tag;

    public TemperatureObject(String name, String value, int tag) {
        this.name = name;
        this.value = value;
        this.tag = tag;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public int getTag() {
        return tag;
    }
}
