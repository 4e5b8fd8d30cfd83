/*
 * Lets a volunteer book a service slot for themselves. onCreate reads the group, volunteer id and
 * job from the intent. If the group or job is missing it shows a toast and finishes. Otherwise it
 * builds the spinners and requests the group's service dates and the job list. onResponse fills
 * the date and job spinners, and each date selection refills the hour spinner, whose selection
 * picks the minute list. The submit button sends addServices, and both back paths finish with
 * result 1006.
 */
package com.dorrotec.suzhou.usercenter.volunteer;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrotec.suzhou.R;
import com.dorrotec.suzhou.common.HttpActivity;
import com.dorrotec.suzhou.common.StaticFieldsAndMethods;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public class AddServicesActivity extends HttpActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener{
	private Spinner dateSpinner;
	private Spinner hourSpinner;
	private Spinner minuteSpinner;
	private Spinner jobSpinner;
	 
	private String volunteerGuid;
	private String volGroup;
	private String serviceJob = null;
	private ProgressDialog progressDialog;
	/**
	 * Entry i holds the hours for date i, split on commas, so a time of "09,10,15" becomes
	 * {"09","10","15"}; the index matches the date spinner position.
	 */
	private ArrayList<String[]> timeArrayList;
	private ArrayList<ServiceDateObj> serviceDateObjArrayList = null;
	private ArrayList<ServicesJob> ServicesJobList = null;
	
	 /**
	  * Minute choices: the full five-minute grid, only "00" for an hour ending in "11", and "00"
	  * to "30" for an hour ending in "15".
	  */
	 private String[] minutes = {"00","05","10","15","20","25","30","35","40","45","50","55"};  
	 private String[] minutes1 = {"00"};
	 private String[] minutes2 = {"00","05","10","15","20","25","30"};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addservices);
		volGroup = getIntent().getStringExtra("volGroup");
		volunteerGuid = getIntent().getStringExtra("volunteerGuid");
		serviceJob = getIntent().getStringExtra("serviceJob");
		//当前志愿者未被分组
		if(volGroup != null && !volGroup.equals("")){
			//当前志愿者未分配岗位
			if(serviceJob!=null && !serviceJob.equals("")){
				// The spinners must exist before the requests go out, because both responses set
				// adapters on them.
				ininUI();
				httpRequest.GetServiceDate(volGroup);
				httpRequest.GetServiceJob(serviceJob);
			}
			else{
				Toast.makeText(this, "当前志愿者未分配岗位", Toast.LENGTH_SHORT).show();
				finish();
			}
		}else{
			Toast.makeText(this, "当前志愿者未分组", Toast.LENGTH_SHORT).show();
			finish();
		}
		
	}
	
	private void ininUI(){
		dateSpinner = (Spinner) findViewById(R.id.addservices_spinner_date);
		hourSpinner = (Spinner) findViewById(R.id.addservices_spinner_hour);
		minuteSpinner = (Spinner) findViewById(R.id.addservices_spinner_minute);
		jobSpinner = (Spinner) findViewById(R.id.addservices_spinner_job); 
		minuteSpinner.setAdapter(new ArrayAdapter<String>(AddServicesActivity. this,
				android.R.layout.simple_spinner_dropdown_item, minutes));
		findViewById(R.id.addservices_button).setOnClickListener(this);
		findViewById(R.id.addservices_actionbar).findViewById(R.id.actionbar_back).setOnClickListener(this);
		((TextView)findViewById(R.id.addservices_actionbar).findViewById(R.id.actionbar_text)).setText("添加服务");
		hourSpinner.setOnItemSelectedListener(this);
	}


	@Override
	public void onResponse(String method, String dataSource, String message) {
		super.onResponse(method, dataSource, message);
		if (method.equals("GetServiceDate")) {
			serviceDateObjArrayList =  StaticFieldsAndMethods.parseJson(dataSource,
							new TypeToken<ArrayList<ServiceDateObj>>() {});
			ArrayList<String> dateArrayList = new ArrayList<String>();
			timeArrayList = new ArrayList<String[]>();
			// Both lists are filled in the same order, so a date spinner position can index
			// timeArrayList directly.
			for(int i=0;i<serviceDateObjArrayList.size();i++){
				dateArrayList.add(serviceDateObjArrayList.get(i).date);
				timeArrayList.add(serviceDateObjArrayList.get(i).time.split(","));
			}

			dateSpinner.setAdapter(new ArrayAdapter<String>(AddServicesActivity. this, android.R.layout.simple_spinner_dropdown_item,dateArrayList));
			// Spinner reports its initial selection after layout, so the hours for the first date
			// load without any user action.
			dateSpinner.setOnItemSelectedListener(this);
		}
		else if(method.equals("GetServiceJob")){
			ServicesJobList = StaticFieldsAndMethods.parseJson(dataSource,
					new TypeToken<ArrayList<ServicesJob>>(){}); 
			ArrayList<String> jobNames = new ArrayList<String>();
			for(int i=0 ; i<ServicesJobList.size();i++){
				// Only DicName is shown; onClick looks up DicValue by spinner position, so
				// jobNames must keep the list order.
				jobNames.add(ServicesJobList.get(i).DicName);
			}
			jobSpinner.setAdapter(new ArrayAdapter<String>(AddServicesActivity. this,
					android.R.layout.simple_spinner_dropdown_item,jobNames));
		}
		else if(method.equals("AddVolunteerSchedule")){
			Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.actionbar_back:
			setResult(1006);
			finish();
			break;
		case R.id.addservices_button:
			// Submission is skipped until the dates, hours and jobs have arrived; the minute
			// spinner always has an adapter from ininUI onward.
			if (dateSpinner.getSelectedItem() == null || hourSpinner.getSelectedItem() == null
					|| ServicesJobList == null
					|| jobSpinner.getSelectedItemPosition() == AdapterView.INVALID_POSITION) {
				break;
			}
			String date = dateSpinner.getSelectedItem().toString();
			String hour= hourSpinner.getSelectedItem().toString(); 
			String minute = minuteSpinner.getSelectedItem().toString(); 
			String job = ServicesJobList.get(jobSpinner.getSelectedItemPosition()).DicValue;
			// The last argument is fixed at 1 here, while AdminDispatchActivity passes 3 for the
			// same request.
			httpRequest.addServices(date, hour, minute, volunteerGuid,job , 1);
			break;
		}
	}
	
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		switch(parent .getId()){
		case R.id.addservices_spinner_date:
			
			// Replacing the hour adapter resets its selection to the first hour, which fires the
			// hour case below and refreshes the minutes.
			hourSpinner.setAdapter(new ArrayAdapter<String>(AddServicesActivity. this,
					android.R.layout.simple_spinner_dropdown_item, timeArrayList.get(position)));
			break;
		case R.id.addservices_spinner_hour:
			
			// The test checks only the end of the hour text: "15" gives minutes 00 to 30, "11"
			// gives only 00, and "14" gives the full list.
			if(  hourSpinner.getSelectedItem().toString().endsWith("11")){
				minuteSpinner.setAdapter(new ArrayAdapter<String>(AddServicesActivity. this,
						android.R.layout.simple_spinner_dropdown_item, minutes1));
			}
			else if(  hourSpinner.getSelectedItem().toString().endsWith("15")){
				minuteSpinner.setAdapter(new ArrayAdapter<String>(AddServicesActivity. this,
						android.R.layout.simple_spinner_dropdown_item, minutes2));
			}else{
				minuteSpinner.setAdapter(new ArrayAdapter<String>(AddServicesActivity. this,
						android.R.layout.simple_spinner_dropdown_item, minutes));
			}
			
			break;
		}
	
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		
	}
	
	/**
	 * Gson fills these by field name, so the names must match the JSON keys; date is the label,
	 * and time is a comma-separated hour list; AdminDispatchActivity also uses both classes.
	 */
	class ServiceDateObj {
		public String date;
		public String time;
	}
	class  ServicesJob {  
        public String DicName;  
        public String DicValue;   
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
	            	 setResult(1006);
	            	 finish();
	            }
	            break;
	
	        default:
	            break;
	        }
	        return false;
	    }
}
