/*
 * Keeps a stopwatch driven by SystemClock.elapsedRealtime millisecond readings: start, pause,
 * resume and stop move reference times and a state value, lap and split record durations into two
 * lists, and seconds are computed on demand by dividing by getTicksPerSecond. A poll timer built
 * in init is given this object as its Runnable, and run forwards to pollMethod, which reports
 * elapsed and lap seconds to the listener while running. init must be called before the other
 * methods, since it creates the lists and the timer they use directly. The whole state can be
 * written to a private file and read back, and lap statistics are derived from the stored lap
 * durations.
 */
package com.solvevia.stopwatch.stopwatch;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.text.format.Time;
import android.util.Log;

import com.solvevia.stopwatch.utilities.SPTimer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

// All the internal time values of CStopwatch (mStartTime, mPauseTime, mLastLap, etc.)
// are measured in ticks. When getter interfaces are called, these internal units are
// converted to seconds using (ticks / getTicksPerSecond())

public class CStopwatch implements Runnable
{
    /**
     * Log tag taken from the runtime simple class name, used by split, lap and the session file
     * methods.
     */
    final String tag = getClass().getSimpleName();

    /************************************************************
     * POLLING MECHANISM - START
     ************************************************************/
    static final int POLLING_DURATION = 10; // ms
    /**
     * Created in init with a new Handler, this Runnable and the 10 ms period; start, pause,
     * resume, stop and reset start or stop it in step with the state.
     */
    SPTimer mPollTimer = null;

    /**
     * Callback for the live readout; both values are in seconds, the first since start and the
     * second since the last lap mark.
     */
    public interface OnStopwatchEventListener
    {
        void onStopwatchEvent(double elapsedSeconds, double lapSeconds);
    }
    /**
     * May stay null; both places that fire it check for null first.
     */
    OnStopwatchEventListener mListener = null;
    /************************************************************
     * POLLING MECHANISM - END
     ************************************************************/

    // Stopwatch playstate constants
        public static final int STOPWATCH_STATE_RUNNING = 0;
        public static final int STOPWATCH_STATE_PAUSED = 1;
        public static final int STOPWATCH_STATE_STOPPED = 2;

    // Stopwatch data
    int mState = STOPWATCH_STATE_STOPPED;
            /**
             * Milliseconds from SystemClock.elapsedRealtime; elapsed time is now minus this, so
             * resume pushes it forward by the paused span instead of storing paused time
             * separately.
             */
            long mStartTime;               // main start time (it will be moved if paused!)
            /**
             * Reading taken when pause was called; lastElapsedSeconds and getLastLapSeconds
             * measure up to it, and resume uses it to find how long the pause lasted.
             */
            long mPauseTime;              // need this for pausing
            /**
             * Reading at the most recent lap mark, or at start when no lap has been taken; each
             * lap duration is measured from here.
             */
            long mLastLap;
            /**
             * Wall-clock points saved with the session; loadLastSession can replace them with null
             * when the file marks them absent.
             */
            Time       mStartPoint = new Time();   // tracks the starting point in wall-clock time
            Time       mEndPoint = new Time();     // when paused, this tracks when
            /**
             * Split entries are cumulative milliseconds since start; lap entries are the
             * milliseconds of each single lap.
             */
            ArrayList<Long> mSplitDataList;
            ArrayList<Long> mLapDataList;

    /**
     * Must run before any other method, because it creates both lists and the poll timer that the
     * rest of the class uses without null checks.
     */
    void init()
    {
            // Internal states
            mStartTime      = 0;
            mLastLap        = 0;
            mPauseTime      = 0;
            mState          = STOPWATCH_STATE_STOPPED;
            mSplitDataList  = new ArrayList<Long>();
            mLapDataList    = new ArrayList<Long>();

            // Poll timer
            mPollTimer = new SPTimer(new Handler(), this, POLLING_DURATION, false);
    }


    @Override
    public void run()
    {
            pollMethod();
    }


    /************************************************************
     * POLLING MECHANISM - START
     ************************************************************/
    void pollMethod()
    {
            // Only a running stopwatch reports here; a paused one already sent its frozen values
            // from pause.
            if(mState == STOPWATCH_STATE_RUNNING)
            {
                    // One-element arrays act as out parameters so a single clock reading yields
                    // both values.
                    double[] et = new double[1];
                    double[] lt = new double[1];
                    getElapsedAndLapSeconds(et, lt);


                    // Restart fresh once 100 hours have elapsed
                    if(((int)(et[0] / 3600)) >= 100)
                    {
                            // 100 hours is 360000 seconds; start moves both references to now but
                            // keeps the split and lap lists, and the listener gets zeros for this
                            // tick.
                            start();
                            et[0] = 0;
                            lt[0] = 0;
                    }

                    if(mListener != null)
                            mListener.onStopwatchEvent(et[0], lt[0]);
            }
    }

