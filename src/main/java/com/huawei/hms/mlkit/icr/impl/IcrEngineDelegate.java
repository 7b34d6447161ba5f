/*
 * Wraps a native OCR library: init loads the library and then the model, whose three parts are
 * read from app assets into direct buffers and handed to loadSixModel. recognize reloads the model
 * on demand if it was unloaded, resizes the input and dispatches to the front or back native
 * routine. The modelLoaded flag tracks the native model state across init, recognize and
 * unloadModel. The appContext that init sets is needed by every later model load.
 */
package com.huawei.hms.mlkit.icr.impl;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;

import com.huawei.hms.ml.common.utils.SmartLog;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public class IcrEngineDelegate {
    private boolean modelLoaded = false;

    private Context appContext = null;

    /**
     * The native library is loaded on every call; the model only while it is not loaded.
     */
    public boolean init(Context context) {
        appContext = context;
        boolean isLoaded;
        try {
            System.loadLibrary("IdCardRecogeOCR");
            if (!modelLoaded) {
                int retCode = loadDefaultModel();
                // A model failure returns false directly, while a missing library is caught below;
                // either way IcrRecognizer.init turns false into a RemoteException.
                if (retCode != 0) {
                    SmartLog.e("IcrEngineDelegate", "failed to load model.");
                    return false;
                }
            }
            isLoaded = true;
        } catch (UnsatisfiedLinkError ler) {
            SmartLog.e("IcrEngineDelegate", "failed to load native library: " + ler.getMessage());
            isLoaded = false;
        }
        return isLoaded;
    }

    public int unloadModel() {
        // Returns -1 when no model is loaded; otherwise it returns the native code, and only 0
        // clears the flag, so a failed unload can be retried.
        int retCode = -1;
        if (modelLoaded) {
            retCode = unloadModelSync();
            SmartLog.i("IcrEngineDelegate", "unloadModel retCode: " + retCode);
            if (retCode == 0) {
                modelLoaded = false;
            }
        }
        return retCode;
    }

    public RecognitionResult recognize(Bitmap bitmap, int country, boolean cardType, boolean hasDetected) {
        if (!modelLoaded) {
            // A model unloaded earlier is reloaded on demand; on failure an empty result with null
            // texts is returned.
            int retCode = loadDefaultModel();
            if (retCode != 0) {
                return new RecognitionResult();
            }
        }

        if (bitmap != null) {

            Bitmap detectBitmap;
            String[] code;
            int origWidth = bitmap.getWidth();
            int origHeight = bitmap.getHeight();
            // The detection input is always scaled to 640 by 640 whatever its aspect ratio, and
            // this scaled bitmap is also returned as the card bitmap.
            detectBitmap = Bitmap.createScaledBitmap(bitmap, 640, 640, true);
            // Short images are enlarged for recognition: 400 by 300 becomes 600 by 450, and the
            // dimensions passed on match the enlarged bitmap.
            if (origHeight < 640) {
                SmartLog.i("IcrEngineDelegate", "The origin bitmap height less than 640 ");
                Bitmap bitmapDecode = Bitmap.createScaledBitmap(bitmap, (int) (origWidth * 1.5), (int) (origHeight * 1.5), true);
                code = runOcr(detectBitmap, bitmapDecode, "", bitmapDecode.getWidth(), bitmapDecode.getHeight(), country, cardType, hasDetected);
            } else {
                code = runOcr(detectBitmap, bitmap, "", origWidth, origHeight, country, cardType, hasDetected);
            }

            if (code != null) {
                // The last element of the native result carries the return code, which IcrManager
                // parses.
                SmartLog.i("IcrEngineDelegate", "recIdCard result.length: " + code.length + " retCode: " + code[code.length - 1] + ",resizedDetectBitmap=" + detectBitmap);
                return new RecognitionResult(code, detectBitmap);
            }
        }
        return new RecognitionResult();
    }

    public String[] runOcr(Bitmap detectBitmapSource, Bitmap recognitionBitmap, String textResource, int origWidth, int origHeight, int country, boolean cardType, boolean hasDetected) {
        String[] result;
        // cardType true selects the front routine, false the back one.
        if (cardType) {
            result = runOCRTextCurveFront(detectBitmapSource, recognitionBitmap, textResource, origWidth, origHeight, country, true, hasDetected);
        } else {
            result = runOCRTextCurveBack(detectBitmapSource, recognitionBitmap, textResource, origWidth, origHeight, country, true, hasDetected);
        }
        return result;
    }

    public int loadModelFromAssets(AssetManager assetManager, String modelPath, boolean isHighLevel) {
        ByteBuffer detectByteBuffer = readAsset(assetManager, "ml-icr-text-detect.mslite");
        ByteBuffer recogByteBuffer = readAsset(assetManager, "ml-icr-1.mslite");
        ByteBuffer charTableByteBuffer = readAsset(assetManager, "ml-icr-char-table.bin");
        SmartLog.i("IcrEngineDelegate", "load model to buffer");
        return loadSixModel(detectByteBuffer, recogByteBuffer, charTableByteBuffer);
    }

    /**
     * Buffer capacity is taken from available() before reading, then the asset is copied in 1 MiB
     * chunks; an IOException yields null instead of a buffer.
     */
    private static ByteBuffer readAsset(AssetManager assetManager, String filename) {
        InputStream inputStream;
        try {
            inputStream = assetManager.open(filename);
            ByteBuffer byteBuffer = ByteBuffer.allocateDirect(inputStream.available());
            byte[] buffer = new byte[1024 * 1024];
            int len;
            while ((len = inputStream.read(buffer)) >= 0) {
                byteBuffer.put(buffer, 0, len);
            }
            inputStream.close();
            return byteBuffer;
        } catch (IOException ioe) {
            return null;
        }
    }

    public int loadDefaultModel() {
        AssetManager assetManager = appContext.getAssets();
        int resultCode = loadModelFromAssets(assetManager, "", true);
        SmartLog.i("IcrEngineDelegate", "resultCode: " + resultCode);
        // modelLoaded is set only on a zero native code, so a later recognize retries loading.
        if (resultCode == 0) {
            modelLoaded = true;
        }
        return resultCode;
    }

    /**
     * These native entry points are bound by the library loaded in init, so init must run before
     * any of them.
     */
    public static native String[] runOCRTextCurveBack(Bitmap detectBitmap, Bitmap recognitionBitmap, String textResource, int origWidth, int origHeight, int country, boolean cardType, boolean hasDetected);

    public static native String[] runOCRTextCurveFront(Bitmap detectBitmap, Bitmap recognitionBitmap, String textResource, int origWidth, int origHeight, int country, boolean cardType, boolean hasDetected);

    public static native int loadSixModel(ByteBuffer detectByteBuffer, ByteBuffer recogByteBuffer, ByteBuffer charTableByteBuffer);

    public static native int unloadModelSync();
}
