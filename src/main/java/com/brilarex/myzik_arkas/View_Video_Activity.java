/*
 * Shows a list of videos and lets the user open, edit, empty or delete it. The rows come either
 * from a SQLite table named by the launching intent or, for one special list name, from the newest
 * MediaStore videos. onCreate calls onInit to bind the views and open the database, then builds an
 * adapter over the shared Items list. Each onResume stops the thumbnail worker, clears Items and
 * refills it through GetLPL or onRead. Both loaders update the footer count and start a new
 * ProgressThread half a second later; it fetches micro thumbnails for mp4 items and messages
 * mHandlerV so the UI thread redraws the list.
 */
package com.brilarex.myzik_arkas;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.text.Normalizer;
import java.util.ArrayList;

public class View_Video_Activity extends Activity {

	/**
	 * ProgressThread declares its own copies of these state values, and the worker code uses
	 * those.
	 */
	static final int STATE_DONE = 0;
	static final int STATE_RUNNING = 1;
	static final int STATE_STOP = 2;

	Context mContext = null;
	public DatabaseManager mDBManager = null;
	/**
	 * Used as showDialog ids and matched in onCreateDialog; only Empty and Delete are wired to
	 * buttons.
	 */
	private static final int nMenu_Edit = 1;
	private static final int nMenu_Empty = 2;
	private static final int nMenu_Delete = 3;
	private Cursor mCursor = null;
	/**
	 * Shared by the UI thread and ProgressThread; onInit creates it only when all required views
	 * are found, so otherwise it stays null.
	 */
	private ArrayList<CustomListItem> Items = null;
	private CustomViewVideoAdapter Adapter = null;
	ContentResolver mCr= null;
	
	LinearLayout L4Btn = null;
	RelativeLayout RL4BG = null;
	/**
	 * nType, strListName and strTableName are copied from the intent only when its type is 3;
	 * until then they keep 0 and empty strings.
	 */
	int nType = 0;
	String strListName = "";
	String strTableName = "";
	Vibrator mVib = null;
	
	// UI
	ListView mlvList = null;
	TextView mtvText = null;
	ImageButton mbutEdit = null;
	ImageButton mbutEmpty = null;
	ImageButton mbutDelete = null;
	ImageButton mbutRescan = null;
	private TextView lvf_txt = null;
	private View lvfooter = null;
	
	//thread
	ProgressThread m_Thread = null;
	
	AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// The cast goes through the ListView's adapter, which is wrapped because a footer is
			// added; the footer is not selectable, so clicks only come from real items.
			CustomListItem Item = (CustomListItem) ((Adapter)parent.getAdapter()).getItem(position);
			
			Item.getDisplayName();
			
