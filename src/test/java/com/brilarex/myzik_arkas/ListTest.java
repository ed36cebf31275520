/*
 * Exercises List_Activity under Robolectric, using a Lists helper that owns the host, the playlist
 * database and files on external storage. Lists are seeded straight into the playlist table, or
 * made through the screen's own add dialog. Results are read back through small helpers: rows()
 * for the table, names() for a rendered ListView and its footer, started() for the next launched
 * intent and toast() for the app's toasts. Tests that need the dongle call connect() first and
 * then use await(), which moves the main looper's clock forward while polling. tearDown closes the
 * database and the host.
 */
package com.brilarex.myzik_arkas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.ViewAnimator;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowToast;

/** List_Activity, the app's main screen: its lists, their dialogs, its tabs, and the dongle's list. */
@RunWith(RobolectricTestRunner.class)
public class ListTest {
	/**
	 * new Lists(false) stores test_wmode false, so the write-mode button is hidden unless a test
	 * sets the pref again before open().
	 */
	private final Lists lists = new Lists(false);
	private final AppHost host = lists.host;
	private final DatabaseManager db = lists.db;
	private List_Activity la;

	@After
	public void tearDown() throws Exception {
		lists.close();
	}

	/**
	 * Writes only the playlist row. Unlike Lists.make, it creates no media store playlist, folder
	 * or member table.
	 */
	private void addList(int nType, String strName, String strContents) {
		ContentValues v = new ContentValues();
		v.put("type", nType);
		v.put("list_name", strName);
		v.put("activate", 0);
		v.put("contents", strContents);
		db.onInsert("playlist", v);
	}

	/** The rows of table playlist as name:type:activate, by idx. */
	private String rows() {
		List<String> l = new ArrayList<>();
		// ORDER BY idx shows insertion order. Rows added before open() come ahead of the fixed
		// lists the screen inserts when it opens, and rows added after come behind them.
		try (Cursor c = db.onSelect("SELECT list_name, type, activate FROM playlist ORDER BY idx")) {
			while (c.moveToNext()) l.add(c.getString(0) + ":" + c.getInt(1) + ":" + c.getInt(2));
		}
		return l.toString();
	}

	private List_Activity open(Intent intent) throws Exception {
		return la = (List_Activity) host.open(intent);
	}

	private List_Activity open() throws Exception {
		return open(new Intent(host.app, List_Activity.class));
	}

	/** Connects the dongle stand-in through the hub, which relays "set" to SetActive. */
	private void connect() throws Exception {
		host.open(new Intent(host.app, Home_Activity.class));
		host.startDongle();
		host.app.SendUDPIP();
		// Home_Activity is opened before the dongle starts, and the helper waits until the app's
		// mMode reaches 1.
		AppHost.await(5, () -> host.app.mMode == 1);
	}

	/** Runs the main looper and its clock until the condition holds (the screen posts with delays). */
	private static void await(Callable<Boolean> condition) throws Exception {
		AppHost.await(5, () -> {
			// Each poll moves the main looper forward 100 ms, so delayed posts come due before the
			// condition is checked again.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return condition.call();
		});
	}

	private View row(int nList, int nPos) {
		ListView lv = (ListView) la.findViewById(nList);
		// With a null convertView, the row is built again from the adapter's data. rename() relies
		// on this and fetches the row a second time to see the edit box the long press revealed.
		return lv.getAdapter().getView(nPos, null, lv);
	}

	private String names(int nList) {
		ListView lv = (ListView) la.findViewById(nList);
		List<String> l = new ArrayList<>();
		// Every row but the last holds a list name button. The last row is the footer TextView
		// with the count, for example "Total 7 lists".
		for (int i = 0; i < lv.getCount() - 1; i++) l.add(((Button) row(nList, i).findViewById(R.id.list_item_button_Name)).getText().toString());
		return l + " " + ((TextView) row(nList, lv.getCount() - 1)).getText();
	}

