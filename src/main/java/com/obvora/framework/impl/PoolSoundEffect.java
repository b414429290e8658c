/*
 * Plays one sound already loaded into the shared SoundPool, identified by its pool id.
 */
package com.obvora.framework.impl;

import android.media.SoundPool;

import com.obvora.framework.SoundEffect;

public class PoolSoundEffect implements SoundEffect {

    private final SoundPool soundPool;
    private final int iSoundId;

    PoolSoundEffect(SoundPool soundPool, int iSoundId) {
        this.soundPool = soundPool;
        this.iSoundId = iSoundId;
    }

    @Override
    public void play(float volume) {
        // Priority 0, no loop and normal rate 1; the volume applies equally to left and right.
        soundPool.play(iSoundId, volume, volume, 0, 0, 1);
    }
}
