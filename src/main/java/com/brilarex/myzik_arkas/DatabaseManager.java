package com.brilarex.myzik_arkas;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Wraps one SQLite file opened through SQLiteOpenHelper. Query errors are not thrown; they are
 * stored in mError, and each method reports failure as false, -1 or a null cursor.
 */
public class DatabaseManager {
	
	// Database
	private SQLiteDatabase mDB = null;
	private DatabaseHelper mDBHelper = null;
	
	// Database List
	private String DATABASE_NAME = "";
	private int DATABASE_VERSION = 0;
	private String SQL_TABLE_CREATE = "";

	// Context
	Context mContext = null;

	// SQL Error
	SQLException mError;
	
	public DatabaseManager(Context context, String strDBName, int nVersion, String strSQL)
	{	
		// context 넘겨 받음
		mContext = context;
		
		// DB 이름 넘겨 받음
		DATABASE_NAME = strDBName;
		
		// DB 버전 넘겨 받음 (1, 2는 3으로 올림)
		if((nVersion == 1)||(nVersion == 2))
		{
			// Versions 1 and 2 are raised to 3, so a caller passing 1 still opens the file at
			// version 3, and a file stored at a lower version goes through onUpgrade.
			nVersion = 3;
		}
		DATABASE_VERSION = nVersion;

		// SQL 구조 넘겨 받음
		SQL_TABLE_CREATE = strSQL;
	}
	
	/**
	 * DB를 열거나 생성한다. 
	 * @return
	 * @throws SQLException
	 */
	public DatabaseManager open() throws SQLException
	{
		// Database Helper 인스턴스 얻기
		mDBHelper = new DatabaseHelper(mContext, DATABASE_NAME, null, DATABASE_VERSION);
		// On first use this creates the file and runs onCreate; if the stored version is lower,
		// onUpgrade runs instead.
		mDB = mDBHelper.getWritableDatabase();
		
		// 인스턴스 반환
		return this;
	}
	
	/**
	 * close
	 */
	public void close()
	{	
		// database 닫음
		if(mDB != null)
		{
			mDB.close();
		}
		// mDB is nulled so close can be called twice; every query method needs open() again
		// afterwards.
		mDB = null;
	}

	/**
	 * execSQL 쿼리문 실행
	 * @param strQuery
	 * @return
	 */
	public boolean execSQL(String strQuery)
	{
		boolean bResult	= false;
		// An empty query returns false with mError cleared, so false with a null mError means
		// nothing was run.
		if(strQuery.length() <= 0){
			mError = null;
		}else{
			try{
				mDB.execSQL(strQuery);
				bResult	= true;
			}catch(SQLException e){
				e.printStackTrace();
				mError	= e;
			}
		}
		return bResult;
	}
	
	/**
	 * DB 삽입 쿼리
	 * @param strTableName
	 * @param Values
	 * @return
	 */
	public long onInsert(String strTableName, ContentValues Values)
	{
		long RowID = -1;
		if(strTableName.length() <= 0){
			mError	= null;
		}else{
			try{
				RowID = mDB.insert(strTableName, null, Values); 
			}catch(SQLException e){
				e.printStackTrace();
				mError = e;
			}
		}
		return RowID;
	}
	
	/**
	 * SELECT 쿼리
	 * @param strQuery
	 * @return
	 */
	public Cursor onSelect(String strQuery)
	{
		Cursor mCursor = null;
		if(strQuery.length() <= 0){
			mError = null;
		}else{
			try{
				mCursor = mDB.rawQuery(strQuery, null);
			}catch(SQLException e){
				e.printStackTrace();
				mError = e;
			}
		}
		return mCursor;
	}
	
	/**
	 * delete 특정 컬럼의 데이터를 삭제한다.
	 * @param strTableName
	 * @param pkColumn
	 * @param pkData
	 */
	public boolean delete(String strTableName, String pkColumn, String pkData)
	{
		boolean bResult = false;
		if(strTableName.length() <= 0){
			mError = null;
		}else{
			try{
				// pkData is bound as an argument and pkColumn is concatenated. The result is true
				// only when at least one row was deleted.
				bResult = mDB.delete(strTableName, pkColumn + "=?", new String[] {pkData.toString()}) > 0;
			}catch(SQLException e){
				e.printStackTrace();
				mError = e;
				bResult = false;
			}
		}
		return bResult;
	}

