package com.brilarex.myzik_arkas;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Edit_File_Activity's list of edit_file_item rows: drag to swap, tap the delete image to remove
 * (see DragListView).
 */
public class DFileView extends DragListView {

	public DFileView(Context context, AttributeSet attrs) {
		super(context, attrs, R.id.edit_file_item_imageView_Delete);
	}

	@Override
	void onRefresh(int from, int to) {
		((CustomEditFileAdapter)getAdapter()).onRefresh(from, to);
	}

	@Override
	void onDeleteItem(int pos) {
		((CustomEditFileAdapter)getAdapter()).onDeleteItem(pos);
	}
}
