package com.brilarex.myzik_arkas;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiConfiguration.AuthAlgorithm;
import android.net.wifi.WifiConfiguration.KeyMgmt;
import android.net.wifi.WifiManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Joins the phone to an access point through WifiManager. A saved network belongs to a scan
 * result when its SSID, BSSID (if it names one) and security class match; a new one is added
 * with the password the user typed.
 */
public class Wifi {
	
	/**
	 * Security classes of access points and saved networks: OPEN, WEP, PSK or EAP.
	 */
	public static class ConfigSec {
		static final String OPEN = "OPEN";
		static final String WEP = "WEP";
		static final String PSK = "PSK";
		static final String EAP = "EAP";
		
		/**
		 * Reads the class from the capabilities, e.g. "[WPA2-PSK-CCMP][ESS]" is PSK and "[ESS]"
		 * is OPEN.
		 */
		public static String getScanResultSecurity(ScanResult scanResult) {
			String strCap = scanResult.capabilities;
			if (strCap.contains(WEP)) return WEP;
			if (strCap.contains(PSK)) return PSK;
			if (strCap.contains(EAP)) return EAP;
			return OPEN;
		}
		
		public static boolean isOpenNetwork(String security) {
			return OPEN.equals(security);
		}
		
		// The same classes for a saved network, read from its key management and WEP key.
		static String getWifiConfigurationSecurity(WifiConfiguration config) {
			if (config.allowedKeyManagement.get(KeyMgmt.WPA_PSK)) return PSK;
			if (config.allowedKeyManagement.get(KeyMgmt.WPA_EAP) || config.allowedKeyManagement.get(KeyMgmt.IEEE8021X)) return EAP;
			if (config.wepKeys[0] != null) return WEP;
			return OPEN;
		}
	}
	
	/**
	 * The saved network of this access point, or null. Saved SSIDs are quoted.
	 */
	public static WifiConfiguration getWifiConfiguration(WifiManager wifiMgr, ScanResult scanResult, String security) {
		String strSSID = "\"" + scanResult.SSID + "\"";
		List<WifiConfiguration> configs = wifiMgr.getConfiguredNetworks();
		if (configs == null) return null;
		
		for (WifiConfiguration config : configs) {
			if (strSSID.equals(config.SSID)
					&& (config.BSSID == null || "any".equals(config.BSSID) || config.BSSID.equals(scanResult.BSSID))
					&& ConfigSec.getWifiConfigurationSecurity(config).equals(security))
				return config;
		}
		return null;
	}
	
	/**
	 * Enables the saved network (turning the others off) and connects to it. A null
	 * configuration returns false.
	 */
	public static boolean connectToConfiguredNetwork(Context ctx, WifiManager wifiMgr, WifiConfiguration config, boolean reassociate) {
		if (config == null) return false;
		if (!wifiMgr.enableNetwork(config.networkId, true)) return false;
		return reassociate ? wifiMgr.reassociate() : wifiMgr.reconnect();
	}
	
	/**
	 * Saves the access point as a new network with this password (null for an open one) and
	 * connects to it. Before an open network is added, the oldest saved open networks go, so that
	 * with it no more than numOpenNetworksKept are left.
	 */
	public static boolean connectToNewNetwork(Context ctx, WifiManager wifiMgr, ScanResult scanResult, String password, int numOpenNetworksKept) {
		String security = ConfigSec.getScanResultSecurity(scanResult);
		WifiConfiguration config = new WifiConfiguration();
		config.SSID = "\"" + scanResult.SSID + "\"";
		
		if (ConfigSec.isOpenNetwork(security)) {
			removeOldOpenNetworks(wifiMgr, numOpenNetworksKept - 1);
			config.allowedKeyManagement.set(KeyMgmt.NONE);
		} else if (security.equals(ConfigSec.WEP)) {
			config.allowedKeyManagement.set(KeyMgmt.NONE);
			config.allowedAuthAlgorithms.set(AuthAlgorithm.OPEN);
			config.allowedAuthAlgorithms.set(AuthAlgorithm.SHARED);
			// 10, 26 or 58 hex digits are a key as it is; anything else is a passphrase.
			config.wepKeys[0] = password.matches("[0-9A-Fa-f]{10}|[0-9A-Fa-f]{26}|[0-9A-Fa-f]{58}") ? password : "\"" + password + "\"";
			config.wepTxKeyIndex = 0;
		} else if (security.equals(ConfigSec.PSK)) {
			config.allowedKeyManagement.set(KeyMgmt.WPA_PSK);
			config.preSharedKey = password.matches("[0-9A-Fa-f]{64}") ? password : "\"" + password + "\"";
		} else {
			config.allowedKeyManagement.set(KeyMgmt.WPA_EAP);
			config.allowedKeyManagement.set(KeyMgmt.IEEE8021X);
		}
		
		config.networkId = wifiMgr.addNetwork(config);
		if (config.networkId == -1) return false;
		wifiMgr.saveConfiguration();
		
		return connectToConfiguredNetwork(ctx, wifiMgr, config, false);
	}
	
	// Network ids grow as networks are added, so the lowest ids are the oldest.
	private static void removeOldOpenNetworks(WifiManager wifiMgr, int nKeep) {
		List<WifiConfiguration> configs = wifiMgr.getConfiguredNetworks();
		if (configs == null) return;
		
		List<WifiConfiguration> open = new ArrayList<WifiConfiguration>();
		for (WifiConfiguration config : configs) {
			if (ConfigSec.isOpenNetwork(ConfigSec.getWifiConfigurationSecurity(config)))
				open.add(config);
		}
		Collections.sort(open, new Comparator<WifiConfiguration>() {
			public int compare(WifiConfiguration a, WifiConfiguration b) {
				return a.networkId - b.networkId;
			}
		});
		for (int i = 0; i < open.size() - nKeep; i++)
			wifiMgr.removeNetwork(open.get(i).networkId);
	}
}