			Intent it = new Intent(Intent.ACTION_VIEW);
			Uri uri = Uri.parse("file://" + Item.getPath());
	    	it.setDataAndType(uri, Item.getInfo4());
	    	startActivity(it);
		}
	};
	
	public View.OnClickListener mEditClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v) {
			MzServerApp myapp = (MzServerApp)mContext.getApplicationContext();
			
			// Passes the same three extras that onInit reads, so the edit screen works on the same
			// table.
			Intent intent = new Intent(View_Video_Activity.this, Edit_Video_Activity.class);
			intent.putExtra("type", nType);
			intent.putExtra("list_name", strListName);
			intent.putExtra("table_name", strTableName);
			startActivity(intent);
		}		
	};
	
	public View.OnClickListener mEmptyClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v) {
			// showDialog caches dialogs by id; each button handler calls removeDialog, so every
			// show builds the dialog afresh.
			showDialog(nMenu_Empty);
		}
	};
	
	public View.OnClickListener mDeleteClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v) {
			showDialog(nMenu_Delete);
		}
	};
	  
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.view_video);
		// Must run before the adapter is built, because it creates Items and opens mDBManager,
		// both of which the adapter receives.
		onInit(getApplicationContext());

		Adapter = new CustomViewVideoAdapter(mContext, R.layout.view_video_item, Items);
		Adapter.onInit(mDBManager, strTableName);
		
		mlvList.setEmptyView(mtvText);
		lvfooter = getLayoutInflater().inflate(R.layout.lvfooter,null,false);
		lvf_txt = (TextView)lvfooter.findViewById(R.id.lvf_txt);
		// The footer is added before setAdapter and is not selectable; the loaders fill in its
		// count text later.
		mlvList.addFooterView(lvfooter,null,false);
		
		mlvList.setAdapter(Adapter);
		mlvList.setOnItemClickListener(mItemClickListener);	
	
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// The thumbnail worker reads Items, so it is stopped before the list is cleared.
		if(m_Thread != null)
		{
			// setStateType does nothing once the worker has reached STATE_DONE, so it is also
			// interrupted; join waits with no timeout.
			m_Thread.setStateType(ProgressThread.STATE_STOP);
			m_Thread.interrupt();
			try{
				m_Thread.join();
			}catch(InterruptedException e) {
				e.printStackTrace();
			}
		}
		
		if(Items != null) Items.clear();
		
		// onInit leaves mDBManager null when the intent type is not 3, so it is tried again here.
		if(mDBManager == null) onInit(getApplicationContext());
		// An exact match with the lpl_name3 string selects the MediaStore list, hides the buttons
		// and loads through GetLPL; any other name reads the table through onRead.
		if(strListName.compareTo(mContext.getResources().getString(R.string.lpl_name3)) == 0)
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
				
		Adapter.notifyDataSetChanged();
		
	}

	@Override
	protected void onDestroy() {
		if(m_Thread != null)
		{
			boolean bDestroy = true;
			// Only a live worker enters the loop. join(1000) returns after at most one second, and
			// the loop ends then even if the worker is still running.
			if(m_Thread.isAlive() == true) bDestroy = false;
			while(bDestroy == false)
			{
				m_Thread.interrupt();
				m_Thread.setStateType(ProgressThread.STATE_STOP);
				try{
					m_Thread.join(1000);
					bDestroy = true;
				}catch(InterruptedException e) {
					e.printStackTrace();  
					m_Thread.stop();  			
					m_Thread.destroy();
				}
			}
		}
		m_Thread = null;
		
		// Drops backgrounds, image drawables and child views of the whole window so the bitmaps
		// they hold can be freed.
		recursiveRecycle(getWindow().getDecorView());
		// Passing null makes it start from getCacheDir().
		clearApplicationCache(null);
		super.onDestroy();
		if(mDBManager != null) mDBManager.close();
		mDBManager = null;
		System.gc();
	}
	
	
	@Override
	protected Dialog onCreateDialog(int id) {
		LayoutInflater.from(mContext);
		
		AlertDialog DeleteDialog = null;
		
		switch(id) {
			//Empty
			case nMenu_Empty:
			{
				// The negative button (set_confirm_txt4) performs the empty; the positive one
				// (set_confirm_txt3) only closes the dialog.
				AlertDialog.Builder emptybuilder = new AlertDialog.Builder(this)
				.setMessage(getResources().getString(R.string.list_msg2))
				.setNegativeButton(getResources().getString(R.string.set_confirm_txt4),new DialogInterface.OnClickListener()  {
					public void onClick(DialogInterface dialog, int which) {	
						
						//delete dadabase
						String query = "DROP TABLE IF EXISTS " + quoteLiteral(strTableName);
						if(mDBManager.execSQL(query) == false)
						{
							//MSG
							MzServerApp myapp = (MzServerApp)mContext.getApplicationContext();
							myapp.ShowMsg("Error", 1);
						}
						
						//create
						if(nType == 3)
							query = "CREATE TABLE IF NOT EXISTS " + quoteIdentifier(strTableName) + 
									" (`idx` INTEGER PRIMARY KEY AUTOINCREMENT, `number` INTEGER, `display_name` TEXT, " + //2
									"`info1` TEXT, `info2` TEXT, `info3` TEXT, " + //5
									"`info4` TEXT, `info5` TEXT, `path` TEXT, `size` INTEGER, `thumb_path` TEXT)"; //5
						else
							query = "";
						if(mDBManager.execSQL(query) == false)
						{
							//MSG
							MzServerApp myapp = (MzServerApp)mContext.getApplicationContext();
							myapp.ShowMsg("Error", 1);
						}
						removeDialog(nMenu_Empty);
						
						// The activity finishes even when a statement failed, after the error
						// message.
						finish();						
					}  
				})
				.setPositiveButton(getResources().getString(R.string.set_confirm_txt3),new DialogInterface.OnClickListener()  {
					public void onClick(DialogInterface dialog, int which) {	    			
						removeDialog(nMenu_Empty);				               
					}  
				});
				DeleteDialog = emptybuilder.create();
				// Not cancelable, so the back key cannot dismiss it; the user must press one of
				// the two buttons, and each button calls removeDialog.
				DeleteDialog.setCancelable(false);
			}
			break;
			//Delete
			case nMenu_Delete:
			{
				AlertDialog.Builder deletebuilder = new AlertDialog.Builder(this)
				.setMessage(getResources().getString(R.string.list_msg3))
				.setNegativeButton(getResources().getString(R.string.set_confirm_txt4),new DialogInterface.OnClickListener()  {
					public void onClick(DialogInterface dialog, int which) {		
						//delete dadabase
						String query = "DROP TABLE IF EXISTS " + quoteLiteral(strTableName);
						if(mDBManager.execSQL(query) == false)
						{
							//MSG
							MzServerApp myapp = (MzServerApp)mContext.getApplicationContext();
							myapp.ShowMsg("Error", 1);
							removeDialog(nMenu_Delete);
							finish();	
						}
						else
						{
							// After the drop, the playlist rows are counted. Only a positive count
							// leads to deleting the entry whose contents equals the table name and
							// whose type equals nType. A null cursor, an empty cursor or a zero
							// count shows "Error" instead, and every path ends in finish.
							query = "SELECT count(*) FROM `playlist`";
							
							Cursor cursor = mDBManager.onSelect(query);
							if(cursor == null)
							{
								MzServerApp myapp = (MzServerApp)mContext.getApplicationContext();
								myapp.ShowMsg("Error", 1);
								removeDialog(nMenu_Delete);
								finish();
							}
							else
							if(cursor.moveToFirst() == false)
							{
								// free Cursor!!
								cursor.close();
								MzServerApp myapp = (MzServerApp)mContext.getApplicationContext();
								myapp.ShowMsg("Error", 1);
								removeDialog(nMenu_Delete);
								finish();
							}
							else
							{
								// Information...
								int columnIdx = cursor.getColumnIndex("count(*)");
								int nTemp = cursor.getInt(columnIdx);

								// free Cursor!!
								cursor.close();
								
								if(nTemp > 0)
								{
									// delete
									query = "DELETE FROM `playlist` WHERE `contents` = " + quoteLiteral(strTableName) + " AND `type` = "+nType;
									
									if(mDBManager.execSQL(query) == false)
									{
										MzServerApp myapp = (MzServerApp)mContext.getApplicationContext();
										myapp.ShowMsg("Error", 1);	
									}
									removeDialog(nMenu_Delete);	
									finish();	
								}
								else
								{
									MzServerApp myapp = (MzServerApp)mContext.getApplicationContext();
									myapp.ShowMsg("Error", 1);
									removeDialog(nMenu_Delete);
									finish();
								}
							}
						}// else
					}  
				})
				.setPositiveButton(getResources().getString(R.string.set_confirm_txt3),new DialogInterface.OnClickListener() {  
					public void onClick(DialogInterface dialog, int which) {
						removeDialog(nMenu_Delete);
					}  
				});		
				DeleteDialog = deletebuilder.create();
				DeleteDialog.setCancelable(false);
			}//case nMenu_Delete
			break;
		}
		
		return(DeleteDialog);
	}

	/**
	 * Runs on the thread that created the activity. ProgressThread sends what 0 as a periodic
	 * refresh and what 1 once at the end; both only redraw the list.
	 */
	final Handler mHandlerV = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        	if(msg.what == 0)
        	{
        		Adapter.notifyDataSetChanged();
        	}// if 
        	else if(msg.what == 1)
        	{
        		Adapter.notifyDataSetChanged();
        	}// if 
        }
    };
    
    /**
     * Walks Items in order and decodes a MediaStore micro thumbnail for each mp4 item, storing it
     * on the item. It messages mHandler so the adapter redraws.
     */
    private class ProgressThread extends Thread {
          
    	/**
    	 * Volatile, so a setStateType call from the UI thread is seen at the loop's next check.
    	 */
    	volatile int nState = STATE_DONE;
    	Handler mHandler = null;
    	int nTotal = 0;
    	
        static final int STATE_DONE = 0;
        static final int STATE_RUNNING = 1;
        static final int STATE_STOP =2;
        
        ProgressThread(Handler h) {
            mHandler = h;
        }
        
        @Override
        public void run() {
        	// Reads Items from this thread; onResume stops this worker before the UI thread clears
        	// or refills the same list.
        	// Items.set is guarded against the list having shrunk.
        	nState = STATE_RUNNING;
        	
        	nTotal = 0;
        	// The count is fixed at start, so items added after the worker starts are not visited.
        	nTotal = Items.size();
        	
        	for(int nIdx=0; nIdx<nTotal;nIdx++)
    	    {
    	    	try{
    	    		// Sleeps 50 ms before items 5, 10, 15 and so on; with 12 items it pauses
    	    		// twice.
    	    		if(nIdx > 0)
    	    		{
    	    			if((nIdx % 5) == 0) Thread.sleep(50);
    	    		}
    	    	}catch(InterruptedException e) {
                    e.printStackTrace();                            
                }//try        	    	
    	    	  
                if(nState == STATE_RUNNING)
                {
                	// Checks the activity's current m_Thread field, not this thread object.
                	if(m_Thread.isInterrupted() == true) break;
                	CustomListItem Item = Items.get(nIdx);
                	
                	Bitmap bm = null;
                	// Only an exact "video/mp4" type gets a thumbnail. info3 must parse as a long
                	// id; GetLPL fills it with the MediaStore _id.
                	if(Item.getInfo4().compareTo("video/mp4") == 0)
                	{
                		bm = MediaStore.Video.Thumbnails.getThumbnail(
                    			mCr, Long.parseLong(Item.getInfo3()),
    							MediaStore.Video.Thumbnails.MICRO_KIND, null);
                	}
                	if(bm != null)
                	{
                		Item.setBitmap(bm);
                		try
                		{
                			Items.set(nIdx, Item);
                		}
                		catch(IndexOutOfBoundsException e)
                		{
                			e.printStackTrace();
                		}
                	}
                	
                	// Sends a refresh at items 2, 4, 6 and so on; item 0 and odd items send none.
                	if(nIdx > 0)
                	{
                		if((nIdx % 2) == 0)
                		{
                			if(mHandler != null) mHandler.sendEmptyMessage(0);
                		}
                	}
                }
                else
                	break;
        	}
        	
        	// Sent whether the loop ran to the end or broke on a stop or an interrupt.
        	if(mHandler != null) mHandler.sendEmptyMessage(1);
        	
        	nState = STATE_DONE;
        }
        
        /**
         * Resets the state to DONE; run switches it to RUNNING when the thread starts.
         */
        public void onInit()
        {
        	nState = STATE_DONE;
    	}
    	
    	public void setStateType(int n) {
    		// A stop request that arrives before run begins, or after it has ended, is ignored.
    		if(nState == STATE_DONE) return;
            else
            nState = n;
        }
    	
    	public int getStateType() {
    		return nState;
    	}
        
    }
    
    /**
     * Returns true only when all required views are found, an intent is present and its type is 3;
     * only then is the database opened and nType, strListName and strTableName set. It first
     * clears Items, closes any open database and rebinds every view, so calling it again resets
     * this state.
     */
    public boolean onInit(Context context)
	{
    	boolean bRet = false;
    	
    	mlvList = null;
    	mtvText = null;
    	mbutEdit = null;
    	mbutEmpty = null;
    	mbutDelete = null;
    	mbutRescan = null;
    	if(Items != null) Items.clear();
    	Items = null;
    	if(mDBManager != null) mDBManager.close();
    	mDBManager = null;
    	
    	mContext = context;
    	// This footer is replaced by the one onCreate inflates right after onInit returns.
    	lvfooter = getLayoutInflater().inflate(R.layout.lvfooter,null,false);
    	lvf_txt = (TextView)lvfooter.findViewById(R.id.lvf_txt);
    	mVib = (Vibrator)mContext.getSystemService(Context.VIBRATOR_SERVICE);
    	
    	mlvList = (ListView)findViewById(R.id.view_video_listView_Viewlist);
		mtvText = (TextView)findViewById(R.id.view_video_textView_EmptyView);
		TextView tvTitle = (TextView)findViewById(R.id.view_video_textView_Title);
		
		mbutEdit = (ImageButton)findViewById(R.id.view_video_imageButton_Edit);
		mbutEmpty = (ImageButton)findViewById(R.id.view_video_imageButton_Empty);
		mbutDelete = (ImageButton)findViewById(R.id.view_video_imageButton_Delete);
		mbutRescan = (ImageButton)findViewById(R.id.view_video_imageButton_rescan);
		
		mbutRescan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mVib.vibrate(500);
				// Vibrates for 500 ms and asks the media scanner to rescan the external card.
				sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File("/mnt/extSdCard"))));
			}
		});
		
		L4Btn = (LinearLayout) findViewById(R.id.LinearLayout_Button);
		RL4BG = (RelativeLayout) findViewById(R.id.view_main_RelativeLayout);
		
		// mbutRescan is not part of this check; it was already given a listener above.
		if((mlvList != null)&&(mtvText != null)&&
		(tvTitle != null)&&
		(mbutEdit != null)&&(mbutEmpty != null)&&(mbutDelete != null)
		)
		{
			mbutEdit.setOnClickListener(mEditClickListener);
			mbutEmpty.setOnClickListener(mEmptyClickListener);
			mbutDelete.setOnClickListener(mDeleteClickListener);

			Items = new ArrayList<CustomListItem>();
			mCr = getContentResolver();
			
			Intent intent = getIntent();
			// Returning here leaves Items allocated but no database open.
			if(intent == null) return bRet;
			int nIntentType = intent.getIntExtra("type", 0);
			String strIntentListName = intent.getStringExtra("list_name");
			String strIntentTableName = intent.getStringExtra("table_name");
			
			if(nIntentType == 3)
			{
				String query = "CREATE TABLE IF NOT EXISTS " + quoteIdentifier(strIntentTableName) + 
						" (`idx` INTEGER PRIMARY KEY AUTOINCREMENT, `number` INTEGER, `display_name` TEXT, " + //2
						"`info1` TEXT, `info2` TEXT, `info3` TEXT, " + //5
						"`info4` TEXT, `info5` TEXT, `path` TEXT, `size` INTEGER, `thumb_path` TEXT)"; //5
				// The same CREATE statement is handed to DatabaseManager and then executed
				// directly; IF NOT EXISTS makes running it again harmless.
				mDBManager = new DatabaseManager(context, "mediadongle.sqlite", 1, query);
				mDBManager.open();
				mDBManager.execSQL(query);
				
				tvTitle.setText(strIntentListName);
				bRet = true;
				nType = nIntentType;
				strListName = strIntentListName;
				strTableName = strIntentTableName;
			}
		}
		
		return bRet;
	}
    
    /**
     * Reads up to 100 of the newest MediaStore videos into Items and stops once the running size
     * total passes the cap. Returns false on a null or empty cursor or on any missing column; on a
     * missing column, the items already read stay in Items.
     */
    public boolean GetLPL()
      {
    	Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
    	String selection = MediaStore.Video.Media.SIZE + "<= 4.295E+9"; // max. about 4GB per file
    	// The LIMIT clause is carried inside the sort order string, capping the result at 100
    	// rows, newest first.
    	String orderBy = "date_added DESC limit 100";
    	Cursor cursor = mCr.query(
        		uri,
				null,
				selection,
				null,
				orderBy);
    	
    	if(cursor == null) return false;
        if(cursor.moveToFirst() == false)
        {
        	cursor.close();
        	return false;
        }
    	
    	
    	String strDisplayName = "";
        String strInfo1 = "";
        String strInfo2 = "";
        String strInfo3 = "";
        String strInfo4 = "";
        String strInfo5 = ""; //TITLE
        String strPath = "";
        long nSize = 0;
        
        long totalSize = 0;
        while(cursor.isAfterLast() == false)
        {
        	int columnIdx = cursor.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME);
        	if(columnIdx < 0)
        	{
        		cursor.close();
        		return false;
        	}
        	strDisplayName = cursor.getString(columnIdx);
        	
        	columnIdx = cursor.getColumnIndex(MediaStore.Video.Media.ARTIST);
        	if(columnIdx < 0)
        	{
        		cursor.close();
        		return false;
        	}
        	strInfo1 = cursor.getString(columnIdx);
        	
        	columnIdx = cursor.getColumnIndex(MediaStore.Video.Media.ALBUM);
        	if(columnIdx < 0)
        	{
        		cursor.close();
        		return false;
        	}
        	strInfo2 = cursor.getString(columnIdx);
        	
        	columnIdx = cursor.getColumnIndex("_id");
        	if(columnIdx < 0)
        	{
        		cursor.close();
        		return false;
        	}
        	strInfo3 = cursor.getString(columnIdx);
        	
        	columnIdx = cursor.getColumnIndex("mime_type");
        	if(columnIdx < 0)
        	{
        		cursor.close();
        		return false;
        	}
        	strInfo4 = cursor.getString(columnIdx);
        	
        	columnIdx = cursor.getColumnIndex("title");
        	if(columnIdx < 0)
        	{
        		cursor.close();
        		return false;
        	}
        	strInfo5 = cursor.getString(columnIdx);
        	// A null or empty title falls back to the display name.
        	if(strInfo5 != null)
        	{
        		if(strInfo5.length() <= 0) strInfo5 = strDisplayName;
        	}
        	else
        		strInfo5 = strDisplayName;
        	
        	//NFC =  기본적인 정규화 알고리즘 기반의 유니코드 (우리가 알고있는 한글)
        	//NFD =  "Canonical Decomposition"의 두문자어입니다. 결합이 되지 않은 유니코드 (자소 단위 + 한글 채움 코드)
        	try {
				// Converts to composed NFC form only when needed. A null display name makes
				// isNormalized throw; that is caught, so both strings may stay unnormalized.
				if (Normalizer.isNormalized(strDisplayName, Normalizer.Form.NFC) == false)
				{
					strDisplayName = Normalizer.normalize(strDisplayName, Normalizer.Form.NFC);
				}
				
				if (Normalizer.isNormalized(strInfo5, Normalizer.Form.NFC) == false)
				{
					strInfo5 = Normalizer.normalize(strInfo5, Normalizer.Form.NFC);
				}
				
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
        	
        	
        	// The Audio constant resolves to the same file path column, DATA, that video rows
        	// carry.
        	columnIdx = cursor.getColumnIndex(android.provider.MediaStore.Audio.Media.DATA);
        	if(columnIdx < 0)
        	{
        		cursor.close();
        		return false;
        	}
        	strPath = cursor.getString(columnIdx);
        	
        	//Size
        	columnIdx = cursor.getColumnIndex(MediaStore.Video.Media.SIZE);
        	if(columnIdx < 0)
        	{
        		cursor.close();
        		return false;
        	}
        	nSize = cursor.getLong(columnIdx);
        	
        	columnIdx = cursor.getColumnIndex(MediaStore.Audio.Media.DATA);
        	if(columnIdx < 0)
        	{
        		cursor.close();
        		return false;
        	}
        	cursor.getString(columnIdx);
        	
        	// TotalSize
        	totalSize += nSize;
        	// Each file's size is added before the check, so the file that crosses the cap is left
        	// out and the loop ends. For example, with three files of 3E9 bytes the totals are
        	// 3E9, 6E9 and 9E9, so two items are added.
        	if(totalSize <= 8.3752E9)
        	{
        		// Every MediaStore item gets number 0 and an empty thumb path.
        		CustomListItem Item = new CustomListItem(0, strDisplayName, strInfo1,
        				strInfo2, strInfo3, strInfo4, 
        				strInfo5, strPath, nSize, "");
        	
            	BitmapFactory.decodeResource(mContext.getResources(),R.drawable.movie_thumbnail);
            	
            	Items.add(Item);
        	
        	}
        	else
        		break;
        	
        	cursor.moveToNext();
        }
        
        //free Cursor!!
        cursor.close();
        
        //List Update
        if(lvf_txt != null)
        {
	    	Adapter.notifyDataSetChanged();
	        
	        // The footer text is only updated while a footer is attached; it is removed and
	        // re-added around setText.
	        if(mlvList.getFooterViewsCount() > 0)
	        {
		        mlvList.removeFooterView(lvfooter);
		        String strCnt = String.format("%s %d %s",getResources().getString(R.string.pl_total),
		        		Items.size(),
		        		getResources().getString(R.string.pl_videos));
		        lvf_txt.setText(strCnt);
		        mlvList.addFooterView(lvfooter,null,false);
	        }
        }
        
        
        
        // Stops the previous worker with the same bounded join loop used in onDestroy.
        if(m_Thread != null)
        {
        	boolean bDestroy = true;
        	if(m_Thread.isAlive() == true) bDestroy = false;
    		while(bDestroy == false)
    		{
    			m_Thread.interrupt();
    			m_Thread.setStateType(ProgressThread.STATE_STOP);
    			try{
    				m_Thread.join(1000);	
    				bDestroy = true;
    			}catch(InterruptedException e) {
    				e.printStackTrace();  
    				m_Thread.stop();  			
    				m_Thread.destroy();
    			}
    		}	
        }
        
        m_Thread = null;
        m_Thread = new ProgressThread(mHandlerV);
        m_Thread.onInit();
        
        m_Thread.setDaemon(true);
        
        // The Handler is bound to the calling thread's looper and starts the worker after 500 ms.
        // The NEW check means a thread is started at most once. If m_Thread is null by then, the
        // NullPointerException is caught and nothing starts.
        Handler mHandler = new Handler();    
        Runnable mTask = new Runnable() {
        	@Override
        	public void run() {
        		try
        		{
        			if (m_Thread.getState() == Thread.State.NEW) m_Thread.start();
        		}catch(NullPointerException e)
				{
					e.printStackTrace();	
				}
        	}
        };
        mHandler.postDelayed(mTask, 500);
        
        return true;
	}
      
    /**
     * Loads every row of strTableName, ordered by number, into Items. Returns false when the query
     * gives no cursor or the table is empty. Column indexes are used without checking, so the
     * table must have the type-3 layout.
     */
    public boolean onRead()
  	{
        mCursor = null;      
        String query = "SELECT * FROM " + quoteIdentifier(strTableName) + " ORDER BY `number`";
        mCursor = mDBManager.onSelect(query);
        if(mCursor == null) return false;
        if(mCursor.moveToFirst() == false)
        {
        	mCursor.close();
        	return false;
        }
    	int nNumber = 0;
    	
    	int nIdx = 0;
        String strDisplayName = "";
        String strInfo1 = "";
        String strInfo2 = "";
        String strInfo3 = "";
        String strInfo4 = "";
        String strInfo5 = "";
        String strPath = "";
        long nSize = 0;
        String strThumbPath = "";
        
        while(mCursor.isAfterLast() == false)
        {
        	// The row key is kept through setIdx, while nNumber renumbers the items 0, 1, 2 in
        	// display order and ignores the stored number value.
        	int columnIdx = mCursor.getColumnIndex("idx");
        	nIdx = mCursor.getInt(columnIdx);
        	
        	columnIdx = mCursor.getColumnIndex("display_name");
        	strDisplayName = mCursor.getString(columnIdx);
        	
        	columnIdx = mCursor.getColumnIndex("info1");
        	strInfo1 = mCursor.getString(columnIdx);
        	
        	columnIdx = mCursor.getColumnIndex("info2");
        	strInfo2 = mCursor.getString(columnIdx);
        	
        	columnIdx = mCursor.getColumnIndex("info3");
        	strInfo3 = mCursor.getString(columnIdx);
        	
        	columnIdx = mCursor.getColumnIndex("info4");
        	strInfo4 = mCursor.getString(columnIdx);
        	
        	columnIdx = mCursor.getColumnIndex("info5");
        	strInfo5 = mCursor.getString(columnIdx);
        	
        	columnIdx = mCursor.getColumnIndex("path");
        	strPath = mCursor.getString(columnIdx);
        	
        	columnIdx = mCursor.getColumnIndex("size");
        	nSize = mCursor.getLong(columnIdx);
        	
        	columnIdx = mCursor.getColumnIndex("thumb_path");
        	strThumbPath = mCursor.getString(columnIdx);
        	        	
        	CustomListItem Item = new CustomListItem(nNumber, strDisplayName, strInfo1,
    				strInfo2, strInfo3, strInfo4, 
    				strInfo5, strPath, nSize, strThumbPath);
            
        	Item.setIdx(nIdx);
        	BitmapFactory.decodeResource(mContext.getResources(),R.drawable.movie_thumbnail);
        	
        	Items.add(Item);
            
        	mCursor.moveToNext();
        	nNumber++;
        }
        
        //free Cursor!!
        mCursor.close();
        
        //동기화 '원하는 테이블(table_name)'
        mDBManager.onSync(strTableName);
       
        //List Update        
        if(lvf_txt != null)
        {
	        Adapter.notifyDataSetChanged();
	        
	        if(mlvList.getFooterViewsCount() > 0)
	        {
		        mlvList.removeFooterView(lvfooter);
		        String strCnt = String.format("%s %d %s",getResources().getString(R.string.pl_total),
		        		Items.size(),
		        		getResources().getString(R.string.pl_videos));
		        lvf_txt.setText(strCnt);
		        mlvList.addFooterView(lvfooter,null,false);
	        }
        }
        
        if(m_Thread != null)
        {
        	boolean bDestroy = true;
        	if(m_Thread.isAlive() == true) bDestroy = false;
    		while(bDestroy == false)
    		{
    			m_Thread.interrupt();
    			m_Thread.setStateType(ProgressThread.STATE_STOP);
    			try{
    				m_Thread.join(1000);	
    				bDestroy = true;
    			}catch(InterruptedException e) {
    				e.printStackTrace();  
    				m_Thread.stop();  			
    				m_Thread.destroy();
    			}
    		}	
        }
        m_Thread = null;
        
        m_Thread = new ProgressThread(mHandlerV);
        m_Thread.onInit();
        
        m_Thread.setDaemon(true);
        
        Handler mHandler = new Handler();    
        Runnable mTask = new Runnable() {
        	@Override
        	public void run() {
        		try
        		{
        			if (m_Thread.getState() == Thread.State.NEW) m_Thread.start();
        		}catch(NullPointerException e)
				{
					e.printStackTrace();	
				}
        	}
        };
        mHandler.postDelayed(mTask, 500);
        
        return true;
  	}
    
    /**
     * Works depth-first, children before their parent. AdapterView is skipped for removeAllViews
     * because AdapterView throws UnsupportedOperationException on that call.
     */
    public static void recursiveRecycle(View root) 
	{
	    if (root == null) return;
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
	        
	    return;
	}
    
	private static String quoteIdentifier(String name) {
		// Doubles any backtick inside the name, so a`b becomes `a``b`; a null name becomes `null`.
		return "`" + String.valueOf(name).replace("`", "``") + "`";
	}

	private static String quoteLiteral(String value) {
		// Doubles single quotes, so it's becomes 'it''s'; a null value becomes 'null'.
		return "'" + String.valueOf(value).replace("'", "''") + "'";
	}

	/**
	 * Deletes files recursively but leaves every directory in place, emptied. If listFiles returns
	 * null, the exception is caught and that directory is skipped.
	 */
	private void clearApplicationCache(java.io.File dir){
	    if(dir==null) dir = getCacheDir();
	    if(dir==null) return;
	    java.io.File[] children = dir.listFiles();
	    try{
	        for(int i=0;i<children.length;i++)
	            if(children[i].isDirectory())
	                clearApplicationCache(children[i]);
	            else children[i].delete();
	    }
	    catch(Exception e){}
	}

}
