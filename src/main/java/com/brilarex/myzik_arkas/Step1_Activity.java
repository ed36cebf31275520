/*
 * Runs the first wizard screen. On creation it reads the Wi-Fi poor-network setting through
 * chk_osver and getWifiPoorNetworkTestEnabled, and when that setting is 1 it shows a blocking
 * dialog that leads to the Wi-Fi IP settings. onInit is called from both onCreate and onResume and
 * binds each of the two image buttons once. The next button calls isKT, which reads device
 * properties by reflection along with the telephony operator name, to pick Step2_kt_Activity or
 * Step2_Activity; the other button returns to List_Activity. Back asks for confirmation before
 * finishing and starting Home_Activity.
 */
package com.brilarex.myzik_arkas;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;

import java.lang.reflect.Method;
import java.util.StringTokenizer;

public class Step1_Activity extends Activity {

	private Context mContext = null;
	private ImageButton ib_next = null;
	private ImageButton ib_save_conf = null;
	
	
	// 현재 OS 버전이 4.1.0 이상이면 true
	boolean chk_osver() {
	// Stays false, and is returned as false, when the release string cannot be read; a part that
	// is not a number lets the SDK level decide.
	boolean isOs41OrLater=false;
	String strCVer="";
	 
	//getting system properties.
	 
	try
	    {
	        // The system properties class is not exposed by the public SDK, so it and its
	        // get(String) method are looked up by name.
	        Class<?> c = Class.forName("android.os.SystemProperties");
	        Method get = c.getMethod("get", String.class);
	 
	        // get is static, so the receiver passed to invoke is ignored; the class object only
	        // fills the slot.
	        strCVer = (String) get.invoke(c, "ro.build.version.release");
	    }
	    catch(Exception e)
	    {
	        // Something wrong with reflection.
	        e.printStackTrace();
	    }
	 
	    if(strCVer.length() <= 0 || strCVer.compareTo("none") == 0)
	    {
	        return isOs41OrLater;
	    }
	 
	    

	    // Both arrays start as zeros, so a release with fewer than three parts is compared as if
	    // padded: 5.0 becomes 5,0,0 and 4.1 becomes 4,1,0.
	    int[] nCurVer=new int[3];
	    int[] nMinVer=new int[3];
	    int i;
	    
	    
	       		if( strCVer!=null && strCVer.isEmpty()==false ){
	       			
	       			StringTokenizer stok = new StringTokenizer(strCVer, ".", false);
	       			
	       			for( i=0; stok.hasMoreTokens(); i++ ){
	       				
	       				// Each component must be numeric. A non-numeric token throws
	       				// NumberFormatException; the SDK level decides then (4.1 is SDK 16).
	       				try {
	       					nCurVer[i] = Integer.valueOf(stok.nextToken());
	       				} catch (NumberFormatException e) {
	       					return Version.SDK >= 16;
	       				}
	       				
	       				// major.minor.revision 까지만 읽는다.
	       				if(i==2)
	       					break;
	       			}
	       			
	       			// The 4.1.0 minimum goes through the same loop so that both versions sit in
	       			// the same three-slot form.
	       			stok = new StringTokenizer("4.1.0", ".", false);
	       			
	       			for( i=0; stok.hasMoreTokens(); i++ ){
	       				
	       				nMinVer[i] = Integer.valueOf(stok.nextToken());
	       				
	       				// major.minor.revision 까지만 읽는다.
	       				if(i==2)
	       					break;
	       			}
	       			
	       			// Worked cases: 4.0.4 gives major 4==4 but minor 1<=0 fails, so false; 4.1.2
	       			// passes minor 1<=1 and revision 0<=2, so true; 5.0 is true from the major
	       			// alone.
	       			if(nMinVer[0]<nCurVer[0] || (nMinVer[0]==nCurVer[0] && nMinVer[1]<=nCurVer[1] && nMinVer[2]<=nCurVer[2])){
	       				isOs41OrLater=true;
	       			}
	       			
	       		}
	    
	    return isOs41OrLater;

	}
	
