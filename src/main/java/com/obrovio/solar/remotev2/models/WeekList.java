/*
 * Models a week as seven DayList entries, each holding relay, PWM and analog lists of Relay
 * objects. A week starts empty, is filled with seven fresh days, or is parsed from a text payload
 * and written back through TinyDB once every line is applied. The editing setters move the given
 * day forward by one, with wrap, before writing. setRelayFromInternet and the getters use the day
 * as given. toStringData turns the week into three '#'-separated sections, sized by the counts
 * stored in TinyDB.
 */
package com.obrovio.solar.remotev2.models;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class WeekList {

    /**
     * Holds days 0 to 6. It is created only when the boolean constructor gets true; after the
     * no-arg constructor or init false it stays null, and every accessor then throws
     * NullPointerException.
     */
    private List<DayList> daysList;

    public WeekList(boolean init) {
        if(init) {
            Log.d("INIT_WEEK", "se povik init na WeekList");
            daysList = new ArrayList<>();
            for (int i = 0; i < 7; i++) {
                DayList dayList = new DayList(true);
                Log.d("INIT_WEEK", "dayList rel: " + dayList.getRelayList().size());
                Log.d("INIT_WEEK", "dayList pwm: " + dayList.getPwmList().size());
                Log.d("INIT_WEEK", "dayList ana: " + dayList.getAnalogList().size());
                daysList.add(dayList);
                Log.d("INIT_WEEK", "daysList size: " + daysList.size());
            }
        }
    }

    public WeekList(){

    }

    /**
     * Each payload line is "type,day,index,...". The parsed week is kept here and saved through
     * TinyDB.
     */
    public WeekList(String payload, Context context){
        // Builds the seven empty days first, because List.set below needs an existing element at
        // each day and index.
        this(true);
        TinyDB tinyDB = new TinyDB(context);
        String[] lines = payload.split("\n");
        for (String line : lines) {
            // Field 1 is the day and field 2 the index within that type's list, and both are used
            // without the one-day shift. The Relay is built from the whole field array. A line
            // with fewer than three fields throws, and so does the single empty line that an empty
            // payload splits into.
            String[] fields = line.split(",");
            String type = fields[0];
            Relay relayFromWeb = new Relay(fields, tinyDB);
            setRelayFromInternet(relayFromWeb, Integer.parseInt(fields[1]), Integer.parseInt(fields[2]), type);
        }
        // Saves once, after every line has been applied.
        tinyDB.putWeekList(this);
    }

    /**
     * Walks the seven days three times, for relays, PWMs and analog outputs. Each pass gives every
     * day its index as text and the stored count of that kind, and the three passes are joined
     * with '#'. The brojac counters only feed the log, and each ends at 8.
     */
    public String toStringData(Context context){
        TinyDB tinyDB = new TinyDB(context);
        int currentRelays = tinyDB.getRelayNumber();
        int currentPWMs = tinyDB.getPwmNumber();
        int currentAnalog = tinyDB.getAnalogNumber();
        int brojac1 = 1;
        int brojac2 = 1;
        int brojac3 = 1;
        StringBuilder config = new StringBuilder();
        for (int i = 0; i < 7; i++) {
            config.append(daysList.get(i).toBluetoothString(String.valueOf(i), currentRelays));
            brojac1++;
        }
        config.append("#");
        for (int i = 0; i < 7; i++) {
            config.append(daysList.get(i).toPwmString(String.valueOf(i), currentPWMs));
            brojac2++;
        }
        config.append("#");
        for (int i = 0; i < 7; i++) {
            config.append(daysList.get(i).toAnalogString(String.valueOf(i), currentAnalog));
            brojac3++;
        }
        String s = config.toString();
        Log.d("CONFIG_BROJAC", "rel: " + brojac1 + " pwm: " + brojac2 + "  ana: " + brojac3);
        return s;
    }

    public void setDayFromList(int listPosition, DayList dayList){
        daysList.set(listPosition, dayList);
    }

    public DayList getDayFromList(int listPosition){
        return daysList.get(listPosition);
    }

    public Relay getRelay(int dayNumber, int relayPosition){
        return daysList.get(dayNumber).getRelayList().get(relayPosition);
    }

    public Relay getPWM(int dayNumber, int relayPosition){
        Log.d("INIT_WEEK", "dayNumber: " + dayNumber + " relayNumber: " + relayPosition);
        return daysList.get(dayNumber).getPwmList().get(relayPosition);
    }

    public Relay getAnalog(int dayNumber, int relayPosition){
        return daysList.get(dayNumber).getAnalogList().get(relayPosition);
    }

    /**
     * recyclerRelayNum is a position in one combined list of relays, then PWMs, then analog
     * outputs, so the stored counts are subtracted. With 4 relays and 2 PWMs, position 5 as "P"
     * writes PWM index 1, and position 7 as "A" writes analog index 1. Day 6 writes to day 0, and
     * an unknown type changes nothing.
     */
    public void setRelay(Relay singleRelay, int dayNumber, int recyclerRelayNum, String relayType, Context context){
        // stored day index is shifted by one, the last day wraps to 0
        int nextDay;
        if(dayNumber < 6){
            nextDay = dayNumber + 1;
        } else {
            nextDay = 0;
        }
        TinyDB tinyDB = new TinyDB(context);
        switch (relayType){
            case "R":
                daysList.get(nextDay).getRelayList().set(recyclerRelayNum, singleRelay);
                break;
            case "P":
                daysList.get(nextDay).getPwmList().set(recyclerRelayNum - tinyDB.getRelayNumber(), singleRelay);
                break;
            case "A":
                daysList.get(nextDay).getAnalogList().set(recyclerRelayNum - tinyDB.getRelayNumber() - tinyDB.getPwmNumber() , singleRelay);
                break;
        }
    }

    /**
     * Uses the same one-day shift as setRelay, but recyclerRelayNum is already the index within
     * the chosen type's own list, so no counts are subtracted.
     */
    public void setRelayToggleRecyclerView(Relay singleRelay, int dayNumber, int recyclerRelayNum, String relayType) {
        int nextDay;
        if(dayNumber < 6){
            nextDay = dayNumber + 1;
        } else {
            nextDay = 0;
        }
        switch (relayType){
            case "R":
                daysList.get(nextDay).getRelayList().set(recyclerRelayNum, singleRelay);
                break;
            case "P":
                daysList.get(nextDay).getPwmList().set(recyclerRelayNum, singleRelay);
                break;
            case "A":
                daysList.get(nextDay).getAnalogList().set(recyclerRelayNum, singleRelay);
                break;
        }
    }

    /**
     * Makes the same writes as setRelayToggleRecyclerView.
     */
    public void setRelayThermostat(Relay singleRelay, int dayNumber, int recyclerRelayNum, String relayType) {
        int nextDay;
        if(dayNumber < 6){
            nextDay = dayNumber + 1;
        } else {
            nextDay = 0;
        }
        switch (relayType){
            case "R":
                daysList.get(nextDay).getRelayList().set(recyclerRelayNum, singleRelay);
                break;
            case "P":
                daysList.get(nextDay).getPwmList().set(recyclerRelayNum, singleRelay);
                break;
            case "A":
                daysList.get(nextDay).getAnalogList().set(recyclerRelayNum, singleRelay);
                break;
        }
    }

    /**
     * Writes to the day exactly as given, with no shift, which matches the day numbers in the
     * payload.
     */
    public void setRelayFromInternet(Relay singleRelay, int day, int recyclerRelayNum, String relayType){
        switch (relayType){
            case "R":
                daysList.get(day).getRelayList().set(recyclerRelayNum, singleRelay);
                break;
            case "P":
                daysList.get(day).getPwmList().set(recyclerRelayNum, singleRelay);
                break;
            case "A":
                daysList.get(day).getAnalogList().set(recyclerRelayNum, singleRelay);
                break;
        }
    }

    /**
     * A key is a three-letter type (rel, pwm or ana) followed by a 1-based number, so "pwm2" reads
     * getPWM(dayNumber, 1). For "none" the first active key from Constants is used, which throws
     * if that list is empty. Any other type returns null.
     */
    public Relay getThermostat(int dayNumber, String selectedKey, Context context){
        List<String> listActiveRelays = Constants.getActiveRelays(dayNumber, context);
        int relayNumber;
        String relayType;
        if(selectedKey.equals("none")){
            relayNumber = Integer.parseInt(listActiveRelays.get(0).substring(3));
            relayType = listActiveRelays.get(0).substring(0,3);
            Log.d("SPINN_week", "if Day: " + dayNumber + " last: " + selectedKey + " type: " + relayType + " number: " + relayNumber);
        } else {
            relayNumber = Integer.parseInt(selectedKey.substring(3));
            relayType = selectedKey.substring(0,3);
            Log.d("SPINN_week", "else Day: " + dayNumber + " last: " + selectedKey + " type: " + relayType + " number: " + relayNumber);
        }
        switch (relayType){
            case "rel":
                return getRelay(dayNumber, relayNumber - 1);
            case "pwm":
                return getPWM(dayNumber, relayNumber - 1);
            case "ana":
                return getAnalog(dayNumber, relayNumber - 1);
            default:
                return null;
        }
    }
}
