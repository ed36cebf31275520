/*
 * Checks MzServerApp, the application Robolectric starts for these tests. The tests cover its
 * custom toast, and how GetSSID reads the Wi-Fi name from shadowed Wi-Fi and connectivity
 * services. They also cover which names CheckSSID accepts and how GetAndroidVer maps a release
 * string to a family name.
 */
package com.brilarex.myzik_arkas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class MzServerAppTest {
	private MzServerApp app;

	@Before
	public void setUp() {
		// The cast works because the test application is the app's own class.
		app = (MzServerApp) RuntimeEnvironment.getApplication();
	}

	@Test
	public void showMsgShowsItsTextInTheAppToast() {
		app.ShowMsg("List saved", 0);

		Toast toast = ShadowToast.getLatestToast();
		// ShowMsg's toast has a custom view, whose toast_text view holds the message.
		assertEquals("List saved", ((TextView) toast.getView().findViewById(R.id.toast_text)).getText().toString());
	}

	@Test
	public void getSSIDGivesTheUnquotedNameOnlyWhileWifiIsConnected() {
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = ShadowWifiInfo.newInstance();
		// The SSID is set in quotes, and GetSSID returns it without them.
		shadowOf(info).setSSID("\"myzik_dongle\"");
		shadowOf(wifi).setConnectionInfo(info);
		wifi.setWifiEnabled(true);
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		assertEquals("myzik_dongle", app.GetSSID());

		// With a mobile network active, or with Wi-Fi off, GetSSID gives the empty string.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		assertEquals("", app.GetSSID());

		wifi.setWifiEnabled(false);
		assertEquals("", app.GetSSID());
	}

	@Test
	public void checkSSIDKnowsTheDongleNamesInAnyCase() {
		// Matching ignores case, and a longer name that starts with a known one is refused.
		assertTrue(app.CheckSSID("MYZIK_DONGLE"));
		assertTrue(app.CheckSSID("m-fly"));
		assertFalse(app.CheckSSID("myzik_dongle_2"));
	}

	@Test
	public void getAndroidVerNamesTheReleaseFamily() {
		// strSysVer is set directly: 4.0.4 gives ics, both 2.3.4 and 2.3 give gb_old, and 2.2.1
		// gives fy.
		app.strSysVer = "4.0.4";
		assertEquals("ics", app.GetAndroidVer());
		app.strSysVer = "2.3.4";
		assertEquals("gb_old", app.GetAndroidVer());
		app.strSysVer = "2.3";
		assertEquals("gb_old", app.GetAndroidVer());
		app.strSysVer = "2.2.1";
		assertEquals("fy", app.GetAndroidVer());
	}
}
