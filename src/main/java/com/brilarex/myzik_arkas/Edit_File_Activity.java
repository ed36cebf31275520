/*
 * Shows the files of one playlist, stored as rows of a SQLite table, in a draggable list and lets
 * the user add files to it. onCreate runs onInit, which finds the views and reads the type, list
 * name and table name from the intent; only for type 4 does it open the database and create the
 * table. onCreate then builds a CustomEditFileAdapter over the shared Items list, and onResume
 * refills that list through onRead. Done and Back call the adapter's onSort, Add opens
 * Add_File_Activity, and onActivityResult stores a picked file with setFileTable.
 */
package com.brilarex.myzik_arkas;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.webkit.MimeTypeMap;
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

public class Edit_File_Activity extends Activity {
	
	Context mContext = null;
	public DatabaseManager mDBManager = null;
	private CustomEditFileAdapter Adapter;
	/**
	 * Rows read by onRead. The adapter is built over this same list object, so onResume clears and
	 * refills it in place instead of replacing it.
	 */
	private ArrayList<CustomListItem> Items;
	private Cursor mCursor = null;
	DFileView mdfvList = null;
	TextView mtvText = null;
	TextView mtvCount = null;
	
	/**
	 * These three fields are assigned only when onInit accepts type 4. Until then they keep these
	 * defaults, and mAddClickListener forwards them unchanged.
	 */
	int nType = 0;
	String strListName = "";
	String strTableName = "";
	
	private TextView lvf_txt = null;
	private View lvfooter = null;
	  
	/**
	 * Shows the tapped item's display name in a toast, then asks the adapter to redraw.
	 */
	AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			CustomListItem Item = (CustomListItem)((Adapter)parent.getAdapter()).getItem(position);
			String strData = Item.getDisplayName();
			
