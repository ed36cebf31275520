/*
 * Drives Help_Activity under Robolectric through AppHost. Each test opens the screen with open(),
 * clicks its views and then reads what came out: the next started activity, the shared "Conf"
 * preferences or the latest alert dialog. The first test covers the version label, the link
 * buttons, the wizard checkbox and the back button. The second covers the dialog that a run of
 * title taps opens, and the third covers the link buttons following the dongle's AP mode.
 */
package com.brilarex.myzik_arkas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Help_Activity, tab 4 of the list screen. */
@RunWith(RobolectricTestRunner.class)
public class HelpTest {
	/**
	 * Every test gets a new host. prefs reads the same "Conf" file the screen writes, so saves
	 * show up without reopening anything.
	 */
	private final AppHost host = new AppHost();
	private final SharedPreferences prefs = host.app.getSharedPreferences("Conf", 0);
	/**
	 * The order matters: the first test pairs this array with urls[] index by index.
	 */
	private final int[] buttons = { R.id.help_imageButton_url, R.id.help_imageButton_url2, R.id.help_imageButton_helpfolder,
			R.id.help_imageButton_manual, R.id.help_imageButton_update };

	@After
	public void tearDown() throws Exception {
		host.close();
	}

	private Activity open() throws Exception {
		return host.open(new Intent(host.app, Help_Activity.class));
	}

	/**
	 * Returns the next intent the app started, or null if none. Each call takes one entry off the
	 * shadow's queue.
	 */
	private Intent click(Activity a, int nId) {
		a.findViewById(nId).performClick();
		return shadowOf(host.app).getNextStartedActivity();
	}

	@Test
	public void helpShowsTheVersionOpensTheLinksAndTheStoreKeepsTheWizardChoiceAndGoesBack() throws Exception {
		Activity a = open();
		assertEquals("v1.0.0", ((TextView) a.findViewById(R.id.help_textView_ver1_1)).getText().toString());
		String[] urls = { "http://www.vendor.example", "http://www.vendor.example/guide",
				"http://www.vendor.example/folders", "http://www.vendor.example/manual",
				"samsungapps://ProductDetail/com.brilarex.myzik_arkas" };
		for (int n = 0; n < 5; n++) {
			assertTrue(a.findViewById(buttons[n]).isEnabled());
			Intent i = click(a, buttons[n]);
			assertEquals(Intent.ACTION_VIEW, i.getAction());
			assertEquals(urls[n], i.getDataString());
		}
		host.app.getPackageManager().setInstallerPackageName(host.app.getPackageName(), "com.android.vending");
		assertEquals("market://details?id=com.brilarex.myzik_arkas", click(a, R.id.help_imageButton_update).getDataString());

		CheckBox wiz = (CheckBox) a.findViewById(R.id.help_wiz_on);
		// The box starts checked. Reading back with a default of true means the assert only passes
		// if the click really wrote false.
		assertTrue(wiz.isChecked());
		wiz.performClick();
		assertFalse(prefs.getBoolean("wiz", true));

		Intent i = click(a, R.id.help_iv_back);
		assertEquals(List_Activity.class.getName(), i.getComponent().getClassName());
		// assertEquals on getFlags requires exactly CLEAR_TOP and no other flag.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, i.getFlags());
		assertTrue(a.isFinishing());
	}

	@Test
	public void fiveTapsOnTheTitleOpenTheTestModeDialogThatSavesItsPrefs() throws Exception {
		Activity a = open();
		// Four taps show no dialog, and the fifth opens it, so the tap count is checked on both
		// sides.
		for (int n = 0; n < 4; n++) a.findViewById(R.id.set_textView_Main).performClick();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		a.findViewById(R.id.set_textView_Main).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		EditText vid = (EditText) d.findViewById(R.id.editText_tma_vid);
		assertEquals("0", vid.getText().toString());
		vid.setText("7");
		((CheckBox) d.findViewById(R.id.check_tma_writeable)).setChecked(true);
		((CheckBox) d.findViewById(R.id.check_tma_forcefwup)).setChecked(true);
		// The negative button is the one that saves. After it and an idle, vid holds 7 from the
		// text field and both boxes are stored.
		d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		AppHost.idle();
		assertEquals(7, prefs.getInt("vid", 0));
		assertTrue(prefs.getBoolean("test_wmode", false));
		assertTrue(prefs.getBoolean("forceup_mode", false));

		// An emptied vid keeps the saved one; the boxes are still saved.
		for (int n = 0; n < 5; n++) a.findViewById(R.id.set_textView_Main).performClick();
		d = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) d.findViewById(R.id.editText_tma_vid)).setText("");
		((CheckBox) d.findViewById(R.id.check_tma_writeable)).setChecked(false);
		d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		AppHost.idle();
		// An emptied field leaves the saved 7 in place, while the unchecked box is still written
		// as false.
		assertEquals(7, prefs.getInt("vid", 0));
		assertFalse(prefs.getBoolean("test_wmode", true));
	}

	@Test
	public void theButtonsWorkOnlyWhileTheDongleIsNotConnectedOrHasInternet() throws Exception {
		// Connected but with the app in APONLY mode, the screen opens with every link button
		// disabled.
		host.startDongle();
		host.app.SendUDPIP();
		AppHost.await(5, () -> "APONLY".equals(host.app.GetApMode()));
		Activity a = open();
		for (int nId : buttons) assertFalse(a.findViewById(nId).isEnabled());
		// An INFO line whose fifth field is APCLI moves the app to APCLI.
		host.type("INFO,v1.0.2,00:11:22:33:44:55,1,APCLI,myzik_dongle,1,phone,EXIT,WPA2,,MZ-100");
		AppHost.await(5, () -> "APCLI".equals(host.app.GetApMode()));
		// The enabled state is read after a pause and resume of the first controller in
		// host.screens, which is the screen opened above.
		host.screens.get(0).pause().resume();
		for (int nId : buttons) assertTrue(a.findViewById(nId).isEnabled());
	}
}
