/*
 * Holds one relay's whole configuration as ints and int arrays, and converts between that form and
 * a comma-separated record. A relay gets its values in one of three ways: default values from the
 * flag constructors, a split record whose entry 0 is the letter R, P or A, or the empty
 * constructor followed by setters. The letter picks one of three fixed index layouts. Going out,
 * toBluetoothString, toPwmBluetoothString and toAnalogBluetoothString write the fields in the R, P
 * and A orders, prefixed by the day and relay arguments and closed by a semicolon. Getters and
 * setters hand out and keep array references, so edits made through them show up in the next
 * string built.
 */
package com.obrovio.solar.remotev2.models;

import android.util.Log;

import java.io.Serializable;

/**
 * Every field is an int or an int array, so default Java serialization carries the complete
 * configuration. Temperature, timer and PWM arrays are treated as six slots and thermostat arrays
 * as four, because the writers index exactly those slots.
 */
public class Relay implements Serializable {

    /**
     * The parsing constructor sets 0 for R, 1 for P and 2 for A. The one-, two- and three-flag
     * constructors set the same three values. No writer emits this field, so the variant lives
     * only in this object and must be read back through getRelayVariant.
     */
    private int relayVariant; // 0 - Обичен, 1 - ПВМ, 2 - АНАЛОГЕН

    /**
     * Defaults to 1 in every flag constructor. It is parsed from index 3 in all layouts and
     * written as the third value of every record, right after the day and relay arguments.
     */
    private int relayType;
    /**
     * Parsed from index 4 and written fourth. The flag constructors start it at 0.
     */
    private int isActiveRelay;
    /**
     * sensor_INPUT1 to sensor_INPUT3 come from indices 5, 6 and 7 in every layout and are written
     * in that order. All three default to 0.
     */
    private int sensor_INPUT1;
    private int sensor_INPUT2;
    private int sensor_INPUT3;
    /**
     * Read from index 8 in every layout. The parsing constructor also derives
     * standardVisiblePeriods from that same index. setTempPeriods changes only this field, so the
     * derived value does not follow later edits.
     */
    private int tempPeriods;

    /**
     * tempMin through periodStopMinutesTemp are six-slot arrays filled from indices 9 to 44, in
     * six consecutive blocks of six. Every writer indexes slots 0 to 5. An array shorter than six,
     * set through a setter, throws ArrayIndexOutOfBoundsException when the record is built, and
     * slots beyond 5 are never written.
     */
    private int[] tempMin;
    private int[] tempMax;
    /**
     * The start and stop hour and minute arrays pair up by slot: slot i runs from start
     * hour:minute to stop hour:minute. The defaults make slot 0 run from 0:00 to 23:59 and leave
     * slots 1 to 5 at 0:00 to 0:00.
     */
    private int[] periodStartHourTemp;
    private int[] periodStartMinutesTemp;
    private int[] periodStopHourTemp;
    private int[] periodStopMinutesTemp;

    //timeri
    private int timerPeriods;
    /**
     * Timer schedule with the same six-slot shape as the temperature schedule. It is read from
     * indices 46 to 69, after timerPeriods at 45. The defaults again give slot 0 the span 0:00 to
     * 23:59.
     */
    private int[] periodStartHour;
    private int[] periodStartMinutes;
    private int[] periodStopHour;
    private int[] periodStopMinutes;

    /**
     * The fifteen scalars from tSolarDiff through isDrainBackActive take indices 70 to 84 in
     * declaration order, in all three layouts. The layouts agree on every index up to 84 and
     * differ only after it.
     */
    private int tSolarDiff;
    private int tSolarHist;
    private int tSanMax;
    private int tCollectorMin;
    private int tCollectorMax;
    /**
     * Defaults to 30 in every flag constructor.
     */
    private int tHoliday;
    /**
     * Defaults to -15, the only negative default. Integer.parseInt accepts a leading minus sign,
     * so negative values survive parsing and are written back with their sign.
     */
    private int tAntiFrost;
    /**
     * The defaults put sunset at 19:00 and sunrise at 07:00. Hours and minutes are separate ints
     * with no range check in this class, so a value such as 25 or 61 is stored and written exactly
     * as given.
     */
    private int sunsetHour;
    private int sunsetMinutes;
    private int sunriseHour;
    private int sunriseMinutes;
    /**
     * The is-fields are plain ints defaulting to 0. Any integer, not just 0 or 1, is stored and
     * written unchanged.
     */
    private int isHolidayActive;
    private int isAntiFrostActive;
    private int isTSanMaxActive;
    private int isDrainBackActive;


    //-----START PWM data------
    private int pwmFrequency;
    /**
     * The five PWM arrays have six slots each. The P layout reads pwmFrequency at 85 and these
     * arrays from 86 to 115. The A layout has no pwmFrequency and reads them from 85 to 114, so
     * every later A index is one below its P counterpart. An R record sets none of them, and the
     * arrays stay null.
     */
    private int[] pwmPercentOn;
    private int[] pwmPercentOff;
    /**
     * Defaults are 0 in each slot; pwmMinutesOn defaults to 20 and pwmMinutesOff to 10.
     */
    private int[] pwmPeriodToggle;
    private int[] pwmMinutesOn;
    private int[] pwmMinutesOff;
    //-----END PWM data------

    // Dali e prikazna edna, dve ili tri periodi od mobilnata aplikacija
    private int standardVisiblePeriods;

    /**
     * Its index depends on the layout: 85 for R, 116 for P and 115 for A.
     */
    private int isThermostatActive;
    /**
     * Index 86 for R, 117 for P and 116 for A. Defaults to 0.
     */
    private int isCoolingMode;
    /**
     * Only the P layout (index 118) and the A layout (index 117) carry this value, and only the
     * PWM and analog writers emit it. A relay parsed from an R record keeps the field's initial 0,
     * and toBluetoothString never writes it.
     */
    private int isWeatherCompensationActive;

    /**
     * Four slots, written after the hysteresis block. It is read from 92 to 95 for R, 124 to 127
     * for P and 123 to 126 for A. Each slot defaults to 200.
     */
    private int[] thermostatMaxTemperature; // Table
    /**
     * Four slots, read from 88 to 91 for R, 120 to 123 for P and 119 to 122 for A. Each slot
     * defaults to 20. Two accessor pairs, the hysteresis pair and the TempHyst pair, read and
     * replace this same field.
     */
    private int[] thermostatHysteresis; // Table

    //-----START Thermostat Temp Schedule data------
    private int thermostatTempPeriods;
    /**
     * Four-slot thermostat schedule. Its sixteen values follow thermostatTempPeriods: 97 to 112
     * for R, 129 to 144 for P and 128 to 143 for A. These are the last indices each case reads, so
     * they set the minimum record length.
     */
    private int[] periodStartHourThermostatTemp; // Table
    private int[] periodStartMinutesThermostatTemp; // Table
    private int[] periodStopHourThermostatTemp; // Table
    /**
     * Slot 0 defaults to 59 and the others to 0. With start 0:00 and stop hour 23, slot 0 spans
     * the whole day.
     */
    private int[] periodStopMinutesThermostatTemp; // Table
    //-----END Thermostat Temp Schedule data------

    private int ruuviSensorInput;


    /**
     * Fills variant-0 defaults when the flag is true. With false the body is skipped, leaving
     * every int at 0 and every array null. Any writer then throws NullPointerException at the
     * first array it indexes.
     */
    public Relay(boolean isRRelay) {
        if (isRRelay) {
            // This is the one assignment that differs among the three flag constructors. Every
            // default below is identical in all three.
            relayVariant = 0;

            isWeatherCompensationActive = 0;
            // The thermostat arrays get four slots and the temperature, timer and PWM arrays get
            // six, matching what the writers index. A defaulted relay therefore builds a record
            // through any of the three to-string methods.
            periodStopMinutesThermostatTemp = new int[]{59, 0, 0, 0};
            periodStopHourThermostatTemp = new int[]{23,0,0,0};
            periodStartMinutesThermostatTemp = new int[]{0,0,0,0};
            periodStartHourThermostatTemp = new int[]{0,0,0,0};
            // Zero even though slot 0 of the thermostat schedule is filled with a full-day span.
            thermostatTempPeriods = 0;
            thermostatHysteresis = new int[]{20, 20, 20, 20};
            isCoolingMode = 0;
            isDrainBackActive = 0;
            isTSanMaxActive = 0;
            // relayType starts at 1 while isActiveRelay and the sensor inputs start at 0.
            relayType = 1;
            isActiveRelay = 0;
            sensor_INPUT1 = 0;
            sensor_INPUT2 = 0;
            sensor_INPUT3 = 0;
            tempPeriods = 0;
            tempMin = new int[]{ 0,0,0,0,0,0};
            tempMax = new int[]{0,0,0,0,0,0};
            periodStartHourTemp = new int[]{0,0,0,0,0,0};
            periodStartMinutesTemp = new int[]{0,0,0,0,0,0};
            periodStopHourTemp = new int[]{23,0,0,0,0,0};
            periodStopMinutesTemp = new int[]{59,0,0,0,0,0};
            // timerPeriods starts at 1 while tempPeriods and thermostatTempPeriods start at 0.
            timerPeriods = 1;
            periodStartHour = new int[]{ 0,0,0,0,0,0};
            periodStartMinutes = new int[]{0,0,0,0,0,0};
            periodStopHour = new int[]{23,0,0,0,0,0};
            periodStopMinutes = new int[]{59,0,0,0,0,0};
            tSolarDiff = 8;
            tSolarHist = 5;
            // The remaining scalar defaults are 8, 5, 93, 45 and 129, assigned in the same order
            // as the record writes them.
            tSanMax = 93;
            tCollectorMin = 45;
            tCollectorMax = 129;
            tHoliday = 30;
            tAntiFrost = -15;
            sunsetHour = 19;
            sunsetMinutes = 0;
            sunriseHour = 7;
            sunriseMinutes = 0;
            isHolidayActive = 0;
            isAntiFrostActive = 0;
            // The PWM defaults are filled for variant 0 too. That lets toPwmBluetoothString and
            // toAnalogBluetoothString run on a relay built by this constructor.
            pwmFrequency = 100;
            pwmPercentOn = new int[]{80, 80, 80, 80, 80, 80};
            pwmPercentOff = new int[]{10, 10, 10, 10, 10, 10};
            pwmPeriodToggle = new int[]{0, 0, 0, 0, 0, 0};
            pwmMinutesOn = new int[]{20, 20, 20, 20, 20, 20};
            pwmMinutesOff = new int[]{10, 10, 10, 10, 10, 10};
            // Starts at 1, the same floor the parsing constructor uses before checking index 8.
            standardVisiblePeriods = 1;
            isThermostatActive = 0;
            ruuviSensorInput = 0;
            thermostatMaxTemperature = new int[]{200, 200, 200, 200};
        }
    }

