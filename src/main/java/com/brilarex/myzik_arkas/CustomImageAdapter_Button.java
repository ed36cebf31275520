/*
 * Shows image items, each with a plus button and a thumbnail loaded through Universal Image
 * Loader, and copies chosen items into a database table as rows. A single item is added by tapping
 * its button, or by setMSel marking it type 3 so that the next getView of that position adds it. A
 * range is added by marking a start (type 1) and an end (type 2): setting the end launches a
 * ProgressThread, which inserts every item in the range and posts numeric codes to mHandler.
 * mHandler then refreshes the adapter and shows messages on the thread that built the adapter.
 * Every add path enforces a 500-row cap from onCount, a per-file size limit and a table-wide size
 * total, and onInit must be called before any of them because they use mDBManager and
 * strTableName.
 */
package com.brilarex.myzik_arkas;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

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
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public class CustomImageAdapter_Button extends CustomImageAdapter{

	/**
	 * Rebuilt by each constructor and passed to the shared ImageLoader singleton's init.
	 */
	static ImageLoaderConfiguration config;	
	static final int 	STATE_DONE    = 0;	
	static final int 	STATE_RUNNING = 1;	
	static final int 	STATE_STOP = 2;	
	/**
	 * Used for every displayImage call in getView, so thumbnails are cached both in memory and on
	 * disc.
	 */
	static DisplayImageOptions     imgDisplayOptions = new DisplayImageOptions.Builder().cacheInMemory().cacheOnDisc().build();
	static ImageLoader             imageLoader       = ImageLoader.getInstance();
	public DatabaseManager   mDBManager = null;
	private String 				   strTableName = "";
	private static final long DOUBLE_PRESS_INTERVAL = 250;
	private long lastPressTime = 0;
	boolean mHasDoubleClicked = false;
	/**
	 * Positions in Items, with -1 meaning unset; setMSel writes them, getMSel and getView read
	 * them, and ProgressThread.run uses them as inclusive loop bounds.
	 */
	int nRangeStartPos = -1;
	int nRangeEndPos = -1;
    /**
     * The one range worker; run() sets it back to null on exit, which lets setMSel create a fresh
     * thread for the next range.
     */
    ProgressThread m_Thread = null;
	ViewHolder holder4ui = null;
	private static final int nProgress_Dialog = 1;  	

	Context mContext;
	
	private String menuItem_s[] = {"현재사진추가", "다중선택 시작"}; 	
	private String menuItem_f[] = {"현재사진추가","다중선택 끝", "다중선택 취소"};
		
	/**
	 * Holds the three child views of an inflated row; stored as the row's tag so a recycled view
	 * skips findViewById.
	 */
	class ViewHolder 
	{
		ImageButton	butPlus;
		ImageView	ivImage;		
		RelativeLayout rlLayout;
	}

    /**
     * The same list passed to the superclass; the adapter reads and mutates each item's type,
     * selected flag and bitmap in place.
     */
    private ArrayList<CustomListItem> Items;	
	/**
	 * Image loader settings: images are cached at 96x96, with a 2 MB LRU memory cache, a disc
	 * cache in the app cache directory capped at 50 MB and 100 files, and five loader threads
	 * working in FIFO order.
	 */
	public CustomImageAdapter_Button(Context context, int textViewResourceId, ArrayList<CustomListItem> objects )
	{		
		super(context, textViewResourceId, objects);

		mContext = context;
		File cacheDir = StorageUtils.getCacheDirectory(mContext);		
		config = new ImageLoaderConfiguration.Builder(mContext)				  
				  .memoryCacheExtraOptions(96, 96) 
				  .discCacheExtraOptions(96, 96, Bitmap.CompressFormat.JPEG, 75) 
				  .threadPoolSize(5) 
				  .threadPriority(4) 
				  .tasksProcessingOrder(QueueProcessingType.FIFO) 
				  .denyCacheImageMultipleSizesInMemory()
				  .memoryCache(new LruMemoryCache(2 * 1024 * 1024)) 
				  .memoryCacheSize(2 * 1024 * 1024)
				  .discCache(new UnlimitedDiscCache(cacheDir)) 
				  .discCacheSize(50 * 1024 * 1024)
				  .discCacheFileCount(100) 
				  .discCacheFileNameGenerator(new HashCodeFileNameGenerator()) 
				  .imageDownloader(new BaseImageDownloader(context)) 
				  .imageDecoder(new BaseImageDecoder())
				  .defaultDisplayImageOptions(DisplayImageOptions.createSimple()) 
				  .enableLogging()
				  .build();		
		
		imageLoader.init(config);
				
		this.Items = objects;
	}


	/**
	 * Must be called before any insert or size check; strTableName is spliced straight into the
	 * SQL text in chkTotalSizes.
	 */
	public void onInit( DatabaseManager DBManager, String strTableName )
	{
		mDBManager = DBManager;
		this.strTableName = strTableName;
	}
	
	/**
	 * Frees each item's bitmap and nulls the reference, so afterwards getBitmap returns null for
	 * every item while the items themselves stay in the list.
	 */
	public void recycle()
	{
		
		int nCount = this.getCount();
		for( int i = 0 ; i < nCount; i++ )
		{
			Bitmap bm = Items.get(i).getBitmap();
			if( bm != null )
			{
				bm.recycle();
			}
			Items.get(i).setBitmap( null );			
		}

	}

	/**
	 * Type 2 returns the range end; any other value returns the start; either is -1 when unset.
	 */
	public int getMSel( int ntype )
	{
		return ( ntype == 2 ) ? nRangeEndPos : nRangeStartPos; 
	}
	
	/**
	 * Codes: 4 clears the range, 3 marks one item for insertion on its next render, 1 sets the
	 * start, 2 sets the end and starts the insert worker; other values do nothing. Type 2 expects
	 * a start set earlier by type 1.
	 */
	public void setMSel( int nPos, int ntype )
	{
		if( ntype == 4 ) // 초기화
		{
			// Only the two endpoint items go back to type 0; items inside the range keep their
			// selected flag.
			if( nRangeStartPos >= 0 )
				Items.get(nRangeStartPos).setType(0);
			if( nRangeEndPos >= 0 )
				Items.get(nRangeEndPos).setType(0);
			
			nRangeStartPos = -1;
			nRangeEndPos = -1;			
		}
		else
		if( ntype == 3 ) // 현재사진추가
		{
			// getView sees this type when the position is next rendered, resets it to 0 and
			// inserts the item.
			Items.get(nPos).setType(ntype);			
		}
		else
		if( ntype == 1 )
		{
			nRangeStartPos = nPos;			
			Items.get(nPos).setType(ntype);
		}
		else
		if( ntype == 2 )
		{
			// Picking an end before the start swaps them: start 7 then end 3 gives start 3 (type
			// 1) and end 7 (type 2), so the worker's loop always counts upward.
			if( nPos < nRangeStartPos )
			{
				nRangeEndPos = nRangeStartPos;
				nRangeStartPos = nPos;							
				Items.get(nRangeStartPos).setType(1);
				Items.get(nRangeEndPos).setType(ntype);
			}
			else
			{
				// Picking the start itself as the end turns that item into type 2 and gives a
				// one-item range.
				Items.get(nPos).setType(ntype);			
				nRangeEndPos = nPos;								
			}

			
            // Ends any running worker first so that two threads never walk the range at once.
            stopThread();
            
            // A thread that ran to completion has already nulled m_Thread, so a new one is built
            // here; setDaemon has to happen before start().
            if( m_Thread == null )
            {
            	m_Thread = null;
            	m_Thread = new ProgressThread( mHandler );
            }
            
            m_Thread.onInit();
            m_Thread.setDaemon(true);
            
            // The thread starts 500 ms later on this thread's looper, and only if m_Thread is
            // still set by then and not yet started.
            Handler delayHandler = new Handler();
            delayHandler.postDelayed(new Runnable() 
            {
                public void run()
                {			                	                	
                	if( m_Thread != null && m_Thread.getState() == Thread.State.NEW )
                		m_Thread.start();
                }
            }, 500);            
		}
	
	}
	
    /**
     * Does nothing if the worker is not alive; otherwise it interrupts the worker, requests
     * STATE_STOP and waits up to one second for it to finish. The loop repeats only if that wait
     * is itself interrupted.
     */
    void stopThread()
    {
            if( m_Thread != null )
            {
                boolean bDestroy = true;
                if( m_Thread.isAlive() )
                	bDestroy = false;
                
                while( !bDestroy )
                {                    	
                	m_Thread.interrupt();
                	m_Thread.setStateType(ProgressThread.STATE_STOP);
                	
                	try
                	{                		
                		m_Thread.join(1000);                    		    		
                        bDestroy = true;                        
                	}
                	catch( InterruptedException e )
                	{
                		e.printStackTrace();
                		m_Thread.stop();
                		m_Thread.destroy();
                	}

                }

            }
    }

	@Override
	public int getCount() {
		// Live size of Items, so items added to or removed from the list show up on the next
		// layout pass.
		return Items.size();
	}

	@Override
	public String getDisplayName( int position ) 
	{
		return Items.get(position).getDisplayName();
	}


	@Override
	public long getItemId(int position) {		
		// The id is just the position, so ids are not stable when the list changes.
		return position;
	}

	 /**
	  * A saturation-0 colour matrix renders the image in grey; getView uses it to mark items
	  * already added.
	  */
	 public void setGrayScale(ImageView v) {
         ColorMatrix matrix = new ColorMatrix();
         matrix.setSaturation(0);
         ColorMatrixColorFilter cf = new ColorMatrixColorFilter(matrix);
         v.setColorFilter(cf);
}

	/**
	 * Returns true when the table's size sum plus nFileSize stays within 8375200000.0, and also
	 * when the query yields no cursor or no row. Example: a sum of 8,000,000,000 plus a
	 * 400,000,000 file gives 8.4e9, which is over the limit, so it returns false.
	 */
	public boolean chkTotalSizes( long nFileSize )
	{
		ContentValues values = new ContentValues();			

		boolean bRet = true;
		String strQuery    =  "SELECT sum(size) FROM `"+strTableName+"`";
		Cursor cursor = mDBManager.onSelect( strQuery );
		if( cursor == null )
		{
			bRet = true;
		}
		else
		{
			if ( !cursor.moveToFirst() )
			{
				bRet = true;			
			}
			else
			{
				// SQLite names the result column after its expression text, so the lookup is by
				// "sum(size)"; on an empty table the sum is NULL, and Android's getLong reads it
				// as 0.
				int nColumnIndex = cursor.getColumnIndex( "sum(size)" );
				long nSize = cursor.getLong( nColumnIndex );
				
				if( ( ( nFileSize + nSize ) <= 8375200000.0 ) )
					bRet = true;
				else
					bRet = false;				
			}
		}
		
		if( cursor != null )
			cursor.close();
		return bRet;
	}

	
	/**
	 * Binds one row in this order: it reuses or inflates the view, styles the button by item type,
	 * performs any pending type-3 insert, starts the async thumbnail load, applies selected
	 * styling, and attaches the listeners.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final View v;		

		final ViewHolder holder;
		final int pos = position;
		int nType = 0;

	    if (convertView == null) 
	    {			    	
	    	LayoutInflater vi;
	    	vi = LayoutInflater.from(getContext());
	    	// Inflated with no parent, so the adapter's container sets the layout params.
	    	v = vi.inflate(R.layout.add_image_item, null);
	    	holder = new ViewHolder();
	    	holder.rlLayout = (RelativeLayout) v.findViewById(R.id.add_image_item_relativeLaout_Back);	    	
	    	holder.butPlus = (ImageButton) v.findViewById(R.id.add_image_item_imageButton_Button);
	    	holder.ivImage = (ImageView)v.findViewById(R.id.add_image_item_imageView_ImageView);
	    	v.setTag( holder );
		} 
        else
        {
        	v = convertView;
        	holder = (ViewHolder) v.getTag();	        	
        }

       
	    CustomListItem CustomItem = Items.get(position);
	    
	    if( CustomItem != null )
	    {
	    
	    	if( CustomItem.getBitmap() == null )
	    	{
	    		if( holder.ivImage.getResources().equals(R.drawable.listicon_pic ) )
	    		{
	    		
	    		}
	    	}
	    		    	
	    	// Type 1 gets the start icon and type 2 the end icon, both on the blue background;
	    	// every other type gets the plus icon on a transparent background.
	    	nType = CustomItem.getType();
	    	if( nType == 1 )
	    	{				
	    		holder.butPlus.setImageResource(R.drawable.ic_double_s);	    		
	    		holder.rlLayout.setBackgroundColor(Color.argb(255, 63, 121, 151));    		
	    			    		
	    	}	
	       	else
	       	if( nType == 2 )
	       	{				
	       		holder.butPlus.setImageResource(R.drawable.ic_double_f);	    		
	       		holder.rlLayout.setBackgroundColor(Color.argb(255, 63, 121, 151));            			    		
		    		
	    	}	    	
	       	else	    		
	    	{
	    		holder.butPlus.setImageResource(R.drawable.plus);
	    		holder.rlLayout.setBackgroundColor(Color.TRANSPARENT);
	    	}
	    
			// The insert runs once per type-3 mark; the type is reset to 0 before it.
			if( nType == 3 )
				CustomItem.setType(0);
			// Checks run in order: row count under 500, then the table size total, then the file's
			// own size against 4295000000.0. The new row's number is the current count, so with 12
			// rows the new row gets number 12. A negative count adds nothing and shows nothing.
			if( nType == 3 ) // 현재 사진추가  
			{
		        try 
		        {
			        	ContentValues values = new ContentValues();
			        	
			        	String strArgs = "";
			        	int nCount = mDBManager.onCount(strTableName, strArgs);
			        	if( nCount < 500 && nCount >= 0 )
			        	{
				        	int nNumber = nCount;
				        	String strDisplayName = Items.get(pos).getDisplayName();
				        	String strInfo1 = Items.get(pos).getInfo1();
				        	String strInfo2 = Items.get(pos).getInfo2();
				        	String strInfo3 = Items.get(pos).getInfo3();
				        	String strInfo4 = Items.get(pos).getInfo4();
				        	String strInfo5 = Items.get(pos).getInfo5();
				        	String strPath = Items.get(pos).getPath();
				        	long nSize = Items.get(pos).getSize();	
				        	
				        	if( chkTotalSizes( nSize ) == false )
				        	{
				    			MzServerApp MzApp = (MzServerApp)mContext.getApplicationContext();	
							    	if( MzApp != null)
							    	{
							    		MzApp.ShowMsg( mContext.getResources().getString(R.string.pl_msg2), Toast.LENGTH_LONG);						    				    	
							    	}				        	
				        	}
				        	else
			        		if(  nSize  <= 4295000000.0  )
			        		{
				        		String strThumbPath = Items.get(pos).getThumbPath();
			        			// Marked selected before the insert so the refresh below paints it
			        			// grey.
			        			Items.get(pos).setSelected(true);
			        			
				            	values.put("number", nNumber );
				            	values.put("display_name", strDisplayName );
				            	values.put("info1", strInfo1 );
				            	values.put("info2", strInfo2 );
				            	values.put("info3", strInfo3 );
				            	values.put("info4", strInfo4 );
				            	values.put("info5", strInfo5 );
				            	values.put("path", strPath );
				            	values.put("size", nSize );
				            	values.put("thumb_path", strThumbPath );
				            	
				            	mDBManager.onInsert( strTableName, values );
				            	
				    			// The refresh re-renders this position; the item now has type 0,
				    			// so it is styled as selected and not inserted again.
				    			notifyDataSetChanged();
				    			
				    			MzServerApp MzApp = (MzServerApp)mContext.getApplicationContext();	
						    	if( MzApp != null)
						    	{
						    		MzApp.ShowMsg( mContext.getResources().getString(R.string.pl_added), Toast.LENGTH_LONG);						    				    	
						    	}						    					    		
			        		}
				    		else
				    		{
				    			MzServerApp MzApp = (MzServerApp)mContext.getApplicationContext();	
						    	if( MzApp != null)
						    	{
						    		MzApp.ShowMsg( mContext.getResources().getString(R.string.pl_msg1), Toast.LENGTH_LONG);						    				    	
						    	}
				    		}			        			 
			        	}
			        	else
			        	{
			    			MzServerApp MzApp = (MzServerApp)mContext.getApplicationContext();	
			    			if( nCount >= 500 )
			    			{
					    		MzApp.ShowMsg( mContext.getResources().getString(R.string.pl_msg4), Toast.LENGTH_LONG);				    							    		
			    			}
			    		}
		        } 
		        catch ( OutOfMemoryError e )
		        {
		            e.printStackTrace();	          
		        }

			}
			
			holder.ivImage.setImageResource(R.drawable.listicon_pic);	        
	    	imageLoader.displayImage( "file://"+CustomItem.getPath(), holder.ivImage, imgDisplayOptions );
	    	
	    	// Selection styling applies only to type 0. Types 1 to 3 show no color filter.
	    	holder.ivImage.clearColorFilter();
	    	if( nType == 0 )
	    	{
		    	if( CustomItem.isSelected() )
		    	{
		    		// Blue when a full range exists (both ends set), dark grey for items added one
		    		// at a time.
		    		if( nRangeStartPos >= 0 && nRangeEndPos >= 0 )
		    			holder.rlLayout.setBackgroundColor(Color.argb(255, 63, 121, 151));     	    			
		    		else	    		
		    			holder.rlLayout.setBackgroundColor(Color.argb(255, 66, 66, 66));
		    				    				    			
	    			holder.ivImage.setScaleType( ImageView.ScaleType.CENTER_CROP );
	    			setGrayScale( holder.ivImage );	    						    		
		    		
		    	}
		    	else
		    	{
		    		holder.rlLayout.setBackgroundColor(Color.TRANSPARENT);
		    		holder.ivImage.clearColorFilter();
		    		holder.ivImage.setScaleType( ImageView.ScaleType.CENTER_CROP );
		    	}
	    	}
		    			
			// Returning false leaves the long press unconsumed.
			holder.ivImage.setOnLongClickListener(new View.OnLongClickListener()
			{						

				
				@Override
				public boolean onLongClick(View v)
				{											
					return false;
				}
			

			});	

			
			// Runs the same checks and insert as the type-3 path, using pos captured at bind time
			// and reading Items when the tap happens; it leaves the item's type unchanged.
			holder.butPlus.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v) 
				{

					
					// A 25 ms vibration on every tap, before any of the checks.
					Vibrator mVib = (Vibrator)mContext.getSystemService(Context.VIBRATOR_SERVICE); //진동기능 추가
					mVib.vibrate(25);
										
					
			        try 
			        {
				        	ContentValues values = new ContentValues();
				        	
				        	String strArgs = "";
				        	int nCount = mDBManager.onCount(strTableName, strArgs);
				        	if( nCount < 500 && nCount >= 0 )
				        	{
					        	int nNumber = nCount;
					        	String strDisplayName = Items.get(pos).getDisplayName();
					        	String strInfo1 = Items.get(pos).getInfo1();
					        	String strInfo2 = Items.get(pos).getInfo2();
					        	String strInfo3 = Items.get(pos).getInfo3();
					        	String strInfo4 = Items.get(pos).getInfo4();
					        	String strInfo5 = Items.get(pos).getInfo5();
					        	String strPath = Items.get(pos).getPath();
					        	long nSize = Items.get(pos).getSize();	
					        	
					        	if( chkTotalSizes( nSize ) == false )
					        	{
					    			MzServerApp MzApp = (MzServerApp)mContext.getApplicationContext();	
								    	if( MzApp != null)
								    	{
								    		MzApp.ShowMsg( mContext.getResources().getString(R.string.pl_msg2), Toast.LENGTH_LONG);						    				    	
								    	}				        	
					        	}
					        	else
				        		if(  nSize  <= 4295000000.0  )
				        		{
					        		String strThumbPath = Items.get(pos).getThumbPath();
				        			Items.get(pos).setSelected(true);
				        			
					            	values.put("number", nNumber );
					            	values.put("display_name", strDisplayName );
					            	values.put("info1", strInfo1 );
					            	values.put("info2", strInfo2 );
					            	values.put("info3", strInfo3 );
					            	values.put("info4", strInfo4 );
					            	values.put("info5", strInfo5 );
					            	values.put("path", strPath );
					            	values.put("size", nSize );
					            	values.put("thumb_path", strThumbPath );
					            	
					            	mDBManager.onInsert( strTableName, values );
					            	
					    			notifyDataSetChanged();
					    			
					    			MzServerApp MzApp = (MzServerApp)mContext.getApplicationContext();	
							    	if( MzApp != null)
							    	{
							    		MzApp.ShowMsg( mContext.getResources().getString(R.string.pl_added), Toast.LENGTH_LONG);						    				    	
							    	}						    					    		
				        		}
					    		else
					    		{
					    			MzServerApp MzApp = (MzServerApp)mContext.getApplicationContext();	
							    	if( MzApp != null)
							    	{
							    		MzApp.ShowMsg( mContext.getResources().getString(R.string.pl_msg1), Toast.LENGTH_LONG);						    				    	
							    	}
					    		}			        			 
				        	}
				        	else
				        	{
				    			MzServerApp MzApp = (MzServerApp)mContext.getApplicationContext();	
				    			if( nCount >= 500 )
				    			{
						    		MzApp.ShowMsg( mContext.getResources().getString(R.string.pl_msg4), Toast.LENGTH_LONG);				    							    		
				    			}
				    		}
		        } 
		        catch ( OutOfMemoryError e )
		        {
		            e.printStackTrace();	          
		        }
			}
			
			});
			
	    }
		
		return v;
	}

	/**
	 * Access-ordered LinkedHashMap (third constructor argument true), so get moves an entry to the
	 * most-recent end. Each public method locks on this cache object.
	 */
	public class LRUCache<K,V>
	{
	    private LinkedHashMap<K,V> map;
	    private int cacheSize;
	    private static final float hashTableLoadFactor = 0.75f;
	 
	    public LRUCache(int cacheSize)
	    {
	        this.cacheSize = cacheSize;
	        // Capacity is chosen so the table never rehashes before it holds cacheSize entries:
	        // for 100, ceil(100 / 0.75) + 1 = 135.
	        int hashTableCapacity = (int) Math.ceil(cacheSize / hashTableLoadFactor) + 1;
	 
	        map = new LinkedHashMap<K,V>(hashTableCapacity, hashTableLoadFactor, true)
	        {
				private static final long serialVersionUID = 1L;

				protected boolean removeEldestEntry(Map.Entry<K,V> eldest)
	            {
	                // Checked after each put; once size reaches cacheSize + 1, the least recently
	                // used entry is dropped. With cacheSize 0, every put is dropped straight away.
	                return size() > LRUCache.this.cacheSize;
	            }
	        };
	    }
	 
	    public synchronized V get(K key)
	    {
	        return map.get(key);
	    }
	 
	    public synchronized void put(K key, V value)
	    {
	        map.put(key, value);
	    }
	 
	    public synchronized void clear() 
	    {
	        map.clear();
	    }
	 
	    public synchronized int usedEntries() 
	    {
	        return map.size();
	    }
	 
	    public synchronized Collection<Map.Entry<K,V>> getAll()
	    {
	        // Returns a new list, ordered from least to most recently used, so callers can iterate
	        // it without holding the lock.
	        return new ArrayList<Map.Entry<K,V>>(map.entrySet());
	    }
	}
	
	/**
	 * Worker that inserts items nRangeStartPos..nRangeEndPos. It posts these codes to the handler:
	 * 0 for progress on every index divisible by 4, 1 when the loop ends, 3 when the size total is
	 * exceeded (the loop continues), 4 when a file is too large (the loop stops), 5 when the
	 * 500-row cap is hit, and 2 when at least one row was added.
	 */
	private class ProgressThread extends Thread 
	{  
    	Handler mHandler;  
    	/**
    	 * Volatile so the STATE_STOP written by stopThread on another thread is seen by the loop.
    	 */
    	volatile int nState = STATE_DONE;
    	int nTotal = 0;
    	static final int STATE_DONE    = 0;	
    	static final int STATE_RUNNING = 1;	
    	static final int STATE_STOP = 2;	
    	  
        ProgressThread(Handler h) 
        {  
        	mHandler = h;  
        }  
        
        @Override  
        public void run() 
        {  
        	nState = STATE_RUNNING;
        	nTotal = 0;
        	// Inclusive count, for example start 3 and end 7 gives 5 items; a count of zero or
        	// less skips the loop but still broadcasts below.
        	nTotal = nRangeEndPos - nRangeStartPos + 1;
        	
        	if( nTotal > 0 )        		
				{
	        	ContentValues values = new ContentValues();		        		        	
	        	String strArgs = "";
	        	boolean isAdded = false;
	        	boolean isOver = false;			        	
	        	for( int i = nRangeStartPos; i < nRangeEndPos+1 ; i++ )
	        	{      		
	        		if( nState != STATE_STOP )
	        		{
	    	        	try
	    	        	{
	    	        		// Sleeps 8 ms on every index divisible by 4. Catching the interrupt
	    	        		// clears the thread's interrupted flag, so the nState check below is
	    	        		// what actually stops the loop.
	    	        		if( i%4 == 0 )
	    	        			Thread.sleep(8);	    	        			    	        	
	    	        	}
	    	        	catch (InterruptedException e) 
	    	        	{
	    	        		e.printStackTrace();
	    	        	}
	        		}
	        		
		        	if( nState != STATE_RUNNING || m_Thread.isInterrupted() )
		            	break;	        		        	
		        	
		        	try
		        	{
			        	// Recounted for each item so the cap holds as rows accumulate: with 495
			        	// rows and a range of 10, five are inserted and then isOver ends the loop.
			        	int nCount = mDBManager.onCount(strTableName, strArgs );
			        	if( nCount >= 500 || nCount < 0  )
			        	{
			        		if( nCount >= 500 )
			        			isOver = true;
			        		break;
			        	}			        	

			        	int nNumber = nCount;
			        	String strDisplayName = Items.get(i).getDisplayName();
			        	String strInfo1 = Items.get(i).getInfo1();
			        	String strInfo2 = Items.get(i).getInfo2();
			        	String strInfo3 = Items.get(i).getInfo3();
			        	String strInfo4 = Items.get(i).getInfo4();
			        	String strInfo5 = Items.get(i).getInfo5();
			        	String strPath = Items.get(i).getPath();
			        	long nSize = Items.get(i).getSize();	
			        	
			        	// Only reports; later items are still tried, so each one that fails the
			        	// total check posts another code 3.
			        	if( chkTotalSizes( nSize ) == false )
			        	{
					        if (mHandler != null) 
					        {  	        		        	
					        	mHandler.sendEmptyMessage(3);  	        		  
					        } 
			        	}
				        else
			        	if( !(nSize  <= 4295000000.0) )
			        	{
					        if (mHandler != null) 
					        {  	        		        	
					            mHandler.sendEmptyMessage(4);  	        		  
					        }
					        break;
			        	}
			        	else
			        	{
			        		String strThumbPath = Items.get(i).getThumbPath();
			        		Items.get(i).setSelected(true);
			        			
			            	// The same ContentValues is reused; each put overwrites the previous
			            	// item's value under the same key.
			            	values.put("number", nNumber );
			            	values.put("display_name", strDisplayName );
			            	values.put("info1", strInfo1 );
			            	values.put("info2", strInfo2 );
			            	values.put("info3", strInfo3 );
			            	values.put("info4", strInfo4 );
			            	values.put("info5", strInfo5 );
			            	values.put("path", strPath );
			            	values.put("size", nSize );
			            	values.put("thumb_path", strThumbPath );
			            	
			            	try
			            	{
			            		mDBManager.onInsert( strTableName, values );
			            		isAdded = true;
			            	}
			            	catch( NullPointerException e )
			            	{
			            		e.printStackTrace();
			            	}
			            	
			        	}
		        		
		        	}
		        	catch ( NullPointerException e )
		        	{
		                e.printStackTrace();
		        	}
		        	catch ( OutOfMemoryError e )
		            {
		                 e.printStackTrace();
		            }

		            System.gc();
		        	
			        if (mHandler != null) 
			        {  	        		        	
			        	// Refreshing only on every fourth index limits how many redraws are queued
			        	// during a long range.
			        	if( i % 4 == 0 )  // 4의 배수때만 갱신하게 한다.
			            mHandler.sendEmptyMessage(0);  	        		  
			        }
	        	}

        		// Sent however the loop ended, so the list is redrawn with the final selected
        		// flags.
        		if (mHandler != null)  
        		{  	        		  
        			mHandler.sendEmptyMessage(1);  	        		  
        		} 	       
        		
        		// Set before the result codes are posted; from then on setStateType ignores stop
        		// requests.
        		nState = STATE_DONE;
        		
        		if( isOver )
        		{
        			if (mHandler != null)  
			        {  	        		  
			        	mHandler.sendEmptyMessage(5);  
			        }
        		}
        		
        		if( isAdded )
        		{
        			if (mHandler != null)  
			        {  	        		  
			        	mHandler.sendEmptyMessage(2);  
			        }
				}	                		            
    		}
        	
            // Broadcasts the "fin" marker under the "addimg" extra, then clears m_Thread so the
            // next range end builds a new worker.
            if( m_Thread != null )
            {
				Intent iset = new Intent("com.brilarex.jjak");
				iset.putExtra("addimg", "fin" ); 
				mContext.sendBroadcast(iset);
            }
            
            m_Thread = null;
        }  
                
        /**
         * Resets the state to DONE before start; a stop request arriving before run() sets RUNNING
         * is therefore ignored.
         */
        public void onInit()
        {        	
        	nState = STATE_DONE;        	
        }
                         
        /**
         * Has no effect once the state is DONE, so a finished or not yet running worker cannot be
         * switched.
         */
        public void setStateType( int nState )
        {
        	if( this.nState != STATE_DONE )
        		this.nState = nState;        	
        }
        
        public int getStateType()
        {        	
        	return nState;        	
        }
    }
    
    
    /**
     * Created during field initialisation, so it binds to the looper of the thread constructing
     * the adapter, and every refresh and message runs there. Codes 2 to 5 show the same messages
     * as the single-item path.
     */
    final Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg) 
        {
            // Codes 0 and 1 match ProgressThread's DONE and RUNNING constants and mean progress
            // and finish; both just redraw.
            if( msg.what == ProgressThread.STATE_DONE )
            {            	
            	// refresh adapter      
            	notifyDataSetChanged();
            }  
            else
            if( msg.what == ProgressThread.STATE_RUNNING )
            {	            	
            		notifyDataSetChanged();	
            }
            else
            if( msg.what == 2 )
            {
    		   	MzServerApp MzApp = (MzServerApp)mContext.getApplicationContext();	
    		   	if( MzApp != null)
    		   	{
    		   		MzApp.ShowMsg( mContext.getResources().getString(R.string.pl_added), Toast.LENGTH_LONG);						    				    	
    		   	}
            }
            else
                if( msg.what == 3 )
                {
        		   	MzServerApp MzApp = (MzServerApp)mContext.getApplicationContext();	
        		   	if( MzApp != null)
        		   	{
        		   		MzApp.ShowMsg( mContext.getResources().getString(R.string.pl_msg2), Toast.LENGTH_LONG);						    				    	
        		   	}
                }
            else
                if( msg.what == 4 )
                {
        		   	MzServerApp MzApp = (MzServerApp)mContext.getApplicationContext();	
        		   	if( MzApp != null)
        		   	{
        		   		MzApp.ShowMsg( mContext.getResources().getString(R.string.pl_msg1), Toast.LENGTH_LONG);						    				    	
        		   	}                	
                }
            else
                if( msg.what == 5 )
                {
        		   	MzServerApp MzApp = (MzServerApp)mContext.getApplicationContext();	
        		   	if( MzApp != null)
        		   	{
        		   		MzApp.ShowMsg( mContext.getResources().getString(R.string.pl_msg4), Toast.LENGTH_LONG);						    				    	
        		   	}                	
                }
        }
    };    
	
}
