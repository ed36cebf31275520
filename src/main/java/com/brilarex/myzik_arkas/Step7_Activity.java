/*
 * Shows one setup step whose single button opens Step8. onInit runs from both onCreate and
 * onResume but attaches the listener only once. isKT reads the manufacturer and model system
 * properties through reflection and combines them with the telephony network operator name to test
 * against fixed model lists.
 */
package com.brilarex.myzik_arkas;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;

import java.lang.reflect.Method;

public class Step7_Activity extends Activity {
	@SuppressWarnings("unused")
	private Context mContext = null;
	private ImageButton ib_next = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_step7);
		
		onInit();
	}
	
	@Override
    protected void onResume() {
    	super.onResume();
    	onInit();
    }
	
	@Override
	protected void onDestroy() {
		Log.e("jmg", "S7-onDestroy");
		super.onDestroy();
	}
	
	void SetWakeLock(int nType) {
	}
	
	// KT check
	private boolean isKT() { 
		String strVendor = "";
		String strModel = "";
		
		// SystemProperties is not part of the public SDK, so its static get method is looked up by
		// reflection. Any failure is swallowed and leaves both strings empty, so no model-list
		// match can succeed.
		try {
			@SuppressWarnings("rawtypes")
			Class SysProps = Class.forName("android.os.SystemProperties");
			@SuppressWarnings("unchecked")
			Method get = SysProps.getMethod("get", String.class);
			
			// get is static, so the receiver passed to invoke is ignored.
			strVendor = (String)get.invoke(SysProps, "ro.product.manufacturer");
			strModel = (String)get.invoke(SysProps, "ro.product.model");
		} catch(Exception e) {
		}
		
		String[] strKTSECModel = {
				"SHW-M130K",
				"SHW-M180K",
				"SHW-M290K",
				"SHW-M250K",
				"SHW-M380K",
				"SHV-E120K",
				"SHW-M305W",
				"SHV-E160K",
				"SHV-E140K",
				"SHW-M340K"
		};
		
		String[] strLGModel = {
				"LG-F240K",
				"LG-F200K",
				"LG-F180K",
				"LG-F160K",
				"LG-F120K",
				"LG-KU5900",
				"LG-KU3700",
				"LG-KU9500",
				"LG-KH5200"
		};
		
		String[] strIMModel = {
				"IM-A630K",
				"IM-A710K",
				"IM-A750K",
				"IM-A770K",
				"IM-A775C",
				"IM-T100K",
				"IM-A810K",
				"IM-A830K",
				"IM-A850K",
				"IM-A860K"
		};
		
		int i = 0;
		TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		tm.getNetworkOperatorName();
		
		// Nexus 예외처리
		if(strModel.indexOf("Nexus") >= 0)	// Google Nexus is not support KT
			return false;
		else if(tm.getNetworkOperatorName().length() <= 0) {
			if(strVendor.toLowerCase().compareTo("samsung") == 0) {
				for(i = 0; i < strKTSECModel.length; i++) {
					if(strModel.length() > 0 && strKTSECModel[i].compareTo(strModel) == 0) {
						return true;
					}
				}
			}
		} else if(tm.getNetworkOperatorName().toLowerCase().compareTo("olleh") == 0) {
			if(strVendor.toLowerCase().compareTo("samsung") == 0) {
				for(i = 0; i < strKTSECModel.length; i++) {
					if(strModel.length() > 0 && strKTSECModel[i].compareTo(strModel) == 0) {
						return true;
					}
				}
			} else {
				return true;
			}
		}
		
		return false; 
	}
	
	/**
	 * The button is looked up and wired only once, because ib_next stays set across resumes.
	 */
	private boolean onInit() {
		if(mContext == null)
			mContext = getApplicationContext();
		
		if(ib_next == null) {
			ib_next = (ImageButton)findViewById(R.id.step7_ib_next);
			ib_next.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					startActivity(new Intent(Step7_Activity.this, Step8_Activity.class));
				}
			});
		}
		
		return false;
	}
}
