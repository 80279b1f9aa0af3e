// Stand-in for the NetEase IM SDK entry point (com.netease.nimlib.sdk.NIMClient).
// A local IM without a server: one object serves every service the app asks for; callbacks come on the main thread.
package com.netease.nimlib.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.netease.nimlib.sdk.team.model.IMMessageFilter;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.constant.UserInfoFieldEnum;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class NIMClient {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final Local LOCAL = new Local();
    private static StatusCode status = StatusCode.UNLOGIN;

    /** 初始化；带登录信息时像真 SDK 一样自动登录 */
    public static void init(Context context, LoginInfo info, SDKOptions options) {
        if (info != null) {
            LOCAL.login(info);
        }
    }

    /** 状态栏消息提醒开关 */
    public static void toggleNotification(boolean on) {
    }

    /**
     * Empty in this stub, like toggleNotification above, so no status-bar notification setting is
     * changed; the NetEase SDK applies both of these to its status-bar notifications.
     */
    public static void updateStatusBarNotificationConfig(StatusBarNotificationConfig config) {
    }

    /** AuthService / AuthServiceObserver / UserService / MsgService / MsgServiceObserve */
    public static <T> T getService(Class<T> service) {
        // Every service class gets the same Local object, so a class that Local does not implement
        // makes Class.cast throw ClassCastException, unlike the SDK, which serves many more
        // services.
        return service.cast(LOCAL);
    }

    /** 当前登录状态：LOGINED 或 UNLOGIN */
    public static StatusCode getStatus() {
        return status;
    }

    /** 测试用：本地 IM 没有服务器，由测试模拟本账号在别处登录而被踢下线（状态变为 KICKOUT） */
    public static void kickOut() {
        LOCAL.setStatus(StatusCode.KICKOUT);
    }

    /** 已完成的请求：setCallback 时在主线程回调 onSuccess */
    private static <T> InvocationFuture<T> done(final T result) {
        return callback -> MAIN.post(() -> callback.onSuccess(result));
    }

    private static <T> void observe(List<Observer<T>> list, Observer<T> observer, boolean register) {
        if (register) {
            list.add(observer);
        } else {
            list.remove(observer);
        }
    }

    private static class Local implements AuthService, AuthServiceObserver, UserService, MsgService, MsgServiceObserve {
        final List<Observer<StatusCode>> statusObservers = new ArrayList<>();

        public InvocationFuture<LoginInfo> login(LoginInfo info) {
            setStatus(StatusCode.LOGINED);
            return done(info);
        }

        public void logout() {
            setStatus(StatusCode.UNLOGIN);
        }

        public void observeOnlineStatus(Observer<StatusCode> observer, boolean register) {
            observe(statusObservers, observer, register);
        }

        public InvocationFuture<Void> updateUserInfo(Map<UserInfoFieldEnum, Object> fields) {
            return done(null);
        }

        public void registerIMMessageFilter(IMMessageFilter filter) {
        }

        public void registerCustomAttachmentParser(MsgAttachmentParser parser) {
        }

        /**
         * Empty here, so a registered observer is never called with a custom notification, unlike
         * the NetEase SDK, which delivers incoming custom notifications to it.
         */
        public void observeCustomNotification(Observer<CustomNotification> observer, boolean register) {
        }

        private void setStatus(final StatusCode code) {
            status = code;
            for (final Observer<StatusCode> o : new ArrayList<>(statusObservers)) {
                MAIN.post(() -> o.onEvent(code));
            }
        }
    }
}
