/*
 * Draws green corner brackets over the image, like a viewfinder frame. After the normal image
 * draw, onDraw strokes two short lines at each of the four corners. Each line is 18dp long and 5dp
 * wide, and both lengths go through dpToPx to become pixels.
 */
package com.calnobex.admin.sheyipaiapp.ui.recycle;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.util.TypedValue;

public class MyImageView extends AppCompatImageView{

    private Context context;

    public MyImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public MyImageView(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int viewWidth = getWidth();
        int viewHeight = getHeight();

        // A new Paint is built on every draw. Each stroke is centred on its line, so lines lying
        // on the edges at 0, viewWidth and viewHeight keep only about half their width inside the
        // view.
        Paint paint = new Paint();
        paint.setColor(Color.rgb(9, 187, 7));
        paint.setAntiAlias(true);
        paint.setStrokeWidth(toPx(5));

        // Each pair of lines meets at one corner and forms an L, one vertical and one horizontal,
        // each 18dp long.
        canvas.drawLine(0, 0, 0, this.toPx(18), paint);
        canvas.drawLine(0, 0, this.toPx(18), 0, paint);

        canvas.drawLine(0, viewHeight - this.toPx(18), 0, viewHeight, paint);
        canvas.drawLine(0, viewHeight, this.toPx(18), viewHeight, paint);

        canvas.drawLine(viewWidth - this.toPx(18), 0, viewWidth, 0, paint);
        canvas.drawLine(viewWidth, 0, viewWidth, this.toPx(18), paint);

        canvas.drawLine(viewWidth, viewHeight - this.toPx(18), viewWidth, viewHeight, paint);
        canvas.drawLine(viewWidth - this.toPx(18), viewHeight, viewWidth, viewHeight, paint);
    }

    /**
     * Truncates rather than rounds the scaled value. For example, 5dp at density 1.5 gives 7.5,
     * which becomes 7 px, and 18dp at density 3.0 gives 54 px.
     */
    public int dpToPx(float dp){
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
        return (int) px;
    }

    public int toPx(float value){
        return dpToPx(value);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