	/** Fills the add dialog of the button: the type's radio button (0: as it is) and the name; then OK. */
	private void add(int nButton, int nRadio, String strName) {
		la.findViewById(nButton).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// nRadio 0 keeps the dialog's default type, which for the list button gives type 1 (see
		// aListOfEachTypeIsMadeAndOpensItsAddScreen).
		if (nRadio != 0) ((RadioButton) d.findViewById(nRadio)).setChecked(true);
		((EditText) d.findViewById(nButton == R.id.list_imageButton_Add ? R.id.add_splaylist_editText_ListName
				: R.id.wadd_splaylist_editText_ListName)).setText(strName);
		// In these dialogs the negative button is the one that confirms.
		d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		AppHost.idle();
	}

	private Intent started() {
		return shadowOf(host.app).getNextStartedActivity();
	}

	private static String toast() {
		// The app's own toasts use a custom view, so their text is read from toast_text. The plain
		// shared-text toast is read with getTextOfLatestToast instead.
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText().toString();
	}

	private static int tag(View tab) {
		// A tab's tag holds the resource id of its current icon, so icons are compared as ints.
		return (Integer) tab.getTag();
	}

	@Test
	public void listsShowTheFixedListsThenTheUsersListsByTypeAndTheWriteListsOnTheSecondPage() throws Exception {
		addList(1, "Road", "PL_7");
		addList(1, "Home", "PL_8");
		addList(3, "Trip", "V_1");
		addList(4, "Docs", "F_1");
		addList(5, "Inbox", "F_2");
		host.app.getSharedPreferences("Conf", 0).edit().putBoolean("test_wmode", true).commit();
		open();
		// Newest songs comes first, then the type-1 lists by name (Home before Road, though Road
		// was inserted first). Newest photos, Newest videos and then types 3 and 4 follow. Inbox,
		// type 5, is left for the second page, and the footer counts 7.
		assertEquals("[Newest songs, Home, Road, Newest photos, Newest videos, Trip, Docs] Total 7 lists", names(R.id.list_listView_Playlist));

		// With test_wmode true the button is shown, and clicking it flips the ViewAnimator to
		// child 1.
		la.findViewById(R.id.list_imageButton_writemode).performClick();
		assertEquals(1, ((ViewAnimator) la.findViewById(R.id.viewFlipper)).getDisplayedChild());
		assertEquals("[Inbox] Total 1 folders", names(R.id.wlist_listView_Playlist));
		la.findViewById(R.id.wlist_imageButton_plmode).performClick();
		assertEquals(0, ((ViewAnimator) la.findViewById(R.id.viewFlipper)).getDisplayedChild());
	}

	@Test
	public void aListOfEachTypeIsMadeAndOpensItsAddScreen() throws Exception {
		open();
		assertEquals(View.GONE, la.findViewById(R.id.list_imageButton_writemode).getVisibility());
		add(R.id.list_imageButton_Add, 0, "Road");
		Intent i = started();
		assertEquals(Add_Audio_Activity.class.getName(), i.getComponent().getClassName());
		try (Cursor c = host.app.getContentResolver().query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, null, "name='Road'", null, null)) {
			assertTrue(c.moveToFirst());
			// table_name is "PL_" followed by the id of the media store playlist named Road, so
			// adding a music list also creates that playlist.
			assertEquals("PL_" + c.getLong(c.getColumnIndex("_id")), i.getStringExtra("table_name"));
		}
		assertEquals("Road", i.getStringExtra("list_name"));
		assertEquals(1, i.getIntExtra("type", 0));

