/*
 * Wraps one MediaPlayer that AssetAudio has already prepared, so play can start it at once.
 */
package com.obvora.framework.impl;

import android.media.MediaPlayer;

import com.obvora.framework.Music;

/**
 * A prepared MediaPlayer; play resumes from where pause left it.
 */
public class PlayerMusic implements Music {

    private final MediaPlayer mediaPlayer;

    PlayerMusic(MediaPlayer mediaPlayer) {
        this.mediaPlayer = mediaPlayer;
    }

    @Override
    public void play() {
        // The isPlaying checks make a repeated play or pause a no-op instead of calling the player
        // again in the same state.
        if (!mediaPlayer.isPlaying())
            mediaPlayer.start();
    }

    @Override
    public void pause() {
        if (mediaPlayer.isPlaying())
            mediaPlayer.pause();
    }

    @Override
    public void setLooping(boolean bLooping) {
        mediaPlayer.setLooping(bLooping);
    }

    @Override
    public void setVolume(float volume) {
        // The same volume goes to both channels, so there is no panning.
        mediaPlayer.setVolume(volume, volume);
    }
}