    /**
     * Same defaults as the one-flag constructor but with relayVariant 1. Both arguments must be
     * true, otherwise nothing is assigned and the relay has null arrays.
     */
    public Relay (boolean isPRelay, boolean IsPrelay) {
        // The && short-circuits: a false first argument skips the body without looking at the
        // second.
        if(isPRelay && IsPrelay) {
            relayVariant = 1;

            isWeatherCompensationActive = 0;
            periodStopMinutesThermostatTemp = new int[]{59, 0, 0, 0};
            periodStopHourThermostatTemp = new int[]{23,0,0,0};
            periodStartMinutesThermostatTemp = new int[]{0,0,0,0};
            periodStartHourThermostatTemp = new int[]{0,0,0,0};
            thermostatTempPeriods = 0;
            thermostatHysteresis = new int[]{20, 20, 20, 20};
            isCoolingMode = 0;
            isDrainBackActive = 0;
            isTSanMaxActive = 0;
            relayType = 1;
            isActiveRelay = 0;
            sensor_INPUT1 = 0;
            sensor_INPUT2 = 0;
            sensor_INPUT3 = 0;
            tempPeriods = 0;
            tempMin = new int[]{ 0,0,0,0,0,0};
            tempMax = new int[]{0,0,0,0,0,0};
            periodStartHourTemp = new int[]{0,0,0,0,0,0};
            periodStartMinutesTemp = new int[]{0,0,0,0,0,0};
            periodStopHourTemp = new int[]{23,0,0,0,0,0};
            periodStopMinutesTemp = new int[]{59,0,0,0,0,0};
            timerPeriods = 1;
            periodStartHour = new int[]{ 0,0,0,0,0,0};
            periodStartMinutes = new int[]{0,0,0,0,0,0};
            periodStopHour = new int[]{23,0,0,0,0,0};
            periodStopMinutes = new int[]{59,0,0,0,0,0};
            tSolarDiff = 8;
            tSolarHist = 5;
            tSanMax = 93;
            tCollectorMin = 45;
            tCollectorMax = 129;
            tHoliday = 30;
            tAntiFrost = -15;
            sunsetHour = 19;
            sunsetMinutes = 0;
            sunriseHour = 7;
            sunriseMinutes = 0;
            isHolidayActive = 0;
            isAntiFrostActive = 0;
            pwmFrequency = 100;
            pwmPercentOn = new int[]{80, 80, 80, 80, 80, 80};
            pwmPercentOff = new int[]{10, 10, 10, 10, 10, 10};
            pwmPeriodToggle = new int[]{0, 0, 0, 0, 0, 0};
            pwmMinutesOn = new int[]{20, 20, 20, 20, 20, 20};
            pwmMinutesOff = new int[]{10, 10, 10, 10, 10, 10};
            standardVisiblePeriods = 1;
            isThermostatActive = 0;
            ruuviSensorInput = 0;
            thermostatMaxTemperature = new int[]{200, 200, 200, 200};
        }
    }

    /**
     * Same defaults again, with relayVariant 2. All three arguments must be true; any false one
     * leaves every int at 0 and every array null.
     */
    public Relay (boolean isAnalogRelay, boolean IsAnalogRelay, boolean IsAnaRelay) {
        if(isAnalogRelay && IsAnalogRelay && IsAnaRelay) {
            // Only relayVariant differs from the other flag constructors. pwmFrequency still gets
            // 100 below, although the analog writer never emits it.
            relayVariant = 2;

            isWeatherCompensationActive = 0;
            periodStopMinutesThermostatTemp = new int[]{59, 0, 0, 0};
            periodStopHourThermostatTemp = new int[]{23,0,0,0};
            periodStartMinutesThermostatTemp = new int[]{0,0,0,0};
            periodStartHourThermostatTemp = new int[]{0,0,0,0};
            thermostatTempPeriods = 0;
            thermostatHysteresis = new int[]{20, 20, 20, 20};
            isCoolingMode = 0;
            isDrainBackActive = 0;
            isTSanMaxActive = 0;
            relayType = 1;
            isActiveRelay = 0;
            sensor_INPUT1 = 0;
            sensor_INPUT2 = 0;
            sensor_INPUT3 = 0;
            tempPeriods = 0;
            tempMin = new int[]{ 0,0,0,0,0,0};
            tempMax = new int[]{0,0,0,0,0,0};
            periodStartHourTemp = new int[]{0,0,0,0,0,0};
            periodStartMinutesTemp = new int[]{0,0,0,0,0,0};
            periodStopHourTemp = new int[]{23,0,0,0,0,0};
            periodStopMinutesTemp = new int[]{59,0,0,0,0,0};
            timerPeriods = 1;
            periodStartHour = new int[]{ 0,0,0,0,0,0};
            periodStartMinutes = new int[]{0,0,0,0,0,0};
            periodStopHour = new int[]{23,0,0,0,0,0};
            periodStopMinutes = new int[]{59,0,0,0,0,0};
            tSolarDiff = 8;
            tSolarHist = 5;
            tSanMax = 93;
            tCollectorMin = 45;
            tCollectorMax = 129;
            tHoliday = 30;
            tAntiFrost = -15;
            sunsetHour = 19;
            sunsetMinutes = 0;
            sunriseHour = 7;
            sunriseMinutes = 0;
            isHolidayActive = 0;
            isAntiFrostActive = 0;
            pwmFrequency = 100;
            pwmPercentOn = new int[]{80, 80, 80, 80, 80, 80};
            pwmPercentOff = new int[]{10, 10, 10, 10, 10, 10};
            pwmPeriodToggle = new int[]{0, 0, 0, 0, 0, 0};
            pwmMinutesOn = new int[]{20, 20, 20, 20, 20, 20};
            pwmMinutesOff = new int[]{10, 10, 10, 10, 10, 10};
            standardVisiblePeriods = 1;
            isThermostatActive = 0;
            ruuviSensorInput = 0;
            thermostatMaxTemperature = new int[]{200, 200, 200, 200};
        }
    }

    /**
     * Leaves every int at 0, which makes relayVariant 0, and every array null. Each array must be
     * given through its setter, with six slots or four for thermostat arrays, before any writer is
     * called.
     */
    public Relay() {

    }

