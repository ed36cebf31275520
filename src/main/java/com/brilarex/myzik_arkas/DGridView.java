/*
 * A GridView that lets the user long-press a cell and drag a floating snapshot of it to a new
 * position. On ACTION_DOWN, onInterceptTouchEvent records the touched cell through onInitView. The
 * GestureDetector built in onInit detects the long press, places a bitmap copy of that cell in a
 * WindowManager overlay and sets mbLongChecked. While that flag is set, onTouchEvent sends moves
 * to onDrawView, which moves the overlay and auto-scrolls near the edges. On up or cancel it
 * reorders the data through the adapter, removes the overlay and notifies the DropListener. onInit
 * must run after the adapter is set, because it casts getAdapter() and creates the detector and
 * vibrator that the touch path uses.
 */
package com.brilarex.myzik_arkas;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

public class DGridView extends GridView {
	
	Context 			mContext;
	
	private int 		mDragPos;      	// which item is being dragged
	private int 		mFirstDragPos; 	// where was the dragged item originally
	private int 		mDragYPoint; 		// at what offset inside the item did the user grab it
	private int 		mDragXPoint; 		// at what offset inside the item did the user grab it
	private int 		mCoordYOffset;  	// the difference between screen coordinates and coordinates in this view
	private int 		mCoordXOffset;  	// the difference between screen coordinates and coordinates in this view
	private ImageView	mDragView; 		// image of the view being dragged around at the moment
	private Bitmap 		mDragBitmap;
	private GestureDetector gestureDetector = null;
	private WindowManager	mWindowManager;
	private WindowManager.LayoutParams mWindowParams;
	private int 		mUpperBound; 		// the upper bound above which the grid scrolls up while dragging
	private int 		mItemWidthNormal;	// width of the dragged item in its normal position
	private int 		mItemHeightNormal;	// height of the dragged item in its normal position
	private int 		mItemHeightHalf;
	private int 		mLowerBound; 		// the lower bound below which the grid scrolls down while dragging
	
	CustomEditImageAdapter Adapter;
	/**
	 * Widens the initial scroll bounds around the touch point in onInitView.
	 */
	private int 		mTouchSlop;
	private DropListener   mDropListener;
	
	ViewGroup mDragItem;
	private DragListener mDragListener;
	
	private Rect   		mTempRect = new Rect();
	/**
	 * View height captured at ACTION_DOWN; it drives the scroll bounds and is handed to
	 * DropListener.drop.
	 */
	private int 		mHeight = 0;
	private boolean		mIsScrollEnd = false;
	/**
	 * Largest view height seen so far, never less than getHeight(); it is the reference bottom in
	 * onScrollChanged.
	 */
	private int 		mnVBottom = 0;
	/**
	 * Hit-testing and scroll steps assume three cells per row: rows are found by stepping children
	 * by this count, and columns by splitting the width into equal parts.
	 */
	static final int 	GRIDCOLUMNCOUNT = 3;
	/**
	 * Makes DragListener.drag fire once per drag; it is cleared on ACTION_UP/CANCEL.
	 */
	private boolean     mbDragStart = false;
	
	
	Vibrator  mVib;
	/**
	 * True from the long press until the finger lifts; while false, touches go to the gesture
	 * detector instead of the drag logic.
	 */
	private boolean mbLongChecked = false;
	
	public interface DragListener {
		void drag(int from, int to, MotionEvent ev);
	}
	
	public interface DropListener {
		void drop(int from, int to, MotionEvent ev, int height);
	}
	
	public interface RemoveListener {
		void remove(int which);
	}
	
	public DGridView(Context context) {
		super(context);
	}
	
	public DGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public DGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public void setDragListener(DragListener l) {
		mDragListener = l;
	}
	
	public void setDropListener(DropListener l) {
		mDropListener = l;
	}
	
