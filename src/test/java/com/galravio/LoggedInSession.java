package com.galravio;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;

import com.galravio.application.Resource;
import com.galravio.application.TrackingApiConfig;
import com.galravio.util.CommonUtil;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/**
 * The stand-in server started and the app pointed at it, with the session that a login of
 * vehicle 42 leaves, on a device whose IMEI starts with 861.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class LoggedInSession {
    protected StubServer server;

    @Before
    public void logIn() throws Exception {
        // Each test gets a fresh server over stubs/data, stopped in stopServer.
        server = new StubServer(new File("stubs/data"), 0);
        TrackingApiConfig.CLOUD_URL = server.url();
        TrackingApiConfig.TRACKING_URL = server.url();
        TrackingApiConfig.NEWS_URL = server.url() + "109-35";
        // -Dvehicle picks another vehicle's data; without it, vehicle 42.
        Resource.cloudVehID = Integer.parseInt(System.getProperty("vehicle", "42"));
        Resource.cloudEVUid = 9;
        Resource.sessionId = "session-1";
        Resource.loginToken = "token-1";
        CommonUtil.setPreferences("lastLoginTypeIsPersonal", true);
        Context app = RuntimeEnvironment.getApplication();
        // Reading the device id needs this permission; the IMEI's first digits, 861, end up in
        // every push alias.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("861234567890123");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** A push mask of n alarm types, all on. */
    protected static String ones(int n) {
        // A new char array holds only '\0', so replacing it gives n ones, e.g. ones(3) is "111".
        return new String(new char[n]).replace('\0', '1');
    }

    /** A user's tap: xUtils drops a click that comes within 300 ms of the one before. */
    protected static void tap(View view) throws InterruptedException {
        // Sleeping first keeps two taps in a row more than 300 ms apart.
        Thread.sleep(300);
        view.performClick();
    }

    /** Runs the main thread, as a device would, until condition holds (10 s at most). */
    protected static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000; i++) {
            // Advances the main thread's clock by 10 ms and runs what fell due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.getAsBoolean()) {
                return;
            }
            // Real time passes too, so server replies on other threads can arrive.
            Thread.sleep(10);
        }
        fail("timed out");
    }
}
