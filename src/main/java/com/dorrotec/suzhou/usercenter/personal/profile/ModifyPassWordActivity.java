/*
 * Changes the account password through an HTTP call. The save button validates the three fields,
 * shows a progress dialog and sends old password, new password and the "userGuid" extra through
 * httpRequest.modifyPassword. The answer arrives asynchronously in onResponse or onErrorResponse,
 * and both close the dialog. The page closes only when the server reports "true".
 */
package com.dorrotec.suzhou.usercenter.personal.profile;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.dorrotec.suzhou.R;
import com.dorrotec.suzhou.activity.utils.ProgressDialogUtil;
import com.dorrotec.suzhou.common.HttpActivity;

/**
 * 密码修改模块
 * 
 */
public class ModifyPassWordActivity extends HttpActivity {

	private static final String TAG = "密码修改模块";
	private EditText lastEditText;
	private EditText newEditText;
	private EditText newTwoEditText;
	private Context context;
	/**
	 * Identifies the account in the request; read from the intent in loadData, and null if that
	 * extra is absent.
	 */
	private String userGuid = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_pass_word_layout);
		context = this;
		loadUI();
		loadData();
	}

	/**
	 * 加载数据...
	 */
	private void loadData() {
		userGuid = this.getIntent().getStringExtra("userGuid");

	}

	/**
	 * 加载UI界面
	 */
	private void loadUI() {
		lastEditText = (EditText) findViewById(R.id.lastPassword_tv);
		newEditText = (EditText) findViewById(R.id.newPassword_tv);
		newTwoEditText = (EditText) findViewById(R.id.newPasswordTwo_tv);
		findViewById(R.id.actionbar_back).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();

					}
				});
		findViewById(R.id.save_btn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				toModifyPass();

			}
		});
	}

	/**
	 * 开始进行密码修改验证
	 */
	private void toModifyPass() {
		// All three inputs are trimmed, so spaces at either end are neither sent nor compared.
		String lastStr = lastEditText.getText().toString().trim();
		String newPass = newEditText.getText().toString().trim();
		String newTwoStr = newTwoEditText.getText().toString().trim();

		// Checks run in field order and only the first failure is shown; for example, with old
		// "a", new "b" and confirm "c", the mismatch message appears only because all three fields
		// are non-empty.
		if ("".equals(lastStr)) {
			showMsg("请输入原始秘密");

		} else if ("".equals(newPass)) {
			showMsg("请输入新秘密");
		} else if ("".equals(newTwoStr)) {
			showMsg("请输入确认秘密");
		} else if (!newPass.equals(newTwoStr)) {
			showMsg("两次输入的密码不一致,请重新输入!");
		} else {
			// 可以进行密码修改
			ProgressDialogUtil.show(context, "提示:", "数据提交中,请稍候...");
			httpRequest.modifyPassword(lastStr, newPass, userGuid);
		}

	}

	@Override
	public void onResponse(String method, String dataSource, String message) {
		super.onResponse(method, dataSource, message);
		ProgressDialogUtil.dismiss();
		Log.d(TAG, "onResponse: 返回数据:" + message);
		// Responses for other method names only close the dialog here.
		if ("modifyPassword".equals(method)) {
			// The server's message is shown on both success and failure; dataSource carries the
			// outcome.
			showMsg(message);
			if ("true".equals(dataSource)) {
				finish();
				// 密码修改成功之后直接返回到上级界面
			}
		}
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		super.onErrorResponse(error);
		ProgressDialogUtil.dismiss();
		showMsg("密码修改失败!");
	}

	/**
	 * 显示一个短的提示
	 */
	private void showMsg(String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

}
