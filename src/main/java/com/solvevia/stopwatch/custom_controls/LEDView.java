/*
 * A text view set up as an LED readout: the constructor loads the digital font from the app
 * assets, sets a fixed size in dip without font padding, and lights the digits in the blue LED
 * colour. setTime formats seconds with CStopwatch's separator formatter, and turnOn and turnOff
 * change only the text colour, so the digits never move.
 */
package com.solvevia.stopwatch.custom_controls;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.widget.TextView;

import com.solvevia.stopwatch.R;
import com.solvevia.stopwatch.stopwatch.CStopwatch;

/**
 * Shows a time as HH:MM:SS.hh in the LED font. Turned off, the digits stay as unlit segments.
 */
public class LEDView extends TextView
{
    static final float LED_FONT_SIZE = 40; // dip

    private int mLitColor;

    public LEDView(Context context, int defStyleAttr)
    {
        super(context, null, defStyleAttr);
        mLitColor = context.getResources().getColor(R.color.LED_BLUE);
        setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/My-LED-Digital.ttf"));
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, LED_FONT_SIZE);
        setIncludeFontPadding(false);
        turnOn();
    }

    public void setTime(double seconds)
    {
        setText(CStopwatch.doubleToStringWithSep(seconds, ":"));
    }

    public void turnOn()
    {
        setTextColor(mLitColor);
    }

    public void turnOff()
    {
        // Unlit segments: the LED colour at a low alpha.
        setTextColor(Color.argb(40, Color.red(mLitColor), Color.green(mLitColor), Color.blue(mLitColor)));
    }
}
