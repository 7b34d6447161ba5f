/*
 * Runs on the decode thread's looper and turns each camera preview frame into an ID-card
 * recognition result for the result handler. A decode message carries a raw frame that is
 * converted to a bitmap, rotated to the display rotation, and cropped to the framing rectangle
 * plus a margin. The crop then goes to an ICR analyzer fixed at construction to the front or back
 * side. The asynchronous result is filtered by return code, side type, a repeat check over recent
 * results and required fields, then reported as succeeded, decode failed, side error or
 * recognition failed. A quit message stops the analyzer and this thread's looper.
 */
package com.huawei.hms.mlplugin.card.icr.cn;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.huawei.hms.ml.common.utils.NV21ToBitmapConverter1;
import com.huawei.hms.ml.common.utils.SmartLog;
import com.huawei.hms.mlsdk.card.MLCardAnalyzerFactory;
import com.huawei.hms.mlsdk.card.icr.MLIcrAnalyzer;
import com.huawei.hms.mlsdk.card.icr.MLIcrAnalyzerSetting;
import com.huawei.hms.mlsdk.card.icr.MLIdCard;
import com.huawei.hms.mlsdk.common.MLFrame;

import java.io.IOException;

import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;

public class DecodeHandler extends Handler {

    private final Handler resultHandler;
    private boolean running = true;
    /**
     * Holds the most recent converted and cropped frame, which serves as the fallback card image
     * in success and recognition-failure results; stopAnalyzer clears it.
     */
    private Bitmap decodedBitmap;

    private Context context;
    private MLCnIcrCapture capture;
    private CameraFocusHelper previewProvider;

    private MLIcrAnalyzer analyzer;

    /**
     * Keeps up to 8 card strings from toString(); isDuplicate adds a string on its first sighting
     * and answers true for all input once the queue is full.
     */
    private BoundedQueue<String> recentCards = new BoundedQueue<>(8);
    private NV21ToBitmapConverter1 converter;
    /**
     * Duration in milliseconds of the latest analysis, set in the success callback just before
     * processResult reads it through isDuplicate.
     */
    private long analyzeTime;

    /**
     * The side type is read from the capture singleton once here, so the analyzer keeps that side
     * for the handler's whole life.
     */
    public DecodeHandler(Context context, Handler resHandler, CameraFocusHelper previewProvider) {
        this.context = context;
        resultHandler = resHandler;
        this.previewProvider = previewProvider;
        this.capture = MLCnIcrCapture.getInstance();
        converter = new NV21ToBitmapConverter1(context);

        String sideType = capture.isFront() ? "FRONT" : "BACK";
        MLIcrAnalyzerSetting setting = new MLIcrAnalyzerSetting.Factory().setSideType(sideType).create();
        analyzer = MLCardAnalyzerFactory.getInstance().getIcrAnalyzer(setting);
    }

    /**
     * Sends a bare failure message with no payload; nothing is sent when there is no result
     * handler.
     */
    private void sendDecodeFailed() {
        if (resultHandler != null) {
            Message message = Message.obtain(resultHandler, R.id.mlkit_icr_decode_failed);
            message.sendToTarget();
        }
    }

    /**
     * Unlike sendDecodeFailed, this wraps the current decodedBitmap in a result, so the receiver
     * still gets the image when the analyzer task fails.
     */
    private void sendRecFailure() {
        MLCnIcrCaptureResult result = new MLCnIcrCaptureResult();
        result.cardBitmap = decodedBitmap;
        if (resultHandler != null) {
            Message message = Message.obtain(resultHandler, R.id.mlkit_icr_rec_failed, result);
            message.sendToTarget();
        }
    }

    @Override
    public void handleMessage(Message message) {
        // After a quit message every later message is dropped, including frames still queued
        // behind it.
        if (!running) {
            return;
        }
        if (message.what == R.id.mlkit_icr_decode) {
            decodeFrame((byte[]) message.obj);
        } else if (message.what == R.id.mlkit_icr_quit) {
            running = false;
            stopAnalyzer();
            // myLooper() is the looper of the thread running this handler, so quitting it ends
            // that thread's Looper.loop().
            Looper.myLooper().quit();
        }
    }

    /**
     * Returns {0, 0} for left-to-right layouts or when no preview size is available; otherwise
     * returns the preview size minus the screen size per axis, and cropBitmap uses only the x
     * part.
     */
    private int[] computeViewOffset() {
        int[] offset = new int[2];
        offset[0] = 0;
        offset[1] = 0;
        if (isLayoutLtr(context)) {
            return offset;
        }
        Point previewSize = CaptureActivity.awaitPreviewSize();
        if (previewSize == null) {
            return offset;
        }
        Point screenSize = DisplayUtil.getScreenSize(context);
        offset[0] = previewSize.x - screenSize.x;
        offset[1] = previewSize.y - screenSize.y;
        return offset;
    }

