/*
 * ViewPager that ignores touch: it neither intercepts nor consumes events, so touches reach the
 * pages' own views. Pages change only through setCurrentItem.
 */
package com.torrarel.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 不能手指滑动切换的ViewPager
 */
public class ViewPagerNotSlide extends ViewPager {

    public ViewPagerNotSlide(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return false;
    }
}
