/*
 * Lets the user pick device audio tracks for a playlist table. It lists MediaStore audio rows
 * whose path does not contain /media/audio/, sorted by title, artist or album, and marks rows
 * whose path is already in the table. onCreate calls onInit, which binds the views and, only for
 * intent type 1, opens the SQLite database and creates the named table. onResume and the three
 * mode buttons then clear Items and refill it through onRead before notifying the adapter. While
 * filling, onRead records in mnSCPos where each side-index key starts, and clicking a key scrolls
 * there.
 */
package com.brilarex.myzik_arkas;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

public class Add_Audio_Activity extends Activity {
	
	//db
	public DatabaseManager mDBManager;
	
	//context
	Context mContext;
	
	//list&adapter
	private CustomListAdapter_Button Adapter;
	/**
	 * Rows shown in mlvList; onRead appends to this list and its callers clear it first and notify
	 * the adapter afterwards.
	 */
	private ArrayList<CustomListItem> Items;
	
	//search_item
	ListView mSList;
	/**
	 * One slot per side-index key, holding the Items position of the first title under that key,
	 * or -1 when none; the click handler uses the clicked list position directly as the slot
	 * index.
	 */
	private int[] mnSCPos;

	//mode_select
	private static final int nMenu_Songs=	1;
	/**
	 * Like nMenu_Songs, these are values of nMode; onRead picks the MediaStore sort column from
	 * them and hides the side index outside song mode.
	 */
	private static final int nMenu_Artists=	2;
	private static final int nMenu_Albums= 	3;
	
	/**
	 * Playlist type, list name and table name come from the launching intent and are forwarded
	 * unchanged as extras on every exit; nType and strTableName are set only for type 1.
	 */
	private int nType;
	private String strListName;
	private String strTableName;
	
	//Layout
	ContentResolver mCr;	
	ListView mlvList;
	TextView mtvText;
	ImageButton mbutSong;
	ImageButton mbutArtist;
	ImageButton mbutAlbum;
	
	//etc
	private Handler mH4SC;
	/**
	 * Current list mode, starting at nMenu_Songs; the mode buttons reload the list only when this
	 * changes.
	 */
	private int nMode;
	private int nSelected;
	private int m_nfirstVisibleItem;
	
	ProgressDialog progressdlg;
	Thread m_InitThread;
	
