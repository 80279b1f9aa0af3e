/*
 * An empty subclass of WXCallbackActivity, which supplies all of its WeChat callback behaviour.
 */
package com.calnobex.admin.sheyipaiapp.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
}
