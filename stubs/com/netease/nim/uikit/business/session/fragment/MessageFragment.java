// Stand-in for the NetEase IM UIKit's chat fragment (com.netease.nim.uikit.business.session.fragment.MessageFragment):
// the messages with the "account" argument from the local MessageStore, an input box and a send button.
package com.netease.nim.uikit.business.session.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.netease.nim.uikit.business.session.MessageStore;
import com.netease.nim.uikit.business.session.activity.P2PMessageActivity;

/**
 * Lists the account's MessageStore entries as plain text rows and appends each trimmed, non-empty
 * input through MessageStore.add, unlike the UIKit fragment, which sends through the IM SDK; the
 * container id is only stored.
 */
public class MessageFragment extends Fragment {
    private int containerId;

    /** 放入的容器 id */
    public void setContainerId(int containerId) {
        this.containerId = containerId;
    }

    public int getContainerId() {
        return containerId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final Context context = getActivity();
        final String account = getArguments().getString(P2PMessageActivity.EXTRA_ACCOUNT);
        final ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1,
                MessageStore.load(context, account));
        ListView list = new ListView(context);
        list.setAdapter(adapter);
        final EditText input = new EditText(context);
        Button send = new Button(context);
        send.setText("发送");
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = input.getText().toString().trim();
                if (text.length() > 0) {
                    adapter.add(MessageStore.add(context, account, text));
                    input.setText("");
                }
            }
        });
        LinearLayout bar = new LinearLayout(context);
        bar.addView(input, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(send);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        root.addView(bar);
        return root;
    }
}
