/*
 * Shows a one-to-one chat with a recycling agent on top of the NIM UI kit's P2P message screen. It
 * adds its own title bar and a banner for the user's latest recycling order. onCreate registers
 * title, online-state, custom-notification and order-broadcast listeners, and onDestroy removes
 * the same set, so each registration must keep a matching removal. The banner is filled by
 * loadRecycleOrder, which runs on every onResume and again whenever a "Recycle_Price" broadcast
 * arrives. The foreground flag, true between onResume and onStop, limits command toasts to when
 * the screen is visible.
 */
package com.calnobex.admin.sheyipaiapp.ui.recycle;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.api.model.contact.ContactChangedObserver;
import com.netease.nim.uikit.api.model.main.OnlineStateChangeObserver;
import com.netease.nim.uikit.api.model.session.SessionCustomization;
import com.netease.nim.uikit.api.model.user.UserInfoObserver;
import com.netease.nim.uikit.business.session.activity.MessageHistoryActivity;
import com.netease.nim.uikit.business.session.activity.P2PMessageActivity;
import com.netease.nim.uikit.business.session.fragment.MessageFragment;
import com.netease.nim.uikit.business.uinfo.UserInfoHelper;
import com.netease.nim.uikit.impl.NimUIKitImpl;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.calnobex.admin.sheyipaiapp.R;
import com.calnobex.admin.sheyipaiapp.application.CalnoBexApplication;
import com.calnobex.admin.sheyipaiapp.bean.RecycleNewOrderListInfo;
import com.calnobex.admin.sheyipaiapp.ui.identify.PeiXunActivity;
import com.calnobex.admin.sheyipaiapp.ui.own.LoginActivity;
import com.calnobex.admin.sheyipaiapp.ui.own.OwnActivity;
import com.calnobex.admin.sheyipaiapp.ui.own.OwnRecycleActivity;
import com.calnobex.admin.sheyipaiapp.utils.CommonUtils;
import com.calnobex.admin.sheyipaiapp.utils.GsonUtils;
import com.calnobex.admin.sheyipaiapp.utils.PrefsUtils;
import com.calnobex.admin.sheyipaiapp.utils.RequestFactory;
import com.calnobex.admin.sheyipaiapp.utils.ToastUtils;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RecycleContactActivity extends P2PMessageActivity {

    private boolean foreground = false;

    /**
     * Builds the intent under the extra keys the P2P message base reads: "account",
     * "customization" and an optional "anchor". CLEAR_TOP together with SINGLE_TOP reuses an
     * instance already on top of the task instead of stacking a second chat. The extra argument is
     * accepted but never put into the intent.
     */
    public static void start(Context context, String contactId, SessionCustomization customization, IMMessage anchor,String extra) {
        Intent intent = new Intent();
        intent.putExtra("account", contactId);
        intent.putExtra("customization", customization);
        if (anchor != null) {
            intent.putExtra("anchor", anchor);
        }
        intent.setClass(context, RecycleContactActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The base onCreate runs first so that sessionId and the views exist before the title is
        // set and the listeners are attached.
        super.onCreate(savedInstanceState);
        updateTitle();
        refreshOnlineState();
        registerObservers(true);
        registerOnlineObserver(true);
        registerPriceReceiver();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This mirrors registerPriceReceiver in onCreate; Android throws IllegalArgumentException
        // when unregistering a receiver that was never registered, so the two calls must stay
        // paired.
        unregisterReceiver(priceReceiver);
        // Passing false detaches the same observer objects that onCreate attached with true.
        registerObservers(false);
        registerOnlineObserver(false);
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the order banner each time the screen comes back, so an order created elsewhere
        // shows up without reopening the chat.
        loadRecycleOrder();
        foreground = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        foreground = false;
    }

    private void updateTitle() {
        setTitle(UserInfoHelper.getUserTitleName(sessionId, SessionTypeEnum.P2P));
    }
    /**
     * 联系人或者群资料变化
     */
    ContactChangedObserver contactChangedObserver =
            new ContactChangedObserver() {
                // Every friend-list and blacklist callback recomputes the title for sessionId,
                // whichever accounts the list holds; all four callbacks do the same work.
                @Override
                public void onAddedOrUpdatedFriends(List<String> accounts) {
                    setTitle(UserInfoHelper.getUserTitleName(sessionId, SessionTypeEnum.P2P));
                }

                @Override
                public void onDeletedFriends(List<String> accounts) {
                    setTitle(UserInfoHelper.getUserTitleName(sessionId, SessionTypeEnum.P2P));
                }

                @Override
                public void onAddUserToBlackList(List<String> account) {
                    setTitle(UserInfoHelper.getUserTitleName(sessionId, SessionTypeEnum.P2P));
                }

                @Override
                public void onRemoveUserFromBlackList(List<String> account) {
                    setTitle(UserInfoHelper.getUserTitleName(sessionId, SessionTypeEnum.P2P));
                }
            };
    /**
     * 在线状态观察者
     */
    OnlineStateChangeObserver onlineStateChangeObserver = new OnlineStateChangeObserver() {
        @Override
        public void onlineStateChange(Set<String> accounts) {
            // Only a change set that includes this chat's peer triggers a refresh; changes for
            // other accounts are ignored.
            if (accounts.contains(sessionId)) {
                refreshOnlineState();
            }
        }
    };
    private void refreshOnlineState() {
        if (NimUIKit.enableOnlineState()) {
        }
    }
    /**
     * 当前会话对方发来的自定义通知
     */
    Observer<CustomNotification> rtsObserver = new Observer<CustomNotification>() {
        @Override
        public void onEvent(CustomNotification customNotification) {
            // The observer is global, so this filters to the current peer and the P2P type;
            // notifications from other sessions or team chats do nothing here.
            if (sessionId.equals(customNotification.getSessionId())
                    && customNotification.getSessionType() == SessionTypeEnum.P2P) {
                showCommandMessage(customNotification);
            }
        }
    };
    private UserInfoObserver userInfoObserver;

    private void registerUserInfoObserver() {
        // The observer is built lazily once and then reused, so the later unregister call removes
        // the very instance that was registered.
        if (userInfoObserver == null) {
            userInfoObserver = new UserInfoObserver() {
                @Override
                public void onUserInfoChanged(List<String> accounts) {
                    if (accounts.contains(sessionId)) {
                        updateTitle();
                    }
                }
            };
        }

        NimUIKit.getUserInfoObservable().registerObserver(userInfoObserver, true);
    }

    private void unregisterUserInfoObserver() {
        if (userInfoObserver != null) {
            // Unregistering is done by passing false to registerObserver; if the observer was
            // never built there is nothing to remove.
            NimUIKit.getUserInfoObservable().registerObserver(userInfoObserver, false);
        }
    }
    private void registerObservers(boolean register) {
        if (register) {
            registerUserInfoObserver();
        } else {
            unregisterUserInfoObserver();
        }
        // One boolean drives all three subscriptions, so a single call with true and a single call
        // with false keep them paired.
        NIMClient.getService(MsgServiceObserve.class).observeCustomNotification(rtsObserver, register);
        NimUIKit.getContactChangedObservable().registerObserver(contactChangedObserver, register);
    }
    private void registerOnlineObserver(boolean register) {
        // Registration is skipped when online state is disabled, and the unregister path checks
        // the same flag, so both sides stay symmetric.
        if (NimUIKitImpl.enableOnlineState()) {
            NimUIKitImpl.getOnlineStateChangeObservable().registerOnlineStateChangeListeners(onlineStateChangeObserver, register);
        }
    }
    @Override
    protected void showCommandMessage(CustomNotification message) {
        // Notifications that arrive while the screen is not visible are dropped rather than
        // queued.
        if (!foreground) {
            return;
        }

        String content = message.getContent();
        // Content that is not a JSON object, or a null parse result, makes this block throw, and
        // the catch drops the notification with no toast.
        try {
            JSONObject json = JSON.parseObject(content);
            // getIntValue yields 0 when "id" is missing, so such payloads fall into the generic
            // branch; only id 1 is treated as the typing indicator.
            int id = json.getIntValue("id");
            if (id == 1) {
                // 正在输入
                Toast.makeText(this, "对方正在输入...", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(this, "command: " + content, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception ignored) {

        }
    }

    @Override
    protected MessageFragment fragment() {
        // Reuses the launch extras (account, customization, anchor) as the fragment arguments and
        // adds the session type, so the fragment opens the same peer's conversation.
        Bundle arguments = getIntent().getExtras();
        arguments.putSerializable("type", SessionTypeEnum.P2P);
        MessageFragment fragment = new MessageFragment();
        fragment.setArguments(arguments);
        // The fragment goes into the container of activity_recyclecontact_nim, the layout that
        // getContentViewId hands to the base screen.
        fragment.setContainerId(R.id.message_fragment_container);
        return fragment;
    }

    private LinearLayout backLayout,orderLayout;
    private TextView titleView,orderIdView,priceRangeView,lookButton;
    private ImageView orderImage;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_recyclecontact_nim;
    }

    @Override
    protected void initToolBar() {
        // Looks up the custom title bar in this screen's layout; the two function slots get the
        // message-history and call icons here.
        backLayout = (LinearLayout) findViewById(R.id.ll_title_back);
        titleView = (TextView) findViewById(R.id.tv_title_name);
        LinearLayout messagelayout = (LinearLayout) findViewById(R.id.ll_title_function2);
        ImageView messageImg = (ImageView)findViewById(R.id.iv_title_function2);
        Drawable messageDrawable = getResources().getDrawable(R.drawable.nim_ic_messge_history);
        messageImg.setImageDrawable(messageDrawable);

        LinearLayout callLayout =(LinearLayout)findViewById(R.id.ll_title_function3);
        ImageView callImg =(ImageView)findViewById(R.id.iv_title_function3);
        Drawable callDrawable = getResources().getDrawable(R.mipmap.dianhua2);
        callImg.setImageDrawable(callDrawable);

        final String accountId=getIntent().getStringExtra("account");
        titleView.setText(UserInfoHelper.getUserTitleName(accountId, SessionTypeEnum.P2P));
        // 昵称为手机号时显示为“回收专员”
        String phoneNumber= UserInfoHelper.getUserTitleName(accountId, SessionTypeEnum.P2P);
        // The pattern accepts exactly 11 digits that begin with 13, 15, 17 or 18. A title of that
        // form is replaced by the fixed agent label; any other title stays as set above.
        Pattern regex = Pattern.compile("^((13[0-9])|(15[0-9])|(17[0-9])|(18[0-9]))\\d{8}$");
        Matcher matcher = regex.matcher(phoneNumber);
        boolean isMatched = matcher.matches();
        if (!isMatched){
            titleView.setText(UserInfoHelper.getUserTitleName(accountId, SessionTypeEnum.P2P));
        }else {
            titleView.setText("回收专员");
        }
        orderLayout = (LinearLayout) findViewById(R.id.ll_recycleOrder);
        orderImage = (ImageView) findViewById(R.id.iv_recycleOrderImg);
        orderIdView = (TextView) findViewById(R.id.tv_recycleOrderId);
        priceRangeView = (TextView)findViewById(R.id.tv_recycleOrderPriceRange);
        lookButton = (TextView) findViewById(R.id.tv_recycleOrderLook);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               RecycleContactActivity.this.finish();
            }
        });
        messagelayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // History opens for the account from the launch intent, which is the same peer as
                // this chat.
                MessageHistoryActivity.start(RecycleContactActivity.this, accountId, SessionTypeEnum.P2P);
            }
        });
        callLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                callService();
            }
        });

        lookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The banner's view button leads to the user's recycling orders only when logged
                // in; otherwise it opens the login screen instead.
                if (OwnActivity.isLoggedIn()){
                    Intent intent = new Intent(RecycleContactActivity.this, OwnRecycleActivity.class);
                    startActivity(intent);
                }else {
                    Intent intent = new Intent(RecycleContactActivity.this, LoginActivity.class);
                    startActivity(intent);
                }
            }
        });
    }
    private void  callService(){
        // Calling is allowed only inside the 10:00 to 22:00 window checked by
        // isCurrentTimeInRange; outside it, a dialog states the working hours instead of dialling.
        boolean inNormalTime = CommonUtils.isCurrentTimeInRange(10,0,22,0);
        if (inNormalTime){
            PeiXunActivity.callPhone(RecycleContactActivity.this,"17700000000");
        }else {
            new AlertDialog.Builder(RecycleContactActivity.this)
                    .setMessage("您好，我们的工作时间是上午10:00-晚上22:00")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).create().show();
        }
    }
    public void registerPriceReceiver(){
        IntentFilter sendFilter=new IntentFilter();
        // Listens for the "Recycle_Price" action, which priceReceiver handles by reloading the
        // banner; onDestroy removes this registration.
        sendFilter.addAction("Recycle_Price");
        registerReceiver(priceReceiver,sendFilter);
    }
    private BroadcastReceiver priceReceiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter only admits this action, so this check repeats the filter's rule before a
            // toast is shown and the order is reloaded.
            if(intent.getAction().equals("Recycle_Price")){
                ToastUtils.showToast(CalnoBexApplication.context,"回收订单已生成!");
                loadRecycleOrder();
            }
        }
    };

    /**
     * 加载订单数据
     */
    private void loadRecycleOrder() {
        // Token and phone come from shared preferences and default to empty strings when absent;
        // the TreeMap keeps the params sorted by key before they are handed to postWithSign.
        String token= PrefsUtils.getString(CalnoBexApplication.context,"token","");
        String userPhone = PrefsUtils.getString(CalnoBexApplication.context,"userPhone","");
        Map<String,String> params = new TreeMap<>();
        params.put("token",token);
        params.put("phone",userPhone);
        params.put("type","2");
        RequestFactory.postWithSign(RecycleContactActivity.this,"https://javasc.example/app-web/app/recover/getOrdersInfoByPhone",params).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                // An empty body or an empty state leaves the banner as it was. State 0 counts as
                // success; any other code shows the server's msg.
                if (!TextUtils.isEmpty(response.body())) {
                    RecycleNewOrderListInfo orderInfo = GsonUtils.fromJson(response.body(),RecycleNewOrderListInfo.class);
                    if (!TextUtils.isEmpty(orderInfo.state)){
                        if (Integer.parseInt(orderInfo.state)==0){
                            // Only the first entry of data is shown. For example, minprice 100 and
                            // maxprice 300 render as "预估价 : ¥100—¥300".
                            if (orderInfo.data.size()>0){
                                //                            有回收订单
                                orderLayout.setVisibility(View.VISIBLE);
                                CommonUtils.loadImage(orderInfo.data.get(0).orderpic,orderImage);
                                orderIdView.setText(orderInfo.data.get(0).orderid);
                                priceRangeView.setText("预估价 : "+"¥"+orderInfo.data.get(0).minprice+"—"+"¥"+orderInfo.data.get(0).maxprice);
                            }else {
//                              没有回收订单
                                orderLayout.setVisibility(View.GONE);
                            }

                        }else {
                            ToastUtils.showToast(CalnoBexApplication.context,orderInfo.msg);
                        }
                    }

                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                // On a network failure the banner keeps its previous visibility, and only the
                // busy-network toast appears.
                ToastUtils.showToast(CalnoBexApplication.context,"网络繁忙，请稍后再试!");
            }
        });

    }


}
