/*
 * Shows a list of events fetched ten at a time from the web service, and loads more pages as the
 * user scrolls. onCreateView wires the back button, row taps and scroll listener, then loads page
 * 1. getActivityInfo sends a Volley GET; page 1 builds a fresh infoList and adapter, while later
 * pages append to that same list. The scroll callbacks share pageIndex, canScroll and isLastRow,
 * so only one page request is in flight at a time. Tapping a row sends a behavior-log request and
 * opens the detail screen with the tapped item.
 */
package com.dorrotec.suzhou.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.StringRequest;
import com.dorrotec.common.Tools_Information;
import com.dorrotec.common.Tools_WebConnection;
import com.dorrotec.suzhou.R;
import com.dorrotec.suzhou.SuZhouMuseumApplication;
import com.dorrotec.suzhou.view.Activity_Main;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ActivityListFragment extends Fragment implements
		AbsListView.OnScrollListener {
	/**
	 * Holds the last requested page and is 1-based: onScrollStateChanged increments it before each
	 * load-more, and a failed later page rolls it back.
	 */
	private int pageIndex = 1; // 页数
	/**
	 * Set false while a page request is pending and after the server reports no more data;
	 * onScroll only flags the last row while this is true.
	 */
	private boolean canScroll = true; // 是否可以再刷新
	private List<ActivityInfo> infoList; // 存放列表数据（List<>）List接口可以往某处添加或插入元素
	private ListView listView; // 声明一个列表
	private ListViewAdapter adapter = null; // 声明一个适配器（BaseAdapter));适配器的作用主要为绑定数据到视图，并返回一个可用的视图
	private Activity_Main parentActivity; // 获得父activity主窗体
	private RequestQueue requestQueue; // 请求Volley队列
	private ProgressDialog progressDialog; // 声明一个进度框
	/**
	 * Set by onScroll when the bottom row is visible, then consumed and reset by
	 * onScrollStateChanged.
	 */
	private boolean isLastRow = false; // 判断是否是最后一行

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {// 在Fragment开始绘制UI界面时回调该方法
		// getActivityInfo replaces this dialog with ProgressDialog.show before it is ever
		// displayed.
		progressDialog = new ProgressDialog(getActivity()
				.getApplicationContext());
		progressDialog.setCancelable(true);		
		View v = inflater.inflate(R.layout.fragment_list, container, false);	//绘制视图
		// The host must be Activity_Main, because the back button calls its toggle().
		parentActivity = (Activity_Main) getActivity();	//获取主窗体（Activity_Main）
		requestQueue = ((SuZhouMuseumApplication) (parentActivity.getApplication())).getRequestQueue();	//获取app请求队列
		listView = (ListView) v.findViewById(R.id.fragment_list_listView);	//声明列表ListView
		View actionBarView = v.findViewById(R.id.fragment_list_actionbar_back);	//声明actionbar 
		//声明按钮控件
		View imgBack = actionBarView
				.findViewById(R.id.actionbar_back_imageview);
		imgBack.setOnClickListener(new View.OnClickListener() {		//设置点击监听器

					@Override
					public void onClick(View v) {
						parentActivity.toggle();		//切换左滑框
					}
				});
		//设置标题
		TextView textTitle = (TextView) actionBarView.findViewById(R.id.actionbar_title_textview);
		textTitle.setText("精彩活动");

		// The adapter is attached only when this response arrives, so the list stays empty until
		// then.
		getActivityInfo(pageIndex);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {	//为列表项绑定监听器

			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// Row positions index infoList directly, since the adapter reads the same list and
				// no header rows are added.
				addUserBehavior(infoList.get(position).Guid);	//用户行为
				Intent intent = new Intent(parentActivity, ActivityDetailActivity.class);
				// The cast fails at runtime unless ActivityInfo implements Serializable.
				intent.putExtra("info", (Serializable) infoList.get(position));
				parentActivity.startActivity(intent);
			}
		});

		listView.setOnScrollListener(this);

		return v;
	}

	/**
	 * Builds a URL such as ".../getActivity?pagesize=10&pageindex=3" for index 3; index is
	 * captured so the listeners know which page answered.
	 */
	private void getActivityInfo(final int index) {	//获得活动信息

		//声明请求的URL
		String url = Tools_Information.servicesURL
				+ "/getActivity?" + "pagesize=10" + "&pageindex=" + index;
		// Each request gets a new cancelable dialog, and both listeners dismiss it and clear the
		// field.
		progressDialog = ProgressDialog.show(getActivity(), null, "获取中...");
		progressDialog.setCancelable(true);

		StringRequest getActivityRequest = new StringRequest(Request.Method.GET,
				url, new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						// The user may already have cancelled the dialog, so it is dismissed only
						// if it is still showing.
						if (progressDialog != null && progressDialog.isShowing()) {
							progressDialog.dismiss();
							progressDialog = null;
						}
						// The body is normalized by Tools_WebConnection.stringToJson before the
						// no-data check and Gson parsing.
						String result = Tools_WebConnection.stringToJson(new StringBuilder(String.valueOf(response)).toString());
						// The anonymous TypeToken subclass keeps the generic type
						// ArrayList<ActivityInfo>, so Gson builds typed elements instead of maps.
						Type type = new TypeToken<ArrayList<ActivityInfo>>() {
						}.getType();
						// Page 1 replaces the list and adapter, while any later page appends to
						// the existing list.
						if (index == 1) {
							if (result.contains("无数据")) {
								Toast.makeText(parentActivity, "无数据", Toast.LENGTH_SHORT).show();
								canScroll = false;
							} else {
								// The adapter is created before parsing; if parsing fails it is
								// never attached and the list stays empty.
								adapter = new ListViewAdapter();
								try {
									infoList = (ArrayList<ActivityInfo>) new Gson().fromJson(result, type);
								} catch (JsonSyntaxException e) {
									Toast.makeText(parentActivity, "无数据", Toast.LENGTH_SHORT).show();
									canScroll = false;
									return;
								}
								// Attaching the adapter displays page 1, and canScroll re-enables
								// loading further pages.
								listView.setAdapter(adapter);
								canScroll = true;
							}
						} else {
							// A no-data body on a later page means paging has reached the end, so
							// canScroll stays false.
							if (result.contains("无数据")) {
								Toast.makeText(parentActivity, "没有更多了(⊙o⊙)", Toast.LENGTH_SHORT).show();
								canScroll = false;
							} else {
								List<ActivityInfo> tempInfoList;
								// Malformed JSON on a later page ends paging.
								try {
									tempInfoList = (ArrayList<ActivityInfo>) new Gson().fromJson(result, type);
								} catch (JsonSyntaxException e) {
									Toast.makeText(parentActivity, "没有更多了(⊙o⊙)", Toast.LENGTH_SHORT).show();
									canScroll = false;
									return;
								}
								// Appends into the list the adapter already reads, then notifies
								// it so the new rows are drawn.
								adapter.addItem(tempInfoList);
								adapter.notifyDataSetChanged();
								canScroll = true;

							}
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// The error toast appears only when the dialog was still showing; if the
						// user cancelled the dialog, the failure is silent. The failed page is
						// requested again on the next scroll.
						if (progressDialog != null && progressDialog.isShowing()) {
							progressDialog.dismiss();
							progressDialog = null;
							Toast.makeText(parentActivity, "网络异常", Toast.LENGTH_SHORT).show();
						}
						// Page 1 is not rolled back because pageIndex is never advanced for it;
						// for example, a failed page 3 restores pageIndex to 2.
						if (index > 1) {
							pageIndex = index - 1;
						}
						// Re-enabling scroll lets the next scroll to the bottom retry the request.
						canScroll = true;
					}
				});
		// onDestroy cancels pending page loads by this tag.
		getActivityRequest.setTag("getActivityRequest");	//设置此请求的标签
		requestQueue.add(getActivityRequest);		//将此请求添加到app请求队列
	}

	//增加用户行为
	private void addUserBehavior(String guid) {
		// Builds the log URL from the user and device ids in Tools_Information, the fixed
		// pre-encoded Module value, and the tapped item's guid.
		String url = Tools_Information.servicesURL
				+ "AddUserBehavior?"
				+ "UserGuid="
				+ Tools_Information.userID
				+ "&Module=%e6%b4%bb%e5%8a%a8%e8%ae%b2%e5%ba%a7"
				+ "&DeviceType=APP" + "&DeviceAdd="
				+ Tools_Information.deviceID + "&BusinessGuid=" + guid;
		// Both listeners are empty, so the outcome is ignored; the request is untagged, so
		// onDestroy does not cancel it.
		StringRequest addUserBehaviorRequest = new StringRequest(
				Request.Method.GET, url, new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {

					}
				});
		requestQueue.add(addUserBehaviorRequest);
	}

	/**
	 * Reads the fragment's infoList field directly, so any later append shows up after
	 * notifyDataSetChanged.
	 */
	class ListViewAdapter extends BaseAdapter {
		private LayoutInflater layoutInflater = null;

		public ListViewAdapter() {
			layoutInflater = LayoutInflater.from(parentActivity);
		}

		@Override
		public int getCount() {
			// infoList is null until page 1 parses, so the list reports no rows until then.
			return (infoList == null) ? 0 : infoList.size();
		}

		@Override
		public Object getItem(int position) {
			return (infoList == null) ? null : infoList.get(position);
		}

		/**
		 * Reached only after page 1 succeeded, because more pages load only once the list has
		 * rows.
		 */
		public void addItem(List<ActivityInfo> list) {
			infoList.addAll(list);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Caches a row's child views in its tag, so recycled rows skip the findViewById lookups.
		 */
		class ViewHolder {
			TextView name;
			TextView time;
			TextView starttime;
			TextView address;
			TextView expenses;
			TextView btntext;
			NetworkImageView image;
			ImageView seriesImageView;
		}

		@SuppressLint("SimpleDateFormat")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// A fresh row is inflated and its holder stored in the tag; a recycled row reuses its
			// stored holder.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = layoutInflater.inflate(
						R.layout.activity_list_item, null);
				viewHolder.name = (TextView) convertView
						.findViewById(R.id.show_list_item_name);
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
				viewHolder.btntext = (TextView) convertView
						.findViewById(R.id.show_list_item_btntext);
				viewHolder.seriesImageView = (ImageView) convertView
						.findViewById(R.id.activity_list_item_series);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			ActivityInfo info = infoList.get(position);

			// 活动名称
			viewHolder.name.setText(info.Name);

			// A value of 1 shows a gray no-booking badge and hides the sign-up time row.
			if (info.IsAppoint == 1) {	//IsAppoint 是否需要预约（1：否）
				viewHolder.btntext
						.setBackgroundResource(R.drawable.show_list_item_graycorner);
				viewHolder.btntext.setText("无需预约");
				viewHolder.time.setVisibility(View.GONE);
			} else {
				// Booking start and end must be in "yyyy-MM-dd HH:mm" form.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				Date nowTime;
				try {
					Date startTime = sdf.parse(info.MAppointStartTime);		//预约开始时间
					Date endTime = sdf.parse(info.MAppointEndTime);			//预约结束时间
					nowTime = new Date();	//当前时间
					// Both comparisons are strict, so the exact start or end minute counts as
					// outside the window.
					if (nowTime.after(startTime) && nowTime.before(endTime)) {
						// Inside the window, free seats give an orange badge, with a separate
						// label for the "DAM03002" user type. Zero seats give a gray full badge.
						// Any time outside the window, including before it opens, gets the gray
						// ended badge.
						if (info.RemainingNumber > 0) {		//RemainingNumber 剩余名额（大于0允许预约）
							if (info.UserType != null
									&& info.UserType
											.equals("DAM03002")) {	//UserType 活动参与对象类型（会员专属）
								viewHolder.btntext.setText("会员专属");
							} else {
								viewHolder.btntext.setText("可以预约");
							}
							viewHolder.btntext
									.setBackgroundResource(R.drawable.show_list_item_orangecorner);
						} else {
							viewHolder.btntext
									.setBackgroundResource(R.drawable.show_list_item_graycorner);
							viewHolder.btntext.setText("人数已满");
						}
					} else {
						viewHolder.btntext
								.setBackgroundResource(R.drawable.show_list_item_graycorner);
						viewHolder.btntext.setText("活动已结束");
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}
				// The time row is made visible again, since a recycled row may have hidden it.
				viewHolder.time.setVisibility(View.VISIBLE);
				viewHolder.time.setText("报名时间:  " + info.MAppointStartTime);
			}

			// The series icon shows only when Series is non-null and non-empty.
			if (info.Series != null && !info.Series.equals("")) {
				viewHolder.seriesImageView.setVisibility(View.VISIBLE);
			} else {
				viewHolder.seriesImageView.setVisibility(View.GONE);
			}
			viewHolder.starttime.setText("活动时间:  " + info.StartTime);
			viewHolder.address.setText("地        点:  " + info.PlaceName);
			// A null or empty Price is shown as free.
			if (info.Price == null || info.Price.equals("")) {
				viewHolder.expenses.setText("费        用:  " + "免费");
			} else {
				viewHolder.expenses.setText("费        用:  " + info.Price);
			}
			// The cover image loads into the NetworkImageView through the shared request queue.
			Tools_WebConnection.showImageByNetworkImageView(requestQueue,viewHolder.image, info.AppCoverImg);
			return convertView;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Only page requests carry this tag.
		requestQueue.cancelAll("getActivityRequest");
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Example: first visible 5, visible count 5, total 10 gives 10 == 10, so the last row is
		// visible. totalItemCount > 0 ignores the list before any adapter is set.
		if (firstVisibleItem + visibleItemCount == totalItemCount
				&& totalItemCount > 0) {
			if (canScroll) {
				isLastRow = true;
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// The next page loads only once scrolling stops at the bottom; clearing canScroll first
		// blocks duplicate requests until the response arrives.
		if (isLastRow && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			isLastRow = false;
			canScroll = false;
			// pageIndex is advanced here and rolled back if this request fails.
			getActivityInfo(++pageIndex);
		}
	}
}
