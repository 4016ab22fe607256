/*
 * Builds a dashboard run outside the usual test pass and reports what it shows. It stores a
 * controller id and a first-run flag in TinyDB, posts one set of readings to CloudStandIn under
 * that same id, then starts MainActivity and waits for the update-time text. It prints the house
 * temperature, each visible temperature tile and each output's on/off state, then copies the
 * window's pixels into a PNG. CloudStandIn is stopped however the run ends.
 */
package com.obrovio.solar.remotev2;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.PixelCopy;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obrovio.solar.remotev2.activities.MainActivity;
import com.obrovio.solar.remotev2.models.TinyDB;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start, not a test (surefire runs it only when named): launches the dashboard against the
 * cloud stand-in with a controller id and values, prints what it shows and saves a screenshot.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        TestSupport.reset();
        CloudStandIn cloud = new CloudStandIn();
        try {
            TinyDB tinyDB = new TinyDB(RuntimeEnvironment.getApplication());
            // The id here must match the one in the values path below, or the dashboard's id would
            // have no readings posted under it.
            tinyDB.putString("socket_id", "BFx-0001");
            tinyDB.putBoolean("first_run", true);
            // The readings are posted before the activity is built, so they are already in place
            // when MainActivity starts.
            cloud.post("/api/solars/BFx-0001/values", "{\"temp1\": 61.5, \"temp2\": 42.0, \"temp3\": 35.5,"
                    + " \"temp4\": 18.0, \"temp_ext1\": 21.5, \"rel1\": 1, \"rel2\": 0, \"rel3\": 1,"
                    + " \"pwm1\": 128, \"pwm2\": 0, \"ana1\": 40, \"ana2\": 0}");

            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            TextView update = main.findViewById(R.id.update_time);
            // Nothing below is read until update_time holds a dash.
            TestSupport.waitFor(() -> update.getText().toString().contains("-"));

            TextView house = main.findViewById(R.id.currentTemp);
            System.out.println("House temperature: " + house.getText());
            System.out.println(update.getText());
            RecyclerView temps = main.findViewById(R.id.tempList);
            // getChildCount counts only the tiles currently attached, not every adapter item, so
            // tiles off screen are not printed.
            for (int i = 0; i < temps.getChildCount(); i++) {
                View tile = temps.getChildAt(i);
                System.out.println("Tile " + ((TextView) tile.findViewById(R.id.name)).getText() + ": "
                        + ((TextView) tile.findViewById(R.id.temperatureText)).getText());
            }
            RecyclerView relays = main.findViewById(R.id.relayList);
            for (int i = 0; i < relays.getChildCount(); i++) {
                View tile = relays.getChildAt(i);
                System.out.println("Output " + ((TextView) tile.findViewById(R.id.relayName)).getText() + ": "
                        + (((CompoundButton) tile.findViewById(R.id.relay_led_bg)).isChecked() ? "on" : "off"));
            }

            View decor = main.getWindow().getDecorView();
            // The qualifiers ask for a 360x640 dp screen at xxhdpi, that is 3 pixels per dp,
            // giving 1080x1920 px.
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            // The result code is ignored; the copy is delivered through a handler on the main
            // looper.
            PixelCopy.request(main.getWindow(), bitmap, result -> { }, new Handler(Looper.getMainLooper()));
            TestSupport.waitFor(() -> true);
            try (FileOutputStream out = new FileOutputStream("target/dashboard.png")) {
                // PNG is lossless, so the quality value of 100 has no effect on the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: target/dashboard.png");
        } finally {
            // The stop sits in finally, so it also runs when a wait or a print throws.
            cloud.stop();
        }
    }
}
