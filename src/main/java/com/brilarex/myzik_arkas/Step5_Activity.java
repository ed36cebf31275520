/*
 * Tries to join the Wi-Fi network passed in the launching intent's "rs_wifi" extra, then moves on
 * to the next setup step. Each onResume calls onInit, which reloads that network, clears the
 * password field and calls DoConnectWifi at once. A saved configuration or an open network is
 * joined right away, opening Step6 on success and Step9 on failure. A secured network with no
 * saved configuration waits for the user to type a password and press the connect button. Every
 * successful join broadcasts "setLastWifiScanResult" on the "cling.android.Router" action. The
 * handlers share scanresult, mContext and mainWifi, which onCreate and onInit must set first.
 */
package com.brilarex.myzik_arkas;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

public class Step5_Activity extends Activity {
	private static final String strDefPasswd = "12345678";
	private Context mContext = null;
	private Button b_connect = null;
	private Button b_cancel = null;
	private EditText et_pw = null;
	/**
	 * Cached on the first onInit and not fetched again, so an intent set later with setIntent is
	 * not picked up here.
	 */
	Intent intent = null;
	/**
	 * Network to join, reloaded from the "rs_wifi" extra on each onInit; it is null when the extra
	 * or the extras bundle is missing.
	 */
	ScanResult scanresult = null;
	
	private MzServerApp MzApp = null;
	private WifiManager mainWifi = null;
	
