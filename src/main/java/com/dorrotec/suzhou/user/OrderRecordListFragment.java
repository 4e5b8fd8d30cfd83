/*
 * Shows the signed-in user's booking records as a list: museum visits when the "type" argument is
 * 1, activity bookings otherwise. onCreateView sets the host activity's title and sends one Volley
 * GET for the chosen kind. The success listener parses the body with Gson into museumOrderList or
 * activityOrderResultList and installs ListViewAdapter or ListViewAdapter1, which read those same
 * fields. Tapping a row hands the matching parsed record, as the Serializable "result" argument,
 * to a result fragment shown through the host's switchFragment. onDestroy cancels both request
 * tags and closes the progress dialog.
 */
package com.dorrotec.suzhou.user;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dorrotec.common.Tools_Information;
import com.dorrotec.common.Tools_WebConnection;
import com.dorrotec.suzhou.R;
import com.dorrotec.suzhou.SuZhouMuseumApplication;
import com.dorrotec.suzhou.museum.OrderResultInfo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The fragment is its own row-click listener, and it must be hosted by UserCenterActivity because
 * onCreateView casts getActivity() to it.
 */
public class OrderRecordListFragment extends Fragment implements AdapterView.OnItemClickListener{
	//订单类型
	public int type;
	
	private ListView listView;
	private ProgressDialog progressDialog = null;
	
	//博物馆订单
	public List<OrderResultInfo> museumOrderList;
	//活动订单
	public List<ActivityOrderResultInfo> activityOrderResultList;
	
	private UserCenterActivity parentActivity;
	
	public ListViewAdapter adapter;
	
	public ListViewAdapter1 adapter1;
	
	/**
	 * Shared application-wide queue; each request is tagged so onDestroy can cancel it by that
	 * tag.
	 */
	private RequestQueue requestQueue;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// This dialog is replaced by the one that ProgressDialog.show creates when either fetch
		// method runs.
		progressDialog = new ProgressDialog(getActivity().getApplicationContext());
		progressDialog.setCancelable(true);
		View v = inflater.inflate(R.layout.order_list, container,false);
		
		// Bundle.getInt returns 0 for a missing key, so a fragment created without this argument
		// takes the activity-records branch.
		type = getArguments().getInt("type");
		
		parentActivity = (UserCenterActivity) getActivity();
		requestQueue = ((SuZhouMuseumApplication)(parentActivity.getApplication())).getRequestQueue();
		
		listView = (ListView) v.findViewById(R.id.fragment_order_list_listView);
		
		if(type == 1)
		{
			parentActivity.title.setText("我的博物馆预约记录");
			// The user id is sent as the guid query parameter of the request.
			getMuseumOrderRecord(Tools_Information.userID);
		}
		else 
		{
			parentActivity.title.setText("我的活动预约记录");
			getActivityOrderRecord(Tools_Information.userID);
		}
		
