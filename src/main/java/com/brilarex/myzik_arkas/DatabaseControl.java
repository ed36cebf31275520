/*
 * Loads the active playlist and its tracks from an SQLite database through DatabaseManager and
 * flattens them into one String array. The constructor creates the header table if needed and
 * opens the manager. Each get method then reads the first row whose activate flag is 1, treats its
 * contents column as the name of a second table holding the tracks, and copies those tracks into
 * the shared strDatabase buffer. MzgetActiveInfo instead returns a short text describing the
 * active playlist. onClose releases the buffer and the manager, so it must come last.
 */
package com.brilarex.myzik_arkas;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import java.util.Arrays;

public class DatabaseControl {
	
	/**
	 * Used to create the DatabaseManager and to read the lpl_name string resources in
	 * MzgetActiveInfo.
	 */
	Context mContext;
	
	private String strDatabaseName = "";
	/**
	 * Name of the header table that the constructor creates and that getData, getwritelistData and
	 * MzgetData count and query.
	 */
	private String strTableName = "";
	
	/**
	 * Set by the constructor and set to null by onClose. getData, getwritelistData and MzgetData
	 * dereference it without a check, so calling them after onClose throws NullPointerException.
	 */
	public DatabaseManager mDBManager = null;
	
	/**
	 * Shared result buffer, and the same array reference is returned to callers. A later get call
	 * or onClear fills it with nulls, which also empties any array a caller still holds.
	 */
	String[] strDatabase = null;

	public DatabaseControl(Context context, String strDatabaseName, String strTableName) {
		mContext = context;
		this.strDatabaseName = strDatabaseName;
		this.strTableName = strTableName;
		
		// Each header row has an autoincrement idx, a type code, a display name, an activate flag
		// and contents. The get methods use contents as the name of the table holding that
		// playlist's tracks.
		String strQuery = "CREATE TABLE IF NOT EXISTS `"+this.strTableName+"` (" +
				"`idx` INTEGER PRIMARY KEY AUTOINCREMENT, " +
				"`type` INTEGER, " +
				"`list_name` TEXT, " +
				"`activate` INTEGER, " +
				"`contents` TEXT)";
		// Passes database version 1 together with the create statement, and opens the manager at
		// once so the get methods can query without further setup.
		mDBManager = new DatabaseManager(mContext, strDatabaseName, 1, strQuery);
		mDBManager.open();
	}
	
