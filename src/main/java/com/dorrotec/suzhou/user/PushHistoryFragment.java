/*
 * Shows the signed-in user's push notification history. onCreateView sends one Volley GET, and the
 * response is parsed by Gson into pushHistoryList, which ListViewAdapter displays in the
 * order_list layouts. Tapping a row opens PushContentActivity with the tapped PushHistory as a
 * Serializable extra.
 */
package com.dorrotec.suzhou.user;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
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
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * 我的推送历史
 */
public class PushHistoryFragment extends Fragment implements AdapterView.OnItemClickListener {
	private UserCenterActivity parentActivity;
	private ListView listView = null;
	private RequestQueue requestQueue;
	private ProgressDialog progressDialog = null;
	/**
	 * Null until a successful response is parsed; read by both the adapter and onItemClick.
	 */
	private ArrayList<PushHistory> pushHistoryList = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.order_list, container,false);
		parentActivity = (UserCenterActivity) getActivity();
		listView = (ListView) view.findViewById(R.id.fragment_order_list_listView);
		requestQueue = ((SuZhouMuseumApplication)(parentActivity.getApplication())).getRequestQueue();
		// The host's title field is reused to label this screen.
		parentActivity.title.setText("我的推送历史");
		getPushHistory();
		return view;
	}
	
	/**
	 * 推送历史条目
	 */
	class PushHistory implements Serializable{
		/**
		 * The fixed serialVersionUID keeps the class's serialized form stable when an entry is
		 * passed through an Intent extra.
		 */
		private static final long serialVersionUID = 1L;
		/**
		 * Gson fills these fields by matching each JSON key to a field of the same name, so
		 * renaming a field stops it from being filled.
		 */
		String Guid;
		String FTitle;
		String ZTitle;
		int PushType;
		String LinkUrl;
		String PushTime;
		String ScheduleDate;
		String ServiceTypeName;
	}
	
	/**
	 * ListView适配器
	 */
	class ListViewAdapter extends BaseAdapter{
		private LayoutInflater layoutInflater = null;
		public ListViewAdapter(){
			layoutInflater = LayoutInflater.from(parentActivity);
		}
		
		@Override
		public int getCount() {
			return pushHistoryList == null? 0: pushHistoryList.size();
		}

		@Override
		public Object getItem(int position) {
			return pushHistoryList == null ? null : pushHistoryList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			if(convertView == null){
				viewHolder = new ViewHolder();
				convertView = layoutInflater.inflate(R.layout.order_list_item, null);
				viewHolder.title = (TextView) convertView.findViewById(R.id.order_list_item_textView1);
				viewHolder.time = (TextView) convertView.findViewById(R.id.order_list_item_textView2);
				viewHolder.type = (TextView) convertView.findViewById(R.id.order_list_item_textView3);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			PushHistory pushHistory = pushHistoryList.get(position);
			// ZTitle and PushTime are inserted into the HTML unescaped, so any tags they contain
			// are rendered as markup.
			viewHolder.title.setText(Html.fromHtml("标题：<font color=\"#898989\">"+pushHistory.ZTitle+"</font>"));
			viewHolder.time.setText(Html.fromHtml("时间："+"<font color=\"#898989\">"+pushHistory.PushTime+"</font>"));
			// Type 3 is labelled here with a fixed volunteer text, while PushContentActivity shows
			// ServiceTypeName for the same type.
			if(pushHistory.PushType == 1){
				viewHolder.type.setText(Html.fromHtml("类型：<font color=\"#898989\">活动讲座 </font>"));
			}else if(pushHistory.PushType == 2){
				viewHolder.type.setText(Html.fromHtml("类型：<font color=\"#898989\">临时展览 </font>"));
			}else if(pushHistory.PushType == 3){
				viewHolder.type.setText(Html.fromHtml("类型：<font color=\"#898989\">志愿者推送 </font>"));
			}else if(pushHistory.PushType == 4){
				viewHolder.type.setText(Html.fromHtml("类型：<font color=\"#898989\">文创产品</font>"));
			}
			
			return convertView;
		}
		
		class ViewHolder{
			TextView title;
			TextView time;
			TextView type;
		}
	}
	
	/**
	 * 获取推送历史
	 */
	private void getPushHistory(){
		// The user id is sent as the VisitorGuid query parameter.
		String url = Tools_Information.servicesURL + "getHistoryByGuid?VisitorGuid=" + Tools_Information.userID;
		progressDialog = ProgressDialog.show(getActivity(), null, "获取中...");
		StringRequest getShowRequest = new StringRequest(Request.Method.GET, url, 
					new Response.Listener<String>() {
						public void onResponse(String response) {
							if(progressDialog.isShowing() && progressDialog!= null){
								progressDialog.dismiss();
							}
							response = Tools_WebConnection.stringToJson(response+"");
							Type type = new TypeToken<ArrayList<PushHistory>>(){}.getType();
							pushHistoryList = new Gson().fromJson(response, type);
							// The click listener is attached only once a non-empty list exists, so
							// onItemClick never runs against a null list.
							if(pushHistoryList != null && pushHistoryList.size() > 0){
								listView.setAdapter(new ListViewAdapter());
								listView.setOnItemClickListener(PushHistoryFragment.this);
							}
							else{
								Toast.makeText(parentActivity, "没有博物馆预约记录", Toast.LENGTH_LONG).show();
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
        getShowRequest.setTag("getMuseumOrderRecord");
        requestQueue.add(getShowRequest);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		Intent intent = new Intent(parentActivity , PushContentActivity.class);
		// The entry is stored under the key "content", which PushContentActivity reads with
		// getSerializableExtra.
		intent.putExtra("content", pushHistoryList.get(position));
		startActivity(intent);
		
	}
}
