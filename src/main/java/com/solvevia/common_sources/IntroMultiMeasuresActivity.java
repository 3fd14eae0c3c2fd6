/*
 * Shows a single padded text view holding the upgrade introduction string as the whole screen; it
 * keeps no state and reads no intent extras.
 */
package com.solvevia.common_sources;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.solvevia.stopwatch.R;

public class IntroMultiMeasuresActivity extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        TextView intro = new TextView(this);
        intro.setPadding(24, 24, 24, 24);
        intro.setText(R.string.IDS_UPGRADE_INTRO);
        setContentView(intro);
    }
}
