/*
 * Presents a directory browser that lets the user pick files, records a picked external file as a
 * new row of a per-list SQLite table, and then hands control back to Edit_File_Activity2. onCreate
 * runs onInit to bind views and open the database, wires the adapter to the shared Items list, and
 * registers three broadcast receivers; onResume refills Items from strpath via setDirInfo and
 * setFileInfo. Moving into a directory or back out of one starts a fresh instance of this activity
 * with a new "e_path" extra and finishes the current one. The type, list name and table name
 * extras are passed along on every such move.
 */
package com.brilarex.myzik_arkas;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * [설명] 내부 저장소의 파일을 추가하는 Activity
 *
 */
public class Add_File_Activity2 extends Activity
{
	//------------------------
	// Internal Variable
	//------------------------
	public  DatabaseManager			mDBManager  		= null;
	/**
	 * Declared but never assigned in the shown code; setFileTable and onRead use their own local
	 * cursors.
	 */
	private Cursor     				mCursor     		= null;
	private CustomFileAdapter_Button2	Adapter			    = null;
	private ArrayList<CustomListItem> Items				= null;
	/**
	 * The list type taken from the "type" extra; it is stored only when it equals 5, which is also
	 * the only case in which the database is opened.
	 */
	private int						nType				= 0;
	private String					strListName		    = "";
	private String					strTableName		= "";
	/**
	 * Set once in onCreate from isInstalledDropBox; it decides whether the cloud button starts a
	 * content picker or opens a store page.
	 */
	private boolean                 isFindDropBox       = false;
	Vibrator                        mVib                = null;
	//------------------------
	// Components
	//------------------------
	Context 						mContext 	= null;
	ListView	 					mlvList 	= null;
	TextView 						mtvText 	= null;
	ImageView                       btnAddExt   = null;
	private MzServerApp 			MzApp       = null;


	/**
	 * The copy-progress dialog that br4cp creates on an "fcopys" message, updates on later
	 * messages, and sets to null when the user cancels it.
	 */
	ProgressDialog pdfile = null;
	/**
	 * The directory being listed, read from the "e_path" extra in onInit; onResume and
	 * onBackPressed build their listings from it.
	 */
	String strpath = "";
	
	/**
	 * Holds the label, package name, version and icon of one installed package, as filled in by
	 * getInstalledApps.
	 */
	class PInfo 
	{
	    private Drawable icon;
	    private String appname 		= "";
	    private String pname 		= "";
	    private String versionName 	= "";
	    private int    versionCode 	= 0;
	    
	    private void prettyPrint() 
	    {
	        Log.v("test", appname + "\t" + pname + "\t" + versionName + "\t" + versionCode);
	    }
	
	}
	
	/**
	 * Builds a PInfo for each installed package. When getSysPackages is false, packages with a
	 * null versionName are skipped. Label and icon are loaded from each package's ApplicationInfo.
	 */
	private ArrayList<PInfo> getInstalledApps(boolean getSysPackages) 
	{
	    ArrayList<PInfo> res = new ArrayList<PInfo>();        
	    List<PackageInfo> packs = getPackageManager().getInstalledPackages(0);
	    for(int i=0;i<packs.size();i++) 
	    {
	        PackageInfo p = packs.get(i);
	        if ((!getSysPackages) && (p.versionName == null))
	            continue ;
	        PInfo newInfo = new PInfo();
	        newInfo.appname = p.applicationInfo.loadLabel(getPackageManager()).toString();
	        newInfo.pname = p.packageName;
	        newInfo.versionName = p.versionName;
	        newInfo.versionCode = p.versionCode;
	        newInfo.icon = p.applicationInfo.loadIcon(getPackageManager());
	        res.add(newInfo);
	    }
	    return res; 
	}
	
	/**
	 * Scans the installed packages for an exact match on the package name in the literal and stops
	 * at the first match. Packages with a null versionName are skipped, the same filter
	 * getInstalledApps applies when system packages are excluded.
	 */
	private boolean isInstalledDropBox()
	{
	    boolean isFind = false; 
	    List<PackageInfo> packs = getPackageManager().getInstalledPackages(0);
	    for(int i=0;i<packs.size();i++) 
	    {
	        PackageInfo p = packs.get(i);
	        if (p.versionName == null)
	            continue ;
	        if (p.packageName.compareTo("com.dropbox.android") == 0)
	        {
	        	isFind = true;
	        	break;
	        }
	    }
	    return isFind;
	}

