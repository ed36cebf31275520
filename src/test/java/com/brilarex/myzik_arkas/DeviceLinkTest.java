package com.brilarex.myzik_arkas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Field;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** The device link through MzServerApp's own calls, with the dongle stand-in as the device. */
@RunWith(RobolectricTestRunner.class)
public class DeviceLinkTest {
	private final MzServerApp app = (MzServerApp) RuntimeEnvironment.getApplication();
	private final List<String> events = new ArrayList<>();
	/**
	 * Set by connect or by a test itself; tearDown closes it only when it was set.
	 */
	private AppHost host;

	/** Collects the commands sent to the router ("enus") into events. */
	private void listen() {
		app.registerReceiver(new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				events.add(intent.getStringExtra("enus"));
			}
		}, new IntentFilter("cling.android.Router"), Context.RECEIVER_NOT_EXPORTED);
	}

	private void connect(boolean bWriteMode) throws Exception {
		// The write mode goes into the Conf preferences under test_wmode before the host is built;
		// with false, FILE_WRITE data is skipped and nothing is written.
		app.getSharedPreferences("Conf", 0).edit().putBoolean("test_wmode", bWriteMode).commit();
		listen();
		host = new AppHost();
		host.startDongle();
		// The wait below ends once mMode is 1 and getInfo has been broadcast.
		app.SendUDPIP();
		AppHost.await(5, () -> app.mMode == 1 && events.contains("getInfo"));
	}

	/** Runs a command and waits for the INFO that answers it. */
	private void command(Runnable r) throws Exception {
		// Cleared first, so a getInfo left from an earlier step cannot end the wait at once.
		events.clear();
		r.run();
		AppHost.await(5, () -> events.contains("getInfo"));
	}

	/** The phone's Wi-Fi address is 192.168.0.5. */
	private void setWifiAddress() {
		DhcpInfo dhcp = new DhcpInfo();
		// Stored low byte first: 0xc0 is 192, 0xa8 is 168, 0x00 is 0 and 0x05 is 5.
		dhcp.ipAddress = 0x0500a8c0;
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);
	}

	@After
	public void tearDown() throws Exception {
		if (host != null) host.close();
	}

	@Test
	public void dongleFoundByUdpReportsItsStateFollowsModeAndTetherAndItsLossIsBroadcast() throws Exception {
		setWifiAddress();
		connect(false);
		assertEquals("v1.0.2", app.GetFVer());
		assertEquals("myzik_dongle", app.GetApSSID());
		assertEquals("APONLY", app.GetApMode());
		AppHost.await(5, () -> events.containsAll(Arrays.asList("getInfo", "icon_act", "icon_aponly", "cmd_tether")));
		// GetValue(20) returns the address that setWifiAddress gave the Wi-Fi manager.
		assertEquals("192.168.0.5", app.mIBService.GetValue(20));

		command(() -> app.SetMode(2));
		// mMode changes to 2 as soon as the command's INFO is back, and the app then broadcasts
		// icon_deact.
		assertEquals(2, app.mMode);
		AppHost.await(5, () -> events.contains("icon_deact"));
		command(() -> app.SetTETHER(true, "WPA2", "phone_ap", "secret"));
		// The tether info joins state, security and SSID with slashes; the password is not part of
		// it.
		assertEquals("ENTER/WPA2/phone_ap", app.GetTModeInfo());
		AppHost.await(5, () -> events.contains("cmd_tether"));

		host.stopDongle();
		AppHost.await(5, () -> events.contains("tcp_dc") && events.contains("icon_disconn"));
		assertEquals(0, app.mMode);
	}

	@Test
	public void settingsCommandsChangeTheDongleOnlyWithTheRightPasswords() throws Exception {
		connect(false);
		// The second field is checked against the dongle's current password: a wrong one leaves
		// the AP name as it was, the right one changes it to new_ap, with the third field as the
		// new password.
		command(() -> app.SetTCPNewAPInfo("new_ap,wrong,pw2"));
		assertEquals("myzik_dongle", app.GetApSSID());
		command(() -> app.SetTCPNewAPInfo("new_ap,12345678,pw2"));
		assertEquals("new_ap", app.GetApSSID());
		// Only the second reset code is taken, and it brings back the first AP name.
		command(() -> app.SetFReset("1234"));
		assertEquals("new_ap", app.GetApSSID());
		command(() -> app.SetFReset("0000"));
		assertEquals("myzik_dongle", app.GetApSSID());

		// The file's first line is the version, which the app then reports with a leading v.
		File fw = File.createTempFile("upgrade", null);
		Files.write(fw.toPath(), "1.0.3\nfirmware".getBytes());
		command(() -> app.SetUpgrade(fw.getPath()));
		assertEquals("v1.0.3", app.GetFVer());

		command(() -> app.Set_ApList("ADD,home,pw1"));
		command(() -> app.Set_ApList("ADD,office,pw2"));
		command(() -> app.Set_ApList("DEL,home"));
		// Req_ApList leads the app to write the dongle's AP list into the aplist table, which
		// apList reads; after adding two and deleting home, only office is left.
		app.Req_ApList();
		AppHost.await(5, () -> apList().equals("[office]"));
	}

	private String apList() {
		SQLiteDatabase db = app.openOrCreateDatabase("mediadongle.sqlite", 0, null);
		List<String> l = new ArrayList<>();
		// Until the app has written the list the query fails on the missing table and gives an
		// empty list, so the await keeps polling.
		try (Cursor c = db.rawQuery("SELECT apssid FROM aplist ORDER BY idx", null)) {
			while (c.moveToNext()) l.add(c.getString(0));
		} catch (RuntimeException e) {
			// not written yet
		}
		db.close();
		return l.toString();
	}

	@Test
	public void anOpenDongleTakesANewPasswordSentWithAnEmptyOldOne() throws Exception {
		connect(false);
		command(() -> app.SetTCPNewAPInfo("open_ap,12345678,"));
		command(() -> app.SetTCPNewAPInfo("new_ap,,pw2"));
		assertEquals("new_ap", app.GetApSSID());
		assertTrue(host.dongleLog.contains("< APINFO,new_ap,,pw2"));
	}

	/** Makes the active music list PL_7 with one song of the given size and gives the song's path. */
	private String activeSong(long nSize) throws Exception {
		// The tables are made by plain SQL in the app's database file before connect; the song
		// file exists, so the item has a real file behind it.
		File song = File.createTempFile("song", ".mp3");
		SQLiteDatabase db = app.openOrCreateDatabase("mediadongle.sqlite", 0, null);
		db.execSQL("CREATE TABLE playlist (idx INTEGER PRIMARY KEY AUTOINCREMENT, type INTEGER, list_name TEXT, activate INTEGER, contents TEXT)");
		db.execSQL("CREATE TABLE PL_7 (idx INTEGER PRIMARY KEY AUTOINCREMENT, number INTEGER, display_name TEXT,"
				+ " info1 TEXT, info2 TEXT, info3 TEXT, info4 TEXT, info5 TEXT, path TEXT, size INTEGER)");
		db.execSQL("INSERT INTO playlist (type, list_name, activate, contents) VALUES (1, 'Road', 1, 'PL_7')");
		db.execSQL("INSERT INTO PL_7 (number, display_name, info1, info2, info3, info4, info5, path, size)"
				+ " VALUES (1, 'Song', 'a', 'b', 'c', 'd', 'e', ?, ?)", new Object[] {song.getPath(), nSize});
		db.close();
		return song.getPath();
	}

	@Test
	public void setActiveSendsTheActivatedList() throws Exception {
		String strSong = activeSong(5);
		connect(false);
		app.SetActive();
		// ACTIVE carries the list's info and its item count; ITEM carries display_name, info1 to
		// info5, path and size.
		AppHost.await(5, () -> host.dongleLog.containsAll(
				Arrays.asList("< ACTIVE,1PL_7,1", "< ITEM,Song,a,b,c,d,e," + strSong + ",5")));
	}

	@Test
	public void setActiveSendsASongOver2GBWithItsFullSize() throws Exception {
		// 3000000000 is above the largest int, 2147483647; the check below needs it to arrive
		// whole.
		String strSong = activeSong(3000000000L);
		connect(false);
		app.SetActive();
		AppHost.await(5, () -> host.dongleLog.contains("active list 1PL_7, 1 items"));
		List<String> items = new ArrayList<>(host.dongleLog);
		// Only ITEM lines are kept, so the list must hold exactly one, carrying the full size.
		items.removeIf(line -> !line.startsWith("< ITEM,"));
		assertEquals(Arrays.asList("< ITEM,Song,a,b,c,d,e," + strSong + ",3000000000"), items);
	}

	@Test
	public void aWifiConnectWhileOnMobileDataStillTellsTheRouterWifiOn() throws Exception {
		listen();
		host = new AppHost();
		// With the hub screen open and no Wi-Fi network set, a connectivity broadcast yields
		// wifi_off.
		host.open(new Intent(app, Home_Activity.class));
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		AppHost.await(5, () -> events.contains("wifi_off"));
		// mobile data stays connected, as on API 21 and later
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// The second broadcast, now with Wi-Fi connected, must yield wifi_on.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		AppHost.await(5, () -> events.contains("wifi_on"));
	}

	@Test
	public void noticesAreBroadcastAndInWriteModeFilesAreWrittenAndDeleted() throws Exception {
		connect(true);
		// type adds a final newline, so the six bytes are "hello" plus that newline, which is what
		// the file must hold.
		host.type("NF,FILE_WRITE,w1,a.txt,6\nhello");
		// Each notice is broadcast as NF joined straight to the rest of its line.
		AppHost.await(5, () -> events.contains("NFFILE_WRITE,w1,a.txt,6"));
		// The file lands under MyzikArkas on external storage, in the folder named by the notice's
		// second field and its NoScan subfolder.
		File f = new File(Environment.getExternalStorageDirectory(), "MyzikArkas/w1/NoScan/a.txt");
		assertEquals("hello\n", new String(Files.readAllBytes(f.toPath())));
		host.type("NF,FILE_DEL,w1,a.txt");
		AppHost.await(5, () -> events.contains("NFFILE_DEL,w1,a.txt"));
		assertFalse(f.exists());

		// An APCLI error starts Err_Apcli_Activity with the error's number as err_apcli.
		host.type("ERR,APCLI,2");
		AppHost.await(5, () -> shadowOf(app).peekNextStartedActivity() != null);
		Intent i = shadowOf(app).getNextStartedActivity();
		assertEquals("com.brilarex.myzik_arkas.Err_Apcli_Activity", i.getComponent().getClassName());
		assertEquals(2, i.getIntExtra("err_apcli", 0));
	}

	@Test
	public void theHubShowsEachNoticeWithItsCommandAsTheTitle() throws Exception {
		connect(false);
		host.open(new Intent(app, Home_Activity.class));
		// The hub's toast shows the notice's command as its title and the rest of the line as its
		// text.
		host.type("NF,PLAY,song1.mp3,a,b");
		AppHost.await(5, () -> ShadowToast.getLatestToast() != null);
		View v = ShadowToast.getLatestToast().getView();
		assertEquals("PLAY", ((TextView) v.findViewById(R.id.nft_tv01)).getText().toString());
		assertEquals("song1.mp3,a,b", ((TextView) v.findViewById(R.id.nft_tv02)).getText().toString());
	}

	@Test
	public void outOfWriteModeAFileIsSkippedAndTheNextNoticeStillArrives() throws Exception {
		connect(false);
		// Out of write mode the six data bytes after FILE_WRITE are passed over, so the SCAN line
		// after them still arrives as a notice while FILE_WRITE itself is never broadcast.
		host.type("NF,FILE_WRITE,w1,a.txt,6\nhello\nNF,SCAN,x,y,z");
		AppHost.await(5, () -> events.contains("NFSCAN,x,y,z"));
		assertFalse(events.contains("NFFILE_WRITE,w1,a.txt,6"));
		assertFalse(new File(Environment.getExternalStorageDirectory(), "MyzikArkas/w1/NoScan/a.txt").exists());
	}

	@Test
	public void udpReceiverOutlivesADatagramWhileNoListenerIsAttached() throws Exception {
		setWifiAddress();
		host = new AppHost();
		// The receiver's socket is private, so its port is read by reflection.
		Field f = UDPBroadcast.class.getDeclaredField("fMulticastSocket");
		f.setAccessible(true);
		int nPort = ((DatagramSocket) f.get(host.udp)).getLocalPort();
		List<String> got = Collections.synchronizedList(new ArrayList<String>());
		try (DatagramSocket s = new DatagramSocket()) {
			// This datagram comes while no listener is attached; only the second one, sent after
			// attachListener, must reach the listener.
			s.send(new DatagramPacket(new byte[] {'1'}, 1, InetAddress.getLoopbackAddress(), nPort));
			Thread.sleep(200);
			host.udp.attachListener(got::add);
			s.send(new DatagramPacket(new byte[] {'2'}, 1, InetAddress.getLoopbackAddress(), nPort));
			AppHost.await(5, () -> got.contains("2"));
		}
	}
}