    /**
     * Builds a relay from a split record: entry 0 is a letter and every later entry is an integer
     * string. Fields start at index 3; entries 1 and 2 only have to parse as integers. R needs 113
     * entries, P needs 145 and A needs 144. A shorter record throws ArrayIndexOutOfBoundsException
     * partway through a case, after some fields are already assigned.
     */
    public Relay(String[] rawData, TinyDB localStorage) {
        // Everything from index 1 on is converted before the letter is looked at. A non-numeric
        // entry anywhere therefore throws NumberFormatException before any field is set, even for
        // a letter that matches no case.
        int[] dataArray = StringArrToIntArr(rawData);
        // Reading dataArray[8] next needs at least nine entries, whatever the letter.
        standardVisiblePeriods = 1;
        // This is the one field derived rather than copied, from the temperature-period mask at 8
        // (tempPeriods). Above 3 gives 3, 2 or 3 gives 2, and anything else, including 0 and
        // negatives, keeps 1. For example 5 gives 3, 3 gives 2 and 1 gives 1. It is set before the
        // switch, so it is filled for every letter.
        if(dataArray[8] > 3) {
            standardVisiblePeriods = 3;
        } else if (dataArray[8] >= 2) {
            standardVisiblePeriods = 2;
        }

        // A String switch compares with equals, so it is case-sensitive: "r" or " R" match
        // nothing. An unmatched letter skips every assignment, leaving relayVariant 0 and all
        // arrays null, with only standardVisiblePeriods set. A null entry 0 makes the switch throw
        // NullPointerException.
        switch (rawData[0]) {
            // "R" ili Obicen rele
            case "R":
                relayVariant = 0;

                // Indices 3 to 84 are assigned identically in all three cases. Only the tail after
                // 84 differs.
                relayType = dataArray[3];
                isActiveRelay = dataArray[4];
                sensor_INPUT1 = dataArray[5];
                sensor_INPUT2 = dataArray[6];
                sensor_INPUT3 = dataArray[7];
                tempPeriods = dataArray[8];

                // tempMin takes indices 9 to 14. Each following six-slot block starts six higher:
                // tempMax at 15, start hour at 21, start minutes at 27, stop hour at 33 and stop
                // minutes at 39.
                tempMin = new int[]{dataArray[9], dataArray[10], dataArray[11], dataArray[12], dataArray[13], dataArray[14]};

                tempMax = new int[]{dataArray[15], dataArray[16], dataArray[17], dataArray[18], dataArray[19], dataArray[20]};

                periodStartHourTemp = new int[]{dataArray[21], dataArray[22], dataArray[23], dataArray[24], dataArray[25], dataArray[26]};

                periodStartMinutesTemp = new int[]{dataArray[27], dataArray[28], dataArray[29], dataArray[30], dataArray[31], dataArray[32]};

                periodStopHourTemp = new int[]{dataArray[33], dataArray[34], dataArray[35], dataArray[36], dataArray[37], dataArray[38]};

                periodStopMinutesTemp = new int[]{dataArray[39], dataArray[40], dataArray[41], dataArray[42], dataArray[43], dataArray[44]};

                // timerPeriods sits between the two schedules at 45. The timer arrays therefore
                // begin at 46, 52, 58 and 64.
                timerPeriods = dataArray[45];

                periodStartHour = new int[]{ dataArray[46], dataArray[47], dataArray[48], dataArray[49], dataArray[50], dataArray[51]};

                periodStartMinutes = new int[]{dataArray[52], dataArray[53], dataArray[54], dataArray[55], dataArray[56], dataArray[57]};

                periodStopHour = new int[]{dataArray[58], dataArray[59], dataArray[60], dataArray[61], dataArray[62], dataArray[63]};

                periodStopMinutes = new int[]{dataArray[64], dataArray[65], dataArray[66], dataArray[67], dataArray[68], dataArray[69]};

                // Indices 70 to 84 hold the fifteen scalars in the order they are declared.
                tSolarDiff = dataArray[70];
                tSolarHist = dataArray[71];
                tSanMax = dataArray[72];
                tCollectorMin = dataArray[73];
                tCollectorMax = dataArray[74];
                tHoliday = dataArray[75];
                tAntiFrost = dataArray[76];
                sunsetHour = dataArray[77];
                sunsetMinutes = dataArray[78];
                sunriseHour = dataArray[79];
                sunriseMinutes = dataArray[80];

                isHolidayActive = dataArray[81];
                isAntiFrostActive = dataArray[82];
                isTSanMaxActive = dataArray[83];
                isDrainBackActive = dataArray[84];
                // In the R tail the thermostat values follow isDrainBackActive directly, at 85 to
                // 87, with no PWM block and no weather-compensation entry. The PWM arrays stay
                // null, and pwmFrequency and isWeatherCompensationActive stay 0.
                isThermostatActive = dataArray[85];
                isCoolingMode = dataArray[86];
                ruuviSensorInput = dataArray[87];

                // Hysteresis takes 88 to 91, then maximum temperature takes 92 to 95. This is the
                // same order toBluetoothString writes them in.
                thermostatHysteresis = new int[]{dataArray[88], dataArray[89], dataArray[90], dataArray[91]};
                thermostatMaxTemperature = new int[]{dataArray[92], dataArray[93], dataArray[94], dataArray[95]};

                // thermostatTempPeriods is at 96, followed by four four-slot blocks at 97, 101,
                // 105 and 109. Index 112 is the highest read, hence the 113-entry minimum.
                thermostatTempPeriods = dataArray[96];
                periodStartHourThermostatTemp = new int[]{dataArray[97], dataArray[98], dataArray[99], dataArray[100]};
                periodStartMinutesThermostatTemp = new int[]{dataArray[101], dataArray[102], dataArray[103], dataArray[104]};
                periodStopHourThermostatTemp = new int[]{dataArray[105], dataArray[106], dataArray[107], dataArray[108]};
                periodStopMinutesThermostatTemp = new int[]{dataArray[109], dataArray[110], dataArray[111], dataArray[112]};




                break;
            // "P" ili PWM Rele
            case "P":
                // Through index 84 this case matches R entry for entry.
                relayVariant = 1;

                relayType = dataArray[3];
                isActiveRelay = dataArray[4];
                sensor_INPUT1 = dataArray[5];
                sensor_INPUT2 = dataArray[6];
                sensor_INPUT3 = dataArray[7];
                tempPeriods = dataArray[8];

                tempMin = new int[]{dataArray[9], dataArray[10], dataArray[11], dataArray[12], dataArray[13], dataArray[14]};

                tempMax = new int[]{dataArray[15], dataArray[16], dataArray[17], dataArray[18], dataArray[19], dataArray[20]};

                periodStartHourTemp = new int[]{dataArray[21], dataArray[22], dataArray[23], dataArray[24], dataArray[25], dataArray[26]};

                periodStartMinutesTemp = new int[]{dataArray[27], dataArray[28], dataArray[29], dataArray[30], dataArray[31], dataArray[32]};

                periodStopHourTemp = new int[]{dataArray[33], dataArray[34], dataArray[35], dataArray[36], dataArray[37], dataArray[38]};

                periodStopMinutesTemp = new int[]{dataArray[39], dataArray[40], dataArray[41], dataArray[42], dataArray[43], dataArray[44]};

                timerPeriods = dataArray[45];

                periodStartHour = new int[]{ dataArray[46], dataArray[47], dataArray[48], dataArray[49], dataArray[50], dataArray[51]};

                periodStartMinutes = new int[]{dataArray[52], dataArray[53], dataArray[54], dataArray[55], dataArray[56], dataArray[57]};

                periodStopHour = new int[]{dataArray[58], dataArray[59], dataArray[60], dataArray[61], dataArray[62], dataArray[63]};

                periodStopMinutes = new int[]{dataArray[64], dataArray[65], dataArray[66], dataArray[67], dataArray[68], dataArray[69]};


                tSolarDiff = dataArray[70];
                tSolarHist = dataArray[71];
                tSanMax = dataArray[72];
                tCollectorMin = dataArray[73];
                tCollectorMax = dataArray[74];
                tHoliday = dataArray[75];
                tAntiFrost = dataArray[76];
                sunsetHour = dataArray[77];
                sunsetMinutes = dataArray[78];
                sunriseHour = dataArray[79];
                sunriseMinutes = dataArray[80];
                isHolidayActive = dataArray[81];
                isAntiFrostActive = dataArray[82];
                isTSanMaxActive = dataArray[83];
                isDrainBackActive = dataArray[84];

                // Only P carries pwmFrequency, at 85, which pushes every later index one above the
                // A layout. For example, isThermostatActive is at 116 here and at 115 in A.
                pwmFrequency = dataArray[85];
                // The five PWM blocks start at 86, 92, 98, 104 and 110, six slots each, ending at
                // 115.
                pwmPercentOn = new int[]{dataArray[86], dataArray[87], dataArray[88], dataArray[89], dataArray[90], dataArray[91]};
                pwmPercentOff = new int[]{dataArray[92], dataArray[93], dataArray[94], dataArray[95], dataArray[96], dataArray[97]};
                pwmPeriodToggle = new int[]{dataArray[98], dataArray[99], dataArray[100], dataArray[101], dataArray[102], dataArray[103]};
                pwmMinutesOn = new int[]{dataArray[104], dataArray[105], dataArray[106], dataArray[107], dataArray[108], dataArray[109]};
                pwmMinutesOff = new int[]{dataArray[110], dataArray[111], dataArray[112], dataArray[113], dataArray[114], dataArray[115]};

                // Thermostat flag, cooling mode, weather compensation and the ruuvi input take 116
                // to 119, in that order.
                isThermostatActive = dataArray[116];
                isCoolingMode = dataArray[117];
                isWeatherCompensationActive = dataArray[118];
                ruuviSensorInput = dataArray[119];

                // Hysteresis takes 120 to 123 and maximum temperature takes 124 to 127.
                thermostatHysteresis = new int[]{dataArray[120], dataArray[121], dataArray[122], dataArray[123]};
                thermostatMaxTemperature = new int[]{dataArray[124], dataArray[125], dataArray[126], dataArray[127]};

                // The period count is at 128, and the schedule blocks start at 129, 133, 137 and
                // 141. Index 144 is the highest read, hence the 145-entry minimum.
                thermostatTempPeriods = dataArray[128];
                periodStartHourThermostatTemp = new int[]{dataArray[129], dataArray[130], dataArray[131], dataArray[132]};
                periodStartMinutesThermostatTemp = new int[]{dataArray[133], dataArray[134], dataArray[135], dataArray[136]};
                periodStopHourThermostatTemp = new int[]{dataArray[137], dataArray[138], dataArray[139], dataArray[140]};
                periodStopMinutesThermostatTemp = new int[]{dataArray[141], dataArray[142], dataArray[143], dataArray[144]};

                break;

            // "А" ili Analogen rele
            case "A":
                // Through index 84 this case matches R and P.
                relayVariant = 2;

                relayType = dataArray[3];
                isActiveRelay = dataArray[4];
                sensor_INPUT1 = dataArray[5];
                sensor_INPUT2 = dataArray[6];
                sensor_INPUT3 = dataArray[7];
                tempPeriods = dataArray[8];

                tempMin = new int[]{dataArray[9], dataArray[10], dataArray[11], dataArray[12], dataArray[13], dataArray[14]};

                tempMax = new int[]{dataArray[15], dataArray[16], dataArray[17], dataArray[18], dataArray[19], dataArray[20]};

                periodStartHourTemp = new int[]{dataArray[21], dataArray[22], dataArray[23], dataArray[24], dataArray[25], dataArray[26]};

                periodStartMinutesTemp = new int[]{dataArray[27], dataArray[28], dataArray[29], dataArray[30], dataArray[31], dataArray[32]};

                periodStopHourTemp = new int[]{dataArray[33], dataArray[34], dataArray[35], dataArray[36], dataArray[37], dataArray[38]};

                periodStopMinutesTemp = new int[]{dataArray[39], dataArray[40], dataArray[41], dataArray[42], dataArray[43], dataArray[44]};

                timerPeriods = dataArray[45];

                periodStartHour = new int[]{ dataArray[46], dataArray[47], dataArray[48], dataArray[49], dataArray[50], dataArray[51]};

                periodStartMinutes = new int[]{dataArray[52], dataArray[53], dataArray[54], dataArray[55], dataArray[56], dataArray[57]};

                periodStopHour = new int[]{dataArray[58], dataArray[59], dataArray[60], dataArray[61], dataArray[62], dataArray[63]};

                periodStopMinutes = new int[]{dataArray[64], dataArray[65], dataArray[66], dataArray[67], dataArray[68], dataArray[69]};


                tSolarDiff = dataArray[70];
                tSolarHist = dataArray[71];
                tSanMax = dataArray[72];
                tCollectorMin = dataArray[73];
                tCollectorMax = dataArray[74];
                tHoliday = dataArray[75];
                tAntiFrost = dataArray[76];
                sunsetHour = dataArray[77];
                sunsetMinutes = dataArray[78];
                sunriseHour = dataArray[79];
                sunriseMinutes = dataArray[80];
                isHolidayActive = dataArray[81];
                isAntiFrostActive = dataArray[82];
                isTSanMaxActive = dataArray[83];
                isDrainBackActive = dataArray[84];

                // There is no pwmFrequency entry, so that field keeps its initial 0 and
                // pwmPercentOn starts at 85. The blocks start at 85, 91, 97, 103 and 109.
                pwmPercentOn = new int[]{dataArray[85], dataArray[86], dataArray[87], dataArray[88], dataArray[89], dataArray[90]};
                pwmPercentOff = new int[]{dataArray[91], dataArray[92], dataArray[93], dataArray[94], dataArray[95], dataArray[96]};
                pwmPeriodToggle = new int[]{dataArray[97], dataArray[98], dataArray[99], dataArray[100], dataArray[101], dataArray[102]};
                pwmMinutesOn = new int[]{dataArray[103], dataArray[104], dataArray[105], dataArray[106], dataArray[107], dataArray[108]};
                pwmMinutesOff = new int[]{dataArray[109], dataArray[110], dataArray[111], dataArray[112], dataArray[113], dataArray[114]};

                // Four single values from 115 to 118, one lower than the P positions 116 to 119.
                isThermostatActive = dataArray[115];
                isCoolingMode = dataArray[116];
                isWeatherCompensationActive = dataArray[117];
                ruuviSensorInput = dataArray[118];

                // Hysteresis takes 119 to 122 and maximum temperature takes 123 to 126.
                thermostatHysteresis = new int[]{dataArray[119], dataArray[120], dataArray[121], dataArray[122]};
                thermostatMaxTemperature = new int[]{dataArray[123], dataArray[124], dataArray[125], dataArray[126]};

                // The period count is at 127, and the schedule blocks start at 128, 132, 136 and
                // 140. Index 143 is the highest read, hence the 144-entry minimum.
                thermostatTempPeriods = dataArray[127];
                periodStartHourThermostatTemp = new int[]{dataArray[128], dataArray[129], dataArray[130], dataArray[131]};
                periodStartMinutesThermostatTemp = new int[]{dataArray[132], dataArray[133], dataArray[134], dataArray[135]};
                periodStopHourThermostatTemp = new int[]{dataArray[136], dataArray[137], dataArray[138], dataArray[139]};
                periodStopMinutesThermostatTemp = new int[]{dataArray[140], dataArray[141], dataArray[142], dataArray[143]};

                break;
        }
    }

