/*
 * Holds a seven-day schedule as seven Day slots, and places Relay objects into each day's relay,
 * PWM and analog slots by index. Data enters through the delimited-text constructor, which builds
 * all seven days, turns each line into a Relay, places it with setRelay and then persists the week
 * with TinyDB; setRelayFromAdapter writes into the same slots using a flat per-day index. toString
 * reads every day back out in three '#'-separated sections, and getRelay reads back relay slots
 * only. All methods share the seven fields, so a day left null by the no-argument constructor or
 * Week(false) makes toString, getRelay, setRelay and setRelayFromAdapter throw
 * NullPointerException when they reach it.
 */
package com.obrovio.solar.remotev2.models;

import android.content.Context;

public class Week {
    /**
     * Day index 0 in getRelay, setRelay and toString, which passes it the label "0"; day1 to day6
     * follow the same pattern with indexes 1 to 6.
     */
    private Day day0;
    private Day day1;
    private Day day2;
    private Day day3;
    private Day day4;
    private Day day5;
    private Day day6;

    /**
     * With create true, each of the seven slots gets its own new Day(true), so no two days share
     * an object; with false, every slot stays null, the same as the no-argument constructor.
     */
    public Week(boolean create){
        if(create) {
            this.day0 = new Day(true);
            this.day1 = new Day(true);
            this.day2 = new Day(true);
            this.day3 = new Day(true);
            this.day4 = new Day(true);
            this.day5 = new Day(true);
            this.day6 = new Day(true);
        }
    }

    /**
     * Leaves all seven days null, so the caller must fill every slot through the constructor that
     * takes seven Days or through the setters before calling any method that reads a day.
     */
    public Week() {
    }

    /**
     * Each line is read as type, day index, then slot position. For example, "R,3,1,..." builds a
     * Relay from all of its fields and stores it in day3's second relay slot. String.split drops
     * trailing empty strings, so a final newline adds no empty line; a blank line in the middle
     * still produces one.
     */
    public Week (String delimited, Context ctx) { // one entry per line: type,day,position,...
        // Every dayN exists before setRelay dereferences it; the lines fill this week itself.
        this(true);
        // One TinyDB built from ctx is shared by every Relay built in the loop and by the final
        // putWeek call.
        TinyDB tinydb = new TinyDB(ctx);
        String[] lines = delimited.split("\n");
        for(String line: lines) {
            String[] fields = line.split(",");
            // The type is compared case-sensitively in setRelay against "R", "P" and "A"; any
            // other value builds the Relay but stores it nowhere.
            String type = fields[0];
            // The Relay is built from the whole field array before day and position are parsed, so
            // a short or malformed line reaches the Relay constructor first. If that constructor
            // does not throw, a line with fewer than three fields fails at fields[1] or fields[2]
            // with ArrayIndexOutOfBoundsException. A non-numeric day or position throws
            // NumberFormatException.
            Relay r = new Relay(fields, tinydb);
            // The day must be 0 to 6 and the position 0 to 2 for "R" or 0 to 1 for "P" and "A";
            // setRelay silently ignores values outside these ranges instead of throwing.
            int dayNum = Integer.parseInt(fields[1]);
            int position = Integer.parseInt(fields[2]);
            setRelay(r, dayNum, position, type);
        }
        // The parsed week is kept here and persisted through TinyDB with putWeek.
        tinydb.putWeek(this);
    }

    /**
     * Stores the seven given references as they are, with no copy or null check; a null argument
     * only fails later, when a method reads that day.
     */
    public Week(Day day0, Day day1, Day day2, Day day3, Day day4, Day day5, Day day6){
        this.day0=day0;
        this.day1=day1;
        this.day2 = day2;
        this.day3 = day3;
        this.day4 = day4;
        this.day5 = day5;
        this.day6 = day6;
    }

    /**
     * Builds three sections separated by '#': the Bluetooth strings of days 0 to 6, then the PWM
     * strings, then the analog strings. Each day is given its own index as a one-character label.
     * The result has the shape B0..B6#P0..P6#A0..A6, with no '#' after the analog section.
     */
    public String toString(){
        StringBuilder builder = new StringBuilder();
        // The order of days within each section is fixed at 0 to 6, whatever order the slots were
        // filled in.
        builder.append(day0.toBluetoothString("0")).append(day1.toBluetoothString("1")).append(day2.toBluetoothString("2")).append(day3.toBluetoothString("3")).append(day4.toBluetoothString("4")).append(day5.toBluetoothString("5")).append(day6.toBluetoothString("6")).append("#");
        builder.append(day0.toPwmString("0")).append(day1.toPwmString("1")).append(day2.toPwmString("2")).append(day3.toPwmString("3")).append(day4.toPwmString("4")).append(day5.toPwmString("5")).append(day6.toPwmString("6")).append("#");
        // No '#' is appended here, so the analog section ends the string.
        builder.append(day0.toAnalogString("0")).append(day1.toAnalogString("1")).append(day2.toAnalogString("2")).append(day3.toAnalogString("3")).append(day4.toAnalogString("4")).append(day5.toAnalogString("5")).append(day6.toAnalogString("6"));
        return builder.toString();
    }

