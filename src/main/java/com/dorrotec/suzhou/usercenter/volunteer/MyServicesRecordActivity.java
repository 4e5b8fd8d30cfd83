/*
 * Lists the signed-in volunteer's own service records in a pull-to-refresh list that loads one
 * page at a time. Each request asks httpRequest.getMyServiceRecord for page index, and the answer
 * arrives in onResponse. Page 1 replaces the whole list and any later page is appended to it. The
 * flags isRefresh and isLoadMore stop a second request of the same kind while one is pending, and
 * both success and error clear them. Row buttons revoke a record, or open SignInOrOutActivity to
 * sign in or out. The action-bar button opens AddServicesActivity, and any activity that returns
 * here causes a reload from page 1.
 */
package com.dorrotec.suzhou.usercenter.volunteer;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.dorrotec.suzhou.R;
import com.dorrotec.suzhou.activity.utils.XListView;
import com.dorrotec.suzhou.common.HttpActivity;
import com.dorrotec.suzhou.common.StaticFieldsAndMethods;
import com.google.gson.reflect.TypeToken;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class MyServicesRecordActivity extends HttpActivity implements
		View.OnClickListener, XListView.IXListViewListener {

	private XListView listView;
	protected ArrayList<MyServicesRecordInfo> myServicesRecordInfoList;
	/**
	 * volGroup, volunteerGuid and serviceJob are passed on unchanged to AddServicesActivity, and
	 * name is written into each record's VolName before sign-in or sign-out.
	 */
	private String volGroup;
	private String volunteerGuid;
	private String serviceJob = null;
	private String name;
	private Date currentDate = null;
	/**
	 * Set when a refresh or load-more request is sent and cleared in onResponse or
	 * onErrorResponse, so repeated pulls during a pending request send nothing.
	 */
	private boolean isRefresh = false;
	private boolean isLoadMore = false;
	/**
	 * Page number of the next request; it is reset to 1 for a fresh load and advanced only after a
	 * non-empty page, so a refresh that returns records sets it to 2 and the next load-more asks
	 * for page 2.
	 */
	private int index = 1;
	private ListViewAdapter adapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myservices_record);
		volGroup = this.getIntent().getStringExtra("volGroup");
		volunteerGuid = this.getIntent().getStringExtra("volunteerGuid");
		serviceJob = this.getIntent().getStringExtra("serviceJob");
		name = this.getIntent().getStringExtra("Name");
		initUI();
	}

	private void initUI() {
		TextView title = (TextView) findViewById(R.id.myservices_record_actionbar)
				.findViewById(R.id.actionbar_text);
		title.setText(getString(R.string.my_service));

		TextView addServiceTextView = (TextView) findViewById(R.id.myservices_record_actionbar)
				.findViewById(R.id.actionbar_right_button);
		addServiceTextView.setText(getString(R.string.add_service));
		addServiceTextView.setOnClickListener(this);
		findViewById(R.id.myservices_record_actionbar)
				.findViewById(R.id.actionbar_back).setOnClickListener(this);
		listView = (XListView) findViewById(R.id.myservices_record_listView);
		initXListView();
	}

	// 初始化XListView视图
	private void initXListView() {
		myServicesRecordInfoList = new ArrayList<MyServicesRecordInfo>();
		adapter = new ListViewAdapter();
		listView.setAdapter(adapter);
		listView.setPullRefreshEnable(true);
		// Load-more stays off until a first non-empty page arrives, where it is switched on.
		listView.setPullLoadEnable(false, true);
		listView.setXListViewListener(this);
		listView.setRefreshTime(new SimpleDateFormat("HH:mm:ss")
				.format(new Date()));
		listView.autoRefresh();
	}

	@Override
	public void onResponse(String method, String dataSource, String message) {
		super.onResponse(method, dataSource, message);
		// Refresh and load-more answers both come back under this method name, so both indicators
		// are stopped and both flags cleared.
		if (method.equals("GetMyServiceRecords")) {
			listView.stopRefresh();
			listView.stopLoadMore();
			Log.i("MyServicesRecordActivit", "隐藏进度条");
			isRefresh = false;
			isLoadMore = false;

			// An empty answer means the requested page has no records: on page 1 the rows are
			// cleared and a no-data hint is shown, and on a later page the rows are kept and a
			// no-more-data hint is shown; load-more is turned off in both cases.
			if (dataSource.equals("")) {
				listView.setPullLoadEnable(false, true);
				if (index == 1) {
					listView.setHintView("无数据");
					if (adapter != null) {
						adapter.removeAllItems();
					}
				} else {
					listView.setHintView("没有更多数据");
				}
			} else {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				Calendar c = Calendar.getInstance();
				String currentTimeStr = c.get(Calendar.YEAR) + "-"
						+ (c.get(Calendar.MONTH) + 1) + "-"
						+ c.get(Calendar.DAY_OF_MONTH);
				try {
					currentDate = sdf.parse(currentTimeStr);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				// 获取数据

				ArrayList<MyServicesRecordInfo> list = StaticFieldsAndMethods
						.parseJson(
								dataSource,
								new TypeToken<ArrayList<MyServicesRecordInfo>>() {
								});

				// Page 1 swaps in the new list, which drops rows that are now stale after a revoke
				// or sign-in, and reopens load-more; later pages are appended through the adapter.
				if (index == 1) {
					myServicesRecordInfoList = list;
					listView.setPullLoadEnable(true, false);
				} else {
					adapter.addItem(list);
				}
				listView.setRefreshTime(new SimpleDateFormat("HH:mm:ss")
						.format(new Date()));
				adapter.notifyDataSetChanged();
				index++;
			}
		} else if (method.equals("RevokeService")) {
			index = 1;
			httpRequest.getMyServiceRecord(index);
			Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		super.onErrorResponse(error);
		listView.stopRefresh();
		listView.stopLoadMore();
		isRefresh = false;
		isLoadMore = false;
	}

	@Override
	public void onRefresh() {
		if (isRefresh == false) {
			isRefresh = true;
			// A refresh restarts at page 1, while onLoadMore reuses the current index, which
			// onResponse has already advanced.
			index = 1;
			httpRequest.getMyServiceRecord(index);
		}
	}

	@Override
	public void onLoadMore() {
		Log.d("MyServicesRecordActivit", isLoadMore + "");
		if (isLoadMore == false) {
			isLoadMore = true;
			httpRequest.getMyServiceRecord(index);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionbar_back:
			finish();
			break;
		case R.id.services_record_items_revoke:
			// The revoke button's tag holds the record's Guid, while the sign-in and sign-out
			// buttons hold the whole record, as set in getView.
			String guid = v.getTag().toString();
			httpRequest.cancelService(guid);
			break;
		case R.id.services_record_items_signin:
			MyServicesRecordInfo myServicesRecordInfo = (MyServicesRecordInfo) v
					.getTag();
			// The record goes to SignInOrOutActivity as a Serializable extra, so the volunteer's
			// name has to be set on it first; type 1 means sign-in and type 2 means sign-out.
			myServicesRecordInfo.VolName = name;
			Intent signinintent = new Intent(this, SignInOrOutActivity.class);
			signinintent.putExtra("myServicesRecordInfo", myServicesRecordInfo);
			signinintent.putExtra("type", 1);
			startActivityForResult(signinintent, 1004);

			break;
		case R.id.services_record_items_signout:

			MyServicesRecordInfo myServicesRecordInfo1 = (MyServicesRecordInfo) v
					.getTag();
			myServicesRecordInfo1.VolName = name;
			Intent signoutintent = new Intent(this, SignInOrOutActivity.class);
			signoutintent.putExtra("myServicesRecordInfo", myServicesRecordInfo1);
			signoutintent.putExtra("type", 2);
			startActivityForResult(signoutintent, 1005);
			break;
		case R.id.actionbar_right_button:
			Intent intent = new Intent(this, AddServicesActivity.class);
			intent.putExtra("volGroup", volGroup);
			intent.putExtra("volunteerGuid", volunteerGuid);
			intent.putExtra("serviceJob", serviceJob);
			startActivityForResult(intent, 1006);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The list reloads from page 1 whatever the request code or result, so it also reloads
		// after the user only backs out of the add or sign screens.
		index = 1;
		httpRequest.getMyServiceRecord(index);
	}

	/**
	 * The adapter reads the outer myServicesRecordInfoList field on each call, so replacing that
	 * field changes the rows once notifyDataSetChanged runs.
	 */
	class ListViewAdapter extends BaseAdapter {
		private LayoutInflater layoutInflater = null;

		public ListViewAdapter() {
			layoutInflater = LayoutInflater.from(MyServicesRecordActivity.this);
		}

		@Override
		public int getCount() {
			// A null list counts as empty, so the list view shows no rows instead of failing.
			return myServicesRecordInfoList == null ? 0
					: myServicesRecordInfoList.size();
		}

		@Override
		public Object getItem(int position) {
			return myServicesRecordInfoList == null ? null
					: myServicesRecordInfoList.get(position);
		}

		public void addItem(List<MyServicesRecordInfo> list) {
			myServicesRecordInfoList.addAll(list);
		}

		public void removeAllItems() {
			// A fresh empty list is assigned instead of clearing the old one, and the change is
			// announced at once.
			myServicesRecordInfoList = new ArrayList<MyServicesRecordInfo>();
			notifyDataSetChanged();
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;

			// A recycled row keeps its ViewHolder in its tag, so findViewById runs only when a row
			// is first inflated.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = layoutInflater.inflate(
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

			MyServicesRecordInfo info = myServicesRecordInfoList.get(position);
			viewHolder.servicestime.setText("服务时间："
					+ info.ScheduleDateFormat + " (" + info.ServiceJobName + ")");
			viewHolder.signintime.setText("签到时间：" + info.SignInFormat);
			viewHolder.signouttime.setText("签退时间：" + info.SignOutFormat);

			// Rows are recycled, so every branch sets visibility, background and listener;
			// otherwise a row reused from an active record would keep a stale click target.
			if (info.btnState1 == true) {
				viewHolder.revoke.setVisibility(View.VISIBLE);
				viewHolder.revoke.setOnClickListener(MyServicesRecordActivity.this);
				viewHolder.revoke.setTag(info.Guid);
			} else {
				viewHolder.revoke.setVisibility(View.GONE);
			}

			viewHolder.signin.setText(info.btnName2);
			// btnState2 and btnState3 decide whether the sign-in and sign-out buttons are orange
			// and clickable or gray with no listener; their labels come from btnName2 and
			// btnName3.
			if (info.btnState2 == true) {
				viewHolder.signin
						.setBackgroundResource(R.drawable.show_list_item_orangecorner);
				viewHolder.signin
						.setOnClickListener(MyServicesRecordActivity.this);
				viewHolder.signin.setTag(info);
			} else {
				viewHolder.signin
						.setBackgroundResource(R.drawable.show_list_item_graycorner);
				viewHolder.signin.setOnClickListener(null);
			}

			viewHolder.signout.setText(info.btnName3);
			if (info.btnState3 == true) {
				viewHolder.signout
						.setBackgroundResource(R.drawable.show_list_item_orangecorner);
				viewHolder.signout
						.setOnClickListener(MyServicesRecordActivity.this);
				viewHolder.signout.setTag(info);
			} else {
				viewHolder.signout
						.setBackgroundResource(R.drawable.show_list_item_graycorner);
				viewHolder.signout.setOnClickListener(null);
			}

			return convertView;
		}

		class ViewHolder {
			TextView servicestime;
			TextView signintime;
			TextView signouttime;
			Button signout;
			Button signin;
			Button revoke;
		}

	}
}
