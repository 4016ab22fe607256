package com.obrovio.solar.remotev2.models;

/**
 * A wireless sensor added to the controller: type (0 Ruuvi, 1 thermocouple), zero-based position
 * among the sensors of that type, and its Bluetooth address.
 */
public class WirelessSensor {
    private int type;
    private int position;
    private String sensorAddress;

    public WirelessSensor(int type, int position, String sensorAddress) {
        this.type = type;
        this.position = position;
        this.sensorAddress = sensorAddress;
    }

    public int getType() {
        return type;
    }

    public int getPosition() {
        return position;
    }

    public String getSensorAddress() {
        return sensorAddress;
    }
}
