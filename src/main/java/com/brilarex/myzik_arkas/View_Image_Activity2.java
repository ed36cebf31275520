/*
 * Shows a grid of images from the device's MediaStore and lets the user open, edit, empty or
 * delete the image list behind it. onCreate calls onInit, which reads the views and the intent
 * extras and opens the database, and then binds the adapter to the shared Items list. onResume
 * refills Items on every visit, either from GetLPL (the newest images) or from onRead (one image
 * per folder), depending on the list name. Tapping an image hands its folder to
 * Add_Image_Activity. The Empty and Delete buttons open confirmation dialogs that drop the list's
 * table through mDBManager, and Delete also removes the matching playlist rows.
 */
package com.brilarex.myzik_arkas;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.Images.Thumbnails;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

public class View_Image_Activity2 extends Activity 
{
	/**
	 * Opened by onInit on "mediadongle.sqlite" and used by both dialog handlers. onDestroy closes
	 * it and sets it to null, and onResume treats null as a sign that onInit must run again.
	 */
	public DatabaseManager mDBManager = null;
	private Cursor mCursor = null;
	/**
	 * The adapter, the item-click listener and the scroll footer all read this one list by
	 * position. GetLPL and onRead append to it, so it has to be cleared before each refill.
	 */
	private ArrayList<CustomListItem> Items;
	private CustomViewImageAdapter2 Adapter;
	GridView mgvGrid;
	TextView mtvText;
	ImageButton mbutEdit, mbutClear, mbutDelete, mbutRescan;
	/**
	 * nType, strListName and strTableName keep their defaults of 0 and "" unless the intent type
	 * is 2. Only that branch of onInit copies the extras into them.
	 */
	int nType = 0;
	String strListName = "";
	String strTableName = "";
	ContentResolver mCr;
	ProgressDialog mProgressDlg = null;
	Context mContext;
	/**
	 * When set, onDestroy stops this thread before it tears down the views and the database.
	 */
	ProgressThread m_Thread = null;
	/**
	 * The button row; it is hidden while the recent-images list is shown.
	 */
	LinearLayout L4Btn = null;
	RelativeLayout RL4BG = null;
	Vibrator mVib = null;
	
	private static final int nMenu_Edit = 1;
	/**
	 * Dialog ids. showDialog(id) in the button listeners leads Android to call onCreateDialog with
	 * the same id, and the dialog is then cached until removeDialog is called.
	 */
	private static final int nMenu_Empty = 2;
	private static final int nMenu_Delete = 3;
	
	/**
	 * These codes serve both as ProgressThread states and as Handler message codes. mHandler
	 * refreshes the grid for STATE_DONE and STATE_RUNNING alike.
	 */
	static final int STATE_DONE = 0;
	static final int STATE_RUNNING = 1;
	static final int STATE_STOP = 2;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView (R.layout.view_image);
		
