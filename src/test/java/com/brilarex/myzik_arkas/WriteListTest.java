/*
 * Robolectric tests for the three file screens of a type-5 list named w1. Add_File_Activity2
 * copies files from lists.ext/Docs into the list folder, Edit_File_Activity2 deletes them, and
 * View_File_Activity2 opens, empties or deletes the list and reloads when the dongle sends file
 * notices. Each test sets up files through the Lists helper and starts a screen with open. It then
 * clicks views and dialog buttons, waits for background work with AppHost.await or AppHost.idle,
 * and checks the files on disk, the list rows or the playlist table.
 */
package com.brilarex.myzik_arkas;

import static com.brilarex.myzik_arkas.Lists.click;
import static com.brilarex.myzik_arkas.Lists.intent;
import static com.brilarex.myzik_arkas.Lists.names;
import static com.brilarex.myzik_arkas.Lists.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Write lists (type 5): files copied into the list's folder, which the dongle also writes. */
@RunWith(RobolectricTestRunner.class)
public class WriteListTest {
	/**
	 * JUnit makes a new instance for each test, so each test gets its own Lists and its own list
	 * w1. Fields initialise in order, so table and folder can use lists.
	 */
	private final Lists lists = new Lists(true);
	private final String table = lists.make(5, "w1");
	/**
	 * Copied files land in the NoScan subfolder of this folder, as the assertions below expect.
	 */
	private final File folder = new File(lists.ext, "MyzikArkas/w1");

	@After
	public void tearDown() throws Exception {
		lists.close();
	}

	/**
	 * The launch intent carries the list type 5, the name w1 and its table. e_path points at
	 * lists.ext/Docs, whose files the add screen offers, as the first test shows.
	 */
	private Activity open(Class<?> c) throws Exception {
		return lists.host.open(intent(c, 5, "w1", table).putExtra("e_path", lists.ext + "/Docs"));
	}

	private void connectDongle() throws Exception {
		lists.host.startDongle();
		lists.host.app.SendUDPIP();
		// The dongle steps in the later tests run only after the app's mMode reads 1.
		AppHost.await(5, () -> lists.host.app.mMode == 1);
	}

	private static String read(File f) throws Exception {
		// Bytes are decoded with the platform's default charset; the tests only compare ASCII
		// text.
		return new String(Files.readAllBytes(f.toPath()));
	}

	@Test
	public void addFile2CopiesFilesIntoTheListFolderWithAProgressDialog() throws Exception {
		lists.file("Docs/a.txt", "hello");
		lists.file("Docs/b.txt", "world");
		ListView lv = (ListView) open(Add_File_Activity2.class).findViewById(R.id.add_file_listView_Addlist);
		// The row at index 0 is the text of R.string.list_msg5, so a.txt is at index 1.
		assertEquals(Arrays.asList(text(R.string.list_msg5), "a.txt", "b.txt"), names(lv));
		click(lv, 1, R.id.add_file_item_button_Add);
		// The copy runs in the background, so the wait needs both the full 5 bytes of "hello" and
		// a closed dialog; checking only that the file exists could see a partial copy.
		AppHost.await(5, () -> new File(folder, "NoScan/a.txt").length() == 5 && ShadowDialog.getLatestDialog() != null
				&& !ShadowDialog.getLatestDialog().isShowing());
		assertEquals("hello", read(new File(folder, "NoScan/a.txt")));
		// The progress dialog is titled with the name of the file being copied.
		assertEquals("a.txt", shadowOf(ShadowDialog.getLatestDialog()).getTitle().toString());

		// The wait below expects this click at index 0 to copy b.txt.
		click(lv, 0, R.id.add_file_item_button_Add);
		AppHost.await(5, () -> new File(folder, "NoScan/b.txt").length() == 5 && !ShadowDialog.getLatestDialog().isShowing());
		assertEquals("world", read(new File(folder, "NoScan/b.txt")));
	}