	/**
	 * Returns null when the header table is empty, has no active row, lacks a needed column, or
	 * fails sync or select. Otherwise it returns strDatabase filled from the track table in
	 * whatever order the select yields.
	 */
	public String[] getData() {
		String strQuery;
		Cursor cursor;
		int nType;
		String strListName;
		String strContents;
		int nCount;
		
		// Checks the row count that onCount reports with an empty second argument, and returns
		// early before any select when it is zero.
		if(!(mDBManager.onCount(strTableName, "") > 0)) return null;
		
		strQuery = "SELECT * FROM `"+strTableName+"` WHERE `activate` = 1";
		cursor = mDBManager.onSelect(strQuery);
		if(cursor == null) return null;
		// moveToFirst is false when no row has activate = 1, so the cursor is closed and null
		// returned. When several rows are active, only the first one returned is used.
		if(!cursor.moveToFirst()) { cursor.close(); return null; }
		
		// getColumnIndex returns -1 for an absent column, so each column is checked before it is
		// read.
		if(cursor.getColumnIndex("type") < 0) { cursor.close(); return null; }
		nType = cursor.getInt(cursor.getColumnIndex("type"));
		if(cursor.getColumnIndex("list_name") < 0) { cursor.close(); return null; }
		strListName = cursor.getString(cursor.getColumnIndex("list_name"));
		if(cursor.getColumnIndex("contents") < 0) { cursor.close(); return null; }
		strContents = cursor.getString(cursor.getColumnIndex("contents"));
		cursor.close();
		// The track table named by contents must pass onSync before it is counted and read. A
		// false result aborts with null.
		if(!mDBManager.onSync(strContents)) return null;
		
		// The array is sized from this count, and the loop below writes 8 slots for each row the
		// select returns.
		nCount = mDBManager.onCount(strContents, "");
		// Empties the previous result before the field is pointed at a new array.
		if(strDatabase != null) onClear();
		// Layout: type, list name, then 8 fields per track row
		strDatabase = new String[2 + nCount * 8];
		// After the two header slots are written, i is 2 and marks the first track slot.
		int i = 0;
		strDatabase[i++] = Integer.toString(nType);
		strDatabase[i++] = strListName;
		
		strQuery = "SELECT * FROM `"+strContents+"`";
		cursor = mDBManager.onSelect(strQuery);
		if(cursor == null) return null; 
		for(cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
			String strDisplayName, strInfo1, strInfo2, strInfo3, strInfo4, strInfo5, strPath;
			long nSize;
			// A missing track column nulls out the partly filled buffer and clears the field, so
			// no half-built result stays in strDatabase.
			if(cursor.getColumnIndex("display_name") < 0) { if(strDatabase != null) java.util.Arrays.fill(strDatabase,  null); strDatabase = null; return null; }
			strDisplayName = cursor.getString(cursor.getColumnIndex("display_name"));
			if(cursor.getColumnIndex("info1") < 0) { if(strDatabase != null) java.util.Arrays.fill(strDatabase,  null); strDatabase = null; return null; }
			strInfo1 = cursor.getString(cursor.getColumnIndex("info1"));
			if(cursor.getColumnIndex("info2") < 0) { if(strDatabase != null) java.util.Arrays.fill(strDatabase,  null); strDatabase = null; return null; }
			strInfo2 = cursor.getString(cursor.getColumnIndex("info2"));
			if(cursor.getColumnIndex("info3") < 0) { if(strDatabase != null) java.util.Arrays.fill(strDatabase,  null); strDatabase = null; return null; }
			strInfo3 = cursor.getString(cursor.getColumnIndex("info3"));
			if(cursor.getColumnIndex("info4") < 0) { if(strDatabase != null) java.util.Arrays.fill(strDatabase,  null); strDatabase = null; return null; }
			strInfo4 = cursor.getString(cursor.getColumnIndex("info4"));
			if(cursor.getColumnIndex("info5") < 0) { if(strDatabase != null) java.util.Arrays.fill(strDatabase,  null); strDatabase = null; return null; }
			strInfo5 = cursor.getString(cursor.getColumnIndex("info5"));
			if(cursor.getColumnIndex("path") < 0) { if(strDatabase != null) java.util.Arrays.fill(strDatabase,  null); strDatabase = null; return null; }
			strPath = cursor.getString(cursor.getColumnIndex("path"));
			if(cursor.getColumnIndex("size") < 0) { if(strDatabase != null) java.util.Arrays.fill(strDatabase,  null); strDatabase = null; return null; }
			nSize = cursor.getLong(cursor.getColumnIndex("size"));

			// Track k occupies indices 2+8k through 2+8k+7. For example, with nCount = 3 the array
			// length is 26, and the second track (k = 1) fills indices 10 to 17.
			strDatabase[i + 0] = strDisplayName;
			strDatabase[i + 1] = strInfo1;
			strDatabase[i + 2] = strInfo2;
			strDatabase[i + 3] = strInfo3;
			strDatabase[i + 4] = strInfo4;
			strDatabase[i + 5] = strInfo5;
			strDatabase[i + 6] = strPath;
			// The long size is stored as a decimal string, so every slot in the array is a String.
			strDatabase[i + 7] = Long.toString(nSize);
			
			i += 8;
		}
		cursor.close(); cursor = null;
		return strDatabase;
	}
	