	/**
	 * [설명] GUI 초기 설정
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );
		setContentView(R.layout.add_file2);

		// Checked before onInit so the value is already set when the cloud button's click listener
		// reads it.
		isFindDropBox = isInstalledDropBox();
		
		//------------------------
		// Initialize
		//------------------------
		onInit(getApplicationContext());

		// Adapter
		if (Adapter != null)
		{
			// Adapter is still null on a fresh onCreate, so this block only runs if the field was
			// set earlier.
			Adapter.recycle();
			Adapter.clear();
		}
		Adapter = null;
		// The adapter is built on the same Items list that onInit created, so later changes to
		// Items show after notifyDataSetChanged.
		Adapter = new CustomFileAdapter_Button2(mContext, R.layout.add_file2, Items);
		Adapter.onInit(mDBManager, strTableName, strListName);
		// Set Empty
		mlvList.setEmptyView(mtvText);
		// Set Adapter
		mlvList.setAdapter(Adapter);
		// Set Events
		mlvList.setOnItemClickListener(mItemClickListener);

		// The three receivers registered here are unregistered in onDestroy. Each must stay
		// registered exactly once between the two calls, or unregisterReceiver fails.
		registerReceiver(br, new IntentFilter("cling.android.Router"));
        registerReceiver(br4cp, new IntentFilter("com.brilarex.jjak"));

		IntentFilter intentFilter4MS = new IntentFilter(Intent.ACTION_MEDIA_SCANNER_STARTED);
		intentFilter4MS.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
		// Media scanner broadcasts carry a file URI, so the filter must name the "file" scheme or
		// these actions never match.
		intentFilter4MS.addDataScheme("file");
        registerReceiver(brMS, intentFilter4MS);
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		
        // Items is emptied first so the directory and file rows below replace the earlier listing
        // instead of being appended to it.
        if (Items != null)
            Items.clear();
        // onInit can leave mDBManager null when the type is not 5; in that case it is run again
        // here, which also rebinds the views and creates a new Items list.
        if (mDBManager == null)
        	onInit(getApplicationContext());
        if (Adapter != null)
        {
			Adapter.recycle();
			Adapter.clear();
        }
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))  
		{
			// Display Dir/File
			setDirInfo(strpath); // Set Dir
			// Directories are added before files, so every folder row comes before the "all"
			// header and the file rows.
			setFileInfo(strpath); // Set File
		}
		Adapter.notifyDataSetChanged();		
	}
	
	/**
	 * [설명] onDestroy 종료 설정
	 */
	@Override
	protected void onDestroy()
	{
	    // Views are stripped before the database is closed and the receivers are unregistered;
	    // super.onDestroy runs last.
	    recursiveRecycle(getWindow().getDecorView());
	    clearApplicationCache(null);  
		if (mDBManager != null) 
		{
			mDBManager.close();
		}
		mDBManager = null;
		System.gc();                
        if (br != null)
            unregisterReceiver(br);
        if (brMS != null)
            unregisterReceiver(brMS);
        if (br4cp != null)
            unregisterReceiver(br4cp);
		super.onDestroy();
	}
	
	/**
	 * [설명] Back 버튼 설정
	 */
	@Override
	public void onBackPressed()
    {
		int nFind;
		Intent intent;
		String strData;
		
		// Finds the last separator so the parent path can be cut off. For "/storage/sdcard0/Music"
		// the index is 16 and the parent is "/storage/sdcard0". For "/storage" the index is 0,
		// which is not greater than 0, so the else branch leaves the browser.
		nFind = strpath.lastIndexOf(File.separatorChar);
		if (nFind > 0)
		{
			strData = strpath.substring(0, nFind);
			// Display Dir/File
			setDirInfo(strData); // Set Dir
			setFileInfo(strData); // Set File
			intent = new Intent(Add_File_Activity2.this, Add_File_Activity2.class);
			intent.putExtra("type", nType);
			intent.putExtra("list_name", strListName);
			intent.putExtra("table_name", strTableName);
			intent.putExtra("e_path", strData);		
			startActivity(intent);
		}
		else
		{
			// At the top level, Back goes to the edit screen. It passes "/storage" when that
			// directory can be listed and "/mnt" otherwise.
			intent = new Intent(Add_File_Activity2.this, Edit_File_Activity2.class);
			intent.putExtra("type", nType);
			intent.putExtra("list_name", strListName);
			intent.putExtra("table_name", strTableName);
			File f = new File("/storage");
			File []files = f.listFiles();
			if (files != null)
				intent.putExtra("e_path", "/storage");
			else
				intent.putExtra("e_path", "/mnt");
			startActivity(intent);			
		}
		finish();
    }	
		