    /**
     * Stops the timer without changing state, so resumePolling can restart it; both do nothing
     * unless the stopwatch is running.
     */
    void pausePolling()
    {
            if(mState == STOPWATCH_STATE_RUNNING)
                    mPollTimer.stop();
    }

    void resumePolling()
    {
            if(mState == STOPWATCH_STATE_RUNNING)
                    mPollTimer.start();
    }
    /************************************************************
     * POLLING MECHANISM - END
     ************************************************************/


    /************************************************************
     * Misc
     ************************************************************/
    double roundDoubleToDecimal(double dblValue, int decimalplace)
    {
            // Builds the pattern first, so 2 gives "%.2f"; Locale.US keeps a dot as the decimal
            // mark so Double.valueOf can parse it. Example: 1.2345 becomes "1.23" and then 1.23.
            String sformat = String.format(Locale.US, "%%.%df", decimalplace);
            String sval = String.format(Locale.US, sformat, dblValue);
            return Double.valueOf(sval);
    }


    /**
     * Splits a second count into hours, minutes, seconds and hundredths joined by sep. Example
     * with ":" and 3725.678: rounding gives 3725.68, h = 1, m = 62.09 - 60 truncated to 2, s =
     * 3725.68 - 3600 - 120 = 5, hundredths = 68, so 01:02:05.68. Hours are padded to at least two
     * digits, not capped.
     */
    public static String doubleToStringWithSep(double seconds, String sep)  // for readable output
    {
            // Rounded to hundredths first, so 1.996 reads 00:00:02.00 and never 00:00:01.100
            seconds = Math.round(seconds * 100) / 100.0;

            // Linear hours
            double fh = seconds / 3600;
            int h  = (int)fh;

            // Linear minutes
            double fm = (seconds / 60) - (h * 60);
            int m  = (int)fm;

            // Linear seconds
            int s = (int)(seconds - (h * 3600) - (m * 60));


            // Hundredths of a second
            int hundredths = (int)Math.round((seconds - Math.floor(seconds)) * 100);

            // Create the formatted output
            return String.format(Locale.US, "%02d%s%02d%s%02d.%02d", h, sep, m, sep, s, hundredths);
    }

    /**
     * Same breakdown as doubleToStringWithSep, applied to the live elapsed time and joined with "
     * : ", for example 01 : 02 : 05.68.
     */
    String elapsedTimeByString()
    {
            double seconds = elapsedSeconds();
            seconds = Math.round(seconds * 100) / 100.0;  // hundredths never read 100

            // Linear hours
            double fh = seconds / 3600;
            int h  = (int)fh;

            // Linear minutes
            double fm = (seconds / 60) - (h * 60);
            int m  = (int)fm;

            // Linear seconds
            int s = (int)(seconds - (h * 3600) - (m * 60));


            // Hundredths of a second
            int hundredths = (int)Math.round((seconds - Math.floor(seconds)) * 100);


            // Create the formatted output
            return String.format(Locale.US, "%02d : %02d : %02d.%02d", h, m, s, hundredths);
    }
    /************************************************************
     * Misc
     ************************************************************/





    /************************************************************
     * Stopwatch controls
     ************************************************************/
    void start()
    {
            // Wall-clock start is only kept for the saved session; all timing uses the tick values
            // below.
            mStartPoint.setToNow();
            mStartTime  = SystemClock.elapsedRealtime();
            // The first lap is measured from the same instant as the start.
            mLastLap    = mStartTime;
            mState      = STOPWATCH_STATE_RUNNING;
            mPollTimer.start();
    }

    void pause()
    {
            // State is set before the listener fires because lastElapsedSeconds and
            // getLastLapSeconds return 0 unless the state is paused.
            mState = STOPWATCH_STATE_PAUSED;
            mPollTimer.stop();
            mEndPoint.setToNow();
            // pause does not check the current state, so this reading is taken whenever it is
            // called.
            mPauseTime = SystemClock.elapsedRealtime();

            // Fire event
            if(mListener != null)
                    mListener.onStopwatchEvent(lastElapsedSeconds(), getLastLapSeconds());
    }

