package com.obrovio.solar.remotev2.workers;

import android.content.Context;

import com.obrovio.solar.remotev2.R;
import com.obrovio.solar.remotev2.activities.ble.Devices;
import com.obrovio.solar.remotev2.models.Constants;
import com.obrovio.solar.remotev2.models.TemplateObjects;
import com.obrovio.solar.remotev2.models.TinyDB;
import com.obrovio.solar.remotev2.models.WeekList;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import org.json.JSONObject;

import java.io.InterruptedIOException;
import java.util.concurrent.TimeUnit;

/**
 * The calls to the controller's cloud backend (and the Bluetooth copy of an upload). Every call
 * is blocking, so callers run it off the main thread.
 */
public class InternetActions {

    // Used while the server_address setting is empty.
    private static final String DEFAULT_SERVER_ADDRESS = "203.0.113.10";
    private static final MediaType JSON = MediaType.parse("application/json");

    private Context context;
    private TinyDB tinyDB;
    private final OkHttpClient httpClient = new OkHttpClient();

    public InternetActions(Context context) {
        this.context = context;
        this.tinyDB = new TinyDB(context);
        // okhttp 2.4.0 sets no timeouts, so a cloud that never answers would hang the call
        httpClient.setConnectTimeout(5, TimeUnit.SECONDS);
        httpClient.setReadTimeout(5, TimeUnit.SECONDS);
    }

    /**
     * The cloud backend's host[:port], from the server_address setting.
     */
    public static String serverAddress(Context context) {
        String address = new TinyDB(context).getString("server_address");
        return address.isEmpty() ? DEFAULT_SERVER_ADDRESS : address;
    }

    private String solarUrl(String path) {
        return "http://" + serverAddress(context) + "/api/solars/" + tinyDB.getString("socket_id") + "/" + path;
    }

    private Request.Builder request(String url) {
        return new Request.Builder().url(url).header("hash", tinyDB.getString("controller_hash"));
    }

    /**
     * "<rounded temperature>:<weather drawable id>", or "--:<clouds drawable id>" on any failure.
     */
    public String getWeatherData(String lat, String lon) {
        try {
            String url = "http://" + serverAddress(context) + "/api/weather?lat=" + lat + "&lon=" + lon;
            Response response = httpClient.newCall(request(url).build()).execute();
            if (response.isSuccessful()) {
                JSONObject weather = new JSONObject(response.body().string());
                long temp = Math.round(weather.getDouble("temp"));
                int icon;
                switch (weather.getString("condition")) {
                    case "clear":
                        icon = R.drawable.weather_clear;
                        break;
                    case "rain":
                        icon = R.drawable.weather_rain;
                        break;
                    case "snow":
                        icon = R.drawable.weather_snow;
                        break;
                    default:
                        icon = R.drawable.weather_clouds;
                        break;
                }
                return temp + ":" + icon;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "--:" + R.drawable.weather_clouds;
    }

    /**
     * The controller's last snapshot as a flat object; empty on any failure.
     */
    public JSONObject getControllerLastData() {
        try {
            Response response = httpClient.newCall(request(solarUrl("last-data")).build()).execute();
            if (response.isSuccessful())
                return new JSONObject(response.body().string());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new JSONObject();
    }

    /**
     * Downloads the settings text and stores it as the week list. True on success.
     */
    public boolean sendGETSync8() {
        try {
            Response response = httpClient.newCall(request(solarUrl("get-settings")).build()).execute();
            if (!response.isSuccessful())
                return false;
            // The constructor parses the payload and stores it through TinyDB.
            new WeekList(response.body().string(), context);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Uploads the configuration ("relays#pwms#analogs", each ';'-separated) as R/P/A lines.
     * Returns the reply, or the error text on failure.
     */
    public String sendConfigurationToBackend(String data) {
        StringBuilder wl = new StringBuilder();
        String[] daylist = data.split("#");
        for (String d : daylist[0].split(";"))
            wl.append("R,").append(d).append("\n");
        for (String d : daylist[1].split(";"))
            wl.append("P,").append(d).append("\n");
        for (String d : daylist[2].split(";"))
            wl.append("A,").append(d).append("\n");

        try {
            JSONObject postData = new JSONObject();
            postData.put("settings", wl.toString());
            postData.put("device", "mobile");
            Request put = request(solarUrl("set-settings")).put(RequestBody.create(JSON, postData.toString())).build();
            return httpClient.newCall(put).execute().body().string();
        } catch (Exception e) {
            e.printStackTrace();
            return e.toString();
        }
    }

    /**
     * Sends the configuration over Bluetooth as Config does: stream off, time, then the R/P/A lines.
     */
    public void sendBTconfiguration(String data) {
        try {
            Devices.sendConfig("AT+AST=0", context);
            Devices.sendConfig(Constants.getTime(), context);
            String[] daylist = data.split("#");
            for (String d : daylist[0].split(";"))
                Devices.sendConfig("R," + d, context);
            for (String d : daylist[1].split(";"))
                Devices.sendConfig("P," + d, context);
            for (String d : daylist[2].split(";"))
                Devices.sendConfig("A," + d, context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends a template's new name. "TIMEOUT" on a timeout, "ERR" on any other failure, else the reply.
     */
    public String updateTemplateForController(TemplateObjects template) {
        try {
            JSONObject postData = new JSONObject();
            postData.put("template", template.getTemplate());
            postData.put("name", template.getName());
            Request put = request(solarUrl("templates")).put(RequestBody.create(JSON, postData.toString())).build();
            Response response = httpClient.newCall(put).execute();
            if (!response.isSuccessful())
                return "ERR";
            return response.body().string();
        } catch (InterruptedIOException e) {
            // okio reports a read timeout as InterruptedIOException "timeout", or as its subclass
            // SocketTimeoutException when the socket's own timeout comes first.
            return "TIMEOUT";
        } catch (Exception e) {
            e.printStackTrace();
            return "ERR";
        }
    }
}
