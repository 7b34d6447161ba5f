/*
 * Serves card-recognition requests through a single shared instance. initial must run first: it
 * keeps the context, builds the NV21 converter and loads the engine through IcrManager. detect
 * then passes each frame's bitmap, or a bitmap built from its NV21 bytes, to IcrManager, and
 * destroy unloads the engine. Each detect call opens an analytics record with haStart and closes
 * it with logEnd, using the instance and haLog fields that haStart sets, so both calls depend on
 * that shared state.
 */
package com.huawei.hms.mlkit.icr;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import com.huawei.hms.feature.dynamic.IObjectWrapper;
import com.huawei.hms.feature.dynamic.ObjectWrapper;
import com.huawei.hms.ml.common.card.icr.IRemoteIcrDecoderDelegate;
import com.huawei.hms.ml.common.card.icr.IcrDetectorFrameParcel;
import com.huawei.hms.ml.common.card.icr.IcrDetectorOptionsParcel;
import com.huawei.hms.ml.common.card.icr.IcrDetectorParcel;
import com.huawei.hms.ml.common.utils.KeepOriginal;
import com.huawei.hms.ml.common.utils.NV21ToBitmapConverter1;
import com.huawei.hms.ml.common.utils.SmartLog;
import com.huawei.hms.mlkit.common.ha.HianalyticsLog;
import com.huawei.hms.mlkit.common.ha.HianalyticsLogProvider;

@KeepOriginal
public class IcrDecoderImpl extends IRemoteIcrDecoderDelegate.Stub {
    private static final String TAG = "IcrDecoderImpl";

    private Context context = null;

    private NV21ToBitmapConverter1 converter;

    private HianalyticsLogProvider instance = null;

    private HianalyticsLog haLog = null;

    /**
     * Maps rotation codes 0 to 3 to degrees in quarter turns, so code 2 gives 180 and code 0 gives
     * 0.
     */
    private static int convertRotation(int rotation) {
        // Unknown rotation codes are passed through unchanged
        int rotateAngle = rotation;
        if (rotation != 0) {
            if (rotation != 1) {
                if (rotation != 2) {
                    if (rotation == 3) {
                        rotateAngle = 270;
                    }
                } else {
                    rotateAngle = 180;
                }
            } else {
                rotateAngle = 90;
            }
        }
        return rotateAngle;
    }

    public static IcrDecoderImpl getInstance() {
        return Holder.get();
    }

    /**
     * Stores the provider and the open log record in fields so detect can close the same record
     * with logEnd; the API name embeds the options' country code.
     */
    private void haStart(Context context, Bundle bundle, IcrDetectorOptionsParcel options) {
        instance = HianalyticsLogProvider.getInstance();
        haLog = instance.logBegin(context, bundle).setModuleName("MLKitICR")
                .setApiName("MLKit" + options.countryCode + "ICR").setApkVersion("3.7.0.303");
    }

    @Override
    public int destroy() throws RemoteException {
        // Flushes the analytics timer started in initial before the engine is released.
        HianalyticsLogProvider.getInstance().reportAndCancelTimer("MLKitICR");
        return IcrManager.getInstance().unloadEngine();
    }

    @Override
    public IcrDetectorParcel detect(Bundle bundle, IcrDetectorFrameParcel frame, IcrDetectorOptionsParcel options)
            throws RemoteException {
        if (bundle == null) {
            throw new RemoteException("Argument:bundle must be mandatory");
        } else if (frame == null) {
            throw new RemoteException("Argument:frame must be mandatory");
        } else {
            IcrDetectorParcel detectParcel = null;
            long initTimeStamp = System.currentTimeMillis();

            // Opened unconditionally here, so logEnd below always has a record even when initial
            // skipped haStart for a null bundle.
            haStart(context, bundle, options);

            if (frame.bitmap != null) {
                // Format 1 marks the bitmap as already detected; any other format asks the engine
                // to locate the card first.
                if (frame.format == 1) {
                    detectParcel = IcrManager.getInstance().recognize(frame.bitmap, options, true);
                } else {
                    detectParcel = IcrManager.getInstance().recognize(frame.bitmap, options, false);
                }
            } else {
                // The converter exists only after initial; without it the result stays null.
                if (converter != null) {
                    Bitmap frameBitmap = converter.convert(frame.bytes, frame.width, frame.height, frame.width, frame.height,
                        convertRotation(frame.rotation));
                    // Crops the converted frame to frame.rect: left 10, top 20, right 110, bottom
                    // 220 yields a 100 by 200 crop at (10, 20), passed as already detected.
                    int left = frame.rect.left;
                    int top = frame.rect.top;
                    int width = frame.rect.right - frame.rect.left;
                    int height = frame.rect.bottom - frame.rect.top;
                    detectParcel = IcrManager.getInstance().recognize(Bitmap.createBitmap(frameBitmap, left, top, width, height), options, true);
                } else {
                    SmartLog.e(TAG, "NV21ToBitmapConverter1 is null");
                }
            }
            Log.d("ICR_detecttime:", "" + (System.currentTimeMillis() - initTimeStamp));

            instance.logEnd(haLog);
            return detectParcel;
        }
    }

    @Override
    public int initial(IObjectWrapper iObjectWrapper, IcrDetectorOptionsParcel options) throws RemoteException {
        long initTimeStamp = System.currentTimeMillis();
        HianalyticsLogProvider.getInstance().initTimer("MLKitICR");
        // The caller's context arrives inside an IObjectWrapper and must be unwrapped before use.
        context = (Context) ObjectWrapper.unwrap(iObjectWrapper);
        converter = new NV21ToBitmapConverter1(context);

        Bundle bundle = options.bundle;
        // Analytics logging starts here only when the options carry a bundle.
        if (bundle != null) {
            haStart(context, bundle, options);
        }
        Log.d("ICR_initialtime:", "" + (System.currentTimeMillis() - initTimeStamp));

        // IcrManager builds the engine only once, so repeated initial calls keep the first engine.
        return IcrManager.getInstance().initEngine(context);
    }

    /**
     * Same setup for in-process callers passing a plain Context, without the timing output.
     */
    public int initial(Context context, IcrDetectorOptionsParcel options) throws RemoteException {
        HianalyticsLogProvider.getInstance().initTimer("MLKitICR");
        this.context = context;
        converter = new NV21ToBitmapConverter1(context);

        Bundle bundle = options.bundle;
        if (bundle != null) {
            haStart(this.context, bundle, options);
        }

        return IcrManager.getInstance().initEngine(this.context);
    }

    /**
     * The instance is created when this holder class is first used.
     */
    public static final class Holder {
        private static final IcrDecoderImpl INSTANCE = new IcrDecoderImpl();

        public static IcrDecoderImpl get() {
            return INSTANCE;
        }
    }
}