    /**
     * Looks up the MediaStore DATA column for the given URI and returns the file path from the
     * first row. It returns "" when the cursor is null, the column is missing or there are no
     * rows.
     */
    public String getImgPath(Uri uri)
    {
        String   imgPath = "";
        String[] projection = {MediaStore.Images.Media.DATA};

        Cursor   cursor = managedQuery(uri, projection, null, null, null);
        if ( cursor != null ) 
        {
            int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            if ( index != -1 ) 
            {
                if ( cursor.moveToFirst() ) 
                {
                    imgPath = cursor.getString(index);
                }
            }
        }

        return imgPath;
    }

    /**
     * Inserts one row describing the file at strPath into strTableName. It returns false only when
     * the row-count query fails or yields no row. An insert failure still returns true, after
     * showing a "Ins Fail" message.
     */
    public boolean setFileTable(String strPath)
    {
		ContentValues values = new ContentValues();
		long nSize = 0;
		
		File file = new File(strPath);
		nSize = file.length();
        int nFindDot = file.getName().lastIndexOf('.');
        // The extension is whatever follows the last dot, but only when that dot is not the first
        // character. For "Song.MP3" the dot is at index 4, so the extension is "mp3", the name
        // becomes "Song" and the MIME value is "file/mp3". For ".nomedia" the index is 0, so there
        // is no extension and the name stays whole.
        String strExt = nFindDot > 0 ? file.getName().substring(nFindDot+1) : "";
        strExt = strExt.toLowerCase();
        String strFName = file.getName();
        // Strip ".ext" only when an extension was found
        if (strExt.length() > 0)
            strFName = strFName.substring(0, (strFName.length() - strExt.length()) - 1);
        // With no extension this yields "file/" with an empty subtype.
        String strMimeType = String.format("file/%s", strExt);

		//<SQL_SELECT>
        String strQuery = "SELECT count(*) FROM " + "`" + strTableName + "`";
		Cursor cursor = mDBManager.onSelect(strQuery);
		if (cursor == null)
			return false;
		if (cursor.moveToFirst() != true)
		{
			cursor.close();
			return false;
		}
		// The row count at this moment becomes the new row's "number". With 3 rows already present
		// the new row gets 3, so numbering starts at 0.
		int nColumnIndex = cursor.getColumnIndex("count(*)");
		//<SQL UPDATE DB>
		values.put("number", cursor.getInt(nColumnIndex));
		cursor.close();
		values.put("info4", strMimeType);
		values.put("info5", strFName);
		values.put("display_name", file.getName());
		values.put("path", strPath);
		values.put("size", nSize);
		if (mDBManager != null)
		{
			long nResult = mDBManager.onInsert(strTableName, values);
			if (nResult == -1)
			{
				MzServerApp MzApp = (MzServerApp)getApplicationContext();
        		if (MzApp != null)
        			MzApp.ShowMsg("Ins Fail", Toast.LENGTH_LONG);
			}
			//<SQL_END>
		}
				
		return true;
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    	String FilePath;
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("mz", "onActivityResult");
        switch (requestCode)
        {
            // Request code 1 is the one the cloud button uses for its ACTION_GET_CONTENT picker.
            case 1:
            {
            	Log.d("mz", "1");
                if (resultCode == RESULT_OK)
                {
                	Log.d("mz", "RESULT_OK");
                    // The path is resolved through MediaStore first. If that gives an empty
                    // string, the raw path part of the returned URI is used.
                    FilePath = getImgPath( data.getData() );
                    if (FilePath.length() < 1)
                    {
                    	FilePath = data.getData().getPath();
                    }
                    
					setFileTable(FilePath);
					
					Log.d("mz", FilePath);
					// finish is requested before the toast and the new activity start; the
					// remaining lines still run, because finish only schedules the activity to
					// close.
					finish();
	            	MzServerApp MzApp = (MzServerApp)getApplicationContext();
	        		if (MzApp != null)
	        			MzApp.ShowMsg(getResources().getString(R.string.pl_done), Toast.LENGTH_LONG);      	
	        		Intent intent = new Intent(Add_File_Activity2.this, Edit_File_Activity2.class);
	    			intent.putExtra("type", nType);
	    			intent.putExtra("list_name", strListName);
	    			intent.putExtra("table_name", strTableName);
	    			// Unlike the other exits, this one always passes "/mnt" without checking
	    			// "/storage".
	    			intent.putExtra("e_path", "/mnt");
	    			startActivity(intent);	
                }
            }
        }
    }

