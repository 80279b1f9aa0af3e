/*
 * Drives a RecyclerView list of appraisal orders: each GetOrderInfo.Data row chooses one of two
 * layouts by appraisaltype, then shows or hides buttons by order state. Row clicks open other
 * screens through intents. The contact button can hand the chat start to a Handler that runs 1.5 s
 * later. The per-row "more" buttons store the tapped row index in the shared position field, which
 * the popup menu, the delete request and the share flow all read afterwards. shareText and
 * shareImageUrl are filled by the menu's share item and read when a platform is picked in the
 * share popup.
 */
package com.calnobex.admin.sheyipaiapp.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.calnobex.admin.sheyipaiapp.ui.MainActivity;
import com.calnobex.admin.sheyipaiapp.ui.identify.ComplaintActivity;
import com.calnobex.admin.sheyipaiapp.ui.identify.NewReportActivity;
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
 * Holds the caller's list by reference, so a successful delete removes the order from that same
 * list. The popups, the loading dialog and the share fields are reused across all rows.
 */
public class OrderIdentifyAdapter extends RecyclerView.Adapter<OrderIdentifyAdapter.OrderViewHolder> {
    private Activity activity;
    private ArrayList<GetOrderInfo.Data> orders;
    /**
     * Created once in the constructor and shared by the delayed chat start, which shows and
     * dismisses it, and by the share flow.
     */
    private final LoadingDialog loadingDialog;
    // Opens the chat with the order's service account, or with the default one when none is stored
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only what == 1 is handled; obj carries the order id used as the preferences key and
            // arg1 carries the appraisal type.
            switch (msg.what) {
                case 1:
                    loadingDialog.dismiss();
                    // Reads the stored account again at delivery time, so an account saved during
                    // the delay is used instead of the default.
                    if (TextUtils.isEmpty(PrefsUtils.getString(activity, (String) msg.obj, ""))) {
                        // The "<account>_appraisaltype" entry is written before the session is
                        // started, in this branch and the next one.
                        PrefsUtils.putString(CalnoBexApplication.context, PrefsUtils.getString(activity, "DefaultAppraisalServicePhone", "") + "_appraisaltype", msg.arg1 + "");
                        ChatSessionHelper.startSession(activity, PrefsUtils.getString(activity, "DefaultAppraisalServicePhone", ""), msg.arg1 + "", null);
                    } else {
                        PrefsUtils.putString(CalnoBexApplication.context, PrefsUtils.getString(activity, (String) msg.obj, "") + "_appraisaltype", msg.arg1 + "");
                        ChatSessionHelper.startSession(activity, PrefsUtils.getString(activity, (String) msg.obj, ""), msg.arg1 + "", null);
                    }
                    break;
            }
        }
    };

    /**
     * Replaced by a new popup on each "more" tap; deleteOrder and the menu listener dismiss
     * whichever instance was created last.
     */
    private MoreMenuPopup morePopup;
    /**
     * Adapter-level index of the row whose "more" button was tapped last; unrelated to the
     * onBindViewHolder parameter of the same name, and read later by the menu and share listeners.
     */
    private int position;
    private SharePopupWindow sharePopup;
    private ShareListener shareListener;
    /**
     * Both share fields start empty and keep their last values between shares; the share popup
     * refuses to share while either is empty.
     */
    private String shareText = "";
    private String shareImageUrl = "";

    /**
     * Creates the loading dialog with the activity, so the adapter must be built on a thread that
     * can create views.
     */
    public OrderIdentifyAdapter(Activity activity, ArrayList<GetOrderInfo.Data> orders) {
        this.activity = activity;
        this.orders = orders;
        loadingDialog = new LoadingDialog(activity);
    }

    /**
     * Rows are inflated without a parent, so the layout_ attributes on the XML root are not
     * applied to the row.
     */
    @Override
    public OrderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = View.inflate(activity, R.layout.item_orderidentify2, null);
        return new OrderViewHolder(view);
    }

    /**
     * Sets every view on each bind because rows are reused; a view left untouched for some state
     * keeps whatever an earlier order gave it.
     */
    @Override
    public void onBindViewHolder(final OrderViewHolder holder, final int position) {
        final GetOrderInfo.Data data = orders.get(position);
        // appraisaltype 1001 uses the online block; every other type uses the physical/judicial
        // container.
        if (data.appraisaltype == 1001) {
            holder.onlineLayout.setVisibility(View.VISIBLE);
            holder.shiwuSifaContainer.setVisibility(View.GONE);
        } else {
            holder.onlineLayout.setVisibility(View.GONE);
            holder.shiwuSifaContainer.setVisibility(View.VISIBLE);
        }
        holder.orderType.setText(CommonUtils.getAppraisalTypeName(data.appraisaltype));
        // With an empty name the two labels are left as they were, possibly showing a previous
        // order's name on a reused row.
        if (!TextUtils.isEmpty(data.ordername)) {
            holder.orderName.setText(data.ordername);
            holder.onlineBrand.setText(data.ordername);
        }
        holder.total.setText("" + data.buynum + "");
        // Keeps only the text before the first dot, with no rounding, e.g. totalprice 199.5 gives
        // "199.5" and then "199". The text must contain a dot.
        holder.money.setText("" + ("" + data.totalprice).substring(0, ("" + data.totalprice).indexOf(".")));
        holder.onlineCategory.setText(CommonUtils.getCategoryName(data.category));
        // The same picture goes into both image views so that whichever layout is visible shows
        // it.
        if (!TextUtils.isEmpty(data.orderpic)) {
            if (data.orderpic.contains("http")) {
                CommonUtils.loadImage(data.orderpic, holder.orderImage);
                CommonUtils.loadImage(data.orderpic, holder.onlineGoodsImage);
            } else {
                CommonUtils.loadImage("" + data.orderpic, holder.orderImage);
                CommonUtils.loadImage("" + data.orderpic, holder.onlineGoodsImage);
            }
        }
        holder.orderState.setText(CommonUtils.getStateName(data.state));

        // State 1 shows the end time and every other state shows the creation time; a null time
        // leaves the previous text in place.
        if (1 == data.state) {
            if (data.endtime != null) {
                holder.timeShow.setText("" + CommonUtils.formatTime(data.endtime));
            }
        } else {
            if (data.createtime != null) {
                holder.timeShow.setText("" + CommonUtils.formatTime(data.createtime));
            }
        }

        holder.orderId.setText(data.orderid + "");
        holder.onlineOrderId.setText(data.orderid + "");

        // In state 0 both type groups show the contact button and hide "more"; they differ only in
        // whether the express button is shrunk to nothing or given its normal size.
        if (data.state == 0) {
            if (data.appraisaltype == 1001 || data.appraisaltype == 101 || data.appraisaltype == 11 || data.appraisaltype == 1) {
                holder.onlineContactLayout.setVisibility(View.GONE);
                holder.soContactLayout.setVisibility(View.VISIBLE);
                // A 0x0 size hides the button without changing its visibility flag, which is why
                // later binds must set the size back.
                ViewGroup.LayoutParams layoutParams = holder.expressButton.getLayoutParams();
                layoutParams.width = 0;
                layoutParams.height = 0;
                holder.expressButton.setLayoutParams(layoutParams);
                holder.moreButton.setVisibility(View.GONE);
                holder.contactButton.setVisibility(View.VISIBLE);
            } else {
                holder.onlineContactLayout.setVisibility(View.GONE);
                holder.soContactLayout.setVisibility(View.VISIBLE);
                ViewGroup.LayoutParams layoutParams = holder.expressButton.getLayoutParams();
                layoutParams.width = activity.getResources().getDimensionPixelSize(R.dimen.x170);
                layoutParams.height = activity.getResources().getDimensionPixelSize(R.dimen.y60);
                holder.expressButton.setLayoutParams(layoutParams);
                holder.moreButton.setVisibility(View.GONE);
                holder.contactButton.setVisibility(View.VISIBLE);
            }
            holder.resultImage.setVisibility(View.GONE);
            holder.contactButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Users who are not logged in are sent to the login screen instead of the
                    // chat.
                    if (OwnActivity.isLoggedIn()) {
                        // An account already stored under the order id is used directly; otherwise
                        // PaySuccessActivity is asked for one first.
                        if (TextUtils.isEmpty(PrefsUtils.getString(activity, data.orderid, ""))) {
                            String servicePhone = PaySuccessActivity.fetchServicePhone(data.orderid);
                            if (TextUtils.isEmpty(servicePhone)) {
                                // The dialog is not shown once the activity is finishing; the
                                // handler still dismisses it when the message arrives.
                                if (!activity.isFinishing()) {
                                    loadingDialog.show();
                                }
                                // Try the stored service account again after a short delay
                                Message message = new Message();
                                message.obj = data.orderid;
                                message.arg1 = data.appraisaltype;
                                message.what = 1;
                                // The handler gets the order id and type from the message, not
                                // from the row, so it still works if the row is rebound during the
                                // 1500 ms.
                                handler.sendMessageDelayed(message, 1500);
                            } else {
                                PrefsUtils.putString(CalnoBexApplication.context, servicePhone + "_appraisaltype", data.appraisaltype + "");
                                ChatSessionHelper.startSession(activity, servicePhone, data.appraisaltype + "", null);
                            }
                        } else {
                            // Same steps as the fetched-account branch, but with the account read
                            // from preferences under the order id.
                            PrefsUtils.putString(CalnoBexApplication.context, PrefsUtils.getString(activity, data.orderid, "") + "_appraisaltype", data.appraisaltype + "");
                            ChatSessionHelper.startSession(activity, PrefsUtils.getString(activity, data.orderid, ""), data.appraisaltype + "", null);
                        }
                    } else {
                        activity.startActivity(new Intent(activity, LoginActivity.class));
                    }
                }
            });
        } else {
            // 复用的行可能被鉴定中的线上订单设成0大小，其他状态恢复快递按钮
            ViewGroup.LayoutParams layoutParams = holder.expressButton.getLayoutParams();
            layoutParams.width = activity.getResources().getDimensionPixelSize(R.dimen.x170);
            layoutParams.height = activity.getResources().getDimensionPixelSize(R.dimen.y60);
            holder.expressButton.setLayoutParams(layoutParams);
        }

        // In state 1 there are three cases: type 1001 shows the online contact layout, types 101,
        // 11 and 1 hide both contact layouts and the divider, and any other type shows the regular
        // layout with only "more".
        if (data.state == 1) {
            if (data.appraisaltype == 1001) {
                holder.onlineContactLayout.setVisibility(View.VISIBLE);
                holder.soContactLayout.setVisibility(View.GONE);
                holder.contactButton.setVisibility(View.GONE);
                holder.moreButton.setVisibility(View.GONE);
            } else if (data.appraisaltype != 101 && data.appraisaltype != 11 && data.appraisaltype != 1) {
                holder.onlineContactLayout.setVisibility(View.GONE);
                holder.soContactLayout.setVisibility(View.VISIBLE);
                holder.contactButton.setVisibility(View.GONE);
                holder.moreButton.setVisibility(View.VISIBLE);
            } else {
                holder.onlineContactLayout.setVisibility(View.GONE);
                holder.soContactLayout.setVisibility(View.GONE);
                holder.divider.setVisibility(View.GONE);
            }
            holder.resultImage.setVisibility(View.VISIBLE);
            // An answer of 1 shows the result_really icon; any other value, including 0, shows
            // result_false.
            if (data.answer == 1) {
                holder.resultImage.setImageDrawable(activity.getResources().getDrawable(R.mipmap.result_really));
            } else {
                holder.resultImage.setImageDrawable(activity.getResources().getDrawable(R.mipmap.result_false));
            }
        }

        // State 2 shows "more" in either layout and hides the contact button; the result icon
        // follows the same answer rule as state 1.
        if (data.state == 2) {
            if (data.appraisaltype == 1001) {
                holder.onlineContactLayout.setVisibility(View.VISIBLE);
                holder.soContactLayout.setVisibility(View.GONE);
                holder.moreButton.setVisibility(View.VISIBLE);
                holder.contactButton.setVisibility(View.GONE);
            } else {
                holder.onlineContactLayout.setVisibility(View.GONE);
                holder.soContactLayout.setVisibility(View.VISIBLE);
                holder.moreButton.setVisibility(View.VISIBLE);
                holder.contactButton.setVisibility(View.GONE);
            }
            holder.resultImage.setVisibility(View.VISIBLE);
            if (data.answer == 1) {
                holder.resultImage.setImageDrawable(activity.getResources().getDrawable(R.mipmap.result_really));
            } else {
                holder.resultImage.setImageDrawable(activity.getResources().getDrawable(R.mipmap.result_false));
            }
        }

        // State 4 hides both action layouts and the result, and it also skips the express
        // listeners below, so a reused row keeps its old listener on a hidden button.
        if (data.state == 4) {
            holder.divider.setVisibility(View.GONE);
            holder.onlineContactLayout.setVisibility(View.GONE);
            holder.soContactLayout.setVisibility(View.GONE);
            holder.resultImage.setVisibility(View.GONE);
        } else {
            // No courier records opens the send screen for this order; one or more opens the
            // logistics screen.
            if (data.couriercount == 0) {
                holder.expressButton.setText("");
                holder.expressButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(activity, SendShiwuAndSifaActivity.class);
                        intent.putExtra("getOrderInfo", data);
                        // The layout position is read when the row is clicked, not when it is
                        // bound, so it stays correct after other rows are removed.
                        intent.putExtra("updatePosition", holder.getLayoutPosition());
                        activity.startActivity(intent);
                    }
                });
            } else {
                holder.expressButton.setText("");
                holder.expressButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(activity, WuLiuActivity.class);
                        // isOrder is set to 1 so the logistics screen receives this order in the
                        // "getOrderInfo" extra.
                        intent.putExtra("isOrder", 1);
                        intent.putExtra("getOrderInfo", data);
                        activity.startActivity(intent);
                    }
                });
            }
        }

        // The regular and online complaint buttons both open the complaint screen with only the
        // order id.
        holder.complaintButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, ComplaintActivity.class);
                intent.putExtra("orderId", data.orderid);
                activity.startActivity(intent);
            }
        });

        holder.onlineComplaintButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, ComplaintActivity.class);
                intent.putExtra("orderId", data.orderid);
                activity.startActivity(intent);
            }
        });

        // Starts from a 0x0 size, which is kept when the order already has a review order id; only
        // orders without one get the normal size and a listener.
        ViewGroup.LayoutParams params = holder.reviewButton.getLayoutParams();
        params.width = 0;
        params.height = 0;
        if (TextUtils.isEmpty(data.revieworderid)) {
            params.width = activity.getResources().getDimensionPixelSize(R.dimen.x170);
            params.height = activity.getResources().getDimensionPixelSize(R.dimen.y60);
            holder.reviewButton.setLayoutParams(params);
            holder.reviewButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The age is counted in whole days by integer division, e.g. 7 days 23 hours
                    // gives 7 and is allowed, while 8 days gives 8 and is rejected; a null end
                    // time is also rejected.
                    Long nowTime = Calendar.getInstance().getTimeInMillis();
                    if (data.endtime != null && (nowTime - data.endtime) / (1000 * 60 * 60 * 24) <= 7) {
                        final ReviewDialog reviewDialog = new ReviewDialog(activity);
                        reviewDialog.setClickListener(new ReviewDialog.ReviewClickListener() {
                            @Override
                            public void onClose() {
                                reviewDialog.dismiss();
                            }

                            @Override
                            public void onConfirm() {
                                // Goes to the first tab of the main screen, then sends the
                                // "ReviewCast" broadcast with the order id for whatever receiver
                                // is registered for it.
                                Intent intent = new Intent(activity, MainActivity.class);
                                intent.putExtra("tab", 0);
                                activity.startActivity(intent);
                                Intent reviewIntent = new Intent("ReviewCast");
                                reviewIntent.putExtra("reviewOrderId", data.orderid);
                                activity.sendBroadcast(reviewIntent);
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
            // Applies the 0x0 size. The click listener from an earlier bind is not cleared, but
            // the button takes no space.
            holder.reviewButton.setLayoutParams(params);
        }

        holder.reportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends the whole order object as the "reportInfo" extra.
                Intent intent = new Intent(activity, NewReportActivity.class);
                intent.putExtra("reportInfo", data);
                activity.startActivity(intent);
            }
        });
        holder.moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 删除别的订单后行不重绑，按行现在的位置取订单
                OrderIdentifyAdapter.this.position = holder.getLayoutPosition();
                // location[1] is the button's y position in the window; it is compared with the
                // screen height to decide which way the menu opens.
                int[] location = new int[2];
                holder.moreButton.getLocationInWindow(location);
                int[] screenSize = CommonUtils.getScreenSize(activity);
                morePopup = new MoreMenuPopup(activity, moreClickListener);
                LinearLayout moreLayout = (LinearLayout) morePopup.contentView.findViewById(R.id.ll_more);
                TextView evaluateTextView = (TextView) morePopup.contentView.findViewById(R.id.pop_more_evaluate);
                // The evaluate item is hidden for every type except 1001, and
                // setEvaluateVisibility then hides it for every state except 1.
                if (data.appraisaltype != 1001) {
                    evaluateTextView.setVisibility(View.GONE);
                }
                if (data.state != 1) {
                    morePopup.setEvaluateVisibility(View.GONE);
                }

                // Open the menu upwards when the button sits low on the screen
                double ratio = CommonUtils.divide(location[1], screenSize[1], 2);
                if (ratio > 0.65) {
                    moreLayout.setBackgroundResource(R.mipmap.more02);
                    // The upward offset is y210 without the evaluate item and the larger y290 with
                    // it.
                    if (evaluateTextView.getVisibility() == View.GONE) {
                        morePopup.showAsDropDown(holder.moreButton, 0, -(int) activity.getResources().getDimension(R.dimen.y210));
                    } else {
                        morePopup.showAsDropDown(holder.moreButton, 0, -(int) activity.getResources().getDimension(R.dimen.y290));
                    }
                } else {
                    moreLayout.setBackgroundResource(R.mipmap.more01);
                }
                // Called in both branches; for rows in the upper part of the screen it is the only
                // call and opens the menu directly below the button.
                morePopup.showAsDropDown(holder.moreButton, 0, 0);
            }
        });

        // Same as the regular "more" button, except that the evaluate item is not hidden by
        // appraisal type.
        holder.onlineMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 删除别的订单后行不重绑，按行现在的位置取订单
                OrderIdentifyAdapter.this.position = holder.getLayoutPosition();
                int[] location = new int[2];
                holder.onlineMoreButton.getLocationInWindow(location);
                int[] screenSize = CommonUtils.getScreenSize(activity);
                morePopup = new MoreMenuPopup(activity, moreClickListener);
                LinearLayout moreLayout = (LinearLayout) morePopup.contentView.findViewById(R.id.ll_more);
                TextView evaluateTextView = (TextView) morePopup.contentView.findViewById(R.id.pop_more_evaluate);
                if (data.state != 1) {
                    morePopup.setEvaluateVisibility(View.GONE);
                }

                double ratio = CommonUtils.divide(location[1], screenSize[1], 2);
                if (ratio > 0.65) {
                    moreLayout.setBackgroundResource(R.mipmap.more02);
                    if (evaluateTextView.getVisibility() == View.GONE) {
                        morePopup.showAsDropDown(holder.onlineMoreButton, 0, -(int) activity.getResources().getDimension(R.dimen.y210));
                    } else {
                        morePopup.showAsDropDown(holder.onlineMoreButton, 0, -(int) activity.getResources().getDimension(R.dimen.y290));
                    }
                } else {
                    moreLayout.setBackgroundResource(R.mipmap.more01);
                }
                // As above, this is the only call that shows the menu when the button sits in the
                // upper part of the screen.
                morePopup.showAsDropDown(holder.onlineMoreButton, 0, 0);
            }
        });

        holder.infoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The order detail screen gets the order as a Serializable in the bundle plus a
                // fixed state extra of 1; users who are not logged in go to the login screen.
                if (OwnActivity.isLoggedIn()) {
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
    }

    /**
     * Reads the shared list, so deleteOrder must remove the order from it before notifying the
     * adapter.
     */
    @Override
    public int getItemCount() {
        return orders.size();
    }

    /**
     * The order id is read when the request is built, but the removal later uses the same index
     * once the response arrives.
     */
    private void deleteOrder(final int position) {
        String token = PrefsUtils.getString(activity, "token", "");
        // A TreeMap passes the token and orderId to postWithSign in sorted key order.
        Map<String, String> params = new TreeMap<>();
        params.put("token", token);
        params.put("orderId", orders.get(position).orderid);
        RequestFactory.postWithSign(activity, "https://javasc.appraisal.example/app-web/app/order/deleteIspayOrderInfo", params)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        if (response.code() == 200 && !TextUtils.isEmpty(response.body())) {
                            Getcode getcode = GsonUtils.fromJson(response.body(), Getcode.class);
                            // Success requires HTTP 200, a non-empty body and a state that parses
                            // to 0; a non-numeric state makes parseInt throw inside the callback.
                            if (!TextUtils.isEmpty(getcode.state) && Integer.parseInt(getcode.state) == 0) {
                                ToastUtils.showToast(activity, "");
                                // Removes from the list first, then notifies, so the item count
                                // matches the animation; the menu is closed only on success.
                                orders.remove(position);
                                notifyItemRemoved(position);
                                morePopup.dismiss();
                            } else {
                                // When the server rejects the delete, its own message is shown and
                                // the list stays unchanged.
                                ToastUtils.showToast(CalnoBexApplication.context, getcode.msg);
                            }
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        ToastUtils.showToast(CalnoBexApplication.context, CommonUtils.getErrorMessage());
                    }
                });
    }

    /**
     * Looks up every row view once per holder so that binding only sets values.
     */
    class OrderViewHolder extends RecyclerView.ViewHolder {
        ImageView orderImage, resultImage, onlineGoodsImage;
        TextView orderType, orderState, orderName, orderId, onlineOrderId, timeShow, money, total, contactInfo
                , moreButton, contactButton, expressButton, complaintButton, reportButton, onlineMoreButton, reviewButton, onlineComplaintButton,
                onlineBrand, onlineCategory;
        /**
         * shiwuSifaLayout and shiwuSifaContainer are found by the same id, so they are one view;
         * contactInfo and contactButton also share one id.
         */
        RelativeLayout shiwuSifaLayout, shiwuSifaContainer, onlineLayout, soContactLayout, onlineContactLayout, infoLayout;
        View divider;

        public OrderViewHolder(View itemView) {
            super(itemView);
            orderImage = itemView.findViewById(R.id.iv_order_img);
            resultImage = itemView.findViewById(R.id.iv_result);
            orderType = itemView.findViewById(R.id.tv_order_type);
            orderState = itemView.findViewById(R.id.tv_order_state);
            orderName = itemView.findViewById(R.id.tv_order_name);
            orderId = itemView.findViewById(R.id.tv_order_id);
            onlineOrderId = itemView.findViewById(R.id.tv_order_online_Id);
            timeShow = itemView.findViewById(R.id.tv_order_timeshow);
            money = itemView.findViewById(R.id.tv_order_money);
            total = itemView.findViewById(R.id.tv_total);
            contactInfo = itemView.findViewById(R.id.tv_order_contact);
            shiwuSifaLayout = itemView.findViewById(R.id.rl_shiwuandsifa);
            divider = itemView.findViewById(R.id.divider2);
            shiwuSifaContainer = itemView.findViewById(R.id.rl_shiwuandsifa);
            onlineLayout = itemView.findViewById(R.id.rl_online);
            onlineGoodsImage = itemView.findViewById(R.id.iv_order_online_goodsImg);
            onlineBrand = itemView.findViewById(R.id.tv_order_online_brand);
            onlineCategory = itemView.findViewById(R.id.tv_order_online_category);
            soContactLayout = itemView.findViewById(R.id.rl_so_contact);
            moreButton = itemView.findViewById(R.id.tv_order_more);
            contactButton = itemView.findViewById(R.id.tv_order_contact);
            expressButton = itemView.findViewById(R.id.tv_order_express);
            complaintButton = itemView.findViewById(R.id.tv_order_complaint);
            onlineContactLayout = itemView.findViewById(R.id.rl_online_contact);
            onlineMoreButton = itemView.findViewById(R.id.tv_order_online_more);
            reportButton = itemView.findViewById(R.id.tv_order_report);
            reviewButton = itemView.findViewById(R.id.tv_order_review);
            onlineComplaintButton = itemView.findViewById(R.id.tv_order_online_complaint);
            infoLayout = itemView.findViewById(R.id.rl_infoshow);
        }
    }

    /**
     * Handles the items of the "more" menu, using the adapter's position field set by whichever
     * "more" button was tapped last.
     */
    private View.OnClickListener moreClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.pop_more_evaluate:
                    Intent intent = new Intent(activity, SendCommentActivity.class);
                    // The comment screen gets both the order and its index, so the matching row
                    // can be found when it returns.
                    intent.putExtra("getOrderInfo", orders.get(position));
                    intent.putExtra("evaluatePosition", position);
                    activity.startActivity(intent);
                    morePopup.dismiss();
                    break;
                // Leaves the menu open; deleteOrder closes it only after the server confirms the
                // delete.
                case R.id.pop_more_delete:
                    deleteOrder(position);
                    break;
                case R.id.pop_more_share:
                    // The title text depends on whether the type is 1001 and on whether answer is
                    // 1.
                    if (orders.get(position).appraisaltype != 1001) {
                        if (orders.get(position).answer == 1) {
                            shareText = "我在鉴宝堂鉴定的宝贝是正品，快来看看你的吧";
                        } else {
                            shareText = "我在鉴宝堂鉴定的宝贝是仿品，快来看看你的吧";
                        }
                    } else {
                        if (orders.get(position).answer == 1) {
                            shareText = "我在鉴宝堂鉴定的宝贝的图片初审结论是正品";
                        } else {
                            shareText = "我在鉴宝堂鉴定的宝贝的图片初审结论是仿品";
                        }
                    }
                    // With no picture, shareImageUrl keeps the value from an earlier share, or
                    // stays empty and blocks sharing.
                    if (!TextUtils.isEmpty(orders.get(position).orderpic)) {
                        if (orders.get(position).orderpic.contains("http")) {
                            shareImageUrl = orders.get(position).orderpic;
                        } else {
                            shareImageUrl = "" + orders.get(position).orderpic;
                        }
                    }
                    // The share popup is anchored to a view from its own content and placed at the
                    // bottom centre of the window.
                    sharePopup = new SharePopupWindow(activity, shareClickListener);
                    sharePopup.showAtLocation((View) sharePopup.contentView.findViewById(R.id.rl_share), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    morePopup.dismiss();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Builds one web link for the order at position and sends it to the chosen platform; the
     * loading dialog is shown first and closed by ShareListener or by the branches that never
     * start a share.
     */
    private View.OnClickListener shareClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Checks the fields here, before any platform is called, so an empty title or
            // thumbnail never reaches the share SDK.
            if (TextUtils.isEmpty(shareImageUrl) || TextUtils.isEmpty(shareText)) {
                ToastUtils.showToast(activity, "分享内容不能为空!");
                return;
            }
            loadingDialog.show();
            shareListener = new ShareListener();
            UMImage thumb = new UMImage(activity, shareImageUrl);
            // The link carries only the order id; the title, thumbnail and fixed description are
            // attached to it below.
            UMWeb web = new UMWeb("https://cx.appraisal.example/h5/details-module/identification.html?orderId=" + orders.get(position).orderid);
            web.setTitle(shareText);
            web.setThumb(thumb);
            web.setDescription("鉴宝堂鉴定APP，一分钟辨别真伪。专家一对一在线鉴定，快速又准确。");

            switch (view.getId()) {
                case R.id.ll_weixin:
                    // The two WeChat targets first check that WeChat is installed; without it no
                    // share starts, so the loading dialog is dismissed here.
                    if (CommonUtils.isWeChatInstalled(activity)) {
                        new ShareAction(activity).setPlatform(SHARE_MEDIA.WEIXIN)
                                .setCallback(shareListener)
                                .withMedia(web)
                                .share();
                    } else {
                        ToastUtils.showToast(activity, "");
                        loadingDialog.dismiss();
                    }
                    sharePopup.dismiss();
                    break;
                case R.id.ll_friends:
                    if (CommonUtils.isWeChatInstalled(activity)) {
                        new ShareAction(activity).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                                .setCallback(shareListener)
                                .withMedia(web)
                                .share();
                    } else {
                        ToastUtils.showToast(activity, "");
                        loadingDialog.dismiss();
                    }
                    sharePopup.dismiss();
                    break;
                case R.id.ll_sina:
                    // Weibo, Qzone and QQ are shared without an install check.
                    new ShareAction(activity).setPlatform(SHARE_MEDIA.SINA).setCallback(shareListener)
                            .withMedia(web)
                            .share();
                    sharePopup.dismiss();
                    break;
                case R.id.ll_qzone:
                    new ShareAction(activity).setPlatform(SHARE_MEDIA.QZONE).setCallback(shareListener)
                            .withMedia(web)
                            .share();
                    sharePopup.dismiss();
                    break;
                case R.id.ll_qq:
                    new ShareAction(activity).setPlatform(SHARE_MEDIA.QQ).setCallback(shareListener)
                            .withMedia(web)
                            .share();
                    sharePopup.dismiss();
                    break;
                // The exit button only closes the share popup and the dialog.
                case R.id.btn_popup_exit:
                    sharePopup.dismiss();
                    loadingDialog.dismiss();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Receives the SDK's share callbacks, shows a message for the platform and dismisses the
     * loading dialog.
     */
    class ShareListener implements UMShareListener {
        @Override
        public void onStart(SHARE_MEDIA platform) {
            loadingDialog.dismiss();

        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            // Picks the toast text by platform; a platform with no branch here gets no message.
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
            // Dismisses the share popup again, although every platform branch above already
            // dismissed it before sharing.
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
}
