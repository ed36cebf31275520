package com.brilarex.myzik_arkas;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Edit_File_Activity2's list of edit_file_item rows: drag to swap (see DragListView). The rows'
 * delete image is wired by CustomEditFileAdapter2 itself.
 */
public class DFileView2 extends DragListView {

	public DFileView2(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
	}

	@Override
	void onRefresh(int from, int to) {
		((CustomEditFileAdapter2)getAdapter()).onRefresh(from, to);
	}
}
