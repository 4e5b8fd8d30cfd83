/*
 * Lists the volunteer service records of one day in a morning and an afternoon column. onCreate
 * fetches the dates the server offers and fills the spinner with them. Choosing a date stores its
 * first ten characters in selectedDate and fetches that day's records, which are rebuilt into the
 * two containers by their scheduled hour. A cancel button sends a revoke request for its record's
 * Guid and then reloads the same day, and onResume reloads it too. All requests go through the
 * application's shared Volley queue.
 */
package com.dorrotec.suzhou.user;

import android.app.Activity;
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

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dorrotec.common.Tools_Information;
import com.dorrotec.common.Tools_WebConnection;
import com.dorrotec.suzhou.R;
import com.dorrotec.suzhou.SuZhouMuseumApplication;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * 志愿者服务情况：all volunteer services of a chosen date, split into morning and afternoon, with
 * cancel for the records the server allows and the dispatch screen (调度) in the action bar.
 */
public class ServicesRecordActivity extends Activity implements
		View.OnClickListener, AdapterView.OnItemSelectedListener {

	private RequestQueue requestQueue = null;
	private Spinner dateSpinner;
	private LinearLayout am_services_container, pm_services_container;
	/**
	 * Raw dates from the server, kept so onItemSelected can map a spinner position back to its
	 * date.
	 */
	private String[] dateStrings;
	/**
	 * Stays null until a date is chosen; onResume and the cancel reply reload the day from it.
	 */
	private String selectedDate = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.services_record);
		requestQueue = ((SuZhouMuseumApplication) getApplication()).getRequestQueue();
		initUI();
		// 先获取可查询的日期，选中日期后再获取当天的服务记录
		getServicesDate();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 从调度页面返回时刷新
		if (selectedDate != null) {
			// Runs only once a date has been chosen; before that, the spinner's own selection
			// loads the day.
			getServicesRecord(selectedDate);
		}
	}

	private void initUI() {
		am_services_container = (LinearLayout) findViewById(R.id.am_services_container);
		pm_services_container = (LinearLayout) findViewById(R.id.pm_services_container);
		dateSpinner = (Spinner) findViewById(R.id.services_record_servicesdate_spinner);
		View actionbar = findViewById(R.id.service_record_actionbar);
		actionbar.findViewById(R.id.actionbar_back).setOnClickListener(this);
		((TextView) actionbar.findViewById(R.id.actionbar_text)).setText("志愿者服务情况");
		TextView dispatch = (TextView) actionbar.findViewById(R.id.actionbar_right_button);
		dispatch.setText("调度");
		dispatch.setOnClickListener(this);
	}

	private void getServicesDate() {
		String URL = Tools_Information.servicesURL + "GetServiceDateForSearch?";
		StringRequest request = new StringRequest(URL, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				// The reply passes through Tools_WebConnection.stringToJson before Gson reads it
				// as a string array. Text that Gson rejects ends in the same "无数据" toast as an
				// empty list.
				String json = Tools_WebConnection.stringToJson(response);
				try {
					dateStrings = new Gson().fromJson(json, String[].class);
				} catch (JsonSyntaxException e) {
					dateStrings = null;
				}
				if (dateStrings == null || dateStrings.length == 0) {
					Toast.makeText(ServicesRecordActivity.this, "无数据", Toast.LENGTH_SHORT).show();
					return;
				}
				dateSpinner.setAdapter(new ArrayAdapter<String>(ServicesRecordActivity.this,
						android.R.layout.simple_spinner_dropdown_item, dateStrings));
				// The listener is set only after the adapter, and only when there are dates, so
				// onItemSelected always has dateStrings to index.
				dateSpinner.setOnItemSelectedListener(ServicesRecordActivity.this);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(ServicesRecordActivity.this, "网络错误", Toast.LENGTH_SHORT).show();
			}
		});
		request.setTag("getServicesDate");
		requestQueue.add(request);
	}

	private void getServicesRecord(String date) {
		// The ten-character day from selectedDate is appended to the query as is.
		String URL = Tools_Information.servicesURL + "GetServiceRecordsByDay?date=" + date;
		StringRequest request = new StringRequest(URL, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				// Both columns are cleared before parsing, so an empty or failed reply leaves them
				// blank instead of showing the previous day.
				am_services_container.removeAllViews();
				pm_services_container.removeAllViews();
				String json = Tools_WebConnection.stringToJson(response);
				ArrayList<ServicesRecordInfo> list;
				try {
					list = new Gson().fromJson(json, new TypeToken<ArrayList<ServicesRecordInfo>>() {
					}.getType());
				} catch (JsonSyntaxException e) {
					list = null;
				}
				if (list == null || list.size() < 1) {
					Toast.makeText(ServicesRecordActivity.this, "没有记录", Toast.LENGTH_SHORT).show();
					return;
				}
				LayoutInflater inflater = LayoutInflater.from(ServicesRecordActivity.this);
				for (ServicesRecordInfo info : list) {
					// Each record gets its own inflated row, and the row is added to exactly one
					// of the two containers.
					RelativeLayout items = (RelativeLayout) inflater.inflate(R.layout.team_services_record_items, null);
					((TextView) items.findViewById(R.id.services_record_items1_username))
							.setText(info.VolName + "(" + info.GroupName + " - " + info.ServiceJobName + ")");
					((TextView) items.findViewById(R.id.services_record_items1_servicestime))
							.setText("服务时间：" + info.ScheduleDateFormat);
					((TextView) items.findViewById(R.id.services_record_items1_signintime))
							.setText("签到时间：" + (info.SignInFormat == null || info.SignInFormat.equals("") ? "未签到" : info.SignInFormat));
					((TextView) items.findViewById(R.id.services_record_items1_signouttime))
							.setText("签退时间：" + (info.SignOutFormat == null || info.SignOutFormat.equals("") ? "未签退" : info.SignOutFormat));
					Button cancel = (Button) items.findViewById(R.id.services_record_items1_cancel);
					// Only records the server marks with btnState1 get a working cancel button,
					// and its tag carries the Guid that onClick reads.
					if (info.btnState1) {
						cancel.setTag(info.Guid);
						cancel.setOnClickListener(ServicesRecordActivity.this);
					} else {
						cancel.setVisibility(View.GONE);
					}
					// "yyyy-MM-dd HH:mm"：12点及以后为下午
					if (Integer.parseInt(info.ScheduleDateFormat.substring(11, 13)) >= 12) {
						// The hour is substring(11, 13) of the schedule time: 13:30 gives 13 and
						// lands in this afternoon column, while 09:00 gives 9 and goes to the
						// morning one.
						pm_services_container.addView(items);
					} else {
						am_services_container.addView(items);
					}
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(ServicesRecordActivity.this, "获取服务记录失败", Toast.LENGTH_SHORT).show();
			}
		});
		request.setTag("getServicesRecord");
		requestQueue.add(request);
	}

	private void cancelServices(String guid) {
		String URL = Tools_Information.servicesURL + "RevokeService?guid=" + guid;
		StringRequest request = new StringRequest(URL, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				// The server's reply text is shown with its line breaks removed, then the selected
				// day is reloaded so the revoked record shows its new state.
				Toast.makeText(ServicesRecordActivity.this,
						Tools_WebConnection.stringToJson(response).replace("\n", ""), Toast.LENGTH_SHORT).show();
				getServicesRecord(selectedDate);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(ServicesRecordActivity.this, "网络错误", Toast.LENGTH_SHORT).show();
			}
		});
		request.setTag("cancelServices");
		requestQueue.add(request);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionbar_back:
			finish();
			break;
		case R.id.actionbar_right_button:
			startActivity(new Intent(this, AdminDispatchActivity.class));
			break;
		case R.id.services_record_items1_cancel:
			cancelServices(v.getTag().toString());
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// 日期字符串的前10位为 "yyyy-MM-dd"
		selectedDate = dateStrings[position].substring(0, 10);
		getServicesRecord(selectedDate);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
}
