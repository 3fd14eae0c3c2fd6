/*
 * Runs a portrait stopwatch screen: it builds its whole view tree in code, drives a CStopwatch,
 * and mirrors that stopwatch's state onto two LED displays, four control buttons, a mode label and
 * a list of lap or split entries. onCreate first restores the stopwatch from the last session,
 * then builds the views from that restored state, and only then requests a banner ad, which is
 * inserted into the layout once it loads. Taps reach onClick, which dispatches by view id to
 * handlers; each handler changes the stopwatch and then refreshes button images, the label and the
 * list. The stopwatch calls back through onStopwatchEvent to update the LEDs. Whether entries are
 * splits or laps is stored in default shared preferences under one key that every handler rereads
 * and that the mode switch rewrites.
 */
package com.solvevia.stopwatch.stopwatch;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.nineoldandroids.view.ViewHelper;
import com.solvevia.common_sources.IntroMultiMeasuresActivity;
import com.solvevia.common_sources.custom_controls.SPButton;
import com.solvevia.common_sources.utilities.MiscUtility;
import com.solvevia.stopwatch.MainApplication;
import com.solvevia.stopwatch.R;
import com.solvevia.stopwatch.custom_controls.LEDView;
import com.solvevia.stopwatch.custom_controls.SPScale9ImageView;
import com.solvevia.stopwatch.settings.SettingsActivity;
import com.solvevia.stopwatch.utilities.ImageUtility;
import com.solvevia.stopwatch.utilities.SoundUtility;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Acts as the click listener for every button and for the header LED screen, and as the
 * stopwatch's event listener, so all UI reactions pass through this activity's own methods.
 */
