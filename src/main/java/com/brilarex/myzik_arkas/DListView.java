package com.brilarex.myzik_arkas;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Edit_Audio_Activity's list of edit_item rows: drag to swap, tap the delete image to remove
 * (see DragListView).
 */
public class DListView extends DragListView {

	public DListView(Context context, AttributeSet attrs) {
		super(context, attrs, R.id.edit_item_imageView_Delete);
	}

	@Override
	void onRefresh(int from, int to) {
		((CustomEditListAdapter)getAdapter()).onRefresh(from, to);
	}

	@Override
	void onDeleteItem(int pos) {
		((CustomEditListAdapter)getAdapter()).onDeleteItem(pos);
	}
}
