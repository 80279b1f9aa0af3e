/*
 * Shows a single order from a GetOrderInfo.Data passed as "orderDetail". Separate "state" and
 * "answer" int extras decide whether the contact button and the result stamp appear. Fields are
 * filled only when the order is present, while the back button works either way. The contact
 * button opens a chat with a service phone chosen in this order: a value stored in preferences
 * under the order id, then PaySuccessActivity.fetchServicePhone, then
 * DefaultAppraisalServicePhone. Users who are not logged in are sent to LoginActivity instead.
 */
package com.calnobex.admin.sheyipaiapp.ui.identify;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calnobex.admin.sheyipaiapp.R;
import com.calnobex.admin.sheyipaiapp.base.BaseActivity;
import com.calnobex.admin.sheyipaiapp.bean.GetOrderInfo;
import com.calnobex.admin.sheyipaiapp.ui.message.session.ChatSessionHelper;
import com.calnobex.admin.sheyipaiapp.ui.own.LoginActivity;
import com.calnobex.admin.sheyipaiapp.ui.own.OwnActivity;
import com.calnobex.admin.sheyipaiapp.utils.CommonUtils;
import com.calnobex.admin.sheyipaiapp.utils.PrefsUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * 订单详情页
 *
 */
public class OrderDetailActivity extends BaseActivity {

    private ImageView productImage;
    private TextView phoneText;
    private TextView stateText;
    private TextView remarkText;
    private TextView typeText1;
    private TextView typeText2;
    private TextView nameText;
    private TextView timeText;
    private TextView timeText2;
    private TextView moneyText;
    private TextView orderIdText;
    private TextView payTypeText;
    private TextView contactText;

    private ImageView resultImage;

    private LinearLayout backLayout;
    private TextView titleText;
    @Override
    protected void initView() {
        setContentView(R.layout.activity_orderdetail);

        backLayout = (LinearLayout) findViewById(R.id.ll_title_back);
        titleText = (TextView) findViewById(R.id.tv_title_name);
        titleText.setText("");
        phoneText = (TextView) findViewById(R.id.tv_orderdetail_phone);
        stateText = (TextView) findViewById(R.id.tv_orderdetail_state);
        remarkText = (TextView) findViewById(R.id.tv_orderdetail_remark);
        typeText1 = (TextView) findViewById(R.id.tv_orderDetail_type1);
        typeText2 = (TextView) findViewById(R.id.tv_orderDetail_type2);
        nameText = (TextView) findViewById(R.id.tv_orderDetail_name);
        productImage = (ImageView) findViewById(R.id.iv_orderDetail_img);
        timeText = (TextView) findViewById(R.id.tv_orderDetail_time);
        timeText2 = (TextView) findViewById(R.id.tv_orderDetail_time2);
        moneyText = (TextView) findViewById(R.id.tv_orderDetail_money);
        orderIdText = (TextView) findViewById(R.id.tv_orderDetail_orderid);
        payTypeText = (TextView) findViewById(R.id.tv_orderDetail_paytype);
        contactText = (TextView) findViewById(R.id.tv_orderDetail_contact);

        resultImage = (ImageView) findViewById(R.id.iv_result);
    }

    @Override
    protected void initData() {

        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        final GetOrderInfo.Data orderDetail = (GetOrderInfo.Data) getIntent().getSerializableExtra("orderDetail");
        // Both extras default to -1 when absent. For state that leaves the contact button visible;
        // for answer it hides the result image.
        int state = getIntent().getIntExtra("state", -1);
        int answer = getIntent().getIntExtra("answer", -1);

        // The intent's state extra decides this, not orderDetail.state: only a value of 1 hides
        // the contact button.
        if(1 == state)
            contactText.setVisibility(View.GONE);
        else
            contactText.setVisibility(View.VISIBLE);


        // Without an order extra, every view keeps its layout defaults and the contact button gets
        // no listener.
        if (orderDetail != null) {

            if (!TextUtils.isEmpty(orderDetail.orderpic)) {
                if (orderDetail.orderpic.contains("http")) {
                    CommonUtils.loadImage(orderDetail.orderpic, productImage);
                } else {
                    CommonUtils.loadImage("" + orderDetail.orderpic, productImage);
                }
            }

            phoneText.setText(orderDetail.phone);
            stateText.setText(CommonUtils.getStateName(orderDetail.state));
            remarkText.setText(TextUtils.isEmpty(orderDetail.remark) ? "" : orderDetail.remark);
            // Both type views show the same appraisal type name, and both time views below show
            // the same formatted createtime.
            typeText1.setText(CommonUtils.getAppraisalTypeName(orderDetail.appraisaltype));
            typeText2.setText(CommonUtils.getAppraisalTypeName(orderDetail.appraisaltype));
            nameText.setText(orderDetail.ordername);
            timeText.setText(CommonUtils.formatTime(orderDetail.createtime));
            timeText2.setText(CommonUtils.formatTime(orderDetail.createtime));
            moneyText.setText("" + orderDetail.totalprice);
            orderIdText.setText(orderDetail.orderid);
            // Only paytype 1 and 2 set the text; any other value leaves whatever the layout holds.
            if(1 == orderDetail.paytype)
                payTypeText.setText("");
            else if(2 == orderDetail.paytype)
                payTypeText.setText("");

            // The stamp is shown only when the answer extra is 1. orderDetail.answer then picks
            // the image: 1 gives result_really, 0 gives result_false, and any other value keeps
            // the layout's image while still visible.
            if (answer == 1) {
                resultImage.setVisibility(View.VISIBLE);

                if(orderDetail.answer==1) {
                    resultImage.setImageDrawable(getResources().getDrawable(R.mipmap.result_really));
                } else if(orderDetail.answer==0) {
                    resultImage.setImageDrawable(getResources().getDrawable(R.mipmap.result_false));
                }

            } else {
                resultImage.setVisibility(View.GONE);
            }

            contactText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (OwnActivity.isLoggedIn()) {
                        // A non-empty phone stored under the order id wins. For example, if
                        // preferences map this orderid to phone X, the chat opens with X and
                        // fetchServicePhone is never called.
                        if (TextUtils.isEmpty(PrefsUtils.getString(OrderDetailActivity.this, orderDetail.orderid, ""))) {
                            // Used only when nothing is stored under the order id. A non-empty
                            // result opens the chat; an empty one falls back to the
                            // DefaultAppraisalServicePhone preference.
                            String servicePhone = PaySuccessActivity.fetchServicePhone(orderDetail.orderid);
                            if (TextUtils.isEmpty(servicePhone)) {
                                ChatSessionHelper.startSession(OrderDetailActivity.this, PrefsUtils.getString(OrderDetailActivity.this, "DefaultAppraisalServicePhone", ""));
                            } else {
                                ChatSessionHelper.startSession(OrderDetailActivity.this, servicePhone);
                            }
                        } else {
                            ChatSessionHelper.startSession(OrderDetailActivity.this, PrefsUtils.getString(OrderDetailActivity.this, orderDetail.orderid, ""));
                        }
                    } else {
                        // Not logged in, so the login screen opens and no chat is started.
                        startActivity(new Intent(OrderDetailActivity.this, LoginActivity.class));
                    }
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Paired with MobclickAgent.onPause below, as Umeng needs for its page and session
        // statistics.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();

        MobclickAgent.onPause(this);
    }
}
