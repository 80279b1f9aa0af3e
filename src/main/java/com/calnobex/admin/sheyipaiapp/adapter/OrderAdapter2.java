/*
 * Shows a list of order rows and wires each row's buttons to chat, shipping, complaint, detail and
 * a pop-up menu for review and deletion. The constructor keeps the activity and the caller's order
 * list. bindOrder fills a row from one GetOrderInfo.Data and picks an online or offline layout by
 * appraisaltype. Clicking a "more" button stores the row's current position in the position field,
 * and moreClickListener later reads that field to review or delete the order. Chat buttons open a
 * session at once when a chat account is known; otherwise they show the loading dialog and post a
 * delayed message that messageHandler turns into a chat with a fallback account.
 */
package com.calnobex.admin.sheyipaiapp.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.calnobex.admin.sheyipaiapp.R;
import com.calnobex.admin.sheyipaiapp.application.CalnoBexApplication;
import com.calnobex.admin.sheyipaiapp.bean.GetOrderInfo;
import com.calnobex.admin.sheyipaiapp.bean.Getcode;
import com.calnobex.admin.sheyipaiapp.ui.identify.ComplaintActivity;
import com.calnobex.admin.sheyipaiapp.ui.identify.OrderDetailActivity;
import com.calnobex.admin.sheyipaiapp.ui.identify.PaySuccessActivity;
import com.calnobex.admin.sheyipaiapp.ui.identify.SendCommentActivity;
import com.calnobex.admin.sheyipaiapp.ui.identify.SendShiwuAndSifaActivity;
import com.calnobex.admin.sheyipaiapp.ui.message.session.ChatSessionHelper;
import com.calnobex.admin.sheyipaiapp.ui.own.LoginActivity;
import com.calnobex.admin.sheyipaiapp.ui.own.OwnActivity;
import com.calnobex.admin.sheyipaiapp.ui.recycle.WuLiuActivity;
import com.calnobex.admin.sheyipaiapp.utils.CommonUtils;
import com.calnobex.admin.sheyipaiapp.utils.GsonUtils;
import com.calnobex.admin.sheyipaiapp.utils.LogUtils;
import com.calnobex.admin.sheyipaiapp.utils.PrefsUtils;
import com.calnobex.admin.sheyipaiapp.utils.RequestFactory;
import com.calnobex.admin.sheyipaiapp.utils.ToastUtils;
import com.calnobex.admin.sheyipaiapp.widgets.LoadingDialog;
import com.calnobex.admin.sheyipaiapp.widgets.MoreMenuPopup;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

/**
 * A RecyclerView adapter with no view types of its own: every row is an OrderViewHolder built from
 * the same layout, and rows are removed in place by deleteOrder.
 */
public class OrderAdapter2 extends RecyclerView.Adapter {


    /**
     * Hosts every screen this adapter opens, supplies the resources used for sizes, and serves as
     * the preferences context for reads.
     */
    private Activity activity;
    /**
     * The list is kept, not copied, so removing an item in deleteOrder also changes the caller's
     * list.
     */
    private ArrayList<GetOrderInfo.Data> orders;
    /**
     * Replaced by a new popup on each "more" click; deleteOrder dismisses whichever one was
     * created last.
     */
    private MoreMenuPopup morePopup;
    /**
     * Adapter position of the row whose menu was opened last, read by moreClickListener; it is a
     * different value from the position parameter of bindOrder and deleteOrder.
     */
    private int position;
    //请稍等
    private final LoadingDialog loadingDialog;


    /**
     * The list must not be null, since getItemCount and bindOrder read it straight away.
     */
    public OrderAdapter2(Activity activity, ArrayList<GetOrderInfo.Data> orders) {
        this.activity = activity;
        this.orders = orders;
        // One dialog is shared by all rows, so two quick chat clicks show and dismiss the same
        // dialog.
        loadingDialog = new LoadingDialog(activity);
    }

