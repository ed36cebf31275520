/*
 * Lets the user browse device folders and pick files to add to a playlist table in a local SQLite
 * database, then hands back to Edit_File_Activity. onInit binds the views, opens the database and
 * reads the type, list name, table name and current folder from the launching intent; onResume
 * then fills Items with the folder's subfolders and files for the adapter. Moving into a folder,
 * going back or finishing always starts a fresh activity with the new "e_path" extra and finishes
 * the current one, rather than changing the list in place. Three broadcast receivers registered in
 * onCreate and removed in onDestroy update the cloud icon, show file-copy progress and leave the
 * screen when the media scanner starts.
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
 * Only type 4 is accepted; for any other type onInit returns false and no database is opened.
 */
public class Add_File_Activity extends Activity {

	Context mContext;
	ListView mlvList;
	TextView mtvText;
	/**
	 * Built in onCreate over Items; it also gets the database manager and table name, so it can
	 * work with the same table.
	 */
	private CustomFileAdapter_Button Adapter;
	private ArrayList<CustomListItem> Items;
	public DatabaseManager mDBManager = null;
	private Cursor mCursor = null;
	/**
	 * Copied from the intent's "type" extra only when it equals 4, and passed on unchanged to
	 * every activity started from here.
	 */
	private int nType = 0;
	private String strListName = "";
	/**
	 * Name of the table that picked files go into, set by onInit only on the type 4 path and used
	 * as-is inside the SQL strings.
	 */
	private String strTableName = "";
	/**
	 * Worked out once in onCreate, so a package installed while this screen is open is not seen
	 * until the activity is created again.
	 */
	private boolean isFindDropBox = false;
	
	Vibrator mVib = null;
	ImageView btnAddExt = null;
	
	/**
	 * Shared by br4cp and its own Cancel button; the button sets it back to null, so later
	 * progress broadcasts are dropped until a new "fcopys" arrives.
	 */
	ProgressDialog pdfile = null;
	
	/**
	 * Folder currently listed, taken from the "e_path" extra; onResume lists it and onBackPressed
	 * cuts it back to its parent.
	 */
	String strpath = "";
	private MzServerApp MzApp = null;
	/**
	 * Changes the cloud button icon when the router broadcast carries "getInfo", using the same
	 * AP-mode test as onInit so both agree.
	 */
	private final BroadcastReceiver br = new BroadcastReceiver() {
		@Override
		public void onReceive(Context c, Intent i) {
			if (i.getAction().equals("cling.android.Router")) {
				if (i.getExtras() != null) {
					String strMsg = i.getExtras().getString("enus");

					if (strMsg != null && strMsg.length() > 0) {
						if (strMsg.compareTo("getInfo") == 0) {
							if  ( MzApp != null ) {
								String strApMode = MzApp.GetApMode();
								if (strApMode.compareTo("none") == 0 || strApMode.compareTo("APCLI") == 0) {
									btnAddExt.setImageResource(R.drawable.icon_cloud);
								} else {
									btnAddExt.setImageResource(R.drawable.icon_cloud_g);
								}
							}
						}
					}
				}
			}
		}	
	};	
	
