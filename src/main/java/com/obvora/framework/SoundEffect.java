/*
 * A loaded short sound that can be replayed at a chosen volume.
 */
package com.obvora.framework;

public interface SoundEffect {

    void play(float volume);
}
