package com.obrovio.solar.remotev2.models;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Storage in the app's default SharedPreferences. Plain values are stored as they are, objects
 * (week lists, custom names, templates, wireless sensors) as JSON through Gson.
 */
public class TinyDB {

    // Static, so Gson never walks into it through DayList's TinyDB field.
    private static final Gson gson = new Gson();

    private SharedPreferences preferences;

    public TinyDB(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    // Generic values

    public String getString(String key) {
        return preferences.getString(key, "");
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key) {
        return preferences.getBoolean(key, false);
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public ArrayList<String> getListString(String key) {
        return getObject(key, new TypeToken<ArrayList<String>>(){}.getType(), new ArrayList<>());
    }

    public void putListString(String key, ArrayList<String> list) {
        putObject(key, list);
    }

    // Weekly configuration

    /**
     * Throws NullPointerException while no week list is stored; callers fall back to a new one.
     */
    public WeekList getWeekList() {
        String json = preferences.getString("week_list", null);
        if (json == null)
            throw new NullPointerException("no week list stored");
        return gson.fromJson(json, WeekList.class);
    }

    public void putWeekList(WeekList weekList) {
        putObject("week_list", weekList);
    }

    public void putWeek(Week week) {
        putObject("week", week);
    }

    /**
     * Returns null while no Week8 is stored.
     */
    public Week8 getWeek8() {
        return getObject("week8", Week8.class, null);
    }

    public void putWeek8(Week8 week8) {
        putObject("week8", week8);
    }

    // Custom names, keyed "rel1", "temp1", "thermostat1" and so on; empty until seeded.

    public HashMap<String, RenameObject> getRenamedItems() {
        return getObject("renamed_items", new TypeToken<HashMap<String, RenameObject>>(){}.getType(), new HashMap<>());
    }

    public void putRenamedItems(HashMap<String, RenameObject> renamedItems) {
        putObject("renamed_items", renamedItems);
    }

    // Controller channel counts, stored on the first cloud fetch. Until then the defaults match
    // the Bluetooth value frame: 4 sensors, 3 relays, 2 pwm, 2 analog.

    public int getSensorNumber() {
        return preferences.getInt("sensor_number", 4);
    }

    public void putSensorNumber(int number) {
        putInt("sensor_number", number);
    }

    public int getRelayNumber() {
        return preferences.getInt("relay_number", 3);
    }

    public void putRelayNumber(int number) {
        putInt("relay_number", number);
    }

    public int getPwmNumber() {
        return preferences.getInt("pwm_number", 2);
    }

    public void putPWMNumber(int number) {
        putInt("pwm_number", number);
    }

    public int getAnalogNumber() {
        return preferences.getInt("analog_number", 2);
    }

    public void putAnalogNumber(int number) {
        putInt("analog_number", number);
    }

    public int getRuuviSensorNumber() {
        return preferences.getInt("ruuvi_sensor_number", 0);
    }

    public void putRuuviSensorNumber(int number) {
        putInt("ruuvi_sensor_number", number);
    }

    public void putThermocoupleNumber(int number) {
        putInt("thermocouple_number", number);
    }

    // Settings

    /**
     * Number of the wireless sensor (temp_extN) that shows the house temperature.
     */
    public int getHouseSensor() {
        return preferences.getInt("house_sensor", 1);
    }

    public void putControllerPin(String pin) {
        putString("controller_pin", pin);
    }

    // Thermostat

    /**
     * Key of the output the thermostat screens work on, e.g. "rel1" or "pwm2".
     */
    public String getLastSelectedThermostat() {
        return preferences.getString("last_selected_thermostat", "rel1");
    }

    public void putLastSlectedThermostat(String key) {
        putString("last_selected_thermostat", key);
    }

    /**
     * Day the thermostat writes to; -1 means all days.
     */
    public int getThermostatSelectedDay() {
        return preferences.getInt("thermostat_selected_day", -1);
    }

    /**
     * Hysteresis in tenths of a degree, as ThermostatSettings stores it with putInt.
     */
    public int getIntHyst(String key) {
        return preferences.getInt(key, 0);
    }

    // Lists

    public void putListTemplates(List<TemplateObjects> templates) {
        putObject("templates", templates);
    }

    public ArrayList<WirelessSensor> getWirelessSensors() {
        return getObject("wireless_sensors", new TypeToken<ArrayList<WirelessSensor>>(){}.getType(), new ArrayList<>());
    }

    public void putWirelessSensors(ArrayList<WirelessSensor> wirelessSensors) {
        putObject("wireless_sensors", wirelessSensors);
    }

    private void putObject(String key, Object object) {
        putString(key, gson.toJson(object));
    }

    private <T> T getObject(String key, Type type, T missing) {
        String json = preferences.getString(key, null);
        if (json == null)
            return missing;
        return gson.fromJson(json, type);
    }
}
