/*
 * Tracks whether the device is on Wi-Fi, mobile data or neither by reacting to connectivity
 * broadcasts. It reports changes by sending an intent with an "enus" extra of "wifi_on" or
 * "wifi_off" through the context given at construction. onReceive keeps a three-value state across
 * calls, so the same registered instance must see the whole sequence of events. It also remembers
 * the last Wi-Fi SSID so that a switch between networks can be noticed. getLocalIpAddress does not
 * use that state and scans the network interfaces directly.
 */
package com.brilarex.myzik_arkas;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

public class Mz_CBR extends BroadcastReceiver{
	/**
	 * Current link state, one of the STATE_ constants. It starts at STATE_NONE and only onReceive
	 * changes it, so it reflects the last event this instance saw rather than the live connection.
	 */
	private int state = 0;
	private static final int STATE_NONE = 0;
	private static final int STATE_WIFI_CONNECTED = 1;
	private static final int STATE_MOBILE_CONNECTED = 2;
	/**
	 * Context used to send the outgoing broadcasts; onReceive uses its own context argument only
	 * to look up system services.
	 */
	private Context mContext = null;
	/**
	 * SSID recorded at the last Wi-Fi connect, compared later to notice a move to a different
	 * network.
	 */
	private String mstrSSID = "";
	
	public Mz_CBR(Context context) {
		super();
		mContext = context;
	}	
		
	
	
