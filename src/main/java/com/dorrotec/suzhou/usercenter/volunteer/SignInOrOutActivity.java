/*
 * Shows the record's volunteer, job and scheduled time with its current sign-in and sign-out
 * times, and labels the title and button with the action. The confirm button sends the record's
 * Guid to signIn or signOut. onResponse closes the progress dialog and shows the server's message,
 * then finishes only when the answer is "true". After a failed answer or a network error the
 * screen stays open for another try.
 */
package com.dorrotec.suzhou.usercenter.volunteer;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.dorrotec.suzhou.R;
import com.dorrotec.suzhou.activity.utils.ProgressDialogUtil;
import com.dorrotec.suzhou.common.HttpActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * Signs the volunteer in (extra "type" 1) or out (2) for the service record passed as
 * "myServicesRecordInfo"; the server stamps the time. Returns RESULT_OK after a success.
 */
public class SignInOrOutActivity extends HttpActivity implements View.OnClickListener {

	private MyServicesRecordInfo info;
	private int type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sign_in_or_out);
		info = (MyServicesRecordInfo) getIntent().getSerializableExtra("myServicesRecordInfo");
		// A missing type defaults to 1. Any other value is treated as sign-out, in the labels and
		// in the request alike.
		type = getIntent().getIntExtra("type", 1);
		String action = type == 1 ? "签到" : "签退";
		View actionbar = findViewById(R.id.sign_in_or_out_actionbar);
		((TextView) actionbar.findViewById(R.id.actionbar_text)).setText(action);
		actionbar.findViewById(R.id.actionbar_back).setOnClickListener(this);
		((TextView) findViewById(R.id.sign_in_or_out_name)).setText("志愿者：" + info.VolName);
		((TextView) findViewById(R.id.sign_in_or_out_job)).setText("服务岗位：" + info.ServiceJobName);
		((TextView) findViewById(R.id.sign_in_or_out_time)).setText("服务时间：" + info.ScheduleDateFormat);
		((TextView) findViewById(R.id.sign_in_or_out_signin)).setText("签到时间：" + info.SignInFormat);
		((TextView) findViewById(R.id.sign_in_or_out_signout)).setText("签退时间：" + info.SignOutFormat);
		Button button = (Button) findViewById(R.id.sign_in_or_out_button);
		button.setText("确认" + action);
		button.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only the back arrow and the confirm button use this listener, so any click that is not
		// back sends the request.
		if (v.getId() == R.id.actionbar_back) {
			finish();
			return;
		}
		// The request carries only the record's Guid.
		Map<String, String> map = new HashMap<String, String>();
		map.put("guid", info.Guid);
		ProgressDialogUtil.show(this, "", "请稍候...");
		if (type == 1) {
			httpRequest.signIn(map);
		} else {
			httpRequest.signOut(map);
		}
	}

	@Override
	public void onResponse(String method, String dataSource, String message) {
		super.onResponse(method, dataSource, message);
		// Both answers are handled alike, and the server's message is shown whether or not the
		// action succeeded.
		if ("SignIn".equals(method) || "SignOut".equals(method)) {
			ProgressDialogUtil.dismiss();
			Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
			if ("true".equals(dataSource)) {
				// RESULT_OK tells the caller the record changed. The screen closes only in this
				// case.
				setResult(RESULT_OK);
				finish();
			}
		}
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		super.onErrorResponse(error);
		// A network error only closes the dialog, leaving the button available to retry.
		ProgressDialogUtil.dismiss();
	}
}
