/*
 * Shows a grid of images for one list and lets the user open, edit, empty or delete that list.
 * onCreate calls onInit, which binds the views and, for list type 2, opens the SQLite file and
 * records the list's type, name and table; the adapter is then built over the shared Items list.
 * Each onResume refills Items, either from a MediaStore query of the most recently added images in
 * GetLPL or from the list's own table in onRead, and onRead then starts a ProgressThread whose
 * messages make mHandler refresh the grid. Emptying and deleting go through confirmation dialogs,
 * and onDestroy stops the thread, releases views and cache files, and closes the database.
 */
package com.brilarex.myzik_arkas;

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
import android.provider.MediaStore.Images.Media;
import android.view.Gravity;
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

import java.io.File;
import java.util.ArrayList;

public class View_Image_Activity extends Activity {
	
	/**
	 * Built once in onCreate over the Items list that exists at that moment; onResume and
	 * onDestroy recycle and clear it rather than replace it.
	 */
	private CustomViewImageAdapter Adapter;
	
	Context mContext; 
	GridView mgvGrid;
	TextView mtvText;
	ImageButton mbutEdit,mbutClear,mbutDelete, mbutRescan;
	ContentResolver mCr;	
	/**
	 * Filled on the UI thread by GetLPL or onRead and read by index from ProgressThread and by
	 * size from the scroll listener, so those readers see whatever it holds at that moment.
	 */
	private ArrayList<CustomListItem> Items;
	
	// Database
	public DatabaseManager mDBManager = null;
	/**
	 * Kept as a field only for the duration of onRead, which closes it before returning.
	 */
	private Cursor mCursor = null;
    
    /**
     * These keep their defaults unless onInit finds a type 2 intent, because onInit reads the
     * extras into locals and copies them here only in that branch.
     */
    int nType = 0;
    String strListName = "";
    String strTableName = "";
    
    /**
     * Used as dialog ids for showDialog and removeDialog; the value 1 has no case in
     * onCreateDialog, so it yields a null dialog.
     */
    private static final int nMenu_Edit = 1;
	private static final int nMenu_Empty = 2;
	private static final int nMenu_Delete = 3;
	
	ProgressDialog mProgressDlg = null;
	/**
	 * Replaced on every successful onRead and stopped in onDestroy; ProgressThread.run also reads
	 * this field to detect interruption.
	 */
	ProgressThread m_Thread = null;
	static final int STATE_DONE 	= 0;
	static final int STATE_RUNNING	= 1;
	static final int STATE_STOP 	= 2;
	
	LinearLayout L4Btn = null;
	RelativeLayout RL4BG = null;
	Vibrator mVib = null;
	