	/**
	 * Works the same way as getData, but accepts an active header row only when its type is 5. It
	 * returns null if no such row exists.
	 */
	public String[] getwritelistData() {
		String strQuery;
		Cursor cursor;
		int nType;
		String strListName;
		String strContents;
		int nCount;
		
		if(!(mDBManager.onCount(strTableName, "") > 0)) return null;
		strQuery = "SELECT * FROM `"+strTableName+"` WHERE `activate` = 1 and `type` = 5";
		cursor = mDBManager.onSelect(strQuery);
		if(cursor == null) return null;
		if(!cursor.moveToFirst()) { cursor.close(); return null; }
		
		if(cursor.getColumnIndex("type") < 0) { cursor.close(); return null; }
		nType = cursor.getInt(cursor.getColumnIndex("type"));
		if(cursor.getColumnIndex("list_name") < 0) { cursor.close(); return null; }
		strListName = cursor.getString(cursor.getColumnIndex("list_name"));
		if(cursor.getColumnIndex("contents") < 0) { cursor.close(); return null; }
		strContents = cursor.getString(cursor.getColumnIndex("contents"));
		cursor.close();
		if(!mDBManager.onSync(strContents)) return null;
		
		nCount = mDBManager.onCount(strContents, "");
		if(strDatabase != null) onClear();
		strDatabase = new String[2 + nCount * 8];
		int i = 0;
		strDatabase[i++] = Integer.toString(nType);
		strDatabase[i++] = strListName;
		
		strQuery = "SELECT * FROM `"+strContents+"`";
		cursor = mDBManager.onSelect(strQuery);
		if(cursor == null) return null; 
		for(cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
			String strDisplayName, strInfo1, strInfo2, strInfo3, strInfo4, strInfo5, strPath;
			long nSize;
			if(cursor.getColumnIndex("display_name") < 0) { if(strDatabase != null) java.util.Arrays.fill(strDatabase,  null); strDatabase = null; return null; }
			strDisplayName = cursor.getString(cursor.getColumnIndex("display_name"));
			if(cursor.getColumnIndex("info1") < 0) { if(strDatabase != null) java.util.Arrays.fill(strDatabase,  null); strDatabase = null; return null; }
			strInfo1 = cursor.getString(cursor.getColumnIndex("info1"));
			if(cursor.getColumnIndex("info2") < 0) { if(strDatabase != null) java.util.Arrays.fill(strDatabase,  null); strDatabase = null; return null; }
			strInfo2 = cursor.getString(cursor.getColumnIndex("info2"));
			if(cursor.getColumnIndex("info3") < 0) { if(strDatabase != null) java.util.Arrays.fill(strDatabase,  null); strDatabase = null; return null; }
			strInfo3 = cursor.getString(cursor.getColumnIndex("info3"));
			if(cursor.getColumnIndex("info4") < 0) { if(strDatabase != null) java.util.Arrays.fill(strDatabase,  null); strDatabase = null; return null; }
			strInfo4 = cursor.getString(cursor.getColumnIndex("info4"));
			if(cursor.getColumnIndex("info5") < 0) { if(strDatabase != null) java.util.Arrays.fill(strDatabase,  null); strDatabase = null; return null; }
			strInfo5 = cursor.getString(cursor.getColumnIndex("info5"));
			if(cursor.getColumnIndex("path") < 0) { if(strDatabase != null) java.util.Arrays.fill(strDatabase,  null); strDatabase = null; return null; }
			strPath = cursor.getString(cursor.getColumnIndex("path"));
			if(cursor.getColumnIndex("size") < 0) { if(strDatabase != null) java.util.Arrays.fill(strDatabase,  null); strDatabase = null; return null; }
			nSize = cursor.getLong(cursor.getColumnIndex("size"));

			strDatabase[i + 0] = strDisplayName;
			strDatabase[i + 1] = strInfo1;
			strDatabase[i + 2] = strInfo2;
			strDatabase[i + 3] = strInfo3;
			strDatabase[i + 4] = strInfo4;
			strDatabase[i + 5] = strInfo5;
			strDatabase[i + 6] = strPath;
			strDatabase[i + 7] = Long.toString(nSize);
			
			i += 8;
		}
		cursor.close(); cursor = null;
		return strDatabase;
	}
	
