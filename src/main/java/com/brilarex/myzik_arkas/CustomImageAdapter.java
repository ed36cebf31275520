/*
 * Supplies image cells for a list of CustomListItem entries. Each cell shows the item's bitmap, or
 * a stock picture icon when no bitmap is loaded. A loaded bitmap is drawn desaturated while its
 * item is selected. The adapter reads from the same list it was given, so changes to that list
 * appear on the next redraw.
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

import java.util.ArrayList;

public class CustomImageAdapter extends ArrayAdapter<CustomListItem> {   
	   Context mContext;   
	   /**
	    * Same list object that is passed to the superclass; the count and every lookup read it
	    * directly.
	    */
	   private ArrayList<CustomListItem> Items = null;   
	   
	   
	   public CustomImageAdapter(Context context, int textViewResourceId, ArrayList<CustomListItem> items) {   
	    super(context, textViewResourceId, items);            
	    mContext = context;            
	    Items = items;      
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
	
	   /**
	    * A saturation of 0 in the color matrix draws every pixel as its gray value and leaves the
	    * bitmap itself unchanged.
	    */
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
		    
		    // Recycled cells arrive in convertView; only a brand-new cell inflates the layout.
		    if (v == null) {   
			     LayoutInflater vi = (LayoutInflater) getContext().getSystemService(  
			       Context.LAYOUT_INFLATER_SERVICE);   
			     v = vi.inflate(R.layout.add_image_item, null);   
		    }
		    
		    final CustomListItem item = Items.get(pos);
		    
		    if (item != null) {
		    	 ImageView ivImage = (ImageView)v.findViewById(R.id.add_image_item_imageView_ImageView);
			     // Clearing first keeps a recycled cell from briefly showing the previous item's
			     // image.
			     ivImage.setImageDrawable(null);
			    	
	    		 if( item.getBitmap() == null ){
					     ivImage.setImageResource(R.drawable.listicon_pic);
					     // The filter is cleared here and in the unselected branch because a
					     // reused cell may still carry the gray filter from an earlier selected
					     // item.
					     ivImage.clearColorFilter();
				 }else{
					     ivImage.setImageBitmap(item.getBitmap());
				         
					     if( item.isSelected() ){
						    	setGrayScale(ivImage);
					     }else{
						    	ivImage.clearColorFilter();
					     }
				 }
		    }
		    
		    return v;
		   
	   }   
	  
}
