// 替身：cn.carbs.android.indicatorview.library.IndicatorView：把 XML 属性 app:iv_IndicatorTextArray 的文字排成一行，
// 选中的一项高亮；跟随 setViewPager 给的 ViewPager 翻页，点某项则切到那一页。
package cn.carbs.android.indicatorview.library;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calnobex.admin.sheyipaiapp.R;

public class IndicatorView extends LinearLayout {
    public IndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.IndicatorView);
        CharSequence[] labels = attributes.getTextArray(R.styleable.IndicatorView_iv_IndicatorTextArray);
        attributes.recycle();
        if (labels == null) return;
        for (CharSequence label : labels) {
            TextView tv = new TextView(context);
            tv.setText(label);
            tv.setGravity(Gravity.CENTER);
            addView(tv, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        select(0);
    }

    private void select(int index) {
        for (int i = 0; i < getChildCount(); i++) {
            TextView tv = (TextView) getChildAt(i);
            tv.setSelected(i == index);
            // The stub fixes the colours at black for the selected label and grey for the rest.
            // The real view takes its colours from XML attributes.
            tv.setTextColor(i == index ? Color.BLACK : Color.GRAY);
        }
    }

    public void setViewPager(final ViewPager viewPager) {
        for (int i = 0; i < getChildCount(); i++) {
            final int page = i;
            getChildAt(i).setOnClickListener(v -> viewPager.setCurrentItem(page));
        }
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                select(position);
            }
        });
        select(viewPager.getCurrentItem());
    }
}
