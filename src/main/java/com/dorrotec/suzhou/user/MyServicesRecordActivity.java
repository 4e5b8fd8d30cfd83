/*
 * Shows the signed-in visitor's volunteer service records as a paged list, five per page, loaded
 * over HTTP through the application's shared Volley queue and decoded with Gson into
 * ServicesRecordInfo objects. Page 1 loads on every resume, and later pages load when the list is
 * scrolled to the bottom and stops; the two scroll callbacks coordinate through the isLastRow and
 * canScroll flags. Each row shows the record's schedule and enables the sign-in, sign-out or
 * revoke button by comparing the record's date with today and the current time with fixed cut-off
 * times built once in getTime. Button taps open AddServicesActivity or SignInOrOutActivity, or
 * revoke the service and reload the list. Every queued request is cancelled in onDestroy.
 */
package com.dorrotec.suzhou.user;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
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

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 
 * @describe 我的服务记录
 */
public class MyServicesRecordActivity extends Activity implements
		View.OnClickListener, AbsListView.OnScrollListener {

	/**
	 * volGroup, volunteerGuid and serviceJob come from the launching intent and are only forwarded
	 * to AddServicesActivity.
	 */
	private String volGroup;
	private String volunteerGuid;
	private String serviceJob;
	/**
	 * Copied into each record's VolName before that record is passed to SignInOrOutActivity.
	 */
	private String name;
	private ListView listView;
	private RequestQueue requestQueue;
	/**
	 * Backs the adapter. A successful page-1 response replaces it, and later pages are appended to
	 * it in place. It is null until the first successful response, which the adapter reads as zero
	 * rows.
	 */
	protected ArrayList<ServicesRecordInfo> servicesRecordInfoList;
	/**
	 * Today at 00:00, recomputed on each successful response, so comparing it with a record's
	 * date-only value tells whether the service is in the future, in the past or today.
	 */
	private Date currentDate;
	/**
	 * Last page requested: onScrollStateChanged pre-increments it, and a page-1 success resets it
	 * to 1.
	 */
	private int pageIndex;
	/**
	 * While false, onScroll will not arm another load. It is cleared during a load and after an
	 * empty or unparsable page, and set again after a success or a network error.
	 */
	private boolean canScroll;
	private ListViewAdapter adapter;
	/**
	 * Set by onScroll when the last row is visible, and consumed and cleared by
	 * onScrollStateChanged.
	 */
	private boolean isLastRow;
	/**
	 * time1 to time5 are today's 08:30, 11:30, 12:30, 16:30 and 17:30, built by getTime. 11:30
	 * splits morning services from afternoon ones; the other times open and close the sign-in and
	 * sign-out windows.
	 */
	private Date time1;
	private Date time2;
	private Date time3;
	private Date time4;
	private Date time5;
	/**
	 * Every request this activity queues is added here so that onDestroy can cancel it.
	 */
	private final List<StringRequest> pendingRequests = new ArrayList<StringRequest>();

	/**
	 * Starts at page 1 with paging enabled; everything else is filled in by onCreate.
	 */
	public MyServicesRecordActivity() {
		this.requestQueue = null;
		this.serviceJob = null;
		this.currentDate = null;
		this.pageIndex = 1;
		this.canScroll = true;
		this.adapter = null;
		this.isLastRow = false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myservices_record);
		volGroup = getIntent().getStringExtra("volGroup");
		volunteerGuid = getIntent().getStringExtra("volunteerGuid");
		serviceJob = getIntent().getStringExtra("serviceJob");
		name = getIntent().getStringExtra("name");
		initUI();
		// Must run before any row is drawn, because getView compares against time1 to time5. They
		// stay fixed to the day the activity was created.
		getTime();
		// Set here, before onResume issues the first request that needs it.
		requestQueue = ((SuZhouMuseumApplication) getApplication())
				.getRequestQueue();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Reloads from page 1 on each resume, so changes made in AddServicesActivity or
		// SignInOrOutActivity appear on return. The page-1 branch replaces the list and resets
		// paging.
		getServicesRecord(1);
	}

	@Override
	protected void onDestroy() {
		// Volley delivers no response for a cancelled request, so no callback dismisses dialogs or
		// touches views after the activity is gone.
		for (StringRequest request : pendingRequests) {
			request.cancel();
		}
		pendingRequests.clear();
		super.onDestroy();
	}

	/**
	 * 初始化界面
	 */
	private void initUI() {
		listView = (ListView) findViewById(R.id.myservices_record_listView);

		findViewById(R.id.myservices_record_title_addservices)
				.setOnClickListener(this);
		findViewById(R.id.myservices_record__back_imageview)
				.setOnClickListener(this);

		listView.setOnScrollListener(this);
	}

	/**
	 * 获取服务记录
	 */
	private void getServicesRecord(int pageIndex) {
		// Requests one page of five records for Tools_Information.userID with a plain GET.
		String URL = Tools_Information.servicesURL
				+ "GetMyServiceRecords?VisitorGuid=" + Tools_Information.userID
				+ "&pagesize=5" + "&pageindex=" + pageIndex;
		// A new modal dialog is shown for each request and dismissed by whichever listener runs.
		final ProgressDialog progressDialog = ProgressDialog.show(this, "",
				"加载中");
		// Captured so the callbacks know which page they answer, even if the pageIndex field
		// changes before they run.
		final int finalPageIndex = pageIndex;
		StringRequest museumInfoRequest = new StringRequest(URL,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						progressDialog.dismiss();
						SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
								"yyyy-MM-dd");
						Calendar calendar = Calendar.getInstance();

						// Calendar months are zero-based, hence the +1. Parsing the year-month-day
						// string back gives today at midnight. It is set before the adapter is
						// created, so getView never sees it null.
						StringBuilder dateString = new StringBuilder().append(
								calendar.get(Calendar.YEAR)).append("-");
						dateString.append(calendar.get(Calendar.MONTH) + 1)
								.append("-");
						dateString.append(calendar.get(Calendar.DAY_OF_MONTH));

						try {
							currentDate = simpleDateFormat.parse(dateString
									.toString());
						} catch (ParseException e1) {
							e1.printStackTrace();
						}
						response = Tools_WebConnection.stringToJson(response);
						Type listType = new TypeToken<ArrayList<ServicesRecordInfo>>() {
						}.getType();
						ArrayList<ServicesRecordInfo> servicesRecordInfo = null;
						try {
							servicesRecordInfo = new Gson().fromJson(response,
									listType);
						} catch (JsonSyntaxException e) {
							// A body Gson cannot parse is treated as the end of the data: "无数据" on
							// page 1, "没有更多了" after.
							if (finalPageIndex == 1) {
								Toast.makeText(MyServicesRecordActivity.this,
										"无数据", Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(MyServicesRecordActivity.this,
										"没有更多了", Toast.LENGTH_SHORT).show();
							}
							// Stops scroll paging until a later page-1 success sets it again. On
							// page 1 the rows already shown are kept.
							canScroll = false;
							return;
						}

						// Gson returns null for an empty body, which is handled the same way as
						// unparsable text.
						if (servicesRecordInfo == null) {
							if (finalPageIndex == 1) {
								Toast.makeText(MyServicesRecordActivity.this,
										"无数据", Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(MyServicesRecordActivity.this,
										"没有更多了", Toast.LENGTH_SHORT).show();
							}
							canScroll = false;
							return;
						} else {
							if (finalPageIndex == 1) {
								// Page 1 gets a fresh adapter and list, and pageIndex goes back to
								// 1 so the next bottom scroll asks for page 2.
								adapter = new ListViewAdapter();
								servicesRecordInfoList = servicesRecordInfo;
								listView.setAdapter(adapter);
								MyServicesRecordActivity.this.pageIndex = 1;
								canScroll = true;
							} else {
								// Later pages are appended to the shared list. An adapter already
								// exists, because a bottom scroll needs rows, and those only
								// appear after page 1 loads.
								adapter.addItem(servicesRecordInfo);
								adapter.notifyDataSetChanged();
								canScroll = true;
							}
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(MyServicesRecordActivity.this,
								"获取服务记录失败", Toast.LENGTH_SHORT).show();
						progressDialog.dismiss();
						// The failed page is requested again on the next scroll.
						if (finalPageIndex > 1) {
							// For example, if page 3 fails, pageIndex becomes 2, so the next
							// idle-at-bottom event increments it to 3 again.
							MyServicesRecordActivity.this.pageIndex = finalPageIndex - 1;
						}
						canScroll = true;
					}
				});
		museumInfoRequest.setTag("museumInfoRequest");
		pendingRequests.add(museumInfoRequest);
		requestQueue.add(museumInfoRequest);
	}

	/**
	 * 取消服务
	 */
	private void cancelServices(String guid) {
		// guid is the record's Guid, taken from the revoke button's tag.
		String URL = Tools_Information.servicesURL + "RevokeService?guid="
				+ guid;
		StringRequest museumInfoRequest = new StringRequest(URL,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						// On success the list reloads from page 1 so the revoked record's state is
						// refreshed, and the server's reply is shown with its newlines removed.
						getServicesRecord(1);
						Toast.makeText(
								MyServicesRecordActivity.this,
								Tools_WebConnection.stringToJson(response).replace(
										"\n", ""), Toast.LENGTH_SHORT).show();
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(MyServicesRecordActivity.this, "网络错误",
								Toast.LENGTH_SHORT).show();
					}
				});
		museumInfoRequest.setTag("addServices");
		pendingRequests.add(museumInfoRequest);
		requestQueue.add(museumInfoRequest);
	}

	/**
	 * @describe 点击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.myservices_record_title_addservices:
			Intent intent = new Intent(this, AddServicesActivity.class);
			intent.putExtra("volGroup", volGroup);
			intent.putExtra("volunteerGuid", volunteerGuid);
			intent.putExtra("serviceJob", serviceJob);
			startActivity(intent);
			break;
		case R.id.myservices_record__back_imageview:
			finish();
			break;
		// The sign-in and sign-out tags hold the row's ServicesRecordInfo, and getView sets them
		// only while the button is active. type 1 opens sign-in and type 2 opens sign-out.
		case R.id.services_record_items_signin:
			ServicesRecordInfo servicesRecordInfo = (ServicesRecordInfo) v
					.getTag();
			servicesRecordInfo.VolName = name;
			Intent signinintent = new Intent(this, SignInOrOutActivity.class);
			signinintent.putExtra("servicesRecordInfo", servicesRecordInfo);
			signinintent.putExtra("type", 1);
			startActivity(signinintent);
			break;
		case R.id.services_record_items_signout:
			ServicesRecordInfo signOutInfo = (ServicesRecordInfo) v.getTag();
			signOutInfo.VolName = name;
			Intent signoutintent = new Intent(this, SignInOrOutActivity.class);
			signoutintent.putExtra("servicesRecordInfo", signOutInfo);
			signoutintent.putExtra("type", 2);
			startActivity(signoutintent);
			break;
		// The revoke tag holds the record's Guid string. getView sets it only for future services
		// that have not been signed into.
		case R.id.services_record_items_revoke:
			cancelServices(v.getTag().toString());
			break;
		default:
			break;
		}
	}

	/**
	 * 滑动到底部并停止时加载下一页
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Runs when scrolling stops after onScroll flagged the bottom. Both flags are cleared
		// before the request so that a repeated idle event cannot ask for the same page twice. For
		// example, after page 1 has loaded, ++pageIndex requests page 2.
		if (isLastRow && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			isLastRow = false;
			canScroll = false;
			getServicesRecord(++pageIndex);
		}

	}

	/**
	 * 滑动到底部的时候标记为最后一行
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// 是否滚动至最后一行
		if (firstVisibleItem + visibleItemCount == totalItemCount
				&& totalItemCount > 0 && canScroll) {
			// For example, with 5 rows, first visible 1 and 4 visible, 1+4 equals 5, so the bottom
			// is reached. Requiring canScroll keeps a pending or finished load from being
			// re-armed.
			isLastRow = true;
		}
	}

	/**
	 * Reads the activity's servicesRecordInfoList directly rather than holding its own copy.
	 */
	class ListViewAdapter extends BaseAdapter {
		private LayoutInflater layoutInflater = null;

		public ListViewAdapter() {
			this.layoutInflater = LayoutInflater
					.from(MyServicesRecordActivity.this);
		}

		@Override
		public int getCount() {
			return (servicesRecordInfoList == null) ? 0
					: servicesRecordInfoList.size();
		}

		@Override
		public Object getItem(int position) {
			return (servicesRecordInfoList == null) ? null
					: servicesRecordInfoList.get(position);
		}

		/**
		 * Appends to the activity's list in place; the caller must then call notifyDataSetChanged.
		 */
		public void addItem(List<ServicesRecordInfo> recordInfo) {
			servicesRecordInfoList.addAll(recordInfo);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("SimpleDateFormat")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// The child views are found once per inflated row and cached in its tag, so recycled
			// rows skip findViewById.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = this.layoutInflater.inflate(
						R.layout.my_services_record_items, null);
				viewHolder.servicestime = (TextView) convertView
						.findViewById(R.id.services_record_items_servicestime);
				viewHolder.signintime = (TextView) convertView
						.findViewById(R.id.services_record_items_signintime);
				viewHolder.signouttime = (TextView) convertView
						.findViewById(R.id.services_record_items_signouttime);
				viewHolder.signout = (Button) convertView
						.findViewById(R.id.services_record_items_signout);
				viewHolder.signin = (Button) convertView
						.findViewById(R.id.services_record_items_signin);
				viewHolder.revoke = (Button) convertView
						.findViewById(R.id.services_record_items_revoke);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			ServicesRecordInfo servicesRecordInfo = servicesRecordInfoList
					.get(position);
			// A recycled row may still carry another record's listener and tag. Clearing them
			// means sign-in and sign-out are clickable only when a branch below enables them
			// again.
			viewHolder.signin.setOnClickListener(null);
			viewHolder.signin.setTag(null);
			viewHolder.signout.setOnClickListener(null);
			viewHolder.signout.setTag(null);

			Date servicesDate = null;
			Date servicesTime = null;
			// parse(String) stops after "yyyy-MM-dd" and ignores the rest, so servicesDate is the
			// record's date at midnight, while servicesTime keeps the hour and minute. A value
			// without a time makes the second parse throw, leaving servicesTime null.
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
					"yyyy-MM-dd");
			SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm");
			try {
				servicesDate = simpleDateFormat.parse(servicesRecordInfo.ScheduleDateFormat);
				servicesTime = simpleDateFormat2.parse(servicesRecordInfo.ScheduleDateFormat);
			} catch (ParseException e1) {
				e1.printStackTrace();
				viewHolder.signin.setVisibility(View.GONE);
			}

			// 获取当前时间
			Date currentTime = new Date();

			viewHolder.servicestime
					.setText("服务时间：" + servicesRecordInfo.ScheduleDateFormat + " ("
							+ servicesRecordInfo.ServiceJobName + ")");
			// Without both dates, the raw times are shown and revoke is hidden.
			if (servicesDate == null || servicesTime == null) {
				viewHolder.signintime.setText("签到时间："
						+ servicesRecordInfo.SignInFormat);
				viewHolder.signouttime.setText("签退时间："
						+ servicesRecordInfo.SignOutFormat);
				viewHolder.revoke.setVisibility(View.GONE);
				return convertView;
			}
			// A non-empty SignInFormat means the visitor has signed in. The "已签到" text set here is
			// read later by the sign-out block, so this block must run first.
			if (!servicesRecordInfo.SignInFormat.equals("")) {
				viewHolder.signintime.setText("签到时间："
						+ servicesRecordInfo.SignInFormat);
				viewHolder.signin
						.setBackgroundResource(R.drawable.show_list_item_graycorner);
				viewHolder.signin.setText("已签到");
				viewHolder.revoke.setVisibility(View.GONE);
			} else {
				// 服务日期在今天之后
				if (currentDate.before(servicesDate)) {
					viewHolder.signin
							.setBackgroundResource(R.drawable.show_list_item_graycorner);
					viewHolder.signin.setText("未开始");

					viewHolder.revoke.setVisibility(View.VISIBLE);
					viewHolder.revoke
							.setOnClickListener(MyServicesRecordActivity.this);
					viewHolder.revoke.setTag(servicesRecordInfo.Guid);

					// 服务日期在今天之前
				} else if (currentDate.after(servicesDate)) {
					viewHolder.signin
							.setBackgroundResource(R.drawable.show_list_item_graycorner);
					viewHolder.signin.setText("已结束");
					viewHolder.revoke.setVisibility(View.GONE);
				} else {
					viewHolder.revoke.setVisibility(View.GONE);
					// 签到
					// 签到尚未开始
					if ((servicesTime.before(time2) && currentTime
							.before(time1))
							|| (servicesTime.after(time2) && currentTime
									.before(time3))) {
						viewHolder.signin
								.setBackgroundResource(R.drawable.show_list_item_graycorner);
						viewHolder.signin.setText("未开始");
						// 签到已结束
					} else if ((servicesTime.before(time2) && currentTime
							.after(time2))
							|| (servicesTime.after(time2) && currentTime
									.after(time4))) {
						viewHolder.signin
								.setBackgroundResource(R.drawable.show_list_item_graycorner);
						viewHolder.signin.setText("已结束");
						// 当天服务时间
					} else {
						viewHolder.signin
								.setBackgroundResource(R.drawable.show_list_item_orangecorner);
						viewHolder.signin.setText("签到");

						viewHolder.signin
								.setOnClickListener(MyServicesRecordActivity.this);
						viewHolder.signin.setTag(servicesRecordInfo);
					}
				}

				viewHolder.signintime.setText("签到时间：未签到");
			}

			if (!servicesRecordInfo.SignOutFormat.equals("")) {
				viewHolder.signouttime.setText("签退时间："
						+ servicesRecordInfo.SignOutFormat);
				viewHolder.signout
						.setBackgroundResource(R.drawable.show_list_item_graycorner);
				viewHolder.signout.setText("已签退");
			} else {
				// 服务日期在今天之后
				if (currentDate.before(servicesDate)) {
					viewHolder.signout
							.setBackgroundResource(R.drawable.show_list_item_graycorner);
					viewHolder.signout.setText("未开始");

					// 服务日期在今天之前
				} else if (currentDate.after(servicesDate)) {
					viewHolder.signout
							.setBackgroundResource(R.drawable.show_list_item_graycorner);
					viewHolder.signout.setText("已结束");
				} else {

					// 签退
					// 签退尚未开始
					if ((servicesTime.before(time2) && currentTime
							.before(time1))
							|| (servicesTime.after(time2) && currentTime
									.before(time3))) {
						viewHolder.signout
								.setBackgroundResource(R.drawable.show_list_item_graycorner);
						viewHolder.signout.setText("未开始");
						// 签退已结束
					}
					// This chain runs independently of the check above, so its branches overwrite
					// the text set there. Before the closing time, sign-out is active only if this
					// same call labelled sign-in "已签到".
					if ((servicesTime.before(time2) && currentTime
							.after(time3))
							|| (servicesTime.after(time2) && currentTime
									.after(time5))) {
						viewHolder.signout
								.setBackgroundResource(R.drawable.show_list_item_graycorner);
						viewHolder.signout.setText("已结束");
						// 当天服务时间
					} else if (viewHolder.signin.getText().equals("已签到")) {
						viewHolder.signout
								.setBackgroundResource(R.drawable.show_list_item_orangecorner);
						viewHolder.signout.setText("签退");
						viewHolder.signout
								.setOnClickListener(MyServicesRecordActivity.this);
						viewHolder.signout.setTag(servicesRecordInfo);
					} else {
						viewHolder.signout
								.setBackgroundResource(R.drawable.show_list_item_graycorner);
						viewHolder.signout.setText("请先签到");
					}
				}

				viewHolder.signouttime.setText("签退时间：未签退");
			}

			return convertView;
		}

		/**
		 * Holds one row's child views; it is stored as the tag of the row's root view.
		 */
		class ViewHolder {
			TextView servicestime;
			TextView signintime;
			TextView signouttime;
			Button signout;
			Button signin;
			Button revoke;
		}
	}

	/**
	 * 计算当天各签到、签退时间节点
	 */
	private void getTime() {
		// Builds five "year-month-day HH:mm" strings for today and parses them. If one parse
		// fails, that field and all the ones after it stay null.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm");
		Calendar calendar = Calendar.getInstance();

		StringBuilder dateString1 = new StringBuilder()
				.append(calendar.get(Calendar.YEAR)).append("-");
		dateString1.append(calendar.get(Calendar.MONTH) + 1).append("-");
		dateString1.append(calendar.get(Calendar.DAY_OF_MONTH)).append(" 08:30");

		StringBuilder dateString2 = new StringBuilder()
				.append(calendar.get(Calendar.YEAR)).append("-");
		dateString2.append(calendar.get(Calendar.MONTH) + 1).append("-");
		dateString2.append(calendar.get(Calendar.DAY_OF_MONTH)).append(" 11:30");

		StringBuilder dateString3 = new StringBuilder()
				.append(calendar.get(Calendar.YEAR)).append("-");
		dateString3.append(calendar.get(Calendar.MONTH) + 1).append("-");
		dateString3.append(calendar.get(Calendar.DAY_OF_MONTH)).append(" 12:30");

		StringBuilder dateString4 = new StringBuilder()
				.append(calendar.get(Calendar.YEAR)).append("-");
		dateString4.append(calendar.get(Calendar.MONTH) + 1).append("-");
		dateString4.append(calendar.get(Calendar.DAY_OF_MONTH)).append(" 16:30");

		StringBuilder dateString5 = new StringBuilder()
				.append(calendar.get(Calendar.YEAR)).append("-");
		dateString5.append(calendar.get(Calendar.MONTH) + 1).append("-");
		dateString5.append(calendar.get(Calendar.DAY_OF_MONTH)).append(" 17:30");

		try {
			time1 = simpleDateFormat.parse(dateString1.toString());
			time2 = simpleDateFormat.parse(dateString2.toString());
			time3 = simpleDateFormat.parse(dateString3.toString());
			time4 = simpleDateFormat.parse(dateString4.toString());
			time5 = simpleDateFormat.parse(dateString5.toString());
		} catch (ParseException e1) {
			e1.printStackTrace();
		}
	}

}
