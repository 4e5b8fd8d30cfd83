/*
 * Lets a volunteer add a service schedule entry by choosing a date, hour, minute and job from
 * spinners, then submitting them. onCreate reads volGroup, volunteerGuid and serviceJob from the
 * Intent and fires two independent requests. One fills the date spinner plus the per-date hour
 * lists; the other fills the job spinner plus ServicesJobList. Picking a date swaps the hour
 * choices, and picking an hour swaps the minute choices. The submit button sends all chosen values
 * as query parameters, and onDestroy cancels the three tagged requests.
 */
package com.dorrotec.suzhou.user;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dorrotec.common.Tools_Information;
import com.dorrotec.common.Tools_WebConnection;
import com.dorrotec.suzhou.R;
import com.dorrotec.suzhou.SuZhouMuseumApplication;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class AddServicesActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemSelectedListener {
	/**
	 * Assigned only after the Intent check in onCreate passes, which is why onDestroy guards
	 * against null.
	 */
	private RequestQueue requestQueue = null;
	private String volGroup;
	private String volunteerGuid;
	private String serviceJob = null;
	/**
	 * Filled by the date response, in the same order as the date spinner's entries.
	 */
	private ArrayList<ServiceDateObj> serviceDateObjArrayList = null;
	/**
	 * Filled by the job response; its index order matches the job spinner, so a selected position
	 * maps straight to a DicValue.
	 */
	private ArrayList<ServicesJob> ServicesJobList = null;
	private Spinner dateSpinner;
	private Spinner hourSpinner;
	private Spinner minuteSpinner;
	private Spinner jobSpinner;
	/**
	 * One String[] of hour choices per date, at the same index as that date in the date spinner.
	 */
	private ArrayList<String[]> timeArrayList;
	private ProgressDialog progressDialog;
	/**
	 * Full set of twelve five-minute steps; minutes1 allows only the top of the hour and minutes2
	 * runs from 00 to 30.
	 */
	private String[] minutes = { "00", "05", "10", "15", "20", "25", "30", "35", "40", "45", "50", "55" };
	private String[] minutes1 = { "00" };
	private String[] minutes2 = { "00", "05", "10", "15", "20", "25", "30" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addservices);
		// Each request below shows its own local dialog, which shadows this field.
		progressDialog = new ProgressDialog(this.getApplicationContext());
		progressDialog.setCancelable(true);
		volGroup = getIntent().getStringExtra("volGroup");
		volunteerGuid = getIntent().getStringExtra("volunteerGuid");
		serviceJob = getIntent().getStringExtra("serviceJob");
		// A missing or empty volGroup or serviceJob closes the screen before any UI or request is
		// set up. The return stops the rest of onCreate from running after finish().
		if (volGroup == null || volGroup.equals("") || serviceJob == null
				|| serviceJob.equals("")) {
			Toast.makeText(this, "系统故障", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		// The views must be found before the requests start, because both response callbacks set
		// adapters on these spinners.
		ininUI();
		requestQueue = ((SuZhouMuseumApplication) getApplication()).getRequestQueue();
		getServicesTime();
		getServicesJob();
	}

	private void ininUI() {
		dateSpinner = (Spinner) findViewById(R.id.addservices_spinner_date);
		hourSpinner = (Spinner) findViewById(R.id.addservices_spinner_hour);
		minuteSpinner = (Spinner) findViewById(R.id.addservices_spinner_minute);
		jobSpinner = (Spinner) findViewById(R.id.addservices_spinner_job);
		// The minute spinner starts with the full set, so it always has a selection even before an
		// hour is picked.
		minuteSpinner.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_dropdown_item, minutes));

		findViewById(R.id.addservices_button).setOnClickListener(this);
		findViewById(R.id.addservices__back_imageview).setOnClickListener(this);
		// The date spinner's listener is attached only once dates arrive, because its handler
		// indexes timeArrayList.
		hourSpinner.setOnItemSelectedListener(this);
	}

	private void getServicesTime() {
		String URL = Tools_Information.servicesURL
				+ "GetServiceDate?VolGroupGuid=" + volGroup;
		final ProgressDialog progressDialog = ProgressDialog
				.show(this, "", "加载中");
		StringRequest museumInfoRequest = new StringRequest(URL,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						progressDialog.dismiss();
						String json = Tools_WebConnection.stringToJson(response);
						Type type = new TypeToken<ArrayList<ServiceDateObj>>() {
						}.getType();
						serviceDateObjArrayList = new Gson()
								.fromJson(json, type);

						ArrayList<String> dateArrayList = new ArrayList<String>();
						timeArrayList = new ArrayList<String[]>();
						// Each entry's time string is split on commas. For example, "9,10,14"
						// becomes three hour choices for that date.
						for (int i = 0; i < serviceDateObjArrayList.size(); i++) {
							dateArrayList.add(serviceDateObjArrayList.get(i).date);
							timeArrayList.add(serviceDateObjArrayList.get(i).time.split(","));
						}
						dateSpinner
								.setAdapter(new ArrayAdapter<String>(
										AddServicesActivity.this,
										android.R.layout.simple_spinner_dropdown_item,
										dateArrayList));
						// Attaching the listener after the adapter still lets the spinner report
						// its initial selection. That fills the hour spinner with the first date's
						// hours.
						dateSpinner.setOnItemSelectedListener(AddServicesActivity.this);

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						Toast.makeText(AddServicesActivity.this, "网络错误", Toast.LENGTH_SHORT).show();
						progressDialog.dismiss();
					}
				});
		museumInfoRequest.setTag("getServicesTime");
		requestQueue.add(museumInfoRequest);
	}

	private void getServicesJob() {
		String URL = Tools_Information.servicesURL
				+ "GetServiceJob?DicValue=" + serviceJob ;
		final ProgressDialog progressDialog = ProgressDialog
				.show(this, "", "加载中");
		StringRequest museumInfoRequest = new StringRequest(URL,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						progressDialog.dismiss();
						String json = Tools_WebConnection.stringToJson(response);
						Type type = new TypeToken<ArrayList<ServicesJob>>() {
						}.getType();
						// Job names go into the spinner, while this list keeps the DicValue needed
						// at submit time.
						ServicesJobList = new Gson().fromJson(json, type);
						
						ArrayList<String> jobNameArrayList = new ArrayList<String>();
						for (int i = 0; i < ServicesJobList.size(); i++) {
							jobNameArrayList.add(ServicesJobList.get(i).DicName);
						}
						
						jobSpinner.setAdapter(new ArrayAdapter<String>(
										AddServicesActivity.this,
										android.R.layout.simple_spinner_dropdown_item,
										jobNameArrayList));
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						Toast.makeText(AddServicesActivity.this, "网络错误", Toast.LENGTH_SHORT).show();
						progressDialog.dismiss();
					}
				});
		museumInfoRequest.setTag("getServicesJob");
		requestQueue.add(museumInfoRequest);
	}
	
	private void addServices(){
		// Submitting silently does nothing until the date, hour and job data have loaded and a job
		// is selected. The minute spinner always has an adapter from ininUI, so it is not checked.
		if (dateSpinner.getSelectedItem() == null || hourSpinner.getSelectedItem() == null
				|| ServicesJobList == null
				|| jobSpinner.getSelectedItemPosition() == AdapterView.INVALID_POSITION) {
			return;
		}
		String date = dateSpinner.getSelectedItem().toString();
		String hour = hourSpinner.getSelectedItem().toString();
		String minute = minuteSpinner.getSelectedItem().toString();
		// The job position indexes ServicesJobList, which holds the list the job spinner was built
		// from, so the two stay aligned.
		String job = ServicesJobList.get(jobSpinner.getSelectedItemPosition()).DicValue;
		// The chosen values are appended as raw query parameters, with InfoFrom fixed at 1.
		String URL = Tools_Information.servicesURL+"AddVolunteerSchedule?ScheduleTimeY="
				+ date+"&ScheduleTimeH="+hour+"&ScheduleTimeM="+minute
				+ "&VolunteerGuid="+volunteerGuid
				+ "&ServiceJob="+job
				+ "&InfoFrom=1" ;
		
		final ProgressDialog progressDialog = ProgressDialog.show(this, "","提交中...");
		StringRequest museumInfoRequest = new StringRequest(URL,new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						progressDialog.dismiss();
						// The server's reply, with newlines removed, is shown as the toast. The
						// screen then closes whatever the reply says.
						Toast.makeText(AddServicesActivity.this, Tools_WebConnection.stringToJson(response).replace("\n", ""), Toast.LENGTH_SHORT).show();
						finish();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						// On a network error the screen stays open, so the user can submit again.
						Toast.makeText(AddServicesActivity.this, "网络错误", Toast.LENGTH_SHORT).show();
						progressDialog.dismiss();
					}
				});
		museumInfoRequest.setTag("addServices");
		requestQueue.add(museumInfoRequest);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (requestQueue != null) {
			requestQueue.cancelAll("addServices");
			requestQueue.cancelAll("getServicesTime");
			requestQueue.cancelAll("getServicesJob");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.addservices__back_imageview:
			finish();
			break;
		case R.id.addservices_button:
			addServices();
			break;
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View arg1, int position,
			long id) {
		// Both the date and hour spinners share this listener, told apart by view id.
		switch (parent.getId()) {
		case R.id.addservices_spinner_date:
			// position indexes timeArrayList, which is aligned with the date list built in the
			// same loop.
			hourSpinner.setAdapter(new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_dropdown_item,
					timeArrayList.get(position)));
			break;
		case R.id.addservices_spinner_hour:
			// 以11、15结尾的时段只提供部分分钟选项
			if (hourSpinner.getSelectedItem().toString().endsWith("11")) {
				minuteSpinner.setAdapter(new ArrayAdapter<String>(this,
						android.R.layout.simple_spinner_dropdown_item,
						minutes1));
			}else if (hourSpinner.getSelectedItem().toString().endsWith("15")) {
				minuteSpinner.setAdapter(new ArrayAdapter<String>(this,
						android.R.layout.simple_spinner_dropdown_item,
						minutes2));
			}else{
				minuteSpinner.setAdapter(new ArrayAdapter<String>(this,
						android.R.layout.simple_spinner_dropdown_item,
						minutes));
			}
			break;
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
	}
	
	/**
	 * Gson target for one date: the displayed date string plus a comma-separated string of hours.
	 */
	class ServiceDateObj {
		public String date;
		public String time;
	}
	/**
	 * DicName is what the spinner displays; DicValue is what the submit request sends.
	 */
	class ServicesJob{
		public String DicName;
		public String DicValue;
	}
}
