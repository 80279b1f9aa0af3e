/*
 * A ViewPager whose touch interception catches IllegalArgumentException and
 * ArrayIndexOutOfBoundsException thrown by the base class. It logs the exception and reports the
 * event as not intercepted, so touch handling continues.
 */
package com.calnobex.admin.sheyipaiapp.ui.dream.dream_ui.share;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

/**
 * ViewPager，拦截触摸事件时出现的异常只记录日志
 *
 */
public class

HackyViewPager extends ViewPager {

    public HackyViewPager(Context context) {
        super(context);
    }

    public HackyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Starting at false means a throwing base call leaves the gesture unclaimed, so the event
        // still reaches the child views.
        boolean result = false;

        try {
            result = super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            Log.e("HackyViewPager", "hacky viewpager error1");
        }
        catch ( ArrayIndexOutOfBoundsException e){
            Log.e("HackyViewPager", "hacky viewpager error2");
        }

        return result;
    }
}
