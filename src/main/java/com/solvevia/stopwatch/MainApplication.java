/*
 * Loads the shared click sounds once when the process starts, before any activity can play them,
 * and holds the static premium flag that screens read.
 */
package com.solvevia.stopwatch;

import android.app.Application;

import com.solvevia.stopwatch.utilities.SoundUtility;

public class MainApplication extends Application
{
    /**
     * Nothing in the app buys premium: it stays false unless a test sets it.
     */
    public static boolean mIsPremium = false;

    @Override
    public void onCreate()
    {
        super.onCreate();
        SoundUtility.getInstance().loadSounds(this);
    }
}
