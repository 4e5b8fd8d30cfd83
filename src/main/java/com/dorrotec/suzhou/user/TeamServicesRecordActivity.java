/*
 * Shows a volunteer group's service records, split into a today section and an upcoming section.
 * The group id arrives as the volGroup intent extra, and each onResume sends a GET for that group,
 * so records reload whenever the screen returns to the front. The reply is normalized, parsed by
 * Gson into ServicesRecordInfo objects, and each record becomes an inflated row in the container
 * its DataType selects. A progress dialog covers each load, and the back arrow is the only view
 * this class registers for clicks.
 */
package com.dorrotec.suzhou.user;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dorrotec.common.Tools_Information;
import com.dorrotec.common.Tools_WebConnection;
import com.dorrotec.suzhou.R;
import com.dorrotec.suzhou.SuZhouMuseumApplication;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class TeamServicesRecordActivity extends Activity implements
		OnClickListener {

	/**
	 * Rows go to todayservices_container for DataType "Now" and to nextservices_container for
	 * "Next".
	 */
	private LinearLayout nextservices_container, todayservices_container;
	private RequestQueue requestQueue = null;
	private ProgressDialog progressDialog = null;
	/**
	 * Concatenated into the query as is, so a missing extra puts the text null in the URL.
	 */
	private String volGroup = null;
	/**
	 * Replaced by each successful reply.
	 */
	protected ArrayList<ServicesRecordInfo> servicesRecordInfoList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.team_services_record);

		Intent intent = getIntent();
		volGroup = intent.getStringExtra("volGroup");

		// 初始化UI
		initUI();

		// onResume runs after onCreate, so the queue is set before the first getServicesRecord
		// call.
		requestQueue = ((SuZhouMuseumApplication) this.getApplication())
				.getRequestQueue();
	}

	@Override
	protected void onResume() {
		// Reloading here rather than in onCreate refreshes the list after returning from another
		// screen.
		super.onResume();

		// 获取服务记录
		getServicesRecord();
	}

	private void initUI() {
		nextservices_container = (LinearLayout) this
				.findViewById(R.id.nextservices_container);
		todayservices_container = (LinearLayout) this
				.findViewById(R.id.todayservices_container);

		findViewById(R.id.teamservices_record__back_imageview)
				.setOnClickListener(this);
		TextView title = (TextView) this
				.findViewById(R.id.teamservices_record__title_textview);
		title.setText("本组服务情况");
	}


	private void getServicesRecord() {


		// The group id is appended without URL encoding.
		String URL = Tools_Information.servicesURL
				+ "/GetGroupServiceRecords?VolGroupGuid=" + volGroup;

		// Each load opens its own dialog, which its reply dismisses; the shared field holds the
		// latest one.
		final ProgressDialog dialog = ProgressDialog.show(TeamServicesRecordActivity.this,
				"", "加载中");
		progressDialog = dialog;

		StringRequest museumInfoRequest = new StringRequest(URL,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {

						dialog.dismiss();
						// Keeps a newer load's dialog in the field: if loads A then B overlap and
						// A replies first, A dismisses its own dialog and the field still points
						// to B.
						if (progressDialog == dialog) {
							progressDialog = null;
						}

						response = Tools_WebConnection.stringToJson(response);

						com.google.gson.Gson gson = new com.google.gson.Gson();

						Type type = new TypeToken<ArrayList<ServicesRecordInfo>>() {
						}.getType();

						// Gson returns null when the normalized text is empty, which the next
						// check treats like an empty list.
						servicesRecordInfoList = gson.fromJson(response, type);

						// On no records only a toast appears; the containers keep whatever rows
						// the previous load left.
						if (servicesRecordInfoList == null
								|| servicesRecordInfoList.size() < 1) {
							Toast.makeText(TeamServicesRecordActivity.this,
									"没有记录", Toast.LENGTH_SHORT).show();
						} else {

							LayoutInflater inflater = LayoutInflater
									.from(TeamServicesRecordActivity.this);

							// Cleared only when there are rows to show, so each successful load
							// replaces rather than appends.
							nextservices_container.removeAllViews();
							todayservices_container.removeAllViews();

							for (int i = 0; i < servicesRecordInfoList.size(); i++) {
								ServicesRecordInfo servicesRecordInfo = servicesRecordInfoList
										.get(i);
								// Inflated with a null root, so its layout params are supplied
								// explicitly at addView.
								RelativeLayout items = (RelativeLayout) inflater
										.inflate(
												R.layout.team_services_record_items,
												null);

								// 登陆人姓名和工作项目
								TextView username = (TextView) items
										.findViewById(R.id.services_record_items1_username);
								// Joins name and job as "A(B)" for VolName "A" and ServiceJobName
								// "B".
								username.setText(servicesRecordInfo.VolName
										+ "("
										+ servicesRecordInfo.ServiceJobName
										+ ")");

								TextView servicestime = (TextView) items
										.findViewById(R.id.services_record_items1_servicestime);
								servicestime.setText("服务时间："
										+ servicesRecordInfo.ScheduleDateFormat);

								TextView signintime = (TextView) items
										.findViewById(R.id.services_record_items1_signintime);
								TextView signouttime = (TextView) items
										.findViewById(R.id.services_record_items1_signouttime);

								Button cancelbutton = (Button) items
										.findViewById(R.id.services_record_items1_cancel);
								// Rows on this screen never show a cancel button.
								cancelbutton.setVisibility(View.GONE);

								// An empty string means no sign-in yet; a null value throws
								// NullPointerException here.
								if (!servicesRecordInfo.SignInFormat.equals("")) {
									signintime
											.setText("签到时间："
													+ servicesRecordInfo.SignInFormat);
								} else {
									signintime.setText("签到时间：未签到");
								}

								if (!servicesRecordInfo.SignOutFormat.equals("")) {
									signouttime
											.setText("签退时间："
													+ servicesRecordInfo.SignOutFormat);
								} else {
									signouttime.setText("签退时间：未签退");
								}

								RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
										RelativeLayout.LayoutParams.WRAP_CONTENT,
										RelativeLayout.LayoutParams.WRAP_CONTENT);

								// Any DataType other than "Now" or "Next" is inflated but never
								// added.
								if (servicesRecordInfo.DataType.equals("Now")) {
									todayservices_container.addView(items,
											params);

								} else if (servicesRecordInfo.DataType
										.equals("Next")) {
									nextservices_container.addView(items,
											params);
								}
							}
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
						Toast.makeText(TeamServicesRecordActivity.this,
								"获取服务记录失败", Toast.LENGTH_SHORT).show();

						dialog.dismiss();
						if (progressDialog == dialog) {
							progressDialog = null;
						}
					}
				});
		// The tag lets RequestQueue.cancelAll with the same tag match this request.
		museumInfoRequest.setTag("museumInfoRequest");
		requestQueue.add(museumInfoRequest);
	}

	@Override
	public void onClick(View v) {
		// Besides the back arrow, sign-in and sign-out both open SignInOrOutActivity without
		// extras, and the add-services case passes volGroup on to AddServicesActivity.
		switch (v.getId()) {
		case R.id.teamservices_record__back_imageview:
			finish();
			break;
		case R.id.services_record_items_signin:
			// 签到
			startActivity(new Intent(this, SignInOrOutActivity.class));
			break;
		case R.id.services_record_items_signout:
			// 签退
			startActivity(new Intent(this, SignInOrOutActivity.class));
			break;
		case R.id.myservices_record_title_addservices:
			// 跳转到添加服务记录页面
			Intent intent = new Intent(this, AddServicesActivity.class);
			intent.putExtra("volGroup", volGroup);
			startActivity(intent);
			break;

		}
	}
}
