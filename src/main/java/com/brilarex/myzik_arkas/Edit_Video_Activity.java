/*
 * Shows, in portrait, the videos stored in one playlist table of a local SQLite database, and
 * loads their thumbnails on a background thread. onCreate calls onInit, which binds the views,
 * opens the database and creates the table when the intent's type is 3, then builds the adapter
 * over the shared Items list. onResume stops any running loader, empties Items and calls onRead,
 * which refills Items in `number` order and starts a new ProgressThread after a delay. The thread
 * puts bitmaps into Items and posts messages to mHandlerV, which refreshes the adapter on the main
 * thread. Done, Add and Back call the adapter's onSort before the screen closes.
 */
package com.brilarex.myzik_arkas;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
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

import java.util.ArrayList;

public class Edit_Video_Activity extends Activity {
	Context mContext;
	public DatabaseManager mDBManager = null;								
	private CustomEditVideoAdapter Adapter;							
	private ArrayList<CustomListItem> Items;	
	private Cursor mCursor = null;										
	DVideoView mdvvList = null;										
	TextView mtvText = null;											
	TextView mtvCount = null;											
	
	/**
	 * These three are copied from the launching intent, and only on onInit's success path; the Add
	 * button forwards them to Add_Video_Activity under the same extra keys.
	 */
	int nType = 0;														
	String strListName = "";											
	String strTableName = "";										
	
	ProgressThread m_Thread = null;
	/**
	 * Loader states: run sets RUNNING, the UI thread sets STOP through setStateType to make the
	 * loop break, and run ends by setting DONE.
	 */
	static final int STATE_DONE = 0;									
	static final int STATE_RUNNING = 1;								
	static final int STATE_STOP = 2;									
	
