/*
 * Lists video items that can be added to a playlist table. getView draws each row with a
 * thumbnail, a name and a plus button, and the button's click handler inserts the item's fields
 * into the table set by onInit. onInit must run before any click or chkTotalSizes call, because
 * both use mDBManager and strTableName. Before inserting, the handler checks the table's row
 * count, the table's summed size and the item's own size, and shows a message for whichever check
 * fails. On success it marks the item selected and calls notifyDataSetChanged, so the row redraws
 * grayed out.
 */
package com.brilarex.myzik_arkas;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Vibrator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class CustomVideoAdapter_Button extends CustomListAdapter
{
    Context mContext;
    /**
     * The same list handed to the superclass; getCount, getView and the click handler all index
     * into it by position.
     */
    private ArrayList<CustomListItem> Items;    
    public DatabaseManager mDBManager = null;
    private String strTableName = "";
    
    public CustomVideoAdapter_Button(Context Context, int TextViewResourceId, ArrayList<CustomListItem> Objects) 
    {
      super(Context, TextViewResourceId, Objects);
      mContext = Context;
      Items = Objects;
    }
    
    /**
     * Scans items in list order and returns the first whose info3 equals the argument, or null
     * when nothing matches or the list is empty.
     */
    public CustomListItem getThumbItem(String arg_strTN)
    {
    	CustomListItem Item = null;
    	int i, iSize;
    	iSize = getCount();
    		    		
		for (i = 0; i < iSize; i++) 
		{
			Item = Items.get(i);
			if (Item.getInfo3().equals(arg_strTN))
				return Item;
		}
		return null;
    }
    
    public void onInit(final DatabaseManager arg_DBManager, final String arg_strTableName)
    {
        mDBManager = arg_DBManager;
        strTableName = arg_strTableName;
    }

    public int getCount() 
    {
      return Items.size();
    }

    public String getDisplayName(int nPos) 
    {
      return Items.get(nPos).getDisplayName();
    }

    public long getItemId(int pos) 
    {
      return pos;
    }
    
    /**
     * A saturation of 0 turns the matrix into a grayscale conversion, so the image keeps its
     * brightness but loses its colour; getView uses it to mark selected items.
     */
    public void setGrayScale(ImageView arg_iv)
    {
    	ColorMatrix matrix = new ColorMatrix();
    	matrix.setSaturation(0);
    	
    	ColorMatrixColorFilter cf = new ColorMatrixColorFilter(matrix);
    	arg_iv.setColorFilter(cf);
    	
    	return;
    }
    
    /**
     * Frees the bitmap behind an ImageView's drawable when it is a BitmapDrawable, then detaches
     * the drawable's callback; a null view or drawable ends the call early, and an exception while
     * recycling is printed and skips the detach.
     */
    private static void recycleBitmap(ImageView arg_iv)
    {
    	if (arg_iv == null)
    		return;
    	
    	Drawable d = arg_iv.getDrawable();
	
    	if (d == null)
    		return;
		
	try
	{
		/* Only recycle if we are being hold strong references from a Drawable. */
	    if (d instanceof BitmapDrawable) 
	    {
	    	Bitmap b = ((BitmapDrawable) d).getBitmap();
	    	b.recycle();
	    }
	}
	catch (Exception e)
	{
		e.printStackTrace();
		return;
	}
    
    d.setCallback(null);

    return;
}
    
    /**
     * Returns whether adding a file of the given size keeps the table's summed size column at or
     * under 8.3752E9. For example, a stored sum of 8.0E9 plus an item of 0.5E9 gives 8.5E9, so the
     * result is false.
     */
    public boolean chkTotalSizes(long arg_nFileSize)
    {
    	ContentValues values = new ContentValues();
		Cursor cCur = null;
        long nSize = 0;
		String strQuery = "SELECT sum(size) FROM `" + strTableName + "`";

		cCur = mDBManager.onSelect(strQuery);
		
		// 아무것도 없으면 그냥 OK.
		if (cCur == null)
			return true;
				
        // An aggregate query normally yields one row, but a missing row is also treated as room to
        // add.
        if (cCur.moveToFirst() == false)
        {
            cCur.close();
            return true;
        }

        int nColumnIndex;
        // The column is looked up by its literal expression text because the query gives the sum
        // no alias.
        nColumnIndex = cCur.getColumnIndex("sum(size)");
        nSize = cCur.getLong(nColumnIndex);
        cCur.close();

        if ((nSize + arg_nFileSize) <= 8.3752E9) 
			return true;
		
		return false;
    }

    public View getView(final int pos, View inView, ViewGroup parent) 
    {
      View v = inView;
      ViewHolder holder;
      
      // Rows are inflated only when the list passes no view to recycle; a recycled view carries
      // its ViewHolder in its tag, so child lookups happen once per inflated row.
      if (v == null) 
      {
        LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        v = vi.inflate(R.layout.add_video_item, null);
        holder = new ViewHolder();
        holder.ivImage = (ImageView)v.findViewById(R.id.add_video_imageView_Image);
        holder.tvDisplayName = (TextView)v.findViewById(R.id.add_video_textView_DisplayName);        
        holder.butPlus = (ImageButton)v.findViewById(R.id.add_video_imageButton_Add);
                
        v.setTag(holder);
      }
      else 
      {
        holder = (ViewHolder)v.getTag();
      }
      
      final CustomListItem item = Items.get(pos);
      if (item != null) 
      {
    	  if (v != null)
    	  {
            // Alternates row backgrounds by parity: odd positions such as 1 and 3 get list_bg01,
            // even ones get list_bg02.
            v.setBackgroundDrawable((pos&1) == 1 ? mContext.getResources().getDrawable(R.drawable.list_bg01) : mContext.getResources().getDrawable(R.drawable.list_bg02));    		  
    	  }    	  
    	  
    	  Log.d("tn", item.getInfo3());
    	  
    	  // Clears whatever a recycled row showed before the new image is chosen.
    	  holder.ivImage.setImageDrawable(null);
    	  
    	  // The item's own bitmap is shown only when info4 is exactly "video/mp4"; any other type,
    	  // or a missing bitmap, falls back to the generic movie thumbnail.
    	  if ((item.getBitmap() != null)
    			  && (item.getInfo4().compareTo("video/mp4") == 0))
    	  {    		  
	          holder.ivImage.setImageBitmap(item.getBitmap());
    	  }
    	  else
          {
        	  holder.ivImage.setImageResource(R.drawable.movie_thumbnail);
          }
    	  
    	  // Both branches are needed because views are recycled: without clearColorFilter, a row
    	  // reused from a selected item would stay gray.
    	  if (item.isSelected() == true)
    	  {
    		  setGrayScale(holder.ivImage);
    		  holder.tvDisplayName.setTextColor(Color.rgb(100, 100, 100));
    	  }
    	  else
    	  {
    		  holder.ivImage.clearColorFilter();
    		  holder.tvDisplayName.setTextColor(Color.WHITE);
    	  }
    	  
          holder.tvDisplayName.setText(item.getDisplayName());
          
          // A new listener is attached on each getView call so that it captures the current pos;
          // the handler reads Items.get(pos) again at click time.
          holder.butPlus.setOnClickListener(new View.OnClickListener()
          {
            	@Override
            	public void onClick(View v) 
            	{
            		Vibrator mVib = (Vibrator)mContext.getSystemService(Context.VIBRATOR_SERVICE);
            		mVib.vibrate(25); 
            		
            		ContentValues values = new ContentValues();
        			String strArgs = "";            		
            		String strThumbPath = null;
            		// Counts every row of the table, since the argument string is empty.
            		int nCount = mDBManager.onCount(strTableName, strArgs);
        			
        			// Counts from 0 to 499 proceed. A negative count skips the insert without any
        			// message, while 500 or more shows pl_msg4.
        			if (nCount < 500 && nCount >= 0)
        			{        				
        				// The new row's number is the count before insertion, so an empty table
        				// gets number 0, the next insert gets 1, and so on.
        				int nNumber = nCount;        				
        				String strDisplayName = Items.get(pos).getDisplayName();
        				String strInfo1 = Items.get(pos).getInfo1();
        				String strInfo2 = Items.get(pos).getInfo2();
        				String strInfo3 = Items.get(pos).getInfo3();
        				String strInfo4 = Items.get(pos).getInfo4();
        				String strInfo5 = Items.get(pos).getInfo5();
        				String strPath = Items.get(pos).getPath();        				
        				long nSize = Items.get(pos).getSize();
        				        				
        				if (chkTotalSizes(nSize) == true)
        				{
							if (nSize <= 4.295E9)	// limit size is about 4GB				
							{
								strThumbPath = Items.get(pos).getThumbPath();
								// The item is marked selected before the insert and redraw, so
								// notifyDataSetChanged draws it with the gray filter and dimmed
								// text.
								Items.get(pos).setSelected(true);
				
								values.put("number", nNumber);
								values.put("display_name", strDisplayName);
								values.put("info1", strInfo1);
								values.put("info2", strInfo2);
								values.put("info3", strInfo3);
								values.put("info4", strInfo4);
								values.put("info5", strInfo5);
								values.put("path", strPath);
								values.put("size", nSize);
								values.put("thumb_path", strThumbPath);
								mDBManager.onInsert(strTableName, values);
				
								notifyDataSetChanged();
								
								MzServerApp MzApp = (MzServerApp) mContext.getApplicationContext();
                            	MzApp.ShowMsg(mContext.getResources().getString(R.string.pl_added), Toast.LENGTH_LONG);
							}
							else
							{
								MzServerApp MzApp = (MzServerApp) mContext.getApplicationContext();
								MzApp.ShowMsg(mContext.getResources().getString(R.string.pl_msg1), Toast.LENGTH_LONG);
							}
        				}
						else
						{
							MzServerApp MzApp = (MzServerApp) mContext.getApplicationContext();
							MzApp.ShowMsg(mContext.getResources().getString(R.string.pl_msg2), Toast.LENGTH_LONG);
						}
        			}
        			else
        			{
        				MzServerApp MzApp = (MzServerApp)mContext.getApplicationContext();
        				if (nCount >= 500)
			        			MzApp.ShowMsg(mContext.getResources().getString(R.string.pl_msg4), Toast.LENGTH_LONG);
        			}
            	}
            });
          
    	  }
    
      return v;
    }

    /**
     * Caches the three child views of one inflated row so that recycled rows skip findViewById.
     */
    static class ViewHolder
    {
      ImageView ivImage;
      TextView tvDisplayName;      
      ImageButton butPlus;
    }
}
