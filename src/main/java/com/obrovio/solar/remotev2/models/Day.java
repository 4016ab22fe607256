/*
 * Holds one day's settings as seven Relay slots (three relays, two pwm outputs and two analog
 * inputs) and turns them into strings for Bluetooth. Each serializer calls the matching Relay
 * method on every slot of its kind, passing the caller's id and the slot's index as a string, and
 * joins the results in slot order. A Day built with the no-arg constructor, or with create set to
 * false, has null slots, so setters must fill them before any serializer runs.
 */
package com.obrovio.solar.remotev2.models;

//for 3 relays, 2 pwm, and 2 analog inputs
public class Day {
    private Relay relay1;
    private Relay relay2;
    private Relay relay3;
    private Relay pwm1;
    private Relay pwm2;
    private Relay analog1;
    private Relay analog2;

    public Day(){
    }
    public Day(Relay relay1, Relay relay2, Relay relay3, Relay pwm1, Relay pwm2, Relay analog1, Relay analog2) {
        this.relay1 = relay1;
        this.relay2 = relay2;
        this.relay3 = relay3;
        this.pwm1 = pwm1;
        this.pwm2 = pwm2;
        this.analog1 = analog1;
        this.analog2 = analog2;
    }
    /**
     * The Relay overload used picks the kind of slot: Relay(true) for relays, Relay(true, true)
     * for pwm and Relay(true, true, true) for analog. DayList and Day8 use the same defaults.
     */
    Day(boolean create){
        if(create){
            this.relay1 = new Relay(true);
            this.relay2 = new Relay(true);
            this.relay3 = new Relay(true);
            this.pwm1 = new Relay(true, true);
            this.pwm2 = new Relay(true, true);
            this.analog1 = new Relay(true, true, true);
            this.analog2 = new Relay(true, true, true);
        }
    }

    String toBluetoothString(String id) {
        // For id "3" the result is relay1 with index "0", relay2 with "1" and relay3 with "2", all
        // concatenated with no separator.
        return relay1.toBluetoothString(id,"0") + relay2.toBluetoothString(id, "1") + relay3.toBluetoothString(id, "2");
    }
    /**
     * The pwm and analog indices start again at "0", so an index only identifies a slot together
     * with which method produced it.
     */
    String toPwmString(String id) { return pwm1.toPwmBluetoothString(id,"0") + pwm2.toPwmBluetoothString(id, "1"); }
    String toAnalogString(String id) { return analog1.toAnalogBluetoothString(id,"0") + analog2.toAnalogBluetoothString(id, "1"); }



    public Relay getRelay1() {
        return relay1;
    }

    public void setRelay1(Relay relay1) {
        this.relay1 = relay1;
    }

    public Relay getRelay2() {
        return relay2;
    }

    public void setRelay2(Relay relay2) {
        this.relay2 = relay2;
    }

    public Relay getRelay3() {
        return relay3;
    }

    public void setRelay3(Relay relay3) {
        this.relay3 = relay3;
    }

    public Relay getPwm1() {
        return pwm1;
    }

    public void setPwm1(Relay pwm1) {
        this.pwm1 = pwm1;
    }

    public Relay getPwm2() {
        return pwm2;
    }

    public void setPwm2(Relay pwm2) {
        this.pwm2 = pwm2;
    }

    public Relay getAnalog1() {
        return analog1;
    }

    public void setAnalog1(Relay analog1) {
        this.analog1 = analog1;
    }

    public Relay getAnalog2() {
        return analog2;
    }

    public void setAnalog2(Relay analog2) {
        this.analog2 = analog2;
    }


}
