/*
 * Shows the files of one list folder under the app's root directory on external storage, plus its
 * NoScan subfolder, and manages a matching SQLite table. The folder and table come from the
 * launching intent's "list_name", "table_name" and "type" extras. onCreate calls onInit, which
 * binds the views and, for type 5 only, opens the database and creates the table. onResume
 * rebuilds Items from disk each time, and a broadcast receiver re-runs onResume when a file is
 * written or deleted. The Empty and Delete buttons open confirmation dialogs that clear or remove
 * the folder, update the database and finish the activity.
 */
package com.brilarex.myzik_arkas;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class View_File_Activity2 extends Activity {
	/**
	 * Ids passed to showDialog and onCreateDialog. Only Empty and Delete have a case there, so any
	 * other id yields a null dialog.
	 */
	private static final int nMenu_Edit = 1; 
	private static final int nMenu_Empty = 2;
	private static final int nMenu_Delete = 3;

	/**
	 * Stays null until onInit succeeds for a supported type. onResume treats null as a signal to
	 * run onInit again, and onDestroy closes it and sets it back to null.
	 */
	public  DatabaseManager mDBManager = null;
	private Cursor mCursor = null;
	
	/**
	 * Passed to the adapter when it is created and then cleared and refilled in place, so
	 * notifyDataSetChanged alone redraws the list.
	 */
	private ArrayList<CustomListItem> Items;
	private CustomViewFileAdapter Adapter;

	ListView mlvList;
	TextView mtvText;
	Context mContext;
	ContentResolver mCr;
	ImageButton mbutEdit; 
	ImageButton mbutEmpty;
	ImageButton mbutDelete;

	/**
	 * Only 5 leads onInit to open a table; any other value makes onInit return false and leaves
	 * mDBManager null.
	 */
	int nType = 0;
	
	String strListName = "";
	String strTableName = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);  
		setContentView(R.layout.view_file);
		// onInit runs with the application context, so mContext is that context. It must run
		// before the adapter is built, because it creates Items.
		onInit(getApplicationContext());
		Adapter = new CustomViewFileAdapter(mContext,R.layout.view_file_item,Items);
		Adapter.onInit(mDBManager, strTableName);
		mlvList.setEmptyView(mtvText);
		
		// Replaces the footer that onInit may already have inflated; this instance is the one
		// attached to the list and later swapped out by setFileInfo.
		lvfooter = getLayoutInflater().inflate(R.layout.lvfooter, null, false);
		lvf_txt = (TextView) lvfooter.findViewById(R.id.lvf_txt);
		mlvList.addFooterView(lvfooter, null, false);		
		mlvList.setAdapter(Adapter);
		
		mlvList.setOnItemClickListener(mItemClickListener);
		// The receiver is registered here and unregistered in onDestroy, so broadcasts are handled
		// while the activity exists, not only while it is in front.
		registerReceiver(br, new IntentFilter("cling.android.Router"));
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Read Item
		if( Items != null )
			Items.clear();
		
		// Retries opening the database, for example when the first onInit call stopped early.
		if( mDBManager == null )
			onInit( getApplicationContext() );
		
		// Directory
		String strPLPath = new StringBuilder(String.valueOf(Environment.getExternalStorageDirectory().toString())).append(File.separator)
								.append(mContext.getResources().getString(R.string.root_directory)).append(File.separator)
								.append(strListName).toString();
		// Rebuilds the list from the folder, e.g. storage/<root_directory>/MyList and
		// storage/<root_directory>/MyList/NoScan/.
		setFileInfo( strPLPath );

		Adapter.notifyDataSetChanged();
	}

	//destroy
	@Override
	protected void onDestroy() {
		// Unregistered first, so that no broadcast calls onResume while the views are being torn
		// down.
		if( br != null ) {	// 인텐트 리시버 해제
			unregisterReceiver( br );
		}
		
		// Call the most outer view in your layout
		recursiveRecycle(getWindow().getDecorView());

		// Passing null makes the method start from getCacheDir().
		clearApplicationCache(null);

		super.onDestroy();

		// Closed after the views are released; later callbacks that check mDBManager find it null.
		if( mDBManager != null ) {	// 데이타 베이스 닫기
			mDBManager.close();
		}
		
		mDBManager = null;
		System.gc();
	}
	
	/**
	 * Deletes every file under the cache directory and recurses into subdirectories, but leaves
	 * the directories themselves in place. If listFiles returns null, the loop throws and the
	 * empty catch ends the walk silently.
	 */
	private void clearApplicationCache(java.io.File dir){
		if(dir==null)
			dir = getCacheDir();
		if(dir==null)
			return;

		java.io.File[] children = dir.listFiles();
		try{
			for(int i=0;i<children.length;i++)
				if(children[i].isDirectory())
					clearApplicationCache(children[i]);
				else children[i].delete();
		}
		catch(Exception e){}
	}
	
    // release drawables and child views recursively
    public static void recursiveRecycle(View root) {
    	// Children are handled before removeAllViews so their drawables are cleared first.
    	// AdapterView is skipped because it throws UnsupportedOperationException on
    	// removeAllViews.
    	if ( root == null ) return;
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
	 * Doubles each backtick so the name fits inside a backtick-quoted SQL identifier, e.g. a`b
	 * becomes a``b. A null name becomes the text "null" through String.valueOf.
	 */
	private static String escapeIdentifier(String name) {
		return String.valueOf(name).replace("`", "``");
	}

	/**
	 * Doubles each single quote for a single-quoted SQL value, e.g. it's becomes it''s.
	 */
	private static String escapeLiteral(String value) {
		return String.valueOf(value).replace("'", "''");
	}

	/**
	 * Compares canonical paths, so ".." segments and symlinks are resolved first. The target
	 * counts only if it lies strictly below base: base itself fails the test because of the
	 * separator suffix, and an IOException also gives false.
	 */
	private static boolean isInsideDir(File base, File target) {
		try {
			String strBase = base.getCanonicalPath();
			String strTarget = target.getCanonicalPath();
			return strTarget.startsWith(strBase + File.separator);
		}
		catch (java.io.IOException e) {
			return false;
		}
	}

	/**
	 * Deletes the plain files of <root>/<strDirName>/NoScan and then of <root>/<strDirName>. When
	 * isDelDir is true it also removes both directories. The NoScan folder must be emptied and
	 * deleted first, because File.delete fails on a non-empty directory.
	 */
	void rm_dir(String strDirName, boolean isDelDir) {
	
		final String strPath = new StringBuilder(String.valueOf(Environment.getExternalStorageDirectory().toString())).append(File.separator)
				.append(getResources().getString(R.string.root_directory)).append(File.separator).append(strDirName).toString();
		final String strSubPath = new StringBuilder(String.valueOf(strPath)).append(File.separator).append("NoScan").toString();
		File fBaseFolder = new File( new StringBuilder(String.valueOf(Environment.getExternalStorageDirectory().toString())).append(File.separator)
				.append(getResources().getString(R.string.root_directory)).toString() );
		// Guards against names such as "../x" or an empty name. Both resolve to the root folder or
		// outside it, so nothing is deleted.
		if( !isInsideDir( fBaseFolder, new File( strPath ) ) ) {
			return;
		}
		File fSubFolder = new File( strSubPath );
		if( fSubFolder.exists() ) {
			if( fSubFolder.isDirectory() ) {
				String[] children = fSubFolder.list();

				for( int i = 0; i < children.length; i++ ) {
					File fSubFile = new File( fSubFolder, children[i] );
					if( fSubFile.isFile() ) {
						// 폴더에 있는 파일이 삭제 아니면 .nomedia는 삭제 하지 않기
						if( isDelDir == true || (isDelDir == false && fSubFile.getName().compareTo(".nomedia") != 0)) {
							fSubFile.delete();
						}
					}
				}
			}
			if( isDelDir == true ) {
				fSubFolder.delete();
			}			
		}

		File fNewFolder = new File( strPath );
		if( fNewFolder.exists() ) {
			if( fNewFolder.isDirectory() ) {
				String[] children1 = fNewFolder.list();

				for( int i = 0; i < children1.length; i++ ) {
					File fNewFile = new File( fNewFolder, children1[i] );
					if( fNewFile.isFile() ) {
						fNewFile.delete();
					}
				}
			}
			if( isDelDir == true ) {
				fNewFolder.delete();
			}			
		}
	}
	
	/**
	 * Called by showDialog the first time an id is shown. Each button calls removeDialog, so the
	 * next showDialog builds a fresh dialog.
	 */
	@Override
	protected Dialog onCreateDialog( int id )  
	{
		Dialog DeleteDialog = null;

		LayoutInflater myflater = LayoutInflater.from(mContext);

		switch(id) {
		case nMenu_Empty: // Empty
	    	AlertDialog.Builder emptybuilder = new AlertDialog.Builder( this )
		    	.setMessage(getResources().getString(R.string.list_msg7))
		    	.setNegativeButton("OK" , new DialogInterface.OnClickListener() {
		    		@Override
		    		public void onClick(DialogInterface dialog,int which) {

		               	// 폴더 내의 파일 삭제 하기
		               	rm_dir(strListName, false);          
		               	if( mDBManager == null ) {
		               		removeDialog(nMenu_Empty);
		               		finish();
		               		return;
		               	}

		            	// DB
			           	String strQuery = "DROP TABLE IF EXISTS '" + escapeLiteral(strTableName) +"'";
			           	if( !mDBManager.execSQL( strQuery )) {
			           		((MzServerApp)mContext.getApplicationContext()).ShowMsg("Error", 1);
			           	}
			           	
			           	strQuery = "";
			           	// Create Table Query
			           	switch( nType ) {
			           	case 5:
							strQuery = "CREATE TABLE IF NOT EXISTS `" +
			           			"" + escapeIdentifier(strTableName) + "` (" +
			           			"`idx` INTEGER PRIMARY KEY AUTOINCREMENT, " +			// index
			           			"`number` INTEGER, " +
			           			"`display_name` TEXT, " +								// Display Name
			           			"`info1` TEXT, " +
			           			"`info2` TEXT, " +
			           			"`info3` TEXT, " +
			           			"`info4` TEXT, " +
			           			"`info5` TEXT, " +
			           			"`path` TEXT, " +										// file path
			           			"`size` INTEGER)";										// file size
			           		break;
			           		
			           	case 6:
			           		break;
			           	}
			           	
			           	if( !mDBManager.execSQL( strQuery )) {
			           		((MzServerApp)mContext.getApplicationContext()).ShowMsg("Error", 1);
			           	}
		               	
			           	removeDialog(nMenu_Empty);
				           	finish();
		    		}
		    	})
		    	.setPositiveButton("Cancel", new DialogInterface.OnClickListener(){
			       	@Override
			       	public void onClick(DialogInterface dialog, int which){
			       		removeDialog(nMenu_Empty);
			       	}
			   	});
		    	
		    		
		    	DeleteDialog = emptybuilder.create();
		        DeleteDialog.setCancelable(false);
		    	break;

			case nMenu_Delete: // Delete
		    	AlertDialog.Builder deletebuilder = new AlertDialog.Builder( this )
			    	.setMessage(getResources().getString(R.string.list_msg8))
			    	.setNegativeButton("OK" , new DialogInterface.OnClickListener() {
			    		@Override
			    		public void onClick(DialogInterface dialog,int which) {
				           	// 폴더 삭제 하기
				           	rm_dir(strListName, true);
				           	
			            	// DB
				           	String strQuery = "DROP TABLE IF EXISTS '" + escapeLiteral(strTableName) +"'";
				           	if( !mDBManager.execSQL( strQuery )) {
				           		((MzServerApp)mContext.getApplicationContext()).ShowMsg("Error", 1);
				               	removeDialog(nMenu_Delete);
				               	finish();
				           	}
				           	else {
					           	// Counts playlist rows before deleting. A count of zero or less is
					           	// reported as an error, and then no DELETE runs.
					           	strQuery = "SELECT count(*) FROM `playlist`";
					           	Cursor cursor = null;
					           	cursor = mDBManager.onSelect( strQuery );

					           	if( cursor == null ) {
					           		((MzServerApp)mContext.getApplicationContext()).ShowMsg("Error", 1);
					               	removeDialog(nMenu_Delete);
					               	finish();
					           	}
					           	else {
						           	if( !cursor.moveToFirst() ) { //Tried to move cursor to first entry in
						           		cursor.close();
						           		((MzServerApp)mContext.getApplicationContext()).ShowMsg("Error", 1);
						               	removeDialog(nMenu_Delete);
						               	finish();
						           	}
						           	else {
						           		int nColumnIndex = cursor.getColumnIndex("count(*)");
						           		int nCount = cursor.getInt( nColumnIndex );
						           		
						           		cursor.close();
						           		
						           		if( nCount <= 0 ) {
								           	((MzServerApp)mContext.getApplicationContext()).ShowMsg("Error", 1);
							               	removeDialog(nMenu_Delete);
							               	finish();
						           		}
						           		else {
						           			// Delete Play List Info
						           			strQuery = "DELETE FROM `playlist` WHERE `contents` = '" + escapeLiteral(strTableName) + "' AND `type` = " + nType;
								           	if( !mDBManager.execSQL( strQuery )) {
								           		((MzServerApp)mContext.getApplicationContext()).ShowMsg("Error", 1);
								           	}
					    		           	removeDialog(nMenu_Delete);
								           	finish();
						           		}
						           	}
				           		}
				           	}
			    		}
			    		
			    	})
			    	.setPositiveButton("Cancel", new DialogInterface.OnClickListener(){
				       	@Override
				       	public void onClick(DialogInterface dialog, int which){
				       		removeDialog(nMenu_Delete);
				       	}
				   	});
			    		
			    	DeleteDialog = deletebuilder.create();
			        DeleteDialog.setCancelable(false);
			    	break;
		}

		return DeleteDialog;
	}
	
	//view들 객체화 시키는 함수
	public boolean onInit(Context context){
		boolean bRet = false;

		mlvList = null;
		mtvText = null;
		mbutEdit = null;
		mbutEmpty = null;
		mbutDelete = null;
		
		if( Items != null) Items.clear();
		
		if( mDBManager != null ) {	// 데이타 베이스 닫기
			mDBManager.close();
		}
		
		mDBManager = null;
		
		mContext = context;
		mlvList = (ListView)findViewById(R.id.view_file_listView_Viewlist);
		mtvText = (TextView)findViewById(R.id.view_file_textView_EmptyView);
		
		TextView tvTitle = (TextView)findViewById(R.id.view_file_textView_Title);
		mbutEdit = (ImageButton)findViewById(R.id.view_file_imageButton_Edit);
		mbutEmpty = (ImageButton)findViewById(R.id.view_file_imageButton_Empty);
		mbutDelete = (ImageButton)findViewById(R.id.view_file_imageButton_Delete);
		
		if(( mlvList == null ) || (mtvText == null) || ( tvTitle == null)
				|| (mbutEdit == null) || (mbutEmpty == null) || (mbutDelete == null)) return bRet; 
		
		// Creates the footer only if onCreate has not inflated it yet.
		if( lvfooter == null ) {
			lvfooter = getLayoutInflater().inflate(R.layout.lvfooter, null, false);
			lvf_txt = (TextView) lvfooter.findViewById(R.id.lvf_txt);
		}
		
		mbutEdit.setOnClickListener( mEditClickListener );
		mbutEmpty.setOnClickListener( mEmptyClickListener );
		mbutDelete.setOnClickListener( mDeleteClickListener );
		
		if( Items == null ) Items = new ArrayList<CustomListItem>();
		mCr = getContentResolver();

    	Intent intent = getIntent();
    	if( intent == null ) return bRet;
    	
    	// These locals shadow the fields. The fields are set only at the end, so an early return
    	// leaves their previous values (initially 0 and "") in place.
    	int nType = intent.getIntExtra("type", 0);
    	String strListName = intent.getStringExtra( "list_name" );
    	String strTableName = intent.getStringExtra("table_name");

    	// DB Create!
       	String strQuery = "";
       	switch( nType ) {
       	case 5:
			strQuery = "CREATE TABLE IF NOT EXISTS `" +
       			"" + escapeIdentifier(strTableName) + "` (" +
       			"`idx` INTEGER PRIMARY KEY AUTOINCREMENT, " +			// index
       			"`number` INTEGER, " +
       			"`display_name` TEXT, " +								// Display Name
       			"`info1` TEXT, " +
       			"`info2` TEXT, " +
       			"`info3` TEXT, " +
       			"`info4` TEXT, " +
       			"`info5` TEXT, " +
       			"`path` TEXT, " +										// file path
       			"`size` INTEGER)";										// file size
       		break;
       	default:
       		return bRet;
       	}
		
    	// Open the list database
		mDBManager = new DatabaseManager(context, "mediadongle.sqlite", 1, strQuery);
		mDBManager.open();
		mDBManager.execSQL(strQuery);	// Create the table
		
		tvTitle.setText(strListName);
		
		this.nType = nType;
		this.strListName = strListName;
		this.strTableName = strTableName;
		bRet = true;

		return bRet;
	}

    /**
     * Appends one item per visible file, first from the folder and then from its NoScan subfolder,
     * each sorted by path. Directories are left out. Items is not cleared here, so callers clear
     * it first, as onResume does.
     */
    private void setFileInfo(String dirPath) {
        int i, iCount, nCntFile = 0;

        File f = new File(dirPath);
        File Subf = new File( new StringBuilder(String.valueOf(dirPath)).append(File.separator)
									.append("NoScan").append(File.separator).toString());
        File[] files = f.listFiles();
        File[] Subfiles = Subf.listFiles();
        if( files != null ) { // get file list 
            Arrays.sort(files);
            iCount = files.length;

            for(i=0; i < iCount; i++) {
                if(iCount == 0) break;
              	
                File file = files[i];
                String strData = "";
                String strExt = "";
                String strFName = "";
                long nSize = file.length();
                boolean bFile = file.isFile();

            	if( bFile == true ) {
                   	nCntFile++;					// 파일의 총 갯수
                   	strData = file.getName();
                   	
                   	// Splits the name at its last dot. For song.MP3 this gives the name song and
                   	// the extension mp3, so the type string is file/mp3. A leading dot (index 0)
                   	// counts as no extension.
                   	int nFindDot = strData.lastIndexOf('.');
                   	if( nFindDot > 0 ) {
                   		strFName = strData.substring( 0, nFindDot );
                   		strExt = (strData.substring( nFindDot + 1 )).toLowerCase();
                   	}
                   	else {
                   		strFName = strData;	// 확장자가 없는 파일(예외적 상황)
                   	}

                   	String strMimeType = String.format( "file/%s", strExt );
                   	
                   	// Files such as .nomedia are skipped but still add to nCntFile. The footer
                   	// shows Items.size() instead, so hidden files are not counted there.
                   	if(!strData.startsWith("."))	// skip hidden files
                    {
	                    CustomListItem Item = new CustomListItem(0, strData, "", "",  "", strMimeType, strFName, file.getPath(), nSize, "");
	                    Items.add(Item);
                    }
            	}
            }
        }
        if( Subfiles != null ) { // get file list 
            Arrays.sort(Subfiles);
            iCount = Subfiles.length;

            for(i=0; i < iCount; i++) {
                if(iCount == 0) break;
              	
                File file = Subfiles[i];
                String strData = "";
                String strExt = "";
                String strFName = "";
                long nSize = file.length();
                boolean bFile = file.isFile();

            	if( bFile == true ) {
                	nCntFile++;					// 파일의 총 갯수
                   	strData = file.getName();
                   	
                   	int nFindDot = strData.lastIndexOf('.');
                   	if( nFindDot > 0 ) {
                   		strFName = strData.substring( 0, nFindDot );
                   		strExt = (strData.substring( nFindDot + 1 )).toLowerCase();
                   	}
                   	else {
                   		strFName = strData;	// 확장자가 없는 파일(예외적 상황)
                   	}

                   	String strMimeType = String.format( "file/%s", strExt );
                   	
                   	if(!strData.startsWith("."))	// skip hidden files
                    {
	                    CustomListItem Item = new CustomListItem(0, strData, "", "",  "", strMimeType, strFName, file.getPath(), nSize, "");
	                    Items.add(Item);
                    }
            	}
            }
        }
        
        // footer 추가
        if( lvf_txt != null ) {
        	Adapter.notifyDataSetChanged();
        	
            // The footer is removed and added again around the text update. This only happens when
            // it is currently attached.
            if( mlvList.getFooterViewsCount() > 0 ) {
            	mlvList.removeFooterView( lvfooter );             
            	String strCnt = String.format("%s %d %s", getResources().getString(R.string.pl_total), 
            			Items.size(), getResources().getString(R.string.pl_files));
            	lvf_txt.setText( strCnt );
            	mlvList.addFooterView( lvfooter, null, false );           	
            }
        }
    }

	// Read DB & set Item
	public boolean onRead() {
		boolean bRet = false;

		mCursor = null;
        
       	// Items is not cleared here, so rows are appended to whatever the list already holds.
       	String strQuery = "SELECT * FROM `" + escapeIdentifier(strTableName) + "` ORDER BY `number`";
        mCursor = mDBManager.onSelect( strQuery );

        if (null != mCursor)
		{
	        int nNumber = 0;
			if( mCursor.moveToFirst() ) {		//Tried to move cursor to first entry in
				while (!mCursor.isAfterLast()) {
					// idx
					int nColumnIndex = mCursor.getColumnIndex("idx");
					int nIdx = mCursor.getInt( nColumnIndex );
					
					// display name
					nColumnIndex = mCursor.getColumnIndex("display_name");
					String strDisplayName = mCursor.getString( nColumnIndex );
					
					// info1
					nColumnIndex = mCursor.getColumnIndex("info1");
					String strInfo1 = mCursor.getString( nColumnIndex );
					
					// info2
					nColumnIndex = mCursor.getColumnIndex("info2");
					String strInfo2 = mCursor.getString( nColumnIndex );
					
					// info3
					nColumnIndex = mCursor.getColumnIndex("info3");
					String strInfo3 = mCursor.getString( nColumnIndex );
					
					// info4
					nColumnIndex = mCursor.getColumnIndex("info4");
					String strInfo4 = mCursor.getString( nColumnIndex );

					// info5
					nColumnIndex = mCursor.getColumnIndex("info5");
					String strInfo5 = mCursor.getString( nColumnIndex );
					
					// path
					nColumnIndex = mCursor.getColumnIndex("path");
					String strPath = mCursor.getString( nColumnIndex );
					
					// size
					nColumnIndex = mCursor.getColumnIndex("size");
					int nSize = mCursor.getInt( nColumnIndex );
					
					// Uses the row position, not the stored number column, as the item number; the
					// database key is kept separately through setIdx.
					CustomListItem Item = new CustomListItem(nNumber, strDisplayName, strInfo1, strInfo2, strInfo3, strInfo4, strInfo5, strPath, nSize, "");
			       	Item.setIdx(nIdx);
					Items.add(Item);

					mCursor.moveToNext();
					nNumber++;
				}
				mCursor.close();

	            mDBManager.onSync( strTableName );	// sync
	        
				// list view renew
				if( lvf_txt != null ) {
		        	Adapter.notifyDataSetChanged();
		        	
		            if( mlvList.getFooterViewsCount() > 0 ) {
		            	mlvList.removeFooterView( lvfooter );            
		            	String strCnt = String.format("%s %d %s", getResources().getString(R.string.pl_total), 
		            			Items.size(), getResources().getString(R.string.pl_files));
		            	lvf_txt.setText( strCnt );
		            	mlvList.addFooterView( lvfooter, null, false );         	
		            }
		        }
				bRet = true;
			}
			else {
				mCursor.close();
			}
		}

		return bRet;
	}
	
	/**
	 * The footer holding the "total N files" text. It is created in onCreate or onInit and
	 * refreshed by setFileInfo and onRead.
	 */
	private TextView lvf_txt = null;
    private View lvfooter = null;
	
	public View.OnClickListener mEditClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			MzServerApp appState = (MzServerApp) mContext.getApplicationContext();

			// Hands the same type, list name and table name to the edit screen so it works on this
			// list.
			Intent intent = new Intent( View_File_Activity2.this, Edit_File_Activity2.class );
			intent.putExtra("type", nType);
			intent.putExtra("list_name", strListName);
			intent.putExtra("table_name", strTableName);
			startActivity( intent );
    	}
	};
	
	public View.OnClickListener mEmptyClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			showDialog( nMenu_Empty );
    	}
	};
	
	public View.OnClickListener mDeleteClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			showDialog( nMenu_Delete );
    	}
	};
	
	AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener(){
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Reads the item from the list's adapter at the clicked position. The footer was added
			// as not selectable, so its clicks do not come here.
			CustomListItem Item = (CustomListItem) parent.getAdapter().getItem(position);
			String strData = Item.getDisplayName();

			try
			{
				// Takes the extension from the path after its last dot. For /x/a.Mp4 this gives
				// mp4. Without a dot, MimeTypeMap's URL-based extension lookup is tried instead.
				String strExt = Item.getPath();
				int nFindDot = strExt.lastIndexOf('.');
				if( nFindDot > 0 ) {
					strExt = strExt.substring(nFindDot + 1);
					if( strExt != null || !strExt.isEmpty() ) {
						strExt = strExt.toLowerCase();
					}
				}
				else {
					strExt = MimeTypeMap.getFileExtensionFromUrl(Item.getPath());
					if( strExt != null || !strExt.isEmpty() ) {
						strExt = strExt.toLowerCase();
					}
				}
				
				String strMimeType = "";
				if( strExt != null || !strExt.isEmpty() ) {
					strMimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension( strExt );
				}
				
				// With no known MIME type, the display name is shown in a message instead of
				// opening a viewer.
				if( strMimeType == null || strMimeType.isEmpty() ) {
	                MzServerApp appState = (MzServerApp) mContext.getApplicationContext();
	                appState.ShowMsg( strData, 1 );
				}
				else {
					Intent it = new Intent( Intent.ACTION_VIEW );
					Uri uri = Uri.parse("file://" + Item.getPath());
					it.setDataAndType(uri, strMimeType);
					startActivity( it );		
				}
			}
			
			catch (ActivityNotFoundException e)
			{
				e.printStackTrace();
	            MzServerApp appState = (MzServerApp) mContext.getApplicationContext();
	            appState.ShowMsg( strData, 1 );
			}
    	}
	};

	/**
	 * Handles "cling.android.Router" broadcasts whose "enus" extra starts with "NF". For
	 * "NFFILE_DEL,a,b" the rest splits into FILE_DEL, a and b, with at most four parts. A FILE_DEL
	 * or FILE_WRITE in the first part reloads the list.
	 */
	private final BroadcastReceiver br = new BroadcastReceiver()
	{
	    @Override
	    public void onReceive(Context context, Intent intent)
	    {
	        if( intent.getAction().equals("cling.android.Router") )
	        {
	        	if( intent.getExtras()==null ) return;

	        	String strMsg = intent.getExtras().getString("enus");

	        	if( strMsg!=null && strMsg.length()>0 ) {

	        		if( strMsg.startsWith("NF") ) {

	        			String strTmp = strMsg.substring(2);	// strip the "NF" prefix

	        			String[] ss = {"","","",""};
		                String[] strNotiFile = new String[4];
		                try
		                {
		                	strNotiFile = strTmp.split(",",4);
		                }
		                catch(NullPointerException e ){
		                    e.printStackTrace();
		                }

		                if( strNotiFile[0].compareTo("FILE_DEL")==0 || strNotiFile[0].compareTo("FILE_WRITE")==0 ) {
		                	// Calls onResume directly, which clears Items, rescans both folders
		                	// and redraws the list on the receiver's thread.
		                	onResume();
		                }
	        		}
	        		else return;
	        	}
	        }
	    }
	};
}
