/*
 * Holds one day's settings as three lists of Relay (relays, pwm outputs and analog inputs), so the
 * number of each can vary, unlike the fixed slots of Day and Day8. The count constructor fills
 * each list with the same defaults those classes use. The boolean constructor uses fixed counts of
 * 21, 4 and 2, and the list constructor keeps the lists it is given. Each serializer is given a
 * count and writes the first that many items with indices "0" up to count minus one, so the caller
 * decides how many items go out.
 */
package com.obrovio.solar.remotev2.models;

import java.util.ArrayList;
import java.util.List;

public class DayList {
    private List<Relay> relayList;
    private List<Relay> pwmList;
    private List<Relay> analogList;
    TinyDB tinyDB;

    public DayList() {
    }
    /**
     * A count of zero or less runs no loop and leaves that list empty but not null.
     */
    public DayList(int numberOfRelays, int numberOfPwm, int numberOfAnalog) {
        this.relayList = new ArrayList<>();
        this.pwmList = new ArrayList<>();
        this.analogList = new ArrayList<>();
        Relay relay;
        for (int i = 0; i < numberOfRelays; i++) {
            relay = new Relay(true);
            this.relayList.add(relay);
        }
        for (int i = 0; i < numberOfPwm; i++) {
            relay = new Relay(true, true);
            this.pwmList.add(relay);
        }
        for (int i = 0; i < numberOfAnalog; i++) {
            relay = new Relay(true, true, true);
            this.analogList.add(relay);
        }

    }
    public DayList(boolean create){
        if(create){
            this.relayList = new ArrayList<>();
            this.pwmList = new ArrayList<>();
            this.analogList = new ArrayList<>();
            Relay relay;
            // These fixed counts give relay indices "0" to "20", pwm indices "0" to "3" and analog
            // indices "0" and "1" when every item is serialized.
            int numberOfRelays = 21, numberOfPwm = 4, numberOfAnalog = 2;
            for (int i = 0; i < numberOfRelays; i++) {
                relay = new Relay(true);
                this.relayList.add(relay);
            }
            for (int i = 0; i < numberOfPwm; i++) {
                relay = new Relay(true, true);
                this.pwmList.add(relay);
            }
            for (int i = 0; i < numberOfAnalog; i++) {
                relay = new Relay(true, true, true);
                this.analogList.add(relay);
            }
        }
    }
    /**
     * The lists are kept by reference and not copied, so any change the caller makes to them later
     * shows up in the output.
     */
    public DayList(List<Relay> relayItems, List<Relay> pwmItems, List<Relay> analogItems) {
        this.relayList = relayItems;
        this.pwmList = pwmItems;
        this.analogList = analogItems;
    }

    /**
     * With id "2" and numberOfRelays 3, the result is items 0, 1 and 2 with indices "0", "1" and
     * "2". A count below the list size leaves the rest out, and a count above it throws
     * IndexOutOfBoundsException from get.
     */
    String toBluetoothString(String id, int numberOfRelays) {
        StringBuilder stringBuilder = new StringBuilder();
        for (int i =0; i<numberOfRelays;i++){
            stringBuilder.append(relayList.get(i).toBluetoothString(id, String.valueOf(i)));
        }
        return stringBuilder.toString();
    }
    String toPwmString(String id, int numberOfPwm) {
        StringBuilder stringBuilder = new StringBuilder();
        for (int i =0; i<numberOfPwm;i++){
            stringBuilder.append(pwmList.get(i).toPwmBluetoothString(id, String.valueOf(i)));
        }
        return stringBuilder.toString();
    }
    String toAnalogString(String id, int numberOfAnalog) {
        StringBuilder stringBuilder = new StringBuilder();
        for (int i =0; i<numberOfAnalog;i++){
            stringBuilder.append(analogList.get(i).toAnalogBluetoothString(id, String.valueOf(i)));
        }
        return stringBuilder.toString();
    }



    /**
     * Returns the list held by this DayList, so any edit made through it changes what the
     * serializers produce.
     */
    public List<Relay> getRelayList() {
        return relayList;
    }

    public void setRelayList(List<Relay> relayList) {
        this.relayList = relayList;
    }

    public List<Relay> getPwmList() {
        return pwmList;
    }

    public void setPwmList(List<Relay> pwmList) {
        this.pwmList = pwmList;
    }

    public List<Relay> getAnalogList() {
        return analogList;
    }

    public void setAnalogList(List<Relay> analogList) {
        this.analogList = analogList;
    }

}
