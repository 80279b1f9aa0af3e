/*
 * Opens the appraiser entry information page in TeamActivity's web screen, putting the title and
 * URL extras on the intent before TeamActivity's onCreate runs.
 */
package com.calnobex.admin.sheyipaiapp.ui.identify;

import android.os.Bundle;

/**
 * 鉴定师入驻信息：用TeamActivity的网页界面打开入驻说明页
 */
public class EntryInfoActivity extends TeamActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("title", "入驻信息").putExtra("url", "https://h5.example/h5/works/appraiser_entry.html");
        super.onCreate(savedInstanceState);
    }
}
