package com.brilarex.myzik_arkas;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

/**
 * The edit lists DListView, DFileView, DFileView2 and DVideoView: DGridView's drag and drop for a
 * list. A long press lifts a row into a floating image; where it is let go, the two rows swap
 * through the adapter (onRefresh) and the DropListener, if set, hears drop(from, to). A tap on a
 * row's delete image calls the adapter's onDeleteItem, which removes the row while it is
 * selected. onInit must run after setAdapter.
 */
public abstract class DragListView extends ListView {
	
	Context 			mContext;
	
	private int 		mDragPos;			// which item is being dragged
	private int 		mDragYPoint;		// at what offset inside the item did the user grab it
	private int 		mCoordXOffset;		// the difference between screen coordinates and coordinates in this view
	private int 		mCoordYOffset;
	private View		mDragItem;
	private ImageView	mDragView;			// image of the view being dragged around at the moment
	private Bitmap 		mDragBitmap;
	private GestureDetector gestureDetector = null;
	private WindowManager	mWindowManager;
	private WindowManager.LayoutParams mWindowParams;
	private DropListener	mDropListener;
	
	private final int	mnDeleteId;			// the row's delete image; 0 when the adapter wires its own
	private boolean		mbDeleted = false;
	private boolean		mIsScrollEnd = false;
	private int 		mnVBottom = 0;
	
	Vibrator  mVib;
	
	public interface DropListener {
		void drop(int from, int to);
	}
	
	public DragListView(Context context, AttributeSet attrs, int nDeleteId) {
		super(context, attrs);
		mnDeleteId = nDeleteId;
	}
	
	public void setDropListener(DropListener l) {
		mDropListener = l;
	}
	
	/** Swaps the two rows in the adapter's list. */
	abstract void onRefresh(int from, int to);
	
	/** Has the adapter delete the row at pos if it is selected. */
	void onDeleteItem(int pos) {
	}
	
	public void onInit() {
		mContext = getContext();
		mVib = (Vibrator)mContext.getSystemService(Context.VIBRATOR_SERVICE);
		
		gestureDetector = new GestureDetector(mContext,
				new GestureDetector.SimpleOnGestureListener() {
					@Override
					public boolean onSingleTapUp(MotionEvent e) {
						View vDelete = (mDragItem == null || mnDeleteId == 0) ? null : mDragItem.findViewById(mnDeleteId);
						if (vDelete != null && vDelete.isShown()) {
							Rect r = new Rect();
							vDelete.getDrawingRect(r);
							offsetDescendantRectToMyCoords(vDelete, r);
							if (r.contains((int)e.getX(), (int)e.getY())) {
								onDeleteItem(mDragPos);
								mbDeleted = true;
							}
						}
						return false;
					}
					@Override
					public void onLongPress(MotionEvent e) {
						if (mDragItem != null) {
							startDragging((int)e.getY());
							mVib.vibrate(500);
						}
					}
				});
	}
	
	/**
	 * On ACTION_DOWN remembers the touched row as the drag (or delete) candidate.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			int nX = (int)ev.getX();
			int nY = (int)ev.getY();
			mDragPos = pointToPosition(nX, nY);
			mDragItem = mDragPos == AdapterView.INVALID_POSITION ? null : getChildAt(mDragPos - getFirstVisiblePosition());
			if (mDragItem != null) {
				mDragYPoint 	= nY - mDragItem.getTop();
				mCoordXOffset	= ((int)ev.getRawX()) - nX;
				mCoordYOffset	= ((int)ev.getRawY()) - nY;
			}
		}
		return super.onInterceptTouchEvent(ev);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mDragView != null) {
			int nY = (int)ev.getY();
			switch (ev.getAction()) {
				case MotionEvent.ACTION_MOVE:
					mWindowParams.y = nY - mDragYPoint + mCoordYOffset;
					mWindowManager.updateViewLayout(mDragView, mWindowParams);
					// scrolls while the row is held near the top or the bottom
					if (nY < getHeight() / 4)
						smoothScrollBy(-16, 30);
					else if (nY > getHeight() * 3 / 4)
						smoothScrollBy(16, 30);
					break;
					
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					stopDragging();
					int nTo = pointToPosition((int)ev.getX(), nY);
					if (ev.getAction() == MotionEvent.ACTION_UP && nTo != AdapterView.INVALID_POSITION && nTo != mDragPos) {
						onRefresh(mDragPos, nTo);
						((BaseAdapter)getAdapter()).notifyDataSetChanged();
						if (mDropListener != null)
							mDropListener.drop(mDragPos, nTo);
					}
					cancelTouch(ev);
					break;
			}
			return true;
		}
		
		if (gestureDetector != null)
			gestureDetector.onTouchEvent(ev);
		// A deleted row is not also clicked.
		if (mbDeleted) {
			mbDeleted = false;
			cancelTouch(ev);
			return true;
		}
		return super.onTouchEvent(ev);
	}
	
	private void cancelTouch(MotionEvent ev) {
		MotionEvent cancel = MotionEvent.obtain(ev);
		cancel.setAction(MotionEvent.ACTION_CANCEL);
		super.onTouchEvent(cancel);
		cancel.recycle();
	}
	
	public boolean IsScrollEnd() {
		return mIsScrollEnd;
	}
	
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		// As in DGridView: the end is reached when the last child's bottom fits inside the view,
		// or when the view is now shorter than its largest height (mnVBottom only grows).
		if( getChildCount() > 0 ) {
			View view = getChildAt( getChildCount() - 1 );
			if( mnVBottom < getHeight() ) mnVBottom = getHeight();
			
			int diff = (view.getBottom() - (mnVBottom + getScrollY() ));
			if( diff > 0 && mnVBottom == getHeight() )
				mIsScrollEnd = false;
			else
				mIsScrollEnd = true;
		}
		
		super.onScrollChanged(l, t, oldl, oldt);
	}
	
	// Puts a picture of the row in a window of its own that follows the finger, as DGridView does.
	private void startDragging(int y) {
		stopDragging();
		
		mDragBitmap = Bitmap.createBitmap(mDragItem.getWidth(), mDragItem.getHeight(), Bitmap.Config.ARGB_8888);
		mDragItem.draw(new Canvas(mDragBitmap));
		
		mWindowParams = new WindowManager.LayoutParams();
		mWindowParams.gravity = Gravity.TOP | Gravity.LEFT;
		mWindowParams.x = mDragItem.getLeft() + mCoordXOffset;
		mWindowParams.y = y - mDragYPoint + mCoordYOffset;
		mWindowParams.height = mDragItem.getHeight();
		mWindowParams.width = mDragItem.getWidth();
		// NOT_TOUCHABLE lets touches pass through the image, so the list keeps getting them.
		mWindowParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
				| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
				| WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
		mWindowParams.format = PixelFormat.TRANSLUCENT;
		mWindowParams.windowAnimations = 0;
		
		ImageView v = new ImageView(mContext);
		v.setBackgroundColor(android.graphics.Color.argb(255, 100, 255, 255));
		v.setImageBitmap(mDragBitmap);
		
		mWindowManager = (WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
		mWindowManager.addView(v, mWindowParams);
		mDragView = v;
	}
	
	private void stopDragging() {
		if (mDragView != null) {
			mWindowManager.removeView(mDragView);
			mDragView.setImageDrawable(null);
			mDragView = null;
		}
		if (mDragBitmap != null) {
			mDragBitmap.recycle();
			mDragBitmap = null;
		}
	}
}
