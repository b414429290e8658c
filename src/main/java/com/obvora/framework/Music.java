/*
 * Controls one streamed music track: playback, pausing, looping and volume.
 */
package com.obvora.framework;

public interface Music {

    void play();

    void pause();

    void setLooping(boolean bLooping);

    void setVolume(float volume);
}
