/*
 * Shows one order passed in by the caller, fills the text and image views from it, and offers a
 * contact button for chatting with the service side. Every field is read from the Intent extras in
 * initData, and none are fetched from the network. Tapping contact either opens login or starts a
 * chat.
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
import com.calnobex.admin.sheyipaiapp.ui.message.session.ChatLauncher;
import com.calnobex.admin.sheyipaiapp.ui.own.LoginActivity;
import com.calnobex.admin.sheyipaiapp.ui.own.OwnActivity;
import com.calnobex.admin.sheyipaiapp.utils.DisplayUtils;
import com.calnobex.admin.sheyipaiapp.utils.SpUtils;
import com.umeng.analytics.MobclickAgent;

public class OrderDetailActivity2 extends BaseActivity {

    private LinearLayout titleBackLayout;
    private TextView titleText,
            phoneText,
            stateText,
            remarkText,
            contactText,
            typeText1,
            typeText2,
            nameText,
            timeText,
            timeText2,
            moneyText,
            orderIdText,
            payTypeText;
    private ImageView orderImage;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_orderdetail2);

        titleBackLayout = findViewById(R.id.ll_title_back);

        titleText = findViewById(R.id.tv_title_name);
        titleText.setText("订单详情");

        phoneText = findViewById(R.id.tv_orderdetail_phone);
        stateText = findViewById(R.id.tv_orderdetail_state);
        remarkText = findViewById(R.id.tv_orderdetail_remark);
        typeText1 = findViewById(R.id.tv_orderDetail_type1);
        typeText2 = findViewById(R.id.tv_orderDetail_type2);
        nameText = findViewById(R.id.tv_orderDetail_name);
        orderImage = findViewById(R.id.iv_orderDetail_img);
        timeText = findViewById(R.id.tv_orderDetail_time);
        timeText2 = findViewById(R.id.tv_orderDetail_time2);
        moneyText = findViewById(R.id.tv_orderDetail_money);
        orderIdText = findViewById(R.id.tv_orderDetail_orderid);
        payTypeText = findViewById(R.id.tv_orderDetail_paytype);
        contactText = findViewById(R.id.tv_orderDetail_contact);
    }

    @Override
    protected void initData() {
        titleBackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The caller must put a GetOrderInfo.Data under "orderDetail". The fields are read
        // straight away, so a missing extra leaves order null and the screen cannot be filled. The
        // variable is final because the contact listener captures it.
        final GetOrderInfo.Data order = (GetOrderInfo.Data) getIntent().getSerializableExtra("orderDetail");

        // Defaults to -1 when absent. Only an explicit 1 hides the contact button, and any other
        // value, including a missing extra, shows it.
        int state = getIntent().getIntExtra("state", -1);
        if (1 == state) {
            contactText.setVisibility(View.GONE);
        } else {
            contactText.setVisibility(View.VISIBLE);
        }

        DisplayUtils.loadImage(order.orderpic, orderImage);
        phoneText.setText(order.phone);
        stateText.setText(DisplayUtils.getStateText(order.state));
        // An empty or null remark is shown as a fixed placeholder text.
        remarkText.setText(TextUtils.isEmpty(order.remark) ? "无" : order.remark);
        // The appraisal type and the creation time each appear in two places on the layout, so
        // each is written twice.
        typeText1.setText(DisplayUtils.getAppraisalTypeText(order.appraisaltype));
        typeText2.setText(DisplayUtils.getAppraisalTypeText(order.appraisaltype));
        nameText.setText(order.ordername);
        timeText.setText(DisplayUtils.formatTime(order.createtime));
        timeText2.setText(DisplayUtils.formatTime(order.createtime));
        // Appending "" turns the numeric price into its plain string form, for example 128.0
        // becomes "128.0".
        moneyText.setText(order.totalprice + "");
        orderIdText.setText(order.orderid);
        // Only paytype 1 and 2 have labels. Any other value leaves the layout's default text in
        // place.
        if (1 == order.paytype) {
            payTypeText.setText("微信支付");
        } else if (2 == order.paytype) {
            payTypeText.setText("支付宝支付");
        }

        // Chat target, in order: an account stored in SpUtils under the order id, then
        // PaySuccessActivity.fetchServicePhone for the order, then the default service phone written
        // by IdentifyActivity.initData. Logged-out users go to login instead.
        contactText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (OwnActivity.isLoggedIn()) {
                    // The order id is used as the SpUtils key. An empty stored value counts as
                    // "none", which falls through to the lookup by order.
                    if (TextUtils.isEmpty(SpUtils.getString(OrderDetailActivity2.this, order.orderid, ""))) {
                        String servicePhone = PaySuccessActivity.fetchServicePhone(order.orderid);
                        if (TextUtils.isEmpty(servicePhone)) {
                            ChatLauncher.startChat(
                                    OrderDetailActivity2.this,
                                    SpUtils.getString(OrderDetailActivity2.this, "DefaultAppraisalServicePhone", ""));
                        } else {
                            ChatLauncher.startChat(OrderDetailActivity2.this, servicePhone);
                        }
                    } else {
                        ChatLauncher.startChat(OrderDetailActivity2.this, SpUtils.getString(OrderDetailActivity2.this, order.orderid, ""));
                    }
                } else {
                    startActivity(new Intent(OrderDetailActivity2.this, LoginActivity.class));
                }
            }
        });
    }

    /**
     * Each Umeng onPause call is paired with the onResume call below, so the time spent on this
     * screen is tracked.
     */
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

}
