/*
 * Shows one image from a list table in the "mediadongle.sqlite" database full screen, lets the
 * user step left or right through the list, and deletes the current row. onCreate calls onInit,
 * which finds the views and reads the "position", "type", "list_name" and "table_name" intent
 * extras. Only for type 2 does onInit create the table if needed and open a DatabaseManager.
 * onResume then calls onRead, which loads every row ordered by `number` into Items and shows the
 * file at nPosition. The button handlers move nPosition within Items and swap in a MediaStore
 * thumbnail, and onDestroy releases the bitmap, views, cache files and database.
 */
package com.brilarex.myzik_arkas;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import java.io.File;
import java.util.ArrayList;

public class Edit02_Image_Activity extends Activity implements AdapterView.OnItemSelectedListener, ViewSwitcher.ViewFactory, GestureDetector.OnGestureListener
{
	/**
	 * Thresholds in pixels and pixels per second used by onFling. A fling from y=100 to y=400
	 * travels 300 vertically, which is more than 250, so onFling returns false at once.
	 */
	private static final int SWIPE_MIN_DISTANCE = 120;
	private static final int SWIPE_MAX_OFF_PATH = 250;
	private static final int SWIPE_THRESHOLD_VELOCITY = 200;
	private GestureDetector gestureDetector = null;

	// Database Manager
	public DatabaseManager mDBManager = null;
	/**
	 * Set by onRead and closed inside onRead on every path where the query returned a cursor.
	 */
	private Cursor mCursor = null; 

	// Array List
	private ArrayList<CustomListItem> Items;

	// Layout
	private ImageSwitcher misViewer = null;
	private Bitmap bm = null;
	ImageButton mbutLeft = null;
	ImageButton mbutRight = null;
	
	// Variables
	Context mContext;
	ContentResolver mCr;

	/**
	 * Copied from the intent extras in onInit only when type is 2; otherwise they keep these
	 * defaults. nPosition is the index into Items of the image on screen, and the buttons move it.
	 */
	int nPosition = -1;
	int nType = 0;
	String strListName = "";
	String strTableName = "";	

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// The layout must be set before onInit, because onInit finds every view with findViewById.
		// setFactory then relies on onInit having found misViewer.
		super.onCreate(savedInstanceState);
		
		// 폰 방향 설정용
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		
		// ViewID 셋팅 후 초기화
		setContentView(R.layout.edit02_image);
		onInit(getApplicationContext());
		
	    // Set ViewFactory
        misViewer.setFactory(this);

