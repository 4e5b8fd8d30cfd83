/*
 * Validates a sign-up form for non-empty fields, minimum lengths and a matching confirmation, then
 * posts the registration to the register endpoint through the application's shared Volley queue.
 * It reads the device ID straight from TelephonyManager into Tools_Information.deviceID and sends
 * it with the name, password and four fixed fields. It needs UserCenterActivity as host for the
 * title and the queue.
 */
package com.dorrotec.suzhou.user;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dorrotec.common.Tools_Information;
import com.dorrotec.suzhou.R;
import com.dorrotec.suzhou.SuZhouMuseumApplication;

import java.util.HashMap;
import java.util.Map;

public class SignUpFragment extends Fragment implements OnClickListener {

	/**
	 * Assigned in onCreateView by a cast that throws unless the host is UserCenterActivity.
	 */
	private UserCenterActivity parentActivity;
	private EditText nameEditText, pwEditText, confirmpwEditText;
	/**
	 * The application's shared queue, taken in onCreateView before any click can occur.
	 */
	RequestQueue requestQueue = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.usercenter_sign_up, container, false);
		parentActivity = (UserCenterActivity) getActivity();
		parentActivity.title.setText("注册");

		requestQueue = ((SuZhouMuseumApplication) parentActivity
				.getApplication()).getRequestQueue();

		initUI(v);
		return v;
	}

	private void initUI(View v) {
		nameEditText = (EditText) v.findViewById(R.id.fragment_signup_username);
		pwEditText = (EditText) v.findViewById(R.id.fragment_signup_pw);
		confirmpwEditText = (EditText) v
				.findViewById(R.id.fragment_signup_confirmpw);

		// The single click target, so onClick ignores its view argument.
		v.findViewById(R.id.fragment_signup_login).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		String name = nameEditText.getText().toString();
		String pw = pwEditText.getText().toString();
		String confirmpw = confirmpwEditText.getText().toString();

		// Rules run in order: name and password must each be at least 6 characters with no upper
		// limit, so name "abcde" stops at 5 < 6.
		if (name == null || name.equals("")) {
			Toast.makeText(parentActivity, "用户名不能为空", Toast.LENGTH_SHORT).show();
		} else if (name.length() < 6) {
			Toast.makeText(parentActivity, "用户名不能少于6个字符", Toast.LENGTH_SHORT)
					.show();
		} else if (pw == null || pw.equals("")) {
			Toast.makeText(parentActivity, "密码不能为空", Toast.LENGTH_SHORT).show();
		} else if (pw.length() < 6) {
			Toast.makeText(parentActivity, "密码不能少于6个字符", Toast.LENGTH_SHORT)
					.show();
		} else if (!confirmpw.equals(pw)) {
			Toast.makeText(parentActivity, "两次输入的密码不一致", Toast.LENGTH_SHORT).show();
		} else {

			// 将软键盘隐藏
			InputMethodManager imm = (InputMethodManager) getActivity()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			// Hides the keyboard through the password field's window token before sending.
			imm.hideSoftInputFromWindow(pwEditText.getWindowToken(), 0);
			
			TelephonyManager tm = (TelephonyManager) parentActivity
					.getBaseContext().getSystemService(
							Context.TELEPHONY_SERVICE);

			// Overwrites the global device ID on every submit; getDeviceId needs the
			// READ_PHONE_STATE permission.
			Tools_Information.deviceID = tm.getDeviceId();

			Map<String, String> params = new HashMap<String, String>();
			params.put("name", name);
			params.put("password", pw);
			params.put("deviceID", Tools_Information.deviceID);
			// These four fields are sent with the same constant values whatever the user entered.
			params.put("IDCardNum", "123456");
			params.put("tel", "123456");
			params.put("sex", "1");
			params.put("age", "20");

			String url = Tools_Information.servicesURL + "register";
			PostStringRequset stringRequest = new PostStringRequset(url,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
						}
					}, params);
			// No progress dialog is shown here, so the form stays usable while the request is
			// pending.
			requestQueue.add(stringRequest);
		}
	}
}
