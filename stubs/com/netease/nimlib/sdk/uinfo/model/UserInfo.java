// Stand-in for the NetEase IM SDK's com.netease.nimlib.sdk.uinfo.model.UserInfo (only used as a type).
package com.netease.nimlib.sdk.uinfo.model;

public interface UserInfo {
}
