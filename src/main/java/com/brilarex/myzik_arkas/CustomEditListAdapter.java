/*
 * Backs an editable list of songs stored in a database table: each row shows a name, a line built
 * from two info fields, a minus button that selects it, and an icon that acts as the delete
 * control. Tapping minus keeps at most one row selected. onDeleteItem deletes the selected row's
 * record by idx, removes the list entry only if that works, then recounts and updates the total
 * label. onRefresh swaps two rows and onSort writes list positions to `number`; onInit must supply
 * the database, table and label first.
 */
package com.brilarex.myzik_arkas;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class CustomEditListAdapter extends CustomListAdapter {
	
	public DatabaseManager mDBManager = null;
	private String strTableName = "";
	
	TextView			mtvCount = null;
    Context mContext;
    
    /**
     * The same list object given to the superclass, so changes here are what the list displays.
     */
    private ArrayList<CustomListItem> Items;  
    
    public CustomEditListAdapter(Context context, int textViewResourceId, 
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
    	ImageButton butMinus;
    	ImageView ivDelete;
        TextView tvDisplayName, tvInfo;        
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
	 * Only a selected row is deleted; in every case the list is redrawn at the end.
	 */
	public void onDeleteItem(int pos) {

		if (Items.get(pos).isSelected()) {
			int nIdx = Items.get(pos).getIdx();
			int nNumber = Items.get(pos).getNumber();
			String strDisplayName = Items.get(pos).getDisplayName();
			String strPath = Items.get(pos).getPath();

			String strQuery = "DELETE FROM `" + strTableName + "` WHERE `idx` = "
					+ nIdx;

			// The entry leaves the list only after the record is deleted, so a failed delete shows
			// an error and the row stays.
			if (!mDBManager.execSQL(strQuery)) {
				MzServerApp MzApp = (MzServerApp) mContext
						.getApplicationContext();
				if (MzApp != null) {
					MzApp.ShowMsg("Error", 1);
				}
			} else {
				Items.remove(pos);
			}
			
			// The table is recounted whether or not the delete worked; a negative count is treated
			// as an error.
			int nCount = mDBManager.onCount(strTableName, "");
			if(nCount < 0) {
				MzServerApp MzApp = (MzServerApp)mContext
						.getApplicationContext();
				if(MzApp != null) {
					MzApp.ShowMsg("Error", 1);
				}
			}
			else {
				if(mtvCount != null) {
	    			
	    			// The table name must have at least three characters. A table whose name
	    			// starts with "PL_" shows the list size, and any other table shows the
	    			// database count, e.g. a "PL_Mix" list left with 6 rows reads the pl_total
	    			// text, " 6 ", then the pl_songs text.
	    			if(strTableName.substring(0, 3).compareTo("PL_") == 0) {
	    				mtvCount.setText(mContext.getResources().getString(R.string.pl_total)
	        				+ " " + Items.size() + " " + mContext.getResources().getString(R.string.pl_songs));
	    			}
	    			else {
	    				mtvCount.setText(mContext.getResources().getString(R.string.pl_total)
	        				+ " " + nCount + " " + mContext.getResources().getString(R.string.pl_songs));	
	    			}    			
	    		}
				else {
					// A missing count label is reported as an error rather than silently skipped.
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
	 * Swaps the two entries in place without notifying; equal indexes leave the list unchanged.
	 */
	public void onRefresh(int from, int to) {		
		CustomListItem fItem = Items.get(from);
		CustomListItem tItem = Items.get(to);
		
		Items.set(from, tItem);
		Items.set(to, fItem);		
	}
	
	/**
	 * Persists list order: position i goes into `number` for that item's idx. Each failure shows
	 * an error and the remaining rows are still updated.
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
	
	public View getView(final int position, View convertView, ViewGroup parent)
    {
		final int pos = position;
		
		View v = convertView;
        final ViewHolder holder;
 
        if (v == null)
        {
            LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.edit_item, null);

            holder = new ViewHolder();
            holder.tvDisplayName = (TextView) v.findViewById(R.id.edit_item_textView_DisplayName);
            holder.tvInfo = (TextView) v.findViewById(R.id.edit_item_textView_Info);
            holder.butMinus = (ImageButton) v.findViewById(R.id.edit_item_button_Minus);
            holder.ivDelete = (ImageView) v.findViewById(R.id.edit_item_imageView_Delete);
            
            v.setTag(holder);     
        }        
        else {
        	holder = (ViewHolder) v.getTag();
        }        
         
        CustomListItem item = Items.get(pos);
        if(item != null) {             
        	   
        	// background color
			if(v != null) {
				// Odd positions get list_bg01 and even positions list_bg02, so rows alternate.
				v.setBackgroundDrawable((position&1) == 1?
						mContext.getResources().getDrawable(R.drawable.list_bg01):
							mContext.getResources().getDrawable(R.drawable.list_bg02));						
			}

            holder.tvDisplayName.setText(item.getDisplayName());
            // Joins info2 and info1 with " - "; for example "B" and "A" give "B - A".
            holder.tvInfo.setText(item.getInfo2() + " - " + item.getInfo1());
            
            // The icon is never hidden here; only its image switches between the delete selector
            // and the move icon.
            if(Items.get(pos).isSelected()) {
            	holder.butMinus.setBackgroundResource(R.drawable.minus_spin);
            	holder.ivDelete.setImageResource(R.drawable.edit_delete_selector);
            }
            else {
            	holder.butMinus.setBackgroundResource(R.drawable.minus);
            	holder.ivDelete.setImageResource(R.drawable.icon_move);
            }
            
            // Rebuilt on every bind so the click uses this row's pos.
            holder.butMinus.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					String strDisplayName = Items.get(pos).getDisplayName();
					String strArtist = Items.get(pos).getInfo1();
					String strTitle = Items.get(pos).getInfo2();
					String strPath = Items.get(pos).getPath();
					String strSize = String.valueOf(Items.get(pos).getSize());
					String strImagePath = Items.get(pos).getThumbPath();
					
					int nCount = getCount();
	       			// Deselects all other rows so at most one is selected; a second tap on the
	       			// selected row clears it.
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
