// Stand-in for the NetEase IM UIKit's com.netease.nim.uikit.api.model.user.UserInfoObserver.
package com.netease.nim.uikit.api.model.user;

import java.util.List;

public interface UserInfoObserver {
    void onUserInfoChanged(List<String> accounts);
}
