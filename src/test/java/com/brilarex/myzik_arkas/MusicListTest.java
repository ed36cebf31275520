/*
 * Drives the music list screens under Robolectric against songs that the Lists helper puts in the
 * media store. Each test opens a screen with a type-1 intent through open, then checks its
 * ListView rows, toasts and started intents, and reads the playlist's members back through Lists.
 * The add screen is tested for its three sort orders, its letter index, adding a single song, the
 * 4 GB file limit, and adding a whole folder, including a double tap on add-all. The edit and view
 * screens are tested for reordering, removal, playback, emptying and deleting. Each test builds
 * its own Lists, which tearDown closes.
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
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** Music lists (type 1): their add, edit and view screens on media store songs. */
@RunWith(RobolectricTestRunner.class)
public class MusicListTest {
	private final Lists lists = new Lists(false);
	/**
	 * Song paths sit under lists.ext, so the folder screens started from lists.ext find them in
	 * its Music folder.
	 */
	private final String music = lists.ext + "/Music/";

	@After
	public void tearDown() throws Exception {
		// JUnit makes a new instance, and so a new Lists, for each test; this closes the one that
		// test used.
		lists.close();
	}

	private Activity open(Class<?> c, String strName, String strTable) throws Exception {
		// Type 1 marks a music list; strName and strTable become the screen's list name and table
		// name.
		Activity a = lists.host.open(intent(c, 1, strName, strTable));
		// Idles once the screen is open, before any test reads its views.
		AppHost.idle();
		return a;
	}

	@Test
	public void addAudioListsSongsBySongArtistOrAlbumJumpsByTheIndexAndPlusAddsToThePlaylist() throws Exception {
		String pl = lists.make(1, "Mix");
		lists.song("Apple", "Xavier", "Gamma", music + "a.mp3", 3, 1);
		lists.song("Banana", "Zed", "Alpha", music + "b.mp3", 3, 1);
		lists.song("Cherry", "Young", "Beta", music + "c.mp3", 3, 1);
		Activity a = open(Add_Audio_Activity.class, "Mix", pl);
		ListView lv = (ListView) a.findViewById(R.id.add_audio_listView_Addlist);
		assertEquals(Arrays.asList("Apple", "Banana", "Cherry"), names(lv));
		// By artist the rows follow Xavier, Young, Zed, giving Apple, Cherry, Banana; by album
		// they follow Alpha, Beta, Gamma, giving Banana, Cherry, Apple.
		a.findViewById(R.id.add_audio_imageButton_Artist).performClick();
		assertEquals(Arrays.asList("Apple", "Cherry", "Banana"), names(lv));
		a.findViewById(R.id.add_audio_imageButton_Album).performClick();
		assertEquals(Arrays.asList("Banana", "Cherry", "Apple"), names(lv));
		// The chosen sort button stays selected.
		assertTrue(a.findViewById(R.id.add_audio_imageButton_Album).isSelected());
		a.findViewById(R.id.add_audio_imageButton_Song).performClick();
		assertEquals(Arrays.asList("Apple", "Banana", "Cherry"), names(lv));

		// In the index the entry at position 2 is "C"; tapping it selects list row 2, Cherry, and
		// toasts the letter.
		ListView index = (ListView) a.findViewById(R.id.add_audio_search_Addlist);
		assertEquals("C", index.getItemAtPosition(2));
		index.performItemClick(null, 2, 2);
		AppHost.idle();
		assertEquals(2, lv.getSelectedItemPosition());
		assertEquals("Keyword: C", toast());

		// The "+" on row 2 appends Cherry to the playlist and marks that row selected.
		click(lv, 2, R.id.add_item_button_Add);
		assertEquals(Collections.singletonList("Cherry"), lists.members(pl));
		assertEquals(text(R.string.pl_added), toast());
		assertTrue(((CustomListItem) lv.getItemAtPosition(2)).isSelected());
	}

	@Test
	public void aSongOver4GBIsNotAdded() throws Exception {
		String pl = lists.make(1, "Mix");
		// 4,295,000,001 bytes is just over 2^32 = 4,294,967,296, so the "+" refuses the song with
		// pl_msg1 and writes no member.
		lists.song("Huge", "X", "Y", music + "h.mp3", 4295000001L, 1);
		ListView lv = (ListView) open(Add_Audio_Activity.class, "Mix", pl).findViewById(R.id.add_audio_listView_Addlist);
		click(lv, 0, R.id.add_item_button_Add);
		assertEquals(text(R.string.pl_msg1), toast());
		assertEquals(Collections.emptyList(), lists.members(pl));
	}

