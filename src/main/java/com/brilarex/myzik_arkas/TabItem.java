package com.brilarex.myzik_arkas;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A tab of List_Activity's bottom bar: the image of layout tabitem over its word. The attribute
 * imgsrc gives its first image and text is the word, which also describes the tab; SetImg changes
 * the image and GetImg returns the drawable shown, e.g. to start an animation-list. Neither the
 * image nor the word takes clicks, so the whole tab gets them.
 */
public class TabItem extends LinearLayout {
	private ImageView mImage;

	public TabItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		LayoutInflater.from(context).inflate(R.layout.tabitem, this, true);
		mImage = (ImageView) findViewById(R.id.tabItemImage);
		
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TableItem);
		mImage.setImageDrawable(a.getDrawable(R.styleable.TableItem_imgsrc));
		// The word is the layout's second view, after the image: it needs no id of its own.
		((TextView) getChildAt(1)).setText(a.getText(R.styleable.TableItem_text));
		setContentDescription(a.getText(R.styleable.TableItem_text));
		a.recycle();
	}

	public void SetImg(int nResId) {
		mImage.setImageResource(nResId);
	}

	public Drawable GetImg() {
		return mImage.getDrawable();
	}
}
