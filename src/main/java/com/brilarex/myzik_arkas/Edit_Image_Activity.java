/*
 * Shows the photos stored in one playlist table of a SQLite database as a draggable grid where the
 * user can reorder, delete, open or add photos. onCreate calls onInit, which binds the views and
 * opens the DatabaseManager from the Intent extras, and then builds the adapter. onResume empties
 * the list and calls onRead, which refills Items in `number` order and after 500 ms starts a
 * ProgressThread that fetches MediaStore thumbnails and posts refresh messages to mHandler on the
 * UI thread. Done, Add, item click and Back each call Adapter.onSort before leaving the grid.
 * onDestroy stops the loader, releases views and bitmaps, empties the cache directory and closes
 * the database.
 */
package com.brilarex.myzik_arkas;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

public class Edit_Image_Activity extends Activity{
	
	static final int STATE_DONE    = 0;
    static final int STATE_RUNNING = 1;
    static final int STATE_STOP    = 2;

	Context     mContext   = null;
	ContentResolver mCr    = null;
	/**
	 * Opened in onInit only for list type 2, reopened in onResume when it is null, and closed and
	 * nulled in onDestroy.
	 */
	public DatabaseManager mDBManager	= null;
	private Cursor mCursor	                  = null;
	
	DGridView mdgvGrid = null;
	TextView  mtvText  = null;
	TextView  mtvCount = null;
	
	/**
	 * Copied from the Intent only when onInit succeeds and passed on to the photo and add screens;
	 * strTableName is concatenated into every SQL string.
	 */
	int nType = 0;
	String strListName  = "";
	String strTableName = "";
	private CustomEditImageAdapter Adapter;
	private ArrayList<CustomListItem> Items;
	/**
	 * Maps a position in `number` order to that row's idx and is sized to the row count in onRead;
	 * for example, rows read as idx 7, 3, 9 give {7, 3, 9}.
	 */
	private int[]  nIdxByNumber    = null;

	ProgressDialog mProgressDlg = null;
	ProgressThread m_Thread     = null;

	ImageButton    butAdd       = null;
	ImageButton    butDel       = null;
	
	/**
	 * Opens the single-photo screen at the tapped position for the same list and table.
	 */
	AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The grid's order is saved first: the photo screen reads the table in `number` order.
			if(Adapter != null)
				Adapter.onSort();
			
