/*
 * Backs an editable list of videos kept in a database table: each row shows a thumbnail, a name, a
 * minus button that selects it, and an icon that serves as the delete control. A real thumbnail is
 * drawn only for items with a bitmap and info4 equal to "video/mp4"; every other item shows a
 * stock movie image. Deleting removes the selected record by idx, drops the list entry only on
 * success, and sets the total label from a fresh table count. onRefresh swaps rows and onSort
 * persists their order, both relying on the database and table set by onInit.
 */
package com.brilarex.myzik_arkas;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class CustomEditVideoAdapter extends CustomListAdapter {
	
	public DatabaseManager mDBManager = null;
	private String strTableName = "";
	
	TextView			mtvCount = null;
    Context mContext;
    
    /**
     * The same list passed to the superclass; removals and swaps here change what the list shows.
     */
    private ArrayList<CustomListItem> Items;  
    
    public CustomEditVideoAdapter(Context context, int textViewResourceId, 
    		ArrayList<CustomListItem> items) {
    	super(context, textViewResourceId, items);
		
    	mContext = context;
    	Items = items;
    }
    
    public void onInit(DatabaseManager DBManager, String Table, TextView tvCount) {
    	mDBManager = DBManager;
    	strTableName = Table;    	
    	mtvCount = tvCount;
    }
    
    /**
     * holder class to contain inflated xml file elements
     *
     */
    static class ViewHolder
    {
    	ImageView ivImage;
        TextView tvDisplayName, tvInfo;
        ImageButton butMinus;
    	ImageView ivDelete;
    }
      
 
    public int getCount()
    {
        return Items.size();
    }
 
	public String getDisplayName(int position) {
		return Items.get(position).getDisplayName();
	}
 
    public long getItemId(int position)
    {
        return position;
    }
     
	/**
	 * Does nothing but redraw unless the row at pos is selected.
	 */
	public void onDeleteItem(int pos) {

		if (Items.get(pos).isSelected()) {
			int nIdx = Items.get(pos).getIdx();
			int nNumber = Items.get(pos).getNumber();
			String strDisplayName = Items.get(pos).getDisplayName();
			String strPath = Items.get(pos).getPath();

			String strQuery = "DELETE FROM `" + strTableName + "` WHERE `idx` = "
					+ nIdx;

			// A failed delete shows an error and leaves the entry; only a successful delete
			// removes it from the list.
			if (!mDBManager.execSQL(strQuery)) {
				MzServerApp MzApp = (MzServerApp) mContext
						.getApplicationContext();
				if (MzApp != null) {
					MzApp.ShowMsg("Error", 1);
				}
			} else {
				Items.remove(pos);
			}
			
			// Recounted after every attempt; a negative count is reported as an error.
			int nCount = mDBManager.onCount(strTableName, "");
			if(nCount < 0) {
				MzServerApp MzApp = (MzServerApp)mContext
						.getApplicationContext();
				if(MzApp != null) {
					MzApp.ShowMsg("Error", 1);
				}
			}
			else {
				// Always shows the database count, e.g. 3 rows left gives the pl_total text, " 3
				// ", then the pl_videos text.
				if(mtvCount != null) {    			
					mtvCount.setText(mContext.getResources().getString(R.string.pl_total)
					       + " " + nCount + " " + mContext.getResources().getString(R.string.pl_videos));    			
				}
				else {
					MzServerApp MzApp = (MzServerApp)mContext
							.getApplicationContext();
					if(MzApp != null) {
						MzApp.ShowMsg("Error", 1);
					}
				}
			}
		}
		
		notifyDataSetChanged();
	}
	
	/**
	 * Swaps two entries in place; the caller must notify for the view to change.
	 */
	public void onRefresh(int from, int to) {		
		CustomListItem fItem = Items.get(from);
		CustomListItem tItem = Items.get(to);
		
		Items.set(from, tItem);
		Items.set(to, fItem);		
	}
	
	/**
	 * Writes each item's position to `number` by idx; a failed row shows an error and the loop
	 * continues.
	 */
	public void onSort() {
		int nSize = this.getCount();
		
		for(int i=0; i<nSize; i++) {							
			CustomListItem Item = Items.get(i);
			int nIdx = Item.getIdx();
			
			String strQuery = "UPDATE `" + strTableName
					+ "` SET `number` = " + i + " WHERE `idx` = " + nIdx;			
			
			if(!mDBManager.execSQL(strQuery)) {
	            MzServerApp MzApp = (MzServerApp)mContext.getApplicationContext();
	            if(MzApp != null) {
	            	MzApp.ShowMsg("Error", 1);
	            }
			}
		}
	}
	
	/**
	 * Recycles the bitmap behind an ImageView that holds a BitmapDrawable and then detaches the
	 * drawable's callback. A null view or a null drawable is ignored.
	 */
	private static void recycleBitmap(ImageView iv) {		
		if (null != iv) {
			Drawable d = iv.getDrawable();
			if (null != d) {
				try {
					if (d instanceof BitmapDrawable) {					
						Bitmap b = ((BitmapDrawable) d).getBitmap();
						// Any exception, such as a null bitmap here, is printed and the method
						// returns before the callback is cleared.
						b.recycle();
					}
				}
				catch(Exception e) {
					e.printStackTrace();
					return;
				}
				d.setCallback(null);
			}
		}
	}
	
	public View getView(final int position, View convertView, ViewGroup parent)
    {
		final int pos = position;
		
		View v = convertView;
        final ViewHolder holder;
 
        if (v == null)
        {
            LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.edit_video_item, null);

            holder = new ViewHolder();
            holder.ivImage = (ImageView) v.findViewById(R.id.edit_video_imageView_Image);
            holder.tvDisplayName = (TextView) v.findViewById(R.id.edit_video_item_textView_DisplayName);
            holder.butMinus = (ImageButton) v.findViewById(R.id.edit_video_item_button_Minus);
            holder.ivDelete = (ImageView) v.findViewById(R.id.edit_video_item_imageView_Delete);
            
            v.setTag(holder);     
        }        
        else {
        	holder = (ViewHolder) v.getTag();
        }        
         
        CustomListItem item = Items.get(pos);
        if(item != null) {             
        	   
        	// background color
			if(v != null) {
				// Alternates row backgrounds by parity: odd positions use list_bg01 and even
				// positions use list_bg02.
				v.setBackgroundDrawable((position&1) == 1?
						mContext.getResources().getDrawable(R.drawable.list_bg01):
							mContext.getResources().getDrawable(R.drawable.list_bg02));						
			}
			
			// Clears the recycled row's old thumbnail before the new one is chosen.
			holder.ivImage.setImageDrawable(null);
			
			// Uses the bitmap only when one exists and info4 is exactly "video/mp4", so an item
			// with a bitmap and "video/3gpp" still gets movie_thumbnail. info4 is read only when a
			// bitmap exists, and then it must not be null.
			if(item.getBitmap() == null || item.getInfo4().compareTo("video/mp4") != 0) {
				holder.ivImage.setImageResource(R.drawable.movie_thumbnail);
			}
			else {
				holder.ivImage.setImageBitmap(item.getBitmap());
			}

            holder.tvDisplayName.setText(item.getDisplayName());
            
            // The delete icon stays visible on every row; selection only changes its image and the
            // minus button's background.
            if(Items.get(pos).isSelected()) {
            	holder.butMinus.setBackgroundResource(R.drawable.minus_spin);
            	holder.ivDelete.setImageResource(R.drawable.edit_delete_selector);
            }
            else {
            	holder.butMinus.setBackgroundResource(R.drawable.minus);
            	holder.ivDelete.setImageResource(R.drawable.icon_move);
            }
            
            // The listener is set on each bind so that it acts on this row's pos.
            holder.butMinus.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					String strDisplayName = Items.get(pos).getDisplayName();
					String strInfo1 = Items.get(pos).getInfo1();
					String strInfo2 = Items.get(pos).getInfo2();
					String strPath = Items.get(pos).getPath();
					String strSize = String.valueOf(Items.get(pos).getSize());
					String strImagePath = Items.get(pos).getThumbPath();
					
					int nCount = getCount();
	       			// Clearing the others keeps a single selection; toggling pos lets a repeated
	       			// tap deselect the row.
	       			for(int i=0; i<nCount; i++) {
	       				if(i==pos) continue;
	       				Items.get(i).setSelected(false);
	       			}
	       			
	       			Items.get(pos).toggleSelected();
	       			
					notifyDataSetChanged();
				}           	
            });
                      
        }
        
        return v;
    }

}
