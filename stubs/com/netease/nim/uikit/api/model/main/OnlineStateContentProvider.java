// Stand-in for the NetEase IM UIKit's com.netease.nim.uikit.api.model.main.OnlineStateContentProvider.
package com.netease.nim.uikit.api.model.main;

public interface OnlineStateContentProvider {
    /** 列表里显示的在线状态 */
    String getSimpleDisplay(String account);

    /** 详情里显示的在线状态 */
    String getDetailDisplay(String account);
}
