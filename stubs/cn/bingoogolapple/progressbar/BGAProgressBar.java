// 替身：cn.bingoogolapple.progressbar.BGAProgressBar：横向进度条（应用只调用继承来的 setMax / setProgress）。
package cn.bingoogolapple.progressbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * This stub always uses the platform horizontal style and reads no attributes of its own, unlike
 * the real library bar, which reads its drawing mode from XML.
 */
public class BGAProgressBar extends ProgressBar {
    public BGAProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
    }
}
