package com.obrovio.solar.remotev2.models;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.obrovio.solar.remotev2.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * App-wide state shared by the screens, and small helpers around it.
 */
public class Constants {

    // The week configuration the screens edit; stored through TinyDB.putWeekList.
    public static WeekList workingWeekList;

    // Bluetooth link to the controller; btSocket is null before the first connection.
    public static BluetoothSocket btSocket;
    public static BluetoothDevice CONNECTED_DEVICE;
    public static boolean DEVICE_CONNECTED = false;

    // Day tab of the configuration screen, 0 = Monday.
    public static int SELECTED_TAB = 0;

    // True until the first cloud fetch of this process has stored the channel counts.
    public static boolean ON_BOOT = true;

    // Bundle keys for the output screens.
    public static final String BUNDLE_RELAY = "relay";
    public static final String BUNDLE_DAY = "day";
    public static final String BUNDLE_RELAY_POSITION = "relay_position";

    // Flags of the older rename screen; a stored true hides the item.
    public static final String SHOW_SENSOR_1 = "show_sensor_1";
    public static final String SHOW_SENSOR_2 = "show_sensor_2";
    public static final String SHOW_SENSOR_3 = "show_sensor_3";
    public static final String SHOW_SENSOR_4 = "show_sensor_4";
    public static final String SHOW_TEMP_IN = "show_temp_in";
    public static final String SHOW_TEMP_OUT = "show_temp_out";
    public static final String SHOW_TEMP_IN_2 = "show_temp_in_2";
    public static final String SHOW_TEMP_IN_3 = "show_temp_in_3";
    public static final String SHOW_TEMP_OUT_2 = "show_temp_out_2";
    public static final String SHOW_TEMP_EXAUST = "show_temp_exaust";
    public static final String SHOW_RELAY_1 = "show_relay_1";
    public static final String SHOW_RELAY_2 = "show_relay_2";
    public static final String SHOW_RELAY_3 = "show_relay_3";
    public static final String SHOW_RELAY_PWM_1 = "show_relay_pwm_1";
    public static final String SHOW_RELAY_PWM_2 = "show_relay_pwm_2";
    public static final String SHOW_RELAY_ANALOG_1 = "show_relay_analog_1";
    public static final String SHOW_RELAY_ANALOG_2 = "show_relay_analog_2";

    /**
     * The controller's clock command, "AT+TIME=yyyy-MM-dd HH:mm:ss", without a newline.
     */
    public static String getTime() {
        return "AT+TIME=" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    /**
     * Keys ("rel1", "pwm1", "ana1", ...) of the outputs within the stored counts that are active
     * on the given list day of workingWeekList (not shifted, as WeekList.getThermostat reads it);
     * -1 means active on any day.
     */
    public static List<String> getActiveRelays(int day, Context context) {
        TinyDB tinyDB = new TinyDB(context);
        String[] types = {"rel", "pwm", "ana"};
        int[] counts = {tinyDB.getRelayNumber(), tinyDB.getPwmNumber(), tinyDB.getAnalogNumber()};
        List<String> activeRelays = new ArrayList<>();
        for (int t = 0; t < types.length; t++) {
            for (int i = 0; i < counts[t]; i++) {
                for (int d = 0; d < 7; d++) {
                    if (day != -1 && d != day)
                        continue;
                    DayList dayList = workingWeekList.getDayFromList(d);
                    List<Relay> relays = t == 0 ? dayList.getRelayList() : t == 1 ? dayList.getPwmList() : dayList.getAnalogList();
                    if (relays.get(i).getIsActiveRelay() == 1) {
                        activeRelays.add(types[t] + (i + 1));
                        break;
                    }
                }
            }
        }
        return activeRelays;
    }

    /**
     * Writes the thermostat's relay into workingWeekList at the output the key names ("pwm2" is
     * PWM index 1) for the given day, or for all seven days when day is -1, then stores the list.
     */
    public static void saveThermostatToConfig(int day, Relay relay, String key, Context context) {
        int index = Integer.parseInt(key.substring(3)) - 1;
        String relayType;
        switch (key.substring(0, 3)) {
            case "pwm": relayType = "P"; break;
            case "ana": relayType = "A"; break;
            default: relayType = "R"; break;
        }
        if (day == -1) {
            for (int d = 0; d < 7; d++)
                workingWeekList.setRelayThermostat(relay, d, index, relayType);
        } else {
            workingWeekList.setRelayThermostat(relay, day, index, relayType);
        }
        new TinyDB(context).putWeekList(workingWeekList);
    }

    /**
     * Custom-name key of an output's thermostat: rel1-21 give thermostat1-21, pwm1-4 give
     * thermostat22-25, ana1-4 give thermostat26-29.
     */
    public static String getThermostatName(String key) {
        int number = Integer.parseInt(key.substring(3));
        switch (key.substring(0, 3)) {
            case "pwm": number += 21; break;
            case "ana": number += 25; break;
        }
        return "thermostat" + number;
    }

    /**
     * Custom name of the output at a configuration grid position: relays, then pwm, then analog.
     */
    public static String getCustomName(Context context, int gridPosition) {
        TinyDB tinyDB = new TinyDB(context);
        int relays = tinyDB.getRelayNumber();
        int pwms = tinyDB.getPwmNumber();
        String key;
        if (gridPosition < relays)
            key = "rel" + (gridPosition + 1);
        else if (gridPosition < relays + pwms)
            key = "pwm" + (gridPosition - relays + 1);
        else
            key = "ana" + (gridPosition - relays - pwms + 1);
        return tinyDB.getRenamedItems().get(key).getName();
    }

    /**
     * Name of the day on a day tab, tab 0 = Monday.
     */
    public static String getDayName(Context context, int tab) {
        int[] days = {R.string.monday, R.string.tuesday, R.string.wednesday, R.string.thursday,
                R.string.friday, R.string.saturday, R.string.sunday};
        return context.getResources().getString(days[tab]);
    }

    /**
     * Left-pads a binary string with zeros to four characters, then reverses it so the lowest bit
     * comes first, like StandardConfigAdapter.addSix: "10" gives "0100", so period 1 is active.
     */
    public static String addFour(String binary) {
        StringBuilder sb = new StringBuilder(binary);
        while (sb.length() < 4)
            sb.insert(0, '0');
        return sb.reverse().toString();
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }
}
