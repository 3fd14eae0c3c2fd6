/*
 * Repeats a task on the handler's thread until stopped. The timer itself is the posted Runnable,
 * so removeCallbacks(this) cancels only its own pending run.
 */
package com.solvevia.stopwatch.utilities;

import android.os.Handler;

/**
 * Runs a task on a handler every period while started. The first run comes one period after
 * start(), never inside the call, and start() on a started timer keeps a single schedule.
 */
public class SPTimer implements Runnable
{
    private Handler  mHandler;
    private Runnable mTask;
    private long     mPeriod;

    public SPTimer(Handler handler, Runnable task, long period, boolean startNow)
    {
        mHandler = handler;
        mTask    = task;
        mPeriod  = period;
        if(startNow)
            start();
    }

    public void start()
    {
        mHandler.removeCallbacks(this);
        mHandler.postDelayed(this, mPeriod);
    }

    public void stop()
    {
        mHandler.removeCallbacks(this);
    }

    @Override
    public void run()
    {
        // The next run is timed from the start of this one, and posting it before the task lets
        // the task cancel it with stop().
        mHandler.postDelayed(this, mPeriod);
        mTask.run();
    }
}
