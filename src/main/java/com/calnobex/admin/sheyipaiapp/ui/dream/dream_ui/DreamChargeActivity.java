/*
 * Lets the user pick a top-up amount, either from three preset buttons or by typing it, and then
 * passes it on to DreamPayActivity2. The field amount holds the current choice. initData seeds it
 * from the first preset, each preset click or edit-text change overwrites it, and startPay reads
 * it when the pay button is clicked. To show the selection, every input is reset to the gray
 * background and the chosen one is painted red, while showMoneyText echoes the amount with ".00"
 * appended. A receiver registered in initData and unregistered in onDestroy closes this screen
 * when Dm_ChargeSuccessActivity broadcasts chargeSuccessAction.
 */
package com.calnobex.admin.sheyipaiapp.ui.dream.dream_ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calnobex.admin.sheyipaiapp.R;
import com.calnobex.admin.sheyipaiapp.base.BaseActivity;
import com.calnobex.admin.sheyipaiapp.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;

public class DreamChargeActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout backLayout;
    private TextView titleText, money1Text, money2Text, money3Text, nowPayText;
    private EditText amountEdit;
    private TextView showMoneyText;
    /**
     * The text of the last clicked preset or the trimmed edit text, whichever changed last.
     * Clearing the edit text makes it empty, which startPay treats as no choice.
     */
    private String amount;


    /**
     * Does nothing when no amount is set. Amounts below 1000 open the pay screen, and 1000 or more
     * only show a toast: "999" passes, while "1000" and "1500" do not.
     */
    private void startPay() {
        if (TextUtils.isEmpty(amount)) return; //未选也未填金额
        if (Double.parseDouble(amount) < 1000) {
            //直接进入充值
            Intent intent = new Intent(DreamChargeActivity.this, DreamPayActivity2.class);
            // The amount is forwarded as the original string, so "50" arrives as "50" and not as
            // the parsed 50.0.
            intent.putExtra("amount", amount);
            startActivity(intent);
        } else {
            ToastUtils.showToast(DreamChargeActivity.this, "");
        }
    }

    /**
     * All four inputs are set to gray here, including the edit text, so that exactly one looks
     * selected once the caller paints its own choice red.
     */
    private void resetMoneyBackground() {
        money1Text.setBackgroundDrawable(getResources().getDrawable(R.drawable.round_white_gray));
        money2Text.setBackgroundDrawable(getResources().getDrawable(R.drawable.round_white_gray));
        money3Text.setBackgroundDrawable(getResources().getDrawable(R.drawable.round_white_gray));
        amountEdit.setBackgroundDrawable(getResources().getDrawable(R.drawable.round_white_gray));
    }

    @Override
    protected void initView() {
        setContentView(R.layout.dream_activity_charge);

        titleText = (TextView) findViewById(R.id.tv_title_name);
        titleText.setText("");
        backLayout = (LinearLayout) findViewById(R.id.ll_title_back);
        money1Text = (TextView) findViewById(R.id.tv_money1);
        money2Text = (TextView) findViewById(R.id.tv_money2);
        money3Text = (TextView) findViewById(R.id.tv_money3);
        amountEdit = (EditText) findViewById(R.id.et_money);
        showMoneyText = (TextView) findViewById(R.id.tv_charge_showMoney);
        nowPayText = (TextView) findViewById(R.id.tv_charge_nowPay);

        backLayout.setOnClickListener(this);
        nowPayText.setOnClickListener(this);
        money1Text.setOnClickListener(this);
        money2Text.setOnClickListener(this);
        money3Text.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        registerSuccessReceiver();

        // Seeding from the first preset lets the pay button work before the user touches anything.
        amount = money1Text.getText().toString();

        // Any edit, clearing included, makes the edit text the selected input and replaces amount.
        amountEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                resetMoneyBackground();
                amountEdit.setBackgroundDrawable(getResources().getDrawable(R.drawable.round_white_red));
                // Typing "200" shows "200.00". The displayed text is not trimmed, while amount is.
                showMoneyText.setText(s.toString() + ".00");
                // Clicking a preset later does not clear this text; it only overwrites amount
                // until the next edit.
                amount = s.toString().trim();
            }
        });

    }

    /**
     * The action check repeats the filter set in registerSuccessReceiver, so only
     * chargeSuccessAction closes the screen.
     */
    private BroadcastReceiver successReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Dm_ChargeSuccessActivity.chargeSuccessAction)) {
                finish();
            }
        }
    };

    /**
     * Called from initData and balanced by unregisterReceiver in onDestroy; the two must stay
     * paired.
     */
    public void registerSuccessReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Dm_ChargeSuccessActivity.chargeSuccessAction);
        registerReceiver(successReceiver, filter);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_title_back:
                finish();
                break;
            // The three preset cases differ only in which view they read; the preset's own text
            // becomes both amount and the ".00" display.
            case R.id.tv_money1:
                resetMoneyBackground();
                money1Text.setBackgroundDrawable(getResources().getDrawable(R.drawable.round_white_red));
                amount = money1Text.getText().toString();
                showMoneyText.setText(money1Text.getText().toString() + ".00");
                break;
            case R.id.tv_money2:
                resetMoneyBackground();
                money2Text.setBackgroundDrawable(getResources().getDrawable(R.drawable.round_white_red));
                amount = money2Text.getText().toString();
                showMoneyText.setText(money2Text.getText().toString() + ".00");
                break;
            case R.id.tv_money3:
                resetMoneyBackground();
                money3Text.setBackgroundDrawable(getResources().getDrawable(R.drawable.round_white_red));
                amount = money3Text.getText().toString();
                showMoneyText.setText(money3Text.getText().toString() + ".00");
                break;
            case R.id.tv_charge_nowPay:
                startPay();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // An activity destroyed while its receiver is still registered leaks that receiver, so
        // this call is needed for the one made in initData.
        unregisterReceiver(successReceiver);
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Umeng session tracking, paired with onResume below.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

}
