/*
 * Offers two ways to join the access point passed in as the rs_wifi extra. The first button
 * forwards the scan result to Step5_Activity, or goes to Step9_Activity with CLEAR_TOP when there
 * is none. The second button drops any saved configuration through DoForget and then opens
 * Step5_Activity. DoConnectWifi holds the join flow: open networks and networks with a saved
 * configuration are joined directly through the Wifi helper, and secured networks without one open
 * the password dialog built in onCreateDialog. Each successful join broadcasts
 * setLastWifiScanResult and then calls DoFin, which broadcasts EnableEventRecv and finishes 300 ms
 * later.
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

public class Step4_Activity extends Activity {

	private Context mContext = null;
	private Button b_1st_connect = null;
	private Button b_new_connect = null;
	private TextView tv_text1 = null;
	
	
	/**
	 * Cached by the first onInit call, but scanresult is read again from its extras on every
	 * onInit.
	 */
	Intent intent = null;
	/**
	 * The access point that the buttons, DoForget and the password dialog's Connect handler act
	 * on; it is null when the extras lack rs_wifi.
	 */
	ScanResult scanresult = null;
	
	
	private MzServerApp MzApp = null;
	private WifiManager mainWifi = null;
	
		
	
	private static final String strDefPasswd = "12345678";
	private static final int nMenu_NewConn = 1;
	/**
	 * Reassigned each time the dialog is built, so the Connect handler reads the field of the
	 * dialog currently shown.
	 */
	private EditText etPassword = null;
	
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_step4);
		
		
		// The cast needs the application class to be MzServerApp, or a ClassCastException is
		// thrown.
		MzApp = (MzServerApp) this.getApplicationContext();
		mainWifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		
		
		onInit();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		onInit();
	}
	
	@Override
	protected void onDestroy() {
		Log.e("devlog", "S4-onDestroy");
		
		super.onDestroy();
	}
	
	//--------------------------------------------------------------------------
		// Wi-Fi 설정 처리부 [S]
		//--------------------------------------------------------------------------
		// 새 연결을 통해 Wi-Fi 정보를 저장하기 위한 대화상자를 생성한다.
		@Override
		protected Dialog onCreateDialog(int id) {

			AlertDialog ApAddDialog = null;
			// mContext is set by onInit, which onCreate runs before any showDialog can reach this
			// method.
			LayoutInflater factory = LayoutInflater.from(mContext);
			// Any id other than nMenu_NewConn falls through, and null is returned.
			switch (id) {
			case nMenu_NewConn:		//새 연결
				View vApAddLayout = factory.inflate(
						R.layout.aplist_newcon_dialog, null);

				etPassword = null;

				etPassword = (EditText) vApAddLayout
						.findViewById(R.id.aplist_password_editText_New);

				AlertDialog.Builder ApAddbuilder = new AlertDialog.Builder(this)
						.setView(vApAddLayout)
						.setNegativeButton("Connect",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {

										String strCurPassword = etPassword
												.getText().toString();
										
										// An empty field falls back to strDefPasswd. Otherwise the
										// length must be 8 to 64: a 5-character entry shows the
										// length message, discards the dialog and stops.
										if(strCurPassword.length()<=0)
										{
											strCurPassword = strDefPasswd;
										} else if(strCurPassword.length()<8 || strCurPassword.length()>64)
										{
											if (MzApp != null)
												MzApp.ShowMsg("password length error (len: 8~64)",
														Toast.LENGTH_LONG);
										
											// removeDialog rather than dismiss, so the next
											// showDialog calls onCreateDialog again with a fresh,
											// empty field.
											Step4_Activity.this.removeDialog(nMenu_NewConn);
											
											return;
										}
										
										// Add New AP

										Step4_Activity.this.removeDialog(nMenu_NewConn);
										
										// Uses 10 when the secure setting is not present.
										int getNetworkNum = 
												Settings.Secure.getInt(
												mContext.getContentResolver(),
												Settings.Secure.
												WIFI_NUM_OPEN_NETWORKS_KEPT, 10);
										
										try {
											 // The network comes from the scanresult field, not
											 // from the argument DoConnectWifi was given.
											 if(Wifi.connectToNewNetwork(mContext, mainWifi, scanresult, strCurPassword, getNetworkNum)){
												 Intent iset = new Intent("cling.android.Router");
														iset.putExtra("enus", "setLastWifiScanResult");
														mContext.sendBroadcast(iset);
														
														DoFin();
														
											 } else {
												 if (MzApp != null)
														MzApp.ShowMsg("WiFi Connect Failed",
																Toast.LENGTH_LONG); 
											}
											
										} catch (ArrayIndexOutOfBoundsException e) {
											e.printStackTrace();
										} catch (IndexOutOfBoundsException e) {
											e.printStackTrace();
										}
									}
								})
						.setPositiveButton("Cancel",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										Step4_Activity.this.removeDialog(nMenu_NewConn);
									}
								});
				
				ApAddDialog = ApAddbuilder.create();
				// With cancel off, Back cannot close the dialog; only Connect or Cancel remove it.
				ApAddDialog.setCancelable(false);
				
				break;
				
			}
			
			return ApAddDialog;
		}

		
		

		
	private boolean isAdHoc(ScanResult wScanResult) {
			// IBSS in the capabilities string marks an ad hoc network, which DoConnectWifi
			// rejects.
			return (wScanResult.capabilities.indexOf("IBSS") != -1) ? true
					: false;

		}

	
		void DoFin() {

			Intent iset = new Intent("cling.android.Router");
			iset.putExtra("enus",
					"EnableEventRecv");
			mContext.sendBroadcast(iset);

			// The new Handler is tied to the calling thread's looper, so finish runs 300 ms later
			// on that thread, after the broadcast has gone out.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					finish() ;
				}
			}, 300);
			
			
		}

	
		// 해당 AP의 저장된 설정정보가 있으면 제거한다.
		void DoForget(ScanResult wScanResult) {

			// A null scan result shows a message and closes the activity through DoFin.
			if (wScanResult == null) {
				if (MzApp != null)
					MzApp.ShowMsg("No data in Intent!",
							Toast.LENGTH_LONG);
				DoFin();
			} else {
				String security = Wifi.ConfigSec
						.getScanResultSecurity(wScanResult);
				WifiConfiguration config = Wifi.getWifiConfiguration(
						mainWifi, wScanResult, security);

				if ( config != null ) {	// 구정보가 있으면 처리
					boolean result = false;
					
					// Get rid of the old configuration if the network is already configured
					if (mainWifi.removeNetwork(config.networkId) && mainWifi.saveConfiguration())
						result = true;
					
					if ( !result ) {	//구정보가 있는데도 처리에 실패하면 아래처럼
						if (MzApp != null)
							MzApp.ShowMsg("Failed!",
								Toast.LENGTH_LONG);
						
					}
					
				}
			}
		}
		
		
		
		
		
		
		// -- 해당 AP와의 연결 처리.
		void DoConnectWifi(ScanResult wScanResult) {

			if (wScanResult == null) {
				if (MzApp != null)
					MzApp.ShowMsg("No data in Intent!",
							Toast.LENGTH_LONG);
				DoFin();
			} else {

				// Ad hoc networks are turned away before any configuration lookup.
				if (isAdHoc(wScanResult)) {
					if (MzApp != null)
						MzApp.ShowMsg("adhoc_not_supported_yet",
								Toast.LENGTH_LONG);

					DoFin();
					return;
				}

				String security = Wifi.ConfigSec
						.getScanResultSecurity(wScanResult);

				WifiConfiguration config = 
				Wifi.getWifiConfiguration(mainWifi, wScanResult,
						security);

				// No saved configuration means a first connection, so the choice turns on the
				// network's security.
				if (config == null) {
					// 저장된 Config 정보가 없을 경우 처리, 즉 최초 접속
					final String strScanResultSecurity = Wifi.ConfigSec
							.getScanResultSecurity(wScanResult);

					// Open networks need no password, so null is passed and the connection is
					// attempted at once.
					if (Wifi.ConfigSec.isOpenNetwork(strScanResultSecurity)) { 

						int getNetworkNum = 
								Settings.Secure.getInt(
								mContext.getContentResolver(),
								Settings.Secure.
								WIFI_NUM_OPEN_NETWORKS_KEPT, 10);
						
						if ((Wifi.connectToNewNetwork(mContext, mainWifi, 
								wScanResult, null, getNetworkNum) ) == true) {
							// open 처리로 성공했다면,
							Intent iset = new Intent("cling.android.Router");
							iset.putExtra("enus",
									"setLastWifiScanResult");
							mContext.sendBroadcast(iset);
							DoFin();

						} else {
							if (MzApp != null)
								MzApp.ShowMsg(
										"WiFi Connect Failed",
										Toast.LENGTH_LONG);
						}

					} else {
						// open 처리가 아닌 별도의. WPA 이나 WEP 처리가 되어야 할 때,
						showDialog(nMenu_NewConn);
					}

				} else {

					// 저장된 설정정보가 있을 경우 바로 접속!!(비밀번호 물어보는것이 아니라..)
					boolean result;
					
					// A saved configuration is reused directly, without asking for a password.
					result = Wifi.connectToConfiguredNetwork(
							mContext, mainWifi, config, false);
					
					if (result == true) {
						// 맞는 AP 설정정보로 성공했다면,
						Intent iset = 
								new Intent("cling.android.Router");
						iset.putExtra("enus", 
								"setLastWifiScanResult");
						mContext.sendBroadcast(iset);
						DoFin();

					} else {
						if (MzApp != null)
							MzApp.ShowMsg(
									"WiFi Connect Failed",
									Toast.LENGTH_LONG);
					}

				}

			}

		}

		
		
	
	
	
	private boolean onInit() {
		
		
		if( intent==null ) intent = getIntent();
		
		
		if(intent!=null){
			
			tv_text1 = (TextView) findViewById(R.id.step4_tv_text1);
			
			
			Bundle extras = intent.getExtras();
			// extras.get returns null when rs_wifi is missing, and the cast of null is allowed, so
			// scanresult simply stays null.
			scanresult = (extras != null) ? (ScanResult) extras.get("rs_wifi") : null;
			
			
			tv_text1.setText(scanresult != null ? scanresult.SSID : "");
		
			
		} else {
			// 빈문자열
			
			tv_text1 = (TextView) findViewById(R.id.step4_tv_text1);
			
			
			tv_text1.setText("");
		}
		
		
		
		if( mContext==null ) {
			mContext = getApplicationContext();
		}
		
		
		// 기존 설정으로 연결 버튼
		if( b_1st_connect==null ) {
			b_1st_connect=(Button) findViewById(R.id.step4_b_1stconnect);
			
			b_1st_connect.setText(getResources().getString(R.string.apl_menu1));
			
			b_1st_connect.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					// With a scan result, it is forwarded to Step5_Activity; without one, the
					// screen jumps to Step9_Activity.
					if(scanresult!=null){
						Intent intent = new Intent(Step4_Activity.this, Step5_Activity.class);
						intent.putExtra("rs_wifi", scanresult);
						startActivity(intent);
					} else {
						Intent imove = 
								new Intent(Step4_Activity.this, Step9_Activity.class);
						imove.putExtra("is_kt", "no");
						// CLEAR_TOP removes anything above an existing Step9_Activity in the task.
						imove.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(imove);				
					}
					// The screen is finished on both branches.
					finish();
					
				}
	        });
		}
		
		

		if( mContext==null ) {
			mContext = getApplicationContext();
		}
		
		if( b_new_connect==null ) {
			b_new_connect=(Button) findViewById(R.id.step4_b_newconnect);
			
			b_new_connect.setText(getResources().getString(R.string.apl_menu2));
			
			b_new_connect.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					// 저장된 설정정보를 지운 뒤 새로 연결한다.
					DoForget(scanresult);
					
					// Unlike the first button, this one does not finish the screen, so
					// Step5_Activity opens above it, unless DoForget's null path has already
					// scheduled DoFin.
					Intent intent = new Intent(Step4_Activity.this, Step5_Activity.class);
					// The extra is attached only when a scan result exists, so Step5_Activity may
					// receive no rs_wifi.
					if(scanresult!=null){
						intent.putExtra("rs_wifi", scanresult);
					}
					startActivity(intent);
					
					
				}
	        });
		}
		
		

		return false;
	}
	
	
}