    /**
     * The getters return the stored Day itself, so changes made through a returned Day show up in
     * this week.
     */
    public Day getDay0(){
        return day0;
    }

    /**
     * The setters replace the whole Day, including all of its slots, and accept null, which later
     * calls would then dereference.
     */
    public void setDay0(Day day0){
        this.day0=day0;
    }

    public Day getDay1(){
        return day1;
    }

    public void setDay1(Day day1){
        this.day1=day1;
    }

    public Day getDay2(){
        return day2;
    }

    public void setDay2(Day day2){
        this.day2=day2;
    }

    public Day getDay3(){
        return day3;
    }

    public void setDay3(Day day3){
        this.day3=day3;
    }

    public Day getDay4(){
        return day4;
    }

    public void setDay4(Day day4){
        this.day4=day4;
    }

    public Day getDay5(){
        return day5;
    }

    public void setDay5(Day day5){
        this.day5=day5;
    }

    public Day getDay6(){
        return day6;
    }

    public void setDay6(Day day6){
        this.day6=day6;
    }

    /**
     * Reads only the three relay slots, mapping the zero-based position to the one-based getter:
     * position 0 gives getRelay1 and 2 gives getRelay3. PWM and analog slots cannot be read here.
     * Any day outside 0 to 6 or position outside 0 to 2 returns null; for example, getRelay(2, 3)
     * matches no inner case, breaks and reaches the final return null.
     */
    public Relay getRelay(int day, int position){
        switch(day){
            case 0:
                switch (position){
                    case 0:
                        return getDay0().getRelay1();
                    case 1:
                        return getDay0().getRelay2();
                    case 2:
                        return getDay0().getRelay3();
                }
                // Reached only when the position matched no case; the break sends control to the
                // null return instead of falling into the next day.
                break;
            case 1:
                switch (position) {
                    case 0:
                        return getDay1().getRelay1();
                    case 1:
                        return getDay1().getRelay2();
                    case 2:
                        return getDay1().getRelay3();
                }
                break;
            case 2:
                switch (position) {
                    case 0:
                        return getDay2().getRelay1();
                    case 1:
                        return getDay2().getRelay2();
                    case 2:
                        return getDay2().getRelay3();
                }
                break;
            case 3:
                switch (position) {
                    case 0:
                        return getDay3().getRelay1();
                    case 1:
                        return getDay3().getRelay2();
                    case 2:
                        return getDay3().getRelay3();
                }
                break;
            case 4:
                switch (position) {
                    case 0:
                        return getDay4().getRelay1();
                    case 1:
                        return getDay4().getRelay2();
                    case 2:
                        return getDay4().getRelay3();
                }
                break;
            case 5:
                switch (position) {
                    case 0:
                        return getDay5().getRelay1();
                    case 1:
                        return getDay5().getRelay2();
                    case 2:
                        return getDay5().getRelay3();
                }
                break;
            case 6:
                switch (position) {
                    case 0:
                        return getDay6().getRelay1();
                    case 1:
                        return getDay6().getRelay2();
                    case 2:
                        return getDay6().getRelay3();
                }
                break;
        }
        // Null here means the indexes were out of range. A null return from an in-range slot looks
        // the same, so callers cannot tell the two apart.
        return null;
    }

