package com.obrovio.solar.remotev2;

import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.obrovio.solar.remotev2.activities.SocketConnector;
import com.obrovio.solar.remotev2.models.TinyDB;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The cloud tests' setting: the stand-in runs for controller ID, and no thread may crash. */
public abstract class CloudFixture {

    static final String ID = "c1";
    final Application app = RuntimeEnvironment.getApplication();
    TinyDB tinyDB;
    CloudStandIn cloud;
    // On a device an exception no thread catches ends the app: the tests record them.
    static final List<Throwable> crashes = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        crashes.clear();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        tinyDB = new TinyDB(app);
        tinyDB.putString("socket_id", ID);
        cloud = new CloudStandIn();
    }

    @After
    public void tearDown() throws Exception {
        ((SocketConnector) app).getSocket().off();
        ((SocketConnector) app).getSocket().disconnect();
        cloud.stop();
        Thread.setDefaultUncaughtExceptionHandler(null);
        assertTrue(crashes.toString(), crashes.isEmpty());
    }
}
