/*
 * Implements Audio on Android by opening asset file descriptors. Short sounds are decoded into one
 * shared SoundPool and wrapped with their pool id. Each music track gets its own prepared
 * MediaPlayer. Any failure gives null rather than an exception, so callers must check the result
 * before playing.
 */
package com.obvora.framework.impl;

import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.media.SoundPool;

import com.obvora.framework.Audio;
import com.obvora.framework.Music;
import com.obvora.framework.SoundEffect;

import java.io.IOException;

/**
 * Short sounds go through one SoundPool, music through a MediaPlayer each.
 */
public class AssetAudio implements Audio {

    private final AssetManager assets;
    private final SoundPool soundPool;

    AssetAudio(AssetManager assets) {
        this.assets = assets;
        AudioAttributes attributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_GAME)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build();
        // Every PoolSoundEffect shares this pool, so at most 20 sounds from all of them can play
        // at the same moment.
        soundPool = new SoundPool.Builder()
                .setMaxStreams(20)
                .setAudioAttributes(attributes)
                .build();
    }

    @Override
    public SoundEffect newSound(String assetPath) {
        try (AssetFileDescriptor afd = assets.openFd(assetPath)) {
            // Priority 1; the returned id is what PoolSoundEffect later plays.
            int iSoundId = soundPool.load(afd, 1);
            // 0 means the pool could not take the file
            if (iSoundId == 0)
                return null;
            return new PoolSoundEffect(soundPool, iSoundId);
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    public Music newMusic(String assetPath) {
        // Created before the try so the catch can still reach it and release the native player
        // when loading fails.
        MediaPlayer mediaPlayer = new MediaPlayer();
        try (AssetFileDescriptor afd = assets.openFd(assetPath)) {
            mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            // prepare is synchronous, so the returned music can start playing at once.
            mediaPlayer.prepare();
            return new PlayerMusic(mediaPlayer);
        } catch (IOException | RuntimeException e) {
            mediaPlayer.release();
            return null;
        }
    }
}
