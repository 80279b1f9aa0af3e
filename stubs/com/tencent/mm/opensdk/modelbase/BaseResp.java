// Stand-in for the WeChat OpenSDK's com.tencent.mm.opensdk.modelbase.BaseResp: WeChat's answer.
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseResp {
    /** 0 成功, -1 失败, -2 用户取消 */
    public int errCode;

    /** ConstantsAPI.COMMAND_* */
    public abstract int getType();
}
