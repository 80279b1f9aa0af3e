/*
 * Base for custom message attachments: it holds the subtype number and sends everything through
 * CustomAttachParser's {type, data} envelope, so subclasses only read and build the data object in
 * parseData and packData. fromJson never calls parseData with null.
 */
package com.calnobex.admin.sheyipaiapp.ui.message.session.extension;

import com.alibaba.fastjson.JSONObject;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;

public abstract class CustomAttachment implements MsgAttachment {

  protected int type; // 自定义消息子类型

  CustomAttachment(int type) {
    this.type = type;
  }

  /**
   *  解析附件
   */
  public void fromJson(JSONObject data) {
    if (data != null) {
      parseData(data);
    }
  }

  /**
   * 打包附件
   */
  @Override
  public String toJson(boolean send) {
    return CustomAttachParser.packData(type, packData());
  }

  public int getType() {
    return type;
  }

  // 子类重写
  protected abstract void parseData(JSONObject data);

  protected abstract JSONObject packData();
}
