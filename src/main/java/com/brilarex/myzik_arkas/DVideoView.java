package com.brilarex.myzik_arkas;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Edit_Video_Activity's list of edit_video_item rows: drag to swap, tap the delete image to remove
 * (see DragListView).
 */
public class DVideoView extends DragListView {

	public DVideoView(Context context, AttributeSet attrs) {
		super(context, attrs, R.id.edit_video_item_imageView_Delete);
	}

	@Override
	void onRefresh(int from, int to) {
		((CustomEditVideoAdapter)getAdapter()).onRefresh(from, to);
	}

	@Override
	void onDeleteItem(int pos) {
		((CustomEditVideoAdapter)getAdapter()).onDeleteItem(pos);
	}
}
