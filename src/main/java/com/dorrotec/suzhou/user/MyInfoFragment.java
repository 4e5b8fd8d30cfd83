/*
 * Displays one user's profile, chosen by the userID fragment argument, and can let it be edited
 * and saved. onCreateView binds the fields, styles them, sets the host activity's title and starts
 * a GET to getPersonalDataByGuid. The Gson-parsed UserInfo is kept in a field and shown by setUI.
 * The edit button switches between 修改 and 保存: the first enables the editable fields, and the
 * second checks the input against the stored UserInfo and, if it passes, sends every field to
 * modifyPersonalData through editMyInfo. Both requests go through the application's shared Volley
 * queue and show a progress dialog until a callback runs.
 */
package com.dorrotec.suzhou.user;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dorrotec.common.IDCardUtil;
import com.dorrotec.common.Tools_Information;
import com.dorrotec.common.Tools_WebConnection;
import com.dorrotec.suzhou.R;
import com.dorrotec.suzhou.SuZhouMuseumApplication;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.Date;

public class MyInfoFragment extends Fragment implements View.OnClickListener {

	private EditText name;
	private EditText realName;
	private EditText tel;
	private EditText IDCardNum;
	private EditText sex;
	private EditText age;
	private EditText email;
	private EditText job;
	private EditText qq;
	private Button button;

	/**
	 * Taken from the name field before setEditTextStyle replaces every background, so edit mode
	 * can restore the plain look.
	 */
	private Drawable editTextDefaultBackground;

	UserCenterActivity parentActivity;

	// 是否允许修改
	private boolean editable = true;

