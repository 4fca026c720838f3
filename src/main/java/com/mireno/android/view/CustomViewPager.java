/*
 * ViewPager whose touch swiping can be switched off while programmatic page changes keep working.
 */
package com.mireno.android.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 可关闭手势滑动的 ViewPager：setScanScroll(false) 后不能左右滑动，setCurrentItem 仍然有效。
 */
public class CustomViewPager extends ViewPager {

    private boolean mScanScroll = true;

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScanScroll(boolean scanScroll) {
        mScanScroll = scanScroll;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When disabled, returning false here and in onTouchEvent leaves the gesture to children
        // and parents instead of paging.
        return mScanScroll && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return mScanScroll && super.onTouchEvent(ev);
    }
}
