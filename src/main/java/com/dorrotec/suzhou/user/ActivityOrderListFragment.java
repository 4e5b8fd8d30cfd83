/*
 * Loads the current user's activity appointment records from a web service and shows them as a
 * list. onCreateView takes the hosting UserCenterActivity and the application's shared Volley
 * queue, then starts the request right away. When the response arrives, it is converted to JSON
 * and parsed with Gson into infoList, and a new ListViewAdapter is attached. The adapter reads
 * infoList, the public type field and the shared queue to build each row. onDestroy cancels the
 * tagged request and dismisses any dialog still showing.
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

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.StringRequest;
import com.dorrotec.common.Tools_Information;
import com.dorrotec.common.Tools_WebConnection;
import com.dorrotec.suzhou.R;
import com.dorrotec.suzhou.SuZhouMuseumApplication;
import com.dorrotec.suzhou.activity.ActivityInfo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ActivityOrderListFragment extends Fragment{
	private ListView listView;
	private UserCenterActivity parentActivity;
	private RequestQueue requestQueue;
	public int type;
	private ProgressDialog progressDialog;
	private List<ActivityInfo> infoList;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		progressDialog=new ProgressDialog(getActivity().getApplicationContext());
		progressDialog.setCancelable(true);
		View v=inflater.inflate(R.layout.order_list, container, false);
		// The cast throws ClassCastException if this fragment is hosted by any activity other than
		// UserCenterActivity.
		parentActivity=(UserCenterActivity)getActivity();
		requestQueue=((SuZhouMuseumApplication)(parentActivity.getApplication())).getRequestQueue();
		listView=(ListView)v.findViewById(R.id.fragment_order_list_listView);
		// The request is sent before any adapter exists; the list stays empty until the response
		// callback attaches one.
		getActivityOrderRecord();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}
		});
		return v;
	}
	/**
	 * The URL carries the user's ID as the guid parameter. The request is tagged so onDestroy can
	 * cancel it by the same string.
	 */
	private void getActivityOrderRecord() {
		String url = Tools_Information.servicesURL + "getMakeAppointmentRecordByGuid?guid="
				+ Tools_Information.userID;
		// This replaces the dialog built in onCreateView. The field now points at the visible
		// dialog, so the callbacks and onDestroy dismiss the right one.
		progressDialog = ProgressDialog.show(getActivity(), null, "获取中...");
		StringRequest getShowRequest = new StringRequest(url, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				if (progressDialog.isShowing() && progressDialog != null) {
					progressDialog.dismiss();
					// Clearing the field makes the later checks in onDestroy and the error
					// callback skip a dialog that is already gone.
					progressDialog = null;
				}
				String json = Tools_WebConnection.stringToJson(response+"");
				Type type = new TypeToken<ArrayList<ActivityInfo>>() {
				}.getType();
				// infoList is replaced wholesale. The adapter reads this field directly, so a new
				// adapter is attached to pick up the parsed rows.
				infoList = new Gson().fromJson(json, type);
				listView.setAdapter(new ListViewAdapter());
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError arg0) {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
					progressDialog=null;
					// The toast appears only while the dialog is still showing, so an error
					// arriving after a dismissal stays silent.
					Toast.makeText(parentActivity, "网络异常", Toast.LENGTH_SHORT).show();
				}
			}
		});
		getShowRequest.setTag("getShowRequest");
		requestQueue.add(getShowRequest);
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The tag must match the one set in getActivityOrderRecord, or the pending request
		// survives the fragment.
		requestQueue.cancelAll("getShowRequest");
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}
	/**
	 * Inner class, so it reads the fragment's infoList, type, requestQueue and parentActivity
	 * directly rather than holding copies.
	 */
	class ListViewAdapter extends BaseAdapter {
		private LayoutInflater layoutInflater = null;

		public ListViewAdapter() {
			layoutInflater = LayoutInflater.from(parentActivity);
		}

		@Override
		public int getCount() {// 得到item的总数
			// Before the response arrives, or if parsing yields null, the list shows zero rows.
			return infoList == null ? 0 : infoList.size();
		}

		@Override
		public Object getItem(int position) {// 返回item的对象
			return infoList == null ? null : infoList.get(position);
		}

		@Override
		public long getItemId(int position) {// 返回item的id
			// Rows have no stable key, so the position doubles as the id.
			return position;
		}

		@SuppressLint("SimpleDateFormat")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {// 返回item的样式
			ViewHolder viewHolder;
			// A fresh row inflates the layout once and caches its views in a ViewHolder stored as
			// the tag. Recycled rows reuse that holder instead of calling findViewById again.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = layoutInflater
						.inflate(R.layout.activity_list_item, null);
				viewHolder.name = (TextView) convertView.findViewById(R.id.show_list_item_name);
				viewHolder.starttime = (TextView) convertView
						.findViewById(R.id.show_list_item_starttime);
				viewHolder.time = (TextView) convertView
						.findViewById(R.id.show_list_item_time);
				viewHolder.address = (TextView) convertView
						.findViewById(R.id.show_list_item_address);
				viewHolder.expenses = (TextView) convertView
						.findViewById(R.id.show_list_item_expenses);
				viewHolder.image = (NetworkImageView) convertView
						.findViewById(R.id.show_list_item_image);
				viewHolder.btntext = (TextView)convertView.findViewById(R.id.show_list_item_btntext);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// getCount bounds position, so infoList is non-null whenever this runs.
			ActivityInfo info = infoList.get(position);
			viewHolder.name.setText(info.Name);
			// When type is 1 the status label is hidden. Otherwise the label is chosen from the
			// sign-up window and the remaining places.
			if(type==1){
				viewHolder.btntext.setVisibility(View.GONE);
			}else{
				// Both window times must match "yyyy-MM-dd HH:mm". If either fails to parse, the
				// catch leaves the label exactly as the recycled view had it.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		        Date startTime;
				try {
					startTime = sdf.parse(info.MAppointStartTime);
			        Date endTime= sdf.parse(info.MAppointEndTime);
			        Date currentTime = new Date();
			        // The window is strict, so a current time equal to the start or end counts as
			        // outside and gets the gray ended label. Inside the window, RemainingNumber 3
			        // gives the orange bookable label and 0 gives the gray full label.
			        if(currentTime.after(startTime) && currentTime.before(endTime)){
			        	if(info.RemainingNumber>0){
			        		// orange
			        		viewHolder.btntext.setBackgroundResource(R.drawable.show_list_item_orangecorner);
			        		viewHolder.btntext.setText("可以预约");
			        	}else{
			        		viewHolder.btntext.setBackgroundResource(R.drawable.show_list_item_graycorner);
			        		viewHolder.btntext.setText("人数已满");
			        	}
			        }else{
			        	viewHolder.btntext.setBackgroundResource(R.drawable.show_list_item_graycorner);
			        	viewHolder.btntext.setText("活动已结束");
			        }
				} catch (ParseException e1) {
					e1.printStackTrace();
				}
			}
			viewHolder.starttime.setText("活动时间:  " +info.StartTime);
			// The sign-up line shows only the window's start time, not its end.
			viewHolder.time.setText("报名时间:  " +info.MAppointStartTime );
			viewHolder.address.setText("地        点:  " +info.PlaceName);
			// An empty Price shows the free label instead of a blank amount.
			if(info.Price.equals("")){
				viewHolder.expenses.setText("费        用:  " +"免费");
			}else{
				viewHolder.expenses.setText("费        用:  " +info.Price);
			}
			// Image loading goes through the same shared request queue as the data fetch.
			Tools_WebConnection.showImageByNetworkImageView(requestQueue,
					viewHolder.image, info.sImgurl);
			return convertView;
		}

		class ViewHolder {
			TextView name;
			TextView starttime;
			TextView time;
			TextView address;
			TextView expenses;
			NetworkImageView image;
			TextView btntext;
		}
	}
}