    /**
     * The frame is decoded at the size the preview provider reports, so the payload must match
     * that size; failure to convert or an out-of-bounds crop both end in a decode-failed message
     * and no analysis.
     */
    private void decodeFrame(byte[] payload) {
        Point previewSize = previewProvider.getPreviewSize();
        SmartLog.i("DecodeHandler", "decode width " + previewSize.x + " height " + previewSize.y);
        decodedBitmap = converter.convert(payload, previewSize.x, previewSize.y, previewSize.x, previewSize.y, 0);
        if (decodedBitmap == null) {
            sendDecodeFailed();
            return;
        }
        Rect cropRect = expandCropRect(previewProvider.getFramingRect(), previewSize.x, previewSize.y);
        decodedBitmap = cropBitmap(decodedBitmap, decodedBitmap.getWidth(), decodedBitmap.getHeight(), cropRect);
        if (decodedBitmap == null) {
            sendDecodeFailed();
            return;
        }
        MLFrame frame = MLFrame.fromBitmap(decodedBitmap);
        frame.setRecMode(1);
        analyzeFrame(frame);
    }

    /**
     * Flash is adjusted before any side check: return code -5 turns it off and -6 turns it on. A
     * result is reported as success only when the return code is 0 and isDuplicate returns true;
     * every other case sends decode failed.
     */
    private void processResult(MLIdCard idCard) {
        SmartLog.i("DecodeHandler", "Analyzer return " + " isFront: " + capture.isFront() + " retCode: " + idCard.getRetCode() + " getSideType: " + idCard.getSideType());
        if (idCard.getRetCode() == -5) {
            previewProvider.setFlashEnabled(false);
        } else if (idCard.getRetCode() == -6) {
            previewProvider.setFlashEnabled(true);
        }
        if (capture.isFront()) {
            if (idCard.getRetCode() == 0 && isDuplicate(idCard)) {
                if (resultHandler != null) {
                    // In front mode a detected side type of 2 is reported as a side error with
                    // arg1 = 2 instead of a result.
                    if (idCard.getSideType() == 2) {
                        Message message = Message.obtain(resultHandler, R.id.mlkit_icr_decode_sideError);
                        message.arg1 = 2;
                        message.sendToTarget();
                    } else {
                        MLCnIcrCaptureResult result = new MLCnIcrCaptureResult();
                        result.name = idCard.getName();
                        result.sex = idCard.getSex();
                        result.nation = idCard.getNation();
                        result.birthday = idCard.getBirthday();
                        result.address = idCard.getAddress();
                        result.idNum = idCard.getIdNum();
                        result.sideType = idCard.getSideType();
                        SmartLog.i("DecodeHandler", "sendSuccess idCard.getCardBitmap()=" + idCard.getCardBitmap() + ",bitmapDecode=" + decodedBitmap);
                        if (idCard.getCardBitmap() != null) {
                            result.cardBitmap = idCard.getCardBitmap();
                        } else {
                            result.cardBitmap = decodedBitmap;
                        }
                        // The front result fails only when ID number, name and sex are all empty;
                        // one non-empty field is enough to report success.
                        if (TextUtils.isEmpty(result.idNum) && TextUtils.isEmpty(result.name) && TextUtils.isEmpty(result.sex)) {
                            sendDecodeFailed();
                        } else {
                            Message message = Message.obtain(resultHandler, R.id.mlkit_icr_decode_succeeded, result);
                            message.sendToTarget();
                        }
                    }
                }
            } else {
                sendDecodeFailed();
            }
        } else {
            if (idCard.getRetCode() == 0 && isDuplicate(idCard)) {
                if (resultHandler != null) {
                    // In back mode the mirror rule applies: side type 1 gives a side error with
                    // arg1 = 1.
                    if (idCard.getSideType() == 1) {
                        Message message = Message.obtain(resultHandler, R.id.mlkit_icr_decode_sideError);
                        message.arg1 = 1;
                        message.sendToTarget();
                    } else {
                        MLCnIcrCaptureResult result = new MLCnIcrCaptureResult();
                        result.authority = idCard.getAuthority();
                        result.validDate = idCard.getValidDate();
                        result.sideType = idCard.getSideType();
                        SmartLog.i("DecodeHandler", "sendSuccess idCard.getCardBitmap()=" + idCard.getCardBitmap() + ",bitmapDecode=" + decodedBitmap);
                        if (idCard.getCardBitmap() != null) {
                            result.cardBitmap = idCard.getCardBitmap();
                        } else {
                            result.cardBitmap = decodedBitmap;
                        }
                        // The back result needs a non-empty valid date; authority may be empty.
                        if (result.validDate == null || TextUtils.isEmpty(result.validDate)) {
                            sendDecodeFailed();
                        } else {
                            Message message = Message.obtain(resultHandler, R.id.mlkit_icr_decode_succeeded, result);
                            message.sendToTarget();
                        }
                    }
                }
            } else {
                sendDecodeFailed();
            }
        }
    }

