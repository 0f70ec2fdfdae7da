/*
 * A ViewPager that never intercepts touches from its children but still feeds down and cancel
 * events into its own paging logic.
 */
package com.evdedor.android.helpers.others;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class CustomViewPager extends ViewPager {

	public CustomViewPager(Context context) {
		super(context);
	}
	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	@Override
	public boolean onInterceptTouchEvent(final MotionEvent event) {

		switch (event.getAction())
    	{
    	case MotionEvent.ACTION_DOWN:
    	case MotionEvent.ACTION_CANCEL:
    		// Passing the down or cancel event on keeps the pager's touch state in step even
    		// though false is returned.
    		super.onTouchEvent(event);
    		break;
    	case MotionEvent.ACTION_MOVE:
    	case MotionEvent.ACTION_UP:
    		return false;
    	}
    return false;
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		super.onTouchEvent(event);
		return true;
	}
}
