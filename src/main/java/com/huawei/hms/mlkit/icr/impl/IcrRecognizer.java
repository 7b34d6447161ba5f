/*
 * Translates request options into native arguments and turns engine failures into RemoteException;
 * init must run before recognize or unloadModel, because both use the delegate it creates.
 */
package com.huawei.hms.mlkit.icr.impl;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.RemoteException;

import com.huawei.hms.ml.common.card.icr.IcrDetectorOptionsParcel;

public class IcrRecognizer {
    private IcrEngineDelegate engine = null;

    public IcrRecognizer() {
    }

    public RecognitionResult recognize(Bitmap bitmap, IcrDetectorOptionsParcel options, boolean hasDetected) {
        if (bitmap == null) {
            return new RecognitionResult();
        }

        // Without options, country id 1 and the front side are used; with options, any sideType
        // other than FRONT, including null, selects the back.
        boolean cardType = true;
        int country = 1;
        if (options != null) {
            country = UserSession.toCountryId(options.countryCode);
            cardType = "FRONT".equals(options.sideType);
        }
        return engine.recognize(bitmap, country, cardType, hasDetected);
    }

    public boolean unloadModel() throws RemoteException {
        int retCode = engine.unloadModel();
        if (retCode != 0) {
            throw new RemoteException("Unload icr Model failed.");
        }
        return true;
    }

    public void init(Context context) throws RemoteException {
        engine = new IcrEngineDelegate();
        if (!engine.init(context)) {
            throw new RemoteException("Load so failed.");
        }
    }
}
