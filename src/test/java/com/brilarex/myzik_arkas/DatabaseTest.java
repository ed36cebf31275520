/*
 * Checks the list store through two handles on one database file: DatabaseControl reads the active
 * list and its items, while DatabaseManager inserts rows, counts, deletes and runs raw SQL. Each
 * test builds lists with addList and item tables with addItem or the ITEMS schema, then compares
 * what the control reads back.
 */
package com.brilarex.myzik_arkas;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {
	/**
	 * Schema of a list's item table, where %s is the table name that a list's contents field
	 * gives, such as PL_42.
	 */
	private static final String ITEMS = "CREATE TABLE IF NOT EXISTS `%s` (`idx` INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ "`number` INTEGER, `display_name` TEXT, `info1` TEXT, `info2` TEXT, `info3` TEXT, `info4` TEXT, "
			+ "`info5` TEXT, `path` TEXT, `size` INTEGER)";
	private Context context;
	private DatabaseControl control;
	private DatabaseManager db;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		// The control's schema makes the list table of a new database file.
		control = new DatabaseControl(context, "mediadongle.sqlite", "playlist");
		db = new DatabaseManager(context, "mediadongle.sqlite", 1, "").open();
	}

	private void addList(int type, String name, int activate, String contents) {
		ContentValues v = new ContentValues();
		v.put("type", type);
		v.put("list_name", name);
		v.put("activate", activate);
		v.put("contents", contents);
		db.onInsert("playlist", v);
	}

	/**
	 * Each item gets a real empty file under the app's files folder, so a test can delete it to
	 * make the item's file gone; only info1 is set and the size is always 7.
	 */
	private String addItem(String table, int number, String name) throws Exception {
		File f = new File(context.getFilesDir(), name);
		f.createNewFile();
		ContentValues v = new ContentValues();
		v.put("number", number);
		v.put("display_name", name);
		v.put("info1", "a");
		v.put("path", f.getPath());
		v.put("size", 7);
		db.onInsert(table, v);
		return f.getPath();
	}

	@Test
	public void activeListIsReadInItsOrderWithoutTheFilesThatAreGone() throws Exception {
		// Items go in as numbers 2, 1, 3; reading gives a then b by number and drops c, whose file
		// was deleted, and afterwards onCount finds only two of the three rows inserted.
		db.execSQL(String.format(ITEMS, "PL_42"));
		addList(1, "Party", 0, "PL_9");
		addList(1, "Road", 1, "PL_42");
		String second = addItem("PL_42", 2, "b.mp3");
		String first = addItem("PL_42", 1, "a.mp3");
		String gone = addItem("PL_42", 3, "c.mp3");
		new File(gone).delete();

		// For this type 1 list, info 0 is the type followed by the contents table name, and info 1
		// is the list name.
		assertEquals("1PL_42", control.MzgetActiveInfo(0));
		assertEquals("Road", control.MzgetActiveInfo(1));
		// The array holds the type and list name, then eight fields per item: display_name, info1
		// to info5, path and size.
		assertArrayEquals(new String[] { "1", "Road",
				"a.mp3", "a", null, null, null, null, first, "7",
				"b.mp3", "a", null, null, null, null, second, "7" }, control.MzgetData());
		assertEquals(2, db.onCount("PL_42", ""));
	}

	@Test
	public void fileListsAreNamedByTypeAndListName() {
		addList(5, "Copies", 1, "WL_1");
		// For a type 5 list, info 0 joins the type to the list name instead of to the contents.
		assertEquals("5Copies", control.MzgetActiveInfo(0));
	}

	@Test
	public void nothingActiveGivesNoData() {
		addList(1, "Party", 0, "PL_9");
		assertEquals("", control.MzgetActiveInfo(0));
		assertNull(control.MzgetData());
	}

	@Test
	public void aFileOfAnOlderVersionGetsItsListTableAgainWithTheNewColumns() {
		// Both handles close before the file is deleted; the file made in its place has a
		// two-column list table at version 2, and setUp then reopens it.
		control.onClose();
		db.close();
		context.deleteDatabase("mediadongle.sqlite");
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("mediadongle.sqlite"), null);
		old.execSQL("CREATE TABLE `playlist` (`idx` INTEGER PRIMARY KEY AUTOINCREMENT, `list_name` TEXT)");
		old.setVersion(2);
		old.close();
		setUp();
		addList(5, "Copies", 1, "WL_1");
		// Inserting type, activate and contents can only succeed if the reopened file's list table
		// has those columns.
		assertEquals("5Copies", control.MzgetActiveInfo(0));
	}

	@Test
	public void countAndDeleteTakeTheirConditions() throws Exception {
		addList(1, "Party", 0, "PL_9");
		addList(2, "Beach", 1, "IM_1");
		// onCount takes a whole WHERE clause, or an empty string for all rows; a missing table
		// gives -1.
		assertEquals(1, db.onCount("playlist", "WHERE `activate` = 1"));
		// delete returns false when no row has that value in that column.
		assertFalse(db.delete("playlist", "list_name", "Nowhere"));
		db.delete("playlist", "list_name", "Party");
		assertEquals(1, db.onCount("playlist", ""));
		assertEquals(-1, db.onCount("no_such_table", ""));
	}
}