		// 애니메이션 로드
		lin = AnimationUtils.loadAnimation(mContext, R.anim.left_in);
		// left_in pairs with right_out when stepping back, and right_in pairs with left_out when
		// stepping forward. mContext is the application context that onInit stored.
		lout = AnimationUtils.loadAnimation(mContext, R.anim.left_out);
		rin = AnimationUtils.loadAnimation(mContext, R.anim.right_in);
		rout = AnimationUtils.loadAnimation(mContext, R.anim.right_out);
	}
	
    @Override
    protected void onResume()
    {
    	super.onResume();
    	
    	// onRead appends to Items, so the list is emptied first or rows would be added twice each
    	// time the activity resumes.
    	if(Items != null)
    		Items.clear();
    	
    	// After onCreate the manager is already open for type 2, so onInit only runs again when it
    	// is null.
    	if(mDBManager == null)
    		onInit(getApplicationContext());
    	onRead();

    }


	
    @Override
    protected void onDestroy() {
    	// Release order is bitmap, list, the switcher image, the whole view tree, then cache
    	// files. The database is closed only after super.onDestroy.
    	if(bm != null)
    		bm.recycle();
    	bm = null;
    	
    	if(Items!=null)
    		Items.clear();
    	Items = null;
    	
    	if(misViewer != null)
    	{
    		misViewer.setImageDrawable(null);
    	}
    	misViewer = null;
    	
    	
    	//Get the Application's top level objects.
        //The root of the Layout or Views used by the various activities
        View rootActivity = getWindow().getDecorView();
        //Force a clean up.
        recursiveRecycle(rootActivity);
        clearApplicationCache(null);

    	super.onDestroy();
    	if(mDBManager != null)
    		mDBManager.close();
    	mDBManager = null;
    	
    	System.gc();
    }
    
    /**
	 * @Function: onInit
	 * @Todo: 초기 셋팅
	 */
    public boolean onInit(Context context)
    {
    	// Returns true only when all five views exist, an intent is present and type is 2. It
    	// first drops any earlier buttons, list, bitmap and database manager, so calling it a
    	// second time starts from a fresh state.
    	boolean bResult = false;
    	

		// 레이아웃 버튼 해제
		mbutLeft = null;
		mbutRight = null;

		if(Items!=null)
			Items.clear();
		Items = null;
		
		// 비트맵 해제
		if(bm!=null)
			bm.recycle();
		bm = null;
    	
		// 데이터베이스 매니저
		if(mDBManager!=null)
			mDBManager.close();
		mDBManager = null;
    	
		mContext = context;
		
    	TextView tvTitle = (TextView) findViewById(R.id.edit02_image_textView_Title);
		misViewer = (ImageSwitcher) findViewById(R.id.edit02_image_imageSwitcher_Viewer);
		mbutLeft = (ImageButton) findViewById(R.id.edit02_image_button_Left);
		mbutRight = (ImageButton) findViewById(R.id.edit02_image_button_Right);
		ImageButton butDelete = (ImageButton) findViewById(R.id.edit02_image_imageButton_Delete);

		if((tvTitle == null)||(misViewer == null)||(mbutLeft ==null)||(mbutRight==null)||(butDelete==null))
		{
			return bResult;
		}
    	
		mbutLeft.setOnClickListener(mLeftClickListener);
		mbutRight.setOnClickListener(mRightClickListener);
		butDelete.setOnClickListener(mDeleteClickListener);

		gestureDetector = new GestureDetector(this);
		
		Items = new ArrayList<CustomListItem>();

		mCr = getContentResolver();
		
		Intent mIntent = getIntent();
		if(mIntent == null)
		{
			return bResult;
		}

		
		// These locals shadow the fields of the same names and are copied into them only inside
		// the type 2 branch.
		int nPosition = mIntent.getIntExtra("position", -1);
		int nType = mIntent.getIntExtra("type", 0);
		String strListName = mIntent.getStringExtra("list_name");
		String strTableName = mIntent.getStringExtra("table_name");

		
		if(nType == 2)
		{
			// The columns here are the ones onRead reads by name, so a change to this schema must
			// be matched there.
			String strQuery = "CREATE TABLE IF NOT EXISTS `" + strTableName + "` " +
			"(" +
			"`idx` INTEGER PRIMARY KEY AUTOINCREMENT, " +
			"`number` INTEGER, " +
			"`display_name` TEXT, " +
			"`info1` TEXT, " +
			"`info2` TEXT, " +
			"`info3` TEXT, " +
			"`info4` TEXT, " +
			"`info5` TEXT, " +
			"`path` TEXT, " +
			"`size` INTEGER, " +
			"`thumb_path` TEXT" +
			")";
			// DatabaseManager raises version 1 to 3. The same statement is both the helper's
			// create SQL and run directly after open, so the table exists even when the database
			// file already existed and onCreate is not called.
			mDBManager = new DatabaseManager(context, "mediadongle.sqlite", 1, strQuery);
			mDBManager.open();
			mDBManager.execSQL(strQuery);

			tvTitle.setText(strListName);
			
			this.nPosition = nPosition;
			this.nType = nType;
			this.strListName = strListName;
			this.strTableName = strTableName;
			
			bResult = true;
		}

		return bResult;
    }
    
    /**
     * @Function: onRead
     * @Todo: 데이터 읽기
     */
    public boolean onRead()
    {
    	// Returns false and leaves Items empty when the query fails or returns no rows. In that
    	// case the buttons and image are left unchanged.
    	boolean bResult = false;

    	mCursor = null;
		String strQuery = "SELECT * FROM `" + strTableName + "` ORDER BY `number`";
		mCursor = mDBManager.onSelect(strQuery);
		
		if(mCursor == null)
		{
			return bResult;
		}
		
		if(!mCursor.moveToFirst())
		{
			mCursor.close();
			return bResult;
		}
		
		// The item number is the 0-based row order, not the stored `number` column. Stored numbers
		// 5, 7 and 9 become 0, 1 and 2.
		int nNumber = 0;
		while(!mCursor.isAfterLast())
		{
			int nIdx = mCursor.getColumnIndex("idx");
			nIdx = mCursor.getInt(nIdx);
			
			int nDisplayName = mCursor.getColumnIndex("display_name");
			String strDisplayName = mCursor.getString(nDisplayName);
			
			int nInfo1 = mCursor.getColumnIndex("info1");
			String strInfo1 = mCursor.getString(nInfo1);

			int nInfo2 = mCursor.getColumnIndex("info2");
			String strInfo2 = mCursor.getString(nInfo2);

			int nInfo3 = mCursor.getColumnIndex("info3");
			String strInfo3 = mCursor.getString(nInfo3);

			int nInfo4 = mCursor.getColumnIndex("info4");
			String strInfo4 = mCursor.getString(nInfo4);

			int nInfo5 = mCursor.getColumnIndex("info5");
			String strInfo5 = mCursor.getString(nInfo5);

			int nPath = mCursor.getColumnIndex("path");
			String strPath = mCursor.getString(nPath);			

			int nSize = mCursor.getColumnIndex("size");
			nSize = mCursor.getInt(nSize);
			
			int nThumbPath = mCursor.getColumnIndex("thumb_path");
			String strThumbPath = mCursor.getString(nThumbPath);
			
			CustomListItem Item = new CustomListItem(nNumber, strDisplayName, strInfo1, strInfo2, strInfo3, strInfo4, strInfo5, strPath, nSize, strThumbPath);
			Item.setIdx(nIdx);
			Items.add(Item);
			
			mCursor.moveToNext();
			nNumber++;
		}
		mCursor.close();

		// 버튼 제어
		if(this.nPosition == 0)
		{
			// Because of the else-if, a single row (position 0, which is also size-1) hides only
			// the left button, and the right one keeps its layout visibility.
			mbutLeft.setVisibility(View.INVISIBLE);

		} else if(this.nPosition == (Items.size() - 1)){

			mbutRight.setVisibility(View.INVISIBLE);
		}
		
		// 이미지 생성
		try
		{
			// Shows the full-size file at the row's path; an OutOfMemoryError while decoding
			// leaves the previous image in place.
			Uri uri = Uri.fromFile(new File(Items.get(this.nPosition).getPath()));
			misViewer.setImageURI(uri);
			
		} catch(OutOfMemoryError e){
			e.printStackTrace();
		}
    	
		bResult = true;
		return bResult;
    }

    // ViewFactory 추가
    @Override
    public View makeView()
    {
		// 이미지뷰 생성(Make a new ImageView set it to ImageSwitcher) 
		ImageView imageView = new ImageView(mContext);
		// ImageSwitcher calls this factory for its child views; each one is black, fills its
		// parent and scales the image to fit centered.
		imageView.setBackgroundColor(Color.BLACK);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
	    imageView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
	    return imageView;
    }
	
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
    {
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent)
    {
    }
	
	/**
	 * Steps back one item. With 3 items at position 1, nPosition becomes 0: the right button shows
	 * because 0 < 2, and the left button hides.
	 */
	public View.OnClickListener mLeftClickListener = new View.OnClickListener()
    {
		public void onClick(View v)
		{
			if(nPosition != 0)
			{
				misViewer.setInAnimation(lin);
				misViewer.setOutAnimation(rout);
		
				nPosition--;
				
				if(nPosition < (Items.size() - 1))
				{
					mbutRight.setVisibility(View.VISIBLE);
				}
				
				// 버튼 제어
				if(nPosition == 0)
				{
					mbutLeft.setVisibility(View.INVISIBLE);
				}else{
					mbutLeft.setVisibility(View.VISIBLE);
				}
			
				// info3 is parsed as a MediaStore image id and a MINI_KIND thumbnail is shown.
				// onRead shows the full file instead, so the first image and later ones differ in
				// size. Long.parseLong throws NumberFormatException when info3 is not numeric.
				Bitmap bm = MediaStore.Images.Thumbnails.getThumbnail(mCr, Long.parseLong(Items.get(nPosition).getInfo3()), MediaStore.Images.Thumbnails.MINI_KIND, null);
				Drawable drawable = new BitmapDrawable(bm);
				misViewer.setImageDrawable(drawable);
			}
		}
    };
		
	/**
	 * Mirrors the left handler. With 3 items at position 1, nPosition becomes 2: the left button
	 * shows and the right button hides.
	 */
	public View.OnClickListener mRightClickListener = new View.OnClickListener()
    {
		public void onClick(View v)
		{
			if(nPosition != (Items.size() - 1))
			{
				misViewer.setInAnimation(rin);
				misViewer.setOutAnimation(lout);

				nPosition++;
				
				if(nPosition > 0)
				{
					mbutLeft.setVisibility(View.VISIBLE);
				}

				// 버튼 제어
				if(nPosition == (Items.size() - 1))
				{
					mbutRight.setVisibility(View.INVISIBLE);
				}else{
					mbutRight.setVisibility(View.VISIBLE);
				}
				
				Bitmap bm = MediaStore.Images.Thumbnails.getThumbnail(mCr, Long.parseLong(Items.get(nPosition).getInfo3()), MediaStore.Images.Thumbnails.MINI_KIND, null);
				Drawable drawable = new BitmapDrawable(bm);
				misViewer.setImageDrawable(drawable);
			}
		}
    };

	// 현재 항목을 테이블에서 삭제하고 화면을 닫는다
	public View.OnClickListener mDeleteClickListener = new View.OnClickListener()
    {
		public void onClick(View v)
		{
			// The row is deleted by its idx primary key. Items loses the entry only when the SQL
			// succeeds, and finish is called either way. The three getter calls below discard
			// their results.
			int nIdx = Items.get(nPosition).getIdx();
			Items.get(nPosition).getNumber();
			Items.get(nPosition).getDisplayName();
			Items.get(nPosition).getPath();

			String strQuery = "DELETE FROM `" + strTableName + "` WHERE `idx` = " + nIdx;
			if(!mDBManager.execSQL(strQuery))
			{
				Toast.makeText(mContext, "Error", Toast.LENGTH_SHORT).show();
			}else{
				Items.remove(nPosition);
			}

			finish();
		}
    };
    
    
    
    /**
     * Assigned in onCreate and set on the switcher by the button handlers.
     */
    Animation lin, lout, rin, rout;
    
	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		// gestureDetector is created in onInit, so touches reach onFling only after onInit got
		// past the view checks.
		return gestureDetector.onTouchEvent(ev);
	}

	@Override
	public boolean onDown(MotionEvent e){
		return false;
	}
	
	public void onShowPress(MotionEvent e){
		
	}
	
	@Override
	public boolean onSingleTapUp(MotionEvent e){
		return false;
	}
	
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY){
		return false;
	}
	
	@Override
	public void onLongPress(MotionEvent e){
	
	}
	
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, final float velocityX, final float velocityY)
	{
            try{
                    // For the four direction checks, a move from x=400 to x=200 at velocityX -500
                    // matches the first branch (200 > 120, 500 > 200). Every branch body is empty,
                    // and the method returns false whatever the outcome.
                    if (Math.abs(e1.getY()-e2.getY())>SWIPE_MAX_OFF_PATH){
                            return false;
                    }
                                           
                    if(e1.getX()-e2.getX()>SWIPE_MIN_DISTANCE && Math.abs(velocityX)>SWIPE_THRESHOLD_VELOCITY){
                    }else if (e2.getX()-e1.getX()>SWIPE_MIN_DISTANCE && Math.abs(velocityX)>SWIPE_THRESHOLD_VELOCITY){
					}else if (e1.getY()-e2.getY()>SWIPE_MIN_DISTANCE && Math.abs(velocityX)>SWIPE_THRESHOLD_VELOCITY){
						}else if (e2.getY()-e1.getY()>SWIPE_MIN_DISTANCE && Math.abs(velocityX)>SWIPE_THRESHOLD_VELOCITY){
					}
			}catch (Exception e) {
			}
			
			return false;
	}
	
    /**
     * Recursively recycle every view reachable from the root node passed.
     *
     * @param root
     *            the view from where to start recursive recycle.
     */
    public static void recursiveRecycle(View root) {
            if (root == null)
                    return;
            
            // Children are visited before removeAllViews so that every descendant has its
            // background and image cleared. AdapterView is skipped because it does not support
            // removeAllViews.
            root.setBackgroundDrawable(null);
            
            if (root instanceof ViewGroup) {
                    ViewGroup group = (ViewGroup)root;
                    int count = group.getChildCount();
                    for (int i = 0; i < count; i++) {
                            recursiveRecycle(group.getChildAt(i));
                    }
                    
                    if (!(root instanceof AdapterView))
                            group.removeAllViews();
            }
            
            if (root instanceof ImageView) {
                    ((ImageView)root).setImageDrawable(null);
            }
    }
    
	
    private void clearApplicationCache(java.io.File dir) 
    {
            // Starts at the app cache directory and deletes files depth-first; directories
            // themselves are kept. If listFiles returns null, the exception this raises is caught
            // and the method stops.
            if(dir==null)
                    dir = getCacheDir();
            if(dir==null)
                    return;
            java.io.File[] children = dir.listFiles();
            try
            {
                    for(int i=0;i<children.length;i++)
                            if(children[i].isDirectory())
                                    clearApplicationCache(children[i]);
                            else children[i].delete();
            } catch (Exception e) {
                    
            }
    }
}
