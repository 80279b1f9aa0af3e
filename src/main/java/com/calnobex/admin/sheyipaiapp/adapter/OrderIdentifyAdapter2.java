/*
 * Renders a list of appraisal orders as RecyclerView rows and wires each row's buttons to other
 * screens, a delete request and a share flow. Each row shows one of two contact layouts, chosen
 * first by appraisal type and then adjusted for orders in state 1. Both row "more" buttons store
 * the clicked row in currentPosition and then open a MoreMenuPopup. That popup's listener, and the
 * share popup it opens, read currentPosition, so a row must be clicked before any menu action
 * runs. Sharing fills shareText and sharePicUrl first, and shareClickListener then reads both when
 * a platform is tapped. The orders list is shared with the caller, and a successful delete removes
 * an item from it.
 */
package com.calnobex.admin.sheyipaiapp.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.Gravity;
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
import com.calnobex.admin.sheyipaiapp.ui.MainActivity;
import com.calnobex.admin.sheyipaiapp.ui.identify.NewReportActivity;
import com.calnobex.admin.sheyipaiapp.ui.identify.OrderDetailActivity;
import com.calnobex.admin.sheyipaiapp.ui.identify.SendCommentActivity;
import com.calnobex.admin.sheyipaiapp.ui.identify.SendShiwuAndSifaActivity;
import com.calnobex.admin.sheyipaiapp.ui.message.session.ChatSessionHelper;
import com.calnobex.admin.sheyipaiapp.ui.own.LoginActivity;
import com.calnobex.admin.sheyipaiapp.ui.own.OwnActivity;
import com.calnobex.admin.sheyipaiapp.ui.recycle.WuLiuActivity;
import com.calnobex.admin.sheyipaiapp.utils.CommonUtils;
import com.calnobex.admin.sheyipaiapp.utils.GsonUtils;
import com.calnobex.admin.sheyipaiapp.utils.PrefsUtils;
import com.calnobex.admin.sheyipaiapp.utils.RequestFactory;
import com.calnobex.admin.sheyipaiapp.utils.ToastUtils;
import com.calnobex.admin.sheyipaiapp.widgets.LoadingDialog;
import com.calnobex.admin.sheyipaiapp.widgets.MoreMenuPopup;
import com.calnobex.admin.sheyipaiapp.widgets.ReviewDialog;
import com.calnobex.admin.sheyipaiapp.widgets.SharePopupWindow;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;
import java.util.TreeMap;

/**
 * Uses the untyped RecyclerView.Adapter with a single view type, so onBindViewHolder must cast
 * every holder to OrderViewHolder.
 */
