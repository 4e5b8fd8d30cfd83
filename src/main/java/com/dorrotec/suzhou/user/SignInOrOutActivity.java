/*
 * Shows one service record from the "servicesRecordInfo" extra. On the confirm button it posts the
 * record's Guid as the "guid" form field to SignIn or SignOut, depending on type. A progress
 * dialog covers the request. A reply toasts the server's text and closes the screen, while a
 * network error only toasts and leaves the screen open for another try.
 */
package com.dorrotec.suzhou.user;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dorrotec.common.Tools_Information;
import com.dorrotec.common.Tools_WebConnection;
import com.dorrotec.suzhou.R;
import com.dorrotec.suzhou.SuZhouMuseumApplication;

import java.util.HashMap;
import java.util.Map;

/**
 * 签到、签退：signs the volunteer in (extra "type" 1) or out (2) for the record passed as
 * "servicesRecordInfo"; the server stamps the time. The reply text is shown and the screen closes,
 * and MyServicesRecordActivity reloads its list on return.
 */
public class SignInOrOutActivity extends Activity implements View.OnClickListener {

	private ServicesRecordInfo servicesRecordInfo;
	/**
	 * 1 means sign-in and any other value means sign-out; 1 is also the default when the extra is
	 * missing.
	 */
	private int type;
	private RequestQueue requestQueue = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sign_in_or_out);
		// The record must be present, because every label below and the request read its fields.
		servicesRecordInfo = (ServicesRecordInfo) getIntent().getSerializableExtra("servicesRecordInfo");
		type = getIntent().getIntExtra("type", 1);
		requestQueue = ((SuZhouMuseumApplication) getApplication()).getRequestQueue();

		// The same word is used for the action bar title and the button, so both follow type.
		String action = type == 1 ? "签到" : "签退";
		View actionbar = findViewById(R.id.sign_in_or_out_actionbar);
		((TextView) actionbar.findViewById(R.id.actionbar_text)).setText(action);
		actionbar.findViewById(R.id.actionbar_back).setOnClickListener(this);
		((TextView) findViewById(R.id.sign_in_or_out_name)).setText("志愿者：" + servicesRecordInfo.VolName);
		((TextView) findViewById(R.id.sign_in_or_out_job)).setText("服务岗位：" + servicesRecordInfo.ServiceJobName);
		((TextView) findViewById(R.id.sign_in_or_out_time)).setText("服务时间：" + servicesRecordInfo.ScheduleDateFormat);
		((TextView) findViewById(R.id.sign_in_or_out_signin)).setText("签到时间：" + servicesRecordInfo.SignInFormat);
		((TextView) findViewById(R.id.sign_in_or_out_signout)).setText("签退时间：" + servicesRecordInfo.SignOutFormat);
		Button button = (Button) findViewById(R.id.sign_in_or_out_button);
		button.setText("确认" + action);
		button.setOnClickListener(this);
	}

	private void signInOrOut() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("guid", servicesRecordInfo.Guid);
		// Shown before the request is queued and dismissed in both the reply callback and the
		// error callback.
		final ProgressDialog progressDialog = ProgressDialog.show(this, "", "提交中...");
		PostStringRequset stringRequest = new PostStringRequset(
				Tools_Information.servicesURL + (type == 1 ? "SignIn" : "SignOut"),
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						progressDialog.dismiss();
						// The server's reply, passed through stringToJson with line breaks
						// removed, is the only feedback for both success and refusal; finish runs
						// either way.
						Toast.makeText(SignInOrOutActivity.this,
								Tools_WebConnection.stringToJson(response).replace("\n", ""),
								Toast.LENGTH_SHORT).show();
						finish();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						progressDialog.dismiss();
						Toast.makeText(SignInOrOutActivity.this, "网络错误", Toast.LENGTH_SHORT).show();
					}
				}, params);
		stringRequest.setTag("signInOrOut");
		requestQueue.add(stringRequest);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionbar_back:
			finish();
			break;
		case R.id.sign_in_or_out_button:
			signInOrOut();
			break;
		default:
			break;
		}
	}
}
