/*
 * Walks the app's first-run screens under Robolectric: the splash, the numbered setup steps, the
 * AP list and the error screens. The tests drive them with clicks, dialog buttons and the main
 * looper's clock. Robolectric's Wi-Fi shadow acts as the phone's radio: scan sets the results,
 * save adds a WPA-PSK configuration, and joined reads the connected SSID. Each screen is built
 * fresh by open, often with the AP in the rs_wifi extra. started collects the launches since its
 * last call, so a test reads the flow between screens as one string. Tests that need the dongle
 * create an AppHost, and tearDown closes it only when one was set.
 */
package com.brilarex.myzik_arkas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowToast;

/**
 * The splash, the setup wizard, the AP list and the error screens, with Robolectric's Wi-Fi as
 * the phone's and the dongle stand-in as the dongle where a screen waits for it.
 */
@RunWith(RobolectricTestRunner.class)
public class WizardTest {
	private final MzServerApp app = (MzServerApp) RuntimeEnvironment.getApplication();
	private final WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
	/**
	 * Left null by tests that need no dongle, which is why tearDown checks for it.
	 */
	private AppHost host;

	@After
	public void tearDown() throws Exception {
		if (host != null) host.close();
	}

	private static ScanResult ap(String strSSID, int nLevel, String strCap) {
		ScanResult sr = new ScanResult();
		sr.SSID = strSSID;
		// The level's digits end the BSSID, so APs in one test differ by BSSID only when their
		// levels differ. For example, level -60 gives 00:11:22:33:44:-60.
		sr.BSSID = "00:11:22:33:44:" + nLevel;
		sr.capabilities = strCap;
		sr.level = nLevel;
		return sr;
	}

	private static final String PSK = "[WPA2-PSK-CCMP][ESS]";

	private void scan(ScanResult... aps) {
		shadowOf(wifi).setScanResults(Arrays.asList(aps));
	}

	/** Saves a network for this AP, as an earlier join would have. */
	private void save(ScanResult sr, String strPW) {
		WifiConfiguration c = new WifiConfiguration();
		// Quoted the same way as the configurations the app saves. No BSSID is set, yet the tests
		// that save and then join show that this configuration is still found for the scan result.
		c.SSID = "\"" + sr.SSID + "\"";
		c.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
		c.preSharedKey = "\"" + strPW + "\"";
		wifi.addNetwork(c);
	}

	private String joined() {
		return wifi.getConnectionInfo().getSSID();
	}

	private <T extends Activity> T open(Class<T> c, Intent intent) {
		// setup() takes the activity through create, start and resume, so any dialog, join or
		// launch it makes on opening has already happened when open returns.
		return Robolectric.buildActivity(c, intent.setClass(app, c)).setup().get();
	}

	private <T extends Activity> T open(Class<T> c) {
		return open(c, new Intent());
	}

	private <T extends Activity> T withAp(Class<T> c, ScanResult sr) {
		return open(c, new Intent().putExtra("rs_wifi", sr));
	}

