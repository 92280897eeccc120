package data;

import android.media.MediaActionSound;

/**
 * Plays the camera sounds: 0 the shutter click, 2 and 3 the start and stop of a recording
 * (MediaActionSound's ids).
 */
public final class FrameCounter {
    public final MediaActionSound sound = new MediaActionSound();

    public void play(int soundId) {
        sound.play(soundId);
    }

    public void setState(int soundId) {
        sound.play(soundId);
    }
}
