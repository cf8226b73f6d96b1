/*
 * Plays a looping alert sound from the app's assets and runs a repeating vibration, and each has
 * its own stop method. State lives in two static fields, so there is one player and one vibrator
 * reference app-wide. Starting either alert first stops the previous one of the same kind.
 */
package unnamed;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Vibrator;

import java.io.IOException;

public class AlertHelper {

    /**
     * Holds the current player until stopSound releases and clears it.
     */
    private static MediaPlayer mediaPlayer;
    private static Vibrator vibrator;
    /**
     * Wait 0 ms, vibrate 500 ms, pause 3000 ms; with repeat index 0 this cycle runs until
     * stopVibrate.
     */
    private static final long[] vibratePattern = {0, 500, 3000};

    public static void soundRequest(Context context) {
        AudioManager manager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int volume = manager.getStreamVolume(AudioManager.STREAM_MUSIC);
        // A muted music stream skips the sound entirely and leaves any player already running
        // untouched.
        if (volume > 0) {
            // Releasing the old player first keeps a second looping player from being left behind
            // when the static field is overwritten.
            stopSound();
            mediaPlayer = new MediaPlayer();
            try {
                AssetFileDescriptor descriptor = context.getAssets().openFd("request.mp3");
                mediaPlayer.setDataSource(descriptor.getFileDescriptor(),
                        descriptor.getStartOffset(), descriptor.getLength());
                // The descriptor can be closed once setDataSource has taken its file descriptor,
                // offset and length.
                descriptor.close();
                mediaPlayer.prepare();
            } catch (IOException e) {
                ErrorLogger.printStackTrace(e);
            }
            mediaPlayer.setVolume(1f, 1f);
            // Looping means the sound keeps playing until stopSound is called.
            mediaPlayer.setLooping(true);
            mediaPlayer.start();
        }
    }

    /**
     * A player that was created but is not playing is not stopped, but it is still released here.
     */
    public static void stopSound() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            // Clearing the field makes a later stopSound do nothing, and soundRequest starts a
            // fresh player.
            mediaPlayer = null;
        }
    }

    public static void vibrate(Context context) {
        try {
            stopVibrate();
            vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator.hasVibrator()) {
                AudioManager manager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                // Silent ringer mode suppresses vibration; vibrate and normal modes both allow it.
                if (manager.getRingerMode() != AudioManager.RINGER_MODE_SILENT) {
                    vibrator.vibrate(vibratePattern, 0);
                }
            }
        } catch (Throwable tr) {
            ErrorLogger.printStackTrace(tr);
        }
    }

    /**
     * The vibrator reference is kept after cancel, so repeated calls simply cancel again.
     */
    public static void stopVibrate() {
        if (vibrator != null)
            vibrator.cancel();
    }
}
