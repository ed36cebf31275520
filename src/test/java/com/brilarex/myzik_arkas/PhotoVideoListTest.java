/*
 * Runs the photo and video list screens as the app opens them. Each test writes small files under
 * external storage and registers them in the media store through the content resolver. It fills a
 * list table the way the add screens do, using add, and opens a screen with the intent that list
 * builds; list also inserts the list's playlist row. Assertions read the table back through rows
 * and lists, and also check the latest toast, the next started intent and the grid tiles, where
 * photos are told apart by bitmap width. Touch helpers build press, long-press hold, move and
 * release gestures on the main looper's clock.
 */
package com.brilarex.myzik_arkas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The photo (type 2) and video (type 3) list screens, opened with the intents the list hub gives
 * them, on files the tests write and list in MediaProvider. Native graphics: the store's
 * thumbnails and the photo screen decode the files with ImageDecoder.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoVideoListTest {
	/**
	 * Each name serves both as the list's table and as its contents value in playlist.
	 */
	static final String PHOTOS = "P_20240101120000", VIDEOS = "V_20240101120000";
	AppHost host;
	DatabaseManager db;

	@Before
	public void setUp() {
		// DatabaseControl is built on the database file and the playlist table before
		// DatabaseManager opens that file for the test's own reads and writes.
		host = new AppHost();
		new DatabaseControl(host.app, "mediadongle.sqlite", "playlist");
		db = new DatabaseManager(host.app, "mediadongle.sqlite", 1, "").open();
	}

	@After
	public void tearDown() throws Exception {
		host.close();
		db.close();
		// ImageLoader is a process-wide singleton, so one that a screen initialised would
		// otherwise carry into the next test.
		if (ImageLoader.getInstance().isInited()) ImageLoader.getInstance().destroy();
	}

	/** A PNG w x 20 px under external storage, in the media store. */
	Uri photo(String path, int w, long taken) throws Exception {
		File f = file(path);
		try (FileOutputStream out = new FileOutputStream(f)) {
			// Width varies per photo while the height stays 20, so later checks can tell photos
			// apart by width.
			Bitmap.createBitmap(w, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		ContentValues v = media(f, "image/png", taken);
		// date_added and datetaken both take the value taken; the screens below show the photo
		// with the larger value first.
		v.put("datetaken", taken);
		return host.app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
	}

	/** A small file standing for an MP4 under external storage, in the media store. */
	Uri video(String path, long added) throws Exception {
		File f = file(path);
		try (FileOutputStream out = new FileOutputStream(f)) {
			// Only the file's path, name and size go into the store row.
			out.write(new byte[64]);
		}
		return host.app.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, media(f, "video/mp4", added));
	}

	static File file(String path) {
		File f = new File(Environment.getExternalStorageDirectory(), path);
		// Parent folders are made so that the caller can write the file at once.
		f.getParentFile().mkdirs();
		return f;
	}

	static ContentValues media(File f, String mime, long added) {
		ContentValues v = new ContentValues();
		v.put("_data", f.getPath());
		v.put("_display_name", f.getName());
		v.put("mime_type", mime);
		// _size is the file's length when the row is made; size() can overwrite it later.
		v.put("_size", f.length());
		v.put("date_added", added);
		return v;
	}

	/** The list's row in `playlist` as List_Activity makes it, and the intent the list gives its screens. */
	Intent list(Class<? extends Activity> screen, int type, String name, String table) {
		ContentValues v = new ContentValues();
		v.put("type", type);
		v.put("list_name", name);
		v.put("activate", 0);
		v.put("contents", table);
		// Each call adds a playlist row, so two calls for one table give two rows.
		db.onInsert("playlist", v);
		return new Intent(host.app, screen).putExtra("type", type).putExtra("list_name", name).putExtra("table_name", table);
	}

	/** Rows of the list's table for these media, as the "+" of the add screens writes them. */
	void add(String table, Uri... media) {
		// The table is made on first use, so add with no media only creates it.
		db.execSQL("CREATE TABLE IF NOT EXISTS `" + table + "` (`idx` INTEGER PRIMARY KEY AUTOINCREMENT, `number` INTEGER, "
				+ "`display_name` TEXT, `info1` TEXT, `info2` TEXT, `info3` TEXT, `info4` TEXT, `info5` TEXT, `path` TEXT, "
				+ "`size` INTEGER, `thumb_path` TEXT)");
		for (Uri uri : media) {
			try (Cursor c = host.app.getContentResolver().query(uri, null, null, null, null)) {
				c.moveToFirst();
				ContentValues v = new ContentValues();
				// number is the row count before the insert, so rows added one by one are numbered
				// 0, 1, 2 in call order; after 500 prefilled rows the next one is 500.
				v.put("number", db.onCount(table, ""));
				v.put("display_name", c.getString(c.getColumnIndex("_display_name")));
				// info3 keeps the media id and info4 the MIME type.
				v.put("info3", String.valueOf(ContentUris.parseId(uri)));
				v.put("info4", c.getString(c.getColumnIndex("mime_type")));
				v.put("path", c.getString(c.getColumnIndex("_data")));
				v.put("size", c.getLong(c.getColumnIndex("_size")));
				db.onInsert(table, v);
			}
		}
	}

	/** The file names of the table's rows in `number` order. */
	List<String> rows(String table) {
		List<String> names = new ArrayList<>();
		// Rows come out in number order, which is the list's saved order.
		try (Cursor c = db.onSelect("SELECT path FROM `" + table + "` ORDER BY number")) {
			while (c.moveToNext()) names.add(new File(c.getString(0)).getName());
		}
		return names;
	}

	int lists(String table) {
		// Counts playlist rows whose contents names the table: 1 while a list exists, 0 after
		// Delete.
		return db.onCount("playlist", "WHERE contents = '" + table + "'");
	}

	static void idleFor(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	static String toast() {
		// The app's toasts carry a custom view, and the text is read from its toast_text view.
		return text(ShadowToast.getLatestToast().getView(), R.id.toast_text);
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	Intent next() {
		// Activities started from any screen are recorded on the application's shadow.
		return shadowOf(host.app).getNextStartedActivity();
	}

	static View at(AdapterView<?> list, int position, int id) {
		// position is an index among the child views laid out, which equals the adapter position
		// only while row 0 is the first one shown.
		return list.getChildAt(position).findViewById(id);
	}

	static String name(AdapterView<?> list, int position) {
		// Reads the adapter's item, so it works whether or not a view is laid out for it.
		return ((CustomListItem) list.getItemAtPosition(position)).getDisplayName();
	}

	static int width(ImageView image) {
		// Returns -1 while the drawable is missing or is not a bitmap, so a wait on a width stays
		// false until the photo is in.
		return image.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() : -1;
	}

	/**
	 * The width of the photo the switcher shows last. Robolectric's ViewAnimator shadow never moves
	 * the switcher on, so it puts every photo in the same child: its "next" one.
	 */
	static int shown(Activity screen, int viewer) {
		return width((ImageView) ((ImageSwitcher) screen.findViewById(viewer)).getNextView());
	}

	static void touch(View list, int action, long down, float x, float y) {
		// Every event of one gesture shares the same down time; metaState is 0.
		list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0));
	}

	/** Presses the row, holds it for a long press, moves it to (x, y) of the list and lets go there. */
	static void drag(View list, View from, float x, float y) {
		drag(list, from.getX() + from.getWidth() / 2f, from.getY() + from.getHeight() / 2f, x, y);
	}

	/** Presses the list at (x0, y0), holds it for a long press, moves to (x, y) and lets go there. */
	static void drag(View list, float x0, float y0, float x, float y) {
		long t = SystemClock.uptimeMillis();
		touch(list, MotionEvent.ACTION_DOWN, t, x0, y0);
		// Holding for the long-press timeout plus the tap timeout, with 50 ms to spare, lets the
		// long press start the drag before the move.
		idleFor(ViewConfiguration.getLongPressTimeout() + ViewConfiguration.getTapTimeout() + 50);
		// The move jumps straight to the target and the release follows at the same point, with no
		// steps between.
		touch(list, MotionEvent.ACTION_MOVE, t, x, y);
		touch(list, MotionEvent.ACTION_UP, t, x, y);
		AppHost.idle();
	}

	static void drag(View list, View from, View to) {
		// Drops at the centre of the target view.
		drag(list, from, to.getX() + to.getWidth() / 2f, to.getY() + to.getHeight() / 2f);
	}

	/** Shows the list screen, has its Empty, then another list's Delete, confirmed in their dialogs. */
	void emptyAndDelete(Class<? extends Activity> screen, int type, String table, Uri item, int empty, int delete) throws Exception {
		// The same item goes into the table and into a second table with a 0 suffix, one for each
		// of the two lists.
		add(table, item);
		add(table + "0", item);
		Activity first = host.open(list(screen, type, "Trip", table));
		first.findViewById(empty).performClick();
		confirm("Empty this list?");
		// Empty clears the table's rows but keeps the list, so its playlist row stays.
		assertEquals(0, db.onCount("`" + table + "`", ""));
		assertEquals(1, lists(table));
		assertTrue(first.isFinishing());

		Activity second = host.open(list(screen, type, "Old", table + "0"));
		second.findViewById(delete).performClick();
		confirm("Delete this list?");
		// Delete drops the table itself, leaving no sqlite_master entry, and removes its playlist
		// row.
		assertEquals(0, db.onCount("sqlite_master", "WHERE name = '" + table + "0'"));
		assertEquals(0, lists(table + "0"));
		assertTrue(second.isFinishing());
	}

	static void confirm(String question) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// The message is checked before confirming, so a different dialog fails the test.
		assertEquals(question, shadowOf(d).getMessage().toString());
		// In these dialogs the negative button is the one that confirms.
		d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		AppHost.idle();
	}

	// Photos

	Intent addScreen() {
		// The root extra limits the add screen to DCIM.
		return list(Add_Image_Activity.class, 2, "Trip", PHOTOS).putExtra("root", file("DCIM/").getPath());
	}

	@Test
	public void folderScreenShowsEachFolderWithItsNewestPhotoAndATapOpensTheAddScreen() throws Exception {
		// Two folders: Camera, with photos taken at 1 and 3, and Pictures, with one taken at 2.
		// Camera's tile shows b, its newest photo.
		photo("DCIM/Camera/a.png", 10, 1);
		photo("DCIM/Camera/b.png", 11, 3);
		photo("Pictures/c.png", 12, 2);
		Activity screen = host.open(list(View_Image_Activity2.class, 2, "Trip", PHOTOS));
		AdapterView<?> grid = screen.findViewById(R.id.view_image_gridView_Viewlist);
		assertEquals(2, grid.getCount());
		assertEquals("b.png", name(grid, 0));
		assertEquals("Camera", text(grid.getChildAt(0), R.id.view_image_item_textView_TextView));
		assertEquals("Pictures", text(grid.getChildAt(1), R.id.view_image_item_textView_TextView));

		// Tapping a folder opens the add screen rooted at that folder and finishes the folder
		// screen.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		Intent add = next();
		assertEquals(Add_Image_Activity.class.getName(), add.getComponent().getClassName());
		assertEquals(file("DCIM/Camera").getPath(), add.getStringExtra("root"));
		assertEquals("Trip", add.getStringExtra("list_name"));
		assertEquals(PHOTOS, add.getStringExtra("table_name"));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void folderScreenOpenedForAnotherTypeClosesWhenEmptyIsConfirmed() throws Exception {
		// Opened with type 3, the folder screen's Empty still asks first and closes the screen
		// once confirmed.
		Activity screen = host.open(list(View_Image_Activity2.class, 3, "Trip", VIDEOS));
		screen.findViewById(R.id.view_image_imageButton_Empty).performClick();
		confirm("Empty this list?");
		assertTrue(screen.isFinishing());
	}

	@Test
	public void aFoldersAddScreenListsThatFoldersPhotosAloneNotThoseOfAFolderNamedAlike() throws Exception {
		// Range2's path starts with Range's, so matching the folder by prefix would list other.png
		// too.
		photo("DCIM/Range/a.png", 10, 2);
		photo("DCIM/Range2/other.png", 11, 1);
		AdapterView<?> grid = host.open(list(View_Image_Activity2.class, 2, "Trip", PHOTOS)).findViewById(R.id.view_image_gridView_Viewlist);
		assertEquals("Range", text(grid.getChildAt(0), R.id.view_image_item_textView_TextView));
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		AdapterView<?> add = host.open(next()).findViewById(R.id.add_image_gridView_Addlist);
		assertEquals(1, add.getCount());
		assertEquals("a.png", name(add, 0));
	}

	@Test
	public void plusAddsAPhotoAddedOnesAreGreyAndDoneOpensTheEditScreen() throws Exception {
		// a is already in the list; b is not.
		add(PHOTOS, photo("DCIM/a.png", 10, 1));
		photo("DCIM/b.png", 11, 2);
		Activity screen = host.open(addScreen());
		AdapterView<?> grid = screen.findViewById(R.id.add_image_gridView_Addlist);
		// Newest first, b is tile 0 and a is tile 1; only the photo already in the list carries a
		// colour filter.
		assertNull(((ImageView) at(grid, 0, R.id.add_image_item_imageView_ImageView)).getColorFilter());
		assertNotNull(((ImageView) at(grid, 1, R.id.add_image_item_imageView_ImageView)).getColorFilter());

		at(grid, 0, R.id.add_image_item_imageButton_Button).performClick();
		AppHost.idle();
		assertEquals("Added to the list", toast());
		// Rows append in add order: a from the setup, then b.
		assertEquals(List.of("a.png", "b.png"), rows(PHOTOS));
		assertNotNull(((ImageView) at(grid, 0, R.id.add_image_item_imageView_ImageView)).getColorFilter());

		// Done saves, toasts, starts the edit screen with the list's name and table, and finishes.
		screen.findViewById(R.id.add_image_imageButton_Done).performClick();
		assertEquals("List saved", toast());
		Intent edit = next();
		assertEquals(Edit_Image_Activity.class.getName(), edit.getComponent().getClassName());
		assertEquals("Trip", edit.getStringExtra("list_name"));
		assertEquals(PHOTOS, edit.getStringExtra("table_name"));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void rangeFromTheLongPressMenuAddsEachPhotoInItAndTheAddEnds() throws Exception {
		// p0 to p3 are taken at 4 down to 1, so newest first the grid reads p0, p1, p2, p3.
		for (int i = 0; i < 4; i++) photo("DCIM/p" + i + ".png", 10 + i, 4 - i);
		Activity screen = host.open(addScreen());
		AdapterView<?> grid = screen.findViewById(R.id.add_image_gridView_Addlist);
		// Starting at tile 1 and ending at tile 3 adds p1, p2 and p3 on the adapter's thread. The
		// screen then finishes and opens the edit screen.
		menu(grid, 1, "Start here");
		menu(grid, 3, "End here and add");
		// Advances 600 ms of looper time before waiting on the thread.
		idleFor(600);
		CustomImageAdapter_Button adapter = (CustomImageAdapter_Button) grid.getAdapter();
		AppHost.await(5, () -> adapter.m_Thread == null && screen.isFinishing());
		assertEquals(List.of("p1.png", "p2.png", "p3.png"), rows(PHOTOS));
		assertEquals(Edit_Image_Activity.class.getName(), next().getComponent().getClassName());
	}

	@Test
	public void backDuringARangeAddStopsItsThreadBeforeTheItemsAreCleared() throws Exception {
		// Sixty photos, so the range add is still running when Back comes, as the check on
		// m_Thread below shows.
		for (int i = 0; i < 60; i++) photo("DCIM/p" + i + ".png", 10, 60 - i);
		Activity screen = host.open(addScreen());
		AdapterView<?> grid = screen.findViewById(R.id.add_image_gridView_Addlist);
		menu(grid, 0, "Start here");
		while (grid.getLastVisiblePosition() < 59) ((GridView) grid).scrollListBy(grid.getHeight());
		// After the scroll loop, the last child laid out is the range's end.
		menu(grid, grid.getChildCount() - 1, "End here and add");
		idleFor(600);
		CustomImageAdapter_Button adapter = (CustomImageAdapter_Button) grid.getAdapter();
		assertNotNull(adapter.m_Thread);
		// Back, then the rest of the newest screen's lifecycle; by the end the thread must be
		// null.
		screen.onBackPressed();
		host.screens.get(host.screens.size() - 1).pause().stop().destroy();
		assertNull(adapter.m_Thread);
		// No rows arrive once the thread is stopped: the count is the same after 300 ms.
		int nRows = rows(PHOTOS).size();
		Thread.sleep(300);
		assertEquals(nRows, rows(PHOTOS).size());
	}

	/** Long-presses the tile and picks the first item of the menu that opens, which must read so. */
	static void menu(AdapterView<?> grid, int position, String first) {
		at(grid, position, R.id.add_image_item_imageView_ImageView).performLongClick();
		AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(first, menu.getListView().getItemAtPosition(0).toString());
		menu.getListView().performItemClick(null, 0, 0);
		menu.dismiss();
	}

	@Test
	public void plusKeepsToTheLimitsOfAFileOfAListAndOfItsRows() throws Exception {
		// Tile 0 is big, taken at 2. Its 4,296,000,000 bytes are over 2^32 = 4,294,967,296, so its
		// "+" gives pl_msg1 and adds nothing.
		size(photo("DCIM/big.png", 10, 2), 4_296_000_000L);
		size(photo("DCIM/b.png", 11, 1), 400_000_000L);
		// Creates the empty table before the screen reads it.
		add(PHOTOS);
		AdapterView<?> grid = host.open(addScreen()).findViewById(R.id.add_image_gridView_Addlist);
		at(grid, 0, R.id.add_image_item_imageButton_Button).performClick();
		assertEquals(host.app.getString(R.string.pl_msg1), toast());
		assertEquals(0, db.onCount(PHOTOS, ""));

		// One row of 8,000,000,000 bytes: adding b's 400,000,000 would make 8,400,000,000, which
		// the "+" refuses with pl_msg2.
		db.execSQL("INSERT INTO `" + PHOTOS + "` (number, size) VALUES (0, 8000000000)");
		at(grid, 1, R.id.add_image_item_imageButton_Button).performClick();
		assertEquals(host.app.getString(R.string.pl_msg2), toast());
		assertEquals(1, db.onCount(PHOTOS, ""));

		db.execSQL("DELETE FROM `" + PHOTOS + "`");
		// 500 rows numbered 0 to 499, all of size 0, so the byte total is 0 and pl_msg4 comes from
		// the row count alone, refusing a 501st row.
		db.execSQL("WITH RECURSIVE n(i) AS (SELECT 0 UNION ALL SELECT i + 1 FROM n WHERE i < 499) "
				+ "INSERT INTO `" + PHOTOS + "` (number, size) SELECT i, 0 FROM n");
		at(grid, 1, R.id.add_image_item_imageButton_Button).performClick();
		assertEquals(host.app.getString(R.string.pl_msg4), toast());
		assertEquals(500, db.onCount(PHOTOS, ""));
	}

	void size(Uri media, long bytes) {
		ContentValues v = new ContentValues();
		v.put("_size", bytes);
		// MediaProvider turns the item URI's id into an _id condition and rewrites _size for that
		// row only.
		host.app.getContentResolver().update(media, v, null, null);
	}

	/** The edit grid of p0, p1, p2, once their thumbnails are loaded. */
	AdapterView<?> editGrid() throws Exception {
		add(PHOTOS, photo("DCIM/p0.png", 10, 1), photo("DCIM/p1.png", 11, 2), photo("DCIM/p2.png", 12, 3));
		AdapterView<?> grid = host.open(list(Edit_Image_Activity.class, 2, "Trip", PHOTOS)).findViewById(R.id.edit_image_gridView_Editgrid);
		idleFor(600);
		// Waits until the third tile's bitmap is in, so the drags act on loaded tiles.
		AppHost.await(5, () -> ((CustomListItem) grid.getItemAtPosition(2)).getBitmap() != null);
		return grid;
	}

	@Test
	public void dragOnTheEditGridReordersAndDoneKeepsTheOrder() throws Exception {
		AdapterView<?> grid = editGrid();
		View screen = grid.getRootView();
		assertEquals("Total 3 photos", text(screen, R.id.edit_image_textView_Count));
		// p0 dropped on p2's tile moves to the end, giving p1, p2, p0; the table keeps the old
		// order until Done.
		drag(grid, grid.getChildAt(0), grid.getChildAt(2));
		assertEquals("p1.png", name(grid, 0));
		assertEquals(List.of("p0.png", "p1.png", "p2.png"), rows(PHOTOS));

		screen.findViewById(R.id.edit_image_imageButton_Done).performClick();
		assertEquals(List.of("p1.png", "p2.png", "p0.png"), rows(PHOTOS));
	}

	@Test
	public void dropBelowTheEditGridDeletesThePhotoFromTheList() throws Exception {
		AdapterView<?> grid = editGrid();
		// Released 20 px below the grid, the dragged p1 is deleted from the table at once, and the
		// count follows.
		drag(grid, grid.getChildAt(1), 50, grid.getHeight() + 20);
		assertEquals(List.of("p0.png", "p2.png"), rows(PHOTOS));
		assertEquals("Total 2 photos", text(grid.getRootView(), R.id.edit_image_textView_Count));
		assertEquals(2, grid.getCount());
	}

	@Test
	public void dropBelowTheEditGridDeletesTheDraggedPhotoWhereverItWasGrabbed() throws Exception {
		AdapterView<?> grid = editGrid();
		View from = grid.getChildAt(0), under = grid.getChildAt(2);
		// Grabbed 5 px above tile 0's bottom edge and released below the grid under tile 2: the
		// photo grabbed, p0, is the one deleted.
		drag(grid, from.getX() + from.getWidth() / 2f, from.getY() + from.getHeight() - 5,
				under.getX() + under.getWidth() / 2f, grid.getHeight() + 10);
		assertEquals(List.of("p1.png", "p2.png"), rows(PHOTOS));
	}

	@Test
	public void longPressOnAnEmptyCellAfterATapOnAPhotoDropsNothing() throws Exception {
		add(PHOTOS, photo("DCIM/p0.png", 10, 1), photo("DCIM/p1.png", 11, 2));
		AdapterView<?> grid = host.open(list(Edit_Image_Activity.class, 2, "Trip", PHOTOS)).findViewById(R.id.edit_image_gridView_Editgrid);
		View p0 = grid.getChildAt(0);
		float x = p0.getX() + p0.getWidth() / 2f, y = p0.getY() + p0.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		// A tap on p0 comes first. The long press that follows starts on an empty cell to the
		// right of the two photos in the first row, and its release below the grid must delete
		// nothing.
		touch(grid, MotionEvent.ACTION_DOWN, t, x, y);
		touch(grid, MotionEvent.ACTION_UP, t, x, y);
		drag(grid, grid.getWidth() * 5 / 6f, y, 50, grid.getHeight() + 20);
		assertEquals(List.of("p0.png", "p1.png"), rows(PHOTOS));
	}

	@Test
	public void aTapAfterAnUnsavedDragOpensThePhotoTapped() throws Exception {
		AdapterView<?> grid = editGrid();
		drag(grid, grid.getChildAt(0), grid.getChildAt(2));
		// After the drag, tile 2 holds p0, width 10, and the tap opens that photo even though the
		// order is not saved.
		grid.performItemClick(grid.getChildAt(2), 2, 2);
		assertEquals(10, shown(host.open(next()), R.id.edit02_image_imageSwitcher_Viewer));
	}

	@Test
	public void photoScreenStepsThroughTheListAndDeletesThePhotoFromIt() throws Exception {
		add(PHOTOS, photo("DCIM/p0.png", 10, 1), photo("DCIM/p1.png", 11, 2), photo("DCIM/p2.png", 12, 3));
		// position 1 opens on p1, width 11.
		Activity screen = host.open(list(Edit02_Image_Activity.class, 2, "Trip", PHOTOS).putExtra("position", 1));
		assertEquals(11, shown(screen, R.id.edit02_image_imageSwitcher_Viewer));
		screen.findViewById(R.id.edit02_image_button_Right).performClick();
		assertEquals(12, shown(screen, R.id.edit02_image_imageSwitcher_Viewer));
		// Right hides at the last photo, and Left at the first.
		assertEquals(View.INVISIBLE, screen.findViewById(R.id.edit02_image_button_Right).getVisibility());
		screen.findViewById(R.id.edit02_image_button_Left).performClick();
		screen.findViewById(R.id.edit02_image_button_Left).performClick();
		assertEquals(10, shown(screen, R.id.edit02_image_imageSwitcher_Viewer));
		assertEquals(View.INVISIBLE, screen.findViewById(R.id.edit02_image_button_Left).getVisibility());

		// Delete removes the photo shown, p0, from the table and finishes the screen.
		screen.findViewById(R.id.edit02_image_imageButton_Delete).performClick();
		assertEquals(List.of("p1.png", "p2.png"), rows(PHOTOS));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void listScreenLoadsItsPhotosAndATapOpensOne() throws Exception {
		add(PHOTOS, photo("DCIM/p0.png", 10, 1), photo("DCIM/p1.png", 11, 2));
		Activity screen = host.open(list(View_Image_Activity.class, 2, "Trip", PHOTOS));
		AdapterView<?> grid = screen.findViewById(R.id.view_image_gridView_Viewlist);
		assertEquals(2, grid.getCount());
		ImageView tile = (ImageView) at(grid, 1, R.id.view_image_item_imageView_ImageView);
		// The tiles load on their own time, so the wait ends once tile 1 shows p1, width 11.
		AppHost.await(5, () -> width(tile) == 11);

		grid.performItemClick(grid.getChildAt(1), 1, 1);
		Intent one = next();
		assertEquals(View02_Image_Activity.class.getName(), one.getComponent().getClassName());
		// The tap hands the position and the table to the single-photo screen.
		assertEquals(1, one.getIntExtra("position", -1));
		assertEquals(PHOTOS, one.getStringExtra("table_name"));
	}

	@Test
	public void listScreenResumedTwiceWithinHalfASecondStillLoadsItsPhotos() throws Exception {
		add(PHOTOS, photo("DCIM/p0.png", 10, 1));
		Activity screen = host.open(list(View_Image_Activity.class, 2, "Trip", PHOTOS));
		// A pause and resume of the newest screen with no time between; after 600 ms of looper
		// time the tile must still load.
		host.screens.get(host.screens.size() - 1).pause().resume();
		idleFor(600);
		ImageView tile = (ImageView) at(screen.findViewById(R.id.view_image_gridView_Viewlist), 0, R.id.view_image_item_imageView_ImageView);
		AppHost.await(5, () -> width(tile) == 10);
	}

	@Test
	public void newestPhotosListShowsTheStoresNewestPhotosWithoutEditing() throws Exception {
		photo("DCIM/a.png", 10, 1);
		photo("DCIM/b.png", 11, 2);
		String name = host.app.getString(R.string.lpl_name2);
		// The built-in newest-photos list uses its name as both list name and table; b, taken
		// later, comes first.
		Activity screen = host.open(list(View_Image_Activity.class, 2, name, name));
		AdapterView<?> grid = screen.findViewById(R.id.view_image_gridView_Viewlist);
		assertEquals(2, grid.getCount());
		assertEquals("b.png", name(grid, 0));
		// That list offers no editing, so its button bar is gone.
		assertEquals(View.GONE, screen.findViewById(R.id.LinearLayout_Button).getVisibility());
	}

	@Test
	public void photoListEmptiesOrIsDeletedOnceConfirmed() throws Exception {
		// Empty and then Delete on the photo list screen, each after confirming its dialog.
		emptyAndDelete(View_Image_Activity.class, 2, PHOTOS, photo("DCIM/a.png", 10, 1),
				R.id.view_image_imageButton_Empty, R.id.view_image_imageButton_Delete);
	}

	@Test
	public void viewerStepsAndRotateWritesThePhotoTurned() throws Exception {
		Uri p1 = photo("DCIM/p1.png", 11, 2);
		add(PHOTOS, photo("DCIM/p0.png", 10, 1), p1);
		// An empty thumbnail file for p1, of kind 1, with its store row; the rotate must remove
		// both.
		File thumb = file("DCIM/.thumbnails/p1.jpg");
		thumb.createNewFile();
		ContentValues v = new ContentValues();
		v.put("image_id", ContentUris.parseId(p1));
		v.put("kind", 1);
		v.put("_data", thumb.getPath());
		host.app.getContentResolver().insert(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, v);
		Activity screen = host.open(list(View02_Image_Activity.class, 2, "Trip", PHOTOS).putExtra("position", 0));
		assertEquals(10, shown(screen, R.id.view02_image_imageSwitcher_Viewer));
		screen.findViewById(R.id.view02_image_button_Right).performClick();
		assertEquals(11, shown(screen, R.id.view02_image_imageSwitcher_Viewer));

		// Rotating right turns p1's file from 11 x 20 to 20 x 11, shows the new width and deletes
		// both the thumbnail file and its store row.
		screen.findViewById(R.id.view02_imageView_ro_right).performClick();
		Bitmap turned = BitmapFactory.decodeFile(file("DCIM/p1.png").getPath());
		assertEquals(20, turned.getWidth());
		assertEquals(11, turned.getHeight());
		assertEquals(20, shown(screen, R.id.view02_image_imageSwitcher_Viewer));
		assertTrue(!thumb.exists());
		try (Cursor c = host.app.getContentResolver().query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, null, null, null, null)) {
			assertEquals(0, c.getCount());
		}
	}

	@Test
	public void rotateTurnsTheFullSizePhotoNotAThumbnailOfIt() throws Exception {
		// The photo is 1100 px wide; the rewritten file is 20 x 1100, so the rotation used the
		// full-size image.
		add(PHOTOS, photo("DCIM/big.png", 1100, 1));
		Activity screen = host.open(list(View02_Image_Activity.class, 2, "Trip", PHOTOS).putExtra("position", 0));
		screen.findViewById(R.id.view02_imageView_ro_right).performClick();
		Bitmap turned = BitmapFactory.decodeFile(file("DCIM/big.png").getPath());
		assertEquals(20, turned.getWidth());
		assertEquals(1100, turned.getHeight());
	}

	// Videos

	@Test
	public void plusAddsAVideoAndDoneOpensTheEditScreenUnderTheListsName() throws Exception {
		// v0 is added at 1 and v1 at 2.
		video("Movies/v0.mp4", 1);
		video("Movies/v1.mp4", 2);
		Activity screen = host.open(list(Add_Video_Activity.class, 3, "Clips", VIDEOS));
		AdapterView<?> videos = screen.findViewById(R.id.add_video_listView_Addlist);
		// The "+" on row 1 adds v1 and greys its name to rgb(100, 100, 100).
		at(videos, 1, R.id.add_video_imageButton_Add).performClick();
		AppHost.idle();
		assertEquals("Added to the list", toast());
		assertEquals(List.of("v1.mp4"), rows(VIDEOS));
		assertEquals(Color.rgb(100, 100, 100), ((TextView) at(videos, 1, R.id.add_video_textView_DisplayName)).getCurrentTextColor());

		screen.findViewById(R.id.add_video_imageButton_Done).performClick();
		assertEquals("List saved", toast());
		assertTrue(screen.isFinishing());
		// The edit screen shows the list name, Clips, as its title.
		Activity edit = host.open(next());
		assertEquals(Edit_Video_Activity.class, edit.getClass());
		assertEquals("Clips", text(edit.getWindow().getDecorView(), R.id.edit_video_textView_Title));
	}

	@Test
	public void editVideosReordersByDragRemovesTheChosenOneAndDoneKeepsTheOrder() throws Exception {
		add(VIDEOS, video("Movies/v0.mp4", 1), video("Movies/v1.mp4", 2), video("Movies/v2.mp4", 3));
		Activity screen = host.open(list(Edit_Video_Activity.class, 3, "Clips", VIDEOS));
		AdapterView<?> videos = screen.findViewById(R.id.edit_video_listView_Editlist);
		// Dragging row 0 onto row 2 swaps the two rows, giving v2, v1, v0.
		drag(videos, videos.getChildAt(0), videos.getChildAt(2));
		assertEquals("v2.mp4", name(videos, 0));

		// Minus on row 1 (v1), then a tap on its delete icon; the tap point is the row's position
		// in the list plus the icon's position in the row.
		at(videos, 1, R.id.edit_video_item_button_Minus).performClick();
		AppHost.idle();
		View row = videos.getChildAt(1), delete = row.findViewById(R.id.edit_video_item_imageView_Delete);
		float x = row.getX() + delete.getX() + delete.getWidth() / 2f, y = row.getY() + delete.getY() + delete.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		touch(videos, MotionEvent.ACTION_DOWN, t, x, y);
		touch(videos, MotionEvent.ACTION_UP, t, x, y);
		AppHost.idle();
		// The removal reaches the table at once, in the saved order; the drag reaches it only at
		// Done.
		assertEquals(List.of("v0.mp4", "v2.mp4"), rows(VIDEOS));
		assertEquals("Total 2 videos", text(screen.getWindow().getDecorView(), R.id.edit_video_textView_Count));

		screen.findViewById(R.id.edit_video_imageButton_Done).performClick();
		// Done writes the on-screen order: v2, v0.
		assertEquals(List.of("v2.mp4", "v0.mp4"), rows(VIDEOS));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void videoListShowsItsVideosAndATapPlaysOne() throws Exception {
		add(VIDEOS, video("Movies/v0.mp4", 1), video("Movies/v1.mp4", 2));
		Activity screen = host.open(list(View_Video_Activity.class, 3, "Clips", VIDEOS));
		AdapterView<?> videos = screen.findViewById(R.id.view_video_listView_Viewlist);
		assertEquals("v1.mp4", text(videos.getChildAt(1), R.id.view_video_item_textView_DisplayName));
		// The footer row inside the list counts the videos.
		assertEquals("Total 2 videos", text(videos, R.id.lvf_txt));

		// A tap starts an ACTION_VIEW on the file URI with the store's MIME type.
		videos.performItemClick(videos.getChildAt(1), 1, 1);
		Intent play = next();
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		assertEquals(Uri.fromFile(file("Movies/v1.mp4")), play.getData());
		assertEquals("video/mp4", play.getType());
	}

	@Test
	public void newestVideosListShowsTheStoresNewestVideosWithoutEditing() throws Exception {
		video("Movies/v0.mp4", 1);
		video("Movies/v1.mp4", 2);
		// The newest-videos list shows v1, added later, first, and offers no edit buttons.
		String name = host.app.getString(R.string.lpl_name3);
		Activity screen = host.open(list(View_Video_Activity.class, 3, name, name));
		AdapterView<?> videos = screen.findViewById(R.id.view_video_listView_Viewlist);
		assertEquals("v1.mp4", name(videos, 0));
		assertEquals("v0.mp4", name(videos, 1));
		assertEquals(View.GONE, screen.findViewById(R.id.LinearLayout_Button).getVisibility());
	}

	@Test
	public void videoListEmptiesOrIsDeletedOnceConfirmed() throws Exception {
		// The same empty-then-delete path as for photos, using the video screen's buttons.
		emptyAndDelete(View_Video_Activity.class, 3, VIDEOS, video("Movies/v0.mp4", 1),
				R.id.view_video_imageButton_Empty, R.id.view_video_imageButton_Delete);
	}
}
