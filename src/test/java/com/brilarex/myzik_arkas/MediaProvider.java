package com.brilarex.myzik_arkas;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

import java.util.List;

/**
 * The phone's media store for the tests (Robolectric has none): content://media/external/ with
 * audio, images and video media, their thumbnails, and audio playlists with their members, kept in
 * an in-memory SQLite database. AppHost registers it.
 */
public class MediaProvider extends ContentProvider {
	private static final String MEDIA_COLUMNS = "_data TEXT, _display_name TEXT, title TEXT, artist TEXT, album TEXT, "
			+ "mime_type TEXT, _size INTEGER, date_added INTEGER, date_modified INTEGER, datetaken INTEGER, "
			+ "description TEXT, duration INTEGER, bucket_id TEXT, bucket_display_name TEXT, orientation INTEGER";
	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		for (String media : new String[] { "audio", "images", "video" })
			db.execSQL("CREATE TABLE " + media + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, " + MEDIA_COLUMNS + ")");
		db.execSQL("CREATE TABLE thumbnails (_id INTEGER PRIMARY KEY AUTOINCREMENT, image_id INTEGER, video_id INTEGER, "
				+ "kind INTEGER, _data TEXT, width INTEGER, height INTEGER)");
		db.execSQL("CREATE TABLE playlists (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, _data TEXT, "
				+ "date_added INTEGER, date_modified INTEGER)");
		db.execSQL("CREATE TABLE members (_id INTEGER PRIMARY KEY AUTOINCREMENT, playlist_id INTEGER, audio_id INTEGER, "
				+ "play_order INTEGER)");
		// A playlist's members are seen with the columns of their songs, as in Android's media store.
		db.execSQL("CREATE VIEW members_audio AS SELECT m._id AS _id, m.playlist_id, m.audio_id, m.play_order, "
				+ "a._data, a._display_name, a.title, a.artist, a.album, a.mime_type, a._size, a.date_added, a.duration "
				+ "FROM members m JOIN audio a ON a._id = m.audio_id");
		return true;
	}

	/**
	 * The table a URI names, and the condition its path adds: audio|images|video/media[/id],
	 * images|video/thumbnails, audio/playlists[/id], audio/playlists/id/members[/id].
	 */
	private String[] target(Uri uri, boolean bRead) {
		List<String> p = uri.getPathSegments();
		String media = p.get(1), kind = p.get(2);
		if (kind.equals("media")) return new String[] { media, p.size() > 3 ? "_id=" + Long.parseLong(p.get(3)) : null };
		if (kind.equals("thumbnails")) return new String[] { "thumbnails", null };
		if (p.size() > 4) {
			String where = "playlist_id=" + Long.parseLong(p.get(3));
			if (p.size() > 5) where += " AND _id=" + Long.parseLong(p.get(5));
			return new String[] { bRead ? "members_audio" : "members", where };
		}
		return new String[] { "playlists", p.size() > 3 ? "_id=" + Long.parseLong(p.get(3)) : null };
	}

	private static String and(String where, String selection) {
		if (where == null) return selection;
		return selection == null ? where : where + " AND (" + selection + ")";
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		String[] t = target(uri, true);
		return crossProcess(db.query(t[0], projection, and(t[1], selection), selectionArgs, null, null, sortOrder));
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		String[] t = target(uri, false);
		ContentValues v = new ContentValues(values);
		if (t[0].equals("members")) v.put("playlist_id", Long.parseLong(uri.getPathSegments().get(3)));
		return ContentUris.withAppendedId(uri, db.insert(t[0], null, v));
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		String[] t = target(uri, false);
		return db.delete(t[0], and(t[1], selection), selectionArgs);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		String[] t = target(uri, false);
		return db.update(t[0], values, and(t[1], selection), selectionArgs);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	/**
	 * The cursor as an app gets it from the media store's own process, whose cursors find a column
	 * whatever the case of its name ("_ID" finds "_id").
	 */
	private static Cursor crossProcess(Cursor c) {
		return new CursorWrapper(c) {
			@Override
			public int getColumnIndex(String strName) {
				String[] names = getColumnNames();
				for (int i = 0; i < names.length; i++) if (names[i].equalsIgnoreCase(strName)) return i;
				return -1;
			}
		};
	}

	/**
	 * A media item's own file, which the store also hands out for its thumbnails:
	 * MediaStore.Images/Video.Thumbnails.getThumbnail read content://media/external/<media>/media/<id>
	 * through here and scale it down (decoding it needs Robolectric's native graphics).
	 */
	@Override
	public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeTypeFilter, Bundle opts) throws FileNotFoundException {
		try (Cursor c = query(uri, new String[] { "_data" }, null, null, null)) {
			if (!c.moveToFirst()) throw new FileNotFoundException(uri.toString());
			return new AssetFileDescriptor(ParcelFileDescriptor.open(new File(c.getString(0)), ParcelFileDescriptor.MODE_READ_ONLY),
					0, AssetFileDescriptor.UNKNOWN_LENGTH);
		}
	}
}
