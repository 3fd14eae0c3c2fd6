/*
 * Tests CStopwatch on its own over Robolectric's paused main looper. Each test builds and inits a
 * fresh watch, records every elapsed and lap pair that the listener reports, and moves the fake
 * clock with advance, which also runs the watch's posted polls. The assertions check the events,
 * the split and lap lists in milliseconds, the lap statistics, the saved session and the time
 * formatter.
 */
package com.solvevia.stopwatch.stopwatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CStopwatchTest
{
    CStopwatch watch;
    ArrayList<double[]> events = new ArrayList<double[]>();

    @Before
    public void setUp()
    {
        watch = new CStopwatch();
        watch.init();
        watch.setStopwatchEventListener(new CStopwatch.OnStopwatchEventListener() {
            @Override
            public void onStopwatchEvent(double elapsedSeconds, double lapSeconds) {
                events.add(new double[] { elapsedSeconds, lapSeconds });
            }
        });
    }

    static void advance(long ms)
    {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    double[] lastEvent()
    {
        return events.get(events.size() - 1);
    }

    @Test
    public void pausedTimeIsLeftOutOfElapsedAndLap()
    {
        watch.start();
        advance(1000);
        watch.lap();
        advance(400);
        watch.pause();
        assertEquals(1.4, lastEvent()[0], 1e-9);
        assertEquals(0.4, lastEvent()[1], 1e-9);
        int count = events.size();
        // The pause must stop polling: 5000 ms go by without a single new event.
        advance(5000);
        assertEquals(count, events.size());
        watch.resume();
        advance(100);
        // 100 ms after resume: 1.4 + 0.1 = 1.5 elapsed and 0.4 + 0.1 = 0.5 lap, so the paused time
        // counts toward neither.
        assertEquals(1.5, lastEvent()[0], 1e-9);
        assertEquals(0.5, lastEvent()[1], 1e-9);
    }

    @Test
    public void splitsAreCumulativeAndLapsSinceThePreviousLap()
    {
        watch.split();
        watch.lap();
        assertEquals(0, watch.getSplitCount() + watch.getLapCount());
        watch.start();
        advance(1000);
        watch.split();
        watch.lap();
        advance(2500);
        watch.split();
        watch.lap();
        // Splits hold times from the start, 1000 and 3500 ms; laps hold each interval, 1000 and
        // then 3500 - 1000 = 2500.
        assertEquals(Arrays.asList(1000L, 3500L), watch.getSplitData());
        assertEquals(Arrays.asList(1000L, 2500L), watch.getLapData());
        assertEquals(3.5, watch.getLastSplit(), 1e-9);
        assertEquals(2.5, watch.getLastLap(), 1e-9);
    }

    @Test
    public void lapStatisticsRoundBeforeComparing()
    {
        // The method writes its value into value[0]; with no laps it returns null and leaves the
        // 0.
        double[] value = { 0 };
        assertNull(watch.lapMinIndexWithValueN(value));
        assertEquals(0.0, value[0], 0);
        assertEquals(0.0, watch.lapAverage(), 0);

        // 1234 and 1231 ms both round to 1.23 s and tie as fastest at indexes 0 and 2; 2346 and
        // 2349 both round to 2.35 s at 1 and 3.
        watch.getLapData().addAll(Arrays.asList(1234L, 2346L, 1231L, 2349L));
        assertEquals(Arrays.asList(0, 2), watch.lapMinIndexWithValueN(value));
        assertEquals(1.23, value[0], 0);
        assertEquals(Arrays.asList(1, 3), watch.lapMaxIndexWithValueN(value));
        assertEquals(2.35, value[0], 0);
        assertEquals((1.23 + 2.35 + 1.23 + 2.35) / 4, watch.lapAverage(), 1e-9);
        // The span uses the raw extremes: 2349 - 1231 ms = 1.118 s, not the rounded 2.35 - 1.23.
        assertEquals(1.118, watch.lapSpan(), 1e-9);
    }

    @Test
    public void restartsAfterOneHundredHoursAndKeepsOnePollSchedule()
    {
        watch.start();
        advance(50);
        // Moving the start time back 100 hours makes the next poll see elapsed past the limit; the
        // watch restarts from zero and keeps running.
        watch.mStartTime -= 100L * 3600 * 1000;
        advance(10);
        assertEquals(0.0, lastEvent()[0], 0);
        assertTrue(watch.isRunning());
        events.clear();
        // Ten events in 100 ms means one poll every 10 ms and no second schedule added by the
        // restart; the last reads 0.1 s.
        advance(100);
        assertEquals(10, events.size());
        assertEquals(0.1, lastEvent()[0], 1e-9);
    }

    @Test
    public void savedSessionIsReadBack()
    {
        watch.start();
        advance(1000);
        watch.split();
        watch.lap();
        advance(500);
        watch.pause();
        watch.saveLastSession(RuntimeEnvironment.getApplication());

        CStopwatch restored = new CStopwatch();
        restored.init();
        restored.loadLastSession(RuntimeEnvironment.getApplication());
        assertTrue(restored.isPaused());
        assertEquals(watch.getSplitData(), restored.getSplitData());
        assertEquals(watch.getLapData(), restored.getLapData());
        assertEquals(1.5, restored.lastElapsedSeconds(), 1e-9);
        assertEquals(0.5, restored.getLastLapSeconds(), 1e-9);
        assertEquals(watch.getStartPoint().toMillis(true), restored.getStartPoint().toMillis(true));
    }

    @Test
    public void timesReadAsHoursMinutesSecondsAndHundredths()
    {
        assertEquals("01:02:05.46", CStopwatch.doubleToStringWithSep(3725.456, ":"));
        assertEquals("00 : 00 : 02.00", CStopwatch.doubleToStringWithSep(1.996, " : "));
        // 59.999 rounds up to 60.00 and carries into the minutes instead of showing 60 seconds.
        assertEquals("00:01:00.00", CStopwatch.doubleToStringWithSep(59.999, ":"));
    }
}
