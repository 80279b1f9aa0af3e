// Stand-in for the NetEase IM UIKit's com.netease.nim.uikit.api.model.session.SessionCustomization (chat screen options).
package com.netease.nim.uikit.api.model.session;

import java.io.Serializable;

public class SessionCustomization implements Serializable {
}