	/**
	 * Returns the IPv4 text of a non-loopback address on an interface whose name begins with eth
	 * or wlan. If several interfaces match, the last one enumerated wins, because each match
	 * overwrites strLocalIP.
	 */
	public String getLocalIpAddress() { 
        try { 
      	  String strLocalIP = "";
                  final Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();     
        	  	  while (en.hasMoreElements()) 
                {		
                        NetworkInterface intf = en.nextElement();
                        
                		// Only the first matching address per interface is taken: the break leaves
                		// this inner loop, but the outer loop continues to the next interface.
                		for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) { 
                            InetAddress inetAddress = enumIpAddr.nextElement(); 
                            if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
                            	if( (intf.getName().startsWith("eth")) || ( intf.getName().startsWith("wlan"))  )
                            	{
                            		strLocalIP = inetAddress.getHostAddress().toString();
                        			Log.i("svr", "***** IP1=" + inetAddress.getHostAddress() + " //"+intf.getName()); break;	
                            	} 
                            } 
                        } 
                } 
        	  	// Empty string when no eth or wlan interface has a non-loopback IPv4 address.
        	  	return strLocalIP;

        } catch (Exception ex) { 
        	Log.e("svr", ex.toString()); 
        } 
        // Reached only when the lookup threw, so callers must treat null as different from the
        // empty "not found" result.
        return null; 
} 
	

	/**
	 * Ignores every action except CONNECTIVITY_ACTION and reads fresh Wi-Fi and mobile NetworkInfo
	 * on each call. From STATE_NONE it picks the first connected network; from a connected state
	 * it watches only that network for loss. Any exception, including one caused by a null action,
	 * is caught below.
	 */
	@Override
	// Main function
	public void onReceive(Context context, Intent intent) {
		try{
			String action = intent.getAction();
            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                ConnectivityManager conMan = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo niWifi = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                NetworkInfo niMobile = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                Log.d("CBR", "onReceive:"+Integer.valueOf(state).toString());
                // In the initial state Wi-Fi is checked before mobile, so Wi-Fi wins when both
                // report CONNECTED. A Wi-Fi connect while on mobile data goes through it again.
                if( state == STATE_MOBILE_CONNECTED && niWifi.getState() == NetworkInfo.State.CONNECTED )
                	state = STATE_NONE;
                // Example: Wi-Fi DISCONNECTED and mobile CONNECTED skips the first branch, sends
                // wifi_off and moves to STATE_MOBILE_CONNECTED.
                if( state == STATE_NONE )	// 초기 상태 구별
                {
                	if(niWifi.getState() == NetworkInfo.State.CONNECTED) 
                	{	// Wi-Fi CONNECTED
                		// The broadcast and the state change happen before WifiManager is queried,
                		// so a failure while reading the SSID still leaves the connect reported.
                		Intent iset = new Intent("cling.android.Router");
            			iset.putExtra("enus", "wifi_on");		// wifi cmd
            			mContext.sendBroadcast(iset);
                		state = STATE_WIFI_CONNECTED;
                		Log.d("CBR", "STATE_WIFI_CONNECTED1");
                		WifiManager w_manager = (WifiManager) context
                                .getSystemService(Context.WIFI_SERVICE);
                		WifiInfo wifiInfo = w_manager.getConnectionInfo();	//객체 불러오기
                		if(wifiInfo != null){
                		mstrSSID = wifiInfo.getSSID();
                		// show LOG
                		Log.d("CBR", "getSSID:"+wifiInfo.getSSID());	//Network Name
                		int ip = wifiInfo.getIpAddress();
                		String ipString = null;	//log형태로 출력
                		// WifiInfo packs the address with the first octet in the low byte, so
                		// shifting right by 0, 8, 16 and 24 and masking with 0xff prints the
                		// octets in order. For example, 0x0100A8C0 prints as 192.168.0.1.
                		ipString = String.format("%d.%d.%d.%d", (ip & 0xff), (ip >> 8 & 0xff),
                		(ip >> 16 & 0xff), (ip >> 24 & 0xff));
                		Log.d("CBR", "IP:"+ipString);
                		}  
                    	
    				} else if(niMobile.getState() == NetworkInfo.State.CONNECTED) {
    					// Reached only when Wi-Fi is not connected. wifi_off is sent and the state
    					// moves to mobile, so later events are checked against the mobile network.
    					Intent iset = new Intent("cling.android.Router");
    	    			iset.putExtra("enus", "wifi_off");	// wifi cmd
    	    			mContext.sendBroadcast(iset);
    	    			state = STATE_MOBILE_CONNECTED;
    				} else if(niWifi.getState() == NetworkInfo.State.SUSPENDED) {
    					// Suspended, disconnecting and unknown Wi-Fi states only log and leave the
    					// state at STATE_NONE, so the next broadcast decides again.
    					Log.d("CBR", "STATE_SUSPENDED");
    				} else if(niWifi.getState() == NetworkInfo.State.CONNECTING) {
    					// A connection in progress sends wifi_off but keeps STATE_NONE, so the
    					// CONNECTED broadcast that follows still takes the wifi_on branch above.
    					Intent iset = new Intent("cling.android.Router");
    	    			iset.putExtra("enus", "wifi_off");	// wifi cmd
    	    			mContext.sendBroadcast(iset);
    					Log.d("CBR", "STATE_CONNECTING");
    				} else if(niWifi.getState() == NetworkInfo.State.DISCONNECTING) {
    					Log.d("CBR", "STATE_DISCONNECTING");
    				} else if(niWifi.getState() == NetworkInfo.State.UNKNOWN) {
    					Log.d("CBR", "STATE_UNKNOWN");
    				}
    			} else {	
    				// Connected states examine only the network that was chosen. Losing the Wi-Fi
    				// link sends wifi_off and returns to STATE_NONE, so the next connect goes back
    				// through the selection above.
    				if(state == STATE_WIFI_CONNECTED)
    				{	// if wifi connect first
    					if(niWifi.getState() == NetworkInfo.State.DISCONNECTED || niWifi.getState() == NetworkInfo.State.DISCONNECTING) {
    						Intent iset = new Intent("cling.android.Router");
    		    			iset.putExtra("enus", "wifi_off");	// wifi cmd
    		    			mContext.sendBroadcast(iset);
    						state = STATE_NONE;
    						Log.d("CBR", "Wi-Fi DISCONNECTED!");
    					} else if(niWifi.getState() == NetworkInfo.State.CONNECTED) {
    						// A repeated CONNECTED keeps the state. wifi_on is resent only when
    						// the SSID differs from the stored one, which covers moving between
    						// networks without a disconnect broadcast in between.
    						state = STATE_WIFI_CONNECTED;
    						Log.d("CBR", "STATE_WIFI_CONNECTED2");          		
                    		WifiManager w_manager = (WifiManager) context
                                    .getSystemService(Context.WIFI_SERVICE);
                    		WifiInfo wifiInfo = w_manager.getConnectionInfo();

                    		if(wifiInfo != null){
                        		if( mstrSSID.compareTo(wifiInfo.getSSID()) != 0)	// SSID 변경
                        		{
                            		Intent iset = new Intent("cling.android.Router");
                            		iset.putExtra("enus", "wifi_on");		// wifi cmd
                            		mContext.sendBroadcast(iset);
                        		}
                        		// Stored after the comparison so the next broadcast compares
                        		// against the network now in use.
                        		mstrSSID = wifiInfo.getSSID();
                    		}
                    		if(wifiInfo != null){
                    		Log.d("CBR", "getSSID:"+wifiInfo.getSSID());	//Network Name
                    		int ip = wifiInfo.getIpAddress();
                    		String ipString = null;
                    		ipString = String.format("%d.%d.%d.%d", (ip & 0xff), (ip >> 8 & 0xff),
                    		(ip >> 16 & 0xff), (ip >> 24 & 0xff));
                    		Log.d("CBR", "IP:"+ipString);
                    		}      						
    					} else if(niWifi.getState() == NetworkInfo.State.SUSPENDED) {
    						// Suspended and connecting both send wifi_off but keep
    						// STATE_WIFI_CONNECTED. A following CONNECTED with the same SSID
    						// therefore sends no new wifi_on.
    						Intent iset = new Intent("cling.android.Router");
    		    			iset.putExtra("enus", "wifi_off");	// wifi cmd
    		    			mContext.sendBroadcast(iset);    					
    						Log.d("CBR", "STATE_SUSPENDED");
    					} else if(niWifi.getState() == NetworkInfo.State.CONNECTING) {

    						Intent iset = new Intent("cling.android.Router");
    		    			iset.putExtra("enus", "wifi_off");	// wifi cmd
    		    			mContext.sendBroadcast(iset);
    						Log.d("CBR", "STATE_CONNECTING");
    					} else if(niWifi.getState() == NetworkInfo.State.DISCONNECTING) {
    						Log.d("CBR", "STATE_DISCONNECTING");
    					} else if(niWifi.getState() == NetworkInfo.State.UNKNOWN) {
    						Log.d("CBR", "STATE_UNKNOWN");
    					}    				
    				} else if(state == STATE_MOBILE_CONNECTED) {
    					// Losing mobile data returns to STATE_NONE without any broadcast; any
    					// other mobile state only logs.
    					if(niMobile.getState() == NetworkInfo.State.DISCONNECTED || niMobile.getState() == NetworkInfo.State.DISCONNECTING) {
    						state = STATE_NONE;
    						Log.d("CBR", "3G/4G DISCONNECTED!");
    					} else {
    						Log.d("CBR", "STATE_MOBILE_CONNECTED => Mobile:"+niMobile.getState().toString()+" WiFi:"+niWifi.getState().toString());
    					}
    				}
    				
    			}
            }
		}
		catch(Exception e){
			// Failures are printed and dropped, and state keeps whatever value it had when the
			// exception occurred.
			e.printStackTrace();
		}
	}
}
