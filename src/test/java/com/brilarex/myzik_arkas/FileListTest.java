/*
 * Drives the file list screens through AppHost: Add_File_Activity browses a folder under lists.ext
 * and adds files as rows, Edit_File_Activity reorders and removes rows, and View_File_Activity
 * opens a file, empties the list or deletes it. Each test starts from the type 4 list Docs, whose
 * table the field table names; rows come from the add screen, from a file picked in another app,
 * or straight from row. Results are read back through lists.rows and lists.db.onCount.
 */
package com.brilarex.myzik_arkas;

import static com.brilarex.myzik_arkas.Lists.click;
import static com.brilarex.myzik_arkas.Lists.intent;
import static com.brilarex.myzik_arkas.Lists.names;
import static com.brilarex.myzik_arkas.Lists.text;
import static com.brilarex.myzik_arkas.Lists.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.widget.ListView;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** File lists (type 4): files kept as rows of the list's table. */
@RunWith(RobolectricTestRunner.class)
public class FileListTest {
	private final Lists lists = new Lists(false);
	/**
	 * Every screen is opened with the list's type, name and this table name.
	 */
	private final String table = lists.make(4, "Docs");

	@After
	public void tearDown() throws Exception {
		lists.close();
	}

	/** Add_File_Activity on a folder of the test's storage (it stands for the phone's /storage). */
	private ListView addScreen(String strPath) throws Exception {
		// The folder holds a.txt of 5 bytes, b.pdf of 3 bytes and an empty Sub folder; opened on
		// Docs, the screen lists Sub, the list_msg5 entry, a.txt and b.pdf at positions 0 to 3.
		lists.file("Docs/a.txt", "hello");
		lists.file("Docs/b.pdf", "pdf");
		new File(lists.ext, "Docs/Sub").mkdirs();
		Activity a = lists.host.open(intent(Add_File_Activity.class, 4, "Docs", table).putExtra("e_path", strPath));
		return (ListView) a.findViewById(R.id.add_file_listView_Addlist);
	}

	/** Picks the uri in Dropbox from the add screen's cloud button. */
	private Activity pickInDropbox(Uri uri) throws Exception {
		PackageInfo dropbox = new PackageInfo();
		dropbox.packageName = "com.dropbox.android";
		dropbox.versionName = "1";
		dropbox.applicationInfo = new ApplicationInfo();
		dropbox.applicationInfo.packageName = dropbox.packageName;
		// The package is installed before the screen opens; the cloud button then starts an
		// ACTION_GET_CONTENT pick for a result, which the test answers with RESULT_OK and the uri
		// as the picking app would.
		shadowOf(lists.host.app.getPackageManager()).installPackage(dropbox);
		Activity a = lists.host.open(intent(Add_File_Activity.class, 4, "Docs", table).putExtra("e_path", lists.ext.getPath()));
		a.findViewById(R.id.add_file_iv_dropbox).performClick();
		Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
		return a;
	}

	/** A cloud app's provider that gives only a display name, no file path. */
	public static class NamesOnly extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(new String[] { OpenableColumns.DISPLAY_NAME });
			c.addRow(new Object[] { uri.getLastPathSegment() });
			return c;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	private void row(String strName, long nSize) {
		ContentValues v = new ContentValues();
		// number is the row count before the insert, so rows made one after another are numbered
		// 0, 1, 2.
		v.put("number", lists.db.onCount(table, ""));
		v.put("display_name", strName);
		// The path points into Docs under lists.ext whether or not the file exists.
		v.put("path", lists.ext + "/Docs/" + strName);
		v.put("size", nSize);
		lists.db.onInsert(table, v);
	}

	@Test
	public void addFileBrowsesFoldersAndPlusAddsAFileAsARow() throws Exception {
		ListView lv = addScreen(lists.ext.getPath());
		// At the storage root only Docs is listed; clicking a folder starts a new add screen for
		// its path instead of changing this one.
		assertEquals(Collections.singletonList("Docs"), names(lv));
		lv.performItemClick(null, 0, 0);
		Intent next = shadowOf(lists.host.app).getNextStartedActivity();
		assertEquals(lists.ext + "/Docs", next.getStringExtra("e_path"));
		lv = (ListView) lists.host.open(next).findViewById(R.id.add_file_listView_Addlist);
		assertEquals(Arrays.asList("Sub", text(R.string.list_msg5), "a.txt", "b.pdf"), names(lv));

		// Position 2 is a.txt: its row gets number 0, info4 "file/" plus the extension, info5 the
		// name without it and size 5, the length of "hello", and the item is then shown selected.
		click(lv, 2, R.id.add_file_item_button_Add);
		assertEquals(text(R.string.pl_added), toast());
		assertEquals(Collections.singletonList("a.txt"), lists.rows(table, "display_name"));
		assertEquals(Arrays.asList("0", "file/txt", "a", lists.ext + "/Docs/a.txt", "5"), Arrays.asList(lists.rows(table, "number").get(0),
				lists.rows(table, "info4").get(0), lists.rows(table, "info5").get(0), lists.rows(table, "path").get(0),
				lists.rows(table, "size").get(0)));
		assertTrue(((CustomListItem) lv.getItemAtPosition(2)).isSelected());
	}

