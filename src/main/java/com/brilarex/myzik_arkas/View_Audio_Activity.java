/*
 * Displays the songs of one audio list and lets the user play, edit, empty or delete it. onCreate
 * calls onInit, which reads the type, list name and table name from the launching intent, opens
 * the SQLite helper and creates the list's table, then binds the shared Items list to the adapter.
 * Each onResume clears Items and refills it either from the most recent device audio (GetLPL) or
 * from the MediaStore playlist whose ID is taken from the table name (GetPL). The Empty and Delete
 * buttons open confirmation dialogs that change both the local table and the MediaStore playlist,
 * then close the activity. onDestroy strips drawables from the view tree, empties the cache
 * directory and closes the database.
 */
package com.brilarex.myzik_arkas;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

public class View_Audio_Activity extends Activity
{
	/**
	 * Application context stored by onInit; used for resources, system services and the cast to
	 * MzServerApp.
	 */
	Context mContext;
	/**
	 * Opened by onInit only when the intent type is 1; set to null in onDestroy, and onResume
	 * re-runs onInit whenever it finds it null.
	 */
	public DatabaseManager mDBManager = null;
	/**
	 * Shared by onRead, SetList4Player(String) and SetList4OPlayer; each reassigns it to a fresh
	 * query and closes it before returning.
	 */
	private Cursor mCursor = null;
	private ImageView ivPlay = null;
	ImageButton mbutEdit, mbutEmpty, mbutDelete, mbutRescan;
	TextView mtvText;
	ListView mlvList;
	/**
	 * Hidden in onResume for the local recent-audio list, shown for every other list.
	 */
	LinearLayout L4Btn = null;
	RelativeLayout RL4BG = null;
	/**
	 * Copied from the intent extra "type" by onInit only when that extra equals 1, otherwise it
	 * keeps 0; chooses the table schema and filters the registry row deleted by the Delete dialog.
	 */
	int nType = 0;
	/**
	 * Compared with R.string.lpl_name1 in onResume and used as the MediaStore playlist name by
	 * EmptyPL and RmPL.
	 */
	String strListName = "";
	/**
	 * Name of this list's SQLite table; its characters from index 3 on are also read as a
	 * MediaStore playlist ID by GetPL and SetList4Player().
	 */
	String strTableName = "";
	/**
	 * Resolver set in onInit and used by GetLPL for the MediaStore audio query.
	 */
	ContentResolver mCr;
	private TextView lvf_txt = null;
	/**
	 * Footer holding the song count text; removed and re-added whenever GetPL or GetLPL updates
	 * the count.
	 */
	private View lvfooter = null;
	Vibrator mVib = null;
	/**
	 * Menu.FIRST is 1, so Edit, Empty and Delete are 1, 2 and 3; Empty and Delete double as dialog
	 * IDs passed to showDialog and handled by onCreateDialog.
	 */
	private static final int nMenu_Edit = Menu.FIRST;
	private static final int nMenu_Empty = nMenu_Edit + 1;
	private static final int nMenu_Delete = nMenu_Empty + 1;
	/**
	 * Backing list handed to the adapter; filled by GetPL, GetLPL or onRead and cleared at each
	 * onResume.
	 */
	private ArrayList<CustomListItem> Items;
	private CustomViewListAdapter Adapter;
	
	OnItemClickListener mItemClickListener = new OnItemClickListener()
			{
				@Override
				public void onItemClick(
						AdapterView<?> list, View view, int position, long id)
				{	
					// With a footer attached the list's adapter can be a wrapper, but
					// getItem(position) still maps to the song rows; the footer is added as not
					// selectable, so clicks come only from songs.
					CustomListItem Item = (CustomListItem)
							((Adapter)list.getAdapter()).getItem(position);
					String path = Item.getDisplayName();
					
					Intent it = new Intent(android.content.Intent.ACTION_VIEW);
					Uri uri = Uri.parse("file://"+Item.getPath());
					it.setDataAndType(uri, Item.getInfo4());
					startActivity(it);
				}
			   };
	
	public OnClickListener mEditClickListener = new OnClickListener()
			{
				public void onClick(View v){
					
					MzServerApp MzApp = (MzServerApp)mContext.getApplicationContext();
					Intent intent;
					// Sends the same three extras that onInit reads, so the edit screen opens the
					// same list and table.
					intent = new Intent(View_Audio_Activity.this, Edit_Audio_Activity.class);
		        	intent.putExtra("type", nType);
		        	intent.putExtra("list_name", strListName);
		        	intent.putExtra("table_name", strTableName);
		        	startActivity(intent);    
				}
			};
	
	public OnClickListener mEmptyClickListener = new OnClickListener()
			{
				public void onClick(View v){
					
					// showDialog builds the dialog through onCreateDialog with this ID; each
					// dialog handler calls removeDialog so the next press builds a fresh dialog.
					showDialog(nMenu_Empty);
				}
			};
			
	public OnClickListener mDeleteClickListener = new OnClickListener()
			{
				public void onClick(View v){
					
					showDialog(nMenu_Delete);
				}
			};
	
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // Fix screen as portrait
        setContentView(R.layout.view_audio);
        
