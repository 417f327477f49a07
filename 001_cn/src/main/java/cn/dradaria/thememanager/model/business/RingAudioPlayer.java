package cn.dradaria.thememanager.model.business;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import cn.dradaria.thememanager.util.ThemeLog;

/**
 * Plays one ring preview with MediaPlayer and reports its course to a PlayerListener.
 */
public class RingAudioPlayer {
    private static final String TAG = "RingAudioPlayer";
    private MediaPlayer mediaPlayer;
    private PlayerListener playerListener;

    public interface PlayerListener {
        void onStart();

        void onPrepare(String path);

        void onPlaying(String path);

        void onComplete();

        void onError();
    }

    public RingAudioPlayer(Context context) {
        mediaPlayer = new MediaPlayer();
    }

    public void setPlayerListener(PlayerListener listener) {
        this.playerListener = listener;
    }

    /**
     * Returns false when the path can't be opened or prepared.
     */
    public boolean prepare(Context context, String path) {
        try {
            mediaPlayer.setDataSource(context, Uri.parse(path));
            mediaPlayer.prepare();
            return true;
        } catch (Exception e) {
            ThemeLog.warnAlways(TAG, "prepare failed: " + e);
            return false;
        }
    }

    public void play(final String path) {
        if (playerListener != null) {
            playerListener.onPrepare(path);
        }
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (playerListener != null) {
                    playerListener.onComplete();
                }
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                if (playerListener != null) {
                    playerListener.onError();
                }
                return true;
            }
        });
        if (playerListener != null) {
            playerListener.onStart();
        }
        mediaPlayer.start();
        if (playerListener != null) {
            playerListener.onPlaying(path);
        }
    }

    public void stop() {
        try {
            mediaPlayer.stop();
        } catch (IllegalStateException e) {
            ThemeLog.warnAlways(TAG, "stop: " + e);
        }
        release();
    }

    public void release() {
        mediaPlayer.release();
    }
}