    /**
     * The type string picks the slot family, the day index picks the Day, and the position picks
     * the slot within that family. Any combination with no matching case returns without changing
     * anything and without an error. For example, ("P", 4, 2) matches type and day but no inner
     * case, so day4 is left as it was. A null type throws NullPointerException, because Java's
     * switch on a String dereferences it.
     */
    public void setRelay(Relay r, int day, int position, String type){
        switch (type){
            // Relay family: positions 0, 1 and 2 go to setRelay1, setRelay2 and setRelay3 of the
            // chosen day.
            case "R":
                switch(day){
                    case 0:
                        switch (position){
                            case 0:
                                day0.setRelay1(r);
                                break;
                            case 1:
                                day0.setRelay2(r);
                                break;
                            case 2:
                                day0.setRelay3(r);
                                break;
                        }
                        // Without this break the day-0 case would fall through into day 1's switch
                        // and could also set day1's slot with the same position.
                        break;
                    case 1:
                        switch (position){
                            case 0:
                                day1.setRelay1(r);
                                break;
                            case 1:
                                day1.setRelay2(r);
                                break;
                            case 2:
                                day1.setRelay3(r);
                                break;
                        }
                        break;
                    case 2:
                        switch (position){
                            case 0:
                                day2.setRelay1(r);
                                break;
                            case 1:
                                day2.setRelay2(r);
                                break;
                            case 2:
                                day2.setRelay3(r);
                                break;
                        }
                        break;
                    case 3:
                        switch (position){
                            case 0:
                                day3.setRelay1(r);
                                break;
                            case 1:
                                day3.setRelay2(r);
                                break;
                            case 2:
                                day3.setRelay3(r);
                                break;
                        }
                        break;
                    case 4:
                        switch (position){
                            case 0:
                                day4.setRelay1(r);
                                break;
                            case 1:
                                day4.setRelay2(r);
                                break;
                            case 2:
                                day4.setRelay3(r);
                                break;
                        }
                        break;
                    case 5:
                        switch (position){
                            case 0:
                                day5.setRelay1(r);
                                break;
                            case 1:
                                day5.setRelay2(r);
                                break;
                            case 2:
                                day5.setRelay3(r);
                                break;
                        }
                        break;
                    case 6:
                        switch (position){
                            case 0:
                                day6.setRelay1(r);
                                break;
                            case 1:
                                day6.setRelay2(r);
                                break;
                            case 2:
                                day6.setRelay3(r);
                                break;
                        }
                        break;
                }
                // Ends the relay family; without it, an "R" entry would fall into the "P" branch
                // and could also be written as a PWM slot.
                break;
            // PWM family: only positions 0 and 1 exist, so position 2 is ignored here, although it
            // is valid for "R".
            case "P":
                switch(day){
                    case 0:
                        switch (position){
                            case 0:
                                day0.setPwm1(r);
                                break;
                            case 1:
                                day0.setPwm2(r);
                                break;
                        }
                        break;
                    case 1:
                        switch (position){
                            case 0:
                                day1.setPwm1(r);
                                break;
                            case 1:
                                day1.setPwm2(r);
                                break;
                        }
                        break;
                    case 2:
                        switch (position){
                            case 0:
                                day2.setPwm1(r);
                                break;
                            case 1:
                                day2.setPwm2(r);
                                break;
                        }
                        break;
                    case 3:
                        switch (position){
                            case 0:
                                day3.setPwm1(r);
                                break;
                            case 1:
                                day3.setPwm2(r);
                                break;
                        }
                        break;
                    case 4:
                        switch (position){
                            case 0:
                                day4.setPwm1(r);
                                break;
                            case 1:
                                day4.setPwm2(r);
                                break;
                        }
                        break;
                    case 5:
                        switch (position){
                            case 0:
                                day5.setPwm1(r);
                                break;
                            case 1:
                                day5.setPwm2(r);
                                break;
                        }
                        break;
                    case 6:
                        switch (position){
                            case 0:
                                day6.setPwm1(r);
                                break;
                            case 1:
                                day6.setPwm2(r);
                                break;
                        }
                        break;
                }
                // Keeps a "P" entry from also falling into the analog branch.
                break;
            // Analog family: like PWM, positions 0 and 1 map to setAnalog1 and setAnalog2, and
            // anything else is ignored.
            case "A":
                switch(day){
                    case 0:
                        switch (position){
                            case 0:
                                day0.setAnalog1(r);
                                break;
                            case 1:
                                day0.setAnalog2(r);
                                break;
                        }
                        break;
                    case 1:
                        switch (position){
                            case 0:
                                day1.setAnalog1(r);
                                break;
                            case 1:
                                day1.setAnalog2(r);
                                break;
                        }
                        break;
                    case 2:
                        switch (position){
                            case 0:
                                day2.setAnalog1(r);
                                break;
                            case 1:
                                day2.setAnalog2(r);
                                break;
                        }
                        break;
                    case 3:
                        switch (position){
                            case 0:
                                day3.setAnalog1(r);
                                break;
                            case 1:
                                day3.setAnalog2(r);
                                break;
                        }
                        break;
                    case 4:
                        switch (position){
                            case 0:
                                day4.setAnalog1(r);
                                break;
                            case 1:
                                day4.setAnalog2(r);
                                break;
                        }
                        break;
                    case 5:
                        switch (position){
                            case 0:
                                day5.setAnalog1(r);
                                break;
                            case 1:
                                day5.setAnalog2(r);
                                break;
                        }
                        break;
                    case 6:
                        switch (position){
                            case 0:
                                day6.setAnalog1(r);
                                break;
                            case 1:
                                day6.setAnalog2(r);
                                break;
                        }
                        break;
                }
                break;
        }

    }

