/*
 * Drives the dongle settings screens under Robolectric and checks that each button and dialog
 * changes what the dongle reports back to the screen. Before each test, setUp starts the dongle,
 * sends the app's UDP announcement and waits until the app's mode is 1. tearDown closes the host.
 * Screens open through open, which also registers a receiver that records the "enus" extra of
 * every cling.android.Router broadcast into answers, so a test can wait for a given reply. Dialog
 * steps use answer to fill fields and press the positive button, then poll with awaitText or
 * AppHost.await.
 */
package com.brilarex.myzik_arkas;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The settings screens, with the dongle stand-in connected: each action changes the dongle. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	/**
	 * JUnit builds a new instance for each test method, so each test gets its own host and its own
	 * answers list.
	 */
	private final AppHost host = new AppHost();
	/**
	 * Filled by the receiver that open registers. Tests clear it before an action so that a
	 * contains check only sees replies that came after it.
	 */
	private final List<String> answers = new ArrayList<>();

	@Before
	public void setUp() throws Exception {
		host.startDongle();
		host.app.SendUDPIP();
		// Waiting here keeps the tests from opening a screen before the app's mode has reached 1.
		AppHost.await(5, () -> host.app.mMode == 1);
	}

	@After
	public void tearDown() throws Exception {
		host.close();
	}

	private static String text(Activity a, int nId) {
		return ((TextView) a.findViewById(nId)).getText().toString();
	}

	/** Fills the latest dialog's fields and presses its positive button. */
	private static void answer(int[] ids, String... values) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// ids and values pair by index, so values needs at least as many entries as ids.
		for (int i = 0; i < ids.length; i++) ((EditText) dialog.findViewById(ids[i])).setText(values[i]);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/** Opens the screen, and after it a receiver of the dongle's answers. */
	private Activity open(Class<? extends Activity> c) throws Exception {
		Activity a = host.open(new Intent(host.app, c));
		// Registered after the screen has opened, so replies that arrive while it opens are not
		// recorded.
		host.app.registerReceiver(new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				answers.add(intent.getStringExtra("enus"));
			}
		}, new IntentFilter("cling.android.Router"));
		return a;
	}

	private static void awaitText(Activity a, int nId, String strText) throws Exception {
		// Polls the text again on each turn instead of reading it once, because the dongle's reply
		// reaches the screen some time after the click.
		AppHost.await(5, () -> text(a, nId).equals(strText));
	}

	@Test
	public void setActivityChangesTheApResetsAndUpdatesTheDongle() throws Exception {
		Activity a = open(Set_Activity.class);
		assertEquals("v1.0.2", text(a, R.id.set_textView_GetInf1));
		assertEquals("myzik_dongle", text(a, R.id.set_textView_GetInf2));
		assertEquals("MZ-100", text(a, R.id.set_textView_Explain));
		int[] apFields = { R.id.set_ssid_editText_SSID, R.id.set_ssid_editText_Password, R.id.set_ssid_editText_MPW };

		// Cleared so the getInfo wait below only counts a reply that comes after this point.
		answers.clear();
		a.findViewById(R.id.set_imageButton_SSID).performClick();
		// With "wrong" as the password, the change does not take: a getInfo reply arrives and the
		// shown SSID stays myzik_dongle.
		answer(apFields, "new_ap", "wrong", "pw2");
		AppHost.await(5, () -> answers.contains("getInfo"));
		assertEquals("myzik_dongle", text(a, R.id.set_textView_GetInf2));
		a.findViewById(R.id.set_imageButton_SSID).performClick();
		// The same change with "12345678" as the password takes effect, and the shown SSID becomes
		// new_ap.
		answer(apFields, "new_ap", "12345678", "pw2");
		awaitText(a, R.id.set_textView_GetInf2, "new_ap");

		a.findViewById(R.id.set_imageButton_freset).performClick();
		// A factory reset given "0000" brings the shown SSID back to myzik_dongle.
		answer(new int[] { R.id.set_freset_editText_Password }, "0000");
		awaitText(a, R.id.set_textView_GetInf2, "myzik_dongle");

		// The update button moves the reported version from v1.0.2 to v1.0.3.
		a.findViewById(R.id.set_imageButton_Update).performClick();
		awaitText(a, R.id.set_textView_GetInf1, "v1.0.3");
	}

	@Test
	public void setInternetActivityKeepsTheDongleApListAndTethers() throws Exception {
		ScanResult home = new ScanResult();
		home.SSID = "home_ap";
		home.capabilities = "[WPA2-PSK-CCMP]";
		home.level = -50;
		// Only home_ap is in the scan. The add dialog's spinner is set to position 1 below, and
		// the wait expects that entry to be home_ap.
		shadowOf((WifiManager) host.app.getSystemService(Context.WIFI_SERVICE)).setScanResults(Arrays.asList(home));
		Activity a = open(Set_Internet_Activity.class);
		assertEquals("APONLY", text(a, R.id.set_textView_tmode1));
		assertEquals("EXIT/WPA2", text(a, R.id.set_textView_tmode2));
		assertEquals("1 phone", text(a, R.id.set_textView_tmode3));
		ListView lvApList = (ListView) a.findViewById(R.id.set_lv_aplist);

		a.findViewById(R.id.set_imageButton_AddAP).performClick();
		Spinner spAP = (Spinner) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.set_ap_add_spinner);
		spAP.setSelection(1);
		answer(new int[] { R.id.set_ap_add_editText_Password }, "pw1");
		// The list fills from the dongle's answer, so the test waits for exactly one row, home_ap.
		AppHost.await(5, () -> lvApList.getCount() == 1 && "home_ap".equals(lvApList.getItemAtPosition(0)));

		// The hotspot button adds the phone's own AP, phone_ap, as a second list entry.
		a.findViewById(R.id.set_tmode_wifihotspot).performClick();
		answer(new int[] { R.id.set_ap_modify_editText_SSID, R.id.set_ap_modify_editText_Password }, "phone_ap", "pw2");
		AppHost.await(5, () -> lvApList.getCount() == 2);

		// Tapping row 0 and confirming removes home_ap, which leaves phone_ap alone in the list.
		lvApList.performItemClick(null, 0, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.await(5, () -> lvApList.getCount() == 1 && "phone_ap".equals(lvApList.getItemAtPosition(0)));

		// The first press, with phone_ap's SSID and password, turns the mode text to
		// ENTER/WPA2/phone_ap. A second press with no dialog answered turns it back to EXIT/OPEN.
		a.findViewById(R.id.set_tmode_set).performClick();
		answer(new int[] { R.id.set_ap_modify_editText_SSID, R.id.set_ap_modify_editText_Password }, "phone_ap", "pw2");
		awaitText(a, R.id.set_textView_tmode2, "ENTER/WPA2/phone_ap");
		a.findViewById(R.id.set_tmode_set).performClick();
		awaitText(a, R.id.set_textView_tmode2, "EXIT/OPEN");
	}

	@Test
	public void setInternetActivityShowsTheApListTheDongleAnswersWhenItOpens() throws Exception {
		// Two entries go in through the app. The test waits until the local aplist table holds
		// both, then deletes them, so any rows the screen shows must come from the dongle's answer
		// when the screen opens.
		host.app.Set_ApList("ADD,old_ap1,pw1");
		host.app.Set_ApList("ADD,old_ap2,pw2");
		DatabaseManager db = new DatabaseManager(host.app, "mediadongle.sqlite", 1, "").open();
		AppHost.await(5, () -> db.onCount("aplist", "") == 2);
		db.execSQL("DELETE FROM aplist");
		ListView lvApList = (ListView) open(Set_Internet_Activity.class).findViewById(R.id.set_lv_aplist);
		AppHost.await(5, () -> lvApList.getCount() == 2);
		db.close();
	}
}
