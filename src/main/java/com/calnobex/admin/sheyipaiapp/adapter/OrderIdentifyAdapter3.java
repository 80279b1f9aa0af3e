/*
 * Shows a list of identification orders as RecyclerView rows, using one row layout that switches
 * between an express section and an online section by appraisal type. bindOrder fills each row
 * from its order and sets click handlers that open other screens with the order or its id as
 * extras. The two "more" buttons save the row index in the shared position field and open a
 * MoreMenuPopup. Its clicks go to moreClickListener, which reads position to delete the order over
 * the network, open commenting, or prepare share text and image. The share popup's clicks then go
 * to shareClickListener, which builds the web share and passes results to ShareListener.
 */
package com.calnobex.admin.sheyipaiapp.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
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

public class OrderIdentifyAdapter3 extends RecyclerView.Adapter{

    private Activity activity;
    /**
     * Index of the row whose more menu was opened last. Only the two more-button handlers write
     * it, and moreClickListener and shareClickListener read it, so menu and share actions apply to
     * that row, not to the clicked view.
     */
    private int position;
    private ArrayList<GetOrderInfo.Data> orderList;
    /**
     * A new popup replaces this on every more click; deleteOrder and the share case dismiss
     * whichever instance is current.
     */
    private MoreMenuPopup morePopup;
    /**
     * Created once in the constructor. shareClickListener shows it, and ShareListener callbacks or
     * the no-share branches dismiss it.
     */
    private LoadingDialog loadingDialog;
    private SharePopupWindow sharePopup;
    /**
     * Filled by the share case of moreClickListener and checked non-empty by shareClickListener
     * before any share starts.
     */
    private String shareText = "";
    /**
     * Assigned only when the order has a picture, so an order without one leaves the value from an
     * earlier share in place.
     */
    private String shareImageUrl = "";
    private ShareListener shareListener;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because inflateViewHolder is the only factory and it only creates
        // OrderViewHolder.
        bindOrder((OrderViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored; every row uses the same layout.
        return inflateViewHolder(parent,viewType);
    }

    /**
     * The list is kept by reference, so the orderList.remove in deleteOrder changes the caller's
     * list too.
     */
    public OrderIdentifyAdapter3(Activity activity, ArrayList<GetOrderInfo.Data> list) {
        this.activity = activity;
        orderList = list;
        loadingDialog = new LoadingDialog(activity);
    }

    public OrderViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with a null parent, so the layout_ attributes on the XML root are not applied
        // to the row.
        View view = View.inflate(activity, R.layout.item_orderidentify2, null);
        return new OrderViewHolder(view);
    }