    /**
     * All viewType values get the same holder.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    /**
     * The cast holds because inflateViewHolder only ever builds OrderViewHolder instances.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindOrder((OrderViewHolder) holder, position);
    }

    public OrderViewHolder inflateViewHolder(final ViewGroup parent, int viewType) {

        // Inflated with a null parent, so the root's layout parameters from the XML are not
        // applied when the view is created.
        View view = View.inflate(activity, R.layout.item_orderidentify2, null);

        return new OrderViewHolder(view);
    }

    /**
     * The order is captured once per bind, so every listener below acts on the order that was
     * bound to this row, except the menu actions, which go through the position field.
     */
    public void bindOrder(final OrderViewHolder holder, final int position) {

        final GetOrderInfo.Data order = orders.get(position);

        // Only appraisaltype 1001, 101, 11 and 1 get the online block; any other value, including
        // 0, gets the offline block. The same test is repeated in the state 0 branch below.
        if (order.appraisaltype != 1001 && order.appraisaltype != 101 && order.appraisaltype != 11 && order.appraisaltype != 1) {
            holder.offlineLayout.setVisibility(View.VISIBLE);
            holder.onlineLayout.setVisibility(View.GONE);
        } else {
            holder.offlineLayout.setVisibility(View.GONE);
            holder.onlineLayout.setVisibility(View.VISIBLE);
        }

        // 订单类型
        holder.typeText.setText(CommonUtils.getAppraisalTypeName(order.appraisaltype));

        //品牌名称
        if (!TextUtils.isEmpty(order.ordername)) {
            holder.nameText.setText(order.ordername);
            holder.onlineBrandText.setText(order.ordername);
        }

        // Appending "" turns the count into text; passing the int directly would make setText look
        // it up as a string resource id.
        holder.totalText.setText(order.buynum + "");

        // 查获得总价的小数点前int部分
        String price = order.totalprice + "";
        // Keeps the digits before the first dot, which relies on the string form of totalprice
        // containing a dot; for 128.5 the text is "128.5" and the row shows "128", with no
        // rounding.
        String money = price.substring(0, price.indexOf("."));
        holder.moneyText.setText(money + "");

        // The category name is only set on the online views; the offline block shows no category.
        holder.onlineCategoryText.setText(CommonUtils.getCategoryName(order.category));

        // An empty or null picture leaves both image views as they were on their last bind. Both
        // branches of the http test load the same string.
        if (!TextUtils.isEmpty(order.orderpic)) {
            if (order.orderpic.contains("http")) {
                CommonUtils.loadImage(order.orderpic, holder.orderImage);
                CommonUtils.loadImage(order.orderpic, holder.onlineGoodsImage);
            } else {
                CommonUtils.loadImage("" + order.orderpic, holder.orderImage);
                CommonUtils.loadImage("" + order.orderpic, holder.onlineGoodsImage);
            }
        }


        // 订单状态
        holder.stateText.setText(CommonUtils.getStateName(order.state));

        // 订单时间
        if(1 == order.state){
            // Orders in state 1 show their end time and all other states show their creation time;
            // a null time leaves whatever text the view already held.
            if (order.endtime != null) {
                holder.timeText.setText(CommonUtils.formatTime(order.endtime) + "");
            }
        }else{
            if (order.createtime != null) {
                holder.timeText.setText(CommonUtils.formatTime(order.createtime) + "");
            }
        }

        // 订单id
        if (order.orderid != null) {
            holder.idText.setText(order.orderid + "");
            holder.onlineIdText.setText(order.orderid + "");
        }

        // State 0 hides the "more" button and resizes the express button; every other state goes
        // to the else branch, which undoes those changes on a recycled row.
        if (order.state == 0) {

            if (order.appraisaltype != 1001 && order.appraisaltype != 101 && order.appraisaltype != 11 && order.appraisaltype != 1) {
                holder.onlineContactLayout.setVisibility(View.GONE);
                holder.soContactLayout.setVisibility(View.VISIBLE);
                holder.moreText.setVisibility(View.GONE);
                // For offline types in state 0 the express button keeps its normal size of x170 by
                // y60.
                ViewGroup.LayoutParams layoutParams = holder.expressText.getLayoutParams();
                layoutParams.width = activity.getResources().getDimensionPixelSize(R.dimen.x170);
                layoutParams.height = activity.getResources().getDimensionPixelSize(R.dimen.y60);
                holder.expressText.setLayoutParams(layoutParams);
            } else {
                holder.onlineContactLayout.setVisibility(View.GONE);
                holder.soContactLayout.setVisibility(View.VISIBLE);
                ViewGroup.LayoutParams layoutParams = holder.expressText.getLayoutParams();
                // A size of 0 by 0 makes the express button take no space for online types in
                // state 0, while it stays VISIBLE and keeps its click listener.
                layoutParams.width = 0;
                layoutParams.height = 0;
                holder.expressText.setLayoutParams(layoutParams);
                holder.moreText.setVisibility(View.GONE);
            }
            // This listener follows the same steps as the chatButton listener further down: a
            // stored account, then a fetched service phone, then the delayed fallback.
            holder.contactButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (OwnActivity.isLoggedIn()) {
                        // A non-empty value stored under the order id key is taken as the chat
                        // account for this order.
                        if (!TextUtils.isEmpty(PrefsUtils.getString(activity, order.orderid, ""))) {
                            // Records the appraisal type under "<account>_appraisaltype" before
                            // the chat opens; for account "abc" and type 11 the key is
                            // "abc_appraisaltype" and the value "11".
                            PrefsUtils.putString(CalnoBexApplication.context, PrefsUtils.getString(activity, order.orderid, "") + "_appraisaltype", order.appraisaltype + "");
                            ChatSessionHelper.startChat(activity, PrefsUtils.getString(activity, order.orderid, ""), order.appraisaltype + "", null);
                        } else {
                            // Asked only when nothing is stored for the order id; an empty result
                            // goes to the delayed path.
                            String servicePhone = PaySuccessActivity.fetchServicePhone(order.orderid);
                            if (TextUtils.isEmpty(servicePhone)) {
                                // Shown only while the activity is still running; the chatButton
                                // listener below shows the dialog without this check.
                                if (!activity.isFinishing()) {
                                    loadingDialog.show();
                                }
                                // what = 1 is the only case messageHandler handles; obj carries
                                // the order id for a second preferences lookup and arg1 carries
                                // the appraisal type.
                                Message msg = new Message();
                                msg.obj = order.orderid;
                                msg.what = 1;
                                msg.arg1 = order.appraisaltype;
                                // Waits 1500 ms before the handler checks the preferences again
                                // and then falls back to the default account.
                                messageHandler.sendMessageDelayed(msg, 1500);
                            } else {
                                PrefsUtils.putString(CalnoBexApplication.context, servicePhone + "_appraisaltype", order.appraisaltype + "");
                                ChatSessionHelper.startChat(activity, servicePhone, order.appraisaltype + "", null);
                            }
                        }
                    } else {
                        // 用户未登录
                        activity.startActivity(new Intent(activity, LoginActivity.class));
                    }
                }
            });
        } else {
            // 复用的行可能被鉴定中的订单隐藏了更多、把快递按钮设成0大小，其他状态恢复
            holder.moreText.setVisibility(View.VISIBLE);
            // The same x170 by y60 size as the offline state 0 case, so a row that was sized 0 by
            // 0 while bound to an online order shows the button again.
            ViewGroup.LayoutParams layoutParams = holder.expressText.getLayoutParams();
            layoutParams.width = activity.getResources().getDimensionPixelSize(R.dimen.x170);
            layoutParams.height = activity.getResources().getDimensionPixelSize(R.dimen.y60);
            holder.expressText.setLayoutParams(layoutParams);
        }

        // 查看物流
        if (order.couriercount == 0) {
            // 未发货
            holder.expressText.setText("");
            // A count of 0 opens the sending screen; any other value, negative ones included,
            // opens the tracking screen.
            holder.expressText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(activity, SendShiwuAndSifaActivity.class);
                    intent.putExtra("getOrderInfo", order);
                    // The position is read at click time, not bind time, so it stays correct after
                    // earlier rows have been removed without rebinding this one.
                    intent.putExtra("updatePosition", holder.getLayoutPosition());
                    activity.startActivity(intent);
                }
            });
        } else {
            holder.expressText.setText("");
            holder.expressText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // isOrder = 1 is passed alongside the order; what the tracking screen does
                    // with it is not shown here.
                    Intent intent = new Intent(activity, WuLiuActivity.class);
                    intent.putExtra("isOrder", 1);
                    intent.putExtra("getOrderInfo", order);
                    activity.startActivity(intent);
                }
            });
        }
        // The offline and online complaint buttons both open ComplaintActivity with only the order
        // id.
        holder.complaintText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, ComplaintActivity.class);
                intent.putExtra("orderId", order.orderid);
                activity.startActivity(intent);
            }
        });
        holder.onlineComplaintText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, ComplaintActivity.class);
                intent.putExtra("orderId", order.orderid);
                activity.startActivity(intent);
            }
        });

        // This menu listener and the one on onlineMoreText below do the same work.
        holder.moreText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // 删除别的订单后行不重绑，按行现在的位置取订单
                OrderAdapter2.this.position = holder.getLayoutPosition();
                //获取点击view在窗口中的坐标
                int[] location = new int[2];
                // The window y of moreText decides where the menu opens. The online listener also
                // measures moreText even though it anchors the menu to onlineMoreText.
                holder.moreText.getLocationInWindow(location);
                //获取屏幕分辨率
                int[] screenSize = CommonUtils.getScreenSize(activity);
                //创建pop
                morePopup = new MoreMenuPopup(activity, moreClickListener);
                //根据不同分辨率，设置pop出现位置
                LinearLayout layout = (LinearLayout) morePopup.contentView.findViewById(R.id.ll_more);
                // The review entry stays visible only for orders in state 1.
                if (order.state != 1) {
                    morePopup.setEvaluateVisibility(View.GONE);
                }
                // Vertical position as a fraction of screen height, to two decimals; at y = 1500
                // on a 1920 pixel screen the ratio is 0.78.
                double ratio = CommonUtils.divide(location[1], screenSize[1], 2);
                // Above 0.66 the click is in the lower third of the screen, so the more02
                // background is used and the menu is first shown y290 above the anchor.
                if (ratio > 0.66) {
                    layout.setBackgroundResource(R.mipmap.more02);
                    morePopup.showAsDropDown(holder.onlineMoreText, 0, -(int) activity.getResources().getDimension(R.dimen.y290));
                } else {
                    layout.setBackgroundResource(R.mipmap.more01);
                }
                morePopup.showAsDropDown(holder.onlineMoreText, 0, 0);
            }
        });
        holder.onlineMoreText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 删除别的订单后行不重绑，按行现在的位置取订单
                OrderAdapter2.this.position = holder.getLayoutPosition();
                //获取点击view在窗口中的坐标
                int[] location = new int[2];
                holder.moreText.getLocationInWindow(location);
                //获取屏幕分辨率
                int[] screenSize = CommonUtils.getScreenSize(activity);
                //创建pop
                morePopup = new MoreMenuPopup(activity, moreClickListener);
                //根据不同分辨率，设置pop出现位置
                LinearLayout layout = (LinearLayout) morePopup.contentView.findViewById(R.id.ll_more);
                if (order.state != 1) {
                    morePopup.setEvaluateVisibility(View.GONE);
                }
                double ratio = CommonUtils.divide(location[1], screenSize[1], 2);
                if (ratio > 0.66) {
                    layout.setBackgroundResource(R.mipmap.more02);
                    morePopup.showAsDropDown(holder.onlineMoreText, 0, -(int) activity.getResources().getDimension(R.dimen.y290));
                } else {
                    layout.setBackgroundResource(R.mipmap.more01);
                }
                morePopup.showAsDropDown(holder.onlineMoreText, 0, 0);
            }
        });


        // Opens the detail screen with the whole order as a Serializable and state = 1; users who
        // are not logged in go to login instead.
        holder.infoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (OwnActivity.isLoggedIn()) {
                    Intent intent = new Intent(activity, OrderDetailActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("orderDetail", order);
                    intent.putExtra("state", 1);
                    intent.putExtras(bundle);
                    activity.startActivity(intent);
                } else {
                    activity.startActivity(new Intent(activity, LoginActivity.class));
                }
            }
        });

        // chatButton is looked up by the same view id as contactButton in the holder, so this
        // listener is set on that view for every state and is the one left on it once bindOrder
        // ends.
        holder.chatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logs the appraisal type with an empty tag on each click.
                LogUtils.logError("", "imgAdapter:" + order.appraisaltype);
                if (OwnActivity.isLoggedIn()) {
                    // A stored account for the order id wins; the account and type are written to
                    // preferences before the chat starts, as in the contact listener above.
                    if (!TextUtils.isEmpty(PrefsUtils.getString(activity, order.orderid, ""))) {
                        PrefsUtils.putString(CalnoBexApplication.context, PrefsUtils.getString(activity, order.orderid, "") + "_appraisaltype", order.appraisaltype + "");
                        ChatSessionHelper.startChat(activity, PrefsUtils.getString(activity, order.orderid, ""), order.appraisaltype + "", null);
                    } else {
                        String servicePhone = PaySuccessActivity.fetchServicePhone(order.orderid);
                        if (TextUtils.isEmpty(servicePhone)) {
                            // Shown without the isFinishing check used in the contact listener,
                            // and dismissed by messageHandler after 1500 ms.
                            loadingDialog.show();
                            Message msg = new Message();
                            msg.obj = order.orderid;
                            msg.what = 1;
                            msg.arg1 = order.appraisaltype;
                            messageHandler.sendMessageDelayed(msg, 1500);
                        } else {
                            PrefsUtils.putString(CalnoBexApplication.context, servicePhone + "_appraisaltype", order.appraisaltype + "");
                            ChatSessionHelper.startChat(activity, servicePhone, order.appraisaltype + "", null);
                        }
                    }
                } else {
                    // 用户未登录
                    activity.startActivity(new Intent(activity, LoginActivity.class));
                }
            }
        });

    }

    /**
     * Reads the live list, so the count drops as soon as deleteOrder removes an item.
     */
    @Override
    public int getItemCount() {
        return orders.size();
    }

    /**
     * position is the adapter position at the moment the menu was used, read from the position
     * field, and is used again inside the callback to remove the item.
     */
    private void deleteOrder(final int position) {
        // An empty token is sent if none is stored; the server's reply decides what follows.
        String token = PrefsUtils.getString(activity, "token", "");
        // A TreeMap keeps the parameters sorted by key, so orderId comes before token whatever
        // order they are put in.
        Map<String, String> params = new TreeMap<>();
        params.put("token", token);
        params.put("orderId", orders.get(position).orderid);

        // The request is signed over the parameter map by RequestFactory and posted without
        // blocking; the callbacks run later.
        RequestFactory.postWithSign(activity, "https://api.example/app-web/app/order/deleteIspayOrderInfo", params)
                .execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                // Replies other than HTTP 200 and empty bodies end here with no message and no
                // change to the list.
                if (response.code() == 200) {
                    String body = response.body();
                    if (!TextUtils.isEmpty(body)) {

                        // The reply's state field is text; only a value that parses to 0 counts as
                        // success.
                        Getcode getcode = GsonUtils.fromJson(body, Getcode.class);
                        // A non-empty state is passed to Integer.parseInt, so it has to be a whole
                        // number string.
                        if (!TextUtils.isEmpty(getcode.state) && Integer.parseInt(getcode.state) == 0) {
                            ToastUtils.showToast(activity, "");
                            // Uses the index captured when deletion started; if the list changed
                            // in the meantime, this index may point to a different order.
                            orders.remove(position);
                            // Removing a single item lets the rows below shift up without
                            // rebinding; their listeners read getLayoutPosition, so they still
                            // match the right order.
                            notifyItemRemoved(position);
                            // Closes the popup the delete was chosen from.
                            morePopup.dismiss();
                        } else {
                            // Any other state shows the server's msg text.
                            ToastUtils.showToast(CalnoBexApplication.context, getcode.msg);
                        }
                    }
                }
            }

            // Network and parse failures show one generic error from CommonUtils; the list is not
            // touched.
            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                ToastUtils.showToast(CalnoBexApplication.context, CommonUtils.getErrorMessage());
            }
        });
    }

    /**
     * Shared by every popup created on "more" clicks; each action reads the position field, so it
     * acts on the row whose menu was opened last.
     */
    private View.OnClickListener moreClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Other view ids are ignored.
            switch (v.getId()) {


                // Passes the full order to the review screen; this entry is only visible for state
                // 1 orders.
                case R.id.pop_more_evaluate://评价
                    Intent intent = new Intent(activity, SendCommentActivity.class);
                    intent.putExtra("getOrderInfo", orders.get(position));
                    activity.startActivity(intent);
                    break;
                // Starts the server call; the list and the popup change only when the reply
                // reports success.
                case R.id.pop_more_delete:
                    deleteOrder(position);
                    break;
                case R.id.pop_more_share://分享
                    ToastUtils.showToast(activity, "");
                    break;
            }
        }
    };

    /**
     * Created with the no-argument constructor, so it runs on the looper of the thread that builds
     * the adapter.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only messages with what = 1, posted by the two chat listeners, are handled.
            switch (msg.what) {
                case 1:
                    // Closes the dialog shown when the delayed chat request was posted.
                    loadingDialog.dismiss();
                    // A second lookup under the order id key: if a value has been stored during
                    // the 1500 ms wait it is used, otherwise the chat goes to the account saved as
                    // DefaultAppraisalServicePhone.
                    if (TextUtils.isEmpty(PrefsUtils.getString(activity, (String) msg.obj, ""))) {
                        // If the default account is also missing, the key becomes "_appraisaltype"
                        // and the chat starts with an empty account.
                        PrefsUtils.putString(CalnoBexApplication.context, (PrefsUtils.getString(activity, "DefaultAppraisalServicePhone", "")) + "_appraisaltype", msg.arg1 + "");
                        ChatSessionHelper.startChat(activity, PrefsUtils.getString(activity, "DefaultAppraisalServicePhone", ""), msg.arg1 + "", null);

                    } else {
                        // Both branches write "<account>_appraisaltype" with the type from arg1
                        // before opening the chat, the same way the click listeners do.
                        PrefsUtils.putString(CalnoBexApplication.context, (PrefsUtils.getString(activity, (String) msg.obj, "")) + "_appraisaltype", msg.arg1 + "");
                        ChatSessionHelper.startChat(activity, PrefsUtils.getString(activity, (String) msg.obj, ""), msg.arg1 + "", null);
                    }
                    break;
            }
        }
    };

    /**
     * Holds both the online and the offline block of a row; bindOrder shows one of them and fills
     * fields in both.
     */
    class OrderViewHolder extends RecyclerView.ViewHolder {
        ImageView orderImage;
        TextView typeText;
        TextView stateText;
        TextView nameText;
        TextView idText;
        TextView onlineIdText;
        TextView timeText;
        TextView moneyText;
        TextView totalText;
        TextView chatButton;
        RelativeLayout shiwuLayout;
        View divider;
        RelativeLayout soContactLayout;
        RelativeLayout offlineLayout;
        RelativeLayout onlineLayout;
        ImageView onlineGoodsImage;
        TextView onlineBrandText;
        TextView onlineCategoryText;
        TextView moreText;
        TextView contactButton;
        TextView expressText;
        TextView complaintText;
        RelativeLayout onlineContactLayout;
        TextView onlineMoreText;
        TextView reportText;
        TextView reviewText;
        TextView onlineComplaintText;
        RelativeLayout infoLayout;

        /**
         * Looks up every view once per holder, so bindOrder only sets text, visibility, size and
         * listeners.
         */
        public OrderViewHolder(View view) {
            super(view);
            orderImage = view.findViewById(R.id.iv_order_img);
            typeText = view.findViewById(R.id.tv_order_type);
            stateText = view.findViewById(R.id.tv_order_state);
            nameText = view.findViewById(R.id.tv_order_name);
            idText = view.findViewById(R.id.tv_order_id);
            onlineIdText = view.findViewById(R.id.tv_order_online_Id);
            timeText = view.findViewById(R.id.tv_order_timeshow);
            moneyText = view.findViewById(R.id.tv_order_money);
            totalText = view.findViewById(R.id.tv_total);
            // chatButton and contactButton below are looked up by the same id, so both fields
            // refer to one view.
            chatButton = view.findViewById(R.id.tv_order_contact);
            shiwuLayout = view.findViewById(R.id.rl_shiwuandsifa);
            divider = view.findViewById(R.id.divider2);
            soContactLayout = view.findViewById(R.id.rl_so_contact);
            // offlineLayout uses the same id as shiwuLayout, so toggling offlineLayout in
            // bindOrder also hides or shows the view behind shiwuLayout.
            offlineLayout = view.findViewById(R.id.rl_shiwuandsifa);
            onlineLayout = view.findViewById(R.id.rl_online);
            onlineGoodsImage = view.findViewById(R.id.iv_order_online_goodsImg);
            onlineBrandText = view.findViewById(R.id.tv_order_online_brand);
            onlineCategoryText = view.findViewById(R.id.tv_order_online_category);
            soContactLayout = view.findViewById(R.id.rl_so_contact);
            moreText = view.findViewById(R.id.tv_order_more);
            // This is the view already stored in chatButton.
            contactButton = view.findViewById(R.id.tv_order_contact);
            expressText = view.findViewById(R.id.tv_order_express);
            complaintText = view.findViewById(R.id.tv_order_complaint);
            onlineContactLayout = view.findViewById(R.id.rl_online_contact);
            onlineMoreText = view.findViewById(R.id.tv_order_online_more);
            reportText = view.findViewById(R.id.tv_order_report);
            reviewText = view.findViewById(R.id.tv_order_review);
            onlineComplaintText = view.findViewById(R.id.tv_order_online_complaint);
            infoLayout = view.findViewById(R.id.rl_infoshow);

        }

    }
}
