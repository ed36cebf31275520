/*
 * Backs an editable list of files: each row shows a name, a minus button that selects the row, and
 * a delete icon that appears only on the selected row. Tapping the minus button keeps at most one
 * row selected. Tapping the delete icon removes the selected file from storage and, only when it
 * is really gone, from the shared item list, then refreshes the total label. onInit must supply
 * the database and table before onSort, which writes each row's list position into the table's
 * `number` column.
 */
package com.brilarex.myzik_arkas;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

public class CustomEditFileAdapter2 extends CustomListAdapter {
	
	/**
	 * Set by onInit; stays null until then, so onSort cannot run before onInit.
	 */
	public DatabaseManager mDBManager = null;
	private String strTableName = "";
	
	/**
	 * Label that shows the remaining total after a delete; when null the label update is skipped.
	 */
	TextView			mtvCount = null;
    Context mContext;
    
    /**
     * The same list object passed to the superclass, so removals and swaps here change the data
     * the list shows.
     */
    private ArrayList<CustomListItem> Items;  
    
    public CustomEditFileAdapter2(Context context, int textViewResourceId, 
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
        TextView tvDisplayName;        
    }
      
 
    public int getCount()
    {
        return Items.size();
    }
 
	public String getDisplayName(int position) {
		return Items.get(position).getDisplayName();
	}
 
    /**
     * The id is the position, so an item's id changes after a removal or swap.
     */
    public long getItemId(int position)
    {
        return position;
    }
     
    /**
     * Deletes only an existing regular file; missing paths and directories are left alone, and the
     * result of delete is not returned, so callers test the path again.
     */
    public void rmFile(String strPath)
	{
		File fNewFile = new File(strPath);
    	if(fNewFile.exists()) {
    		if(fNewFile.isFile()) 
    			fNewFile.delete();
    	}		
	}   
    
	/**
	 * Acts only when the row at pos is selected; otherwise it just redraws the list.
	 */
	public void onDeleteItem(int pos) {
		
		if(Items.get(pos).isSelected()) {
			int nIdx = Items.get(pos).getIdx();
			int nNumber = Items.get(pos).getNumber();
			String strDisplayName = Items.get(pos).getDisplayName();
			String strPath = Items.get(pos).getPath();
			
			rmFile(strPath);
			// If the file still exists after the delete attempt, the row is kept, so the list
			// never drops an entry whose file remains.
			if(new File(strPath).isFile()) {
				notifyDataSetChanged();
				return;
			}
			
			// Removing shifts every later item down one position, and their ids shift with them.
			Items.remove(pos);
			int nCount = Items.size();
			
			if(mtvCount != null) {
    			// After removing one of five files the label reads the pl_total text, " 4 ", then
    			// the pl_files text.
    			mtvCount.setText(mContext.getResources().getString(R.string.pl_total)
        				+ " " + nCount + " " + mContext.getResources().getString(R.string.pl_files));
    		}			
		}
		
		notifyDataSetChanged();
	}
	
	/**
	 * Swaps two entries in place, e.g. from 1 and to 3 turn [A,B,C,D] into [A,D,C,B]; it does not
	 * notify, so the caller must refresh the view.
	 */
	public void onRefresh(int from, int to) {		
		CustomListItem fItem = Items.get(from);
		CustomListItem tItem = Items.get(to);
		
		Items.set(from, tItem);
		Items.set(to, fItem);		
	}
	
	/**
	 * Writes positions 0 to n-1 into `number` for each row's idx, one statement per row; a failed
	 * statement shows an error and the loop goes on, so earlier updates remain.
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
 
        // A new row is inflated only when no recycled view is given; a recycled view brings its
        // holder in its tag.
        if (v == null)
        {
            LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.edit_file_item, null);

            holder = new ViewHolder();
            holder.tvDisplayName = (TextView) v.findViewById(R.id.edit_file_item_textView_DisplayName);
            holder.butMinus = (ImageButton) v.findViewById(R.id.edit_file_item_button_Minus);
            holder.ivDelete = (ImageView) v.findViewById(R.id.edit_file_item_imageView_Delete);
            
            v.setTag(holder);     
        }        
        else {
        	holder = (ViewHolder) v.getTag();
        }        
         
        CustomListItem item = Items.get(pos);
        if(item != null) {             
        	   
        	// background color
			if(v != null) {
				// Alternates backgrounds by parity, e.g. position 3 gives 3&1 == 1 and list_bg01,
				// while position 4 gives list_bg02.
				v.setBackgroundDrawable((position&1) == 1?
						mContext.getResources().getDrawable(R.drawable.list_bg01):
							mContext.getResources().getDrawable(R.drawable.list_bg02));						
			}

            holder.tvDisplayName.setText(item.getDisplayName());
            
            // Only the selected row shows the delete icon; unselected rows hide it with GONE.
            if(Items.get(pos).isSelected()) {
            	holder.butMinus.setBackgroundResource(R.drawable.minus_spin);
            	holder.ivDelete.setVisibility(View.VISIBLE);
            	holder.ivDelete.setImageResource(R.drawable.edit_delete_selector);
            }
            else {
            	holder.butMinus.setBackgroundResource(R.drawable.minus);
            	holder.ivDelete.setVisibility(View.GONE);
            	holder.ivDelete.setImageResource(R.drawable.icon_move);
            }
            
            // The listener is replaced on each bind so it uses this row's current pos.
            holder.butMinus.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					String strDisplayName = Items.get(pos).getDisplayName();
					String strArtist = Items.get(pos).getInfo1();
					String strTitle = Items.get(pos).getInfo2();
					String strPath = Items.get(pos).getPath();
					String strSize = String.valueOf(Items.get(pos).getSize());
					String strImagePath = Items.get(pos).getThumbPath();
					
					int nCount = getCount();
	       			// Clearing every other row keeps at most one selected; toggling pos afterwards
	       			// means a second tap on the selected row deselects it.
	       			for(int i=0; i<nCount; i++) {
	       				if(i==pos) continue;
	       				Items.get(i).setSelected(false);
	       			}
	       			
	       			Items.get(pos).toggleSelected();
	       			
					notifyDataSetChanged();
				}           	
            });
            
            // The icon is visible only on the selected row, and onDeleteItem checks the selection
            // again itself.
            holder.ivDelete.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					onDeleteItem(pos);
					notifyDataSetChanged();
				}           	
            });
                      
        }
        
        return v;
    }

}
