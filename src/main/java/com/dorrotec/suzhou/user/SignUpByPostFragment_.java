/*
 * Registers a new account from a name, password and confirmation form, checking the fields locally
 * before anything is sent. Only when every check passes does it hide the keyboard, read the device
 * ID and post name, password and deviceID to the register endpoint through the application's
 * shared Volley queue. A progress dialog stays up until one of the two listeners fires. A reply
 * containing userID is parsed into UserInfo, stored as the global userID, and handed to a new
 * UserCenterFragment, which replaces the host activity's user center fragment.
 */
package com.dorrotec.suzhou.user;

import android.app.Fragment;
import android.app.ProgressDialog;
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
import com.dorrotec.common.Tools_WebConnection;
import com.dorrotec.suzhou.R;
import com.dorrotec.suzhou.SuZhouMuseumApplication;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class SignUpByPostFragment_ extends Fragment implements
		OnClickListener {

	/**
	 * Set in onCreateView; the cast throws ClassCastException unless the host is
	 * UserCenterActivity, whose title and fragment fields this class reads and writes.
	 */
	private UserCenterActivity parentActivity;
	private EditText nameEditText, pwEditText, confirmpwEditText;
	/**
	 * Fetched in onCreateView, so onClick can only send after the view exists.
	 */
	RequestQueue requestQueue = null;
	/**
	 * Created just before the request is queued and cleared by whichever listener runs.
	 */
	private ProgressDialog progressDialog;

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

		// This is the only view wired to onClick, so onClick never checks which view was clicked.
		v.findViewById(R.id.fragment_signup_login).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		String name = nameEditText.getText().toString();
		String pw = pwEditText.getText().toString();
		String confirmpw = confirmpwEditText.getText().toString();

		// Checks run in order and the first failure stops with a toast; a name must be 2 to 20
		// characters and a password 6 to 18, so name "ab" with password "12345" fails on 5 < 6.
		if (name == null || name.equals("")) {
			Toast.makeText(parentActivity, "用户名不能为空", Toast.LENGTH_SHORT).show();
		} else if (name.length() < 2 || name.length() > 20) {
			Toast.makeText(parentActivity, "用户名必须在2-10个字符之间！",
					Toast.LENGTH_SHORT).show();
		} else if (pw == null || pw.equals("")) {
			Toast.makeText(parentActivity, "密码不能为空", Toast.LENGTH_SHORT).show();
		} else if (pw.length() < 6 || pw.length() > 18) {
			Toast.makeText(parentActivity, "密码必须在6-18个字符之间！", Toast.LENGTH_SHORT)
					.show();
		} else if (!confirmpw.equals(pw)) {
			// The comparison is exact and case-sensitive.
			Toast.makeText(parentActivity, "两次输入的密码不一致", Toast.LENGTH_SHORT).show();
		} else {

			// 将软键盘隐藏
			InputMethodManager imm = (InputMethodManager) getActivity()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(pwEditText.getWindowToken(), 0);

			TelephonyManager tm = (TelephonyManager) parentActivity
					.getBaseContext().getSystemService(
							Context.TELEPHONY_SERVICE);

			// Must run before the deviceID put below, which reads the value this call stores in
			// Tools_Information.
			Tools_Information.readDeviceId(tm);

			Map<String, String> params = new HashMap<String, String>();
			params.put("name", name);
			params.put("password", pw);
			params.put("deviceID", Tools_Information.deviceID);

			// Shown before queuing so both listeners always have a dialog to dismiss.
			progressDialog = ProgressDialog.show(parentActivity, "", "注册中");

			PostStringRequset stringRequest = new PostStringRequset(
					Tools_Information.servicesURL + "register",
					new Response.Listener<String>() {

						@Override
						public void onResponse(String response) {
							progressDialog.dismiss();
							progressDialog = null;

							// The reply is matched by substring before any parsing; the
							// duplicate-name text is tested first, and a reply holding neither
							// string just closes the dialog.
							if (response.contains("该用户名已注册！")) {
								Toast.makeText(parentActivity, "该用户名已注册",
										Toast.LENGTH_SHORT).show();
							} else if (response.contains("userID")) {
								Toast.makeText(parentActivity, "注册成功",
										Toast.LENGTH_SHORT).show();

								// Normalizes the reply text before Gson reads it.
								response = Tools_WebConnection
										.stringToJson(response);

								Type type = new TypeToken<UserInfo>() {
								}.getType();

								Gson gson = new Gson();
								UserInfo userInfo = gson.fromJson(response,
										type);

								UserCenterFragment fragment = new UserCenterFragment();
								Bundle bundle = new Bundle();
								bundle.putSerializable("userInfo", userInfo);
								// Stored globally; UserCenterActivity.onCreate reads it to decide
								// whether to show login.
								Tools_Information.userID = userInfo.userID;
								fragment.setArguments(bundle);

								// Drops the old user center fragment; switchFragment then hides
								// this sign-up fragment and adds the new one, and the field is
								// updated so back navigation returns to it.
								parentActivity
										.getFragmentManager()
										.beginTransaction()
										.remove(parentActivity.usercenterFragment)
										.commitAllowingStateLoss();

								parentActivity.switchFragment(fragment);
								parentActivity.usercenterFragment = fragment;

							}
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							progressDialog.dismiss();
							progressDialog = null;
							Toast.makeText(parentActivity, "注册失败", Toast.LENGTH_SHORT)
									.show();
						}
					}, params);

			requestQueue.add(stringRequest);

		}
	}
}
