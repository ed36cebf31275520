/*
 * Lets the user pick videos for a list: it shows every video in the MediaStore and marks the ones
 * whose path is already stored in a per-list SQLite table. onCreate calls onInit, which binds the
 * views and reads the "type", "list_name" and "table_name" extras; for type 3 it also opens the
 * database and creates the table. onResume empties the shared Items list and calls onRead, which
 * refills it and, after 500 ms, starts a ProgressThread. That thread sets micro thumbnails on the
 * same items and messages mHandlerV, which refreshes the adapter on the UI thread. The Done
 * button, the back key and a media-scanner start each reopen Edit_Video_Activity with the same
 * three extras and finish this screen.
 */
package com.brilarex.myzik_arkas;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Arrays;

public class Add_Video_Activity extends Activity {
	
	//Database
	public DatabaseManager mDBManager = null;
	
	Context mContext;
	ContentResolver mCr;
	
    /**
     * Copied from the intent extras in onInit, and sent back unchanged as extras whenever this
     * screen hands over to Edit_Video_Activity.
     */
    private int nType = 0;
    private String strListName = "";
    private String strTableName = "";
	

    ListView mlvList;
    TextView mtvText;
    
    //List Adapter
    private CustomVideoAdapter_Button Adapter;
    /**
     * Shared between the UI thread, where onRead adds items and the adapter displays them, and
     * ProgressThread, which attaches bitmaps to the same objects.
     */
    private ArrayList<CustomListItem> Items;
    
    
    
