/*
 * Records microphone audio into an AMR-NB file with a random UUID name inside the given directory,
 * using one MediaRecorder at a time. startRecording builds the recorder and raises the recording
 * flag, getVolumeLevel reads amplitude only while the flag is up, stopRecording releases the
 * recorder, and discard also deletes the file.
 */
package api;

import android.media.MediaRecorder;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

public class VoiceRecorder {

    public MediaRecorder recorder;
    public boolean recording;
    public String filePath;
    public String directory;
    public RecordListener listener;

    public VoiceRecorder(String directory) {
        this.directory = directory;
    }

    public void stopRecording() {
        try {
            if (recorder != null) {
                // stop throws a RuntimeException when no audio was captured yet; the catch still
                // releases the recorder.
                recorder.stop();
                recorder.release();
                recorder = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (recorder != null) {
                recorder.release();
                recorder = null;
            }
        }
    }

    public void startRecording() {
        try {
            // Cleared first so a failed prepare leaves it false; only IOException is caught, and
            // other exceptions propagate.
            recording = false;
            File file = new File(directory);
            if (!file.exists()) {
                file.mkdir();
            }
            String name = generateFileName();
            File audioFile = new File(file, name);
            filePath = audioFile.getAbsolutePath();
            recorder = new MediaRecorder();
            recorder.setOutputFile(audioFile.getAbsolutePath());
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.prepare();
            recorder.start();
            recording = true;
            if (listener != null) {
                listener.onRecordStarted();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public final String generateFileName() {
        return UUID.randomUUID().toString() + ".amr";
    }

    /**
     * @param frame 分子
     */
    public int getVolumeLevel(int frame) {
        if (recording) {
            try {
                // getMaxAmplitude returns the peak since the previous call, at most 32767, so the
                // result runs from 1 to frame; e.g. frame 7 and amplitude 16384 give 1 + 114688 /
                // 32768 = 4.
                return 1 + frame * this.recorder.getMaxAmplitude() / 32768;
            } catch (Exception e) {
                return 1;
            }
        }
        return 1;
    }

    public String getFilePath() {
        return this.filePath;
    }

    public void discard() {
        stopRecording();
        if (filePath != null) {
            new File(filePath).delete();
            filePath = null;
        }
    }

    public void setListener(RecordListener listener) {
        this.listener = listener;
    }

    public interface RecordListener {
        void onRecordStarted();
    }
}