    void resume()
    {
        // Shift the start and lap reference points forward by the time spent paused

        if(mState == STOPWATCH_STATE_PAUSED)
        {
            // Example: started at 1000, paused at 4000, resumed at 10000; difftime is 6000 and
            // mStartTime becomes 7000, so elapsed at 10000 is 3 s, as when paused. mLastLap moves
            // by the same amount so the current lap also excludes the pause.
            long currentTime = SystemClock.elapsedRealtime();
            long difftime = currentTime - mPauseTime;

            mStartTime += difftime;
            mLastLap += difftime;
        }
            // Runs for any prior state; only a paused stopwatch gets its references shifted.
            mState = STOPWATCH_STATE_RUNNING;
            mPollTimer.start();
    }

    void stop()
    {
            // Unlike reset, stop keeps the split and lap lists and mPauseTime.
            mStartTime  = 0;
            mLastLap    = 0;
            mState      = STOPWATCH_STATE_STOPPED;
            mPollTimer.stop();
    }

    boolean isRunning()
    {
            return (mState == STOPWATCH_STATE_RUNNING);
    }

    boolean isPaused()
    {
            return (mState == STOPWATCH_STATE_PAUSED);
    }

    boolean isStopped()
    {
            return (mState == STOPWATCH_STATE_STOPPED);
    }



    // ******************************************************************
    // STOPWATCH TIMER CONTROL - START
    // ******************************************************************

    void getElapsedAndLapSeconds(double[] elapsedSecs, double[] lapSecs)
    {
            // Example: start 5000, last lap 8000, now 9500 gives 4.5 elapsed and 1.5 lap seconds.
            long currentTime = SystemClock.elapsedRealtime();

            elapsedSecs[0] = (currentTime - mStartTime) / getTicksPerSecond();
            lapSecs[0] = (currentTime - mLastLap) / getTicksPerSecond();
    }

    double elapsedSeconds()
    {
            // Reads the clock in any state, so it keeps growing while paused; lastElapsedSeconds
            // gives the frozen value.
            long currentTime = SystemClock.elapsedRealtime();
            return (currentTime - mStartTime) / getTicksPerSecond();
    }

    double lastElapsedSeconds()
    {
            double diff = 0.0;

            // Frozen value for a paused stopwatch; any other state yields 0.
            if(mState == STOPWATCH_STATE_PAUSED)
            {
                    diff = mPauseTime - mStartTime;
                    diff /= getTicksPerSecond();
            }

            return diff;
    }

    double getLapSeconds()
    {
            long currentTime = SystemClock.elapsedRealtime();
            return (currentTime - mLastLap) / getTicksPerSecond();
    }

    double getLastLapSeconds()
    {
            double diff = 0.0;

            if(mState == STOPWATCH_STATE_PAUSED)
            {
                    diff = mPauseTime - mLastLap;
                    diff /= getTicksPerSecond();
            }

            return diff;
    }


    // ******************************************************************
    // STOPWATCH TIMER CONTROL - END
    // ******************************************************************


    // ******************************************************************
    // SPLIT TIMING - START
    // ******************************************************************

    void split()
    {
            // Splits record cumulative time: started at 1000, splits at 3000 and 6000 store 2000
            // and 5000. When not running nothing is stored and only a log line is written.
            if(mState == STOPWATCH_STATE_RUNNING)
            {
                    long currentTime = SystemClock.elapsedRealtime();
                    mSplitDataList.add(currentTime - mStartTime);
            }
            else
                Log.i(tag, "split: FAIL. Timer is not running.");
    }

    double getSplitAtIndex(int index)
    {
            double dur;

            // ArrayList.get throws for an index outside 0 to getSplitCount() - 1.
            long pSpan = mSplitDataList.get(index);
            dur = pSpan / getTicksPerSecond();

            return dur;
    }

    double getLastSplit()
    {
            double dur = 0.0;

            int index = mSplitDataList.size() - 1;
            // An empty list yields 0.0 rather than an exception.
            if(index < 0)
                    return dur;

            long pSpan = mSplitDataList.get(index);
            dur = pSpan / getTicksPerSecond();

            return dur;
    }

    int getSplitCount()
    {
            return mSplitDataList.size();
    }

    ArrayList<Long> getSplitData()
    {
            // Hands out the list itself, so changes by the caller alter the stopwatch's splits and
            // what gets saved.
            return mSplitDataList;
    }


    //******************************************************************
    // SPLIT TIMING - END
    //******************************************************************




    //******************************************************************
    // LAPING - START
    //******************************************************************

