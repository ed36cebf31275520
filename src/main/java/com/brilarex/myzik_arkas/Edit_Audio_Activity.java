/*
 * Lets the user review one MediaStore audio playlist in a list and writes the list back to the
 * playlist on leaving. onInit reads the type, playlist name and table name from the launching
 * intent, finds the views and opens a local SQLite table; only type 1 is set up. onResume fills
 * the shared Items list from the playlist's members in play order, and the adapter built in
 * onCreate shows that same list. Leaving through Done, Add or back calls Adapter.onSort, clears
 * the playlist's members with EmptyPL, then rewrites them from Items through MakePL. onDestroy
 * strips the view tree, empties the cache directory and closes the database.
 */
package com.brilarex.myzik_arkas;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio.Playlists;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

public class Edit_Audio_Activity extends Activity {

	/**
	 * Rows shown by the list. The adapter is built on this same instance, and GetPL and onRead
	 * append to it, so onResume clears it in place rather than replacing it.
	 */
	private ArrayList<CustomListItem>	Items				= null;	
	private CustomEditListAdapter		Adapter = null;
	/**
	 * Opened in onInit only on the type 1 path and closed in onDestroy; it stays null otherwise,
	 * which is why onResume re-runs onInit when it is missing.
	 */
	public DatabaseManager				mDBManager			= null; 
	/**
	 * Cursor over the local table, used by SetList4PL and onRead, which close it once read.
	 */
	private Cursor						mCursor				= null;
	/**
	 * The application context passed to onInit, used for toasts and for the adapter.
	 */
	Context							mContext			= null;
	
	/**
	 * Views found in onInit; each stays null if the layout does not contain it.
	 */
	DListView			mdlvList 		= null;	
	TextView			mtvText			= null;
	TextView			mtvCount		= null;

	/**
	 * Copied from the intent extras only after onInit reaches the end of the type 1 path; they
	 * stay 0 and empty when the intent is missing or the type is not 1.
	 */
	int					nType			= 0;
	String				strListName 	= "";
	String				strTableName	= "";

