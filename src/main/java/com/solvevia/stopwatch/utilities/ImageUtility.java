package com.solvevia.stopwatch.utilities;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * Reads the 1-pixel nine-patch border of a bitmap: black marks on the top and left edges name the
 * part that stretches, those on the right and bottom edges the content area.
 */
public class ImageUtility
{
    /**
     * Returns {left, top, right, bottom}: the content insets that the bottom and right marks give,
     * in pixels of the image inside the border.
     */
    public static int[] getContentCapSizes(Bitmap bitmap)
    {
        int w = bitmap.getWidth() - 2;
        int h = bitmap.getHeight() - 2;
        int[] horz = getMarkRange(bitmap, false, bitmap.getHeight() - 1);
        int[] vert = getMarkRange(bitmap, true, bitmap.getWidth() - 1);
        // Example: a 12x12 bitmap whose bottom marks cover inner pixels 2 to 7 gives horz {2, 8},
        // so left is 2 and right is 10 - 8 = 2.
        return new int[] { horz[0], vert[0], w - horz[1], h - vert[1] };
    }

    /**
     * Returns {first, end} of the black marks along the top or bottom row (vertical false) or the
     * left or right column (vertical true), in pixels of the image inside the border, end
     * excluded. With no mark the whole length is given.
     */
    public static int[] getMarkRange(Bitmap bitmap, boolean vertical, int line)
    {
        int length = (vertical ? bitmap.getHeight() : bitmap.getWidth()) - 2;
        int first = -1, end = length;
        for(int i = 0; i < length; i++)
        {
            int pixel = vertical ? bitmap.getPixel(line, i + 1) : bitmap.getPixel(i + 1, line);
            // Only exact opaque black counts, and gaps between marks fall inside the span, because
            // end just moves to the latest mark.
            if(pixel == Color.BLACK)
            {
                if(first < 0)
                    first = i;
                end = i + 1;
            }
        }
        return first < 0 ? new int[] { 0, length } : new int[] { first, end };
    }
}
