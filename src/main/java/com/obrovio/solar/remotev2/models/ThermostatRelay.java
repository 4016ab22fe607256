package com.obrovio.solar.remotev2.models;

/**
 * An output offered in the thermostat's output spinner: shown name and key ("rel1", "pwm1", ...).
 */
public class ThermostatRelay {
    private String name;
    private String key;

    public ThermostatRelay(String name, String key) {
        this.name = name;
        this.key = key;
    }

    public String getName() {
        return name;
    }

    public String getKey() {
        return key;
    }
}
