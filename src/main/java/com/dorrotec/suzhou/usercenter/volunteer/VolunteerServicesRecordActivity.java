/*
 * Admin view of all volunteers' service records for one chosen date. onCreate asks for the dates
 * that have records. onResponse fills a spinner with them, and each selection loads that day's
 * records through getAllServiceRecord. Records are split into morning and afternoon sections by
 * the hour in ScheduleDateFormat. A row's cancel button calls cancelServices, and the
 * "RevokeService" answer reloads the current date. The dispatch button opens
 * AdminDispatchActivity, and a return with result 1003 reloads the date. Leaving by the back
 * button also reports 1003 to this screen's caller. selectedDateString is the state shared between
 * the response handler, the spinner and the return handling.
 */
package com.dorrotec.suzhou.usercenter.volunteer;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrotec.suzhou.R;
import com.dorrotec.suzhou.common.HttpActivity;
import com.dorrotec.suzhou.common.StaticFieldsAndMethods;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public class VolunteerServicesRecordActivity extends HttpActivity implements
		View.OnClickListener, AdapterView.OnItemSelectedListener {

	protected ArrayList<VolunteerServicesRecordInfo> volunteerServicesRecordInfos;
	/**
	 * Date part of the chosen spinner entry, sent with each records request; it stays null until
	 * the dates arrive, which is why onActivityResult checks it.
	 */
	private String selectedDateString = null;
	private String[] dateStrings;
	private Spinner dateSpinner;
	private LinearLayout am_services_container;
	private LinearLayout pm_services_container;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.services_record);
		initUI();
		httpRequest.getServicesDate();
	}

	private void initUI() {
		am_services_container = (LinearLayout) findViewById(R.id.am_services_container);
		pm_services_container = (LinearLayout) findViewById(R.id.pm_services_container);
		dateSpinner = ((Spinner) findViewById(R.id.services_record_servicesdate_spinner));
		findViewById(R.id.service_record_actionbar)
				.findViewById(R.id.actionbar_back).setOnClickListener(this);
		((TextView) (findViewById(R.id.service_record_actionbar)
				.findViewById(R.id.actionbar_text))).setText("志愿者服务情况");
		TextView dispatchBtn = ((TextView) (findViewById(R.id.service_record_actionbar)
				.findViewById(R.id.actionbar_right_button)));
		dispatchBtn.setText("调度");
		dispatchBtn.setOnClickListener(this);
	}

	@Override
	public void onResponse(String method, String dataSource, String message) {
		super.onResponse(method, dataSource, message);
		if (method.equals("GetServiceDateForSearch")) {
			dateStrings = StaticFieldsAndMethods.parseJson(dataSource,
					new TypeToken<String[]>() {
					});
			// With no dates the spinner is left empty, so no records request is ever sent.
			if (dateStrings == null || dateStrings.length == 0) {
				Toast.makeText(this, "没有记录", Toast.LENGTH_SHORT).show();
				return;
			}
			dateSpinner
					.setAdapter(new ArrayAdapter<String>(this,
							android.R.layout.simple_spinner_dropdown_item,
							dateStrings));
			// No records request is sent here; records are loaded from onItemSelected.
			dateSpinner.setOnItemSelectedListener(this);
			// The first 10 characters are the date part, e.g. "2024-03-05 ..." gives "2024-03-05".
			// The date array is known to be non-empty here.
			selectedDateString = dateStrings[0].substring(0, 10);
		} else if (method.equals("RevokeService")) {
			httpRequest.getAllServiceRecord(selectedDateString);
			Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
		} else if (method.equals("GetServiceRecordsByDay")) {
			// Both sections are cleared before parsing, so an empty or failed result also leaves
			// the screen empty.
			am_services_container.removeAllViews();
			pm_services_container.removeAllViews();
			volunteerServicesRecordInfos = StaticFieldsAndMethods
					.parseJson(
							dataSource,
							new TypeToken<ArrayList<VolunteerServicesRecordInfo>>() {
							});
			if (volunteerServicesRecordInfos != null
					&& volunteerServicesRecordInfos.size() >= 1) {
				LayoutInflater inflater = LayoutInflater.from(this);
				for (int i = 0; i < volunteerServicesRecordInfos.size(); i++) {
					VolunteerServicesRecordInfo volunteerServicesRecordInfo = volunteerServicesRecordInfos
							.get(i);
					RelativeLayout items = (RelativeLayout) inflater.inflate(
							R.layout.team_services_record_items, null);
					((TextView) items
							.findViewById(R.id.services_record_items1_username))
							.setText(volunteerServicesRecordInfo.VolName
									+ "("
									+ volunteerServicesRecordInfo.GroupName
									+ " - "
									+ volunteerServicesRecordInfo.ServiceJobName
									+ ")");
					((TextView) items
							.findViewById(R.id.services_record_items1_servicestime))
							.setText("服务时间："
									+ volunteerServicesRecordInfo.ScheduleDateFormat);
					TextView signintime = (TextView) items
							.findViewById(R.id.services_record_items1_signintime);
					TextView signouttime = (TextView) items
							.findViewById(R.id.services_record_items1_signouttime);
					signintime.setText("签到时间："
							+ volunteerServicesRecordInfo.SignInFormat);
					signouttime.setText("签退时间："
							+ volunteerServicesRecordInfo.SignOutFormat);
					Button cancelServices = (Button) items
							.findViewById(R.id.services_record_items1_cancel);
					// Only records whose btnState1 is true keep a clickable cancel button tagged
					// with their Guid; each row is freshly inflated, so hiding the button
					// elsewhere cannot leak into other rows.
					if (volunteerServicesRecordInfo.btnState1 == true) {
						cancelServices.setOnClickListener(this);
						cancelServices.setTag(volunteerServicesRecordInfo.Guid);
					} else {
						cancelServices.setVisibility(View.GONE);
					}

					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT);

					// Characters 11 to 13 hold the hour: for "2024-03-05 14:30" the hour is 14,
					// which is 12 or more, so the row goes to the afternoon section; "09" goes to
					// the morning section.
					if (Integer
							.parseInt(volunteerServicesRecordInfo.ScheduleDateFormat
									.substring(11, 13)) >= 12) {
						pm_services_container.addView(items, params);
					} else {
						am_services_container.addView(items, params);
					}

				}
			} else {
				Toast.makeText(this, "没有记录", Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionbar_back:
			// Result 1003 is the same code this screen itself waits for from
			// AdminDispatchActivity, so a caller can reload on it in the same way.
			this.setResult(1003);
			finish();
			break;
		case R.id.actionbar_right_button:
			Intent intent = new Intent(VolunteerServicesRecordActivity.this, AdminDispatchActivity.class);
			// onActivityResult checks only the result code, not this request code.
			startActivityForResult(intent,1003);
			break;
		case R.id.services_record_items1_cancel:
			String guid = v.getTag().toString();
			httpRequest.cancelServices(guid);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode==1003 && selectedDateString != null){
			httpRequest.getAllServiceRecord(selectedDateString);
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// dateStrings is the array given to the spinner's adapter, so position indexes the same
		// entry the user picked.
		selectedDateString = dateStrings[position].substring(0, 10);
		httpRequest.getAllServiceRecord(selectedDateString);
	}

	/**
	 * Nothing is done, so the previous date and its rows stay on screen.
	 */
	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

}
