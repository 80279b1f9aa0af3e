/*
 * Shows the charge record screen as two tabs, income and expense, by handing the title, tab labels
 * and one fragment per tab to the shared DreamRecordActivity.initTabs helper.
 */
package com.calnobex.admin.sheyipaiapp.ui.dream.dream_ui;

import android.support.v4.app.Fragment;

import com.calnobex.admin.sheyipaiapp.base.BaseActivity;
import com.calnobex.admin.sheyipaiapp.ui.dream.fragment_dream.ExpendRecordFrament;
import com.calnobex.admin.sheyipaiapp.ui.dream.fragment_dream.IncomeRecordFrament;

/**
 * 充值记录：收入、支出两个tab
 */
public class dm_ChargeRecordActivity extends BaseActivity {

    @Override
    protected void initView() {
        // Labels and fragments pair up by index, so both arrays must keep the same length and
        // order.
        DreamRecordActivity.initTabs(this, "充值记录", new String[]{"收入", "支出"},
                new Fragment[]{new IncomeRecordFrament(), new ExpendRecordFrament()});
    }
}
