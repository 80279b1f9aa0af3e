/*
 * A horizontally scrolling row that toggles between a resting scroll offset and one shifted by the
 * select view's width, revealing that view. A tap whose vertical movement is under 10 pixels
 * toggles it, and every down or move tells the listener a slide has started. toggle reports the
 * newly opened row to the listener. restoreContent and restoreMenu post their scrolls through a
 * Handler so they run after the current event. setSlidingButtonListener must be called before any
 * touch or toggle, because the listener is used without a null check.
 */
package com.calnobex.admin.sheyipaiapp.widgets;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import com.calnobex.admin.sheyipaiapp.R;

public class SlidingButtonView extends HorizontalScrollView {

    private int selectWidth;
    private float downY = 0;
    private float upY = 0;
    /**
     * open is the state seen through getOpen/setOpen, while menuOpen decides which way toggle
     * goes. restoreContent sets only open, so the two can differ.
     */
    private Boolean open = false;
    public interface OnSlideListener {
        public void onSlidingStart(SlidingButtonView view);
        public void onMenuOpened(View view);
    }
    private OnSlideListener slideListener;
    private TextView selectView;
    private int leftWidth;
    private TextView textView;
    private Boolean viewsBound = false;
    private Boolean menuOpen = false;
    private boolean canTouch = true;

    public int getLeftWidth() {
        return leftWidth;
    }

    public Boolean getOpen() {
        return open;
    }

    public void setOpen(Boolean open) {
        this.open = open;
    }

    /**
     * Message 2 scrolls to the resting offset and message 1 scrolls to the far left. The Handler
     * uses the looper of the thread that built the view.
     */
    Handler scrollHandler = new Handler(){
        public void handleMessage(Message msg){
            if (msg.what == 2){
                smoothScrollTo(leftWidth,0);
            }else if (msg.what == 1){
                smoothScrollTo(0,0);
            }
        }
    };

    public SlidingButtonView(Context context) {
        this(context, null);
    }

    public SlidingButtonView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingButtonView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    /**
     * 设置滑动视图
     *
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The child views are bound once, on the first measure. Measure always runs before layout,
        // so selectView is set by the time onLayout reads it.
        if (!viewsBound){
            selectView = (TextView)findViewById(R.id.tv_select);
            textView = (TextView)findViewById(R.id.text);
            viewsBound = true;
        }
    }

    /**
     * 初始位置为滑动栏菜单初始位置
     *
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // On each size change the width of the select view is re-read and the row snaps back to
        // its resting offset.
        if (changed) {
            selectWidth = selectView.getWidth();
            scrollTo(leftWidth,0);
        }
    }

    public void setCanTouch(boolean canTouch) {
        this.canTouch = canTouch;
    }
    /**
     * 滑动侦听
     *
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (canTouch) {
            // ACTION_DOWN has no break, so it falls through and also reports a slide start, just
            // as a move does.
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downY = ev.getY();
                case MotionEvent.ACTION_MOVE:
                    slideListener.onSlidingStart(this);
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    upY = ev.getY();
                    // Only vertical travel is compared. A press at y=50 released at y=55 toggles
                    // even after a horizontal drag.
                    if (Math.abs(downY - upY)<10){
                        toggle();
                    }
                    // The up event is consumed here, so the scroll view's own release handling
                    // never runs for it.
                    return true;
            }
            return super.onTouchEvent(ev);
        } else {
            // With touch disabled, every event is swallowed, so the row neither scrolls nor
            // toggles.
            return true;
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
    }

    /**
     * 打开／滑回 滑动菜单
     *
     */
    public void toggle(){
        // Opening scrolls by selectWidth past the resting offset so the select view comes into
        // sight.
        if (!menuOpen){
            smoothScrollTo(leftWidth + selectWidth,0);
            open = true;
            menuOpen = true;
            // Tells the listener this row is the opened one.
            slideListener.onMenuOpened(this);
        }else {
            smoothScrollTo(leftWidth,0);
            open = false;
            menuOpen = false;
        }

    }

    /**
     * 滑到最左侧
     *
     */
    public void restoreContent(){
        // The scroll to the far left is posted rather than run directly. open becomes true and the
        // listener is told this row is open, while menuOpen is left unchanged.
        Message msg = new Message();
        msg.what = 1;
        scrollHandler.sendMessage(msg);
        open = true;
        slideListener.onMenuOpened(this);
    }
    /**
     * 滑回初始位置
     *
     */
    public void restoreMenu(){
        // Only rows marked open are scrolled back, and both flags are cleared so the next toggle
        // opens again.
        if (open){
            Message msg = new Message();
            msg.what = 2;
            scrollHandler.sendMessage(msg);
            open = false;
            menuOpen = false;
        }
    }

    public void setSlidingButtonListener(OnSlideListener slideListener) {
        this.slideListener = slideListener;
    }

}
