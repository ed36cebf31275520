/*
 * Text list adapter that fills each row with an item's display name and an "info2 - info1" line,
 * reading straight from the list it was handed. recycle() walks getCount(), so it covers exactly
 * the items in that list. It drops each item's bitmap reference so the images can be reclaimed
 * once the list is no longer shown.
 */
package com.brilarex.myzik_arkas;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class CustomListAdapter extends ArrayAdapter<CustomListItem> {   
	   Context mContext;   
	   /**
	    * Same list object that the superclass holds; all counts and lookups go through it.
	    */
	   private ArrayList<CustomListItem> Items = null;   
	   
	   
	   public CustomListAdapter(Context context, int textViewResourceId, ArrayList<CustomListItem> items) {   
	    super(context, textViewResourceId, items);            
	    mContext = context;            
	    Items = items;      
	   }      
	   
	   /**
	    * Only clears each item's reference; it does not call Bitmap.recycle() on the bitmaps.
	    */
	   public void recycle() {
		   int nCount = getCount();
		   for( int i = 0; i < nCount; i++ ) {
			   CustomListItem item = Items.get(i);
			   item.setBitmap( null );
		   }
	   }
	   
		@Override   
	   public int getCount() {   
		    return Items.size();   
	   }
	   
		public String getDisplayName(int position){
			return Items.get(position).getDisplayName();
		}
	
	   public long getItemId(int position) {   
	    return position; 
	   }   
	
	   public void setGrayScale(ImageView v) {   
		    ColorMatrix matrix = new ColorMatrix();   
		    matrix.setSaturation(0);   
		    ColorMatrixColorFilter cf = new ColorMatrixColorFilter(matrix);   
		    v.setColorFilter(cf);   
	  }     
	   
	   @Override   
	   public View getView(int position, View convertView, ViewGroup parent) {   
		    View v = convertView;   
		    final int pos = position;
		    
		    // Only a fresh row inflates view_item; recycled rows are refilled below.
		    if (v == null) {   
			     LayoutInflater vi = (LayoutInflater) getContext().getSystemService(  
			       Context.LAYOUT_INFLATER_SERVICE);   
			     v = vi.inflate(R.layout.view_item, null);   
		    }   
		    
		    final CustomListItem item = Items.get(pos);
		    
		    if (item != null) {   
			     TextView tvDisplayName = (TextView)v.findViewById(R.id.view_item_textView_DisplayName);
			     TextView tvInfo = (TextView)v.findViewById(R.id.view_item_textView_Info);
			     
			     tvDisplayName.setText(item.getDisplayName());
			     // Fields are joined in reverse order, so info2 "B" and info1 "A" display as "B -
			     // A", and a null field prints as "null".
			     tvInfo.setText(item.getInfo2() + " - " + item.getInfo1());
			    
		    }
		    
		    return v;
		     
	   }   
	   
	   
}
