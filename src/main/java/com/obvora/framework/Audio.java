/*
 * Declares how asset paths become playable sound effects and music tracks.
 */
package com.obvora.framework;

/**
 * Makes sounds and music from files in assets; both give null when the file can't be used.
 */
public interface Audio {

    SoundEffect newSound(String assetPath);

    Music newMusic(String assetPath);
}