	/**
	 * On ACTION_DOWN remembers the touched item as the drag candidate
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean bResult = false;
		
		switch (ev.getAction() ) {
			case MotionEvent.ACTION_DOWN:
				setSmoothScrollbarEnabled(true);
		    	// A hit on a cell records the drag candidate but leaves bResult false, so the
		    	// event is not intercepted; off-cell touches defer to the superclass.
		    	if(onInitView(ev) == false)
		    		bResult = super.onInterceptTouchEvent(ev);
				break;
			default :
				bResult = super.onInterceptTouchEvent(ev);
				break;
		}
		return bResult;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		
		// Until a long press is recognized, events feed the detector and then fall through to
		// super.onTouchEvent, so normal scrolling and clicks keep working.
		if( gestureDetector != null && mbLongChecked == false)
			gestureDetector.onTouchEvent(ev);
		else {
			// The drag branch needs a live overlay and at least one listener; otherwise the
			// superclass handles the event.
			if ((mDragListener != null || mDropListener != null) && mDragView != null) {
			
				int nAction = ev.getAction();
			    switch (nAction) {
					case MotionEvent.ACTION_DOWN:
					case MotionEvent.ACTION_MOVE:
					    if( mbLongChecked == true )
					    	onDrawView(ev);
					    break;
					    
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
						int nX = (int)ev.getX();
						int nY = (int)ev.getY();
						// getItemForPosition shifts the point to the dragged cell's centre, so the
						// target is where the overlay's centre sits, not the finger.
						int nItemNum = getItemForPosition(nX,nY);
			            if (nItemNum != AdapterView.INVALID_POSITION) {
			                onRefresh(mDragPos, nItemNum );
			                // mDragPos now holds the final slot, so drop receives both the first
			                // and final positions.
			                mDragPos = nItemNum;
			            }
					    mbLongChecked = false;
						Rect r = mTempRect;
						mDragView.getDrawingRect(r);
						stopDragging();
						
						if (mDropListener != null && mDragPos >= 0 && mDragPos < getCount()) {
							mDropListener.drop(mFirstDragPos, mDragPos, ev, mHeight);
						}
						
						// Restores every child's layout and visibility, then rebinds all cells to
						// the reordered data.
						unExpandViews(false);
						Adapter.notifyDataSetChanged();
						mbDragStart = false;
						
						break;
				}// switch (ev.getAction())
				
				// Consumes the whole gesture so the grid does not scroll or click while dragging.
				return true;
			}
		}
		
		return super.onTouchEvent(ev);
	}
	
	public void onInit() {
		mContext = getContext();
		mTempRect = new Rect();
		
		Adapter = (CustomEditImageAdapter)getAdapter();
		mVib = (Vibrator)mContext.getSystemService(Context.VIBRATOR_SERVICE);
		
		// 버튼 롱클릭
		gestureDetector  = new GestureDetector (
				new GestureDetector.SimpleOnGestureListener() {
					@Override
					public boolean onSingleTapUp(MotionEvent e) {
						return super.onSingleTapUp(e);
					}
					@Override
					public void onLongPress(MotionEvent e) {
						// 롱클릭 이벤트 기능구현 
						super.onLongPress(e);
						
						// mDragItem is set by onInitView on ACTION_DOWN and is null when the press
						// missed every cell, so no drag starts.
						final ViewGroup Item = mDragItem;
						if( Item != null) {
							final int nX = (int)e.getX();
							final int nY = (int)e.getY();

							Item.setDrawingCacheEnabled(true);
							// Create a copy of the drawing cache so that it does not get recycled by the framework
							final Bitmap bm = Bitmap.createBitmap(Item.getDrawingCache());
							Item.setDrawingCacheEnabled(false);
							
							// startDragging positions the overlay using the grab and screen
							// offsets recorded by onInitView.
							startDragging(bm, nX, nY, Item);
							mbLongChecked = true;
							mVib.vibrate(500);
						}
					}
				});
	}
	
	/**
	 * Hit-tests the down point and records the grab offset inside the cell, the raw-to-view
	 * offset, the start slot and the initial scroll bounds. Example: height 900, y=100, slop 0
	 * gives upper min(100,300)=100 and lower max(100,600)=600, so a touch near the top does not
	 * scroll at once. Returns false when no child is under the point.
	 */
	public boolean onInitView(MotionEvent ev) {
		boolean bResult = false;
		mDragItem = null;
		int nX = (int)ev.getX();
		int nY = (int)ev.getY();
		int nItemNum = pointToPosition(nX,nY);
		
		if (nItemNum != AdapterView.INVALID_POSITION) { 
	        // Children are indexed from the first visible position, not the adapter position.
	        ViewGroup Item = (ViewGroup) getChildAt(nItemNum - getFirstVisiblePosition());
	        if(Item != null) {
	        	mDragXPoint 	= nX - Item.getLeft();
				mDragYPoint 	= nY - Item.getTop();
				mCoordXOffset	= ((int)ev.getRawX()) - nX;
				mCoordYOffset	= ((int)ev.getRawY()) - nY;
				mDragItem 		= Item;
				mDragPos 		= nItemNum;
				mFirstDragPos 	= mDragPos;
				mHeight 		= getHeight();
				int nTouchSlop 	= mTouchSlop;
				mUpperBound 	= Math.min(nY - nTouchSlop, mHeight / 3);
				mLowerBound 	= Math.max(nY + nTouchSlop, mHeight * 2 / 3);
				
				mItemWidthNormal = Item.getWidth();
				mItemHeightNormal = Item.getHeight();
				
				bResult = true;
	        }
		}
		return bResult;
	}
	
