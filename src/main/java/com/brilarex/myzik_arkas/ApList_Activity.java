/*
 * Lists nearby WiFi access points whose SSID starts with one of three prefixes, sorted strongest
 * first, and lets the user connect to one or forget it. Creation makes sure WiFi is on, turning a
 * hotspot off through reflection if needed. It then registers WifiReceiver for scan results and
 * calls onInit, which binds the views and starts a scan. Each scan-result broadcast, and each
 * wifi_on, wifi_off or tcp_dc message on the cling.android.Router action, runs DoParseScanResult
 * to rebuild the list. Tapping or long-pressing a row stores its index and ScanResult for the
 * context menu, whose choices lead to DoConnectWifi or DoForget and, when a password is needed, to
 * the dialogs built in onCreateDialog. Successful connections broadcast setLastWifiScanResult, and
 * DoFin broadcasts EnableEventRecv before the activity finishes.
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
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class ApList_Activity extends Activity {
	/**
	 * SSID prefixes checked with startsWith in DoParseScanResult; a scan result matching any one
	 * of them is listed, all others are dropped.
	 */
	private static final String strPrefixSSID_EN = "Jak";
	private static final String strPrefixSSID_KO = "JJak";
	private static final String strPrefixSSID_Xenic = "Xenic-SMU";
	/**
	 * Password used when the dialog field is left empty or, in the new-connection dialog, when the
	 * default box is checked.
	 */
	private static final String strDefPasswd = "12345678";
	/**
	 * RSSI bounds in dBm for CalcRSSILv: a value at or below MIN_RSSI is level 0, and a value at
	 * or above MAX_RSSI stays level 4.
	 */
	private static final int MIN_RSSI = -100;
	private static final int MAX_RSSI = -55;
	/**
	 * Dialog ids passed to showDialog, onCreateDialog and removeDialog; both ids build the same
	 * password layout.
	 */
	private static final int nMenu_Conn = 1;
	private static final int nMenu_NewConn = 2;
	/**
	 * Added to the level of the currently connected SSID, so its list entry starts with a digit
	 * from 5 to 9 instead of 0 to 4 and stays one character.
	 */
	private static final int LV_RSSI = 5;
	private static final int SWIPE_MIN_DISTANCE = 120;
	private static final int SWIPE_MAX_OFF_PATH = 250;
	private static final int SWIPE_THRESHOLD_VELOCITY = 200;
	private int mnTmode = 0;
	private String strTableName="";
	private String mStrMID ="";
	private String mStrMPW ="";
	private String mStrPW ="";
	/**
	 * Static, and set in onInit to the application context rather than the activity; the dialog
	 * inflater and the broadcasts use it.
	 */
	static Context mContext = null;
	public DatabaseManager mDBManager = null;
	private Cursor mCursor = null;
	Vibrator mVib = null;
	private ListView mApList = null;
	private TextView mtvEmpty = null;
	private ImageButton mbtnRescan = null;
	private ImageButton butURL2 = null;
	/**
	 * Row index of the list entry chosen for the context menu; -1 until a row is picked.
	 */
	private int mnIdxApList = -1;
	/**
	 * Adapter source: each entry is one level digit followed by the SSID, in the same order as
	 * ar_WifiList.
	 */
	private ArrayList<String> AListAPSSID = null;
	private ArrayList<String> AListAPPW = null;
	private ArrayList<String> AListAPIDX;
	private EditText etPassword = null;
	private CheckBox ChkShowPW = null;
	private CheckBox ChkDefPW = null;
	private ImageView iv_back = null;
	private int listViewTouchAction = -1;
	private MzServerApp MzApp;
    private WifiManager mainWifi = null;
    private WifiReceiver receiverWifi = null;
	private List<ScanResult> wifiList;
    /**
     * Parallel lists rebuilt by DoParseScanResult in strongest-first order; index i in each
     * describes the same access point as AListAPSSID entry i.
     */
    private ArrayList<String> ar_SID = new ArrayList<String>();
    private ArrayList<String> ar_LV = new ArrayList<String>();
    private ArrayList<ScanResult> ar_WifiList = new ArrayList<ScanResult>();
    /**
     * Access point captured when the context menu opens, or set by DoConnectWifi and DoForget
     * before they show the new-connection dialog.
     */
    private ScanResult mSelScanResult = null;
    private ProgressDialog loadingDialog = null;
    private ProgressBar mPB = null;

    /**
     * Set from the isWriteList boolean extra in onCreate.
     */
    boolean isWriteList = false;
    
	@Override
	public void onBackPressed() {
		DoFin();
	}
	
	/**
	 * Reports whether the hotspot is on by finding isWifiApEnabled among WifiManager's declared
	 * methods and invoking it; if the method is absent or throws, the result stays false.
	 */
	boolean checkTMode() {
		boolean isWifiAPenabled = false;
		WifiManager wifi = (WifiManager) getSystemService(WIFI_SERVICE);
		Method[] wmMethods = wifi.getClass().getDeclaredMethods();
		Method 	method;
		for(Method method2: wmMethods){
			method = method2;
			if(method.getName().equals("isWifiApEnabled")){
				try {
					isWifiAPenabled = (Boolean) method.invoke(wifi);
				}
				catch (Exception e) {
				}
			}
		}
		return isWifiAPenabled;
	}
	
	/**
	 * Turns the hotspot on or off through the reflective setWifiApEnabled, called with a null
	 * configuration. WiFi is switched off before enabling and back on after disabling. Returns the
	 * method's result, or false after logging any exception.
	 */
	public boolean setWifiApEnabled(boolean enabled) {
	    boolean res = false;
	    WifiManager wifi = (WifiManager) getSystemService(WIFI_SERVICE);
		if (enabled) { // disable WiFi before enabling the hotspot
			wifi.setWifiEnabled(false);
		}
	    try {
	        Method method = wifi.getClass().getMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class);
	        res = (Boolean) method.invoke(wifi, null, enabled);
	    } catch (Exception e) {
	        Log.e("tmode", "", e);
	    }
		if (!enabled) {
			wifi.setWifiEnabled(true);
		}
	    return res;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    	this.setContentView(R.layout.ap_list);
		
        // Only the isWriteList flag is read from the launching intent; a missing bundle leaves it
        // false.
        Intent intentMode = getIntent();
        if(intentMode.getExtras() != null) {
	        Bundle mBundle = intentMode.getExtras() ;
	        
	        if(mBundle.getBoolean("isWriteList"))
	        	isWriteList=true;
        }
		
        MzApp = (MzServerApp)getApplicationContext();
		mainWifi = (WifiManager) getSystemService(WIFI_SERVICE);
		// With WiFi off, a non-cancelable dialog offers to turn it on (the info_msg9 button) or to
		// leave (info_msg10 finishes). The scan receiver and onInit are set up only on the first
		// choice, so receiverWifi stays null on the second.
		if (!mainWifi.isWifiEnabled() ) {
			AlertDialog.Builder adialog = new AlertDialog.Builder(this);
			adialog.setIcon(R.drawable.ic_launcher);
			adialog.setTitle(getResources().getString(R.string.error_activity_title));
			adialog.setMessage(getResources().getString(R.string.aplist_help1));
			adialog.setNegativeButton(getResources().getString(R.string.info_msg9), 
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						
						// The hotspot is turned off first; setWifiApEnabled(false) re-enables WiFi
						// as part of that call.
						boolean isTMode = checkTMode();
						if (isTMode) { // is Hotspot mode
							setWifiApEnabled(false);
						}
						mainWifi.setWifiEnabled(true);
						Handler handlerPB = new Handler();
						// Posted rather than run inline: onInit, called synchronously below,
						// assigns iv_back before this runnable executes.
						handlerPB.postDelayed(new Runnable() {
							public void run() {
								mPB = (ProgressBar) findViewById(R.id.aplist_pb);
								mPB.setVisibility(View.VISIBLE);
								iv_back.setVisibility(View.GONE);
							}
						}, 1);
						
						receiverWifi = new WifiReceiver();
						registerReceiver(receiverWifi, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION) );
						onInit(getApplicationContext());
					}
				}
			);
			adialog.setPositiveButton(getResources().getString(R.string.info_msg10), 
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							finish();
						}
					}
				);
			adialog.create();
			adialog.setCancelable(false);
			adialog.show();	
		} else {
			Handler handlerPB = new Handler();
			handlerPB.postDelayed(new Runnable() {
				public void run() {
					mPB = (ProgressBar) findViewById(R.id.aplist_pb);
					mPB.setVisibility(View.VISIBLE);
					iv_back.setVisibility(View.GONE);
				}
			}, 1);

			// Registered before onInit, whose startScan can produce the first
			// SCAN_RESULTS_AVAILABLE_ACTION broadcast.
			receiverWifi = new WifiReceiver();
			registerReceiver(receiverWifi, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION) );
			onInit(getApplicationContext());
		}
		
		// Registered on both branches, so onDestroy can unregister it without a flag.
		registerReceiver(routerReceiver, new IntentFilter("cling.android.Router"));
	}

	private final BroadcastReceiver routerReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the wifi_on, wifi_off and tcp_dc values of the enus extra rebuild the list;
			// other values, and intents without extras, are ignored.
			if(!intent.getAction().equals("cling.android.Router") )
				return;
			Bundle mBundle = intent.getExtras() ;
			if (mBundle == null)
				return;
			String strMsg = intent.getExtras().getString("enus");
			if (strMsg != null && strMsg.length() > 0) {
				if( (strMsg.compareTo("wifi_on") == 0) ||
					(strMsg.compareTo("wifi_off") == 0) ||
					(strMsg.compareTo("tcp_dc") == 0)
				) {
					DoParseScanResult();
				}
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
        // While mDBManager is null, onResume reruns onInit, which rebuilds the listeners and the
        // empty adapter and starts a scan. Otherwise it only requests a new scan when WiFi is on.
        if (mDBManager == null)
        	onInit(getApplicationContext());
        else {
			if (mainWifi.isWifiEnabled() ) {
				mainWifi.startScan();
			}
        }
	}

	@Override
	protected void onDestroy() {
		// Teardown order: release view drawables, empty the cache directory, close the database,
		// then unregister both receivers. receiverWifi is null when the user left from the
		// WiFi-off dialog.
		recursiveRecycle(getWindow().getDecorView());
        clearApplicationCache(null);
        if(mDBManager != null)
            mDBManager.close();
        mDBManager = null;
        System.gc();
		if (receiverWifi != null)
			unregisterReceiver(receiverWifi);
		if(routerReceiver != null)
			unregisterReceiver(routerReceiver);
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
		// The factory intercepts only IconMenuItemView inflation and gives those items a gray
		// background. Returning null for every other name lets the inflater build them normally,
		// and inflation errors also fall through to null.
		getLayoutInflater().setFactory(new LayoutInflater.Factory() {
		    @Override
		    public View onCreateView(String name, Context context, AttributeSet attrs) {
		        if (name.equalsIgnoreCase("com.android.internal.view.menu.IconMenuItemView")) {
		            try {
		                LayoutInflater li = LayoutInflater.from(context);
		                final View view = li.createView(name, null, attrs);
		                int id = attrs.getIdAttributeResourceValue(0);
		                final View view2 = view;
		                // The color is applied in a posted runnable, which runs after the view has
		                // been returned to the inflater.
		                new Handler().post(new Runnable() {
		                    public void run() {
		                       view2.setBackgroundColor(Color.rgb(99,99,99));
		                    }
		                });
		                return view;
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
	 * Switches the password field between plain and masked text, then puts the cursor back at the
	 * end of the text.
	 */
	private void ShowPW(boolean isChecked) {
		if (etPassword == null)
			return;
		if (isChecked == true) {// 문자 표시 ON
			etPassword.setInputType(InputType.TYPE_CLASS_TEXT);
			etPassword.setSelection(etPassword.length());
		} else { // 문자 표시 OFF
			etPassword.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
			etPassword.setSelection(etPassword.length());
		}
	}

	@Override
	protected Dialog onCreateDialog( int id ) {
		AlertDialog ApAddDialog = null;
		LayoutInflater factory = LayoutInflater.from(mContext);
		switch( id )
		{
			// Each case inflates a fresh password layout and rebinds etPassword and both check
			// boxes to it, so the listeners and ShowPW act on the dialog that is currently built.
			case nMenu_Conn: 
				{
					View vApConLayout = factory.inflate(R.layout.aplist_newcon_dialog, null); // id = nMenu_Conn
					etPassword = null;
					ChkShowPW = null;
					ChkDefPW = null;
					etPassword = (EditText) vApConLayout.findViewById(R.id.aplist_password_editText_New);
					ChkShowPW = (CheckBox) vApConLayout.findViewById(R.id.aplist_password_showpw);
					ChkDefPW = (CheckBox) vApConLayout.findViewById(R.id.aplist_password_cb);
					ChkShowPW.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							ShowPW(isChecked);
						}
					});
					ChkDefPW.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							etPassword.setEnabled(!isChecked);
						}
					});
					// Starting checked disables the password field through the listener above.
					ChkDefPW.setChecked(true);
					AlertDialog.Builder ApConbuilder = new AlertDialog.Builder(this)
					.setView(vApConLayout)
					.setNegativeButton(getResources().getString(R.string.apl_menu3), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							// In this dialog an empty field means the default password, regardless
							// of the check box. A non-empty value must be 8 to 64 characters;
							// otherwise a message is shown and the dialog is removed without
							// connecting.
							String strCurPassword = etPassword.getText().toString();
							if (strCurPassword.length() <= 0) 
								strCurPassword = strDefPasswd;
							else {
								if ( (strCurPassword.length() < 8) || (strCurPassword.length() > 64) ) {
									if (MzApp != null) 
										MzApp.ShowMsg("password length error (len: 8~64)", Toast.LENGTH_LONG);
									removeDialog(nMenu_Conn);
									return ;
								}
							}
							// Removing the dialog, rather than only dismissing it, makes the next
							// showDialog call run onCreateDialog again with a new layout.
							removeDialog(nMenu_Conn);
							// The system's wifi_num_open_networks_kept setting, 10 when absent, is
							// passed on to Wifi.connectToNewNetwork.
							int nNumOpenNetworksKept = Settings.Secure.getInt(mContext.getContentResolver(), "wifi_num_open_networks_kept", 10);
							try {
								// Connects to the row at mnIdxApList. An index past the current
								// ar_WifiList, for example after a rescan shortened it, is caught
								// and only logged.
								boolean connResult = Wifi.connectToNewNetwork(mContext, mainWifi, ar_WifiList.get(mnIdxApList), strCurPassword, nNumOpenNetworksKept);
								// On success the router is told to record the last scan result and
								// DoFin closes the screen; on failure the screen stays open.
								if (connResult) {
									Intent iset = new Intent("cling.android.Router");
									iset.putExtra("enus","setLastWifiScanResult");
									mContext.sendBroadcast(iset);
									DoFin();
								} else {
									if (MzApp != null) 
										MzApp.ShowMsg("WiFi Connect Failed", Toast.LENGTH_LONG);
								}
							} catch (ArrayIndexOutOfBoundsException e) {
								e.printStackTrace();
							} catch (IndexOutOfBoundsException e) {
								e.printStackTrace();
							}
						}
					})
					.setPositiveButton(getResources().getString(R.string.apl_menu4), 
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								removeDialog(nMenu_Conn);
							}
						}
					);
					ApAddDialog = ApConbuilder.create();
					ApAddDialog.setCancelable(false);
				}
				break;
			case nMenu_NewConn:
				{
					View vApAddLayout = factory.inflate(R.layout.aplist_newcon_dialog, null); // id = nMenu_NewConn
					etPassword = null;
					ChkShowPW = null;
					ChkDefPW = null;
					etPassword = (EditText) vApAddLayout.findViewById(R.id.aplist_password_editText_New);
					ChkShowPW = (CheckBox) vApAddLayout.findViewById(R.id.aplist_password_showpw);
					ChkDefPW = (CheckBox) vApAddLayout.findViewById(R.id.aplist_password_cb);
					ChkShowPW.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							ShowPW(isChecked);
						}
					});
					ChkDefPW.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							etPassword.setEnabled(!isChecked);
						}
					});
					AlertDialog.Builder ApAddbuilder = new AlertDialog.Builder(this)
					.setView(vApAddLayout)
					.setNegativeButton(getResources().getString(R.string.apl_menu3), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							String strCurPassword = etPassword.getText().toString();
							// Unlike the first dialog, a checked default box also selects
							// strDefPasswd, whatever is typed. Example: with the box unchecked,
							// typing abc gives length 3, which fails the 8 to 64 check.
							if (ChkDefPW.isChecked() || strCurPassword.length() <= 0) 
								strCurPassword = strDefPasswd;
							else {
								if ( (strCurPassword.length() < 8) || (strCurPassword.length() > 64) ) {
									if (MzApp != null) 
										MzApp.ShowMsg("password length error (len: 8~64)", Toast.LENGTH_LONG);
									removeDialog(nMenu_NewConn);
									return ;
								}
							}
							removeDialog(nMenu_NewConn);
							int nNumOpenNetworksKept = Settings.Secure.getInt(mContext.getContentResolver(), "wifi_num_open_networks_kept", 10);
							try {
								// Prefers the access point saved by the context menu,
								// DoConnectWifi or DoForget, and falls back to the row index only
								// when none is held.
								boolean connResult = Wifi.connectToNewNetwork(mContext, mainWifi, mSelScanResult != null ? mSelScanResult : ar_WifiList.get(mnIdxApList), strCurPassword, nNumOpenNetworksKept);
								if (connResult) {
									Intent iset = new Intent("cling.android.Router");
									iset.putExtra("enus","setLastWifiScanResult");
									mContext.sendBroadcast(iset);
									DoFin();
								} else {
									if (MzApp != null) 
										MzApp.ShowMsg("WiFi Connect Failed", Toast.LENGTH_LONG);
								}
							} catch (ArrayIndexOutOfBoundsException e) {
								e.printStackTrace();
							} catch (IndexOutOfBoundsException e) {
								e.printStackTrace();
							}
						}
					})
					.setPositiveButton(getResources().getString(R.string.apl_menu4), 
						new DialogInterface.OnClickListener() { // for id = nMenu_NewConn
							public void onClick(DialogInterface dialog, int whichButton) {
								removeDialog(nMenu_NewConn);
							}
						}
					);
					ApAddDialog = ApAddbuilder.create();
					ApAddDialog.setCancelable(false);
				}
				break;
		}
		return ApAddDialog;
	}

	
	/**
	 * Rejects an inserted chunk unless the whole source sequence is letters and digits. Returning
	 * null keeps the input unchanged, and returning an empty string drops it.
	 */
	protected InputFilter filterAlphaNum = new InputFilter() {
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            Pattern ps = Pattern.compile("^[a-zA-Z0-9]+$");
            if (!ps.matcher(source).matches()) 
                return "";
            return null;
        }
    };
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		// The header and entries come from mnIdxApList, which is set here from the row given in
		// menuInfo.
		if(v.getId() == R.id.aplist_listView_ssid) {
			menu.clear();
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo; 
			if (info != null)
				mnIdxApList = info.position;
			String strItem = "";
			try {
				// Both lists are filled in the same order by DoParseScanResult, so one index gives
				// the row text and its ScanResult. A null AListAPSSID is caught and leaves strItem
				// empty, so no menu entries are added.
				if ( (mnIdxApList >= 0) && (AListAPSSID.size() > mnIdxApList) ) {
					strItem = AListAPSSID.get(mnIdxApList);
					mSelScanResult = ar_WifiList.get(mnIdxApList);
				}
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
			if (strItem == null)
				return;
			if (strItem.length() > 0) {
				// the first character is the signal level, the rest is the SSID
				menu.setHeaderTitle(strItem.substring(1));
				// Item id 0 connects and id 1 forgets; onContextItemSelected dispatches on these
				// ids.
				menu.add(0, 0, 0, getResources().getString(R.string.apl_menu1));
				menu.add(0, 1, 1, getResources().getString(R.string.apl_menu2));
			}
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		try {
			// mnIdxApList selects the row in AListAPSSID; the access point is the one kept when
			// the menu opened, since a scan can re-sort ar_WifiList meanwhile.
			if ( (mnIdxApList >= 0) && (AListAPSSID.size() > mnIdxApList) ) {
				String strItem = AListAPSSID.get(mnIdxApList);
				strItem = strItem.substring(0,1); // get RSSI level
				if(item.getItemId() == 0) { // Connect WIFI
					DoConnectWifi( mSelScanResult );
				}else if( item.getItemId() == 1 ) { // Menu 2: Forget
					// The menu icon is reset with -1 before the saved network is removed.
					if (MzApp != null) 
						MzApp.SetMenu1Icon(-1); // disconnect
					DoForget( mSelScanResult );
				}
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		// The selection is always reported as handled, even when the index check fails.
		return true;
	}
	
	/**
	 * Binds the list screen: stores the context, looks up the views, wires the back, help and
	 * rescan buttons and row clicks, installs an empty adapter, and starts a scan when WiFi is on.
	 * Returns false without wiring anything if the empty-text view is not in the layout. Scan
	 * results arrive later through WifiReceiver.
	 */
	private boolean onInit(Context context) {
		mContext = context;
		if (MzApp == null)
			MzApp = (MzServerApp)getApplicationContext();
		mainWifi = (WifiManager) getSystemService(WIFI_SERVICE);
		mVib = (Vibrator)mContext.getSystemService(Context.VIBRATOR_SERVICE);
		mtvEmpty = null;
		mtvEmpty = (TextView) findViewById(R.id.aplist_textView_EmptyView);
		mbtnRescan = (ImageButton) findViewById(R.id.aplist_imageButton_rescan);
		mPB = (ProgressBar) findViewById(R.id.aplist_pb);

		if( mtvEmpty == null ) 
				return false;
		else {
			if(iv_back == null) {
				iv_back = (ImageView) findViewById(R.id.aplist_iv_back);
			}
			iv_back.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					onBackPressed();
				}
			});
			
			if (mPB != null) {
				mPB.setVisibility(View.VISIBLE);
				iv_back.setVisibility(View.GONE);
			}
			
			butURL2 = (ImageButton)findViewById(R.id.help_imageButton_url2);
			butURL2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// A 50 ms vibration confirms the tap before the help_url2 address is opened
					// with an ACTION_VIEW intent.
					mVib.vibrate(50);
					Uri uri = Uri.parse(getResources().getString(R.string.help_url2));
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent);
				}
			});
			
	    	// Starts with an empty list, so the empty-text view stays visible until the first scan
	    	// result is parsed.
	    	AListAPSSID = new ArrayList<String>();
			mApList = (ListView) findViewById(R.id.aplist_listView_ssid);
			ApListSAdapter AdapterApList = new ApListSAdapter(mContext, R.layout.aplist_item, AListAPSSID );
			mApList.setAdapter(AdapterApList);

			try {
				if (AListAPSSID.size() > 0)
					mtvEmpty.setVisibility(View.INVISIBLE);
				else
					mtvEmpty.setVisibility(View.VISIBLE);
			} catch (NullPointerException e) {
				e.printStackTrace();
			}

			this.registerForContextMenu(mApList);
			// A plain tap records the row and opens the same context menu that a long press would.
			mApList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick( AdapterView<?> parent, View view, int position, long id) {
					try {
						mnIdxApList = position;
						mApList.showContextMenuForChild(view);
					} catch (NullPointerException e) {
						e.printStackTrace();
					}
				}
			});
			
			// Rescan shows the spinner and the empty text and hides the back icon, then asks for a
			// scan only when WiFi is on; DoParseScanResult hides the spinner again.
			mbtnRescan.setOnClickListener( new View.OnClickListener() {
				public void onClick(View view) {
					mVib.vibrate(50);
					if ( mainWifi.isWifiEnabled() ) {
						if (mPB != null) {
							mPB.setVisibility(View.VISIBLE);
							iv_back.setVisibility(View.GONE);
						}
						if (mtvEmpty != null) {
							mtvEmpty.setVisibility(View.VISIBLE);
						}
						mainWifi.startScan();
					}
				}
			});
			
			if ( mainWifi.isWifiEnabled() ) {
				mainWifi.startScan();
			}
		}

		return true;
	}

	/**
	 * Loads saved access points from the aplist table in SSID order into three parallel lists
	 * (SSID, password, idx) and shows them with ApListAdapter. Closes the cursor and returns false
	 * if a column is missing or the table is empty. It replaces AListAPSSID, which the context
	 * menu also reads.
	 */
	public boolean DoReadApInfo() {
		mCursor = mDBManager.onSelect("SELECT * FROM `aplist` order by `apssid` ASC");
		if(mCursor != null) {
			if (mCursor.moveToFirst()) {
                AListAPSSID = new ArrayList<String>();
                AListAPPW = new ArrayList<String>();
                AListAPIDX = new ArrayList<String>();
                String strApSSID;
                String strPW;
                String strIdx;
                int nColumnIndex;
	            for(; !mCursor.isAfterLast(); ) {
                    nColumnIndex = mCursor.getColumnIndex("apssid");
            		if( nColumnIndex < 0 ) {
            			mCursor.close();
            			return false;
            		}
            		strApSSID = mCursor.getString(nColumnIndex);
                    AListAPSSID.add(strApSSID);
                    nColumnIndex = mCursor.getColumnIndex("appasswd");
            		if( nColumnIndex < 0 ) {
            			mCursor.close();
            			return false;
            		}
            		strPW = mCursor.getString(nColumnIndex);
                    AListAPPW.add(strPW);
                    nColumnIndex = mCursor.getColumnIndex("idx");
            		if( nColumnIndex < 0 ) {
            			mCursor.close();
            			return false;
            		}
            		strIdx = mCursor.getString(nColumnIndex);
                    AListAPIDX.add(strIdx);
                    mCursor.moveToNext();
	            }
	            mCursor.close();
				ApListAdapter AdapterApList = new ApListAdapter(mContext, R.layout.set_aplist, AListAPSSID );
				mApList.setAdapter(AdapterApList);
				return true;
			} else {
                mCursor.close();
             }
		}
		return false;
	}
	
	/**
	 * Walks the view tree depth first, dropping backgrounds and image drawables. Children are
	 * removed from every group except an AdapterView, whose removeAllViews throws
	 * UnsupportedOperationException.
	 */
	public static void recursiveRecycle(View root) {
		if(root != null ) {
			root.setBackgroundDrawable(null);
			if (root instanceof ViewGroup) {
				ViewGroup group = (ViewGroup) root;
				int count = group.getChildCount();
				for (int i = 0; i < count; i++) {
					recursiveRecycle(group.getChildAt(i));
				}
				if (!(root instanceof AdapterView)) {
					group.removeAllViews();
				}
			}
			if (root instanceof ImageView) {
				((ImageView) root).setImageDrawable(null);
			}
		}
	}
	
	/**
	 * Deletes every file under the cache directory, or under getCacheDir when dir is null,
	 * recursing into subfolders but leaving the folders themselves. A null listFiles result throws
	 * inside the try and is silently ignored.
	 */
	private void clearApplicationCache(java.io.File dir) {
	    if(dir==null)
	        dir = getCacheDir();
	    if(dir==null)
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

	/**
	 * Returns true when at least one mfly_info row has mf_ssid equal to the given SSID. A null
	 * SSID becomes the text null inside the quotes; for a'b the clause reads WHERE `mf_ssid` =
	 * 'a''b'.
	 */
	public boolean CompSSID(String strSSID) {
		String strTableName = "mfly_info";
		// escape quotes so the SSID cannot break out of the SQL literal
		String strSafeSSID = (strSSID == null) ? null : strSSID.replace("'", "''");
		String strArgs = "WHERE `mf_ssid` = '"+strSafeSSID+"'";
		int nResult = mDBManager.onCount(strTableName,strArgs);
		if (nResult > 0)
			return true;
		else
			return false;
	}

	private boolean isAdHoc(ScanResult wScanResult) {
		// Ad-hoc networks are recognised by IBSS appearing in the capabilities string.
		return wScanResult.capabilities.indexOf("IBSS") != -1;
	}

	void DoFin() {
		// Back press, the back icon and the connect paths all close the screen through here, so
		// EnableEventRecv is broadcast before finish.
		Intent iset = new Intent("cling.android.Router");
		iset.putExtra("enus","EnableEventRecv");
		mContext.sendBroadcast(iset);
		finish();
	}

	/**
	 * Removes the saved configuration for the access point, then opens the new-connection dialog
	 * so a password can be entered. removeNetwork and saveConfiguration must both succeed; if
	 * either fails, a message is shown and no dialog opens. An access point with no saved
	 * configuration goes straight to the dialog.
	 */
	void DoForget(ScanResult wScanResult) {
		if (wScanResult == null) {
			if (MzApp != null) 
				MzApp.ShowMsg("No data in Intent!", Toast.LENGTH_LONG);
			DoFin();
		} else {
			mSelScanResult = wScanResult;
			String security = Wifi.ConfigSec.getScanResultSecurity(wScanResult);
			WifiConfiguration config = Wifi.getWifiConfiguration(mainWifi, wScanResult, security);
			if (config != null) {
				boolean result = true;
				// unregister network
				if (!(mainWifi.removeNetwork(config.networkId) && mainWifi.saveConfiguration()))
					result = false;

				if (!result) {
					if (MzApp != null) 
						MzApp.ShowMsg("Failed!", Toast.LENGTH_LONG);
				} else {
					showDialog(nMenu_NewConn);
				}
			} else
				showDialog(nMenu_NewConn);
		}
	}

	
	void DoConnectWifi(ScanResult wScanResult) {
		Log.d("ui2w","DoConnectWifi");
		if (MzApp == null)
			MzApp = (MzServerApp)getApplicationContext();
		if (wScanResult == null) {
			if (MzApp != null) 
				MzApp.ShowMsg("No data in Intent!", Toast.LENGTH_LONG);
			DoFin();
		} else {
	        // Ad-hoc networks are refused and the screen closes.
	        if(isAdHoc(wScanResult)) {
	        	if (MzApp != null) 
	        		MzApp.ShowMsg("adhoc_not_supported_yet", Toast.LENGTH_LONG);
				DoFin();
	        } else {
				String security = Wifi.ConfigSec.getScanResultSecurity(wScanResult);
				WifiConfiguration config = Wifi.getWifiConfiguration(mainWifi, wScanResult, security);
				// With no saved configuration, an open network is joined directly with a null
				// password. A secured network goes to the password dialog with mSelScanResult set.
				if (config == null) {
					Log.d("ui2w","config null");
					if (MzApp != null) 
						MzApp.SetMenu1Icon(-1); // disconnect
					String strScanResultSecurity = Wifi.ConfigSec.getScanResultSecurity(wScanResult);
					if (Wifi.ConfigSec.isOpenNetwork(strScanResultSecurity) ) {
	        			boolean connResult = false;
						int nNumOpenNetworksKept = Settings.Secure.getInt(mContext.getContentResolver(), "wifi_num_open_networks_kept", 10);
						connResult = Wifi.connectToNewNetwork(mContext, mainWifi, wScanResult, null, nNumOpenNetworksKept);
						if (connResult) {
							Intent iset = new Intent("cling.android.Router");
							iset.putExtra("enus","setLastWifiScanResult");
							mContext.sendBroadcast(iset);
							DoFin();
						} else {
							if (MzApp != null) 
								MzApp.ShowMsg("WiFi Connect Failed", Toast.LENGTH_LONG);
						}
					} else {
						mSelScanResult = wScanResult;
						showDialog(nMenu_NewConn);
					}
				} else {
					Log.d("ui2w","config OK");
					if (mainWifi == null)
						mainWifi = (WifiManager) getSystemService(WIFI_SERVICE);
					boolean connResult = false;
					// config.SSID is stored inside double quotes, so they are stripped before
					// comparing with the app's current SSID; for example "Net" becomes Net.
					String tmpSSID = config.SSID.replace("\"", "");
					boolean isReConn = false;
					// Matching the current SSID only reassociates. Otherwise the saved
					// configuration is connected, with the last flag false.
					if (MzApp.GetSSID().compareTo(tmpSSID) == 0) {
						Log.d("ui2w","WiFi Reconnect");
						connResult = mainWifi.reassociate();
						isReConn = true;
					} else {
						Log.d("ui2w","connectToConfiguredNetwork");
						connResult = Wifi.connectToConfiguredNetwork(mContext, mainWifi, config, false);
					}
					if (connResult) {
						// A reassociation skips the icon reset and the setLastWifiScanResult
						// broadcast, but every success closes the screen.
						if (!isReConn) {
							if (MzApp != null) 
								MzApp.SetMenu1Icon(-1);
							Intent iset = new Intent("cling.android.Router");
							iset.putExtra("enus","setLastWifiScanResult");
							mContext.sendBroadcast(iset);
						}
						DoFin();
					} else {
						if (MzApp != null) 
							MzApp.ShowMsg("WiFi Connect Failed", Toast.LENGTH_LONG);
					}
				}
	        }
		}
	}
	
    /**
     * Registered for SCAN_RESULTS_AVAILABLE_ACTION; each broadcast rebuilds the list from the
     * latest results.
     */
    class WifiReceiver extends BroadcastReceiver {
    	/**
    	 * Maps the 0 to 4 level from CalcRSSILv to a text label; any other value gives an empty
    	 * string.
    	 */
    	public String RssiLvtoString ( int  rssi ){
			int nLv = CalcRSSILv(rssi);
			String strResult = "";
			switch(nLv){
				case 0 : strResult = "신호: 매우약함";
				break;
				case 1 : strResult = "신호: 약함";
				break;
				case 2 : strResult = "신호: 보통";
				break;
				case 3 : strResult = "신호: 강함";
				break;
				case 4 : strResult = "신호: 아주강함";
				break;
			}
			return strResult;
    	}
        public void onReceive(Context c, Intent intent) {
        	DoParseScanResult();
        }
    }

	/**
	 * Empties the sorted lists before a rebuild, so stale entries cannot misalign with the new
	 * AListAPSSID.
	 */
	public void initAR(){
		  ar_SID.clear();
		  ar_LV.clear();
		  ar_WifiList.clear();
	}
	
	/**
	 * Returns the level as a one-character string, plus LV_RSSI for the connected access point.
	 * Example: -70 dBm gives "2", or "7" when selected.
	 */
	public String SCalcRSSILv( int rssi,boolean isSelect ) {
		Integer nLv = CalcRSSILv(rssi);
		if(isSelect) 
			nLv += LV_RSSI;
		return nLv.toString();
	}
	/**
	 * Maps RSSI to a level from 0 to 4 in steps of (MAX_RSSI - MIN_RSSI) / 4 = 45 / 4 = 11 dB,
	 * using integer division. Example: -70 gives (-70 + 100) / 11 = 2, and -56 gives 44 / 11 = 4.
	 * A value of -100 or lower gives 0, and -55 or higher keeps 4.
	 */
	public int CalcRSSILv( int rssi ) {
		int nLv = 4;
		if (rssi <= MIN_RSSI)
			nLv = 0;
		else if (rssi < MAX_RSSI) { // < -55
			int nTerm = ( (MAX_RSSI-MIN_RSSI) / nLv );
			nLv = (rssi-MIN_RSSI)/nTerm;
		}
		return nLv;
	}
	
	
	/**
	 * Rebuilds the list. It keeps scan results whose SSID has one of the three prefixes and orders
	 * them strongest first into ar_SID, ar_LV and ar_WifiList. Each is written as level digit plus
	 * SSID into AListAPSSID for a new adapter. Finally it hides the spinner and shows the empty
	 * text only when nothing matched; any NullPointerException abandons the rebuild silently.
	 */
	public void DoParseScanResult(){
		try{
			 wifiList = null;
			 wifiList = mainWifi.getScanResults();
			 initAR();
			 ArrayList<String> ar_tSID = new ArrayList<String>();
			 ArrayList<String> ar_tLV = new ArrayList<String>();
			 ArrayList<ScanResult> ar_tWifiList = new ArrayList<ScanResult>();
			 AListAPSSID = new ArrayList<String>();
			 // add list
			if(wifiList != null) {
	        	for(int i = 0; i < wifiList.size(); i++){
	        		wifiList.get(i).toString().split(",");
	        		String strTmpSSID = wifiList.get(i).SSID;
			        if ( strTmpSSID.startsWith(strPrefixSSID_EN) || strTmpSSID.startsWith(strPrefixSSID_KO) || strTmpSSID.startsWith(strPrefixSSID_Xenic) ) {
			        	ar_tSID.add(strTmpSSID);
			        	ar_tLV.add(Integer.valueOf(wifiList.get(i).level).toString());
			        	ar_tWifiList.add(wifiList.get(i));
			        }
	        	}
	        	// sort the matching access points by signal level, strongest first
	        	int nLv = 0;
	        	String strSSID = "";
	        	int nTmpLv = 0;
	        	int nIdx = -1;
	        	// Selection sort by level: each pass takes the strongest remaining entry and
	        	// removes it from the temporary lists. Because levels are negative and nLv starts
	        	// at 0, the empty strSSID check is what selects the first candidate, and ties keep
	        	// the earlier index. Example: levels -70, -60, -80 come out as -60, -70, -80.
	        	while ( ar_tSID.size() > 0) {
	        		strSSID = "";
	        		nLv = 0;
	        		nIdx = -1;
	            	for(int i = 0; i < ar_tSID.size(); i++){
	            		nTmpLv = Integer.valueOf(ar_tLV.get(i)).intValue();
	            		if ( (nTmpLv > nLv) || ( strSSID.length() <= 0)) {
	            			nLv = nTmpLv;
	            			strSSID = ar_tSID.get(i);
	            			nIdx = i;
	            		}
	            	}
	            	if (nIdx >= 0) {
		    			ar_SID.add(ar_tSID.get(nIdx));
		    			ar_LV.add(ar_tLV.get(nIdx));
		    			ar_WifiList.add(ar_tWifiList.get(nIdx));
		    			// The entry whose SSID equals the app's current SSID gets the LV_RSSI
		    			// offset, so its first digit is 5 to 9 instead of 0 to 4.
		    			if ( (MzApp != null) && (ar_tSID.get(nIdx).compareTo(MzApp.GetSSID()) == 0) )
		    				AListAPSSID.add(new StringBuilder().append(SCalcRSSILv(Integer.valueOf(ar_tLV.get(nIdx)), true)).append(ar_tSID.get(nIdx)).toString());
		    			else
		    				AListAPSSID.add(new StringBuilder().append(SCalcRSSILv(Integer.valueOf(ar_tLV.get(nIdx)), false)).append(ar_tSID.get(nIdx)).toString());
		    			ar_tSID.remove(nIdx);
		    			ar_tLV.remove(nIdx);
		    			ar_tWifiList.remove(nIdx);
	            	}
	        	}

				mApList = (ListView) findViewById(R.id.aplist_listView_ssid);
				mtvEmpty = (TextView) findViewById(R.id.aplist_textView_EmptyView);
				if ((mApList != null) && (mtvEmpty != null)) {
					ApListSAdapter AdapterApList = new ApListSAdapter(mContext, R.layout.aplist_item, AListAPSSID );
					mApList.setAdapter(AdapterApList);
				}
				if (mtvEmpty != null)
					mtvEmpty.setVisibility(AListAPSSID.size() > 0 ? View.INVISIBLE : View.VISIBLE);
				if (mPB != null) {
					mPB.setVisibility(View.INVISIBLE);
					iv_back.setVisibility(View.VISIBLE);
				}
			}
		}catch(NullPointerException e){
		}
	}
}
