// Stand-in for com.huawei.hms.ml.camera.CameraManager of the Huawei HMS ML camera helper (not served by any registry).
// There is no camera device: the preview is the image file named by the system property "hms.camera.image", scaled
// to the preview size and handed over as NV21 frames; with no such file the camera hands over nothing.
package com.huawei.hms.ml.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;

import java.io.IOException;

public class CameraManager {
    public static final String IMAGE_PROPERTY = "hms.camera.image";

    public interface CameraSizeListener {
        void postPreviewSize(Point size);
    }

    public interface FrameCallback {
        void onFrame(byte[] data);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final CameraConfig config;
    private final Point previewSize;
    private SurfaceHolder holder;
    private Bitmap image;
    private byte[] frame;
    private boolean opened;
    private boolean previewing;
    private String torchStatus = "off";
    private FrameCallback frameCallback;
    private CameraSizeListener sizeListener;

    public CameraManager(Context context, CameraConfig config) {
        this.config = config;
        // Camera preview sizes are landscape, whatever the screen orientation.
        this.previewSize = new Point(Math.max(config.expectSize.x, config.expectSize.y),
                Math.min(config.expectSize.x, config.expectSize.y));
    }

    public void initCamera(SurfaceHolder holder) throws IOException {
        String path = System.getProperty(IMAGE_PROPERTY);
        Bitmap source = path == null ? null : BitmapFactory.decodeFile(path);
        if (path != null && source == null) {
            throw new IOException("cannot open camera image " + path);
        }
        image = source == null ? null : Bitmap.createScaledBitmap(source, previewSize.x, previewSize.y, true);
        this.holder = holder;
        opened = true;
        if (sizeListener != null) {
            sizeListener.postPreviewSize(new Point(previewSize));
        }
    }

    public void preSetCameraCallback() {
        if (image != null && frame == null) {
            int[] argb = new int[previewSize.x * previewSize.y];
            image.getPixels(argb, 0, previewSize.x, 0, 0, previewSize.x, previewSize.y);
            frame = toNv21(argb, previewSize.x, previewSize.y);
        }
    }

    public void startPreview() {
        if (!opened) {
            return;
        }
        previewing = true;
        Canvas canvas = image == null ? null : holder.lockCanvas();
        if (canvas != null) {
            canvas.drawBitmap(image, null, holder.getSurfaceFrame(), null);
            holder.unlockCanvasAndPost(canvas);
        }
    }

    public void stopPreview() {
        previewing = false;
        handler.removeCallbacksAndMessages(null);
    }

    /** One-shot: the next preview frame goes to the frame callback. */
    public void requestPreviewFrame() {
        handler.post(() -> {
            if (previewing && frame != null && frameCallback != null) {
                frameCallback.onFrame(frame);
            }
        });
    }

    /** A still image is always in focus: there is no lens to drive. */
    public void requestFocus(int timeoutMs) {
    }

    public String getTorchStatus() {
        return torchStatus;
    }

    public void setTorchStatus(String torchStatus) {
        this.torchStatus = torchStatus;
    }

    public Point getPreviewSize() {
        return new Point(previewSize);
    }

    public int getCameraOrientation() {
        return config.orientation;
    }

    public void setFrameCallback(FrameCallback frameCallback) {
        this.frameCallback = frameCallback;
    }

    public void setCameraSizeListener(CameraSizeListener sizeListener) {
        this.sizeListener = sizeListener;
    }

    public void onPause() {
        stopPreview();
        opened = false;
        torchStatus = "off";
    }

    public void onDestroy() {
        onPause();
        frameCallback = null;
        sizeListener = null;
        image = null;
        frame = null;
    }

    private static byte[] toNv21(int[] argb, int width, int height) {
        byte[] nv21 = new byte[width * height * 3 / 2];
        int uv = width * height;
        for (int j = 0; j < height; j++) {
            for (int i = 0; i < width; i++) {
                int c = argb[j * width + i];
                int r = (c >> 16) & 0xff;
                int g = (c >> 8) & 0xff;
                int b = c & 0xff;
                nv21[j * width + i] = (byte) clamp(((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
                if ((j & 1) == 0 && (i & 1) == 0 && uv + 1 < nv21.length) {
                    nv21[uv++] = (byte) clamp(((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
                    nv21[uv++] = (byte) clamp(((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
                }
            }
        }
        return nv21;
    }

    private static int clamp(int v) {
        return v < 0 ? 0 : Math.min(v, 255);
    }
}
