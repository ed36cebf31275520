/*
 * Shows the rows of one playlist table as a list and lets the user open, edit, empty or delete
 * that playlist. onCreate calls onInit, which binds the widgets, reads the type, list name and
 * table name from the intent and opens the DatabaseManager; only type 4 gets that far. It then
 * builds the adapter over Items. Each onResume clears Items and calls onRead to refill it from the
 * table and refresh the footer count. The Empty and Delete buttons open confirmation dialogs that
 * change the database and then finish the activity, and onDestroy releases views, cache files and
 * the database.
 */
package com.brilarex.myzik_arkas;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

public class View_File_Activity extends Activity
{
	/**
	 * Set by onInit to the application context; it is used for every ShowMsg call and to build the
	 * adapter.
	 */
	Context									mContext;
	ContentResolver							mCr;
	/**
	 * Opened in onInit only when the intent type is 4, and closed both in onInit's reset and in
	 * onDestroy.
	 */
	public DatabaseManager					mDBManager								= null;
	private Cursor							mCursor									= null;
	ListView								mlvList;
	TextView								mtvText;
	ImageButton								mbutEdit;
	ImageButton								mbutEmpty;
	ImageButton								mbutDelete;
	/**
	 * These three fields are copied from the intent extras in onInit, only for type 4, and are
	 * passed on unchanged to Edit_File_Activity.
	 */
	int										nType									= 0;
	String									strListName								= "";
	String									strTableName							= "";
	/**
	 * A fresh list is created in onInit and the adapter is built over it in onCreate, so onRead
	 * must fill this same list for rows to show.
	 */
	private ArrayList<CustomListItem>		Items;
	private CustomViewFileAdapter			Adapter;
	private TextView						lvf_txt									= null;
	/**
	 * A footer row that shows the total item count, rebuilt in onRead each time rows are read.
	 */
	private View							lvfooter								= null;
	/**
	 * These ids are passed to showDialog and matched in onCreateDialog; removeDialog after each
	 * choice makes the next showDialog build a new dialog.
	 */
	private static final int				DIALOG_EMPTY_MODE						= 2;
	private static final int				DIALOG_DELETE_MODE						= 3;

