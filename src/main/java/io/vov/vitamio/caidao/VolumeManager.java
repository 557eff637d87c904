/*
 * Wraps AudioManager for the music stream. It gives the maximum and current volume in the stream's
 * own integer steps, and clamps a new volume before writing it.
 */
package io.vov.vitamio.caidao;

import android.content.Context;
import android.media.AudioManager;

/**
 * The music stream's volume, in the stream's own steps.
 */
public class VolumeManager {
    private final AudioManager mAudioManager;

    private VolumeManager(Context context) {
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    /** It keeps no state of its own, so each caller may have its own instance. */
    public static VolumeManager getInstance(Context context) {
        return new VolumeManager(context);
    }

    public int getMaxVolume() {
        return mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    public int getCurrentVolume() {
        return mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    /** Kept within 0 and the maximum. */
    public void setVolume(int volume) {
        // With a maximum of 15, -3 becomes 0 and 20 becomes 15.
        int value = Math.max(0, Math.min(getMaxVolume(), volume));
        // Flags of 0 mean no volume UI is shown and no sound is played for the change.
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, value, 0);
    }
}
