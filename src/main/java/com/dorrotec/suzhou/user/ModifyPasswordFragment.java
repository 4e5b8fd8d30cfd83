/*
 * Lets the signed-in user change the password. onClick validates the three fields, then posts the
 * user ID, old password and new password to the modifyPassword service. It shows the flag string
 * from the JSON reply as a toast. The user ID comes from the "userID" argument, so the fragment
 * must be created with arguments holding it.
 */
package com.dorrotec.suzhou.user;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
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

public class ModifyPasswordFragment extends Fragment implements
		OnClickListener {
	private UserCenterActivity parentActivity;
	private EditText oldPassWordEditText, newPassWordEditText,
			confirmPassWordEditText;
	private String userID;
	/**
	 * Shared application queue, taken from SuZhouMuseumApplication in onCreateView.
	 */
	RequestQueue requestQueue = null;
	private ProgressDialog progressDialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.usercenter_modify_pw, container,
				false);
		parentActivity = (UserCenterActivity) getActivity();
		parentActivity.title.setText("修改密码");
		// getArguments() is dereferenced directly, so the fragment must receive a Bundle before it
		// is shown.
		userID = getArguments().getString("userID");
		requestQueue = ((SuZhouMuseumApplication) parentActivity
				.getApplication()).getRequestQueue();
		initUI(v);
		return v;
	}

	private void initUI(View v) {
		oldPassWordEditText = (EditText) v
				.findViewById(R.id.fragment_modifypw_oldpw);
		newPassWordEditText = (EditText) v
				.findViewById(R.id.fragment_modifypw_newpw);
		confirmPassWordEditText = (EditText) v
				.findViewById(R.id.fragment_modifypw_confirmpw);
		v.findViewById(R.id.fragment_modifypw_commit).setOnClickListener(this);
	}

	/**
	 * Only the commit button is given this listener, so the clicked view is not checked.
	 */
	@Override
	public void onClick(View v) {
		String oldPassWord = oldPassWordEditText.getText().toString();
		String newPassWord = newPassWordEditText.getText().toString();
		String confirmPassWord = confirmPassWordEditText.getText().toString();
		// The old password is only checked for being empty; the server decides whether it matches.
		if (oldPassWord == null || oldPassWord.equals("")) {
			Toast.makeText(parentActivity, "旧不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		if (newPassWord == null || newPassWord.equals("")) {
			Toast.makeText(parentActivity, "新密码不能为空", Toast.LENGTH_SHORT)
					.show();
			return;
		}
		// Length 6 to 18 inclusive, so "abcdef" passes and "abc" is rejected.
		if(newPassWord.length() < 6 || newPassWord.length() > 18){
			Toast.makeText(parentActivity, "新密码必须在6-18个字符之间！", Toast.LENGTH_SHORT).show();
			return;
		}
		// Compares the confirmation with the new password exactly, including case and spaces.
		if (!confirmPassWord.equals(newPassWord)) {
			Toast.makeText(parentActivity, "两次输入的密码不一致", Toast.LENGTH_SHORT)
					.show();
			return;
		}
		InputMethodManager imm = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(oldPassWordEditText.getWindowToken(), 0);

		// userID is sent as the userGuid field alongside both passwords.
		Map<String, String> params = new HashMap<String, String>();
		params.put("userGuid", userID);
		params.put("lastPassword", oldPassWord);
		params.put("newPassword", newPassWord);

		progressDialog = ProgressDialog.show(parentActivity, "", "修改密码中...");
		PostStringRequset stringRequest = new PostStringRequset(
				Tools_Information.servicesURL +"modifyPassword",
				new Listener<String>() {

					@Override
					public void onResponse(String response) {
						// The dialog is dismissed and cleared before parsing so it closes even
						// when the reply is unexpected.
						progressDialog.dismiss();
						progressDialog = null;
						// The reply is converted by stringToJson and mapped onto Result1; whatever
						// text the server puts in flag is shown to the user as is.
						String json = Tools_WebConnection
								.stringToJson(response);
						Type type = new TypeToken<Result1>() {
						}.getType();
						Result1 result = new Gson().fromJson(json, type);
						Toast.makeText(parentActivity, result.flag,
								Toast.LENGTH_SHORT).show();
					}
				}, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						progressDialog.dismiss();
						progressDialog = null;
						Toast.makeText(parentActivity, "网络错误", Toast.LENGTH_SHORT)
								.show();
					}
				}, params);
		requestQueue.add(stringRequest);
	}

	/**
	 * Gson target for the modifyPassword reply; only the flag field is read.
	 */
	class Result1 {
		String flag;
	}
}
