/*
 * Shows the service records of the group named by the volGroup extra, split into a today section
 * and an upcoming section. onCreate sends a single request, and onResponse treats every answer as
 * the group record list whatever its method name. Each answer rebuilds both sections from scratch,
 * with one inflated row per record. DataType decides where a row goes: "Now" goes to today, "Next"
 * goes to upcoming, and any other value is left out. The screen is read-only, and its only control
 * is the back button.
 */
package com.dorrotec.suzhou.usercenter.volunteer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrotec.suzhou.R;
import com.dorrotec.suzhou.common.HttpActivity;
import com.dorrotec.suzhou.common.StaticFieldsAndMethods;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public class TeamServicesRecordActivity extends HttpActivity implements
		View.OnClickListener {
	private LinearLayout todayservices_container;
	private LinearLayout nextservices_container;
	protected ArrayList<TeamServicesRecordInfo> teamServicesRecordInfos;
	private String volGroup = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.team_services_record);
		volGroup = getIntent().getStringExtra("volGroup");
		initUI();
		httpRequest.getTeamServicesRecord(volGroup);
	}

	private void initUI() {
		nextservices_container = (LinearLayout) findViewById(R.id.nextservices_container);
		todayservices_container = (LinearLayout) findViewById(R.id.todayservices_container);
		findViewById(R.id.team_service_actionbar)
				.findViewById(R.id.actionbar_back).setOnClickListener(this);
		((TextView) (findViewById(R.id.team_service_actionbar)
				.findViewById(R.id.actionbar_text))).setText("本组服务情况");
	}

	@Override
	public void onResponse(String method, String dataSource, String message) {
		super.onResponse(method, dataSource, message);
		teamServicesRecordInfos = StaticFieldsAndMethods
				.parseJson(
						dataSource,
						new TypeToken<ArrayList<TeamServicesRecordInfo>>() {
						});
		// A null or empty result shows a toast and leaves the rows already on screen unchanged.
		if (teamServicesRecordInfos != null
				&& teamServicesRecordInfos.size() >= 1) {
			LayoutInflater inflater = LayoutInflater.from(this);
			// Both sections are emptied before filling, so a repeated answer does not duplicate
			// rows.
			nextservices_container.removeAllViews();
			todayservices_container.removeAllViews();
			for (int i = 0; i < teamServicesRecordInfos.size(); i++) {

				TeamServicesRecordInfo teamServicesRecordInfo = teamServicesRecordInfos
						.get(i);
				RelativeLayout items = (RelativeLayout) inflater.inflate(
						R.layout.team_services_record_items, null);
				((TextView) items
						.findViewById(R.id.services_record_items1_username))
						.setText(teamServicesRecordInfo.VolName + "("
								+ teamServicesRecordInfo.ServiceJobName + ")");
				((TextView) items
						.findViewById(R.id.services_record_items1_servicestime))
						.setText("服务时间："
								+ teamServicesRecordInfo.ScheduleDateFormat);
				TextView signintime = (TextView) items
						.findViewById(R.id.services_record_items1_signintime);
				TextView signouttime = (TextView) items
						.findViewById(R.id.services_record_items1_signouttime);
				Button cancelServices = (Button) items
						.findViewById(R.id.services_record_items1_cancel);
				// The row layout is shared with the admin screen, but cancelling is not offered
				// here, so its button is always hidden.
				cancelServices.setVisibility(View.GONE);

				// An empty sign-in or sign-out time is shown as a not-yet-signed placeholder
				// instead of a blank.
				if (!teamServicesRecordInfo.SignInFormat.equals("")) {
					signintime.setText("签到时间：" + teamServicesRecordInfo.SignInFormat);
				} else {
					signintime.setText("签到时间：未签到");
				}

				if (!teamServicesRecordInfo.SignOutFormat.equals("")) {
					signouttime.setText("签退时间：" + teamServicesRecordInfo.SignOutFormat);
				} else {
					signouttime.setText("签退时间：未签退");
				}

				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				// The comparison is exact and case-sensitive; a record with any other DataType is
				// inflated but never added to either section.
				if (teamServicesRecordInfo.DataType.equals("Now")) {
					todayservices_container.addView(items, params);
				} else if (teamServicesRecordInfo.DataType.equals("Next")) {
					nextservices_container.addView(items, params);
				}

			}
		} else {
			Toast.makeText(this, "没有记录", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionbar_back:
			finish();
			break;
		default:
			break;
		}
	}

}
