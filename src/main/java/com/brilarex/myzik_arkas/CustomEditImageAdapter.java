/*
 * Shows a list of image thumbnails, drawing each item's bitmap or a placeholder when the item has
 * none. Items can be moved by removing them and inserting them elsewhere, and onSort writes the
 * resulting order to the `number` column of the table given to onInit. Selection is toggled per
 * item, with no limit to one, and FindPosition and FindItem look items up by idx. recycle frees
 * every bitmap and clears it from its item, after which rows show the placeholder.
 */
package com.brilarex.myzik_arkas;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class CustomEditImageAdapter extends CustomListAdapter {
	
	public DatabaseManager mDBManager = null;
	private String strTableName = "";
	
	TextView			mtvCount = null;
    Context mContext;
    
    private ArrayList<CustomListItem> Items;  
    
    public CustomEditImageAdapter(Context context, int textViewResourceId, 
    		ArrayList<CustomListItem> items) {
    	super(context, textViewResourceId, items);
		
    	mContext = context;
    	Items = items;
    }
    
    /*
     * Release resources
     */
    public void recycle() {
    	// Each bitmap is recycled and then removed from its item, so getView later falls back to
    	// the placeholder instead of drawing a freed bitmap.
    	int nCount = getCount();
        
        for(int i=0; i<nCount; i++) {
        	Bitmap bm = Items.get(i).getBitmap();
        	
        	if(bm != null) {
            	bm.recycle();
        	}
        	
        	Items.get(i).setBitmap(null);
        }
    }
    
    /**
     * Must run before onSort, which uses mDBManager and the table name.
     */
    public void onInit(DatabaseManager DBManager, String Table, TextView tvCount) {
    	mDBManager = DBManager;
    	strTableName = Table;    	
    	mtvCount = tvCount;
    }
    
    /**
     * holder class to contain inflated xml file elements
     *
     */
    class ViewHolder
    {
        ImageView ivImage;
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
	 * Removes and returns the entry without notifying, so the caller must refresh the view.
	 */
	public CustomListItem removeItemAt(int index) {
		return Items.remove(index);
	}
	
    /**
     * Moves rather than swaps: from 0 to 2 on [A,B,C,D] removes A to give [B,C,D], then inserts it
     * at 2 to give [B,C,A,D]; to counts positions after the removal, and there is no notify.
     */
    public void onRefresh(int from, int to) {		
		CustomListItem item = Items.remove(from);		
		Items.add(to, item);
	}
	
	/**
	 * Stores each item's list position in `number`, keyed by its idx; failures show an error and
	 * the loop continues.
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
	  * Toggles only this item and leaves the others as they are, so several items can be selected
	  * at once; it then redraws the list.
	  */
	 public void setSelected(int pos) {
		String strDisplayName = Items.get(pos).getDisplayName();
		String strArtist = Items.get(pos).getInfo1();
		String strTitle = Items.get(pos).getInfo2();
		String strAlbum = Items.get(pos).getInfo3();
		String strMime = Items.get(pos).getInfo4();
		String strYear = Items.get(pos).getInfo5();
		String strPath = Items.get(pos).getPath();
		String strSize = String.valueOf(Items.get(pos).getSize());
		String strImagePath = Items.get(pos).getThumbPath();
		
		Items.get(pos).toggleSelected();
		
		notifyDataSetChanged();
	}
	 
	/**
	 * Linear scan returning the first position whose idx matches, or -1 when none does.
	 */
	public int FindPosition(int nIdx) {
	    	
	    	int nSize = this.getCount();
	    	int nRlt = -1;	    	
	    	for(int i=0; i<nSize; i++) {							
	    		CustomListItem Item = this.getItem(i);
	    		if(Item.getIdx() == nIdx) {
	    			nRlt = i;
	    			break;
	    		}
	    	}
	    	
	    	return nRlt;
	    }
	 /**
	  * Same scan as FindPosition, but returns the matching item, or null when none matches.
	  */
	 public CustomListItem FindItem(int nIdx) {
		 
		 int nSize = this.getCount();
		 CustomListItem Item = null;
		 
		 for(int i=0; i<nSize; i++) {
			 Item = this.getItem(i);
			 if(Item.getIdx() == nIdx) {
				 return Item;
			 }
		 }
		 return null;
	 }
	 
	public View getView(final int position, View convertView, ViewGroup parent)
    {
		final int pos = position;
		
		View v = convertView;
        final ViewHolder holder;
 
        if (v == null)
        {
            LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.edit_image_item, null);

            holder = new ViewHolder();
            holder.ivImage = (ImageView) v.findViewById(R.id.edit_image_item_imageView_Image);
                    
            v.setTag(holder);     
        }        
        else {
        	holder = (ViewHolder) v.getTag();
        }        
         
        CustomListItem item = Items.get(pos);
        if(item != null) {             
        	   
        	// Any image left from the row's previous use is cleared before one of the branches
        	// below sets the new one.
        	holder.ivImage.setImageDrawable(null);
        	
            Bitmap bm = item.getBitmap();            
            
            // A missing bitmap, including one cleared by recycle, shows the listicon_pic
            // placeholder.
            if(bm == null) {
            	holder.ivImage.setImageResource(R.drawable.listicon_pic);
            }
            else {
            	holder.ivImage.setImageBitmap(bm);
            }
        }
        
        return v;
    }

}
