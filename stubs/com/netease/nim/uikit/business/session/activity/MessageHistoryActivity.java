// Stand-in for the NetEase IM UIKit's message history screen (com.netease.nim.uikit.business.session.activity.MessageHistoryActivity):
// lists the local MessageStore for the "account" extra.
package com.netease.nim.uikit.business.session.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.netease.nim.uikit.business.session.MessageStore;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

public class MessageHistoryActivity extends Activity {
    /**
     * sessionType is ignored and not put into the intent. The UIKit screen takes it to tell the
     * kind of session it shows.
     */
    public static void start(Context context, String account, SessionTypeEnum sessionType) {
        Intent intent = new Intent(context, MessageHistoryActivity.class);
        intent.putExtra(P2PMessageActivity.EXTRA_ACCOUNT, account);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1,
                MessageStore.load(this, getIntent().getStringExtra(P2PMessageActivity.EXTRA_ACCOUNT))));
        setContentView(list);
    }
}