	/**
	 * Values for ProgressThread.nState; STATE_STOP is written from the UI thread to end the loop
	 * early.
	 */
	static final int STATE_DONE = 0;
	static final int STATE_RUNNING = 1;
	static final int STATE_STOP = 2;
	ProgressThread m_Thread = null;

    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.add_video);
        
        // Must run before the adapter is built, because it creates the Items list and finds the
        // ListView that the adapter is attached to.
        onInit(this.getApplicationContext());

        if (Adapter != null) {
        	Adapter.clear();
        }
        Adapter = null;
        
        Adapter = new CustomVideoAdapter_Button(mContext, R.layout.add_item, Items);
        // Hands the adapter the database opened by onInit and the table name taken from the
        // extras.
        Adapter.onInit(mDBManager, strTableName);
        
        mlvList.setEmptyView(mtvText);
        mlvList.setAdapter(Adapter);
        
    	// Media-scanner broadcasts carry a file: data URI, so without addDataScheme("file") this
    	// filter would match neither action; the receiver is unregistered in onDestroy.
    	IntentFilter intentFilter4MS = new IntentFilter(
    			Intent.ACTION_MEDIA_SCANNER_STARTED);
    	intentFilter4MS.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
    	intentFilter4MS.addDataScheme("file");
    	registerReceiver(brMS, intentFilter4MS);
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
        
        // Every resume rebuilds the list from scratch, so Items and the adapter are emptied before
        // onRead refills them. A thread left from an earlier resume is stopped first, since it
        // walks the same Items list.
        if (m_Thread != null && m_Thread.isAlive()) {
        	m_Thread.interrupt();
        	m_Thread.setStateType(STATE_STOP);
        	try {
        		m_Thread.join();
        	} catch (InterruptedException e) {
        		e.printStackTrace();
        	}
        }
        if (Items != null) {
        	Items.clear();
        }
        // onInit leaves the database null when the intent is missing or its type is not 3; calling
        // it again also replaces Items and the view references.
        if (mDBManager == null) {
            onInit(this.getApplicationContext());
        }
        if (Adapter != null) {
        	Adapter.recycle();
        	Adapter.clear();
        }
        onRead();
        // Shows the list that onRead has just filled; thumbnails arrive later through mHandlerV.
        Adapter.notifyDataSetChanged();
        
    }
    
    @Override
    protected void onDestroy() {
        if(brMS != null) {
            unregisterReceiver(brMS);
        }
		// If the thread is alive it is interrupted, marked STATE_STOP and joined for up to one
		// second. Only an InterruptedException from the join repeats the loop, after stop and
		// destroy are called, so a thread still running after the timeout is left as it is.
		if (m_Thread != null) {
				boolean bDestroy = true;
				if (m_Thread.isAlive())
					bDestroy = false;
				
				while (bDestroy == false) {
					m_Thread.interrupt();
					m_Thread.setStateType(STATE_STOP);
					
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
		// Strips backgrounds and image drawables from the whole view tree so the bitmaps can be
		// released.
		Add_Video_Activity.recursiveRecycle(getWindow().getDecorView());
		// A null argument makes the method start from getCacheDir().
		clearApplicationCache(null);
		if (mDBManager != null)
			mDBManager.close();
		mDBManager = null;
		System.gc();
		super.onDestroy();
	}
    
    /**
     * Instead of simply finishing, returns to Edit_Video_Activity with the same type, list name
     * and table name.
     */
    @Override
	public void onBackPressed() {
    	Intent intent = new Intent(this, Edit_Video_Activity.class);
    	intent.putExtra("type", nType);
    	intent.putExtra("list_name", strListName);
    	intent.putExtra("table_name", strTableName);
        startActivity(intent);
    	finish();
    }
    
    /**
     * Returns false when a view is missing, the intent is null or the type is not 3; onCreate and
     * onResume ignore the result.
     */
    public boolean onInit(Context context) {
    	mlvList = null;
    	mtvText = null;
    	Items = null;
    	
    	// onResume can call this a second time, so the earlier connection is closed before the
    	// field is replaced.
    	if (mDBManager != null) {
    		mDBManager.close();
    	}
    	mDBManager = null;
    	
    	mContext = context;
    	
        boolean bRet = true;
        
        mlvList = (ListView) findViewById(R.id.add_video_listView_Addlist);
        mtvText = (TextView) findViewById(R.id.add_video_textView_EmptyView);
        
        ImageButton butDone = (ImageButton) findViewById(R.id.add_video_imageButton_Done);
        
        if (mlvList == null || mtvText == null || butDone == null)
        	bRet = false;
        else {
        	butDone.setOnClickListener(mDoneClickListener);
	        Items = new ArrayList<CustomListItem>();
	        
	        mCr = getContentResolver();
	    	        
	        // A single-pass loop, so each break skips the remaining setup.
	        do {
	            Intent intent = getIntent();
	            
	            if (intent == null) {
	                bRet = false;
	                break;
	            }
	            else {
	                // These locals shadow the fields, which are assigned only on the type 3 path.
	                int nType = intent.getIntExtra("type", 0);
	                String strListName = intent.getStringExtra("list_name");
	                String strTableName = intent.getStringExtra("table_name");
	                
	                if (nType == 3) {
	                    // The table name from the extra is placed between backquotes. With IF NOT
	                    // EXISTS, an existing list table is reused as it is.
	                    String strQuery = "CREATE TABLE IF NOT EXISTS `" + strTableName + "` " +
	                            "(" +
	                            "`idx` INTEGER PRIMARY KEY AUTOINCREMENT, " +
	                            "`number` INTEGER, " +
	                            "`display_name` TEXT, " +
	                            "`info1` TEXT, " +
	                            "`info2` TEXT, " +
	                            "`info3` TEXT, " +
	                            "`info4` TEXT, " +
	                            "`info5` TEXT, " +
	                            "`path` TEXT, " +
	                            "`size` INTEGER, " +
	                            "`thumb_path` TEXT" +
	                            ")";
	                    
	                    this.nType = nType;
	                    
	                    // The same CREATE statement is passed to the manager and then executed
	                    // directly; IF NOT EXISTS keeps the second run harmless.
	                    mDBManager = new DatabaseManager(context, "mediadongle.sqlite", 1, strQuery);
	                    mDBManager.open();
	                    mDBManager.execSQL(strQuery);
	                    
	                    this.strListName = strListName;
	                    this.strTableName = strTableName;
	                }
	                else {
	                    bRet = false;
	                    break;
	                }
	            }
	        } while (false);
        }
        return bRet;
    }    

    
    /**
     * Three steps: stored paths, MediaStore videos, then thumbnail paths. Any missing column or
     * empty cursor returns false, and the later steps and the thread start are skipped; an empty
     * thumbnail table still starts the thread.
     */
    public boolean onRead() {
        boolean bRet = true;
        String strPathArray[] = null;
        
        do {
            // Counts distinct stored paths through a grouped subquery, which gives the array its
            // size.
            int nCount = mDBManager.onCount("(SELECT `path` FROM `" + strTableName + "` GROUP BY `path`) T1", "");
            
            Cursor c = null;
            String strQuery = "";
            int idx = 0;
            
            // Paths already stored in the table, used to mark items as selected
            if (nCount > 0) {
                // Filled from the same grouped query, so idx stays within nCount while the table
                // is unchanged between the two queries.
                strPathArray = new String[nCount];
                
                strQuery = "SELECT `path` FROM '" + strTableName + "'" +
                        " GROUP BY `path`";
                
                c = mDBManager.onSelect(strQuery);
                
                if (c == null) {
                    bRet = false;
                    break;
                }
                else if (c.moveToFirst()) {
                    while (c.isAfterLast() == false) {
                        int nColumnIndex = c.getColumnIndex("path");
                        
                        if (nColumnIndex < 0) {
                            Arrays.fill(strPathArray, null);
                            c.close();
                            return false;
                        }
                        
                        strPathArray[idx] = c.getString(nColumnIndex);
                        
                        c.moveToNext();
                        
                        idx++;
                    }
                    c.close();
                    c = null;
                }
                else {
                    bRet = false;
                    break;
                }
            }
            
            Uri uri;
            String[] proj;
            
            uri = android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            
            proj = null;
            String strWhere = null;
            String[] selectionArgs = null;
            String sortOrder = null;
            
            // A null projection returns every column; each getColumnIndex check below makes the
            // whole read fail if a column is absent.
            c = mCr.query(uri, proj, strWhere, selectionArgs, sortOrder);
            
            if (c == null) {
                bRet = false;
                break;
            }
            else if (c.moveToFirst()) {
                while (c.isAfterLast() == false) {
                    String strDisplayName = null;
                    String strInfo1 = null;
                    String strInfo2 = null;
                    String strInfo3 = null;
                    String strInfo4 = null;
                    String strInfo5 = null;
                    String strPath = null;
                    long nSize = 0;
                    
                    int nColumnIndex = -1;
                    
                    nColumnIndex = c.getColumnIndex(MediaStore.Video.VideoColumns.DISPLAY_NAME);
                    
                    if (nColumnIndex < 0) {
                        if (strPathArray != null)
                            Arrays.fill(strPathArray, null);
                        c.close();
                        return false;
                    }
                    else
                        strDisplayName = c.getString(nColumnIndex);
                    
                    // ARTIST and ALBUM are looked up with the audio column constants;
                    // getColumnIndex matches by column name, so they resolve on the video cursor
                    // as well.
                    nColumnIndex = c.getColumnIndex(MediaStore.Audio.AudioColumns.ARTIST);
                    
                    if (nColumnIndex < 0) {
                        if (strPathArray != null)
                            Arrays.fill(strPathArray, null);
                        c.close();
                        return false;
                    }
                    else
                        strInfo1 = c.getString(nColumnIndex);
                    
                    nColumnIndex = c.getColumnIndex(MediaStore.Audio.AudioColumns.ALBUM);
                    
                    if (nColumnIndex < 0) {
                        if (strPathArray != null)
                            Arrays.fill(strPathArray, null);
                        c.close();
                        return false;
                    }
                    else
                        strInfo2 = c.getString(nColumnIndex);
                    
                    // The MediaStore id goes into info3. ProgressThread parses it with
                    // Long.parseLong to fetch the thumbnail, and the thumbnail query below looks
                    // items up by video id.
                    nColumnIndex = c.getColumnIndex(MediaStore.Video.VideoColumns._ID);
                    
                    if (nColumnIndex < 0) {
                        if (strPathArray != null)
                            Arrays.fill(strPathArray, null);
                        c.close();
                        return false;
                    }
                    else
                        strInfo3 = c.getString(nColumnIndex);
                    
                    // info4 holds the MIME type; ProgressThread loads thumbnails only when it
                    // equals "video/mp4".
                    nColumnIndex = c.getColumnIndex(MediaStore.Video.VideoColumns.MIME_TYPE);
                    
                    if (nColumnIndex < 0) {
                        if (strPathArray != null)
                            Arrays.fill(strPathArray, null);
                        c.close();
                        return false;
                    }
                    else
                        strInfo4 = c.getString(nColumnIndex);
                    
                    nColumnIndex = c.getColumnIndex(MediaStore.Video.VideoColumns.TITLE);
                    
                    if (nColumnIndex < 0) {
                        if (strPathArray != null)
                            Arrays.fill(strPathArray, null);
                        c.close();
                        return false;
                    }
                    else
                        strInfo5 = c.getString(nColumnIndex);
                    
                    // A null or empty title falls back to the display name, so a video titled ""
                    // with display name "a.mp4" gets "a.mp4" as info5.
                    if (strInfo5 == null) {
                        strInfo5 = strDisplayName;
                    } else if (strInfo5.length() <= 0) {
                        strInfo5 = strDisplayName;
                    }
                    
                    // Normalizer throws NullPointerException for a null string, so a null name
                    // skips the remaining normalization instead of ending the read.
                    try {
                        if (Normalizer.isNormalized(strDisplayName, Normalizer.Form.NFC) == false) {
                            strDisplayName = Normalizer.normalize(strDisplayName, Normalizer.Form.NFC);
                        }
                        
                        if (Normalizer.isNormalized(strInfo5, Normalizer.Form.NFC) == false) {
                            strInfo5 = Normalizer.normalize(strInfo5, Normalizer.Form.NFC);
                        }
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                    
                    nColumnIndex = c.getColumnIndex(MediaStore.Video.VideoColumns.DATA);
                    
                    if (nColumnIndex < 0) {
                        if (strPathArray != null)
                            Arrays.fill(strPathArray, null);
                        c.close();
                        return false;
                    }
                    else
                        strPath = c.getString(nColumnIndex);
                    
                    nColumnIndex = c.getColumnIndex(MediaStore.Video.VideoColumns.SIZE);
                    
                    if (nColumnIndex < 0) {
                        if (strPathArray != null)
                            Arrays.fill(strPathArray, null);
                        c.close();
                        return false;
                    }
                    else
                        nSize = c.getLong(nColumnIndex);
                    
                    nColumnIndex = c.getColumnIndex(MediaStore.Video.VideoColumns.DATA);
                    
                    if (nColumnIndex < 0) {
                        if (strPathArray != null)
                            Arrays.fill(strPathArray, null);
                        c.close();
                        return false;
                    }
                    else
                        c.getString(nColumnIndex);
                    
                    CustomListItem Item = new CustomListItem(0,
                            strDisplayName, strInfo1, strInfo2, strInfo3, strInfo4, 
                            strInfo5, strPath, nSize, "");
                    
                    // Linear scan of the stored paths; a video is preselected when its DATA path
                    // equals any of them.
                    if (strPathArray != null) {
                        for (int i = 0, nLength = strPathArray.length ; i < nLength ; i++) {
                            if (strPathArray[i].equals(strPath)) {
                                Item.setSelected(true);
                                break;
                            }
                        }
                    }
                    
                    Items.add(Item);
                    c.moveToNext();
                }
            }
            else {
                if (strPathArray != null)
                    Arrays.fill(strPathArray, null);
                c.close();
                bRet = false;
                break;
            }
            c.close();
            c = null;
            
            // The path array is needed only for marking selections, so it is cleared once the
            // video cursor is done.
            if (strPathArray != null) {
                java.util.Arrays.fill(strPathArray, null);
                strPathArray = null;
            }
            
            // The thumbnail table maps VIDEO_ID to the path of an existing thumbnail file.
            uri = android.provider.MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI;
            
            proj = null;
            strWhere = null;
            selectionArgs = null;
            sortOrder = null;
            
            c = mCr.query(uri, proj, strWhere, selectionArgs, sortOrder);
            
            if (c == null) {
                bRet = false;
                break;
            }
            else if (c.moveToFirst()) {
                while (c.isAfterLast() == false) {
                    int nColumnIndex = -1;
                    
                    String strThumbKey = "";
                    String strThumbPath = "";
                    
                    nColumnIndex = c.getColumnIndex(MediaStore.Video.Thumbnails.VIDEO_ID);
                    
                    if (nColumnIndex < 0) {
                        c.close();
                        return false;
                    }
                    else
                        strThumbKey = c.getString(nColumnIndex);
                    
                    nColumnIndex = c.getColumnIndex(MediaStore.Video.Thumbnails.DATA);
                    
                    if (nColumnIndex < 0) {
                        c.close();
                        return false;
                    }
                    else
                        strThumbPath = c.getString(nColumnIndex);
                    
                    // Thumbnail rows whose video id matches no listed item are ignored.
                    CustomListItem Item = Adapter.getThumbItem(strThumbKey);
                    if (Item != null)
                        Item.setThumbPath(strThumbPath);
                    
                    c.moveToNext();
                }
            }
            else {
                // No thumbnail rows yet; the thread below still loads micro thumbnails.
            }
            c.close();
            c = null;
            
            // Same stop sequence as onDestroy, so a thread from an earlier read cannot keep
            // walking Items while a new one starts.
            if (m_Thread != null) {
                boolean bDestroy = true;
                if (m_Thread.isAlive())
                    bDestroy = false;
                
                while (bDestroy == false) {
                    m_Thread.interrupt();
                    m_Thread.setStateType(STATE_STOP);
                    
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
            // setDaemon must be called before start, which happens only in the delayed runnable
            // below.
            m_Thread = new ProgressThread(mHandlerV);
            m_Thread.onInit();
            m_Thread.setDaemon(true);
            
            // The start is posted 500 ms later on the main thread. The NEW check prevents a second
            // start, and the NullPointerException catch covers m_Thread having been set to null by
            // onDestroy in the meantime.
            final Handler delayHandler = new Handler();
            delayHandler.postDelayed(new Runnable() {
            
                @Override
                public void run() {
                    try {
                        if (m_Thread.getState() == Thread.State.NEW) m_Thread.start();
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                }
            }, 500);
        } while (false);
        
        return bRet;
    }
    
	/**
	 * Walks a snapshot of Items' size, loads a MICRO_KIND thumbnail for each mp4 item, and reports
	 * progress to the handler it was given.
	 */
	private class ProgressThread extends Thread {
		Handler mHandler;

		/**
		 * Volatile because setStateType is called from the UI thread while run reads it on every
		 * pass.
		 */
		volatile int nState = STATE_DONE;
		int nTotal = 0;

		ProgressThread(Handler h) {
			mHandler = h;
		}
		
		public void run() {
			nState = STATE_RUNNING;
			nTotal = 0;
			CustomListItem Item;
			Bitmap bm = null;
			
			nTotal = Items.size();
			
			for (int i = 0 ; i < nTotal ; i++) {
			    try {
		            // Sleeps 50 ms every fifth item (i = 5, 10, ...). An interrupt during the
		            // sleep is caught and clears the interrupt flag, so stopping then relies on
		            // the nState check.
		            if (i > 0) {
		                if (i%5 == 0) {
		                    Thread.sleep(50);
		                }
		            }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
			    
                if (nState != STATE_RUNNING)
                    break;
                // Reads the outer m_Thread field, which is this thread until onRead or onDestroy
                // replaces it.
                if (m_Thread.isInterrupted())
                    break;
                
				Item = Items.get(i);
				bm = null;

				if (Item.getInfo4().compareTo("video/mp4") == 0) {
					bm = MediaStore.Video.Thumbnails.getThumbnail(
							mCr, Long.parseLong(Item.getInfo3()),
							MediaStore.Video.Thumbnails.MICRO_KIND, null);
				}

				if (bm != null) {
					Item.setBitmap(bm);
					Items.set(i, Item);
				}

				// Sends message 0 at i = 2, 4, 6, and so on; with 7 items the handler gets 0 three
				// times and then 1 after the loop.
				if (i > 0) {
					if (i % 2 == 0)
						if (mHandler != null)
							mHandler.sendEmptyMessage(0);
				}
			}

			// Sent even when the loop stopped early, so the list is refreshed one last time.
			if (mHandler != null)
				mHandler.sendEmptyMessage(1);
			nState = STATE_DONE;

		}

		public void onInit() {
			nState = STATE_DONE;
		}

		/**
		 * Once the state is DONE, a new value is ignored: a finished thread stays DONE, and STOP
		 * sent before run starts is lost because onInit set DONE.
		 */
		public void setStateType(int nType) {
			if (nState != STATE_DONE)
			    nState = nType;
		}

		public int getStateType() {
			return nState;
		}
	}
	
	/**
	 * Created with the activity on the main thread, so handleMessage runs on the UI thread; both
	 * message codes refresh the adapter the same way.
	 */
	final Handler mHandlerV = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 0)
				Adapter.notifyDataSetChanged();
			else if (msg.what == 1)
				Adapter.notifyDataSetChanged();
		}
	};
	
    /**
     * When a media scan starts, shows the pl_msg5 message and returns to Edit_Video_Activity; the
     * finished action does nothing.
     */
    private final BroadcastReceiver brMS = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_MEDIA_SCANNER_STARTED)) {
                MzServerApp MzApp = (MzServerApp) getApplicationContext();
                MzApp.ShowMsg(getApplicationContext().getString(R.string.pl_msg5), 1);
                
                Intent intentA = new Intent(Add_Video_Activity.this, Edit_Video_Activity.class);
                intentA.putExtra("type", nType);
                intentA.putExtra("list_name", strListName);
                intentA.putExtra("table_name", strTableName);
                startActivity(intentA);
		    	finish();
            } else if (intent.getAction().equals(Intent.ACTION_MEDIA_SCANNER_FINISHED)) {
                
            }
        }
    };
    
    /**
     * Shows the pl_done message, then hands the same extras back to Edit_Video_Activity and
     * finishes.
     */
    public View.OnClickListener mDoneClickListener = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            MzServerApp MzApp = (MzServerApp) getApplicationContext();
            if (MzApp != null)
                MzApp.ShowMsg(getResources().getString(R.string.pl_done), 1);

            Intent intent = new Intent(Add_Video_Activity.this, Edit_Video_Activity.class);
            intent.putExtra("type", nType);
            intent.putExtra("list_name", strListName);
            intent.putExtra("table_name", strTableName);
            startActivity(intent);
            finish();
        }
    };
	
    /**
     * Depth first: children are recycled before their parent's removeAllViews. AdapterView is
     * skipped because its removeAllViews throws UnsupportedOperationException.
     */
    public static void recursiveRecycle(View root) {
    	if (root == null)
    		return;
    	
    	root.setBackgroundDrawable(null);
    	
    	if (root instanceof ViewGroup) {
    		ViewGroup group = (ViewGroup) root;
    		int count = group.getChildCount();
    		
    		for (int i = 0 ; i < count ; i++)
    			recursiveRecycle(group.getChildAt(i));
    		
    		if (!(root instanceof AdapterView<?>))
    			group.removeAllViews();
    	}
    	
    	if (root instanceof ImageView) {
    		((ImageView) root).setImageDrawable(null);
    	}
    }
    
	/**
	 * Deletes files recursively under the cache directory but keeps the directories themselves. A
	 * null listing from listFiles throws inside the try and is swallowed, ending that level.
	 */
	private void clearApplicationCache(java.io.File dir) {
		if (dir == null)
			dir = getCacheDir();
		if (dir == null)
			return;

		java.io.File[] children = dir.listFiles();
		try {
			for (int i = 0; i < children.length; i++) 
				if (children[i].isDirectory())
					clearApplicationCache(children[i]);
				else 
					children[i].delete();
		} 
		catch (Exception e) {}
	}

}
