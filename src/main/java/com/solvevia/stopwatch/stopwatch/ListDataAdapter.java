/*
 * Backs a list view whose rows show strings newest-first on a repeating tiled background, padded
 * with blank rows so the view stays filled. setListViewHeight turns the view height into a visible
 * row count, and it, addItem and clear each rebalance the padding through updateDummyItems before
 * notifying. getView builds a row only when no recycled one is given and caches its TextView in a
 * ViewHolder tag, so reused rows just get new text.
 */
package com.solvevia.stopwatch.stopwatch;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvevia.stopwatch.R;

import java.util.ArrayList;

public class ListDataAdapter extends BaseAdapter
{ 
    /**
     * Real entries first, newest at index 0, followed by "" padding rows.
     */
    private ArrayList<String> mData = null;
    
    private int                   mRowHeight = 0;
    private Typeface            mFont = null;
    private float               mFontSize = 0.0f;
    private int                   mColor = Color.WHITE;
    private int                   mLeftMargin = 0;   
    private Context             mContext = null;
    /**
     * Rows the view can show; 0 until setListViewHeight is called, so no padding is added before
     * then.
     */
    private int                   mMaxVisibleItemCount = 0;
    
    private BitmapDrawable  mTilebitmap;
    
    public ListDataAdapter(Context context)
    {
        mContext = context;
        mData = new ArrayList<String>();
        
        mFont = Typeface.createFromAsset(mContext.getAssets(), "fonts/Eurostile LT Demi.ttf");
        mFontSize = mContext.getResources().getDimension(R.dimen.STOPWATCH_TABLELAYOUT_FONT_SIZE);
        mColor = mContext.getResources().getColor(R.color.LED_BLUE);
        
        Bitmap bitmap = ((BitmapDrawable)mContext.getResources().getDrawable(R.drawable.tile_caro)).getBitmap();
        mRowHeight = bitmap.getHeight() * 2; // each row spans two tile heights
        mLeftMargin = (int)mContext.getResources().getDimension(R.dimen.STOPWATCH_LIST_VIEW_LEFT_MARGIN); 
        // One shared drawable, tiled in both directions, serves as every row's background.
        mTilebitmap = new BitmapDrawable(mContext.getResources(), bitmap);
        mTilebitmap.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
    }
    
    public int getRowHeight()
    {
        return mRowHeight;
    }
    
    public void setListViewHeight(int height)
    {
        // Example: a 500 px view with 48 px rows gives 500 / 48 = 10.42, rounded to 10 rows.
        mMaxVisibleItemCount = (int)Math.round((double)height / getRowHeight());
        updateDummyItems();
        notifyDataSetChanged();
    }
    
    // Pads with empty rows to fill the visible area, or drops trailing empty rows beyond it
    private void updateDummyItems()
    {
        // Only trailing blanks are removed, so real items beyond the visible count stay and the
        // loop stops removing once the last entry is non-empty. Example: 10 rows holding 3 items
        // and 7 blanks become 11 after addItem, and the last blank is dropped.
        if(mData.size() < mMaxVisibleItemCount)
        {
            int count = mMaxVisibleItemCount - mData.size();
            for(int i = 0; i < count; i++)
                mData.add("");
        }
        
        if(mData.size() > mMaxVisibleItemCount)
        {
            int count = mData.size() - mMaxVisibleItemCount;
            for(int i = 0; i < count; i++)
            {
                if("".equals(mData.get(mData.size() - 1)))
                    mData.remove(mData.size() - 1);
            }
        }
    }
    
    public void addItem(String sItem, boolean instantNotify)
    {
        // Index 0 puts the newest entry at the top.
        mData.add(0, sItem);
        updateDummyItems();
        // Passing false lets a caller batch several changes and notify once.
        if(instantNotify)
            notifyDataSetChanged();
    }
    
    public void clear(boolean instantNotify)
    {
        mData.clear();
        updateDummyItems();
        if(instantNotify)
            notifyDataSetChanged();
    }
    
    @Override
    public int getCount()
    {
        return mData.size();
    }

    @Override
    public String getItem(int position)
    {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // Ids follow positions, so they shift whenever addItem inserts at the top.
        return position;
    }
    
    static class ViewHolder
    {
        public TextView tv;
    }
    
    @SuppressLint("NewApi")
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // A recycled row is reused as is; only a new one gets the layout, background and TextView.
        LinearLayout listLayout = (LinearLayout) convertView;
        if(listLayout == null)
        {
            listLayout = new LinearLayout(mContext);
            
            listLayout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, mRowHeight));
            
            // Pick the background setter by API level
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
            {
                // setBackground exists from API 16, so older devices use setBackgroundDrawable.
                listLayout.setBackgroundDrawable(mTilebitmap);
            }
            else
                listLayout.setBackground(mTilebitmap);
            
            
            TextView tv = new TextView(mContext);
            tv.setTypeface(mFont);
            tv.setPaintFlags(tv.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
            // The size comes from getDimension already in pixels, hence the pixel unit.
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, mFontSize);
            tv.setTextColor(mColor);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            params.leftMargin = mLeftMargin; 
            tv.setLayoutParams(params);
            listLayout.addView(tv);
            
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.tv = tv;
            
            listLayout.setTag(viewHolder);
        }
        
        ViewHolder holder = (ViewHolder)listLayout.getTag();
        // Every row, new or recycled and blank rows included, gets its text here.
        holder.tv.setText(getItem(position));
        
        return listLayout;
    }
}