	@Test
	public void addAllAddsEveryFileOfTheFolderAndASecondAddAllWorks() throws Exception {
		ListView lv = addScreen(lists.ext + "/Docs");
		CustomFileAdapter_Button adapter = (CustomFileAdapter_Button) lv.getAdapter();
		// Two rounds of add-all from position 1: each adds both files, so the count goes to 2 and
		// then 4 and numbers run on from 0 to 3.
		for (int n = 2; n <= 4; n += 2) {
			click(lv, 1, R.id.add_file_item_button_Add);
			// Runs the main looper's tasks due in the next 600 ms before the wait starts.
			ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
			int nCount = n;
			// the add-all thread ends once it has added them
			AppHost.await(5, () -> lists.db.onCount(table, "") == nCount && adapter.m_Thread == null);
		}
		assertEquals(Arrays.asList("a.txt", "b.pdf", "a.txt", "b.pdf"), lists.rows(table, "display_name"));
		assertEquals(Arrays.asList("0", "1", "2", "3"), lists.rows(table, "number"));
	}

	@Test
	public void aDoubleTapOnAddAllAddsEveryFileOnce() throws Exception {
		ListView lv = addScreen(lists.ext + "/Docs");
		CustomFileAdapter_Button adapter = (CustomFileAdapter_Button) lv.getAdapter();
		// Both taps land before the looper runs, yet each file is still added only once.
		click(lv, 1, R.id.add_file_item_button_Add);
		click(lv, 1, R.id.add_file_item_button_Add);
		ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
		AppHost.await(5, () -> lists.db.onCount(table, "") == 2 && adapter.m_Thread == null);
		assertEquals(Arrays.asList("a.txt", "b.pdf"), lists.rows(table, "display_name"));
	}

	@Test
	public void aListTakesAtMost500RowsAndItsSizeLimit() throws Exception {
		ListView lv = addScreen(lists.ext + "/Docs");
		// The recursive query inserts 500 rows, i from 0 to 499, each of size 1.
		lists.db.execSQL("WITH RECURSIVE n(i) AS (SELECT 0 UNION ALL SELECT i + 1 FROM n WHERE i < 499) "
				+ "INSERT INTO `" + table + "` (`number`, `size`) SELECT i, 1 FROM n");
		click(lv, 2, R.id.add_file_item_button_Add);
		// At 500 rows a further add is refused with pl_msg4 and no row is added.
		assertEquals(text(R.string.pl_msg4), toast());
		assertEquals(500, lists.db.onCount(table, ""));

		lists.db.execSQL("DELETE FROM `" + table + "`");
		// With this one large row in the list, a.txt of 5 bytes is refused with pl_msg2 while
		// b.pdf of 3 bytes is still added.
		row("big.bin", 8375199996L);
		click(lv, 2, R.id.add_file_item_button_Add);
		assertEquals(text(R.string.pl_msg2), toast());
		click(lv, 3, R.id.add_file_item_button_Add);
		assertEquals(Arrays.asList("big.bin", "b.pdf"), lists.rows(table, "display_name"));
	}

	@Test
	public void editFileReordersAndRemovesRowsAndDoneKeepsTheOrder() throws Exception {
		row("A", 1);
		row("B", 1);
		row("C", 1);
		Activity a = lists.host.open(intent(Edit_File_Activity.class, 4, "Docs", table));
		AppHost.idle();
		ListView lv = (ListView) a.findViewById(R.id.edit_file_listView_Editlist);
		// After the drag, the minus button and the delete tap, the shown list is C then A; Done
		// writes that order to the table and finishes the screen.
		Lists.drag(lv, 0, 2);
		click(lv, 1, R.id.edit_file_item_button_Minus);
		Lists.tapDelete(lv, 1, R.id.edit_file_item_imageView_Delete);
		assertEquals(Arrays.asList("C", "A"), names(lv));
		a.findViewById(R.id.edit_file_imageButton_Done).performClick();
		assertEquals(Arrays.asList("C", "A"), lists.rows(table, "display_name"));
		assertTrue(a.isFinishing());
	}

