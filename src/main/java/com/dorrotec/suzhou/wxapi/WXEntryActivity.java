/*
 * Handles callbacks from the WeChat SDK. On creation and on each new intent, the intent goes to an
 * IWXAPI registered with KeyUtils.WX_KEY, which calls onResp back with the outcome. onResp turns
 * the response error code into a toast, records success (1) or failure (0) in the application's
 * WXResultCode, and then closes the activity. Incoming requests in onReq are ignored.
 */
package com.dorrotec.suzhou.wxapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.dorrotec.suzhou.R;
import com.dorrotec.suzhou.common.SuZhouMuseumApplication;
import com.dorrotec.suzhou.usercenter.share.KeyUtils;
import com.dorrotec.suzhou.usercenter.share.ShareWXHelper;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private Context context;
    private IWXAPI mWxApi;
    private SuZhouMuseumApplication application;
    private ShareWXHelper shareWXHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        application = (SuZhouMuseumApplication) getApplication();
        mWxApi = WXAPIFactory.createWXAPI(context, KeyUtils.WX_KEY, false);
        mWxApi.registerApp(KeyUtils.WX_KEY);
        mWxApi.handleIntent(getIntent(), this);
        shareWXHelper = ShareWXHelper.getInstance(context);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent makes later getIntent calls return this newest intent
        // instead of the one that created the activity.
        setIntent(intent);
        mWxApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Holds a string resource id, not a message.
        int result = 0;

        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                result = R.string.errcode_success;
                // The outcome is kept on the application object because this activity finishes
                // right after.
                application.WXResultCode = 1;
                showMsg(result);
                finish();
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                result = R.string.errcode_cancel;
                application.WXResultCode = 0;
                showMsg(result);
                finish();
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                result = R.string.errcode_deny;
                application.WXResultCode = 0;
                showMsg(result);
                finish();
                break;
            // Any other error code is treated as a failure, just like cancel and deny.
            default:
                result = R.string.errcode_unknown;
                showMsg(result);
                application.WXResultCode = 0;

                finish();
                break;
        }
    }

    /**
     * This overload shows the given text as is, instead of looking up a resource id.
     */
    private void showMsg(String id) {
        Toast.makeText(context, id, Toast.LENGTH_SHORT).show();

    }

    private void showMsg(int id) {
        Toast.makeText(context, id, Toast.LENGTH_SHORT).show();

    }
}
