/*
 * Implements hold-to-talk. A long press marks the gesture ready, shows the dialog and starts the
 * recorder, and the recorder's onRecordStarted callback then sets recording and the start time.
 * Touch events drive three states (normal, recording, want to cancel) that set the button text and
 * dialog hint. Release chooses between too short, deliver and discard. The long-click listener,
 * the recorder callback and onTouchEvent share ready and recording, and reset clears both after
 * every release or cancel.
 */
package com.lanvevio.master.controls;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatButton;

import java.io.File;

import api.VoiceRecordDialog;
import api.VoiceRecorder;
import app.config.AppConfig;

/**
 * Hold to talk: a long press starts a recording (VoiceRecorder) and shows VoiceRecordDialog; releasing
 * hands the file to the listener, sliding away from the button and releasing throws it away, and a press
 * shorter than MIN_SECONDS shows "录音时间过短".
 */
public class AudioRecorderButton extends AppCompatButton implements VoiceRecorder.RecordListener {
    private static final int STATE_NORMAL = 1, STATE_RECORDING = 2, STATE_WANT_TO_CANCEL = 3;
    private static final float MIN_SECONDS = 0.6f;
    private static final int CANCEL_DISTANCE_DP = 50;

    private final VoiceRecorder recorder;
    private final VoiceRecordDialog dialog;
    private OnAudioFinishListener listener;
    private int state = STATE_NORMAL;
    private boolean ready;
    private boolean recording;
    private long startTime;

    /**
     * Feeds the recorder's volume to the dialog every 100 ms. It reposts itself only while
     * recording is true, so reset stops it both by clearing the flag and by removing the pending
     * post.
     */
    private final Runnable volumeUpdater = new Runnable() {
        @Override
        public void run() {
            if (recording) {
                dialog.setVolumeLevel(recorder.getVolumeLevel(7));
                postDelayed(this, 100);
            }
        }
    };

    private final Runnable dismissDialog = new Runnable() {
        @Override
        public void run() {
            dialog.dismiss();
        }
    };

    public AudioRecorderButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // An empty AppConfig.recorderDir falls back to a recorder_audios folder under the external
        // cache directory.
        String dir = TextUtils.isEmpty(AppConfig.recorderDir) ?
                context.getExternalCacheDir() + File.separator + "recorder_audios" : AppConfig.recorderDir;
        recorder = new VoiceRecorder(dir);
        recorder.setListener(this);
        dialog = new VoiceRecordDialog(context);
        setText("按住 说话");
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Otherwise a delayed dismiss left from an earlier too-short press would close the
                // dialog just shown.
                removeCallbacks(dismissDialog);
                ready = true;
                dialog.show();
                recorder.startRecording();
                return true;
            }
        });
    }

    public void setAudioFinishRecorderListener(OnAudioFinishListener listener) {
        this.listener = listener;
    }

    @Override
    public void onRecordStarted() {
        recording = true;
        startTime = SystemClock.uptimeMillis();
        dialog.showCancelHint();
        post(volumeUpdater);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            // The press alone switches to the release text; the dialog and the recording wait for
            // the long press.
            case MotionEvent.ACTION_DOWN:
                changeState(STATE_RECORDING);
                break;
            case MotionEvent.ACTION_MOVE:
                if (recording) {
                    // Checked again on every move, so sliding back inside the area returns from
                    // want-to-cancel to recording.
                    changeState(wantToCancel(event.getX(), event.getY()) ? STATE_WANT_TO_CANCEL : STATE_RECORDING);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (ready) {
                    // startTime is set only once the recorder reports that it started. For
                    // example, start at 10000 ms and release at 10450 ms gives 0.45 s, which is
                    // under MIN_SECONDS, so the file is discarded and the too-short hint stays for
                    // 1300 ms.
                    float seconds = (SystemClock.uptimeMillis() - startTime) / 1000f;
                    if (!recording || seconds < MIN_SECONDS) {
                        dialog.showTooShort();
                        recorder.discard();
                        postDelayed(dismissDialog, 1300);
                    } else if (state == STATE_RECORDING) {
                        dialog.dismiss();
                        recorder.stopRecording();
                        if (listener != null) {
                            listener.onAudioFinish(seconds, recorder.getFilePath());
                        }
                    } else {
                        dialog.dismiss();
                        recorder.discard();
                    }
                }
                reset();
                break;
            case MotionEvent.ACTION_CANCEL:
                if (ready) {
                    dialog.dismiss();
                    recorder.discard();
                }
                reset();
                break;
        }
        // Passing the event on keeps the base class's long-press detection, which is what starts
        // recording.
        return super.onTouchEvent(event);
    }

    private boolean wantToCancel(float x, float y) {
        // The cancel zone is outside the button's width, or more than 50 dp above or below it. At
        // density 3 that is 150 px, so y = -151 asks to cancel and y = -149 does not.
        float distance = CANCEL_DISTANCE_DP * getResources().getDisplayMetrics().density;
        return x < 0 || x > getWidth() || y < -distance || y > getHeight() + distance;
    }

    private void reset() {
        ready = false;
        recording = false;
        removeCallbacks(volumeUpdater);
        changeState(STATE_NORMAL);
    }

    private void changeState(int newState) {
        // A repeated state returns at once, so each move does not reset the text or the dialog.
        if (state == newState) {
            return;
        }
        state = newState;
        if (newState == STATE_NORMAL) {
            setText("按住 说话");
        } else if (newState == STATE_RECORDING) {
            setText("松开 结束");
            if (recording) {
                dialog.showCancelHint();
            }
        } else {
            setText("松开手指，取消发送");
            dialog.showReleaseCancel();
        }
    }

    public interface OnAudioFinishListener {
        void onAudioFinish(float seconds, String filePath);
    }
}
