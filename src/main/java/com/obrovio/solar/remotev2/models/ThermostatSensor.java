package com.obrovio.solar.remotev2.models;

/**
 * A sensor offered in the thermostat's sensor spinner: shown name, the value stored as the
 * relay's ruuviSensorInput, and its key ("temp1", "temp_ext1", ...).
 */
public class ThermostatSensor {
    private String name;
    private int value;
    private String key;

    public ThermostatSensor(String name, int value, String key) {
        this.name = name;
        this.value = value;
        this.key = key;
    }

    public String getName() {
        return name;
    }

    public int getValue() {
        return value;
    }

    public String getKey() {
        return key;
    }
}