	@Test
	public void addAudioDirBrowsesFoldersAndAddsAllOfOneTwice() throws Exception {
		String pl = lists.make(1, "Mix");
		lists.song("A1", "X", "Y", music + "a.mp3", 3, 1);
		lists.song("B1", "X", "Y", music + "b.mp3", 3, 1);
		lists.song("C1", "X", "Y", music + "Sub/c.mp3", 3, 1);
		// The Sub folder is created on disk for the folder screens to list.
		new java.io.File(music + "Sub").mkdirs();
		Activity add = open(Add_Audio_Activity.class, "Mix", pl);
		add.findViewById(R.id.add_audio_imageButton_Dir).performClick();
		// Dir starts the folder screen with the playlist's table and finishes the add screen.
		Intent next = shadowOf(add).getNextStartedActivity();
		assertEquals(pl, next.getStringExtra("table_name"));
		assertTrue(add.isFinishing());

		// the test's storage stands for the phone's /storage
		Activity root = lists.host.open(next.putExtra("e_path", lists.ext.getPath()));
		ListView lv = (ListView) root.findViewById(R.id.add_file_listView_Addlist);
		// Tapping Music on the root screen starts another folder screen for it, which the test
		// then opens.
		lv.performItemClick(null, names(lv).indexOf("Music"), 0);
		Activity dir = lists.host.open(shadowOf(root).getNextStartedActivity());
		lv = (ListView) dir.findViewById(R.id.add_file_listView_Addlist);
		// Music shows its subfolder Sub first, then the add-all row (list_msg5), then its own
		// songs; C1, which is under Sub, is not among them.
		assertEquals(Arrays.asList("Sub", text(R.string.list_msg5), "A1", "B1"), names(lv));

		// m_Thread is the adapter's add-all thread; the waits below need it back to null.
		CustomAudioDirAdapter_Button adapter = (CustomAudioDirAdapter_Button) lv.getAdapter();
		// Two passes, n = 2 and then n = 4: each add-all on row 1 appends both songs again, so the
		// folder's songs are not checked against the members already there.
		for (int n = 2; n <= 4; n += 2) {
			click(lv, 1, R.id.add_file_item_button_Add);
			// Advances the main looper clock 600 ms before waiting on the thread.
			ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
			int nCount = n;
			// the add-all thread ends once it has added them
			AppHost.await(5, () -> lists.members(pl).size() == nCount && adapter.m_Thread == null);
		}
		assertEquals(Arrays.asList("A1", "B1", "A1", "B1"), lists.members(pl));
	}

	@Test
	public void aDoubleTapOnAddAllOfAFolderAddsItsSongsOnce() throws Exception {
		String pl = lists.make(1, "Mix");
		lists.song("A1", "X", "Y", music + "a.mp3", 3, 1);
		lists.song("B1", "X", "Y", music + "b.mp3", 3, 1);
		// With no subfolder here, the add-all row is row 0.
		new java.io.File(music).mkdirs();
		Activity add = open(Add_Audio_Activity.class, "Mix", pl);
		add.findViewById(R.id.add_audio_imageButton_Dir).performClick();
		Activity root = lists.host.open(shadowOf(add).getNextStartedActivity().putExtra("e_path", lists.ext.getPath()));
		ListView lv = (ListView) root.findViewById(R.id.add_file_listView_Addlist);
		lv.performItemClick(null, names(lv).indexOf("Music"), 0);
		lv = (ListView) lists.host.open(shadowOf(root).getNextStartedActivity()).findViewById(R.id.add_file_listView_Addlist);
		assertEquals(Arrays.asList(text(R.string.list_msg5), "A1", "B1"), names(lv));
		CustomAudioDirAdapter_Button adapter = (CustomAudioDirAdapter_Button) lv.getAdapter();
		// Both taps land before the looper runs, and the expected members show the folder added
		// only once.
		click(lv, 0, R.id.add_file_item_button_Add);
		click(lv, 0, R.id.add_file_item_button_Add);
		ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
		AppHost.await(5, () -> lists.members(pl).size() == 2 && adapter.m_Thread == null);
		assertEquals(Arrays.asList("A1", "B1"), lists.members(pl));
	}

