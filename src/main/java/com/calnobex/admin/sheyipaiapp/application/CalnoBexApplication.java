/*
 * Sets up the app's shared services once per process when Android creates the Application: image
 * loading, the OkGo HTTP client, the NetEase IM SDK, JPush and Umeng, in that order. The static
 * context and instance are assigned first because buildLoginInfo and the login-status observer
 * read the static context. NIMClient.init runs in every process, while pinyin, the UI kit, the
 * message filter, the notification toggle, chat events and the login-status observer are set up
 * only in the main process. When the observer reports that the SDK will not log in again by
 * itself, stored preferences are cleared, the local session is ended and two broadcasts tell the
 * rest of the app.
 */
package com.calnobex.admin.sheyipaiapp.application;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.cookie.CookieJarImpl;
import com.lzy.okgo.cookie.store.MemoryCookieStore;
import com.lzy.okgo.interceptor.HttpLoggingInterceptor;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.business.contact.core.query.PinYin;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderThumbBase;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.SDKOptions;
import com.netease.nimlib.sdk.StatusBarNotificationConfig;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.avchat.model.AVChatAttachment;
import com.netease.nimlib.sdk.mixpush.MixPushConfig;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.team.constant.TeamFieldEnum;
import com.netease.nimlib.sdk.team.model.IMMessageFilter;
import com.netease.nimlib.sdk.team.model.UpdateTeamAttachment;
import com.netease.nimlib.sdk.uinfo.UserInfoProvider;
import com.netease.nimlib.sdk.uinfo.model.UserInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.calnobex.admin.sheyipaiapp.R;
import com.calnobex.admin.sheyipaiapp.ui.message.MessageNotifier;
import com.calnobex.admin.sheyipaiapp.ui.message.NimNotificationPrefs;
import com.calnobex.admin.sheyipaiapp.ui.message.event.ChatEvents;
import com.calnobex.admin.sheyipaiapp.ui.message.event.OnlineStateProvider;
import com.calnobex.admin.sheyipaiapp.ui.message.session.ChatSessionHelper;
import com.calnobex.admin.sheyipaiapp.ui.own.LogoutHelper;
import com.calnobex.admin.sheyipaiapp.utils.CommonUtils;
import com.calnobex.admin.sheyipaiapp.utils.PrefsUtils;
import com.calnobex.admin.sheyipaiapp.utils.ProcessUtils;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.socialize.PlatformConfig;

import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import okhttp3.OkHttpClient;

public class CalnoBexApplication extends Application {

