package com.dorrotec.suzhou.wxapi;

import android.app.Activity;
import android.util.Log;

import com.dorrotec.suzhou.homepage.utils.MD5Util;
import com.dorrotec.suzhou.usercenter.share.KeyUtils;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.UUID;

/**
 * Hands a prepay order made by the server to WeChat; the result comes back to WXPayEntryActivity.
 */
public class WXPay {

    /**
     * @param type 1 = activity booking, 2 = membership; passed on as the request's extData
     */
    public void pay(Activity activity, String prepayId, String mchId, int type) {
        IWXAPI api = WXAPIFactory.createWXAPI(activity, KeyUtils.WX_KEY);
        // The app must be registered with WeChat before sendReq.
        api.registerApp(KeyUtils.WX_KEY);
        PayReq req = new PayReq();
        req.appId = KeyUtils.WX_KEY;
        req.partnerId = mchId;
        req.prepayId = prepayId;
        req.packageValue = "Sign=WXPay";
        // A UUID without its four dashes leaves 32 hex characters.
        req.nonceStr = UUID.randomUUID().toString().replace("-", "");
        // The timestamp is in seconds, not milliseconds.
        req.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
        // keys in ASCII order, then the merchant key
        String toSign = "appid=" + req.appId + "&noncestr=" + req.nonceStr + "&package=" + req.packageValue
                + "&partnerid=" + req.partnerId + "&prepayid=" + req.prepayId + "&timestamp=" + req.timeStamp
                + "&key=" + KeyUtils.WX_PAY_KEY;
        // Each value in toSign must equal the field actually sent. Change both together or the
        // signature fails.
        req.sign = MD5Util.MD5Encode(toSign, "UTF-8").toUpperCase();
        // WeChat hands extData back with its response, so the result can tell a booking from a
        // membership.
        req.extData = String.valueOf(type);
        // false when WeChat is not installed: the order then stays unpaid
        if (!api.sendReq(req))
            Log.w("zx", "微信支付请求未发出");
    }
}
