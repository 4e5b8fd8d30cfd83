/*
 * Lets a user book a museum visit. onCreateView wires the form and starts two requests together:
 * GetSelectDate fills the date spinner and keeps openDates, and getPersonalDataByGuid prefills the
 * visitor fields for the current user ID. Choosing a date rebuilds the time spinner from that
 * date's comma-separated slots. Submit validates the fields in a fixed order, sends
 * makeMuseumAppointment as a GET with every choice in the query, and shows the booking number on
 * success. All requests share one tag, so onDestroy cancels whatever is still pending.
 */
package com.dorrotec.suzhou.museum;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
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
import com.dorrotec.suzhou.view.Activity_Main;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * 预约参观：选开放日期和时段，填写参观人信息（已登录用户的资料预先填好），提交后显示预约号。
 */
public class BookMuseumTicketsFragment extends Fragment implements View.OnClickListener {

	/** 从场馆详情打开时为 true，返回键回到场馆详情（Activity_Main 读取）。 */
	public boolean fromMuseumDetail = false;
	/**
	 * Cast to Activity_Main because the back button calls its toggle; the fragment can only live
	 * inside that activity.
	 */
	private Activity_Main parentActivity;
	private RequestQueue requestQueue;
	private ProgressDialog progressDialog;
	private ArrayList<OpenDate> openDates;
	private Spinner dateSpinner, timeSpinner;
	private EditText nameEdit, idCardEdit, telEdit, emailEdit;
	private TextView resultText;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (getArguments() != null) {
			// An argument overrides the field; without arguments the field keeps whatever value it
			// already had.
			fromMuseumDetail = getArguments().getBoolean("fromMuseumDetail", false);
		}
		View v = inflater.inflate(R.layout.book_museum_tickets, container, false);
		parentActivity = (Activity_Main) getActivity();
		requestQueue = ((SuZhouMuseumApplication) parentActivity.getApplication()).getRequestQueue();
		((TextView) v.findViewById(R.id.actionbar_title_textview)).setText("预约参观");
		v.findViewById(R.id.actionbar_back_imageview).setOnClickListener(this);
		v.findViewById(R.id.book_museum_submit).setOnClickListener(this);
		dateSpinner = (Spinner) v.findViewById(R.id.book_museum_date);
		timeSpinner = (Spinner) v.findViewById(R.id.book_museum_time);
		nameEdit = (EditText) v.findViewById(R.id.book_museum_name);
		idCardEdit = (EditText) v.findViewById(R.id.book_museum_idcard);
		telEdit = (EditText) v.findViewById(R.id.book_museum_tel);
		emailEdit = (EditText) v.findViewById(R.id.book_museum_email);
		resultText = (TextView) v.findViewById(R.id.book_museum_result);
		dateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// openDates is filled before the date adapter is set and in the same order, so the
				// selected position always has a matching entry.
				timeSpinner.setAdapter(new ArrayAdapter<String>(parentActivity,
						android.R.layout.simple_spinner_dropdown_item, openDates.get(position).time.split(",")));
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		getOpenDates();
		getPersonalData();
		return v;
	}

	/** 可预约的日期，每天的时段以逗号分隔，如 "9:00-11:00,13:00-15:00"。 */
	class OpenDate {
		String date;
		String day;
		String time;
	}

	class PersonalData {
		String realName;
		String IDCardNum;
		String tel;
		String email;
	}

	private void getOpenDates() {
		// The dialog covers only this request; the personal-data request runs without one.
		progressDialog = ProgressDialog.show(parentActivity, "", "加载中");
		StringRequest request = new StringRequest(Tools_Information.servicesURL + "GetSelectDate?",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						progressDialog.dismiss();
						String json = Tools_WebConnection.stringToJson(response);
						try {
							// A malformed reply is handled like an empty one: the same toast
							// appears and the date spinner stays without an adapter.
							openDates = new Gson().fromJson(json, new TypeToken<ArrayList<OpenDate>>() {}.getType());
						} catch (JsonParseException e) {
							openDates = null;
						}
						if (openDates == null || openDates.size() == 0) {
							Toast.makeText(parentActivity, "近期没有可预约的日期", Toast.LENGTH_SHORT).show();
							return;
						}
						ArrayList<String> dates = new ArrayList<String>();
						for (OpenDate openDate : openDates) {
							// Labels are added in openDates order, so a spinner position is also
							// an index into openDates, which book relies on.
							dates.add(openDate.date + " " + openDate.day);
						}
						dateSpinner.setAdapter(new ArrayAdapter<String>(parentActivity,
								android.R.layout.simple_spinner_dropdown_item, dates));
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						progressDialog.dismiss();
						Toast.makeText(parentActivity, "获取开放日期失败", Toast.LENGTH_SHORT).show();
					}
				});
		// All three requests share this tag so that onDestroy can cancel them together.
		request.setTag("bookMuseumTicketsRequest");
		requestQueue.add(request);
	}

	private void getPersonalData() {
		StringRequest request = new StringRequest(Tools_Information.servicesURL
				+ "getPersonalDataByGuid?userGuid=" + Tools_Information.userID,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						PersonalData data;
						try {
							data = new Gson().fromJson(Tools_WebConnection.stringToJson(response), PersonalData.class);
						} catch (JsonParseException e) {
							// Parse and network failures are both silent here; the form simply
							// stays as the user left it.
							return;
						}
						if (data != null) {
							// These setText calls overwrite anything the user typed before the
							// reply arrived.
							nameEdit.setText(data.realName);
							idCardEdit.setText(data.IDCardNum);
							telEdit.setText(data.tel);
							emailEdit.setText(data.email);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				});
		request.setTag("bookMuseumTicketsRequest");
		requestQueue.add(request);
	}

	private void book() {
		String name = nameEdit.getText().toString().trim();
		String idCard = idCardEdit.getText().toString().trim();
		String tel = telEdit.getText().toString().trim();
		// Email is optional: an empty value skips the format check below and is sent as an empty
		// parameter.
		String email = emailEdit.getText().toString().trim();
		// Checks run in this order and only the first failure is shown; openDates is null when the
		// dates never loaded.
		if (openDates == null || dateSpinner.getSelectedItem() == null || timeSpinner.getSelectedItem() == null) {
			Toast.makeText(parentActivity, "请选择参观日期和时段", Toast.LENGTH_SHORT).show();
			return;
		} else if (name.equals("")) {
			Toast.makeText(parentActivity, "请填写姓名", Toast.LENGTH_SHORT).show();
			return;
		} else if (!IDCardUtil.isIDCard(idCard)) {
			Toast.makeText(parentActivity, "身份证号码不正确", Toast.LENGTH_SHORT).show();
			return;
		} else if (!Tools_WebConnection.isMobileNumber(tel)) {
			Toast.makeText(parentActivity, "手机号码不正确", Toast.LENGTH_SHORT).show();
			return;
		} else if (!email.equals("") && !Tools_WebConnection.isEmail(email)) {
			Toast.makeText(parentActivity, "邮箱格式不正确", Toast.LENGTH_SHORT).show();
			return;
		}
		String url;
		try {
			// The date is taken from openDates at the spinner position rather than from the label
			// text; time, name and email are URL-encoded.
			url = Tools_Information.servicesURL + "makeMuseumAppointment?userGuid=" + Tools_Information.userID
					+ "&date=" + openDates.get(dateSpinner.getSelectedItemPosition()).date
					+ "&time=" + URLEncoder.encode(timeSpinner.getSelectedItem().toString(), "utf-8")
					+ "&Name=" + URLEncoder.encode(name, "utf-8") + "&IDCardNum=" + idCard
					+ "&tel=" + tel + "&email=" + URLEncoder.encode(email, "utf-8") + "&reserveMethod=DAM05002";
		} catch (UnsupportedEncodingException e) {
			// Java requires every platform to support UTF-8, so this branch is not expected to
			// run.
			throw new IllegalStateException(e);
		}
		progressDialog = ProgressDialog.show(parentActivity, "", "提交中");
		StringRequest request = new StringRequest(url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				progressDialog.dismiss();
				String json = Tools_WebConnection.stringToJson(response);
				// A reply containing any of these messages is shown whole in a long toast instead
				// of being parsed.
				if (json.contains("该预约已满") || json.contains("您已预约") || json.contains("系统错误")) {
					Toast.makeText(parentActivity, json, Toast.LENGTH_LONG).show();
					return;
				}
				OrderResultInfo result;
				try {
					result = new Gson().fromJson(json, OrderResultInfo.class);
				} catch (JsonParseException e) {
					result = null;
				}
				// A reply that parses but carries no Number still counts as a failed booking.
				if (result == null || result.Number == null) {
					Toast.makeText(parentActivity, "预约失败", Toast.LENGTH_SHORT).show();
					return;
				}
				// The result stays visible on the form; a later successful submission overwrites
				// it.
				resultText.setText("预约成功\n预约号：" + result.Number + "\n参观时间：" + result.ReserveDate
						+ "\n参观人：" + result.Name);
				resultText.setVisibility(View.VISIBLE);
				Toast.makeText(parentActivity, "预约成功", Toast.LENGTH_SHORT).show();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				progressDialog.dismiss();
				Toast.makeText(parentActivity, "预约失败，网络错误", Toast.LENGTH_SHORT).show();
			}
		});
		request.setTag("bookMuseumTicketsRequest");
		requestQueue.add(request);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionbar_back_imageview:
			// Back calls Activity_Main.toggle rather than popping this fragment.
			parentActivity.toggle();
			break;
		case R.id.book_museum_submit:
			book();
			break;
		default:
			break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Volley delivers no response for a cancelled request, so pending replies cannot reach the
		// dialog or the views after the fragment is destroyed.
		requestQueue.cancelAll("bookMuseumTicketsRequest");
	}
}
