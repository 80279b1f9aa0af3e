// Stand-in for the NetEase IM UIKit's P2P chat screen (com.netease.nim.uikit.business.session.activity.P2PMessageActivity).
// Sets the content view from getContentViewId() (none: the fragment fills the window), calls initToolBar(),
// reads the peer from the "account" extra into sessionId and puts fragment() into its container.
package com.netease.nim.uikit.business.session.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.netease.nim.uikit.api.model.session.SessionCustomization;
import com.netease.nim.uikit.business.session.fragment.MessageFragment;
import com.netease.nim.uikit.business.uinfo.UserInfoHelper;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.netease.nimlib.sdk.msg.model.IMMessage;

public class P2PMessageActivity extends FragmentActivity {
    /** intent extra / fragment argument: 对方账号 */
    public static final String EXTRA_ACCOUNT = "account";

    /** 对方账号 */
    protected String sessionId;

    /** 打开与 account 的聊天 */
    public static void start(Context context, String account, SessionCustomization customization, IMMessage anchor) {
        Intent intent = new Intent(context, P2PMessageActivity.class);
        intent.putExtra(EXTRA_ACCOUNT, account);
        intent.putExtra("customization", customization);
        if (anchor != null) {
            intent.putExtra("anchor", anchor);
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getContentViewId() != 0) {
            setContentView(getContentViewId());
        }
        sessionId = getIntent().getStringExtra(EXTRA_ACCOUNT);
        initToolBar();
        MessageFragment fragment = fragment();
        getSupportFragmentManager().beginTransaction().replace(fragment.getContainerId(), fragment).commit();
    }

    /** 对方发来的自定义通知（子类处理） */
    protected void showCommandMessage(CustomNotification message) {
    }

    protected MessageFragment fragment() {
        MessageFragment fragment = new MessageFragment();
        fragment.setArguments(getIntent().getExtras());
        fragment.setContainerId(android.R.id.content);
        return fragment;
    }

    /** 布局 id；0 = 不设布局 */
    protected int getContentViewId() {
        return 0;
    }

    protected void initToolBar() {
        setTitle(UserInfoHelper.getUserTitleName(sessionId, SessionTypeEnum.P2P));
    }
}
