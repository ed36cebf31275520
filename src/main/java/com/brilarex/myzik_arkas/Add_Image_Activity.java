/*
 * Shows a grid of device images, from one folder when a root extra is given, and lets the user
 * mark them through a long-press context menu for a list whose table name arrives in the launching
 * intent. onCreate runs onInit, which binds the views and reads the type, list name and table name
 * extras; for type 2 only, it also opens the database and creates the table. The adapter is then
 * built over the shared Items list. Each onResume empties Items and refills it through onRead,
 * which flags images whose path is already stored. Done, back, a "fin" broadcast and a media-scan
 * start all reopen Edit_Image_Activity with the same three extras.
 */
package com.brilarex.myzik_arkas;

import android.app.Activity;
import android.app.Dialog;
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
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class Add_Image_Activity extends Activity {
	Context mContext;
	/**
	 * Grid position of the last long-pressed cell; the context-menu handler applies the chosen
	 * mark to this position.
	 */
	int nSelPos = 0;

	public DatabaseManager mDBManager = null;

	ContentResolver mCr;

	private ArrayList<CustomListItem> Items;

	private CustomImageAdapter_Button Adapter;

	/**
	 * Only type 2 makes onInit open the database and create the table; other values leave
	 * mDBManager null.
	 */
	private int nType = 0;
	private String strListName = "";
	private String strTableName = "";

	GridView mgvList = null;
	TextView mtvText = null;

	private static final int nProgress_Dialog = 1;

	ProgressDialog mProgressDlg = null;

	ProgressThread m_Thread = null;

	static final int STATE_DONE = 0;
	static final int STATE_RUNNING = 1;
	static final int STATE_STOP = 2;

	/**
	 * Context-menu labels, refilled from string resources each time the menu opens: menuItem_s
	 * while mark 1 is free, menuItem_f once it is taken.
	 */
	private String[] menuItem_s = { "", "" };
	private String[] menuItem_f = { "", "" };

	/**
	 * Closes this screen through onBackPressed when a "com.brilarex.jjak" broadcast carries addimg
	 * equal to "fin"; any other value of that extra is ignored.
	 */
	private final BroadcastReceiver br4cp = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String strAction = intent.getAction();
			if (strAction.equals("com.brilarex.jjak") == true) {
				Log.d("ui2cp", "com.brilarex.jjak");

				Bundle extras = intent.getExtras();
				if (extras != null) {
					String strMsg = extras.getString("addimg");
					if (strMsg != null && strMsg.length() > 0
							&& strMsg.compareTo("fin") == 0)
						onBackPressed();
				}
			}
		}
	};
	private final BroadcastReceiver brMS = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String strAction = intent.getAction();
			if (strAction
					.equals(Intent.ACTION_MEDIA_SCANNER_STARTED)) {
				// A media scan invalidates the list, so go back to the edit screen
				MzServerApp MzApp = (MzServerApp) getApplicationContext();

				MzApp.ShowMsg(getApplicationContext().getString(R.string.pl_msg5), 
						1);

				Intent intentA = new Intent(Add_Image_Activity.this,
						Edit_Image_Activity.class);
				intentA.putExtra("type", nType);
				intentA.putExtra("list_name", strListName);
				intentA.putExtra("table_name", strTableName);
				startActivity(intentA);
				finish();
			} else if (strAction
					.equals(Intent.ACTION_MEDIA_SCANNER_FINISHED)) {

			}
		}
	};

	/**
	 * Shows the done message if the application object is present, then reopens the edit screen
	 * with the same type, list name and table name.
	 */
	public View.OnClickListener mDoneClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			MzServerApp MzApp = (MzServerApp) getApplicationContext();
			if (MzApp != null)
				MzApp.ShowMsg(getResources().getString(R.string.pl_done), 1);

			Intent intent = new Intent(Add_Image_Activity.this,
					Edit_Image_Activity.class);
			intent.putExtra("type", nType);
			intent.putExtra("list_name", strListName);
			intent.putExtra("table_name", strTableName);
			startActivity(intent);
			finish();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.add_image);

		// onInit must run first: it looks up mgvList and mtvText and sets mDBManager and
		// strTableName, all of which the adapter setup below reads.
		onInit(getApplicationContext());

		if (Adapter != null) {
			Adapter.recycle();
			Adapter.clear();
		}
		Adapter = null;
		Adapter = new CustomImageAdapter_Button(mContext, R.layout.add_image,
				Items);
		Adapter.onInit(mDBManager, strTableName);

		// mtvText is shown in place of the grid whenever the adapter reports no items.
		mgvList.setEmptyView(mtvText);

		mgvList.setAdapter(Adapter);

		IntentFilter intentFilter4MS = new IntentFilter(
				Intent.ACTION_MEDIA_SCANNER_STARTED);
		intentFilter4MS.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
		// Media-scanner broadcasts carry a file: URI as data, and an intent with data only matches
		// a filter that names its scheme, so without this the receiver would never fire.
		intentFilter4MS.addDataScheme("file");
		registerReceiver(brMS, intentFilter4MS);

		// Both receivers are unregistered in onDestroy, so registration and removal stay paired
		// over the activity's lifetime.
		registerReceiver(br4cp, new IntentFilter("com.brilarex.jjak"));

		registerForContextMenu(mgvList);

		mgvList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View v,
					int position, long id) {
				// Returning false leaves the long press unconsumed, so the registered context menu
				// still opens, now with nSelPos pointing at the pressed cell.
				nSelPos = position;
				return false;
			}
		});

		mgvList.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});

	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		menuItem_s[0] = getApplicationContext().getString(R.string.msel_photo2);

		menuItem_s[1] = getApplicationContext().getString(R.string.msel_photo4);

		menuItem_f[0] = getApplicationContext().getString(R.string.msel_photo3);

		menuItem_f[1] = getApplicationContext().getString(R.string.msel_photo4);

		menu.setHeaderTitle(getApplicationContext().getString(
				R.string.msel_photo0));

		// getMSel(1) of -1 means mark 1 is unset; any value of 0 or more switches to the second
		// label set.
		String[] menuItems = menuItem_s;
		if (Adapter.getMSel(1) >= 0)
			menuItems = menuItem_f;

		for (int i = 0; i < menuItems.length; i++)
			menu.add(Menu.NONE, i, i, menuItems[i]);

	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo mi = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		if (Adapter == null) {
			return true;
		}
		// Item 0 gives the pressed cell mark 1 if mark 1 is free, otherwise mark 2 if that is
		// free, and changes nothing when both are taken; item 1 applies mark 4.
		if (item.getItemId() == 0) {
			if (Adapter.getMSel(1) == -1) {
				Adapter.setMSel(nSelPos, 1);
				Adapter.notifyDataSetChanged();
			} else if (Adapter.getMSel(2) == -1) {
				Adapter.setMSel(nSelPos, 2);
				Adapter.notifyDataSetChanged();
			}
		} else if (item.getItemId() == 1) {
			Adapter.setMSel(nSelPos, 4);
			Adapter.notifyDataSetChanged();
		}
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Items is the list the adapter was constructed over, so it is emptied here and refilled
		// by onRead before the grid is told to redraw.
		if (Items != null)
			Items.clear();

		// A null manager means the earlier onInit did not open the database, so onInit is run
		// again.
		if (mDBManager == null)
			onInit(getApplicationContext());

		if (Adapter != null) {
			Adapter.recycle();
			Adapter.clear();
		}

		onRead();

		Adapter.notifyDataSetChanged();
	}

	@Override
	protected void onDestroy() {
		if (brMS != null)
			unregisterReceiver(brMS);
		if (br4cp != null)
			unregisterReceiver(br4cp);

		if (mgvList != null)
			unregisterForContextMenu(mgvList);

		if (m_Thread != null) {
			// bDestroy starts true and only becomes false for a live thread, so a finished thread
			// skips the loop.
			boolean bDestroy = true;

			if (m_Thread.isAlive() == true)
				bDestroy = false;

			// Each pass interrupts the thread and sets STATE_STOP, which run() checks on every
			// item, then waits at most one second; the loop ends after the first join that
			// returns, whether or not the thread has finished by then.
			while (bDestroy == false) {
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

		if (Adapter != null) {
			// the range add runs in the adapter's thread, which reads the items
			Adapter.stopThread();
			Adapter.recycle();
			Adapter.clear();
		}

		// Drops drawables across the whole view tree so bitmaps held by the layout can be freed
		// before the window goes.
		recursiveRecycle(getWindow().getDecorView());
		// Passing null starts the recursive delete at the app's cache directory.
		clearApplicationCache(null);

		super.onDestroy();

		// Closed after super.onDestroy, and after the adapter, which was handed mDBManager in
		// onCreate, has been stopped and cleared.
		if (mDBManager != null)
			mDBManager.close();

		System.gc();
	}

	/**
	 * Only id 1 (nProgress_Dialog) is handled; it builds an indeterminate, cancelable spinner into
	 * mProgressDlg.
	 */
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		LayoutInflater factory = LayoutInflater.from(mContext);

		switch (id) {
		case nProgress_Dialog:
			mProgressDlg = new ProgressDialog(Add_Image_Activity.this);
			mProgressDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);

			mProgressDlg.setMessage("Loading. Please wait...");
			mProgressDlg.setIndeterminate(true);
			mProgressDlg.setCancelable(true);
			mProgressDlg.onStart();
			break;
		}

		return dialog;
	}

	@Override
	public void onBackPressed() {
		Intent intent = new Intent(Add_Image_Activity.this,
				Edit_Image_Activity.class);
		intent.putExtra("type", nType);
		intent.putExtra("list_name", strListName);
		intent.putExtra("table_name", strTableName);
		startActivity(intent);
		finish();
	}

	/**
	 * Views, items and database are reset first, so a repeated call starts from nothing and closes
	 * any earlier connection. Returns true only when all three views exist and the type is 2.
	 */
	public boolean onInit(Context context) {
		boolean bInit = false;

		mgvList = null;
		mtvText = null;

		if (Items != null)
			Items.clear();
		Items = null;

		if (mDBManager != null)
			mDBManager.close();
		mDBManager = null;

		mgvList = (GridView) findViewById(R.id.add_image_gridView_Addlist);
		mtvText = (TextView) findViewById(R.id.add_image_textView_EmptyView);
		ImageButton butDone = (ImageButton) findViewById(R.id.add_image_imageButton_Done);
		// A missing view leaves bInit false and skips the intent, so Items also stays null.
		if (mgvList == null || mtvText == null || butDone == null)
			bInit = false;
		else {
			mContext = context;

			butDone.setOnClickListener(mDoneClickListener);

			Items = new ArrayList<CustomListItem>();

			mCr = getContentResolver();

			Intent intent = getIntent();
			if (intent == null) {

			} else {
				nType = intent.getIntExtra("type", 0);
				strListName = intent.getStringExtra("list_name");
				strTableName = intent.getStringExtra("table_name");

				if (nType == 2) {
					String strCreateQuery = "";

					// The table name passes through quoteIdentifier, so a name containing a
					// backtick cannot end the identifier early.
					strCreateQuery += "CREATE TABLE IF NOT EXISTS "
							+ quoteIdentifier(strTableName) + " (";
					strCreateQuery += "`idx` INTEGER PRIMARY KEY AUTOINCREMENT, ";
					strCreateQuery += "`number` INTEGER, ";
					strCreateQuery += "`display_name` TEXT, ";
					strCreateQuery += "`info1` TEXT, ";
					strCreateQuery += "`info2` TEXT, ";
					strCreateQuery += "`info3` TEXT, ";
					strCreateQuery += "`info4` TEXT, ";
					strCreateQuery += "`info5` TEXT, ";
					strCreateQuery += "`path` TEXT, ";
					strCreateQuery += "`size` INTEGER, ";
					strCreateQuery += "`thumb_path` TEXT";
					strCreateQuery += ")";

					mDBManager = new DatabaseManager(context,
							"mediadongle.sqlite",
							1, strCreateQuery);
					mDBManager.open();

					// IF NOT EXISTS makes running the statement again after open harmless when the
					// table already exists.
					mDBManager.execSQL(strCreateQuery);

					bInit = true;
				}
			}
		}

		return bInit;
	}

	// Loads the media images and marks those already stored in the table as selected
	public boolean onRead() {
		boolean bLoad = false;
		String[] strPaths = null;

		String strQuery = "";

		int nCount = 0;
		int nIdx = 0;
		int nColumnIdx = 0;

		// Counts distinct paths through a grouped subquery so strPaths is sized exactly; for
		// stored paths a, a, b the count is 2 and the array holds a and b.
		nCount = mDBManager.onCount("(SELECT `path` "
				+ "FROM " + quoteIdentifier(strTableName) + " GROUP BY `path`) T1", "");
		if (nCount > 0) {
			strPaths = new String[nCount];

			nIdx = 0;
			strQuery = "SELECT `path` FROM " + quoteIdentifier(strTableName)
					+ " GROUP BY `path`";
			Cursor cursor = mDBManager.onSelect(strQuery);
			if (cursor == null)
				return bLoad;
			// A stored-path query with no rows returns false before any media is read.
			if (cursor.moveToFirst() == false)
				return bLoad;

			while (cursor.isAfterLast() == false) {
				// The column index is looked up on every row; if the column is missing, the array
				// is blanked, the cursor closed and the load abandoned.
				nColumnIdx = cursor.getColumnIndex("path");
				if (nColumnIdx < 0) {
					if (strPaths != null)
						Arrays.fill(strPaths, null);
					cursor.close();
					return bLoad;
				}
				strPaths[nIdx] = cursor.getString(nColumnIdx);

				cursor.moveToNext();
				nIdx++;
			}

			cursor.close();
		}

		String strRoot = "/";

		Intent intent = getIntent();
		if (intent == null) {
		} else
			strRoot = intent.getStringExtra("root");

		Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		Cursor cursor;

		if (strRoot == null)
			cursor = mCr.query(uri, null, null, null, null);
		else {
			// Prefix match on the root folder and its "/", so only images in that folder are listed
			// (not those of a folder whose name merely starts the same), newest first. When the
			// intent has no root extra, strRoot is null and every image is queried in provider order.
			String wheres[] = { strRoot + "/%" };
			cursor = mCr.query(uri, null, "_data LIKE ? ", wheres,
					"datetaken DESC");
		}

		// From here on, a null cursor, no rows or a missing column returns false and blanks
		// strPaths; items already added stay in Items.
		if (cursor == null) {
			if (strPaths != null)
				Arrays.fill(strPaths, null);
			return bLoad;
		}

		if (cursor.moveToFirst() == false) {
			if (strPaths != null)
				Arrays.fill(strPaths, null);
			cursor.close();
			return bLoad;
		}

		// Each row becomes one CustomListItem, with description, date taken, media id, MIME type
		// and title filling info1 to info5.
		while (cursor.isAfterLast() == false) {
			nColumnIdx = cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME);
			if (nColumnIdx < 0) {
				if (strPaths != null)
					Arrays.fill(strPaths, null);
				cursor.close();
				return bLoad;
			}
			String strDisplayName = cursor.getString(nColumnIdx);

			nColumnIdx = cursor
					.getColumnIndex(MediaStore.Images.Media.DESCRIPTION);
			if (nColumnIdx < 0) {
				if (strPaths != null)
					Arrays.fill(strPaths, null);
				cursor.close();
				return bLoad;
			}
			String strInfo1 = cursor.getString(nColumnIdx);

			nColumnIdx = cursor
					.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN);
			if (nColumnIdx < 0) {
				if (strPaths != null)
					Arrays.fill(strPaths, null);
				cursor.close();
				return bLoad;
			}
			String strInfo2 = cursor.getString(nColumnIdx);

			nColumnIdx = cursor.getColumnIndex(MediaStore.Images.Media._ID);
			if (nColumnIdx < 0) {
				if (strPaths != null)
					Arrays.fill(strPaths, null);
				cursor.close();
				return bLoad;
			}
			String strInfo3 = cursor.getString(nColumnIdx);

			nColumnIdx = cursor.getColumnIndex(MediaStore.Images.Media.MIME_TYPE);
			if (nColumnIdx < 0) {
				if (strPaths != null)
					Arrays.fill(strPaths, null);
				cursor.close();
				return bLoad;
			}
			String strInfo4 = cursor.getString(nColumnIdx);

			nColumnIdx = cursor.getColumnIndex("title");
			if (nColumnIdx < 0) {
				if (strPaths != null)
					Arrays.fill(strPaths, null);
				cursor.close();
				return bLoad;
			}
			String strInfo5 = cursor.getString(nColumnIdx);
			// The title falls back to the display name when it is null or empty.
			if (strInfo5 == null)
				strInfo5 = strDisplayName;
			else if (strInfo5.length() <= 0)
				strInfo5 = strDisplayName;

			nColumnIdx = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
			if (nColumnIdx < 0) {
				if (strPaths != null)
					Arrays.fill(strPaths, null);
				cursor.close();
				return bLoad;
			}
			String strPath = cursor.getString(nColumnIdx);

			nColumnIdx = cursor.getColumnIndex("_size");
			if (nColumnIdx < 0) {
				if (strPaths != null)
					Arrays.fill(strPaths, null);
				cursor.close();
				return bLoad;
			}
			long nSize = cursor.getLong(nColumnIdx);

			nColumnIdx = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
			if (nColumnIdx < 0) {
				if (strPaths != null)
					Arrays.fill(strPaths, null);
				cursor.close();
				return bLoad;
			}
			String strThumbPath = cursor.getString(nColumnIdx);

			CustomListItem Item = new CustomListItem(0, strDisplayName,
					strInfo1, strInfo2, strInfo3, strInfo4, strInfo5, strPath,
					nSize, "");

			// Linear scan of the stored paths, where the first exact match marks the item
			// selected; 3 stored paths and 100 images take at most 300 comparisons.
			if (strPaths != null) {
				int nLength = strPaths.length;
				for (int i = 0; i < nLength; i++) {
					if (strPaths[i].equals(strPath)) {
						Item.setSelected(true);
						break;
					}
				}
			}

			Items.add(Item);

			cursor.moveToNext();
		}

		cursor.close();

		if (strPaths != null)
			Arrays.fill(strPaths, null);

		// Success is reported only after the cursor has been read to its end.
		bLoad = true;

		return bLoad;
	}

	/**
	 * Walks Items on its own thread, calling setFGen(true) on each item whose info3, the
	 * MediaStore _ID, is non-empty. Progress is posted to mHandler so the grid redraws on the UI
	 * thread.
	 */
	private class ProgressThread extends Thread {
		static final int STATE_DONE = 0;
		static final int STATE_RUNNING = 1;
		static final int STATE_STOP = 2;

		Handler mHandler;
		int nState = STATE_DONE;
		int nTotal = 0;

		ProgressThread(Handler h) {
			mHandler = h;
		}

		public void run() {
			nState = STATE_RUNNING;
			nTotal = 0;
			nTotal = Items.size();

			if (mgvList == null)
				return;

			for (int i = 0; i < nTotal; i++) {
				try {
					// Sleeps 50 ms before every fifth item (0, 5, 10 and so on), so a 12-item list
					// pauses three times.
					if ((i % 5) == 0)
						sleep(50);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}

				// An interrupt that lands during sleep is caught there and clears the flag, so
				// this state check is what ends the loop once setStateType(STATE_STOP) has run.
				if (nState != ProgressThread.STATE_RUNNING)
					break;
				if (m_Thread.isInterrupted() == true)
					break;

				try {

					CustomListItem Item = Items.get(i);
					if (Item.getInfo3().length() > 0)
						Item.setFGen(true);

				} catch (OutOfMemoryError err) {
					err.printStackTrace();
				}

				System.gc();

				// Message 0 goes out on the same fifth items as the sleep; message 1 after the
				// loop marks the end.
				if ((i % 5) == 0) {
					if (mHandler != null)
						mHandler.sendEmptyMessage(0);
				}
			}

			if (mHandler != null)
				mHandler.sendEmptyMessage(1);

			// Resets nState to STATE_DONE, after which setStateType ignores calls.
			onInit();
		}

		public void onInit() {
			nState = STATE_DONE;
		}

		/**
		 * Has no effect once the state is STATE_DONE, so a late stop request cannot overwrite it.
		 */
		public void setStateType(int state) {
			if (nState != STATE_DONE)
				nState = state;
		}

		public int getStateType() {
			return nState;
		}
	}

	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there
	 * and may touch the adapter; both message codes just redraw the grid.
	 */
	final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			if (msg.what == 0) {
				Adapter.notifyDataSetChanged();
			} else if (msg.what == 1) {
				Adapter.notifyDataSetChanged();
			}
		}
	};

	/**
	 * Works depth-first, clearing children before their parent and then emptying plain ViewGroups.
	 * AdapterView is left out of removeAllViews because it throws UnsupportedOperationException.
	 */
	public static void recursiveRecycle(View root) {
		if (root == null)
			return;

		root.setBackgroundDrawable(null);

		if (root instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) root;
			int count = group.getChildCount();
			for (int i = 0; i < count; i++)
				recursiveRecycle(group.getChildAt(i));

			if (!(root instanceof AdapterView))
				group.removeAllViews();
		}

		if (root instanceof ImageView)
			((ImageView) root).setImageDrawable(null);
	}

	/**
	 * Deletes files under dir and its subdirectories but leaves the directories themselves. The
	 * empty catch swallows any failure, including the NullPointerException thrown when listFiles
	 * returns null.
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

	/**
	 * Returns the live list, not a copy; onResume clears and refills it.
	 */
	public ArrayList<CustomListItem> getItem() {
		return Items;
	}

	/**
	 * Wraps a name in backticks and doubles any backtick inside, so a`b becomes `a``b`; a null
	 * name becomes `null` through String.valueOf.
	 */
	private static String quoteIdentifier(String name) {
		return "`" + String.valueOf(name).replace("`", "``") + "`";
	}
}
