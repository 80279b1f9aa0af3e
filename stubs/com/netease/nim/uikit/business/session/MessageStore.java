// Part of the NetEase IM UIKit stand-in: the local message store of the P2P chats, one JSON array of
// display lines per peer account in the SharedPreferences file "nim_messages".
package com.netease.nim.uikit.business.session;

import android.content.Context;
import android.content.SharedPreferences;

import com.netease.nim.uikit.api.NimUIKit;

import org.json.JSONArray;
import org.json.JSONException;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MessageStore {
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("nim_messages", Context.MODE_PRIVATE);
    }

    /** 与 account 的全部消息，每条 "发送者  时间\n内容" */
    public static List<String> load(Context context, String account) {
        List<String> lines = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(prefs(context).getString(account, "[]"));
            for (int i = 0; i < array.length(); i++) {
                lines.add(array.getString(i));
            }
        } catch (JSONException ignored) {
        }
        return lines;
    }

    /** 保存自己发给 account 的一条文本消息，返回它的显示行 */
    public static String add(Context context, String account, String text) {
        String me = NimUIKit.getAccount();
        String line = (me == null ? "" : me) + "  "
                + new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date()) + "\n" + text;
        List<String> lines = load(context, account);
        lines.add(line);
        prefs(context).edit().putString(account, new JSONArray(lines).toString()).apply();
        return line;
    }
}
