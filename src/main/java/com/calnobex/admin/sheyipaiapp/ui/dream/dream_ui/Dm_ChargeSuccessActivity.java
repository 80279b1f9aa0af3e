/*
 * Shows the result screen after a top-up. initView binds the title bar, amount and tip views and
 * hides the back button. initData fills in the amount from the "amount" extra and then takes one
 * of two branches: when the screen is reached from sign-in, the tip layout is hidden; otherwise a
 * dialog prompting the user to set a pay password may appear once. The title function button
 * broadcasts chargeSuccessAction and closes the screen, and DreamChargeActivity finishes itself
 * when that broadcast arrives.
 */
package com.calnobex.admin.sheyipaiapp.ui.dream.dream_ui;

import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calnobex.admin.sheyipaiapp.R;
import com.calnobex.admin.sheyipaiapp.base.BaseActivity;
import com.calnobex.admin.sheyipaiapp.ui.dream.dream_ui.pig.DreamSignInActivity;
import com.calnobex.admin.sheyipaiapp.utils.SpUtils;
import com.calnobex.admin.sheyipaiapp.widgets.ConfirmDialog2;
import com.umeng.analytics.MobclickAgent;

public class Dm_ChargeSuccessActivity extends BaseActivity implements View.OnClickListener {
    private TextView titleName, functionText, amountText, tipText;
    private LinearLayout backLayout, tipLayout;
    private ConfirmDialog2 dialog;

    /**
     * Read once in initData. It decides both whether the tip layout is hidden and whether onClick
     * opens DreamSignInActivity before closing.
     */
    private boolean fromSignIn;

    /**
     * DreamChargeActivity registers a receiver for this exact action string, so changing it here
     * breaks that screen's automatic close.
     */
    public static String chargeSuccessAction = "ChargeSuccess";
    /**
     * Value of the "password" extra, or -1 when the extra is absent; only the value 0 lets the
     * pay-password dialog appear.
     */
    private int payPassState;

    @Override
    protected void initView() {
        setContentView(R.layout.dream_activity_chargesuccess);
        titleName = (TextView) findViewById(R.id.tv_title_name);
        titleName.setText("");
        backLayout = (LinearLayout) findViewById(R.id.ll_title_back);
        functionText = (TextView) findViewById(R.id.tv_title_function2);
        functionText.setText("");
        tipText = (TextView) findViewById(R.id.tv_success_tip);
        tipLayout = (LinearLayout) findViewById(R.id.ll_tip);
        amountText = (TextView) findViewById(R.id.tv_amount);
        // Hiding the title-bar back button leaves the function button as the on-screen exit, and
        // that path is the one that sends the broadcast.
        backLayout.setVisibility(View.GONE);

        functionText.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        amountText.setText(getIntent().getStringExtra("amount"));
        payPassState = getIntent().getIntExtra("password", -1);
        fromSignIn = getIntent().getBooleanExtra("", false);

        if (fromSignIn) {  //从签到跳过来的
            tipText.setText("");
            tipText.setGravity(Gravity.CENTER);
            tipLayout.setVisibility(View.GONE);
        } else {
            // The preference defaults to true, so the first arrival with payPassState 0 shows the
            // dialog; both buttons then store false, and later arrivals skip it.
            if (payPassState == 0 && SpUtils.getBoolean(Dm_ChargeSuccessActivity.this, "isFirstShowDialog", true)) {
                //创建对话框
                dialog = new ConfirmDialog2(Dm_ChargeSuccessActivity.this, true);
                dialog.setMessage(""); //设置对话框标题中的内容
                dialog.setButtonAndContent("", ""); //设置对话框点击按钮文字和对话框内容
                dialog.setTitle(""); //设置对话框标题
                dialog.setConfirmListener(new ConfirmDialog2.ConfirmListener() { //设置对话框监听
                            @Override
                            public void onLeftClick() {
                                //点击左边按钮的动作
                                dialog.dismiss();
                                // The left button only records that the prompt was seen; the user
                                // stays on this screen.
                                SpUtils.putBoolean(Dm_ChargeSuccessActivity.this, "isFirstShowDialog", false);
                            }

                            @Override
                            public void onRightClick() {
                                //点击右边按钮之后的动作
                                SpUtils.putBoolean(Dm_ChargeSuccessActivity.this, "isFirstShowDialog", false);
                                // Opens SetPayPassActivity and finishes without sending
                                // chargeSuccessAction, so on this path the charge screen behind is
                                // not closed by the broadcast.
                                startActivity(new Intent(Dm_ChargeSuccessActivity.this, SetPayPassActivity.class));
                                dialog.dismiss();
                                finish();
                            }
                        });
                dialog.show();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_title_function2:
                if (fromSignIn) {
                    // A user who came from sign-in is returned to DreamSignInActivity before this
                    // screen closes.
                    startActivity(new Intent(Dm_ChargeSuccessActivity.this, DreamSignInActivity.class));
                }
                // Sent on both paths so that DreamChargeActivity, if it is still open, finishes
                // along with this screen.
                sendBroadcast(new Intent(chargeSuccessAction));
                finish();
                break;
        }

    }


    @Override
    protected void onPause() {
        super.onPause();
        // Umeng session tracking needs onPause and onResume to be paired in every activity that
        // reports.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

}
