/*
 * Catch-all attachment with subtype 0. It keeps the received data object as JSON text and parses
 * that text again when sending, so the payload goes out as it came in. Before any parse, content
 * is null and packData yields null.
 */
package com.calnobex.admin.sheyipaiapp.ui.message.session.extension;

import com.alibaba.fastjson.JSONObject;

public class DefaultCustomAttachment extends CustomAttachment {
    private String content;

    public DefaultCustomAttachment() {
        super(0);
    }

    @Override
    protected void parseData(JSONObject data) {
        this.content = data.toJSONString();
    }

    @Override
    protected JSONObject packData() {
        JSONObject data = null;
        try {
            data = JSONObject.parseObject(content);
        } catch (Exception e) {

        }
        return data;
    }

    public String getContent() {
        return content;
    }
}