			Intent intent = new Intent(Edit_Image_Activity.this,
					                   Edit02_Image_Activity.class);
			intent.putExtra("position",  position);
			intent.putExtra("type",      nType);
			intent.putExtra("list_name", strListName);
			intent.putExtra("table_name",strTableName);
			startActivity(intent);
	    }  
	};
	
	public View.OnClickListener mDoneClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			
			if(Adapter != null)
				Adapter.onSort();
			
			finish();
		}
	};  
	
	/**
	 * Opens the add screen for the same table and finishes this one instead of leaving it on the
	 * stack underneath.
	 */
	public View.OnClickListener mAddClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			
			if(Adapter != null)
				Adapter.onSort();
			
			Intent intent = new Intent(Edit_Image_Activity.this, View_Image_Activity2.class);
			intent.putExtra("type",nType);
			intent.putExtra("list_name", strListName);
			intent.putExtra("table_name", strTableName);
			startActivity(intent);
			finish();
		}
	};  
	
	/**
	 * Shows the delete button as soon as any drag moves; drop hides it again in both of its
	 * branches.
	 */
	private DGridView.DragListener mDragListener = new DGridView.DragListener() {
		public void drag(int from, int to, MotionEvent ev) {
			
				if (butDel != null) butDel.setVisibility(View.VISIBLE);
		}
	};
	
	/**
	 * Has two delete paths: a drop below the grid height removes the row here with SQL, and a drop
	 * over the delete button hands removal to the adapter.
	 */
	private DGridView.DropListener mDropListener = new DGridView.DropListener() {
		public void drop(int from, int to, MotionEvent ev, int nHeight) {
			if (butDel != null) {
				Rect   rtRect = new Rect();
				int nX = (int)ev.getX();
				int nY = (int)ev.getY();
				
				// Dropped below the grid: delete the row from the table. The grid has already moved the
				// dragged item to `to`.
				if (nHeight < nY)
				{
					int nIdx     = Items.get(to).getIdx();
					int nNumber  = Items.get(to).getNumber();
					String strDisplayName  = Items.get(to).getDisplayName();
					String strPath         = Items.get(to).getPath();
					// Deletes by the primary key idx, so duplicate names or paths in the list do
					// not affect which row goes.
					String strQuery = "DELETE FROM `"+strTableName+"` WHERE `idx` = "+nIdx;
					
					if(mDBManager.execSQL(strQuery) == false)
						Toast.makeText(mContext, "Error", Toast.LENGTH_SHORT).show();
					else
					{
						// Items only shrinks when the DELETE succeeded, while the count label
						// below is re-read from the table in either case.
						Items.remove(to);
					}
				    
					// A negative count means the count query failed, the same convention onRead
					// checks.
					int nCount = mDBManager.onCount(strTableName, "");
					
					if(nCount < 0)
						Toast.makeText(mContext, "Error", Toast.LENGTH_SHORT).show();
					else if(mtvCount != null)
						mtvCount.setText(getResources().getString(R.string.pl_total)+" "+nCount+" "+getResources().getString(R.string.pl_photos));
					
					Toast.makeText(mContext, "delete", Toast.LENGTH_SHORT).show();
					butDel.setVisibility(View.INVISIBLE);
				}else
				{
					// Dropped onto the delete button (hit rect shifted by the grid height)
					butDel.getHitRect(rtRect);
					// Moves the button's hit rect down by nHeight before the hit test; for
					// example, a button spanning 10..60 with nHeight 800 is tested at 810..860.
					rtRect.top += nHeight;
					rtRect.bottom += nHeight;
					if(rtRect.contains(nX, nY))
					{
						// In this branch the adapter does the removal; this method issues no SQL
						// here.
						Adapter.removeItemAt(to);
						Toast.makeText(mContext, "delete", Toast.LENGTH_SHORT).show();
					}
					butDel.setVisibility(View.INVISIBLE);
				}
			}
		}
	};
    
	/**
	 * Loads thumbnails in the background in `number` order, posting message 0 every fifth item and
	 * message 1 at the end. nState is volatile so that STATE_STOP written from the UI thread is
	 * seen by the loop.
	 */
	private class ProgressThread extends Thread {
		static final int STATE_DONE    = 0;
		static final int STATE_RUNNING = 1;
		static final int STATE_STOP    = 2;
	    Handler mHandler;
	    volatile int nState = STATE_DONE;
	    int nTotal = 0;
	    
	    ProgressThread(Handler h) {
	        mHandler = h;
	    }
	    
	    public void run() {
	        nState = STATE_RUNNING;   
	        nTotal = 0;
	        // Items.size() and nIdxByNumber's length both come from the same read of the table in
	        // onRead.
	        nTotal = Items.size();
	        
	        for(int i = 0;i<nTotal;i++){
	        	try {
	        		// Pauses 50 ms before every fifth item (i = 0, 5, 10, ...). An interrupt
	        		// during the sleep is only printed; the loop then leaves through the state
	        		// check below.
	        		if(i%5 == 0)
	        			Thread.sleep(50);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
	        	
	        	// Stops at the first index where the state is no longer running or m_Thread is
	        	// interrupted; the final message 1 is still sent after the loop.
	        	if (nState == STATE_RUNNING && !m_Thread.isInterrupted()) {
					// nIdxByNumber[i] holds the idx of the i-th row in `number` order, so items
					// are looked up by idx rather than by list position.
					CustomListItem Item   = Adapter.FindItem(nIdxByNumber[i]);
					// An idx the adapter cannot find is skipped without sending a message.
					if (Item == null)
						continue;
		        	// info3 is parsed as the MediaStore image id; a value that is not a number
		        	// throws NumberFormatException, which ends the thread without sending the
		        	// final message.
		        	Item.setBitmap(MediaStore.Images.Thumbnails.getThumbnail(mCr,
							       Long.parseLong(Item.getInfo3()),
							       MediaStore.Images.Thumbnails.MICRO_KIND, null));
		        	
		        	// For 12 items, progress messages go out at i = 0, 5 and 10, followed by
		        	// message 1 after the loop.
		        	if(i%5 == 0) {
						if (mHandler != null) mHandler.sendEmptyMessage(0);	
					}
		        }
				else break;
	        } 
	        if (mHandler != null) mHandler.sendEmptyMessage(1);    
	        nState = STATE_DONE;
	    }

		public void onInit()
		{
			nState = STATE_DONE;
		}
		
		/**
		 * Ignored while the state is STATE_DONE, so STATE_STOP only takes effect while run() is in
		 * progress.
		 */
		public void setStateType(int nState)
		{
			if(this.nState == STATE_DONE)
				return;
			
			this.nState = nState;
		}
		
		public int getStateType()
		{
			return nState;
		}
	}
    
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
    	setContentView(R.layout.edit_image);
    	
    	// Must come after setContentView because it looks up the views from that layout; it also
    	// sets the application context as mContext.
    	onInit(getApplicationContext());
    	
    	if(Adapter != null)
    	{
    		Adapter.clear();
    	}
    	
    	Adapter = null;
    	// Items was created by onInit just above, and onRead later fills this same list object.
    	Adapter = new CustomEditImageAdapter(mContext, R.layout.edit_image_item, Items);
    	// Gives the adapter the same database, table and count label that this screen uses.
    	Adapter.onInit(mDBManager, strTableName, mtvCount);
    	mdgvGrid.setEmptyView(mtvText);
    	mdgvGrid.setOnCreateContextMenuListener(this);
    	mdgvGrid.setDragListener(mDragListener);
    	mdgvGrid.setDropListener(mDropListener);
    	mdgvGrid.setAdapter(Adapter);
    	mdgvGrid.setOnItemClickListener(mItemClickListener); 
    	mdgvGrid.onInit();
    }

	@Override
    protected void onResume() { 
    	super.onResume();
	
    	// Rebuilds the grid from the table on every resume, so changes made on the photo or add
    	// screens show up when the user comes back.
    	if(Items != null)
    		Items.clear();
    	
    	// mDBManager is still null when onInit rejected the Intent, so initialisation is attempted
    	// again here.
    	if(mDBManager == null)
    	{	
    		onInit(getApplicationContext());
    	}
		
    	if(Adapter != null)
    	{
    		Adapter.recycle();
		    Adapter.clear();
    	}
		
    	onRead();
		
    	Adapter.notifyDataSetChanged();
    }
    
	@Override
    protected void onDestroy() {
    	
		// Stops the loader before the adapter's bitmaps are released: it sets interrupt and
		// STATE_STOP, then waits up to 1 s.
		if(m_Thread != null)
    	{	
    		boolean bDestroy = true;
    		if(m_Thread.isAlive() != false)
    			bDestroy = false;
    		
    		// The loop ends after the first join that returns normally, even if the thread is
    		// still alive after the 1 s wait.
    		while(bDestroy == false)
    		{  
    			m_Thread.interrupt();
    			m_Thread.setStateType(ProgressThread.STATE_STOP);
	    		try {
					m_Thread.join(1000); 
					bDestroy = true;
	    		} catch (InterruptedException e) {
					e.printStackTrace();
					m_Thread.stop();
					m_Thread.destroy();
				}
    		}
    	}
		m_Thread = null;
		if(Adapter != null)
    	{
    		Adapter.recycle();
		    Adapter.clear();
    	}
		
		// Detaches drawables and child views from the whole window, then empties the app cache
		// directory.
		recursiveRecycle(getWindow().getDecorView());
		clearApplicationCache(null);
		if(mDBManager != null)
			mDBManager.close();
		
		mDBManager = null;
		
		System.gc();
		
    	super.onDestroy();
    }
	
	
	/**
	 * Converts dp to pixels with the display density; for example, 50 dp at density 2.0 gives 100
	 * px.
	 */
	private int px(float dips){
        float DP = getResources().getDisplayMetrics().density;
		return Math.round(dips * DP);    }
	
	/**
	 * Returns false when a required view is missing, there is no Intent, or the type is not 2. It
	 * first closes any open database and discards Items, so a second call starts from scratch.
	 */
	public boolean onInit(Context context)
	{
		boolean bRet = true;
		mdgvGrid = null;
    	mtvText  = null;
    	butAdd   = null;
    	butDel   = null;
    	mtvCount = null;
    	if(Items != null)
    		Items.clear();
    	Items = null;
		if(mDBManager != null)
			mDBManager.close();
		mDBManager  = null;
    	
		
    	mContext      = context;
    	mdgvGrid = (DGridView)findViewById(R.id.edit_image_gridView_Editgrid);
    	mtvText  = (TextView)findViewById(R.id.edit_image_textView_EmptyView);
		TextView tvTitle = (TextView)findViewById(R.id.edit_image_textView_Title);
		ImageButton butDone = (ImageButton)findViewById(R.id.edit_image_imageButton_Done);
		mtvCount = (TextView)findViewById(R.id.edit_image_textView_Count);
    	butAdd   = (ImageButton)findViewById(R.id.edit_image_imageButton_Add);
    	butDel = (ImageButton)findViewById(R.id.edit_image_imageButton_Del);
    	
		if(mdgvGrid  == null   || mtvText == null   ||
				tvTitle == null || butDone == null ||
		   mtvCount == null    || butAdd == null) {
			bRet = false;
		}
		else {
			final TextView lvf_txt = (TextView)findViewById(R.id.edit_image_lvf_txt);
			// When the grid is scrolled to its end, gives the grid a 50 dp bottom margin and shows
			// the total-count label there; otherwise sets the margin back to 0 and hides the
			// label.
			mdgvGrid.setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {


					switch(scrollState) {
						case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
							if(mdgvGrid.IsScrollEnd()) {
								FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.NO_GRAVITY);
								layoutParams.setMargins(0, 0, 0, px(50));
								mdgvGrid.setLayoutParams(layoutParams);
								String strCnt = String.format("%s %d %s", getResources().getString(R.string.pl_total), Items.size(), getResources().getString(R.string.pl_photos));

								lvf_txt.setText(strCnt);
								lvf_txt.setVisibility(View.VISIBLE);

								// Once the margin has been applied, moves the selection to the
								// last item 10 ms later.
								final Handler handler = new Handler();
								handler.postDelayed(new Runnable() {
									public void run() {
										mdgvGrid.setSelection(mdgvGrid.getCount() - 1);
									}
								}, 10);
							} else {
								FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.NO_GRAVITY);
								layoutParams.setMargins(0, 0, 0, 0);
								mdgvGrid.setLayoutParams(layoutParams);
								lvf_txt.setVisibility(View.GONE);
							}
							break;

					}
				}
				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
					if (totalItemCount > 0) {
						// Also requires the last item to be visible; for example, with 30 items
						// the last visible position must be 29.
						if(mdgvGrid.IsScrollEnd() && mdgvGrid.getLastVisiblePosition()+1 == totalItemCount){
							FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.NO_GRAVITY);
							layoutParams.setMargins(0, 0, 0, px(50));
							mdgvGrid.setLayoutParams(layoutParams);
							String strCnt = String.format("%s %d %s", getResources().getString(R.string.pl_total), Items.size(), getResources().getString(R.string.pl_photos));

							lvf_txt.setText(strCnt);

							lvf_txt.setVisibility(View.VISIBLE);
						} else {
							FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.NO_GRAVITY);
							layoutParams.setMargins(0, 0, 0, 0);
							mdgvGrid.setLayoutParams(layoutParams);
							lvf_txt.setVisibility(View.GONE);
						}
					}
				}
			});

			butDone.setOnClickListener(mDoneClickListener);
	    	butAdd.setOnClickListener(mAddClickListener);

	    	Items = new ArrayList<CustomListItem>();
	    	mCr = getContentResolver();
	    	
	    	Intent intent = getIntent();
	    	if(intent == null)
	    		bRet = false;
	    	else
	    	{
	    		int nType            = intent.getIntExtra("type",0);   
	    		String strListName   = intent.getStringExtra("list_name");
	    		String strTableName  = intent.getStringExtra("table_name");
				String strQuery = "";

    			// Only type 2 lists are handled. CREATE TABLE IF NOT EXISTS makes the table on
    			// first use, and running the query again does nothing when the table already
    			// exists.
    			if(nType == 2)
    			{
	    			strQuery = "CREATE TABLE IF NOT EXISTS `"+strTableName+"` " +
	    					"(`idx` INTEGER PRIMARY KEY AUTOINCREMENT, " +
	    					"`number` INTEGER, `display_name` TEXT, " +
	    					"`info1` TEXT, `info2` TEXT, " +
	    					"`info3` TEXT, `info4` TEXT, " +
	    					"`info5` TEXT, " + 
	    					"`path` TEXT, `size` INTEGER, " +
	    					"`thumb_path` TEXT)";
	    	    	// Every list shares one database file, with one table per list.
	    	    	mDBManager = new DatabaseManager(context, "mediadongle.sqlite",1,strQuery);
					mDBManager.open();
	    			mDBManager.execSQL(strQuery);
	    			
	    			tvTitle.setText(strListName);
	    		}
    			else
    				bRet = false;
    			
    			if(bRet != false) {
    				this.nType         = nType; 
    	    		this.strListName   = strListName;
    	    		this.strTableName  = strTableName;
    			}
	    	}
		}
		return bRet;
	}
	
	public boolean onRead()
	{
		int nCount = 0;
		boolean bRet = true;
		mCursor = null;
	   		
		// The count is read first because it sizes nIdxByNumber before the rows are selected.
		nCount = mDBManager.onCount(strTableName, "");
    	if(nCount < 0)
    	{
    		Toast.makeText(mContext, "Error", Toast.LENGTH_SHORT).show();
    		bRet = false;
    	}
    	else
    	{
    		String strQuery = "";
    		
	    	mtvCount.setText(getResources().getString(R.string.pl_total)+" "+nCount+" "+getResources().getString(R.string.pl_photos));
	    	nIdxByNumber = new int[nCount];
    		
	    	// nNumber is the loop position, not the stored `number` column, so gaps close up:
	    	// stored numbers 0, 2, 5 become 0, 1, 2.
	    	strQuery = "SELECT * FROM `"+strTableName+"` ORDER BY `number`";
	    	mCursor = mDBManager.onSelect(strQuery);
	    	
	    	if(mCursor == null)
	    		bRet = false;
	    	else
	    	{	
	    		if(mCursor.moveToFirst())
	    		{	
		    		int    nIdx     = 0;
		    		String strDisplayName  = null; 
		    		String strInfo1        = null;
		    		String strInfo2        = null;
		    		String strInfo3        = null;
		    		String strInfo4        = null;
		    		String strInfo5        = null;
		    		String strPath         = null;
		    		int    nSize    = 0;
		    		String strThumbPath    = null;
	    			int nNumber = 0;
	    			CustomListItem Item;
	    		
	        			while(mCursor.isAfterLast() == false)
	        			{
	        				int nColumnIndex = mCursor.getColumnIndex("idx");
	        				nIdx  = mCursor.getInt(nColumnIndex);
	        				
	        				nColumnIndex = mCursor.getColumnIndex("display_name");
	        				strDisplayName = mCursor.getString(nColumnIndex);
	        				
	        				nColumnIndex = mCursor.getColumnIndex("info1");
	        				strInfo1 = mCursor.getString(nColumnIndex);
	        				
	        				nColumnIndex = mCursor.getColumnIndex("info2");
	        				strInfo2 = mCursor.getString(nColumnIndex);
	        				
	        				nColumnIndex = mCursor.getColumnIndex("info3");
	        				strInfo3 = mCursor.getString(nColumnIndex);
	        				
	        				nColumnIndex = mCursor.getColumnIndex("info4");
	        				strInfo4 = mCursor.getString(nColumnIndex);
	        				
	        				nColumnIndex = mCursor.getColumnIndex("info5");
	        				strInfo5 = mCursor.getString(nColumnIndex);
	        				
	        				nColumnIndex = mCursor.getColumnIndex("path");
	        				strPath = mCursor.getString(nColumnIndex);
	        				
	        				nColumnIndex = mCursor.getColumnIndex("size");
	        				nSize = mCursor.getInt(nColumnIndex);
	        				
	        				nColumnIndex = mCursor.getColumnIndex("thumb_path");
	        				strThumbPath = mCursor.getString(nColumnIndex);
	        				
	        				Item = new CustomListItem(nNumber, strDisplayName,
	      					     strInfo1,strInfo2, 
	      					     strInfo3,strInfo4,
	      					     strInfo5,strPath,
	      					     nSize,strThumbPath);
	        				Item.setIdx(nIdx);
	        				
			    	    	Items.add(Item);
			    	    	nIdxByNumber[nNumber] = nIdx;
			    	    	
			    	    	mCursor.moveToNext();
			    	    	nNumber++;
					    }
	        			mCursor.close();
	        			
	        			// Any earlier loader is stopped before a new one is created for the
	        			// freshly read items.
	        			if(m_Thread != null)
	        	    	{	
	        	    		boolean bDestroy = true;
	        	    		if(m_Thread.isAlive() != false)
	        	    			bDestroy = false;
	        	    		
	        	    		while(bDestroy == false)
	        	    		{  
	        	    			m_Thread.interrupt();
	        	    			m_Thread.setStateType(ProgressThread.STATE_STOP);
	        		    		try {
	        						m_Thread.join(1000); 
	        						bDestroy = true;
	        		    		} catch (InterruptedException e) {
	        						e.printStackTrace();
	        						m_Thread.stop();
	        						m_Thread.destroy();
	        					}
	        	    		}
	        	    	}
	        			m_Thread = null;
	        			final Handler handler = new Handler();
	        			
	        			// setDaemon must be called before start(), and start() is deferred to the
	        			// posted runnable below.
	        			m_Thread = new ProgressThread(mHandler);
	        			m_Thread.onInit();
	        			m_Thread.setDaemon(true);
	        			// Load thumbnails in the background after a short delay
	        			handler.postDelayed(new Runnable() { 
	    				    public void run() {
	    				    try{
	    				    	// The NEW check keeps the thread from being started twice, which
	    				    	// would throw IllegalThreadStateException. The catch covers
	    				    	// m_Thread having been nulled before the 500 ms delay ran out.
	    				    	if (m_Thread.getState() == Thread.State.NEW)
	    				    		m_Thread.start();
	    					} catch (NullPointerException e) {
	    						e.printStackTrace();
	    					}
	    				    } 
	    				    
	    				}, 500); 
					}
	    			else
	    			{
	    				// An empty table closes the cursor and returns false, and no loader is
	    				// started.
	    				mCursor.close();
	    				bRet = false;
	    			}
	    		}
    		}
   	    
		return bRet;
	}	
	 
	/**
	 * Created with the no-argument constructor during activity construction, so it runs on the
	 * main thread; both message codes refresh the grid.
	 */
	final Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
	        if (msg.what == ProgressThread.STATE_DONE) {
	        	Adapter.notifyDataSetChanged();
	        }else if(msg.what == ProgressThread.STATE_RUNNING){
	        	Adapter.notifyDataSetChanged();
	        }
		}
	};
	
	 /**
	  * Walks the views depth-first, clearing backgrounds and ImageView drawables. Children are
	  * removed from every ViewGroup except AdapterView, whose removeAllViews throws
	  * UnsupportedOperationException.
	  */
	 public static void recursiveRecycle(View root) {
	      if (root == null)
	           return;
	      
	      root.setBackgroundDrawable(null);
	      
	      if (root instanceof ViewGroup) {
	           ViewGroup group = (ViewGroup)root;
	           int count = group.getChildCount();
	           for (int i = 0; i < count; i++) {
	                recursiveRecycle(group.getChildAt(i));
	           }
	           
	           if (!(root instanceof AdapterView)) {
	                group.removeAllViews();
	           }
	      }
	      
	      if (root instanceof ImageView) {
	           ((ImageView)root).setImageDrawable(null);
	      }
	     }
	 
	 /**
	  * Deletes files recursively but leaves the directories themselves in place. Any exception,
	  * including listFiles returning null, is swallowed and ends the walk of that directory.
	  */
	 private void clearApplicationCache(File dir){
		    if(dir==null)
		    dir = getCacheDir();
		    if(dir==null)
		       return;

		    File[] children = dir.listFiles();
		    try{
		    for(int i=0;i<children.length;i++)
		    if(children[i].isDirectory())
		        clearApplicationCache(children[i]);
		    	else children[i].delete();
		    }
		    catch(Exception e){}
		}
	 
	 
	 /**
	  * On Back, saves the grid order first; the default handling then closes the activity.
	  */
	 public boolean onKeyDown(int keyCode, KeyEvent event)
	 {
		 switch(keyCode)
			{
			case KeyEvent.KEYCODE_BACK:
				{	 
					if(Adapter != null)
						Adapter.onSort();					 
				}
				break;
				
			default: break;
			}
			return super.onKeyDown(keyCode,event);  
	 }
}