	/**
	 * [설명] Item 초기 설정
	 * @param context
	 * 		메인 Context
	 */
	public boolean onInit(Context context)
	{
		// Returns true only when the "type" extra is 5 and the database has been opened and the
		// table created. Any other type leaves mDBManager null and returns false.
		boolean fResult = false;
		
		mlvList = null;
		mtvText = null;
		Items = null;
		if (mDBManager != null)
		{
			// Any earlier database connection is closed before a new one may be opened, so
			// repeated calls from onResume do not leave connections open.
			mDBManager.close();
		}
		mDBManager = null;
		//------------------------
		// Parameters
		//------------------------
		mContext = context;
		
        MzApp = (MzServerApp) getApplicationContext();

		//------------------------
		// Initialize
		//------------------------

		mlvList = (ListView)findViewById(R.id.add_file_listView_Addlist);
		mtvText = (TextView)findViewById(R.id.add_file_textView_EmptyView);
		ImageButton butDone = (ImageButton)findViewById(R.id.add_file_imageButton_Done);
		
        mVib = (Vibrator)mContext.getSystemService(Context.VIBRATOR_SERVICE);

        btnAddExt = (ImageView)findViewById(R.id.add_file_iv_dropbox);
        btnAddExt.setOnClickListener(new View.OnClickListener() 
        {
    	   public void onClick(View v)
    	   {
				// In any AP mode other than "none" or "APCLI", a dialog is shown instead of the
				// picker. Its negative button leaves for Set_Internet_Activity, and its positive
				// button only closes the dialog.
				String mStrTmpApMode = MzApp.GetApMode();
				if ((mStrTmpApMode.compareTo("none") != 0) && (mStrTmpApMode.compareTo("APCLI") != 0))
				{
					AlertDialog.Builder adialog = new AlertDialog.Builder(Add_File_Activity2.this);
					adialog.setIcon(R.drawable.ic_launcher);
					adialog.setTitle(getResources().getString(R.string.error_activity_title));
					adialog.setMessage(getResources().getString(R.string.info_msg3));

					adialog.setNegativeButton(getResources().getString(R.string.info_msg8), new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
						     dialog.dismiss(); 
						     finish();

					        Intent intent = new Intent(Add_File_Activity2.this, Set_Internet_Activity.class);
					        startActivity(intent);
						}
					});

					adialog.setPositiveButton(getResources().getString(R.string.info_msg2), new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
						     dialog.dismiss(); 
						}
					});

					adialog.create();
					adialog.setCancelable(false);
					adialog.show();
				}
				else
				{
					if (isFindDropBox == true)
					{
						mVib.vibrate(50);
						Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		                intent.setType("file/*");
		                startActivityForResult(intent, 1);
					}
					else
					{
						// Get Dropbox
						Intent intent = new Intent(Intent.ACTION_VIEW);
						// When the package is not installed, the button opens its store page
						// instead of a picker.
						intent.setData(Uri.parse("market://details?id=com.dropbox.android"));
						startActivity(intent);
					}
				}
        	}
        });

		// The icon follows the same AP-mode test as the click handler. icon_cloud marks the modes
		// where picking is allowed, and br repeats this choice when a "getInfo" message arrives.
		String strApMode = MzApp.GetApMode();
		if ((strApMode.compareTo("none") == 0) || (strApMode.compareTo("APCLI") == 0))
			btnAddExt.setImageResource(R.drawable.icon_cloud);
		else
			btnAddExt.setImageResource(R.drawable.icon_cloud_g);

		// Items is created only when all three views were found. Otherwise it stays null, and
		// setDirInfo and setFileInfo would fail on Items.add.
		if ((mlvList != null) && (mtvText != null) && (butDone != null))
		{
			butDone.setOnClickListener(mDoneClickListener);

			//------------------------
			// Data
			//------------------------
			Items = new ArrayList<CustomListItem>();
			//------------------------
			// Parameters
			//------------------------	
			Intent intent = getIntent();
			if (null == intent)
			{
				return fResult;
			}
			// These locals shadow the nType and strTableName fields; the fields are assigned only
			// inside the type-5 branch below.
			int nType  		= intent.getIntExtra("type", 0);
			strListName		= intent.getStringExtra("list_name");
			String strTableName = intent.getStringExtra("table_name");
			strpath = intent.getStringExtra("e_path");
			
			if (nType == 5)
			{
				//<SQL_CREATE_TABLE>
				String strQuery = "CREATE TABLE IF NOT EXISTS `" + strTableName + "` "
								+ "(`idx` INTEGER PRIMARY KEY AUTOINCREMENT, "
								+ "`number` INTEGER, "
								+ "`display_name` TEXT, "
								+ "`info1` TEXT, "
								+ "`info2` TEXT, "
								+ "`info3` TEXT, "
								+ "`info4` TEXT, "
								+ "`info5` TEXT, "
								+ "`path` TEXT, "
								+ "`size` INTEGER)";

				//------------------------
				// Set Parameters
				//------------------------
				this.nType = nType;

				//------------------------
				// DB
				//------------------------
				mDBManager = new DatabaseManager(context, "mediadongle.sqlite", 1, strQuery);
				// The table is created with CREATE TABLE IF NOT EXISTS, so reopening an existing
				// list keeps its rows.
				mDBManager.open();
				//<CREATE_TABLE>
				mDBManager.execSQL(strQuery);

				//------------------------
				// Set Parameters
				//------------------------
				this.strTableName = strTableName;

				//<SQL_END>
				fResult = true;
			}
		}
		return fResult;
	}
		
	/**
	 * [설명] Path 불러오기
	 * @param dirPath
	 * 		디렉토리 Path
	 */
	private void setDirInfo(String dirPath)
	{
		// Adds only the directory rows for dirPath to Items, sorted by path; files are skipped
		// here because they get type 3.
		String strFNameExt = "";
		String strFName = "";
		String strBcoda = "bcoda";
		String strDN = "Download";
		
		// Bcoda
		if ((dirPath.compareTo("/storage") == 0) || (dirPath.compareTo("/mnt") == 0))
		{
			File fSD = Environment.getExternalStorageDirectory();
			CustomListItem pre_Item = new CustomListItem(0, strDN, "", "", "",
					"lnk", "", fSD.getAbsolutePath()+File.separator+strDN, 0, "");
			Items.add(pre_Item);
			CustomListItem pre_Item1 = new CustomListItem(0, strBcoda, "", "", "",
					"lnk", "", fSD.getAbsolutePath()+File.separator+strBcoda, 0, "");
			Items.add(pre_Item1);
		}
		File f = new File(dirPath);
		int nType = 0;
		long nSize = 0;
		// listFiles returns null when dirPath is not a readable directory. The method then returns
		// with only the shortcut rows, if any, added.
		File []files = f.listFiles();
		String strMimeType = "";
		if (files == null)
		{
			return;
		}
		Arrays.sort(files);
		for (File file : files)
		{
			strMimeType = "";
			strFName = "";
			strFNameExt = "";
			if (file.isDirectory())
			{
				nType = 1;
				strFNameExt = file.getName();
				strFName = strFNameExt;
				nSize = 0;
				strMimeType = "dir";
			}
			else
			{
				nType = 3;
			}
			if ((nType == 1) || (nType == 2))
			{
				if (strFNameExt.startsWith(".") == false)
				{
					CustomListItem Item = new CustomListItem(0, strFNameExt, "", "", "", strMimeType, strFName, file.getPath(), nSize, "");
					// At the top level only storage-like folders are shown: a lowercased name
					// starting with "sd" or ending with "sd" or "sdcard". For example "sdcard0"
					// and "extsd" pass, while "emulated" does not. Names starting with "." are
					// dropped at every level.
					if ((dirPath.compareTo("/storage") == 0) || (dirPath.compareTo("/mnt") == 0))
					{
						strFNameExt = strFNameExt.toLowerCase();
						if (strFNameExt.startsWith("sd") || strFNameExt.endsWith("sd") || strFNameExt.endsWith("sdcard"))
						{
							Items.add(Item);
						}
					}
					else
					{
						Items.add(Item);
					}
				}
			}
		}
	}

	/**
	 * [설명] File 불러오기
	 * @param dirPath
	 * 		디렉토리 Path
	 */
	private void setFileInfo(String dirPath)
	{
		String strFNameExt = "";
		String strFName = "";		
		File f = new File(dirPath);
		int nType = 0;
		long nSize = 0;
		int i;
		File []files = f.listFiles();
		if (files == null)
		{
			return;
		}
		Arrays.sort(files);
		int nCntFile = 0;
		// The loop starts at -1 so its first pass adds the "all" header row (MIME "file/all")
		// before any file rows. An empty directory breaks out before the header is added.
		for (i = -1; i < files.length; i++)
		{
			if (files.length == 0)
			{
				break;
			}
			String strMimeType = "";
			String strExt;
			strFName = "";
			strFNameExt = "";
			if (i > -1)
			{
				File file = files[i];
				nSize = file.length();
				if (file.isFile())
				{
					nCntFile++;
					nType = 2;
					strFNameExt = file.getName();
					int nFindDot = strFNameExt.lastIndexOf('.');
					// Uses the same dot rule as setFileTable. For "a.TXT" the name is "a" and the
					// MIME value is "file/txt"; a name without a dot keeps its whole name and gets
					// "file/".
					if (nFindDot > 0)
					{
						strFName = strFNameExt.substring(0, nFindDot);
						strExt = strFNameExt.substring(nFindDot+1);
						strExt = strExt.toLowerCase();
					}
					else
					{
						strFName = strFNameExt;
						strExt = "";
					}
					strMimeType = String.format("file/%s", strExt);
				}
				else
				{
					nType = 3;
				}
				if ((nType == 1) || (nType == 2))
				{
					if (strFNameExt.startsWith(".") == false)
					{
						CustomListItem Item = new CustomListItem(0, strFNameExt, "", "", "", strMimeType, strFName, file.getPath(), nSize, "");
						Items.add(Item);
					}
				}
			}
			else
			{
			
				CustomListItem Item = new CustomListItem(0, getResources().getString(R.string.list_msg5),
						"", "", "", "file/all", "", "", 0, "");
				Items.add(Item);
			}
		}
		// When no regular file was counted, the last item is removed. If the header was added,
		// nothing was appended after it, so it is the header that is removed.
		if ((nCntFile == 0) && (Items.size() > 0))
		{
			Items.remove(Items.size()-1);
		}
	}
	
	/**
	 * [설명] DB 읽기
	 */
	public boolean onRead()
    {
		String strQuery = "";
		
        // Counts distinct paths by counting the rows of a GROUP BY subquery. The array is sized
        // from this count before the same grouped query fills it.
        int nCount = mDBManager.onCount("(SELECT `path` FROM `" + strTableName + "` GROUP BY `path`) T1", "");
        int nIndex = 0;
        String[] strPaths = null;
        if (nCount > 0)
        {
            strPaths = new String[nCount];
            //<SQL_SELECT>
            strQuery = "SELECT `path` FROM '" + strTableName + "' GROUP BY `path`";
            Cursor cursor = mDBManager.onSelect(strQuery);
    		if (cursor == null)
    		{
    			return false;
    		}
            if (cursor.moveToFirst() != true)
            {
    			cursor.close();
    			return false;
            }
            while (cursor.isAfterLast() != true)
    		{
                int nColumnIndex = cursor.getColumnIndex("path");
                if (nColumnIndex < 0)
                {
                	if (strPaths != null)
                		Arrays.fill(strPaths, null);
                	cursor.close();
                    return false;
                }
                // nIndex stays below nCount as long as the second query returns the same number of
                // groups as the count query.
                strPaths[nIndex] = cursor.getString(nColumnIndex);
                cursor.moveToNext();
                nIndex++;
    		}
            //<SQL_END>
    		cursor.close();
        }
		strQuery = "SELECT * FROM `File_Scanner` WHERE `type` = 2";
        Cursor cursor = mDBManager.onSelect(strQuery);
		if (cursor == null)
		{
        	if (strPaths != null)
	            Arrays.fill(strPaths, null);
			return false;
		}
        if (cursor.moveToFirst() == true)
        {  
            while (cursor.isAfterLast() != true)
    		{
                int nColumnIndex = cursor.getColumnIndex("type");
                if (nColumnIndex < 0)
                {
                	if (strPaths != null)
                		Arrays.fill(strPaths, null);
                	cursor.close();
                    return false;
                }
                // The type value is read only to check that the column exists; the WHERE clause
                // already limits rows to type 2.
                cursor.getInt(nColumnIndex);
                
                nColumnIndex = cursor.getColumnIndex("display_name");
                if (nColumnIndex < 0)
                {
                	if (strPaths != null)
                        Arrays.fill(strPaths, null);
                	cursor.close();
                    return false;
                }
                String strDisplayName = cursor.getString(nColumnIndex);

                nColumnIndex = cursor.getColumnIndex("path");
                if (nColumnIndex < 0)
                {
                	if (strPaths != null)
                        Arrays.fill(strPaths, null);
                	cursor.close();
                    return false;
                }
                String strPath = cursor.getString(nColumnIndex);
                
                nColumnIndex = cursor.getColumnIndex("info4");
                if (nColumnIndex < 0)
                {
                	if (strPaths != null)
                        Arrays.fill(strPaths, null);
                	cursor.close();
                    return false;
                }
                String strInfo4 = cursor.getString(nColumnIndex);
                
                nColumnIndex = cursor.getColumnIndex("info5");
                if (nColumnIndex < 0)
                {
                	if (strPaths != null)
                        Arrays.fill(strPaths, null);
                	cursor.close();
                    return false;
                }
                String strInfo5 = cursor.getString(nColumnIndex);
                
                nColumnIndex = cursor.getColumnIndex("size");
                if (nColumnIndex < 0)
                {
                	if (strPaths != null)
                        Arrays.fill(strPaths, null);
                	cursor.close();
                    return false;
                }
                long nSize = cursor.getLong(nColumnIndex);
                
                CustomListItem Item = new CustomListItem(0, strDisplayName, "", "", "",
                		strInfo4, strInfo5, strPath, nSize, "");
                if (strPaths != null)
                {
	                int nLength = strPaths.length;
	                // A linear search over the stored paths; a match sets the row as selected and
	                // stops the search.
	                for (nIndex = 0; nIndex < nLength; nIndex++)
	                {
	                    if (strPaths[nIndex].equals(strPath))
	                    {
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
    		return true;
        }
        else
        {
	    	cursor.close();
	    	if (strPaths != null)
	            Arrays.fill(strPaths, null);
	        return false;
        }
    }
	
	/**
	 * [설명] 이벤트 - DoneClickListener
	 */
	public View.OnClickListener mDoneClickListener = new View.OnClickListener() 
	{
  	   	public void onClick(View v) 
  	   	{
	    		MzServerApp MzApp = (MzServerApp)getApplicationContext();
        		if (MzApp != null)
        			MzApp.ShowMsg(getResources().getString(R.string.pl_done), Toast.LENGTH_LONG);      	
        		Intent intent = new Intent(Add_File_Activity2.this, Edit_File_Activity2.class);
    			intent.putExtra("type", nType);
    			intent.putExtra("list_name", strListName);
    			intent.putExtra("table_name", strTableName);
				File f = new File("/storage");
				File []files = f.listFiles();
				if (files != null)
					intent.putExtra("e_path", "/storage");
				else
					intent.putExtra("e_path", "/mnt");
    			startActivity(intent);	
    			finish();
  	   	}
  	};
  	
	/**
	 * [설명] 이벤트 - ItemClickListener
	 */
	AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() 
  	{
		public void onItemClick(AdapterView<?> parent, View v, int nPosition, long id) 
		{
			//------------------------
			// Get Item
			//------------------------
			CustomListItem Item = (CustomListItem) ((Adapter) parent.getAdapter()).getItem(nPosition);
			String strData = Item.getPath();

			//------------------------
			// Reload
			//------------------------
			if ((Item.getInfo4().compareTo("dir") == 0) || (Item.getInfo4().compareTo("lnk") == 0))
			{
				Intent intent = new Intent(Add_File_Activity2.this, Add_File_Activity2.class);
    			intent.putExtra("type", nType);
    			intent.putExtra("list_name", strListName);
    			intent.putExtra("table_name", strTableName);
    			intent.putExtra("e_path", strData);		
    			startActivity(intent);
    			finish();
			}
		}
  	};

    
	/**
	 * Refreshes the cloud button icon when a router broadcast carries "getInfo" under the "enus"
	 * extra, using the same AP-mode test as onInit.
	 */
	private final BroadcastReceiver br = new BroadcastReceiver()
	{
		@Override
		public void onReceive(final Context context, final Intent intent)
		{
			if(intent.getAction().equals("cling.android.Router"))
			{
				if(intent.getExtras() == null)
					return;
				String strMsg = intent.getExtras().getString("enus");

				if (strMsg != null && (strMsg.length() > 0))
				{
					if (strMsg.compareTo("getInfo") == 0)
					{
						if (MzApp != null)
						{
							String strApMode = MzApp.GetApMode();
							if ((strApMode.compareTo("none") == 0) || (strApMode.compareTo("APCLI") == 0))
								btnAddExt.setImageResource(R.drawable.icon_cloud);
							else
								btnAddExt.setImageResource(R.drawable.icon_cloud_g);
						}
					}
				}
			}
		}
	};

    /**
     * Drives a horizontal progress dialog for file copies. "fcopys" opens it with the value as its
     * title, "fcopyf" dismisses it, "fcopyu" sets the progress and "fcopyuf" sets its message.
     * Several keys can arrive in one intent and are handled in that order.
     */
    private final BroadcastReceiver br4cp = new BroadcastReceiver()
    {
        @Override
        public void onReceive(final Context context, final Intent intent)
        {
            String strMsg = "";

            if(intent.getAction().equals("com.brilarex.jjak"))
            {
                Log.d("ui2cp", intent.getAction());
                if(intent.getExtras() != null)
                {
                    strMsg = intent.getExtras().getString("fcopys");
                    if (strMsg != null && (strMsg.length() > 0))
                    {
                        if (mContext != null)
                        {
                            pdfile = new ProgressDialog(Add_File_Activity2.this);
                            pdfile.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                            pdfile.setTitle(strMsg);
                            pdfile.setMessage(" ");
                            pdfile.setCancelable(false);
                            pdfile.setButton("Cancle",
                            new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    // Cancelling tells the adapter to stop copying, then drops the
                                    // dialog reference so later progress messages are ignored.
                                    if (Adapter != null)
                                    {
                                        Adapter.StopCp();
                                    }
                                    dialog.dismiss();
                                    pdfile = null;
                                }
                            });
                            pdfile.show();
                        }
                    }
                    // Set Finish Message
                    strMsg = intent.getExtras().getString("fcopyf");
                    if (strMsg != null && (strMsg.length() > 0))
                    {
                        if (pdfile != null)
                        {
                            pdfile.dismiss();
                        }
                    }
                    // Set Progress
                    strMsg = intent.getExtras().getString("fcopyu");
                    if (strMsg != null && (strMsg.length() > 0))
                    {
                        if (pdfile != null)
                        {
                            // The value must be a decimal integer string; otherwise
                            // Integer.valueOf throws a NumberFormatException inside the receiver.
                            pdfile.setProgress(Integer.valueOf(strMsg));
                        }
                    }
                    // Set Progress Message
                    strMsg = intent.getExtras().getString("fcopyuf");
                    if (strMsg != null && (strMsg.length() > 0))
                    {
                        if (pdfile != null)
                        {
                            pdfile.setMessage(strMsg);
                        }
                    }
                }
            }
        }
    };

	/**
	 * When a media scan starts, shows a message and leaves for the edit screen, choosing the path
	 * the same way the Done button does. The scan-finished action is received but has no effect.
	 */
	private final BroadcastReceiver brMS = new BroadcastReceiver()
	{
		@Override
	    public void onReceive(final Context context, Intent intent )
	    {
	    	if( intent.getAction().equals( Intent.ACTION_MEDIA_SCANNER_STARTED ))
	    	{
	    		if (MzApp == null)
	    			MzApp = (MzServerApp)getApplicationContext();
	    		MzApp.ShowMsg(getApplicationContext().getString(R.string.pl_msg5), Toast.LENGTH_LONG);
	    		Intent intentA = new Intent(Add_File_Activity2.this, Edit_File_Activity2.class);
	    		intentA.putExtra("type", nType);
		 		intentA.putExtra("list_name", strListName);
		 		intentA.putExtra("table_name", strTableName);
				File f = new File("/storage");
				File []files = f.listFiles();
				if (files != null)
					intentA.putExtra("e_path", "/storage");
				else
					intentA.putExtra("e_path", "/mnt");
		 		startActivity(intentA);
		 		finish();
	    	}

	        else if( intent.getAction().equals( Intent.ACTION_MEDIA_SCANNER_FINISHED ) )
	        {
	        }
	    }
	};	

	// Recursively traverse all views and recycles all the child views if applicable
	public static void recursiveRecycle(View root) {
	    if (root == null)
	        return;

	    // Dropping backgrounds and image drawables releases the views' references to their bitmaps
	    // once the window is torn down.
	    root.setBackgroundDrawable(null);

	    if (root instanceof ViewGroup) {
	        ViewGroup group = (ViewGroup)root;
	        int count = group.getChildCount();
	        for (int i = 0; i < count; i++)
	            recursiveRecycle(group.getChildAt(i));

	        // AdapterView does not support removeAllViews and throws
	        // UnsupportedOperationException, so its children are recycled but left attached.
	        if (!(root instanceof AdapterView))
	            group.removeAllViews();
	    }

	    if (root instanceof ImageView)
	        ((ImageView)root).setImageDrawable(null);
	}
	  
	/**
	 * Deletes every file under the cache directory, recursing into subdirectories; the directories
	 * themselves are not deleted. Any exception, including a null array from listFiles, is caught
	 * and ignored, which ends that level of the walk.
	 */
	private void clearApplicationCache(java.io.File dir){
	    if(dir==null)
	        dir = getCacheDir();
	    if(dir==null)
	        return;

	    java.io.File[] children = dir.listFiles();
	    try{
	        for(int i = 0; i < children.length; i++)
	            if(children[i].isDirectory()) 
	                clearApplicationCache(children[i]);
	            else children[i].delete();
	    }
	    catch(Exception e){}
	}	  	  
}
