/*
 * Collects a user name and password, checks their lengths on the device, and posts them with the
 * device ID to the login service. A reply containing "userID" is parsed into UserInfo, and the ID
 * is stored in Tools_Information. A new UserCenterFragment carrying that UserInfo then replaces
 * the activity's usercenterFragment. A reply with the wrong-credentials message, or a network
 * error, only shows a toast. The sign-up button opens SignUpByPostFragment_.
 */
package com.dorrotec.suzhou.user;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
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

public class LoginFragment extends Fragment implements OnClickListener {

	private UserCenterActivity parentActivity;
	private EditText nameEditText, passwordEditText;
	private RequestQueue requestQueue = null;
	/**
	 * Created here but replaced by the dialog shown when a login request starts; the callbacks
	 * dismiss and null it.
	 */
	private ProgressDialog progressDialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.usercenter_login, container, false);
		parentActivity = (UserCenterActivity) getActivity();
		parentActivity.title.setText("请登录");
		requestQueue = ((SuZhouMuseumApplication) parentActivity
				.getApplication()).getRequestQueue();
		progressDialog = new ProgressDialog(getActivity().getApplicationContext());
		progressDialog.setCancelable(true);
		initUI(v);
		return v;
	}

	private void initUI(View v) {
		v.findViewById(R.id.fragment_login_login).setOnClickListener(this);
		v.findViewById(R.id.fragment_login_signup).setOnClickListener(this);
		nameEditText = (EditText) v.findViewById(R.id.fragment_login_username);
		passwordEditText = (EditText) v.findViewById(R.id.fragment_login_pw);
	}

	/**
	 * The login branch validates input first; each failed check shows a toast and breaks out of
	 * the switch before any request is built.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fragment_login_login:
			String name, pw;
			name = nameEditText.getText().toString();
			pw = passwordEditText.getText().toString();
			// Checks run in order name empty, name length, password empty, password length; for
			// example name "ab" with password "12345" passes the first three and fails the 6-18
			// rule.
			if(name == null || name.equals("")){
				Toast.makeText(parentActivity, "用户名不能为空", Toast.LENGTH_SHORT).show();
				break;
			}
			if(name.length() < 2 || name.length() > 20){
				Toast.makeText(parentActivity, "用户名必须在2-20个字符之间！", Toast.LENGTH_SHORT).show();
				break;
			}
			if(pw == null || pw.equals("")){
				Toast.makeText(parentActivity, "密码不能为空", Toast.LENGTH_SHORT).show();
				break;
			}
			if(pw.length() < 6 || pw.length() > 18){
				Toast.makeText(parentActivity, "密码必须在6-18个字符之间！", Toast.LENGTH_SHORT).show();
				break;
			}
			// The keyboard is hidden before the request so the progress dialog and any toast are
			// not covered.
			InputMethodManager imm = (InputMethodManager) getActivity()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(passwordEditText.getWindowToken(), 0);

			Map<String, String> params = new HashMap<String, String>();
			params.put("name", name);
			params.put("password", pw);
			TelephonyManager tm = (TelephonyManager) parentActivity
					.getBaseContext()
					.getSystemService(Context.TELEPHONY_SERVICE);
			// readDeviceId is called before Tools_Information.deviceID is read into the
			// parameters.
			Tools_Information.readDeviceId(tm);
			params.put("deviceID", Tools_Information.deviceID);
			progressDialog = ProgressDialog.show( parentActivity, "", "登陆中");
			PostStringRequset stringRequest = new PostStringRequset(
					Tools_Information.servicesURL + "login",
					new Listener<String>() {
						@Override
						public void onResponse(String response) {
							progressDialog.dismiss();
							progressDialog = null;
							Log.e("tester", response.toString());
							// The wrong-credentials text is checked before "userID", so a reply
							// containing both is treated as a failure; a reply with neither only
							// dismisses the dialog.
							if (response.contains("用户名或密码错误！")) {
								Toast.makeText(parentActivity, "用户名或密码错误！",
										Toast.LENGTH_SHORT).show();
							} else if (response.contains("userID")) {
								Toast.makeText(parentActivity, "登陆成功",
										Toast.LENGTH_SHORT).show();
								// The reply is turned into JSON text by stringToJson before Gson
								// maps it onto UserInfo.
								String json = Tools_WebConnection
										.stringToJson(response);
								Type type = new TypeToken<UserInfo>() {
								}.getType();
								UserInfo userInfo = new Gson().fromJson(json,
										type);
								UserCenterFragment fragment = new UserCenterFragment();								
								Bundle bundle = new Bundle();
								bundle.putSerializable("userInfo", userInfo);
								fragment.setArguments(bundle);
								// Stored in shared static state so other screens can use the
								// logged-in user's ID.
								Tools_Information.userID = userInfo.userID;
								// The old user-center fragment is removed first;
								// commitAllowingStateLoss lets the commit go through even if the
								// activity state was already saved while the request was running.
								parentActivity.getFragmentManager()
										.beginTransaction()
										.remove(parentActivity.usercenterFragment)
										.commitAllowingStateLoss();
								parentActivity.switchFragment(fragment);
								// The activity field is updated so later navigation uses the
								// logged-in fragment rather than the removed one.
								parentActivity.usercenterFragment = fragment;
							}
						}

					}, new ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							progressDialog.dismiss();
							progressDialog = null;
							Toast.makeText(parentActivity, "登陆失败", Toast.LENGTH_LONG).show();
						}
					}, params);
			requestQueue.add(stringRequest);
			break;
		case R.id.fragment_login_signup:
			parentActivity.switchFragment(new SignUpByPostFragment_());
			break;
		default:
			break;
		}

	}

}