    /**
     * Grows the framing rectangle by 15 dp on each side, with the margin capped at the left edge.
     * For example, a margin of 45 px and left = 30 gives a margin of 30, so the new left is 0 and
     * the other edges move out by 30. The two size parameters are not read.
     */
    private Rect expandCropRect(Rect cropRect, int screenWidth, int screenHeight) {
        int extraSpace = DisplayUtil.dpToPx(context, 15.0F);
        extraSpace = extraSpace > cropRect.left ? cropRect.left : extraSpace;
        return new Rect(cropRect.left - extraSpace, cropRect.top - extraSpace, cropRect.right + extraSpace, cropRect.bottom + extraSpace);
    }

    /**
     * Rotates the whole bitmap, then scales the rectangle from preview coordinates into the
     * rotated bitmap. With rotated width 720, preview width 1440, left 200 and offset 0, x = 200 *
     * 720 / 1440 = 100. Returns null when the scaled area runs past the right or bottom edge; the
     * caller turns that into decode failed.
     */
    private Bitmap cropBitmap(Bitmap bitmap, int screenWidth, int screenHeight, Rect cropRect) {
        int cropWidth = cropRect.right - cropRect.left;
        int cropHeight = cropRect.bottom - cropRect.top;
        Point previewSize = CaptureActivity.awaitPreviewSize();
        int rotation = previewProvider.getDisplayRotation();
        int[] offset = computeViewOffset();
        Matrix matrix = new Matrix();
        matrix.setRotate(rotation);
        Bitmap cropped = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        int x = (cropRect.left + offset[0]) * cropped.getWidth() / previewSize.x;
        // Only x gets the layout offset; y is scaled from the raw top edge.
        int y = cropRect.top * cropped.getHeight() / previewSize.y;
        int width = cropWidth * cropped.getWidth() / previewSize.x;
        int height = cropHeight * cropped.getHeight() / previewSize.y;
        if ((x + width) > cropped.getWidth() || (y + height) > cropped.getHeight()) {
            return null;
        }
        return Bitmap.createBitmap(cropped, x, y, width, height);
    }

    private boolean isLayoutLtr(Context context) {
        return ((Activity) context).getWindow().getDecorView().getLayoutDirection() == View.LAYOUT_DIRECTION_LTR;
    }

    /**
     * Returns true when the last analysis took over 2000 ms, when the queue is full, or when this
     * card string was already stored. A first sighting is stored and returns false, so a quick
     * result is accepted only when the same text comes back a second time.
     */
    private boolean isDuplicate(MLIdCard result) {
        if (analyzeTime > 2 * 1000) {
            return true;
        }
        if (recentCards.isFull()) {
            return true;
        }
        String cardInfo = result.toString();
        if (!recentCards.contains(cardInfo)) {
            recentCards.offer(cardInfo);
            return false;
        }
        return true;
    }

    /**
     * A failing stop is only logged, and the bitmap reference is dropped in either case.
     */
    private void stopAnalyzer() {
        try {
            analyzer.stop();
        } catch (IOException e) {
            SmartLog.e("DecodeHandler", "Exception thrown while trying to close icr detector!", e);
        }
        decodedBitmap = null;
    }

    private void analyzeFrame(MLFrame frame) {
        startAsyncAnalysis(frame);
    }

    private void startAsyncAnalysis(final MLFrame frame) {
        // The start time is captured per call, so analyzeTime includes all the asynchronous
        // waiting for this frame.
        final long startTime = System.currentTimeMillis();
        analyzer.asyncAnalyseFrame(frame).addOnSuccessListener(new OnSuccessListener<MLIdCard>() {
            @Override
            public void onSuccess(MLIdCard mlIdCard) {
                long endTime = System.currentTimeMillis();
                analyzeTime = endTime - startTime;
                SmartLog.d("DecodeHandler", "localAnalyzer detect Time: " + analyzeTime);
                processResult(mlIdCard);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                sendRecFailure();
            }
        });
    }

}