	/**
	 * With nRType 0, returns the type digits followed by either the list name (types 4 and 5) or
	 * the contents value (other types). Any other nRType returns the list name alone.
	 */
	public String MzgetActiveInfo(int nRType) {
		String strRes = "";
		String strQuery;
		Cursor cursor;
		int nType;
		String strListName;
		
		// These localized names let an active row match by list_name even when its type is neither
		// 1 nor 5.
		String strLPLName1 = mContext.getResources().getString(R.string.lpl_name1);
		String strLPLName2 = mContext.getResources().getString(R.string.lpl_name2);
		String strLPLName3 = mContext.getResources().getString(R.string.lpl_name3);
		
		Log.d("enus", "Chk: MzgetActiveInfo "+strLPLName1);
		
		// The only method here that checks mDBManager for null, so it is the only one that returns
		// rather than throws after onClose.
		if (mDBManager==null) {
			Log.d("enus", "Chk: mDBManager null");
			return null;
		}

		// Queries the `playlist` table by its literal name rather than strTableName. Rows with
		// type 1 or 5, or with one of the three resource names, qualify.
		strQuery ="SELECT * FROM `playlist` WHERE `activate` = 1 and (`type`=1 or `type`=5 or `list_name`='"+strLPLName1+"' or `list_name`='"+strLPLName2+"' or `list_name`='"+strLPLName3+"' )";

		cursor = mDBManager.onSelect(strQuery);
		if (cursor == null) {
			Log.d("enus", "Err: MzgetActiveInfo onSelect()");
			// A failed select or an empty result returns the empty string, while a missing
			// list_name or contents column returns null. Callers must handle both.
			return strRes;
		}
		if (!cursor.moveToFirst()) {
			Log.d("enus", "Err: MzgetActiveInfo moveToFirst()");
			cursor.close(); return strRes;
		}
		if(cursor.getColumnIndex("list_name") < 0) { cursor.close(); return null; }
		strListName = cursor.getString(cursor.getColumnIndex("list_name"));
		if(cursor.getColumnIndex("type") < 0) { Log.d("enus", "Err: MzgetActiveInfo Gettype");cursor.close(); return strRes; }
		// type is read as text so it can be prefixed to the result unchanged. It is then parsed,
		// and Integer.valueOf throws NumberFormatException if the text is not an integer.
		String strType = cursor.getString(cursor.getColumnIndex("type"));
		if(cursor.getColumnIndex("contents") < 0) { Log.d("enus", "Err: MzgetActiveInfo Getcontents"); cursor.close(); return null; }
		nType = Integer.valueOf(strType);
		// Example: type "5" with list name "Fav" gives "5Fav", while type "1" with contents
		// "tracks1" gives "1tracks1".
		if (nRType == 0) {
			if(nType == 4 || nType == 5) {
				strRes = strType+strListName;
			} else {
				strRes = strType+cursor.getString(cursor.getColumnIndex("contents"));//contents
			}
		} else {
			strRes = strListName;
		}
		cursor.close();
		
		return strRes;
	}