	private TextView lvf_txt = null;
	private View lvfooter = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.edit_video);		
		onInit(getApplicationContext());
		
		if(Adapter != null)		Adapter.clear();
		Adapter = null;
		Adapter = new CustomEditVideoAdapter(mContext,R.layout.edit_video_item,Items);
		// Gives the adapter the database manager, table name and count view, so the onSort calls
		// made on Done, Add and Back work on the same table.
		Adapter.onInit(mDBManager, strTableName, mtvCount);
						
		mdvvList.setEmptyView(mtvText);
		mdvvList.setOnCreateContextMenuListener(this);
		mdvvList.setDropListener(mDropListener);
		mdvvList.setAdapter(Adapter);
		mdvvList.setOnItemClickListener(mItemClickListener);
		mdvvList.onInit();
		
	}
	
	/**
	 * onResume always follows onCreate, so this is where the list is first filled. The running
	 * loader is stopped and joined, with no timeout, before Items is cleared, because the loader
	 * reads Items by index.
	 */
	protected void onResume() {
		super.onResume();
		if(Items != null) {
			if(m_Thread != null && m_Thread.isAlive()) {
				m_Thread.interrupt();
				m_Thread.setStateType(STATE_STOP);
				try {
					m_Thread.join();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			Items.clear();
		}

		// mDBManager is null after onDestroy or when onInit returned early, so onInit is run again
		// before reading.
		if(mDBManager == null)
			onInit(getApplicationContext());
		onRead();
		Adapter.notifyDataSetChanged();						

	}
	
	/**
	 * join(1000) waits at most one second, and a normal return ends the loop even if the thread is
	 * still alive; only an InterruptedException makes it go round again.
	 */
	protected void onDestroy() {	
		if(m_Thread != null) {
			boolean bDestroy = true;
			if(m_Thread.isAlive()) {
				bDestroy = false;
			}
			
			while(!bDestroy) {
				// interrupt를 준다
				m_Thread.interrupt();
				m_Thread.setStateType(STATE_STOP);
				
				try {
					// 종료하길 기다린다!
					m_Thread.join(1000);
					bDestroy = true;
				} catch (InterruptedException e) {
					bDestroy = false;
					e.printStackTrace();
					m_Thread.stop();
					m_Thread.destroy();
				}
				
				if(bDestroy)	break;
			}
		}
		m_Thread = null;
		
		recursiveRecycle(getWindow().getDecorView()); // 바인드 드로어블, drawing cache 해제 및 view hierarchy 초기화
		System.gc();
		// A null argument makes clearApplicationCache start at getCacheDir().
		clearApplicationCache(null);
		
		super.onDestroy();

        if(mDBManager != null) {
        	mDBManager.close();
        }	
        mDBManager = null;
	}
	
	/**
	 * Converts dp to whole pixels using the screen density; for example, at density 2.0, px(40) =
	 * round(80.0) = 80.
	 */
	private int px(float dips )
	{
		float DP = getResources().getDisplayMetrics().density;
		return Math.round( dips*DP );
	}
	
	/**
	 * Drops earlier views, items and database, then rebinds them. It returns false if any view is
	 * missing (Items stays null), if there is no intent, or if the type is not 3; in those cases
	 * the fields nType, strListName and strTableName are left unchanged.
	 */
	public boolean onInit(Context context) {
		mdvvList	= null;	
		mtvText 	= null;
		mtvCount	= null;
		if(Items != null)
			Items.clear();
		Items		= null;		
		
		if(mDBManager != null) {
			mDBManager.close();
		}
        mDBManager = null;
		mContext = context;
		
		//xml 연결
		mdvvList 	= (DVideoView) 	findViewById(R.id.edit_video_listView_Editlist);
		mtvText 	= (TextView)	findViewById(R.id.edit_video_textView_EmptyView);
		TextView tvTitle 	= (TextView)	findViewById(R.id.edit_video_textView_Title);		
		ImageButton butDone		= (ImageButton)	findViewById(R.id.edit_video_imageButton_Done);
		mtvCount 	= (TextView)	findViewById(R.id.edit_video_textView_Count);
		ImageButton butAdd		= (ImageButton)	findViewById(R.id.edit_video_imageButton_Add);
		
		if(mdvvList == null || mtvText == null || tvTitle == null || butDone == null || mtvCount==null || butAdd==null) 
			return false;
		
		// Declared final so the anonymous scroll listener can capture it.
		final TextView lvf_txt = (TextView) findViewById(R.id.edit_video_lvf_txt);
		
		mdvvList.setOnScrollListener( new AbsListView.OnScrollListener(){
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// When scrolling stops at the end of the list, a 40dp bottom margin makes room for
				// the footer text with the total count. Ten ms later the last row is selected
				// again so it stays in view. Anywhere else, the margin is removed and the footer
				// is hidden.
				if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					if(mdvvList.IsScrollEnd()) {

						FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT , ViewGroup.LayoutParams.WRAP_CONTENT , 0 );
						layoutParams.setMargins( 0 , 0 , 0 , px(40) );
						mdvvList.setLayoutParams( layoutParams );				
						mdvvList.refreshDrawableState();
						String strCnt =""; 
						strCnt = String.format("%s %d %s", getResources().getString(R.string.pl_total), Items.size(), getResources().getString(R.string.pl_videos));
						lvf_txt.setText(strCnt);
						lvf_txt.setVisibility(View.VISIBLE);
						
						new Handler().postDelayed(new Runnable() {
							public void run() {
						// 이동할 position
								mdvvList.setSelection( mdvvList.getCount() - 1 );
							}
						}, 10);
					}
					else {

						FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT , ViewGroup.LayoutParams.WRAP_CONTENT , 0 );
						layoutParams.setMargins( 0 , 0 , 0 , 0 );
						mdvvList.setLayoutParams( layoutParams );				
						lvf_txt.setVisibility(View.GONE);
					}
				}
			}
			
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Empty lists are ignored. The footer needs both IsScrollEnd and the last row
				// visible; for example, with 12 items the last visible position must be 11, since
				// 11+1 == 12. It is shown after a 20 ms delay.
				if(totalItemCount > 0) {					
					if(mdvvList.IsScrollEnd() && (mdvvList.getLastVisiblePosition()+1 == totalItemCount)) {

						FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT , ViewGroup.LayoutParams.WRAP_CONTENT , 0 );
						layoutParams.setMargins( 0 , 0 , 0 , px(40) );					
						mdvvList.setLayoutParams( layoutParams );				
						mdvvList.refreshDrawableState();
						
					    String strCnt = String.format("%s %d %s", getResources().getString(R.string.pl_total), Items.size(), getResources().getString(R.string.pl_videos));
						lvf_txt.setText(strCnt);
						// 딜레이를 준후에 보여준다.
						new Handler().postDelayed(new Runnable() {
							public void run() {
								lvf_txt.setVisibility(View.VISIBLE);
							}
						}, 20);
					}
					else {
						FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT , ViewGroup.LayoutParams.WRAP_CONTENT , 0 );
						layoutParams.setMargins( 0 , 0 , 0 , 0 );					
						mdvvList.setLayoutParams( layoutParams );				
						mdvvList.refreshDrawableState();
						lvf_txt.setVisibility(View.GONE);
					}						
				}
			}
		} );
		
		butDone.setOnClickListener(mDoneClickListener);
		butAdd.setOnClickListener(mAddClickListener);
		
		Items 		= new ArrayList<CustomListItem>();
		
		Intent intent = getIntent();
		if(intent == null) {
			return false;
		}		

		// These locals shadow the fields until they are copied at the end of the method.
		int nType = intent.getIntExtra("type", 0);				// 리스트 타입
		String strListName = intent.getStringExtra("list_name");// 플레이리스트 이름		
		String strTableName = intent.getStringExtra("table_name");// 테이블 이름
		
		// Only type 3 is handled. CREATE TABLE IF NOT EXISTS lets the same statement run on every
		// onInit without touching an existing table, and the statement goes both to the
		// DatabaseManager constructor and to execSQL.
		if(nType == 3) {
			String strQuery =  "CREATE TABLE IF NOT EXISTS `"+strTableName+"` (`idx` INTEGER PRIMARY KEY AUTOINCREMENT" + ", `number` INTEGER" + ", `display_name` TEXT" + ", `info1` TEXT" + ", `info2` TEXT" + ", `info3` TEXT" + ", `info4` TEXT" + ", `info5` TEXT" + ", `path` TEXT" + ", `size` INTEGER" + ", `thumb_path` TEXT)";
	        mDBManager = new DatabaseManager(context, "mediadongle.sqlite", 1, strQuery);
	        mDBManager.open();	
	        
	        mDBManager.execSQL(strQuery);
	        
	        tvTitle.setText(strListName);
		}
		else {
			return false;
		}
		
		this.nType			= nType;
		this.strListName 	= strListName;
		this.strTableName 	= strTableName;
		
		return true;
	}
	
	
	/**
	 * Shows the row count, then builds one CustomListItem per row sorted by `number`. It returns
	 * true only when at least one row was read and a loader was scheduled; a negative count shows
	 * an "Error" toast, and a null cursor or an empty table returns false without starting a
	 * thread.
	 */
	public boolean onRead() {

		int nCount = 0;
		int nIdx = 0;
		int nNumber = 0;
		String strDisplayName = null;
		String strInfo1 = null;
		String strInfo2 = null;
		String strInfo3 = null;
		String strInfo4 = null;
		String strInfo5 = null;
		String strPath = null;
		long nSize = 0;
		String strThumbPath = null;
		
		mCursor = null;
		
		// 1. 전체 카운트 얻음
		nCount = mDBManager.onCount(strTableName, "");
		if(nCount < 0)
		{	
			Toast toast = Toast.makeText(mContext, "Error", Toast.LENGTH_SHORT);
			toast.show();
			return false;
		}
		mtvCount.setText(mContext.getResources().getString(R.string.pl_total) + " " + nCount + " " + mContext.getResources().getString(R.string.pl_videos));			
		
		// 2. 테이블에서 데이타 읽음
		String strQuery = "SELECT * FROM `"+strTableName+"` ORDER BY `number`";
		mCursor = mDBManager.onSelect(strQuery);
		
		if(mCursor == null)
        {   
            //db 발생에러
            return false;
        }	
		
		if(mCursor.moveToFirst()) {
			// Items are numbered by their 0-based position in the sorted result, not by the stored
			// `number` value; for example, stored numbers 3, 7, 9 become 0, 1, 2. The row key goes
			// into setIdx.
			nNumber = 0;
			while(!mCursor.isAfterLast()) 
			{	
				int nColumnIndex = 0;
				
				nColumnIndex = mCursor.getColumnIndex("idx");
				nIdx = mCursor.getInt(nColumnIndex);
				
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
				nSize = mCursor.getLong(nColumnIndex);
				
				nColumnIndex = mCursor.getColumnIndex("thumb_path");
				strThumbPath = mCursor.getString(nColumnIndex);
				
				CustomListItem Item = new CustomListItem(nNumber, strDisplayName, strInfo1, strInfo2, strInfo3, strInfo4, strInfo5, strPath, nSize, strThumbPath);
				Item.setIdx(nIdx);
				Items.add(Item);
								
				mCursor.moveToNext();
				nNumber++;
			}
			mCursor.close();		
			
			// 썸네일 읽는 쓰레드 실행			
			if(m_Thread != null) {
				boolean bDestroy = true;
				if(m_Thread.isAlive()) {
					bDestroy = false;
				}
				
				while(!bDestroy) {
					// interrupt를 준다
					m_Thread.interrupt();
					m_Thread.setStateType(STATE_STOP);
					
					try {
						// 종료하길 기다린다!
						m_Thread.join(1000);
						bDestroy = true;
					} catch (InterruptedException e) {
						bDestroy = false;
						e.printStackTrace();
						m_Thread.stop();
						m_Thread.destroy();
					}
					
					if(bDestroy)	break;
				}
			}
			m_Thread = null;

			// The daemon flag keeps the loader from holding the process open. The start runs 500
			// ms later on the main thread, and only if m_Thread still refers to this thread, so a
			// loader replaced by a later onRead is never started.
			m_Thread = new ProgressThread(mHandlerV);
			m_Thread.onInit();
			m_Thread.setDaemon(true);
			final ProgressThread thread = m_Thread;
			new Handler().postDelayed(new Runnable() {
				public void run() {
					try {
						if(thread == m_Thread)
							m_Thread.start();
					} catch(NullPointerException e) {
						e.printStackTrace();
					}
				}
			}, 500);
						

			return true;
		}
		else
		{
			mCursor.close();
		}
		
		return false;		
	}	
		
	
	// ListView 아이템의 클릭 이벤트 처리
	AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() { 
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) { 

			CustomListItem Item 		= (CustomListItem) ((Adapter)parent.getAdapter()).getItem(position);						
			String 			strData 			= Item.getDisplayName();			
            Toast.makeText(mContext, strData, Toast.LENGTH_SHORT).show();
            
			Adapter.notifyDataSetChanged();
		} 
	};
	
	// 완료 버튼
	public View.OnClickListener mDoneClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			if(Adapter != null)	Adapter.onSort();
			
			finish();
		}
	};
	
	// 비디오 추가 버튼
	public View.OnClickListener mAddClickListener = new View.OnClickListener() {
		// onSort runs first, then the three extras that onInit reads are passed on, and this
		// screen finishes.
		public void onClick(View v) {
			if(Adapter != null)	Adapter.onSort();
			
			Intent intent = new Intent(Edit_Video_Activity.this,	Add_Video_Activity.class);
			intent.putExtra("type", nType);// 리스트 타입
			intent.putExtra("list_name", strListName);// 리스트 이름
			intent.putExtra("table_name", strTableName);// 리스트 테이블 이름
			startActivity(intent);
			
			finish();
		}
	};	
    
    private DVideoView.DropListener mDropListener = 
        new DVideoView.DropListener() {
            public void drop(int from, int to) {
                
            }
    };	
    
	
	/**
	 * Created as an activity field, so it is bound to the main thread and its notifyDataSetChanged
	 * calls run there. The loader sends 0 during progress and 1 when it finishes.
	 */
	final Handler mHandlerV = new Handler(){
	    public void handleMessage(Message msg){
	        if(msg.what == 0){
	        	Adapter.notifyDataSetChanged();					
	        }else if(msg.what == 1){
	        	Adapter.notifyDataSetChanged();	
	        }
	    }
	};
	
	/** Thumbnail loader */
	private class ProgressThread extends Thread {
        Handler mHandler;
        /**
         * volatile, so a STOP written by the UI thread is seen by the loop on the next item.
         */
        volatile int nState = STATE_DONE;
        int nTotal = 0;
        
        ProgressThread(Handler h) {
            mHandler = h;
        }
        
        /**
         * Takes the list size once and then walks the items. It sleeps 50 ms before every fifth
         * index (5, 10, ...). Before each item it checks the state, the interrupt flag of the
         * thread m_Thread refers to, and the current list size. It refreshes the adapter after
         * even indices above zero (2, 4, 6, ...).
         */
        public void run() {
        	
        	nState = STATE_RUNNING;
        	nTotal = Items.size();
            for(int nI =0; nI<nTotal; nI++) {
            	try
            	{	
            		if((nI>0) && (nI%5==0))
            			Thread.sleep(50);	
            	}
            	catch (InterruptedException e)
            	{
            		e.printStackTrace(); /** Print error message */
            	}
            			            	
            	if(nState == STATE_RUNNING && !m_Thread.isInterrupted() && nI < Items.size()) {
	            	Bitmap bm = null;
					CustomListItem CustomItem = Items.get(nI);
			
					// A micro thumbnail is fetched only for items whose info4 is "video/mp4",
					// using info3 parsed as the media id; a non-numeric info3 makes parseLong
					// throw NumberFormatException.
					if(CustomItem.getInfo4().compareTo("video/mp4")==0)
						bm = MediaStore.Video.Thumbnails.getThumbnail(
		            		mContext.getContentResolver(),
		    	                Long.parseLong(CustomItem.getInfo3()),           
		    	                MediaStore.Video.Thumbnails.MICRO_KIND,
		    	                null);							
					
					if(bm != null) {
						CustomItem.setBitmap(bm);			
						Items.set(nI, CustomItem);
					}
					
					if((nI>0) && nI%2==0)
	                	 if(mHandler != null) mHandler.sendEmptyMessage(0);
            	}
            	else {
            		break;
            	}
            }	
            
            // Sent after a break as well as after a full pass, so the list always gets a final
            // refresh.
            if(mHandler != null) mHandler.sendEmptyMessage(1);

            nState = STATE_DONE;
        }
        
        public void onInit() {
        	nState = STATE_DONE;
        }
        
        /**
         * Has no effect once the state is DONE, so STOP sent to a loader that has not started, or
         * has finished, is dropped; run then sets RUNNING anyway.
         */
        public void setStateType(int nType) {
        	if(nState != STATE_DONE)
        		nState = nType;
        }
        
        public int getStateType() {
        	return nState;
        }
    }
	
	/**
	 * Works depth-first: it clears each view's background, recurses into the children, and then
	 * removes them. AdapterViews are skipped for removal because they throw
	 * UnsupportedOperationException on removeAllViews. ImageViews also lose their drawable.
	 */
	public static void recursiveRecycle(View root) {
		if(root == null) return;
		
		root.setBackgroundDrawable(null); //리소스 참조 제거
		if(root instanceof ViewGroup) {
			ViewGroup group = (ViewGroup)root;
			int count = group.getChildCount();
			for(int i=0; i<count; i++) recursiveRecycle(group.getChildAt(i));
			if(!(root instanceof AdapterView)) group.removeAllViews();
		}
		
		if(root instanceof ImageView) { //( 순환 참조 제거 )
			((ImageView)root).setImageDrawable(null);
		}
	}
	
	/** Clear applicaiton cache */
	private void clearApplicationCache(java.io.File dir)
	{
		// Deletes files through all subdirectories, but the directories themselves remain. Every
		// exception is swallowed, including the one raised when listFiles returns null.
		if(dir==null)
			dir = getCacheDir();
		if(dir==null)
			return;

		java.io.File[] children = dir.listFiles();
		
		try{
			for(int i=0;i<children.length;i++)
				if(children[i].isDirectory())
					clearApplicationCache(children[i]);
				else
					children[i].delete();
		}
		catch(Exception e){}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		switch(keyCode) {
		// After onSort, the super call still does the default Back handling.
		case KeyEvent.KEYCODE_BACK:
			if(Adapter != null)	Adapter.onSort();
		break;
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
}
