// Stand-in for the NetEase IM UIKit's com.netease.nim.uikit.business.session.viewholder.MsgViewHolderThumbBase.
package com.netease.nim.uikit.business.session.viewholder;

import android.content.res.Resources;

public class MsgViewHolderThumbBase {
    /** 缩略图最长边：屏幕宽度的 0.515625 */
    public static int getImageMaxEdge() {
        return (int) (0.515625 * Resources.getSystem().getDisplayMetrics().widthPixels);
    }
}