	/**
	 * Works like getData but logs each failure. It also orders tracks by the number column, so
	 * that column must exist in the track table or the select fails.
	 */
	public String[] MzgetData() {
		String strQuery;
		Cursor cursor;
		int nType;
		String strListName;
		String strContents;
		int nCount;
		
		if(!(mDBManager.onCount(strTableName, "") > 0)) { Log.d("enus", "Err: MzgetData() Count 0"); return null; }
		strQuery = "SELECT * FROM `"+strTableName+"` WHERE `activate` = 1";
		cursor = mDBManager.onSelect(strQuery);
		if(cursor == null) { Log.d("enus", "Err: onSelect()"); return null; }
		if(!cursor.moveToFirst()) { Log.d("enus", "Err: moveToFirst()"); cursor.close(); return null; }
		
		if(cursor.getColumnIndex("type") < 0) { Log.d("enus", "Err: Gettype"); return null; }
		nType = cursor.getInt(cursor.getColumnIndex("type"));
		if(cursor.getColumnIndex("list_name") < 0) { Log.d("enus", "Err: Getlist_name"); cursor.close(); return null; }
		strListName = cursor.getString(cursor.getColumnIndex("list_name"));
		if(cursor.getColumnIndex("contents") < 0) { Log.d("enus", "Err: Getcontents"); cursor.close(); return null; }
		strContents = cursor.getString(cursor.getColumnIndex("contents"));
		cursor.close();
		if(!mDBManager.onSync(strContents)) { Log.d("enus", "Err: onSync()"); return null; }
		
		nCount = mDBManager.onCount(strContents, "");
		if(strDatabase != null) onClear();
		strDatabase = new String[2 + nCount * 8];
		int i = 0;
		strDatabase[i++] = Integer.toString(nType);
		strDatabase[i++] = strListName;
		
		// Ordering by `number` keeps the 8-slot blocks in playlist order instead of the table's
		// storage order.
		strQuery = "SELECT * FROM `"+strContents+"` ORDER BY `number`";
		cursor = mDBManager.onSelect(strQuery);
		if(cursor == null) { Log.d("enus", "Err: onSelect2()"); return null; }
		for(cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
			String strDisplayName, strInfo1, strInfo2, strInfo3, strInfo4, strInfo5, strPath;
			long nSize;
			if(cursor.getColumnIndex("display_name") < 0) { if(strDatabase != null) java.util.Arrays.fill(strDatabase,  null); strDatabase = null; return null; }
			strDisplayName = cursor.getString(cursor.getColumnIndex("display_name"));
			if(cursor.getColumnIndex("info1") < 0) { if(strDatabase != null) java.util.Arrays.fill(strDatabase,  null); strDatabase = null; return null; }
			strInfo1 = cursor.getString(cursor.getColumnIndex("info1"));
			if(cursor.getColumnIndex("info2") < 0) { if(strDatabase != null) java.util.Arrays.fill(strDatabase,  null); strDatabase = null; return null; }
			strInfo2 = cursor.getString(cursor.getColumnIndex("info2"));
			if(cursor.getColumnIndex("info3") < 0) { if(strDatabase != null) java.util.Arrays.fill(strDatabase,  null); strDatabase = null; return null; }
			strInfo3 = cursor.getString(cursor.getColumnIndex("info3"));
			if(cursor.getColumnIndex("info4") < 0) { if(strDatabase != null) java.util.Arrays.fill(strDatabase,  null); strDatabase = null; return null; }
			strInfo4 = cursor.getString(cursor.getColumnIndex("info4"));
			if(cursor.getColumnIndex("info5") < 0) { if(strDatabase != null) java.util.Arrays.fill(strDatabase,  null); strDatabase = null; return null; }
			strInfo5 = cursor.getString(cursor.getColumnIndex("info5"));
			if(cursor.getColumnIndex("path") < 0) { if(strDatabase != null) java.util.Arrays.fill(strDatabase,  null); strDatabase = null; return null; }
			strPath = cursor.getString(cursor.getColumnIndex("path"));
			if(cursor.getColumnIndex("size") < 0) { if(strDatabase != null) java.util.Arrays.fill(strDatabase,  null); strDatabase = null; return null; }
			nSize = cursor.getLong(cursor.getColumnIndex("size"));

			strDatabase[i + 0] = strDisplayName;
			strDatabase[i + 1] = strInfo1;
			strDatabase[i + 2] = strInfo2;
			strDatabase[i + 3] = strInfo3;
			strDatabase[i + 4] = strInfo4;
			strDatabase[i + 5] = strInfo5;
			strDatabase[i + 6] = strPath;
			strDatabase[i + 7] = Long.toString(nSize);
			
			i += 8;
		}
		cursor.close(); cursor = null;
		return strDatabase;
	}

	/**
	 * Nulls every slot before dropping the reference, which also empties any copy of the array
	 * reference a caller kept.
	 */
	public void onClear() {
		if(strDatabase != null)
			java.util.Arrays.fill(strDatabase, null);
		strDatabase = null;		
	}
	/**
	 * Clears the buffer, closes the manager, and sets mDBManager to null. After this the object
	 * cannot query again. System.gc only requests a collection.
	 */
	public void onClose() {
		if(strDatabase != null) onClear();
		if(mDBManager != null) mDBManager.close();
		mDBManager = null;
		System.gc();		
	}

}
