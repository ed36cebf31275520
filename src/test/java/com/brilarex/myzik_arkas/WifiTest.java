/*
 * Tests the static helpers of Wifi against Robolectric's Wi-Fi service. The tests cover how a scan
 * result's capabilities string maps to a security class, how a new network is saved and joined,
 * how a saved configuration is matched to a scan result, and how many open networks are kept. Each
 * test builds ScanResult objects with ap and works on the one WifiManager the test instance holds.
 */
package com.brilarex.myzik_arkas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WifiTest {
	private final Context app = RuntimeEnvironment.getApplication();
	private final WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);

	/**
	 * Sets only SSID, BSSID and capabilities; level keeps its default of 0.
	 */
	private static ScanResult ap(String ssid, String bssid, String capabilities) {
		ScanResult sr = new ScanResult();
		sr.SSID = ssid;
		sr.BSSID = bssid;
		sr.capabilities = capabilities;
		return sr;
	}

	@Test
	public void securityClassComesFromTheCapabilities() {
		// The class is read from the bracketed tokens: PSK or EAP inside a WPA2 token, or a WEP
		// token. A string with only [ESS] counts as open.
		assertEquals("PSK", Wifi.ConfigSec.getScanResultSecurity(ap("JJak1", "a", "[WPA2-PSK-CCMP][ESS]")));
		assertEquals("WEP", Wifi.ConfigSec.getScanResultSecurity(ap("JJak1", "a", "[WEP][ESS]")));
		assertEquals("EAP", Wifi.ConfigSec.getScanResultSecurity(ap("JJak1", "a", "[WPA2-EAP-CCMP][ESS]")));
		assertTrue(Wifi.ConfigSec.isOpenNetwork(Wifi.ConfigSec.getScanResultSecurity(ap("JJak1", "a", "[ESS]"))));
		assertFalse(Wifi.ConfigSec.isOpenNetwork("PSK"));
	}

	@Test
	public void aNewNetworkIsSavedFoundByItsSecurityAndJoined() {
		ScanResult dongle = ap("JJak1", "00:11:22:33:44:55", "[WPA2-PSK-CCMP][ESS]");
		// The saved configuration keeps the SSID and the key inside double quotes, as the asserts
		// below show.
		assertTrue(Wifi.connectToNewNetwork(app, wifi, dongle, "12345678", 10));

		assertEquals("\"JJak1\"", wifi.getConnectionInfo().getSSID());
		assertEquals("\"12345678\"", Wifi.getWifiConfiguration(wifi, dongle, "PSK").preSharedKey);
		// A lookup must match both the security class and the SSID. Asking for the same AP as OPEN
		// finds nothing, and so does another SSID with the same BSSID.
		assertNull(Wifi.getWifiConfiguration(wifi, dongle, "OPEN"));
		assertNull(Wifi.getWifiConfiguration(wifi, ap("JJak2", "00:11:22:33:44:55", "[WPA2-PSK-CCMP][ESS]"), "PSK"));
	}

	@Test
	public void aSavedNetworkOfAnotherAccessPointIsNotMatched() {
		WifiConfiguration other = new WifiConfiguration();
		other.SSID = "\"JJak1\"";
		other.BSSID = "66:77:88:99:aa:bb";
		other.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		wifi.addNetwork(other);

		ScanResult dongle = ap("JJak1", "00:11:22:33:44:55", "[ESS]");
		// A saved open network with the same quoted SSID but a different BSSID is not returned, so
		// matching also checks the BSSID.
		assertNull(Wifi.getWifiConfiguration(wifi, dongle, "OPEN"));
		assertFalse(Wifi.connectToConfiguredNetwork(app, wifi, null, false));
	}

	@Test
	public void onlyTheNewestOpenNetworksAreKept() {
		// With 1 as the last argument, saving the second open network removes the first, so only
		// JJak2 remains.
		assertTrue(Wifi.connectToNewNetwork(app, wifi, ap("JJak1", "a", "[ESS]"), null, 1));
		assertTrue(Wifi.connectToNewNetwork(app, wifi, ap("JJak2", "b", "[ESS]"), null, 1));

		assertEquals(1, wifi.getConfiguredNetworks().size());
		assertEquals("\"JJak2\"", wifi.getConfiguredNetworks().get(0).SSID);
	}
}
