/*
 * Lets the user browse external storage folder by folder and shows the current folder's subfolders
 * and audio files, marking audio already stored in a database table. Each resume reads the "type",
 * "list_name", "table_name" and "e_path" extras, then setDirInfo and onRead append folders and
 * then audio rows to the shared Items list that the adapter displays. onInit must run first,
 * because it binds the views, opens the database and creates Items. Opening a subfolder, pressing
 * back or pressing Done starts a new instance of this activity or the edit activity with the same
 * extras, then finishes this one. A cloud button picks a file through a content chooser and
 * onActivityResult inserts it as a table row.
 */
package com.brilarex.myzik_arkas;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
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
import android.webkit.MimeTypeMap;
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

public class Add_AudioDir_Activity extends Activity {
	Context mContext;
	public DatabaseManager mDBManager = null;
	private Cursor mCursor = null;
	/**
	 * Value of the "type" extra; onInit creates the table only when it is 4.
	 */
	private int nType = 0;
	private String strListName = "";
	/**
	 * Table name from the "table_name" extra; it is pasted into SQL text in setFileTable and
	 * onRead.
	 */
	private String strTableName = "";
	private CustomAudioDirAdapter_Button Adapter = null;
	ListView mlvList;
	TextView mtvText;
	/**
	 * Backing list handed to the adapter in onCreate; setDirInfo, setFileInfo and onRead append to
	 * it, and onResume empties it first.
	 */
	private ArrayList<CustomListItem> Items;
	ContentResolver mCr;

	/**
	 * Set in onCreate by isInstalledDropBox; decides whether the cloud button opens a file chooser
	 * or a view intent.
	 */
	private boolean isFindDropBox = false;

	Vibrator mVib = null;
	ImageView btnAddExt = null;
	
	/**
	 * Current folder from "e_path"; onBackPressed cuts off its last segment to reach the parent.
	 */
	String strpath = "";

	private MzServerApp MzApp = null;

