// Stand-in for the old WeChat SDK's request (com.tencent.mm.sdk.modelbase.BaseReq), which no Maven
// registry serves; requests arrive through the served opensdk (com.tencent.mm.opensdk).
package com.tencent.mm.sdk.modelbase;

public class BaseReq {

    /** The opensdk request this one stands for. */
    public final com.tencent.mm.opensdk.modelbase.BaseReq req;

    public BaseReq(com.tencent.mm.opensdk.modelbase.BaseReq req) {
        this.req = req;
    }
}
