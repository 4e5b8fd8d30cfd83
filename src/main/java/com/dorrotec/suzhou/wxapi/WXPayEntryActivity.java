/*
 * Activity that receives a WeChat payment result. onCreate builds the API object and passes the
 * launching intent to handleIntent, which calls back onReq or onResp on this activity. onResp
 * stores the error code and shows a toast only on -1.
 */
package com.dorrotec.suzhou.wxapi;

import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends AppCompatActivity implements IWXAPIEventHandler{
	
	private IWXAPI api;
	/**
	 * Static, so other code can read the last pay result after this activity finishes; it stays 1
	 * until a pay response arrives.
	 */
	public static int PAY_STATE=1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    	api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        api.handleIntent(getIntent(), this);
    }

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		Log.i("zx", "支付完成,errCode = "+resp.errCode+",errStr = "+resp.errStr);
		// Non-payment responses are ignored and leave the activity open.
		if(resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
			PAY_STATE=resp.errCode;
			// Only a general failure is reported to the user; other results close silently
			if(resp.errCode==-1) {
				Toast.makeText(this, "系统异常，支付失败", Toast.LENGTH_SHORT).show();
			}

			finish();
		}
	}
	
	
}
