/*
 * setBackgroundBitmap swaps the image and asks for both a new measure and a redraw, because the
 * view's size comes from the bitmap. The framework calls drawableStateChanged whenever the pressed
 * or enabled state changes, and the invalidate there makes onDraw pick the other half and alpha.
 * With no bitmap the view asks for zero size and draws nothing.
 */
package com.solvevia.common_sources.custom_controls;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

/**
 * A button drawn from one bitmap: its normal state on the top half, its pressed state on the
 * bottom half. It looks dimmed while disabled.
 */
public class SPButton extends View
{
    private Bitmap mBitmap = null;
    private Paint  mPaint  = new Paint(Paint.FILTER_BITMAP_FLAG);

    public SPButton(Context context)
    {
        super(context);
    }

    public void setBackgroundBitmap(Bitmap bitmap)
    {
        mBitmap = bitmap;
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int w = mBitmap == null ? 0 : mBitmap.getWidth();
        // Integer division, the same as in onDraw: a 41-pixel-tall bitmap gives halves of 20, and
        // its last row is never shown.
        int h = mBitmap == null ? 0 : mBitmap.getHeight() / 2;
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void drawableStateChanged()
    {
        super.drawableStateChanged();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        if(mBitmap == null)
            return;
        int half = mBitmap.getHeight() / 2;
        int top  = isPressed() ? half : 0;
        mPaint.setAlpha(isEnabled() ? 255 : 90);
        canvas.drawBitmap(mBitmap, new Rect(0, top, mBitmap.getWidth(), top + half),
                new Rect(0, 0, getWidth(), getHeight()), mPaint);
    }
}