    // Index 0 holds the relay letter and is left as 0
    public static int[] StringArrToIntArr(String[] arr) {
        // The result has the same length as the input, so positions line up one-to-one with the
        // raw record. An empty input returns an empty array, and a null input throws
        // NullPointerException at arr.length.
        int[] intArray = new int[arr.length];
        // Integer.parseInt rejects surrounding spaces and anything outside the int range. For
        // example, " 5" or "3.0" throws NumberFormatException, while "-15" and "+7" parse.
        for (int i=1; i<arr.length; i++)
            intArray[i] = Integer.parseInt(arr[i]);
        // The first entry of the returned array is never assigned.
        return intArray;
    }

    /**
     * Writes day, relay, then the fields in R order from index 3 on, each followed by a comma,
     * with a semicolon after the last. The result has 112 values, and output position k (from 0)
     * carries R index k+1 for k of 2 and up. It reads no PWM field and not
     * isWeatherCompensationActive. For a relay built by Relay(true) with arguments "1" and "2",
     * the string starts 1,2,1,0,0,0,0,0,0 and ends 23,0,0,0,59,0,0,0;.
     */
    public String toBluetoothString(String day, String relay) {
        // Logs the day and relay arguments at debug level under the CONFIG_DATA tag on entry. The
        // finished record is logged the same way just before return.
        Log.d("CONFIG_DATA", "se povika toBluetoothString den: " + day + " rele: " + relay);
        StringBuilder btConfigDataString = new StringBuilder();
        // day and relay are appended as given, with no checking. A null becomes the text null, and
        // a comma inside either argument would shift every later position.
        btConfigDataString.append(day).append(",");
        btConfigDataString.append(relay).append(",");
        // From here each appended value pairs with a record index one higher than its output
        // position; relayType, for instance, is output position 2 and R index 3.
        btConfigDataString.append(relayType).append(",");
        btConfigDataString.append(isActiveRelay).append(",");
        btConfigDataString.append(sensor_INPUT1).append(",");
        btConfigDataString.append(sensor_INPUT2).append(",");
        btConfigDataString.append(sensor_INPUT3).append(",");
        btConfigDataString.append(tempPeriods).append(",");

        //GET AND APPEND tempMin
        btConfigDataString.append(tempMin[0]).append(",");
        btConfigDataString.append(tempMin[1]).append(",");
        btConfigDataString.append(tempMin[2]).append(",");
        btConfigDataString.append(tempMin[3]).append(",");
        btConfigDataString.append(tempMin[4]).append(",");
        btConfigDataString.append(tempMin[5]).append(",");

        //GET AND APPEND tempMax
        btConfigDataString.append(tempMax[0]).append(",");
        btConfigDataString.append(tempMax[1]).append(",");
        btConfigDataString.append(tempMax[2]).append(",");
        btConfigDataString.append(tempMax[3]).append(",");
        btConfigDataString.append(tempMax[4]).append(",");
        btConfigDataString.append(tempMax[5]).append(",");

        //GET AND APPEND periodStartHourTemp
        btConfigDataString.append(periodStartHourTemp[0]).append(",");
        btConfigDataString.append(periodStartHourTemp[1]).append(",");
        btConfigDataString.append(periodStartHourTemp[2]).append(",");
        btConfigDataString.append(periodStartHourTemp[3]).append(",");
        btConfigDataString.append(periodStartHourTemp[4]).append(",");
        btConfigDataString.append(periodStartHourTemp[5]).append(",");

        //GET AND APPEND periodStartMinutesTemp
        btConfigDataString.append(periodStartMinutesTemp[0]).append(",");
        btConfigDataString.append(periodStartMinutesTemp[1]).append(",");
        btConfigDataString.append(periodStartMinutesTemp[2]).append(",");
        btConfigDataString.append(periodStartMinutesTemp[3]).append(",");
        btConfigDataString.append(periodStartMinutesTemp[4]).append(",");
        btConfigDataString.append(periodStartMinutesTemp[5]).append(",");

        //GET AND APPEND periodStopHourTemp
        btConfigDataString.append(periodStopHourTemp[0]).append(",");
        btConfigDataString.append(periodStopHourTemp[1]).append(",");
        btConfigDataString.append(periodStopHourTemp[2]).append(",");
        btConfigDataString.append(periodStopHourTemp[3]).append(",");
        btConfigDataString.append(periodStopHourTemp[4]).append(",");
        btConfigDataString.append(periodStopHourTemp[5]).append(",");

        //GET AND APPEND periodStopMinutesTemp
        btConfigDataString.append(periodStopMinutesTemp[0]).append(",");
        btConfigDataString.append(periodStopMinutesTemp[1]).append(",");
        btConfigDataString.append(periodStopMinutesTemp[2]).append(",");
        btConfigDataString.append(periodStopMinutesTemp[3]).append(",");
        btConfigDataString.append(periodStopMinutesTemp[4]).append(",");
        btConfigDataString.append(periodStopMinutesTemp[5]).append(",");

        //GET AND APPEND timerPeriods
        btConfigDataString.append(timerPeriods).append(",");

        //GET AND APPEND periodStartHour
        btConfigDataString.append(periodStartHour[0]).append(",");
        // The timer arrays follow timerPeriods, written at output position 44, which corresponds
        // to record index 45.
        btConfigDataString.append(periodStartHour[1]).append(",");
        btConfigDataString.append(periodStartHour[2]).append(",");
        btConfigDataString.append(periodStartHour[3]).append(",");
        btConfigDataString.append(periodStartHour[4]).append(",");
        btConfigDataString.append(periodStartHour[5]).append(",");

        //GET AND APPEND periodStartMinutes
        btConfigDataString.append(periodStartMinutes[0]).append(",");
        btConfigDataString.append(periodStartMinutes[1]).append(",");
        btConfigDataString.append(periodStartMinutes[2]).append(",");
        btConfigDataString.append(periodStartMinutes[3]).append(",");
        btConfigDataString.append(periodStartMinutes[4]).append(",");
        btConfigDataString.append(periodStartMinutes[5]).append(",");

        //GET AND APPEND periodStopHour
        btConfigDataString.append(periodStopHour[0]).append(",");
        btConfigDataString.append(periodStopHour[1]).append(",");
        btConfigDataString.append(periodStopHour[2]).append(",");
        btConfigDataString.append(periodStopHour[3]).append(",");
        btConfigDataString.append(periodStopHour[4]).append(",");
        btConfigDataString.append(periodStopHour[5]).append(",");

        //GET AND APPEND periodStopMinutes
        btConfigDataString.append(periodStopMinutes[0]).append(",");
        btConfigDataString.append(periodStopMinutes[1]).append(",");
        btConfigDataString.append(periodStopMinutes[2]).append(",");
        btConfigDataString.append(periodStopMinutes[3]).append(",");
        btConfigDataString.append(periodStopMinutes[4]).append(",");
        btConfigDataString.append(periodStopMinutes[5]).append(",");

        // The fifteen scalars take output positions 69 to 83, matching record indices 70 to 84 in
        // every layout.
        btConfigDataString.append(tSolarDiff).append(",");
        btConfigDataString.append(tSolarHist).append(",");
        btConfigDataString.append(tSanMax).append(",");
        btConfigDataString.append(tCollectorMin).append(",");
        btConfigDataString.append(tCollectorMax).append(",");
        btConfigDataString.append(tHoliday).append(",");
        btConfigDataString.append(tAntiFrost).append(",");
        btConfigDataString.append(sunsetHour).append(",");
        btConfigDataString.append(sunsetMinutes).append(",");
        btConfigDataString.append(sunriseHour).append(",");
        btConfigDataString.append(sunriseMinutes).append(",");
        btConfigDataString.append(isHolidayActive).append(",");
        btConfigDataString.append(isAntiFrostActive).append(",");
        btConfigDataString.append(isTSanMaxActive).append(",");
        btConfigDataString.append(isDrainBackActive).append(",");

        // R order places thermostat flag, cooling mode and ruuviSensorInput directly after
        // isDrainBackActive. The other two writers put isWeatherCompensationActive between cooling
        // mode and ruuviSensorInput.
        btConfigDataString.append(isThermostatActive).append(",");
        btConfigDataString.append(isCoolingMode).append(",");
        btConfigDataString.append(ruuviSensorInput).append(",");

        //GET AND APPEND thermostatHysteresis
        btConfigDataString.append(thermostatHysteresis[0]).append(",");
        btConfigDataString.append(thermostatHysteresis[1]).append(",");
        btConfigDataString.append(thermostatHysteresis[2]).append(",");
        btConfigDataString.append(thermostatHysteresis[3]).append(",");

        //GET AND APPEND thermostatMaxTemperature
        btConfigDataString.append(thermostatMaxTemperature[0]).append(",");
        btConfigDataString.append(thermostatMaxTemperature[1]).append(",");
        btConfigDataString.append(thermostatMaxTemperature[2]).append(",");
        btConfigDataString.append(thermostatMaxTemperature[3]).append(",");

        //GET AND APPEND thermostatTempPeriods
        btConfigDataString.append(thermostatTempPeriods).append(",");

        //GET AND APPEND periodStartHourThermostatTemp
        btConfigDataString.append(periodStartHourThermostatTemp[0]).append(",");
        btConfigDataString.append(periodStartHourThermostatTemp[1]).append(",");
        btConfigDataString.append(periodStartHourThermostatTemp[2]).append(",");
        btConfigDataString.append(periodStartHourThermostatTemp[3]).append(",");

        //GET AND APPEND periodStartMinutesThermostatTemp
        btConfigDataString.append(periodStartMinutesThermostatTemp[0]).append(",");
        btConfigDataString.append(periodStartMinutesThermostatTemp[1]).append(",");
        btConfigDataString.append(periodStartMinutesThermostatTemp[2]).append(",");
        btConfigDataString.append(periodStartMinutesThermostatTemp[3]).append(",");

        //GET AND APPEND periodStopHourThermostatTemp
        btConfigDataString.append(periodStopHourThermostatTemp[0]).append(",");
        btConfigDataString.append(periodStopHourThermostatTemp[1]).append(",");
        btConfigDataString.append(periodStopHourThermostatTemp[2]).append(",");
        btConfigDataString.append(periodStopHourThermostatTemp[3]).append(",");

        //GET AND APPEND periodStopMinutesThermostatTemp
        btConfigDataString.append(periodStopMinutesThermostatTemp[0]).append(",");
        btConfigDataString.append(periodStopMinutesThermostatTemp[1]).append(",");
        btConfigDataString.append(periodStopMinutesThermostatTemp[2]).append(",");
        // The semicolon replaces the comma after the final value, giving 111 commas for 112
        // values.
        btConfigDataString.append(periodStopMinutesThermostatTemp[3]).append(";");

        // toString builds the text once for the log and again for the return value; both have the
        // same content.
        Log.d("CONFIG_DATA", "vraka: " + btConfigDataString.toString());
        return btConfigDataString.toString();
    }