	/**
	 * Dialog id shared by showDialog, removeDialog and the switch in onCreateDialog.
	 */
	private static final int nMenu_NewConn = 1;
	/**
	 * Reassigned each time the dialog is built and read by that dialog's Connect listener, so it
	 * always points at the field of the current dialog.
	 */
	private EditText etPassword = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.activity_step5);
    	MzApp = (MzServerApp)getApplicationContext();
    	mainWifi = (WifiManager)getSystemService(Context.WIFI_SERVICE);
    }
    
	@Override
    protected void onResume() {
    	super.onResume();
    	// onInit runs on every resume, the first one right after onCreate included, so a
    	// connection attempt is made each time this screen comes to the front.
    	onInit();
    }

	@Override
	protected void onDestroy() {
		Log.e("jmg", "S5-onDestroy");
		super.onDestroy();
	}
	
	/**
	 * Returns true when the capabilities string contains the "IBSS" token, which marks an ad-hoc
	 * network. The connect paths reject such networks before any configuration lookup.
	 */
	private boolean isAdHoc(ScanResult wScanResult) {
		if (wScanResult.capabilities.indexOf("IBSS") != -1)
			return true;
		else
			return false;
	}
	
	/**
	 * Builds the password dialog only for nMenu_NewConn and returns null for any other id. The
	 * inflater is created from mContext, so onInit must have set it before showDialog is called.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog ApAddDialog = null;
		LayoutInflater factory = LayoutInflater.from(mContext);
		switch (id) {
		case nMenu_NewConn :
			final View vApAddLayout = factory.inflate(R.layout.aplist_newcon_dialog, null);
			etPassword = null;
			etPassword = (EditText)vApAddLayout.findViewById(R.id.aplist_password_editText_New);
			
			AlertDialog.Builder ApAddbuilder = new AlertDialog.Builder(this)
					.setView(vApAddLayout)
					.setNegativeButton("Connect", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							String strCurPassword = etPassword.getText().toString();
							// An empty entry is replaced by the fixed default password. A
							// non-empty entry must be 8 to 64 characters long. For example, 7
							// characters is rejected with a message and the dialog is closed,
							// while 8 is accepted.
							if(strCurPassword.length() <= 0) {
								strCurPassword = "12345678";
							} else {
								if(strCurPassword.length() < 8
										|| strCurPassword.length() > 64) {
									if (MzApp != null) {
										MzApp.ShowMsg("password length error (len: 8~64)", 1);
									}
									// removeDialog is used instead of dismiss so that the next
									// showDialog rebuilds the view with an empty field and a new
									// etPassword.
									removeDialog(nMenu_NewConn);
									return;
								}
							}
							
							removeDialog(nMenu_NewConn);
							
							// Reads the system setting for how many open networks are kept, using
							// 10 when it is unset, and passes it to connectToNewNetwork.
							int nNumOpenNetworksKept = Settings.Secure.getInt(mContext.getContentResolver(), 
									Settings.Secure.WIFI_NUM_OPEN_NETWORKS_KEPT, 10);
							
							try {
								if(!Wifi.connectToNewNetwork(mContext, mainWifi, scanresult, strCurPassword, nNumOpenNetworksKept)) {
									// WiFi Connect Failed
									if (MzApp != null) {
										MzApp.ShowMsg("WiFi Connect Failed", 1);
									}
								} else {
									Intent iset = new Intent("cling.android.Router");
									iset.putExtra("enus", "setLastWifiScanResult");
									mContext.sendBroadcast(iset);
									
									// On success the screen also re-enables event receiving and
									// closes, instead of opening Step6 as the button path does.
									DoFin();
								}
							} catch (ArrayIndexOutOfBoundsException e) {
								e.printStackTrace();
							} catch (IndexOutOfBoundsException e) {
								e.printStackTrace();
							}
						}
					})
					.setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							removeDialog(nMenu_NewConn);
						}
					});
			ApAddDialog = ApAddbuilder.create();
			ApAddDialog.setCancelable(false);
			
			break;
		}
		return ApAddDialog;
	}
	
	/**
	 * Broadcasts "EnableEventRecv" and then finishes this screen 300 ms later. The Handler is
	 * bound to the calling thread's Looper, so this must run on a thread that has one, such as the
	 * UI thread.
	 */
	void DoFin() {
		// Broadcast Intent call
		Intent iset = new Intent("cling.android.Router");
		iset.putExtra("enus", "EnableEventRecv");
		mContext.sendBroadcast(iset);
		
		Handler h = new Handler();
		h.postDelayed(new Runnable() {
            @Override
            public void run() {
            	finish();
            }
        }, 300);
	}
	
	/**
	 * Deletes the saved configuration that matches the scan result, persists the change, and then
	 * asks for a new password. If no saved configuration exists, it shows the dialog directly. A
	 * null input shows a message and closes the screen.
	 */
	void DoForget(ScanResult wScanResult) {
		if(wScanResult==null) {
			// No data in Intent!
			if (MzApp != null) {
				MzApp.ShowMsg("No data in Intent!", 1);
			}
			DoFin();
		} else {
			String security = Wifi.ConfigSec.getScanResultSecurity(wScanResult);
			WifiConfiguration config = Wifi.getWifiConfiguration(mainWifi, wScanResult, security);
			if (config != null) {
				boolean result = false;
				// The && short-circuits, so saveConfiguration is only attempted after
				// removeNetwork succeeds, and a failure in either step shows "Failed!".
				if (mainWifi.removeNetwork(config.networkId) &&
						mainWifi.saveConfiguration()) {
					result = true;
				}
				
				if (result==false) {
					if (MzApp != null) {
						MzApp.ShowMsg("Failed!", 1);
					}
				} else {
					showDialog(nMenu_NewConn);
				}
			} else {
				showDialog(nMenu_NewConn);
			}
		}
	}
	
	/**
	 * Chooses how to connect. A saved configuration is reassociated or connected. An open network
	 * with no saved configuration is added as new. A secured network with no saved configuration
	 * only disables the menu and leaves the password button as the way forward.
	 */
	void DoConnectWifi(ScanResult wScanResult) {
		Log.d("ui2w", "DoConnectWifi");
		
		// Falls back to the application object in case this runs before onCreate has assigned it.
		if (MzApp == null)
			MzApp = (MzServerApp)getApplicationContext();
		
        if (wScanResult == null) {
        	// No data in Intent!
        	if (MzApp != null) {
				MzApp.ShowMsg("No data in Intent!", 1);
			}
        	return;
        } 
        if (isAdHoc(wScanResult)) {
        	if (MzApp != null) {
				MzApp.ShowMsg("adhoc_not_supported_yet", 1);
	    	}
        	return;
        }

		String security = Wifi.ConfigSec.getScanResultSecurity(wScanResult);
		WifiConfiguration config = Wifi.getWifiConfiguration(mainWifi, wScanResult, security);
		boolean connResult = false;
		// No saved config for this ScanResult
		if (config == null) {
			Log.d("ui2w", "config null");
			if (MzApp != null)
				MzApp.SetMenu1Icon(-1);	// disable menu
			
			// Computes the same security string as above again; only its open-or-not result
			// matters here.
			String strScanResultSecurity = Wifi.ConfigSec.getScanResultSecurity(wScanResult);
	        if(Wifi.ConfigSec.isOpenNetwork(strScanResultSecurity)) {
	    		int nNumOpenNetworksKept = Settings.Secure.getInt(mContext.getContentResolver(), 
						Settings.Secure.WIFI_NUM_OPEN_NETWORKS_KEPT, 10);
	    		connResult = Wifi.connectToNewNetwork(mContext, mainWifi, wScanResult, null, nNumOpenNetworksKept);
	            if(connResult == true) {	// Success to Connect
	            	Intent iset = new Intent("cling.android.Router");
	            	iset.putExtra("enus", "setLastWifiScanResult");
	        		mContext.sendBroadcast(iset);
	        		
		    		startActivity(new Intent(this, Step6_Activity.class));
	            } else {	// Fail to Connect
	            	Intent imove = new Intent(this, Step9_Activity.class);
					imove.putExtra("is_kt", "no");
					// CLEAR_TOP brings an existing Step9 in this task forward and removes the
					// activities above it, instead of stacking a second copy.
					imove.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(imove);
	            }
	    	}
		} else {
			Log.d("ui2w", "config OK");
			if (mainWifi == null)
	        	mainWifi = (WifiManager)getSystemService(Context.WIFI_SERVICE);
			
			// Saved SSIDs are stored in double quotes, so "\"Home\"" becomes "Home" before it is
			// compared with the application's current SSID.
			String tmpSSID = config.SSID.replace("\"", "");
			
			boolean isReConn = false;
			// When the saved network is already the current one, it is reassociated rather than
			// reconnected. isReConn then skips the menu change and the broadcast, because the
			// network is unchanged.
			if (MzApp.GetSSID().compareTo(tmpSSID) == 0) { // Already Connected WiFi
				Log.d("ui2w", "WiFi Reconnect");
				connResult = mainWifi.reassociate();
				isReConn = true;
			} else {
				Log.d("ui2w", "connectToConfiguredNetwork");
				connResult = Wifi.connectToConfiguredNetwork(mContext, mainWifi, config, false);
			}
			
			if (connResult == true) {	// Success to Connect
				if (isReConn == false) {
					if (MzApp != null)
						MzApp.SetMenu1Icon(-1);	// disable menu
					
					Intent iset = new Intent("cling.android.Router");
					iset.putExtra("enus", "setLastWifiScanResult");
					mContext.sendBroadcast(iset);
				}
				
				startActivity(new Intent(this, Step6_Activity.class));
			} else {
				// WiFi Connect Failed
				Intent imove = new Intent(this, Step9_Activity.class);
				imove.putExtra("is_kt", "no");
				imove.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(imove);
			}
		}
	}
	
	/**
	 * Works like DoConnectWifi with these differences: it does not reassociate an already-current
	 * SSID, does not touch the menu icon, and a failed open-network join only shows a message. It
	 * also sets mContext and mainWifi itself before a configured connect.
	 */
	void DoConnectWifi2(ScanResult wScanResult) {
        if (wScanResult == null) {
        	// No data in Intent!
        	if (MzApp != null) {
				MzApp.ShowMsg("No data in Intent!", 1);
			}
        	return;
        } 
        if (isAdHoc(wScanResult) == true) {
        	if (MzApp != null) {
				MzApp.ShowMsg("adhoc_not_supported_yet", 1);
	    	}
        	return;
        }

		String security = Wifi.ConfigSec.getScanResultSecurity(wScanResult);
		WifiConfiguration config = Wifi.getWifiConfiguration(mainWifi, wScanResult, security);
		
		// No saved config for this ScanResult
		if (config == null) {
			String strScanResultSecurity = Wifi.ConfigSec.getScanResultSecurity(wScanResult);
	        if(Wifi.ConfigSec.isOpenNetwork(strScanResultSecurity)) {
	    		int nNumOpenNetworksKept = Settings.Secure.getInt(mContext.getContentResolver(), 
						Settings.Secure.WIFI_NUM_OPEN_NETWORKS_KEPT, 10);
				boolean result = Wifi.connectToNewNetwork(mContext, mainWifi, wScanResult, null, nNumOpenNetworksKept);
	            if(result == true) {	// Success to Connect
	            	Intent iset = new Intent("cling.android.Router");
	            	iset.putExtra("enus", "setLastWifiScanResult");
	        		mContext.sendBroadcast(iset);
		    		
		    		startActivity(new Intent(this, Step6_Activity.class));
	            } else {	// Fail to Connect
	            	if (MzApp != null) {
						MzApp.ShowMsg("WiFi Connect Failed", 1);
					}
	            }
	    	}
			// A secured network with no saved configuration ends here without any attempt.
			return;
		}
		
		if (mContext == null)
			mContext = getApplicationContext();
		
		if (mainWifi == null)
        	mainWifi = (WifiManager)getSystemService(Context.WIFI_SERVICE);
		
		boolean result = Wifi.connectToConfiguredNetwork(mContext, mainWifi, config, false);
		if(result == true) {	// Success to Connect
			Intent iset = new Intent("cling.android.Router");
			iset.putExtra("enus", "setLastWifiScanResult");
			mContext.sendBroadcast(iset);
			
			startActivity(new Intent(this, Step6_Activity.class));
		} else {
			// Fail to Connect
			Intent imove = new Intent(this, Step9_Activity.class);
			imove.putExtra("is_kt", "no");
			imove.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(imove);
		}
	}
    
	private boolean onInit() {
		if (intent == null)
			intent = getIntent();
		
		if (intent != null) {
			et_pw = (EditText)findViewById(R.id.step5_et_pw);
			Bundle extras = intent.getExtras();
			// The extra is cast straight to ScanResult, so it must have been stored as that
			// parcelable type.
			scanresult = (extras != null) ? (ScanResult)extras.get("rs_wifi") : null;
			// The password field is cleared on every resume, so no earlier entry survives a return
			// to this screen.
			et_pw.setText("");
		} else {
			et_pw = (EditText)findViewById(R.id.step5_et_pw);
			et_pw.setText("");
		}
		et_pw.setInputType(InputType.TYPE_CLASS_TEXT);
		
		if (mContext == null)
			mContext = getApplicationContext();
		
		// The automatic connect attempt runs before the buttons are wired, on every resume, the
		// first one included.
		DoConnectWifi(scanresult);
		
		// The listeners are attached only once, because b_connect stays set across resumes.
		if (b_connect == null) {
			b_connect = (Button)findViewById(R.id.step5_b_connect);
			b_connect.setText(getResources().getString(R.string.apl_menu3));
			b_connect.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					String strCurPassword = et_pw.getText().toString();
					// Applies the same empty-or-8-to-64 rule as the dialog, but on a length error
					// the user stays on this screen with the entry kept.
					if(strCurPassword.length() <= 0) {
						strCurPassword = "12345678";
					} else {
						if(strCurPassword.length() < 8
								|| strCurPassword.length() > 64) {
							if (MzApp != null) {
								MzApp.ShowMsg("password length error (len: 8~64)", 1);
							}
							return;
						}
					}
					
					int nNumOpenNetworksKept = Settings.Secure.getInt(mContext.getContentResolver(), 
							Settings.Secure.WIFI_NUM_OPEN_NETWORKS_KEPT, 10);
					
					try {
						boolean result = Wifi.connectToNewNetwork(mContext, mainWifi, scanresult, strCurPassword, nNumOpenNetworksKept);
						if(result == true) {	// Success to Connect
							Intent iset = new Intent("cling.android.Router");
							iset.putExtra("enus", "setLastWifiScanResult");
							mContext.sendBroadcast(iset);
							
							startActivity(new Intent(Step5_Activity.this, Step6_Activity.class));
						} else {	// Fail to Connect
							Intent imove = new Intent(Step5_Activity.this, Step9_Activity.class);
							imove.putExtra("is_kt", "no");
							imove.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(imove);
						}
					} catch (ArrayIndexOutOfBoundsException e) {
						e.printStackTrace();
					} catch (IndexOutOfBoundsException e) {
						e.printStackTrace();
					}
				}
			});
		}
		
		if (b_cancel == null) {
			b_cancel = (Button)findViewById(R.id.step5_b_cancel);
			b_cancel.setText(getResources().getString(R.string.apl_menu4));
			b_cancel.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Cancel follows the normal back path, which finishes this screen.
					onBackPressed();
				}
			});
		}
		
		return false;
	}
}