	/**
	 * DB 카운팅 쿼리
	 * @param strTableName
	 * @param strArgs:
	 * @return
	 */
	public int onCount(String strTableName, String strArgs)
	{
		// -1 separates failure from a real count of zero.
		int nCount = -1;
		String strQuery = "";
		Cursor mCursor = null;
		if(strTableName.length() <= 0){
			mError = null;
		}else{
			try{
				if(strArgs.length() > 0){
					// strArgs is appended verbatim, so it must carry its own keyword, e.g. "WHERE
					// size > 0" gives "SELECT count(*) FROM t WHERE size > 0".
					strQuery = "SELECT count(*) FROM " + strTableName + " " + strArgs;
				
				}else{
					strQuery = "SELECT count(*) FROM " + strTableName;
				}
				
				mCursor = onSelect(strQuery);
				
				if(mCursor==null){
					mError = null;
				}else if(!mCursor.moveToFirst()){
					mError = null;
					mCursor.close();
				}else{
					// The column is looked up by the literal text "count(*)", so it must match the
					// select expression exactly.
					nCount = mCursor.getInt(mCursor.getColumnIndex("count(*)"));
					mCursor.close();
				}
			}catch(SQLException e){
				e.printStackTrace();
				if(mCursor!=null)
					mCursor.close();
				mError = e;
				nCount = -1;
			}
		}
		return nCount;
	}
	
	/**
	 * 파일이 존재하지 않는 항목을 테이블에서 삭제한다.
	 * @param strTableName
	 * @return
	 */
	public boolean onSync(String strTableName)
	{
		boolean bResult = false;
		String strQuery = "SELECT `idx`, `path` FROM `" + strTableName + "`";
		Cursor mCursor = onSelect(strQuery);
		
		if(mCursor == null)
		{
			return bResult;
		}
		
		if(!mCursor.moveToFirst())
		{
			mCursor.close();
			return bResult;
		}
		
		// Ids are collected first, and rows are deleted only after the cursor is closed, so no
		// delete runs while the result set is being read.
		ArrayList<SyncItem> Items = new ArrayList<SyncItem>();
		while(!mCursor.isAfterLast())
		{
			int nIdx = mCursor.getColumnIndex("idx");
			nIdx = mCursor.getInt(nIdx);
			
			int nPathCol = mCursor.getColumnIndex("path");
			String strPath = mCursor.getString(nPathCol);
			
			File FilePath = new File(strPath);
			boolean bExists = false;
			if(FilePath != null)
			{
				bExists = FilePath.exists();
			}
			
			SyncItem Item = new SyncItem(nIdx, bExists);
			Items.add(Item);
			
			mCursor.moveToNext();
		}
		mCursor.close();

		int nCount = Items.size();
		for(int nIndex = 0; nIndex < nCount; nIndex++)
		{
			if(Items.get(nIndex).getExists() == false)
			{
				int nIdx = Items.get(nIndex).getIdx();
				
				strQuery = "DELETE FROM `" + strTableName + "` WHERE `idx` = " + nIdx;
				if(!execSQL(strQuery))
				{
					Toast.makeText(mContext, "Error", Toast.LENGTH_SHORT).show();
				}
			}
		}
		
		if(Items!=null)
			Items.clear();
		
		// Returns true once the scan is done, even if some deletes failed; a failure only shows a
		// toast.
		return true;
	}
	
	/**
	 * Database Create/Update Helper Class
	 */
	private class DatabaseHelper extends SQLiteOpenHelper
	{
		public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version)
		{
			super(context, name, factory, version);
		}

		@Override
		public void onCreate(SQLiteDatabase db)
		{
			try
			{
				db.execSQL(SQL_TABLE_CREATE);
				
			}catch(SQLException e){}
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
		{
			// The file holds many tables: drop the one that this manager's create statement names
			// first, in backquotes, so that onCreate makes it again with the new schema.
			Matcher m = Pattern.compile("`(?:[^`]|``)*`").matcher(SQL_TABLE_CREATE);
			if(m.find())
				db.execSQL("DROP TABLE IF EXISTS " + m.group());
			onCreate(db);
		}
	}
}
