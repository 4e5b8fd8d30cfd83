/*
 * Collects a user name, phone number and password, checks them locally, and registers the account
 * through httpRequest.signUp. onClick routes the back button to finish and the sign-up button to
 * signUp, and only input that passes every check produces a request. onResponse treats an empty
 * body as failure and shows the server's message. Otherwise it parses the body into
 * UserInformation and returns it to the caller with result code 1002.
 */
package com.dorrotec.suzhou.usercenter;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrotec.suzhou.R;
import com.dorrotec.suzhou.common.HttpActivity;
import com.dorrotec.suzhou.common.StaticFieldsAndMethods;
import com.google.gson.reflect.TypeToken;

public class SignUpActivity extends HttpActivity implements View.OnClickListener{

	private RelativeLayout signupActionbar = null;
	private TextView signUpButton = null;
	/**
	 * The = null initializer applies only to telephone, but as fields all four start null until
	 * initView assigns them.
	 */
	private EditText userName, password, confirmPassword, telephone = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sign_up);
		initView();
	}

	private void initView() {
		signupActionbar = (RelativeLayout) findViewById(R.id.signup_actionbar);
		signUpButton = (TextView) findViewById(R.id.signup_button);
		userName = (EditText) findViewById(R.id.signup_user_name);
		password = (EditText) findViewById(R.id.signup_user_password);
		confirmPassword = (EditText) findViewById(R.id.signup_confirm_password);
		telephone = (EditText) findViewById(R.id.signup_tel);

		((TextView) signupActionbar.findViewById(R.id.actionbar_text))
				.setText(getString(R.string.signup));

		signupActionbar.findViewById(R.id.actionbar_back).setOnClickListener(this);
		signUpButton.setOnClickListener(this);

	}

	private void signUp() {
		String name = userName.getText().toString();
		String pw = password.getText().toString();
		String confirmpw = confirmPassword.getText().toString();
		String tel = telephone.getText().toString();
		
		// Checks run in order and stop at the first failure, which shows one toast and sends
		// nothing. For example, the name abc with an 11-character phone and the password 12345
		// passes the first four checks and stops at the 6-18 length rule.
		if (name.equals("")) {
			Toast.makeText(SignUpActivity.this, "用户名不能为空",
					Toast.LENGTH_SHORT).show();
		}else if(name.length() > 20){
			Toast.makeText(SignUpActivity.this, "用户名必须少于20字符",
					Toast.LENGTH_SHORT).show();
		}else if(tel.length() != 11){
			Toast.makeText(SignUpActivity.this, "手机号码长度应该为11位",
					Toast.LENGTH_SHORT).show();
		}else if (pw.equals("")) {
			Toast.makeText(SignUpActivity.this, "密码不能为空", Toast.LENGTH_SHORT)
					.show();
		} else if (pw.length() < 6 || pw.length() > 18) {
			Toast.makeText(SignUpActivity.this, "密码必须在6-18个字符之间",
					Toast.LENGTH_SHORT).show();
		} else if (!confirmpw.equals(pw)) {
			Toast.makeText(SignUpActivity.this, "两次输入的密码不一致",
					Toast.LENGTH_SHORT).show();
		}else{
			httpRequest.signUp(name, pw, tel);

		}
	}

	@Override
	public void onResponse(String methodname, String json,
			String ex_msg) {
		super.onResponse(methodname, json, ex_msg);
		// An empty body is the failure signal, and ex_msg is shown and logged as received.
		if (json.equals("")) {
			Toast.makeText(SignUpActivity.this, ex_msg, Toast.LENGTH_SHORT)
					.show();
			Log.i("SignUpActivity", ex_msg);
		} else {
			Toast.makeText(SignUpActivity.this, "注册成功", Toast.LENGTH_SHORT)
					.show();
			UserInformation userInformation = null;

			userInformation = StaticFieldsAndMethods.parseJson(json,
					new TypeToken<UserInformation>() {
					});

			Intent intent = new Intent();
			// putExtra requires UserInformation to be Serializable or Parcelable; the caller reads
			// it under the key userInformation.
			intent.putExtra("userInformation", userInformation);
			// The launching activity receives result code 1002 together with this intent in its
			// onActivityResult.
			setResult(1002, intent);
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionbar_back:
			finish();
			break;
		case R.id.signup_button:
			signUp();
			break;
		default:
			break;
		}
	}
}
