package com.obrovio.solar.remotev2.models;

/**
 * One output tile on the dashboard: its name, the shown value ("0"/"1" for a relay, a number for
 * PWM and analog outputs), whether it is PWM or analog, and its custom-name key.
 */
public class RelayObjectNew {
    private String name;
    private String value;
    private boolean pwm;
    private String key;
    private int position;

    public RelayObjectNew(String name, String value, boolean pwm, String key, int position) {
        this.name = name;
        this.value = value;
        this.pwm = pwm;
        this.key = key;
        this.position = position;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public boolean getPwm() {
        return pwm;
    }

    public String getKey() {
        return key;
    }
}
