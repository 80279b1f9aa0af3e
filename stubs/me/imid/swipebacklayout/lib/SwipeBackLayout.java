// 替身：me.imid.swipebacklayout.lib.SwipeBackLayout：attachToActivity 把 Activity 的内容包进来，
// 从左边缘向右滑过三分之一屏宽就关闭该 Activity；setEnableGesture(false) 关掉手势。
package me.imid.swipebacklayout.lib;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Tracks only drags starting within 20 dp of the left edge; released past a third of the width,
 * the Activity finishes with no transition, otherwise the content snaps straight back, unlike the
 * library, which animates both.
 */
public class SwipeBackLayout extends FrameLayout {
    private final int edge = (int) (20 * getResources().getDisplayMetrics().density);
    private final int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    private boolean enable = true, tracking;
    private float downX;
    private Activity activity;
    private View content;

    public SwipeBackLayout(Context context) {
        super(context);
    }

    public void setEnableGesture(boolean enable) {
        this.enable = enable;
    }

    /** 把 decor 的内容移进本布局，再把本布局放回 decor */
    public void attachToActivity(Activity activity) {
        this.activity = activity;
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        content = decor.getChildAt(0);
        decor.removeView(content);
        addView(content);
        decor.addView(this);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!enable || content == null) return false;
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            tracking = downX < edge;
        }
        return tracking && ev.getAction() == MotionEvent.ACTION_MOVE && ev.getX() - downX > slop;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!tracking) return false;
        float dx = Math.max(0, ev.getX() - downX);
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                content.setTranslationX(dx);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                tracking = false;
                if (dx > getWidth() / 3f) {
                    activity.finish();
                    activity.overridePendingTransition(0, 0);
                } else {
                    content.setTranslationX(0);
                }
                break;
        }
        return true;
    }
}
