/*
 * Recognizes an ID card in a single still bitmap with the shared detector and reports through the
 * capture singleton. Each outcome sets a status (0 or -1), stores a result and fires
 * onCardDectected. The one exception is when no detector is available: then only an error is
 * logged and no callback runs.
 */
package com.huawei.hms.mlplugin.card.icr.cn;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.huawei.hms.ml.common.utils.SmartLog;
import com.huawei.hms.mlsdk.card.icr.MLIcrAnalyzer;
import com.huawei.hms.mlsdk.card.icr.MLIdCard;
import com.huawei.hms.mlsdk.common.MLFrame;

import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;

public class StaticImageProcessor {
    public void processBitmap(Bitmap bitmap) {
        MLFrame frame = MLFrame.fromBitmap(bitmap);
        MLIcrAnalyzer analyzer = MLCnIcrCaptureFactory.getDetector();
        if (analyzer != null) {
            analyzer.asyncAnalyseFrame(frame)
                .addOnSuccessListener(new CardSuccessListener(bitmap))
                .addOnFailureListener(new CaptureFailureListener(bitmap));
        } else {
            SmartLog.e("StaticImageProcessor", "Get icr Analyzer failed");
        }
    }

    /**
     * Copies every front and back field regardless of side, then downgrades status to -1 when
     * fields required for the current side are missing.
     */
    public static class CardSuccessListener implements OnSuccessListener<MLIdCard> {
        private Bitmap bitmap;

        public CardSuccessListener(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        @Override
        public void onSuccess(MLIdCard idCard) {
            // Any non-zero return code is treated like a failure: status -1 and a result that
            // holds only the input bitmap.
            if (idCard.getRetCode() == 0) {
                MLCnIcrCaptureResult result = new MLCnIcrCaptureResult();
                result.name = idCard.getName();
                result.sex = idCard.getSex();
                result.nation = idCard.getNation();
                result.birthday = idCard.getBirthday();
                result.address = idCard.getAddress();
                result.idNum = idCard.getIdNum();
                result.authority = idCard.getAuthority();
                result.validDate = idCard.getValidDate();
                result.sideType = idCard.getSideType();
                if (idCard.getCardBitmap() != null) {
                    result.cardBitmap = idCard.getCardBitmap();
                } else {
                    result.cardBitmap = bitmap;
                }
                MLCnIcrCapture.getInstance().setStatus(0);
                if (MLCnIcrCapture.getInstance().isFront()) {
                    // For the front, any one of ID number, name or sex being empty marks failure,
                    // which is stricter than the live-preview check that needs all three empty.
                    if (TextUtils.isEmpty(result.idNum) || TextUtils.isEmpty(result.name) || TextUtils.isEmpty(result.sex)) {
                        MLCnIcrCapture.getInstance().setStatus(-1);
                    }
                } else if (!MLCnIcrCapture.getInstance().isFront()) {
                    // For the back, only a null or empty valid date marks failure.
                    if (result.validDate == null || TextUtils.isEmpty(result.validDate)) {
                        MLCnIcrCapture.getInstance().setStatus(-1);
                    }
                }
                // The status must be set before the result and the callback, so the listener reads
                // a status that matches this result.
                MLCnIcrCapture.getInstance().setResult(result);
                MLCnIcrCapture.getInstance().onCardDectected();
            } else {
                MLCnIcrCaptureResult result = new MLCnIcrCaptureResult();
                result.cardBitmap = bitmap;
                MLCnIcrCapture.getInstance().setStatus(-1);
                MLCnIcrCapture.getInstance().setResult(result);
                MLCnIcrCapture.getInstance().onCardDectected();
            }
        }
    }

    /**
     * A failed analysis task reports status -1 with the original bitmap, so the caller still gets
     * an image.
     */
    public static class CaptureFailureListener implements OnFailureListener {
        private Bitmap bitmap;

        public CaptureFailureListener(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        @Override
        public void onFailure(Exception exception) {
            MLCnIcrCaptureResult result = new MLCnIcrCaptureResult();
            result.cardBitmap = bitmap;
            MLCnIcrCapture.getInstance().setStatus(-1);
            MLCnIcrCapture.getInstance().setResult(result);
            MLCnIcrCapture.getInstance().onCardDectected();
        }
    }
}