	/**
	 * onInit must run before the adapter is built, because it creates Items, finds mlvList and
	 * opens the mDBManager that the adapter receives along with the table name.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		
		mDBManager= null;
		
		nType=0;
		strListName="";
		strTableName="";
		
		mH4SC=null;
		nMode=nMenu_Songs;
		nSelected=-1;
		m_nfirstVisibleItem=0;
		
		progressdlg= null;
		m_InitThread= null;
		
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.add_audio);
		onInit(getApplicationContext());
		
		if(Adapter!= null) {
			Adapter.clear();
		}
		Adapter= null;
		Adapter= new CustomListAdapter_Button(mContext, R.layout.add_item, Items);
		Adapter.onInit(mDBManager, strTableName);
		// mtvText is shown in place of the list while the adapter holds no rows.
		mlvList.setEmptyView(mtvText);
		mlvList.setAdapter(Adapter);
		
		// The key set depends on the display language name: the Korean set has 14 initial
		// consonants and six Latin letters, the other has 21 Latin letters. Both end with "#",
		// giving 21 or 22 entries whose order matches the mnSCPos slots onRead fills.
		String strLan= Locale.getDefault().getDisplayLanguage();
		Log.d("Mz_test", strLan);
		ArrayList<String> AListSC= new ArrayList<String>();
		
		if( strLan.compareTo("한국어")== 0) {
			AListSC.add("ㄱ");
			AListSC.add("ㄴ");
			AListSC.add("ㄷ");
			AListSC.add("ㄹ");
			AListSC.add("ㅁ");
			AListSC.add("ㅂ");
			AListSC.add("ㅅ");
			AListSC.add("ㅇ");
			AListSC.add("ㅈ");
			AListSC.add("ㅊ");
			AListSC.add("ㅋ");
			AListSC.add("ㅌ");
			AListSC.add("ㅍ");
			AListSC.add("ㅎ");
			AListSC.add("A");
			AListSC.add("F");
			AListSC.add("J");
			AListSC.add("O");
			AListSC.add("S");
			AListSC.add("Z");
		} else{
			AListSC.add("A");
			AListSC.add("B");
			AListSC.add("C");
			AListSC.add("D");
			AListSC.add("F");
			AListSC.add("G");
			AListSC.add("H");
			AListSC.add("I");
			AListSC.add("K");
			AListSC.add("L");
			AListSC.add("M");
			AListSC.add("N");
			AListSC.add("P");
			AListSC.add("Q");
			AListSC.add("R");
			AListSC.add("S");
			AListSC.add("U");
			AListSC.add("V");
			AListSC.add("W");
			AListSC.add("X");
			AListSC.add("Z");
		}
		// "#" is the last key and maps to the digit slot, 20 in the Korean set and 21 otherwise.
		AListSC.add("#");
		
		SCAdapter AdapterSC= new SCAdapter(mContext, R.layout.search_fc, AListSC);
		mSList.setAdapter(AdapterSC);
		
		OnItemClickListener SItemClickListener= new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The item text is read before the position check, and position indexes mnSCPos
				// with no conversion, so key order here and slot numbers in onRead must stay in
				// step.
				String strItemName= ((Adapter)parent.getAdapter()).getItem(position).toString();
				
				if( position== -1) {
				} else {
					mSList.clearChoices();
	            	// A slot left at -1 means no title starts with that key; the list then stays
	            	// put, but the keyword message still shows.
	            	if( mnSCPos[position] > -1) {
	            		mlvList.setSelection(mnSCPos[position]);
	            	}

					if( strItemName.compareTo("#")== 0) {
						strItemName= "Num.";
					}
					
					MzServerApp MzApp= (MzServerApp)getApplicationContext();
					if( MzApp!= null) {
						MzApp.ShowMsg("Keyword: "+ strItemName, Toast.LENGTH_LONG);
					}
				}
			}
		};
		mSList.setOnItemClickListener(SItemClickListener);
		
		// Scanner broadcasts carry a file URI, and a filter with no data scheme only matches
		// intents without data, so addDataScheme("file") is needed for brMS to fire. It is
		// unregistered in onDestroy.
		IntentFilter intentFilter4MS= new IntentFilter(Intent.ACTION_MEDIA_SCANNER_STARTED);
		intentFilter4MS.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
		intentFilter4MS.addDataScheme("file");
		registerReceiver(brMS, intentFilter4MS);
	}

	/**
	 * Rebuilds the list every time the screen returns, so MediaStore or playlist table changes
	 * since the last visit show up; onInit is rerun only when the database is not open.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		if( Items!= null) {
			Items.clear();
		}
		if( mDBManager== null) {
			onInit(getApplicationContext());
		}
		onRead();
		Adapter.notifyDataSetChanged();
	}

	/**
	 * Teardown order: stop broadcasts, stop the init thread if alive, drop view drawables, empty
	 * the cache directory, and close the database last.
	 */
	@Override
	protected void onDestroy() {
		if( brMS!= null) {
			unregisterReceiver(brMS);
		}
		if( m_InitThread!= null) {
			if( m_InitThread.isAlive()== true) {
				m_InitThread.interrupt();
				m_InitThread.destroy();
			}
		}
		m_InitThread= null;
		recursiveRecycle(getWindow().getDecorView());
		clearApplicationCache(null);
		if( mDBManager!= null) {
			mDBManager.close();
		}
		mDBManager= null;
		System.gc();
		super.onDestroy();
	}
	
	/**
	 * Back goes explicitly to the edit screen with the same extras and finishes this activity
	 * rather than popping the back stack.
	 */
	@Override
	public void onBackPressed() {
		Intent intent= new Intent(Add_Audio_Activity.this, Edit_Audio_Activity.class);
		intent.putExtra("type", nType);
		intent.putExtra("list_name", strListName);
		intent.putExtra("table_name", strTableName);	
		
		startActivity(intent);
		finish();
	}
	