    /**
     * Set in onCreate and null until then, so code that reads it must run after the Application
     * has been created.
     */
    public static Context context;
    public static CalnoBexApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        instance = this;
        /**
         * 初始化图片加载器
         */
        initImageLoader();
        /**
         * 初始化OkGo
         */
        initOkGo();
        /**
         * 初始化网易
         */
        initNim();
        /**
         * 初始化极光
         */
        initJPush();
        //初始化友盟
        initUmeng();
    }

    private void initImageLoader() {
        // The default display options turn off both memory and disk caching for each request
        // unless a caller passes its own options. The disk cache limit is a third of the heap
        // ceiling in bytes: a 192 MB maximum heap gives 64 MB. LIFO order serves the most recently
        // requested images first.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(false)
                .cacheOnDisc(false)
                .build();

        // 获取到配置
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                .memoryCache(new com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache())
                .defaultDisplayImageOptions(options)
                .denyCacheImageMultipleSizesInMemory()
                // 设置缓存的大小
                .discCacheSize((int) (Runtime.getRuntime().maxMemory() / 3))
                .discCacheFileCount(Integer.MAX_VALUE)
                .threadPriority(4) // 线程池内加载的数量
                .threadPoolSize(5)
                .denyCacheImageMultipleSizesInMemory()
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .build();

        ImageLoader.getInstance().init(config);
    }

    private void initJPush() {
        //极光
        JPushInterface.init(this);
    }

    private void initNim() {
        MessageNotifier.init(this); //消息通知
        // When no phone number is stored, buildLoginInfo returns null and that null is passed
        // straight to the SDK. This call runs in every process, before the main-process check.
        NIMClient.init(this, this.buildLoginInfo(), this.buildSdkOptions());
        // The remaining steps set up the UI kit, the filter and the observers only in the main
        // process; PinYin is initialized and validated before initNimUi runs.
        if (this.isMainProcess()) {
            PinYin.init(this);
            PinYin.validate();
            this.initNimUi();//初始化UI相关
            this.registerMessageFilter(); //注册消息过滤
            NIMClient.toggleNotification(NimNotificationPrefs.isNotificationEnabled()); //按设置切换SDK状态栏通知
            ChatEvents.init();
            observeLoginStatus(true);
        }

    }

    private void initNimUi() {
        NimUIKit.init(this); //初始化
        ChatSessionHelper.init();
        //设置用户在线状态显示
        NimUIKit.setOnlineStateContentProvider(new OnlineStateProvider());
    }

    private void registerMessageFilter() {
        // The filter only acts when the ignore preference is on and the message has an attachment.
        // A team update attachment is dropped only if one of its changed fields is the icon. For
        // example, a change of the name alone runs through the loop without a match and falls
        // through to return false. Any other attachment is dropped exactly when it is an AV chat
        // attachment.
        NIMClient.getService(MsgService.class).registerIMMessageFilter(new IMMessageFilter() {
            @Override
            public boolean shouldIgnore(IMMessage message) {
                if (NimNotificationPrefs.isMsgIgnored()
                        && message.getAttachment() != null) {
                    if (message.getAttachment() instanceof UpdateTeamAttachment) {
                        UpdateTeamAttachment attachment = (UpdateTeamAttachment) message.getAttachment();
                        for (Map.Entry<TeamFieldEnum, Object> field : attachment.getUpdatedFields().entrySet()) {
                            if (field.getKey() == TeamFieldEnum.ICON) {
                                return true;
                            }
                        }
                    } else
                        return message.getAttachment() instanceof AVChatAttachment;
                }
                return false;
            }
        });
    }

    public boolean isMainProcess() {
        // Compares the current process name with the package name, which is the name of the app's
        // default process; any other process of the app has a different name and gets false.
        return this.getPackageName().equals(ProcessUtils.getProcessName(this));
    }

    private LoginInfo buildLoginInfo() {
        // Reads the stored phone number through the static context, which is why onCreate assigns
        // that context before initNim. The notifier gets the account in lower case, while
        // LoginInfo keeps it as stored. Null is returned when either the account or the token is
        // empty.
        String account = PrefsUtils.getString(context, "userPhone", "");
        String token = "NIM_TOKEN_PLACEHOLDER";
        if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(token)) {
            MessageNotifier.setAccount(account.toLowerCase());
            return new LoginInfo(account, token);
        } else {
            return null;
        }
    }

    private SDKOptions buildSdkOptions() {
        SDKOptions options = new SDKOptions();
        this.applyStatusBarConfig(options);
        // SDK data is kept in a folder named after the package on external storage.
        options.sdkStorageRootPath = Environment.getExternalStorageDirectory() + "/" + this.getPackageName() + "";
        options.databaseEncryptKey = "DATABASE_KEY_PLACEHOLDER";
        options.preloadAttach = true;
        // Thumbnail size follows the maximum edge used by the UI kit's image message holders, so
        // the SDK makes thumbnails at the size those holders show.
        options.thumbnailSize = MsgViewHolderThumbBase.getImageMaxEdge();
        // Every callback of this provider returns null, so it gives the SDK no user info, display
        // names or avatars.
        options.userInfoProvider = new UserInfoProvider() {
            @Override
            public UserInfo getUserInfo(String account) {
                return null;
            }

            @Override
            public String getDisplayNameForMessageNotifier(String account, String sessionId, SessionTypeEnum sessionType) {
                return null;
            }

            @Override
            public Bitmap getAvatarForMessageNotifier(SessionTypeEnum sessionType, String sessionId) {
                return null;
            }
        };
        options.sessionReadAck = true;
        MixPushConfig config = new MixPushConfig();
        config.xmAppId = "";
        config.xmAppKey = "";
        config.xmCertificateName = "";
        options.mixPushConfig = config;
        return options;
    }

    private void applyStatusBarConfig(SDKOptions sdkOptions) {
        // Fresh defaults are built first. If a saved config exists it wins, except that folding,
        // colour and small icon always come from the defaults. The merged config is saved back and
        // handed to the SDK, so each launch rewrites the stored values of those three fields.
        StatusBarNotificationConfig config = this.buildStatusBarConfig();
        StatusBarNotificationConfig localConfig = NimNotificationPrefs.getStatusBarConfig();
        if (localConfig != null) {
            localConfig.notificationFolded = config.notificationFolded;
            localConfig.notificationColor = config.notificationColor;
            localConfig.notificationSmallIconId = config.notificationSmallIconId;
            config = localConfig;
        }

        NimNotificationPrefs.saveStatusBarConfig(config);
        sdkOptions.statusBarNotificationConfig = config;
    }

    private StatusBarNotificationConfig buildStatusBarConfig() {
        StatusBarNotificationConfig config = new StatusBarNotificationConfig();
        config.notificationSmallIconId = R.mipmap.ic_launcher;
        config.notificationColor = 3841787;
        config.ledARGB = Color.GREEN;
        // The notification LED blinks 1000 ms on and 1500 ms off.
        config.ledOnMs = 1000;
        config.ledOffMs = 1500;
        // MessageNotifier receives this default object even when applyStatusBarConfig goes on to
        // use the saved config instead.
        MessageNotifier.setStatusBarConfig(config);
        return config;
    }

    private void observeLoginStatus(boolean register) {
        // The boolean chooses between registering and removing the observer. onCreate passes true
        // and nothing shown removes it, so it stays registered for the life of the process.
        NIMClient.getService(AuthServiceObserver.class).observeOnlineStatus(onlineStatusObserver, register);
    }

    // 用户状态变化
    Observer<StatusCode> onlineStatusObserver = new Observer<StatusCode>() {
        @Override
        public void onEvent(StatusCode code) {
            // wontAutoLogin marks statuses after which the SDK will not log back in by itself.
            // Local prefs are cleared before the logout helpers run, and the broadcast actions
            // "exit" and "otherlogin" let open screens react.
            if (code.wontAutoLogin()) {
                PrefsUtils.clear(context);
                logoutLocal();
                CommonUtils.handleLogout(context);
                sendBroadcast(new Intent("exit"));
                sendBroadcast(new Intent("otherlogin"));
            }
            if (code == StatusCode.NET_BROKEN) {

            }
        }
    };

    private void logoutLocal() {
        LogoutHelper.logout();
    }

    private void initOkGo() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor("");
        // Body-level logging writes the full request and response bodies at INFO level.
        loggingInterceptor.setPrintLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.setColorLevel(Level.INFO);
        builder.addInterceptor(loggingInterceptor);
        //超时时间设置，60秒
        builder.readTimeout(OkGo.DEFAULT_MILLISECONDS, TimeUnit.MILLISECONDS);      //全局的读取超时时间
        builder.writeTimeout(OkGo.DEFAULT_MILLISECONDS, TimeUnit.MILLISECONDS);     //全局的写入超时时间
        builder.connectTimeout(OkGo.DEFAULT_MILLISECONDS, TimeUnit.MILLISECONDS);   //全局的连接超时时间
        //自动管理cookie（或者叫session的保持），以后访问的时候会自动携带这个cookie
        //内存
        builder.cookieJar(new CookieJarImpl(new MemoryCookieStore()));
        // Cookies are kept only in memory, so the server session is lost when the process ends.
        // init must run before the other OkGo settings. NO_CACHE together with a cache time of -1
        // means responses are not cached.
        OkGo.getInstance().init(this)                           //必须调用初始化
                .setOkHttpClient(builder.build())
                .setCacheMode(CacheMode.NO_CACHE);               //全局统一缓存模式
        OkGo.getInstance().setCacheTime(-1);    //全局统一缓存时间
        // A failed request is retried up to three more times.
        OkGo.getInstance().setRetryCount(3);                    //全局统一超时重连次数
    }

    private void initUmeng() {
        // Umeng is initialized with the channel name "umeng" before the share platforms are
        // registered.
        UMConfigure.init(this, "", "umeng", 1, "");
        PlatformConfig.setWeixin("", "");
        PlatformConfig.setSinaWeibo("", "", "http://sns.whalecloud.com");
        PlatformConfig.setQQZone("", "");
    }
}
