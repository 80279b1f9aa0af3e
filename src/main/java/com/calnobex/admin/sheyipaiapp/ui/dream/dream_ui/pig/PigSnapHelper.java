package com.calnobex.admin.sheyipaiapp.ui.dream.dream_ui.pig;

import android.support.v7.widget.LinearSnapHelper;

/**
 * 金猪卡片滑动停下时居中对齐到一张卡片
 */
public class PigSnapHelper extends LinearSnapHelper {
}