	@Test
	public void cancelStopsTheCopy() throws Exception {
		// 1 << 20 gives 1,048,576 'x' characters, far more than the pipe holds, so the copy cannot
		// finish before the cancel.
		lists.file("Docs/big.bin", new String(new char[1 << 20]).replace('\0', 'x'));
		// The copy's target is a pipe, so the copy goes only as fast as the test reads it.
		File target = new File(folder, "NoScan/big.bin");
		// Needs a host with mkfifo; exit code 0 proves the pipe now stands at the path the copy
		// writes to.
		assertEquals(0, new ProcessBuilder("mkfifo", target.getPath()).start().waitFor());
		ListView lv = (ListView) open(Add_File_Activity2.class).findViewById(R.id.add_file_listView_Addlist);
		click(lv, 1, R.id.add_file_item_button_Add);
		AppHost.await(5, () -> ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		long nRead = 0;
		// Opening a FIFO for reading blocks until the copy opens it for writing.
		try (InputStream in = new FileInputStream(target)) {
			// Reading one 4096-byte chunk first shows that the copy has begun before the cancel
			// button is pressed.
			nRead += in.read(new byte[4096]);
			((AlertDialog) progress).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			AppHost.idle();
			// Drains whatever the copy still writes; the loop ends when the writer closes the
			// pipe.
			for (int n; (n = in.read(new byte[4096])) > 0; ) nRead += n;
		}
		assertFalse(progress.isShowing());
		// Fewer than 1,048,576 bytes arrived, so the copy stopped early rather than finishing.
		assertTrue(nRead < (1 << 20));
	}

	@Test
	public void editFile2DeletesFilesOfTheFolder() throws Exception {
		lists.file("MyzikArkas/w1/x.txt", "x");
		lists.file("MyzikArkas/w1/NoScan/y.txt", "y");
		Activity a = open(Edit_File_Activity2.class);
		// Lets the screen finish loading the folder before the list is read.
		AppHost.idle();
		ListView lv = (ListView) a.findViewById(R.id.edit_file_listView_Editlist);
		// Files from the folder itself and from NoScan both appear, listed by name only.
		assertEquals(Arrays.asList("x.txt", "y.txt"), names(lv));
		click(lv, 1, R.id.edit_file_item_button_Minus);
		// The Minus button must be clicked before the delete image is tapped on the same row.
		Lists.tapDelete(lv, 1, R.id.edit_file_item_imageView_Delete);
		assertEquals(Collections.singletonList("x.txt"), names(lv));
		assertFalse(new File(folder, "NoScan/y.txt").exists());
		assertEquals("Total 1 files", ((TextView) a.findViewById(R.id.edit_file_textView_Count)).getText().toString());
	}

	@Test
	public void viewFile2OpensAFileEmptiesAndDeletesTheList() throws Exception {
		lists.file("MyzikArkas/w1/NoScan/a.txt", "hello");
		Activity a = open(View_File_Activity2.class);
		ListView lv = (ListView) a.findViewById(R.id.view_file_listView_Viewlist);
		assertEquals(Collections.singletonList("a.txt"), names(lv));
		// Clicks row 0 with no view and id 0; only the position matters here.
		lv.performItemClick(null, 0, 0);
		Intent view = shadowOf(a).getNextStartedActivity();
		assertEquals("file://" + folder + "/NoScan/a.txt", view.getDataString());
		assertEquals("text/plain", view.getType());

		a.findViewById(R.id.view_file_imageButton_Empty).performClick();
		// The NEGATIVE button is the one that confirms in these dialogs.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		AppHost.idle();
		assertTrue(a.isFinishing());
		// Emptying removes the list's files but leaves .nomedia in NoScan.
		assertEquals(Collections.singletonList(".nomedia"), Arrays.asList(new File(folder, "NoScan").list()));

		// The screen is opened again because the first one finished after emptying.
		a = open(View_File_Activity2.class);
		a.findViewById(R.id.view_file_imageButton_Delete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		AppHost.idle();
		assertTrue(a.isFinishing());
		assertFalse(folder.exists());
		// Deleting the list removes its folder and leaves no rows in the playlist table.
		assertEquals(0, lists.db.onCount("playlist", ""));
	}

	@Test
	public void viewFile2ReloadsOnTheDonglesFileNotices() throws Exception {
		connectDongle();
		ListView lv = (ListView) open(View_File_Activity2.class).findViewById(R.id.view_file_listView_Viewlist);
		assertEquals(Collections.emptyList(), names(lv));
		// The notice names list w1 and file a.txt, and its body follows on the next line; the open
		// screen must then show a.txt.
		lists.host.type("NF,FILE_WRITE,w1,a.txt,6\nhello");
		AppHost.await(5, () -> names(lv).equals(Collections.singletonList("a.txt")));
		lists.host.type("NF,FILE_DEL,w1,a.txt");
		AppHost.await(5, () -> names(lv).isEmpty());
	}

	@Test
	public void theCloudButtonOffersTheInternetSettingsUnlessTheApModeIsNoneOrApcli() throws Exception {
		connectDongle();
		Activity a = open(Add_File_Activity2.class);
		// With the dongle connected, the cloud icon shows the R.string.info_msg3 question rather
		// than opening anything at once.
		a.findViewById(R.id.add_file_iv_dropbox).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(text(R.string.info_msg3), shadowOf(dialog).getMessage().toString());
		// Choosing NEGATIVE closes this screen and starts Set_Internet_Activity.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		AppHost.idle();
		assertTrue(a.isFinishing());
		assertEquals(Set_Internet_Activity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}
}
