/*
 * Adapter that draws each video entry as a row with a thumbnail and display name over alternating
 * backgrounds, and frees the thumbnails on request. The same item list is handed to the superclass
 * and kept in Items, so getCount, getView and recycle all read the list the caller passed in. Rows
 * are reused through a ViewHolder stored in the view's tag. recycle() recycles every item's bitmap
 * and clears it, so later getView calls show the placeholder image.
 */
package com.brilarex.myzik_arkas;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class CustomViewVideoAdapter extends CustomListAdapter {
	
	private ArrayList<CustomListItem> Items;
	
	Context mContext;	
	public  DatabaseManager mDBManager = null;
	private String strTableName = "";
	
	public CustomViewVideoAdapter(Context context, int textViewResourceId, ArrayList<CustomListItem> items) { 
		super(context, textViewResourceId, items); 
		this.mContext = context;
		this.Items = items;
	}
	
	/**
	 * Only stores its arguments; nothing else in this class reads them.
	 */
	public void onInit(DatabaseManager DBManager, String strTableName) {
		mDBManager = DBManager;
		this.strTableName = strTableName;
	}
	
	public int getCount() {
		return this.Items.size();
	}
	
	@Override
	public String getDisplayName(int position) {
    	return this.Items.get(position).getDisplayName();
	}
    
    public long getItemId(int position) {
    	return position;
    }
    
    /**
     * Each item's bitmap is recycled and its reference set to null. getView then treats the item
     * as having no thumbnail instead of drawing a recycled bitmap.
     */
    public void recycle() {
    	int nCount = getCount();
    	
    	for (int i = 0; i < nCount; i++) { 
    		Bitmap bm = this.Items.get(i).getBitmap();
			if (bm != null) {    				
				bm.recycle();
			}
			this.Items.get(i).setBitmap(null);
    	}
    } 
    
    /**
     * Recycles the bitmap behind a BitmapDrawable and then detaches the drawable's callback. If
     * recycling throws, it logs and returns early, so the callback is left attached.
     */
    private static void recycleBitmap(ImageView iv) { 
    	if (iv != null) {                  
    		Drawable d = iv.getDrawable(); 
    		if (d != null) { 
    			try { 
    				if (d instanceof BitmapDrawable) {
    					Bitmap b = ((BitmapDrawable)d).getBitmap();
    					b.recycle(); 
    				}
    			} catch (Exception e) {
    				e.printStackTrace();
    				return;
    			}
    			
    			d.setCallback(null);
    		} 
    	} 
    } 

	@Override
    public View getView(final int position, View convertView, ViewGroup parent) {
    	View v = convertView;
    	final int pos = position;
    	ViewHolder holder;

		// A new row is inflated only when there is no view to reuse. Its child views are looked up
		// once and kept in the tag, so reused rows skip findViewById.
		if (v == null) { 
            LayoutInflater vi =  (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
             
            v = vi.inflate(R.layout.view_video_item, null); 

            holder = new ViewHolder(); 
            
            holder.ivImage = (ImageView)v.findViewById(R.id.view_video_imageView_Image); 
            holder.tvDisplayName = (TextView)v.findViewById(R.id.view_video_item_textView_DisplayName); 
             
            v.setTag(holder); 
        }
        else { 
            holder = (ViewHolder)v.getTag(); 
        }

    	CustomListItem Item = this.Items.get(pos);
		
		if (Item != null) {
			if (v != null) {
				// Odd positions get list_bg01 and even positions get list_bg02. For example,
				// position 3 gives 3&1 = 1, so that row uses list_bg01.
				if((position&1)==1){
					v.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.list_bg01));
				} else{
					v.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.list_bg02));
				}
			}
			
			// Clears any image left over from the item this reused row showed before.
			holder.ivImage.setImageDrawable(null);
            
			// The item's own bitmap is shown only when it exists and getInfo4() is exactly
			// "video/mp4". Every other case, including a recycled-to-null bitmap, shows the
			// movie_thumbnail placeholder.
			if (Item.getBitmap() != null && Item.getInfo4().compareTo("video/mp4") == 0) {
				holder.ivImage.setImageBitmap(Item.getBitmap());
			}
			else {
				holder.ivImage.setImageResource(R.drawable.movie_thumbnail); 
			}
			
			holder.tvDisplayName.setText(Item.getDisplayName());
		}
		
        return v; 
    }
    
    static class ViewHolder { 
        ImageView ivImage; 
        TextView tvDisplayName; 
    } 
}
