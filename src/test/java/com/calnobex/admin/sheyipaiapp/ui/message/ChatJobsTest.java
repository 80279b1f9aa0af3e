/*
 * Checks the chat side: custom message attachments parsed from JSON, the IM session tied to the
 * app's login state, and the system-message list with its links into orders. The IM status is read
 * from NIMClient, while the app's session is kept in PrefsUtils. Each test therefore drives either
 * the app screens or the client, then checks that both agree.
 */
package com.calnobex.admin.sheyipaiapp.ui.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.calnobex.admin.sheyipaiapp.AppTest;
import com.calnobex.admin.sheyipaiapp.R;
import com.calnobex.admin.sheyipaiapp.ui.message.session.extension.CustomAttachParser;
import com.calnobex.admin.sheyipaiapp.ui.message.session.extension.DefaultCustomAttachment;
import com.calnobex.admin.sheyipaiapp.ui.own.OwnActivity;
import com.calnobex.admin.sheyipaiapp.ui.own.OwnIdentifyActivity;
import com.calnobex.admin.sheyipaiapp.ui.own.OwnRecycleActivity;
import com.calnobex.admin.sheyipaiapp.ui.own.SettingActivity;
import com.calnobex.admin.sheyipaiapp.utils.PrefsUtils;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.StatusCode;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Chat jobs: the IM session (login, logout, kick-out), system messages. */
public class ChatJobsTest extends AppTest {

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        // Builds the screen, then runs one waitFor pass with a condition that already holds before
        // returning the screen.
        T screen = Robolectric.buildActivity(type, intent).setup().get();
        waitFor(() -> true);
        return screen;
    }

    @Test
    public void customAttachmentsParse() {
        // Type 3 yields a DefaultCustomAttachment whose content is the data object as a string.
        // toJson writes type 0, and the two are compared as parsed JSON, so key order and spacing
        // do not matter.
        DefaultCustomAttachment a = (DefaultCustomAttachment) new CustomAttachParser().parse("{\"type\":3,\"data\":{\"orderId\":\"R1\"}}");
        assertEquals("{\"orderId\":\"R1\"}", a.getContent());
        assertEquals(JSON.parseObject("{\"type\":0,\"data\":{\"orderId\":\"R1\"}}"), JSON.parseObject(a.toJson(false)));
        // A missing type, or text that is not JSON, gives null.
        assertNull(new CustomAttachParser().parse("{\"data\":{}}"));
        assertNull(new CustomAttachParser().parse("not json"));
    }

    @Test
    public void imSessionFollowsLoginLogoutAndKickOut() {
        login();
        // After login the IM account is the user's phone and the client is logged in.
        waitFor(() -> USER_PHONE.equals(MessageNotifier.getAccount()));
        assertEquals(StatusCode.LOGINED, NIMClient.getStatus());

        // 设置里退出：IM 也登出
        SettingActivity settings = open(SettingActivity.class, null);
        // Exiting from settings also logs the IM out and clears the account and isLogin.
        settings.findViewById(R.id.tv_exit).performClick();
        waitFor(() -> true);
        assertEquals(StatusCode.UNLOGIN, NIMClient.getStatus());
        assertNull(MessageNotifier.getAccount());
        assertFalse(PrefsUtils.getBoolean(settings, "isLogin", false));

        // 再登录后，“我的”页重新登录 IM；被踢下线则清掉登录并广播 exit / otherlogin
        login();
        // Only the IM is logged out here while the app session stays, so opening the own page has
        // to log the IM back in.
        NIMClient.getService(com.netease.nimlib.sdk.auth.AuthService.class).logout();
        open(OwnActivity.class, null);
        waitFor(() -> NIMClient.getStatus() == StatusCode.LOGINED);
        // A kick-out clears isLogin, the token and the account, and broadcasts otherlogin.
        NIMClient.kickOut();
        waitFor(() -> !PrefsUtils.getBoolean(RuntimeEnvironment.getApplication(), "isLogin", false));
        assertEquals("", PrefsUtils.getString(RuntimeEnvironment.getApplication(), "token", ""));
        assertNull(MessageNotifier.getAccount());
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> "otherlogin".equals(i.getAction())));
    }

    @Test
    public void systemMessagesOpenTheirOrderList() {
        login();
        SystemMessageActivity screen = open(SystemMessageActivity.class, null);
        ListView list = screen.findViewById(R.id.ls_SystemMessage);
        // The two seeded messages are a recycle notice and an identification notice, each carrying
        // its order number.
        waitFor(() -> list.getAdapter().getCount() == 2);
        String first = texts(list.getAdapter().getView(0, null, list)), second = texts(list.getAdapter().getView(1, null, list));
        assertTrue(first, first.contains("回收通知") && first.contains("您的回收订单已生成") && first.contains("R202501010001"));
        assertTrue(second, second.contains("鉴定通知") && second.contains("202501010002"));

        // Position 0 opens the recycle orders; position 1 opens the identification orders with
        // showid 2.
        list.performItemClick(null, 0, 0);
        assertEquals(OwnRecycleActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        list.performItemClick(null, 1, 1);
        Intent identify = shadowOf(screen).getNextStartedActivity();
        assertEquals(OwnIdentifyActivity.class.getName(), identify.getComponent().getClassName());
        assertEquals(2, identify.getIntExtra("showid", 0));

        // 不足一页：上拉只提示已加载全部；下拉刷新不重复
        View refresh = screen.findViewById(R.id.mrl_refreshLayout);
        pull(refresh, -400);
        assertEquals("已加载全部", ShadowToast.getTextOfLatestToast());
        pull(refresh, 400);
        // The refresh reply is allowed to land before counting, so a duplicated page would show as
        // more than 2 rows.
        waitFor(() -> true);
        assertEquals(2, list.getAdapter().getCount());

        // 刷新时没有网络：提示后转圈收起，列表回到原位
        offline(() -> pull(refresh, 400));
        waitFor(() -> "网络繁忙，请稍后再试!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0f, list.getTranslationY(), 0f);
    }
}
