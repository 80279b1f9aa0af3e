/*
 * Converts attachment JSON of the form {type, data} into attachments and builds that envelope
 * again for sending. parse only checks that a type key is present, then gives the data object to a
 * DefaultCustomAttachment whatever the type value is. Any failure, such as malformed JSON or a
 * missing type, is swallowed and parse returns null.
 */
package com.calnobex.admin.sheyipaiapp.ui.message.session.extension;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser;

public class CustomAttachParser implements MsgAttachmentParser {

    private static final String KEY_TYPE = "type";
    private static final String KEY_DATA = "data";

    @Override
    public MsgAttachment parse(String json) {
        CustomAttachment attachment = null;
        try {
            JSONObject object = JSON.parseObject(json);
            // throws when the type is missing, which leaves the attachment null
            object.getInteger(KEY_TYPE).intValue();
            JSONObject data = object.getJSONObject(KEY_DATA);

            attachment = new DefaultCustomAttachment();

            if (attachment != null) {
                attachment.fromJson(data);
            }
        } catch (Exception e) {

        }
        return attachment;
    }

    public static String packData(int type, JSONObject data) {
        JSONObject object = new JSONObject();
        object.put(KEY_TYPE, type);
        // A null data is left out, so the envelope carries only the type; parsing that back passes
        // null to fromJson, which then does nothing.
        if (data != null) {
            object.put(KEY_DATA, data);
        }

        return object.toJSONString();
    }

}
