/*
 * Vertical picker that keeps the current item centred. Touches go to a GestureDetector: a press
 * stops any running animation, a drag shifts scrollPos, and a fling starts a Scroller bounded to
 * [0, maxPos]. Every position change goes through setScrollPos, which clamps, recomputes
 * currentItem by rounding and notifies listeners. computeScroll feeds animation frames into
 * setScrollPos, and snap animates to the current item once the finger lifts without a fling or an
 * animation ends. onDraw places item i at the view's centre plus i*itemHeight minus scrollPos.
 */
package com.calnobex.admin.sheyipaiapp.ui.identify.select_shengshiqu.kankan.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import com.calnobex.admin.sheyipaiapp.ui.identify.select_shengshiqu.kankan.wheel.widget.adapters.ArrayWheelAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 竖直滚轮选择器：当前项居中，上下拖动或快速滑动切换，停下后对齐到某一项
 */
public class WheelView extends View {
    private ArrayWheelAdapter<?> adapter;
    private int visibleItems = 5;
    private int currentItem;
    private int scrollPos;//滚过的像素，第i项居中时为i*itemHeight
    private final int itemHeight;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Scroller scroller;
    private final GestureDetector detector;
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        // Item height is 40 dp in pixels, e.g. density 2 gives 80 px per item.
        itemHeight = (int) (40 * density);
        paint.setTextSize(16 * density);
        paint.setTextAlign(Paint.Align.CENTER);
        scroller = new Scroller(context);
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Stopping the scroller lets the finger take over from the position a fling or
                // snap had reached.
                scroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceY is positive when the finger moves up, which increases scrollPos and
                // moves toward later items.
                setScrollPos(scrollPos + (int) distanceY);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Velocity is negated because an upward fling has negative velocityY but must
                // increase scrollPos; the fling is bounded to 0..maxPos.
                scroller.fling(0, scrollPos, 0, (int) -velocityY, 0, 0, 0, maxPos());
                invalidate();
                return true;
            }
        });
    }

    public void setViewAdapter(ArrayWheelAdapter<?> adapter) {
        this.adapter = adapter;
        // Resets to item 0 without calling listeners, so callers must rebuild any dependent wheels
        // themselves.
        scroller.forceFinished(true);
        scrollPos = 0;
        currentItem = 0;
        invalidate();
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        requestLayout();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    private int maxPos() {
        // Scroll position of the last item, e.g. 5 items of 80 px give 320; no adapter or no items
        // give 0.
        return adapter == null ? 0 : Math.max(0, adapter.getItemsCount() - 1) * itemHeight;
    }

    private void setScrollPos(int pos) {
        scrollPos = Math.max(0, Math.min(pos, maxPos()));
        // Rounds to the nearest item: with 80 px items, 119 gives 1.49 and item 1, while 120 gives
        // 1.5 and item 2.
        int item = Math.round(scrollPos / (float) itemHeight);
        if (item != currentItem) {
            int old = currentItem;
            currentItem = item;
            // Listeners run synchronously once per change, so a jump from item 0 to 3 reports (0,
            // 3) with no steps in between.
            for (OnWheelChangedListener listener : changingListeners) {
                listener.onChanged(this, old, item);
            }
        }
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        detector.onTouchEvent(event);
        // The detector sees the up event first, so a finger lift that starts a fling leaves the
        // scroller running and computeScroll snaps later; otherwise snapping happens here.
        if (event.getAction() == MotionEvent.ACTION_UP && scroller.isFinished()) {
            snap();
        }
        return true;
    }

    //停下时对齐到当前项
    private void snap() {
        int target = currentItem * itemHeight;
        if (target != scrollPos) {
            scroller.startScroll(0, scrollPos, 0, target - scrollPos);
            invalidate();
        }
    }

    @Override
    public void computeScroll() {
        // Each frame calls setScrollPos, which invalidates and brings another computeScroll; when
        // the animation ends, snap either starts a final scroll or finds the item aligned and the
        // loop stops.
        if (scroller.computeScrollOffset()) {
            setScrollPos(scroller.getCurrY());
            if (scroller.isFinished()) {
                snap();
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(itemHeight * visibleItems, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int centerY = getHeight() / 2;
        paint.setColor(Color.LTGRAY);
        // The two lines frame a band one item high around the centre, where the current item sits.
        canvas.drawLine(0, centerY - itemHeight / 2, getWidth(), centerY - itemHeight / 2, paint);
        canvas.drawLine(0, centerY + itemHeight / 2, getWidth(), centerY + itemHeight / 2, paint);
        if (adapter == null) {
            return;
        }
        // Subtracting the midpoint of ascent and descent centres each text line on its y rather
        // than resting on the baseline.
        float textOffset = (paint.descent() + paint.ascent()) / 2;
        for (int i = 0; i < adapter.getItemsCount(); i++) {
            int y = centerY + i * itemHeight - scrollPos;
            // Items more than one item height outside the view are not drawn.
            if (y > -itemHeight && y < getHeight() + itemHeight) {
                paint.setColor(i == currentItem ? Color.BLACK : Color.GRAY);
                canvas.drawText(adapter.getItemText(i), getWidth() / 2, y - textOffset, paint);
            }
        }
    }
}