	/** The screens started since the last call, by class name, in order. */
	private String started() {
		List<String> names = new ArrayList<>();
		// Each call consumes the most recent launch first, so names are inserted at the front to
		// restore launch order. A launch with no component, such as a system settings screen, is
		// listed by its action. substring(1) drops the leading dot, so .Step1_Activity becomes
		// Step1_Activity.
		for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; )
			names.add(0, i.getComponent() != null ? i.getComponent().getShortClassName().substring(1) : i.getAction());
		return names.toString();
	}

	private static void pass(int nMs) {
		// Moves the paused main looper's clock forward by nMs and runs whatever falls due, so
		// posted delays pass without real waiting. A value of 0 only runs what is already queued.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(nMs));
	}

	private static void click(Activity a, int nId) {
		a.findViewById(nId).performClick();
		pass(0);
	}

	private static void press(int nButton) {
		// Always acts on the newest dialog, so a test must press the button right after the dialog
		// it means has opened.
		ShadowAlertDialog.getLatestAlertDialog().getButton(nButton).performClick();
		pass(0);
	}

	private static String text(Activity a, int nId) {
		return ((TextView) a.findViewById(nId)).getText().toString();
	}

	private static String items(Activity a) {
		ListView lv = (ListView) a.findViewById(R.id.aplist_listView_ssid);
		List<Object> l = new ArrayList<>();
		for (int i = 0; i < lv.getCount(); i++) l.add(lv.getItemAtPosition(i));
		return l.toString();
	}

	private boolean wiz() {
		// Defaults to true, so the wizard counts as on until false is stored.
		return app.getSharedPreferences("Conf", 0).getBoolean("wiz", true);
	}

	@Test
	public void splashOpensTheWizardAfterItsDelay() {
		Activity a = open(SplashActivity.class);
		// At 2900 ms nothing has started yet. The next 100 ms reach the 3000 ms mark, and Step1
		// opens while the splash finishes.
		pass(2900);
		assertEquals("[]", started());
		pass(100);
		assertEquals("[Step1_Activity]", started());
		assertTrue(a.isFinishing());
	}

	@Test
	public void splashWithTheWizardOffRejoinsTheLastDongleShowsTheAdAndOpensTheList() throws Exception {
		// The wizard is off, and a last dongle SSID and an ad URL are stored. The ad image is
		// written into the files folder before the splash opens.
		app.getSharedPreferences("Conf", 0).edit().putBoolean("wiz", false).putInt("vid", 3)
				.putString("lssid", "JJak_home").putString("adurl", "http://ad.example/").commit();
		ScanResult home = ap("JJak_home", -60, PSK);
		save(home, "secret99");
		// JJak_other is stronger but not saved. Joining JJak_home shows that the splash picks the
		// SSID stored under lssid.
		scan(ap("JJak_other", -40, PSK), home);
		try (FileOutputStream out = new FileOutputStream(app.getFilesDir() + "/ad.png")) {
			Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		Activity a = open(SplashActivity.class);
		assertNotNull(((ImageView) a.findViewById(R.id.splash_img)).getDrawable());
		click(a, R.id.splash_img);
		// Tapping the ad starts a view of the stored URL. That launch is consumed here, so
		// started() below only sees later launches.
		assertEquals("http://ad.example/", shadowOf(app).getNextStartedActivity().getDataString());

		pass(5000);
		assertEquals("\"JJak_home\"", joined());
		assertEquals("[List_Activity]", started());
	}

	@Test
	public void step1WarnsOfPoorNetworkAndGoesOnByTheKtRouteOrNotToTheListOrQuits() {
		// With this secure setting on, Step1 shows a warning dialog, and its negative button opens
		// the system's Wi-Fi IP settings.
		Settings.Secure.putInt(app.getContentResolver(), "wifi_watchdog_poor_network_test_enabled", 1);
		Step1_Activity a = open(Step1_Activity.class);
		press(DialogInterface.BUTTON_NEGATIVE);
		assertEquals("[" + Settings.ACTION_WIFI_IP_SETTINGS + "]", started());

		click(a, R.id.step1_ib_next);
		// With no operator name set, Step1's next button leads to Step2, and Step2's start button
		// leads to Step3.
		click(open(Step2_Activity.class), R.id.step2_ib_start);
		assertEquals("[Step2_Activity, Step3_Activity]", started());
		// With this operator name set, the same button leads to Step2_kt instead.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkOperatorName("olleh");
		click(a, R.id.step1_ib_next);
		assertEquals("[Step2_kt_Activity]", started());
		click(open(Step2_kt_Activity.class), R.id.step2_kt_ib_start);
		// the KT route has the user pick the dongle's AP in the system's Wi-Fi list
		open(Step6_Activity.class, shadowOf(app).getNextStartedActivity());
		// Step6, built with the intent that Step2_kt's start button launched, asks the system to
		// pick a Wi-Fi network.
		assertEquals("[android.net.wifi.PICK_WIFI_NETWORK]", started());

		// save_conf goes straight to the list. Back, followed by the dialog's negative button,
		// finishes Step1 and starts a screen with allfin set to "yes".
		click(a = open(Step1_Activity.class), R.id.step1_ib_save_conf);
		assertEquals("[List_Activity]", started());
		a = open(Step1_Activity.class);
		a.onBackPressed();
		press(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(a.isFinishing());
		assertEquals("yes", shadowOf(app).getNextStartedActivity().getStringExtra("allfin"));
	}

	@Test
	public void step1WarnsOfPoorNetworkAlsoOnAReleaseWithALetter() {
		// The warning still appears when the release string ends in a letter, as 4.4W does.
		ShadowSystemProperties.override("ro.build.version.release", "4.4W");
		Settings.Secure.putInt(app.getContentResolver(), "wifi_watchdog_poor_network_test_enabled", 1);
		open(Step1_Activity.class);
		assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void step3ListsTheDongleApsStrongestFirstRescansAndConfirmsTheTappedOneInStep4() {
		// Levels become the leading digit, with rows strongest first: -50 gives 4, -70 gives 2 and
		// -90 gives 0. After the rescan, -60 gives 3.
		scan(ap("JJak_a", -70, PSK), ap("home", -40, PSK), ap("Jak_b", -50, "[ESS]"), ap("Xenic-SMU1", -90, PSK));
		Activity a = open(Step3_Activity.class);
		// a level digit, then the SSID; only the dongle's code names
		assertEquals("[4Jak_b, 2JJak_a, 0Xenic-SMU1]", items(a));
		scan(ap("JJak_c", -60, PSK));
		click(a, R.id.aplist_imageButton_rescan);
		assertEquals("[3JJak_c]", items(a));

		// Tapping the only row passes its ScanResult to Step4. Step4 shows the SSID and, when
		// 1stconnect is pressed, sends the same AP on as rs_wifi.
		shadowOf((ListView) a.findViewById(R.id.aplist_listView_ssid)).performItemClick(0);
		Intent toStep4 = shadowOf(app).getNextStartedActivity();
		Activity s4 = open(Step4_Activity.class, toStep4);
		assertEquals("JJak_c", text(s4, R.id.step4_tv_text1));
		click(s4, R.id.step4_b_1stconnect);
		assertEquals("JJak_c", ((ScanResult) shadowOf(app).getNextStartedActivity().getParcelableExtra("rs_wifi")).SSID);
		assertTrue(s4.isFinishing());
	}

	@Test
	public void step4NewConnectForgetsTheSavedNetwork() {
		ScanResult dongle = ap("JJak_a", -50, PSK);
		save(dongle, "oldpass1");
		click(withAp(Step4_Activity.class, dongle), R.id.step4_b_newconnect);
		// newconnect removes the saved PSK configuration for this AP, and then Step5 starts.
		assertNull(Wifi.getWifiConfiguration(wifi, dongle, "PSK"));
		assertEquals("[Step5_Activity]", started());
	}

	@Test
	public void step4AndStep5OpenWithoutAnApAndStep4GoesOnToStep9() {
		// Without rs_wifi, 1stconnect leads to Step9, and Step5 shows a "No data in Intent!"
		// toast.
		click(open(Step4_Activity.class), R.id.step4_b_1stconnect);
		assertEquals("[Step9_Activity]", started());
		open(Step5_Activity.class);
		assertTrue(ShadowToast.showedCustomToast("No data in Intent!", R.id.toast_text));
	}

	@Test
	public void step5JoinsASavedNetworkWithoutAPassword() {
		ScanResult dongle = ap("JJak_a", -50, PSK);
		save(dongle, "oldpass1");
		// With a saved configuration, Step5 joins as soon as it opens, so no password is typed and
		// Step6 starts.
		withAp(Step5_Activity.class, dongle);
		assertEquals("\"JJak_a\"", joined());
		assertEquals("[Step6_Activity]", started());
	}

	@Test
	public void step5JoinsAnOpenNetworkThatHasNoSavedConfiguration() {
		withAp(Step5_Activity.class, ap("JJak_open", -50, "[ESS]"));
		assertEquals("\"JJak_open\"", joined());
		assertEquals("[Step6_Activity]", started());
	}

	@Test
	public void step5JoinsANewNetworkWithAPasswordOf8To64CharactersOrTheDefaultAndTheHubKeepsIt() {
		host = new AppHost();
		open(Home_Activity.class);
		// Discards the launches so far, including Home's, so the checks below only count launches
		// made by Step5.
		started();
		ScanResult dongle = ap("JJak_a", -50, PSK);
		Activity a = withAp(Step5_Activity.class, dongle);
		assertEquals("[]", started());
		EditText pw = (EditText) a.findViewById(R.id.step5_et_pw);
		// Lengths 7 and 65 fall outside 8 to 64. Each one gets the length toast, and no network is
		// saved.
		for (String strPW : new String[] { "1234567", new String(new char[65]).replace('\0', 'x') }) {
			ShadowToast.reset();
			pw.setText(strPW);
			click(a, R.id.step5_b_connect);
			assertTrue(ShadowToast.showedCustomToast("password length error (len: 8~64)", R.id.toast_text));
		}
		assertTrue(wifi.getConfiguredNetworks().isEmpty());
		// An empty field means the default password, 12345678, which the saved configuration holds
		// in quotes.
		pw.setText("");
		click(a, R.id.step5_b_connect);
		assertEquals("\"12345678\"", Wifi.getWifiConfiguration(wifi, dongle, "PSK").preSharedKey);
		assertEquals("\"JJak_a\"", joined());
		assertEquals("[Step6_Activity]", started());
		// the last dongle, which the splash rejoins at the next start
		assertEquals("JJak_a", app.getSharedPreferences("Conf", 0).getString("lssid", ""));
	}

	@Test
	public void step6GoesToStep9AfterItsTimeoutUnlessTheUserWentOn() {
		Activity wentOn = open(Step6_Activity.class);
		// After 300 ms, Step6 shows step6_msg2. Pressing next then launches Step7.
		pass(300);
		assertEquals(app.getString(R.string.step6_msg2), text(wentOn, R.id.step6_tv_connected));
		click(wentOn, R.id.step6_ib_next);
		open(Step6_Activity.class);
		// The second Step6 is left alone, and by 17300 ms its timeout has started Step9. The first
		// Step6, where the user went on, starts no Step9.
		pass(17300);
		assertEquals("[Step7_Activity, Step9_Activity]", started());
	}

	@Test
	public void step6ClosedAtOnceOpensNoStep9Later() {
		// Destroyed before any time passes. Even 17600 ms later no Step9 appears, so the pending
		// timeout does not outlive the screen.
		Robolectric.buildActivity(Step6_Activity.class, new Intent(app, Step6_Activity.class)).setup().pause().stop().destroy();
		pass(17600);
		assertEquals("[]", started());
	}

	@Test
	public void step6ShowsConnectedOnceTheHubAnnouncesThePhoneAgainAfterAJoinThoughItsFirst20WentUnheard() throws Exception {
		host = new AppHost();
		open(Home_Activity.class);
		// 25 s of the hub's 1 s ticks with no dongle there
		pass(25000);
		ScanResult dongle = ap("JJak_a", -50, PSK);
		// Saving first lets Step5 join without a password. The dongle starts only after that join.
		save(dongle, "oldpass1");
		withAp(Step5_Activity.class, dongle);
		host.startDongle();
		Activity a = open(Step6_Activity.class);
		// 50 ms of the app's clock a turn: the hub ticks, and the failure timeout is far off
		AppHost.await(5, () -> {
			pass(50);
			return text(a, R.id.step6_tv_connected).equals(app.getString(R.string.step6_msg1));
		});
		// Mode 1 shows the app now has the dongle. Clearing the launches and then passing 17300 ms
		// shows that Step6 opens no Step9 once it has connected.
		assertEquals(1, app.mMode);
		started();
		pass(17300);
		assertEquals("[]", started());
	}

	@Test
	public void step7AndStep8OpenTheListOrTurnTheWizardOff() {
		click(open(Step7_Activity.class), R.id.step7_ib_next);
		Activity a = open(Step8_Activity.class);
		// The off image asks first: the negative button turns the wizard off, and the positive
		// button turns it back on, as the wiz flag shows.
		click(a, R.id.step8_iv_wiz_off);
		press(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(wiz());
		click(a, R.id.step8_iv_wiz_off);
		press(DialogInterface.BUTTON_POSITIVE);
		assertTrue(wiz());
		click(a, R.id.step8_ib_go_pl);
		assertTrue(a.isFinishing());
		// go_pl finishes Step8 and opens the list. The Step8 entry comes from Step7's next button
		// at the start of the test.
		assertEquals("[Step8_Activity, List_Activity]", started());

		// save_conf with the negative answer also turns the wizard off and opens the list.
		click(a = open(Step8_Activity.class), R.id.step8_ib_save_conf);
		press(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(wiz());
		assertEquals("[List_Activity]", started());
	}

	@Test
	public void step8sLabelAsksLikeItsImageAndItsCheckboxAsksOnlyOnce() {
		Activity a = open(Step8_Activity.class);
		// The label opens the same question as the image does.
		click(a, R.id.step8_tv_wiz_off);
		assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
		press(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(wiz());
		click(a, R.id.step8_wiz_on);
		press(DialogInterface.BUTTON_POSITIVE);
		assertTrue(wiz());
		// After the checkbox's positive answer, the newest dialog is no longer showing.
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void step9QuitsThroughHomeAndIgnoresBack() {
		Activity a = open(Step9_Activity.class);
		// Back is ignored. Only close finishes the screen, and it starts Home with allfin set to
		// "yes".
		a.onBackPressed();
		assertFalse(a.isFinishing());
		click(a, R.id.step9_b_close);
		assertTrue(a.isFinishing());
		Intent home = shadowOf(app).getNextStartedActivity();
		assertEquals(Home_Activity.class.getName(), home.getComponent().getClassName());
		assertEquals("yes", home.getStringExtra("allfin"));
	}

	/** Opens the AP list, taps a row and picks an entry of its menu. */
	private Activity apList(int nRow, int nEntry) {
		Activity a = open(ApList_Activity.class);
		shadowOf((ListView) a.findViewById(R.id.aplist_listView_ssid)).performItemClick(nRow);
		// nEntry picks from the row's menu: 0 joins the AP, and 1 forgets it and asks for a
		// password, as the tests below use them.
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, nEntry, 0);
		pass(0);
		return a;
	}

	@Test
	public void apListConnectsOrForgetsThroughItsMenuAndPasswordDialogThenGoesBackToTheList() {
		ScanResult saved = ap("JJak_a", -50, PSK);
		save(saved, "oldpass1");
		scan(saved, ap("Jak_open", -60, "[ESS]"));
		// Entry 0 joins the tapped AP, whether saved or open, and finishes the list.
		assertTrue(apList(0, 0).isFinishing());
		assertEquals("\"JJak_a\"", joined());
		assertTrue(apList(1, 0).isFinishing());
		assertEquals("\"Jak_open\"", joined());

		// Entry 1 removes the saved configuration at once. The password dialog's negative button
		// then saves newpass9 and joins.
		Activity a = apList(0, 1);
		assertNull(Wifi.getWifiConfiguration(wifi, saved, "PSK"));
		((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.aplist_password_editText_New)).setText("newpass9");
		press(DialogInterface.BUTTON_NEGATIVE);
		assertEquals("\"newpass9\"", Wifi.getWifiConfiguration(wifi, saved, "PSK").preSharedKey);
		assertEquals("\"JJak_a\"", joined());
		assertTrue(a.isFinishing());

		// The back image finishes the list.
		click(a = open(ApList_Activity.class), R.id.aplist_iv_back);
		assertTrue(a.isFinishing());
	}

	@Test
	public void apListJoinsWithTheDefaultPasswordWhenItsBoxIsTickedOverTypedText() {
		ScanResult dongle = ap("JJak_a", -50, PSK);
		scan(dongle);
		apList(0, 1);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) d.findViewById(R.id.aplist_password_editText_New)).setText("typedpw9");
		// Ticking the box makes the default 12345678 win over the typed text.
		d.findViewById(R.id.aplist_password_cb).performClick();
		press(DialogInterface.BUTTON_NEGATIVE);
		assertEquals("\"12345678\"", Wifi.getWifiConfiguration(wifi, dongle, "PSK").preSharedKey);
	}

	@Test
	public void apListJoinsTheTappedApThoughAScanReSortsTheListWhileThePasswordIsTyped() {
		scan(ap("JJak_a", -50, PSK), ap("Jak_b", -60, PSK));
		apList(0, 1);
		// The rescan reverses the order, so Jak_b is now row 0. The join still goes to JJak_a, the
		// AP tapped before the rescan.
		scan(ap("Jak_b", -40, PSK), ap("JJak_a", -70, PSK));
		app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
		pass(0);
		((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.aplist_password_editText_New)).setText("newpass9");
		press(DialogInterface.BUTTON_NEGATIVE);
		assertEquals("\"JJak_a\"", joined());
	}

	private Intent awaitStarted() throws Exception {
		// A one-slot array lets the lambda hand out the intent it finds.
		Intent[] started = new Intent[1];
		AppHost.await(5, () -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
		return started[0];
	}

	@Test
	public void theDonglesErrLinesOpenTheErrorScreens() throws Exception {
		host = new AppHost();
		host.startDongle();
		app.SendUDPIP();
		AppHost.await(5, () -> app.mMode == 1);
		// The typed ERR,APCLI,2 line starts an error screen, and the test opens it with that same
		// intent. For this line the screen shows pu_img04.
		host.type("ERR,APCLI,2");
		Intent err = awaitStarted();
		Activity a = open(Err_Apcli_Activity.class, err);
		assertEquals(R.drawable.pu_img04, shadowOf(((ImageView) a.findViewById(R.id.err_apcli_iv_err)).getDrawable()).getCreatedFromResId());
		click(a, R.id.err_apcli_go_iset);
		click(open(Err_Apcli_Activity.class, err), R.id.err_apcli_b_close);
		// go_iset opens the internet settings, and close on a second copy opens the list.
		assertEquals("[Set_Internet_Activity, List_Activity]", started());

		// ERR,POW opens a screen that ignores back and finishes only through close, which starts a
		// screen with allfin set to "yes".
		host.type("ERR,POW");
		a = open(Err_Pow_Activity.class, awaitStarted());
		a.onBackPressed();
		assertFalse(a.isFinishing());
		click(a, R.id.err_pow_b_close);
		assertTrue(a.isFinishing());
		assertEquals("yes", shadowOf(app).getNextStartedActivity().getStringExtra("allfin"));
	}
}
