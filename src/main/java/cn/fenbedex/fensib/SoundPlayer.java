/*
 * Plays the raw sound resource once on one shared MediaPlayer, or vibrates instead.
 * playSoundOrVibrate chooses between the two by the ring stream volume, and playSound itself
 * returns quietly when the ringer is in silent mode. The player is reused across calls. Each
 * playSound resets it, loads the resource and prepares it asynchronously. Playback starts when
 * preparation completes, and the optional listener is notified when it finishes.
 */
package cn.fenbedex.fensib;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Vibrator;

import java.io.IOException;

import cn.fenbedex.corelib.core.Logger;

public class SoundPlayer {

    /**
     * A single player belongs to the singleton, so a new playSound call resets it and cuts off any
     * sound still playing.
     */
    final MediaPlayer mediaPlayer = new MediaPlayer();

    private SoundPlayer() {
    }

    public static final SoundPlayer getInstance() {
        return SoundPlayer.SoundPlayerHolder.instance;
    }

    /**
     * The duration is in milliseconds.
     */
    public static void vibrate(Context context, long time) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(time);
    }

    public interface PlayCompletionListener {
        void onCompleted();
    }

    public void playSound(Context context, final PlayCompletionListener listener) {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (am.getRingerMode() == AudioManager.RINGER_MODE_SILENT) {
            Logger.info("yyy", "已经调成静音");
            return;
        }
        try {
            // reset returns a reused player to the idle state, which is the only state in which
            // setDataSource is accepted.
            mediaPlayer.reset(); // 重置为初始状态
            AssetFileDescriptor assetFileDescriptor;
            assetFileDescriptor = context.getResources().openRawResourceFd(R.raw.duanxinlingsheng);
            mediaPlayer.setDataSource(
                    assetFileDescriptor.getFileDescriptor(), assetFileDescriptor.getStartOffset(),
                    assetFileDescriptor.getLength());
            // Plays on the ring stream, the same stream whose volume playSoundOrVibrate checks.
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);
            assetFileDescriptor.close();
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    if (listener != null) {
                        listener.onCompleted();
                    }
                }
            });
            // Playback starts in the prepared callback, not on this line.
            mediaPlayer.prepareAsync(); // 进行缓冲
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    mediaPlayer.start();
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void playSoundOrVibrate(Context context, long time, PlayCompletionListener listener) {
        try {
            AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            int currVolume = am.getStreamVolume(AudioManager.STREAM_RING);
            // A ring volume of 0 vibrates for time milliseconds. Otherwise playSound runs, and it
            // can still skip playback when the ringer is silent. Any exception is swallowed.
            if (currVolume == 0) {
                vibrate(context, time);
            } else {
                playSound(context, listener);
            }
        } catch (Exception e) {

        }
    }

    /**
     * The holder class is initialized on the first getInstance call, and class initialization
     * creates the instance exactly once.
     */
    private static final class SoundPlayerHolder {
        static SoundPlayer instance = new SoundPlayer();
    }
}
