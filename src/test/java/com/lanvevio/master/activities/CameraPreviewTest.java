/*
 * Drives the camera overlay activity under Robolectric with the camera permission granted. It
 * reads the private camera and previewData fields by reflection to check that a preview is running
 * and that a frame passed to the shadow camera's preview callback is kept. The first test leaves
 * storage ungranted, so tapping save must request it with request code 1. The second test grants
 * storage, so save succeeds once a frame has arrived. Each test ends the activity through pause,
 * stop and destroy, and the second checks that this releases the camera.
 */
package com.lanvevio.master.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.hardware.Camera;
import android.view.MotionEvent;

import com.lanvevio.master.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

/** J63: the camera overlay screen (nothing starts it) opens the camera when laid out; save asks for storage first; close. */
@RunWith(RobolectricTestRunner.class)
public class CameraPreviewTest {

    @Test
    public void previewsTheCameraAndCloses() throws Exception {
        // Only the camera permission is granted here, which is why the later save tap asks for
        // storage instead of saving.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ActivityController<NewsMessageDetailCameraPreviewActivity> c = Robolectric.buildActivity(
                NewsMessageDetailCameraPreviewActivity.class, new Intent().putExtra("baseWidth", "1500")).setup();
        NewsMessageDetailCameraPreviewActivity preview = c.get();
        try {
            // Idling the main looper runs the work queued during setup, so the camera is open
            // before the field is read.
            shadowOf(preview.getMainLooper()).idle();
            // camera and previewData are private, so the test reads them by reflection with
            // setAccessible.
            Field f = NewsMessageDetailCameraPreviewActivity.class.getDeclaredField("camera");
            f.setAccessible(true);
            Camera camera = (Camera) f.get(preview);
            // The opened camera must be the one with id 0.
            assertEquals(0, ShadowCamera.getLastOpenedCameraId());
            assertTrue(shadowOf(camera).isPreviewing());
            // 640 * 480 * 3 / 2 = 460800 bytes, the size of one 640x480 frame at 12 bits per
            // pixel, as in the NV21 preview format.
            byte[] frame = new byte[640 * 480 * 3 / 2];
            shadowOf(camera).invokePreviewCallback(frame);
            Field data = NewsMessageDetailCameraPreviewActivity.class.getDeclaredField("previewData");
            data.setAccessible(true);
            // The activity must hold exactly the bytes the callback handed it.
            assertArrayEquals(frame, (byte[]) data.get(preview));

            preview.findViewById(R.id.ivSaveImg).performClick();
            assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    shadowOf(preview).getLastRequestedPermission().requestedPermissions);
            assertEquals(1, shadowOf(preview).getLastRequestedPermission().requestCode);

            preview.findViewById(R.id.ivClose).performClick();
            assertTrue(preview.isFinishing());
        } finally {
            // Done in finally so the activity is torn down and the camera released even when an
            // assertion above fails.
            c.pause().stop().destroy();
        }
    }

    @Test
    public void touchAndSaveWithoutAnOverlayThenCloseReleasesTheCamera() throws Exception {
        // Both permissions are granted, so save writes directly instead of asking for storage.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<NewsMessageDetailCameraPreviewActivity> c = Robolectric.buildActivity(
                NewsMessageDetailCameraPreviewActivity.class, new Intent()).setup();
        NewsMessageDetailCameraPreviewActivity preview = c.get();
        shadowOf(preview.getMainLooper()).idle();
        Field f = NewsMessageDetailCameraPreviewActivity.class.getDeclaredField("camera");
        f.setAccessible(true);
        Camera camera = (Camera) f.get(preview);
        // A single down touch at (10, 10) on the surface view; the later saves and the running
        // preview must not be disturbed by it.
        preview.findViewById(R.id.svCustom).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        preview.findViewById(R.id.ivSaveImg).performClick(); // no frame yet: nothing to save
        shadowOf(camera).invokePreviewCallback(new byte[640 * 480 * 3 / 2]);
        preview.findViewById(R.id.ivSaveImg).performClick();
        // The toast must begin with the saved message prefix, showing the frame was written.
        assertTrue(ShadowToast.getTextOfLatestToast().toString().startsWith("已保存到"));
        assertTrue(shadowOf(camera).isPreviewing());
        c.pause().stop().destroy();
        // Checked after destroy: tearing the activity down must release the camera.
        assertTrue(shadowOf(camera).isReleased());
    }
}