	@Test
	public void editAudioReordersAndRemovesSongsAndDoneKeepsTheOrder() throws Exception {
		String pl = lists.make(1, "Mix");
		lists.add(pl, lists.song("A", "X", "Y", music + "a.mp3", 3, 1), lists.song("B", "X", "Y", music + "b.mp3", 3, 1),
				lists.song("C", "X", "Y", music + "c.mp3", 3, 1));
		Activity a = open(Edit_Audio_Activity.class, "Mix", pl);
		ListView lv = (ListView) a.findViewById(R.id.edit_audio_listView_Editlist);
		assertEquals(Arrays.asList("A", "B", "C"), names(lv));
		// Dragging row 0 onto row 2 swaps the two rows: A, B, C becomes C, B, A, not B, C, A.
		Lists.drag(lv, 0, 2);
		assertEquals(Arrays.asList("C", "B", "A"), names(lv));
		// Minus, then a tap on the row's delete icon, removes B.
		click(lv, 1, R.id.edit_item_button_Minus);
		Lists.tapDelete(lv, 1, R.id.edit_item_imageView_Delete);
		assertEquals(Arrays.asList("C", "A"), names(lv));
		// Done writes the on-screen order to the playlist and finishes the screen.
		a.findViewById(R.id.edit_audio_imageButton_Done).performClick();
		assertEquals(Arrays.asList("C", "A"), lists.members(pl));
		assertTrue(a.isFinishing());
	}

	@Test
	public void viewAudioShowsOpensEmptiesAndDeletesAList() throws Exception {
		String pl = lists.make(1, "Mix");
		lists.add(pl, lists.song("A", "X", "Y", music + "a.mp3", 3, 1), lists.song("B", "X", "Y", music + "b.mp3", 3, 1));
		Activity a = open(View_Audio_Activity.class, "Mix", pl);
		ListView lv = (ListView) a.findViewById(R.id.view_audio_listView_Viewlist);
		assertEquals(Arrays.asList("A", "B"), names(lv));
		// The footer row counts the songs.
		assertEquals("Total 2 songs", ((TextView) lv.findViewById(R.id.lvf_txt)).getText().toString());
		// A tap starts an ACTION_VIEW of the song's file with its MIME type.
		lv.performItemClick(null, 1, 1);
		Intent play = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		assertEquals("file://" + music + "b.mp3", play.getDataString());
		assertEquals("audio/mpeg", play.getType());

		a.findViewById(R.id.view_audio_imageButton_Empty).performClick();
		// In these dialogs the negative button is the one that confirms; emptying keeps the list
		// but clears its members.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		AppHost.idle();
		assertTrue(a.isFinishing());
		assertEquals(Collections.emptyList(), lists.members(pl));

		a = open(View_Audio_Activity.class, "Mix", pl);
		assertEquals(Collections.emptyList(), names((ListView) a.findViewById(R.id.view_audio_listView_Viewlist)));
		// Delete removes the list both from the app's playlist table and from the media store's
		// playlists.
		a.findViewById(R.id.view_audio_imageButton_Delete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		AppHost.idle();
		assertTrue(a.isFinishing());
		assertEquals(0, lists.db.onCount("playlist", ""));
		assertEquals(0, lists.host.app.getContentResolver().query(android.provider.MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
				null, null, null, null).getCount());
	}

	@Test
	public void newestSongsAreTheLatestHundredWithinTheTotalSize() throws Exception {
		// Sizes of 1, 4, 4 and 5 billion bytes. The expected rows, New then Mid, come to
		// 8,000,000,000 bytes together; adding Old would bring the total to 9,000,000,000, and
		// Huge alone is over the 2^32 file limit.
		lists.song("Old", "X", "Y", music + "o.mp3", 1000000000L, 1);
		lists.song("Mid", "X", "Y", music + "m.mp3", 4000000000L, 2);
		lists.song("New", "X", "Y", music + "n.mp3", 4000000000L, 3);
		lists.song("Huge", "X", "Y", music + "h.mp3", 5000000000L, 4);
		// The built-in newest list uses its name as both the list name and the table name.
		String strName = text(R.string.lpl_name1);
		Activity a = open(View_Audio_Activity.class, strName, strName);
		assertEquals(Arrays.asList("New", "Mid"), names((ListView) a.findViewById(R.id.view_audio_listView_Viewlist)));
		// That list offers no editing, so its button bar is gone.
		assertEquals(View.GONE, a.findViewById(R.id.LinearLayout_Button).getVisibility());
	}
}
