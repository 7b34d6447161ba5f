/*
 * Plays audio from a URL through one static MediaPlayer shared by all callers, so a new play
 * replaces whatever was loaded. pause and resume toggle it through the paused flag, and release
 * frees it so the next play builds a fresh one.
 */
package api;

import android.media.AudioManager;
import android.media.MediaPlayer;

import java.io.IOException;

public class AudioPlayer {
    public static MediaPlayer player = null;
    public static boolean paused = false;

    public static MediaPlayer getPlayer() {
        return player;
    }

    public static void play(String url, MediaPlayer.OnCompletionListener onCompletionListener) {
        // A reset returns the existing player to its idle state, which setDataSource needs before
        // it can load a new URL.
        if (player == null) {
            player = new MediaPlayer();
            player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    getPlayer().reset();
                    return false;
                }
            });
        } else {
            player.reset();
        }
        try {
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.setOnCompletionListener(onCompletionListener);
            player.setDataSource(url);
            // prepare is synchronous, so the calling thread waits until the source is ready; on an
            // IOException the trace is printed and nothing plays.
            player.prepare();
            player.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void pause() {
        if (player != null && player.isPlaying()) {
            player.pause();
            paused = true;
        }
    }

    public static void release() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    public static void resume() {
        if (player != null && paused) {
            player.start();
            paused = false;
        }
    }

}
