/*
 * A process-wide holder of a SoundPool. The application loads both clicks into it at start, and
 * callers play them by the small keys 1 and 2, which the sparse array maps to the pool's sample
 * ids.
 */
package com.solvevia.stopwatch.utilities;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.SparseIntArray;

import com.solvevia.stopwatch.R;

/**
 * Sound 1 is the stopwatch buttons' click, sound 2 the other buttons' click.
 */
public class SoundUtility
{
    private static SoundUtility sInstance = null;

    private SoundPool      mSoundPool = null;
    private SparseIntArray mSoundIds  = new SparseIntArray();

    public static synchronized SoundUtility getInstance()
    {
        if(sInstance == null)
            sInstance = new SoundUtility();
        return sInstance;
    }

    @SuppressWarnings("deprecation")
    public void loadSounds(Context context)
    {
        mSoundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
        mSoundIds.put(1, mSoundPool.load(context, R.raw.sound_click_stopwatch, 1));
        mSoundIds.put(2, mSoundPool.load(context, R.raw.sound_click_general, 1));
    }

    public void playSound(int id, float volume)
    {
        // Before loadSounds there is no pool, so the call does nothing; an unknown key maps to
        // sample id 0.
        if(mSoundPool != null)
            mSoundPool.play(mSoundIds.get(id), volume, volume, 1, 0, 1.0f);
    }
}