	public boolean onDrawView(MotionEvent ev) {
		int nX = (int)ev.getX();
		int nY = (int)ev.getY();
		
		dragView(nX, nY);
		
		// On a gap between cells, the centre-based lookup is used instead.
		int nItemNum = pointToPosition(nX,nY) ;
		if( nItemNum == AdapterView.INVALID_POSITION ) {
			nItemNum = getItemForPosition(nX,nY) ;
	        if( nItemNum == AdapterView.INVALID_POSITION ) 
	        	return false;
		}
		
		if( nItemNum >= 0 ) {
			if (mbDragStart == false ) {
				if (mDragListener != null)
					mDragListener.drag(mDragPos, nItemNum, ev );
				mbDragStart = true;
			}
			
			
			// auto scroll while dragging near the edges
	        adjustScrollBounds(nY);
	        
	        int nSpeed = 0;
	        // Speed is fast beyond the midpoint of the edge zone. Example: height 900, lower bound
	        // 600: y>750 gives 16, and y in 601..750 gives 4.
	        if( nY > mLowerBound ) {
	        	nSpeed = nY > (mHeight + mLowerBound) / 2 ? 16 : 4;
	        } else if( nY < mUpperBound ) {
	        	nSpeed = nY < mUpperBound / 2 ? -16 : -4;
	        }
	        if( nSpeed != 0 ) {
	        	// A fast scroll in the first or last row jumps one row (GRIDCOLUMNCOUNT
	        	// positions); a slow scroll targets the reference cell itself.
	        	int nAlpha = 0;
	        	int nDist = 0;
	        	if( nSpeed < 0 ) {
	          		if( nSpeed == -16 ) {
	        			nAlpha = -GRIDCOLUMNCOUNT;
	        		}
	        		// nDist is negative above the upper bound and positive below the lower bound;
	        		// it becomes the pixel distance for smoothScrollBy.
	        		nDist = nY - mUpperBound;
	        	} else {
	           		if( nSpeed == 16 ) {
	        			nAlpha = GRIDCOLUMNCOUNT;
	        		}
	           		nDist = nY - mLowerBound;
	        	}
	        	
	    		// Looks up the cell near the left edge of the row under y; this is the reference
	    		// for position-based scrolling.
	    		int ref = getItemForPosition(0,nY);
	    		View v = getChildAt( ref - getFirstVisiblePosition());
	    		if( v != null) {
	    			int nCount = getCount();
	    			// In the first or last row, for example with 10 items the last row is 9/3=3,
	    			// it scrolls by position; elsewhere it scrolls by pixels over 1000 ms.
	    			if( (ref / GRIDCOLUMNCOUNT) == 0)
	    				smoothScrollToPosition(ref + nAlpha);
	    			else if( (ref / GRIDCOLUMNCOUNT) == ((nCount - 1) / GRIDCOLUMNCOUNT) )
	    				smoothScrollToPosition(ref + nAlpha);
	    			else
	    				smoothScrollBy(nDist, 1000);
	    		}
	        }
		}
		return true;
	}
	
	public boolean IsScrollEnd() {
		return mIsScrollEnd;
	}
	
	/**
	 * mIsScrollEnd is false only when the last child's bottom lies below mnVBottom plus scrollY
	 * and mnVBottom equals the current height.
	 */
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		// 스크롤이 끝인지 아닌지 체크
		if( getChildCount() > 0 ) {
			View view = getChildAt( getChildCount() - 1 );
			if( mnVBottom < getHeight() ) mnVBottom = getHeight();
			
			int diff = (view.getBottom() - (mnVBottom + getScrollY() ));
			
			Log.d("myzik", Integer.valueOf(diff).toString());
			if( diff > 0 && mnVBottom == getHeight() )
				mIsScrollEnd = false;
			else
				mIsScrollEnd = true;
		}
		
