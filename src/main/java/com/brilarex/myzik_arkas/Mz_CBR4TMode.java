/*
 * Follows the Wi-Fi hotspot lifecycle from system broadcasts and sends an intent with an "enus"
 * extra of "wifiap_on" or "wifiap_off" through the context passed at construction. onReceive keeps
 * ap_state between calls, so wifiap_off is sent only after this instance has seen the hotspot
 * enabled. getWifiAPState queries the current hotspot state on demand through reflection and does
 * not touch ap_state.
 */
package com.brilarex.myzik_arkas;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.lang.reflect.Method;

public class Mz_CBR4TMode extends BroadcastReceiver{
	private int ap_state = 0;
	private static final int STATE_NONE = 0;
	private static final int STATE_WIFIAP_CONNECTED = 1;
	private static final int STATE_WIFIAP_DISCONNECTED = 2;
	private Context mContext = null;
	
	public Mz_CBR4TMode(Context context) {
		super();
		mContext = context;
	}
	
	
	private WifiManager wifi;

	/////////// WIFI HOTSPOT Start
	
	/** Reads the hotspot state through reflection and logs the returned state. */
	public int getWifiAPState() {
		Log.d("apmode", "Check");
	    String[] WIFI_STATE_TEXTSTATE = new String[] { "DISABLING", "DISABLED", "ENABLING", "ENABLED", "FAILED" };
	    int WIFI_AP_STATE_UNKNOWN = -1;
	    int state = WIFI_AP_STATE_UNKNOWN;
	    int nWifiAPState = WIFI_AP_STATE_UNKNOWN;

	    try {
	        wifi = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
	        final Method method = wifi.getClass().getMethod("getWifiApState");
	        // A failure of the reflective call is swallowed, leaving -1 (UNKNOWN) as the result.
	        nWifiAPState = (Integer) method.invoke(wifi);
	    } catch (Exception e) {
	    }

	    // Values of 10 or more are shifted down by 10 into the 0..4 range that the text table
	    // uses. For example, 13 becomes 3, which prints ENABLED.
	    if (nWifiAPState >= 10) {
	        nWifiAPState -= 10;
	    }
	    state = nWifiAPState;
	    Log.d("apmode", "getWifiAPState.state " + (state == -1 ? "UNKNOWN" : WIFI_STATE_TEXTSTATE[state]));
	    return state;
	}

	private void handleWifiApStateChanged(int state) {
	}
	
	
	
	@Override
	// Main function
	public void onReceive(Context context, Intent intent) {
		try{
			
			int WIFI_AP_STATE_DISABLED = 1;
			int WIFI_AP_STATE_ENABLED = 3;
			int WIFI_AP_STATE_FAILED = 4;
			String WIFI_AP_STATE_CHANGED_ACTION = "android.net.wifi.WIFI_AP_STATE_CHANGED";
			String EXTRA_WIFI_AP_STATE = "wifi_state";
			String EXTRA_AVAILABLE_TETHER = "availableArray";
			String EXTRA_ACTIVE_TETHER = "activeArray";
			String EXTRA_ERRORED_TETHER = "erroredArray";
			String ACTION_TETHER_STATE_CHANGED = "android.net.conn.TETHER_STATE_CHANGED";
        
			String action = intent.getAction();
			if (action.equals(WIFI_AP_STATE_CHANGED_ACTION)) {
				Log.d("apmodee", "WIFI_AP_STATE_CHANGED_ACTION");
				// A missing extra defaults to FAILED, which only logs.
				int state = intent.getIntExtra(EXTRA_WIFI_AP_STATE, WIFI_AP_STATE_FAILED);
				// Same shift as in getWifiAPState, so 13 and 3 both count as enabled.
				if (state >= 10) {
					state -= 10;
				}
				if( state == WIFI_AP_STATE_ENABLED)
				{
					ap_state = STATE_WIFIAP_CONNECTED;
					Log.d("apmodee", "WIFI_AP_STATE_ENABLED");
					Intent iset = new Intent("cling.android.Router");
	    			iset.putExtra("enus", "wifiap_on");	// wifi cmd
	    			mContext.sendBroadcast(iset);
				}
				else if( state == WIFI_AP_STATE_FAILED ){
					Log.d("apmodee", "WIFI_AP_STATE_FAILED");
				}
				else if( state == WIFI_AP_STATE_DISABLED ){
					Log.d("apmodee", "WIFI_AP_STATE_DISABLED");
					// wifiap_off is sent only after an enable was seen. A disable seen first, or a
					// second disable, just records the disconnected state.
					if( ap_state == STATE_WIFIAP_CONNECTED){
						Intent iset = new Intent("cling.android.Router");
		    			iset.putExtra("enus", "wifiap_off");	// wifi cmd
		    			mContext.sendBroadcast(iset);
					}
					ap_state = STATE_WIFIAP_DISCONNECTED;
				}
				else{
					// Any other state, such as enabling or disabling, only logs the raw extra
					// before the shift.
					Log.d("apmodee", Integer.valueOf(intent.getIntExtra(EXTRA_WIFI_AP_STATE, WIFI_AP_STATE_FAILED)).toString());					
				}
			} else if (action.equals(ACTION_TETHER_STATE_CHANGED)) {
				Log.d("apmode", "ACTION_TETHER_STATE_CHANGED");
				intent.getStringArrayListExtra(
						EXTRA_AVAILABLE_TETHER);
				intent.getStringArrayListExtra(
						EXTRA_ACTIVE_TETHER);
				intent.getStringArrayListExtra(
						EXTRA_ERRORED_TETHER);
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}
	
	
}
