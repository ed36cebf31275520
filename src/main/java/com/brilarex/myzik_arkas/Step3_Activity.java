/*
 * Lists nearby Wi-Fi access points whose SSIDs start with one of three prefixes, and lets the user
 * connect to one or forget one. Scan results arrive through WifiReceiver or through the
 * "cling.android.Router" broadcast. DoParseScanResult filters them, sorts them by signal level and
 * fills index-aligned lists, which the list view, item click, context menu and password dialog all
 * read through mnIdxApList. onCreate first makes sure Wi-Fi is on, turning off hotspot mode
 * through reflection if needed, and only then does onInit wire the views and start a scan. A
 * successful connection broadcasts "setLastWifiScanResult" and ends in DoFin, which re-enables
 * event receiving and finishes the activity.
 */
package com.brilarex.myzik_arkas;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.LayoutInflater.Factory;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class Step3_Activity extends Activity {
	// Global variables
	private static final String strPrefixSSID_EN		= "Jak";
	private static final String strPrefixSSID_KO		= "JJak";
	private static final String strPrefixSSID_Xenic 	= "Xenic-SMU";
	/**
	 * Dialog id used with showDialog, removeDialog and onCreateDialog for the password entry
	 * dialog.
	 */
	private static final int nMenu_NewConn = Menu.FIRST;
	private int mnTmode		= 0;

	/**
	 * Passphrase used by the password dialog when the user leaves the field empty.
	 */
	private static final String strDefPasswd = "12345678";
	private String strTableName			= "";
	private String mStrMID				= "";	// MFly ID
	private String mStrMPW				= "";	// MFly Password
	private String mStrPW				= "";
	
	// DB
	public DatabaseManager mDBManager	= null;
	private Cursor mCursor				= null;
	
	// Veriable : Vibrator
	Vibrator mVib						= null;
	
	// TabList
	private ListView mApList			= null;
	private TextView mtvEmpty			= null;
	private ImageButton mbtnRescan		= null;
	private ImageButton butURL2			= null;
	/**
	 * Index of the access point last tapped in the list, set only by the item click listener; it
	 * indexes AListAPSSID and ar_WifiList together, and -1 means nothing has been picked yet.
	 */
	private int mnIdxApList				= -1;
	/**
	 * Display strings for the list view: one signal-level digit followed by the SSID, in the same
	 * order as ar_WifiList.
	 */
	private ArrayList<String> AListAPSSID	= null;
	private ArrayList<String> AListAPPW		= null;
	
	private EditText etPassword			= null;
	private CheckBox ChkShowPW			= null;
	
	private int listViewTouchAction		= -1;
	
	// Global Veriable
	static Context mContext					= null;	// static Context
	private MzServerApp MzApp 			    = null;
	
	private ArrayList<String> AListAPIDX	= null;
	
	// Wifi
	private WifiManager mainWifi						= null;
	private WifiReceiver receiverWifi					= null;
	private List<ScanResult> wifiList					= null;
	/**
	 * Parallel lists rebuilt by DoParseScanResult, all holding the filtered access points sorted
	 * by descending signal level, so index i in each list refers to the same network.
	 */
	private ArrayList<String> ar_SID			= new ArrayList<String>();
	private ArrayList<String> ar_LV			= new ArrayList<String>();
	private ArrayList<ScanResult> ar_WifiList	= new ArrayList<ScanResult>();
	
	// Loading
	private ProgressDialog loadingDialog = null;
	
	// Loading 2
	private ProgressBar mPB 			= null;
	
	
	// TMode
	boolean checkTMode() {
        // Stays false if the method is not found or the reflective call throws.
        boolean isWifiAPenabled = false;
        WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        // isWifiApEnabled is looked up by name among the declared methods and called through
        // reflection, so the check adds no compile-time dependency on that method.
        Method[] wmMethods = wifi.getClass().getDeclaredMethods();
        for (Method method: wmMethods) {
                if (method.getName().equals("isWifiApEnabled")) {
                        try {
                                isWifiAPenabled = (Boolean) method.invoke(wifi);
                        } catch (Exception e) {
                                // Nothing special it
                        }
                }
        }
        
        return isWifiAPenabled;
	}
	
    /**
     * Turns hotspot mode on or off through a reflective call to setWifiApEnabled with a null
     * configuration, and returns the boolean the call reports, or false if reflection fails.
     */
    public boolean setWifiApEnabled(boolean enabled) {
        boolean res=false;
        WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        // When enabling the hotspot, the Wi-Fi client is switched off before the call.
        if(enabled) wifi.setWifiEnabled(false);

        try {
                Method method = wifi.getClass().getMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class);
                res = (Boolean) method.invoke(wifi, null, enabled);             
        } catch (Exception e) {
                Log.e("tmode", "", e);
        }       
        
        // When disabling the hotspot, the Wi-Fi client is switched back on afterwards, so a
        // successful or failed disable both leave Wi-Fi enabled.
        if(!enabled) wifi.setWifiEnabled(true);
        
        return res;
    }
	
	/**
	 * Registered in onCreate and unregistered in onDestroy; it reparses the current scan results
	 * when the "enus" extra reports a Wi-Fi on/off or "tcp_dc" event.
	 */
	private final BroadcastReceiver br = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("cling.android.Router")){
				if(intent.getExtras() != null){
					String strMsg = intent.getExtras().getString("enus");
					if (strMsg != null && strMsg.length() > 0) {
						if ( (strMsg.compareTo("wifi_on")==0)
								|| (strMsg.compareTo("wifi_off")==0)
								|| (strMsg.compareTo("tcp_dc")==0)
								) {
							// refresh
							DoParseScanResult();
						}
					}
				}
			}
		}
	};
	
	/**
	 * Goes back to Step2_Activity with CLEAR_TOP so any activities above it in the task are
	 * cleared, then finishes this one.
	 */
	@Override
	public void onBackPressed() {
		Intent iback = new Intent(this, Step2_Activity.class);
		iback.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(iback);
	    finish();
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_step3);
        
        MzApp = (MzServerApp)getApplicationContext();
		
        // initialization
		mainWifi	= (WifiManager) getSystemService(Context.WIFI_SERVICE);		// initiated mainWifi 
        // check WiFi Enable or not 
		if (!mainWifi.isWifiEnabled()) {
			AlertDialog.Builder adialog	= new AlertDialog.Builder(this);
			adialog.setIcon(R.drawable.ic_launcher);
			adialog.setTitle (getResources().getString(R.string.error_activity_title));
			adialog.setMessage (getResources().getString(R.string.aplist_help1));
			// Yes
			adialog.setNegativeButton (getResources().getString(R.string.info_msg9), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();

					// Hotspot mode is turned off before Wi-Fi is enabled, through the reflective
					// helpers above.
					boolean isTMode = checkTMode();
					if(isTMode) {
						setWifiApEnabled(false);
					}
					mainWifi.setWifiEnabled(true);
					
					Handler mHandler = new Handler();
		        	// The progress bar is shown through a 1 ms delayed post, so it runs after the
		        	// current message finishes.
		        	mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {			
				        	// Loading
				    		mPB = (ProgressBar)findViewById(R.id.aplist_pb);
				    		mPB.setVisibility (View.VISIBLE);
						}
		        	}, 1);
		        	
					// Wifi State Broadcast Receiver
			        receiverWifi = new WifiReceiver();
			        registerReceiver(receiverWifi, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
					
					onInit(getApplicationContext());
				}
			});

			// No
			adialog.setPositiveButton (getResources().getString(R.string.info_msg10), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					onBackPressed();
				}
			});

			adialog.create();
			adialog.setCancelable(false);
			adialog.show();
		} else {
		 // Loading
			Handler mHandler = new Handler();
        	mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {	
			    	// Loading
					mPB = (ProgressBar)findViewById(R.id.aplist_pb);
			    	mPB.setVisibility (View.VISIBLE);
				}
        	}, 1);

			receiverWifi = new WifiReceiver();
			registerReceiver(receiverWifi, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
			
			onInit(getApplicationContext());
		}
		
		// The router broadcast receiver is registered on both paths, whatever the Wi-Fi state.
		registerReceiver(br, new IntentFilter("cling.android.Router"));
    }

    @Override
    protected void onResume() {
    	super.onResume();        
		// mDBManager가 NULL 이면 재초기화
		if (mDBManager == null){
			onInit(getApplicationContext());
		} else {
			if (mainWifi.isWifiEnabled()){
				mainWifi.startScan();
			}
		}
    }
    
    @Override
    protected void onDestroy() {
    	// Views and drawables are released first, then the cache is cleared, the database closed
    	// and both receivers unregistered.
    	recursiveRecycle(getWindow().getDecorView());
		clearApplicationCache(null); // files/databases 폴더를 제외한 나머지 캐시를 삭제해 준다.
		
    	// DatabaseManager Closes
    	if (mDBManager != null)	{
    		mDBManager.close();	
    	}
    	mDBManager	= null;
    	
    	// Garbage Colloection 강제호출
    	System.gc();
    	
    	if (receiverWifi != null) {
    		unregisterReceiver(receiverWifi);
    	}
    	// br is a final field initialised at construction, so this branch is always taken.
    	if (br != null){
    		unregisterReceiver(br);
    	}
    	
    	Log.e("jmg", "S3-onDestroy");
    	super.onDestroy();
    }
    
    @Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Returning false keeps the options menu from being shown.
		return false;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.set_menu, menu);
		// Layout factory that intercepts only icon menu item views; it creates them normally and
		// then sets a grey background in a posted Runnable, so the colour is applied after
		// inflation completes. Any other view name returns null, so default inflation handles it.
		getLayoutInflater().setFactory(new Factory() {
		@Override
		public View onCreateView(String name, Context context, AttributeSet attrs) {
			if (name.equalsIgnoreCase("com.android.internal.view.menu.IconMenuItemView")
					 ) {
				attrs.getIdAttributeResourceValue(0);
	
				try{
					View v = LayoutInflater.from(context).createView(name, null, attrs);
					final View view = v;
					Handler handler = new Handler();
					handler.post(new Runnable() {
						public void run() {
							view.setBackgroundColor(Color.rgb(99, 99, 99));
						}
					});
	
					return v;
				} catch (InflateException e) {
				} catch (ClassNotFoundException e) {
				}
			}
			return null;
			}
		});
	
		return super.onCreateOptionsMenu(menu);
		}
    
    /**
     * Switches the password field between plain and masked text; the selection is put back at the
     * end because the field's input type is replaced.
     */
    private void ShowPW(boolean isChecked) {
    	if (etPassword != null) {
    		if (isChecked)	{
    			etPassword.setInputType (InputType.TYPE_CLASS_TEXT);
    			etPassword.setSelection (etPassword.length());
    		}	else	{
    			etPassword.setInputType (InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
    			etPassword.setSelection (etPassword.length());
    		}
    	}
    }
    
    @Override
	protected Dialog onCreateDialog(int id) {
		// Builds the password dialog for nMenu_NewConn and returns null for any other id.
		Dialog	ApAddDialog		= null;
		LayoutInflater factory	= LayoutInflater.from(mContext);
		AlertDialog.Builder ApAddbuilder;
		switch(id) {
			case nMenu_NewConn :
			{
				final View vApAddLayout		= factory.inflate(R.layout.aplist_newcon_dialog, null);
				
				// Init Dialog UI Variables
				etPassword	= null;
				ChkShowPW	= null;
				
				etPassword	= (EditText) vApAddLayout.findViewById (R.id.aplist_password_editText_New);
				ChkShowPW	= (CheckBox) vApAddLayout.findViewById (R.id.aplist_password_showpw);
				ChkShowPW.setOnCheckedChangeListener (new CompoundButton.OnCheckedChangeListener() {					
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						ShowPW(isChecked);
					}
				});
				
				ApAddbuilder = new AlertDialog.Builder(this)
					.setView(vApAddLayout)
					.setNegativeButton("Connect", new Dialog.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							String strCurPassword = etPassword.getText().toString();
							// Length rules: an empty field uses strDefPasswd, 1–7 or more than 64
							// characters shows an error and closes the dialog, and 8–64 proceeds.
							// For example, "abc" (length 3) is rejected.
							if (strCurPassword.length() <= 0) {
								strCurPassword = strDefPasswd;
							} else {
								if (strCurPassword.length() < 8 || strCurPassword.length() > 64) {	// WPA2 Passphrase 길이 IEEE802.11i
									if (MzApp != null) {
										MzApp.ShowMsg("password length error (len: 8~64)", 1);
									}
									// removeDialog rather than dismiss, so the next showDialog
									// rebuilds the dialog with fresh etPassword and ChkShowPW
									// references.
									removeDialog(nMenu_NewConn);
									return;
								}
							}
							
							// dismiss
							removeDialog(nMenu_NewConn);

							// Connect Wifi
							int nNumOpenNetworksKept = Settings.Secure.getInt(mContext.getContentResolver(),
									Settings.Secure.WIFI_NUM_OPEN_NETWORKS_KEPT, 10);
							try {
								// Connects to the access point chosen by mnIdxApList; if that
								// index is out of range for the current list, the exception is
								// caught and printed, and nothing else happens.
								if (Wifi.connectToNewNetwork (mContext, mainWifi, ar_WifiList.get(mnIdxApList), strCurPassword, nNumOpenNetworksKept)) {
									Intent iset = new Intent("cling.android.Router");
									iset.putExtra("enus", "setLastWifiScanResult");
									mContext.sendBroadcast(iset);
									
									DoFin();
								} else {
									if (MzApp != null) {
										MzApp.ShowMsg("WiFi Connect Failed", 1);
									}
								};
							} catch(ArrayIndexOutOfBoundsException e) {						
				    			e.printStackTrace();
				    		} catch(IndexOutOfBoundsException e) {						
				    			e.printStackTrace();
				    		}
						}
					}).setPositiveButton("Cancel", new Dialog.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							removeDialog(nMenu_NewConn);
						}
					}
				);
				
				ApAddDialog = ApAddbuilder.create();
				ApAddDialog.setCancelable(false);
				} break;
			default : break;
		}
		return ApAddDialog;
	}
    
    @Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
		// The menu title and entries are built only for the access-point list, and only when
		// mnIdxApList points at an existing entry.
		if (v.getId()==R.id.aplist_listView_ssid) {
			menu.clear();
			AdapterContextMenuInfo info	= (AdapterContextMenuInfo) menuInfo;
			String strItem		= "";
					
			// AddList TouchEvent처리
			try {
    			if (mnIdxApList >= 0 && AListAPSSID.size() > mnIdxApList) {
    				strItem = AListAPSSID.get(mnIdxApList);
    			}
    		} catch(NullPointerException e) {						
    			e.printStackTrace();
    		}

			if (strItem != null && strItem.length() > 0) {
				// substring(1) drops the single signal-level digit that DoParseScanResult puts in
				// front of each SSID.
				menu.setHeaderTitle(strItem.substring(1));
				menu.add(0, 0, 0, getResources().getString(R.string.apl_menu1));
				menu.add(0, 1, 1, getResources().getString(R.string.apl_menu2));
			}
		}
	}
    
    @Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterContextMenuInfo menuInfo	= (AdapterContextMenuInfo) item.getMenuInfo();
		
		// AddList TouchEvent처리
		try {
			if (mnIdxApList >= 0 && AListAPSSID.size() > mnIdxApList) {
    			AListAPSSID.get(mnIdxApList).substring(0, 1); 
    			if (item.getItemId() == 0) {	// connect
    				DoConnectWifi(ar_WifiList.get(mnIdxApList));
    			} else if (item.getItemId() == 1) {	// forget
    				DoForget(ar_WifiList.get(mnIdxApList));
    			}
    		}
    	} catch(NullPointerException e) {						
    		e.printStackTrace();
    	}

		return true;
	}
    
    /**
     * Binds the views, listeners and list adapter, and starts the first scan; it returns false
     * early, with nothing wired, when the empty-list text view is not found in the layout.
     */
    private boolean onInit(Context context) {
		boolean bRet	= false;

		// Set Global Context
		mContext        = context;
		// Wifi
		mainWifi		= (WifiManager) getSystemService(Context.WIFI_SERVICE);
		// Vibrator
		mVib			= (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
		
		// TabList
		mtvEmpty		= null;
		mtvEmpty 		= (TextView) findViewById (R.id.aplist_textView_EmptyView);
		mbtnRescan		= (ImageButton) findViewById (R.id.aplist_imageButton_rescan);
		
		// Loading 2
		mPB = (ProgressBar)findViewById(R.id.aplist_pb);
		
		// mtvEmpty is the layout check; without it nothing below runs.
		if (mtvEmpty == null) { return bRet; }
		else {	// Loading
			if (mPB != null) {
		    	mPB.setVisibility (View.VISIBLE);
			}
		}
		
		/* Help Button 2 */
		butURL2 = (ImageButton) findViewById(R.id.help_imageButton_url2);
		butURL2.setOnClickListener (new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mVib.vibrate(50);
				Uri uri = Uri.parse (getResources().getString(R.string.help_url2));
				Intent intent = new Intent (Intent.ACTION_VIEW, uri);
				startActivity (intent);
			}
		});
		
		AListAPSSID = new ArrayList<String>();
		
		mApList	= (ListView) findViewById (R.id.aplist_listView_ssid);
		// The adapter starts on an empty list; DoParseScanResult later replaces it with a new one.
		ApListSAdapter AdapterApList = new ApListSAdapter(mContext, R.layout.aplist_item, AListAPSSID);
		mApList.setAdapter(AdapterApList);
		
		try {
    		// AListAPSSID was just created empty, so the empty-list text is shown here.
    		if (AListAPSSID.size() > 0) {
    			mtvEmpty.setVisibility(View.INVISIBLE);
    		} else {
    			mtvEmpty.setVisibility(View.VISIBLE);
    		}
    	} catch(NullPointerException e) {						
    		e.printStackTrace();
    	}
		
		// AddList Event Action
		mApList.setOnItemClickListener (new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
				try {
					mnIdxApList	= position;
					Intent intent	= new Intent(Step3_Activity.this, Step4_Activity.class);
				
					// rs_wifi 객체 삽입
					if (mnIdxApList >= 0 && AListAPSSID.size() > mnIdxApList) {
						intent.putExtra("rs_wifi", ar_WifiList.get(mnIdxApList));
					}
						
					startActivity(intent);
				} catch(NullPointerException e) {						
		    		e.printStackTrace();
		    	}
			}
		});
		
		// Rescan shows the progress bar and empty text again and asks for a new scan; the results
		// come back through WifiReceiver. When Wi-Fi is off it only vibrates.
		mbtnRescan.setOnClickListener (new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mVib.vibrate(50);
				if (mainWifi.isWifiEnabled()){
					// Loading 2
					if (mPB != null) {
						mPB.setVisibility (View.VISIBLE);
					}
					if (mtvEmpty != null) {
						mtvEmpty.setVisibility(View.VISIBLE);
					}
					mainWifi.startScan();
				}
			}
		});
		
		if (mainWifi.isWifiEnabled()){
			mainWifi.startScan();
		}
		
		bRet = true;
		
		return bRet;
    }
    
    /**
     * Walks the view tree depth first, clearing backgrounds and image drawables and detaching
     * children. removeAllViews is skipped for AdapterView because that class throws
     * UnsupportedOperationException on it.
     */
    public static void recursiveRecycle(View root) {
		if (root == null) { return; }
		
		root.setBackgroundDrawable (null);
		
		if(root instanceof ViewGroup) {
       		ViewGroup group = (ViewGroup)root;
       		int count = group.getChildCount();
       		for(int i = 0; i < count; i++) {
           		recursiveRecycle(group.getChildAt(i));
       		}
       		
       		if (!(root instanceof AdapterView)) {
           		group.removeAllViews();
       		}
   		}
		
    	if (root instanceof ImageView) {
       		((ImageView)root).setImageDrawable (null);
		}
	}
    
    /**
     * Deletes every file under the cache directory, recursing into subdirectories; the directories
     * themselves are left in place. A null listFiles result or any deletion error is swallowed by
     * the catch.
     */
    private void clearApplicationCache(java.io.File dir) {
		if(dir==null) { dir = getCacheDir(); }
		if(dir==null) { return; }
		
		java.io.File[] children = dir.listFiles();
		try {
			for(int i=0;i<children.length;i++) {
				if(children[i].isDirectory()) { clearApplicationCache(children[i]); }
				else { children[i].delete(); }
			}
		} catch(Exception e) { }
	}
    
    /**
     * Returns true when the mfly_info table has at least one row whose mf_ssid equals the given
     * SSID. A null SSID is concatenated as the text 'null'.
     */
    public boolean CompSSID(String strSSID) {
    	boolean bRet = false;
    	
    	String strTableName = "mfly_info";
    	// escape quotes so the SSID cannot alter the query
    	String strSafeSSID = (strSSID == null) ? null : strSSID.replace("'", "''");
    	String strArgs = "WHERE `mf_ssid` = '" + strSafeSSID + "'";
		if(0 < mDBManager.onCount (strTableName, strArgs)) {
			bRet = true;
		}
		
		return bRet;
    }
    
    private boolean isAdHoc(ScanResult wScanResult) {
        // An ad-hoc network is recognised by "IBSS" appearing in the capabilities string.
        return wScanResult.capabilities.indexOf("IBSS") != -1;
    }
    
    /**
     * Broadcasts "EnableEventRecv" and finishes the activity 300 ms later on the main thread.
     */
    void DoFin() {
    	// Enable event receiving
		Intent iset = new Intent("cling.android.Router");
		iset.putExtra("enus", "EnableEventRecv");
		mContext.sendBroadcast(iset);
		
		Handler mHandler = new Handler();
    	mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {			
				finish();
			}
    	}, 300);
    }
    
    /**
     * Removes the saved configuration for the network and saves the configuration list. On success
     * or when no saved configuration exists, it opens the password dialog; if removal or saving
     * fails, it shows "Failed!". A null argument shows a message and finishes.
     */
    void DoForget(ScanResult wScanResult) {
    	if (wScanResult == null) {
			if (MzApp != null) {
				MzApp.ShowMsg("No data in Intent!", 1);
			}
			DoFin();
			
        } else {
        	String security	= Wifi.ConfigSec.getScanResultSecurity (wScanResult);
			WifiConfiguration config	= Wifi.getWifiConfiguration (mainWifi, wScanResult, security);
			if (config != null)	{
				boolean result = true;

	            // saveConfiguration runs only when removeNetwork succeeded, and either failure
	            // sets result to false.
	            if (!mainWifi.removeNetwork(config.networkId))
	                result = false;
	            else if (!mainWifi.saveConfiguration())
	                result = false;
	            
	            if (!result) {
	            	if (MzApp != null) {
	    				MzApp.ShowMsg ("Failed!", 1);
	    			}
				}	else	{
					showDialog (nMenu_NewConn); // 패스워드를 다시 확인하도록 유도
				}
			} else {
				showDialog (nMenu_NewConn);
			}
        }
    }
    
    /**
     * Chooses how to connect: ad-hoc networks are refused and the activity finishes; a network
     * with a saved configuration is reconnected directly; an open network is added with no
     * password; any other network opens the password dialog.
     */
    void DoConnectWifi(ScanResult wScanResult) {
    	if (wScanResult == null) {
			if (MzApp != null) {
				MzApp.ShowMsg ("No data in Intent!", 1);
			}
			DoFin();
			
        } else {
    		// noti: adhoc is not supported yet
            if (isAdHoc(wScanResult)) {
            	if (MzApp != null) {
    				MzApp.ShowMsg ("adhoc_not_supported_yet", 1);
    			}
            	DoFin();
            } else {
            	String security	= Wifi.ConfigSec.getScanResultSecurity (wScanResult);
    			WifiConfiguration config	= Wifi.getWifiConfiguration (mainWifi, wScanResult, security);
    			
                if (config != null) {
                	if (Wifi.connectToConfiguredNetwork (mContext, mainWifi, config, false)) {
        				Intent iset = new Intent("cling.android.Router");
    					iset.putExtra("enus", "setLastWifiScanResult");
    					mContext.sendBroadcast(iset);
    					
    					DoFin();
                    } else {
                    	if (MzApp != null) {
            				MzApp.ShowMsg("WiFi Connect Failed", 1);
            			}
                    };
                } else {
	                String strScanResultSecurity = Wifi.ConfigSec.getScanResultSecurity (wScanResult);
	                
	                if (Wifi.ConfigSec.isOpenNetwork(strScanResultSecurity)) {
	                    // open network
	                    int nNumOpenNetworksKept = Settings.Secure.getInt(mContext.getContentResolver(), Settings.Secure.WIFI_NUM_OPEN_NETWORKS_KEPT, 10);
	
	                    if (Wifi.connectToNewNetwork (mContext, mainWifi, wScanResult, null, nNumOpenNetworksKept)) {
		                    Intent iset = new Intent("cling.android.Router");
	        				iset.putExtra("enus", "setLastWifiScanResult");
	        				mContext.sendBroadcast(iset);
	        				
	        				DoFin();
		                } else {
		                	if (MzApp != null) {
	            				MzApp.ShowMsg("WiFi Connect Failed", 1);
	            			}
	                    }
                    } else {
                    	// show dialog
                    	showDialog (nMenu_NewConn);
                    }
                }
            }
        }
    }

	/////////////////////////////////////////////////////////////////////////////////////////
	// CUSTOM METHODS
	/////////////////////////////////////////////////////////////////////////////////////////
    public void initAR() {
    	// Empties the three parallel lists together so their indexes stay aligned before
    	// DoParseScanResult refills them.
    	ar_SID.clear(); ar_LV.clear(); ar_WifiList.clear();
    }
    
    /**
     * Returns the level from CalcRSSILv as a one-digit string, shifted by 5 for the selected
     * network; so a normal entry gets 0–4 and the selected one 5–9.
     */
    public String SCalcRSSILv(int rssi, boolean isSelect) {
    	Integer nLv = CalcRSSILv(rssi);
    	
    	if (isSelect) {
    		nLv += 5;
    	}
    	
    	return nLv.toString();
    }
    
    private static final int MAX_RSSI = -55;
    private static final int MIN_RSSI = -100;
    private static final int LV_RSSI = 5;
    /**
     * Maps RSSI to a level 0–4: at or below -100 gives 0, at or above -55 gives 4, and in between
     * (rssi + 100) / 11, since the step is 45 / 4 = 11 with integer division. For example, -70
     * gives 30 / 11 = 2, and -56 gives 44 / 11 = 4.
     */
    public int CalcRSSILv(int rssi) {
    	int nLv = LV_RSSI - 1;
    	
    	if (rssi <= MIN_RSSI) { nLv = 0; }
    	else if (rssi < MAX_RSSI) {
    		int nTerm = (MAX_RSSI - MIN_RSSI) / nLv;
    		nLv = (rssi - MIN_RSSI) / nTerm;
    	}
    	
    	return nLv;
    }
    
    /**
     * Rebuilds the list from the latest scan: it filters by SSID prefix, sorts by level with a
     * repeated pick of the strongest, and installs a new adapter. A NullPointerException anywhere
     * is swallowed, which leaves the lists partly rebuilt.
     */
    public void DoParseScanResult() {
    	try {
			wifiList = null;
			wifiList = mainWifi.getScanResults();
					
			// initialization
			initAR();
			ArrayList<String> 		ar_tSID			= new ArrayList<String>();
			ArrayList<String> 		ar_tLV			= new ArrayList<String>();
			ArrayList<ScanResult>	ar_tWifiList	= new ArrayList<ScanResult>();
			// A new list is created rather than cleared, so the old adapter keeps its data until
			// the new adapter is set below.
			AListAPSSID = new ArrayList<String>();
					
			// data parsing
			if (wifiList !=null) {
				for(int i=0; i < wifiList.size(); i++) {
					// curSID
					wifiList.get(i).toString().split(",");					
					String strTmpSSID	= wifiList.get(i).SSID;
					
					// 1. compare SSID		2. 해당 SSID 리스트 출력
					if (strTmpSSID.startsWith(strPrefixSSID_EN) || 
							strTmpSSID.startsWith(strPrefixSSID_KO)	|| 
							strTmpSSID.startsWith(strPrefixSSID_Xenic)
								) {
						ar_tSID.add(strTmpSSID);
						ar_tLV.add(Integer.valueOf(wifiList.get(i).level).toString());
						ar_tWifiList.add(wifiList.get(i));
					}
				}
				
				String strSSID;
				int nTmpLv, nLv, nIdx;
				// Selection sort: each pass takes the strongest remaining entry and removes it
				// from the temporary lists. For example, levels -60, -45 and -80 come out as -45,
				// -60, -80.
				while (ar_tSID.size() > 0) {
					strSSID = "";
					nLv = 0; nIdx = -1;
					for (int i = 0;i < ar_tSID.size();i++) {
						nTmpLv = Integer.valueOf(ar_tLV.get(i));
						// The empty strSSID check makes the first entry of each pass the initial
						// candidate, because levels are negative and would never beat the starting
						// value 0. On equal levels, the earlier entry is kept.
						if (nTmpLv > nLv || strSSID.length() <= 0) {
							strSSID = ar_tSID.get(i); nLv = nTmpLv; nIdx = i;
						}
					}
					
					if (nIdx >= 0) {
						ar_SID.add (ar_tSID.get(nIdx));
						ar_LV.add (ar_tLV.get(nIdx));
						ar_WifiList.add (ar_tWifiList.get(nIdx));
						
						// SSID 앞에 레벨 정보를 삽입한다.
						// Warning : 코드변경시 유의요망.
						if (MzApp != null && (ar_tSID.get(nIdx).compareTo(MzApp.GetSSID()) == 0)) {
							AListAPSSID.add (SCalcRSSILv(Integer.valueOf(ar_tLV.get(nIdx)), true) + ar_tSID.get(nIdx));
						} else {
							AListAPSSID.add (SCalcRSSILv(Integer.valueOf(ar_tLV.get(nIdx)), false) + ar_tSID.get(nIdx));
						}						
						
						ar_tSID.remove(nIdx); ar_tLV.remove(nIdx); ar_tWifiList.remove(nIdx);
					}
				}				
				
				mApList = (ListView) findViewById (R.id.aplist_listView_ssid);
				mtvEmpty = (TextView) findViewById (R.id.aplist_textView_EmptyView);
				// A fresh adapter is set on each parse, and the empty text is hidden only when at
				// least one access point matched.
				if (mApList != null && mtvEmpty != null) {
					ApListSAdapter AdapterApList = new ApListSAdapter(mContext, R.layout.aplist_item, AListAPSSID);
					mApList.setAdapter(AdapterApList);
				}
				if (mtvEmpty != null) {
					mtvEmpty.setVisibility(AListAPSSID.size() > 0 ? View.INVISIBLE : View.VISIBLE);
				}
				
				// Loading
				if (mPB != null) {
			    	mPB.setVisibility (View.INVISIBLE);
				}
			}
   		} catch(NullPointerException e) {
   		}
    }
    
    protected InputFilter filterAlphaNum = new InputFilter() {
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // Rejects an input chunk by returning "" unless every character in it is an ASCII
            // letter or digit; returning null accepts it unchanged. An empty source does not match
            // the + pattern, so it also returns "".
            Pattern ps = Pattern.compile("^[a-zA-Z0-9]+$");
            if (!ps.matcher(source).matches()) {
                return "";
            }
            return null;
        }
    };
    
    /**
     * Registered for SCAN_RESULTS_AVAILABLE_ACTION, so every finished scan, including those from
     * startScan in onInit, onResume and the rescan button, ends in DoParseScanResult.
     */
    class WifiReceiver extends BroadcastReceiver {
    	/**
    	 * Turns an RSSI into one of five label strings through CalcRSSILv; because that method
    	 * only returns 0–4, the empty default is never left in place.
    	 */
    	public String RssiLvtoString(int rssi) {
    		int nLv = CalcRSSILv(rssi);
    		
    		String strResult= "";
    		switch (nLv) {
    			case 0: strResult= "신호: 매우약함"; 		break;
    			case 1: strResult= "신호: 약함"; 		break;
    			case 2: strResult= "신호: 보통"; 		break;
    			case 3: strResult= "신호: 강함"; 		break;
    			case 4: strResult= "신호: 아주강함"; 	break;
    		}
    		
    		return strResult;
    	}
		
		@Override
		public void onReceive(Context c, Intent intent) {     
			// Parsing SSID
			DoParseScanResult();
		}
	};
}