			Toast.makeText(mContext, strData, Toast.LENGTH_SHORT).show();
			Adapter.notifyDataSetChanged();
		}
	};
	
	/**
	 * Sorting runs before finish(), while the adapter still holds the edited order.
	 */
	public View.OnClickListener mDoneClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if( Adapter != null )
				Adapter.onSort();
			finish();
		}
	};
	
	public View.OnClickListener mAddClickListener = new View.OnClickListener() {
	    @Override
	    public void onClick(View view) {
	    	Intent intent = new Intent( Edit_File_Activity.this, Add_File_Activity.class );
	        
	        intent.putExtra( "type", nType );
	        intent.putExtra( "list_name", strListName );
	        intent.putExtra( "table_name", strTableName );
			
			// Start browsing at /storage when it is readable, otherwise at /mnt
			File f = new File( "/storage" );
			File[] files = f.listFiles();
			
			if( files != null )
				intent.putExtra( "e_path", "/storage" );
			else
				intent.putExtra( "e_path", "/mnt" );
			
	        startActivity( intent );
	        // The editor closes itself after starting the picker, so it does not stay behind it on
	        // the back stack.
	        finish();
	    }
	};
	
	private DFileView.DropListener mDropListener = new DFileView.DropListener() {
		public void drop(int from, int to) {
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );
		setContentView( R.layout.edit_file );
		
		// onInit looks views up with findViewById, so it must run after setContentView.
		onInit( getApplicationContext() );
		
		if( Adapter != null )
		{
			Adapter.clear();
		}
		Adapter = null;
		// The adapter gets the database manager, table name and count label so it can work on the
		// same table and counter this activity shows.
		Adapter = new CustomEditFileAdapter( mContext, R.layout.edit_file_item, Items );
		Adapter.onInit( mDBManager, strTableName, mtvCount );
		
		mdfvList.setEmptyView( mtvText );
		mdfvList.setOnCreateContextMenuListener( this );
		mdfvList.setDropListener( mDropListener );
		mdfvList.setAdapter( Adapter );
		mdfvList.setOnItemClickListener( mItemClickListener );
		
		mdfvList.onInit();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// onRead appends to Items, so the old rows are dropped first; without this, each resume
		// would duplicate the list.
		if( Items != null )
			Items.clear();
		
		// onInit leaves mDBManager null when it rejects the intent or its views, so it is tried
		// again here before reading.
		if( mDBManager == null ) onInit( getApplicationContext() );
		onRead();
		
		Adapter.notifyDataSetChanged();
	}
	
	@Override
	protected void onDestroy() {
		// Views and cache files are released before super.onDestroy(), and the database closes
		// last.
		recursiveRecycle(getWindow().getDecorView());
		System.gc();
		clearApplicationCache(null);
		
		super.onDestroy();
		if( mDBManager != null ) mDBManager.close();
		mDBManager = null;
	}
	
	/**
	 * Inserts one file as a row: info4 holds "file/" plus the lowercase extension, info5 the name
	 * without extension, and display_name the full name. For /sdcard/a/Song.MP3 this gives
	 * file/mp3, Song and Song.MP3. It returns true even when the insert fails; the failure only
	 * shows a toast.
	 */
	public boolean setFileTable( String strPath )
	{
		ContentValues values = new ContentValues();
		File file = new File( strPath );
		// The file length is kept as a long when it is stored.
		long nSize = file.length();
		String strExt = MimeTypeMap.getFileExtensionFromUrl( Uri.fromFile(file).toString() );
		strExt = strExt.toLowerCase();
		String strFName = file.getName();
		// Fallback when MimeTypeMap finds no extension. A dot at index 0, as in ".hidden", is not
		// taken as an extension start, so the name stays whole.
		if( strExt.length() == 0 && strFName.lastIndexOf( '.' ) > 0 )
			strExt = strFName.substring( strFName.lastIndexOf( '.' ) + 1 ).toLowerCase();
		if( strExt.length() > 0 )
			strFName = strFName.substring( 0, strFName.length() - strExt.length() - 1 );
		String strMimeType = String.format( "file/%s", strExt );
		
		values.put( "info4", strMimeType );
		values.put( "info5", strFName );
		values.put( "display_name", file.getName() );
		values.put( "path", strPath );
		values.put( "size", nSize );
		if( mDBManager != null )
		{
			long result = mDBManager.onInsert( strTableName, values );
			if( result == -1 )
			{
				Toast.makeText( mContext, "Ins Fail", Toast.LENGTH_LONG ).show();
			}
		}
		
		return true;
	}
	
	/**
	 * Asks the content resolver for the DATA column of the URI. It returns "" when there is no
	 * cursor or no row, and the caller then falls back to the URI path.
	 */
	public String getImgPath( Uri uri ) {
		String strRes = "";
		
		String[] projection = {MediaStore.Images.Media.DATA};
		Cursor cursor = managedQuery( uri, projection, null, null, null );
		
		if( cursor != null ) {
			int column_index = cursor.getColumnIndexOrThrow( MediaStore.Images.Media.DATA );
			
			if( column_index != -1 && cursor.moveToFirst() )
				strRes = cursor.getString( column_index );
		}
		
		return strRes;
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult( requestCode, resultCode, data );
		
		Log.d( "mz", "onActivityResult" );
		
		// Only request code 1 is handled; results for other codes are ignored.
		switch( requestCode ) {
			case 1:
				Log.d( "mz", "1" );
				if( resultCode == RESULT_OK  ){
					Log.d( "mz", "RESULT_OK" );
					String FilePath = getImgPath( data.getData() );
					// An empty media-store path means the URI is not a media item, so its own path
					// is used instead.
					if( FilePath.length() < 1 ) FilePath = data.getData().getPath();
					setFileTable( FilePath );
					Log.d( "mz", FilePath );
				}
				break;
		}
    }
	
	/**
	 * Converts dips to pixels with the screen density, rounding to the nearest pixel: 40 dips at
	 * density 2.0 gives 80 px.
	 */
	private int px( float dips )
	{
		float DP = getResources().getDisplayMetrics().density;
		return Math.round( dips * DP );
	}
	
	/**
	 * Resets the views, Items and any open database, then looks everything up again. It returns
	 * false if any of the six views is missing, if there is no intent, or if the type is not 4. In
	 * each of those cases mDBManager stays null.
	 */
	public boolean onInit( Context context )
	{   
		mdfvList = null;
		mtvText = null;
		mtvCount = null;
		
		if( Items != null )
			Items.clear();
		Items = null;
		
		if( mDBManager != null )
			mDBManager.close();
		mDBManager = null;
		
		mContext = context;
		
		mdfvList = (DFileView)findViewById( R.id.edit_file_listView_Editlist );
		mtvText = (TextView)findViewById( R.id.edit_file_textView_EmptyView );
		TextView tvTitle = (TextView)findViewById( R.id.edit_file_textView_Title );
		ImageButton butDone = (ImageButton)findViewById( R.id.edit_file_imageButton_Done );
		mtvCount = (TextView)findViewById( R.id.edit_file_textView_Count );
		ImageButton butAdd = (ImageButton)findViewById( R.id.edit_file_imageButton_Add );
		
		if( (mdfvList != null) && (mtvText != null) && (tvTitle != null) && (butDone != null) && (mtvCount != null) && (butAdd != null) )
		{   
			// Final local so the scroll callbacks can reach it.
			final TextView lvf_txt = (TextView)findViewById( R.id.edit_file_lvf_txt );
			
			// Show the total count footer when the list is scrolled to its end
			mdfvList.setOnScrollListener(new AbsListView.OnScrollListener() {    			
    			public void onScrollStateChanged(AbsListView view, int scrollState) {
    				// When scrolling stops at the end, a 40dp bottom margin opens room for the
    				// total-count footer. Ten milliseconds later the last row is selected, so it
    				// scrolls up above the footer.
    				if(scrollState == SCROLL_STATE_IDLE){
    					if(mdfvList.IsScrollEnd() == true) {
    						FrameLayout.LayoutParams params = new FrameLayout.LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.NO_GRAVITY );
	    					params.setMargins( 0, 0, 0, px( 40.0f ) );
	    					mdfvList.setLayoutParams( params );
	    					mdfvList.refreshDrawableState();
	    		            String strCnt = String.format( "%s %d %s", getResources().getString( R.string.pl_total ), Items.size(), getResources().getString( R.string.pl_files ) );
	    		    		lvf_txt.setText( strCnt );
	    		    		lvf_txt.setVisibility( View.VISIBLE );
	    		    		
	    		    		new Handler().postDelayed( new Runnable(){
	    			            @Override
	    			            public void run(){
	    			            	mdfvList.setSelection( mdfvList.getCount() - 1 );
	    			            }
	    					}, 10 ); 
    					}
    					else
    					{
    						FrameLayout.LayoutParams params = new FrameLayout.LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.NO_GRAVITY );
	    					params.setMargins( 0, 0, 0, 0 );
	    					mdfvList.setLayoutParams( params );
	    					lvf_txt.setVisibility( View.GONE );
    					}
    				}
    			}
    			
    			// Shows the footer during scrolling as well, but only when the last row is really
    			// visible. With 12 rows, last visible position 11 gives 11 + 1 == 12.
    			public void onScroll(AbsListView view, final int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    				// An empty list skips both branches, leaving the margin and footer as they
    				// were.
    				if( totalItemCount > 0 ) {
    					if(mdfvList.IsScrollEnd() == true && (mdfvList.getLastVisiblePosition()+1 == totalItemCount)) {
    						FrameLayout.LayoutParams params = new FrameLayout.LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.NO_GRAVITY );
    						params.setMargins( 0, 0, 0, px( 40.0f ) );
    						mdfvList.setLayoutParams( params );
    						mdfvList.refreshDrawableState();
    			            String strCnt = String.format( "%s %d %s", getResources().getString( R.string.pl_total ), Items.size(), getResources().getString( R.string.pl_files ) );
    			    		lvf_txt.setText( strCnt );
    			    		
    			    		// The footer appears 20 ms after the margin changes instead of at
    			    		// once.
    			    		new Handler().postDelayed( new Runnable(){
    				            @Override
    				            public void run(){
    				            	lvf_txt.setVisibility( View.VISIBLE );
    				            }
    						}, 20 ); 
    					}
    					else
    					{
    						FrameLayout.LayoutParams params = new FrameLayout.LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.NO_GRAVITY );
	    					params.setMargins( 0, 0, 0, 0 );
	    					mdfvList.setLayoutParams( params );
	    					mdfvList.refreshDrawableState();
	    					lvf_txt.setVisibility( View.GONE );
    					}
    				}
    			}
    		});
			
			butDone.setOnClickListener( mDoneClickListener );
			butAdd.setOnClickListener( mAddClickListener );
			
			Items = new ArrayList<CustomListItem>();
			
			Intent intent = getIntent();
			if( intent == null )
				return false;
			
			// These locals shadow the fields and are copied into them only once the type is
			// accepted, so a rejected intent leaves the fields unchanged.
			int		nType;
			String	strListName;
			String	strTableName;
			
			nType = intent.getIntExtra( "type", 0 );
			strListName = intent.getStringExtra( "list_name" );
			strTableName = intent.getStringExtra( "table_name" );
			
			if( nType == 4 )
			{
				// The intent's table name is spliced into the SQL inside backticks. Each row gets
				// an autoincrement idx, a number that onRead orders by, and the columns
				// setFileTable and onRead use.
				String strQuery = "CREATE TABLE IF NOT EXISTS `" + strTableName + "` (`idx` INTEGER PRIMARY KEY AUTOINCREMENT, `number` INTEGER, `display_name` TEXT, `info1` TEXT, `info2` TEXT, `info3` TEXT, `info4` TEXT, `info5` TEXT, `path` TEXT, `size` INTEGER)";
				mDBManager = new DatabaseManager( context, "mediadongle.sqlite", 1, strQuery );
				
				mDBManager.open();
				mDBManager.execSQL( strQuery );
				tvTitle.setText( strListName );
				
				this.nType = nType;
				this.strListName = strListName;
				this.strTableName = strTableName;
				
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Writes the row count to the count label, then appends one item per row in `number` order. It
	 * returns false when the count is negative, the cursor is null or the table is empty. Callers
	 * must clear Items first.
	 */
	public boolean onRead()
	{
		mCursor = null;
		int nCount = mDBManager.onCount( strTableName, "" );
		if( nCount >= 0 )
		{
			mtvCount.setText( mContext.getResources().getString( R.string.pl_total ) + " " + nCount + " " + mContext.getResources().getString( R.string.pl_files ) );
			String strQuery = "SELECT * FROM `" + strTableName + "` ORDER BY `number`";
			mCursor = mDBManager.onSelect( strQuery );
			if( mCursor == null )
				return false;
		
			if( mCursor.moveToFirst() )
			{
				int nNumber = 0;
				while( !mCursor.isAfterLast() )
				{
					int nColumnIndex;
					nColumnIndex = mCursor.getColumnIndex( "idx" );
					int nIdx = mCursor.getInt( nColumnIndex );
					nColumnIndex = mCursor.getColumnIndex( "display_name" );
					String strDisplayName = mCursor.getString( nColumnIndex );
					nColumnIndex = mCursor.getColumnIndex( "info1" );
					String strInfo1 = mCursor.getString( nColumnIndex );
					nColumnIndex = mCursor.getColumnIndex( "info2" );
					String strInfo2 = mCursor.getString( nColumnIndex );
					nColumnIndex = mCursor.getColumnIndex( "info3" );
					String strInfo3 = mCursor.getString( nColumnIndex );
					nColumnIndex = mCursor.getColumnIndex( "info4" );
					String strInfo4 = mCursor.getString( nColumnIndex );
					nColumnIndex = mCursor.getColumnIndex( "info5" );
					String strInfo5 = mCursor.getString( nColumnIndex );
					nColumnIndex = mCursor.getColumnIndex( "path" );
					String strPath = mCursor.getString( nColumnIndex );
					nColumnIndex = mCursor.getColumnIndex( "size" );
					// Size is read back as an int, although setFileTable stores a long.
					int nSize = mCursor.getInt( nColumnIndex );
					
					CustomListItem Item;
					// Items are numbered by position, not by the stored number: stored numbers 3,
					// 7 and 9 become 0, 1 and 2.
					Item = new CustomListItem( nNumber, strDisplayName, strInfo1, strInfo2, strInfo3, strInfo4, strInfo5, strPath, nSize, "" );
					Item.setIdx( nIdx );
					Items.add( Item );
					
					mCursor.moveToNext();
					nNumber++;
				}
				mCursor.close();
			}
			else
			{
				// An empty table still updates the label to a total of 0 before returning false.
				mCursor.close();
				return false;
			}
		}
		else
		{
			Toast.makeText( mContext, "Error", Toast.LENGTH_SHORT ).show();
			return false;
		}
		
		return true;
	}
	
	/**
	 * Walks the view tree depth-first, clearing backgrounds and image drawables. Children are
	 * removed from every group except AdapterViews, whose removeAllViews throws
	 * UnsupportedOperationException.
	 */
	public static void recursiveRecycle(View root) {
	    if ( root == null ) return;
	    root.setBackgroundDrawable(null);
	    if (root instanceof ViewGroup) {
	        ViewGroup group = (ViewGroup)root;
	        int count = group.getChildCount();
	        for (int i = 0; i < count; i++) {
	            recursiveRecycle(group.getChildAt(i));
	        }

	        if (!(root instanceof AdapterView))
	        {
	            group.removeAllViews();
	        }
	    }
	    if (root instanceof ImageView) {
	        ((ImageView)root).setImageDrawable(null);
	    }
	}
	
	/**
	 * Deletes every file under the cache directory, recursing into subdirectories but leaving the
	 * directories in place. A null argument means the app's cache directory. Any exception,
	 * including a null listing from listFiles, ends the walk silently.
	 */
	private void clearApplicationCache( File dir ) {
		if( dir == null )
			dir = getCacheDir();
		if( dir==null )
			return;
		
		File[] children = dir.listFiles();
		try {
			for( int i = 0; i < children.length; i++ ) {
				if( children[i].isDirectory() )
					clearApplicationCache( children[i] );
				else children[i].delete();
			}
		} catch ( Exception e ) {
			
		}
	}
	
	@Override
	public boolean onKeyDown( int keyCode, KeyEvent event ) {
		switch( keyCode ) {
			// Back sorts like Done does, and then the default handling continues because the event
			// is passed to super.
			case KeyEvent.KEYCODE_BACK:
				if( Adapter != null )
					Adapter.onSort();
				break;
		}
		return super.onKeyDown(keyCode, event);
	}
}
