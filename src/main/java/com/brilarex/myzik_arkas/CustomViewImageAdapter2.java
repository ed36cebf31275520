/*
 * Shows image files like the single-image adapter, and also labels each image with the name of the
 * folder that holds it. The Universal Image Loader, its configuration and the context are static
 * and shared by every instance, and each constructor rebuilds the configuration and re-initializes
 * the loader. getView derives the folder name from the item's path and shows or hides the label to
 * match. It then sets a placeholder and asks the loader to load the file at that path.
 */
package com.brilarex.myzik_arkas;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.util.ArrayList;

public class CustomViewImageAdapter2 extends CustomImageAdapter
{
    /**
     * Static, so it holds the context of the most recently constructed adapter.
     */
    static Context mContext;    
    private ArrayList<CustomListItem> Items;
    public DatabaseManager mDBManager = null;
    private String strTableName = "";

    /**
     * Keeps decoded images in memory and on disk, so revisited rows skip decoding the file again.
     */
    static DisplayImageOptions imgDisplayOptions = new DisplayImageOptions.Builder()
    		.cacheInMemory()
    		.cacheOnDisc()
    		.build();

    static ImageLoaderConfiguration config;

    static ImageLoader imageLoader = ImageLoader.getInstance();

    
    public CustomViewImageAdapter2(Context Context, int TextViewResourceId, ArrayList<CustomListItem> Objects) 
    {
      super(Context, TextViewResourceId, Objects);
      mContext = Context;
      
      // for universal image loader -- start
      int memoryCacheSize = 2*1024*1024;
      File cacheDir = StorageUtils.getCacheDirectory(mContext);
      
      // Decodes at no more than 96 by 96 pixels, with a 2,097,152-byte memory cache and a disk
      // cache of at most 50 MiB or 100 JPEG files at quality 75, served by five FIFO worker
      // threads.
      config = new ImageLoaderConfiguration.Builder(mContext)
              .memoryCacheExtraOptions(96, 96)
              .discCacheExtraOptions(96, 96, Bitmap.CompressFormat.JPEG, 75)
              .threadPoolSize(5)
              .threadPriority(Thread.NORM_PRIORITY - 1)
              .tasksProcessingOrder(QueueProcessingType.FIFO)
              .denyCacheImageMultipleSizesInMemory()
              .memoryCache(new LruMemoryCache(memoryCacheSize))
              .memoryCacheSize(memoryCacheSize)
              .discCache(new UnlimitedDiscCache(cacheDir))
              .discCacheSize(50 * 1024 * 1024)
              .discCacheFileCount(100)
              .discCacheFileNameGenerator(new HashCodeFileNameGenerator())
              .imageDownloader(new BaseImageDownloader(Context))
              .imageDecoder(new BaseImageDecoder())
              .defaultDisplayImageOptions(DisplayImageOptions.createSimple())
              .enableLogging()
              .build();

      imageLoader.init(config);
      // for universal image loader -- end

      Items = Objects;
    } 
    
    /**
     * Recycles each item's own bitmap and clears the reference, so rows show the placeholder until
     * the loader supplies an image.
     */
    public void recycle()
    {
    	int nCount = getCount();
    	
    	for (int i = 0; i < nCount; i++)
    	{
    		    Bitmap bm = Items.get(i).getBitmap();
    		    if (bm != null)
    		    	bm.recycle();

    		    Items.get(i).setBitmap(null);
    	}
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
     * Applies a zero-saturation colour matrix, so the view is drawn in grayscale.
     */
    public void setGrayScale(ImageView arg_iv)
    {
    	ColorMatrix matrix = new ColorMatrix();
    	matrix.setSaturation(0);
    	
    	ColorMatrixColorFilter cf = new ColorMatrixColorFilter(matrix);
    	arg_iv.setColorFilter(cf);
    	
    	return;
    }
    
    public View getView(final int pos, View inView, ViewGroup parent) 
    {
      View v = inView;
      ViewHolder holder;
      
      if (v == null) 
      {
        LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        v = vi.inflate(R.layout.view_image_item, null);
        holder = new ViewHolder();
        holder.ivImage = (ImageView)v.findViewById(R.id.view_image_item_imageView_ImageView);
        holder.ivImage.setPadding(4, 4, 4, 4);
                        
        v.setTag(holder);
      }
      else 
      {
        holder = (ViewHolder)v.getTag();
      }
      
      final CustomListItem item = Items.get(pos);
      if (item != null) 
      {
        // 앨범명을 item path로 구분함.
        holder.ivText = (TextView)v.findViewById(R.id.view_image_item_textView_TextView);
        // The label TextView is fetched on every call, not when the row is inflated; the else
        // branch below checks it for null because findViewById returns null when the layout lacks
        // that id.
        String dir = item.getPath();
        String alb = "";
        
    	// For /sdcard/DCIM/Camera/a.jpg, the first step cuts at the last slash to get
    	// /sdcard/DCIM/Camera, and the second keeps what follows its last slash, giving Camera. A
    	// file directly under the root, such as /a.jpg, yields an empty name, so the label is
    	// hidden.
    	if ((dir != null) && (!dir.isEmpty()))
    	{
    		// name of the folder that holds the file
    		alb = dir.substring(0, dir.lastIndexOf('/'));
    		alb = alb.substring(alb.lastIndexOf('/') + 1);
    	}

        // A non-empty folder name is drawn on a partly transparent background with alpha 200 of
        // 255. The catch covers a layout with no label view and leaves that row unlabeled.
        if ((alb != null) && (!alb.isEmpty()))
    	{
    		try
    		{
	    	    holder.ivText.setText(alb);
	    	    holder.ivText.setBackgroundColor(Color.argb(200, 63, 121, 151));
	    	    holder.ivText.setVisibility(View.VISIBLE);
    		}
	        catch (NullPointerException e)
	    	{
	    		e.printStackTrace();
	    	}
    	}         
        else if (holder.ivText != null)
        {
            // Recycled rows may still show an earlier label, so an empty folder name clears it and
            // hides it with GONE.
            holder.ivText.setText("");
            holder.ivText.setVisibility(View.GONE);
        }
  
          holder.ivImage.setImageDrawable(null);

          if (item.getBitmap() == null)
          	  holder.ivImage.setImageResource(R.drawable.listicon_pic);
          
          Log.d("ui222222", item.getThumbPath());
          
          // Loads the full file at the item's path as a file URI; the thumb path is only logged.
          imageLoader.displayImage("file://" + item.getPath(), holder.ivImage, imgDisplayOptions);
          
      } 
    
      return v;
    }

    /**
     * Holds the image and label views of one row; ivText is refilled by getView on each call.
     */
    class ViewHolder
    {
      ImageView ivImage;
      TextView ivText;
    }

}
