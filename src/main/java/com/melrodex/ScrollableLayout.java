/*
 * Scrolls a vertical LinearLayout by up to the height of its first child, so the header slides
 * away before the inner content scrolls. onInterceptTouchEvent takes over a vertical drag only
 * while the header can still move, and onTouchEvent then scrolls by the finger's movement. On
 * release, a Scroller fling is animated through computeScroll. scrollTo clamps every position to
 * 0..maxY, which onMeasure sets. When a fling stops with the header fully hidden, the remaining
 * speed goes to the helper.
 */
package com.melrodex;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.Scroller;

/**
 * 纵向布局，第一个子View是头部：上滑先把头部滑走，头部滑完后才由当前页（ScrollableHelper）的列表滑动；
 * 下滑时当前页的列表回到顶部后再把头部拉出来。
 */
public class ScrollableLayout extends LinearLayout {
    private final ScrollableHelper helper = new ScrollableHelper();
    private final Scroller scroller;
    /**
     * touchSlop is how far a finger must move before a drag counts; maxVelocity caps the fling
     * speed.
     */
    private final int touchSlop, maxVelocity;
    private VelocityTracker velocityTracker;
    private float downX, lastY;
    private boolean dragging;
    private int maxY;//头部高度，即最大滑动距离

    public ScrollableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        scroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        maxVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    public ScrollableHelper getHelper() {
        return helper;
    }

    /**
     * 头部完全显示时才可以开始下拉刷新
     */
    public boolean canPtr() {
        return getScrollY() == 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        View head = getChildAt(0);
        // The header is measured without a height limit, so maxY is its full natural height.
        measureChild(head, widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        maxY = head.getMeasuredHeight();
        // 比可见高度多出一个头部，头部滑走后下面的内容正好占满
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec) + maxY, MeasureSpec.EXACTLY));
    }

    @Override
    public void scrollTo(int x, int y) {
        // Clamps every scroll, including scrollBy and fling steps; e.g. with maxY 300, scrollTo(0,
        // 450) stops at 300 and scrollTo(0, -20) stops at 0.
        super.scrollTo(x, Math.max(0, Math.min(y, maxY)));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                lastY = ev.getY();
                // A touch during a running fling stops it and claims the gesture at once, so the
                // stopping touch doesn't reach the children.
                dragging = !scroller.isFinished();
                scroller.forceFinished(true);
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - lastY;
                // 上滑且头部还没滑完，或下滑且列表已在顶部、头部没完全显示
                if (Math.abs(dy) > touchSlop && Math.abs(dy) > Math.abs(ev.getX() - downX)
                        && (dy < 0 ? getScrollY() < maxY : getScrollY() > 0 && helper.isScrollableAtTop())) {
                    // Needs vertical movement past the slop that is larger than the horizontal
                    // movement. An upward swipe (dy < 0) is taken while the header isn't fully
                    // hidden. A downward swipe is taken only when the header is partly hidden and
                    // the helper reports the page is at its top.
                    dragging = true;
                    // Resetting lastY makes the first scroll in onTouchEvent start from where the
                    // drag was intercepted, instead of jumping by the slop.
                    lastY = ev.getY();
                }
                break;
        }
        // Once this returns true, the rest of the gesture goes to onTouchEvent instead of the
        // children.
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Covers touches that reach this view directly because no child took them.
                lastY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // A finger moving up (y falling) gives a positive delta, which scrolls the content
                // up and hides the header.
                scrollBy(0, (int) (lastY - ev.getY()));
                lastY = ev.getY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                velocityTracker.computeCurrentVelocity(1000, maxVelocity);
                // The velocity is negated because a downward finger speed must scroll towards 0;
                // the fling is bounded to 0..maxY.
                scroller.fling(0, getScrollY(), 0, (int) -velocityTracker.getYVelocity(), 0, 0, 0, maxY);
                invalidate();
                // The tracker is recycled after each gesture and obtained again on the next event.
                velocityTracker.recycle();
                velocityTracker = null;
                dragging = false;
                break;
        }
        return true;
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(0, scroller.getCurrY());
            // Hands off only when the fling finished at maxY and was aimed at maxY, so the
            // leftover speed carries on in the page. Otherwise invalidate keeps the animation
            // running.
            if (scroller.isFinished() && getScrollY() == maxY && scroller.getFinalY() == maxY) {
                // 头部滑完还有速度，交给当前页的列表继续滑
                helper.fling2((int) scroller.getCurrVelocity(), maxY, getScrollY());
            } else {
                invalidate();
            }
        }
    }
}