    /**
     * Same opening, logging and closing as toBluetoothString, but in P order. After
     * isDrainBackActive it writes pwmFrequency and the five PWM arrays, and it adds
     * isWeatherCompensationActive after cooling mode. It emits 144 values, and output position k
     * matches P index k+1 from k = 2 on. A relay parsed from an R record throws
     * NullPointerException here because its PWM arrays are null.
     */
    public String toPwmBluetoothString(String day, String relay) {
        Log.d("CONFIG_DATA", "se povika toPwmBluetoothString den: " + day + " rele: " + relay);
        StringBuilder btConfigDataString = new StringBuilder();
        // The first 84 values, day and relay through isDrainBackActive, are the same sequence the
        // plain writer produces.
        btConfigDataString.append(day).append(",");
        btConfigDataString.append(relay).append(",");
        btConfigDataString.append(relayType).append(",");
        btConfigDataString.append(isActiveRelay).append(",");
        btConfigDataString.append(sensor_INPUT1).append(",");
        btConfigDataString.append(sensor_INPUT2).append(",");
        btConfigDataString.append(sensor_INPUT3).append(",");
        btConfigDataString.append(tempPeriods).append(",");

        //GET AND APPEND tempMin
        btConfigDataString.append(tempMin[0]).append(",");
        btConfigDataString.append(tempMin[1]).append(",");
        btConfigDataString.append(tempMin[2]).append(",");
        btConfigDataString.append(tempMin[3]).append(",");
        btConfigDataString.append(tempMin[4]).append(",");
        btConfigDataString.append(tempMin[5]).append(",");

        //GET AND APPEND tempMax
        btConfigDataString.append(tempMax[0]).append(",");
        btConfigDataString.append(tempMax[1]).append(",");
        btConfigDataString.append(tempMax[2]).append(",");
        btConfigDataString.append(tempMax[3]).append(",");
        btConfigDataString.append(tempMax[4]).append(",");
        btConfigDataString.append(tempMax[5]).append(",");

        //GET AND APPEND periodStartHourTemp
        btConfigDataString.append(periodStartHourTemp[0]).append(",");
        btConfigDataString.append(periodStartHourTemp[1]).append(",");
        btConfigDataString.append(periodStartHourTemp[2]).append(",");
        btConfigDataString.append(periodStartHourTemp[3]).append(",");
        btConfigDataString.append(periodStartHourTemp[4]).append(",");
        btConfigDataString.append(periodStartHourTemp[5]).append(",");

        //GET AND APPEND periodStartMinutesTemp
        btConfigDataString.append(periodStartMinutesTemp[0]).append(",");
        btConfigDataString.append(periodStartMinutesTemp[1]).append(",");
        btConfigDataString.append(periodStartMinutesTemp[2]).append(",");
        btConfigDataString.append(periodStartMinutesTemp[3]).append(",");
        btConfigDataString.append(periodStartMinutesTemp[4]).append(",");
        btConfigDataString.append(periodStartMinutesTemp[5]).append(",");

        //GET AND APPEND periodStopHourTemp
        btConfigDataString.append(periodStopHourTemp[0]).append(",");
        btConfigDataString.append(periodStopHourTemp[1]).append(",");
        btConfigDataString.append(periodStopHourTemp[2]).append(",");
        btConfigDataString.append(periodStopHourTemp[3]).append(",");
        btConfigDataString.append(periodStopHourTemp[4]).append(",");
        btConfigDataString.append(periodStopHourTemp[5]).append(",");

        //GET AND APPEND periodStopMinutesTemp
        btConfigDataString.append(periodStopMinutesTemp[0]).append(",");
        btConfigDataString.append(periodStopMinutesTemp[1]).append(",");
        btConfigDataString.append(periodStopMinutesTemp[2]).append(",");
        btConfigDataString.append(periodStopMinutesTemp[3]).append(",");
        btConfigDataString.append(periodStopMinutesTemp[4]).append(",");
        btConfigDataString.append(periodStopMinutesTemp[5]).append(",");

        //GET AND APPEND timerPeriods
        btConfigDataString.append(timerPeriods).append(",");

        //GET AND APPEND periodStartHour
        btConfigDataString.append(periodStartHour[0]).append(",");
        btConfigDataString.append(periodStartHour[1]).append(",");
        btConfigDataString.append(periodStartHour[2]).append(",");
        btConfigDataString.append(periodStartHour[3]).append(",");
        btConfigDataString.append(periodStartHour[4]).append(",");
        btConfigDataString.append(periodStartHour[5]).append(",");

        //GET AND APPEND periodStartMinutes
        btConfigDataString.append(periodStartMinutes[0]).append(",");
        btConfigDataString.append(periodStartMinutes[1]).append(",");
        btConfigDataString.append(periodStartMinutes[2]).append(",");
        btConfigDataString.append(periodStartMinutes[3]).append(",");
        btConfigDataString.append(periodStartMinutes[4]).append(",");
        btConfigDataString.append(periodStartMinutes[5]).append(",");

        //GET AND APPEND periodStopHour
        btConfigDataString.append(periodStopHour[0]).append(",");
        btConfigDataString.append(periodStopHour[1]).append(",");
        btConfigDataString.append(periodStopHour[2]).append(",");
        btConfigDataString.append(periodStopHour[3]).append(",");
        btConfigDataString.append(periodStopHour[4]).append(",");
        btConfigDataString.append(periodStopHour[5]).append(",");

        //GET AND APPEND periodStopMinutes
        btConfigDataString.append(periodStopMinutes[0]).append(",");
        btConfigDataString.append(periodStopMinutes[1]).append(",");
        btConfigDataString.append(periodStopMinutes[2]).append(",");
        btConfigDataString.append(periodStopMinutes[3]).append(",");
        btConfigDataString.append(periodStopMinutes[4]).append(",");
        btConfigDataString.append(periodStopMinutes[5]).append(",");

        btConfigDataString.append(tSolarDiff).append(",");
        btConfigDataString.append(tSolarHist).append(",");
        btConfigDataString.append(tSanMax).append(",");
        btConfigDataString.append(tCollectorMin).append(",");
        btConfigDataString.append(tCollectorMax).append(",");
        btConfigDataString.append(tHoliday).append(",");
        btConfigDataString.append(tAntiFrost).append(",");
        btConfigDataString.append(sunsetHour).append(",");
        btConfigDataString.append(sunsetMinutes).append(",");
        btConfigDataString.append(sunriseHour).append(",");
        btConfigDataString.append(sunriseMinutes).append(",");
        btConfigDataString.append(isHolidayActive).append(",");
        btConfigDataString.append(isAntiFrostActive).append(",");
        btConfigDataString.append(isTSanMaxActive).append(",");
        btConfigDataString.append(isDrainBackActive).append(",");
        // pwmFrequency lands at output position 84, matching P index 85. For a defaulted relay the
        // text around it reads 0,0,0,0,100,80,80, with the four is-flags, then 100, then
        // pwmPercentOn.
        btConfigDataString.append(pwmFrequency).append(",");

        //GET AND APPEND pwmPercentOn
        btConfigDataString.append(pwmPercentOn[0]).append(",");
        btConfigDataString.append(pwmPercentOn[1]).append(",");
        btConfigDataString.append(pwmPercentOn[2]).append(",");
        btConfigDataString.append(pwmPercentOn[3]).append(",");
        btConfigDataString.append(pwmPercentOn[4]).append(",");
        btConfigDataString.append(pwmPercentOn[5]).append(",");

        //GET AND APPEND pwmPercentOff
        btConfigDataString.append(pwmPercentOff[0]).append(",");
        btConfigDataString.append(pwmPercentOff[1]).append(",");
        btConfigDataString.append(pwmPercentOff[2]).append(",");
        btConfigDataString.append(pwmPercentOff[3]).append(",");
        btConfigDataString.append(pwmPercentOff[4]).append(",");
        btConfigDataString.append(pwmPercentOff[5]).append(",");

        //GET AND APPEND pwmPeriodToggle
        btConfigDataString.append(pwmPeriodToggle[0]).append(",");
        btConfigDataString.append(pwmPeriodToggle[1]).append(",");
        btConfigDataString.append(pwmPeriodToggle[2]).append(",");
        btConfigDataString.append(pwmPeriodToggle[3]).append(",");
        btConfigDataString.append(pwmPeriodToggle[4]).append(",");
        btConfigDataString.append(pwmPeriodToggle[5]).append(",");

        //GET AND APPEND pwmMinutesOn
        btConfigDataString.append(pwmMinutesOn[0]).append(",");
        btConfigDataString.append(pwmMinutesOn[1]).append(",");
        btConfigDataString.append(pwmMinutesOn[2]).append(",");
        btConfigDataString.append(pwmMinutesOn[3]).append(",");
        btConfigDataString.append(pwmMinutesOn[4]).append(",");
        btConfigDataString.append(pwmMinutesOn[5]).append(",");

        //GET AND APPEND pwmMinutesOff
        btConfigDataString.append(pwmMinutesOff[0]).append(",");
        btConfigDataString.append(pwmMinutesOff[1]).append(",");
        btConfigDataString.append(pwmMinutesOff[2]).append(",");
        btConfigDataString.append(pwmMinutesOff[3]).append(",");
        btConfigDataString.append(pwmMinutesOff[4]).append(",");
        btConfigDataString.append(pwmMinutesOff[5]).append(",");


        // Output positions 115 to 118 carry the four values that P indices 116 to 119 hold.
        btConfigDataString.append(isThermostatActive).append(",");
        btConfigDataString.append(isCoolingMode).append(",");
        // This value is absent from the plain R writer, which is what makes this record one value
        // longer past this point.
        btConfigDataString.append(isWeatherCompensationActive).append(",");
        btConfigDataString.append(ruuviSensorInput).append(",");

        //GET AND APPEND thermostatHysteresis
        btConfigDataString.append(thermostatHysteresis[0]).append(",");
        btConfigDataString.append(thermostatHysteresis[1]).append(",");
        btConfigDataString.append(thermostatHysteresis[2]).append(",");
        btConfigDataString.append(thermostatHysteresis[3]).append(",");

        //GET AND APPEND thermostatMaxTemperature
        btConfigDataString.append(thermostatMaxTemperature[0]).append(",");
        btConfigDataString.append(thermostatMaxTemperature[1]).append(",");
        btConfigDataString.append(thermostatMaxTemperature[2]).append(",");
        btConfigDataString.append(thermostatMaxTemperature[3]).append(",");

        //GET AND APPEND thermostatTempPeriods
        btConfigDataString.append(thermostatTempPeriods).append(",");

        //GET AND APPEND periodStartHourThermostatTemp
        btConfigDataString.append(periodStartHourThermostatTemp[0]).append(",");
        btConfigDataString.append(periodStartHourThermostatTemp[1]).append(",");
        btConfigDataString.append(periodStartHourThermostatTemp[2]).append(",");
        btConfigDataString.append(periodStartHourThermostatTemp[3]).append(",");

        //GET AND APPEND periodStartMinutesThermostatTemp
        btConfigDataString.append(periodStartMinutesThermostatTemp[0]).append(",");
        btConfigDataString.append(periodStartMinutesThermostatTemp[1]).append(",");
        btConfigDataString.append(periodStartMinutesThermostatTemp[2]).append(",");
        btConfigDataString.append(periodStartMinutesThermostatTemp[3]).append(",");

        //GET AND APPEND periodStopHourThermostatTemp
        btConfigDataString.append(periodStopHourThermostatTemp[0]).append(",");
        btConfigDataString.append(periodStopHourThermostatTemp[1]).append(",");
        btConfigDataString.append(periodStopHourThermostatTemp[2]).append(",");
        btConfigDataString.append(periodStopHourThermostatTemp[3]).append(",");

        //GET AND APPEND periodStopMinutesThermostatTemp
        btConfigDataString.append(periodStopMinutesThermostatTemp[0]).append(",");
        btConfigDataString.append(periodStopMinutesThermostatTemp[1]).append(",");
        btConfigDataString.append(periodStopMinutesThermostatTemp[2]).append(",");
        // The final value is output position 143, P index 144, followed by the semicolon; the
        // record has 143 commas.
        btConfigDataString.append(periodStopMinutesThermostatTemp[3]).append(";");

        Log.d("CONFIG_DATA", "vraka: " + btConfigDataString.toString());
        return btConfigDataString.toString();
    }