	/**
	 * Order matters: onInit must run before the adapter is built, because it creates Items and
	 * sets strTableName, which the adapter receives here.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);  // Rotation 처리 막기.
		setContentView(R.layout.view_image);
		
		onInit(getApplicationContext());
		
		Adapter = new CustomViewImageAdapter(mContext, R.layout.view_image, Items);
		Adapter.onInit(mDBManager, strTableName);
		mgvGrid.setEmptyView(mtvText);
		mgvGrid.setAdapter(Adapter);
		mgvGrid.setOnItemClickListener(mItemClickListener);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Clearing first keeps rows from the previous resume from being shown twice once GetLPL or
		// onRead append again.
		if(Items != null) Items.clear();
    	
    	// onDestroy sets mDBManager to null, and onInit leaves it null for any type other than 2,
    	// so this re-runs onInit whenever no database is open.
    	if(mDBManager == null) onInit(getApplicationContext());
		
		if(Adapter != null) {
			Adapter.recycle();
			Adapter.clear();
		}
    	
    	// The list whose name equals the lpl_name2 string is built from MediaStore, not from a
    	// table, so its edit, empty and delete buttons are hidden.
    	if(strListName.compareTo(mContext.getResources().getString(R.string.lpl_name2)) == 0) {
   			if(L4Btn != null) L4Btn.setVisibility(View.GONE);
    		GetLPL();
    	} else {
   			if(L4Btn != null) L4Btn.setVisibility(View.VISIBLE);
    		onRead();
    	}
		// Both loaders only append to Items, so the grid is told once here to redraw from the
		// refilled list.
		Adapter.notifyDataSetChanged();
	}
	
	@Override 
    protected void onDestroy() {
		// Requests a stop by interrupting and setting STATE_STOP, then waits up to one second; the
		// loop exits after the first join that returns, whether or not the thread has ended.
		if(m_Thread != null) {
			boolean bDestroy = false;
			if(m_Thread.isAlive() == false) bDestroy = true;
			while(bDestroy == false) {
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
		
		if(Adapter != null) {
			Adapter.recycle();
			Adapter.clear();
		}
		
		// Runs before super.onDestroy so backgrounds and image drawables are detached while the
		// window still exists.
		recursiveRecycle(getWindow().getDecorView());
		// Passing null makes the method start from the app's cache directory.
		clearApplicationCache(null);
        super.onDestroy();
        // Closed after super.onDestroy; setting the field to null also makes a later onResume
        // reopen it through onInit.
        if(mDBManager != null) {
        	mDBManager.close();
        }
        mDBManager = null;
        
        System.gc();
    }
	
	/**
	 * Builds the two confirmation dialogs; setCancelable(false) on each means the back key cannot
	 * dismiss them, so one of the two buttons must be pressed.
	 */
	protected Dialog onCreateDialog(int id) {		
		Dialog DeleteDialog = null;		
		LayoutInflater.from(mContext);
			
		switch(id) {
		 case nMenu_Empty: // Empty 확인
			DeleteDialog = 
				new AlertDialog.Builder(View_Image_Activity.this).setMessage(getResources().getString(R.string.list_msg2)).setNegativeButton(
	            		getResources().getString(R.string.set_confirm_txt4), 
	                    new DialogInterface.OnClickListener() {
	                        // The button set with setNegativeButton carries out the empty: it
	                        // drops the table, recreates it with the onInit schema for type 2, and
	                        // then closes this screen.
	                        public void onClick(DialogInterface dialog, int whichButton) {
	                        	
	                        	String strQuery = "DROP TABLE IF EXISTS '"+strTableName+"'";
    	                		if(mDBManager.execSQL(strQuery) == false) {
    	                			((MzServerApp)mContext.getApplicationContext()).ShowMsg("Error", 1);
    	                		}
    	                		
    	                    	// The column list matches the one in onInit, so onRead still finds
    	                    	// every column after the list is emptied.
    	                    	if(nType == 2) {
    	                    		strQuery	= "CREATE TABLE IF NOT EXISTS `"+strTableName+"` " +
				                    			"(`idx` INTEGER PRIMARY KEY AUTOINCREMENT, "+
				                				"`number` INTEGER, "+
				                				"`display_name` TEXT, "+
				                				"`info1` TEXT, "+
				                				"`info2` TEXT, "+
				                				"`info3` TEXT, "+
				                				"`info4` TEXT, "+
				                				"`info5` TEXT, " +
				                				"`path` TEXT, " +
				                				"`size` INTEGER, " +
				                				"`thumb_path` TEXT)";
    	                    	} else {
    	                    		strQuery	= "";
    	                    	}
    	                    	
    	                    	if(mDBManager.execSQL(strQuery) == false) {
    	                    		((MzServerApp)mContext.getApplicationContext()).ShowMsg("Error", 1);
    	                    	}
    	                    	
                    			// removeDialog rather than dismiss, so the next showDialog builds
                    			// a fresh dialog through this method.
                    			removeDialog(nMenu_Empty);
                    			finish();
	                        }
	                    }
	            ).setPositiveButton(
	            		getResources().getString(R.string.set_confirm_txt3),
	            		new DialogInterface.OnClickListener() {
		                	// The positive button only closes the dialog and changes nothing.
		                	public void onClick(DialogInterface dialog, int whichButton) {										
			                	removeDialog(nMenu_Empty);
		                	}
		           		}
	            ).create();
			DeleteDialog.setCancelable(false);
		 	break;
		 case nMenu_Delete: // Delete 확인
			DeleteDialog = 
				new AlertDialog.Builder(View_Image_Activity.this).setMessage(getResources().getString(R.string.list_msg3)).setNegativeButton(
	            		getResources().getString(R.string.set_confirm_txt4), 
	                    new DialogInterface.OnClickListener() {
	                        // The delete drops the list's table, then removes its row from the
	                        // playlist table; any failure shows an error and still finishes the
	                        // activity.
	                        public void onClick(DialogInterface dialog, int whichButton) {

	                            String strQuery = "DROP TABLE IF EXISTS '"+strTableName+"'";
	                            if(mDBManager.execSQL(strQuery) == false) {
	                                ((MzServerApp)mContext.getApplicationContext()).ShowMsg("Error", 1);
	                    			removeDialog(nMenu_Delete);
	                    			finish();
	                    			return;
	                            }
	                    		
	                    		// The count guards the DELETE: when the playlist table is empty,
	                    		// no row is removed and an error is shown instead.
	                    		strQuery	= "SELECT count(*) FROM `playlist`";
	                            Cursor cursor = mDBManager.onSelect(strQuery);
	                    		if(cursor == null) {
	                                ((MzServerApp)mContext.getApplicationContext()).ShowMsg("Error", 1);
	                    			removeDialog(nMenu_Delete);
	                    			finish();
	                    			return;
	                    		} else {
	                    			if(cursor.moveToFirst() == false) {
	                    				// Cursor close
	                    				cursor.close();
	                    				
	                                    ((MzServerApp)mContext.getApplicationContext()).ShowMsg("Error", 1);
	                        			removeDialog(nMenu_Delete);
	                        			finish();
	                        			return;
	                    			}
	                    			
	                    			// The column name must be written exactly as the expression in
	                    			// the SELECT, because that is how SQLite names the result
	                    			// column.
	                    			int nColumnIndex = cursor.getColumnIndex("count(*)");
	                    			int nCount = cursor.getInt(nColumnIndex);
	                    			
	                    			// Cursor close
	                    			cursor.close();
	                    			
	                    			if(0 < nCount) {
	                                    // Only the playlist row whose contents names this table
	                                    // and whose type equals nType is removed; for example,
	                                    // table list3 with type 2 removes just that one entry.
	                                    strQuery	= "DELETE FROM `playlist` " +
	                                    			"WHERE `contents` = '"+strTableName+"' " +
	                    							"AND `type` = "+nType;
	                                    if(mDBManager.execSQL(strQuery) == false) {
	                                        ((MzServerApp)mContext.getApplicationContext()).ShowMsg("Error", 1);
	                                    }
	                        			
	                        			removeDialog(nMenu_Delete);
	                        			finish();
	                    			} else {
	                                    ((MzServerApp)mContext.getApplicationContext()).ShowMsg("Error", 1);
	                        			removeDialog(nMenu_Delete);
	                        			finish();
	                        			return;
	                    			}
	                    		}
	                        }
	                    }
	            ).setPositiveButton(
	            		getResources().getString(R.string.set_confirm_txt3),
	            		new DialogInterface.OnClickListener() {
		                	public void onClick(DialogInterface dialog, int whichButton) {										
			                	removeDialog(nMenu_Delete);
		                	}
		           		}
	            ).create();
			DeleteDialog.setCancelable(false);
		 	break;
		}
		 	
		return DeleteDialog;
	}

	
	/**
	 * The clicked position is also the index into Items, because the adapter is built over that
	 * list.
	 */
	AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
	    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	    	Intent intent = new Intent(View_Image_Activity.this, View02_Image_Activity.class);
	        intent.putExtra("position", position);
	        intent.putExtra("type", nType);
	        intent.putExtra("list_name", strListName);
	        intent.putExtra("table_name", strTableName);
	        startActivity(intent);
	    }
	};
	
	/**
	 * Converts density-independent pixels to pixels by scaling with the display density and
	 * rounding; 50 dp at density 2.0 gives 100 px.
	 */
	private int px( float dips ) 
	{
	    float DP = getResources().getDisplayMetrics().density;
	    return Math.round( dips * DP ); 
	}
	
	/**
	 * Returns true only when every core view is found, the intent is present and its type is 2;
	 * any other result leaves the type, name and table fields unchanged.
	 */
	public boolean onInit(Context context) {
		boolean bInit = false;
		
		mgvGrid = null;
		mtvText = null;
		mbutEdit = null;
		mbutClear = null;
		mbutDelete = null;
		mbutRescan = null;
		
		// Dropping the old list and database first makes repeated calls start from a clean state.
		if(Items != null) Items.clear();
		Items = null;
		
		if(mDBManager != null) mDBManager.close();
		mDBManager = null;
		
		mContext = context;
		mVib = (Vibrator) mContext.getSystemService(VIBRATOR_SERVICE);
		
		mgvGrid = (GridView) findViewById(R.id.view_image_gridView_Viewlist);
		mtvText = (TextView) findViewById(R.id.view_image_textView_EmptyView);
		TextView tvTitle = (TextView) findViewById(R.id.view_image_textView_Title);
		mbutEdit = (ImageButton) findViewById(R.id.view_image_imageButton_Edit);
		mbutClear = (ImageButton) findViewById(R.id.view_image_imageButton_Empty);
		mbutDelete = (ImageButton) findViewById(R.id.view_image_imageButton_Delete);
		L4Btn = (LinearLayout) findViewById(R.id.LinearLayout_Button);
		RL4BG = (RelativeLayout) findViewById(R.id.view_main_RelativeLayout);
		
		mbutRescan = (ImageButton)findViewById(R.id.view_image_imageButton_rescan); 
		// The listener is attached before the view check below, so the rescan button works even
		// when the rest of the setup is skipped.
		mbutRescan.setOnClickListener(new View.OnClickListener() { 
			public void onClick(View v) { 
				// The media scanner broadcast for this fixed path asks for the media there to be
				// scanned again.
				mVib.vibrate(500);
			    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File("/mnt/extSdCard"))));
			}
		});		
		
		// If any of these views is missing, Items stays null and no database is opened.
		if(mgvGrid != null && mtvText != null && tvTitle != null &&
				mbutEdit != null && mbutClear != null && mbutDelete != null) {
			// 목록 끝까지 스크롤하면 전체 개수를 표시한다.
			final TextView lvf_txt = (TextView) findViewById(R.id.lvf_txt);
			mgvGrid.setOnScrollListener(new AbsListView.OnScrollListener() {
			    @Override
			    public void onScrollStateChanged(AbsListView view, int scrollState) {
			    }
			    @Override
			    public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
			        // The bottom has been reached when the last visible index plus one equals the
			        // item count; with 12 items and index 11 shown, 11 + 1 = 12. The count > 0
			        // check stops an empty grid from matching, since then -1 + 1 = 0.
			        if (totalItemCount > 0 && (mgvGrid.getLastVisiblePosition() + 1) == totalItemCount ) {
			        	// A 50 dp bottom margin makes room for the total count text under the
			        	// grid; the else branch removes the margin and hides the text.
			        	FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.NO_GRAVITY);
			        	params.setMargins(0, 0, 0, px(50));
			        	mgvGrid.setLayoutParams(params);
			        	
			        	// Gives the total label, the current Items size and the photos label, each
			        	// separated by a space.
			        	String strCnt = String.format("%s %d %s",
			    				getResources().getString(R.string.pl_total),
			    				Items.size(),
			    				getResources().getString(R.string.pl_photos));
			    		lvf_txt.setText(strCnt);
			        	lvf_txt.setVisibility(View.VISIBLE);
			        } else {
			        	FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.NO_GRAVITY);
			        	params.setMargins(0, 0, 0, 0);
			        	mgvGrid.setLayoutParams(params);
			        	
			        	lvf_txt.setVisibility(View.GONE);
			        }
			    }
			});
			
			mbutEdit.setOnClickListener(mEditClickListener);
			mbutClear.setOnClickListener(mClearClickListener);
			mbutDelete.setOnClickListener(mDeleteClickListener);
			
			Items = new ArrayList<CustomListItem>();
			
			mCr = getContentResolver();
			
			Intent intent = getIntent();
			if(intent == null) return false;
			
			// The extras are read into locals that hide the fields and are copied into the fields
			// only in the type 2 branch.
			int nType = intent.getIntExtra("type", 0);
			String strListName = intent.getStringExtra("list_name");
			String strTableName = intent.getStringExtra("table_name");
        	
        	if(nType == 2) {
		        String strQuery	= "CREATE TABLE IF NOT EXISTS `"+strTableName+"` " +
			                "(`idx` INTEGER PRIMARY KEY AUTOINCREMENT, "+
				    	    "`number` INTEGER, "+
					        "`display_name` TEXT, "+
					        "`info1` TEXT, "+
					        "`info2` TEXT, "+
					        "`info3` TEXT, "+
					        "`info4` TEXT, "+
					        "`info5` TEXT, " +
					        "`path` TEXT, " +
					        "`size` INTEGER, " +
        					"`thumb_path` TEXT)";
        	
	        	// The create statement is passed to the manager and also run directly, so an
	        	// existing database file still gets this list's table.
	        	mDBManager = new DatabaseManager(context, "mediadongle.sqlite", 1, strQuery);
	        	mDBManager.open();
	        	mDBManager.execSQL(strQuery);
	        	
				tvTitle.setText(strListName);
				
				this.nType = nType;
				this.strListName = strListName;
				this.strTableName = strTableName;
				
				bInit = true;
        	}
		}
		
		return bInit;
	}
	
	/**
	 * Loads up to 100 of the most recently added external images into Items. It returns false on a
	 * null or empty cursor or on any missing column, and in that case keeps the items already
	 * added.
	 */
	public boolean GetLPL() {		
		Uri uri = Media.EXTERNAL_CONTENT_URI;
		
		// The row limit is appended to the sort clause, because this query call has no separate
		// limit argument.
		Cursor cursor = mCr.query(uri, null, Media.SIZE + "<= 4.295E+9", null, Media.DATE_ADDED + " DESC limit 100");
		if(cursor == null) return false;
		
		if(cursor.moveToFirst() == false) {
			cursor.close();
			return false;
		} else {
			long nTotalSize = 0;
			while(cursor.isAfterLast() == false) {
				int nColumnIdx = cursor.getColumnIndex(Media.DISPLAY_NAME);
				if(nColumnIdx < 0) {
					cursor.close();
					return false;
				}
				String strDisplayName = cursor.getString(nColumnIdx);
				
				nColumnIdx = cursor.getColumnIndex(Media.DESCRIPTION);
				if(nColumnIdx < 0) {
					cursor.close();
					return false;
				}
				String strInfo1 = cursor.getString(nColumnIdx);
				
				nColumnIdx = cursor.getColumnIndex(Media.DATE_TAKEN);
				if(nColumnIdx < 0) {
					cursor.close();
					return false;
				}
				String strInfo2 = cursor.getString(nColumnIdx);

				nColumnIdx = cursor.getColumnIndex(Media._ID);
				if(nColumnIdx < 0) {
					cursor.close();
					return false;
				}
				String strInfo3 = cursor.getString(nColumnIdx);
				
				nColumnIdx = cursor.getColumnIndex(Media.MIME_TYPE);
				if(nColumnIdx < 0) {
					cursor.close();
					return false;
				}
				String strInfo4 = cursor.getString(nColumnIdx);

				// 타이틀 설정, 없으면 파일 이름 사용
				nColumnIdx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.TITLE);
				if(nColumnIdx < 0) {
					cursor.close();
					return false;
				}
				String strInfo5;
				
				// A null or empty title falls back to the display name.
				strInfo5 = cursor.getString(nColumnIdx);
				if(strInfo5 == null) { 
					strInfo5 = strDisplayName;
				} else if(strInfo5.length() <= 0) { 
					strInfo5 = strDisplayName;
				}
				
				nColumnIdx = cursor.getColumnIndex(Media.DATA);
				if(nColumnIdx < 0) {
					cursor.close();
					return false;
				}
				String strPath = cursor.getString(nColumnIdx);
				
				nColumnIdx = cursor.getColumnIndex(Media.SIZE);
				if(nColumnIdx < 0) {
					cursor.close();
					return false;
				}
				long nSize = cursor.getLong(nColumnIdx);
				
				// The second read of DATA is not stored; the path was already taken above.
				nColumnIdx = cursor.getColumnIndex(Media.DATA);
				if(nColumnIdx < 0) {
					cursor.close();
					return false;
				}
				cursor.getString(nColumnIdx);
				
				// The size is added before the check, so the image that pushes the total past the
				// limit is left out and the loop stops there.
				nTotalSize += nSize;
				if(8.3752E9 < nTotalSize) break;
				
				// Items from this query get number 0 and an empty thumbnail path, and info3 holds
				// the MediaStore _ID as a string.
				CustomListItem Item = new CustomListItem(0, strDisplayName, strInfo1, strInfo2, strInfo3, strInfo4, strInfo5, strPath, nSize, "");
				Items.add(Item);
				
				// 다음 레코드로 이동함. 레코드가 없으면 EOF 임.
				cursor.moveToNext();
			}
			cursor.close();
	        return true;
		}
	}
	
	/**
	 * Loads every row of the list's table into Items and then starts a new ProgressThread. An
	 * empty or unreadable table returns false without starting a thread.
	 */
	public boolean onRead() {
		mCursor = null;
		// Sorting by the stored number sets the display order, but the items are then numbered
		// again from 0 in loop order.
		String strQuery	= "SELECT * FROM `"+strTableName+"` ORDER BY `number`";	
        // Query.
		mCursor = mDBManager.onSelect(strQuery);
		if(mCursor == null) return false;
		
		if(mCursor.moveToFirst() == false) {
			mCursor.close();
			return false;
		} else {
			int nNumber = 0;
			// Relies on the table having the columns created in onInit; a missing name gives index
			// -1, which this loop does not check.
			while(mCursor.isAfterLast() == false) {
				int nColumnIndex = mCursor.getColumnIndex("idx");
				int nIdx = mCursor.getInt(nColumnIndex);
				
				nColumnIndex = mCursor.getColumnIndex("display_name");
				String strDisplayName = mCursor.getString(nColumnIndex);
				
				nColumnIndex = mCursor.getColumnIndex("info1");
				String strInfo1 = mCursor.getString(nColumnIndex);
				
				nColumnIndex = mCursor.getColumnIndex("info2");
				String strInfo2 = mCursor.getString(nColumnIndex);
				
				nColumnIndex = mCursor.getColumnIndex("info3");
				String strInfo3 = mCursor.getString(nColumnIndex);
				
				nColumnIndex = mCursor.getColumnIndex("info4");
				String strInfo4 = mCursor.getString(nColumnIndex);
				
				nColumnIndex = mCursor.getColumnIndex("info5");
				String strInfo5 = mCursor.getString(nColumnIndex);
				
				nColumnIndex = mCursor.getColumnIndex("path");
				String strPath = mCursor.getString(nColumnIndex);
				
				nColumnIndex = mCursor.getColumnIndex("size");
				// Read as int even though the column is INTEGER, so larger stored sizes do not
				// survive the read unchanged.
				int nSize = mCursor.getInt(nColumnIndex);
				
				nColumnIndex = mCursor.getColumnIndex("thumb_path");
				String strThumbPath = mCursor.getString(nColumnIndex);
				
				// nNumber counts from 0 in row order; rows stored with numbers 3, 7 and 9 become
				// items 0, 1 and 2, while each item's table key is kept through setIdx.
				CustomListItem Item = new CustomListItem(nNumber, strDisplayName, strInfo1, strInfo2, strInfo3, strInfo4, strInfo5, strPath, nSize, strThumbPath);
				Item.setIdx(nIdx);
				Items.add(Item);
				
				// 다음 레코드로 이동함. 레코드가 없으면 EOF 임.
				mCursor.moveToNext();
				
				nNumber++;
			}
			mCursor.close();
			
			// SQL 정리
			mDBManager.onSync(strTableName);
					
			// Uses the same stop sequence as onDestroy, so only one ProgressThread is active per
			// load.
			if(m_Thread != null) {
				boolean bDestroy = false;
				if(m_Thread.isAlive() == false) bDestroy = true;
				while(bDestroy == false) {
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
			
			// Daemon status means the thread does not keep the process alive.
			m_Thread = new ProgressThread(mHandler);
			m_Thread.onInit();
			m_Thread.setDaemon(true);
			
			// This Handler is bound to the calling UI thread; the start is delayed by 500 ms and
			// guarded by the NEW check, because a Thread can be started only once.
			Handler delay = new Handler();
			delay.postDelayed(new Runnable() {
				public void run() {
					try {
						if(m_Thread.getState() == Thread.State.NEW) m_Thread.start();
					} catch (NullPointerException e) {
						e.printStackTrace();
					}
				}
				
			}, 500);
			
		}
		return true;
	}
    
    /**
     * Walks the view tree depth first, detaching backgrounds and image drawables so they can be
     * collected.
     */
    public static void recursiveRecycle(View root) 
    {
    	if(root != null) {
	        root.setBackgroundDrawable(null);
	        if (root instanceof ViewGroup) {
	        	ViewGroup group = (ViewGroup)root;
	        	int count = group.getChildCount();
	        	for (int i = 0; i < count; i++) {
	        		recursiveRecycle(group.getChildAt(i));
	        	}
	        	
	        	// AdapterView does not support removeAllViews, so its children are left attached.
	        	if (!(root instanceof AdapterView))
	        		group.removeAllViews();
	        }
	        if (root instanceof ImageView) {
	        	((ImageView)root).setImageDrawable(null);
	        }
    	}
    }
	
    /**
     * Deletes the files under the directory, descending into subdirectories, but keeps the
     * directories themselves.
     */
    private void clearApplicationCache(java.io.File dir){
        if(dir==null)
            dir = getCacheDir();
        if(dir==null)
            return;

        // listFiles can return null, and the resulting exception is swallowed by the empty catch,
        // just like any failed delete.
        java.io.File[] children = dir.listFiles();
        try{
            for(int i=0;i<children.length;i++)
                if(children[i].isDirectory())
                    clearApplicationCache(children[i]);
                else children[i].delete();
        }
        catch(Exception e){}
    }
    
    /**
     * Removes every thumbnail row for one image id, but only after its file on disk has been
     * deleted; a row whose file cannot be deleted stays.
     */
    private static void removeThumbnails(ContentResolver contentResolver, long id) {
    	Cursor cursor = contentResolver.query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, null,
    			MediaStore.Images.Thumbnails.IMAGE_ID + "=?",
    			new String[]{String.valueOf(id)}, null);
    	
    	for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            long thumbId = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Thumbnails._ID));
            String thumbData = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Thumbnails.DATA));
            File thumbFile = new File(thumbData);
            if (thumbFile.delete()) {
                contentResolver.delete(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
                        MediaStore.Images.Thumbnails._ID + "=?",
                        new String[]{String.valueOf(thumbId)});
            }
        }
    }
    
	/**
	 * Passes the same type, list name and table extras that onInit reads, so the edit screen opens
	 * the same table.
	 */
	public View.OnClickListener mEditClickListener = new View.OnClickListener() {
		public void onClick(View v) {
	    	MzServerApp APP = ((MzServerApp)mContext.getApplicationContext());	    	
	    	
	        Intent intent = new Intent(View_Image_Activity.this, Edit_Image_Activity.class);
	        intent.putExtra("type", nType);
	        intent.putExtra("list_name", strListName);
	        intent.putExtra("table_name", strTableName);
	        startActivity(intent);
		}
	};
	
	/**
	 * Only shows the confirmation; the table is changed in the dialog built by onCreateDialog.
	 */
	public View.OnClickListener mClearClickListener = new View.OnClickListener() {
		public void onClick(View v) {			
			showDialog(nMenu_Empty);
		}
	};

	public View.OnClickListener mDeleteClickListener = new View.OnClickListener() {
		public void onClick(View v) {			
			showDialog(nMenu_Delete);
		}
	};
	
	
	/**
	 * Created on the UI thread, so notifyDataSetChanged runs there even when the messages come
	 * from ProgressThread; both message codes are handled the same way.
	 */
	final Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if(msg.what == ProgressThread.STATE_DONE) {
				Adapter.notifyDataSetChanged();
			} else if(msg.what == ProgressThread.STATE_RUNNING) {
				Adapter.notifyDataSetChanged();
			}
		}
	};
	
	/**
	 * 리스트를 훑으면서 5개마다 핸들러에 갱신을 알리고, 끝나면 완료를 알려주는 스레드.
	 */
	private class ProgressThread extends Thread {
		/**
		 * These codes serve both as the thread's state and as the message codes sent to the
		 * handler.
		 */
		static final int STATE_DONE 	= 0;
		static final int STATE_RUNNING	= 1;
		static final int STATE_STOP 	= 2;
		Handler mHandler;
		/**
		 * volatile so that a stop set from the UI thread is seen by the running loop.
		 */
		volatile int nState = STATE_DONE;
		int nTotal = 0;
		
		// Class constructor
		ProgressThread(Handler h) {
			mHandler = h;
		}
		
		/**
		 * Each pass checks the state and the interrupt flag of the outer m_Thread field, and it
		 * stops at the first pass where the state is no longer STATE_RUNNING or the flag is set.
		 */
		public void run() {
			CustomListItem item1;
			
			nState = STATE_RUNNING;
			nTotal = 0;
			nTotal = Items.size();
			// The total is taken once when the thread starts; if Items then shrinks, the
			// out-of-range index is caught below and the loop goes on.
			for(int i = 0; i < nTotal; i ++) {
				if(nState == STATE_RUNNING 
						&& m_Thread.isInterrupted() == false) {
				} else {
					break;
				}
				
				try {
					// 리스트에서 아이템을 가져온다.
					item1 = Items.get(i);
					
					// 5개마다 갱신을 알린다.
					if(i % 5 == 0) {
						if (mHandler != null) {
							mHandler.sendEmptyMessage(STATE_DONE);
						}
					}
				} catch(IndexOutOfBoundsException e) {
				}
				
			}

			if (mHandler != null) {
				// 완료 알림
				mHandler.sendEmptyMessage(STATE_RUNNING);
			}
			
			nState = STATE_DONE;
		}
		
		/**
		 * Resets the state to STATE_DONE before start, so setStateType ignores stop requests until
		 * run has switched the state to STATE_RUNNING.
		 */
		public void onInit() {
			nState = STATE_DONE;
		}
		
        /**
         * Has no effect once the state is STATE_DONE, so a stop requested before the thread
         * starts, or after it has finished, is dropped.
         */
        public void setStateType(int aState) {
        	if(nState != STATE_DONE) nState = aState;
        }
        
        public int getStateType() {
            return nState;
        }
	}
}