	/**
	 * Drives a horizontal progress dialog from copy-status extras. One intent may carry several
	 * keys, and they are handled in this order: "fcopys" opens the dialog, "fcopyf" dismisses it,
	 * "fcopyu" sets the progress and "fcopyuf" sets the message.
	 */
	private final BroadcastReceiver br4cp = new BroadcastReceiver() {
		@Override
		public void onReceive(Context c, Intent i) {
			if (i.getAction().equals("com.brilarex.jjak")) {	
			   Log.d("ui2cp","com.brilarex.jjak");
				if (i.getExtras() != null) {
					String strMsg = i.getExtras().getString("fcopys");

					if (strMsg != null && strMsg.length() > 0) {

						if( mContext != null ) {
							// A new dialog is built for each "fcopys", with its title set to that
							// extra's value and cancel-on-back turned off, so only its button can
							// close it early.
							pdfile = new ProgressDialog (Add_File_Activity.this);
							pdfile.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL); 
							pdfile.setTitle(strMsg);
							pdfile.setMessage(" ");
							pdfile.setCancelable(false);
							pdfile.setButton("Cancle", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									pdfile.dismiss();
									pdfile = null;
								}
							});	
							pdfile.show();	
						}						
					}
					strMsg = i.getExtras().getString("fcopyf");
					if (strMsg != null && strMsg.length() > 0) {
						if ( pdfile != null ) {
							pdfile.dismiss();
						}
					}
					strMsg = i.getExtras().getString("fcopyu");
					if (strMsg != null && strMsg.length() > 0) {
						if ( pdfile != null ) {
							// The "fcopyu" value must be a decimal integer string, because
							// Integer.valueOf throws NumberFormatException on anything else.
							pdfile.setProgress(Integer.valueOf(strMsg));
						}
					}					
					
					strMsg = i.getExtras().getString("fcopyuf");
					if (strMsg != null && strMsg.length() > 0) {
						if ( pdfile != null ) {
							pdfile.setMessage(strMsg);
						}
					}					
				}					
			}
		}	
	}; 	
	
	/**
	 * While the media scanner runs, this screen shows a message and goes back to
	 * Edit_File_Activity. The filter in onCreate adds the "file" data scheme because scanner
	 * broadcasts carry a file URI, and such intents only match filters that name a scheme.
	 */
	private final BroadcastReceiver brMS = new BroadcastReceiver() {
		@Override
		public void onReceive(Context c, Intent i) {
			String action = i.getAction();			
			if ( action.equals(Intent.ACTION_MEDIA_SCANNER_STARTED) ) {
				if  ( MzApp == null ) {
					MzApp = (MzServerApp) getApplicationContext();
				}
				MzApp.ShowMsg(
						getApplicationContext().getString(R.string.pl_msg5),Toast.LENGTH_LONG );
				Intent intentA = new Intent(Add_File_Activity.this, Edit_File_Activity.class);
				intentA.putExtra("type", nType);
				intentA.putExtra("list_name", strListName);
				intentA.putExtra("table_name", strTableName);
				// listFiles returns null when the path is not a readable folder, so "/storage" is
				// passed on only where it can be listed; otherwise "/mnt" is used.
				File f = new File("/storage");
				File[] files = f.listFiles();
				if( files != null ) {
					intentA.putExtra("e_path", "/storage");	
				} else {
					intentA.putExtra("e_path", "/mnt");	
				}
				startActivity(intentA);					
				finish();						
			} else if ( action.equals(Intent.ACTION_MEDIA_SCANNER_FINISHED) ) {

			}
		}	
	};  	
	
	/**
	 * Only rows whose info4 is "dir", as set by setDirInfo, react to a tap here. Files and the
	 * "all files" entry carry "file/..." in info4, so tapping them does nothing in this listener.
	 */
	AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			CustomListItem Item = (CustomListItem)((Adapter)parent.getAdapter()).getItem(position);	
			String strData = Item.getPath();
			if( Item.getInfo4().compareTo("dir") == 0 ) {
				// Move Dir
				Intent intent = new Intent(Add_File_Activity.this, Add_File_Activity.class);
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
	 * Leaves without changing anything here; the chosen root follows the same /storage-or-/mnt
	 * rule as the media-scanner receiver.
	 */
	public View.OnClickListener mDoneClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			
			MzServerApp MzApp = (MzServerApp) getApplicationContext();
			
			if  ( MzApp != null ) {
				MzApp.ShowMsg(
						getResources().getString(R.string.pl_done),Toast.LENGTH_LONG );
			}		

			Intent intent = new Intent(Add_File_Activity.this, Edit_File_Activity.class);
			intent.putExtra("type", nType);
			intent.putExtra("list_name", strListName);
			intent.putExtra("table_name", strTableName);
			File f = new File("/storage");
			File[] files = f.listFiles();
			if( files != null ) {
				intent.putExtra("e_path", "/storage");	
			} else {
				intent.putExtra("e_path", "/mnt");	
			}
			startActivity(intent);
			finish();			
		}
	};

	/**
	 * Builds one PInfo per installed package. When getSysPackages is false, packages with a null
	 * versionName are skipped; label and icon are loaded through the package manager for each one.
	 */
	private ArrayList<PInfo> getInstalledApps(boolean getSysPackages) {
	    ArrayList<PInfo> res = new ArrayList<PInfo>();        
	    List<PackageInfo> packs = getPackageManager().getInstalledPackages(0);
	    
	    for(int i=0;i<packs.size();i++) {
	        PackageInfo p = packs.get(i);
	        if ((!getSysPackages) && (p.versionName == null)) {
	            continue ;
	        }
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
	 * Holds the label, package name, version and icon for one installed package, as filled in by
	 * getInstalledApps.
	 */
	class PInfo {
	    private String appname = "";
	    private String pname = "";
	    private String versionName = "";
	    private int versionCode = 0;
	    private Drawable icon;
	    private void prettyPrint() {
	        Log.v("test",appname + "\t" + pname + "\t" + versionName + "\t" + versionCode);
	    }
	}	

	/**
	 * Walks the installed packages and stops at the first one whose name matches. Packages with a
	 * null versionName are skipped, the same filter getInstalledApps uses.
	 */
	private boolean isInstalledDropBox() {
		boolean isFind = false;
	    List<PackageInfo> packs = getPackageManager().getInstalledPackages(0);
	    
	    for(int i=0;i<packs.size();i++) {
	        PackageInfo p = packs.get(i);
	        if (p.versionName == null) {
	            continue ;
	        }
	        if ( p.packageName.compareTo("com.dropbox.android") == 0 ) {
	        	isFind = true;
	        	break;
	        }
	    }
	    return isFind; 
	}		
	
	/**
	 * onInit has to run before the adapter is built, because mlvList, mtvText, Items and
	 * mDBManager all come from it. The list itself stays empty until onResume fills Items.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.add_file2);
		
		isFindDropBox = isInstalledDropBox();
		
		// Init
		onInit(getApplicationContext());	
		
		if (Adapter != null) {
			Adapter.recycle();
			Adapter.clear();
		}
		Adapter = null;
		Adapter = new CustomFileAdapter_Button(mContext, R.layout.add_file2, Items);
		Adapter.onInit(mDBManager, strTableName);
		mlvList.setEmptyView(mtvText);
		mlvList.setAdapter(Adapter);
		mlvList.setOnItemClickListener(mItemClickListener);
		registerReceiver(br, new IntentFilter("cling.android.Router"));	
		 registerReceiver(br4cp, new IntentFilter("com.brilarex.jjak"));
		 
		// Both scanner actions share one receiver; only the start action leads anywhere.
		IntentFilter intentFilter4MS = new IntentFilter(Intent.ACTION_MEDIA_SCANNER_STARTED);
		intentFilter4MS.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
		intentFilter4MS.addDataScheme("file");
		registerReceiver(brMS, intentFilter4MS);		
	}

	/**
	 * Rebuilds the list on every resume: subfolders first through setDirInfo, then the "all files"
	 * entry and the files through setFileInfo. If external storage is not mounted, the list stays
	 * empty and the empty view shows.
	 */
	protected void onResume() {
		super.onResume();	
		if (Items != null) Items.clear();
		// A null manager means onInit has not finished setting up the database, so it runs again
		// and re-reads the intent.
		if (mDBManager == null) onInit(getApplicationContext());
		if (Adapter != null) {
			Adapter.recycle();
			Adapter.clear();
		}
		if ( Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {			
			setDirInfo(strpath);
			setFileInfo(strpath);			
		}		
		Adapter.notifyDataSetChanged();
	}	
	
	/**
	 * Frees view drawables and cache files, closes the database, and only then unregisters the
	 * receivers and calls super.
	 */
	protected void onDestroy() {
		recursiveRecycle(getWindow().getDecorView());		
		clearApplicationCache(null);
		if( mDBManager != null ) mDBManager.close();
		mDBManager = null;
		System.gc();	
		
        if ( br != null ) unregisterReceiver(br);
        if ( brMS != null) unregisterReceiver(brMS);
        if ( br4cp != null) unregisterReceiver(br4cp);  		
		super.onDestroy();               

	}	
	
	@Override
	public void onBackPressed() {
		// Strips the last path part to get the parent, so "/mnt/sdcard/Music" reopens
		// "/mnt/sdcard". For "/mnt" the index is 0 and for "" it is -1; neither is above 0, so
		// both leave for Edit_File_Activity.
		int nFind = strpath.lastIndexOf(File.separatorChar);
		if( nFind > 0 ) {
			String strData = strpath.substring(0,nFind);
			setDirInfo(strData);
			setFileInfo(strData);
			
			Intent intent = new Intent(Add_File_Activity.this, Add_File_Activity.class);
			intent.putExtra("type", nType);
			intent.putExtra("list_name", strListName);
			intent.putExtra("table_name", strTableName);
			intent.putExtra("e_path", strData);
			startActivity(intent); 
		} else {
			Intent intent = new Intent(Add_File_Activity.this, Edit_File_Activity.class);
			intent.putExtra("type", nType);
			intent.putExtra("list_name", strListName);
			intent.putExtra("table_name", strTableName);
			File f = new File("/storage");
			File[] files = f.listFiles();
			if( files != null ) {
				intent.putExtra("e_path", "/storage");	
			} else {
				intent.putExtra("e_path", "/mnt");	
			}			
			startActivity(intent);		
		}
		finish();		
	}	
	
	/**
	 * Looks up the MediaStore DATA column for the URI and returns its first value. It returns ""
	 * when there is no cursor, no such column or no rows, and the caller uses that empty string to
	 * fall back to the URI path.
	 */
	public String getImgPath(Uri uri){ 
		   String strRes = "";
		   String[] projection = { MediaStore.Images.Media.DATA };
		    
		   Cursor cursor = managedQuery(uri, projection, null, null, null);
		   if( cursor != null ){
		      int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
		 if(column_index != -1){       
		    if(cursor.moveToFirst()){
		       strRes = cursor.getString(column_index);
		    }
		   }
		  }
		  return strRes;
		 }	

	/**
	 * Adds one picked file to the table. "number" is set to the current row count, so with 3 rows
	 * already the new row gets 3. Returns false only when the count query fails; a failed insert
	 * shows "Ins Fail" but still returns true.
	 */
	public boolean setFileTable(String strPath) {
		ContentValues values = new ContentValues();
		String strQuery = "";
		Cursor cursor = null;
		int nColumnIndex = 0;
		int nCount = 0;
		

		File file = new File(strPath);
		long nSize = file.length();
		
		// Extension and base name come from the last dot: "a.tar.GZ" gives ext "gz", name "a.tar"
		// and MIME "file/gz". A dot at index 0 or no dot at all gives an empty extension and
		// "file/".
		int nFindDot = file.getName().lastIndexOf('.');
		String strExt = nFindDot > 0 ? file.getName().substring(nFindDot+1) : "";
		strExt = strExt.toLowerCase();
		String strFName = file.getName();
		if (strExt.length() > 0) {
			// The subtraction includes one extra character so the dot is dropped along with the
			// extension.
			strFName = strFName.substring(0, strFName.length() - strExt.length() - 1);
		}
		String strMimeType = String.format("file/%s", strExt);
		
		strQuery = "SELECT count(*) FROM `"+strTableName+"`";
		cursor = mDBManager.onSelect(strQuery);
		if (cursor == null) {
			return false;
		}
		if (!cursor.moveToFirst()) {
			cursor.close();
			return false;
		}
		nColumnIndex = cursor.getColumnIndex("count(*)");
		nCount = cursor.getInt(nColumnIndex);
		cursor.close();
		
		// Insert Data
		values.put("number", nCount);
		values.put("info4", strMimeType);
		values.put("info5", strFName);
		values.put("display_name", file.getName());
		values.put("path", strPath);
		values.put("size", nSize);


		if( mDBManager != null ) {
			if( mDBManager.onInsert(strTableName, values) == -1 ) {
				MzServerApp MzApp = (MzServerApp) getApplicationContext();
				if  ( MzApp != null ) {
					MzApp.ShowMsg("Ins Fail",Toast.LENGTH_LONG );
				}					
			}
		} 		
		return true;
	}	

	@Override 
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		Log.d("mz", "onActivityResult");
		
		switch( requestCode ) {
			case 1: {
				Log.d("mz", "1");
				if(resultCode == RESULT_OK){  
					Log.d("mz", "RESULT_OK");
					
					String FilePath = getImgPath(data.getData());
					if( FilePath.length() < 1) FilePath = data.getData().getPath();
					
					setFileTable(FilePath);
					Log.d("mz", FilePath);
				       finish();
						
						MzServerApp MzApp = (MzServerApp) getApplicationContext();
						
						if  ( MzApp != null ) {
							MzApp.ShowMsg(
									getResources().getString(R.string.pl_done),Toast.LENGTH_LONG );
						}		

						Intent intent = new Intent(Add_File_Activity.this, Edit_File_Activity.class);
						intent.putExtra("type", nType);
						intent.putExtra("list_name", strListName);
						intent.putExtra("table_name", strTableName);
						intent.putExtra("e_path", "/mnt");
						startActivity(intent);	
				}
				break;
			}
		}
	}	
	
	/**
	 * Resets views, items and the database, then binds the layout's controls and reads the intent
	 * extras. Returns false if a needed view is missing, there is no intent or the type is not 4;
	 * in each of those cases mDBManager stays null.
	 */
	public boolean onInit(Context context) {
		mlvList = null;
		mtvText = null;
		Items = null;

		// A manager from an earlier call is closed before it is replaced, so calling this again
		// from onResume does not leave a connection open.
		if( mDBManager != null ) mDBManager.close();
		mDBManager = null;
		
		mContext = context;
		MzApp = (MzServerApp) getApplicationContext();
		
		mlvList = (ListView) findViewById(R.id.add_file_listView_Addlist);
		mtvText = (TextView) findViewById(R.id.add_file_textView_EmptyView);
		ImageButton butDone = (ImageButton) findViewById(R.id.add_file_imageButton_Done);
		
		mVib = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE); 	
		btnAddExt = (ImageView) findViewById(R.id.add_file_iv_dropbox);
		
		// The picker is only offered when the AP mode is "none" or "APCLI". In any other mode a
		// dialog offers to open Set_Internet_Activity. If the package checked by
		// isInstalledDropBox is missing, its store page is opened instead of the picker.
		btnAddExt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				   String mStrTmpApMode = MzApp.GetApMode();
					if ( mStrTmpApMode.compareTo("none") != 0 && mStrTmpApMode.compareTo("APCLI") != 0 ) {
						AlertDialog.Builder adialog = new AlertDialog.Builder(Add_File_Activity.this);  			
						adialog.setIcon(R.drawable.ic_launcher);  
						adialog.setTitle(getResources().getString(R.string.error_activity_title));  
						adialog.setMessage(getResources().getString(R.string.info_msg3));  
						adialog.setNegativeButton(getResources().getString(R.string.info_msg8), new DialogInterface.OnClickListener(){
			    			public void onClick(DialogInterface dialog, int which){
			    				dialog.dismiss();
			    				finish();
			    				Intent intent = new Intent(Add_File_Activity.this, Set_Internet_Activity.class);
			    				startActivity(intent);  
			    			}
			    		});
						adialog.setPositiveButton(getResources().getString(R.string.info_msg2), new DialogInterface.OnClickListener(){
			    			public void onClick(DialogInterface dialog, int which) {	  
			    				dialog.dismiss();
			    			}
			    		});     
						adialog.create();  
						adialog.setCancelable(false);
						adialog.show();
					} else {
						
						if ( isFindDropBox == true ) {
				            mVib.vibrate(50);    		
							Intent intent = new Intent(Intent.ACTION_GET_CONTENT);   
					        intent.setType("file/*");   
					        // Request code 1 is what onActivityResult matches on.
					        startActivityForResult(intent, 1);  							
						} else {
							Intent i = new Intent(Intent.ACTION_VIEW);
							i.setData(Uri.parse("market://details?id=" + "com.dropbox.android"));
							startActivity(i);							
						}
					}
					
			}
        });
		
		// The icon uses the same mode test as the click handler above, so icon_cloud marks the
		// state in which the picker can open.
		String strApMode = MzApp.GetApMode();
		if (strApMode.compareTo("none") == 0 || strApMode.compareTo("APCLI") == 0) {
			btnAddExt.setImageResource(R.drawable.icon_cloud);
		} else {
			btnAddExt.setImageResource(R.drawable.icon_cloud_g);
		}
		
		if (mlvList != null && mtvText != null && butDone != null) {
			butDone.setOnClickListener(mDoneClickListener);
		} else {
			return false;
		}

		Items = new ArrayList<CustomListItem>();
		
		Intent intent = getIntent();
		if (intent == null) {
			return false;
		}
		
		// These locals hide the nType and strTableName fields; the fields are set only inside the
		// type 4 branch below.
		int nType = intent.getIntExtra("type", 0);
		strListName = intent.getStringExtra("list_name");
		String strTableName = intent.getStringExtra("table_name");
		strpath = intent.getStringExtra("e_path");
		if (nType == 4) {
			// Creates the playlist table if it is missing, with the columns that setFileTable and
			// onRead use. The same statement is also passed to the DatabaseManager constructor.
			String strQuery = "CREATE TABLE IF NOT EXISTS `" + strTableName + "` "
					+ "(`idx` INTEGER PRIMARY KEY AUTOINCREMENT, `number` INTEGER, `display_name` TEXT, "
					+ "`info1` TEXT, `info2` TEXT, `info3` TEXT, `info4` TEXT, `info5` TEXT, "
					+ "`path` TEXT, `size` INTEGER)";
			this.nType = nType;
			mDBManager = new DatabaseManager(context, "mediadongle.sqlite", 1,
					strQuery);
			mDBManager.open();
			mDBManager.execSQL(strQuery);
			this.strTableName = strTableName;
		} else {
			return false;
		}
		return true;
	} 
	/**
	 * Adds one item per visible subfolder, sorted by path, with info4 "dir" and size 0. Plain
	 * files get type 3 and are skipped, and so are names starting with a dot. A path that cannot
	 * be listed adds nothing.
	 */
	private void setDirInfo(String dirPath) {
		File f = new File(dirPath);
		File[] files = f.listFiles();

		if( files != null ) {
			Arrays.sort(files);
			int iCount = files.length;
			

			for (int i = 0; i < iCount; i++) {
				int nType = 0;
				long nSize = 0;
				String strFName = "";
				String strFNameExt = "";
				String strMimeType = "";
				File file = files[i];
				if (file.isDirectory()) {
					nType = 1;
					nSize = 0;
					strFNameExt = file.getName();
					strFName = strFNameExt;
					strMimeType = "dir";
				} else {
					nType = 3;
				}
				if ((nType == 1 || nType == 2)
						&& strFNameExt.startsWith(".") == false) {
					CustomListItem Item = new CustomListItem(0,
							strFNameExt, "", "", "", strMimeType, strFName,
							file.getPath(), nSize, "");
					// At the storage roots only SD card entries are listed
					if (dirPath.compareTo("/storage") == 0
							|| dirPath.compareTo("/mnt") == 0) {
						// The match ignores case: "sdcard0" starts with "sd" and "extSdCard" ends
						// with "sdcard", so both stay, while "emulated" is dropped.
						String strTmpFName = strFNameExt.toLowerCase();
						if (strTmpFName.startsWith("sd")
								|| strTmpFName.endsWith("sd")
								|| strTmpFName.endsWith("sdcard")) {
							Items.add(Item);
						}
					} else {
						Items.add(Item);
					}
				}
			}
		}
	}

	/**
	 * Adds an "all files" entry, with MIME "file/all" and an empty path, and then one item per
	 * visible file, sorted by path. An empty folder breaks out before anything is added.
	 */
	private void setFileInfo(String dirPath) {
		File f = new File(dirPath);
		File[] files = f.listFiles();
		int nCntFile = 0;

		if( files != null ) {
		Arrays.sort(files);
		int iCount = files.length;
		// Index -1 adds the "all files" entry before the files
		for (int i = -1; i < iCount; i++) {			
			if( iCount == 0 ) break;
			
			int nType = 0;
			long nSize = 0;
			String strFName = "";
			String strFNameExt = "";
			String strMimeType = "";
			if ( i > -1 ) {
				File file = files[i];
				// Sizes are read before the file check, but only file items keep them; a folder is
				// given type 3 and never reaches Items.
				nSize = file.length();
				if (file.isFile()) {
					nCntFile++;
					nType = 2;
					strFNameExt = file.getName(); 
					String strExt = "";
					int nFindDot = strFNameExt.lastIndexOf('.');
					// "song.MP3" gives the name "song" and the MIME "file/mp3"; a name without a
					// usable dot keeps the whole name and gets "file/".
					if (nFindDot > 0) {
						strFName = strFNameExt.substring(0, nFindDot);
						strExt = strFNameExt.substring(nFindDot + 1);
						strExt = strExt.toLowerCase();
					} else {
						strFName = strFNameExt;
					}
					strMimeType = String.format("file/%s", strExt);
				} else {
					nType = 3;
				}
				if ((nType == 1 || nType == 2)
						&& strFNameExt.startsWith(".") == false) {
					CustomListItem Item = new CustomListItem(0,
							strFNameExt, "", "", "", strMimeType, strFName,
							file.getPath(), nSize, "");
					Items.add(Item);
				}
			} else {
				CustomListItem Item = new CustomListItem(0,
						getResources().getString(R.string.list_msg5), "", "", "", "file/all", "",
						 "", 0, "");
				Items.add(Item);
				
			}
			
		}
		
		// No files: drop the "all files" entry again
		if ( nCntFile == 0 && Items.size() > 0)
			Items.remove(Items.size()-1);
		}
	}
	
	/**
	 * Lists the File_Scanner rows of type 2 and marks an item as selected when its path is already
	 * in the playlist table. Returns false when either query fails, any needed column is missing
	 * or File_Scanner has no matching rows.
	 */
	public boolean onRead() {

		String strQuery = "";
		Cursor cursor = null;
		String[] strPaths = null;
		int i = 0;

		
		// Counting the grouped sub-select gives the number of distinct paths, which sizes strPaths
		// to fit the grouped query that follows.
		int nCount = mDBManager.onCount("(SELECT `path` FROM `"+strTableName+"` GROUP BY `path`) T1", "");
		if (nCount > 0) {
			strPaths = new String[nCount];
			strQuery = "SELECT `path` FROM '"+strTableName+"' GROUP BY `path`";
			cursor = mDBManager.onSelect(strQuery);
			if (cursor == null) {
				return false;
			}
			if (!cursor.moveToFirst()) {
				cursor.close();
				return false;
			}
			while (!cursor.isAfterLast()) {
				int nColumnIdx = cursor.getColumnIndex("path");
				if (nColumnIdx < 0) {
					if (strPaths != null) {
						Arrays.fill(strPaths, null);
					}
					cursor.close();
					return false;
				}
				strPaths[i] = cursor.getString(nColumnIdx);
				cursor.moveToNext();
				i++;
			}
			cursor.close();
		}	

		strQuery = "SELECT * FROM `File_Scanner` WHERE `type` = 2";
		cursor = mDBManager.onSelect(strQuery);
		if (cursor == null) {
			if (strPaths != null) {
				Arrays.fill(strPaths, null);
			}
			return false;
		}
		if (!cursor.moveToFirst()) {
			if (strPaths != null) {
				Arrays.fill(strPaths, null);
			}
			cursor.close();
			return false;
		}
		while (!cursor.isAfterLast()) {
			int nColumnIdx = cursor.getColumnIndex("type");
			if (nColumnIdx < 0) {
				if (strPaths != null) {
					Arrays.fill(strPaths, null);
				}
				cursor.close();
				return false;
			}
			cursor.getInt(nColumnIdx);
			nColumnIdx = cursor.getColumnIndex("display_name");
			if (nColumnIdx < 0) {
				if (strPaths != null) {
					Arrays.fill(strPaths, null);
				}
				cursor.close();
				return false;
			}
			String strDisplayName = cursor.getString(nColumnIdx);
			nColumnIdx = cursor.getColumnIndex("path");
			if (nColumnIdx < 0) {
				if (strPaths != null) {
					Arrays.fill(strPaths, null);
				}
				cursor.close();
				return false;
			}
			String strPath = cursor.getString(nColumnIdx);
			nColumnIdx = cursor.getColumnIndex("info4");
			if (nColumnIdx < 0) {
				if (strPaths != null) {
					Arrays.fill(strPaths, null);
				}
				cursor.close();
				return false;
			}
			String strInfo4 = cursor.getString(nColumnIdx);
			nColumnIdx = cursor.getColumnIndex("info5");
			if (nColumnIdx < 0) {
				if (strPaths != null) {
					Arrays.fill(strPaths, null);
				}
				cursor.close();
				return false;
			}
			String strInfo5 = cursor.getString(nColumnIdx);
			nColumnIdx = cursor.getColumnIndex("size");
			if (nColumnIdx < 0) {
				if (strPaths != null) {
					Arrays.fill(strPaths, null);
				}
				cursor.close();
				return false;
			}
			long nSize = cursor.getLong(nColumnIdx);
			CustomListItem Item = new CustomListItem(0, strDisplayName, "", "", "",
					strInfo4, strInfo5, strPath, nSize, "");
			if (strPaths != null) {
				int nLength = strPaths.length;
				// The loop counter i is reused here; it was already used as the write index for
				// strPaths above, and that pass has finished.
				for (i = 0; i < nLength; i++) {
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
		if (strPaths != null) {
			Arrays.fill(strPaths, null);
		}
		return true;
	}

	/**
	 * Clears backgrounds and image drawables across the view tree, depth first. removeAllViews is
	 * skipped for AdapterView because that class throws UnsupportedOperationException for it.
	 */
	public static void recursiveRecycle(View root) {
		if (root == null) return;
		
	    root.setBackgroundDrawable(null);
	    if( root instanceof ViewGroup) {
	    	int count = ((ViewGroup)root).getChildCount();
	        for (int i = 0; i < count; i++)
	        	recursiveRecycle(((ViewGroup)root).getChildAt(i));

	        if(!(root instanceof AdapterView))
	        	((ViewGroup)root).removeAllViews();
	    }

	    if(root instanceof ImageView)
	        ((ImageView)root).setImageDrawable(null);
	}
	/**
	 * Deletes every file under the cache folder, recursing into subfolders; the folders themselves
	 * are kept. Any exception, such as one from a folder that cannot be listed, is caught and
	 * ignored.
	 */
	private void clearApplicationCache(java.io.File dir){
		if(dir==null)
		  dir = getCacheDir();
		if(dir == null)
		  return;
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
