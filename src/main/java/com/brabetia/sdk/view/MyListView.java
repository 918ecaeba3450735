/*
 * A ListView meant to sit inside a scrolling parent: it measures its height to fit all of its
 * rows, so the parent does all the scrolling.
 */
package com.brabetia.sdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 放在ScrollView中的ListView：按全部条目的高度测量，不再自身滚动。
 */
public class MyListView extends ListView {

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The height spec is replaced with AT_MOST and a very large size so every row is measured.
		// Shifting by 2 keeps the size inside the 30 bits that MeasureSpec leaves free beside its
		// mode bits.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
