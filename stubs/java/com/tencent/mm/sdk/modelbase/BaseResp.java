// Stand-in for the old WeChat SDK's response (com.tencent.mm.sdk.modelbase.BaseResp), which no
// Maven registry serves; it carries the code of a response from the served opensdk
// (com.tencent.mm.opensdk), whose error codes it names as compile-time constants.
package com.tencent.mm.sdk.modelbase;

public class BaseResp {

    public interface ErrCode {
        int ERR_OK = com.tencent.mm.opensdk.modelbase.BaseResp.ErrCode.ERR_OK;
        int ERR_USER_CANCEL = com.tencent.mm.opensdk.modelbase.BaseResp.ErrCode.ERR_USER_CANCEL;
        int ERR_AUTH_DENIED = com.tencent.mm.opensdk.modelbase.BaseResp.ErrCode.ERR_AUTH_DENIED;
    }

    public int errCode;

    public BaseResp(com.tencent.mm.opensdk.modelbase.BaseResp resp) {
        errCode = resp.errCode;
    }
}
