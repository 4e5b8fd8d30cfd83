/*
 * Lets an administrator assign a volunteer to a slot through a chain of requests. Loading all
 * service dates triggers the team request. The team response starts the first volunteer load.
 * Picking a volunteer loads that volunteer's jobs, and the first job response enables the commit
 * button. The fields date, teamid and volunteerid cache the current selections, so spinner
 * callbacks send new requests only when a value actually changes. Commit sends addServices with
 * type 3, and both back paths finish with result 1003.
 */
package com.dorrotec.suzhou.usercenter.volunteer;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrotec.suzhou.R;
import com.dorrotec.suzhou.common.HttpActivity;
import com.dorrotec.suzhou.common.StaticFieldsAndMethods;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public class AdminDispatchActivity extends HttpActivity implements
		View.OnClickListener, AdapterView.OnItemSelectedListener {
	/**
	 * Same minute rules as AddServicesActivity: the full grid, "00" only for hours ending in "11",
	 * and up to "30" for hours ending in "15".
	 */
	private String[] minutes = { "00", "05", "10", "15", "20", "25", "30",
			"35", "40", "45", "50", "55" };
	private String[] minutes1 = { "00" };
	private String[] minutes2 = { "00", "05", "10", "15", "20", "25", "30" };
	private String[] minutes3 = { "30", "35", "40", "45", "50", "55" };

	private Button commitButton;
	private Spinner dateSpinner;
	private Spinner teamSpinner;
	private Spinner hourSpinner;
	private Spinner minuteSpinner;
	private Spinner volunteerSpinner;
	private Spinner jobSpinner;

	/************** 一些临时数据 **************/
	// 临时数据 当前选中的日期字符串
	private String date;
	// 临时数据班组id
	private String teamid;
	// 临时数据志愿者ID
	private String volunteerid = null;
	/**
	 * Stays null until the first GetServiceJob response; that null check is what attaches the
	 * commit listener exactly once.
	 */
	private ArrayList<AddServicesActivity.ServicesJob> servicesJobList = null;
	/**
	 * Indexed by team spinner position, since the team names are added in array order.
	 */
	private Team[] teamInfo;
	private ArrayList<Volunteer> volunteerInfo;
	private ArrayList<AddServicesActivity.ServiceDateObj> serviceDateObjArrayList;
	private ArrayList<String[]> timeArrayList;

	/**
	 * Gson shapes whose field names must match the JSON keys.
	 */
	class Team {
		String Guid;
		String GroupName;
	}

	class Volunteer {
		String Guid;
		String VolName;
		String ServiceJob;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.admin_dispatch);
		initUI();
		// Starts the chain; the reply arrives as "GetServiceDateAll".
		httpRequest.getServicesTime();
	}

	private void initUI() {
		dateSpinner = (Spinner) findViewById(R.id.admin_dispatch_servicesdate_spinner);
		hourSpinner = (Spinner) findViewById(R.id.admin_dispatch_serviceshour_spinner);
		minuteSpinner = (Spinner) findViewById(R.id.admin_dispatch_servicesminute_spinner);
		teamSpinner = (Spinner) findViewById(R.id.admin_dispatch_team_spinner);
		volunteerSpinner = (Spinner) findViewById(R.id.admin_dispatch_volunteer_spinner);
		jobSpinner = (Spinner) findViewById(R.id.admin_dispatch_job_spinner);
		commitButton = (Button) findViewById(R.id.admin_dispatch_volunteer_commit);

		findViewById(R.id.admin_dispatch_actionbar).findViewById(
				R.id.actionbar_back).setOnClickListener(this);
		((TextView) findViewById(R.id.admin_dispatch_actionbar).findViewById(
				R.id.actionbar_text)).setText("临时调度");
		minuteSpinner.setAdapter(new ArrayAdapter<String>(
				AdminDispatchActivity.this,
				android.R.layout.simple_spinner_dropdown_item, minutes));

		// The job spinner gets no listener because its position is read only when commit is
		// pressed.
		dateSpinner.setOnItemSelectedListener(this);
		teamSpinner.setOnItemSelectedListener(this);
		hourSpinner.setOnItemSelectedListener(this);
		volunteerSpinner.setOnItemSelectedListener(this);
	}

	@Override
	public void onResponse(String method, String dataSource, String message) {
		super.onResponse(method, dataSource, message);
		// 设置日期
		if (method.equals("GetServiceDateAll")) {
			// The team branch below reads serviceDateObjArrayList and timeArrayList, which are
			// built in the lines that follow.
			httpRequest.getTeam();
			serviceDateObjArrayList = StaticFieldsAndMethods.parseJson(
					dataSource, new TypeToken<ArrayList<AddServicesActivity.ServiceDateObj>>() {
					});
			ArrayList<String> dateArrayList = new ArrayList<String>();
			timeArrayList = new ArrayList<String[]>();
			for (int i = 0; i < serviceDateObjArrayList.size(); i++) {
				dateArrayList.add(serviceDateObjArrayList.get(i).date);
				timeArrayList.add(serviceDateObjArrayList.get(i).time.split(","));
			}
			// The initial selection of date 0 fills the hours and records date, which is still
			// null, without requesting volunteers.
			dateSpinner.setAdapter(new ArrayAdapter<String>(
					AdminDispatchActivity.this,
					android.R.layout.simple_spinner_dropdown_item, dateArrayList));
		}
		// 设置班组
		else if (method.equals("GetVolunteerGroup")) {
			teamInfo = StaticFieldsAndMethods.parseJson(dataSource,
					new TypeToken<Team[]>() {
					});
			if (teamInfo != null && teamInfo.length != 0) {
				// The first volunteer load uses team 0, date 0, the first hour of date 0, and
				// minute "05", not the spinners' selections. It is skipped if the date list came
				// back empty.
				if (!serviceDateObjArrayList.isEmpty()) {
					httpRequest.getVolunteer(teamInfo[0].Guid,
							serviceDateObjArrayList.get(0).date,
							timeArrayList.get(0)[0], "05");
				}
				ArrayList<String> teamName = new ArrayList<String>();
				for (int i = 0; i < teamInfo.length; i++) {
					// 添加存在班组显示在下拉列表
					teamName.add(teamInfo[i].GroupName);
				}
				// The initial team selection only records teamid, because the first volunteer load
				// was already sent above.
				teamSpinner.setAdapter(new ArrayAdapter<String>(
						AdminDispatchActivity.this,
						android.R.layout.simple_spinner_dropdown_item, teamName));

			} else {
				Toast.makeText(AdminDispatchActivity.this, "系统错误",
						Toast.LENGTH_SHORT).show();
			}
			// 设置可以调度的志愿者
		} else if (method.equals("GetVolunteerByGroup")) {
			volunteerInfo = StaticFieldsAndMethods.parseJson(dataSource,
					new TypeToken<ArrayList<Volunteer>>() {
					});
			ArrayList<String> volunteerName = new ArrayList<String>();
			if (volunteerInfo != null) {
				// Resetting volunteerid blocks commit and makes the first selection on the new
				// list count as a change, so that volunteer's jobs are loaded.
				volunteerid = null;
				for (int i = 0; i < volunteerInfo.size(); i++) {
					volunteerName.add(volunteerInfo.get(i).VolName);
				}
				volunteerSpinner.setAdapter(new ArrayAdapter<String>(
						AdminDispatchActivity.this,
						android.R.layout.simple_spinner_dropdown_item,
						volunteerName));
			} else {
				Toast.makeText(AdminDispatchActivity.this, "当前所选时段没有可以调度的志愿者",
						Toast.LENGTH_SHORT).show();
			}

		} else if (method.equals("GetServiceJob")) {
			// Jobs are requested only after a volunteer is chosen, so the button stays inert until
			// then; a null parse result is replaced with an empty list so later get and size calls
			// work.
			if (servicesJobList == null) {
				commitButton.setOnClickListener(this);
			}
			servicesJobList = StaticFieldsAndMethods.parseJson(dataSource,
					new TypeToken<ArrayList<AddServicesActivity.ServicesJob>>() {
					});
			if (servicesJobList == null) {
				servicesJobList = new ArrayList<AddServicesActivity.ServicesJob>();
			}
			ArrayList<String> jobNames = new ArrayList<String>();
			for (int i = 0; i < servicesJobList.size(); i++) {
				jobNames.add(servicesJobList.get(i).DicName);
			}
			jobSpinner.setAdapter(new ArrayAdapter<String>(AdminDispatchActivity.this,
					android.R.layout.simple_spinner_dropdown_item, jobNames));
		} else if (method.equals("AddVolunteerSchedule")) {
			Toast.makeText(AdminDispatchActivity.this, message, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.admin_dispatch_volunteer_commit:
			// Commit needs a chosen volunteer and job; date comes from the cached date spinner
			// value, not read here.
			if (volunteerid == null || jobSpinner.getSelectedItemPosition() < 0) {
				break;
			}
			String hour = hourSpinner.getSelectedItem().toString();
			String minute = minuteSpinner.getSelectedItem().toString();
			String job = servicesJobList.get(
					jobSpinner.getSelectedItemPosition()).DicValue;
			// Type 3, against the 1 used in AddServicesActivity.
			httpRequest.addServices(date, hour, minute, volunteerid, job, 3);
			break;
		case R.id.actionbar_back:
			setResult(1003);
			finish();
			break;
		}
	}

	/**
	 * Pressing back on key-down sets the same result as the action-bar back button and finishes;
	 * the method returns false in every case.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// 监听Back键
		case KeyEvent.KEYCODE_BACK:
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				setResult(1003);
				finish();
			}
			break;

		default:
			break;
		}
		return false;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		switch (parent.getId()) {

		case R.id.admin_dispatch_servicesdate_spinner:
			hourSpinner.setAdapter(new ArrayAdapter<String>(
					AdminDispatchActivity.this,
					android.R.layout.simple_spinner_dropdown_item, timeArrayList
							.get(position)));
			// The first date selection only records the label; later changes reload volunteers
			// using the current team, hour and minute.
			String tempDate = parent.getItemAtPosition(position).toString();
			if (date == null) {
				date = tempDate;
			}
			else if (!date.equals(tempDate)) {
				date = tempDate;
				httpRequest.getVolunteer(teamid, date, hourSpinner
						.getSelectedItem().toString(), minuteSpinner
						.getSelectedItem().toString());
			}
			break;

		// Changing the hour only swaps the minute list; volunteers are not reloaded for a new hour
		// or minute.
		case R.id.admin_dispatch_serviceshour_spinner:

			if (hourSpinner.getSelectedItem().toString().endsWith("11")) {
				minuteSpinner.setAdapter(new ArrayAdapter<String>(
						AdminDispatchActivity.this,
						android.R.layout.simple_spinner_dropdown_item, minutes1));
			} else if (hourSpinner.getSelectedItem().toString().endsWith("15")) {
				minuteSpinner.setAdapter(new ArrayAdapter<String>(
						AdminDispatchActivity.this,
						android.R.layout.simple_spinner_dropdown_item, minutes2));
			} else {
				minuteSpinner.setAdapter(new ArrayAdapter<String>(
						AdminDispatchActivity.this,
						android.R.layout.simple_spinner_dropdown_item, minutes));
			}
			break;
		case R.id.admin_dispatch_team_spinner:
			// The position maps into teamInfo; volunteers are reloaded only when the team id
			// differs from the cached one.
			String tempTeamid = teamInfo[position].Guid;
			if (teamid == null) {
				teamid = tempTeamid;
			} else if (!teamid.equals(tempTeamid)) {
				teamid = tempTeamid;
				httpRequest.getVolunteer(teamid, date, hourSpinner
						.getSelectedItem().toString(), minuteSpinner
						.getSelectedItem().toString());
			}
			break;
		case R.id.admin_dispatch_volunteer_spinner:
			// Volunteer selections are ignored until the first volunteer list has been parsed.
			if (volunteerInfo == null) {
				break;
			}
			String tempVolunteerid = volunteerInfo.get(position).Guid;
			// The comparison is written this way round because volunteerid may be null; jobs are
			// fetched for the newly chosen volunteer's ServiceJob.
			if (!tempVolunteerid.equals(volunteerid)) {
				volunteerid = tempVolunteerid;
				httpRequest.getServicesJob(volunteerInfo
						.get(position).ServiceJob);
			}
			break;
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

}
