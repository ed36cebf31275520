package com.brilarex.myzik_arkas;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The lists the list hub makes, as List_Activity makes them (a `playlist` row; for music a media
 * store playlist, for a write list its folder), songs and files for them, and the touches the list
 * screens take.
 */
class Lists {
	final AppHost host;
	final File ext = Environment.getExternalStorageDirectory();
	final DatabaseManager db;

	/** With bWriteMode the device link takes the dongle's files (pref Conf/test_wmode). */
	Lists(boolean bWriteMode) {
		RuntimeEnvironment.getApplication().getSharedPreferences("Conf", 0).edit().putBoolean("test_wmode", bWriteMode).commit();
		host = new AppHost();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		String strQuery = "CREATE TABLE IF NOT EXISTS `playlist` (`idx` INTEGER PRIMARY KEY AUTOINCREMENT, `type` INTEGER, "
				+ "`list_name` TEXT, `activate` INTEGER, `contents` TEXT)";
		db = new DatabaseManager(host.app, "mediadongle.sqlite", 1, strQuery).open();
		db.execSQL(strQuery);
	}

	/** Makes a list of the type and returns its table (contents). */
	String make(int nType, String strName) {
		String strTable = "F_2024010112000" + nType;
		if (nType == 1) {
			ContentValues v = new ContentValues();
			v.put(MediaStore.Audio.Playlists.NAME, strName);
			strTable = "PL_" + ContentUris.parseId(host.app.getContentResolver().insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, v));
		}
		if (nType == 5) file("MyzikArkas/" + strName + "/NoScan/.nomedia", "");
		// the table, as the add screen the hub opens next makes it
		if (nType != 1) db.execSQL("CREATE TABLE IF NOT EXISTS `" + strTable + "` (`idx` INTEGER PRIMARY KEY AUTOINCREMENT, `number` INTEGER, "
				+ "`display_name` TEXT, `info1` TEXT, `info2` TEXT, `info3` TEXT, `info4` TEXT, `info5` TEXT, `path` TEXT, `size` INTEGER)");
		ContentValues v = new ContentValues();
		v.put("type", nType);
		v.put("list_name", strName);
		v.put("activate", 0);
		v.put("contents", strTable);
		db.onInsert("playlist", v);
		return strTable;
	}

	/** The intent a list screen gets from the hub. */
	static Intent intent(Class<?> c, int nType, String strName, String strTable) {
		return new Intent(RuntimeEnvironment.getApplication(), c).putExtra("type", nType).putExtra("list_name", strName).putExtra("table_name", strTable);
	}

	/** A file on external storage. */
	File file(String strPath, String strText) {
		File f = new File(ext, strPath);
		f.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write(strText.getBytes());
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return f;
	}

	/** A song in the media store; returns its id. */
	long song(String strTitle, String strArtist, String strAlbum, String strPath, long nSize, long nAdded) {
		ContentValues v = new ContentValues();
		v.put("title", strTitle);
		v.put("artist", strArtist);
		v.put("album", strAlbum);
		v.put("_data", strPath);
		v.put("_display_name", new File(strPath).getName());
		v.put("mime_type", "audio/mpeg");
		v.put("_size", nSize);
		v.put("date_added", nAdded);
		return ContentUris.parseId(host.app.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, v));
	}

	/** Puts songs in a music list's media store playlist. */
	void add(String strTable, long... ids) {
		for (int i = 0; i < ids.length; i++) {
			ContentValues v = new ContentValues();
			v.put("audio_id", ids[i]);
			v.put("play_order", i + 1);
			host.app.getContentResolver().insert(MediaStore.Audio.Playlists.Members.getContentUri("external",
					Long.parseLong(strTable.substring(3))), v);
		}
	}

	/** The titles of a music playlist's members in play order. */
	List<String> members(String strTable) {
		List<String> titles = new ArrayList<>();
		try (Cursor c = host.app.getContentResolver().query(MediaStore.Audio.Playlists.Members.getContentUri("external",
				Long.parseLong(strTable.substring(3))), null, null, null, "play_order")) {
			while (c.moveToNext()) titles.add(c.getString(c.getColumnIndex("title")));
		}
		return titles;
	}

	/** One column of a list table's rows in `number` order. */
	List<String> rows(String strTable, String strColumn) {
		List<String> values = new ArrayList<>();
		Cursor c = db.onSelect("SELECT * FROM `" + strTable + "` ORDER BY `number`");
		while (c != null && c.moveToNext()) values.add(c.getString(c.getColumnIndex(strColumn)));
		if (c != null) c.close();
		return values;
	}

	/** The display names a list shows (footers left out). */
	static List<String> names(ListView lv) {
		List<String> names = new ArrayList<>();
		for (int i = 0; i < lv.getCount(); i++)
			if (lv.getItemAtPosition(i) != null) names.add(((CustomListItem) lv.getItemAtPosition(i)).getDisplayName());
		return names;
	}

	/** Clicks a view of a list's row. */
	static void click(ListView lv, int nPos, int nId) {
		lv.getAdapter().getView(nPos, null, lv).findViewById(nId).performClick();
		AppHost.idle();
	}

	static String toast() {
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText().toString();
	}

	static String text(int nId) {
		return RuntimeEnvironment.getApplication().getString(nId);
	}

	private static void touch(View v, int nAction, long nDown, float x, float y) {
		MotionEvent e = MotionEvent.obtain(nDown, SystemClock.uptimeMillis(), nAction, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	/** Long-presses row nFrom of a drag list and lets it go on row nTo. */
	static void drag(ListView lv, int nFrom, int nTo) {
		long nDown = SystemClock.uptimeMillis();
		float x = lv.getWidth() / 2f;
		touch(lv, MotionEvent.ACTION_DOWN, nDown, x, middle(lv.getChildAt(nFrom)));
		shadowOf(lv.getContext().getMainLooper()).idleFor(Duration.ofSeconds(1));
		touch(lv, MotionEvent.ACTION_UP, nDown, x, middle(lv.getChildAt(nTo)));
		AppHost.idle();
	}

	/** Taps the delete image of row nPos of a drag list. */
	static void tapDelete(ListView lv, int nPos, int nId) {
		View row = lv.getChildAt(nPos), v = row.findViewById(nId);
		long nDown = SystemClock.uptimeMillis();
		float x = row.getLeft() + v.getLeft() + v.getWidth() / 2f, y = row.getTop() + v.getTop() + v.getHeight() / 2f;
		touch(lv, MotionEvent.ACTION_DOWN, nDown, x, y);
		touch(lv, MotionEvent.ACTION_UP, nDown, x, y);
		AppHost.idle();
	}

	private static float middle(View row) {
		return row.getTop() + row.getHeight() / 2f;
	}

	void close() throws InterruptedException {
		db.close();
		host.close();
	}
}
