/*
 * Activity whose initView sets no layout and does nothing, so it adds nothing to BaseActivity.
 */
package com.calnobex.admin.sheyipaiapp.ui.dream.dream_ui;

import com.calnobex.admin.sheyipaiapp.base.BaseActivity;

public class Dm_AddressActivity extends BaseActivity {


    @Override
    protected void initView() {
    }
}