	/**
	 * Opens the tapped file in an app registered for its MIME type, or shows its display name when
	 * no type or no app is found.
	 */
	AdapterView.OnItemClickListener			mItemClickListener						= new AdapterView.OnItemClickListener()
	{
		@SuppressWarnings("unchecked")
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			// The footer is added as not selectable, so positions reaching here are data rows of
			// the adapter.
			CustomListItem Item = (CustomListItem) ((Adapter) parent.getAdapter()).getItem(position);
			String strData = Item.getDisplayName();

			try
			{
				// Get Extension
				String strExt = Item.getPath();
				// The extension is the text after the last dot in the whole path, so "/m/Song.MP3"
				// gives "mp3". A dot at index 0, or no dot at all, falls through to the
				// MimeTypeMap fallback.
				int nFindDot = strExt.lastIndexOf(0x2e); // Find '.'
				if (nFindDot > 0)
				{
					strExt = strExt.substring(nFindDot + 1);
					if (strExt == null || strExt.isEmpty() == true)
						;
					else
						strExt = strExt.toLowerCase();
				}
				else
				{
					// getFileExtensionFromUrl can return an empty string, which the checks below
					// treat the same as no extension.
					strExt = MimeTypeMap.getFileExtensionFromUrl(Item.getPath());

					if (strExt == null || strExt.isEmpty() == true)
						;
					else
						strExt = strExt.toLowerCase();
				}
				// Get Mime Type
				String strMimeType = "";
				// getMimeTypeFromExtension returns null for an unknown extension, and that null
				// ends at the ShowMsg branch.
				if (strExt == null || strExt.isEmpty() == true)
					;
				else
					strMimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(strExt);
				// If there is Mime Type, show associated app
				if (strMimeType == null || strMimeType.isEmpty() == true)
					((MzServerApp) mContext.getApplicationContext()).ShowMsg(strData, 1);
				else
				{
					Intent it = new Intent(Intent.ACTION_VIEW);
					Uri uri = Uri.parse("file://" + Item.getPath());
					it.setDataAndType(uri, strMimeType);
					startActivity(it);
				}
			}
			catch (ActivityNotFoundException e)
			{
				// This catch is reached when no installed activity handles ACTION_VIEW for this
				// type; the user then gets the display name instead.
				e.printStackTrace();
				((MzServerApp) mContext.getApplicationContext()).ShowMsg(strData, 1);
			}
		}
	};

	public View.OnClickListener				mEditClickListener						= new View.OnClickListener()
																					{
																						public void onClick(View v)
																						{
																							MzServerApp App = (MzServerApp) mContext.getApplicationContext();

																							// The editor receives the same type, list name and
																							// table name that this activity was started with.
																							Intent intent = new Intent(View_File_Activity.this, Edit_File_Activity.class);
																							intent.putExtra("type", nType);
																							intent.putExtra("list_name", strListName);
																							intent.putExtra("table_name", strTableName);
																							startActivity(intent);
																						}
																					};
	public View.OnClickListener				mEmptyClickListener						= new View.OnClickListener()
																					{
																						public void onClick(View v)
																						{
																							showDialog(DIALOG_EMPTY_MODE);
																						}
																					};
	public View.OnClickListener				mDeleteClickListener					= new View.OnClickListener()
																					{
																						public void onClick(View v)
																						{
																							showDialog(DIALOG_DELETE_MODE);
																						}
																					};

	private final static int				nMenu_Edit								= 1;
	private final static int				nMenu_Empty								= 2;
	private final static int				nMenu_Delete							= 3;

	/**
	 * The order matters here: onInit must run before the adapter is built, because it creates
	 * Items, opens mDBManager and sets strTableName.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Set orientation
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// Set layout
		setContentView(R.layout.view_file);

		// Initialize widget
		onInit(getApplicationContext());

		// Initialize adapter for listview
		Adapter = new CustomViewFileAdapter(mContext, R.layout.view_file_item, Items);
		// The adapter gets the open database and table name; it is given them only here, not again
		// after a later onInit.
		Adapter.onInit(mDBManager, strTableName);

		// Set empty view
		mlvList.setEmptyView(mtvText);

		// Add footer view
		lvfooter = this.getLayoutInflater().inflate(R.layout.lvfooter, null, false);
		lvf_txt = (TextView) lvfooter.findViewById(R.id.lvf_txt);
		mlvList.addFooterView(lvfooter, null, false);
		mlvList.setAdapter(Adapter);
		// Set event handler when click on item in list view
		mlvList.setOnItemClickListener(mItemClickListener);
	}

	/**
	 * Runs after onCreate and again on each return from the editor. The list is cleared first
	 * because onRead only appends.
	 */
	protected void onResume()
	{
		super.onResume();

		if (Items != null)
			Items.clear();
		// mDBManager is null again after onDestroy or a failed onInit, and onInit reopens it from
		// the intent.
		if (mDBManager == null)
			onInit(this.getApplicationContext());

		onRead();
		Adapter.notifyDataSetChanged();
	}

	protected void onDestroy()
	{
		// Drawables and child views are released while the window still exists. The database is
		// closed after super.onDestroy.
		recursiveRecycle(getWindow().getDecorView());
		clearApplicationCache(null);
		super.onDestroy();

		if (mDBManager != null)
			mDBManager.close();
		mDBManager = null;

		System.gc();
	}

	/**
	 * Deletes the storage folder of a playlist under external storage, root_directory and the list
	 * name. File.delete removes only empty directories, so the files in the NoScan subfolder go
	 * first, then that subfolder, then the remaining files, then the folder.
	 */
	void rm_dir(String strDirName)
	{
		File fSubFolder, fNewFolder;
		String[] strChilds;
		String strPath = Environment.getExternalStorageDirectory().toString() + File.separator
				+ getResources().getString(R.string.root_directory) + File.separator + strDirName;

		// 1. Remove subfolder for noscan
		String strSubPath = strPath + File.separator + "NoScan";
		fSubFolder = new File(strSubPath);
		if (fSubFolder.exists() == true)
		{
			if (fSubFolder.isDirectory())
			{
				strChilds = fSubFolder.list();
				for (int i = 0; i < strChilds.length; i++)
				{
					new File(fSubFolder, strChilds[i]).delete();
				}
			}
			fSubFolder.delete();
		}

		// 2. Remove directory
		fNewFolder = new File(strPath);
		if (fNewFolder.exists() == true)
		{
			if (fNewFolder.isDirectory())
			{
				strChilds = fNewFolder.list();
				for (int i = 0; i < strChilds.length; i++)
				{
					new File(fNewFolder, strChilds[i]).delete();
				}
			}
			fNewFolder.delete();
		}
	}

	/**
	 * Builds the confirm dialog for both ids; any other id returns null. "OK" sits on the negative
	 * button and "Cancel" on the positive one, and neither dialog can be dismissed with Back.
	 */
	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog = null;
		AlertDialog EmptyDialog, DeleteDialog;
		AlertDialog.Builder emptypbuilder, deletebuilder;
		LayoutInflater.from(mContext);

		switch (id)
		{
			case DIALOG_EMPTY_MODE:
				emptypbuilder = new AlertDialog.Builder(this).setMessage(getResources().getString(R.string.list_msg2))
						.setNegativeButton("OK", new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int which)
							{
								// Emptying is done by dropping the table and recreating it with
								// the same schema that onInit uses for type 4.
								String strQuery = "DROP TABLE IF EXISTS " + quoteIdentifier(strTableName);
								if (mDBManager.execSQL(strQuery) == false)
									((MzServerApp) mContext.getApplicationContext()).ShowMsg("Error", 1);

								if (nType == 4)// File type
									strQuery = "CREATE TABLE IF NOT EXISTS " + quoteIdentifier(strTableName) + " "
											+ "(`idx` INTEGER PRIMARY KEY AUTOINCREMENT, " + "`number` INTEGER, "
											+ "`display_name` TEXT, " + "`info1` TEXT, " + "`info2` TEXT, "
											+ "`info3` TEXT, " + "`info4` TEXT, " + "`info5` TEXT, " + "`path` TEXT, "
											+ "`size` INTEGER)";
								else
									strQuery = "";

								if (mDBManager.execSQL(strQuery) == false)
									((MzServerApp) mContext.getApplicationContext()).ShowMsg("Error", 1);

								removeDialog(DIALOG_EMPTY_MODE);
								// Finishing returns to the caller with the table now empty.
								finish();
							}
						}).setPositiveButton("Cancel", new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int which)
							{
								removeDialog(DIALOG_EMPTY_MODE);
							}
						});
				EmptyDialog = emptypbuilder.create();
				EmptyDialog.setCancelable(false);
				dialog = EmptyDialog;
				break;
			case DIALOG_DELETE_MODE:
				deletebuilder = new AlertDialog.Builder(this).setMessage(getResources().getString(R.string.list_msg3))
						.setNegativeButton("OK", new DialogInterface.OnClickListener()
						{
							// Each step that fails shows "Error", removes the dialog and finishes
							// the activity, so later steps run only when every earlier step
							// worked.
							public void onClick(DialogInterface dialog, int which)
							{
								// 1. Remove directory
								rm_dir(strListName);

								// 2. Drop table
								String strQuery = "DROP TABLE IF EXISTS " + quoteIdentifier(strTableName);
								if (mDBManager.execSQL(strQuery) == false)
								{
									((MzServerApp) mContext.getApplicationContext()).ShowMsg("Error", 1);
									removeDialog(DIALOG_DELETE_MODE);
									finish();
									return;
								}

								// 3. Check # of row
								strQuery = "SELECT count(*) FROM `playlist`";
								// This counts all rows in playlist, not just this list's row; the
								// delete below runs only when the count is at least 1.
								Cursor cursor = mDBManager.onSelect(strQuery);
								if (cursor == null)
								{
									((MzServerApp) mContext.getApplicationContext()).ShowMsg("Error", 1);
									removeDialog(DIALOG_DELETE_MODE);
									finish();
									return;
								}
								if (cursor.moveToFirst() != true)
								{
									cursor.close();
									((MzServerApp) mContext.getApplicationContext()).ShowMsg("Error", 1);
									removeDialog(DIALOG_DELETE_MODE);
									finish();
									return;
								}
								// The column is looked up by its literal expression name
								// "count(*)", which is how SQLite names an unaliased aggregate.
								int nColumnIndex = cursor.getColumnIndex("count(*)");
								int nCount = cursor.getInt(nColumnIndex);
								cursor.close();

								if (nCount <= 0)
								{
									((MzServerApp) mContext.getApplicationContext()).ShowMsg("Error", 1);
									removeDialog(DIALOG_DELETE_MODE);
									finish();
									return;
								}

								// 4. Delete row in playlist
								strQuery = "DELETE FROM `playlist` WHERE `contents` = " + quoteLiteral(strTableName)
										+ " AND `type` = " + nType;
								// The DELETE matches the playlist row whose contents holds this
								// table name and whose type equals nType.
								if (mDBManager.execSQL(strQuery) == false)
								{
									((MzServerApp) mContext.getApplicationContext()).ShowMsg("Error", 1);
									removeDialog(DIALOG_DELETE_MODE);
									finish();
									return;
								}

								removeDialog(DIALOG_DELETE_MODE);
								finish();
							}
						}).setPositiveButton("Cancel", new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int which)
							{
								removeDialog(DIALOG_DELETE_MODE);
							}
						});
				DeleteDialog = deletebuilder.create();
				DeleteDialog.setCancelable(false);
				dialog = DeleteDialog;
				break;
		}

		return dialog;
	}

	/**
	 * Resets all widget and database state, then rebuilds it from the layout and the intent. It
	 * returns false if a view is missing, the intent is null or the type is not 4; in those cases
	 * the fields keep their previous values.
	 */
	public boolean onInit(Context context)
	{
		// Delete old resource
		mlvList = null;
		mtvText = null;
		mbutEdit = null;
		mbutEmpty = null;
		mbutDelete = null;
		if (Items != null)
			Items.clear();
		Items = null;
		if (mDBManager != null)
			mDBManager.close();
		mDBManager = null;

		// Set context information
		mContext = context;

		// Set up resource
		mlvList = (ListView) findViewById(R.id.view_file_listView_Viewlist);
		mtvText = (TextView) findViewById(R.id.view_file_textView_EmptyView);
		TextView tvTitle = (TextView) findViewById(R.id.view_file_textView_Title);
		mbutEdit = (ImageButton) findViewById(R.id.view_file_imageButton_Edit);
		mbutEmpty = (ImageButton) findViewById(R.id.view_file_imageButton_Empty);
		mbutDelete = (ImageButton) findViewById(R.id.view_file_imageButton_Delete);
		if (mlvList == null || mtvText == null || tvTitle == null || mbutEdit == null || mbutEmpty == null
				|| mbutDelete == null)
			return false;

		lvfooter = this.getLayoutInflater().inflate(R.layout.lvfooter, null, false);
		lvf_txt = (TextView) lvfooter.findViewById(R.id.lvf_txt);

		// Set event handler
		mbutEdit.setOnClickListener(mEditClickListener);
		mbutEmpty.setOnClickListener(mEmptyClickListener);
		mbutDelete.setOnClickListener(mDeleteClickListener);

		// Create items
		Items = new ArrayList<CustomListItem>();

		// Get Content Resolver
		mCr = getContentResolver();

		// Get intent values
		Intent intent = getIntent();
		if (intent == null)
			return false;
		// These locals shadow the fields and are copied into them only after the table exists.
		int nType = intent.getIntExtra("type", 0);
		String strListName = intent.getStringExtra("list_name");
		String strTableName = intent.getStringExtra("table_name");

		if (nType == 4)// File type
		{
			// Create table if not exist
			String strQuery = "CREATE TABLE IF NOT EXISTS " + quoteIdentifier(strTableName) + " "
					+ "(`idx` INTEGER PRIMARY KEY AUTOINCREMENT, " + "`number` INTEGER, " + "`display_name` TEXT, "
					+ "`info1` TEXT, " + "`info2` TEXT, " + "`info3` TEXT, " + "`info4` TEXT, " + "`info5` TEXT, "
					+ "`path` TEXT, " + "`size` INTEGER)";
			// The database file name, version 1 and the create statement are given to
			// DatabaseManager. The same CREATE IF NOT EXISTS is also run directly after open.
			mDBManager = new DatabaseManager(context, "mediadongle.sqlite", 1, strQuery);
			mDBManager.open();
			mDBManager.execSQL(strQuery);

			// Set list name
			tvTitle.setText(strListName);

			// Set some variables
			this.nType = nType;
			this.strListName = strListName;
			this.strTableName = strTableName;
		}
		else
			return false;

		return true;
	}

	/**
	 * Appends one CustomListItem per table row, ordered by the number column, and refreshes the
	 * adapter and footer. It returns false when the query fails or the table has no rows, and in
	 * those cases the footer is not updated.
	 */
	public boolean onRead()
	{
		int nNumber = 0;
		String strQuery;
		int nColumnIndex, nIdx, nSize;
		String strDisplayName, strInfo1, strInfo2, strInfo3, strInfo4, strInfo5, strPath;

		// mCursor is reassigned on each read, and every path that gets a cursor closes it before
		// returning.
		mCursor = null;

		// Get information from table
		strQuery = "SELECT * FROM " + quoteIdentifier(strTableName) + " " + "ORDER BY `number`";
		mCursor = mDBManager.onSelect(strQuery);
		if (mCursor == null)
			return false;
		if (mCursor.moveToFirst() == true)
		{
			while (!mCursor.isAfterLast())
			{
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
				nSize = mCursor.getInt(nColumnIndex);

				// The item's number is its 0-based position in this read, not the stored number
				// column. So rows stored as 5, 9 and 12 become 0, 1 and 2, while idx keeps the row
				// key.
				CustomListItem Item = new CustomListItem(nNumber, strDisplayName, strInfo1, strInfo2, strInfo3,
						strInfo4, strInfo5, strPath, nSize, "");
				Item.setIdx(nIdx);
				Items.add(Item);

				mCursor.moveToNext();
				nNumber += 1;
			}
			mCursor.close();

			// Sync table
			mDBManager.onSync(strTableName);

			// Refresh list view
			if (lvf_txt == null)
				;
			else
			{
				Adapter.notifyDataSetChanged();
				// The footer is removed and added again around the text update. With 3 rows the
				// text reads pl_total, then 3, then pl_files, joined by single spaces.
				if (mlvList.getFooterViewsCount() > 0)
				{
					mlvList.removeFooterView(lvfooter);

					String strCnt = String.format("%s %d %s", getResources().getString(R.string.pl_total),
							Items.size(), getResources().getString(R.string.pl_files));
					lvf_txt.setText(strCnt);
					mlvList.addFooterView(lvfooter, null, false);
				}
			}
		}
		else
		{
			mCursor.close();
			return false;
		}

		return true;
	}

	// Quote a name for use as an SQL identifier
	private static String quoteIdentifier(String name)
	{
		// Backticks inside the name are doubled, so a`b becomes `a``b`. String.valueOf turns null
		// into the text null.
		return "`" + String.valueOf(name).replace("`", "``") + "`";
	}

	// Quote a value for use as an SQL string literal
	private static String quoteLiteral(String value)
	{
		// Single quotes are doubled, so it's becomes 'it''s'.
		return "'" + String.valueOf(value).replace("'", "''") + "'";
	}

	// Release drawables and child views of the whole view tree
	public static void recursiveRecycle(View root)
	{
		// Works depth-first, clearing backgrounds and image drawables. Children are detached
		// afterwards, except in an AdapterView, whose removeAllViews throws
		// UnsupportedOperationException.
		if (root == null)
			return;

		root.setBackgroundDrawable(null);

		if (root instanceof ViewGroup)
		{
			ViewGroup group = (ViewGroup) root;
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
			((ImageView) root).setImageDrawable(null);
		}
	}

	// Delete cached files when closing
	private void clearApplicationCache(File dir)
	{
		// Passing null starts at getCacheDir. The method recurses into subfolders and deletes only
		// files, leaving the directories in place. Any exception, including one from a null
		// listing, stops the walk silently.
		File[] children;
		int i;

		if (null == dir)
			dir = getCacheDir();
		if (null == dir)
			return;
		children = dir.listFiles();
		try
		{
			for (i = 0; i < children.length; i++)
			{
				if (children[i].isDirectory())
					clearApplicationCache(children[i]);
				else
					children[i].delete();
			}
		}
		catch (Exception e)
		{
		}
	}
}