	/**
	 * With getSysPackages false, packages whose versionName is null are skipped; label and icon
	 * are loaded for each kept package.
	 */
	private ArrayList<PInfo> getInstalledApps(boolean getSysPackages) {
		ArrayList<PInfo> res = new ArrayList<PInfo>();
		List<PackageInfo> packs = getPackageManager().getInstalledPackages(0);
		for(int i=0;i < packs.size();i++) {
			PackageInfo p = packs.get(i);
			if ((!getSysPackages) && (p.versionName == null)) {
				continue;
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
	 * Plain holder for one package's label, name, version and icon; prettyPrint logs them
	 * tab-separated.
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
	 * Exact string match against one fixed package name, stopping at the first hit; packages with
	 * a null versionName are skipped, so such a package is never reported.
	 */
	private boolean isInstalledDropBox() {
		boolean isFind = false;
		List<PackageInfo> packs = getPackageManager().getInstalledPackages(0);
		for(int i=0;i < packs.size();i++) {
			PackageInfo p = packs.get(i);
			if (p.versionName == null) {
				continue;
			}
			if( p.packageName.compareTo("com.dropbox.android") == 0 ) {
				isFind = true;
				break;
			}
		}

		return isFind;
	}

	/**
	 * onInit must run before the adapter is built, because it supplies mContext, Items, the views,
	 * mDBManager and strTableName.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.add_audio_file);

		isFindDropBox = isInstalledDropBox();

		onInit(getApplicationContext());
		
		if (Adapter != null) {
			Adapter.recycle();
			Adapter.clear();
		}
	
		Adapter = null;
		Adapter = new CustomAudioDirAdapter_Button(mContext, R.layout.add_audio_file, Items);
		Adapter.onInit(mDBManager, strTableName);

		// mtvText is shown whenever Items is empty, for example when storage is not mounted.
		mlvList.setEmptyView(mtvText);
		mlvList.setAdapter(Adapter);
		mlvList.setOnItemClickListener(mItemClickListener);

		// br refreshes the cloud button icon when a "getInfo" message arrives on this action.
		registerReceiver(br, new IntentFilter("cling.android.Router"));

		IntentFilter intentFilter4MS = new IntentFilter(Intent.ACTION_MEDIA_SCANNER_STARTED); 
		intentFilter4MS.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED); 
		// Media scanner broadcasts carry a file URI, and a filter without a data scheme would not
		// match intents that have data.
		intentFilter4MS.addDataScheme("file");
		registerReceiver(brMS,intentFilter4MS); 
	}

	/**
	 * The list is rebuilt from disk on every resume, so Items is emptied first; onInit runs again
	 * only if onDestroy has already closed the database.
	 */
	protected void onResume() { 
		super.onResume();
		
		if ( Items != null ) {
			Items.clear();
		}

		if ( mDBManager == null ) {
			onInit(getApplicationContext());
		}

		if( Adapter != null ) {
			Adapter.recycle();
			Adapter.clear();
			
			if( mlvList == null ) {
				Toast.makeText(mContext, "mlvList is null", Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(mContext, "Adapter is null", Toast.LENGTH_LONG).show();
		}
		
		Intent intent = getIntent();
		if( intent != null ) {
			nType = intent.getIntExtra("type", 0);
			strListName = intent.getStringExtra("list_name");
			strTableName = intent.getStringExtra("table_name");
			strpath = intent.getStringExtra("e_path");
			// With storage unmounted nothing is added and the empty view shows; folders come
			// before audio rows because both methods append in this order.
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				setDirInfo(strpath);
				onRead(strpath);
			} 

			Adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Views are released and cache files deleted before the database is closed; both receivers
	 * registered in onCreate are removed here.
	 */
	protected void onDestroy() {
     recursiveRecycle(getWindow().getDecorView());
	 clearApplicationCache(null);
	 
	 if (mDBManager != null) {
		 mDBManager.close();
	 }
	 mDBManager = null;
	 System.gc();

	 if (br != null) {
		 unregisterReceiver(br);
	 }

	 if (brMS != null) {
		 unregisterReceiver(brMS);
	 }

	 super.onDestroy();
	}

	/**
	 * Applies the same icon rule as onInit: AP mode "none" or "APCLI" gives icon_cloud, and any
	 * other mode gives icon_cloud_g.
	 */
	private final BroadcastReceiver br = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("cling.android.Router")) {
				if( intent.getExtras() != null ) {
					String strMsg = intent.getExtras().getString("enus");
					if(strMsg != null && strMsg.length() > 0) {
						if ( strMsg.compareTo("getInfo") == 0 ) {
					    	if( MzApp != null ) {
					    		String strApMode = MzApp.GetApMode();
								if( strApMode.compareTo("none") == 0 || strApMode.compareTo("APCLI") == 0 ) {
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
	 * When a media scan starts, shows pl_msg5, reopens the edit activity with the current type,
	 * list and table, and finishes; the finished action is ignored.
	 */
	private final BroadcastReceiver brMS = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(Intent.ACTION_MEDIA_SCANNER_STARTED)) { 
				if( MzApp == null ) {
		    		MzApp = (MzServerApp)getApplicationContext();
		    	}
				MzApp.ShowMsg(getApplicationContext().getString(R.string.pl_msg5), Toast.LENGTH_LONG);
				Intent intentA = new Intent(Add_AudioDir_Activity.this, Edit_Audio_Activity.class);
				intentA.putExtra("type", nType);
				intentA.putExtra("list_name", strListName);
				intentA.putExtra("table_name", strTableName);
				// The root is "/storage" when listFiles returns non-null, meaning the path is a
				// readable directory, otherwise "/mnt"; onBackPressed and Done use the same rule.
				File f = new File("/storage");  
				File[] files = f.listFiles();
				if (files != null){  
					intentA.putExtra("e_path", "/storage");
				} else {
					intentA.putExtra("e_path", "/mnt");
				}
				startActivity(intentA);
        		finish();
			} else {
				if (intent.getAction().equals(Intent.ACTION_MEDIA_SCANNER_FINISHED)) { 
					// Nothing to do once the scan has finished
				} 
			}
		}
  	};

	/**
	 * Only rows whose info4 is "dir", which setDirInfo creates, react here; audio rows and the
	 * "all" row do nothing on click.
	 */
	AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
		
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			
			CustomListItem Item = (CustomListItem) parent.getAdapter().getItem(position); 
			String strData = Item.getPath();

			if( Item.getInfo4().compareTo("dir") == 0 ) {
				Intent intent = new Intent(Add_AudioDir_Activity.this, Add_AudioDir_Activity.class);
				intent.putExtra("type", nType);
				intent.putExtra("list_name", strListName);
				intent.putExtra("table_name", strTableName);
				intent.putExtra("e_path", strData);
				// The new instance lists the chosen folder, and finishing this one keeps a single
				// browser on the back stack.
				startActivity(intent);
				finish();
			}
		}
	};
	
	/**
	 * Example: "/storage/sdcard0/Music" has its last separator at index 16, so the parent
	 * "/storage/sdcard0" is opened; "/storage" has it at index 0 and returns to the edit activity
	 * instead.
	 */
	public void onBackPressed() {
		int nFind = strpath.lastIndexOf(File.separatorChar);
		
		if( nFind > 0 ) {
			String strData = strpath.substring(0, nFind);
			setDirInfo(strData);
			setFileInfo(strData);
			
			Intent intent = new Intent(this, Add_AudioDir_Activity.class);
			intent.putExtra("type", nType);
			intent.putExtra("list_name", strListName);
			intent.putExtra("table_name", strTableName);
			intent.putExtra("e_path", strData);
			startActivity(intent);
		} else {
			Intent bak_intent = getIntent();
			// Without a launching intent the method returns early, so back neither navigates nor
			// finishes.
			if( bak_intent == null ) {
				return;
			}
			// Type and table come from the launching intent, while the list name comes from the
			// field.
			int nBaknType = bak_intent.getIntExtra("type", 0);
			String strBakTableName = bak_intent.getStringExtra("table_name");
			Intent intent = new Intent(this, Edit_Audio_Activity.class);
			intent.putExtra("type", nBaknType);
			intent.putExtra("list_name", strListName);
			intent.putExtra("table_name", strBakTableName);
			File f = new File("/storage");  
			File[] files = f.listFiles();
			if (files != null){  
				intent.putExtra("e_path", "/storage");
			} else {
				intent.putExtra("e_path", "/mnt");
			}
			startActivity(intent);
		}

		finish();
	};

	/**
	 * Children are sorted by path name; only non-hidden subfolders become items, with info4 "dir"
	 * and size 0, and files get type 3 and are dropped. A missing or unreadable folder adds
	 * nothing.
	 */
	private void setDirInfo(String dirPath) {
		File f = new File(dirPath);  
		File[] files = f.listFiles();
		long nSize = 0;
		
		if (files != null){  
			Arrays.sort(files);
			int iCount = files.length;

			for (int i = 0; i < iCount; i++){  
				String strMimeType = "";
				String strFName = "";
				String strFNameExt = "";
				File file = files[i];
				int nType = -1;

				if (file.isDirectory()) {
					nType = 1;
					nSize = 0;
					strFNameExt = file.getName();
					strFName = strFNameExt;
					strMimeType = "dir";
				} else {
					nType = 3;
				}

				if (nType == 1 || nType == 2) {
					if( strFNameExt.startsWith(".") == true ) {
						continue;
					}
					CustomListItem Item = new CustomListItem(0, strFNameExt, "", "", "", strMimeType, strFName, file.getPath(),nSize, "");
					// At a storage root only names that start with "sd" or end with "sd" or
					// "sdcard", ignoring case, are kept: "sdcard0" and "extSdCard" stay,
					// "emulated" is dropped.
					if ( dirPath.compareTo("/storage") == 0  || dirPath.compareTo("/mnt") == 0) {
						String strTmpFName = strFNameExt.toLowerCase();
						if( strTmpFName.startsWith("sd") == true ) {
							Items.add(Item);
						} else if( strTmpFName.endsWith("sd") == true ) {
							Items.add(Item);
						} else if( strTmpFName.endsWith("sdcard") == true ) {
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
	 * The loop starts at -1 so the first pass adds the "all" row (list_msg5, "file/all") before
	 * any file; an empty folder breaks before adding it.
	 */
	private void setFileInfo(String dirPath) {
		File f = new File(dirPath);  
		File[] files = f.listFiles();
		int nCntFile = 0;
		
		if (files != null){  
			Arrays.sort(files);
			int iCount = files.length;

			for (int i = -1; i < iCount; i++){  
				String strMimeType = "";
				String strFName = "";
				String strFNameExt = "";

				if( iCount == 0) {
					break;
				}

				if( i > -1 ) {
					File file = files[i];
					long nSize = file.length();
					int nType = -1;

					if (file.isFile()) {
						nCntFile++;
						nType = 2;
						strFNameExt = file.getName();
						// "song.MP3" splits at index 4 into name "song" and extension "mp3", which
						// maps to an audio MIME type; ".hidden" has its dot at 0, gets no
						// extension and is dropped.
						int nFindDot = strFNameExt.lastIndexOf('.');
						String strExt = "";
						if( nFindDot > 0 ) {
							strFName = strFNameExt.substring(0, nFindDot);
							strExt = strFNameExt.substring(nFindDot + 1).toLowerCase();
						} else {
							strFName = strFNameExt;
						}
						String strTmpMimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(strExt);
						if( strTmpMimeType != null && strTmpMimeType.startsWith("audio/") == true ) {
							strMimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(strExt);
						} else {
							nType = 3;
						}
					} else {
						nType = 3;
					}

					if (nType == 1 || nType == 2) {
						if( strFNameExt.startsWith(".") == true ) {
							continue;
						}
						CustomListItem Item = new CustomListItem(0, strFNameExt, "", "", "", strMimeType, strFName, file.getPath(),nSize, "");
						Items.add(Item);
					}
				} else {
					CustomListItem Item = new CustomListItem(0, getResources().getString(R.string.list_msg5), "", "", "", "file/all", "", "",0, "");
					Items.add(Item);
				}
			}
			
			// When the folder holds no regular files, the last item is the "all" row just added,
			// so it is removed again.
			if( nCntFile == 0 ) {
				if( Items.size() > 0 ) {
					Items.remove(Items.size() - 1);
				}
			}
		}
	}

    /**
     * Request 1 comes from the cloud button's chooser; the picked file's path is resolved, stored
     * as a row, and the activity finishes.
     */
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("mz", "onActivityResult");
        
        switch (requestCode) {
           case 1:
                Log.d("mz", "1");
                if (resultCode == RESULT_OK) {
                    Log.d("mz", "RESULT_OK");
                    String FilePath = getImgPath(data.getData()); 
                    // When the content query yields no path, the raw path part of the returned URI
                    // is used instead.
                    if( FilePath.length() < 1 ) {
                    	FilePath = data.getData().getPath();     
                    }
                    setFileTable(FilePath);
                    Log.d("mz", FilePath);   
                    finish();
                }
                break;
            default:  
        }
    }

	/**
	 * Returns the first row's data column for the URI, or "" when there is no cursor, no such
	 * column or no row.
	 */
	public String getImgPath(Uri uri){
        String strRes = "";
        String[] projection = { MediaStore.Images.Media.DATA };
        Cursor cursor = managedQuery(uri, projection, null, null, null);
        
        if (cursor != null) {
            int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            if (column_index != -1) {
                if (cursor.moveToFirst()) {
                	strRes = cursor.getString(column_index);
                }     
            }     
        }

        return strRes;    
    }
	
	/**
	 * Example: "Track.MP3" gives extension "mp3", name "Track" and MIME "file/mp3"; "README" gives
	 * name "README" and "file/".
	 */
	public boolean setFileTable(String strPath) {
		ContentValues values = new ContentValues();
		File file = new File(strPath);
		long nSize = file.length();
		int nFindDot = file.getName().lastIndexOf('.');
		String strExt = nFindDot > 0 ? file.getName().substring(nFindDot+1) : "";
		strExt = strExt.toLowerCase();
		String strFName = file.getName();
		if (strExt.length() > 0) {
			strFName = strFName.substring(0, strFName.length() - strExt.length() - 1);
		}
		String strMimeType = String.format("file/%s", strExt);

		// The current row count becomes the new row's "number", so rows numbered from 0 keep their
		// insertion order.
		String strQuery = "SELECT count(*) FROM `"+ strTableName +"`";
		Cursor cursor = mDBManager.onSelect(strQuery);
		if ( cursor == null ) {
			return false;
		}
		
		if (!cursor.moveToFirst()) {
			cursor.close();
			return false;
		}

		int nColumnIndex = cursor.getColumnIndex("count(*)");
		values.put("number", cursor.getInt(nColumnIndex));
		cursor.close();
		values.put("info4", strMimeType);
		values.put("info5", strFName);
		values.put("display_name", file.getName());
		values.put("path", strPath);
		values.put("size", nSize); 

		// A failed insert only shows a toast; the method still returns true, and false comes only
		// from the count query.
		if ( mDBManager != null && mDBManager.onInsert(strTableName, values) == -1) {
			MzServerApp MzApp = (MzServerApp)getApplicationContext();
			if(MzApp != null) {
				MzApp.ShowMsg("Ins Fail", Toast.LENGTH_LONG);
			}
		}

		return true;
	}

	/**
	 * Returns to the edit activity with type and table from the launching intent and the same root
	 * rule as onBackPressed; it finishes even when there is no intent.
	 */
	public View.OnClickListener mDoneClickListener = new View.OnClickListener() {
		
		public void onClick(View v) {
			MzServerApp MzApp = (MzServerApp)Add_AudioDir_Activity.this.getApplicationContext();
			if(MzApp != null) {
				MzApp.ShowMsg(getResources().getString(R.string.pl_done),Toast.LENGTH_LONG);
			}

			Intent bak_intent = getIntent();
			if( bak_intent != null ) {
				int nBaknType = bak_intent.getIntExtra("type", 0);
				String strBakTableName = bak_intent.getStringExtra("table_name");
				Intent intent = new Intent(Add_AudioDir_Activity.this, Edit_Audio_Activity.class);
				intent.putExtra("type", nBaknType);
				intent.putExtra("list_name", strListName);
				intent.putExtra("table_name", strBakTableName);
				File f = new File("/storage");  
				File[] files = f.listFiles();
				if (files != null){  
					intent.putExtra("e_path", "/storage");
				} else {
					intent.putExtra("e_path", "/mnt");
				}
				startActivity(intent);
			}
			finish();
		}
	};
	
	/**
	 * Uses findViewById, so it must follow setContentView. It returns false when a view is
	 * missing, leaving Items null, or when there is no intent; otherwise it opens the database and
	 * sets nType and strTableName.
	 */
	public boolean onInit(Context context) {
		boolean bInit = false;

		mlvList = null;
		mtvText = null;
		Items = null;
		
		if (mDBManager != null) {
			mDBManager.close();
		}
		mDBManager = null;
		
		mContext = context;
		
		MzApp = (MzServerApp)getApplicationContext();
		
		mlvList = (ListView) findViewById(R.id.add_file_listView_Addlist);
		mtvText = (TextView) findViewById(R.id.add_file_textView_EmptyView);
		ImageButton butDone = (ImageButton) findViewById(R.id.add_file_imageButton_Done);
		
		mVib = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);

		btnAddExt = (ImageView)findViewById(R.id.add_file_iv_dropbox);
		btnAddExt.setOnClickListener(new View.OnClickListener() 
	    {
	        public void onClick(View view)
	        {
		        String mStrTmpApMode = MzApp.GetApMode();
	        	if( mStrTmpApMode.compareTo("none") == 0 || mStrTmpApMode.compareTo("APCLI") == 0 ) {
	        		if( isFindDropBox == true ) {
			        	mVib.vibrate(50);
	        			Intent intent = new Intent(android.content.Intent.ACTION_GET_CONTENT);
	        			intent.setType("file/*");
	        			startActivityForResult(intent, 1);
	        		} else {
	        			Intent intent = new Intent(Intent.ACTION_VIEW);
	        			intent.setData(Uri.parse("market://details?id=com.dropbox.android"));
	        			startActivity(intent);
	        		}
	        	} else {
					AlertDialog.Builder adialog = new AlertDialog.Builder(Add_AudioDir_Activity.this);
					adialog.setIcon(R.drawable.ic_launcher); 
					adialog.setTitle(getResources().getString(R.string.error_activity_title));
					adialog.setMessage(getResources().getString(R.string.info_msg3));
					adialog.setNegativeButton(getResources().getString(R.string.info_msg8), new DialogInterface.OnClickListener() 
					{
						@Override
						public void onClick(DialogInterface dialog, int which) 
						{
							dialog.dismiss();
			    	    	// Finishes this activity and opens the internet settings activity.
			    	    	Add_AudioDir_Activity.this.finish();
			        		Intent intent = new Intent(Add_AudioDir_Activity.this, Set_Internet_Activity.class);
			        		startActivity(intent);
						}
					});
					
					adialog.setPositiveButton(getResources().getString(R.string.info_msg2), new DialogInterface.OnClickListener() 
					{
						@Override
						public void onClick(DialogInterface dialog, int which) 
						{
							dialog.dismiss();
						}
					});
					adialog.create();
					adialog.setCancelable(false);
					adialog.show();
				}
	        } 
	    });   

		String strApMode = MzApp.GetApMode();
		if( strApMode.compareTo("none") == 0 || strApMode.compareTo("APCLI") == 0 ) {
			btnAddExt.setImageResource(R.drawable.icon_cloud);
	    } else {
	    	btnAddExt.setImageResource(R.drawable.icon_cloud_g);
	    }
		
		if(mlvList == null || mtvText == null || butDone == null ) {
			return bInit;
		}

		butDone.setOnClickListener(mDoneClickListener);

		Items = new ArrayList<CustomListItem>();

		Intent intent = getIntent();
		if( intent == null ) {
			return bInit;
		}
		
		bInit = true;

		int nType = intent.getIntExtra("type", 0);
		String strTblName = intent.getStringExtra("table_name");
		strpath = intent.getStringExtra("e_path");
		String strQuery = "";
		if (nType == 4) {
			// These columns match what setFileTable writes: number, display_name, info4, info5,
			// path and size.
			strQuery = "CREATE TABLE IF NOT EXISTS `"+ strTblName +"` (`idx` INTEGER PRIMARY KEY AUTOINCREMENT, `number` INTEGER, `display_name` TEXT, `info1` TEXT, `info2` TEXT, `info3` TEXT, `info4` TEXT, `info5` TEXT, `path` TEXT, `size` INTEGER)";
		}
		
		this.nType = nType;
		mDBManager = new DatabaseManager(context, "mediadongle.sqlite", 1, strQuery);
		mDBManager.open();
		mDBManager.execSQL(strQuery);
		this.strTableName = strTblName;

		return bInit;
	}

	/**
	 * First collects the distinct stored paths, then queries the media store for audio under the
	 * folder, sorted by title. A required column that is missing aborts the method with false.
	 */
	public boolean onRead(String pStrpath) {
		boolean bRead = false;
		String strPaths[] = null;
		// The size of strPaths, one slot per distinct stored path.
		int nCount = mDBManager.onCount("(SELECT `path` FROM `"+ strTableName +"` GROUP BY `path`) T1", "");

		if( nCount > 0 ) {
			strPaths = new String[nCount];
			int i = 0;
			String strQuery = "";
			Cursor cursor;

			strQuery = "SELECT `path` FROM '"+ strTableName +"' GROUP BY `path`";

			cursor = mDBManager.onSelect(strQuery);
			if ( cursor == null ) {
				return bRead;
			}
			
			if (!cursor.moveToFirst()) {
				return bRead;
			}

			while (!cursor.isAfterLast()) {
				int nColumnIdx;

				nColumnIdx = cursor.getColumnIndex("path");
				if (nColumnIdx < 0) {
					if ( strPaths != null ) {
						Arrays.fill(strPaths, null);
					}
					cursor.close();
					return bRead;
				}
				strPaths[i] = cursor.getString(nColumnIdx);
				cursor.moveToNext();
				i++;
			}

			cursor.close();
		}

		mCr = getContentResolver();
		Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
		// The trailing "/" makes the LIKE pattern match only inside this folder: "/sdcard/Music/%"
		// does not match "/sdcard/Music2/x.mp3".
		String s = pStrpath + "/";

		// A null projection returns all columns, so the column lookups below can succeed.
		String[] select = null;
		String[] whereVal = {s + "%"};
		String where = MediaStore.Audio.Media.DATA + " LIKE ? ";
		String sortOrder = MediaStore.Audio.AudioColumns.TITLE;
		Cursor cursor = mCr.query(uri, select, where, whereVal, sortOrder);
		if( cursor == null ) {
			return bRead;
		}

		if (cursor.moveToFirst()) {

			Boolean bNeedAllRow = true;
			while (!cursor.isAfterLast()) { 
				CustomListItem Item = null;
				int nColumnIdx;

				String strDisplayName = "";
				String strInfo1 = "";
				String strInfo2 = "";
				String strInfo3 = "";
				String strInfo4 = "";
				String strInfo5 = "";
				String strPath = "";
				
				long nSize = 0;
				nColumnIdx = cursor.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME);
				if (nColumnIdx < 0) {
					if ( strPaths != null ) {
						Arrays.fill(strPaths, null);
					}
					cursor.close();
					return bRead;
				}
				strDisplayName = cursor.getString(nColumnIdx);

				nColumnIdx = cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST);
				if (nColumnIdx < 0) {
					if ( strPaths != null ) {
						Arrays.fill(strPaths, null);
					}
					cursor.close();
					return bRead;
				}
				strInfo1 = cursor.getString(nColumnIdx);

				nColumnIdx = cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM);
				if (nColumnIdx < 0) {
					if ( strPaths != null ) {
						Arrays.fill(strPaths, null);
					}
					cursor.close();
					return bRead;
				}
				strInfo2 = cursor.getString(nColumnIdx);

				nColumnIdx = cursor.getColumnIndex(MediaStore.Audio.Media._ID);
				if (nColumnIdx < 0) {
					if ( strPaths != null ) {
						Arrays.fill(strPaths, null);
					}
					cursor.close();
					return bRead;
				}
				strInfo3 = cursor.getString(nColumnIdx);

				nColumnIdx = cursor.getColumnIndex(MediaStore.Audio.Media.MIME_TYPE);
				if (nColumnIdx < 0) {
					if ( strPaths != null ) {
						Arrays.fill(strPaths, null);
					}
					cursor.close();
					return bRead;
				}
				strInfo4 = cursor.getString(nColumnIdx);

				// With no title column, the display name is used and strPaths is dropped, so no
				// item in this pass is marked selected; a null or empty title also falls back to
				// the display name.
				nColumnIdx = cursor.getColumnIndex(MediaStore.Audio.AudioColumns.TITLE);
				if (nColumnIdx < 0) {
					if ( strPaths != null ) {
						Arrays.fill(strPaths, null);
					}
					strPaths = null;
					strInfo5 = strDisplayName;
				} else {
					strInfo5 = cursor.getString(nColumnIdx);
					if( strInfo5 != null ) {
						if( strInfo5.length() <= 0 ) {
							strInfo5 = strDisplayName;
						}
					} else {
						strInfo5 = strDisplayName;
					}
				}

				nColumnIdx = cursor.getColumnIndex(MediaStore.Audio.Media.DATA);
				if (nColumnIdx < 0) {
					if ( strPaths != null ) {
						Arrays.fill(strPaths, null);
					}
					cursor.close();
					return bRead;
				}
				// With s = "/sdcard/Music/", whose last "/" is at 13, "/sdcard/Music/a.mp3" also
				// has its last "/" at 13 and is kept, while "/sdcard/Music/Live/b.mp3" has it at
				// 18 and is skipped.
				strPath = cursor.getString(nColumnIdx);
				// Only files directly in this folder, not in its subfolders
				if( s.lastIndexOf("/") != strPath.lastIndexOf("/") ) {
					cursor.moveToNext();
					continue;
				}
				nColumnIdx = cursor.getColumnIndex(MediaStore.Audio.Media.SIZE);
				if (nColumnIdx < 0) {
					if ( strPaths != null ) {
						Arrays.fill(strPaths, null);
					}
					cursor.close();
					return bRead;
				}
				nSize = cursor.getLong(nColumnIdx);
				 
				strInfo5.substring(0, 1);
				Item = new CustomListItem(0, strInfo5, strInfo1, strInfo2, strInfo3, strInfo4, strDisplayName, strPath, nSize, "");

				// Linear scan: the item is marked selected when its path is already stored in the
				// table.
				if ( strPaths != null ) {
					int n = strPaths.length;
					int i = 0;
					for ( i=0; i < n; i++) {
						if ( strPaths[i].equals(strPath) == true ) {
							Item.setSelected(true);
							break;
						}
					}
				} 

				// The "all" row is added once, before the first audio item that passes the folder
				// check, so a folder with no direct audio gets no "all" row.
				if (bNeedAllRow == true) {
					CustomListItem ItemAll = new CustomListItem(0, getResources().getString(R.string.list_msg5), "", "", "", "file/all", "", "",0, "");
					Items.add(ItemAll);
					bNeedAllRow = false;
				}
				Items.add(Item);
				cursor.moveToNext();
			}
			
			cursor.close();
			
			if ( strPaths != null ) {
				Arrays.fill(strPaths, null);
			}
			
			// True whenever the cursor had at least one row, even if the folder check skipped
			// every row.
			bRead = true;
		} else {
			if ( strPaths != null ) {
				Arrays.fill(strPaths, null);
			}
			cursor.close();
		}

		return bRead;
	}

	/**
	 * Depth-first, it clears backgrounds and image drawables; AdapterView children are not removed
	 * because AdapterView does not support removeAllViews.
	 */
	public static void recursiveRecycle(View root) {
		if( root != null ) {
			root.setBackgroundDrawable(null);
			if (root instanceof ViewGroup) { 
				ViewGroup group = (ViewGroup)root; 
				int count = group.getChildCount(); 
				for (int i = 0; i < count; i ++) { 
					recursiveRecycle(group.getChildAt(i)); 
				} 

				if (!(root instanceof AdapterView)) {
					group.removeAllViews();
				}
			} 

			if (root instanceof ImageView) { 
				((ImageView)root).setImageDrawable(null); 
			} 
	   } 
	} 
	 
	/**
	 * A null dir means the app cache directory; files are deleted recursively, but subdirectories
	 * are only emptied, not removed.
	 */
	private void clearApplicationCache(File dir) {
		if (dir == null) {
	        dir = this.getCacheDir();
		}

		if (dir != null) {
		    File[] children = dir.listFiles();
		    // Any exception, including the one from a null listFiles result, is swallowed and the
		    // rest of that directory is skipped.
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
}
