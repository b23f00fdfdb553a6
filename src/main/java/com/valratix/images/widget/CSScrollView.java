/*
 * A ScrollView that always refuses to intercept touch events, so touches go to its child views
 * instead of being taken by the scroll.
 */
package com.valratix.images.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class CSScrollView extends ScrollView {

	public CSScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return false;
	}
}