	private ProgressDialog progressDialog;
	private RequestQueue requestQueue = null;
	/**
	 * Profile from the last fetch. It stays null until the response arrives, or if parsing gives
	 * null, so both setUI and the save branch check for null.
	 */
	private UserInfo userInfo;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.usercenter_myinfo, container,
				false);

		progressDialog = new ProgressDialog(getActivity()
				.getApplicationContext());
		progressDialog.setCancelable(true);
		// Arguments must be set by whoever creates the fragment. editable has to be read before
		// initUI, because initUI uses it to show or hide the edit button.
		String userID = getArguments().getString("userID");
		editable = getArguments().getBoolean("editable");

		initUI(view);
		setEditTextStyle(true);

		// 更换标题栏标题
		parentActivity = (com.dorrotec.suzhou.user.UserCenterActivity) getActivity();
		parentActivity.title.setText("我的资料");

		requestQueue = ((SuZhouMuseumApplication) parentActivity
				.getApplication()).getRequestQueue();
		getMyInfo(userID);

		return view;
	}

	private void getMyInfo(String userID) {

		final String url = Tools_Information.servicesURL
				+ "getPersonalDataByGuid?userGuid=" + userID;

		// Replaces the dialog created in onCreateView. Each callback dismisses this reference and
		// sets it to null.
		progressDialog = ProgressDialog.show(parentActivity, "", "加载中...");
		// Request a string response from the provided URL.
		StringRequest getMyInfoRequest = new StringRequest(url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						progressDialog.dismiss();
						progressDialog = null;
						// 将收到的字符串转化为Json串
						String returnJson = Tools_WebConnection
								.stringToJson(response);

						Type type = new TypeToken<UserInfo>() {
						}.getType();

						Gson gson = new Gson();
						// Gson returns null for empty input, and setUI reports that case with a
						// toast.
						userInfo = gson.fromJson(returnJson, type);
						setUI(userInfo);

					}
				}, new Response.ErrorListener() {
					// 发生错误时
					@Override
					public void onErrorResponse(VolleyError error) {
						progressDialog.dismiss();
						progressDialog = null;
						Toast.makeText(parentActivity, "获取个人信息失败，网络错误",
								Toast.LENGTH_SHORT).show();
					}
				});

			// The tag lets the queue cancel this request by name.
			getMyInfoRequest.setTag("getMyInfoRequest");
			// Add the request to the RequestQueue.
			requestQueue.add(getMyInfoRequest);
	}

	private void initUI(View view) {
		name = (EditText) view.findViewById(R.id.fragment_myinfo_name);
		// Read before setEditTextStyle runs, so this is the layout's own background.
		editTextDefaultBackground = name.getBackground();

		realName = (EditText) view.findViewById(R.id.fragment_myinfo_realname);
		tel = (EditText) view.findViewById(R.id.fragment_myinfo_tel);
		IDCardNum = (EditText) view.findViewById(R.id.fragment_myinfo_idcardnum);
		sex = (EditText) view.findViewById(R.id.fragment_myinfo_sex);
		age = (EditText) view.findViewById(R.id.fragment_myinfo_age);
		email = (EditText) view.findViewById(R.id.fragment_myinfo_email);
		job = (EditText) view.findViewById(R.id.fragment_myinfo_job);
		qq = (EditText) view.findViewById(R.id.fragment_myinfo_qq);
		button = (Button) view.findViewById(R.id.fragment_myinfo_editinfo);
		// 若用户不允许编辑，则设置按钮不可见
		if (editable) {
			button.setOnClickListener(this);
		} else {
			button.setVisibility(View.GONE);
		}

	}

	/**
	 * 设置编辑框的样式
	 * 
	 * @param isInit
	 *            是否是初始化
	 */
	private void setEditTextStyle(boolean isInit) {
		// Every call gives all nine fields the styled background. When isInit is false it also
		// disables the six editable fields and age. name and sex are never disabled here, so at
		// start their enabled state comes from the layout.
		name.setBackgroundResource(R.drawable.edittext_style);
		realName.setBackgroundResource(R.drawable.edittext_style);
		tel.setBackgroundResource(R.drawable.edittext_style);
		IDCardNum.setBackgroundResource(R.drawable.edittext_style);
		// 性别和年龄无法修改，所以Editable为false
		sex.setBackgroundResource(R.drawable.edittext_style);
		age.setBackgroundResource(R.drawable.edittext_style);
		email.setBackgroundResource(R.drawable.edittext_style);
		job.setBackgroundResource(R.drawable.edittext_style);
		qq.setBackgroundResource(R.drawable.edittext_style);
		if (!isInit) {
			realName.setEnabled(false);
			tel.setEnabled(false);
			IDCardNum.setEnabled(false);
			// 性别和年龄无法修改，所以Editable为false
			age.setEnabled(false);
			email.setEnabled(false);
			job.setEnabled(false);
			qq.setEnabled(false);
		}
	}

	/**
	 * 设置用户信息
	 * 
	 * @param userInfo
	 */
	private void setUI(UserInfo userInfo) {

		if (userInfo == null) {
			Toast.makeText(parentActivity, "数据异常", Toast.LENGTH_SHORT).show();
		} else {
			name.setText(userInfo.userName);
			realName.setText(userInfo.realName);
			tel.setText(userInfo.tel);
			IDCardNum.setText(userInfo.IDCardNum);
			// Assumes an 18-digit ID number. The digit at index 16 gives sex by parity (7 gives 男,
			// 4 gives 女). Index 6 to 9 is the birth year, and age is the current year minus that
			// year, since getYear counts from 1900. A null, short or non-numeric number throws,
			// and the empty catch leaves sex and age as they were.
			try {
				int sexNum = Integer.parseInt(
						new StringBuilder().append(
								userInfo.IDCardNum.charAt(16)).toString(), 10);
				if (sexNum % 2 == 0) {
					sex.setText("女");
				} else {
					sex.setText("男");
				}

				int ageNum = Integer.parseInt(userInfo.IDCardNum.substring(6,
						10), 10);
				age.setText(new StringBuilder().append(
						new Date().getYear() + 1900 - ageNum).toString());
			} catch (Exception e) {
			}
			email.setText(userInfo.email);
			// Empty occupation or qq is skipped, so the field keeps whatever text the layout gave
			// it.
			if ((userInfo.occupation != null) && !userInfo.occupation.equals("")) {
				job.setText(userInfo.occupation);
			}

			if ((userInfo.qq != null) && !userInfo.qq.equals("")) {
				qq.setText(userInfo.qq);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fragment_myinfo_editinfo:
			// 若此时按钮显示备注为“修改”，说明为可编辑状态，允许修改
			if (((Button) v).getText().equals("修改")) {
				// age,sex不允许修改
				((Button) v).setText("保存");
				realName.setBackground(editTextDefaultBackground);
				realName.setEnabled(true);
				tel.setBackground(editTextDefaultBackground);
				tel.setEnabled(true);
				IDCardNum.setBackground(editTextDefaultBackground);
				IDCardNum.setEnabled(true);
				email.setBackground(editTextDefaultBackground);
				email.setEnabled(true);
				job.setBackground(editTextDefaultBackground);
				job.setEnabled(true);
				qq.setBackground(editTextDefaultBackground);
				qq.setEnabled(true);

			} else if (((Button) v).getText().equals("保存")) {
				if (userInfo == null) {
					Toast.makeText(parentActivity, "数据异常", Toast.LENGTH_SHORT).show();
					break;
				}
				// 资料未改动时不提交
				if (realName.getText().toString().equals(userInfo.realName)
						&& tel.getText().toString().equals(userInfo.tel)
						&& IDCardNum.getText().toString()
								.equals(userInfo.IDCardNum)
						&& email.getText().toString().equals(userInfo.email)
						&& (job.getText().toString().equals("未填写")
								|| job.getText().toString().equals("") || job
								.getText().toString()
								.equals(userInfo.occupation))
						&& (qq.getText().toString().equals("未填写")
								|| qq.getText().toString().equals("") || qq
								.getText().toString().equals(userInfo.qq))) {
					Toast.makeText(parentActivity, "未修改任何资料",
							Toast.LENGTH_SHORT).show();
				} else if (realName.getText().toString().equals("")) {
					Toast.makeText(parentActivity, "真实姓名不能为空",
							Toast.LENGTH_SHORT).show();
				} else if (tel.getText().toString().length() != 11) {
					Toast.makeText(parentActivity, "电话号码错误",
							Toast.LENGTH_SHORT).show();
				} else if (!IDCardUtil.isIDCard(IDCardNum.getText().toString())) {
					Toast.makeText(parentActivity, "身份证号码错误",
							Toast.LENGTH_SHORT).show();
				} else {
					// 根据身份证号码修改性别和年龄显示
					String IDCardNumber = IDCardNum.getText().toString();
					int sexNum = Integer.parseInt(
							new StringBuilder().append(
									IDCardNumber.charAt(16)).toString(), 10);
					if (sexNum % 2 == 0) {
						sex.setText("女");
					} else {
						sex.setText("男");
					}
					int ageNum = Integer.parseInt(IDCardNumber.substring(6, 10),
							10);
					age
							.setText(new StringBuilder().append(
									new Date().getYear() + 1900 - ageNum)
									.toString());

					// 判断邮箱是否合法
					long time1 = System.currentTimeMillis();
					boolean emailIsOK = Tools_WebConnection.isEmail(email
							.getText().toString());
					long time2 = System.currentTimeMillis();
					Log.i("zx", "耗时" + (time2 - time1));
					// An empty email or QQ is allowed. A non-empty QQ must be digits only.
					if (!email.getText().toString().equals("") && !emailIsOK) {
						Toast.makeText(parentActivity, "邮箱错误",
								Toast.LENGTH_SHORT).show();
					} else if (!qq.getText().toString().equals("")
							&& !qq.getText().toString().matches("[0-9]+")){
						Toast.makeText(parentActivity, "QQ错误",
								Toast.LENGTH_SHORT).show();
					} else {
						// 所有资料都填写完整后，向服务器发送修改个人信息请求
						editMyInfo(userInfo.userID, IDCardNum.getText()
								.toString(), tel.getText().toString(), email
								.getText().toString(), realName.getText()
								.toString(), sex.getText().toString(), age
								.getText().toString(),
								job.getText().toString(), qq.getText()
										.toString());
					}

				}
				break;
			}
		}
	}

	/**
	 * 修改个人信息
	 * 
	 * @param userGuid
	 * @param IDCardNum
	 * @param tel
	 * @param email
	 * @param realName
	 * @param sex
	 * @param age
	 * @param job
	 * @param qq
	 */
	private void editMyInfo(String userGuid, String IDCardNum, String tel,
			String email, String realName, String sex, String age, String job,
			String qq) {

		// Starts at 0, so any sex text other than 男 is sent as 0.
		int sexNum = 0;
		if (sex.equals("男")) {
			sexNum = 1;
		} else if (sex.equals("女")) {
			sexNum = 0;
		}

		// Only realName and job are URL-encoded, since they may hold Chinese text. UTF-8 is always
		// present in Java, and if encoding failed the values would be sent unchanged.
		try {
			realName = URLEncoder.encode(realName, "utf-8");
			job = URLEncoder.encode(job, "utf-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		// All other values go into the query exactly as typed, and sex goes as the number 1 or 0.
		final String url = Tools_Information.servicesURL
				+ "modifyPersonalData?userGuid=" + userGuid + "&IDCardNum="
				+ IDCardNum + "&tel=" + tel + "&email=" + email + "&realName="
				+ realName + "&sex=" + sexNum + "&age=" + age + "&occupation=" + job + "&qq=" + qq;
		Log.i("zx", url);
		progressDialog = ProgressDialog.show(parentActivity, "", "正在修改...");
		// Request a string response from the provided URL.
		StringRequest editMyInfoRequest = new StringRequest(url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						progressDialog.dismiss();
						progressDialog = null;
						// 服务器返回失败信息时保留编辑状态并显示该信息
						String result = Tools_WebConnection.stringToJson(response);
						// Success is detected only by the text 成功 in the parsed reply. Any other
						// reply is shown as a toast, and the button stays on 保存 with the fields
						// still editable.
						if (!result.contains("成功")) {
							Toast.makeText(parentActivity, result,
									Toast.LENGTH_SHORT).show();
							return;
						}
						// Turns the fields back to the disabled styled look and resets the button
						// so the next click enters edit mode again.
						setEditTextStyle(false);
						button.setText("修改");
						Toast.makeText(parentActivity, "保存成功",
								Toast.LENGTH_SHORT).show();
					}
				}, new Response.ErrorListener() {
					// 发生错误时
					@Override
					public void onErrorResponse(VolleyError error) {
						progressDialog.dismiss();
						progressDialog = null;

						Toast.makeText(parentActivity, "修改个人信息失败，网络错误",
								Toast.LENGTH_SHORT).show();
					}
				});

			editMyInfoRequest.setTag("editMyInfoRequest");
			// Add the request to the RequestQueue.
			requestQueue.add(editMyInfoRequest);

	}

}
