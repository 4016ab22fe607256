package com.obrovio.solar.remotev2.models;

/**
 * One temperature tile on the dashboard: name, value as text, custom-name key and display order.
 */
public class TemperatureObjectNew {
    private String name;
    private String value;
    private String key;
    private int position;

    public TemperatureObjectNew(String name, String value, String key, int position) {
        this.name = name;
        this.value = value;
        this.key = key;
        this.position = position;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public String getKey() {
        return key;
    }

    public int getPosition() {
        return position;
    }
}
