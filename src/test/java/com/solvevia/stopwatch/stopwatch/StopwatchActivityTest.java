/*
 * Drives the whole stopwatch screen in Robolectric. launch builds StopwatchActivity from the
 * manifest's launcher intent, and the helpers click views by their Define ids, move the paused
 * main looper and read state back through package-visible fields or, for private ones, through
 * reflection. Tests check the LED texts, the button bitmaps and enabled states, the list rows, the
 * mail intent and its text, the settings and the retained session in the default shared
 * preferences, the sound pool and the ad banner.
 */
package com.solvevia.stopwatch.stopwatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.solvevia.common_sources.IntroMultiMeasuresActivity;
import com.solvevia.stopwatch.MainApplication;
import com.solvevia.stopwatch.R;
import com.solvevia.stopwatch.settings.SettingsActivity;
import com.solvevia.stopwatch.utilities.SoundUtility;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StopwatchActivityTest
{
    /**
     * Kept from the last launch, so a test can pause, stop and destroy that activity before
     * launching again.
     */
    ActivityController<StopwatchActivity> controller;
    StopwatchActivity activity;

    // Frames come at once, so a layout pass never holds the 10 ms polls back behind its barrier.
    @Before
    public void setUp()
    {
        ShadowChoreographer.setFrameDelay(Duration.ZERO);
    }

    @After
    public void tearDown()
    {
        // mIsPremium is static on the application class; without this reset it would carry into
        // the next test.
        MainApplication.mIsPremium = false;
    }

    // Launched from the manifest's launcher intent, laid out and idle.
    StopwatchActivity launch()
    {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Fails at once if the manifest's launcher is not the stopwatch screen.
        assertEquals(StopwatchActivity.class.getName(), launch.getComponent().getClassName());
        controller = Robolectric.buildActivity(StopwatchActivity.class, launch).setup();
        activity = controller.get();
        // advance(0) runs what is already due, such as work posted during setup, without moving
        // the clock.
        advance(0);
        return activity;
    }

    static void advance(long ms)
    {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    void click(int id)
    {
        // performClick returns false when no click listener ran, so this also checks that the
        // button has one.
        assertTrue(activity.findViewById(id).performClick());
        advance(0);
    }

    // Clicks the button and builds the activity that it started, after checking its class.
    <T extends Activity> T openedBy(int buttonId, Class<T> activityClass)
    {
        click(buttonId);
        // Robolectric only records the started intent, so the target is built here by hand with
        // setup().
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(activityClass.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(activityClass, intent).setup().get();
    }

    /**
     * Each helper clicks a view found by the Define id that the activity gives it while building
     * the screen.
     */
    void clickStartStop()      { click(StopwatchActivity.Define.BUTTON_START_STOP); }
    void clickLapSplitReset()  { click(StopwatchActivity.Define.BUTTON_LAP_SPLIT_RESET); }
    void clickMode()           { click(StopwatchActivity.Define.BUTTON_SWITCH_MODE); }

    String led()      { return activity.mLEDView.getText().toString(); }
    String smallLed() { return activity.mSmallLEDView.getText().toString(); }
    String row(int i) { return activity.mListDataAdapter.getItem(i); }
    /**
     * mLabel is private, so it is read by reflection; the other views are package-visible fields.
     */
    TextView labelView() { return ReflectionHelpers.getField(activity, "mLabel"); }
    String label()    { return labelView().getText().toString(); }
    int ledBlue()     { return activity.getResources().getColor(R.color.LED_BLUE); }

    Bitmap shown(View button)
    {
        // SPButton's private bitmap tells which face the button shows; tests compare it by
        // identity with a resource bitmap.
        return ReflectionHelpers.getField(button, "mBitmap");
    }

    Bitmap drawable(int resId)
    {
        return ((BitmapDrawable)activity.getResources().getDrawable(resId)).getBitmap();
    }

    void assertRowsEmpty()
    {
        // The adapter pads the list with blank rows, so empty here means all rows blank, and at
        // least one row must exist.
        assertTrue(activity.mListDataAdapter.getCount() > 0);
        for(int i = 0; i < activity.mListDataAdapter.getCount(); i++)
            assertEquals("", row(i));
    }

    ShadowSoundPool sounds()
    {
        // The pool loaded at application start; its shadow records which resources were played.
        return shadowOf((android.media.SoundPool)ReflectionHelpers.getField(SoundUtility.getInstance(), "mSoundPool"));
    }

    // On a denser screen: dimensions are set as pixels, so text is not scaled twice
    @Test
    @Config(qualifiers = "hdpi")
    public void launchShowsTheWholeScreen()
    {
        launch();
        // The manifest's application class runs in tests too, so its onCreate has loaded the
        // sounds.
        assertTrue(RuntimeEnvironment.getApplication() instanceof MainApplication);
        // A fresh install starts in split mode.
        assertEquals("Split Mode", label());
        for(int id : new int[] { StopwatchActivity.Define.BUTTON_INFO, StopwatchActivity.Define.BUTTON_UPGRADE,
                StopwatchActivity.Define.BUTTON_START_STOP, StopwatchActivity.Define.BUTTON_EMAIL,
                StopwatchActivity.Define.BUTTON_LAP_SPLIT_RESET, StopwatchActivity.Define.BUTTON_SWITCH_MODE })
        {
            View button = activity.findViewById(id);
            assertTrue(button.isShown());
            assertTrue(button.getWidth() > 0 && button.getHeight() > 0);
        }
        assertSame(drawable(R.drawable.stopwatch_button_start), shown(activity.mStartStopButton));
        assertEquals("00:00:00.00", led());
        assertEquals("00:00:00.00", smallLed());
        assertEquals(ledBlue(), activity.mLEDView.getCurrentTextColor());
        // In split mode the small LED is off, so its colour is not the lit blue.
        assertFalse(ledBlue() == activity.mSmallLEDView.getCurrentTextColor());
        assertRowsEmpty();
        assertEquals(activity.getResources().getDimension(R.dimen.LED_SCREEN_OUTPUT_FONT_SIZE), labelView().getTextSize(), 0.01);
        // The list view's first child is a row layout, and that row's first child is its text
        // view.
        ViewGroup firstRow = (ViewGroup)((ViewGroup)ReflectionHelpers.getField(activity, "mListView")).getChildAt(0);
        assertEquals(activity.getResources().getDimension(R.dimen.STOPWATCH_TABLELAYOUT_FONT_SIZE), ((TextView)firstRow.getChildAt(0)).getTextSize(), 0.01);
    }

    @Test
    public void startPauseAndResumeLeaveThePauseOut()
    {
        launch();
        clickStartStop();
        advance(1500);
        // 1500 ms of running shows 1.50 s; the button now shows its pause face, and mail and mode
        // switching are disabled while the watch runs.
        assertEquals("00:00:01.50", led());
        assertSame(drawable(R.drawable.stopwatch_button_pause), shown(activity.mStartStopButton));
        assertFalse(activity.mMailButton.isEnabled());
        assertFalse(activity.mSwitchModeButton.isEnabled());

        clickStartStop();
        // Paused for 3000 ms, the LED holds 1.50; the third click resumes, so 500 ms more gives
        // 2.00 rather than 5.00.
        advance(3000);
        assertEquals("00:00:01.50", led());
        assertSame(drawable(R.drawable.stopwatch_button_start), shown(activity.mStartStopButton));
        assertTrue(activity.mMailButton.isEnabled());

        clickStartStop();
        advance(500);
        assertEquals("00:00:02.00", led());
    }

    @Test
    public void splitListsCumulativeTimesNewestFirst()
    {
        launch();
        clickStartStop();
        // In split mode the second button shows its split face once the watch runs.
        assertSame(drawable(R.drawable.stopwatch_button_split), shown(activity.mLapSplitResetButton));
        advance(1230);
        clickLapSplitReset();
        advance(1000);
        clickLapSplitReset();
        // Rows show cumulative times, newest first: 1230 ms, then 1230 + 1000 = 2230 ms, shown as
        // 02.23.
        assertEquals("Split 02  -  00 : 00 : 02.23", row(0));
        assertEquals("Split 01  -  00 : 00 : 01.23", row(1));
        assertEquals(2, activity.mStopwatch.getSplitCount());
    }

    @Test
    public void lapListsTimeSincePreviousLapAndSmallLedRunsTheLap()
    {
        launch();
        // The mode changes before the start, because the mode button is disabled while the watch
        // runs.
        clickMode();
        clickStartStop();
        assertSame(drawable(R.drawable.stopwatch_button_lap), shown(activity.mLapSplitResetButton));
        advance(1000);
        clickLapSplitReset();
        advance(500);
        clickLapSplitReset();
        advance(250);
        assertEquals("Lap 02  -  00 : 00 : 00.50", row(0));
        assertEquals("Lap 01  -  00 : 00 : 01.00", row(1));
        // 1000 + 500 + 250 = 1750 ms in all, while the small LED, lit in lap mode, shows the 250
        // ms since the last lap.
        assertEquals("00:00:01.75", led());
        assertEquals("00:00:00.25", smallLed());
        assertEquals(ledBlue(), activity.mSmallLEDView.getCurrentTextColor());
    }

    @Test
    public void resetClearsEverythingUntilTheNextStart()
    {
        launch();
        clickStartStop();
        advance(700);
        clickLapSplitReset();
        // A split at 700 ms gives reset something to clear; this second click pauses the watch,
        // which turns the button into reset.
        clickStartStop();
        assertSame(drawable(R.drawable.stopwatch_button_reset), shown(activity.mLapSplitResetButton));
        clickLapSplitReset();
        assertEquals(0, activity.mStopwatch.getSplitCount());
        assertEquals("00:00:00.00", led());
        assertEquals("00:00:00.00", smallLed());
        assertFalse(activity.mLapSplitResetButton.isEnabled());
        assertRowsEmpty();

        clickStartStop();
        assertTrue(activity.mLapSplitResetButton.isEnabled());
    }

    @Test
    public void switchModeFlipsSavesAndRebuildsTheListOldestFirst()
    {
        launch();
        clickStartStop();
        advance(1000);
        clickLapSplitReset();
        advance(1000);
        clickLapSplitReset();
        // Neither the button nor the label switches while running
        click(StopwatchActivity.Define.TITLE_SWITCH_MODE);
        assertEquals("Split Mode", label());
        // Paused, so the mode button is enabled again.
        clickStartStop();

        clickMode();
        assertEquals("Lap Mode", label());
        // The mode is kept in the default shared preferences under this key, with false meaning
        // lap mode and true the default when unset.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("SETTINGS_STOPWATCH_SPLIT_MODE_KEY", true));
        assertEquals(ledBlue(), activity.mSmallLEDView.getCurrentTextColor());
        // No laps were taken, so lap mode shows only blank rows.
        assertRowsEmpty();

        // The title view switches the mode too, now that the watch is paused.
        click(StopwatchActivity.Define.TITLE_SWITCH_MODE);
        assertEquals("Split Mode", label());
        assertFalse(ledBlue() == activity.mSmallLEDView.getCurrentTextColor());
        // Added oldest first, each on top: the newest ends on top as while recording
        assertEquals("Split 02  -  00 : 00 : 02.00", row(0));
        assertEquals("Split 01  -  00 : 00 : 01.00", row(1));
    }

    @Test
    public void mailOffersAComposerWithTheLapData()
    {
        launch();
        clickMode();
        clickStartStop();
        advance(1000);
        clickLapSplitReset();
        advance(2000);
        clickLapSplitReset();
        clickStartStop();
        // Mail is enabled again once the watch is paused.
        click(StopwatchActivity.Define.BUTTON_EMAIL);

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the actual mail intent in EXTRA_INTENT.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // The data is the bare mailto: scheme, with no recipient filled in.
        assertEquals("mailto:", mail.getDataString());
        assertEquals("Stopwatch - Lap data", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        String body = mail.getStringExtra(Intent.EXTRA_TEXT);
        assertEquals(activity.formatMailMessage(), body);
        assertTrue(body.startsWith("Start: "));
        // Laps of 1000 and 2000 ms, newest first, followed by the stop time line.
        assertTrue(body.contains("Lap 02  -  00 : 00 : 02.00\nLap 01  -  00 : 00 : 01.00\nStop: "));
        // The fastest lap, 1.00 s, is named by its number.
        assertTrue(body.contains("Fastest Lap Time: 00:00:01.00 (Lap 01)\n"));
    }

    // The statistics in lap mode, ties listed; split mode and an empty watch
    @Test
    public void mailMessageStatisticsAndEmptyBody()
    {
        launch();
        // An unstarted watch gives an empty body in either mode.
        assertEquals("", activity.formatMailMessage());
        clickMode();
        assertEquals("", activity.formatMailMessage());
        // Laps are added straight to the watch's list, without running it, to get exact
        // millisecond values.
        activity.mStopwatch.getLapData().add(1231L);
        activity.mStopwatch.getLapData().add(2500L);
        activity.mStopwatch.getLapData().add(1234L);
        String body = activity.formatMailMessage();
        assertTrue(body.contains("Lap 03  -  00 : 00 : 01.23\nLap 02  -  00 : 00 : 02.50\nLap 01  -  00 : 00 : 01.23\n"));
        // Average of the rounded laps (1.23 + 2.50 + 1.23) / 3 = 1.653, shown as 1.65; 1231 and
        // 1234 both round to 1.23 and tie for fastest, listed as laps 01 and 03; span 2500 - 1231
        // = 1269 ms, shown as 1.27.
        assertTrue(body.endsWith("\nAverage Lap Time: 00:00:01.65\n"
                + "Fastest Lap Time: 00:00:01.23 (Lap 01, 03)\n"
                + "Slowest Lap Time: 00:00:02.50 (Lap 02)\n"
                + "Span Time: 00:00:01.27\n"));

        clickMode();
        // Back in split mode the body lists the splits and leaves out the lap statistics.
        activity.mStopwatch.getSplitData().add(1500L);
        body = activity.formatMailMessage();
        assertTrue(body.contains("Split 01  -  00 : 00 : 01.50\nStop: "));
        assertFalse(body.contains("Average"));
    }

    @Test
    public void settingsOpenWithBothSwitchesOnAndTheScreenReadsThem()
    {
        launch();
        SettingsActivity settings = openedBy(StopwatchActivity.Define.BUTTON_INFO, SettingsActivity.class);
        // The keys are found in the settings activity's preference tree, so they must match those
        // in the settings XML.
        CheckBoxPreference sound = (CheckBoxPreference)settings.findPreference("SETTINGS_GENERAL_SOUNDFX_KEY");
        CheckBoxPreference retain = (CheckBoxPreference)settings.findPreference("SETTINGS_STOPWATCH_RETAIN_ENABLED_KEY");
        assertTrue(sound.isChecked());
        assertTrue(retain.isChecked());

        // Unchecking writes false to the shared preferences, and the next click on the main screen
        // reads it and plays nothing.
        sound.setChecked(false);
        // Clears the sound that the info click played, so only the start click counts.
        sounds().clearPlayed();
        clickStartStop();
        assertFalse(sounds().wasResourcePlayed(R.raw.sound_click_stopwatch));
    }

    @Test
    public void buttonsPlayTheirSounds()
    {
        launch();
        clickStartStop();
        // Start and stop plays the stopwatch click; other buttons, such as upgrade, play the
        // general one.
        assertTrue(sounds().wasResourcePlayed(R.raw.sound_click_stopwatch));
        assertFalse(sounds().wasResourcePlayed(R.raw.sound_click_general));
        click(StopwatchActivity.Define.BUTTON_UPGRADE);
        assertTrue(sounds().wasResourcePlayed(R.raw.sound_click_general));
    }

    @Test
    public void lastSessionComesBackAndKeepsCounting()
    {
        launch();
        clickStartStop();
        advance(2000);
        clickLapSplitReset();
        // Tearing the activity down saves the session; then 1000 ms pass while no activity exists.
        controller.pause().stop().destroy();
        advance(1000);

        launch();
        assertTrue(activity.mStopwatch.isRunning());
        assertEquals("Split 01  -  00 : 00 : 02.00", row(0));
        advance(500);
        // The watch kept counting through the gap: 2000 + 1000 + 500 = 3500 ms.
        assertEquals("00:00:03.50", led());

        clickStartStop();
        controller.pause().stop().destroy();
        launch();
        assertTrue(activity.mStopwatch.isPaused());
        // A paused session comes back paused, showing the same time.
        assertEquals("00:00:03.50", led());
    }

    // With the setting off, a fresh watch
    @Test
    public void sessionIsNotRestoredWithRetainOff()
    {
        launch();
        clickStartStop();
        advance(2000);
        clickLapSplitReset();
        controller.pause().stop().destroy();
        // commit writes at once, so the next launch sees retain switched off.
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putBoolean("SETTINGS_STOPWATCH_RETAIN_ENABLED_KEY", false).commit();

        launch();
        // Nothing is restored: the watch is stopped with no splits and the list is blank.
        assertTrue(activity.mStopwatch.isStopped());
        assertEquals(0, activity.mStopwatch.getSplitCount());
        assertRowsEmpty();
    }

    @Test
    public void upgradeOpensTheIntroAndIsGoneForPremiumUsers()
    {
        launch();
        IntroMultiMeasuresActivity intro = openedBy(StopwatchActivity.Define.BUTTON_UPGRADE, IntroMultiMeasuresActivity.class);
        // The intro screen's content view holds just the one TextView.
        ViewGroup content = intro.findViewById(android.R.id.content);
        assertEquals(intro.getString(R.string.IDS_UPGRADE_INTRO),
                ((TextView)content.getChildAt(0)).getText().toString());

        MainApplication.mIsPremium = true;
        // The relaunch reads the flag while building the screen, so the upgrade button is gone.
        launch();
        assertEquals(View.GONE, activity.findViewById(StopwatchActivity.Define.BUTTON_UPGRADE).getVisibility());
    }

    @Test
    public void adBannerSitsBelowTheScreenForFreeUsersOnly()
    {
        launch();
        // 999 is the id that the activity gives the banner.
        AdView ad = (AdView)activity.findViewById(999);
        assertNotNull(ad);
        View root = (View)ad.getParent();
        View ui = (View)activity.mLEDView.getParent();
        // The banner's bottom meets the root's bottom, and the layer holding the LED ends at or
        // above the banner's top.
        assertEquals(root.getHeight(), ad.getBottom());
        assertTrue(ad.getHeight() > 0);
        assertTrue(ui.getTop() >= 0);
        assertTrue(ui.getBottom() <= ad.getTop());
        // The UI layer is shrunk by the banner's height, measured before the first layout
        assertEquals(activity.getResources().getDisplayMetrics().heightPixels - ad.getHeight(), ui.getLayoutParams().height);

        MainApplication.mIsPremium = true;
        // A premium launch adds no banner at all.
        launch();
        assertNull(activity.findViewById(999));
    }

    // No network, no banner
    @Test
    public void adBannerIsNotAddedWithoutNetwork()
    {
        Context app = RuntimeEnvironment.getApplication();
        // A null active network makes the connectivity check report no connection before the
        // launch.
        shadowOf((ConnectivityManager)app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        launch();
        assertNull(activity.findViewById(999));
    }
}
