/*
 * Holds one day's settings like Day, but with eight relay slots plus two pwm and two analog slots,
 * and produces the same three kinds of Bluetooth strings. The constructors take three to eight
 * relays and fill every relay slot they are not given with new Relay(true). Any of them therefore
 * yields a complete set of eight relays, as long as the arguments are not null. Given Relay
 * objects are stored by reference, so later changes made through the caller's objects show up in
 * the output. Relays use indices "0" to "7", and pwm and analog each use "0" and "1".
 */
package com.obrovio.solar.remotev2.models;

//for 8 relays, 2 pwm, and 2 analog inputs
public class Day8 {
    private Relay relay1;
    private Relay relay2;
    private Relay relay3;
    private Relay relay4;
    private Relay relay5;
    private Relay relay6;
    private Relay relay7;
    private Relay relay8;
    private Relay pwm1;
    private Relay pwm2;
    private Relay analog1;
    private Relay analog2;

    /**
     * Leaves all twelve slots null, so every one must be set through the setters before any of the
     * string methods is called.
     */
    public Day8() {
    }

    /**
     * Each constructor with fewer than eight relays fills the missing ones with new Relay(true),
     * the same default the create form uses. Here the three given relays are kept and relay4 to
     * relay8 are defaulted.
     */
    public Day8(Relay relay1, Relay relay2, Relay relay3, Relay pwm1, Relay pwm2, Relay analog1, Relay analog2) {
        this.relay4 = new Relay(true);
        this.relay5 = new Relay(true);
        this.relay6 = new Relay(true);
        this.relay7 = new Relay(true);
        this.relay8 = new Relay(true);
        this.relay1 = relay1;
        this.relay2 = relay2;
        this.relay3 = relay3;
        this.pwm1 = pwm1;
        this.pwm2 = pwm2;
        this.analog1 = analog1;
        this.analog2 = analog2;
    }

    /**
     * Keeps four given relays and defaults relay5 to relay8. Assigning the defaults first has no
     * effect on the result, because each field is written only once.
     */
    public Day8(Relay relay1, Relay relay2, Relay relay3, Relay relay4, Relay pwm1, Relay pwm2, Relay analog1, Relay analog2) {
        this.relay5 = new Relay(true);
        this.relay6 = new Relay(true);
        this.relay7 = new Relay(true);
        this.relay8 = new Relay(true);
        this.relay1 = relay1;
        this.relay2 = relay2;
        this.relay3 = relay3;
        this.relay4 = relay4;
        this.pwm1 = pwm1;
        this.pwm2 = pwm2;
        this.analog1 = analog1;
        this.analog2 = analog2;
    }

    /**
     * Keeps five given relays and defaults relay6 to relay8 with new Relay(true).
     */
    public Day8(Relay relay1, Relay relay2, Relay relay3, Relay relay4, Relay relay5, Relay pwm1, Relay pwm2, Relay analog1, Relay analog2) {
        this.relay6 = new Relay(true);
        this.relay7 = new Relay(true);
        this.relay8 = new Relay(true);
        this.relay1 = relay1;
        this.relay2 = relay2;
        this.relay3 = relay3;
        this.relay4 = relay4;
        this.relay5 = relay5;
        this.pwm1 = pwm1;
        this.pwm2 = pwm2;
        this.analog1 = analog1;
        this.analog2 = analog2;
    }

    /**
     * Keeps six given relays and defaults relay7 and relay8 with new Relay(true).
     */
    public Day8(Relay relay1, Relay relay2, Relay relay3, Relay relay4, Relay relay5, Relay relay6, Relay pwm1, Relay pwm2, Relay analog1, Relay analog2) {
        this.relay7 = new Relay(true);
        this.relay8 = new Relay(true);
        this.relay1 = relay1;
        this.relay2 = relay2;
        this.relay3 = relay3;
        this.relay4 = relay4;
        this.relay5 = relay5;
        this.relay6 = relay6;
        this.pwm1 = pwm1;
        this.pwm2 = pwm2;
        this.analog1 = analog1;
        this.analog2 = analog2;
    }

