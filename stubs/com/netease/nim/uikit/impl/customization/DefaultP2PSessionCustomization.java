// Stand-in for the NetEase IM UIKit's com.netease.nim.uikit.impl.customization.DefaultP2PSessionCustomization.
package com.netease.nim.uikit.impl.customization;

import com.netease.nim.uikit.api.model.session.SessionCustomization;

public class DefaultP2PSessionCustomization extends SessionCustomization {
}
