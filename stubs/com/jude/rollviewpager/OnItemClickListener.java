// 替身：jude RollViewPager 的点击监听 com.jude.rollviewpager.OnItemClickListener，position 为真实下标。
package com.jude.rollviewpager;

public interface OnItemClickListener {
    void onItemClick(int position);
}