    void lap()
    {
            if(mState == STOPWATCH_STATE_RUNNING)
            {
                    long currentTime = SystemClock.elapsedRealtime();
                    // Each lap stores its own length and then moves the reference: started at
                    // 1000, laps at 3000 and 6000 store 2000 and 3000, leaving mLastLap at 6000.
                    mLapDataList.add(currentTime - mLastLap);
                            
                    mLastLap = currentTime;
            }
            else
                Log.i(tag, "lap: FAIL. Timer is not running.");
    }

    double getLapAtIndex(int index)
    {
            double dur;

            long pSpan = mLapDataList.get(index);
            dur = pSpan / getTicksPerSecond();

            return dur;
    }

    double getLastLap()
    {
            double dur = 0.0;

            int index = mLapDataList.size() - 1;
            if(index < 0)
                    return dur;

            long pSpan = mLapDataList.get(index);
            dur = pSpan / getTicksPerSecond();

            return dur;
    }

    int getLapCount()
    {
            return mLapDataList.size();
    }

    ArrayList<Long> getLapData()
    {
            return mLapDataList;
    }


    //******************************************************************
    // LAPING - END
    //******************************************************************

    void reset()
    {
            // Full reset: also clears mPauseTime and both lists, unlike stop.
            mStartTime  = 0;
            mLastLap    = 0;
            mPauseTime  = 0;
            mState      = STOPWATCH_STATE_STOPPED;
            mPollTimer.stop();
            mSplitDataList.clear();
            mLapDataList.clear();
    }


    void preRelease()
    {
            reset();
            mPollTimer.stop();
    }

    void saveLastSession(Context context)
    {
        try
        {
            // Record layout: state int, longs for start, pause and last lap, then for each
            // wall-clock point a presence flag and its millis, then split count and splits, then
            // lap count and laps; loadLastSession reads in exactly this order, so both must change
            // together.
            DataOutputStream file = new DataOutputStream(context.openFileOutput("stopwatch.sav", Context.MODE_PRIVATE));

            file.writeInt(mState);
            file.writeLong(mStartTime);
            file.writeLong(mPauseTime);
            file.writeLong(mLastLap);

            if(mStartPoint != null)
            {
                file.writeBoolean(true);
                file.writeLong(mStartPoint.toMillis(true));
            }
            else
                file.writeBoolean(false);

            if(mEndPoint != null)
            {
                file.writeBoolean(true);
                file.writeLong(mEndPoint.toMillis(true));
            }
            else
                file.writeBoolean(false);

            int size = mSplitDataList.size();
            file.writeInt(size);
            for(int i = 0; i < size; i++)
                file.writeLong(mSplitDataList.get(i));

            size = mLapDataList.size();
            file.writeInt(size);
            for(int i = 0; i < size; i++)
                file.writeLong(mLapDataList.get(i));

            file.close();
            Log.i(tag, "Write stopwatch object to file succeeded!");
        }
        catch(IOException e)
        {
            Log.i(tag, "Write stopwatch object to file failed...\n" + e);
        }
    }

    void loadLastSession(Context context)
    {
        // Lists are emptied first so loaded entries replace the current ones instead of appending;
        // the tick values are restored unchanged.
        mSplitDataList.clear();
        mLapDataList.clear();
        DataInputStream file = null;
        try
        {
            file = new DataInputStream(context.openFileInput("stopwatch.sav"));

            mState      = file.readInt();
            mStartTime  = file.readLong();
            mPauseTime  = file.readLong();
            mLastLap    = file.readLong();

            // A false flag restores the point as null, so getStartPoint and getEndPoint can return
            // null after a load.
            if(file.readBoolean())
            {
                mStartPoint = new Time();
                mStartPoint.set(file.readLong());
            }
            else
                mStartPoint = null;

            if(file.readBoolean())
            {
                mEndPoint = new Time();
                mEndPoint.set(file.readLong());
            }
            else
                mEndPoint = null;


            int size = file.readInt();
            for(int i = 0; i < size; i++)
                mSplitDataList.add(file.readLong());

            size = file.readInt();
            for(int i = 0; i < size; i++)
                mLapDataList.add(file.readLong());

            file.close();
            Log.i(tag, "Read stopwatch object from file succeeded!");
        }
        catch(IOException e)
        {
            Log.i(tag, "Read stopwatch object from file failed...\n" + e);
            // Closes the stream on the failure path; an error while closing is ignored.
            try
            {
                if(file != null)
                    file.close();
            }
            catch(IOException closeError)
            {
            }
        }
    }