    /**
     * Same as toPwmBluetoothString except that pwmFrequency is not written. That gives 143 values,
     * mirroring A indices 3 to 143 at output positions one lower. For a relay built by Relay(true,
     * true, true), the text runs 19,0,7,0,0,0,0,0,80,80: sunset, sunrise, the four is-flags, then
     * pwmPercentOn with no 100 between. PWM arrays must be set, as in the PWM writer.
     */
    public String toAnalogBluetoothString(String day, String relay) {
        Log.d("CONFIG_DATA", "se povika toAnalogBluetoothString den: " + day + " rele: " + relay);
        StringBuilder btConfigDataString = new StringBuilder();
        // day and relay go in unchecked, as in the other writers.
        btConfigDataString.append(day).append(",");
        btConfigDataString.append(relay).append(",");
        btConfigDataString.append(relayType).append(",");
        btConfigDataString.append(isActiveRelay).append(",");
        btConfigDataString.append(sensor_INPUT1).append(",");
        btConfigDataString.append(sensor_INPUT2).append(",");
        btConfigDataString.append(sensor_INPUT3).append(",");
        btConfigDataString.append(tempPeriods).append(",");

        //GET AND APPEND tempMin
        btConfigDataString.append(tempMin[0]).append(",");
        btConfigDataString.append(tempMin[1]).append(",");
        btConfigDataString.append(tempMin[2]).append(",");
        btConfigDataString.append(tempMin[3]).append(",");
        btConfigDataString.append(tempMin[4]).append(",");
        btConfigDataString.append(tempMin[5]).append(",");

        //GET AND APPEND tempMax
        btConfigDataString.append(tempMax[0]).append(",");
        btConfigDataString.append(tempMax[1]).append(",");
        btConfigDataString.append(tempMax[2]).append(",");
        btConfigDataString.append(tempMax[3]).append(",");
        btConfigDataString.append(tempMax[4]).append(",");
        btConfigDataString.append(tempMax[5]).append(",");

        //GET AND APPEND periodStartHourTemp
        btConfigDataString.append(periodStartHourTemp[0]).append(",");
        btConfigDataString.append(periodStartHourTemp[1]).append(",");
        btConfigDataString.append(periodStartHourTemp[2]).append(",");
        btConfigDataString.append(periodStartHourTemp[3]).append(",");
        btConfigDataString.append(periodStartHourTemp[4]).append(",");
        btConfigDataString.append(periodStartHourTemp[5]).append(",");

        //GET AND APPEND periodStartMinutesTemp
        btConfigDataString.append(periodStartMinutesTemp[0]).append(",");
        btConfigDataString.append(periodStartMinutesTemp[1]).append(",");
        btConfigDataString.append(periodStartMinutesTemp[2]).append(",");
        btConfigDataString.append(periodStartMinutesTemp[3]).append(",");
        btConfigDataString.append(periodStartMinutesTemp[4]).append(",");
        btConfigDataString.append(periodStartMinutesTemp[5]).append(",");

        //GET AND APPEND periodStopHourTemp
        btConfigDataString.append(periodStopHourTemp[0]).append(",");
        btConfigDataString.append(periodStopHourTemp[1]).append(",");
        btConfigDataString.append(periodStopHourTemp[2]).append(",");
        btConfigDataString.append(periodStopHourTemp[3]).append(",");
        btConfigDataString.append(periodStopHourTemp[4]).append(",");
        btConfigDataString.append(periodStopHourTemp[5]).append(",");

        //GET AND APPEND periodStopMinutesTemp
        btConfigDataString.append(periodStopMinutesTemp[0]).append(",");
        btConfigDataString.append(periodStopMinutesTemp[1]).append(",");
        btConfigDataString.append(periodStopMinutesTemp[2]).append(",");
        btConfigDataString.append(periodStopMinutesTemp[3]).append(",");
        btConfigDataString.append(periodStopMinutesTemp[4]).append(",");
        btConfigDataString.append(periodStopMinutesTemp[5]).append(",");

        //GET AND APPEND timerPeriods
        btConfigDataString.append(timerPeriods).append(",");

        //GET AND APPEND periodStartHour
        btConfigDataString.append(periodStartHour[0]).append(",");
        btConfigDataString.append(periodStartHour[1]).append(",");
        btConfigDataString.append(periodStartHour[2]).append(",");
        btConfigDataString.append(periodStartHour[3]).append(",");
        btConfigDataString.append(periodStartHour[4]).append(",");
        btConfigDataString.append(periodStartHour[5]).append(",");

        //GET AND APPEND periodStartMinutes
        btConfigDataString.append(periodStartMinutes[0]).append(",");
        btConfigDataString.append(periodStartMinutes[1]).append(",");
        btConfigDataString.append(periodStartMinutes[2]).append(",");
        btConfigDataString.append(periodStartMinutes[3]).append(",");
        btConfigDataString.append(periodStartMinutes[4]).append(",");
        btConfigDataString.append(periodStartMinutes[5]).append(",");

        //GET AND APPEND periodStopHour
        btConfigDataString.append(periodStopHour[0]).append(",");
        btConfigDataString.append(periodStopHour[1]).append(",");
        btConfigDataString.append(periodStopHour[2]).append(",");
        btConfigDataString.append(periodStopHour[3]).append(",");
        btConfigDataString.append(periodStopHour[4]).append(",");
        btConfigDataString.append(periodStopHour[5]).append(",");

        //GET AND APPEND periodStopMinutes
        btConfigDataString.append(periodStopMinutes[0]).append(",");
        btConfigDataString.append(periodStopMinutes[1]).append(",");
        btConfigDataString.append(periodStopMinutes[2]).append(",");
        btConfigDataString.append(periodStopMinutes[3]).append(",");
        btConfigDataString.append(periodStopMinutes[4]).append(",");
        btConfigDataString.append(periodStopMinutes[5]).append(",");

        btConfigDataString.append(tSolarDiff).append(",");
        btConfigDataString.append(tSolarHist).append(",");
        btConfigDataString.append(tSanMax).append(",");
        btConfigDataString.append(tCollectorMin).append(",");
        btConfigDataString.append(tCollectorMax).append(",");
        btConfigDataString.append(tHoliday).append(",");
        btConfigDataString.append(tAntiFrost).append(",");
        btConfigDataString.append(sunsetHour).append(",");
        btConfigDataString.append(sunsetMinutes).append(",");
        btConfigDataString.append(sunriseHour).append(",");
        btConfigDataString.append(sunriseMinutes).append(",");
        btConfigDataString.append(isHolidayActive).append(",");
        btConfigDataString.append(isAntiFrostActive).append(",");
        btConfigDataString.append(isTSanMaxActive).append(",");
        // isDrainBackActive is output position 83. The next value is pwmPercentOn[0] at position
        // 84, matching A index 85.
        btConfigDataString.append(isDrainBackActive).append(",");

        //GET AND APPEND pwmPercentOn
        btConfigDataString.append(pwmPercentOn[0]).append(",");
        btConfigDataString.append(pwmPercentOn[1]).append(",");
        btConfigDataString.append(pwmPercentOn[2]).append(",");
        btConfigDataString.append(pwmPercentOn[3]).append(",");
        btConfigDataString.append(pwmPercentOn[4]).append(",");
        btConfigDataString.append(pwmPercentOn[5]).append(",");

        //GET AND APPEND pwmPercentOff
        btConfigDataString.append(pwmPercentOff[0]).append(",");
        btConfigDataString.append(pwmPercentOff[1]).append(",");
        btConfigDataString.append(pwmPercentOff[2]).append(",");
        btConfigDataString.append(pwmPercentOff[3]).append(",");
        btConfigDataString.append(pwmPercentOff[4]).append(",");
        btConfigDataString.append(pwmPercentOff[5]).append(",");

        //GET AND APPEND pwmPeriodToggle
        btConfigDataString.append(pwmPeriodToggle[0]).append(",");
        btConfigDataString.append(pwmPeriodToggle[1]).append(",");
        btConfigDataString.append(pwmPeriodToggle[2]).append(",");
        btConfigDataString.append(pwmPeriodToggle[3]).append(",");
        btConfigDataString.append(pwmPeriodToggle[4]).append(",");
        btConfigDataString.append(pwmPeriodToggle[5]).append(",");

        //GET AND APPEND pwmMinutesOn
        btConfigDataString.append(pwmMinutesOn[0]).append(",");
        btConfigDataString.append(pwmMinutesOn[1]).append(",");
        btConfigDataString.append(pwmMinutesOn[2]).append(",");
        btConfigDataString.append(pwmMinutesOn[3]).append(",");
        btConfigDataString.append(pwmMinutesOn[4]).append(",");
        btConfigDataString.append(pwmMinutesOn[5]).append(",");

        //GET AND APPEND pwmMinutesOff
        btConfigDataString.append(pwmMinutesOff[0]).append(",");
        btConfigDataString.append(pwmMinutesOff[1]).append(",");
        btConfigDataString.append(pwmMinutesOff[2]).append(",");
        btConfigDataString.append(pwmMinutesOff[3]).append(",");
        btConfigDataString.append(pwmMinutesOff[4]).append(",");
        btConfigDataString.append(pwmMinutesOff[5]).append(",");


        // Positions 114 to 117 carry thermostat flag, cooling mode, weather compensation and the
        // ruuvi input, as A indices 115 to 118.
        btConfigDataString.append(isThermostatActive).append(",");
        btConfigDataString.append(isCoolingMode).append(",");
        btConfigDataString.append(isWeatherCompensationActive).append(",");
        btConfigDataString.append(ruuviSensorInput).append(",");

        //GET AND APPEND thermostatHysteresis
        btConfigDataString.append(thermostatHysteresis[0]).append(",");
        btConfigDataString.append(thermostatHysteresis[1]).append(",");
        btConfigDataString.append(thermostatHysteresis[2]).append(",");
        btConfigDataString.append(thermostatHysteresis[3]).append(",");

        //GET AND APPEND thermostatMaxTemperature
        btConfigDataString.append(thermostatMaxTemperature[0]).append(",");
        btConfigDataString.append(thermostatMaxTemperature[1]).append(",");
        btConfigDataString.append(thermostatMaxTemperature[2]).append(",");
        btConfigDataString.append(thermostatMaxTemperature[3]).append(",");

        //GET AND APPEND thermostatTempPeriods
        btConfigDataString.append(thermostatTempPeriods).append(",");

        //GET AND APPEND periodStartHourThermostatTemp
        btConfigDataString.append(periodStartHourThermostatTemp[0]).append(",");
        btConfigDataString.append(periodStartHourThermostatTemp[1]).append(",");
        btConfigDataString.append(periodStartHourThermostatTemp[2]).append(",");
        btConfigDataString.append(periodStartHourThermostatTemp[3]).append(",");

        //GET AND APPEND periodStartMinutesThermostatTemp
        btConfigDataString.append(periodStartMinutesThermostatTemp[0]).append(",");
        btConfigDataString.append(periodStartMinutesThermostatTemp[1]).append(",");
        btConfigDataString.append(periodStartMinutesThermostatTemp[2]).append(",");
        btConfigDataString.append(periodStartMinutesThermostatTemp[3]).append(",");

        //GET AND APPEND periodStopHourThermostatTemp
        btConfigDataString.append(periodStopHourThermostatTemp[0]).append(",");
        btConfigDataString.append(periodStopHourThermostatTemp[1]).append(",");
        btConfigDataString.append(periodStopHourThermostatTemp[2]).append(",");
        btConfigDataString.append(periodStopHourThermostatTemp[3]).append(",");

        //GET AND APPEND periodStopMinutesThermostatTemp
        btConfigDataString.append(periodStopMinutesThermostatTemp[0]).append(",");
        btConfigDataString.append(periodStopMinutesThermostatTemp[1]).append(",");
        btConfigDataString.append(periodStopMinutesThermostatTemp[2]).append(",");
        // The final value is output position 142, A index 143; the record has 142 commas.
        btConfigDataString.append(periodStopMinutesThermostatTemp[3]).append(";");

        Log.d("CONFIG_DATA", "vraka: " + btConfigDataString.toString());
        return btConfigDataString.toString();
    }