        // onInit must run first, because it finds mgvGrid and mtvText and creates Items, which the
        // next lines hand to the adapter.
        onInit(getApplicationContext());
        Adapter = new CustomViewImageAdapter2(mContext, R.layout.view_image, Items);
        // At this point strTableName holds the intent's table name only for type 2; otherwise it
        // is still "".
        Adapter.onInit(mDBManager, strTableName);
        // When the adapter has no items, the grid shows mtvText in its place.
        mgvGrid.setEmptyView(mtvText);
		mgvGrid.setAdapter (Adapter);
		mgvGrid.setOnItemClickListener(mItemClickListener);
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		// Items is emptied first, because both loaders append to it; otherwise each return to the
		// screen would duplicate the grid.
		if(Items != null)
			Items.clear();
		// onInit leaves mDBManager null only when a required view or the intent is missing, and
		// then it runs again on each resume.
		if(mDBManager == null)
			onInit(getApplicationContext());
		if(Adapter != null)
		{
			Adapter.recycle();
			Adapter.clear();
		}
		// If strListName equals the lpl_name2 string resource, the grid shows the newest images
		// from GetLPL and the button row is hidden. Any other name shows one image per folder from
		// onRead, with the row visible.
		if(strListName.compareTo(mContext.getResources().getString(R.string.lpl_name2)) == 0)
		{
			if(L4Btn != null)
				L4Btn.setVisibility(View.GONE);
			GetLPL();
		}
		else
		{
			if(L4Btn != null)
				L4Btn.setVisibility(View.VISIBLE);
			onRead();
		}
		// Both loaders fill Items on the main thread before they return, so a single refresh here
		// is enough.
		Adapter.notifyDataSetChanged();
	}

	@Override
	protected void onDestroy() 
	{
		// If the thread is still alive, it is interrupted and set to STATE_STOP so its loop
		// condition fails, then joined for at most 1000 ms. The loop ends once the join returns.
		// If the join itself is interrupted, the loop tries again.
		if(m_Thread != null)
		{
			boolean bDestroy = true;
			if(m_Thread.isAlive())
				bDestroy = false;
			while (!bDestroy)
			{
				m_Thread.interrupt();
				m_Thread.setStateType(STATE_STOP);
				try 
				{
					m_Thread.join(1000);
					bDestroy = true;
				} 
				catch (InterruptedException e) 
				{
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
		// This clears the drawables of the whole view tree and deletes the files under the cache
		// directory before the activity is destroyed.
		recursiveRecycle(getWindow().getDecorView());
		clearApplicationCache(null);
		super.onDestroy();
		// The database is closed after super.onDestroy and the field is set to null, so any later
		// use fails fast instead of touching a closed handle.
		if(mDBManager != null)
    		mDBManager.close();
		mDBManager = null;
		System.gc();
	}

	AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener()
	{
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			// The folder is everything before the last '/', so "/sdcard/DCIM/a.jpg" gives
			// "/sdcard/DCIM". Items with an empty path ignore the tap.
			String strFullPath = Items.get(position).getPath();
			if(strFullPath.isEmpty() == false)
			{
				int idx = strFullPath.lastIndexOf('/');
				String strFolder = strFullPath.substring(0, idx);
				Intent intent = new Intent(View_Image_Activity2.this, Add_Image_Activity.class);
				intent.putExtra("root", strFolder);
				intent.putExtra("type", nType);
				intent.putExtra("list_name", strListName);
				intent.putExtra("table_name", strTableName);
				startActivity(intent);  
				// This screen closes after launching Add_Image_Activity, so it is rebuilt from
				// scratch if the user comes back to it.
				finish();
			}
		}
    };

    public View.OnClickListener mEditClickListener = new View.OnClickListener()
    {
		public void onClick(View v)
		{
			MzServerApp mzServerApp = (MzServerApp)mContext.getApplicationContext();
    		
    		// Unlike the item tap, this does not finish the activity. onResume therefore reloads
    		// the grid when Edit_Image_Activity returns.
    		Intent intent = new Intent(View_Image_Activity2.this, Edit_Image_Activity.class);
    		intent.putExtra("type", nType);
    		intent.putExtra("list_name", strListName);
    		intent.putExtra("table_name", strTableName);
    		startActivity(intent);  
		}
    };
    public View.OnClickListener mClearClickListener = new View.OnClickListener()
    {
		public void onClick(View v)
		{
			showDialog(nMenu_Empty);
		}
    };
    public View.OnClickListener mDeleteClickListener = new View.OnClickListener()
    {
		public void onClick(View v)
		{
			showDialog(nMenu_Delete);
		}
    };
    /**
     * The Handler is created on the main thread, so ProgressThread's messages are handled there
     * and may touch the adapter.
     */
    final Handler mHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			if(msg.what == STATE_DONE)
			{
				Adapter.notifyDataSetChanged();
			}
			else if(msg.what == STATE_RUNNING)
			{
				Adapter.notifyDataSetChanged();
			}
		}
	};
	
	@Override
    protected Dialog onCreateDialog(int id)
    {
		Dialog DeleteDialog = null;
		LayoutInflater factory = LayoutInflater.from(mContext);
        switch (id)
        {
        case nMenu_Empty:
        	AlertDialog.Builder clearbuilder = new AlertDialog.Builder(this)
    			.setMessage(getResources().getString(R.string.list_msg2))
    			.setNegativeButton(getResources().getString(R.string.set_confirm_txt4), 
    			new DialogInterface.OnClickListener()
    			{
    				public void onClick(DialogInterface dialog, int which)
    				{
    					// Single quotes in the table name are doubled, so a name like a'b becomes
    					// 'a''b' inside the statement.
    					String strQuery = "DROP TABLE IF EXISTS '" + strTableName.replace("'", "''") + "'";
    					if(!mDBManager.execSQL(strQuery))
    					{
    						MzServerApp mzServerApp = (MzServerApp) mContext.getApplicationContext();
    		        		mzServerApp.ShowMsg("Error", Toast.LENGTH_LONG);
    					}
    					// For type 2 the table is recreated with the same columns that onInit
    					// uses, so "Empty" leaves an empty table behind instead of none. Other
    					// types recreate nothing.
    					if(nType == 2)
    					{
							strQuery = "CREATE TABLE IF NOT EXISTS `" + strTableName + "` (`idx` INTEGER PRIMARY KEY AUTOINCREMENT, " +
										"`number` INTEGER, " +
										"`display_name` TEXT, " +
										"`info1` TEXT, "+ 
										"`info2` TEXT, "+ 
										"`info3` TEXT, "+
										"`info4` TEXT, " +
										"`info5` TEXT, " +
										"`path` TEXT, " +
										"`size` INTEGER, " +
										"`thumb_path` TEXT)";
						}
    					else
    						strQuery = "";
    					
						if (!mDBManager.execSQL(strQuery))
						{
							MzServerApp mzServerApp = (MzServerApp) mContext.getApplicationContext();
			        		mzServerApp.ShowMsg("Error", Toast.LENGTH_LONG);
						}
    					removeDialog(nMenu_Empty);
	    				// The activity closes whether or not either statement succeeded. The only
	    				// failure report is the "Error" toast.
	    				finish();
    				}
    			}).setPositiveButton(getResources().getString(R.string.set_confirm_txt3), 
    			new DialogInterface.OnClickListener()
    			{
    				public void onClick(DialogInterface dialog, int which)
    				{
    					removeDialog(nMenu_Empty);
    				}    	
    			});
        	DeleteDialog = clearbuilder.create();
        	DeleteDialog.setCancelable(false);
        	break;
        case nMenu_Delete:
        	AlertDialog.Builder deletebuilder = new AlertDialog.Builder(this)
			.setMessage(getResources().getString(R.string.list_msg3))
			.setNegativeButton(getResources().getString(R.string.set_confirm_txt4), 
			new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					// The playlist cleanup runs only when the drop succeeds. If the count query
					// returns no cursor or no row, or counts zero rows, the user sees "Error" and
					// the screen closes without deleting anything.
					String strQuery = "DROP TABLE IF EXISTS '" + strTableName.replace("'", "''") + "'";
					if(!mDBManager.execSQL(strQuery))
					{
						MzServerApp mzServerApp = (MzServerApp) mContext.getApplicationContext();
		        		mzServerApp.ShowMsg("Error", Toast.LENGTH_LONG);
					}
					else
					{
						Cursor cursor = null;
			    		int nTotal = 0;
						strQuery = "SELECT count(*) FROM `playlist`";
						cursor = mDBManager.onSelect(strQuery);
						if (cursor == null)
						{
							MzServerApp mzServerApp = (MzServerApp) mContext.getApplicationContext();
			        		mzServerApp.ShowMsg("Error", Toast.LENGTH_LONG);
							removeDialog(nMenu_Delete);
		    				finish();
		    				return;
						}
						else if (cursor.moveToFirst())
	   	     			{
	   	     				// SQLite names the unaliased aggregate column literally "count(*)",
	   	     				// which is why it is looked up by that text.
	   	     				int nColumnIdx = cursor.getColumnIndex("count(*)");
	   	     				nTotal = cursor.getInt(nColumnIdx);
	   	     			}
						else
						{
							cursor.close();
							MzServerApp mzServerApp = (MzServerApp) mContext.getApplicationContext();
			        		mzServerApp.ShowMsg("Error", Toast.LENGTH_LONG);
							removeDialog(nMenu_Delete);
		    				finish();
		    				return;
						}
						cursor.close();
						if(nTotal <= 0)
						{
							MzServerApp mzServerApp = (MzServerApp) mContext.getApplicationContext();
			        		mzServerApp.ShowMsg("Error", Toast.LENGTH_LONG);
							removeDialog(nMenu_Delete);
		    				finish();
		    				return;
						}
						// This removes the playlist rows whose contents equal this table name and
						// whose type equals nType. The name is quoted the same way as in the drop.
						strQuery = "DELETE FROM `playlist` WHERE `contents` = '" + strTableName.replace("'", "''") + "' AND `type` = " + nType;
						if (!mDBManager.execSQL(strQuery))
						{
							MzServerApp mzServerApp = (MzServerApp) mContext.getApplicationContext();
			        		mzServerApp.ShowMsg("Error", Toast.LENGTH_LONG);
						}
					}
					removeDialog(nMenu_Delete);
					finish();
				}
			}).setPositiveButton(getResources().getString(R.string.set_confirm_txt3), 
			new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					removeDialog(nMenu_Delete);
				}    	
			});
        DeleteDialog = deletebuilder.create();
        DeleteDialog.setCancelable(false);
        break;
        }
        // Ids other than nMenu_Empty and nMenu_Delete fall through and return null.
        return DeleteDialog;
    }
	
	private int px(float dips)
	{
		// This converts dp to pixels with the screen density. For example, at density 2.0, px(50)
		// returns 100, and at 1.5 it returns 75.
		float DP = getResources().getDisplayMetrics().density;
		return Math.round(dips * DP);
	}
	
	public boolean onInit(Context context)
	{
		// 변수 초기화
		mgvGrid = null;
		mtvText = null;
		mbutEdit = null;
		mbutClear = null;
		mbutDelete = null;
		mbutRescan = null;
		if(Items != null)
			Items.clear();
		// The database handle from a previous run is closed before a new one is opened.
		if(mDBManager != null)
			mDBManager.close();
		mDBManager = null;
		// 화면 구성요소 생성
		mContext = context;
		// mContext is the application context, which is why the dialogs and the activity itself
		// pass this wherever a window is needed.
		RelativeLayout RL4Btn = (RelativeLayout)findViewById(R.id.view_image_RelativeLayout_Button); 
		RL4Btn.setVisibility(View.GONE);
		mVib = (Vibrator)mContext.getSystemService(VIBRATOR_SERVICE);
		mgvGrid = (GridView)findViewById(R.id.view_image_gridView_Viewlist);
		mtvText = (TextView)findViewById(R.id.view_image_textView_EmptyView);
		TextView tvTitle = (TextView)findViewById(R.id.view_image_textView_Title);
		tvTitle.setText("");
		tvTitle.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		tvTitle.setBackgroundResource(R.drawable.photo_title);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
		RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		tvTitle.setLayoutParams(params);
		mbutEdit = (ImageButton)findViewById(R.id.view_image_imageButton_Edit);
		mbutClear = (ImageButton)findViewById(R.id.view_image_imageButton_Empty);
		mbutDelete = (ImageButton)findViewById(R.id.view_image_imageButton_Delete);
		L4Btn = (LinearLayout)findViewById(R.id.LinearLayout_Button);
		RL4BG = (RelativeLayout)findViewById(R.id.view_main_RelativeLayout);
		mbutRescan = (ImageButton)findViewById(R.id.view_image_imageButton_rescan);
		mbutRescan.setVisibility(View.GONE);
		// The rescan button stays hidden, but its listener still vibrates for 500 ms and
		// broadcasts ACTION_MEDIA_MOUNTED for the external card path.
		mbutRescan.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				mVib.vibrate(500);
				sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED,
						Uri.parse("file://mnt/extSdCard")));
			}
		});
		// Everything below runs only when all six required views exist. If any is missing, the
		// method returns false with mDBManager still null.
		if( mgvGrid != null && mtvText != null && tvTitle != null
				&& mbutEdit != null && mbutClear != null && mbutDelete != null)
		{
			final TextView lvf_txt = (TextView)findViewById(R.id.lvf_txt);
			mgvGrid.setOnScrollListener(new AbsListView.OnScrollListener()
			{
				@Override
				public void onScrollStateChanged(
						AbsListView view, int scrollState) 
				{
				}
				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) 
				{
					// When the last item is visible, the grid gets a 50 dp bottom margin and
					// lvf_txt shows the total, for example pl_total, 37, pl_photos for 37 items.
					// Otherwise the margin drops to 0 and the footer is hidden. New layout params
					// are set on every scroll callback.
					if(totalItemCount > 0
							&& (mgvGrid.getLastVisiblePosition() + 1) == totalItemCount)
					{
						FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
								FrameLayout.LayoutParams.MATCH_PARENT,
								FrameLayout.LayoutParams.WRAP_CONTENT, 0);
						layoutParams.setMargins(0, 0, 0, px(50));
						mgvGrid.setLayoutParams(layoutParams);
	    	        	String strCnt = String.format("%s %d %s",
		    	        		getResources().getString(R.string.pl_total),
		    	        		Items.size(),
		    	        		getResources().getString(R.string.pl_photos));
	    	        	lvf_txt.setText(strCnt);
	    	        	lvf_txt.setVisibility(View.VISIBLE);
					}
					else
					{
						FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
								FrameLayout.LayoutParams.MATCH_PARENT,
								FrameLayout.LayoutParams.WRAP_CONTENT, 0);
						layoutParams.setMargins(0, 0, 0, 0);
						mgvGrid.setLayoutParams(layoutParams);
						lvf_txt.setVisibility(View.GONE);
					}
				}
			});
			mbutEdit.setOnClickListener (mEditClickListener);
			mbutClear.setOnClickListener (mClearClickListener);
			mbutDelete.setOnClickListener (mDeleteClickListener);
			// 데이터 관련 변수 초기화
			// The same list is kept across runs, since the grid's adapter holds it.
			if(Items == null) Items = new ArrayList<CustomListItem>();
			mCr = getContentResolver();
			Intent intent = getIntent();
			// A missing intent returns false before the database is opened, so onResume calls
			// onInit again.
			if (intent == null)
				return false;
			// These locals shadow the fields of the same name. The fields change only in the
			// type-2 branch below.
			int nType = intent.getIntExtra("type", 0);
			String strListName = intent.getStringExtra("list_name");
			String strTableName = intent.getStringExtra("table_name");
			if(nType == 2)
			{
				// This is the per-list table schema, passed as the create statement to
				// DatabaseManager and also run directly. It matches the statement used to recreate
				// the table after "Empty".
				String strQuery = "CREATE TABLE IF NOT EXISTS `" + strTableName + "` (`idx` INTEGER PRIMARY KEY AUTOINCREMENT, " +
				"`number` INTEGER, " +
				"`display_name` TEXT, " +
				"`info1` TEXT, "+
				"`info2` TEXT, "+
				"`info3` TEXT, "+
				"`info4` TEXT, " +
				"`info5` TEXT, " +
				"`path` TEXT, " +
				"`size` INTEGER, " +
				"`thumb_path` TEXT)";
				mDBManager = new DatabaseManager (context, "mediadongle.sqlite", 1, strQuery);
				mDBManager.open();
				mDBManager.execSQL(strQuery);
				this.nType = nType;
				this.strListName = strListName;
				this.strTableName = strTableName;
				return true;
			}
			// Other types keep the fields' empty list, but Empty and Delete still run their
			// statements through mDBManager.
			mDBManager = new DatabaseManager (context, "mediadongle.sqlite", 1, "");
			mDBManager.open();
		}
		return false;
	}
	@SuppressLint("InlinedApi")
	public boolean GetLPL()
	{
		// The sort order ends in "limit 100", so at most the 100 newest rows by DATE_ADDED come
		// back, filtered by the SIZE condition in the selection.
		Uri uriImg = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		Cursor cursor = mCr.query(
				uriImg, // Uri
				null, // String[] projection
				MediaStore.Images.Media.SIZE + "<= 4.295E+9", // String selection
				null, // String[] selectionArgs
				MediaStore.Images.Media.DATE_ADDED + " DESC limit 100"); // String sortOrder
		if(cursor == null)
			return false;
		if(cursor.moveToFirst())
		{
			long nTotalSize = 0;
			int nColumnIdx = -1;
			String strDisplayName, strInfo1, strInfo2, strInfo3, strInfo4, strInfo5, strPath, strThumbPath;
			long nSize = 0;
			while(!cursor.isAfterLast())
			{
				// Each column index is looked up again for every row. If any column is missing,
				// the cursor is closed and false is returned, but the items already added stay in
				// Items.
				nColumnIdx = cursor.getColumnIndex(Images.ImageColumns.DISPLAY_NAME);
				if(nColumnIdx < 0)
	    	    {
	    	    	cursor.close();
	    	    	return false;
	    	    }
	    		strDisplayName  = cursor.getString(nColumnIdx);
	    		
    	    	nColumnIdx = cursor.getColumnIndex(Images.ImageColumns.DESCRIPTION);
    	    	if(nColumnIdx < 0)
	    	    {
	    	    	cursor.close();
	    	    	return false;
	    	    }
	    		strInfo1 = cursor.getString(nColumnIdx);
	    		
	    		nColumnIdx = cursor.getColumnIndex(Images.ImageColumns.DATE_TAKEN);
    	    	if(nColumnIdx < 0)
	    	    {
	    	    	cursor.close();
	    	    	return false;
	    	    }
	    		strInfo2 = cursor.getString(nColumnIdx);
	    		
	    		nColumnIdx = cursor.getColumnIndex(Images.ImageColumns._ID);
    	    	if(nColumnIdx < 0)
	    	    {
	    	    	cursor.close();
	    	    	return false;
	    	    }
	    		strInfo3 = cursor.getString(nColumnIdx);
	    		
	    		nColumnIdx = cursor.getColumnIndex(Images.ImageColumns.MIME_TYPE);
    	    	if(nColumnIdx < 0)
	    	    {
	    	    	cursor.close();
	    	    	return false;
	    	    }
	    		strInfo4 = cursor.getString(nColumnIdx);
	    		
	    		nColumnIdx = cursor.getColumnIndex(Images.ImageColumns.TITLE);
    	    	if(nColumnIdx < 0)
	    	    {
	    	    	cursor.close();
	    	    	return false;
	    	    }
	    		strInfo5 = cursor.getString(nColumnIdx);
	    		// When TITLE is null or empty, the display name is used in its place.
	    		if(strInfo5 == null || strInfo5.length() <= 0)
	    			strInfo5 = strDisplayName;
	    		
	    		nColumnIdx = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
    	    	if(nColumnIdx < 0)
	    	    {
	    	    	cursor.close();
	    	    	return false;
	    	    }
	    		strPath = cursor.getString(nColumnIdx);
	    		
	    		nColumnIdx = cursor.getColumnIndex(MediaStore.MediaColumns.SIZE);
    	    	if(nColumnIdx < 0)
	    	    {
	    	    	cursor.close();
	    	    	return false;
	    	    }
	    		nSize = cursor.getLong(nColumnIdx);
	    		
	    		nColumnIdx = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
    	    	if(nColumnIdx < 0)
	    	    {
	    	    	cursor.close();
	    	    	return false;
	    	    }
	    		// The value read here is discarded, and every item gets "" as its thumbnail path.
	    		cursor.getString(nColumnIdx);
	    		strThumbPath = "";
	    		nTotalSize += nSize;
	    		// Sizes add up across rows. If the first rows total 8.0E09 and the next is 0.5E09,
	    		// the total reaches 8.5E09 and goes over 8.3752E09, so the loop breaks without
	    		// adding that row.
	    		if(nTotalSize <= 8.3752E09)
				{
	    			CustomListItem Item = new CustomListItem(0, strDisplayName, strInfo1,
	    					strInfo2, strInfo3, strInfo4, strInfo5, strPath, nSize, strThumbPath);
		        	Items.add(Item);
		        	cursor.moveToNext();
				}
	    		else
	    			break;
			}
			cursor.close();
		}
		else
		{
			cursor.close();
			// A query with no rows counts as a failure, and Items stays empty.
			return false;
		}
		return true;
	}
	@SuppressLint("InlinedApi")
	public boolean onRead()
	{
		ArrayList<String> listPath = new ArrayList<String>();
		Uri uriImg = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		// This loads every external image, newest DATE_TAKEN first, so the image kept for each
		// folder is the most recent one.
		Cursor cursor = mCr.query(
				uriImg, // Uri
				null, // String[] projection
				null, // String selection
				null, // String[] selectionArgs
				MediaStore.Images.Media.DATE_TAKEN + " DESC"); // String sortOrder
		if(cursor == null)
			return false;
		if(cursor.moveToFirst())
		{
			int nColumnIdx = -1;
			String strDisplayName, strInfo1, strInfo2, strInfo3, strInfo4, strInfo5, strPath, strFolder, strThumbPath;
			long nSize = 0;
			while(!cursor.isAfterLast())
			{
				nColumnIdx = cursor.getColumnIndex(Images.ImageColumns.DISPLAY_NAME);
				if(nColumnIdx < 0)
	    	    {
					return false;
	    	    }
	    		strDisplayName  = cursor.getString(nColumnIdx);
	    		
    	    	nColumnIdx = cursor.getColumnIndex(Images.ImageColumns.DESCRIPTION);
    	    	if(nColumnIdx < 0)
	    	    {
					return false;
	    	    }
	    		strInfo1 = cursor.getString(nColumnIdx);
	    		
	    		nColumnIdx = cursor.getColumnIndex(Images.ImageColumns.DATE_TAKEN);
    	    	if(nColumnIdx < 0)
	    	    {
					return false;
	    	    }
	    		strInfo2 = cursor.getString(nColumnIdx);
	    		
	    		nColumnIdx = cursor.getColumnIndex(Images.ImageColumns._ID);
    	    	if(nColumnIdx < 0)
	    	    {
					return false;
	    	    }
	    		strInfo3 = cursor.getString(nColumnIdx);
	    		
	    		nColumnIdx = cursor.getColumnIndex(Images.ImageColumns.MIME_TYPE);
    	    	if(nColumnIdx < 0)
	    	    {
					return false;
	    	    }
	    		strInfo4 = cursor.getString(nColumnIdx);
	    		
	    		nColumnIdx = cursor.getColumnIndex(Images.ImageColumns.TITLE);
    	    	if(nColumnIdx < 0)
	    	    {
	    	    	cursor.close();
	    	    	return false;
	    	    }
	    		strInfo5 = cursor.getString(nColumnIdx);
	    		if(strInfo5 == null || strInfo5.length() <= 0)
	    			strInfo5 = strDisplayName;
	    		
	    		nColumnIdx = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
    	    	if(nColumnIdx < 0)
	    	    {
	    	    	cursor.close();
	    	    	return false;
	    	    }
	    		strPath  = cursor.getString(nColumnIdx);
	    		// The folder keeps its trailing slash, for example "/a/b/" for "/a/b/x.jpg".
	    		strFolder  = strPath.substring(0, strPath.lastIndexOf('/') + 1);
	    		
	    		nColumnIdx = cursor.getColumnIndex(MediaStore.MediaColumns.SIZE);
    	    	if(nColumnIdx < 0)
	    	    {
	    	    	cursor.close();
	    	    	return false;
	    	    }
	    		nSize  = cursor.getLong(nColumnIdx);
	    		
	    		nColumnIdx = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
    	    	if(nColumnIdx < 0)
	    	    {
	    	    	cursor.close();
	    	    	return false;
	    	    }
	    		cursor.getString(nColumnIdx);
	    		strThumbPath = "";
	    		if (listPath != null)
	    		{
	    			// only the first image of each folder is listed
	    			boolean isFind = false;
					if (listPath.size() > 0)
					{
						for (int idx = 0; idx < listPath.size(); idx++)
						{
							// Matching is by prefix, so subfolders of a folder already listed are
							// skipped as well. After "/a/b/" is seen, "/a/b/c/" is skipped, but
							// "/a/bc/" is still listed because of the trailing slash.
							if (strFolder.startsWith(listPath.get(idx)) == true)
							{
								isFind = true;
								break;
							}
						}
					}
					if (isFind == false)
					{
						Log.d("strPath", strFolder);
						listPath.add(strFolder);
						CustomListItem Item = new CustomListItem(0, strDisplayName, strInfo1,
		    	    			strInfo2, strInfo3, strInfo4, strInfo5, strPath, nSize, strThumbPath);
			        	Items.add(Item);
					}
	    		}
	            cursor.moveToNext();
			}
			cursor.close();
			if(listPath != null)
				listPath.clear();
		}
		else
		{
			cursor.close();
			// An empty query result returns false, leaving Items empty and the empty view showing.
			return false;
		}
		return true;
	}
	
	/**
	 * Walks the tree depth first. Every view loses its background, and every ImageView loses its
	 * image. Children are cleared before their parent's removeAllViews. AdapterView is left out
	 * because its removeAllViews throws UnsupportedOperationException.
	 */
	public static void recursiveRecycle(View root)
	{
	    if(root == null)
	    	return;
	 
	    root.setBackgroundDrawable(null);
	    if(root instanceof ViewGroup)
	    {
	    	ViewGroup group = (ViewGroup)root;
	        int count = group.getChildCount();
	        for(int i=0; i<count; i++)
	            recursiveRecycle(group.getChildAt(i));
	       
	        if((root instanceof AdapterView<?>) == false)
	            group.removeAllViews();
	    }
	    if(root instanceof ImageView)
	         ((ImageView)root).setImageDrawable(null);
	}
	private void clearApplicationCache(File dir)
	{
        // Passing null starts at getCacheDir. The recursion deletes files at every depth, but the
        // directories themselves are kept.
        if(dir==null) 
            dir = getCacheDir();
        if(dir==null) 
            return;
	 
        File[] children = dir.listFiles();
        try
        {
            for(int i=0;i<children.length;i++)
                if(children[i].isDirectory()) 
                    clearApplicationCache(children[i]);
                else 
                    children[i].delete();
        }
        catch(Exception e){}
	}
	private static void removeThumbnails(ContentResolver contentResolver, long photoId)
	{
		// This finds every thumbnail row whose IMAGE_ID equals photoId. Each row is removed from
		// MediaStore only after its file on disk has been deleted successfully.
		Cursor thumbnails = contentResolver.query(Thumbnails.EXTERNAL_CONTENT_URI,
				null, Thumbnails.IMAGE_ID + "=?",
				new String[] { String.valueOf(photoId) }, null);
		thumbnails.moveToFirst();
		while (!thumbnails.isAfterLast())
		{
			long thumbnailId = thumbnails.getLong(thumbnails.getColumnIndex(Thumbnails._ID));
			String path = thumbnails.getString(thumbnails.getColumnIndex(Thumbnails.DATA));
			File file = new File(path);
			if (file.delete())
				contentResolver.delete(Thumbnails.EXTERNAL_CONTENT_URI,
						Thumbnails._ID + "=?",
						new String[] { String.valueOf(thumbnailId) });
			thumbnails.moveToNext();
		}
	}
	/**
	 * Walks Items in the background and asks mHandler to refresh the grid as it goes. Its loop
	 * runs only while nState is STATE_RUNNING, which lets setStateType(STATE_STOP) end it early.
	 */
	private class ProgressThread extends Thread
    {
		int nState = STATE_DONE;
		int nTotal = 0;
		Handler mHandler;
		/**
		 * These nested constants hide the outer ones of the same name and have the same values.
		 */
		static final int STATE_DONE = 0;
	    static final int STATE_RUNNING = 1;
	    static final int STATE_STOP = 2;
		
		ProgressThread(Handler h)
		{
			mHandler = h;
		}

        public void run()
        {
        	nState = STATE_RUNNING;
        	CustomListItem item;
        	nTotal = 0;
        	// The size is read once. If the main thread clears Items during the walk, later get
        	// calls throw IndexOutOfBoundsException, which the catch below ignores.
        	nTotal = Items.size();
        	for(int i=0; i<nTotal && nState == STATE_RUNNING; ++i)
        	{
        		if(m_Thread.isInterrupted())
            		break;
        		try
        		{
        			item = Items.get(i);
	        		// A refresh is sent at every fifth index. With 12 items, messages go out at i
	        		// = 0, 5 and 10, plus a final STATE_RUNNING after the loop.
	        		if(i % 5 == 0 && mHandler != null)
						mHandler.sendEmptyMessage(STATE_DONE);
        		}
        		catch(IndexOutOfBoundsException e)
        		{
        			
        		}
        	}
        	if(mHandler != null)
    			mHandler.sendEmptyMessage(STATE_RUNNING);
        	nState = STATE_DONE;
        }
		public void onInit()
		{
			nState = STATE_DONE;
		}
		public void setStateType(int nType)
		{
			// A thread that has already finished stays STATE_DONE. A stop request therefore cannot
			// leave it marked as stopped.
			if(nState != STATE_DONE)
			{
				nState = nType;
			}
		}
		public int getStateType()
		{
			return nState;
		}
    }
}
