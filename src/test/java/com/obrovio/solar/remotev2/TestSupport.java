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

import java.util.ArrayList;
import java.util.List;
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
        TextView text = snackbarView(activity);
        return text == null ? "" : text.getText().toString();
    }

    /**
     * The text view of the snackbar drawn on top, or null. The last one in the tree is on top:
     * the library can leave an older snackbar behind it.
     */
    public static TextView snackbarView(Activity activity) {
        List<View> found = new ArrayList<>();
        find(activity.getWindow().getDecorView(), com.google.android.material.R.id.snackbar_text, found);
        return found.isEmpty() ? null : (TextView) found.get(found.size() - 1);
    }

    private static void find(View view, int id, List<View> found) {
        if (view.getId() == id)
            found.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                find(((ViewGroup) view).getChildAt(i), id, found);
        }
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