    /**
     * Returns the value written third in every record.
     */
    public int getRelayType() {
        return relayType;
    }

    public void setRelayType(int relayType) {
        this.relayType = relayType;
    }

    /**
     * Plain accessors for scalar fields store any int without a range check; the next record built
     * writes the new value.
     */
    public int getIsActiveRelay() {
        return isActiveRelay;
    }

    public void setIsActiveRelay(int isActiveRelay) {
        this.isActiveRelay = isActiveRelay;
    }

    public int getSensor_INPUT1() {
        return sensor_INPUT1;
    }

    public void setSensor_INPUT1(int sensor_INPUT1) {
        this.sensor_INPUT1 = sensor_INPUT1;
    }

    public int getSensor_INPUT2() {
        return sensor_INPUT2;
    }

    public void setSensor_INPUT2(int sensor_INPUT2) {
        this.sensor_INPUT2 = sensor_INPUT2;
    }

    /**
     * Returns the internal array itself, not a copy. Writing into the result changes this relay
     * and the next record built from it.
     */
    public int[] getTempMin() {
        return tempMin;
    }

    /**
     * Keeps the caller's array reference, so later changes by the caller also reach this relay. It
     * needs at least six slots, or the writers throw ArrayIndexOutOfBoundsException; null makes
     * them throw NullPointerException.
     */
    public void setTempMin(int[] tempMin) {
        this.tempMin = tempMin;
    }

    public int[] getTempMax() {
        return tempMax;
    }

    public void setTempMax(int[] tempMax) {
        this.tempMax = tempMax;
    }

    /**
     * Like tempMin, this shares the stored array. Slot i pairs with the same slot of the other
     * three temperature schedule arrays.
     */
    public int[] getPeriodStartHourTemp() {
        return periodStartHourTemp;
    }

    public void setPeriodStartHourTemp(int[] periodStartHourTemp) {
        this.periodStartHourTemp = periodStartHourTemp;
    }

    public int[] getPeriodStartMinutesTemp() {
        return periodStartMinutesTemp;
    }

    public void setPeriodStartMinutesTemp(int[] periodStartMinutesTemp) {
        this.periodStartMinutesTemp = periodStartMinutesTemp;
    }

    public int[] getPeriodStopHourTemp() {
        return periodStopHourTemp;
    }

    public void setPeriodStopHourTemp(int[] periodStopHourTemp) {
        this.periodStopHourTemp = periodStopHourTemp;
    }

    public int[] getPeriodStopMinutesTemp() {
        return periodStopMinutesTemp;
    }

    public void setPeriodStopMinutesTemp(int[] periodStopMinutesTemp) {
        this.periodStopMinutesTemp = periodStopMinutesTemp;
    }

    /**
     * Timer arrays follow the same sharing and six-slot rules as the temperature arrays.
     */
    public int[] getPeriodStartHour() {
        return periodStartHour;
    }

    public void setPeriodStartHour(int[] periodStartHour) {
        this.periodStartHour = periodStartHour;
    }

    public int[] getPeriodStartMinutes() {
        return periodStartMinutes;
    }

    public void setPeriodStartMinutes(int[] periodStartMinutes) {
        this.periodStartMinutes = periodStartMinutes;
    }

    public int[] getPeriodStopHour() {
        return periodStopHour;
    }

    public void setPeriodStopHour(int[] periodStopHour) {
        this.periodStopHour = periodStopHour;
    }

    public int[] getPeriodStopMinutes() {
        return periodStopMinutes;
    }