    /**
     * Finds the shortest lap after rounding each to hundredths and returns every index that ties
     * it, with the value in value[0]. Example: laps 1.234, 1.231 and 2.0 s round to 1.23, 1.23 and
     * 2.00, giving 1.23 and indexes [0, 1]. No laps sets value[0] to 0.0 and returns null.
     */
    ArrayList<Integer> lapMinIndexWithValueN(double[] value)
    {
        if(mLapDataList.size() != 0)
        {
            ArrayList<Integer> indexes = null;

            value[0] = Double.MAX_VALUE;

            // Find minimum
            for(int i = 0; i < mLapDataList.size(); i++)
            {
                double tempVal = getLapAtIndex(i);

                // Both passes round the same way, so the equality test in the second pass compares
                // identical results.
                tempVal = roundDoubleToDecimal(tempVal, 2);
                if(tempVal < value[0])
                    value[0] = tempVal;
            }

            // Find indexes that have that minimum value
            indexes = new ArrayList<Integer>();
            for(int i = 0; i < mLapDataList.size(); i++)
            {
                double tempVal = getLapAtIndex(i);

                tempVal = roundDoubleToDecimal(tempVal, 2);
                if(tempVal == value[0])
                    indexes.add(i);
            }

            return indexes;
        }
        else
        {
            value[0] = 0.0;
            return null;
        }
    }


    /**
     * Mirror of lapMinIndexWithValueN for the longest lap; -Double.MAX_VALUE starts the search
     * below any lap.
     */
    ArrayList<Integer> lapMaxIndexWithValueN(double[] value)
    {
        if(mLapDataList.size() != 0)
        {
            ArrayList<Integer> indexes = null;

            value[0] = -Double.MAX_VALUE;

            // Find maximum
            for(int i = 0; i < mLapDataList.size(); i++)
            {
                double tempVal = getLapAtIndex(i);
                tempVal = roundDoubleToDecimal(tempVal, 2);  // round to two decimals so equal laps compare equal
                if(tempVal > value[0])
                    value[0] = tempVal;
            }

            // Find indexes that have that maximum value
            indexes = new ArrayList<Integer>();
            for(int i = 0; i < mLapDataList.size(); i++)
            {
                double tempVal = getLapAtIndex(i);

                tempVal = roundDoubleToDecimal(tempVal, 2);
                if(tempVal == value[0])
                    indexes.add(i);
            }

            return indexes;
        }
        else
        {
            value[0] = 0.0;
            return null;
        }
    }

    double lapMin()
    {
        // Works on raw milliseconds without rounding; Collections.min throws
        // NoSuchElementException on an empty list, so at least one lap is required.
        long min = Collections.min(mLapDataList);
        return min / getTicksPerSecond();
    }

    double lapMax()
    {
        long max = Collections.max(mLapDataList);
        return max / getTicksPerSecond();
    }

    /**
     * Averages the rounded lap values: 1.234 and 2.006 round to 1.23 and 2.01, averaging 1.62. No
     * laps yields 0.0.
     */
    double lapAverage()
    {
        if(mLapDataList.size() != 0)
        {
            double acc = 0.0;
            for(int i = 0; i < mLapDataList.size(); i++)
            {
                double tempVal = getLapAtIndex(i);
                tempVal = roundDoubleToDecimal(tempVal, 2);
                acc += tempVal;
            }

            return acc / mLapDataList.size();
        }
        else
            return 0.0;
    }

    /**
     * Uses the unrounded lapMax and lapMin, so like them it needs at least one lap.
     */
    double lapSpan()
    {
        return Math.abs(lapMax() - lapMin());
    }

    //******************************************************************
    // LAP STATS - END
    //******************************************************************

    double getTicksPerSecond()
    {
            // Clock readings are in milliseconds, so every tick-to-seconds division uses 1000.
            return 1000.0;
    }

    /************************************************************
     * Set and Get
     ************************************************************/
    void setState(int st)
    {
            // Changes the state value only; the poll timer is neither started nor stopped.
            mState = st;
    }

    int getState()
    {
            return mState;
    }

    long getStartTime()
    {
            return mStartTime;
    }

    long getPauseTime()
    {
            return mPauseTime;
    }

    Time getStartPoint()
    {
            return mStartPoint;
    }

    Time getEndPoint()
    {
            return mEndPoint;
    }

    /**
     * Replaces any earlier listener; passing null turns events off.
     */
    public void setStopwatchEventListener(OnStopwatchEventListener listener)
    {
        this.mListener = listener;
    }
    /************************************************************
     * Set and Get
     ************************************************************/
}
