package com.brilarex.myzik_arkas;

import android.content.Context;

/**
 * Sizes that screens fit to the display.
 */
public class Function {
	Context mContext;

	public Function(Context context) {
		mContext = context;
	}

	/**
	 * The height that keeps a picture's proportions at the given width: 200 x 100 at 720 wide is
	 * 360 high.
	 */
	public int getFixHeight(int nImgWidth, int nImgHeight, int nWidth) {
		return nImgHeight * nWidth / nImgWidth;
	}
}
