// Stand-in for the ad service's SDK: no ad network is called. See README.md.
// A banner-sized view with the word "Ad"; loadAd reports loaded when the device has an active
// network and a network error when it has none.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class AdView extends View
{
    private AdSize     mAdSize = AdSize.SMART_BANNER;
    private String     mAdUnitId;
    private AdListener mAdListener;
    private Handler    mHandler = new Handler(Looper.getMainLooper());
    private Paint      mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public AdView(Context context)
    {
        super(context);
        setBackgroundColor(Color.rgb(255, 235, 160));
    }

    public void setAdSize(AdSize adSize)
    {
        mAdSize = adSize;
    }

    public void setAdUnitId(String adUnitId)
    {
        mAdUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener)
    {
        mAdListener = listener;
    }

    /**
     * The request and ad unit ID are ignored here, and nothing checks that the size and unit ID
     * were set first, unlike the real view, which throws when they are missing.
     */
    @SuppressWarnings("deprecation")
    public void loadAd(AdRequest request)
    {
        // Posted, so a listener set right after this call still hears the result.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                ConnectivityManager cm = (ConnectivityManager)getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo info = cm.getActiveNetworkInfo();
                if(mAdListener == null)
                    return;
                if(info != null && info.isConnected())
                    mAdListener.onAdLoaded();
                else
                    mAdListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NETWORK_ERROR);
            }
        });
    }

    /**
     * Empty here, and resume too, while the real view pauses and resumes ad refresh.
     */
    public void pause()
    {
    }

    public void resume()
    {
    }

    public void destroy()
    {
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int width = getResources().getDisplayMetrics().widthPixels;
        int height = (int)(mAdSize.mHeightDp * getResources().getDisplayMetrics().density);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        mPaint.setColor(Color.BLACK);
        mPaint.setTextSize(getHeight() / 2);
        mPaint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText("Ad", getWidth() / 2, (getHeight() + mPaint.getTextSize() * 0.7f) / 2, mPaint);
    }
}
