package com.calnobex.admin.sheyipaiapp;

/**
 * 手写的资源表：StarLinearLayout 按位置读取的属性组。
 * R.styleable.star 已按 0 星星间距、1 可点击、2 分数 排好（属性 id 递增）。
 */
public final class ResourceTable {
    public static final class styleable {
        public static final int[] star = R.styleable.star;
    }
}
