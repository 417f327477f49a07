package cn.dradaria.thememanager.model.business;

import android.content.Context;

import cn.dradaria.thememanager.model.data.ResourceItem;
import cn.dradaria.thememanager.ringtone.PlayRingHelper;

/**
 * The online rings' preview player (RingPresenter): PlayRingHelper's one ring at a time with audio
 * focus, played from the ring's url; a second play of the same ring stops it. Each change is told
 * to a RingAudioPlayer.PlayerListener: onPlaying(url) while the ring sounds, onComplete() once it
 * stopped.
 */
public class RingtoneModel extends PlayRingHelper implements PlayRingHelper.PlayStateListener {

    private RingAudioPlayer.PlayerListener playerListener;

    private String ringUrl;

    public RingtoneModel(Context context) {
        super(context);
        setListener(this);
    }

    public void setPlayerListener(RingAudioPlayer.PlayerListener listener) {
        this.playerListener = listener;
    }

    public void play(ResourceItem item) {
        ringUrl = item.getRingUrl();
        play(ringUrl);
    }

    public void release() {
        stopPlaying();
    }

    @Override
    public void onStateChanged(PlayRingHelper helper) {
        if (playerListener == null) {
            return;
        }
        if (isPlaying(ringUrl)) {
            playerListener.onPlaying(ringUrl);
        } else {
            playerListener.onComplete();
        }
    }
}
