/*
 * Caps fling velocity on each axis at plus or minus 8000 pixels per second before RecyclerView
 * starts the fling, so flings run no faster than that.
 */
package com.calnobex.admin.sheyipaiapp.widgets;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class SpeedRecyclerView extends RecyclerView {
    private static final int MAX_FLING_VELOCITY = 8000;// 修改此处最大抛掷速度
    private static final float FLING_SCALE = 0.5F;

    public SpeedRecyclerView(Context context) {
        super(context);
    }

    public SpeedRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SpeedRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    // 重写fling函数，传入新的变换后的速度
    @Override
    public boolean fling(int velocityX, int velocityY) {
        return super.fling(clampFling(velocityX), clampFling(velocityY));
    }

    // 变换速度和最大速度
    private int clampFling(int velocity) {
        // 12000 becomes 8000, -9000 becomes -8000, and 0 becomes max(0, -8000), which is 0, so
        // smaller speeds pass through unchanged.
        return velocity > 0 ? Math.min(velocity, MAX_FLING_VELOCITY) : Math.max(velocity, -MAX_FLING_VELOCITY);
    }
}
