/*
 * Drives LocationHelper under Robolectric: the shadow LocationManager supplies provider states and
 * fixes, and a main-looper Handler catches what the helper posts. A fix should run the request's
 * callback once, be kept by the static getLocation, and arrive as a GPS_ADDRESS message. That
 * message's Result carries the position as GPSAddressModel JSON. With no enabled provider, the
 * callback still runs and the Result has status 0. Without permission, nothing is posted even past
 * LOCATE_TIMEOUT_MS.
 */
package util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.lanvevio.master.common.HandlerManager;
import com.lanvevio.master.models.Result;
import com.lanvevio.master.models.account.GPSAddressModel;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocationHelperTest {

    private final List<Message> received = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // The looper recycles a message once handleMessage returns, so a copy is kept for the
            // assertions made later.
            received.add(Message.obtain(msg));
        }
    };

    /**
     * Polls up to 100 times at 20 ms (about 2 s), idling the main looper each round. The sleep
     * gives work outside that looper time to post. If nothing arrives, received.get(0) throws and
     * the test fails; otherwise only the first message is checked.
     */
    private Result awaitGpsAddress() throws InterruptedException {
        for (int i = 0; i < 100 && received.isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(HandlerManager.getMsgWhatCode(HandlerManager.MsgWhat.GPS_ADDRESS), received.get(0).what);
        return (Result) received.get(0).obj;
    }

    @Test
    public void aFixIsKeptCalledBackAndSentAsGpsAddress() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Both permissions are granted and only GPS is enabled, so the simulated fix comes from
        // the one provider the helper can use.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        final int[] calls = {0};
        LocationHelper helper = LocationHelper.getInstance(app);
        helper.setHandler(handler);
        // A one-element array lets the lambda count calls; one fix must give exactly one callback.
        helper.requestLocation(true, () -> calls[0]++);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(23.13);
        fix.setLongitude(113.26);
        fix.setTime(System.currentTimeMillis());
        shadowOf(manager).simulateLocation(fix);

        Result result = awaitGpsAddress();
        assertEquals(1, calls[0]);
        // The kept latitude comes back as the string 23.13 from the double 23.13.
        assertEquals("23.13", LocationHelper.getLocation().getLat());
        // Status 1 marks a located address, and the Result's data is the GPSAddressModel JSON
        // parsed below.
        assertEquals(1, result.getStatus());
        GPSAddressModel gps = JSON.parseObject(result.getData(), GPSAddressModel.class);
        assertEquals("23.13", gps.getlAT());
        assertEquals("113.26", gps.getlNG());
    }

    @Test
    public void noProviderAndNoKnownPositionReportsFailure() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // With both providers off there is no source of fixes. The request must still end within
        // one second of looper time, with one callback and a failure Result.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        LocationHelper helper = LocationHelper.getInstance(app);
        helper.setHandler(handler);
        final int[] calls = {0};
        helper.requestLocation(false, () -> calls[0]++);
        // Advances the main looper's clock by one second and runs everything the helper scheduled
        // within it.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);

        assertEquals(1, calls[0]);
        assertEquals(0, awaitGpsAddress().getStatus());
    }

    @Test
    public void withoutPermissionNothingIsLocated() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationHelper helper = LocationHelper.getInstance(app);
        helper.setHandler(handler);
        // The callback here writes to received itself, so an empty list proves that neither the
        // callback ran nor a message was posted.
        helper.requestLocation(true, () -> received.add(new Message()));
        // Idling one second past LOCATE_TIMEOUT_MS lets any timeout task fire, so a report sent on
        // timeout would also be caught.
        shadowOf(Looper.getMainLooper()).idleFor(LocationHelper.LOCATE_TIMEOUT_MS + 1000, TimeUnit.MILLISECONDS);
        assertEquals(0, received.size());
    }
}
