/*
 * Shows images one at a time in an ImageSwitcher, stepping through a list that is either the
 * newest images in the device's MediaStore or the rows of a playlist table in a local SQLite
 * database. onCreate calls onInit, which binds the views and wires the navigation and rotation
 * buttons. For type 2 intents, onInit also reads the start position, list name and table name from
 * the Intent and opens the database. onResume then refills the shared Items list through GetLPL or
 * onRead, and shows the MediaStore mini thumbnail of the item at nPosition. The left, right and
 * rotate handlers all act on that same Items list and nPosition, and onDestroy releases views,
 * cache files and the database.
 */
package com.brilarex.myzik_arkas;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.provider.MediaStore.Images;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class View02_Image_Activity extends Activity implements OnItemSelectedListener, ViewSwitcher.ViewFactory, OnGestureListener {
	/**
	 * Swipe limits compared against MotionEvent coordinate differences in onFling; the velocity
	 * limit is compared with the fling velocity the GestureDetector reports.
	 */
	final int SWIPE_MIN_DISTANCE = 120;
	final int SWIPE_MAX_OFF_PATH = 250;
	final int SWIPE_THRESHOLD_VELOCITY = 200;
	private GestureDetector gestureDetector = null;
	/**
	 * Only opened in onInit when the intent type is 2, so it stays null for other types.
	 */
	public DatabaseManager mDBManager = null;
	private Cursor mCursor = null;
	private ArrayList<CustomListItem> Items;
	Animation lin, lout, rin, rout;
	ContentResolver mCr;
	/**
	 * Static, and set to the application context by onInit; makeView and the animation loads
	 * depend on it being set first.
	 */
	static Context mContext;
	private ImageSwitcher misViewer = null;
	ImageButton mbutLeft = null, mbutRight = null;
	ImageView mBtnRoL = null, mBtnRoR = null;
	/**
	 * Index into Items of the image on screen; the left and right handlers keep it between 0 and
	 * Items.size()-1.
	 */
	int nPosition = -1;
	int nType = 0;
	String strListName = "";
	String strTableName = "";
	Vibrator mVib = null;

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.view02_image);
        // onInit must run before setFactory because it assigns misViewer; setFactory then makes
        // the switcher build its child views through makeView.
        onInit(getApplicationContext());
        misViewer.setFactory(this);
       	lin = AnimationUtils.loadAnimation(mContext, R.anim.left_in);
    	lout = AnimationUtils.loadAnimation(mContext, R.anim.left_out);
    	rin = AnimationUtils.loadAnimation(mContext, R.anim.right_in);
    	rout = AnimationUtils.loadAnimation(mContext, R.anim.right_out);
    };
 
    @Override
	protected void onResume() {
		super.onResume();
		// Items is refilled on every resume, so it is cleared first to avoid appending a second
		// copy of the list.
		if (Items != null) Items.clear();
		// mDBManager is only non-null after a type 2 init, so for any other type onInit runs again
		// here on every resume.
		if (mDBManager == null) onInit(getApplicationContext());
    	// A list name equal to this string resource selects the MediaStore recent-images list
    	// instead of a database table.
    	if (strListName.compareTo(mContext.getResources().getString(R.string.lpl_name2)) == 0) {
    		GetLPL();
    	} else onRead();
    }

    @Override
    protected void onDestroy() {
    	if (Items != null) Items.clear();
		Items = null; 
    	// The viewer's drawable is detached before recursiveRecycle walks the window, so no image
    	// stays referenced by the switcher.
    	if (misViewer != null) misViewer.setImageDrawable(null);
    	misViewer = null;
    	
    	recursiveRecycle(getWindow().getDecorView());
        clearApplicationCache(null);
    	super.onDestroy();
    	// The database is closed after super.onDestroy, which is the last step that touches the
    	// views.
    	if (mDBManager != null) mDBManager.close();
    	mDBManager = null;
    	System.gc();
    };
    
    private static void removeThumbnails(ContentResolver contentResolver, long photoId) {
    	// Deletes every thumbnail MediaStore has for the image, so the next getThumbnail call has
    	// to build a new one from the rotated file.
    	Cursor cursor = contentResolver.query(Images.Thumbnails.EXTERNAL_CONTENT_URI, null, "image_id=?", new String[]{ String.valueOf(photoId) }, null);
    	cursor.moveToFirst();
    	while (!cursor.isAfterLast()) {
    		long thumbnailId = cursor.getLong(cursor.getColumnIndex(Images.Thumbnails._ID));
    		String path = cursor.getString(cursor.getColumnIndex(Images.Thumbnails.DATA));
    		
    		File file = new File(path);
    		// The thumbnail row is removed only when its file was actually deleted; otherwise the
    		// row stays and may point at the old thumbnail.
    		if (file.delete()) contentResolver.delete(Images.Thumbnails.EXTERNAL_CONTENT_URI, Images.Thumbnails._ID + "=?", new String[]{ String.valueOf(thumbnailId) });
    		cursor.moveToNext();
    	}
    	cursor.close();
    }
    
    /**
     * Rotates the bitmap and writes it back over strPath as a full-quality PNG, whatever the
     * file's original format. With degrees 0 or a null image it returns the input unchanged and
     * writes nothing. For example, rotating an 800x600 image by 90 yields 600x800.
     */
    public static Bitmap rotateImg(Bitmap image, int degrees, final String strPath) {
    	if (degrees != 0 && image != null) {
    		Matrix m = new Matrix();
    		m.preRotate(degrees);
    		Bitmap b2 = Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight(), m, true);
    		// createBitmap can return the same object when no change is needed; the source is
    		// recycled only when a new bitmap came back.
    		if (image != b2) {
    			image.recycle();
    			image = b2;
    		}
    		
    		FileOutputStream outStream = null;
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			b2.compress(CompressFormat.PNG, 100, stream);
			final byte[] data = stream.toByteArray();
			
    		// If the file cannot be opened, the rotated bitmap is still returned but nothing is
    		// written.
    		try { outStream = new FileOutputStream(strPath); } catch (FileNotFoundException e) { e.printStackTrace(); return image; }
    		try { outStream.write(data); } catch (IOException e) { e.printStackTrace(); }
    		try { outStream.close(); } catch (IOException e) { e.printStackTrace(); }
    	}
    	return image;
    }
    
    /**
     * Builds a raw selection for the first MINI_KIND thumbnail of fileId and returns its file
     * path, or null when MediaStore has none.
     */
    String getThumbnailPathForLocalFile(long fileId) {
		String thumbnailPath = null;
		Cursor thumbCursor = null;
		try {
			thumbCursor = this.getBaseContext().getContentResolver().query(Images.Thumbnails.EXTERNAL_CONTENT_URI,
				null,
				Images.Thumbnails.IMAGE_ID + " = " + fileId + " AND " + Images.Thumbnails.KIND + " = " + Images.Thumbnails.MINI_KIND,
				null,
				null);
			if (thumbCursor.moveToFirst()) {
				int thumbColumnIndex = thumbCursor.getColumnIndexOrThrow(Images.Thumbnails.DATA);
				thumbnailPath = thumbCursor.getString(thumbColumnIndex);
			}
		} finally {
			if (thumbCursor != null) {
				thumbCursor.close();
			}
		}

		return thumbnailPath;
	}
    
    public boolean onInit(Context context) {
    	// Resets the previous views, list and database first, because onResume may call this again
    	// on an already initialised activity.
    	mbutLeft = null; mbutRight = null; mBtnRoL = null; mBtnRoR = null;
    	if (Items != null) Items.clear(); Items = null;
    	if (mDBManager != null) mDBManager.close();
    	mDBManager = null;
    	
    	boolean result = false;
    	mContext = context;
    	mVib = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
    	
    	TextView tvTitle = (TextView) findViewById(R.id.view02_image_textView_Title);
    	misViewer = (ImageSwitcher) findViewById(R.id.view02_image_imageSwitcher_Viewer);
    	mbutLeft = (ImageButton) findViewById(R.id.view02_image_button_Left);
    	mbutRight = (ImageButton) findViewById(R.id.view02_image_button_Right);
    	mBtnRoL = (ImageView) findViewById(R.id.view02_imageView_ro_left);
    	mBtnRoR = (ImageView) findViewById(R.id.view02_imageView_ro_right);
    	// The rotate buttons are not part of this check, and Items is not recreated on this
    	// return, so later calls find it null.
    	if (tvTitle == null || misViewer == null || mbutLeft == null || mbutRight == null) return result;
    	
    	mbutLeft.setOnClickListener(mLeftClickListener);
    	mbutRight.setOnClickListener(mRightClickListener);
    	mBtnRoL.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				mVib.vibrate(500);
				Bitmap bm;
				// The rotated bitmap that comes back is discarded; only the rewritten file
				// matters, and the thumbnail below is regenerated from it. An OutOfMemoryError
				// while decoding is caught, and the thumbnail is still refreshed.
				try { rotateImg(BitmapFactory.decodeFile(Items.get(nPosition).getPath()), 270, Items.get(nPosition).getPath()); } catch (OutOfMemoryError e) { e.printStackTrace(); }
				// info3 holds the MediaStore image _ID, which GetLPL fills from Images.Media._ID.
				removeThumbnails(mCr, Long.parseLong(Items.get(nPosition).getInfo3()));
		    	bm = MediaStore.Images.Thumbnails.getThumbnail(mCr, Long.parseLong(Items.get(nPosition).getInfo3()), Images.Thumbnails.MINI_KIND, null);
		    	Drawable d = new BitmapDrawable(bm);
				misViewer.setImageDrawable(d);
			}
		});
    	mBtnRoR.setOnClickListener(new OnClickListener() {
    		public void onClick(View view) {
    			mVib.vibrate(500);
    			Bitmap bm;
    			// Same steps as the left rotation, turning by 90 degrees instead of 270.
    			try { rotateImg(BitmapFactory.decodeFile(Items.get(nPosition).getPath()), 90, Items.get(nPosition).getPath()); } catch (OutOfMemoryError e) { e.printStackTrace(); }
    			removeThumbnails(mCr, Long.parseLong(Items.get(nPosition).getInfo3()));
		    	bm = MediaStore.Images.Thumbnails.getThumbnail(mCr, Long.parseLong(Items.get(nPosition).getInfo3()), Images.Thumbnails.MINI_KIND, null);
		    	Drawable d = new BitmapDrawable(bm);
				misViewer.setImageDrawable(d);
    		}
    	});
    	
    	gestureDetector = new GestureDetector(this);
    	
		Items = new ArrayList<CustomListItem>();
		mCr = getContentResolver();
		Intent intent = getIntent();
		if (intent == null) return result;
		// These locals shadow the fields of the same name; the fields are only assigned inside the
		// type 2 branch below.
		int nTmpPosition = intent.getIntExtra("position", -1);
		int nType = intent.getIntExtra("type", 0);
		String strListName = intent.getStringExtra("list_name");
		String strTableName = intent.getStringExtra("table_name");
		
		String strQuery = "";
		if (nType == 2) {
			// The table name comes from the Intent, so it is quoted through quoteIdentifier before
			// being put into SQL.
			strQuery = "CREATE TABLE IF NOT EXISTS " + quoteIdentifier(strTableName) + " ";
			strQuery += "(`idx` INTEGER PRIMARY KEY AUTOINCREMENT, `number` INTEGER, ";
			strQuery += "`display_name` TEXT, `info1` TEXT, `info2` TEXT, `info3` TEXT, ";
			strQuery += "`info4` TEXT, `info5` TEXT, `path` TEXT, `size` INTEGER, `thumb_path` TEXT)";
			// The same CREATE statement is handed to the manager and also run directly, so the
			// table exists before onRead selects from it.
			mDBManager = new DatabaseManager(context, "mediadongle.sqlite", 1, strQuery);
			mDBManager.open();
			mDBManager.execSQL(strQuery);
			
			tvTitle.setText(strListName); nPosition = nTmpPosition;
			this.nType = nType;
			this.strListName = strListName;
			this.strTableName = strTableName;
			result = true;
		}
    	return result;
    }
    
    public boolean GetLPL() {
    	boolean result = false;
		Uri uri = Images.Media.EXTERNAL_CONTENT_URI;
		// The sort argument also carries a limit clause, so the query returns at most the 100 most
		// recently added images within the size filter.
		Cursor cursor = mCr.query(uri, null, Images.Media.SIZE + "<= 4.295E+9", null, "date_added DESC limit 100"); 
		if (cursor == null) return result;
		if (cursor.moveToFirst()) {
			long nTotalSize = 0;
    		while (!cursor.isAfterLast()) {
    			int nTmp = cursor.getColumnIndex(Images.Media.DISPLAY_NAME);
    			// Each lookup stops the whole load if a column is missing, closing the cursor and
    			// returning false with Items possibly half filled.
    			if (nTmp < 0) { cursor.close(); return false; }
    			String strDisplayName = cursor.getString(nTmp);
    			
    			nTmp = cursor.getColumnIndex(Images.Media.DESCRIPTION);
    			if (nTmp < 0) { cursor.close(); return false; }
    			String strInfo1 = cursor.getString(nTmp);
    			
    			nTmp = cursor.getColumnIndex(Images.Media.DATE_TAKEN);
    			if (nTmp < 0) { cursor.close(); return false; }
    			String strInfo2 = cursor.getString(nTmp);
    			
    			nTmp = cursor.getColumnIndex(Images.Media._ID);
    			if (nTmp < 0) { cursor.close(); return false; }
    			String strInfo3 = cursor.getString(nTmp);
    			
    			nTmp = cursor.getColumnIndex(Images.Media.MIME_TYPE);
    			if (nTmp < 0) { cursor.close(); return false; }
    			String strInfo4 = cursor.getString(nTmp);
    			
    			nTmp = cursor.getColumnIndex(Images.Media.TITLE);
    			if (nTmp < 0) { cursor.close(); return false; }
    			String strInfo5 = cursor.getString(nTmp);
    			// An empty or null title falls back to the display name, so info5 always holds
    			// some label when a display name exists.
    			if (strInfo5 == null || strInfo5.length() <= 0) strInfo5 = strDisplayName;
    			
    			nTmp = cursor.getColumnIndex(Images.Media.DATA);
    			if (nTmp < 0) { cursor.close(); return false; }
    			String strPath = cursor.getString(nTmp);
    			
    			nTmp = cursor.getColumnIndex(Images.Media.SIZE);
    			if (nTmp < 0) { cursor.close(); return false; }
    			long nSize = cursor.getLong(nTmp);
    			
    			nTmp = cursor.getColumnIndex(Images.Media.DATA);
    			if (nTmp < 0) { cursor.close(); return false; }
    			cursor.getString(nTmp);
    			nTotalSize += nSize;
    			
    			// nTotalSize is a running sum of file sizes; the item whose size pushes the total
    			// past this limit is not added, and the loop ends there.
    			if (nTotalSize <= 8.3752E9) {
    				CustomListItem Item = new CustomListItem(0, strDisplayName, strInfo1, strInfo2, strInfo3, strInfo4, strInfo5, strPath, nSize, "");
    				Items.add(Item);
        			cursor.moveToNext();
    			} else break;
        	}
        	cursor.close();
        	
        	// Only one arrow is hidden; with a single item nPosition is 0, so the left arrow hides
        	// and the right one stays visible.
        	if (nPosition == 0) mbutLeft.setVisibility(View.INVISIBLE);
        	else if (nPosition == Items.size()-1) mbutRight.setVisibility(View.INVISIBLE);
        	try {
        		// Shows the mini thumbnail rather than decoding the full file, which keeps memory
        		// use low; only an OutOfMemoryError is caught here.
        		Bitmap bm = MediaStore.Images.Thumbnails.getThumbnail(mCr, Long.parseLong(Items.get(nPosition).getInfo3()), Images.Thumbnails.MINI_KIND, null);
	        	Drawable d = new BitmapDrawable(bm);
	        	misViewer.setImageDrawable(d);
			} 
        	catch (OutOfMemoryError e) { e.printStackTrace(); }
        	
        	result = true;
    	} else cursor.close();
    	return result;
    }
    
    public boolean onRead() {
    	boolean result = false; mCursor = null;
    	// Rows come back in `number` order, but the items are renumbered from 0 by nNumber, so any
    	// gaps in the stored numbers disappear.
    	String strQuery = "SELECT * FROM " + quoteIdentifier(strTableName) + " ORDER BY `number`";
    	mCursor = mDBManager.onSelect(strQuery);
    	if (mCursor == null) return result;
    	if (mCursor.moveToFirst()) {
    		int nNumber = 0;
    		while (!mCursor.isAfterLast()) {
    			int nColumnIndex = mCursor.getColumnIndex("idx");
    			// idx is the table's primary key; it is stored with setIdx because the constructor
    			// takes the renumbered position instead.
    			int nIdx = mCursor.getInt(nColumnIndex);
    			nColumnIndex = mCursor.getColumnIndex("display_name");
    			String strDisplayName = mCursor.getString(nColumnIndex);
    			nColumnIndex = mCursor.getColumnIndex("info1");
    			String strInfo1 = mCursor.getString(nColumnIndex);
    			nColumnIndex = mCursor.getColumnIndex("info2");
    			String strInfo2 = mCursor.getString(nColumnIndex);
    			nColumnIndex = mCursor.getColumnIndex("info3");
    			String strInfo3 = mCursor.getString(nColumnIndex);
    			nColumnIndex = mCursor.getColumnIndex("info4");
    			String strInfo4 = mCursor.getString(nColumnIndex);
    			nColumnIndex = mCursor.getColumnIndex("info5");
    			String strInfo5 = mCursor.getString(nColumnIndex);
    			nColumnIndex = mCursor.getColumnIndex("path");
    			String strPath = mCursor.getString(nColumnIndex);
    			nColumnIndex = mCursor.getColumnIndex("size");
    			// size is read as an int here, while GetLPL reads the same value as a long.
    			int nSize = mCursor.getInt(nColumnIndex);
    			nColumnIndex =  mCursor.getColumnIndex("thumb_path");
    			String strThumbPath = mCursor.getString(nColumnIndex);
    			
    			CustomListItem Item = new CustomListItem(nNumber, strDisplayName, strInfo1, strInfo2, strInfo3, strInfo4, strInfo5, strPath, nSize, strThumbPath);
    			Item.setIdx(nIdx);
    			Items.add(Item);
    			
    			mCursor.moveToNext();
    			nNumber++;
        	}
        	mCursor.close();
        	
        	if (nPosition == 0) mbutLeft.setVisibility(View.INVISIBLE);
        	else if (nPosition == Items.size()-1) mbutRight.setVisibility(View.INVISIBLE);
        	try {
        		Bitmap bm = MediaStore.Images.Thumbnails.getThumbnail(mCr, Long.parseLong(Items.get(nPosition).getInfo3()), Images.Thumbnails.MINI_KIND, null);
    	    	Drawable d = new BitmapDrawable(bm);
    			misViewer.setImageDrawable(d);
			} 
        	catch (OutOfMemoryError e) { e.printStackTrace(); }
        	
        	result = true;
    	} else mCursor.close();
    	return result;
    }
    
    private static String quoteIdentifier(String name) {
    	// Wraps the name in backticks and doubles any backtick inside it, so a`b becomes `a``b`. A
    	// null name turns into the text null through String.valueOf.
    	return "`" + String.valueOf(name).replace("`", "``") + "`";
    }
    
    /**
     * Called by the ImageSwitcher for each child view it keeps: a black, full-size ImageView that
     * scales the image to fit while keeping its aspect ratio.
     */
    public View makeView() {
        ImageView i = new ImageView(mContext);
        i.setBackgroundColor(0xFF000000);
        i.setScaleType(ImageView.ScaleType.FIT_CENTER);
        i.setLayoutParams(new FrameLayout.LayoutParams(
        		ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        return i;
    }
    
    public OnClickListener mLeftClickListener = new OnClickListener() {
		public void onClick(View view) {
			// Moves one item back with a slide animation. For example, with 5 items, going from 1
			// to 0 hides the left arrow and shows the right one.
			if (nPosition != 0) {
				misViewer.setInAnimation(lin);
				misViewer.setOutAnimation(rout);
				nPosition--;
				if (nPosition < Items.size()-1) mbutRight.setVisibility(View.VISIBLE);
				if (nPosition == 0) mbutLeft.setVisibility(View.INVISIBLE);
				else mbutLeft.setVisibility(View.VISIBLE);
				Bitmap bm = MediaStore.Images.Thumbnails.getThumbnail(mCr, Long.parseLong(Items.get(nPosition).getInfo3()), Images.Thumbnails.MINI_KIND, null);
				Drawable d = new BitmapDrawable(bm);
				misViewer.setImageDrawable(d);
			}
		}
	};
	
    public OnClickListener mRightClickListener = new OnClickListener() {
		public void onClick(View view) {
			// Moves one item forward; reaching Items.size()-1 hides the right arrow, and any
			// position above 0 brings the left arrow back.
			if (nPosition != Items.size()-1) {
				misViewer.setInAnimation(rin);
				misViewer.setOutAnimation(lout);
				nPosition++;
				if (nPosition > 0) mbutLeft.setVisibility(View.VISIBLE);
				if (nPosition == Items.size()-1) mbutRight.setVisibility(View.INVISIBLE);
				else mbutRight.setVisibility(View.VISIBLE);
				try {
					Bitmap bm = MediaStore.Images.Thumbnails.getThumbnail(mCr, Long.parseLong(Items.get(nPosition).getInfo3()), Images.Thumbnails.MINI_KIND, null);
					Drawable d = new BitmapDrawable(bm);
					misViewer.setImageDrawable(d);
					
				} 
				catch (OutOfMemoryError e) { e.printStackTrace(); }
			}
		}
	};
    
	public void onItemSelected(AdapterView<?> parent, View view, int position,	long id) {}
	public void onNothingSelected(AdapterView<?> parent) {}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every touch on the activity goes to the detector, whose callbacks are the methods below.
		return gestureDetector.onTouchEvent(event);
	}
	public boolean onDown(MotionEvent e) { return false; }
	public void onShowPress(MotionEvent e) {}
	public boolean onSingleTapUp(MotionEvent e) { return false; }
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) { return false; }
	public void onLongPress(MotionEvent e) {}
	/**
	 * A fling is ignored when the vertical drift exceeds SWIPE_MAX_OFF_PATH; otherwise it is
	 * compared with the horizontal and vertical distance and velocity limits. Every path returns
	 * false, so a fling never counts as handled.
	 */
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		try {
			if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH) return false;
			if(e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) return false;
			else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) return false;
			else if (e1.getY() - e2.getY() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) { }
			else if (e2.getY() - e1.getY() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) { }
		} 
		catch (Exception e) { }
		return false;
	}
	
	/**
	 * Walks the view tree depth first, clearing backgrounds and image drawables so their bitmaps
	 * are no longer referenced by the views.
	 */
	public static void recursiveRecycle(View root) {
		if (root == null) return;
		root.setBackgroundDrawable(null);
		if (root instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) root;
			int count = group.getChildCount();
			for (int i = 0; i < count; i++) {
				recursiveRecycle(group.getChildAt(i));
			}
			// AdapterView does not support removeAllViews and throws if it is called, so its
			// children are left attached.
			if (!(root instanceof AdapterView)) {
				group.removeAllViews();
			}
		}
		if (root instanceof ImageView) {
			((ImageView) root).setImageDrawable(null);
		}
	}
	
	/**
	 * A null argument starts from the app's cache directory. Files are deleted and subdirectories
	 * are emptied recursively, but the directories themselves are kept. Any exception, including
	 * one from a null listing, ends the pass quietly.
	 */
	private void clearApplicationCache(File dir){ 
        if(dir== null) dir = getCacheDir();
        if(dir== null) return; 
        
        File[] children = dir.listFiles();
        try{ 
            for(int i=0;i<children.length;i++){ 
                if(children[i].isDirectory()) clearApplicationCache(children[i]); 
                else children[i].delete(); 
            } 
        } 
        catch(Exception e){} 
    } 
}
