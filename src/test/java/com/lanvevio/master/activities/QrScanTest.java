/*
 * Calls the main activity's camera permission callback directly and checks the toast that follows.
 * answer passes one result for the single CAMERA permission, then drains the main looper so that
 * posted scan work and its toast run before the assertions. Each test queues its scan result with
 * ScanUtil.setNextResult before answering.
 */
package com.lanvevio.master.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.huawei.hms.hmsscankit.ScanUtil;
import com.huawei.hms.ml.scan.HmsScan;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

/** J61: the camera permission answer (request code 34) starts the QR scan; the scanned text is toasted. */
@RunWith(RobolectricTestRunner.class)
public class QrScanTest extends AccountJobBase {
    /**
     * Permission list handed to onRequestPermissionsResult; the result array built in answer has
     * the same length, one entry.
     */
    private static final String[] CAMERA = {Manifest.permission.CAMERA};

    @Before
    public void openMain() {
        startMain(null);
    }

    private void answer(int result) {
        // Uses the activity's own cameraRequestCode, so the test follows that field if its value
        // changes.
        main.onRequestPermissionsResult(main.cameraRequestCode, CAMERA, new int[]{result});
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void grantedCameraScansAndShowsTheCode() {
        ScanUtil.setNextResult(new HmsScan(HmsScan.QRCODE_SCAN_TYPE, "MASTER-QR-0001"));
        answer(PackageManager.PERMISSION_GRANTED);
        assertEquals("MASTER-QR-0001", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refusedCameraOrCancelledScanShowsNothing() {
        ScanUtil.setNextResult(new HmsScan(HmsScan.QRCODE_SCAN_TYPE, "MASTER-QR-0002"));
        // A denial shows no toast, even though a scan result is queued.
        answer(PackageManager.PERMISSION_DENIED);
        assertNull(ShadowToast.getLatestToast());
        // With no scan result, as after a cancelled scan, granting the permission still toasts
        // nothing.
        ScanUtil.setNextResult(null);
        answer(PackageManager.PERMISSION_GRANTED);
        assertNull(ShadowToast.getLatestToast());
    }
}