	/**
	 * Shows the tapped row's display name as a short toast, then asks the adapter to redraw.
	 */
	AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View v, int position,	long id) {
			CustomListItem	Item = (CustomListItem) (((Adapter) parent.getAdapter()).getItem(position));
			String			strData = Item.getDisplayName();
			Toast.makeText(mContext, strData, Toast.LENGTH_SHORT).show();
			Adapter.notifyDataSetChanged();
		}
	};

	/**
	 * Done, Add and onBackPressed run the same save order: sort the adapter, empty the playlist,
	 * then rebuild it from Items.
	 */
	public View.OnClickListener mDoneClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {			
			if (Adapter != null)
				Adapter.onSort();

			// Members are deleted first; without this step the old members would stay alongside
			// the ones MakePL inserts.
			EmptyPL(strListName);
			MakePL(strListName);

			finish();
		}
	};

	public View.OnClickListener mAddClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			if (Adapter != null)
				Adapter.onSort();

			EmptyPL(strListName);
			MakePL(strListName);
			
			// The same type, playlist name and table name are passed on so the add screen works on
			// the same playlist; this screen then finishes instead of staying on the back stack.
			Intent	intent = new Intent(Edit_Audio_Activity.this, Add_Audio_Activity.class);
			intent.putExtra("type", nType);
			intent.putExtra("list_name", strListName);
			intent.putExtra("table_name", strTableName);
			startActivity(intent);
			finish();
		}
	};

	public void onCreate(Bundle savedInstanceState) {
		// onInit must run before the adapter is built, since it finds the views and creates the
		// Items list the adapter wraps.
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.edit_audio);

		onInit(getApplicationContext());

		if (Adapter != null)
			Adapter.clear();
		Adapter = null;
		Adapter = new CustomEditListAdapter(mContext, R.layout.edit_item,
				Items);
		// Hands the adapter the database, table name and count label prepared by onInit.
		Adapter.onInit(mDBManager, strTableName, mtvCount);

		// The empty-state text is shown whenever the adapter has no rows.
		mdlvList.setEmptyView(mtvText);
		mdlvList.setOnCreateContextMenuListener(this);
		mdlvList.setAdapter(Adapter);
		mdlvList.setDropListener(mDropListener);
		mdlvList.setOnItemClickListener(mItemClickListener);
		mdlvList.onInit();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// GetPL appends rather than replaces, so the old rows are removed first to avoid showing
		// each song twice.
		if (Items != null)
			Items.clear();
		if (mDBManager == null)
			this.onInit(getApplicationContext());

		// GetPL refills Items from MediaStore; the redraw happens even when GetPL returns false
		// part way through.
		GetPL();
		Adapter.notifyDataSetChanged();
	}

	@Override
	protected void onDestroy() {
		// The view tree is stripped before super.onDestroy so drawables and child views drop their
		// references.
		recursiveRecycle(getWindow().getDecorView());
		System.gc();

		// Passing null makes clearApplicationCache start at the app's cache directory.
		clearApplicationCache(null);

		super.onDestroy();

		// Database Close------------------------------
		if (mDBManager != null)
			mDBManager.close();
		mDBManager = null;
		// Database Close------------------------------
	}

	
	public void MakePL(String strPLName)
	{
		// Makes sure a playlist with this exact name exists, inserting a new one holding only its
		// name if the query finds none, and then writes Items into it.
		ContentResolver		cResolver		= getContentResolver();
		
		String[]			projection6		= null;
		String				selection6		= MediaStore.Audio.Playlists.NAME + "=?";
		String[]			selectionArgs6	= new String[] { strPLName };
		
		// A null projection returns every playlist column; the name is bound through the ?
		// placeholder, so names containing quotes need no escaping.
		Cursor				c6				= cResolver.query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, projection6, selection6, selectionArgs6, null);
		
		// moveToFirst followed by isAfterLast tells whether any playlist matched; with an empty
		// result the cursor sits after the last row.
		c6.moveToFirst();
		if(!c6.isAfterLast())
		{
			long		pl_id		= c6.getLong(0);
			int			pl_colidx	= c6.getColumnIndex("_ID"); 
			String		pl_str		= c6.getString(pl_colidx);
	
			c6.close();			
		}
		else
		{
			ContentValues		plnamecontent = new ContentValues();
			plnamecontent.put(Playlists.NAME, strPLName);
			cResolver.insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, plnamecontent);
			
			c6.close();
		}
		
		// Runs after the insert so a newly created playlist can be found by name.
		SetList4PLfromMem(strPLName);
	}
	
	public void EmptyPL(String strPLName)
	{
		// Removes every member with a positive audio id from the first playlist matching the name;
		// a name with no playlist leaves everything unchanged.
		ContentResolver		cResolver		= getContentResolver();
		
		String[]			projection7		= null;
		String				selection7		= MediaStore.Audio.Playlists.NAME + "=?";
		String[]			selectionArgs7	= new String[] { strPLName };
		
		Cursor				c7				= cResolver.query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, projection7, selection7, selectionArgs7, null);
		
		c7.moveToFirst();
		if(!c7.isAfterLast())
		{
			// Column 0 of the playlist row is read as its id to build the members URI for that
			// playlist.
			long				pl_id		= c7.getLong(0);
			Uri					plContentUri = MediaStore.Audio.Playlists.Members.getContentUri("external", pl_id);
			
			c7.close();
			
			// Deleting previous songs on the playlist
			cResolver.delete(plContentUri, MediaStore.Audio.Playlists.Members.AUDIO_ID + " > 0", null);
		}
		else
		{
			c7.close();
		}
	}
	
	// Writes the in-memory item list into the playlist
	public void SetList4PLfromMem(String strPLName)
	{
		// Looks the playlist up by name again and appends one member per Items entry; nothing is
		// written when no playlist has that name.
		ContentResolver		cResolver		= getContentResolver();
		
		String[]			projection6		= null;
		String				selection6		= MediaStore.Audio.Playlists.NAME + "=?";
		String[]			selectionArgs6	= new String[] { strPLName };
		
		Cursor				c6				= cResolver.query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, projection6, selection6, selectionArgs6, null);
		
		// add all to PL ---------------------------------------
		c6.moveToFirst();
		if(!c6.isAfterLast())
		{
			long				pl_id			= c6.getLong(0);
			c6.close();
			
			Uri					plContentUri	= MediaStore.Audio.Playlists.Members.getContentUri("external", pl_id);
			
			String 				info3;
			int 				nPlayOrder = 0;
			
			// Each row's list position i becomes its PLAY_ORDER, so three items get orders 0, 1
			// and 2 in list order; info3 holds the audio id, and Long.valueOf throws
			// NumberFormatException if it is not a number.
			for (int i=0; i<Items.size(); i++) {
				info3=Items.get(i).getInfo3();
				ContentValues	plcontent = new ContentValues();
				
				plcontent.put(Playlists.Members.PLAY_ORDER, i);
				plcontent.put(Playlists.Members.AUDIO_ID, Long.valueOf(info3));
				Log.d("4pl", "MEM_PLAY_ORDER:"+Integer.valueOf(nPlayOrder).toString()+" AUDIO_ID:"+Long.valueOf(info3).toString());				
				cResolver.insert(plContentUri, plcontent);
				
			}
				
		}
	}
	
	
	public void SetList4PL(String strPLName)
	{
		// Rebuilds the playlist members from the local table instead of from memory, taking rows
		// ordered by the number column and numbering play order from 0 in that order.
		ContentResolver		cResolver		= getContentResolver();
		
		String[]			projection6		= null;
		String				selection6		= MediaStore.Audio.Playlists.NAME + "=?";
		String[]			selectionArgs6	= new String[] { strPLName };
		
		Cursor				c6				= cResolver.query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, projection6, selection6, selectionArgs6, null);
		
		// add all from the table to PL ---------------------------------------
		c6.moveToFirst();
		if(!c6.isAfterLast())
		{
			long				pl_id			= c6.getLong(0);
			c6.close();
			
			Uri					plContentUri	= MediaStore.Audio.Playlists.Members.getContentUri("external", pl_id);
			
			//-----------------------------------------
			
			String 				strQuery = "";
			
			mCursor = null;			
			// The table name is pasted into the SQL between backticks, so it must be a valid
			// identifier without a backtick of its own.
			strQuery = "SELECT * FROM `" + strTableName + "` ORDER BY `number`";
			mCursor = mDBManager.onSelect(strQuery);
			
			if (mCursor != null) {			
				if (mCursor.moveToFirst()) {

					int			nColumnIndex = -1;
					
					int			idx;
					String		display_name;
					String		ainfo1;
					String		ainfo2;
					String		ainfo3;
					String		ainfo4;
					String		ainfo5;
					String		apath;
					int			asize;

					int			nPlayOrder = 0;
					
					while (!mCursor.isAfterLast()) {
	
						// COLUMN_0 (idx)-----------------------------------------
						nColumnIndex = mCursor.getColumnIndex("idx");
						idx = mCursor.getInt(nColumnIndex);

						// COLUMN_1 (title)-----------------------------------------
						nColumnIndex = mCursor.getColumnIndex("display_name");
						display_name = mCursor.getString(nColumnIndex);
	
						// COLUMN_2 (artist)-----------------------------------------
						nColumnIndex = mCursor.getColumnIndex("info1");
						ainfo1 = mCursor.getString(nColumnIndex);
	
						// COLUMN_3 (album)-----------------------------------------
						nColumnIndex = mCursor.getColumnIndex("info2");
						ainfo2 = mCursor.getString(nColumnIndex);
	
						// COLUMN_4 (fileID)-----------------------------------------
						nColumnIndex = mCursor.getColumnIndex("info3");
						ainfo3 = mCursor.getString(nColumnIndex);
	
						// COLUMN_5 (filetype)-----------------------------------------
						nColumnIndex = mCursor.getColumnIndex("info4");
						ainfo4 = mCursor.getString(nColumnIndex);
	
						// COLUMN_6 (info5)-----------------------------------------
						nColumnIndex = mCursor.getColumnIndex("info5");
						ainfo5 = mCursor.getString(nColumnIndex);

						// COLUMN_7 (path)-----------------------------------------
						nColumnIndex = mCursor.getColumnIndex("path");
						apath = mCursor.getString(nColumnIndex);
	
						// COLUMN_8 (size)-----------------------------------------
						nColumnIndex = mCursor.getColumnIndex("size");
						asize = mCursor.getInt(nColumnIndex);
	
						ContentValues	plcontent = new ContentValues();
						
						// nPlayOrder counts cursor rows, so the first row of the sorted table gets
						// play order 0 and each following row one more.
						plcontent.put(Playlists.Members.PLAY_ORDER, nPlayOrder);
						plcontent.put(Playlists.Members.AUDIO_ID, Long.valueOf(ainfo3));
						Log.d("4pl", "PLAY_ORDER:"+Integer.valueOf(nPlayOrder).toString()+" AUDIO_ID:"+Long.valueOf(ainfo3).toString());				
						cResolver.insert(plContentUri, plcontent);
						
						mCursor.moveToNext();
						nPlayOrder++;
					}
	
					mCursor.close();
	
				} else {
					mCursor.close();
				}
			}
			
			//-----------------------------------------
		}		
	}
	
	@Override
	public void onBackPressed() {
		// Back saves the playlist the same way as the Done button before closing.
		if (Adapter != null)
			Adapter.onSort();

		EmptyPL(strListName);
		MakePL(strListName);

		finish();		
	}

	private int px(float dips)
	{
		// Converts density-independent pixels to screen pixels rounded to the nearest whole pixel;
		// for example, 40 dips at density 1.5 gives 60.
		float scale = getResources().getDisplayMetrics().density;
		return Math.round(dips * scale);
	}


	public boolean onInit(Context context) {
		// Returns false when any view is missing, the intent is null or the type is not 1; only a
		// true result means nType, strListName, strTableName and mDBManager were set.
		boolean bResult = false;

		// Earlier views, items and database are dropped first, so a repeat call from onResume
		// starts from scratch.
		this.mdlvList = null;
		this.mtvText = null;
		this.mtvCount = null;

		if (Items != null)
			Items.clear();

		Items = null;

		// Database Close------------------------------
		if (this.mDBManager != null)
			this.mDBManager.close();
		this.mDBManager = null;
		// Database Close------------------------------

		mContext = context;

		mdlvList = (DListView) findViewById(R.id.edit_audio_listView_Editlist);
		mtvText = (TextView) findViewById(R.id.edit_audio_textView_EmptyView);
		TextView tvTitle = (TextView) findViewById(R.id.edit_audio_textView_Title);
		ImageButton ibDone = (ImageButton) findViewById(R.id.edit_audio_imageButton_Done);
		mtvCount = (TextView) findViewById(R.id.edit_audio_textView_Count);
		ImageButton ibAdd = (ImageButton) findViewById(R.id.edit_audio_imageButton_Add);

		// A missing view returns before any listener is set and before Items is created, leaving
		// Items null.
		if (mdlvList == null || mtvText == null || tvTitle == null
				|| ibDone == null || mtvCount==null || ibAdd==null)
			return bResult;
		
		// -----------------------------------------------------------------------

		lvf_txt = (TextView) findViewById(R.id.edit_audio_lvf_txt);
		
		// Shows the song count below the list once it is scrolled to the end
		mdlvList.setOnScrollListener(new AbsListView.OnScrollListener() {
			// When scrolling stops at the end, the list gets a 40-dip bottom margin to make room
			// for the count footer; anywhere else the margin is removed and the footer hidden.
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == SCROLL_STATE_IDLE) {
					if(mdlvList.IsScrollEnd()) {
						FrameLayout.LayoutParams lp=new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.NO_GRAVITY);
						lp.setMargins(0, 0, 0, px(40));
						mdlvList.setLayoutParams(lp);
						mdlvList.refreshDrawableState();

						StringBuilder sBuilder = new StringBuilder();
						// Joins label, count and label with spaces; with 12 items the text is the
						// pl_total string, then 12, then the pl_songs string.
						sBuilder.append(String.format("%s %d %s", getResources().getString(R.string.pl_total), Items.size(), getResources().getString(R.string.pl_songs)));
						lvf_txt.setText(sBuilder);
						lvf_txt.setVisibility(View.VISIBLE);

						// After the margin shortens the list, the last row is selected again 10 ms
						// later so that it stays in view.
						new Handler().postDelayed (new Runnable() {
							public void run() {
									mdlvList.setSelection(mdlvList.getCount() - 1);
							}
						}, 10);

					} else {
						FrameLayout.LayoutParams lp=new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.NO_GRAVITY);
						lp.setMargins(0, 0, 0, 0);
						mdlvList.setLayoutParams(lp);

						lvf_txt.setVisibility(View.GONE);
					}
				}
			}

			// The same footer toggle, run on every scroll callback. It needs both the list's own
			// end check and the last visible position to be the final row, for example position 19
			// of 20 items.
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (totalItemCount > 0) {

					if(mdlvList.IsScrollEnd() && (mdlvList.getLastVisiblePosition()+1)==totalItemCount) {

						FrameLayout.LayoutParams lp=new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.NO_GRAVITY);
						lp.setMargins(0, 0, 0, px(40));
						mdlvList.setLayoutParams(lp);
						mdlvList.refreshDrawableState();

						StringBuilder sBuilder = new StringBuilder();
						sBuilder.append(String.format("%s %d %s", getResources().getString(R.string.pl_total), Items.size(), getResources().getString(R.string.pl_songs)));
						lvf_txt.setText(sBuilder);

						// Showing the footer is deferred 20 ms, after the new margin has been set.
						new Handler().postDelayed (new Runnable() {
							public void run() {
									lvf_txt.setVisibility(View.VISIBLE);
							}
						}, 20);

					} else {
						FrameLayout.LayoutParams lp=new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.NO_GRAVITY);
						lp.setMargins(0, 0, 0, 0);
						mdlvList.setLayoutParams(lp);
						mdlvList.refreshDrawableState();

						lvf_txt.setVisibility(View.GONE);
					}
				}
			}
		});
		// ===========================================================================


		ibDone.setOnClickListener(mDoneClickListener);
		ibAdd.setOnClickListener(mAddClickListener);

		// Created before the intent checks, so the list exists even when onInit later returns
		// false.
		Items = new ArrayList<CustomListItem>();

		Intent intent = getIntent();
		if (intent == null)
			return bResult;

		// These locals shadow the fields; the fields get their values only at the end of the type
		// 1 path.
		int nType = intent.getIntExtra("type", 0);
		String strListName = intent.getStringExtra("list_name");
		String strTableName = intent.getStringExtra("table_name");

		if (nType == 1) {
			String strQuery = "CREATE TABLE IF NOT EXISTS `"
					+ strTableName
					+ "` (`idx` INTEGER PRIMARY KEY AUTOINCREMENT, `number` INTEGER, `display_name` TEXT, `info1` TEXT, `info2` TEXT, `info3` TEXT, `info4` TEXT, `info5` TEXT, `path` TEXT, `size` INTEGER)";

			// The create statement is both handed to DatabaseManager and executed after open; IF
			// NOT EXISTS makes the second run do nothing when the table is already there.
			mDBManager = new DatabaseManager(context, "mediadongle.sqlite", 1,
					strQuery);
			mDBManager.open();
			mDBManager.execSQL(strQuery);

			tvTitle.setText(strListName);
		} else {
			return bResult;
		}

		this.nType = nType;
		this.strListName = strListName;
		this.strTableName = strTableName;

		bResult = true;

		return bResult;
	}

	// TABLE
	// ==========================================================================================================================
	// Rebuilds the table and loads the playlist members (the table name carries the playlist id after its third character)
	private boolean GetPL() {
		// Drops and recreates the local table, then reads the playlist's members from MediaStore
		// in PLAY_ORDER and appends one item per member to Items, updating the count text. Returns
		// false if the query fails, the playlist is empty or a required column is missing; rows
		// read before a missing column stay in Items.
		String strQuery = "";

		strQuery = "DROP TABLE IF EXISTS '" + strTableName + "'";
		if (!mDBManager.execSQL(strQuery))
			Toast.makeText(mContext, "Error", Toast.LENGTH_SHORT).show();

		if (this.nType == 1) {
			strQuery = "CREATE TABLE IF NOT EXISTS `"
					+ strTableName
					+ "` (`idx` INTEGER PRIMARY KEY AUTOINCREMENT, `number` INTEGER, `display_name` TEXT, `info1` TEXT, `info2` TEXT, `info3` TEXT, `info4` TEXT, `info5` TEXT, `path` TEXT, `size` INTEGER)";
		} else {
			// Only type 1 recreates the table; for other types the table stays dropped.
			strQuery = "";
		}

		if (!mDBManager.execSQL(strQuery))
			Toast.makeText(mContext, "Error", Toast.LENGTH_SHORT).show();

		ContentResolver		resolver		= this.getContentResolver();

		// With a table name such as pl_17, substring(3) gives 17, which is used as the playlist
		// id; a non-numeric remainder makes Long.valueOf throw.
		Cursor				c0				= resolver.query(MediaStore.Audio.Playlists.Members.getContentUri("external", Long.valueOf(strTableName.substring(3))), null, null, null, MediaStore.Audio.Playlists.Members.PLAY_ORDER);
		
		if(c0 == null)
			return false;

		if (c0.moveToFirst()) {

			int			nIndex = -1;
			
			String		display_name;
			String		ainfo1;
			String		ainfo2;
			String		ainfo3;
			String		ainfo4;
			String		ainfo5;
			String		apath;
			long		asize;

			int 		nPlayOrder = 0;
			
			while (!c0.isAfterLast()) {

				// display name-----------------------------------------
				nIndex = c0.getColumnIndex(MediaStore.Audio.AudioColumns.DISPLAY_NAME);
				if (nIndex < 0) {
					c0.close();
					return false;
				}				
				display_name = c0.getString(nIndex);

				// artist-----------------------------------------
				nIndex = c0.getColumnIndex(MediaStore.Audio.AudioColumns.ARTIST);
				if (nIndex < 0) {
					c0.close();
					return false;
				}				
				ainfo1 = c0.getString(nIndex);

				// album-----------------------------------------
				nIndex = c0.getColumnIndex(MediaStore.Audio.AudioColumns.ALBUM);
				if (nIndex < 0) {
					c0.close();
					return false;
				}				
				ainfo2 = c0.getString(nIndex);

				// fileID-----------------------------------------
				nIndex = c0.getColumnIndex(MediaStore.Audio.Playlists.Members.AUDIO_ID);
				if (nIndex < 0) {
					c0.close();
					return false;
				}				
				ainfo3 = c0.getString(nIndex);

				// filetype-----------------------------------------
				nIndex = c0.getColumnIndex(MediaStore.Audio.AudioColumns.MIME_TYPE);
				if (nIndex < 0) {
					c0.close();
					return false;
				}				
				ainfo4 = c0.getString(nIndex);

				// title, falls back to the display name-----------------------------------------
				nIndex = c0.getColumnIndex(MediaStore.Audio.AudioColumns.TITLE);
				// The title is optional: when its column is missing or its value is null or empty,
				// the display name is used, so ainfo5 is null only if the display name is.
				if (nIndex < 0) {
					ainfo5 = display_name;
				} else {
					ainfo5 = c0.getString(nIndex);
					
					if (ainfo5 != null) {
						if (ainfo5.length() <= 0) {
							ainfo5 = display_name;
						}
					} else {
						ainfo5 = display_name;
					}
				}
				
				// path-----------------------------------------
				nIndex = c0.getColumnIndex(MediaStore.Audio.AudioColumns.DATA);
				if (nIndex < 0) {
					c0.close();
					return false;
				}				
				apath = c0.getString(nIndex);
				
				// size-----------------------------------------
				nIndex = c0.getColumnIndex(MediaStore.Files.FileColumns.SIZE);
				if (nIndex < 0) {
					c0.close();
					return false;
				}				
				asize = c0.getLong(nIndex);

				Log.d("4pl", strTableName + "//PLAY_ORDER:"+Integer.valueOf(nPlayOrder+1).toString()+" AUDIO_ID:"+Long.valueOf(ainfo3).toString());
				
				
				// The title goes in the display-name position and the file's display name in the
				// info5 position, the reverse of onRead's order; nPlayOrder gives the item's
				// 0-based position.
				CustomListItem Item = new CustomListItem(nPlayOrder, ainfo5, ainfo1, ainfo2, ainfo3, ainfo4, display_name, apath, asize, "");
				this.Items.add(Item);

				c0.moveToNext();
				nPlayOrder++;
			}
			c0.close();

			// The count shown is the size of Items after this read, which includes any rows left
			// from before only if onResume did not clear them.
			if(mtvCount!=null)
				mtvCount.setText(getResources().getString(R.string.pl_total) + " " + this.Items.size() + " " + getResources().getString(R.string.pl_songs));
			
		} else {
			c0.close();
			return false;
		}

		return true;
	}

	// TABLE
	// ==========================================================================================================================
	public boolean onRead() {
		// Writes the table's row count to mtvCount, then loads Items from the local table ordered
		// by number. Returns false when counting fails, the query returns null or the table has no
		// rows.
		boolean bResult = false;

		this.mCursor = null;
		// Count -----------------------------------------
		int nCount = this.mDBManager.onCount(this.strTableName, "");
		if (nCount >= 0) {
			mtvCount.setText(getResources().getString(R.string.pl_total) + " " + nCount + " " + getResources().getString(R.string.pl_songs));
		} else {
			Toast.makeText(this.mContext, "Error", Toast.LENGTH_SHORT).show();
			return bResult;
		}

		// Cursor -----------------------------------------
		String strQuery = "SELECT * FROM `" + strTableName + "` ORDER BY `number`";
		this.mCursor = mDBManager.onSelect(strQuery);
		if (this.mCursor == null)
			return bResult;

		// Item(ArrayList)-----------------------------------------
		if (this.mCursor.moveToFirst()) {

			// Item(ArrayList)-----------------------------------------
			int nColumnIndex = 0;
			int nPos = 0;

			int idx;
			String display_name;
			String ainfo1;
			String ainfo2;
			String ainfo3;
			String ainfo4;
			String ainfo5;
			String apath;
			int asize;

			while (this.mCursor.isAfterLast() == false) {

				// COLUMN_0 (idx)-----------------------------------------
				nColumnIndex = this.mCursor.getColumnIndex("idx");
				idx = this.mCursor.getInt(nColumnIndex);

				// COLUMN_1 (title)-----------------------------------------
				nColumnIndex = this.mCursor.getColumnIndex("display_name");
				display_name = this.mCursor.getString(nColumnIndex);

				// COLUMN_2 (artist)-----------------------------------------
				nColumnIndex = this.mCursor.getColumnIndex("info1");
				ainfo1 = this.mCursor.getString(nColumnIndex);

				// COLUMN_3 (album)-----------------------------------------
				nColumnIndex = this.mCursor.getColumnIndex("info2");
				ainfo2 = this.mCursor.getString(nColumnIndex);

				// COLUMN_4 (fileID)-----------------------------------------
				nColumnIndex = this.mCursor.getColumnIndex("info3");
				ainfo3 = this.mCursor.getString(nColumnIndex);

				// COLUMN_5 (filetype)-----------------------------------------
				nColumnIndex = this.mCursor.getColumnIndex("info4");
				ainfo4 = this.mCursor.getString(nColumnIndex);

				// COLUMN_6 (info5)-----------------------------------------
				nColumnIndex = this.mCursor.getColumnIndex("info5");
				ainfo5 = this.mCursor.getString(nColumnIndex);

				// COLUMN_7 (path)-----------------------------------------
				nColumnIndex = this.mCursor.getColumnIndex("path");
				apath = this.mCursor.getString(nColumnIndex);

				// COLUMN_8 (size)-----------------------------------------
				nColumnIndex = this.mCursor.getColumnIndex("size");
				asize = this.mCursor.getInt(nColumnIndex);

				CustomListItem Item = new CustomListItem(nPos, display_name,
						ainfo1, ainfo2, ainfo3, ainfo4, ainfo5, apath, asize,
						"");
				// The table's idx key is stored on the item; items built by GetPL do not get one.
				Item.setIdx(idx);
				this.Items.add(Item);

				this.mCursor.moveToNext();
				nPos++;
			}

			this.mCursor.close();
		} else {
			this.mCursor.close();
			return bResult;
		}

		bResult = true;

		return bResult;
	}
	
	// -----------------------------------------------------------------------
	private View lvfooter = null;
	/**
	 * Footer text under the list that holds the song count; found in onInit.
	 */
	private TextView lvf_txt = null;
	// -----------------------------------------------------------------------
	
	
	// DRAG LISTENER
	// ==========================================================================================================================
	private DListView.DropListener mDropListener = new DListView.DropListener() {

		public void drop(int nFrom, int nTo) {
		}
	};

	// Releases drawables and child views of the view tree
	// =========================================
	public static void recursiveRecycle(View vroot) {
	    // Works depth first, so children are cleared before their parent removes them.
	    if (vroot != null) {
		    vroot.setBackgroundDrawable(null);
	
	        if (vroot instanceof ViewGroup) {
	            ViewGroup	vg = (ViewGroup) vroot;
	            
	          	int			vnChild = vg.getChildCount();   
	    
	            for (int i = 0; i < vnChild; i++) {
	                recursiveRecycle(vg.getChildAt(i));
	            }

	            // AdapterView does not support removeAllViews and throws, so its children are left
	            // attached.
	            if (!(vroot instanceof AdapterView)) {
	                vg.removeAllViews();
	            }
	        }

	        if(vroot instanceof ImageView) {
				ImageView iv = (ImageView)vroot;
				iv.setImageDrawable(null);
			}
	    }
	}
	// =========================================
	// Deletes the files in the cache directory recursively
	private void clearApplicationCache(File dir){
        // A null argument means the app's cache directory; subdirectories are walked, but only
        // files are deleted, so the folders themselves remain.
        if(null == dir)
        { 
            dir = this.getCacheDir();
        }
        if(dir == null)
        { 
             return;
        }
        if (dir.isDirectory()) 
        { 

            // list() returns null for a directory it cannot read; the NullPointerException from
            // children.length is caught below, and the remaining entries are skipped.
            String[] children = dir.list();    	    
            try{
                for (int i = 0; i < children.length; i++) 
                { 
                    File temp = new File(dir, children[i]);
    
                    if(temp.isDirectory())
                    { 
                        clearApplicationCache(temp);
                    } 
                    else 
                    { 
                      temp.delete();
                  }
                } 
            }catch(Exception e){
            	
            }

       } 
	}
	
    public boolean onKeyDown(int iKeyCode, KeyEvent iEvent) {
    	// Back sorts the adapter on key down, and the event then goes on to the default handling.
    	switch (iKeyCode) {

			// --------------------------------------------------------------------------------
			// Return - Key
			// --------------------------------------------------------------------------------
			case KeyEvent.KEYCODE_BACK:

				if (Adapter != null)
					Adapter.onSort();				
								
				break;
		}

		return super.onKeyDown(iKeyCode, iEvent);
    }
	
}
