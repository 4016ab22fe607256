package com.obrovio.solar.remotev2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obrovio.solar.remotev2.models.Constants;
import com.obrovio.solar.remotev2.models.TinyDB;

import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

/**
 * Shared by the tests: the app's static state is kept across tests in one JVM, so it is put back
 * before each; the cloud points at a closed port of this machine unless a test starts the stand-in.
 */
public final class TestSupport {

    private TestSupport() {
    }

    public static void reset() {
        Constants.workingWeekList = null;
        Constants.btSocket = null;
        Constants.CONNECTED_DEVICE = null;
        Constants.DEVICE_CONNECTED = false;
        Constants.SELECTED_TAB = 0;
        Constants.ON_BOOT = true;
        new TinyDB(RuntimeEnvironment.getApplication()).putString("server_address", "127.0.0.1:1");
    }

    /** Runs the main looper until the condition holds; background tasks post back to it. */
    public static boolean waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean())
                return true;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }

    /** The text of the snackbar drawn on top in the activity, or "" while none shows. */
    public static String snackbar(Activity activity) {
        return snackbar(activity.getWindow().getDecorView());
    }

    // The last one found is drawn on top: the library can leave an older snackbar behind it.
    private static String snackbar(View view) {
        String text = "";
        if (view.getId() == com.google.android.material.R.id.snackbar_text)
            text = ((TextView) view).getText().toString();
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String found = snackbar(((ViewGroup) view).getChildAt(i));
                if (!found.isEmpty())
                    text = found;
            }
        return text;
    }

    /** The first view of the given type in the tree. */
    public static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view))
            return type.cast(view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null)
                    return found;
            }
        return null;
    }
}