    // position 7 stands for day0
    public void setRelayFromAdapter(Relay r, int position, int adapterPos){
        // The day number here runs 1 to 7, unlike setRelay's 0 to 6, so position 0 matches no case
        // and changes nothing. No type string is needed, because adapterPos encodes the family: 0
        // to 2 are relay1 to relay3, 3 and 4 are pwm1 and pwm2, and 5 and 6 are analog1 and
        // analog2. For example, (r, 7, 4) sets day0's second PWM slot.
        switch(position){
            case 1:
                // Any adapterPos outside 0 to 6 matches no case, so the call returns with the day
                // unchanged.
                switch (adapterPos){
                    case 0:
                        day1.setRelay1(r);
                        break;
                    case 1:
                        day1.setRelay2(r);
                        break;
                    case 2:
                        day1.setRelay3(r);
                        break;
                    // The PWM part of the flat index starts here: adapterPos 3 maps to the slot
                    // that setRelay reaches with type "P" and position 0.
                    case 3:
                        day1.setPwm1(r);
                        break;
                    case 4:
                        day1.setPwm2(r);
                        break;
                    // The analog part starts here: adapterPos 5 and 6 match setRelay's "A"
                    // positions 0 and 1, so adapterPos minus 5 gives the analog position.
                    case 5:
                        day1.setAnalog1(r);
                        break;
                    case 6:
                        day1.setAnalog2(r);
                        break;
                }
                // Each day's break stops the next day's switch from also running with the same
                // adapterPos.
                break;
            case 2:
                switch (adapterPos){
                    case 0:
                        day2.setRelay1(r);
                        break;
                    case 1:
                        day2.setRelay2(r);
                        break;
                    case 2:
                        day2.setRelay3(r);
                        break;
                    case 3:
                        day2.setPwm1(r);
                        break;
                    case 4:
                        day2.setPwm2(r);
                        break;
                    case 5:
                        day2.setAnalog1(r);
                        break;
                    case 6:
                        day2.setAnalog2(r);
                        break;
                }
                break;
            case 3:
                switch (adapterPos){
                    case 0:
                        day3.setRelay1(r);
                        break;
                    case 1:
                        day3.setRelay2(r);
                        break;
                    case 2:
                        day3.setRelay3(r);
                        break;
                    case 3:
                        day3.setPwm1(r);
                        break;
                    case 4:
                        day3.setPwm2(r);
                        break;
                    case 5:
                        day3.setAnalog1(r);
                        break;
                    case 6:
                        day3.setAnalog2(r);
                        break;
                }
                break;
            // Days 1 to 6 use the same number here as in setRelay; only day0 is reached through a
            // different value.
            case 4:
                switch (adapterPos){
                    case 0:
                        day4.setRelay1(r);
                        break;
                    case 1:
                        day4.setRelay2(r);
                        break;
                    case 2:
                        day4.setRelay3(r);
                        break;
                    case 3:
                        day4.setPwm1(r);
                        break;
                    case 4:
                        day4.setPwm2(r);
                        break;
                    case 5:
                        day4.setAnalog1(r);
                        break;
                    case 6:
                        day4.setAnalog2(r);
                        break;
                }
                break;
            case 5:
                switch (adapterPos){
                    case 0:
                        day5.setRelay1(r);
                        break;
                    case 1:
                        day5.setRelay2(r);
                        break;
                    case 2:
                        day5.setRelay3(r);
                        break;
                    case 3:
                        day5.setPwm1(r);
                        break;
                    case 4:
                        day5.setPwm2(r);
                        break;
                    case 5:
                        day5.setAnalog1(r);
                        break;
                    case 6:
                        day5.setAnalog2(r);
                        break;
                }
                break;
            case 6:
                switch (adapterPos){
                    case 0:
                        day6.setRelay1(r);
                        break;
                    case 1:
                        day6.setRelay2(r);
                        break;
                    case 2:
                        day6.setRelay3(r);
                        break;
                    case 3:
                        day6.setPwm1(r);
                        break;
                    case 4:
                        day6.setPwm2(r);
                        break;
                    case 5:
                        day6.setAnalog1(r);
                        break;
                    case 6:
                        day6.setAnalog2(r);
                        break;
                }
                break;
            // This is the only path to day0 in this method; a caller that passes 0 for day0, as
            // setRelay expects, gets no update.
            case 7:
                switch (adapterPos){
                    case 0:
                        day0.setRelay1(r);
                        break;
                    case 1:
                        day0.setRelay2(r);
                        break;
                    case 2:
                        day0.setRelay3(r);
                        break;
                    case 3:
                        day0.setPwm1(r);
                        break;
                    case 4:
                        day0.setPwm2(r);
                        break;
                    case 5:
                        day0.setAnalog1(r);
                        break;
                    case 6:
                        day0.setAnalog2(r);
                        break;
                }
                // Ends the day-0 branch; a position above 7 or below 1 skips every branch and
                // leaves the week unchanged.
                break;
        }
    }
}