		// The listener is attached before any data arrives, but rows exist only after a successful
		// response installs an adapter.
		listView.setOnItemClickListener(this);
		return v;
	}
	
	
	/**
	 * Builds the URL from servicesURL, the endpoint name and the guid appended as-is, then shows a
	 * modal "fetching" dialog and queues the GET; the result is handled asynchronously on the
	 * listeners below.
	 */
	private void getMuseumOrderRecord(String guid){
		
		String url = Tools_Information.servicesURL+"getMuseumAppointmentRecordByGuid?guid="+guid;
		progressDialog = ProgressDialog.show(getActivity(), null, "获取中...");
		StringRequest getShowRequest = new StringRequest(Request.Method.GET, url, 
					new Response.Listener<String>() {
						public void onResponse(String response) {
							if(progressDialog.isShowing() && progressDialog!= null){
								progressDialog.dismiss();
							}
							// Appending "" turns the body into a String before it goes through
							// stringToJson, and the result is what Gson parses as a JSON array.
							response = Tools_WebConnection.stringToJson(response+"");
							Type type = new TypeToken<ArrayList<OrderResultInfo>>(){}.getType();
							museumOrderList = new Gson().fromJson(response, type);
							
							// An adapter is created only for a non-empty list; a null or empty
							// result shows the "no museum booking records" toast and leaves the
							// list without an adapter.
							if(museumOrderList != null && museumOrderList.size() > 0){
								adapter = new ListViewAdapter();
								listView.setAdapter(adapter);
							}
							else{
								Toast.makeText(parentActivity, "没有博物馆预约记录", Toast.LENGTH_LONG).show();
							}
						}
					}, 
					new Response.ErrorListener(){
						public void onErrorResponse(VolleyError error) {
							// The "network error" toast is shown only when the dialog was still
							// open at the moment of failure.
							if(progressDialog != null && progressDialog.isShowing()){
								progressDialog.dismiss();
								Toast.makeText(parentActivity, "网络异常", Toast.LENGTH_SHORT).show();
							}
						}
				});
        // The tag must match the string that onDestroy cancels.
        getShowRequest.setTag("getMuseumOrderRecord");
        requestQueue.add(getShowRequest);
	}
	
	/**
	 * Same flow as getMuseumOrderRecord, but with another endpoint, records of type
	 * ActivityOrderResultInfo, and ListViewAdapter1.
	 */
	private void getActivityOrderRecord(String guid){
		
		String url = Tools_Information.servicesURL+"getMakeAppointmentRecordByGuid?guid="+guid;
		progressDialog = ProgressDialog.show(getActivity(), null, "获取中...");
		StringRequest getShowRequest = new StringRequest(Request.Method.GET, url, 
					new Response.Listener<String>() {
						public void onResponse(String response) {
							if(progressDialog.isShowing() && progressDialog!= null){
								progressDialog.dismiss();
							}
							response = Tools_WebConnection.stringToJson(response+"");
							Type type = new TypeToken<ArrayList<ActivityOrderResultInfo>>(){}.getType();
							activityOrderResultList = new Gson().fromJson(response, type);
							
							if(activityOrderResultList != null && activityOrderResultList.size() > 0){
								adapter1 = new ListViewAdapter1();
								listView.setAdapter(adapter1);
							}
							else{
								Toast.makeText(parentActivity, "没有活动预约记录", Toast.LENGTH_LONG).show();
							}
						}
					}, 
					new Response.ErrorListener(){
						public void onErrorResponse(VolleyError error) {
							if(progressDialog != null && progressDialog.isShowing()){
								progressDialog.dismiss();
								Toast.makeText(parentActivity, "网络异常", Toast.LENGTH_SHORT).show();
							}
						}
				});
        getShowRequest.setTag("getActivityOrderRecord");
        requestQueue.add(getShowRequest);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancelling by tag stops Volley from delivering responses for pending requests after the
		// fragment is gone.
		requestQueue.cancelAll("getMuseumOrderRecord");
		requestQueue.cancelAll("getActivityOrderRecord");
		if(progressDialog != null && progressDialog.isShowing()){
			progressDialog.dismiss();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		// The position indexes the same list that the active adapter displays, chosen by the same
		// type check used at load time.
		if(type == 1)
		{
			BookMuseumTicketsResultFragment fragment = new BookMuseumTicketsResultFragment();
			Bundle bundle = new Bundle();  
			OrderResultInfo info=museumOrderList.get(position);
			// The record goes under the key "result", which the result fragment reads from its
			// arguments.
			bundle.putSerializable("result", info);
			fragment.setArguments(bundle);
			parentActivity.switchFragment(fragment);
		}
		else
		{
			BookActivityTicketsResultFragment fragment = new BookActivityTicketsResultFragment();
			Bundle bundle = new Bundle();  
			ActivityOrderResultInfo info=activityOrderResultList.get(position);
			bundle.putSerializable("result", info);
			fragment.setArguments(bundle);
			parentActivity.switchFragment(fragment);
		}
	}
	
	
	/**
	 * Binds museumOrderList to order_list_item rows: creation time in the first view, visit time
	 * in the second, booking status in the third.
	 */
	class ListViewAdapter extends BaseAdapter{
		private LayoutInflater layoutInflater = null;
		
		public ListViewAdapter(){
			layoutInflater = LayoutInflater.from(parentActivity);
		}
		
		@Override
		public int getCount() {
			return museumOrderList == null? 0: museumOrderList.size();
		}

		@Override
		public Object getItem(int position) {
			return museumOrderList==null?null:museumOrderList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("SimpleDateFormat")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder=null;
			// New rows are inflated once and their views are cached in the tag; recycled rows
			// reuse the cached holder.
			if(convertView==null){
				viewHolder=new ViewHolder();
				convertView=layoutInflater.inflate(R.layout.order_list_item, null);
				viewHolder.creatTime=(TextView) convertView.findViewById(R.id.order_list_item_textView1);
				viewHolder.viestTime=(TextView) convertView.findViewById(R.id.order_list_item_textView2);
				viewHolder.address=(TextView) convertView.findViewById(R.id.order_list_item_textView3);
				convertView.setTag(viewHolder);
			}
			else{
				viewHolder=(ViewHolder) convertView.getTag();
			}
			
			OrderResultInfo info = museumOrderList.get(position);
			viewHolder.creatTime.setText("预约时间:  "+info.CteateTime);
			viewHolder.viestTime.setText("参观时间:  "+info.ReserveDate);
			// Status 0 is an open booking, labelled booked or expired against the current time; 1
			// shows cancelled and 2 shows arrived.
			if(info.ReserveStatus==0)
			{
				// The last six characters are dropped before parsing, so a 22-character
				// ReserveDate keeps 16, the length of "yyyy-MM-dd HH:mm". A value shorter than six
				// characters makes substring throw.
				String dateStr=info.ReserveDate.substring(0, info.ReserveDate.length()-6);
				SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm");
				Date date;
				try {
					date=sdf.parse(dateStr);
					// A visit time strictly after now is shown as booked; a time equal to now or
					// earlier is shown as expired.
					if(date.after(new Date()))
					{
						viewHolder.address.setText("状        态:  已预约");
					}
					else
					{
						viewHolder.address.setText("状        态:  已过期");
					}
					
				} catch (ParseException e) {
					// A date that does not match the pattern shows a "system error" status instead
					// of failing the row.
					viewHolder.address.setText("状        态:  系统错误");
					e.printStackTrace();
				}
				
			}
			else if(info.ReserveStatus==1)
			{
				viewHolder.address.setText("状        态:  已取消");
			}
			else if(info.ReserveStatus==2)
			{
				viewHolder.address.setText("状        态:  已到馆");
			}
			return convertView;
		}
		
		class ViewHolder{
			TextView creatTime;
			TextView viestTime;
			TextView address;
		}
	}
	
	
	/**
	 * Binds activityOrderResultList to the same row layout, with a different mapping: activity
	 * name first, creation time second, and visit window or status third.
	 */
	class ListViewAdapter1 extends BaseAdapter{
		private LayoutInflater layoutInflater = null;
		
		public ListViewAdapter1(){
			layoutInflater = LayoutInflater.from(parentActivity);
		}
		
		@Override
		public int getCount() {
			return activityOrderResultList == null? 0: activityOrderResultList.size();
		}

		@Override
		public Object getItem(int position) {
			return activityOrderResultList==null?null:activityOrderResultList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("SimpleDateFormat")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder=null;
			if(convertView==null){
				viewHolder=new ViewHolder();
				convertView=layoutInflater.inflate(R.layout.order_list_item, null);
				viewHolder.name=(TextView) convertView.findViewById(R.id.order_list_item_textView1);
				viewHolder.creatTime=(TextView) convertView.findViewById(R.id.order_list_item_textView2);
				viewHolder.viestTime=(TextView) convertView.findViewById(R.id.order_list_item_textView3);
				convertView.setTag(viewHolder);
			}
			else{
				viewHolder=(ViewHolder) convertView.getTag();
			}
			ActivityOrderResultInfo info = activityOrderResultList.get(position);
			viewHolder.creatTime.setText("预约时间:  "+info.CreateTime);
			viewHolder.name.setText("活动名称:  "+info.Name);
			// For an open booking (status 0), StartTime is parsed whole, without trimming. A
			// future start shows "StartTime 至 EndTime"; otherwise the third view shows expired,
			// and statuses 1 and 2 show cancelled and arrived.
			if(info.ReserveStatus==0)
			{
				SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm");
				Date date;
				try {
					date=sdf.parse(info.StartTime);
					if(date.after(new Date()))
					{
						viewHolder.viestTime.setText("参观时间:  "+info.StartTime+" 至 "+info.EndTime);
					}
					else
					{
						viewHolder.viestTime.setText("状        态:  已过期");
					}
					
				} catch (ParseException e) {
					viewHolder.viestTime.setText("状        态:  系统错误");
					e.printStackTrace();
				}
				
			}
			else if(info.ReserveStatus==1)
			{
				viewHolder.viestTime.setText("状        态:  已取消");
			}
			else if(info.ReserveStatus==2)
			{
				viewHolder.viestTime.setText("状        态:  已到馆");
			}
			return convertView;
		}
		
		class ViewHolder{
			TextView name;
			TextView creatTime;
			TextView viestTime;
		}
	}
}