public class OrderIdentifyAdapter2 extends RecyclerView.Adapter {
    /**
     * Used both as the Context for inflating, preferences and dialogs and as the source of every
     * startActivity and sendBroadcast call.
     */
    private Activity activity;
    /**
     * Held by reference, not copied, so the orders.remove call in deleteOrder also changes the
     * list object the caller passed in.
     */
    private ArrayList<GetOrderInfo.Data> orders;
    /**
     * Created once per adapter. The share flow shows it, and the share callbacks, the platform
     * checks and the message handler dismiss it.
     */
    private final LoadingDialog loadingDialog;
    /**
     * Handler built with no Looper argument, so it attaches to the Looper of the thread that
     * constructs the adapter. It reacts only to what == 1.
     */
    private Handler messageHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 1://按msg.obj中的key取客服号码，为空时使用默认号码
                    loadingDialog.dismiss();
                    // If the preference stored under the key in msg.obj is empty, the chat opens
                    // with the DefaultAppraisalServicePhone preference instead; the dialog is
                    // dismissed first in either case.
                    if (TextUtils.isEmpty(PrefsUtils.getString(activity, (String) msg.obj, ""))){
                        ChatSessionHelper.startChat(activity, PrefsUtils.getString(activity,"DefaultAppraisalServicePhone",""));
                    }else {
                        ChatSessionHelper.startChat(activity, PrefsUtils.getString(activity, (String) msg.obj, ""));
                    }
                    break;
            }
        }
    };

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // viewType is passed on but ignored, since every row uses the same layout.
        return createOrderViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        bindOrder((OrderViewHolder) holder, position);
    }

    public OrderIdentifyAdapter2(Activity activity, ArrayList<GetOrderInfo.Data> orders) {
        this.activity = activity;
        this.orders = orders;
        // The loading dialog is bound to the same activity as every launch made from this adapter.
        loadingDialog = new LoadingDialog(activity);
    }


    public OrderViewHolder createOrderViewHolder(ViewGroup parent, int viewType) {
        // Inflating with a null parent means the layout_ attributes on the item layout's root are
        // not applied to the row.
        View view = View.inflate(activity, R.layout.item_orderidentify2, null);
        return new OrderViewHolder(view);
    }

    /**
     * 绑定数据
     *
     * @param holder   ViewHolder
     * @param position 位置
     */
    public void bindOrder(OrderViewHolder holder, int position) {

        // Called for each visible row. Every listener set below captures this row's data object
        // and the position at bind time, so a rebind is needed whenever the list changes.
        GetOrderInfo.Data data = orders.get(position);
        // First pass on visibility, by type alone: type 1001 shows the online contact layout and
        // the divider and hides the more button, and every other type does the reverse.
        // contactText stays hidden either way.
        if (data.appraisaltype == 1001) {//图片鉴定
            holder.onlineContactLayout.setVisibility(View.VISIBLE);
            holder.contactLayout.setVisibility(View.GONE);
            holder.divider.setVisibility(View.VISIBLE);
            holder.contactText.setVisibility(View.GONE);
            holder.moreButton.setVisibility(View.GONE);
        } else {
            holder.onlineContactLayout.setVisibility(View.GONE);
            holder.contactLayout.setVisibility(View.VISIBLE);
            holder.divider.setVisibility(View.GONE);
            holder.contactText.setVisibility(View.GONE);
            holder.moreButton.setVisibility(View.VISIBLE);
        }

        holder.orderTypeText.setText(CommonUtils.getAppraisalTypeName(data.appraisaltype));
        if (!TextUtils.isEmpty(data.ordername)) {
            holder.orderNameText.setText(data.ordername);
            holder.onlineBrandText.setText(data.ordername);
        }
        // The purchase count is converted to text by string concatenation.
        holder.totalText.setText("" + data.buynum + "");
        // Shows only the part of totalprice's text before its first dot; for example, 128.5
        // becomes "128" and 99.0 becomes "99".
        holder.moneyText.setText("" + ("" + data.totalprice).substring(0, ("" + data.totalprice).indexOf(".")));
        holder.onlineCategoryText.setText(CommonUtils.getCategoryName(data.category));
        // Both branches hand the same picture string to CommonUtils.loadImage, once for the
        // offline image and once for the online image.
        if (data.orderpic != null && data.orderpic.contains("http")) {
            CommonUtils.loadImage(data.orderpic, holder.orderImage);
            CommonUtils.loadImage(data.orderpic, holder.onlineGoodsImage);
        } else {
            CommonUtils.loadImage("" + data.orderpic, holder.orderImage);
            CommonUtils.loadImage("" + data.orderpic, holder.onlineGoodsImage);
        }

        // Both branches produce the same text, so the state label does not depend on the appraisal
        // type.
        if (data.appraisaltype == 1001) {
            holder.orderStateText.setText(CommonUtils.getStateName(data.state));
        } else {
            holder.orderStateText.setText(CommonUtils.getStateName(data.state));
        }
        //时间
        if (data.state == 1) {
            if (data.endtime != null) {
                holder.timeText.setText("" + CommonUtils.formatTime(data.endtime));
            }
        } else {
            if (data.createtime != null) {
                holder.timeText.setText("" + CommonUtils.formatTime(data.createtime));
            }
        }

        // When orderid is null, both id views keep whatever text they already had.
        if (data.orderid != null) {
            holder.orderIdText.setText("" + data.orderid);
            holder.onlineOrderIdText.setText("" + data.orderid);
        }

        //已完成的订单按鉴定类型显示联系布局
        if (data.state == 1) {
            if(data.appraisaltype == 1001) {
                holder.onlineContactLayout.setVisibility(View.VISIBLE);
                holder.contactLayout.setVisibility(View.GONE);
            }else if(data.appraisaltype == 101||data.appraisaltype == 11||data.appraisaltype == 1){
                holder.onlineContactLayout.setVisibility(View.GONE);
                holder.contactLayout.setVisibility(View.GONE);
                holder.divider.setVisibility(View.GONE);
            }
        }

        /**
         * 我的快递：未寄出时去寄送，已寄出时查看物流
         */
        if (data.couriercount == 0) {
            holder.expressText.setText("");
            holder.expressText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //传递更新位置参数
                    Intent intent = new Intent(activity, SendShiwuAndSifaActivity.class);
                    intent.putExtra("getOrderInfo", data);
                    // The row position is sent along so that the shipping screen can report which
                    // row to refresh.
                    intent.putExtra("updatePosition", position);
                    activity.startActivity(intent);
                }
            });
        } else {
            holder.expressText.setText("");
            holder.expressText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, WuLiuActivity.class);
                    // isOrder 1 tells the logistics screen that it was opened from an order rather
                    // than from another entry point.
                    intent.putExtra("isOrder", 1);
                    intent.putExtra("getOrderInfo", data);
                    activity.startActivity(intent);
                }
            });
        }

        // The offline and online complaint buttons behave the same: both open ComplaintActivity
        // with the order id.
        holder.complaintText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, ComplaintActivity.class);
                intent.putExtra("orderId",data.orderid);
                activity.startActivity(intent);
            }
        });

        holder.onlineComplaintText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, ComplaintActivity.class);
                intent.putExtra("orderId",data.orderid);
                activity.startActivity(intent);
            }
        });

        /**
         * 订单审核费
         */
        ViewGroup.LayoutParams layoutParams = holder.reviewText.getLayoutParams();
        layoutParams.width = 0;
        layoutParams.height = 0;
        if (TextUtils.isEmpty(data.revieworderid)) {
            layoutParams.width = activity.getResources().getDimensionPixelSize(R.dimen.x170);
            layoutParams.height = activity.getResources().getDimensionPixelSize(R.dimen.y60);
            holder.reviewText.setLayoutParams(layoutParams);

            holder.reviewText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //结束时间起7天内可申请审核
                    Long now = Calendar.getInstance().getTimeInMillis();
                    // Whole days since endtime, using integer division. For example, 7 days 23
                    // hours gives 7 and is allowed, while 8 days gives 8 and is expired. A null
                    // endtime always counts as expired, and an endtime in the future gives a
                    // negative value and is allowed.
                    if (data.endtime != null && (now - data.endtime) / DateUtils.DAY_IN_MILLIS <= 7L) {
                        final ReviewDialog reviewDialog = new ReviewDialog(activity);
                        reviewDialog.setClickListener(new ReviewDialog.ReviewClickListener() {
                            @Override
                            public void onCancel() {
                                reviewDialog.dismiss();
                            }

                            @Override
                            public void onConfirm() {
                                // Opens MainActivity on fragment 2 with the order id. It also
                                // broadcasts "ReviewCast" with the same extras, so a MainActivity
                                // that is already running can receive the id even if it does not
                                // get a fresh intent.
                                Intent intent=new Intent(activity,MainActivity.class);
                                intent.putExtra("fragmentid",2);
                                intent.putExtra("reviewOrderId",data.orderid);
                                activity.startActivity(intent);
                                activity.sendBroadcast(new Intent("ReviewCast").putExtras(intent));
                                reviewDialog.dismiss();
                            }
                        });
                        reviewDialog.show();
                    } else {
                        ToastUtils.showToast(activity, "审核时间已过期!");
                    }
                }
            });
        } else {
            // With a review order id present, the params that were already zeroed are applied,
            // which collapses the button. A listener set by an earlier bind stays attached.
            holder.reviewText.setLayoutParams(layoutParams);
        }

        // Passes the whole order object as the "reportInfo" extra.
        holder.reportText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, NewReportActivity.class);
                intent.putExtra("reportInfo", data);
                activity.startActivity(intent);
            }
        });

        // Offline more button. The stored position is what moreMenuListener and the share flow use
        // later, and a new popup is built on every click.
        holder.moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentPosition = position;
                //获取控件点击位置的坐标
                int[] location = new int[2];
                holder.moreButton.getLocationInWindow(location);
                int[] size = CommonUtils.getScreenSize(activity);
                morePopup = new MoreMenuPopup(activity, moreMenuListener);
                LinearLayout moreLayout = (LinearLayout) morePopup.contentView.findViewById(R.id.ll_more);
                TextView evaluateText = (TextView) morePopup.contentView.findViewById(R.id.pop_more_evaluate);
                // For non-1001 types the evaluate option is hidden directly. Orders not in state 1
                // also hide it through setEvaluateVisibility.
                if (data.appraisaltype != 1001) {
                    evaluateText.setVisibility(View.GONE);
                }
                if (data.state != 1) {
                    morePopup.setEvaluateVisibility(View.GONE);
                }
                // The button's window Y divided by the screen height, rounded to two decimals. For
                // example, 1400 / 1920 gives 0.73, which is above 0.65, so the popup gets the
                // more02 background and is lifted by y210 or y290, depending on whether the
                // evaluate option is still visible.
                if (CommonUtils.divide(location[1], size[1], 2) > 0.65) {
                    moreLayout.setBackgroundResource(R.mipmap.more02);
                    if (evaluateText.getVisibility() == View.GONE) {
                        morePopup.showAsDropDown(holder.moreButton, 0, -(int) activity.getResources().getDimension(R.dimen.y210));
                    } else {
                        morePopup.showAsDropDown(holder.moreButton, 0, -(int) activity.getResources().getDimension(R.dimen.y290));
                    }
                } else {
                    // In the upper part of the screen, only the zero-offset drop-down call after
                    // this block places the popup, using the more01 background.
                    moreLayout.setBackgroundResource(R.mipmap.more01);
                }
                morePopup.showAsDropDown(holder.moreButton, 0, 0);
            }
        });

        // Same placement logic as the offline button, except that the evaluate option is not
        // hidden by appraisal type here, only when the state is not 1. The position is also
        // printed to standard output.
        holder.onlineMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentPosition = position;
                System.out.println("currentPosition:" + currentPosition);
                //获取控件点击位置的坐标
                int[] location = new int[2];
                holder.onlineMoreButton.getLocationInWindow(location);
                int[] size = CommonUtils.getScreenSize(activity);

                morePopup = new MoreMenuPopup(activity, moreMenuListener);
                LinearLayout moreLayout = (LinearLayout) morePopup.contentView.findViewById(R.id.ll_more);
                TextView evaluateText = (TextView) morePopup.contentView.findViewById(R.id.pop_more_evaluate);

                if (data.state != 1) {
                    morePopup.setEvaluateVisibility(View.GONE);
                }

                if (CommonUtils.divide(location[1], size[1], 2) > 0.65) {
                    moreLayout.setBackgroundResource(R.mipmap.more02);
                    if (evaluateText.getVisibility() == View.GONE) {
                        morePopup.showAsDropDown(holder.onlineMoreButton, 0, -(int) activity.getResources().getDimension(R.dimen.y210));
                    } else {
                        morePopup.showAsDropDown(holder.onlineMoreButton, 0, -(int) activity.getResources().getDimension(R.dimen.y290));
                    }
                } else {
                    moreLayout.setBackgroundResource(R.mipmap.more01);
                }

                morePopup.showAsDropDown(holder.onlineMoreButton, 0, 0);
            }
        });

        // Opens the order detail screen only when OwnActivity reports a logged-in user, and the
        // login screen otherwise. The order is passed as a Serializable under "orderDetail", with
        // state 1.
        holder.infoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (OwnActivity.isLoggedIn()) {//已登录
                    Intent intent = new Intent(activity, OrderDetailActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("orderDetail", data);
                    intent.putExtra("state", 1);
                    intent.putExtras(bundle);
                    activity.startActivity(intent);
                } else {
                    activity.startActivity(new Intent(activity, LoginActivity.class));
                }
            }
        });

        //鉴定结果
        holder.resultImage.setVisibility(View.VISIBLE);
        if (data.answer==1)
            holder.resultImage.setImageDrawable(activity.getResources().getDrawable(R.mipmap.result_really));
        else holder.resultImage.setImageDrawable(activity.getResources().getDrawable(R.mipmap.result_false));
    }

    @Override
    public int getItemCount() {

        // Reads the shared list live, so it reflects removals made by deleteOrder.
        return orders.size();
    }

    /**
     * 缓存item中的控件引用
     */
    class OrderViewHolder extends RecyclerView.ViewHolder {
        ImageView orderImage;
        TextView orderTypeText;
        TextView orderStateText;
        TextView orderNameText;
        TextView orderIdText;
        TextView onlineOrderIdText;
        TextView timeText;
        TextView moneyText;
        TextView totalText;//购买数量
        RelativeLayout shiwuSifaLayout;
        TextView titleText;
        View divider;//分割线
        RelativeLayout shiwuSifaLayoutAlt;
        RelativeLayout onlineLayout;
        ImageView onlineGoodsImage;
        TextView onlineBrandText;
        TextView onlineCategoryText;
        RelativeLayout contactLayout;//线下联系布局
        TextView moreButton;
        TextView contactText;
        TextView expressText;
        TextView complaintText;
        RelativeLayout onlineContactLayout;//线上联系布局
        TextView onlineMoreButton;
        TextView reportText;
        TextView reviewText;
        TextView onlineComplaintText;
        RelativeLayout infoLayout;//点击弹出订单详情
        ImageView resultImage;

        public OrderViewHolder(View itemView) {
            super(itemView);
            orderImage = (ImageView) itemView.findViewById(R.id.iv_order_img);
            resultImage=(ImageView)itemView.findViewById(R.id.iv_result);
            orderTypeText = (TextView) itemView.findViewById(R.id.tv_order_type);
            orderStateText = (TextView) itemView.findViewById(R.id.tv_order_state);
            orderNameText = (TextView) itemView.findViewById(R.id.tv_order_name);
            orderIdText = (TextView) itemView.findViewById(R.id.tv_order_id);
            onlineOrderIdText = (TextView) itemView.findViewById(R.id.tv_order_online_Id);
            timeText = (TextView) itemView.findViewById(R.id.tv_order_timeshow);
            moneyText = (TextView) itemView.findViewById(R.id.tv_order_money);
            totalText = (TextView) itemView.findViewById(R.id.tv_total);
            // shiwuSifaLayout and shiwuSifaLayoutAlt are both looked up from rl_shiwuandsifa, so
            // they refer to the same view.
            shiwuSifaLayout = (RelativeLayout) itemView.findViewById(R.id.rl_shiwuandsifa);
            divider = itemView.findViewById(R.id.divider2);
            shiwuSifaLayoutAlt = (RelativeLayout) itemView.findViewById(R.id.rl_shiwuandsifa);
            onlineLayout = (RelativeLayout) itemView.findViewById(R.id.rl_online);
            onlineGoodsImage = (ImageView) itemView.findViewById(R.id.iv_order_online_goodsImg);
            onlineBrandText = (TextView) itemView.findViewById(R.id.tv_order_online_brand);
            onlineCategoryText = (TextView) itemView.findViewById(R.id.tv_order_online_category);
            contactLayout = (RelativeLayout) itemView.findViewById(R.id.rl_so_contact);
            moreButton = (TextView) itemView.findViewById(R.id.tv_order_more);
            contactText = (TextView) itemView.findViewById(R.id.tv_order_contact);
            expressText = (TextView) itemView.findViewById(R.id.tv_order_express);
            complaintText = (TextView) itemView.findViewById(R.id.tv_order_complaint);
            onlineContactLayout = (RelativeLayout) itemView.findViewById(R.id.rl_online_contact);
            onlineMoreButton = (TextView) itemView.findViewById(R.id.tv_order_online_more);
            reportText = (TextView) itemView.findViewById(R.id.tv_order_report);
            reviewText = (TextView) itemView.findViewById(R.id.tv_order_review);
            onlineComplaintText=(TextView)itemView.findViewById(R.id.tv_order_online_complaint);
            infoLayout = (RelativeLayout) itemView.findViewById(R.id.rl_infoshow);
        }
    }

    /**
     * 删除订单
     *
     * @param position 订单位置
     */
    private void deleteOrder(final int position) {
        String token = PrefsUtils.getString(activity, "token", "");
        // A TreeMap keeps the parameters in key order (orderId, then token) when they are passed
        // to RequestFactory.postWithSign.
        Map<String, String> params = new TreeMap<>();
        params.put("token", token);
        params.put("orderId", orders.get(position).orderid);
        RequestFactory.postWithSign(activity, "https://api.appraisal.example/app-web/app/order/deleteIspayOrderInfo", params).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                // Acts only on HTTP 200 with a non-empty body; any other successful response
                // changes nothing and shows nothing.
                if (response.code() == 200 && !TextUtils.isEmpty(response.body())) {
                    Getcode getcode = GsonUtils.fromJson(response.body(), Getcode.class);
                    // The state field arrives as text and is parsed as an integer; state 0 means
                    // the delete succeeded, and any other value shows the server's msg.
                    if (!TextUtils.isEmpty(getcode.state) && Integer.parseInt(getcode.state) == 0) {
                        ToastUtils.showToast(CalnoBexApplication.context, "");
                        // Removing an item shifts every later index down by one.
                        // notifyDataSetChanged rebinds all rows so that the positions captured in
                        // their listeners match the list again.
                        orders.remove(position);
                        OrderIdentifyAdapter2.this.notifyDataSetChanged();
                        morePopup.dismiss();
                    } else {
                        ToastUtils.showToast(CalnoBexApplication.context, getcode.msg);
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                // Network or HTTP failures show the shared generic error text from CommonUtils.
                ToastUtils.showToast(CalnoBexApplication.context, CommonUtils.getErrorMessage());
            }
        });
    }

    /**
     * Written by either more button before its popup opens, and read by moreMenuListener and
     * shareClickListener. It starts at 0.
     */
    private int currentPosition;

    /**
     * 更多菜单监听
     */
    private View.OnClickListener moreMenuListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.pop_more_evaluate:
                    Intent intent = new Intent(activity, SendCommentActivity.class);
                    intent.putExtra("getOrderInfo", orders.get(currentPosition));
                    // The position is sent along so that the comment screen can report which row
                    // was evaluated.
                    intent.putExtra("evaluatePosition", currentPosition);//传递评价位置
                    activity.startActivity(intent);
                    break;
                case R.id.pop_more_delete:
                    deleteOrder(currentPosition);
                    break;
                //分享
                case R.id.pop_more_share:
                    // Chooses one of four share texts from two inputs: whether the type is 1001,
                    // and whether answer is 1.
                    if (orders.get(currentPosition).appraisaltype != 1001) {
                        if (orders.get(currentPosition).answer == 1) {
                            shareText = "我在珍藏汇鉴定的宝贝是正品，快来看看你的吧";
                        } else {
                            shareText = "我在珍藏汇鉴定的宝贝是仿品，快来看看你的吧";
                        }
                    } else {
                        if (orders.get(currentPosition).answer == 1) {
                            shareText = "我在珍藏汇鉴定的宝贝的图片初审结论是正品";
                        } else {
                            shareText = "我在珍藏汇鉴定的宝贝的图片初审结论是仿品";
                        }
                    }
                    // sharePicUrl is only replaced when the order has a picture. Otherwise it
                    // keeps the value from an earlier share, or stays empty if no share has
                    // happened yet.
                    if (!TextUtils.isEmpty(orders.get(currentPosition).orderpic)) {
                        if (orders.get(currentPosition).orderpic.contains("http")) {
                            sharePicUrl = orders.get(currentPosition).orderpic;
                        } else {
                            sharePicUrl = "" + orders.get(currentPosition).orderpic;
                        }
                    }

                    // A new share popup is created each time and anchored to the bottom centre of
                    // the window, and the more menu is closed after it opens.
                    sharePopup = new SharePopupWindow(activity, shareClickListener);
                    View shareLayout = sharePopup.contentView.findViewById(R.id.rl_share);
                    sharePopup.showAtLocation(shareLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    morePopup.dismiss();
                    break;
            }
        }
    };

    private MoreMenuPopup morePopup;
    private SharePopupWindow sharePopup;

    /**
     * Replaced by a new ShareListener on each share tap in shareClickListener.
     */
    private ShareListener shareListener;

    /**
     * Umeng callbacks for one share. Every outcome dismisses the loading dialog; only a successful
     * result also shows a platform-specific toast and closes the share popup.
     */
    class ShareListener implements UMShareListener {
        @Override
        public void onStart(SHARE_MEDIA platform) {
            // The dialog is closed as soon as the platform starts sharing, so it covers only the
            // time before the share screen appears.
            loadingDialog.dismiss();
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            if (SHARE_MEDIA.WEIXIN.equals(platform)) {
                ToastUtils.showToast(activity, "微信好友分享成功啦");
            } else if (SHARE_MEDIA.WEIXIN_CIRCLE.equals(platform)) {
                ToastUtils.showToast(activity, "朋友圈分享成功啦");
            } else if (SHARE_MEDIA.QQ.equals(platform)) {
                ToastUtils.showToast(activity, "QQ好友分享成功啦");
            } else if (SHARE_MEDIA.QZONE.equals(platform)) {
                ToastUtils.showToast(activity, "QQ空间分享成功啦");
            } else if (SHARE_MEDIA.YIXIN.equals(platform)) {
                ToastUtils.showToast(activity, "易信分享成功啦");
            } else if (SHARE_MEDIA.YIXIN_CIRCLE.equals(platform)) {
                ToastUtils.showToast(activity, "");
            } else if (SHARE_MEDIA.SINA.equals(platform)) {
                ToastUtils.showToast(activity, "微博分享成功啦");
            }
            // Closes the share popup again after a successful share, in addition to the dismiss
            // made right after the share was started.
            sharePopup.dismiss();
            loadingDialog.dismiss();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            ToastUtils.showToast(activity, "");
            loadingDialog.dismiss();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            ToastUtils.showToast(activity, "");
            loadingDialog.dismiss();
        }
    }

    /**
     * Set by the share case of moreMenuListener and read by shareClickListener; both start empty
     * so that a share cannot start before a menu share click.
     */
    private String shareText = "";
    private String sharePicUrl = "";

    /**
     * Handles taps in the share popup. It refuses to continue while the text or picture is empty,
     * then builds a web share whose link carries the current order's id and sends it to the tapped
     * platform.
     */
    private View.OnClickListener shareClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (TextUtils.isEmpty(sharePicUrl) || TextUtils.isEmpty(shareText)) {
                ToastUtils.showToast(activity, "分享内容不能为空!");
                return;
            } else {
                // The dialog is only shown while the activity is not finishing, because showing a
                // dialog on a finishing activity can fail. It is shown before the switch, so the
                // exit button has to dismiss it as well.
                if (!activity.isFinishing()) {
                    loadingDialog.show();
                }

                shareListener = new ShareListener();

                UMImage image = new UMImage(activity, sharePicUrl);
                // The order id of currentPosition is appended as a query parameter to a fixed
                // share page; the title is shareText and the thumbnail is the order picture.
                UMWeb web = new UMWeb("https://share.appraisal.example/h5/details-module/identification.html?orderId=" + orders.get(currentPosition).orderid);
                web.setTitle(shareText);
                web.setThumb(image);
                web.setDescription("珍藏汇鉴定APP，一分钟辨别真伪。专家一对一在线鉴定，快速又准确。");

                switch (v.getId()) {
                    case R.id.ll_weixin:
                        // Both platform choices that need the WeChat app check that it is
                        // installed. If it is not, a toast is shown and the loading dialog is
                        // closed, since no share callback will come.
                        if (CommonUtils.isWeChatInstalled(activity)) {
                            new ShareAction(activity).setPlatform(SHARE_MEDIA.WEIXIN).setCallback(shareListener).withMedia(web).share();
                        } else {
                            ToastUtils.showToast(activity, "");
                            loadingDialog.dismiss();
                        }
                        sharePopup.dismiss();
                        break;
                    case R.id.ll_qq:
                        // Other platforms share without an install check; their results arrive
                        // through the ShareListener callbacks.
                        new ShareAction(activity).setPlatform(SHARE_MEDIA.QQ).setCallback(shareListener).withMedia(web).share();
                        sharePopup.dismiss();
                        break;
                    case R.id.ll_friends:
                        if (CommonUtils.isWeChatInstalled(activity)) {
                            new ShareAction(activity).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE).setCallback(shareListener).withMedia(web).share();
                        } else {
                            ToastUtils.showToast(activity, "");
                            loadingDialog.dismiss();
                        }
                        sharePopup.dismiss();
                        break;
                    case R.id.ll_qzone:
                        new ShareAction(activity).setPlatform(SHARE_MEDIA.QZONE).setCallback(shareListener).withMedia(web).share();
                        sharePopup.dismiss();
                        break;
                    case R.id.ll_sina:
                        new ShareAction(activity).setPlatform(SHARE_MEDIA.SINA).setCallback(shareListener).withMedia(web).share();
                        sharePopup.dismiss();
                        break;
                    // The exit button closes both the share popup and the loading dialog that was
                    // shown just before the switch.
                    case R.id.btn_popup_exit:
                        sharePopup.dismiss();
                        loadingDialog.dismiss();
                        break;
                }
            }
        }
    };
}
