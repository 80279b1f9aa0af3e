/*
 * Exposes StarLinearLayout's setScore under the name setStarMark.
 */
package com.calnobex.admin.sheyipaiapp.widgets;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 鉴定师评分星星，即 StarLinearLayout
 */
public class StarView extends StarLinearLayout {

    public StarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // 0~5分
    public void setStarMark(float mark) {
        setScore(mark);
    }
}
