/*
 * Lazily created singleton that reads and sets the voice-call stream volume through the system
 * AudioManager.
 */
package cn.dradaria.fitapp.utils;

import android.content.Context;
import android.media.AudioManager;

public class VolumeController {

    private AudioManager audioManager;
    private static VolumeController instance;

    private VolumeController(Context context) {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * The context is used only on the first call; later calls ignore it until releaseInstance
     * clears the instance.
     */
    public static synchronized VolumeController getInstance(Context context) {
        if (instance == null)
            instance = new VolumeController(context);
        return instance;
    }

    public static synchronized void releaseInstance() {
        if (instance != null)
            instance = null;
    }

    public void setVolume(int volume) {
        // Flags of 0 mean no volume panel or sound accompanies the change.
        audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, volume, 0);
    }

    public int getMaxVolume() {
        return audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
    }

    public int getVolume() {
        return audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
    }
}
