/*
 * Plays one ringtone preview at a time and tracks which path is playing. play works as a toggle:
 * calling it again with the playing path stops playback, and any other path stops the current
 * sound, builds a fresh RingAudioPlayer and starts the new file. Transient audio focus is
 * requested when playback starts. It is abandoned on stop, completion or error, and losing focus
 * stops playback. Every state change is reported to the optional PlayStateListener.
 */
package cn.dradaria.thememanager.ringtone;

import android.content.Context;
import android.media.AudioManager;
import android.text.TextUtils;

import cn.dradaria.thememanager.model.business.RingAudioPlayer;
import cn.dradaria.thememanager.util.StatisticsHelper;
import cn.dradaria.thememanager.util.ThemeLog;
import cn.dradaria.thememanager.util.ToastUtils;
import cn.dradaria.wear.R;

public class PlayRingHelper {
    private Context context;
    private AudioManager audioManager;
    private RingAudioPlayer player;
    private PlayStateListener listener;
    /**
     * playingPath is non-null only while playState is STATE_PLAYING, because setPlayingState pairs
     * a path with PLAYING and null with STOP.
     */
    private String playingPath;
    private int playState=STATE_STOP;
    private static final int STATE_STOP=0;
    private static final int STATE_PLAYING=1;
    public PlayRingHelper(Context context){
        this.context=context;
        audioManager=(AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
    }

    private void setPlayingState(String ringPath,int state){
        playingPath=ringPath;
        playState=state;
    }

    public void setListener(PlayStateListener listener){
        this.listener=listener;
    }
    
    /**
     * Answers per path, so a list can ask about each item. With "a.mp3" playing,
     * getPlayState("b.mp3") returns 0 and getPlayState("a.mp3") returns 1. With nothing playing,
     * every path returns 0.
     */
    public int getPlayState(String ringPath){
        if(TextUtils.isEmpty(playingPath)||!(playingPath.equals(ringPath))){
            return STATE_STOP;
        }
        return playState;
    }

    /**
     * @param ringPath 同一个 ringPath 参数,再调用play会触发停止播放操作
     */
    public void play(String ringPath){
        // A second tap on the same ring stops it and does not restart it.
        if(STATE_PLAYING==getPlayState(ringPath)){
            stopPlaying();
        }else{
            stopPlaying();
            // Every new play gets a fresh player. The old one is stopped first and then released.
            if(player!=null) player.release();
            player=new RingAudioPlayer(context);
            // An empty path or a failed prepare shows a toast and releases the player. The state
            // stays STOP, no focus is requested and the listener is not told about the failed
            // start.
            if(TextUtils.isEmpty(ringPath) || !player.prepare(context,ringPath)) {
                ToastUtils.showToast(context, R.string.playing_ring_fail);
                player.release();
                return;
            }
            // The listener is attached before play starts, so completion and error callbacks from
            // this playback reach mPlayerListener.
            requestAudioFocus();
            player.setPlayerListener(mPlayerListener);
            player.play(ringPath);
            setPlayingState(ringPath,STATE_PLAYING);
            if(listener!=null) listener.onStateChanged(PlayRingHelper.this);

            StatisticsHelper.onEvent(context.getApplicationContext(), "TapMyRingAudition");
        }
    }

    /**
     * Checks only the path. This matches getPlayState because playingPath is cleared on every
     * stop.
     */
    public boolean isPlaying(String ringPath) {
        return !TextUtils.isEmpty(ringPath) && ringPath.equals(playingPath);
    }

    /**
     * Does nothing unless a sound is playing, so play and the focus listener can call it freely.
     * Focus is abandoned before the player is stopped.
     */
    public void stopPlaying(){
        if(STATE_PLAYING==playState&&player!=null){
            abandonAudioFocus();
            player.stop();
            setPlayingState(null,STATE_STOP);
            if(listener!=null) listener.onStateChanged(PlayRingHelper.this);
        }
    }

    private RingAudioPlayer.PlayerListener mPlayerListener=new RingAudioPlayer.PlayerListener() {
        @Override
        public void onStart() {

        }

        @Override
        public void onPrepare(String path) {

        }

        @Override
        public void onPlaying(String path) {

        }

        // On a natural end the state is reset without calling player.stop. The player object stays
        // and is released on the next play.
        @Override
        public void onComplete() {
            abandonAudioFocus();
            setPlayingState(null,STATE_STOP);
            if(listener!=null) listener.onStateChanged(PlayRingHelper.this);
        }

        @Override
        public void onError() {
            ToastUtils.showToast(context, R.string.playing_ring_error);
            abandonAudioFocus();
            setPlayingState(null,STATE_STOP);
            if(listener!=null) listener.onStateChanged(PlayRingHelper.this);
        }
    };
    /**
     * Asks for transient focus on the music stream. The request result is ignored, and playback
     * starts even if focus is denied.
     */
    private void requestAudioFocus() {
        audioManager.requestAudioFocus(focusChange,
                AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
    }
    /**
     * Failures are logged and not rethrown, so completion and error callbacks still reset the
     * state afterwards.
     */
    private void abandonAudioFocus() {
        try {
            audioManager.abandonAudioFocus(focusChange);
        } catch (Exception e) {
            ThemeLog.warnAlways("PlayRingHelper","abandonAudioFocus exception: " + e.getLocalizedMessage());
        }
    }


    /**
     * Permanent and transient loss both stop playback through stopPlaying, so nothing resumes when
     * transient focus returns. Ducking and gain leave playback as it is.
     */
    private AudioManager.OnAudioFocusChangeListener focusChange = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:
                    break;
                case AudioManager.AUDIOFOCUS_LOSS:
                    stopPlaying();
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    stopPlaying();
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    break;
                default:
                    break;
            }
        }
    };

    public interface PlayStateListener{
        void onStateChanged(PlayRingHelper playRingHelper);
    }
}