    /**
     * Fills every field of the row from orderList at position and replaces all click listeners.
     * Because rows are recycled, fields skipped on a null or empty value keep the text of the
     * order bound there before.
     */
    public void bindOrder(final OrderViewHolder holder, final int position) {

        final GetOrderInfo.Data order = orderList.get(position);

        //快递与线上
        if(order.appraisaltype==1001) {
            // Type 1001 shows the online section and hides the express one; any other type does
            // the reverse, so only one section is visible.
            holder.onlineLayout.setVisibility(View.VISIBLE);
            holder.expressLayout.setVisibility(View.GONE);
        }else {
            holder.onlineLayout.setVisibility(View.GONE);
            holder.expressLayout.setVisibility(View.VISIBLE);
        }
        holder.typeText.setText(CommonUtils.getAppraisalTypeName(order.appraisaltype));

        //订单名称
        if (!TextUtils.isEmpty(order.ordername)) {
            // The same name fills the express title and the online brand text, because only one of
            // them is visible.
            holder.nameText.setText(order.ordername);
            holder.onlineBrandText.setText(order.ordername);
        }

        // Concatenating with "" passes a String; setText(int) would treat the number as a resource
        // id.
        holder.totalText.setText(""+order.buynum+"");
        // Keeps only the text before the first dot, so a totalprice of 199.5 shows "199": the
        // decimals are cut, not rounded.
        holder.moneyText.setText((""+order.totalprice).substring(0,(""+order.totalprice).indexOf(".")));
        holder.onlineCategoryText.setText(CommonUtils.getCategoryName(order.category));

        //订单图片
        if (!TextUtils.isEmpty(order.orderpic)) {
            if(order.orderpic.contains("http")){
                // The same picture goes into both the express and online image views, matching
                // whichever section is visible.
                CommonUtils.loadImage(order.orderpic, holder.orderImage);
                CommonUtils.loadImage(order.orderpic, holder.onlineGoodsImage);
            } else {
                CommonUtils.loadImage(""+order.orderpic, holder.orderImage);
                CommonUtils.loadImage(""+order.orderpic, holder.onlineGoodsImage);
            }
        }


        //订单状态
        holder.stateText.setText(CommonUtils.getStateName(order.state));

        //显示时间
        if(1==order.state){
            // State 1 shows the end time; every other state shows the creation time. A null time
            // leaves the old text.
            if(order.endtime!=null) {
                holder.timeText.setText(""+CommonUtils.formatTime(order.endtime));
            }
        }else{
            if(order.createtime!=null) {//订单生成时间
                holder.timeText.setText(""+CommonUtils.formatTime(order.createtime));
            }
        }

        //订单编号
        if(order.orderid!=null){
            // The id is written to both sections so it shows whichever section is visible.
            holder.idText.setText(""+ order.orderid);
            holder.onlineIdText.setText(""+ order.orderid);
        }

        //联系客服、更多
        if(order.state==2){
            // Contact and more views are switched only for state 2. For other states they keep the
            // visibility left by the previous bind.
            if(order.appraisaltype==1001){
                holder.onlineContactLayout.setVisibility(View.VISIBLE);
                holder.contactLayout.setVisibility(View.GONE);
                holder.moreText.setVisibility(View.GONE);
                holder.contactText.setVisibility(View.VISIBLE);
            }else{
                holder.onlineContactLayout.setVisibility(View.GONE);
                holder.contactLayout.setVisibility(View.VISIBLE);
                holder.moreText.setVisibility(View.VISIBLE);
                holder.contactText.setVisibility(View.GONE);
            }
        }

        //运单
        if (order.couriercount == 0) {
            // With no courier record, tapping opens the sending screen with the order and its row
            // index. Otherwise, tapping opens the logistics screen with isOrder=1.
            holder.expressText.setText("");
            holder.expressText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity,SendShiwuAndSifaActivity.class);
                    intent.putExtra("getOrderInfo",order);
                    intent.putExtra("updatePosition",position);
                    activity.startActivity(intent);
                }
            });
        } else {
            holder.expressText.setText("");
            holder.expressText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity,WuLiuActivity.class);
                    intent.putExtra("isOrder",1);
                    intent.putExtra("getOrderInfo",order);
                    activity.startActivity(intent);
                }
            });
        }

        //投诉
        holder.complaintText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The express and online complaint buttons both open ComplaintActivity with only
                // the order id.
                Intent intent = new Intent(activity,ComplaintActivity.class);
                intent.putExtra("orderId",order.orderid);
                activity.startActivity(intent);
            }
        });
        holder.onlineComplaintText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity,ComplaintActivity.class);
                intent.putExtra("orderId",order.orderid);
                activity.startActivity(intent);
            }
        });



        //复审、再次鉴定
        ViewGroup.LayoutParams layoutParams = holder.reviewText.getLayoutParams();
        // Width and height start at 0, so a row whose order already has a review id keeps a
        // zero-size review button. This hides it without changing visibility.
        layoutParams.width = 0;
        layoutParams.height = 0;
        if(TextUtils.isEmpty(order.revieworderid)){//复审id为空时可以申请复审
            // Only orders with an empty revieworderid get a real size and a click handler.
            layoutParams.width = activity.getResources().getDimensionPixelSize(R.dimen.x170);
            layoutParams.height = activity.getResources().getDimensionPixelSize(R.dimen.y60);
            holder.reviewText.setLayoutParams(layoutParams);
            holder.reviewText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The difference in milliseconds is divided by 86,400,000 with integer
                    // division. For example, 7.9 days gives 7 and still passes, while 8.0 days
                    // gives 8 and shows the expired toast. A null endtime always shows the toast.
                    Long now = Calendar.getInstance().getTimeInMillis();
                    if(order.endtime!=null && (now-order.endtime)/(24 * 3600 * 1000)<=7){
                        final ReviewDialog reviewDialog = new ReviewDialog(activity);
                        reviewDialog.setClickListener(new ReviewDialog.ReviewClickListener() {
                            @Override
                            public void onClose() {
                                reviewDialog.dismiss();
                            }
                            @Override
                            public void onConfirm() {
                                // Confirming starts MainActivity on fragment 2 with the order id.
                                // It also broadcasts "ReviewCast" with the same extras, so a
                                // receiver in an already-running screen gets the id too.
                                Intent intent = new Intent(activity, MainActivity.class);
                                intent.putExtra("fragmentid", 2);
                                intent.putExtra("reviewOrderId", order.orderid);
                                activity.startActivity(intent);
                                activity.sendBroadcast(new Intent("ReviewCast").putExtras(intent));
                                reviewDialog.dismiss();
                            }
                        });
                        reviewDialog.show();
                    }else{
                        ToastUtils.showToast(activity,"审核时间已过期!");
                    }
                }
            });
        }else{
            // Applies the zero size set above.
            holder.reviewText.setLayoutParams(layoutParams);
        }


        //举报
        holder.reportText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the whole order under "reportInfo".
                Intent intent = new Intent(activity,NewReportActivity.class);
                intent.putExtra("reportInfo",order);
                activity.startActivity(intent);
            }
        });



        //快递更多弹出菜单
        holder.moreText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Saves this row for moreClickListener, which runs later and has no other link to
                // the row.
                OrderIdentifyAdapter3.this.position = position;
                int[] location = new int[2];
                // The button's y position in the window is compared with the screen height below.
                holder.moreText.getLocationInWindow(location);
                int[] screenSize = CommonUtils.getScreenSize(activity);
                morePopup = new MoreMenuPopup(activity, moreClickListener);
                LinearLayout moreLayout = (LinearLayout) morePopup.contentView.findViewById(R.id.ll_more);
                TextView moreEvaluate = (TextView) morePopup.contentView.findViewById(R.id.pop_more_evaluate);
                // The evaluate entry is hidden for non-online types here and again through
                // setEvaluateVisibility when the state is not 1.
                if(order.appraisaltype!=1001){//非在线鉴定隐藏评价
                    moreEvaluate.setVisibility(View.GONE);
                }
                if(order.state!=1){//状态不为1时隐藏评价
                    morePopup.setEvaluateVisibility(View.GONE);
                }

                // The y ratio is rounded to 2 places, for example 1400 / 2000 = 0.70. Above 0.65
                // the more02 background is used with an upward offset; otherwise more01 is used.
                double ratio = CommonUtils.divide(location[1], screenSize[1], 2);
                if(ratio>0.65){
                    moreLayout.setBackgroundResource(R.mipmap.more02);
                    if(moreEvaluate.getVisibility()==View.GONE){
                        // The upward offset is y210 when the evaluate entry is hidden and y290
                        // when it is shown.
                        morePopup.showAsDropDown(holder.moreText,0,-((int) activity.getResources().getDimension(R.dimen.y210)));
                    }else{
                        morePopup.showAsDropDown(holder.moreText,0,-((int) activity.getResources().getDimension(R.dimen.y290)));
                    }
                }else{
                    moreLayout.setBackgroundResource(R.mipmap.more01);
                }
                morePopup.showAsDropDown(holder.moreText,0,0);
            }
        });

        //在线更多弹出菜单
        holder.onlineMoreText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same as the express more handler, except the evaluate entry is not hidden by
                // type; only a state other than 1 hides it.
                OrderIdentifyAdapter3.this.position = position;
                int[] location = new int[2];
                holder.onlineMoreText.getLocationInWindow(location);
                int[] screenSize = CommonUtils.getScreenSize(activity);
                morePopup = new MoreMenuPopup(activity, moreClickListener);
                LinearLayout moreLayout = (LinearLayout) morePopup.contentView.findViewById(R.id.ll_more);
                TextView moreEvaluate = (TextView) morePopup.contentView.findViewById(R.id.pop_more_evaluate);
                if(order.state!=1){//状态不为1时隐藏评价
                    morePopup.setEvaluateVisibility(View.GONE);
                }

                double ratio = CommonUtils.divide(location[1], screenSize[1], 2);
                if(ratio>0.65){
                    moreLayout.setBackgroundResource(R.mipmap.more02);
                    if(moreEvaluate.getVisibility()==View.GONE){
                        morePopup.showAsDropDown(holder.onlineMoreText,0,-((int) activity.getResources().getDimension(R.dimen.y210)));
                    }else{
                        morePopup.showAsDropDown(holder.onlineMoreText,0,-((int) activity.getResources().getDimension(R.dimen.y290)));
                    }
                }else{
                    moreLayout.setBackgroundResource(R.mipmap.more01);
                }
                morePopup.showAsDropDown(holder.onlineMoreText,0,0);
            }
        });





        //查看订单鉴定结果
        holder.infoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A logged-out user goes to the login screen instead of the detail screen.
                if (OwnActivity.isLoggedIn()) {
                    Intent intent = new Intent(activity, OrderDetailActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("orderDetail", order);
                    // state and answer are always 1 here, whatever the order's own values; the
                    // order itself travels in the bundle as "orderDetail".
                    intent.putExtra("state",1);
                    intent.putExtra("answer",1);
                    intent.putExtras(bundle);
                    activity.startActivity(intent);
                } else {
                    activity.startActivity(new Intent(activity, LoginActivity.class));
                }
            }
        });

        // The result image is shown on every row: answer 1 picks result_really, and any other
        // value picks result_false.
        holder.resultImage.setVisibility(View.VISIBLE);
        if(order.answer==1){
            holder.resultImage.setImageDrawable(activity.getResources().getDrawable(R.mipmap.result_really));
        }else{
            holder.resultImage.setImageDrawable(activity.getResources().getDrawable(R.mipmap.result_false));
        }

    }


    @Override
    public int getItemCount() {
        // The row count follows the shared list, so removals in deleteOrder change it directly.
        return orderList.size();
    }

    private void deleteOrder(final int position) {
        String token = PrefsUtils.getString(activity, "token", "");
        // TreeMap keeps the keys sorted, with orderId before token, so postWithSign always gets
        // the parameters in one order.
        Map<String, String> map = new TreeMap<>();
        map.put("token",token);
        map.put("orderId",orderList.get(position).orderid);

        RequestFactory.postWithSign(activity, "https://api.example/app-web/app/order/deleteIspayOrderInfo", map).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                // The row is removed only for HTTP 200 with a non-empty body whose state parses to
                // 0. A non-zero state toasts the server's msg, and an empty body does nothing.
                if (response.code() == 200) {
                    if(!TextUtils.isEmpty(response.body())) {
                        Getcode getcode = GsonUtils.fromJson(response.body(), Getcode.class);
                        if (!TextUtils.isEmpty(getcode.state) && Integer.parseInt(getcode.state) == 0) {
                            ToastUtils.showToast(activity,"");
                            // Removes the index captured when the delete was started.
                            // notifyDataSetChanged rebinds every row, so each listener is created
                            // again with its new position.
                            orderList.remove(position);
                            notifyDataSetChanged();
                            morePopup.dismiss();
                        } else {
                            ToastUtils.showToast(CalnoBexApplication.context, getcode.msg);
                        }
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                // On a network failure the list is left unchanged and a shared error message is
                // shown.
                ToastUtils.showToast(CalnoBexApplication.context, CommonUtils.getErrorMessage());
            }
        });
    }


    /**
     * Handles the more-popup entries for the row saved in position.
     */
    private View.OnClickListener moreClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.pop_more_delete:
                    // Deletes the saved row; its popup is dismissed only after the server
                    // confirms.
                    deleteOrder(position);
                    break;
                case R.id.pop_more_evaluate:
                    Intent intent = new Intent(activity, SendCommentActivity.class);
                    // Passes the whole order to the comment screen.
                    intent.putExtra("getOrderInfo", orderList.get(position));
                    activity.startActivity(intent);
                    break;
                case R.id.pop_more_share:
                    // The share title depends on type and answer. Non-online orders get the
                    // full-identification wording, online ones get the picture-review wording, and
                    // answer 1 picks the genuine variant.
                    if(orderList.get(position).appraisaltype != 1001){
                        if (orderList.get(position).answer == 1){
                            shareText = "我在珍品坊鉴定的宝贝是正品，快来看看你的吧";
                        }else{
                            shareText = "我在珍品坊鉴定的宝贝是仿品，快来看看你的吧";
                        }
                    }else{
                        if (orderList.get(position).answer == 1){
                            shareText = "我在珍品坊鉴定的宝贝的图片初审结论是正品";
                        }else{
                            shareText = "我在珍品坊鉴定的宝贝的图片初审结论是仿品";
                        }
                    }
                    // A picture value with no "http" is kept as it is, the same as with one, so
                    // both branches store the same string.
                    if (!TextUtils.isEmpty(orderList.get(position).orderpic)){
                        if (orderList.get(position).orderpic.contains("http")) {
                            shareImageUrl = orderList.get(position).orderpic;
                        }else {
                            shareImageUrl = "" + orderList.get(position).orderpic;
                        }
                    }
                    sharePopup = new SharePopupWindow(activity,shareClickListener);
                    // The share popup opens at the bottom centre. The more popup is closed
                    // afterwards, so only the share popup stays on screen.
                    sharePopup.showAtLocation((View) sharePopup.contentView.findViewById(R.id.rl_share), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    morePopup.dismiss();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Runs when a share target in the share popup is tapped. It relies on shareText, shareImageUrl
     * and position set by the share case of moreClickListener.
     */
    private View.OnClickListener shareClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Either value being empty stops the share before the loading dialog opens.
            if (TextUtils.isEmpty(shareImageUrl) || TextUtils.isEmpty(shareText)){
                ToastUtils.showToast(activity, "分享内容不能为空!");
                return;
            }

            // The dialog is shown only while the activity is not finishing, since a window cannot
            // be shown then.
            if(!activity.isFinishing()) {
                loadingDialog.show();
            }

            shareListener = new ShareListener();

            UMImage image = new UMImage(activity,shareImageUrl);

            // The shared page is addressed by the saved row's order id, with the prepared text as
            // title and the image as thumbnail.
            UMWeb web =
                    new UMWeb("https://share.example/h5/details-module/identification.html?orderId="+orderList.get(position).orderid);
            web.setTitle(shareText);//标题
            web.setThumb(image);//缩略图
            web.setDescription("珍品坊鉴定APP，一分钟辨别真伪。专家一对一在线鉴定，快速又准确。");//描述

            switch (v.getId()) {
                case R.id.ll_weixin:
                    // 检测是否安装微信
                    if (CommonUtils.isWeChatInstalled(activity)) {
                        // When the install check fails, the loading dialog shown above is closed
                        // here, because no ShareListener callback will run.
                        new ShareAction(activity).setPlatform(SHARE_MEDIA.WEIXIN).setCallback(shareListener).withMedia(web).share();
                    } else {
                        ToastUtils.showToast(activity, "");
                        loadingDialog.dismiss();
                    }
                    sharePopup.dismiss();
                    break;
                case R.id.ll_friends:
                    // 检测是否安装微信
                    if (CommonUtils.isWeChatInstalled(activity)) {
                        new ShareAction(activity).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE).setCallback(shareListener).withMedia(web).share();
                    } else {
                        ToastUtils.showToast(activity, "");
                        loadingDialog.dismiss();
                    }
                    sharePopup.dismiss();
                    break;
                case R.id.ll_qq:
                    // The remaining targets start the share with no install check; closing the
                    // loading dialog is left to ShareListener.
                    new ShareAction(activity).setPlatform(SHARE_MEDIA.QQ).setCallback(shareListener).withMedia(web).share();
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
                case R.id.btn_popup_exit:
                    // Cancel closes both the popup and the loading dialog without sharing.
                    sharePopup.dismiss();
                    loadingDialog.dismiss();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Receives share-library callbacks for one share and closes the loading dialog on every
     * outcome.
     */
    class ShareListener implements UMShareListener {

        @Override
        public void onStart(SHARE_MEDIA share_media) {
            // The dialog closes as soon as the share starts, so it does not stay over the target's
            // screen.
            loadingDialog.dismiss();
        }

        @Override
        public void onResult(SHARE_MEDIA share_media) {
            // Toasts a success message that depends on the platform constant. A result from any
            // other platform gives no toast, but both windows are still closed.
            if(SHARE_MEDIA.WEIXIN.equals(share_media)){
                ToastUtils.showToast(activity,"微信好友分享成功啦");
            }else if(SHARE_MEDIA.WEIXIN_CIRCLE.equals(share_media)){
                ToastUtils.showToast(activity,"朋友圈分享成功啦");
            }else if(SHARE_MEDIA.QQ.equals(share_media)){
                ToastUtils.showToast(activity, "QQ好友分享成功啦");
            }else if (SHARE_MEDIA.QZONE.equals(share_media)) {
                ToastUtils.showToast(activity, "QQ空间分享成功啦");
            }else if(SHARE_MEDIA.YIXIN.equals(share_media)){
                ToastUtils.showToast(activity,"易信分享成功啦");
            }else if(SHARE_MEDIA.YIXIN_CIRCLE.equals(share_media)){
                ToastUtils.showToast(activity,"");
            }else if(SHARE_MEDIA.SINA.equals(share_media)){
                ToastUtils.showToast(activity,"微博分享成功啦");
            }
            sharePopup.dismiss();
            loadingDialog.dismiss();
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            // Errors and cancels only toast and close the loading dialog; the share popup was
            // already dismissed when the target was tapped.
            ToastUtils.showToast(activity,"");
            loadingDialog.dismiss();
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {
            ToastUtils.showToast(activity,"");
            loadingDialog.dismiss();
        }
    }

    /**
     * Holds each row's views, looked up once per holder so that binding does no view searches.
     */
    class OrderViewHolder extends RecyclerView.ViewHolder {

        ImageView orderImage, resultImage;
        TextView typeText, stateText, nameText, idText,onlineIdText,timeText,moneyText,totalText;
        View divider;
        RelativeLayout expressLayout,onlineLayout;
        ImageView onlineGoodsImage;
        TextView onlineBrandText,onlineCategoryText;
        RelativeLayout contactLayout;
        TextView moreText, contactText,expressText,complaintText;
        RelativeLayout onlineContactLayout;
        TextView onlineMoreText,reportText,reviewText,onlineComplaintText;

        RelativeLayout infoLayout;
        TextView extraText;

        public OrderViewHolder(View itemView) {
            super(itemView);
            // The express and online views both live in the same inflated row; bindOrder sets
            // which section is visible.
            orderImage = (ImageView) itemView.findViewById(R.id.iv_order_img);
            resultImage = (ImageView) itemView.findViewById(R.id.iv_result);
            typeText = (TextView) itemView.findViewById(R.id.tv_order_type);
            stateText = (TextView) itemView.findViewById(R.id.tv_order_state);
            nameText = (TextView) itemView.findViewById(R.id.tv_order_name);
            idText = (TextView) itemView.findViewById(R.id.tv_order_id);
            onlineIdText = (TextView) itemView.findViewById(R.id.tv_order_online_Id);
            timeText = (TextView) itemView.findViewById(R.id.tv_order_timeshow);
            moneyText = (TextView) itemView.findViewById(R.id.tv_order_money);
            totalText = (TextView) itemView.findViewById(R.id.tv_total);
            divider = itemView.findViewById(R.id.divider2);

            //快递发送
            expressLayout = (RelativeLayout) itemView.findViewById(R.id.rl_shiwuandsifa);
            // Views of the express section, used when the type is not 1001.
            contactLayout = (RelativeLayout) itemView.findViewById(R.id.rl_so_contact);
            moreText = (TextView) itemView.findViewById(R.id.tv_order_more);
            contactText = (TextView) itemView.findViewById(R.id.tv_order_contact);
            expressText = (TextView) itemView.findViewById(R.id.tv_order_express);
            complaintText = (TextView) itemView.findViewById(R.id.tv_order_complaint);

            //在线鉴定
            onlineLayout = (RelativeLayout) itemView.findViewById(R.id.rl_online);
            onlineGoodsImage = (ImageView) itemView.findViewById(R.id.iv_order_online_goodsImg);
            onlineBrandText = (TextView) itemView.findViewById(R.id.tv_order_online_brand);
            onlineCategoryText = (TextView) itemView.findViewById(R.id.tv_order_online_category);

            // Views of the online section, used for type 1001.
            onlineContactLayout = (RelativeLayout) itemView.findViewById(R.id.rl_online_contact);
            onlineMoreText = (TextView) itemView.findViewById(R.id.tv_order_online_more);
            reportText = (TextView) itemView.findViewById(R.id.tv_order_report);
            reviewText = (TextView) itemView.findViewById(R.id.tv_order_review);
            onlineComplaintText = (TextView) itemView.findViewById(R.id.tv_order_online_complaint);


            // Tapping this area opens the order detail, or the login screen when the user is
            // logged out.
            infoLayout = (RelativeLayout) itemView.findViewById(R.id.rl_infoshow);

        }
    }
}