		int[] radios = { R.id.r_pl_type1, R.id.r_pl_type2, R.id.r_pl_type3 };
		Class<?>[] screens = { View_Image_Activity2.class, Add_Video_Activity.class, Add_File_Activity.class };
		String[] keys = { "P_", "V_", "F_" };
		// Radios type1 to type3 give types 2 to 4, and each opens its own add screen with its own
		// table prefix.
		for (int n = 0; n < 3; n++) {
			add(R.id.list_imageButton_Add, radios[n], "Trip");
			i = started();
			assertEquals(screens[n].getName(), i.getComponent().getClassName());
			assertEquals(n + 2, i.getIntExtra("type", 0));
			assertTrue(i.getStringExtra("table_name").startsWith(keys[n]));
		}
		// The fixed lists were inserted when the screen opened, so they come before Road by idx.
		// The three Trips can coexist because names only clash within one type.
		assertEquals("[Newest songs:1:0, Newest photos:2:0, Newest videos:3:0, Road:1:0, Trip:2:0, Trip:3:0, Trip:4:0]", rows());
	}

	@Test
	public void aWriteFolderIsMadeWithItsFolder() throws Exception {
		open();
		add(R.id.wlist_imageButton_Add, 0, "Inbox");
		// A write list creates MyzikArkas/<name>/NoScan/.nomedia and opens no add screen.
		assertTrue(new File(Environment.getExternalStorageDirectory(), "MyzikArkas/Inbox/NoScan/.nomedia").exists());
		assertTrue(rows().endsWith("Inbox:5:0]"));
		assertEquals("[Inbox] Total 1 folders", names(R.id.wlist_listView_Playlist));
		assertNull(started());
	}

	@Test
	public void namesAreUniquePerTypeAndAnEmptyNameIsRefused() throws Exception {
		addList(1, "Road", "PL_7");
		addList(5, "Inbox", "F_2");
		open();
		String strRows = rows();
		// An empty name adds nothing. Road and the fixed Newest photos clash among type-1 names
		// and toast, and Inbox clashes among write lists. Afterwards the rows are unchanged and
		// nothing has started.
		add(R.id.list_imageButton_Add, 0, "");
		add(R.id.list_imageButton_Add, 0, "Road");
		assertEquals("That name is already used.", toast());
		add(R.id.list_imageButton_Add, 0, "Newest photos");
		assertEquals("That name is already used.", toast());
		add(R.id.wlist_imageButton_Add, 0, "Inbox");
		assertEquals(strRows, rows());
		assertNull(started());

		// After a reset, Road as type 2 and as type 5 is accepted with no toast at all.
		ShadowToast.reset();
		add(R.id.list_imageButton_Add, R.id.r_pl_type1, "Road");
		add(R.id.wlist_imageButton_Add, 0, "Road");
		assertEquals(0, ShadowToast.shownToastCount());
		assertTrue(rows().endsWith("Road:2:0, Road:5:0]"));
	}

	@Test
	public void aLongPressRenamesAListButNotAFixedOne() throws Exception {
		// A real media store playlist backs Road, so the rename can be checked there too.
		Uri uri = host.app.getContentResolver().insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, values("name", "Road"));
		addList(1, "Road", "PL_" + uri.getLastPathSegment());
		addList(5, "Inbox", "F_2");
		File folder = new File(Environment.getExternalStorageDirectory(), "MyzikArkas/Inbox");
		folder.mkdirs();
		open();
		// Row 0 is the fixed Newest songs: a long press leaves its edit box hidden.
		row(R.id.list_listView_Playlist, 0).findViewById(R.id.list_item_button_Name).performLongClick();
		assertEquals(View.GONE, row(R.id.list_listView_Playlist, 0).findViewById(R.id.list_item_ed_Name).getVisibility());
		// Row 1 is Road, since Newest songs sorts ahead of it.
		rename(R.id.list_listView_Playlist, 1, "Drive");
		rename(R.id.wlist_listView_Playlist, 0, "Outbox");
		// Drive and Outbox stay ahead of the Newest rows because they were inserted before open().
		assertEquals("[Drive:1:0, Outbox:5:0, Newest songs:1:0, Newest photos:2:0, Newest videos:3:0]", rows());
		try (Cursor c = host.app.getContentResolver().query(uri, null, null, null, null)) {
			assertTrue(c.moveToFirst());
			assertEquals("Drive", c.getString(c.getColumnIndex("name")));
		}
		assertTrue(new File(folder.getParent(), "Outbox").isDirectory());
	}

	@Test
	public void aWriteListKeepsItsNameWhenItsFolderCannotTakeTheNewName() throws Exception {
		addList(5, "Inbox", "F_2");
		new File(Environment.getExternalStorageDirectory(), "MyzikArkas/Inbox").mkdirs();
		// An Outbox folder already holding a file is in place. Renaming Inbox to Outbox leaves
		// both the row and the shown list at Inbox.
		lists.file("MyzikArkas/Outbox/NoScan/x.txt", "x");
		open();
		rename(R.id.wlist_listView_Playlist, 0, "Outbox");
		assertEquals("[Inbox:5:0, Newest songs:1:0, Newest photos:2:0, Newest videos:3:0]", rows());
		assertEquals("[Inbox] Total 1 folders", names(R.id.wlist_listView_Playlist));
	}

	private static ContentValues values(String strKey, String strValue) {
		ContentValues v = new ContentValues();
		v.put(strKey, strValue);
		return v;
	}

	private void rename(int nList, int nPos, String strName) {
		row(nList, nPos).findViewById(R.id.list_item_button_Name).performLongClick();
		EditText ed = (EditText) row(nList, nPos).findViewById(R.id.list_item_ed_Name);
		assertEquals(View.VISIBLE, ed.getVisibility());
		ed.setText(strName);
		// Pressing Enter in the edit box commits the new name.
		ed.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
	}

	@Test
	public void tappingAListOpensItsViewScreen() throws Exception {
		addList(1, "Road", "PL_7");
		open();
		// Position 1 is Road, right after the fixed Newest songs.
		row(R.id.list_listView_Playlist, 1).findViewById(R.id.list_item_button_Name).performClick();
		Intent i = started();
		assertEquals(View_Audio_Activity.class.getName(), i.getComponent().getClassName());
		assertEquals(1, i.getIntExtra("type", 0));
		assertEquals("Road", i.getStringExtra("list_name"));
		assertEquals("PL_7", i.getStringExtra("table_name"));
	}

	private void check(int nPos) {
		// Clicks the checkbox on a newly built row. The screen answers with a confirm dialog,
		// which answer() then closes.
		row(R.id.list_listView_Playlist, nPos).findViewById(R.id.list_item_checkBox_Checkbox).performClick();
	}

	private void answer(int nButton) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(nButton).performClick();
		AppHost.idle();
	}

	@Test
	public void aMusicListGoesToTheDongleWithTheSongsAddedToItInPlayOrderAndUncheckingItClearsIt() throws Exception {
		// files that exist: the member table keeps only those
		String music = lists.file("Music/a.mp3", "").getParent() + "/";
		lists.song("Apple", "X", "Y", music + "a.mp3", 3, 1);
		lists.song("Banana", "Z", "W", lists.file("Music/b.mp3", "").getPath(), 4, 1);
		connect();
		open();
		// The list screen is the last controller opened. It is paused while the add screen runs
		// and resumed afterwards.
		ActivityController<?> hub = host.screens.get(host.screens.size() - 1);
		add(R.id.list_imageButton_Add, 0, "Road");
		hub.pause();
		ListView lv = (ListView) host.open(started()).findViewById(R.id.add_audio_listView_Addlist);
		// Row 1 is added before row 0, and the ITEM lines below come out in that order, b.mp3 then
		// a.mp3.
		Lists.click(lv, 1, R.id.add_item_button_Add);
		Lists.click(lv, 0, R.id.add_item_button_Add);
		hub.resume();
		check(1);
		assertEquals("Send the list Road to the dongle? The dongle plays from it.",
				((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message)).getText().toString());
		// Confirming marks Road active (activate 1) and starts sending it to the dongle.
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertEquals("[Newest songs:1:0, Newest photos:2:0, Newest videos:3:0, Road:1:1]", rows());
		AppHost.await(5, () -> host.dongleLog.contains("active list 1PL_1, 2 items"));
		List<String> items = new ArrayList<>(host.dongleLog);
		// Only the ITEM lines the dongle received are kept, so the check ignores other traffic.
		items.removeIf(line -> !line.startsWith("< ITEM,"));
		assertEquals("[< ITEM,b.mp3,Z,W,2,audio/mpeg,Banana," + music + "b.mp3,4, < ITEM,a.mp3,X,Y,1,audio/mpeg,Apple," + music + "a.mp3,3]",
				items.toString());

		// Row 2 is Newest photos. Answering with the positive button declines, so Road stays
		// checked and photos stays unchecked.
		check(2);
		answer(DialogInterface.BUTTON_POSITIVE);
		assertTrue(((CheckBox) row(R.id.list_listView_Playlist, 1).findViewById(R.id.list_item_checkBox_Checkbox)).isChecked());
		assertFalse(((CheckBox) row(R.id.list_listView_Playlist, 2).findViewById(R.id.list_item_checkBox_Checkbox)).isChecked());
		// Unchecking the active list clears its activate flag with no dialog answered.
		check(1);
		assertEquals("[Newest songs:1:0, Newest photos:2:0, Newest videos:3:0, Road:1:0]", rows());
	}

	@Test
	public void aPlaylistAlreadyOnThePhoneShowsInTheHubWithItsSongs() throws Exception {
		String pl = "PL_" + host.app.getContentResolver().insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, values("name", "Drive")).getLastPathSegment();
		lists.add(pl, lists.song("Apple", "X", "Y", lists.file("a.mp3", "").getPath(), 3, 1));
		open();
		assertEquals("[Newest songs, Drive, Newest photos, Newest videos] Total 4 lists", names(R.id.list_listView_Playlist));
		// lists.rows reads the database table named after the playlist, so opening the screen
		// copied the phone playlist's song into it.
		assertEquals(List.of("a.mp3"), lists.rows(pl, "display_name"));
	}

	@Test
	public void activatingAListDeactivatesTheOthers() throws Exception {
		addList(1, "Road", "PL_7");
		open();
		check(0);
		answer(DialogInterface.BUTTON_NEGATIVE);
		check(1);
		answer(DialogInterface.BUTTON_NEGATIVE);
		// Activating Road after Newest songs leaves Road as the only row with activate 1.
		assertEquals("[Road:1:1, Newest songs:1:0, Newest photos:2:0, Newest videos:3:0]", rows());
	}

	@Test
	public void theTabsOpenTheirScreens() throws Exception {
		open();
		int[] tabs = { R.id.tab1, R.id.tab2, R.id.tab3, R.id.tab4 };
		Class<?>[] screens = { ApList_Activity.class, Set_Internet_Activity.class, Set_Activity.class, Help_Activity.class };
		for (int n = 0; n < 4; n++) {
			la.findViewById(tabs[n]).performClick();
			assertEquals(screens[n].getName(), started().getComponent().getClassName());
		}
	}

	@Test
	public void theTabIconsFollowTheDongleAndANewListScreenShowsThemAgain() throws Exception {
		connect();
		open();
		TabItem tab1 = (TabItem) la.findViewById(R.id.tab1), tab2 = (TabItem) la.findViewById(R.id.tab2), tab3 = (TabItem) la.findViewById(R.id.tab3);
		assertEquals(R.drawable.menu01_over, tag(tab1));
		// Right after connecting, tab3's icon becomes an AnimationDrawable that is running.
		await(() -> tab3.GetImg() instanceof AnimationDrawable);
		assertTrue(((AnimationDrawable) tab3.GetImg()).isRunning());
		// Turning tethering on switches tab1 to the animated wifi icon.
		host.app.SetTETHER(true, "WPA2", "phone_ap", "secret");
		await(() -> tag(tab1) == R.drawable.ani_wifi_mini && tab1.GetImg() instanceof AnimationDrawable);
		// An INFO line reporting APCLI and ENTER with the tether SSID puts tab2 on its highlighted
		// icon and tab1 back on menu01_over.
		host.type("INFO,v1.0.2,00:11:22:33:44:55,1,APCLI,myzik_dongle,1,phone,ENTER,WPA2,phone_ap,MZ-100");
		await(() -> shadowOf(tab2.GetImg()).getCreatedFromResId() == R.drawable.menu02_over && tag(tab1) == R.drawable.menu01_over);
		// A list screen opened now starts with the current icons rather than the defaults.
		open();
		assertEquals(R.drawable.menu01_over, tag(la.findViewById(R.id.tab1)));
		assertEquals(R.drawable.menu02_over, tag(la.findViewById(R.id.tab2)));

		// Stopping the dongle returns all three tabs to their plain icons, on the old screen and
		// on a newly opened one.
		host.stopDongle();
		await(() -> tag(tab1) == R.drawable.menu01 && tag(tab2) == R.drawable.menu02 && tag(tab3) == R.drawable.menu03);
		open();
		assertEquals(R.drawable.menu01, tag(la.findViewById(R.id.tab1)));
		assertEquals(R.drawable.menu02, tag(la.findViewById(R.id.tab2)));
		assertEquals(R.drawable.menu03, tag(la.findViewById(R.id.tab3)));
	}

	@Test
	public void tab3AnimatesOnlyWhileTheDongleFirmwareIsOlderThanTheBundledOne() throws Exception {
		connect();
		open();
		View tab3 = la.findViewById(R.id.tab3);
		// the bundled firmware is 1.0.3: the odd ones here are older
		String[] versions = { "v1.0.3", "v0.9.9", "v1.1.0", "v1.0.2", "v1.0.10", "v0.99.99", "v2.0.0" };
		for (int n = 0; n < versions.length; n++) {
			String strVer = versions[n];
			int nTag = n % 2 == 0 ? R.drawable.menu03 : R.drawable.ani_menu03;
			host.type("INFO," + strVer + ",00:11:22:33:44:55,1,APONLY,myzik_dongle,1,phone,EXIT,WPA2,,MZ-100");
			// Waiting on the version and the tag together keeps the previous iteration's tag from
			// passing the check.
			await(() -> host.app.GetFVer().equals(strVer) && tag(tab3) == nTag);
		}
	}

	@Test
	public void backAsksAndYesQuitsThroughTheHub() throws Exception {
		open();
		la.onBackPressed();
		assertEquals("Quit the app?", ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message)).getText().toString());
		// The negative button is the yes answer. It starts Home_Activity with allfin "yes" and
		// finishes the list screen.
		answer(DialogInterface.BUTTON_NEGATIVE);
		Intent i = started();
		assertEquals(Home_Activity.class.getName(), i.getComponent().getClassName());
		assertEquals("yes", i.getStringExtra("allfin"));
		assertTrue(la.isFinishing());
	}

	@Test
	public void theListOpensOnAReleaseWithALetter() throws Exception {
		// A release string with a letter in it must still let the screen open.
		ShadowSystemProperties.override("ro.build.version.release", "4.4W");
		assertNotNull(open());
	}

	@Test
	public void sharedTextIsShown() throws Exception {
		open(new Intent(Intent.ACTION_SEND).setClass(host.app, List_Activity.class).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "hello"));
		assertEquals("hello", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theListsReloadAfterAMediaScan() throws Exception {
		open();
		// A row added after the screen opened shows only once the "mscan_fin" broadcast makes the
		// screen reload its lists.
		addList(4, "Docs", "F_1");
		host.app.sendBroadcast(new Intent("cling.android.Router").putExtra("enus", "mscan_fin"));
		AppHost.idle();
		assertEquals("[Newest songs, Newest photos, Newest videos, Docs] Total 4 lists", names(R.id.list_listView_Playlist));
	}
}
