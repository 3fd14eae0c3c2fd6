/*
 * setBitmap reads the stretch range on each axis from the bitmap's top row and left column once.
 * onDraw then slices the bitmap into a three-by-three grid: cuts gives the piece edges in the
 * bitmap's own size for the source and in the view's size for the destination, and each source
 * piece is drawn into its matching cell.
 */
package com.solvevia.stopwatch.custom_controls;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import com.solvevia.stopwatch.utilities.ImageUtility;

/**
 * Draws a nine-patch bitmap's inside scaled to the view: the corners stay unscaled and the part
 * that the top and left border marks name stretches.
 */
public class SPScale9ImageView extends View
{
    private Bitmap mBitmap = null;
    private int[]  mStretchX;
    private int[]  mStretchY;
    private Paint  mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

    public SPScale9ImageView(Context context)
    {
        super(context);
    }

    public void setBitmap(Bitmap bitmap)
    {
        mBitmap   = bitmap;
        mStretchX = ImageUtility.getMarkRange(bitmap, false, 0);
        mStretchY = ImageUtility.getMarkRange(bitmap, true, 0);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        if(mBitmap == null)
            return;
        // Lengths leave out the one-pixel border on each side, and the source rectangles below add
        // one to skip it.
        int[] srcX = cuts(mBitmap.getWidth() - 2, mStretchX, mBitmap.getWidth() - 2);
        int[] srcY = cuts(mBitmap.getHeight() - 2, mStretchY, mBitmap.getHeight() - 2);
        int[] dstX = cuts(mBitmap.getWidth() - 2, mStretchX, getWidth());
        int[] dstY = cuts(mBitmap.getHeight() - 2, mStretchY, getHeight());
        for(int i = 0; i < 3; i++)
        {
            for(int j = 0; j < 3; j++)
            {
                Rect src = new Rect(srcX[i] + 1, srcY[j] + 1, srcX[i + 1] + 1, srcY[j + 1] + 1);
                Rect dst = new Rect(dstX[i], dstY[j], dstX[i + 1], dstY[j + 1]);
                // Pieces of zero width are skipped, such as a fixed end when the marks reach the
                // edge.
                if(!src.isEmpty() && !dst.isEmpty())
                    canvas.drawBitmap(mBitmap, src, dst, mPaint);
            }
        }
    }

    // The four edges of the three pieces along one axis: the fixed start, the stretched middle and
    // the fixed end, laid over size pixels.
    private static int[] cuts(int length, int[] stretch, int size)
    {
        // Example: a 12-wide bitmap (length 10) with stretch {3, 7} on a 50-wide view gives {0, 3,
        // 50 - (10 - 7), 50} = {0, 3, 47, 50}, so both fixed ends keep their 3 pixels.
        return new int[] { 0, stretch[0], size - (length - stretch[1]), size };
    }
}
