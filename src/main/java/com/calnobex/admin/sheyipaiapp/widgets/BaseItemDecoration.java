/*
 * Holds the spacing values and optional fill drawable shared by the RecyclerView spacing
 * strategies. SpacesItemDecoration picks one subclass and forwards its draw and offset callbacks
 * to the two abstract methods.
 */
package com.calnobex.admin.sheyipaiapp.widgets;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class BaseItemDecoration {
    protected int horizontalSpace, verticalSpace;
    protected Drawable divider;

    public BaseItemDecoration(int horizontalSpace, int verticalSpace, int color) {
        this.horizontalSpace = horizontalSpace;
        this.verticalSpace = verticalSpace;
        // A color of 0 leaves divider null, so subclasses get no drawable in that case.
        if (color != 0) {
            divider = new ColorDrawable(color);
        }
    }

    abstract void drawDecoration(Canvas c, RecyclerView parent, RecyclerView.State state);

    abstract void applyOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state);
}