	// Poor Network Wi-Fi setting (Secure.WIFI_POOR_NETWORK_TEST_ENABLED), -1 if unavailable
	private int getWifiPoorNetworkTestEnabled() {

		// -1 covers both a release below 4.1 and a missing setting; onCreate acts only on the
		// value 1.
		int nPoorNetworkTest = -1;

		if( chk_osver()==true ){
			
			Log.d("chk_osver()", "true");
			
			ContentResolver cres = getApplicationContext()
					.getContentResolver();
			try {
				// getInt without a default throws SettingNotFoundException when the key is absent,
				// which is mapped back to -1.
				nPoorNetworkTest = Settings.Secure.getInt(cres,
						"wifi_watchdog_poor_network_test_enabled");
			} catch (Settings.SettingNotFoundException e) {
				nPoorNetworkTest = -1;
				e.printStackTrace();
			} // try
		}else{
			Log.d("chk_osver()", "false");
		}

		return nPoorNetworkTest;
		
	}// ..getWifiPoorNetworkTestEnabled
	
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_step1);
		
		Log.d("xxxxx", Integer.valueOf(getWifiPoorNetworkTestEnabled()).toString());
		
		// When the setting is 1 the user is sent to the Wi-Fi settings before continuing the
		// wizard.
		if(getWifiPoorNetworkTestEnabled() == 1){
			AlertDialog.Builder adialog_cwifi = new AlertDialog.Builder(Step1_Activity.this);
			adialog_cwifi.setIcon(R.drawable.ic_launcher);
			adialog_cwifi.setTitle(getResources()
					.getString(R.string.error_activity_title));
			adialog_cwifi.setMessage(getResources().
					getString(R.string.poor_netwoks));
			adialog_cwifi.setNegativeButton(getResources().getString(R.string.info_msg1),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							dialog.dismiss();
							// The dialog is dismissed first, then the Wi-Fi IP settings screen is
							// opened on top of this activity.
							startActivity(new Intent(Settings.ACTION_WIFI_IP_SETTINGS)); 
							
						}
					});

			adialog_cwifi.create();
			// Not cancelable, so Back and outside touches leave it up; its single button is the
			// only way out.
			adialog_cwifi.setCancelable(false);
			adialog_cwifi.show();
			
		}

	
		// onInit runs whether or not the dialog was shown, so the buttons are bound underneath it.
		onInit();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// onCreate has already bound the buttons, so the null checks in onInit make this second
		// call add no listeners.
		onInit();
	}
	
	void SetWakeLock(int nType) {

	}
	
	@Override
	protected void onDestroy() {
		Log.e("devlog", "S1-onDestroy");
		
		
		super.onDestroy();
	}
	
	
	private boolean isKT() {		
		String strVendor = "";
		String strModel = "";
		
		boolean isKT = false;
		
		try
	    {
	        // A reflection failure leaves vendor and model empty, so no vendor comparison or
	        // model-list match below can succeed.
	        Class<?> c = Class.forName("android.os.SystemProperties");
	        Method get = c.getMethod("get", String.class);
	 
	        strVendor = (String) get.invoke(c, "ro.product.manufacturer");
	        strModel = (String) get.invoke(c, "ro.product.model");
	    }
	    catch(Exception e)
	    {
	    	
	    }
		
		String[] strKTSECModel = {"SHW-M130K", "SHW-M180K", "SHW-M290K", "SHW-M250K", "SHW-M380K", "SHV-E120K",
				"SHW-M305W", "SHV-E160K", "SHV-E140K", "SHW-M340K"};
			
		String[] ss = {"LG-F240K", "LG-F200K", "LG-F180K", "LG-F160K", "LG-F120K", "LG-KU5900", "LG-KU3700",
			"LG-KU9500", "LG-KH5200"};
		
		String[] ss1 = {"IM-A630K", "IM-A710K", "IM-A750K", "IM-A770K", "IM-A775C", "IM-T100K",
						"IM-A810K", "IM-A830K", "IM-A850K", "IM-A860K"};
		
		TelephonyManager tm = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
		
		tm.getNetworkOperatorName();
		
		// A model matched by this check returns false without the operator name being read.
		if(strModel.indexOf("Nexus")>0){
			isKT = false;
		} else {

			// With no operator name, only the listed vendor with a model in strKTSECModel counts;
			// for example, model SHV-E160K from that vendor gives true, and any other vendor gives
			// false.
			if(tm.getNetworkOperatorName().length() <= 0){
			
				if(strVendor.toLowerCase().compareTo("samsung") == 0){
					for(int i = 0; i < strKTSECModel.length; i++) {
						if((strModel.length() > 0) && strKTSECModel[i].compareTo(strModel) == 0) {
							isKT = true;
							break;
						}
					}
				}
			
			} else if(tm.getNetworkOperatorName().toLowerCase().compareTo("olleh") == 0){
				
				if(strVendor.toLowerCase().compareTo("samsung") == 0){
					for(int i = 0; i < strKTSECModel.length; i++) {
						if((strModel.length() > 0) && strKTSECModel[i].compareTo(strModel) == 0) {
							isKT = true;
							break;
						}
					}
				} else {
					isKT = true;
				}
				
			} else {
				// Any other operator name gives false.
				isKT = false;
			}
			
		}
			
		return isKT;
	}
	
	
	
	private void SaveWizConf(Boolean isWizOn) {

		// Mode 0 keeps the file private to the app; commit writes synchronously, and its boolean
		// result is ignored here.
		SharedPreferences prefs 
		   = getSharedPreferences("Conf", 0);
		SharedPreferences.Editor ed = prefs.edit();
		ed.putBoolean("wiz", isWizOn);
		ed.commit();
		
	}
	
	/**
	 * Each view lookup and listener is guarded by a null check, so repeated calls from onCreate
	 * and onResume bind each button only once.
	 */
	private boolean onInit() {
		if( mContext==null ) {
			mContext = getApplicationContext();
		}
		
		
		// 다음 버튼
		if( ib_next==null ) {
			ib_next=(ImageButton) findViewById(R.id.step1_ib_next);
			
			ib_next.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {					
					
					// isKT is evaluated at click time, so it uses the operator name current at
					// that moment.
					if(isKT()){
												
						startActivity(new Intent(Step1_Activity.this, Step2_kt_Activity.class));						
						// This screen is finished, so Back from the next step cannot return here;
						// the step-2 screens start a new Step1_Activity instead.
						finish();
					} else {
						startActivity(new Intent(Step1_Activity.this,Step2_Activity.class));						
						finish();
					}
					
					
				}
	        });
		}
		
		if( ib_save_conf==null ) {
			ib_save_conf=(ImageButton) findViewById(R.id.step1_ib_save_conf);
			
			ib_save_conf.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					Intent imove = new Intent(Step1_Activity.this, List_Activity.class);
					// CLEAR_TOP removes any activities above an existing List_Activity in the task
					// instead of stacking another copy.
					imove.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(imove);
					finish();
					
					
				}
	        });
		}
		
		
		
		
		return false;
	}
	
	@Override
	public void onBackPressed() {
	
		String alertTitle		=	getResources().getString(R.string.app_name);
		String buttonMessage	=	getResources().getString(R.string.alert_msg_exit);
		String buttonYes		=	getResources().getString(R.string.button_yes);
		String buttonNo			=	getResources().getString(R.string.button_no);
		@SuppressWarnings("unused")
		String buttonHide		= 	getResources().getString(R.string.button_hide);
		
		// super.onBackPressed is not called, so Back only opens this dialog; the activity closes
		// only through its yes button.
		new AlertDialog.Builder(Step1_Activity.this)
				.setTitle(alertTitle)
				.setMessage(buttonMessage)
				.setNegativeButton(buttonYes, new AlertDialog.OnClickListener() {	// 긍정적인 단어가 먼저위치.
					public void onClick(DialogInterface dialog, int whichButton) {
		
					//왼쪽 버튼 - YES
												
						finish();
								
						// After finishing itself, the screen opens Home_Activity with allfin set
						// to yes.
						Intent iback = new Intent(Step1_Activity.this, Home_Activity.class);
						iback.putExtra("allfin","yes");
						startActivity(iback);
					}
				})
				.setPositiveButton(buttonNo, null)
				.show();
		
	}
	
	
}