    public void setPeriodStopMinutes(int[] periodStopMinutes) {
        this.periodStopMinutes = periodStopMinutes;
    }

    /**
     * tSolarDiff and the other t-prefixed scalars are written at the same positions by all three
     * writers.
     */
    public int gettSolarDiff() {
        return tSolarDiff;
    }

    public void settSolarDiff(int tSolarDiff) {
        this.tSolarDiff = tSolarDiff;
    }

    public int gettSolarHist() {
        return tSolarHist;
    }

    public void settSolarHist(int tSolarHist) {
        this.tSolarHist = tSolarHist;
    }

    public int gettSanMax() {
        return tSanMax;
    }

    public void settSanMax(int tSanMax) {
        this.tSanMax = tSanMax;
    }

    public int gettCollectorMax() {
        return tCollectorMax;
    }

    public void settCollectorMax(int tCollectorMax) {
        this.tCollectorMax = tCollectorMax;
    }

    public int gettCollectorMin() {
        return tCollectorMin;
    }

    public void settCollectorMin(int tCollectorMin) {
        this.tCollectorMin = tCollectorMin;
    }

    public int gettHoliday() {
        return tHoliday;
    }

    public void settHoliday(int tHoliday) {
        this.tHoliday = tHoliday;
    }

    /**
     * Negative values are stored as is and written with their minus sign.
     */
    public int gettAntiFrost() {
        return tAntiFrost;
    }

    public void settAntiFrost(int tAntiFrost) {
        this.tAntiFrost = tAntiFrost;
    }

    public int getTempPeriods() {
        return tempPeriods;
    }

    /**
     * Changing this does not recompute standardVisiblePeriods, which is derived only once in the
     * parsing constructor.
     */
    public void setTempPeriods(int tempPeriods) {
        this.tempPeriods = tempPeriods;
    }

    public int getTimerPeriods() {
        return timerPeriods;
    }

    /**
     * timerPeriods is written at output position 44 by all three writers.
     */
    public void setTimerPeriods(int timerPeriods) {
        this.timerPeriods = timerPeriods;
    }

    public int getSunsetHour() {
        return sunsetHour;
    }

    public void setSunsetHour(int sunsetHour) {
        this.sunsetHour = sunsetHour;
    }

    public int getSunsetMinutes() {
        return sunsetMinutes;
    }

    public void setSunsetMinutes(int sunsetMinutes) {
        this.sunsetMinutes = sunsetMinutes;
    }

    public int getSunriseHour() {
        return sunriseHour;
    }

    public void setSunriseHour(int sunriseHour) {
        this.sunriseHour = sunriseHour;
    }

    public int getSunriseMinutes() {
        return sunriseMinutes;
    }

    public void setSunriseMinutes(int sunriseMinutes) {
        this.sunriseMinutes = sunriseMinutes;
    }

    public int getIsHolidayActive() {
        return isHolidayActive;
    }

    public void setIsHolidayActive(int isHolidayActive) {
        this.isHolidayActive = isHolidayActive;
    }

    public int getIsAntiFrostActive() {
        return isAntiFrostActive;
    }

    public void setIsAntiFrostActive(int isAntiFrostActive) {
        this.isAntiFrostActive = isAntiFrostActive;
    }

    /**
     * Only toPwmBluetoothString writes this value; toAnalogBluetoothString and toBluetoothString
     * skip it.
     */
    public int getPwmFrequency() {
        return pwmFrequency;
    }

    public void setPwmFrequency(int pwmFrequency) {
        this.pwmFrequency = pwmFrequency;
    }

    /**
     * PWM arrays share the stored reference too. The PWM and analog writers index slots 0 to 5,
     * and toBluetoothString does not read them.
     */
    public int[] getPwmPercentOn() {
        return pwmPercentOn;
    }

    public void setPwmPercentOn(int[] pwmPercentOn) {
        this.pwmPercentOn = pwmPercentOn;
    }

    public int[] getPwmPercentOff() {
        return pwmPercentOff;
    }

    public void setPwmPercentOff(int[] pwmPercentOff) {
        this.pwmPercentOff = pwmPercentOff;
    }

    /**
     * Not part of any record. It is set to 1 by the flag constructors, derived from index 8 by the
     * parsing constructor, and otherwise changes only through the setter below.
     */
    public int getStandardVisiblePeriods() {
        return standardVisiblePeriods;
    }

    public void setStandardVisiblePeriods(int standardVisiblePeriods) {
        this.standardVisiblePeriods = standardVisiblePeriods;
    }

    public int[] getPwmPeriodToggle() {
        return pwmPeriodToggle;
    }

    public void setPwmPeriodToggle(int[] pwmPeriodToggle) {
        this.pwmPeriodToggle = pwmPeriodToggle;
    }

    public int[] getPwmMinutesOn() {
        return pwmMinutesOn;
    }

    public void setPwmMinutesOn(int[] pwmMinutesOn) {
        this.pwmMinutesOn = pwmMinutesOn;
    }

    public int[] getPwmMinutesOff() {
        return pwmMinutesOff;
    }

    public void setPwmMinutesOff(int[] pwmMinutesOff) {
        this.pwmMinutesOff = pwmMinutesOff;
    }

    /**
     * Written by all three writers, at output position 84 in the R order, 115 in the P order and
     * 114 in the A order.
     */
    public int getIsThermostatActive() {
        return isThermostatActive;
    }

    public void setIsThermostatActive(int isThermostatActive) {
        this.isThermostatActive = isThermostatActive;
    }

    public int getRuuviSensorInput() {
        return ruuviSensorInput;
    }

    public void setRuuviSensorInput(int ruuviSensorInput) {
        this.ruuviSensorInput = ruuviSensorInput;
    }

    /**
     * A four-slot array shared by reference. The writers index slots 0 to 3.
     */
    public int[] getThermostatMaxTemperature() {
        return thermostatMaxTemperature;
    }

    public void setThermostatMaxTemperature(int[] thermostatMaxTemperature) {
        this.thermostatMaxTemperature = thermostatMaxTemperature;
    }

    /**
     * Returns the same array as getThermostatHysteresis; both names reach one field.
     */
    public int[] getThermostatTempHyst() {
        return thermostatHysteresis;
    }

    /**
     * Replaces the same field as setThermostatHysteresis, so whichever of the two is called last
     * wins.
     */
    public void setThermostatTempHyst(int[] thermostatTempHyst) {
        this.thermostatHysteresis = thermostatTempHyst;
    }

    /**
     * Only toPwmBluetoothString and toAnalogBluetoothString write this value.
     */
    public int getIsWeatherCompensationActive() {
        return isWeatherCompensationActive;
    }

    public void setIsWeatherCompensationActive(int isWeatherCompensationActive) {
        this.isWeatherCompensationActive = isWeatherCompensationActive;
    }

    /**
     * The thermostat schedule arrays have four slots, pair up by slot like the other schedules,
     * and are shared by reference.
     */
    public int[] getPeriodStopMinutesThermostatTemp() {
        return periodStopMinutesThermostatTemp;
    }

    public void setPeriodStopMinutesThermostatTemp(int[] periodStopMinutesThermostatTemp) {
        this.periodStopMinutesThermostatTemp = periodStopMinutesThermostatTemp;
    }

    public int[] getPeriodStopHourThermostatTemp() {
        return periodStopHourThermostatTemp;
    }

    public void setPeriodStopHourThermostatTemp(int[] periodStopHourThermostatTemp) {
        this.periodStopHourThermostatTemp = periodStopHourThermostatTemp;
    }

    public int[] getPeriodStartMinutesThermostatTemp() {
        return periodStartMinutesThermostatTemp;
    }

    public void setPeriodStartMinutesThermostatTemp(int[] periodStartMinutesThermostatTemp) {
        this.periodStartMinutesThermostatTemp = periodStartMinutesThermostatTemp;
    }

    public int[] getPeriodStartHourThermostatTemp() {
        return periodStartHourThermostatTemp;
    }

    public void setPeriodStartHourThermostatTemp(int[] periodStartHourThermostatTemp) {
        this.periodStartHourThermostatTemp = periodStartHourThermostatTemp;
    }

    /**
     * Written just before the sixteen thermostat schedule values by every writer.
     */
    public int getThermostatTempPeriods() {
        return thermostatTempPeriods;
    }

    public void setThermostatTempPeriods(int thermostatTempPeriods) {
        this.thermostatTempPeriods = thermostatTempPeriods;
    }

    public int[] getThermostatHysteresis() {
        return thermostatHysteresis;
    }

    /**
     * Same field as setThermostatTempHyst. Four slots are needed for the writers.
     */
    public void setThermostatHysteresis(int[] thermostatHysteresis) {
        this.thermostatHysteresis = thermostatHysteresis;
    }

    /**
     * Written by all three writers directly after the thermostat flag.
     */
    public int getIsCoolingMode() {
        return isCoolingMode;
    }

    public void setIsCoolingMode(int isCoolingMode) {
        this.isCoolingMode = isCoolingMode;
    }

    /**
     * The last of the fifteen shared scalars; every layout reads it at index 84.
     */
    public int getIsDrainBackActive() {
        return isDrainBackActive;
    }

    public void setIsDrainBackActive(int isDrainBackActive) {
        this.isDrainBackActive = isDrainBackActive;
    }

    public int getIsTSanMaxActive() {
        return isTSanMaxActive;
    }

    public void setIsTSanMaxActive(int isTSanMaxActive) {
        this.isTSanMaxActive = isTSanMaxActive;
    }

    /**
     * The third sensor input, read from index 5 + 2 = 7 in every layout.
     */
    public int getSensor_INPUT3() {
        return sensor_INPUT3;
    }

    public void setSensor_INPUT3(int sensor_INPUT3) {
        this.sensor_INPUT3 = sensor_INPUT3;
    }

    /**
     * 0, 1 or 2 as set by the constructors; the empty constructor and an unmatched parse letter
     * leave 0.
     */
    public int getRelayVariant() {
        return relayVariant;
    }

    /**
     * Changes only the stored number. Switching an R-parsed relay to 1 or 2 does not create the
     * PWM arrays the matching writers need.
     */
    public void setRelayVariant(int relayVariant) {
        this.relayVariant = relayVariant;
    }
}