	private final BroadcastReceiver brMS= new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A scan starting shows the pl_msg5 string and returns to the edit screen with the
			// current extras, closing this one; a finished scan is ignored.
			if( intent.getAction().equals("android.intent.action.MEDIA_SCANNER_STARTED")== true ) {

				MzServerApp MzApp= (MzServerApp)getApplicationContext();
				MzApp.ShowMsg(getApplicationContext().getString(R.string.pl_msg5), Toast.LENGTH_LONG);
				
				Intent intentA= new Intent(Add_Audio_Activity.this, Edit_Audio_Activity.class);
				intentA.putExtra("type", nType);
				intentA.putExtra("list_name", strListName);
				intentA.putExtra("table_name", strTableName);
				startActivity(intentA);	
				finish();
				
			} else if( intent.getAction().equals("android.intent.action.MEDIA_SCANNER_FINISHED")== true ) {
				// nothing...
			}
		}
	};
	
	/**
	 * This handler writes nothing to the database itself; it shows the pl_done string and returns
	 * to the edit screen with the current extras.
	 */
	public OnClickListener mDoneClickListener= new OnClickListener() {
		@Override
		public void onClick(View v) {
			MzServerApp MzApp= (MzServerApp)getApplicationContext();
			if( MzApp!= null) {
				MzApp.ShowMsg(getResources().getString(R.string.pl_done), Toast.LENGTH_LONG);
			}
			
			Intent intent= new Intent(Add_Audio_Activity.this, Edit_Audio_Activity.class);
			intent.putExtra("type", nType);
			intent.putExtra("list_name", strListName);
			intent.putExtra("table_name", strTableName);
			startActivity(intent);
			finish();
		}
	};
	
	public OnClickListener mMovDirClickListener= new OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intentD= new Intent(Add_Audio_Activity.this, Add_AudioDir_Activity.class);
			intentD.putExtra("type", nType);
			intentD.putExtra("list_name", strListName);
			intentD.putExtra("table_name", strTableName);						
			
			// The folder browser starts at /storage when listFiles returns an array, meaning the
			// directory exists and can be listed; otherwise it starts at /mnt.
			File f= new File("/storage");
	        File[] files= f.listFiles();
	        if( files!= null) {
	        	intentD.putExtra("e_path", f.getPath());
	        }
	        else {
	        	intentD.putExtra("e_path", "/mnt");
	        }
	        
			startActivity(intentD);
			finish();
		}
	};
    
	/**
	 * Each mode button clears all three selected states and selects itself, then reloads only when
	 * the mode actually changes, so pressing the active button again keeps the current list.
	 */
	public OnClickListener mSongClickListener= new OnClickListener() {
		@Override
		public void onClick(View v) {
			mbutSong.setSelected(false);
			mbutArtist.setSelected(false);
			mbutAlbum.setSelected(false);
			mbutSong.setSelected(true);
			
			if( nMode!= nMenu_Songs) {
				nMode= nMenu_Songs;
				
				Items.clear();
				// The database is reopened first if needed, since onRead queries mDBManager for
				// the paths already in the table.
				if( mDBManager== null) {
					onInit(getApplicationContext());
				}
				onRead();
				Adapter.notifyDataSetChanged();
			}
		}
	};
	/**
	 * Same flow as the song button, with artist sort order.
	 */
	public OnClickListener mArtistClickListener= new OnClickListener() {
		@Override
		public void onClick(View v) {
			mbutSong.setSelected(false);
			mbutArtist.setSelected(false);
			mbutAlbum.setSelected(false);
			mbutArtist.setSelected(true);
			
			if( nMode!= nMenu_Artists) {
				nMode= nMenu_Artists;
				
				Items.clear();
				if( mDBManager== null) {
					onInit(getApplicationContext());
				}
				onRead();
				Adapter.notifyDataSetChanged();
			}
		}
	};	
	public OnClickListener mAlbumClickListener= new OnClickListener() {
		@Override
		public void onClick(View v) {
			mbutSong.setSelected(false);
			mbutArtist.setSelected(false);
			mbutAlbum.setSelected(false);
			mbutAlbum.setSelected(true);
			
			if( nMode!= nMenu_Albums) {
				nMode= nMenu_Albums;
				
				Items.clear();
				if( mDBManager== null) {
					onInit(getApplicationContext());
				}
				onRead();
				Adapter.notifyDataSetChanged();
			}
		}
	};
	
	/**
	 * Binds views and listeners, reads the intent extras and, for type 1 only, opens the database
	 * and ensures the playlist table exists. Any open database is closed first. Returns false when
	 * a required view is missing, the intent is null or the type is not 1, and mDBManager then
	 * stays null.
	 */
	public boolean onInit(Context context) {
		
		mlvList= null;
		mtvText= null;
		mbutSong= null;
		mbutArtist= null;
		mbutAlbum= null;
		
		mSList= null;
		
		Items= null;
		
		if( mDBManager!= null) {
			mDBManager.close();
		}
		mDBManager= null;
		
		mContext= context;
		
		mlvList= (ListView)findViewById(R.id.add_audio_listView_Addlist);
		mtvText= (TextView)findViewById(R.id.add_audio_textView_EmptyView);
		ImageButton butDone= (ImageButton)findViewById(R.id.add_audio_imageButton_Done);
        ImageButton butMovDir= (ImageButton)findViewById(R.id.add_audio_imageButton_Dir);
        
		mbutSong= (ImageButton)findViewById(R.id.add_audio_imageButton_Song);
		mbutArtist= (ImageButton)findViewById(R.id.add_audio_imageButton_Artist);
		mbutAlbum= (ImageButton)findViewById(R.id.add_audio_imageButton_Album);

		mSList= (ListView)findViewById(R.id.add_audio_search_Addlist);
		
		// Posting ra4SC 1 ms after init hides the side index right after start; the same runnable
		// is the hide task the scroll listener re-posts.
		mH4SC= new Handler();
		final Runnable ra4SC= new Runnable() {
    		@Override
	    	public void run() {
    			if( mSList.getVisibility()== View.VISIBLE) {
    				mSList.setVisibility(View.INVISIBLE);
    			}
	    	}
		};
		mH4SC.postDelayed(ra4SC, 1);
		
		mlvList.setOnScrollListener(new OnScrollListener() {			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {		
				if( nMode== nMenu_Songs) {
        			// State 2 is AbsListView's fling state. A fling in song mode shows the side
        			// index and restarts the hide timer, removing any pending hide first, so the
        			// index disappears 1700 ms after the last fling, not the first.
        			if (scrollState == 2) { // 스크롤을 했다면
        		    	mSList.setVisibility(View.VISIBLE);
		    			
		    			if( mH4SC!= null)
		    			{
		    				mH4SC.removeCallbacks(ra4SC);
		    			}
		    			mH4SC.postDelayed(ra4SC, 1700);
        			}
        		}
			}
			@Override
			public void onScroll(AbsListView arg0, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if( nMode== nMenu_Songs) {
        			// Stores the first visible row only when it moved more than one row from the
        			// stored value.
        			if( Math.abs(m_nfirstVisibleItem-firstVisibleItem)> 1)
        			{
        				m_nfirstVisibleItem= firstVisibleItem;
        			}
        		}
			}
		});
  
        // Listeners, Items and the database are set up only when every one of these views was
        // found.
        if( mlvList!= null && mtvText!= null && butDone!= null
        											&& mbutSong!= null
        											&& mbutArtist!= null
        											&& mbutAlbum!= null) {

        	butDone.setOnClickListener(mDoneClickListener);
        	
        	mbutSong.setOnClickListener(mSongClickListener);
        	mbutArtist.setOnClickListener(mArtistClickListener);
        	mbutAlbum.setOnClickListener(mAlbumClickListener);
        	mbutSong.setSelected(false);
        	mbutArtist.setSelected(false);
        	mbutAlbum.setSelected(false);
        	mbutSong.setSelected(true);

	        Items= new ArrayList<CustomListItem>();
	        mCr= getContentResolver();
	        
	        Intent intent= getIntent();
	        if( intent== null)
	        	return false;
	        // Local nType and strTableName shadow the fields; the fields are assigned only inside
	        // the type 1 branch, so other types leave the values onCreate set.
	        int nType= intent.getIntExtra("type", 0);
	        strListName= intent.getStringExtra("list_name");
	        String strTableName= intent.getStringExtra("table_name");
	        
	        butMovDir.setOnClickListener(mMovDirClickListener);
	        
	        if( nType== 1) {
	        	// The table name from the intent sits inside backticks; IF NOT EXISTS lets this
	        	// run on every reopen, and the same text is also handed to the DatabaseManager
	        	// constructor.
	        	String strQuery= "CREATE TABLE IF NOT EXISTS `"+ strTableName+ "` (`idx` INTEGER PRIMARY KEY AUTOINCREMENT, `number` INTEGER, `display_name` TEXT, `info1` TEXT, `info2` TEXT, `info3` TEXT, `info4` TEXT, `info5` TEXT, `path` TEXT, `size` INTEGER)";
	        	this.nType= nType;
	        	mDBManager= new DatabaseManager(context, "mediadongle.sqlite", 1, strQuery);
				mDBManager.open();
				mDBManager.execSQL(strQuery);
	        	this.strTableName= strTableName;
	        }
	        else {
	        	return false;
	        }
	        
        } else {
        	return false;
        }
        
		return true;
	}
	
	/**
	 * True when the first char lies in the precomposed Hangul syllable block from 0xAC00 to
	 * 0xD7A3; src must be non-empty because charAt(0) is read.
	 */
	public boolean isKorean(String src) {
        char comval;
        char HANGUL_BEGIN_UNICODE= 0xAC00;	// 가
        char HANGUL_LAST_UNICODE= 0xD7A3;	// 힣
        comval= src.charAt(0);
        return HANGUL_BEGIN_UNICODE <= comval && comval <= HANGUL_LAST_UNICODE;
	}
	
	/**
	 * Returns the initial consonant of a precomposed syllable as a one-char string. Each initial
	 * covers 588 consecutive syllables, so the offset from 0xAC00 divided by 588 picks the table
	 * entry: a char at 0xAC00+600 gives 600/588 = 1, the second entry. The last syllable, 0xD7A3,
	 * gives 11171/588 = 18, the final entry, so input must pass isKorean.
	 */
	public String DivKorCho(String src) {
        char HANGUL_BEGIN_UNICODE= 0xAC00;	// 가
        char HANGUL_BASE_UNIT= 588;			// 한 초성당 글자수
        char[] CHOSUNG_LIST= {
        		0x3131, 0x3132, 0x3134, 0x3137, 0x3138,
        		0x3139, 0x3141, 0x3142, 0x3143, 0x3145,
        		0x3146, 0x3147, 0x3148, 0x3149, 0x314a,	
        		0x314b, 0x314c, 0x314d, 0x314e			
        };
        char comval= src.charAt(0);
        int hanBegin= (comval- HANGUL_BEGIN_UNICODE);
        int index= (hanBegin / HANGUL_BASE_UNIT);	
        return String.valueOf(CHOSUNG_LIST[index]);	
	}
	
	//db//list/main
	public boolean onRead() {
		// Appends one CustomListItem per MediaStore audio row to Items, marks rows already in the
		// table and fills mnSCPos. Returns false if a query fails, a needed column is missing or
		// no row exists; callers clear Items beforehand.
		boolean bSC;
		
		// 22 slots, the size of the longer key list, each starting at -1.
		mnSCPos= new int[22];
		for( int i= 0; i< mnSCPos.length; i++) {
			mnSCPos[i]= -1;
		}
		
		String strQuery;
		String[] strPaths= null;
		String[] whereArgs;
		Cursor cursor= null;
		
		// Counts the distinct paths already in the table through a subquery aliased T1, so
		// strPaths can be sized before those paths are read.
		strQuery= "(SELECT `path` FROM `"+ strTableName+ "` GROUP BY `path`) T1";
		int nCount= mDBManager.onCount(strQuery, "");
		if( nCount> 0) {
			strPaths= new String[nCount];
			strQuery= "SELECT `path` FROM '"+ strTableName+ "' GROUP BY `path`";
			cursor= mDBManager.onSelect(strQuery);
			
			if( cursor== null)
				return false;
			if( cursor.moveToFirst()!= true)
				return false;
			
			int nColumnIdx;
			String strInfo1;
			int i= 0;
			while( cursor.isAfterLast()!= true) {
				nColumnIdx= cursor.getColumnIndex("path");
				if( nColumnIdx< 0) {
					if( strPaths!= null) {
						Arrays.fill( strPaths, null);
					}
					cursor.close();
					return false;
				}
				strInfo1= cursor.getString(nColumnIdx);
				strPaths[i]= strInfo1;
				cursor.moveToNext();
				i++;
			}
			cursor.close();
		}
		
		// The LIKE pattern becomes %/media/audio/%, so any file whose _data path contains
		// /media/audio/ anywhere is left out.
		String strpath= "%/media/audio/";
		whereArgs= new String[1];
		whereArgs[0]= strpath+ '%';
		Uri uri;

		uri= MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
				
		// Only the sort column differs between modes; artist and album modes also hide the side
		// index, whose positions only match the title order of song mode.
		if( nMode== nMenu_Songs) {
			cursor= mCr.query(uri, null, "_data NOT LIKE ? ", whereArgs, MediaStore.Audio.Media.TITLE);
		}
		else if( nMode== nMenu_Artists) {
			if( mSList.getVisibility()== View.VISIBLE) {
				mSList.setVisibility(View.INVISIBLE);
			}
		
			cursor= mCr.query(uri, null, "_data NOT LIKE ? ", whereArgs, MediaStore.Audio.Artists.ARTIST);
		}
		else if( nMode== nMenu_Albums) {
			if( mSList.getVisibility()== View.VISIBLE) {
				mSList.setVisibility(View.INVISIBLE);
			}
		
			cursor= mCr.query(uri, null, "_data NOT LIKE ? ", whereArgs, MediaStore.Audio.Media.ALBUM);
		}
		else {
			if( strPaths!= null) {
				Arrays.fill( strPaths, null);
			}
			return false;
		}
		
		if( cursor== null) {
			return false;
		}
		
		int nColumnIdx;
		if( cursor.moveToFirst()== true) {
			while( cursor.isAfterLast()!= true) {
				long nSize= -1;
				String strInfo1, strInfo2, strInfo3, strInfo4;
				String strDisplayName, strTempTitle, strPath;
			
				// Every column read below except TITLE is required: a missing one clears strPaths,
				// closes the cursor and returns false, abandoning the remaining rows.
				nColumnIdx= cursor.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME);
				if( nColumnIdx< 0) {
					if( strPaths!= null) {
						Arrays.fill( strPaths, null);
					}
					cursor.close();
					return false;
				}
				strDisplayName= cursor.getString(nColumnIdx);
				
				nColumnIdx= cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST);
				if( nColumnIdx< 0) {
					if( strPaths!= null) {
						Arrays.fill( strPaths, null);
					}
					cursor.close();
					return false;
				}
				strInfo1= cursor.getString(nColumnIdx);
				
				nColumnIdx= cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM);
				if( nColumnIdx< 0) {
					if( strPaths!= null) {
						Arrays.fill( strPaths, null);
					}
					cursor.close();
					return false;
				}
				strInfo2= cursor.getString(nColumnIdx);
				
				nColumnIdx= cursor.getColumnIndex(MediaStore.Audio.Media._ID);
				if( nColumnIdx< 0) {
					if( strPaths!= null) {
						Arrays.fill( strPaths, null);
					}
					cursor.close();
					return false;
				}
				strInfo3= cursor.getString(nColumnIdx);
				
				nColumnIdx= cursor.getColumnIndex(MediaStore.Audio.Media.MIME_TYPE);
				if( nColumnIdx< 0) {
					if( strPaths!= null) {
						Arrays.fill( strPaths, null);
					}
					cursor.close();
					return false;
				}
				strInfo4= cursor.getString(nColumnIdx);
				
				nColumnIdx= cursor.getColumnIndex(MediaStore.Audio.Media.TITLE);
				// Without a TITLE column the display name is used and strPaths is dropped, so no
				// row gets marked as already in the table; a null or empty title also falls back
				// to the display name.
				if( nColumnIdx< 0) {
					if( strPaths!= null) {
						Arrays.fill( strPaths, null);
					}
					strPaths= null;
					strTempTitle= strDisplayName;
				} else {
					strTempTitle= cursor.getString(nColumnIdx);
		        	if( strTempTitle != null) {
		        		if( strTempTitle.length() <= 0) {
		        			strTempTitle= strDisplayName;
		        		}
		        	} else {
        				strTempTitle= strDisplayName;
		        	}
				}
				
				nColumnIdx= cursor.getColumnIndex(MediaStore.Audio.Media.DATA);
				if( nColumnIdx< 0) {
					if( strPaths!= null) {
						Arrays.fill( strPaths, null);
					}
					cursor.close();
					return false;
				}
				strPath= cursor.getString(nColumnIdx);
				
				nColumnIdx= cursor.getColumnIndex(MediaStore.Audio.Media.SIZE);
				if( nColumnIdx< 0) {
					if( strPaths!= null) {
						Arrays.fill( strPaths, null);
					}
					cursor.close();
					return false;
				}				
				nSize= cursor.getLong(nColumnIdx);
				
				//strTempTitle: KOR-ENG 처리
				String strSC= strTempTitle.substring(0, 1);
				
				// Only the first char of the title is classified; bSC follows the same
				// display-language test onCreate used to build the key set, so slots line up with
				// the keys shown.
				bSC= false;
				if( Locale.getDefault().getDisplayLanguage().compareTo("한국어")== 0) {
					bSC= true;
				}
				
				if( bSC== true) {
					// Each branch fires only while its slot is still -1, so a slot keeps the
					// position of the first matching item. Example: if item 5 is the first title
					// starting with a digit, slot 20 becomes 5, and later digit titles run through
					// the chain without setting anything.
					if( mnSCPos[20]== -1 &&
						( strSC.compareTo("0")== 0
							|| strSC.compareTo("1")== 0
							|| strSC.compareTo("2")== 0
							|| strSC.compareTo("3")== 0
							|| strSC.compareTo("4")== 0
							|| strSC.compareTo("5")== 0
							|| strSC.compareTo("6")== 0
							|| strSC.compareTo("7")== 0
							|| strSC.compareTo("8")== 0
							|| strSC.compareTo("9")== 0)) {
						mnSCPos[20]= Items.size();
					}
					else if( mnSCPos[14]== -1
								&& ( strSC.compareTo("A")== 0
										|| strSC.compareTo("a")== 0)) {
						mnSCPos[14]= Items.size();
					}
					else if( mnSCPos[15]== -1
								&& ( strSC.compareTo("F")== 0
										|| strSC.compareTo("f")== 0)) {
						mnSCPos[15]= Items.size();
					}
					else if( mnSCPos[16]== -1
								&& ( strSC.compareTo("J")== 0
										|| strSC.compareTo("j")== 0)) {
						mnSCPos[16]= Items.size();
					}
					else if( mnSCPos[17]== -1
								&& ( strSC.compareTo("O")== 0
										|| strSC.compareTo("o")== 0)) {
						mnSCPos[17]= Items.size();
					}
					else if( mnSCPos[18]== -1
								&& ( strSC.compareTo("S")== 0
										|| strSC.compareTo("s")== 0)) {
						mnSCPos[18]= Items.size();
					}
					else if( mnSCPos[19]== -1
								&& ( strSC.compareTo("Z")== 0
										|| strSC.compareTo("z")== 0)) {
						mnSCPos[19]= Items.size();
					}
					else if( isKorean(strSC)) {
						String strCho= DivKorCho(strSC);
					
						if( mnSCPos[0]== -1 && strCho.compareTo("ㄱ")== 0) {
							mnSCPos[0]= Items.size();
						}
						if( mnSCPos[1]== -1 && strCho.compareTo("ㄴ")== 0) {
							mnSCPos[1]= Items.size();
						}
						if( mnSCPos[2]== -1 && strCho.compareTo("ㄷ")== 0) {
							mnSCPos[2]= Items.size();
						}
						if( mnSCPos[3]== -1 && strCho.compareTo("ㄹ")== 0) {
							mnSCPos[3]= Items.size();
						}
						if( mnSCPos[4]== -1 && strCho.compareTo("ㅁ")== 0) {
							mnSCPos[4]= Items.size();
						}
						if( mnSCPos[5]== -1 && strCho.compareTo("ㅂ")== 0) {
							mnSCPos[5]= Items.size();
						}
						if( mnSCPos[6]== -1 && strCho.compareTo("ㅅ")== 0) {
							mnSCPos[6]= Items.size();
						}
						if( mnSCPos[7]== -1 && strCho.compareTo("ㅇ")== 0) {
							mnSCPos[7]= Items.size();
						}
						if( mnSCPos[8]== -1 && strCho.compareTo("ㅈ")== 0) {
							mnSCPos[8]= Items.size();
						}
						if( mnSCPos[9]== -1 && strCho.compareTo("ㅊ")== 0) {
							mnSCPos[9]= Items.size();
						}
						if( mnSCPos[10]== -1 && strCho.compareTo("ㅋ")== 0) {
							mnSCPos[10]= Items.size();
						}
						if( mnSCPos[11]== -1 && strCho.compareTo("ㅌ")== 0) {
							mnSCPos[11]= Items.size();
						}
						if( mnSCPos[12]== -1 && strCho.compareTo("ㅍ")== 0) {
							mnSCPos[12]= Items.size();
						}
						if( mnSCPos[13]== -1 && strCho.compareTo("ㅎ")== 0) {
							mnSCPos[13]= Items.size();
						}
					}
				}
				else {
					// Outside Korean the char is lowercased first; digits go to slot 21 and the 21
					// listed letters to slots 0 to 20 in key order, while letters with no key,
					// such as e or t, set no slot.
					strSC= strSC.toLowerCase();
					
					if( mnSCPos[21]== -1 &&
						( strSC.compareTo("0")== 0
							|| strSC.compareTo("1")== 0
							|| strSC.compareTo("2")== 0
							|| strSC.compareTo("3")== 0
							|| strSC.compareTo("4")== 0
							|| strSC.compareTo("5")== 0
							|| strSC.compareTo("6")== 0
							|| strSC.compareTo("7")== 0
							|| strSC.compareTo("8")== 0
							|| strSC.compareTo("9")== 0)) {
						mnSCPos[21]= Items.size();
					}
					else if( mnSCPos[0]== -1
								&& strSC.compareTo("a")== 0) {
						mnSCPos[0]= Items.size();
					}
					else if( mnSCPos[1]== -1
								&& strSC.compareTo("b")== 0) {
						mnSCPos[1]= Items.size();
					}
					else if( mnSCPos[2]== -1
								&& strSC.compareTo("c")== 0) {
						mnSCPos[2]= Items.size();
					}
					else if( mnSCPos[3]== -1
								&& strSC.compareTo("d")== 0) {
						mnSCPos[3]= Items.size();
					}
					else if( mnSCPos[4]== -1
								&& strSC.compareTo("f")== 0) {
						mnSCPos[4]= Items.size();
					}
					else if( mnSCPos[5]== -1
								&& strSC.compareTo("g")== 0) {
						mnSCPos[5]= Items.size();
					}
					else if( mnSCPos[6]== -1
								&& strSC.compareTo("h")== 0) {
						mnSCPos[6]= Items.size();
					}
					else if( mnSCPos[7]== -1
								&& strSC.compareTo("i")== 0) {
						mnSCPos[7]= Items.size();
					}
					else if( mnSCPos[8]== -1
								&& strSC.compareTo("k")== 0) {
						mnSCPos[8]= Items.size();
					}
					else if( mnSCPos[9]== -1
								&& strSC.compareTo("l")== 0) {
						mnSCPos[9]= Items.size();
					}
					else if( mnSCPos[10]== -1
								&& strSC.compareTo("m")== 0) {
						mnSCPos[10]= Items.size();
					}
					else if( mnSCPos[11]== -1
								&& strSC.compareTo("n")== 0) {
						mnSCPos[11]= Items.size();
					}
					else if( mnSCPos[12]== -1
								&& strSC.compareTo("p")== 0) {
						mnSCPos[12]= Items.size();
					}
					else if( mnSCPos[13]== -1
								&& strSC.compareTo("q")== 0) {
						mnSCPos[13]= Items.size();
					}
					else if( mnSCPos[14]== -1
								&& strSC.compareTo("r")== 0) {
						mnSCPos[14]= Items.size();
					}
					else if( mnSCPos[15]== -1
								&& strSC.compareTo("s")== 0) {
						mnSCPos[15]= Items.size();
					}
					else if( mnSCPos[16]== -1
								&& strSC.compareTo("u")== 0) {
						mnSCPos[16]= Items.size();
					}
					else if( mnSCPos[17]== -1
								&& strSC.compareTo("v")== 0) {
						mnSCPos[17]= Items.size();
					}
					else if( mnSCPos[18]== -1
								&& strSC.compareTo("w")== 0) {
						mnSCPos[18]= Items.size();
					}
					else if( mnSCPos[19]== -1
								&& strSC.compareTo("x")== 0) {
						mnSCPos[19]= Items.size();
					}
					else if( mnSCPos[20]== -1
								&& strSC.compareTo("z")== 0) {
						mnSCPos[20]= Items.size();
					}
				}

				// The item is marked selected when its MediaStore path equals one of the table's
				// paths, found by a linear search over strPaths for each row.
				CustomListItem Item= new CustomListItem(0, strTempTitle, strInfo1, strInfo2, strInfo3, strInfo4, strDisplayName, strPath, nSize, "");
				if( strPaths!= null) {
					int nLength= strPaths.length;
					for( int i= 0; i< nLength; i++) {
						if( strPaths[i].equals(strPath)) {
							Item.setSelected(true);
							break;
						}
					}
				}
				Items.add(Item);
				cursor.moveToNext();
			}
			cursor.close();
		}
		else {
			if( strPaths!= null) {
				Arrays.fill( strPaths, null);
			}
			cursor.close();
			return false;
		}
		
		if( strPaths!= null) {
			Arrays.fill( strPaths, null);
		}
		return true;
	}

	//memory
	public static void recursiveRecycle(View root) {
		// Walks the view tree depth first, clearing background and image drawables. Children are
		// removed from every ViewGroup except AdapterView, whose removeAllViews throws
		// UnsupportedOperationException.
		if (root!= null) {
			root.setBackgroundDrawable(null);
			if (root instanceof ViewGroup) {
				ViewGroup group= (ViewGroup) root;
				int count= group.getChildCount();
				for (int i = 0; i < count; i++) {
					recursiveRecycle(group.getChildAt(i));
				}
				if (!(root instanceof AdapterView))
					group.removeAllViews();
			}
			if (root instanceof ImageView) {
				((ImageView)root).setImageDrawable(null);
			}
		}
	}
	
	/**
	 * Deletes every file under the cache directory, recursing into subdirectories, which
	 * themselves remain. Any exception, including a null array from listFiles, ends that level
	 * silently.
	 */
	private void clearApplicationCache(File dir) {
		if (dir == null)
			dir = getCacheDir();
		if (dir == null)
			return;
		
		File[] children = dir.listFiles();
		try {
			for (int i = 0; i < children.length; i++) {
				if (children[i].isDirectory()) {
					clearApplicationCache(children[i]);
				} else {
					children[i].delete();
				}
			}
		} catch (Exception e) {			
		}
	}
}