		super.onScrollChanged(l, t, oldl, oldt);
	}
	
	private void startDragging(Bitmap bm, int x, int y, ViewGroup Item){
		// Clears any overlay left from an earlier drag before adding a new one.
		stopDragging();

		mWindowParams = new WindowManager.LayoutParams();
		mWindowParams.gravity = Gravity.TOP | Gravity.LEFT;
		// Keeps the grab point under the finger in screen coordinates. Example: x=150, grab offset
		// 40, screen offset 20 gives 130.
		mWindowParams.x = x - mDragXPoint + mCoordXOffset;
		mWindowParams.y = y - mDragYPoint + mCoordYOffset;

		mWindowParams.height = Item.getHeight();
		mWindowParams.width =  WindowManager.LayoutParams.WRAP_CONTENT;
		
		// A non-touchable, non-focusable overlay lets touch events keep reaching the grid
		// underneath.
		mWindowParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
				| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
				| WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
		mWindowParams.format = PixelFormat.TRANSLUCENT;
		mWindowParams.windowAnimations = 0;

		Context context = getContext();
		ImageView v = new ImageView(context);
		
        int backGroundColor = android.graphics.Color.argb(255, 100, 255, 255);
        v.setBackgroundColor(backGroundColor);
        v.setImageBitmap(bm);    

		// Kept so stopDragging can recycle it.
		mDragBitmap = bm;

		mWindowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		mWindowManager.addView(v, mWindowParams);
		mDragView = v;
	}
	
	/**
	 * Moves the finger point to the dragged cell's centre. Example: finger (150,400), grab
	 * (40,30), cell 120x160 gives (170,450).
	 */
	private int getItemForPosition(int x, int y) {
		final int adjusted_x=x-mDragXPoint + (mItemWidthNormal/2) ;
		final int adjusted_y=y-mDragYPoint + (mItemHeightNormal/2) ;
		return myPointToPosition(adjusted_x,adjusted_y);
	}
	
	/**
	 * Steps through visible children one row at a time and picks the first row whose bottom is
	 * below y. It then chooses the column from equal width slices; an x past the width goes to the
	 * last column. Example: width 360, x=170 gives column 1. In a short last row, a column with no
	 * child returns the previous cell. The result is INVALID_POSITION when y is below every row.
	 */
	private int myPointToPosition(int x, int y){
	    int nCount = getChildCount();

	    for(int i = 0 ; i < nCount;i+=GRIDCOLUMNCOUNT) {
            View child = getChildAt(i);
            if ( child.getBottom() > y) {
            	int nWidth = getWidth();
            	if( x > nWidth ) x = nWidth-1;
				
            	for (int j = 0; j < GRIDCOLUMNCOUNT; j++) {
					View child2 = getChildAt( (i+j));
					if( child2 == null) {
						return getFirstVisiblePosition() + (i+j) - 1;
					} else if ( ( nWidth/GRIDCOLUMNCOUNT * (j+1)) > x ) {
		                return getFirstVisiblePosition() + (i+j);
					}
				}
            }
	    }
	    return AdapterView.INVALID_POSITION;
    }
	
	private void dragView(int x, int y) {
		mWindowParams.x = x - mDragXPoint + mCoordXOffset;
		mWindowParams.y = y - mDragYPoint + mCoordYOffset;
		mWindowManager.updateViewLayout(mDragView, mWindowParams);
	}

	private void adjustScrollBounds(int y) {
		if (y >= mHeight / 3) {
			mUpperBound = mHeight / 3;
		}
		if (y <= mHeight * 2 / 3) {
			mLowerBound = mHeight * 2 / 3;
		}
	}

	/**
	 * Does nothing when no overlay or bitmap exists, so startDragging can call it unconditionally.
	 */
	private void stopDragging() {
		if (mDragView != null) {
			WindowManager wm = (WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE);
			wm.removeView(mDragView);
			mDragView.setImageDrawable(null);
			mDragView = null;
		}
		if (mDragBitmap != null) {
			// The bitmap is recycled only after the ImageView has been detached and its drawable
			// cleared.
			mDragBitmap.recycle();
			mDragBitmap = null;
		}
	}

	/**
	 * Moves the item in the adapter, then rebinds each visible child between the two positions so
	 * the cells shift in place.
	 */
	private void onRefresh(int from, int to ) {
		// change positions of the data source according to the drag/drop actions
		Adapter.onRefresh(from, to);

		int nFirstVisiblePosition = getFirstVisiblePosition();
		
		// Orders the endpoints so the loop runs upward whichever way the item moved.
		int start_pos = from >= to ? to:from;
		int end_pos = from >= to ? from: to;
		
		// rebind the views between the two positions
		for(int i=start_pos;i<=end_pos;i++) {
			ViewGroup v = (ViewGroup)getChildAt(i-nFirstVisiblePosition);
			Adapter.getView(i, v, this);
		}
	}
	
	private void doExpansion() {
		int itemnum = mDragPos - getFirstVisiblePosition();
	}
	
	/**
	 * Walks children until getChildAt returns null, pinning each child's layout params to its
	 * current size and making it visible.
	 */
	private void unExpandViews(boolean deletion) { // for whatever reason we may have pushed out views, reset them
		for (int i = 0; ; i++) {
			View v = getChildAt(i);
			if (v == null) {
				return;
			}
			ViewGroup.LayoutParams params = v.getLayoutParams();
			params.width = v.getWidth();
			params.height = v.getHeight();
			v.setLayoutParams(params);
			v.setVisibility(View.VISIBLE);
		}
	}
}