@SuppressWarnings("unused")
public class StopwatchActivity
        extends Activity
        implements View.OnClickListener, CStopwatch.OnStopwatchEventListener {

    /**
     * View ids assigned in initSubviews that onClick switches on. Layout rules look views up by
     * id, so these values must stay distinct from each other and from the other ids used here:
     * 121, 122, 123, 999 and LED_PRIMARY + 1991 (which is 1999).
     */
    public class Define
    {
        public static final int BUTTON_UPGRADE               = 0;
        public static final int BUTTON_INFO                  = 2;
        public static final int BUTTON_START_STOP            = 3;
        public static final int BUTTON_LAP_SPLIT_RESET       = 4;
        public static final int BUTTON_EMAIL                 = 5;
        public static final int BUTTON_SWITCH_MODE           = 6;
        /**
         * Given to the LED screen in the header bar, not to a button. A tap on it toggles the mode
         * the same way as the mode button, but only while that button is enabled.
         */
        public static final int TITLE_SWITCH_MODE            = 7;
        /**
         * Id of the main LED view. The dot screen frame's id is derived from it as 8 + 1991 =
         * 1999.
         */
        public static final int LED_PRIMARY                  = 8;
    }

    /**
     * Used only as the log tag for taps on unknown ids in onClick.
     */
    final String tag = getClass().getSimpleName();

    /**
     * Created and possibly restored in loadLastSession before any view exists. Every handler reads
     * its running, paused or stopped state to decide what to do and which images to show.
     */
    CStopwatch   mStopwatch    = null;
    /**
     * Shows the total elapsed time. It is set from the restored session in initSubviews and then
     * from each onStopwatchEvent call.
     */
    LEDView      mLEDView      = null;
    /**
     * Shows the current lap time. It is turned off in split mode and on in lap mode, and it is
     * scaled to 40% once the first layout pass finishes.
     */
    LEDView      mSmallLEDView = null;
    SPButton     mStartStopButton    = null;
    SPButton     mMailButton         = null;
    SPButton     mLapSplitResetButton= null;
    SPButton     mSwitchModeButton   = null;
    SPButton     mInfoButton         = null;
    SPButton     mUpgradeButton      = null;


    private AdView mAdView;

    private RelativeLayout mMainLayout = null, mUiLayout = null;
    /**
     * mScreenHeight is the display height in pixels, read once in onCreate; it is the UI layer's
     * full height when no banner shows. mHeaderBarHeight is the height of the top bar holding the
     * info and upgrade buttons and the mode LED screen, and is computed in initSubviews.
     */
    private int mScreenHeight = 0, mHeaderBarHeight; //-- Variables for ad -----
    private SPScale9ImageView mLEDScreen = null;
    private TextView mLabel = null;
    private ListView mListView = null;
    /**
     * Holds the text rows shown in mListView. It is filled row by row in onLapSplitReset and
     * rebuilt in updateLapSplitData.
     */
    ListDataAdapter mListDataAdapter = null;


    //-------------------------------------------------------------------------
    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Locks portrait before the views are built, because the UI layer is later sized from the
        // fixed pixel height read below and is never recomputed.
        super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onCreate(savedInstanceState);
        //-- Must be called before initSubviews() --
        loadLastSession();

        DisplayMetrics displaymetrics = getResources().getDisplayMetrics();
        // Taken only once. showAd and hideAd both size the UI layer relative to this value.
        mScreenHeight = displaymetrics.heightPixels;

        //-- Create UI layers ---------------------------------------------------
        mMainLayout = new RelativeLayout(this);
        mMainLayout.setBackgroundColor(Color.WHITE);
        //-- Tiled canvas background ---
        Bitmap bitmap;
        // The cast assumes the resource decodes to a BitmapDrawable. A new drawable then wraps the
        // same bitmap so tiling can be set on it.
        bitmap = ( (BitmapDrawable)getResources().getDrawable(R.drawable.tile_canvas) ).getBitmap();
        BitmapDrawable tilebitmap = new BitmapDrawable( getResources(), bitmap );
        tilebitmap.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        // setBackground exists only from API 16 (JELLY_BEAN), so older versions fall back to the
        // deprecated setBackgroundDrawable.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) { mMainLayout.setBackgroundDrawable(tilebitmap); }
        else                            { mMainLayout.setBackground(tilebitmap);          }
        //-- Once laid out: shrink the small LED and pass the list height to the adapter
        mMainLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                // The listener removes itself on its first call, so the scaling and the height
                // handoff happen once, after the views have real sizes. The removal method was
                // renamed in API 16, which is why there are two branches.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                {
                    mMainLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
                else
                {
                    mMainLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
                // The pivot sits at the bottom centre, so the 0.4 scale shrinks the view toward
                // its bottom edge and it stays on the line its ALIGN_BOTTOM rule set. For example,
                // a 200x60 view gets pivot (100, 60) and draws about 80x24 on the same bottom
                // line. ViewHelper makes these calls work on API levels that lack View.setScaleX.
                ViewHelper.setPivotX(mSmallLEDView, mSmallLEDView.getWidth()/2);
                ViewHelper.setPivotY(mSmallLEDView, mSmallLEDView.getHeight());
                ViewHelper.setScaleX(mSmallLEDView, 0.4f);
                ViewHelper.setScaleY(mSmallLEDView, 0.4f);

                // The list's pixel height is known only after layout, which is why it is handed to
                // the adapter here and not in initSubviews.
                mListDataAdapter.setListViewHeight(mListView.getHeight());
            }
        });

        RelativeLayout.LayoutParams params =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT);
        setContentView(mMainLayout, params);


        initInfo();
        // initSubviews reads the stopwatch restored by loadLastSession. createAdView runs last
        // because the banner is only attached later, by showAd, under the layer built here.
        initSubviews();
        createAdView();
    }

    @Override
    protected void onDestroy() {
        // Saves the session on every destroy, whether or not the retain setting is on; that
        // setting is checked only when loading in loadLastSession. Saving happens before polling
        // is paused.
        mStopwatch.saveLastSession(this);
        mStopwatch.pausePolling();
        if ( mAdView != null ) {
            mAdView.destroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Keeps the banner's lifecycle in step with the activity's own: resume here, pause in
        // onPause, destroy in onDestroy.
        if ( mAdView != null ) {
            mAdView.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        if ( mAdView != null ) {
            mAdView.pause();
        }
    }

    /**
     * Always builds a fresh stopwatch, registers this activity as its listener and initialises it.
     * It then restores the saved session only when the retain setting is on, which defaults to
     * true. This must run before initSubviews, because that method reads the last elapsed time,
     * the last lap and the split and lap counts from mStopwatch.
     */
    void loadLastSession() {

        mStopwatch = new CStopwatch();
        mStopwatch.setStopwatchEventListener(this);
        mStopwatch.init();

        SharedPreferences sharePrefs = PreferenceManager.getDefaultSharedPreferences(this);
        boolean isEnabled = sharePrefs.getBoolean("SETTINGS_STOPWATCH_RETAIN_ENABLED_KEY", true);
        if ( isEnabled )
        {
            mStopwatch.loadLastSession(this);
            // Only a restored session that reports running is resumed. A paused or stopped session
            // is left as it was loaded.
            if ( mStopwatch.isRunning() ) {
                mStopwatch.resume();
            }
        }
    }

    void initInfo() {

    }


    //-------------------------------------------------------------------------
    @SuppressLint("NewApi")
    void initSubviews() {

        //-- Add UI layout ------------------------------------------------------
        mUiLayout = new RelativeLayout(this);
        // The UI layer gets an explicit pixel height instead of MATCH_PARENT, so showAd and hideAd
        // can shrink and restore it by exact amounts.
        RelativeLayout.LayoutParams uiLayoutParam =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                        mScreenHeight);
        // 999 is the id createAdView gives the banner. This rule puts the layer above the banner
        // once the banner is added to mMainLayout, and has no anchor until then.
        uiLayoutParam.addRule(RelativeLayout.ABOVE, 999);
        mUiLayout.setLayoutParams(uiLayoutParam);
        mMainLayout.addView(mUiLayout);

        //-- Set size and margin ------------------------------------------------
        int hButtonScreenMargin = (int)getResources().getDimension(R.dimen.HORZ_MARGIN_BTW_BUTTON_AND_SCREEN);
        int vButtonScreenMargin = (int)getResources().getDimension(R.dimen.VERT_MARGIN_BTW_BUTTON_AND_SCREEN);
        int hButtonButtonMargin = (int)getResources().getDimension(R.dimen.HORZ_MARGIN_BTW_BUTTONS);
        int frameMargin = (int)getResources().getDimension(R.dimen.STOPWATCH_VERT_MARGIN_BTW_DOTLEDSCREEN_AND_HEADER);

        //-- Info button ---
        Bitmap bitmap = ( (BitmapDrawable)getResources().getDrawable(R.drawable.button_info) ).getBitmap();
        // The header height is half the info bitmap plus the vertical margin above and below. For
        // example, an 88 px bitmap with an 8 px margin gives 44 + 16 = 60. The info button itself
        // is given the same half-height just below.
        mHeaderBarHeight = bitmap.getHeight()/2+vButtonScreenMargin*2;
        mInfoButton = new SPButton(this);
        mInfoButton.setId(Define.BUTTON_INFO);
        mInfoButton.setBackgroundBitmap(bitmap);
        mInfoButton.setOnClickListener(this);
        RelativeLayout.LayoutParams params =
                new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // Uses the same half-height that mHeaderBarHeight counts, so the button fits the bar
        // exactly with its margins.
        params.height = bitmap.getHeight()/2;
        params.setMargins(0, vButtonScreenMargin, hButtonScreenMargin, 0);
        mInfoButton.setLayoutParams(params);
        mUiLayout.addView(mInfoButton);


        //-- Upgrade button ---
        mUpgradeButton = new SPButton(this);
        mUpgradeButton.setId(Define.BUTTON_UPGRADE);
        bitmap = ( (BitmapDrawable)getResources().getDrawable(R.drawable.button_upgrade) ).getBitmap();
        mUpgradeButton.setBackgroundBitmap(bitmap);
        mUpgradeButton.setOnClickListener(this);
        RelativeLayout.LayoutParams upgradeParams =
            new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        upgradeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        // Sits immediately left of the info button, with a gap of one button-to-button margin.
        upgradeParams.addRule(RelativeLayout.LEFT_OF, mInfoButton.getId());
        upgradeParams.setMargins(0, vButtonScreenMargin, hButtonButtonMargin, 0);
        mUpgradeButton.setLayoutParams(upgradeParams);
        // Premium users never see this button. GONE also removes the space it would take.
        mUpgradeButton.setVisibility( MainApplication.mIsPremium ? View.GONE : View.VISIBLE );
        mUiLayout.addView(mUpgradeButton);


        //-- Add background tile base -------------------------------------------
        bitmap = ( (BitmapDrawable)getResources().getDrawable(R.drawable.tile_base) ).getBitmap();
        SPScale9ImageView backgroundView = new SPScale9ImageView(this);
        backgroundView.setBitmap(bitmap);
        RelativeLayout.LayoutParams backgroundParams =
            new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                                            RelativeLayout.LayoutParams.MATCH_PARENT);
        // The base tile starts just below the header bar and fills the rest of the UI layer.
        backgroundParams.topMargin = mHeaderBarHeight;
        backgroundView.setLayoutParams(backgroundParams);
        mUiLayout.addView(backgroundView);

        //-- Led background view ---
        bitmap = ( (BitmapDrawable)getResources().getDrawable(R.drawable.led_screen_hole_ninepatch) ).getBitmap();
        // Judging by how setMargins uses it, capSizes holds the left, top, right and bottom insets
        // of the content area inside the frame bitmap. Those insets place the dot background and
        // both LEDs inside the hole.
        int capSizes[] = ImageUtility.getContentCapSizes(bitmap);
        SPScale9ImageView ledScreenDot = new SPScale9ImageView(this);
        ledScreenDot.setId(Define.LED_PRIMARY + 1991);
        ledScreenDot.setBitmap(bitmap);
        RelativeLayout.LayoutParams ledScreenDotParams =
            new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                                            bitmap.getHeight());
        int tempMargin = (int)getResources().getDimension(R.dimen.STOPWATCH_HORZ_MARGIN_BTW_DOTLEDSCREEN_AND_SCREEN);
        // The frame starts frameMargin below the header bar and is inset horizontally on both
        // sides.
        ledScreenDotParams.setMargins(tempMargin, mHeaderBarHeight + frameMargin, tempMargin, 0);
        ledScreenDot.setLayoutParams(ledScreenDotParams);
        mUiLayout.addView(ledScreenDot);

        //-- Dot background view ---
        View dotBackgroundView = new View(this);
        bitmap = ( (BitmapDrawable)getResources().getDrawable(R.drawable.tile_dot) ).getBitmap();
        BitmapDrawable tilebitmap = new BitmapDrawable( getResources(), bitmap );
        tilebitmap.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            dotBackgroundView.setBackgroundDrawable(tilebitmap);
        } else {
            dotBackgroundView.setBackground(tilebitmap);
        }
        RelativeLayout.LayoutParams dotBackgroundParams =
            new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                                            RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The four ALIGN rules give the dot tile the same rectangle as the frame. The cap-size
        // margins then shrink that rectangle to the frame's inner hole.
        dotBackgroundParams.addRule(RelativeLayout.ALIGN_LEFT, ledScreenDot.getId());
        dotBackgroundParams.addRule(RelativeLayout.ALIGN_TOP, ledScreenDot.getId());
        dotBackgroundParams.addRule(RelativeLayout.ALIGN_RIGHT, ledScreenDot.getId());
        dotBackgroundParams.addRule(RelativeLayout.ALIGN_BOTTOM, ledScreenDot.getId());
        dotBackgroundParams.setMargins(capSizes[0], capSizes[1], capSizes[2], capSizes[3]);
        dotBackgroundView.setLayoutParams(dotBackgroundParams);
        mUiLayout.addView(dotBackgroundView);

        //-- Led view ---
        mLEDView = new LEDView( this, 0);
        mLEDView.setId(Define.LED_PRIMARY);
        RelativeLayout.LayoutParams ledParams =
            new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        ledParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        ledParams.addRule(RelativeLayout.ALIGN_TOP, ledScreenDot.getId());
        // The main LED is centred horizontally, with its top at the top of the frame's content
        // area.
        ledParams.setMargins(0, capSizes[1], 0, 0);
        mLEDView.setLayoutParams(ledParams);
        mUiLayout.addView(mLEDView);

        //-- Small led view ---
        mSmallLEDView = new LEDView(this, 0);
        RelativeLayout.LayoutParams smallLedParams =
            new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        smallLedParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        smallLedParams.addRule(RelativeLayout.ALIGN_BOTTOM, ledScreenDot.getId());

        // The small LED is anchored to the frame's bottom and raised by 1.3 times the bottom cap,
        // truncated to whole pixels. For example, a 10 px cap gives 13 px.
        smallLedParams.setMargins(0, 0, (int)getResources().getDimension(R.dimen.STOPWATCH_LED_OVERLAP_SIZE)/2, (int)(capSizes[3]*1.3));
        mSmallLEDView.setLayoutParams(smallLedParams);
        // Starts at zero here; the restored lap time is set further down, after all views exist.
        mSmallLEDView.setTime(0);
        mUiLayout.addView(mSmallLEDView);

        // Moves the frame after the dot background and both LEDs in drawing order, so its rim is
        // drawn over their edges.
        ledScreenDot.bringToFront();

        //-- Stop watch buttons ---
        bitmap = ( (BitmapDrawable)getResources().getDrawable(R.drawable.stopwatch_ditch) ).getBitmap();
        ImageView buttonBackgroundLeft = new ImageView(this);
        // A plain numeric id lets the buttons below align to this ditch image.
        buttonBackgroundLeft.setId(121);
        buttonBackgroundLeft.setImageBitmap(bitmap);
        RelativeLayout.LayoutParams leftFrameParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        leftFrameParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        leftFrameParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        leftFrameParams.setMargins((int)getResources().getDimension(R.dimen.STOPWATCH_HORZ_MARGIN_BTW_LEDSCREEN_AND_SCREEN), 0, 0, frameMargin);
        buttonBackgroundLeft.setLayoutParams(leftFrameParams);
        mUiLayout.addView(buttonBackgroundLeft);

        ImageView buttonBackgroundRight = new ImageView(this);
        buttonBackgroundRight.setId(122);
        buttonBackgroundRight.setImageBitmap(bitmap);
        RelativeLayout.LayoutParams rightFrameParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rightFrameParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rightFrameParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rightFrameParams.setMargins(0, 0, (int) getResources().getDimension(R.dimen.STOPWATCH_HORZ_MARGIN_BTW_LEDSCREEN_AND_SCREEN), frameMargin);
        buttonBackgroundRight.setLayoutParams(rightFrameParams);
        mUiLayout.addView(buttonBackgroundRight);
        // Rotating by 180 degrees mirrors the same ditch art on the right. Rotation affects
        // drawing only, so the alignment rules still use the unrotated bounds; that is why the
        // mode button aligns to the bottom-left and the reset button to the top-right.
        ViewHelper.setRotation(buttonBackgroundRight, 180.f);


        //-- Start/Stop button ---
        mStartStopButton = new SPButton(this);
        mStartStopButton.setId(Define.BUTTON_START_STOP);
        bitmap = ( (BitmapDrawable)getResources().getDrawable(R.drawable.stopwatch_button_start) ).getBitmap();
        mStartStopButton.setBackgroundBitmap(bitmap);
        mStartStopButton.setOnClickListener(this);
        RelativeLayout.LayoutParams startStopParams =
            new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Start/stop sits at the top-left of the left ditch and the mail button at its top-right,
        // so the two share one ditch.
        startStopParams.addRule(RelativeLayout.ALIGN_TOP, buttonBackgroundLeft.getId());
        startStopParams.addRule(RelativeLayout.ALIGN_LEFT, buttonBackgroundLeft.getId());
        startStopParams.setMargins(0, 0, 0, 0);
        mStartStopButton.setLayoutParams(startStopParams);
        mUiLayout.addView(mStartStopButton);

        //-- Lap/Split/Reset button ---
        mLapSplitResetButton = new SPButton(this);
        mLapSplitResetButton.setId(Define.BUTTON_LAP_SPLIT_RESET);
        bitmap = ( (BitmapDrawable)getResources().getDrawable(R.drawable.stopwatch_button_reset)).getBitmap();
        mLapSplitResetButton.setBackgroundBitmap(bitmap);
        mLapSplitResetButton.setOnClickListener(this);
        RelativeLayout.LayoutParams resetParams =
            new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The lap/split/reset button sits at the top-right of the right ditch, and the mode button
        // at its bottom-left.
        resetParams.addRule(RelativeLayout.ALIGN_TOP, buttonBackgroundRight.getId());
        resetParams.addRule(RelativeLayout.ALIGN_RIGHT, buttonBackgroundRight.getId());
        resetParams.setMargins(0, 0, 0, 0);
        mLapSplitResetButton.setLayoutParams(resetParams);
        mUiLayout.addView(mLapSplitResetButton);

        //-- Mail button ---
        mMailButton = new SPButton(this);
        mMailButton.setId(Define.BUTTON_EMAIL);
        bitmap = ( (BitmapDrawable)getResources().getDrawable(R.drawable.stopwatch_button_email) ).getBitmap();
        mMailButton.setBackgroundBitmap(bitmap);
        mMailButton.setOnClickListener(this);
        RelativeLayout.LayoutParams mailParams =
            new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        mailParams.addRule(RelativeLayout.ALIGN_TOP, buttonBackgroundLeft.getId());
        mailParams.addRule(RelativeLayout.ALIGN_RIGHT, buttonBackgroundLeft.getId());
        mailParams.setMargins(0, 0, 0, 0);
        mMailButton.setLayoutParams(mailParams);
        mUiLayout.addView(mMailButton);

        //-- Mode button ---
        mSwitchModeButton = new SPButton(this);
        mSwitchModeButton.setId(Define.BUTTON_SWITCH_MODE);
        bitmap = ( (BitmapDrawable)getResources().getDrawable(R.drawable.stopwatch_button_mode_switch) ).getBitmap();
        mSwitchModeButton.setBackgroundBitmap(bitmap);
        mSwitchModeButton.setOnClickListener(this);
        RelativeLayout.LayoutParams switchParams =
            new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        switchParams.addRule(RelativeLayout.ALIGN_BOTTOM, buttonBackgroundRight.getId());
        switchParams.addRule(RelativeLayout.ALIGN_LEFT, buttonBackgroundRight.getId());
        switchParams.setMargins(0, 0, 0, 0);
        mSwitchModeButton.setLayoutParams(switchParams);
        mUiLayout.addView(mSwitchModeButton);


        //-- LED screen background --------------------------------------------
        bitmap = ( (BitmapDrawable)getResources().getDrawable(R.drawable.led_screen) ).getBitmap();
        // Centres the LED screen vertically in the header bar, using the bitmap height minus 2 as
        // its drawn height. For example, a 60 px header and a 42 px bitmap give (60 - 40) / 2 =
        // 10.
        int ledmargin = (mHeaderBarHeight - (bitmap.getHeight() - 2)) / 2;
        mLEDScreen = new SPScale9ImageView(this);
        mLEDScreen.setId(Define.TITLE_SWITCH_MODE);
        mLEDScreen.setBitmap(bitmap);
        // The screen is drawn 1.5 times as wide as the bitmap's width minus 2, and the scale-9
        // view stretches it to fit. For example, an 82 px bitmap gives 80 * 1.5 = 120 px.
        RelativeLayout.LayoutParams ledScreenParams =
            new RelativeLayout.LayoutParams( (int)( (bitmap.getWidth()-2) * 1.5 ),
                                             bitmap.getHeight()-2 );
        ledScreenParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        ledScreenParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        ledScreenParams.setMargins((int)getResources().getDimension(R.dimen.STOPWATCH_HORZ_MARGIN_BTW_LEDSCREEN_AND_SCREEN),
                ledmargin, 0, 0);
        mLEDScreen.setLayoutParams(ledScreenParams);
        // A tap on the screen reaches onClick under TITLE_SWITCH_MODE.
        mLEDScreen.setOnClickListener(this);
        mUiLayout.addView(mLEDScreen);

        //-- LED screen background - label ----------------------------------------------
        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/My-LED-Digital.ttf");
        mLabel = new TextView(this);
        // Subpixel positioning is added to the existing paint flags, not replacing them.
        mLabel.setPaintFlags(mLabel.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
        mLabel.setTextColor(getResources().getColor(R.color.LED_BLUE));
        mLabel.setBackgroundColor(Color.TRANSPARENT);
        mLabel.setTypeface(font);
        // The dimension is already converted to pixels, so the size is applied in raw pixels to
        // avoid scaling it a second time.
        mLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.LED_SCREEN_OUTPUT_FONT_SIZE));
        mLabel.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams labelParams =
            new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                                            LayoutParams.WRAP_CONTENT);
        // The label covers the LED screen's rectangle and centres its text there. The text itself
        // is set by updateLapSplitResetButtonState.
        labelParams.addRule(RelativeLayout.ALIGN_LEFT, mLEDScreen.getId());
        labelParams.addRule(RelativeLayout.ALIGN_TOP, mLEDScreen.getId());
        labelParams.addRule(RelativeLayout.ALIGN_RIGHT, mLEDScreen.getId());
        labelParams.addRule(RelativeLayout.ALIGN_BOTTOM, mLEDScreen.getId());
        labelParams.setMargins(0, 0, 0, 0);
        mLabel.setLayoutParams(labelParams);
        mUiLayout.addView(mLabel);


        //-- Split/Lap time table background ---
        bitmap = ( (BitmapDrawable)getResources().getDrawable(R.drawable.led_screen_hole_ninepatch) ).getBitmap();
        capSizes = ImageUtility.getContentCapSizes(bitmap);
        SPScale9ImageView tableFrameView = new SPScale9ImageView(this);
        tableFrameView.setId(123);
        tableFrameView.setBitmap(bitmap);
        RelativeLayout.LayoutParams tableFrameParams =
                new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                        LayoutParams.WRAP_CONTENT);
        // The BELOW and ABOVE rules stretch the table frame vertically between the dot screen and
        // the left ditch, even though its height is WRAP_CONTENT.
        tableFrameParams.addRule(RelativeLayout.BELOW, ledScreenDot.getId());
        tableFrameParams.addRule(RelativeLayout.ABOVE, buttonBackgroundLeft.getId());
        tableFrameParams.setMargins(hButtonButtonMargin, hButtonButtonMargin, hButtonButtonMargin, hButtonButtonMargin);
        tableFrameView.setLayoutParams(tableFrameParams);
        mUiLayout.addView(tableFrameView);

        //-- List view ---
        mListView = new ListView(this);
        RelativeLayout.LayoutParams listParams =
            new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
        listParams.addRule(RelativeLayout.ALIGN_LEFT, tableFrameView.getId());
        listParams.addRule(RelativeLayout.ALIGN_TOP, tableFrameView.getId());
        listParams.addRule(RelativeLayout.ALIGN_RIGHT, tableFrameView.getId());
        listParams.addRule(RelativeLayout.ALIGN_BOTTOM, tableFrameView.getId());
        // Insets the list into the table frame's hole by that bitmap's cap sizes.
        listParams.setMargins(capSizes[0], capSizes[1], capSizes[2],
                capSizes[3]);
        mListView.setLayoutParams(listParams);
        // Dividers and the fading edge are disabled so the rows sit flush inside the frame.
        mListView.setDivider(null);
        mListView.setDividerHeight(0);
        mListView.setVerticalFadingEdgeEnabled(false);

        mListDataAdapter = new ListDataAdapter(this);
        mListView.setAdapter(mListDataAdapter);
        mUiLayout.addView(mListView);

        // Draws the table frame after the list, so the rim covers the list's edges.
        tableFrameView.bringToFront();


        //-- Set initial led time
        mLEDView.setTime(mStopwatch.lastElapsedSeconds());
        mSmallLEDView.setTime(mStopwatch.getLastLapSeconds());
        SharedPreferences sharePrefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The split-mode setting defaults to true. Split mode turns the small lap LED off, and lap
        // mode turns it on.
        boolean bSplitOn = sharePrefs.getBoolean("SETTINGS_STOPWATCH_SPLIT_MODE_KEY", true);
        if ( bSplitOn ) {
            mSmallLEDView.turnOff();
        } else {
            mSmallLEDView.turnOn();
        }

        //-- Set buttons' initial state -----------------------------------------
        updateButtonsState();
        updateLapSplitData();
    }

    void onMenu() {
        finish();
    }

    /**
     * Plays a sound effect when the sound setting is on (default true), then opens
     * SettingsActivity.
     */
    void onInfo() {
        SharedPreferences sharePrefs = PreferenceManager.getDefaultSharedPreferences(this);
        boolean isEnabled = sharePrefs.getBoolean("SETTINGS_GENERAL_SOUNDFX_KEY", true);
        if ( isEnabled )
            SoundUtility.getInstance().playSound(2, 1.0f);

        Intent intent = new Intent(getApplicationContext(), SettingsActivity.class);
        startActivity(intent);
    }
    //-------------------------------------------------------------------------
    void onStartStop() {

        SharedPreferences sharePrefs = PreferenceManager.getDefaultSharedPreferences(this);
        boolean isEnabled = sharePrefs.getBoolean("SETTINGS_GENERAL_SOUNDFX_KEY", true);
        if ( isEnabled )
            SoundUtility.getInstance().playSound(1, 1.0f);

        if ( mStopwatch.isRunning() ) { mStopwatch.pause();  }
        else if ( mStopwatch.isPaused() )  { mStopwatch.resume(); }
        else if ( mStopwatch.isStopped() ) { mStopwatch.start(); mLapSplitResetButton.setEnabled(true);}
        // Refreshes images and enabled states after the transition; for example, start/stop shows
        // the pause image only while running.
        updateButtonsState();
    }

    //-------------------------------------------------------------------------
    void updateButtonsState() {
        updateStartStopButtonState();
        updateLapSplitResetButtonState();
        updateSwitchModeButton();
    }

    //-------------------------------------------------------------------------
    void updateStartStopButtonState() {
        BitmapDrawable drawable = ((BitmapDrawable)getResources().getDrawable(
                mStopwatch.isRunning() ? R.drawable.stopwatch_button_pause : R.drawable.stopwatch_button_start));
        Bitmap bitmap = drawable.getBitmap();
        mStartStopButton.setBackgroundBitmap(bitmap);
    }

    /**
     * Mode switching and mailing are disabled while running, so both act only on paused or stopped
     * data. The disabled mode button also blocks the LED-screen tap in onClick.
     */
    void updateSwitchModeButton() {
        mSwitchModeButton.setEnabled(!mStopwatch.isRunning());
        mMailButton.setEnabled(!mStopwatch.isRunning());
    }

    //-------------------------------------------------------------------------
    void updateLapSplitResetButtonState() {
        SharedPreferences sharePrefs = PreferenceManager.getDefaultSharedPreferences(this);
        boolean bSplitOn = sharePrefs.getBoolean("SETTINGS_STOPWATCH_SPLIT_MODE_KEY", true);
        Bitmap bitmap = null;
        if ( mStopwatch.isRunning() ) {
            BitmapDrawable drawable = ((BitmapDrawable)getResources().getDrawable(
                    bSplitOn ? R.drawable.stopwatch_button_split : R.drawable.stopwatch_button_lap));
            bitmap = drawable.getBitmap();
       } else {
            BitmapDrawable drawable = ((BitmapDrawable)getResources().getDrawable(R.drawable.stopwatch_button_reset));
            bitmap = drawable.getBitmap();
        }
        mLapSplitResetButton.setBackgroundBitmap(bitmap);
        mLabel.setText(getResources().getString(bSplitOn?R.string.IDS_SPLIT_MODE:R.string.IDS_LAP_MODE));
    }

    //-------------------------------------------------------------------------
    void onLapSplitReset() {
        SharedPreferences sharePrefs = PreferenceManager.getDefaultSharedPreferences(this);
        boolean isEnabled = sharePrefs.getBoolean("SETTINGS_GENERAL_SOUNDFX_KEY", true);
        if ( isEnabled )
            SoundUtility.getInstance().playSound(1, 1.0f);

        if ( mStopwatch.isRunning() ) {
            boolean bSplitOn = sharePrefs.getBoolean("SETTINGS_STOPWATCH_SPLIT_MODE_KEY", true);
            if ( bSplitOn ) {
                mStopwatch.split();
            } else {
                mStopwatch.lap();
            }
            // The count is read after recording, so the new entry is at index count - 1. For
            // example, after two earlier splits a third gives count 3, the row label 03 and
            // getSplitAtIndex(2).
            int count = bSplitOn ? mStopwatch.getSplitCount() : mStopwatch.getLapCount();
            String sMode = getResources().getString(bSplitOn ? R.string.IDS_SPLIT : R.string.IDS_LAP);
            String sText;
            if ( bSplitOn ) {
                sText   = String.format(Locale.US, "%s %02d  -  %s", sMode, count,
                        CStopwatch.doubleToStringWithSep(mStopwatch.getSplitAtIndex(count - 1), " : "));
            } else {
                sText   = String.format(Locale.US, "%s %02d  -  %s", sMode, count,
                        CStopwatch.doubleToStringWithSep(mStopwatch.getLapAtIndex(count - 1), " : "));
            }
            mListDataAdapter.addItem(sText, true);
            // Scrolls the list back to its top after the row is added.
            mListView.setSelectionAfterHeaderView();
        }
        else {
            // Reset zeroes both LEDs, clears the list and disables this button until the next
            // start from the stopped state.
            mStopwatch.reset();
            mLEDView.setTime(0);
            mSmallLEDView.setTime(0);
            mLapSplitResetButton.setEnabled(false);
            mListDataAdapter.clear(true);
        }
    }

    /**
     * Plays a sound effect when enabled, chooses the subject by mode and passes it with the
     * formatted body to MiscUtility.sendEmail. The body is empty when there are no entries.
     */
    void onEmail() {
        SharedPreferences sharePrefs = PreferenceManager.getDefaultSharedPreferences(this);
        boolean isEnabled = sharePrefs.getBoolean("SETTINGS_GENERAL_SOUNDFX_KEY", true);
        if ( isEnabled )
            SoundUtility.getInstance().playSound(2, 1.0f);

        boolean bSplitOn = sharePrefs.getBoolean("SETTINGS_STOPWATCH_SPLIT_MODE_KEY", true);
        String to = "mailto:";
        String subject = bSplitOn ? "Stopwatch - Split data" : "Stopwatch - Lap data";
        String sMailMessage = formatMailMessage();
        MiscUtility.sendEmail(this, to, subject, sMailMessage, null);
    }

    //-------------------------------------------------------------------------
    String formatMailMessage() {
        SharedPreferences sharePrefs = PreferenceManager.getDefaultSharedPreferences(this);
        boolean bSplitOn = sharePrefs.getBoolean("SETTINGS_STOPWATCH_SPLIT_MODE_KEY", true);
        ArrayList<Long> data;
        if ( bSplitOn ) {
            data = mStopwatch.getSplitData();
        } else {
            data = mStopwatch.getLapData();
        }
        // The list is used only for its size. The values themselves are read through
        // getSplitAtIndex or getLapAtIndex.
        int count = data.size();
        if ( count>0 ) {
            Time startTime = mStopwatch.getStartPoint();
            // android.text.format.Time stores months as 0 to 11, hence the + 1. The year prints in
            // full, for example as four digits.
            String sTemp = String.format(Locale.US, "%02d-%02d-%02d %02d:%02d:%02d",
                    startTime.year, startTime.month+1, startTime.monthDay,
                    startTime.hour, startTime.minute, startTime.second);
            String sMailMessage = "Start: " + sTemp + "\n";
            String sMode = getResources().getString(bSplitOn ? R.string.IDS_SPLIT : R.string.IDS_LAP);
            int i;
            // Walks the entries backwards: row i is labelled count - i and reads index count - i -
            // 1. With 3 entries the rows are 03 (index 2), 02 (index 1), 01 (index 0).
            for ( i=0; i<count; i++ )
            {
                if ( bSplitOn ) {
                    sTemp = String.format(Locale.US, "%s %02d  -  %s\n",
                            sMode,
                            count - i,
                            CStopwatch.doubleToStringWithSep(mStopwatch.getSplitAtIndex(count - i - 1), " : "));
                } else {
                    sTemp = String.format(Locale.US, "%s %02d  -  %s\n",
                            sMode,
                            count - i,
                            CStopwatch.doubleToStringWithSep(mStopwatch.getLapAtIndex(count - i - 1), " : "));
                }
                sMailMessage += sTemp;
            }
            Time stopTime = mStopwatch.getEndPoint();
            sTemp = String.format(Locale.US, "%02d-%02d-%02d %02d:%02d:%02d",
                    stopTime.year, stopTime.month+1, stopTime.monthDay,
                    stopTime.hour, stopTime.minute, stopTime.second);
            sMailMessage += "Stop: " + sTemp + "\n";

            // Split mode stops here with a trailing blank line; the statistics below apply only to
            // laps.
            if (bSplitOn) {
                return sMailMessage + "\n";
            }

            sTemp = String.format(Locale.US, "\nAverage Lap Time: %s\n",
                    CStopwatch.doubleToStringWithSep(mStopwatch.lapAverage(), ":"));
            sMailMessage += sTemp;
            // The one-element array is passed to lapMinIndexWithValueN and read back as the
            // minimum value. The returned list holds the 0-based indexes of every lap that has
            // that value, and each is printed plus one.
            double temp[] = {0};
            ArrayList<Integer> indexes = mStopwatch.lapMinIndexWithValueN(temp);
            double min = temp[0];
            sTemp = String.format(Locale.US, "Fastest Lap Time: %s (Lap ",
                    CStopwatch.doubleToStringWithSep(min, ":"));
            sMailMessage += sTemp;
            // Joins the lap numbers with commas and closes the last with ")\n". For example,
            // indexes [1, 4] print as "(Lap 02, 05)".
            for ( i=0; i<indexes.size(); i++ )
            {
                if ( i==indexes.size()-1 ) {
                    sTemp = String.format(Locale.US, "%02d)\n", indexes.get(i)+1);
                } else {
                    sTemp = String.format(Locale.US, "%02d, ", indexes.get(i)+1);
                }
                sMailMessage += sTemp;
            }
            // Reuses the same array to receive the maximum from lapMaxIndexWithValueN, overwriting
            // the minimum already copied into min.
            indexes = mStopwatch.lapMaxIndexWithValueN(temp);
            double max = temp[0];
            sTemp = String.format(Locale.US, "Slowest Lap Time: %s (Lap ",
                    CStopwatch.doubleToStringWithSep(max, ":"));
            sMailMessage += sTemp;
            for ( i=0; i<indexes.size(); i++ )
            {
                if ( i==indexes.size() -1 ) {
                    sTemp = String.format(Locale.US, "%02d)\n", indexes.get(i)+1);
                }
                else                        {
                    sTemp = String.format(Locale.US, "%02d, ", indexes.get(i)+1);
                }
                sMailMessage += sTemp;
            }
            // The span is the slowest minus the fastest value. For example, 65.2 and 61.0 give
            // 4.2.
            sTemp = String.format(Locale.US, "Span Time: %s\n",
                    CStopwatch.doubleToStringWithSep(max - min, ":"));
            sMailMessage += sTemp;

            return sMailMessage;
        }
        else
        {
            return "";
        }
    }

    //-------------------------------------------------------------------------
    void onSwitchMode() {

        SharedPreferences sharePrefs = PreferenceManager.getDefaultSharedPreferences(this);
        boolean isEnabled = sharePrefs.getBoolean("SETTINGS_GENERAL_SOUNDFX_KEY", true);
        if ( isEnabled )
            SoundUtility.getInstance().playSound(2, 1.0f);

        boolean bSplitOn = sharePrefs.getBoolean("SETTINGS_STOPWATCH_SPLIT_MODE_KEY", true);
        bSplitOn = !bSplitOn;

        SharedPreferences.Editor editor = sharePrefs.edit();
        editor.putBoolean("SETTINGS_STOPWATCH_SPLIT_MODE_KEY", bSplitOn);
        // commit writes the flipped value before returning, so the refresh calls below and any
        // later reread see the new mode.
        editor.commit();

        // Updates the lap/split/reset image and the header label from the new setting.
        updateLapSplitResetButtonState();

        if ( bSplitOn ) {
            mSmallLEDView.turnOff();
        } else {
            mSmallLEDView.turnOn();
        }

        // Rebuilds the list with the entries of the newly selected mode.
        updateLapSplitData();
    }

    /**
     * Clears the list without notifying, adds each entry for the current mode oldest first (labels
     * 01, 02, …), then notifies the adapter once and scrolls to the top.
     */
    void updateLapSplitData() {
        mListDataAdapter.clear(false);

        SharedPreferences sharePrefs = PreferenceManager.getDefaultSharedPreferences(this);
        boolean bSplitOn = sharePrefs.getBoolean("SETTINGS_STOPWATCH_SPLIT_MODE_KEY", true);
        int i;
        int count = bSplitOn ? mStopwatch.getSplitCount() : mStopwatch.getLapCount();
        String sMode = getResources().getString(bSplitOn ? R.string.IDS_SPLIT : R.string.IDS_LAP);
        for ( i=0; i<count; i++ )
        {
            String sText;
            if ( bSplitOn ) {
                sText = String.format(Locale.US, "%s %02d  -  %s", sMode, i + 1, CStopwatch.doubleToStringWithSep(mStopwatch.getSplitAtIndex(i), " : "));
            } else {
                sText = String.format(Locale.US, "%s %02d  -  %s", sMode, i + 1, CStopwatch.doubleToStringWithSep(mStopwatch.getLapAtIndex(i), " : "));
            }
            mListDataAdapter.addItem(sText, false);
        }
        mListDataAdapter.notifyDataSetChanged();
        mListView.setSelectionAfterHeaderView();
    }

    //-------------------------------------------------------------------------
    @Override
    public void onClick(View v) {
        // View ids come from Define, so each case matches one view created in initSubviews.
        int id = v.getId();
        switch (id)
        {
            case Define.BUTTON_UPGRADE:        onUpgrade();         break;
            case Define.BUTTON_INFO:           onInfo();            break;
            case Define.BUTTON_START_STOP:     onStartStop();       break;
            case Define.BUTTON_LAP_SPLIT_RESET:onLapSplitReset();   break;
            case Define.BUTTON_EMAIL:          onEmail();           break;
            case Define.BUTTON_SWITCH_MODE:    onSwitchMode();      break;
            // A tap on the LED screen toggles the mode only when the mode button is enabled, which
            // means the stopwatch is not running.
            case Define.TITLE_SWITCH_MODE:
                if ( mSwitchModeButton.isEnabled() ) {
                    onSwitchMode();
                }
                break;
            default:
                // Taps from views with ids outside Define only produce a log line.
                Log.i(tag, "Unknown action id :(");
                break;
        }
    }

    //-------------------------------------------------------------------------
    @Override
    public void onStopwatchEvent(double elapsed, double lap) {
        mLEDView.setTime(elapsed);
        mSmallLEDView.setTime(lap);
    }

    //------------------------------------------------------------------------------
    private void createAdView() {
        mAdView = new AdView(this);
        // This id matches the ABOVE rule that keeps the UI layer over the banner.
        mAdView.setId(999);
        mAdView.setAdSize(AdSize.SMART_BANNER);
        mAdView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

        RelativeLayout.LayoutParams params =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The banner is pinned to the bottom of mMainLayout, under the UI layer.
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        mAdView.setLayoutParams(params);

        // Marks the emulator and the listed device ids as test devices for this request.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                .addTestDevice("2CA2CC339BA48CC52E7894AD13E5C79B")
                .addTestDevice("792CFE5335E98E9C76E97FFCBADACCFB")
                .addTestDevice("2CA2CC339BA48CC52E7894AD13E5C79B")
                .addTestDevice("DF8F6149C7F7A441A0C568F0E645161C")
                .addTestDevice("6A671F4D3C25B8A0F2A5A5148342DB76")
                .addTestDevice("1F566B562C77C9877E7A91477057884A")
                .build();

        mAdView.loadAd(adRequest);
        // A load calls showAd and a failure calls hideAd. Both check whether the banner is already
        // attached, so repeated callbacks neither add it twice nor remove it twice.
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                showAd();
            }
            @Override
            public void onAdFailedToLoad(int errorcode) {
                hideAd();
            }
        });

    }

    private void showAd() {
        // The banner is added only if it is not already attached and the user is not premium.
        if (mAdView.getParent() == null && !MainApplication.mIsPremium) {
            mMainLayout.addView(mAdView);

            // Shrinks the UI layer by the banner's height so the two do not overlap. The banner is
            // not laid out yet, so its height is measured here.
            mAdView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            // For example, a 1920 px screen with a 150 px banner leaves the UI layer 1770 px tall.
            mUiLayout.getLayoutParams().height = mScreenHeight - mAdView.getMeasuredHeight();
            mUiLayout.requestLayout();
        }

    }

    private void hideAd() {
        // Detaches the banner and gives the UI layer the full screen height again. It does nothing
        // if the banner was never attached.
        if ( mAdView.getParent() != null ) {
            mMainLayout.removeView(mAdView);
            mUiLayout.getLayoutParams().height = mScreenHeight;
            mUiLayout.requestLayout();
        }
    }

    /**
     * Plays a sound effect when enabled, then opens IntroMultiMeasuresActivity.
     */
    private void onUpgrade() {

        SharedPreferences sharePrefs = PreferenceManager.getDefaultSharedPreferences(this);
        boolean isEnabled = sharePrefs.getBoolean("SETTINGS_GENERAL_SOUNDFX_KEY", true);
        if ( isEnabled )
            SoundUtility.getInstance().playSound(2, 1.0f);

        Intent intent = new Intent(getApplicationContext(), IntroMultiMeasuresActivity.class);
        startActivity(intent);
    }
}
