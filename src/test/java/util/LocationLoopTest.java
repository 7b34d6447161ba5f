/*
 * Starts a test server and resets the app before each test, grants location and enables GPS. Each
 * test then starts MainActivity with a saved token and simulates fixes through the shadow
 * LocationManager. The tests wait on the server's account record rather than on the activity. For
 * the worker01 login, position follows every fix. For the seeded m1 account, position keeps the
 * first fix while gpsAddress follows later ones.
 */
package util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.alibaba.fastjson.JSONObject;
import com.lanvevio.master.TestSupport;
import com.lanvevio.master.activities.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import java.util.ArrayList;
import java.util.List;

import api.AccountManager;

/**
 * The location loop: LocationHelper's fixes (Robolectric's location manager stands in for the device) reach
 * MainActivity as GPS_ADDRESS, which reports them to the server; the first fix goes along with the session renewal.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationLoopTest {
    private Application app;
    private final List<ActivityController<?>> started = new ArrayList<>();
    private LocationManager locations;

    @Before
    public void locationAllowed() {
        TestSupport.startServer();
        TestSupport.resetApp();
        app = RuntimeEnvironment.getApplication();
        ShadowChoreographer.setPaused(true); // on duty the hall's icon blinks without end: frames follow the clock
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    @After
    public void closeAll() {
        TestSupport.closeAll(started);
    }

    /** MainActivity started with this saved token (null: none), then the device's first fix. */
    private void start(String token, double lat, double lng) {
        if (token != null) {
            TestSupport.saveAccount(app, token);
        } else {
            TestSupport.noStartQuestions(app);
        }
        // setup() takes the activity through create, start, resume and visible, so it is in the
        // foreground before the first fix is simulated.
        started.add(Robolectric.buildActivity(MainActivity.class).setup());
        fix(lat, lng);
    }

    private void fix(double lat, double lng) {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(lat);
        here.setLongitude(lng);
        here.setTime(System.currentTimeMillis());
        shadowOf(locations).simulateLocation(here);
    }

    private static JSONObject account(String id) {
        return TestSupport.serverRecord("accounts", "id", id);
    }

    /**
     * Returns null when the account lacks the nested object, for example before any report. The
     * await conditions then stay false instead of throwing.
     */
    private static String lat(JSONObject account, String key, String field) {
        JSONObject o = account.getJSONObject(key);
        return o == null ? null : o.getString(field);
    }

    @Test
    public void onDutyFixesReachTheServer() {
        start(TestSupport.serverLogin("worker01", "123456"), 39.91, 116.40);
        // Both a loaded account model and a server position equal to the first fix are needed to
        // show that the renewal carried that fix.
        TestSupport.await("session renewed with the position", () -> AccountManager.accountModel != null
                && "39.91".equals(lat(account("w1"), "position", "lat")));
        fix(39.95, 116.45);
        TestSupport.await("address and position reported", () -> "39.95".equals(lat(account("w1"), "gpsAddress", "lAT"))
                && "39.95".equals(lat(account("w1"), "position", "lat")));
        // Read once the wait has passed, since lNG sits in the same gpsAddress object as lAT.
        assertEquals("116.45", lat(account("w1"), "gpsAddress", "lNG"));
    }

    @Test
    public void offDutyOnlyTheAddressIsReported() {
        start("seed-token-m1", 31.23, 121.47);
        TestSupport.await("session renewed", () -> AccountManager.accountModel != null
                && "31.23".equals(lat(account("m1"), "position", "lat")));
        fix(31.30, 121.50);
        // Expects 31.3, not 31.30, because the double 31.30 becomes the string "31.3" in Java.
        TestSupport.await("address reported", () -> "31.3".equals(lat(account("m1"), "gpsAddress", "lAT")));
        // Position still holds the first fix (31.23), so for this account the later fix only
        // updated gpsAddress.
        assertEquals("31.23", lat(account("m1"), "position", "lat"));
    }
}