    /**
     * Keeps seven given relays and defaults only relay8 with new Relay(true).
     */
    public Day8(Relay relay1, Relay relay2, Relay relay3, Relay relay4, Relay relay5, Relay relay6, Relay relay7, Relay pwm1, Relay pwm2, Relay analog1, Relay analog2) {
        this.relay8 = new Relay(true);
        this.relay1 = relay1;
        this.relay2 = relay2;
        this.relay3 = relay3;
        this.relay4 = relay4;
        this.relay5 = relay5;
        this.relay6 = relay6;
        this.relay7 = relay7;
        this.pwm1 = pwm1;
        this.pwm2 = pwm2;
        this.analog1 = analog1;
        this.analog2 = analog2;
    }

    /**
     * Stores all twelve arguments as given and creates no defaults. A null argument stays null,
     * and the matching string method then fails when it reaches that slot.
     */
    public Day8(Relay relay1, Relay relay2, Relay relay3, Relay relay4, Relay relay5, Relay relay6, Relay relay7, Relay relay8, Relay pwm1, Relay pwm2, Relay analog1, Relay analog2) {
        this.relay1 = relay1;
        this.relay2 = relay2;
        this.relay3 = relay3;
        this.relay4 = relay4;
        this.relay5 = relay5;
        this.relay6 = relay6;
        this.relay7 = relay7;
        this.relay8 = relay8;
        this.pwm1 = pwm1;
        this.pwm2 = pwm2;
        this.analog1 = analog1;
        this.analog2 = analog2;
    }

    /**
     * With create set to true, every slot gets the default for its kind: Relay(true) for relays,
     * Relay(true, true) for pwm and Relay(true, true, true) for analog. With false, all slots stay
     * null, just as with the no-arg constructor.
     */
    Day8(boolean create) {
        if (create) {
            this.relay1 = new Relay(true);
            this.relay2 = new Relay(true);
            this.relay3 = new Relay(true);
            this.relay4 = new Relay(true);
            this.relay5 = new Relay(true);
            this.relay6 = new Relay(true);
            this.relay7 = new Relay(true);
            this.relay8 = new Relay(true);
            this.pwm1 = new Relay(true, true);
            this.pwm2 = new Relay(true, true);
            this.analog1 = new Relay(true, true, true);
            this.analog2 = new Relay(true, true, true);
        }
    }

    /**
     * Writes all eight relays, relay1 to relay8, with indices "0" to "7".
     */
    String toBluetoothString(String id) {
        return relay1.toBluetoothString(id,"0") + relay2.toBluetoothString(id, "1") + relay3.toBluetoothString(id, "2")
                + relay4.toBluetoothString(id, "3") + relay5.toBluetoothString(id, "4") + relay6.toBluetoothString(id, "5")
                + relay7.toBluetoothString(id, "6") + relay8.toBluetoothString(id, "7");
    }
    /**
     * Passes the caller's id and indices "0" and "1" to toPwmBluetoothString on pwm1 and pwm2 and
     * joins the two results. Unlike the relay string, the count of pwm slots here matches Day.
     */
    String toPwmString(String id) { return pwm1.toPwmBluetoothString(id,"0") + pwm2.toPwmBluetoothString(id, "1"); }
    /**
     * Works the same way for the two analog slots, so analog indices also start at "0" and never
     * go past "1".
     */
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

    public Relay getRelay4() {
        return relay4;
    }

    public void setRelay4(Relay relay4) {
        this.relay4 = relay4;
    }

    public Relay getRelay5() {
        return relay5;
    }

    public void setRelay5(Relay relay5) {
        this.relay5 = relay5;
    }

    public Relay getRelay6() {
        return relay6;
    }

    public void setRelay6(Relay relay6) {
        this.relay6 = relay6;
    }

    public Relay getRelay7() {
        return relay7;
    }

    public void setRelay7(Relay relay7) {
        this.relay7 = relay7;
    }

    public Relay getRelay8() {
        return relay8;
    }

    public void setRelay8(Relay relay8) {
        this.relay8 = relay8;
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