	@Test
	public void viewFileOpensAFileEmptiesAndDeletesTheList() throws Exception {
		lists.file("Docs/a.txt", "hello");
		row("a.txt", 5);
		Activity a = lists.host.open(intent(View_File_Activity.class, 4, "Docs", table));
		ListView lv = (ListView) a.findViewById(R.id.view_file_listView_Viewlist);
		assertEquals(Collections.singletonList("a.txt"), names(lv));
		// Clicking a row opens its file with ACTION_VIEW, a file uri and the type of its
		// extension, text/plain for .txt.
		lv.performItemClick(null, 0, 0);
		Intent open = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals("file://" + lists.ext + "/Docs/a.txt", open.getDataString());
		assertEquals("text/plain", open.getType());

		// The negative button is the one that confirms: the list is left with no rows and the
		// screen finishes.
		a.findViewById(R.id.view_file_imageButton_Empty).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		AppHost.idle();
		assertTrue(a.isFinishing());
		assertEquals(0, lists.db.onCount(table, ""));

		a = lists.host.open(intent(View_File_Activity.class, 4, "Docs", table));
		// Deleting drops the table itself, so onCount gives -1, and also removes the list's row
		// from playlist.
		a.findViewById(R.id.view_file_imageButton_Delete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		AppHost.idle();
		assertTrue(a.isFinishing());
		assertEquals(-1, lists.db.onCount(table, ""));
		assertEquals(0, lists.db.onCount("playlist", ""));
	}

	@Test
	public void aFilePickedInAnotherAppIsAddedToTheList() throws Exception {
		// The picked file becomes a row, and the add screen starts the edit screen and finishes.
		Activity a = pickInDropbox(Uri.fromFile(lists.file("Download/c.txt", "cloud")));
		assertEquals(Collections.singletonList("c.txt"), lists.rows(table, "display_name"));
		assertEquals(Edit_File_Activity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertTrue(a.isFinishing());
	}

	@Test
	public void aPickedFileWithoutAnExtensionOrWithAnApostropheKeepsItsName() throws Exception {
		pickInDropbox(Uri.fromFile(lists.file("Download/README", "x")));
		pickInDropbox(Uri.fromFile(lists.file("Download/it's.txt", "x")));
		// info4 is "file/" plus the extension, with nothing after the slash when there is none;
		// info5 is the name without the extension, apostrophe kept.
		assertEquals(Arrays.asList("file/", "file/txt"), lists.rows(table, "info4"));
		assertEquals(Arrays.asList("README", "it's"), lists.rows(table, "info5"));
	}

	@Test
	public void aPickedUriWithoutAFilePathIsAddedByItsOwnPath() throws Exception {
		// Registers NamesOnly under the authority cloud, so the picked uri gives a display name
		// with no file behind it.
		Robolectric.setupContentProvider(NamesOnly.class, "cloud");
		Activity a = pickInDropbox(Uri.parse("content://cloud/c.txt"));
		// The row takes the provider's display name and the uri's own path, /c.txt.
		assertEquals(Arrays.asList("c.txt", "/c.txt"), Arrays.asList(lists.rows(table, "display_name").get(0), lists.rows(table, "path").get(0)));
		assertEquals(Edit_File_Activity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertTrue(a.isFinishing());
	}

	@Test
	public void aMediaScanLeavesEachAddScreenForItsEditScreen() throws Exception {
		String pl = lists.make(1, "Mix"), write = lists.make(5, "w1");
		Activity[] screens = {
				lists.host.open(intent(Add_Audio_Activity.class, 1, "Mix", pl)),
				lists.host.open(intent(Add_AudioDir_Activity.class, 1, "Mix", pl).putExtra("e_path", lists.ext.getPath())),
				lists.host.open(intent(Add_File_Activity.class, 4, "Docs", table).putExtra("e_path", lists.ext.getPath())),
				lists.host.open(intent(Add_File_Activity2.class, 5, "w1", write).putExtra("e_path", lists.ext.getPath())) };
		// One media-scan broadcast reaches all four open add screens.
		lists.host.app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_STARTED, Uri.fromFile(lists.ext)));
		AppHost.idle();
		// Compared as a set: the start order is not checked, and both audio screens lead to
		// Edit_Audio_Activity with pl, so four starts give three entries.
		HashSet<String> next = new HashSet<>();
		for (Activity a : screens) {
			assertTrue(a.isFinishing());
			Intent i = shadowOf(lists.host.app).getNextStartedActivity();
			next.add(i.getComponent().getShortClassName() + " " + i.getStringExtra("table_name"));
		}
		assertEquals(new HashSet<>(Arrays.asList(".Edit_Audio_Activity " + pl, ".Edit_File_Activity " + table,
				".Edit_File_Activity2 " + write)), next);
		// The latest toast after the scan is pl_msg5.
		assertEquals(text(R.string.pl_msg5), toast());
	}
}
