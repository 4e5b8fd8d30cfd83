/*
 * Runs a one-screen dispatch form that assigns a volunteer to a service slot. On start it fetches
 * the service dates; that response triggers the team fetch, and the team response triggers the
 * first volunteer fetch. Each later change of date or team refetches volunteers, and each new
 * volunteer fetches that volunteer's job list. The fields volunteerid, date and teamid hold the
 * current choices, and the spinner handlers compare against them to skip redundant requests. The
 * commit button only becomes active after the first job list arrives, and addServices reads the
 * stored choices plus the hour, minute and job spinners to build the schedule request.
 */
package com.dorrotec.suzhou.user;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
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
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class AdminDispatchActivity extends Activity implements View.OnClickListener,AdapterView.OnItemSelectedListener{
	private Spinner dateSpinner,hourSpinner,minuteSpinner,teamSpinner,volunteerSpinner,jobSpinner;
	private Button commitButton;
	/**
	 * Minute choices for the minute spinner: the full list in 5-minute steps is the default,
	 * minutes1 is used for hours ending in "11" and minutes2 for hours ending in "15".
	 */
	private String[] minutes={"00","05","10","15","20","25","30","35","40","45","50","55"};
	private String[] minutes1={"00"};
	private String[] minutes2={"00","05","10","15","20","25","30"};
	private ProgressDialog progressDialog;
	private RequestQueue requestQueue=null;
	/**
	 * Parallel lists: entry i of timeArrayList is the comma-split time string of entry i of
	 * serviceDateObjArrayList, so a date spinner position also indexes its hours.
	 */
	private ArrayList<AddServicesActivity.ServiceDateObj> serviceDateObjArrayList;
	private ArrayList<String[]> timeArrayList;
	private Team[] teamInfo;
	private ArrayList<Volunteer> volunteerInfo;
	private ArrayList<AddServicesActivity.ServicesJob> servicesJobList = null;
	/**
	 * Guid of the volunteer currently selected; it is reset to null whenever a new volunteer list
	 * arrives, so addServices does nothing until a volunteer is picked from that list.
	 */
	private String volunteerid=null;
	/**
	 * date and teamid are set on the first spinner selection without a request, and later
	 * selections refetch volunteers only when the value changes.
	 */
	private String date;
	private String teamid;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.admin_dispatch);
        progressDialog = new ProgressDialog(getApplicationContext());

        progressDialog.setCancelable(true);
		initUI();
		requestQueue = ((SuZhouMuseumApplication) AdminDispatchActivity.this.getApplication()).getRequestQueue();
		// Starts the request chain; the requestQueue must be assigned before this call because
		// every fetch adds to it.
		getServicesTime();
	}
	
	private void initUI(){
		dateSpinner = (Spinner) findViewById(R.id.admin_dispatch_servicesdate_spinner);
		hourSpinner = (Spinner) findViewById(R.id.admin_dispatch_serviceshour_spinner);
		minuteSpinner = (Spinner) findViewById(R.id.admin_dispatch_servicesminute_spinner);
		teamSpinner = (Spinner) findViewById(R.id.admin_dispatch_team_spinner);
		volunteerSpinner = (Spinner) findViewById(R.id.admin_dispatch_volunteer_spinner);
		jobSpinner = (Spinner) findViewById(R.id.admin_dispatch_job_spinner);
		commitButton = (Button) findViewById(R.id.admin_dispatch_volunteer_commit);



		View titleView = findViewById(R.id.admin_dispatch_actionbar);
		titleView.findViewById(R.id.actionbar_left_arrow_back_imageview).setOnClickListener(this);
		TextView actionbarText  = (TextView)titleView.findViewById(R.id.actionbar_left_arrow_title_textview);
		actionbarText.setText("临时调度");


		// The hour spinner's handler replaces this adapter once an hour is chosen.
		minuteSpinner.setAdapter(new ArrayAdapter<String>(this,android.R.layout.simple_spinner_dropdown_item,minutes));
		
		dateSpinner.setOnItemSelectedListener(this);
		teamSpinner.setOnItemSelectedListener(this);
		hourSpinner.setOnItemSelectedListener(this);
		volunteerSpinner.setOnItemSelectedListener(this);
	}
	/**
	 * Loads all service dates and fills the date spinner; each item's time string is split on
	 * commas, so "09,11,15" becomes three hour choices.
	 */
	private void getServicesTime(){
		String URL = Tools_Information.servicesURL + "GetServiceDateAll?";
		
		StringRequest museumInfoRequest = new StringRequest(URL,new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				// The team request is only queued here, and Volley delivers its response later on
				// the main thread, so the date and time lists parsed below are already set when
				// getTeam's handler reads them.
				getTeam();
				String json = Tools_WebConnection.stringToJson(response);
				Type type = new TypeToken<ArrayList<AddServicesActivity.ServiceDateObj>>(){}.getType();
				serviceDateObjArrayList = new Gson().fromJson(json, type);
				ArrayList<String> dateArrayList=new ArrayList<String>();
				timeArrayList=new ArrayList<String[]>();
				for(int i=0;i<serviceDateObjArrayList.size();i++){
					dateArrayList.add(serviceDateObjArrayList.get(i).date);

					timeArrayList.add(serviceDateObjArrayList.get(i).time.split(","));
				}
				dateSpinner.setAdapter(new ArrayAdapter<String>(AdminDispatchActivity.this,android.R.layout.simple_spinner_dropdown_item,dateArrayList));
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(AdminDispatchActivity.this, "网络错误",
						Toast.LENGTH_SHORT).show();
			}
		});
		
		
		museumInfoRequest.setTag("getServicesTime"); 
		requestQueue.add(museumInfoRequest);		
	}
	/**
	 * Loads the volunteer groups into the team spinner, keeping teamInfo in the same order so a
	 * spinner position maps to a team Guid.
	 */
	private void getTeam(){
		String URL = Tools_Information.servicesURL + "GetVolunteerGroup?";
		
		StringRequest museumInfoRequest = new StringRequest(URL,new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				String json = Tools_WebConnection.stringToJson(response);
				Type type = new TypeToken<Team[]>(){}.getType();
				teamInfo = new Gson().fromJson(json, type);
				// A null parse result and an empty array both end with the same error toast, and
				// the team spinner stays empty.
				if(teamInfo!=null){
					if (teamInfo.length!=0) {
						// Preloads volunteers for the first team, first date and first hour at
						// minute "05", before any spinner selection. It is skipped if the date list
						// came back empty.
						if (!serviceDateObjArrayList.isEmpty()) {
							getVolunteer(teamInfo[0].Guid, serviceDateObjArrayList.get(0).date, timeArrayList.get(0)[0], "05");
						}

						ArrayList<String> teamName=new ArrayList<String>();
						for (int i = 0; i < teamInfo.length; i++) {
							teamName.add(teamInfo[i].GroupName);
						}
						teamSpinner.setAdapter(new ArrayAdapter<String>(AdminDispatchActivity.this,android.R.layout.simple_spinner_dropdown_item , teamName));
					}else{
						Toast.makeText(AdminDispatchActivity.this, "系统错误",
								Toast.LENGTH_SHORT).show();
					}
				}else{
					Toast.makeText(AdminDispatchActivity.this, "系统错误",
							Toast.LENGTH_SHORT).show();
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(AdminDispatchActivity.this, "网络错误",
						Toast.LENGTH_SHORT).show();
			}
		});
		
		
		museumInfoRequest.setTag("getServicesTime"); 
		requestQueue.add(museumInfoRequest);		
	}
	/**
	 * Fetches the volunteers of one group who are free at the given date, hour and minute, then
	 * replaces the volunteer spinner's list.
	 */
	private void getVolunteer(String GroupGuid,String ScheduleTimeY,String ScheduleTimeH,String ScheduleTimeM ){
		// The minute is not checked, so a null minute is sent as the literal text "null"; a
		// missing team, date or hour skips the request entirely.
		if(GroupGuid!=null&&ScheduleTimeY!=null&&ScheduleTimeH!=null){
			String URL = Tools_Information.servicesURL + "GetVolunteerByGroup?GroupGuid="+GroupGuid
					+"&ScheduleTimeY="+ScheduleTimeY+"&ScheduleTimeH="+ScheduleTimeH+"&ScheduleTimeM="+ScheduleTimeM;
			
			StringRequest museumInfoRequest = new StringRequest(URL,new Response.Listener<String>() {
	
				@Override
				public void onResponse(String response) {
					String json = Tools_WebConnection.stringToJson(response);
					Type type = new TypeToken<ArrayList<Volunteer>>(){}.getType();
					volunteerInfo=new Gson().fromJson(json, type);
					// Clearing the selection means the first item selected in the new list always
					// differs and triggers a job fetch.
					volunteerid=null;
					ArrayList<String> volunteerName=new ArrayList<String>();
					if (volunteerInfo!=null) {
						for(int i=0;i<volunteerInfo.size();i++){
							volunteerName.add(volunteerInfo.get(i).VolName);
						}
						volunteerSpinner.setAdapter(new ArrayAdapter<String>(AdminDispatchActivity.this,android.R.layout.simple_spinner_dropdown_item , volunteerName));
					}else{
						Toast.makeText(AdminDispatchActivity.this, "当前所选时段没有可以调度的志愿者",
								Toast.LENGTH_SHORT).show();
					}
				}
			}, new Response.ErrorListener() {
	
				@Override
				public void onErrorResponse(VolleyError error) {
					Toast.makeText(AdminDispatchActivity.this, "网络错误",
							Toast.LENGTH_SHORT).show();
				}
			});
			
			
			museumInfoRequest.setTag("getVolunteer"); 
			requestQueue.add(museumInfoRequest);	
		}
	}
	/**
	 * Loads the jobs matching a volunteer's ServiceJob value; servicesJobList stays aligned with
	 * the job spinner so a position yields its DicValue.
	 */
	private void getServicesJob(String serviceJob) {
		String URL = Tools_Information.servicesURL + "GetServiceJob?DicValue=" + serviceJob;

		StringRequest museumInfoRequest = new StringRequest(URL,new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				String json = Tools_WebConnection.stringToJson(response);
				Type type = new TypeToken<ArrayList<AddServicesActivity.ServicesJob>>(){}.getType();
				// servicesJobList is null only before the first job response, so the commit
				// listener is attached once, after a job list exists.
				if(servicesJobList==null){
					commitButton.setOnClickListener(AdminDispatchActivity.this);
				}
				servicesJobList = new Gson().fromJson(json, type);

				ArrayList<String> jobNames = new ArrayList<String>();
				for (int i = 0; i < servicesJobList.size(); i++) {
					jobNames.add(servicesJobList.get(i).DicName);
				}
				jobSpinner.setAdapter(new ArrayAdapter<String>(AdminDispatchActivity.this,android.R.layout.simple_spinner_dropdown_item , jobNames));
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(AdminDispatchActivity.this, "网络错误",
						Toast.LENGTH_SHORT).show();
			}
		});


		museumInfoRequest.setTag("getServicesJob");
		requestQueue.add(museumInfoRequest);
	}
	/**
	 * Sends the schedule assignment built from the stored date and volunteer and the current hour,
	 * minute and job spinner values, with InfoFrom fixed at 3.
	 */
	private void addServices() {
		// A negative position means the job spinner has no selection.
		if (volunteerid == null || jobSpinner.getSelectedItemPosition() < 0) {
			return;
		}
		String ScheduleTimeH = hourSpinner.getSelectedItem().toString();
		String ScheduleTimeM = minuteSpinner.getSelectedItem().toString();
		String ServiceJob = servicesJobList.get(jobSpinner.getSelectedItemPosition()).DicValue;
		String URL = Tools_Information.servicesURL + "AddVolunteerSchedule?ScheduleTimeY="+date+"&ScheduleTimeH="+ScheduleTimeH+
				"&ScheduleTimeM="+ScheduleTimeM+"&VolunteerGuid="+volunteerid+"&ServiceJob="+ServiceJob+"&InfoFrom=3";
		// This local dialog shadows the field and is dismissed in both the success and the error
		// path.
		final ProgressDialog progressDialog = ProgressDialog.show(this, "", "提交中...");
		StringRequest museumInfoRequest = new StringRequest(URL,new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				progressDialog.dismiss();
				// The server's own message is shown with its line breaks stripped, whether it
				// reports success or failure.
				Toast.makeText(AdminDispatchActivity.this, Tools_WebConnection.stringToJson(response).replace("\n",""),
						Toast.LENGTH_SHORT).show();
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(AdminDispatchActivity.this, "网络错误",
						Toast.LENGTH_SHORT).show();
				progressDialog.dismiss();
			}
		});


		museumInfoRequest.setTag("addServices");
		requestQueue.add(museumInfoRequest);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.actionbar_left_arrow_back_imageview://返回
				finish();
				break;
			case R.id.admin_dispatch_volunteer_commit:
				addServices();
				break;
			default:
				break;
		}
		
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		switch (parent.getId()) {
		case R.id.admin_dispatch_servicesdate_spinner:
			// The hour list is swapped before reading the selection, so the volunteer fetch below
			// uses an hour from the newly chosen date.
			hourSpinner.setAdapter(new ArrayAdapter<String>(AdminDispatchActivity.this, android.R.layout.simple_spinner_dropdown_item, timeArrayList.get(position)));
			String tempDate=parent.getItemAtPosition(position).toString();

			// The first selection comes from the adapter being set, and volunteers for the first
			// date were already requested by getTeam, so this selection only records the date.
			if(date==null){
				date=tempDate;
				return;
			}
			if(!date.equals(tempDate)){
				date=tempDate;
				getVolunteer(teamid, date, hourSpinner.getSelectedItem().toString(), minuteSpinner.getSelectedItem().toString());
			}
			break;
		case R.id.admin_dispatch_serviceshour_spinner:
			// For example, an hour "11" limits minutes to "00", and "15" allows "00" to "30".
			if(hourSpinner.getSelectedItem().toString().endsWith("11")){
				minuteSpinner.setAdapter(new ArrayAdapter<String>(AdminDispatchActivity.this,android.R.layout.simple_spinner_dropdown_item,minutes1));
			}else if(hourSpinner.getSelectedItem().toString().endsWith("15")){
				minuteSpinner.setAdapter(new ArrayAdapter<String>(AdminDispatchActivity.this,android.R.layout.simple_spinner_dropdown_item,minutes2));
			}else{
				minuteSpinner.setAdapter(new ArrayAdapter<String>(AdminDispatchActivity.this,android.R.layout.simple_spinner_dropdown_item,minutes));
			}
			break;
		case R.id.admin_dispatch_team_spinner:
			// teamInfo is in the same order as the spinner items, so the position picks the
			// matching Guid.
			String tempTeamid=teamInfo[position].Guid;
			if(teamid==null){
				teamid=tempTeamid;
				return;
			}
			if(!teamid.equals(tempTeamid)){
				teamid=tempTeamid;
				getVolunteer(teamid, date, hourSpinner.getSelectedItem().toString(), minuteSpinner.getSelectedItem().toString());
			}
			break;
		case R.id.admin_dispatch_volunteer_spinner:
			String tempVolunteerid = volunteerInfo.get(position).Guid;
			// Comparing with the stored id avoids refetching jobs when the same volunteer is
			// reported again.
			if(!tempVolunteerid.equals(volunteerid)){
				volunteerid = tempVolunteerid;
				getServicesJob(volunteerInfo.get(position).ServiceJob);
			}
			break;
		default:
			break;
		}
		
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
		
	}
	/**
	 * Gson fills these fields by name from the volunteer and group JSON.
	 */
	class Volunteer{
		String Guid;
		String VolName;
		String ServiceJob;
	}
	class Team{
		String Guid;
		String GroupName;
	}
}
