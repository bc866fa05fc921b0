/*
 * Wraps a ViewPager so that one flag gates both of its touch paths, interception and handling.
 * With the flag off, the pager neither takes drags from its children nor turns pages itself.
 */
package com.welvelix.common.ui.activity.tabactivity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager whose swiping between pages can be switched off.
 */
public class CustomViewPager extends ViewPager {
    public boolean mEnableSwipe = true;

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEnableSwipe(boolean enableSwipe) {
        mEnableSwipe = enableSwipe;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // When swipe is off, the super call is skipped, so child views keep every gesture and the
        // pager never starts a drag.
        return mEnableSwipe && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The same flag must gate this path too; otherwise a touch that reaches the pager directly
        // could still page it.
        return mEnableSwipe && super.onTouchEvent(event);
    }
}
