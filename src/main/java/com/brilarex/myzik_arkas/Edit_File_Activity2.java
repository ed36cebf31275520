/*
 * Shows the files kept in one list folder on external storage and lets the user add more. onInit
 * reads the type, list name and table name from the launching Intent, creates that SQLite table
 * when the type is 5, and wires up the list view, its footer count and the two buttons. Each
 * onResume empties the shared Items list, refills it from the list folder and its NoScan subfolder
 * through setFileInfo, and then tells the adapter to redraw. A file returned for request code 1 is
 * resolved to a path and inserted as a row by setFileTable. onDestroy strips the views, empties
 * the cache directory and closes the database.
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
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class Edit_File_Activity2 extends Activity 
{	
    Context mContext;
	/**
	 * Opened by onInit only on the type 5 path, and closed both when onInit runs again and in
	 * onDestroy. setFileTable skips its insert while this is null.
	 */
	public DatabaseManager mDBManager = null;
	private Cursor mCursor = null;

	DFileView2 mdfvList = null;
	TextView mtvText = null;
	TextView mtvCount = null;
	
	/**
	 * Copied from the Intent extras in onInit, only on the type 5 branch, and passed on unchanged
	 * to Add_File_Activity2 by the Add button.
	 */
	int nType = 0;
	String strListName = "";
	String strTableName = "";

    private TextView lvf_txt = null;
    private View lvfooter = null;

    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.edit_file2);
              

		// onInit must run before the adapter is built, because it assigns mContext, mDBManager,
		// strTableName, mtvCount and the new Items list that the adapter is given.
		onInit(getApplicationContext());
        
		if(Adapter != null) Adapter.clear();
		Adapter = null;
		Adapter = new CustomEditFileAdapter2(mContext, R.layout.edit_file_item, Items);
		Adapter.onInit(mDBManager, strTableName , mtvCount);
		
		// The list shows mtvText in its place while the adapter holds no items.
		mdfvList.setEmptyView(mtvText);
		mdfvList.setOnCreateContextMenuListener(this);
		mdfvList.setAdapter(Adapter);
		mdfvList.setOnItemClickListener(mItemClickListener);
		
		mdfvList.onInit();
    }
    
    @Override
    protected void onResume() 
    {
    	super.onResume();

    	// Items is emptied first so the folder scan below does not append a second copy of the
    	// previous pass.
    	if(Items != null)Items.clear();

    	// onDestroy nulls mDBManager, so this rebuilds the view and database state if it is gone.
    	if(mDBManager == null)onInit(getApplicationContext());

    	// Path is <external storage>/<root_directory string>/<list name>, the same folder each
    	// time the activity resumes.
    	String strPLPath = Environment.getExternalStorageDirectory().toString()+ File.separator + mContext.getResources().getString(R.string.root_directory)
				+ File.separator + strListName;
    	
    	setFileInfo(strPLPath);
    	Adapter.notifyDataSetChanged();
    }
    
    @Override
    protected void onDestroy() 
    {
    	// Views are stripped first and the cache directory is emptied next; the database is closed
    	// only after super.onDestroy() has run.
    	recursiveRecycle(getWindow().getDecorView());
    	System.gc();
    	clearApplicationCache(null);
    	super.onDestroy();    	
    	
		if(mDBManager != null)mDBManager.close();
		mDBManager = null;
    }
    
	/**
	 * Inserts one row for the file at strPath; info4 holds the pseudo MIME type file/<ext> and
	 * info5 the name without its extension. For Song.MP3 the extension is mp3, info5 is Song,
	 * info4 is file/mp3 and display_name is Song.MP3. A dot at position 0, as in .nomedia, counts
	 * as no extension, so info4 becomes file/ and info5 keeps the whole name. The length is cast
	 * to int. Returns true either way; an insert result of -1 only shows a toast.
	 */
	public boolean setFileTable(String strPath)
	{
		ContentValues values = new ContentValues();
		
		File file = new File(strPath);
		int nSize = (int)file.length();
		int nFindDot = file.getName().lastIndexOf('.');
		String strExt = nFindDot > 0 ? file.getName().substring(nFindDot+1) : "";
		strExt = strExt.toLowerCase();
		String strFName = file.getName();
		// Strip ".ext" only when the file actually has an extension
		if(strExt.length() > 0) strFName = strFName.substring(0, strFName.length()-strExt.length()-1);
		String strMimeType = String.format("file/%s", strExt);
		String strInfo4 = strMimeType;
		String strInfo5 = strFName;
		
		values.put("info4", strInfo4);
		values.put("info5", strInfo5);
		values.put("display_name", file.getName());
		values.put("path", strPath);
		values.put("size", nSize);
		
		if(mDBManager != null)
		{
			long ret = mDBManager.onInsert(strTableName, values);
			if(ret == -1) Toast.makeText(mContext, "Ins Fail", Toast.LENGTH_LONG).show();
		}
		
	    return true;
	}
	
    /**
     * Looks up the MediaStore DATA column for uri and returns the value from the first row. It
     * returns an empty string when the query gives no cursor or no rows, and the caller treats
     * that as not found.
     */
    public String getImgPath(Uri uri)
    {
        String[] proj = {MediaStore.Audio.Media.DATA};
        Cursor cursor = managedQuery(uri, proj, null, null, null);
        
        String strRes = "";
        if(cursor != null)
        {
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);

            if(column_index != -1)
            {
            	if (cursor.moveToFirst()) 
            		strRes = cursor.getString(column_index);
            }
        }
        
        return strRes;
     }

	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);	
		
		Log.d("mz", "onActivityResult");
		
        switch (requestCode) 
        {
        
            case 1:
            	Log.d("mz", "1");
            	// A request 1 result carries a picked file Uri. Its MediaStore path is preferred,
            	// and the raw Uri path is the fallback when that lookup comes back empty.
            	if(resultCode == RESULT_OK)
            	{
            		Log.d("mz", "RESULT_OK");
            		String FilePath = getImgPath(data.getData());
            		if(FilePath.length() < 1)FilePath = data.getData().getPath();
            		
            		setFileTable(FilePath);
            		Log.d("mz", FilePath);
            	}
                break;
                
            default:
                break;
        }
	}
	
	/**
	 * Converts dip to whole pixels with rounding: 40 dip at density 1.5 gives 60, and at density
	 * 2.0 gives 80.
	 */
	private int dipToPx(float dips)
	{
	   float DP = getResources().getDisplayMetrics().density;
	   return Math.round(dips * DP);
	}
	
	/**
	 * Resets the view references, Items and the database, then looks up the layout views. It
	 * returns false if any view is missing, if there is no Intent, or if the type is not 5. Only
	 * the type 5 path opens the database, creates the table named by table_name if it is absent,
	 * sets the title and stores the type, list name and table name in the fields.
	 */
	public boolean onInit(Context context)
	{		
		mdfvList = null;
		mtvText = null;
		mtvCount = null;

		if(Items != null)Items.clear();
		Items = null;

		// Closing any earlier manager first keeps a repeat call from onResume from leaving a
		// second connection open.
		if(mDBManager != null)mDBManager.close();
		mDBManager = null;

		mContext = context;
		mdfvList = (DFileView2)this.findViewById(R.id.edit_file_listView_Editlist);
		mtvText = (TextView)this.findViewById(R.id.edit_file_textView_EmptyView);
		TextView tvTitle = (TextView)this.findViewById(R.id.edit_file_textView_Title);
		ImageButton butDone = (ImageButton)this.findViewById(R.id.edit_file_imageButton_Done);
		mtvCount = (TextView)this.findViewById(R.id.edit_file_textView_Count);
		ImageButton butAdd = (ImageButton)this.findViewById(R.id.edit_file_imageButton_Add);

		if(mdfvList == null || mtvText == null || tvTitle == null || butDone == null || mtvCount == null || butAdd == null)return false;

        final TextView lvf_txt = (TextView) this.findViewById(R.id.edit_file_lvf_txt);


        // The footer text sits under the list. When the list is at its end, a 40 dip bottom margin
        // uncovers the footer and it shows the item count. Otherwise the margin is removed and the
        // footer is hidden.
        mdfvList.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

                if (i == SCROLL_STATE_IDLE) {

                    // When scrolling stops at the end, the margin shrinks the list, so the last
                    // item is selected again 10 ms later to keep it on screen.
                    if (mdfvList.IsScrollEnd()){

                        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.NO_GRAVITY);

                        params.setMargins(0,0,0,dipToPx(40));

                        mdfvList.setLayoutParams(params);


                        mdfvList.refreshDrawableState();


                        // Text is "<pl_total> <count> <pl_files>", with the count taken from
                        // Items.size(); 12 files put 12 between the two labels.
                        String strCnt = String.format("%s %d %s", getResources().getString(R.string.pl_total),
                                Items.size(), getResources().getString(R.string.pl_files));

                        lvf_txt.setText(strCnt);
                        // 마지막 위치

                        lvf_txt.setVisibility(View.VISIBLE);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mdfvList.setSelection(mdfvList.getCount() - 1);
                            }
                        }, 10);


                    }else {

                        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.NO_GRAVITY);

                        params.setMargins(0,0,0,0);

                        mdfvList.setLayoutParams(params);


                        lvf_txt.setVisibility(View.GONE);
                    }

                }


            }

            @Override
            public void onScroll(AbsListView absListView, int firstv, int visibleitem, int totalitem) {

                // Nothing changes while the list is empty. With items, the footer is shown only
                // when IsScrollEnd() agrees and the last visible position is the final item, for
                // example position 9 of 10 items.
                if (totalitem > 0){

                    if (mdfvList.IsScrollEnd() && mdfvList.getLastVisiblePosition()+1 == totalitem){

                            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.NO_GRAVITY);

                            params.setMargins(0,0,0,dipToPx(40));

                            mdfvList.setLayoutParams(params);


                            mdfvList.refreshDrawableState();


                            String strCnt = String.format("%s %d %s", getResources().getString(R.string.pl_total),
                                    Items.size(), getResources().getString(R.string.pl_files));

                            lvf_txt.setText(strCnt);

                            // The footer is made visible 20 ms later through a posted runnable,
                            // not at once.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    lvf_txt.setVisibility(View.VISIBLE);
                                }
                            }, 20);

                    }else{



                        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.NO_GRAVITY);

                        params.setMargins(0,0,0,0);

                        mdfvList.setLayoutParams(params);
                        mdfvList.refreshDrawableState();


                        lvf_txt.setVisibility(View.GONE);
                    }

                }
            }
        });


		butDone.setOnClickListener(mDoneClickListener);
		butAdd.setOnClickListener(mAddClickListener);
		
		// A new list is made before the Intent checks, so Items is non-null whenever the views
		// were found, even if onInit then returns false.
		Items = new ArrayList<CustomListItem>();
		
		Intent intent = getIntent();
        if(intent == null)return false;

		// These locals shadow the fields of the same name; the fields are written only in the type
		// 5 branch below.
		int nType = intent.getIntExtra("type", 0);
		String strListName = intent.getStringExtra("list_name");
		String strTableName = intent.getStringExtra("table_name");

		String strQuery = "";
		if(nType == 5)
		{
			// The table name comes straight from the Intent and is quoted with backticks. The
			// number column orders rows in onRead, and info4 and info5 hold the MIME type and bare
			// name written by setFileTable.
			strQuery = "CREATE TABLE IF NOT EXISTS `"+strTableName+"` (`idx` INTEGER PRIMARY KEY AUTOINCREMENT, `number` INTEGER, `display_name`"
				+" TEXT, `info1` TEXT, `info2` TEXT, `info3` TEXT, `info4` TEXT, `info5` TEXT, `path` TEXT, `size` INTEGER)";
			
			mDBManager = new DatabaseManager(context, "mediadongle.sqlite", 1, strQuery);
			mDBManager.open();
			mDBManager.execSQL(strQuery);
			tvTitle.setText(strListName);
			
			this.nType = nType;
			this.strListName = strListName;
			this.strTableName = strTableName;
		}
		else return false;
		
		return true;		
	}
	
    /**
     * Appends one item for each regular file in dirPath and then in its NoScan subfolder, with
     * each set sorted by Arrays.sort on File. Folders and names that start with a dot are skipped.
     * Each item gets number 0, the pseudo MIME type file/<ext> and the name without its extension.
     * A folder that cannot be listed gives null from listFiles and adds nothing.
     */
    private void setFileInfo(String dirPath)
    {    	
        File f = new File(dirPath);
        File Subf = new File(dirPath+File.separator+"NoScan"+File.separator);
        File[] files=f.listFiles();
        File[] Subfiles=Subf.listFiles();
        
        
        if(files != null)
        {
        	Arrays.sort(files);
			int nCntFile = 0;
			int iCount = files.length;
	        for(File file:files)
	        {
	        	if(iCount == 0)break;

				long nSize = file.length();
				
				if(file.isFile())
				{
					nCntFile++;
					String strFNameExt = file.getName();
					int nFindDot = strFNameExt.lastIndexOf('.');
					String strExt = "";
					String strFName = strFNameExt;
					if(nFindDot > 0)
					{
						strFName = strFNameExt.substring(0, nFindDot);
						strExt = strFNameExt.substring(nFindDot+1);
						strExt = strExt.toLowerCase();
					}
					String strMimeType = String.format("file/%s", strExt);
					
					// This check comes after the name is split, so hidden files such as .nomedia
					// never reach Items.
					if(strFNameExt.startsWith(".")) continue;
					
					CustomListItem Item = new CustomListItem(0, 
							strFNameExt, // displayName
							"",
							"",
							"",
							strMimeType, // mimetype
							strFName, // name
							file.getPath(), // path
							nSize, // size
							"");
					Items.add(Item);
				}
			}
        }
        
        // NoScan entries are added after those of the main folder, so the main folder's files come
        // first in the list.
        if(Subfiles != null)
        {
        	Arrays.sort(Subfiles);
			int nCntFile = 0;
			int iCount = Subfiles.length;
	        for(File file:Subfiles)
	        {
	        	if(iCount == 0)break;
	        	
				long nSize = file.length();
				
				if(file.isFile())
				{
					nCntFile++;
					String strFNameExt = file.getName();
					int nFindDot = strFNameExt.lastIndexOf('.');
					String strExt = "";
					String strFName = strFNameExt;
					if(nFindDot > 0)
					{
						strFName = strFNameExt.substring(0, nFindDot);
						strExt = strFNameExt.substring(nFindDot+1);
						strExt = strExt.toLowerCase();
					}
					String strMimeType = String.format("file/%s", strExt);
					
					if(strFNameExt.startsWith(".")) continue;
					
					CustomListItem Item = new CustomListItem(0, 
							strFNameExt, // displayName
							"",
							"",
							"",
							strMimeType, // mimetype
							strFName, // name
							file.getPath(), // path
							nSize, // size
							"");
					Items.add(Item);
				}
			}
	        
	        return;
        }	        
    }
    
	/**
	 * Refills Items from the table instead of the folder. It writes the row count to mtvCount,
	 * then reads the rows ordered by number. Items are numbered 0, 1, 2 in cursor order rather
	 * than with the stored number, and keep their idx through setIdx. Returns false on a negative
	 * count, a null cursor or an empty table, and closes the cursor on both the empty and the
	 * filled path.
	 */
	public boolean onRead()
	{
		mCursor = null;
		int nCount = mDBManager.onCount(strTableName, "");
		if(nCount >= 0)
		{
			mtvCount.setText(mContext.getResources().getString(R.string.pl_total)+" "+nCount+" "+mContext.getResources().getString(R.string.pl_files));
		}
		else
		{
			Toast.makeText(mContext, "Error", Toast.LENGTH_SHORT).show();
			return false;
		}
		
		String strQuery = "SELECT * FROM `"+strTableName+"` ORDER BY `number`";
		mCursor = mDBManager.onSelect(strQuery);
		if(mCursor == null)return false;
		
		int nNumber = 0;
		if(mCursor.moveToFirst())
		{
			int nColumnIndex = 0;
			while(!mCursor.isAfterLast())
			{
				nColumnIndex = mCursor.getColumnIndex("idx");        			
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
				int nSize = mCursor.getInt(nColumnIndex);        			
				
				CustomListItem Item = new CustomListItem(nNumber, strDisplayName, strInfo1, strInfo2, strInfo3, 
						strInfo4, strInfo5, strPath, nSize, "");
				Item.setIdx(nIdx);
				Items.add(Item);

				mCursor.moveToNext();
				nNumber++;
			}

			mCursor.close();

			return true;
		}
		else
		{
			mCursor.close();

			return false;
		}
	}

	/**
	 * The drop callback is empty, so it moves no item.
	 */
	private DFileView2.DropListener mDropListener = new DFileView2.DropListener()
	{
		public void drop(int from, int to) {}
	};
	
    /**
     * Walks the view tree depth first and drops every background and every ImageView drawable.
     * Each ViewGroup's children are removed after the recursion, except in AdapterViews, whose
     * removeAllViews throws UnsupportedOperationException.
     */
    public static void recursiveRecycle(View root) 
    {
        if(root == null)
            return;
        
        root.setBackgroundDrawable(null);

        if(root instanceof ViewGroup) 
        {
            ViewGroup group = (ViewGroup)root;
            int count = group.getChildCount();            
            for(int i=0; i<count; i++){
                recursiveRecycle(group.getChildAt(i));                
            }

            if(!(root instanceof AdapterView<?>))
                group.removeAllViews();
        }
        
        if(root instanceof ImageView) 
            ((ImageView)root).setImageDrawable(null);
    }
    
	/**
	 * Deletes every file under dir, which defaults to the app cache directory, and recurses into
	 * subfolders while leaving the folders themselves in place. Any exception, including one from
	 * a null listFiles result, ends the walk silently.
	 */
	private void clearApplicationCache(java.io.File dir)
	{
		if (dir == null)
			dir = getCacheDir();

		if(dir == null)
			return;

		java.io.File[] children = dir.listFiles();

		try
		{
			for(int i = 0; i < children.length; i++)
			{
				if (children[i].isDirectory())
					clearApplicationCache(children[i]);
				else children[i].delete();
			}
		}

		catch(Exception e)
		{
		}
	}    
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) 
    {
    	return super.onKeyDown(keyCode, event);
    }

    private CustomEditFileAdapter2 Adapter;
	private ArrayList<CustomListItem> Items;

	AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener()
	{
		@SuppressWarnings("unchecked")
		
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
		{
			// The item is read from the parent's adapter at the reported position; a tap only
			// toasts its display name.
			Adapter list = parent.getAdapter();
			CustomListItem Item = (CustomListItem)list.getItem(position);
			
			String strData = Item.getDisplayName();

			Toast.makeText(mContext, strData, Toast.LENGTH_SHORT).show();

			Adapter.notifyDataSetChanged();
		}
	};

	public OnClickListener mDoneClickListener = new OnClickListener()
	{
		@Override
		public void onClick(View v) 
		{
			finish();
		}
	};
	
	public OnClickListener mAddClickListener = new OnClickListener()
	{
		@Override
		public void onClick(View v) 
		{
			Intent intent = new Intent(Edit_File_Activity2.this, Add_File_Activity2.class);
			intent.putExtra("type", nType);
			intent.putExtra("list_name", strListName);
			intent.putExtra("table_name", strTableName);
			
			// e_path tells Add_File_Activity2 where to browse: /storage when it can be listed,
			// otherwise /mnt. This activity finishes right after starting it.
			File f = new File("/storage");
			File[] files=f.listFiles();
			if(files != null)
			{
				intent.putExtra("e_path", "/storage");
			}
			else
			{
				intent.putExtra("e_path", "/mnt");
			}

			startActivity(intent);
			finish();
		}
	};
}