        // onInit must run before the adapter is built because it creates Items and mDBManager,
        // which the adapter receives.
        onInit(getApplicationContext());
        Adapter = new CustomViewListAdapter(mContext,R.layout.view_item,Items);
        Adapter.onInit(mDBManager, strTableName);
        mlvList.setEmptyView(mtvText);
		// This footer replaces the one inflated in onInit; it is added before setAdapter, which
		// older platform versions require, and marked not selectable.
		lvfooter = getLayoutInflater().inflate(R.layout.lvfooter, null, false);
		lvf_txt = (TextView) lvfooter.findViewById(R.id.lvf_txt);
		mlvList.addFooterView(lvfooter, null, false);
        mlvList.setAdapter(Adapter);
        mlvList.setOnItemClickListener(mItemClickListener);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Clearing first keeps rows from a previous resume from appearing twice, since GetPL and
        // GetLPL only append.
        if(Items!=null)
        	Items.clear(); 
        if (mDBManager == null)
        	onInit(getApplicationContext());
        // compareTo returns 0 only for an exact match with the localized local-list name; that
        // list hides the button bar and loads recent device audio instead of a playlist.
        if(strListName.compareTo(mContext.getResources().getString(R.string.lpl_name1))==0)
        {
        	if(L4Btn != null)
        		L4Btn.setVisibility(View.GONE);
        	GetLPL();
        }
        else
        {
        	if(L4Btn != null)
        		L4Btn.setVisibility(View.VISIBLE);
        	GetPL();
        }
        // Tells the list to redraw after Items has been refilled.
        Adapter.notifyDataSetChanged();
    }
    
    @Override
    protected void onDestroy()
    {
    	// Runs before super.onDestroy while the window's views still exist, so their drawables are
    	// released together with the screen.
    	recursiveRecycle(getWindow().getDecorView());
    	clearApplicationCache(null);
        super.onDestroy();
        // Closed after the cache is cleared and then set to null, so a later onResume would see
        // null and run onInit again.
        if (mDBManager != null)
        	mDBManager.close();
        mDBManager = null;
        System.gc();
    }
    public void RmPL(String strPLName)
    {
    	// Looks up MediaStore playlists by exact name and deletes only the first match, using its
    	// first column as the row ID; the loop body always breaks, so it runs at most once, and an
    	// empty result deletes nothing.
    	long nID = 0;
    	ContentResolver resolver = getContentResolver();
    	Cursor c = resolver.query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, null, 
    			"name=?", new String[]{strPLName}, null);
    	c.moveToFirst();
    	while(!c.isAfterLast())
    	{
    		nID = c.getLong(0);
    		String strName = c.getString(c.getColumnIndex("_ID"));
    		Uri deleteUri = ContentUris.withAppendedId(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, nID);
    		resolver.delete(deleteUri, null, null);
    		break;
    	}
    	c.close();
    }
    public void EmptyPL(String strPLName)
    {
    	// Finds the first playlist with the given name the same way and deletes all of its member
    	// rows, leaving the playlist entry itself in place.
    	long nID = 0;
    	ContentResolver resolver = getContentResolver();
    	Cursor c = resolver.query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, null, 
    			"name=?", new String[]{strPLName}, null);
    	c.moveToFirst();
    	while(!c.isAfterLast())
    	{
    		nID = c.getLong(0);
    		Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", nID);
    		// "audio_id > 0" selects every member row with a positive audio ID.
    		resolver.delete(uri, "audio_id > 0", null);
    		break;
    	}
    	c.close();
    }
    
    @Override
	protected Dialog onCreateDialog(int id)
	{
		// Returns null for any ID other than nMenu_Empty or nMenu_Delete. In both dialogs the
		// negative button (set_confirm_txt4) performs the action and the positive button
		// (set_confirm_txt3) only dismisses, and setCancelable(false) forces one of the two.
		Dialog dialog = null;
		LayoutInflater inflater = LayoutInflater.from(mContext);

		switch (id)
		{
		case nMenu_Empty:
			AlertDialog.Builder emptybuilder = new AlertDialog.Builder(this)
					.setMessage(getResources().getString(R.string.list_msg2))
				    .setNegativeButton(getResources().getString(R.string.set_confirm_txt4), new DialogInterface.OnClickListener() 
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
			    			// Emptying drops the table and recreates it with the same schema
			    			// onInit uses, so the list still exists but has no rows; errors are
			    			// shown but do not stop the sequence.
			    			String strQuery = "DROP TABLE IF EXISTS " + quoteIdentifier(strTableName);
			    			if (mDBManager.execSQL(strQuery) == false)
			    			{
			    				MzServerApp MzApp = (MzServerApp)mContext.getApplicationContext();
			    				MzApp.ShowMsg("Error", 1);
			    			}
			    			if(nType == 1){
			            		strQuery =
			                            "CREATE TABLE IF NOT EXISTS " + quoteIdentifier(strTableName) + " (" +
			                            "`idx` INTEGER PRIMARY KEY AUTOINCREMENT, " +
			                            "`number` INTEGER, " +
			                            "`display_name` TEXT, " +
			                            "`info1` TEXT, " +
			                            "`info2` TEXT, " +
			                            "`info3` TEXT, " +
			                            "`info4` TEXT, " +
			                            "`info5` TEXT, " +
			                            "`path` TEXT, " +
			                            "`size` INTEGER" +
			                            ")";
			            	}
			            	else
			            	{
			            		strQuery = "";
			            	}
			    			if (mDBManager.execSQL(strQuery) == false)
			    			{
			    				MzServerApp MzApp = (MzServerApp)mContext.getApplicationContext();
			    				MzApp.ShowMsg("Error", 1);
			    			}
			    			// Then clears the MediaStore playlist with the same list name and
			    			// closes the screen.
			    			EmptyPL(strListName);
			    			removeDialog(nMenu_Empty);
			    			finish();
						}
					})
				  .setPositiveButton(getResources().getString(R.string.set_confirm_txt3), new DialogInterface.OnClickListener() 
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							removeDialog(nMenu_Empty);
						}
					});
					
			AlertDialog EmptyDialog = emptybuilder.create();
	        EmptyDialog.setCancelable(false);
			dialog = EmptyDialog;
			break;
		case nMenu_Delete:
			AlertDialog.Builder deletebuilder = new AlertDialog.Builder(this)
					.setMessage(getResources().getString(R.string.list_msg3))
				  .setNegativeButton(getResources().getString(R.string.set_confirm_txt4), new DialogInterface.OnClickListener() 
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
			    			// A failed drop ends the handler here, before the registry table or
			    			// MediaStore are touched.
			    			String strQuery = "DROP TABLE IF EXISTS " + quoteIdentifier(strTableName);
			    			if (mDBManager.execSQL(strQuery) == false)
			    			{
			    				MzServerApp MzApp = (MzServerApp)mContext.getApplicationContext();
			    				MzApp.ShowMsg("Error", 1);
			    				removeDialog(nMenu_Delete);
			    				finish();
			    				return;
			    			}
			    			
		    				// Counts the rows of the `playlist` registry table; a null cursor, no
		    				// result row or a count of zero each show "Error" and finish without
		    				// deleting anything more.
		    				strQuery = "SELECT count(*) FROM `playlist`";
		    				Cursor cursor = mDBManager.onSelect(strQuery);
		    				if(cursor == null)
		    				{
		    					MzServerApp MzApp = (MzServerApp)mContext.getApplicationContext();
			    				MzApp.ShowMsg("Error", 1);
			    				removeDialog(nMenu_Delete);
			    				finish();
		    					return;
		    				}
		    				if (cursor.moveToFirst() == false)
			    			{
		    					cursor.close();
		    					MzServerApp MzApp = (MzServerApp)mContext.getApplicationContext();
			    				MzApp.ShowMsg("Error", 1);
			    				removeDialog(nMenu_Delete);
			    				finish();
			    				return;
			    			}
		    				// SQLite names the aggregate column by its expression text, so it is
		    				// looked up as "count(*)".
		    				int mIdxColumn = cursor.getColumnIndex("count(*)");
							int nCount = cursor.getInt(mIdxColumn);
							cursor.close();

		    				if(nCount <= 0)
			    			{
		    					MzServerApp MzApp = (MzServerApp)mContext.getApplicationContext();
			    				MzApp.ShowMsg("Error", 1);
			    				removeDialog(nMenu_Delete);
			    				finish();
			    				return;
			    			}
		    				else
			    			{
			    				// Removes the registry row whose contents equal this table name
			    				// and whose type equals nType; sqlEscapeString quotes the name,
			    				// e.g. x'y becomes 'x''y', and nType is an int inlined directly.
			    				strQuery = "DELETE FROM `playlist` WHERE `contents` = " + DatabaseUtils.sqlEscapeString(String.valueOf(strTableName)) + " AND `type` = " + nType;
				    			if (mDBManager.execSQL(strQuery) == false)
				    			{
				    				MzServerApp MzApp = (MzServerApp)mContext.getApplicationContext();
				    				MzApp.ShowMsg("Error", 1);
				    			}
				    			// Then deletes the MediaStore playlist entry with the list name.
				    			RmPL(strListName);
			    			
			    			}
		    				
		    				// Every path through this handler ends with removeDialog and finish,
		    				// so the activity closes whatever the outcome.
		    				removeDialog(nMenu_Delete);
			    			finish();
			    			
						}
					})
				  .setPositiveButton(getResources().getString(R.string.set_confirm_txt3), new DialogInterface.OnClickListener() 
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							removeDialog(nMenu_Delete);
						}
					});
					
			AlertDialog DeleteDialog = deletebuilder.create();
			DeleteDialog.setCancelable(false);
			dialog = DeleteDialog;
			break;
		}
		return dialog;
	}
    
    public boolean onInit(Context context)
    {
    	// Resets view and data fields and closes any open helper, then rebinds views and listeners
    	// and reads the launch intent. Returns false when one of the six checked views is missing,
    	// the intent is null or the type is not 1; in those cases nType, strListName and
    	// strTableName keep their previous values and mDBManager stays null.
    	mlvList = null;
    	mtvText = null;
        mbutEdit = null;
        mbutEmpty = null;
        mbutDelete = null;
        ivPlay = null;
        mbutRescan = null;
    	// Clearing and then dropping the old list releases its items before a new list is created
    	// further down.
    	if(Items!=null)
    		Items.clear();
    	Items = null;
    	if (mDBManager != null)
        	mDBManager.close();
        mDBManager = null;

        TextView tvTitle;

        mContext = context;
		lvfooter = getLayoutInflater().inflate(R.layout.lvfooter, null, false);
		lvf_txt = (TextView) lvfooter.findViewById(R.id.lvf_txt);
		mVib = (Vibrator)mContext.getSystemService(Context.VIBRATOR_SERVICE);
        mlvList = (ListView)findViewById(R.id.view_audio_listView_Viewlist);
        mtvText = (TextView)findViewById(R.id.view_audio_textView_EmptyView);
        tvTitle = (TextView)findViewById(R.id.view_audio_textView_Title);
        mbutEdit = (ImageButton)findViewById(R.id.view_audio_imageButton_Edit);
        mbutEmpty = (ImageButton)findViewById(R.id.view_audio_imageButton_Empty);
        mbutDelete = (ImageButton)findViewById(R.id.view_audio_imageButton_Delete);
        mbutRescan = (ImageButton)findViewById(R.id.view_audio_imageButton_rescan);
        // Vibrates for 500 ms as feedback and asks the media scanner to scan that path.
        mbutRescan.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v){
						mVib.vibrate(500);
						sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File("/mnt/extSdCard"))));
					}
				});
        // Tapping the play image vibrates for 500 ms and opens the playlist viewer through
        // SetList4Player().
        ivPlay = (ImageView)findViewById(R.id.view_audio_play);
        ivPlay.setOnClickListener(new ImageView.OnClickListener()
		{
        	@Override
			public void onClick(View view)
			{
        		mVib.vibrate(500);
        		SetList4Player();
        	}
        });
        L4Btn = (LinearLayout)findViewById(R.id.LinearLayout_Button);
        RL4BG= (RelativeLayout)findViewById(R.id.view_audio_RelativeLayout_Top);
        // Only these six views are required; the play, rescan, button bar and background views are
        // not checked here.
        if (mlvList == null || mtvText == null || tvTitle == null ||
            mbutEdit == null || mbutEmpty == null || mbutDelete == null)
        {
            return false;
        }
        mbutEdit.setOnClickListener(mEditClickListener);
        mbutEmpty.setOnClickListener(mEmptyClickListener);
        mbutDelete.setOnClickListener(mDeleteClickListener);
        Items = new ArrayList<CustomListItem>();
        mCr = getContentResolver();

        // Locals shadow the fields so the fields are overwritten only after the table has been
        // created for type 1.
        int nType;
        String strListName;
        String strTableName;
        String strQuery;
        Intent intent = getIntent();
        if (intent == null)
        {
            return false;
        }
        nType = intent.getIntExtra("type", 0);
        strListName = intent.getStringExtra("list_name");
        strTableName = intent.getStringExtra("table_name");
        if (nType == 1)
        {
        	strQuery =
                    "CREATE TABLE IF NOT EXISTS " + quoteIdentifier(strTableName) + " (" +
                    "`idx` INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "`number` INTEGER, " +
                    "`display_name` TEXT, " +
                    "`info1` TEXT, " +
                    "`info2` TEXT, " +
                    "`info3` TEXT, " +
                    "`info4` TEXT, " +
                    "`info5` TEXT, " +
                    "`path` TEXT, " +
                    "`size` INTEGER" +
                    ")";
        	// The create statement is given to the helper and also executed directly; because of
        	// IF NOT EXISTS, running it when the table already exists changes nothing.
        	mDBManager = new DatabaseManager(context, "mediadongle.sqlite", 1, strQuery);
        	mDBManager.open();
            mDBManager.execSQL(strQuery);
            tvTitle.setText(strListName);
            this.nType = nType;
            this.strListName = strListName;
            this.strTableName = strTableName;
        }
        else
        {
            return false;
        }
        return true;
    }
    
    //////////////////////////////////////////////////////////////////////////////////
    public void SetList4Player()
    {
		// Launches ACTION_VIEW with an empty URI and the playlist directory MIME type, passing as
		// "playlist" the table name from index 3 on; for example "abc17" sends "17", and a name
		// shorter than three characters throws StringIndexOutOfBoundsException.
		Intent shortcut = new Intent();
	    shortcut.setAction(android.content.Intent.ACTION_VIEW);
	    shortcut.setDataAndType(android.net.Uri.EMPTY,
	                   "vnd.android.cursor.dir/playlist");
	    shortcut.putExtra("playlist", strTableName.substring(3));
	    startActivity(shortcut);
    }
    
    public void SetList4Player(String strPLName)
	{
		// Copies this table's rows into the MediaStore playlist with the given name and then opens
		// it. It uses the first matching playlist's first column as the ID and returns without
		// launching if no playlist matches, the table query fails or the table is empty.
		long nID = 0;
		ContentResolver resolver = getContentResolver();

		Cursor c = resolver.query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, null, 
    			"name=?", new String[]{strPLName}, null);
		c.moveToFirst();
    	if(c.isAfterLast())
    	{
    		c.close();
    		return;
    	}
    	nID = c.getLong(0);
    	c.close();
		
		// Members URI of that playlist on external storage; each row below is inserted into it.
		Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", nID);
		mCursor = null;
        String strQuery = "SELECT * FROM " + quoteIdentifier(strTableName) + " ORDER BY `number`";
		mCursor = mDBManager.onSelect(strQuery);
		if (mCursor == null)
		{
			return;
		}
		int nNumber = 0, mIdxColumn;
		if (mCursor.moveToFirst() == false)
		{
		    mCursor.close();
		    return;
		}
		while (mCursor.isAfterLast() == false)
		{
		    mIdxColumn = mCursor.getColumnIndex("idx");
		    int nIdx = mCursor.getInt(mIdxColumn);
		    mIdxColumn = mCursor.getColumnIndex("display_name");
		    String strDisplayName = mCursor.getString(mIdxColumn);
		    mIdxColumn = mCursor.getColumnIndex("info1");
		    String strInfo1 = mCursor.getString(mIdxColumn);
		    mIdxColumn = mCursor.getColumnIndex("info2");
		    String strInfo2 = mCursor.getString(mIdxColumn);
		    mIdxColumn = mCursor.getColumnIndex("info3");
		    String strInfo3 = mCursor.getString(mIdxColumn);
		    mIdxColumn = mCursor.getColumnIndex("info4");
		    String strInfo4 = mCursor.getString(mIdxColumn);
		    mIdxColumn = mCursor.getColumnIndex("info5");
		    String strInfo5 = mCursor.getString(mIdxColumn);
		    mIdxColumn = mCursor.getColumnIndex("path");
		    String strPath = mCursor.getString(mIdxColumn);
		    mIdxColumn = mCursor.getColumnIndex("size");
		    int mSizeColumn = mCursor.getInt(mIdxColumn);
		    
		    ContentValues values = new ContentValues();
			// PLAY_ORDER is the row's position in `number` order counted from 0, and AUDIO_ID is
			// info3 parsed by Long.valueOf, which throws NumberFormatException on non-numeric
			// text; for example, the third row with info3 "845" inserts play order 2 and audio
			// 845.
			values.put(MediaStore.Audio.Playlists.Members.PLAY_ORDER, nNumber);
			values.put(MediaStore.Audio.Playlists.Members.AUDIO_ID, Long.valueOf(strInfo3));
			resolver.insert(uri, values);
			
		    mCursor.moveToNext();
		    nNumber++;
		}
		mCursor.close();
		Intent shortcut = new Intent();
	    shortcut.setAction(android.content.Intent.ACTION_VIEW);
	    shortcut.setDataAndType(android.net.Uri.EMPTY,
	                   "vnd.android.cursor.dir/playlist");
	    // The extra carries the MediaStore playlist ID as decimal text.
	    shortcut.putExtra("playlist", String.valueOf(nID));
	    startActivity(shortcut);
	}
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    	super.onActivityResult(requestCode, resultCode, data);
    	Log.d("mz","onActivityResult");
    	// Only request code 1 with RESULT_OK does anything beyond logging: it reads the path of
    	// the returned data URI, logs it and shows it through MzServerApp.ShowMsg.
    	switch (requestCode)
    	{
    	  case 1:
    	    Log.d("mz","1");
    	    if (resultCode == RESULT_OK)
    	    {
    	    	Log.d("mz","RESULT_OK");
    	      // obtain the filename
    	      String FilePath = data.getData().getPath();
    	      
    	      Log.d("mz",FilePath);
    	      MzServerApp MzApp = (MzServerApp)mContext.getApplicationContext();
    	      MzApp.ShowMsg(FilePath, 1);
    	    }
    	    break;
    	}
    }
    
    public boolean SetList4OPlayer()
	{
		Intent it = new Intent(android.content.Intent.ACTION_VIEW);
		// setDataAndType in the loop replaces this type with each row's info4.
		it.setType("audio/mp3");
		
		mCursor = null;
        String strQuery = "SELECT * FROM " + quoteIdentifier(strTableName) + " ORDER BY `number`";
		mCursor = mDBManager.onSelect(strQuery);
		if (mCursor == null)
		{
			return false;
		}
		int nNumber = 0, mIdxColumn;
		if (mCursor.moveToFirst() == false)
		{
		    mCursor.close();
		    return false;
		}
		while (mCursor.isAfterLast() == false)
		{
		    mIdxColumn = mCursor.getColumnIndex("idx");
		    int nIdx = mCursor.getInt(mIdxColumn);
		    mIdxColumn = mCursor.getColumnIndex("display_name");
		    String strDisplayName = mCursor.getString(mIdxColumn);
		    mIdxColumn = mCursor.getColumnIndex("info1");
		    String strInfo1 = mCursor.getString(mIdxColumn);
		    mIdxColumn = mCursor.getColumnIndex("info2");
		    String strInfo2 = mCursor.getString(mIdxColumn);
		    mIdxColumn = mCursor.getColumnIndex("info3");
		    String strInfo3 = mCursor.getString(mIdxColumn);
		    mIdxColumn = mCursor.getColumnIndex("info4");
		    String strInfo4 = mCursor.getString(mIdxColumn);
		    mIdxColumn = mCursor.getColumnIndex("info5");
		    String strInfo5 = mCursor.getString(mIdxColumn);
		    mIdxColumn = mCursor.getColumnIndex("path");
		    String strPath = mCursor.getString(mIdxColumn);
		    mIdxColumn = mCursor.getColumnIndex("size");
		    int mSizeColumn = mCursor.getInt(mIdxColumn);
		    
		    Uri uri = Uri.parse("file://"+strPath);
		    it.setDataAndType(uri, strInfo4);
		    
		    mCursor.moveToNext();
		    nNumber++;
		}
		mCursor.close();
		startActivity(it);
		mDBManager.onSync(strTableName);
		return true;
	}
    
    
    //////////////////////////////////////////////////////////////////////////////////
    // Get Playlist
    //
    // Return           : Success
    //////////////////////////////////////////////////////////////////////////////////
    private boolean GetPL()
    {
    	String strQuery;
		CustomListItem Item = null;
	    // Drops and recreates this list's table (the create runs only when nType is 1; otherwise
	    // an empty statement is executed), then appends one item per member of the MediaStore
	    // playlist in PLAY_ORDER. Returns false for a null cursor, an empty playlist or any
	    // missing required column; only TITLE is optional.
	    strQuery = "DROP TABLE IF EXISTS " + quoteIdentifier(strTableName);
	    if (mDBManager.execSQL(strQuery) == false)
	    {
	        MzServerApp MzApp = (MzServerApp)mContext.getApplicationContext();
	        MzApp.ShowMsg("Error", 1);
	    }
	    if(nType == 1){
    		strQuery =
                    "CREATE TABLE IF NOT EXISTS " + quoteIdentifier(strTableName) + " (" +
                    "`idx` INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "`number` INTEGER, " +
                    "`display_name` TEXT, " +
                    "`info1` TEXT, " +
                    "`info2` TEXT, " +
                    "`info3` TEXT, " +
                    "`info4` TEXT, " +
                    "`info5` TEXT, " +
                    "`path` TEXT, " +
                    "`size` INTEGER" +
                    ")";
        }
    	else{
    		strQuery = "";
    	}
		if (mDBManager.execSQL(strQuery) == false)
	    {
	        MzServerApp MzApp = (MzServerApp)mContext.getApplicationContext();
	        MzApp.ShowMsg("Error", 1);
	    }
		ContentResolver resolver = getContentResolver();
		// The playlist ID is the table name from index 3 on, e.g. "abc42" gives 42; non-numeric
		// text there makes Long.valueOf throw NumberFormatException.
		Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", Long.valueOf(strTableName.substring(3)));
    	Cursor cursor = resolver.query(uri, null, null, null, MediaStore.Audio.Playlists.Members.PLAY_ORDER);
		if (cursor == null)
		{
		    return false;
		}
		if (cursor.moveToFirst() == true)
		{
		    int nNumber = 0;
		    while (cursor.isAfterLast() == false)
		    {
		        int nColumnIdx;
		        String strDisplayName;
		        String strInfo1;
		        String strInfo2;
		        String strInfo3;
		        String strInfo4;
		        String strInfo5;
		        String strPath;
		        long nSize;
		        String strQueryDisplayName = MediaStore.Audio.Playlists.Members.DISPLAY_NAME;
		        String strQueryArtist = MediaStore.Audio.Playlists.Members.ARTIST;
		        String strQueryAlbum = MediaStore.Audio.Playlists.Members.ALBUM;
		        String strQueryAudioID = MediaStore.Audio.Playlists.Members.AUDIO_ID;  //id of row in db of mediaColumns
		        String strQueryMime = MediaStore.Audio.Playlists.Members.MIME_TYPE;
		        String strQueryTitle = MediaStore.Audio.Playlists.Members.TITLE;
		        String strQueryPath = MediaStore.Audio.Playlists.Members.DATA;
		        String strQuerySize = MediaStore.Audio.Playlists.Members.SIZE;
		        // Get Name
		        nColumnIdx = cursor.getColumnIndex(strQueryDisplayName);
		        // A missing required column closes the cursor and fails the whole load, leaving
		        // items already added for earlier rows in Items.
		        if (nColumnIdx < 0)
		        {
		            cursor.close();
		            return false;
		        }
		        strDisplayName = cursor.getString(nColumnIdx);
		        // Get Artist
		        nColumnIdx = cursor.getColumnIndex(strQueryArtist);
		        if (nColumnIdx < 0)
		        {
		            cursor.close();
		            return false;
		        }
		        strInfo1 = cursor.getString(nColumnIdx);
		        // Get Album
		        nColumnIdx = cursor.getColumnIndex(strQueryAlbum);
		        if (nColumnIdx < 0)
		        {
		            cursor.close();
		            return false;
		        }
		        strInfo2 = cursor.getString(nColumnIdx);
		        // Get ID
		        nColumnIdx = cursor.getColumnIndex(strQueryAudioID);
		        if (nColumnIdx < 0)
		        {
		            cursor.close();
		            return false;
		        }
		        strInfo3 = cursor.getString(nColumnIdx);
		        // Get Mime-Type
		        nColumnIdx = cursor.getColumnIndex(strQueryMime);
		        if (nColumnIdx < 0)
		        {
		            cursor.close();
		            return false;
		        }
		        strInfo4 = cursor.getString(nColumnIdx);
		        // Get Title
		        nColumnIdx = cursor.getColumnIndex(strQueryTitle);
		        // The title falls back to the display name when the column is absent, null or
		        // empty; e.g. title "" with display name "a.mp3" shows "a.mp3".
		        if (nColumnIdx < 0)
		        {
		            strInfo5 = strDisplayName;
		        }
		        else
		        {
		            strInfo5 = cursor.getString(nColumnIdx);
		            if (strInfo5 == null)
		            {
		                strInfo5 = strDisplayName;
		            }
		            else if (strInfo5.length() <= 0)
		            {
		                strInfo5 = strDisplayName;
		            }
		        }
		        // Get Path
		        nColumnIdx = cursor.getColumnIndex(strQueryPath);
		        if (nColumnIdx < 0)
		        {
		            cursor.close();
		            return false;
		        }
		        strPath = cursor.getString(nColumnIdx);
		        // Get Size
		        nColumnIdx = cursor.getColumnIndex(strQuerySize);
		        if (nColumnIdx < 0)
		        {
		            cursor.close();
		            return false;
		        }
		        nSize = cursor.getLong(nColumnIdx);
				Log.d("4pl", strTableName+"//PLAY_ORDER:" + Integer.valueOf(nNumber + 1).toString()+
						" AUDIO_ID:"+ Long.valueOf(strInfo3).toString()
						);
		        // Argument order here is position, title, artist, album, audio ID, MIME type,
		        // display name, path, size, empty text; onRead puts display_name second and info5
		        // seventh instead.
		        Item = 
		        		new CustomListItem
		        				(
		            				nNumber,
		            				strInfo5,
		            				strInfo1,
		            				strInfo2,
		            				strInfo3,
		            				strInfo4,
		            				strDisplayName,
		            				strPath,
		            				nSize,
		            				""
		            			);
		            				
		        Items.add(Item);
		        cursor.moveToNext();
		        nNumber++;
		    }
		    cursor.close();
			if (lvf_txt != null)
			{
				Adapter.notifyDataSetChanged();
				// Footer text is pl_total, the item count and pl_songs joined by spaces; for 12
				// items the middle part is "12".
				String str = String.format("%s %d %s",
						getResources().getString(R.string.pl_total),
						Items.size(),
						getResources().getString(R.string.pl_songs));
				// The footer is updated only when already attached; removing and re-adding it
				// refreshes it with the new text.
				if(mlvList.getFooterViewsCount() > 0)
				{
					mlvList.removeFooterView(lvfooter);
					lvf_txt.setText(str);
					mlvList.addFooterView(lvfooter, null, false);
				}
			}
		    return true;
		}
		cursor.close();
        return false;
    }

    //////////////////////////////////////////////////////////////////////////////////
    // Get LocalPlaylist
    //
    // Return           : Success
    //////////////////////////////////////////////////////////////////////////////////
    private boolean GetLPL()
    {
		// Lists up to 100 external audio files, newest first, whose SIZE passes the strSize
		// filter, and stops at the first file that pushes the running total past 8.3752E09. Every
		// item gets number 0. Returns false for a null cursor, no rows or a missing required
		// column.
		CustomListItem Item = null;
		String strSize = "<= 4.295E+9";
		
		//Music Data
		Uri contents = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
		// The selection is the SIZE column name with strSize appended directly, and "limit 100" is
		// carried inside the sort-order string.
		Cursor cursor = mCr.query(contents, null, MediaStore.Audio.Media.SIZE + strSize, 
				null, MediaStore.Audio.Media.DATE_ADDED + " DESC limit 100");
		if (cursor == null)
		{
		    return false;
		}
		
		long mTotalSize = 0;
		if (cursor.moveToFirst() == true)
		{
		    int nNumber = 0;
		    while (cursor.isAfterLast() == false)
		    {
		        int nColumnIdx;
		        String strDisplayName;
		        String strInfo1;
		        String strInfo2;
		        String strInfo3;
		        String strInfo4;
		        String strInfo5;
		        String strPath;
		        long nSize;
		        String strQueryDisplayName = MediaStore.Audio.Media.DISPLAY_NAME;
		        String strQueryArtist = MediaStore.Audio.Media.ARTIST;
		        String strQueryAlbum = MediaStore.Audio.Media.ALBUM;
		        String strQueryAudioID = MediaStore.Audio.Media._ID;
		        String strQueryMime = MediaStore.Audio.Media.MIME_TYPE;
		        String strQueryTitle = MediaStore.Audio.Media.TITLE;
		        String strQueryPath = MediaStore.Audio.Media.DATA;
		        String strQuerySize = MediaStore.Audio.Media.SIZE;
		        // Get Name
		        nColumnIdx = cursor.getColumnIndex(strQueryDisplayName);
		        if (nColumnIdx < 0)
		        {
		            cursor.close();
		            return false;
		        }
		        strDisplayName = cursor.getString(nColumnIdx);
		        // Get Artist
		        nColumnIdx = cursor.getColumnIndex(strQueryArtist);
		        if (nColumnIdx < 0)
		        {
		            cursor.close();
		            return false;
		        }
		        strInfo1 = cursor.getString(nColumnIdx);
		        // Get Album
		        nColumnIdx = cursor.getColumnIndex(strQueryAlbum);
		        if (nColumnIdx < 0)
		        {
		            cursor.close();
		            return false;
		        }
		        strInfo2 = cursor.getString(nColumnIdx);
		        // Get ID
		        nColumnIdx = cursor.getColumnIndex(strQueryAudioID);
		        if (nColumnIdx < 0)
		        {
		            cursor.close();
		            return false;
		        }
		        strInfo3 = cursor.getString(nColumnIdx);
		        // Get Mime-Type
		        nColumnIdx = cursor.getColumnIndex(strQueryMime);
		        if (nColumnIdx < 0)
		        {
		            cursor.close();
		            return false;
		        }
		        strInfo4 = cursor.getString(nColumnIdx);
		        // Get Title
		        nColumnIdx = cursor.getColumnIndex(strQueryTitle);
		        if (nColumnIdx < 0)
		        {
		            strInfo5 = strDisplayName;
		        }
		        else
		        {
		            strInfo5 = cursor.getString(nColumnIdx);
		            if (strInfo5 == null)
		            {
		                strInfo5 = strDisplayName;
		            }
		            else if (strInfo5.length() <= 0)
		            {
		                strInfo5 = strDisplayName;
		            }
		        }
		        // Get Path
		        nColumnIdx = cursor.getColumnIndex(strQueryPath);
		        if (nColumnIdx < 0)
		        {
		            cursor.close();
		            return false;
		        }
		        strPath = cursor.getString(nColumnIdx);
		        // Get Size
		        nColumnIdx = cursor.getColumnIndex(strQuerySize);
		        if (nColumnIdx < 0)
		        {
		            cursor.close();
		            return false;
		        }
		        nSize = cursor.getLong(nColumnIdx);
		        // The running total includes the current file before the check; e.g. sizes 5E9
		        // then 4E9 give totals 5E9, which is kept, and 9E9, which ends the loop, so one
		        // item is listed.
		        mTotalSize += nSize;
		        // Stop once the total size exceeds the storage limit
		        if (mTotalSize <= 8.3752E09)
		        {
		            Item = new CustomListItem
		            				(
		            				0,
		            				strInfo5,
		            				strInfo1,
		            				strInfo2,
		            				strInfo3,
		            				strInfo4,
		            				strDisplayName,
		            				strPath,
		            				nSize,
		            				""
		            			);
		            			
		            Items.add(Item);
		            nNumber++;
		            // The cursor advances only for kept rows; a row over the limit leaves the loop
		            // through break.
		            cursor.moveToNext();
		        }
		        else 
		        {
		        	break;
		        }
		    }
		    cursor.close();
			if (lvf_txt != null)
			{
				Adapter.notifyDataSetChanged();
				String str = String.format("%s %d %s",
						getResources().getString(R.string.pl_total),
						Items.size(),
						getResources().getString(R.string.pl_songs));
				if(mlvList.getFooterViewsCount() > 0)
				{
					mlvList.removeFooterView(lvfooter);
					lvf_txt.setText(str);
					mlvList.addFooterView(lvfooter, null, false);
				}
			}
			return true;
		}
		cursor.close();
        return false;
    }
    
    ///////////////////////////////////////////////////////////////////////////
    //                R E A D   F u n c t i o n
    ///////////////////////////////////////////////////////////////////////////
    public boolean onRead()
    {
        String strQuery;

        // Reads this table in `number` order into Items, numbering items from 0 and keeping each
        // row's idx, then calls onSync; returns false for a null cursor or an empty table. Size is
        // read with getInt here.
        mCursor = null;
        strQuery = "SELECT * FROM " + quoteIdentifier(strTableName) + " ORDER BY `number`";
		mCursor = mDBManager.onSelect(strQuery);
		if (mCursor == null)
		{
			return false;
		}
		int nNumber = 0, mIdxColumn;
		if (mCursor.moveToFirst() == false)
		{
            mCursor.close();
            return false;
        }
        while (mCursor.isAfterLast() == false)
        {
        	mIdxColumn = mCursor.getColumnIndex("idx");
			int nIdx = mCursor.getInt(mIdxColumn);
			mIdxColumn = mCursor.getColumnIndex("display_name");
			String strDisplayName = mCursor.getString(mIdxColumn);
			mIdxColumn = mCursor.getColumnIndex("info1");
			String strInfo1 = mCursor.getString(mIdxColumn);
			mIdxColumn = mCursor.getColumnIndex("info2");
			String strInfo2 = mCursor.getString(mIdxColumn);
			mIdxColumn = mCursor.getColumnIndex("info3");
			String strInfo3 = mCursor.getString(mIdxColumn);
			mIdxColumn = mCursor.getColumnIndex("info4");
			String strInfo4 = mCursor.getString(mIdxColumn);
			mIdxColumn = mCursor.getColumnIndex("info5");
			String strInfo5 = mCursor.getString(mIdxColumn);
			mIdxColumn = mCursor.getColumnIndex("path");
			String strPath = mCursor.getString(mIdxColumn);
			mIdxColumn = mCursor.getColumnIndex("size");
			int mSizeColumn = mCursor.getInt(mIdxColumn);
			
			CustomListItem Item = 
					new CustomListItem
							(
			    				nNumber,
			    				strDisplayName,
			    				strInfo1,
			    				strInfo2,
			    				strInfo3,
			    				strInfo4,
			    				strInfo5,
			    				strPath,
			    				mSizeColumn,
			    				""
			    			);
			// setIdx keeps the table's primary key apart from the display position passed to the
			// constructor.
			Item.setIdx(nIdx);
			
			Items.add(Item);
			
			mCursor.moveToNext();
			nNumber++;
        }
        mCursor.close();
		// onSync runs only after a read that found at least one row.
		mDBManager.onSync(strTableName);
		return true;
    }
    
    public static void recursiveRecycle(View root) 
	{
			// Depth-first over the view tree: clears each view's background, recurses into
			// children, then removes them, except from AdapterView subclasses, whose
			// removeAllViews throws UnsupportedOperationException; ImageViews also drop their
			// image. A null root returns at once.
			if (root == null) return;
			root.setBackgroundDrawable(null);
			
			if (root instanceof ViewGroup) 
			{
				ViewGroup group = (ViewGroup)root;
				// The child count is taken before recursion, and children are removed only after
				// all of them have been visited.
				int count = group.getChildCount();
				for (int i = 0; i < count; i++)
				{
					recursiveRecycle(group.getChildAt(i));
				}
				if (!(root instanceof AdapterView))
				{
					group.removeAllViews();
				}
			}
			if (root instanceof ImageView)
			{
				((ImageView)root).setImageDrawable(null);
			}
	}
    private static String quoteIdentifier(String name)
    {
        // Backtick-quotes a SQLite identifier and doubles any backtick inside it, e.g. a`b becomes
        // `a``b`; String.valueOf turns a null name into the text null.
        return "`" + String.valueOf(name).replace("`", "``") + "`";
    }
    private void clearApplicationCache(File dir){
        // With null it starts at the app cache directory, then deletes files recursively while
        // leaving directories in place. Any exception, including the one caused by a null
        // listFiles result, is swallowed and ends the walk of that directory.
        if(dir==null)
            dir = this.getCacheDir();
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
}
