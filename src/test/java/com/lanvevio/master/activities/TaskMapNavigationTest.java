/*
 * Drives the map screen that a task detail's address row opens, in three cases: location allowed
 * with GPS on, GPS off and then turned on from the system settings, and both GPS and the location
 * permission missing. Each test goes on duty and seeds the fake LocationClient with one position.
 * Each then waits on the activity's needsCenter flag, which turns false once the map has centred
 * on a received position. HallScreen.gps is set before openMap, so the map starts under that GPS
 * state. mapPastTheGpsPrompt and openMap are the steps the tests share.
 */
package com.lanvevio.master.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.lanvevio.master.R;
import com.lanvevio.master.TestSupport;
import com.lanvevio.master.fragments.task.HallScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** J22 navigate to the customer: TaskMapNavigationActivity from the task detail's address. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class TaskMapNavigationTest extends TaskDetailJobBase {
    /**
     * Both location permissions, in the order the map requests them;
     * locationWaitsForGpsAndPermission compares this array element by element with the recorded
     * request, so reordering it breaks that assertion.
     */
    private static final String[] LOCATION = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};

    /** The map opened with the GPS off, its GPS prompt answered with the button that opens the settings. */
    private TaskMapNavigationActivity mapPastTheGpsPrompt(TaskWaitCompleteDetailActivity detail) {
        // GPS goes off before the map opens, so the map starts into its GPS prompt instead of
        // locating.
        HallScreen.gps(false);
        TaskMapNavigationActivity map = openMap(detail);
        // Matching on the message text keeps any other AlertDialog from passing for the GPS
        // prompt.
        TestSupport.await("GPS prompt", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString().contains("GPS"));
        AlertDialog gps = (AlertDialog) ShadowDialog.getLatestDialog();
        // The neutral button is the one that opens the location settings; its click queues the
        // settings intent that the tests later pick out from the started activities.
        gps.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // The caller gets the map only once the prompt is off screen.
        TestSupport.await("GPS prompt closed", () -> !gps.isShowing());
        return map;
    }

    private TaskMapNavigationActivity openMap(TaskWaitCompleteDetailActivity detail) {
        // Tapping the detail's map row starts the map, and follow returns the started screen as a
        // TaskMapNavigationActivity.
        detail.layoutMap.performClick();
        return follow(detail, TaskMapNavigationActivity.class);
    }

    @Test
    public void mapShowsTheCustomerAndFollowsMyPosition() {
        screen.goOnDuty();
        // The permissions are granted before the map opens, so this test never reaches a
        // permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(LOCATION);
        // The fake client will report latitude 39.98 and longitude 116.31 as the device position.
        LocationClient.setPosition(39.98, 116.31);
        TaskMapNavigationActivity map = openMap(openDetail("t1005"));
        // The name and address rows show the customer of task t1005.
        assertEquals("赵先生", ((TextView) map.findViewById(R.id.tvAddressName)).getText().toString());
        assertEquals("北京市北京市海淀区中关村大街1号", ((TextView) map.findViewById(R.id.tvAddr)).getText().toString());
        // The position arrives asynchronously, so the test polls until the map has centred on it.
        TestSupport.await("centred on my position", () -> !map.needsCenter);

        // The phone row asks first in a SweetAlert; the dial intent is started only after that is
        // confirmed.
        map.phoneLayout.performClick();
        TestSupport.confirmSweetAlert();
        Intent dial = shadowOf(map).getNextStartedActivity();
        // ACTION_DIAL opens the dialer with the number filled in instead of placing the call.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13700000002", dial.getDataString());
    }

    @Test
    public void gpsTurnedOnInTheSettingsStartsLocating() {
        screen.goOnDuty();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(LOCATION);
        LocationClient.setPosition(39.98, 116.31);
        TaskWaitCompleteDetailActivity detail = openDetail("t1005");
        TaskMapNavigationActivity map = mapPastTheGpsPrompt(detail);
        // A network-exception result (type 63) carries no position.
        map.new MapLocationListener().onReceiveLocation(new BDLocation(0, 0, 63));
        // A result without a position leaves the map uncentred.
        assertTrue(map.needsCenter);
        // GPS is switched on before the settings screen returns, as a user would do there.
        HallScreen.gps(true);
        Intent settings;
        // Other intents may have been started meanwhile, so the loop skips them until it reaches
        // the settings one.
        do {
            settings = shadowOf(map).getNextStartedActivity();
        } while (!Settings.ACTION_LOCATION_SOURCE_SETTINGS.equals(settings.getAction()));
        // The settings screen answers RESULT_CANCELED, so this shows that the map checks GPS again
        // on return whatever the result code.
        shadowOf(map).receiveResult(settings, Activity.RESULT_CANCELED, null);
        // Centring now proves that locating started after the return from the settings.
        TestSupport.await("centred on my position", () -> !map.needsCenter);
    }

    @Test
    public void locationWaitsForGpsAndPermission() {
        screen.goOnDuty();
        // Unlike the other tests, no permission is granted here.
        LocationClient.setPosition(39.98, 116.31);
        TaskWaitCompleteDetailActivity detail = openDetail("t1005");
        TaskMapNavigationActivity map = mapPastTheGpsPrompt(detail);
        // On duty the app's own location upload may ask for the permission meanwhile: look past that.
        Intent settings;
        do {
            settings = shadowOf(map).getNextStartedActivity();
        } while (settings != null && !Settings.ACTION_LOCATION_SOURCE_SETTINGS.equals(settings.getAction()));
        assertNotNull(settings);
        // With neither GPS nor the permission, no position has reached the map.
        assertTrue(map.needsCenter);

        // The first map is left; the second opens with GPS on, so it gets past the GPS check to
        // the permission request.
        backToDetail();
        HallScreen.gps(true);
        TaskMapNavigationActivity second = openMap(detail);
        // The request may come after setup, hence the wait.
        TestSupport.await("permission request", () -> shadowOf(second).getLastRequestedPermission() != null);
        ShadowActivity.PermissionsRequest request = shadowOf(second).getLastRequestedPermission();
        // Request code 1 is the code that has to be passed back in onRequestPermissionsResult
        // below.
        assertEquals(1, request.requestCode);
        assertArrayEquals(LOCATION, request.requestedPermissions);
        // The grant is also recorded on the application, so a later permission check reads
        // granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(LOCATION);
        // The result is delivered by hand, with the same code 1 and a grant for each of the two
        // permissions.
        second.onRequestPermissionsResult(1, LOCATION, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        TestSupport.await("centred on my position", () -> !second.needsCenter);
    }
}
