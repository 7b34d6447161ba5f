/*
 * Owns the single recognizer and a loaded flag that gates it: initEngine creates the recognizer
 * once, recognize returns nothing until then, and unloadEngine releases it. Raw text arrays from
 * the recognizer are mapped into parcel fields by their length. Seven entries fill one card side,
 * marked with sideType 1, and three fill the other, marked with sideType 2.
 */
package com.huawei.hms.mlkit.icr;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.RemoteException;

import com.huawei.hms.ml.common.card.icr.IcrDetectorOptionsParcel;
import com.huawei.hms.ml.common.card.icr.IcrDetectorParcel;
import com.huawei.hms.ml.common.utils.SmartLog;
import com.huawei.hms.mlkit.icr.impl.IcrRecognizer;
import com.huawei.hms.mlkit.icr.impl.RecognitionResult;

public class IcrManager {
    private IcrRecognizer engine;

    private boolean loaded = false;

    private IcrManager() {
    }

    private void fillIdCardFields(IcrDetectorParcel idcard, RecognitionResult result, IcrDetectorOptionsParcel options) {
        idcard.name = result.texts[0];
        idcard.sex = result.texts[1];
        idcard.nation = result.texts[2];
        idcard.birthday = result.texts[3];
        idcard.address = result.texts[4];
        idcard.idNum = result.texts[5];
        try {
            // The last entry is the native return code; if it does not parse, the error is logged
            // and retCode keeps its previous value.
            idcard.retCode = Integer.parseInt(result.texts[6]);
        } catch (NumberFormatException throwable) {
            SmartLog.e("NativeDecode", "Error===>" + throwable.getMessage());
        }
        // sideType is set only on success, so a failed read leaves it unchanged.
        if (idcard.retCode == 0) {
            idcard.sideType = 1;
        }
        idcard.cardBitmap = result.cardBitmap;
    }

    public int unloadEngine() throws RemoteException {
        int unloadResult = 0;
        if (loaded) {
            // Cleared before unloading, so even if unloadModel throws the manager counts as
            // unloaded and a later initEngine builds a new recognizer.
            loaded = false;
            if (!engine.unloadModel()) {
                unloadResult = -1;
            }
        }
        return unloadResult;
    }

    public static IcrManager getInstance() {
        return Holder.get();
    }

    public IcrDetectorParcel recognize(Bitmap bitmap, IcrDetectorOptionsParcel options, boolean hasDetected) {
        IcrDetectorParcel detectorParcel = null;
        // Returns null instead of a parcel when no engine is loaded.
        if (loaded) {
            RecognitionResult result = engine.recognize(bitmap, options, hasDetected);
            detectorParcel = toDetectorParcel(result, options);
        }
        return detectorParcel;
    }

    public int initEngine(Context context) throws RemoteException {
        if (!loaded) {
            engine = new IcrRecognizer();
            // If init throws, loaded stays false and the next call retries with a fresh
            // recognizer.
            engine.init(context);
            loaded = true;
        }
        return 0;
    }

    private void fillCertificateFields(IcrDetectorParcel idcard, RecognitionResult result, IcrDetectorOptionsParcel options) {
        idcard.authority = result.texts[0];
        idcard.validDate = result.texts[1];
        try {
            idcard.retCode = Integer.parseInt(result.texts[2]);
        } catch (NumberFormatException throwable) {
            SmartLog.e("NativeDecode", "Error===>" + throwable.getMessage());
        }
        if (idcard.retCode == 0) {
            idcard.sideType = 2;
        }
        idcard.cardBitmap = result.cardBitmap;
    }

    private IcrDetectorParcel toDetectorParcel(RecognitionResult result, IcrDetectorOptionsParcel options) {
        IcrDetectorParcel idcard = new IcrDetectorParcel();
        // Any other length, or null texts as in an empty result, yields a parcel with no fields
        // filled.
        if (result.texts != null && result.texts.length == 7) {
            fillIdCardFields(idcard, result, options);
        } else if (result.texts != null && result.texts.length == 3) {
            fillCertificateFields(idcard, result, options);
        }
        return idcard;
    }

    public static final class Holder {
        private static IcrManager INSTANCE = new IcrManager();

        public static IcrManager get() {
            return INSTANCE;
        }
    }
}
