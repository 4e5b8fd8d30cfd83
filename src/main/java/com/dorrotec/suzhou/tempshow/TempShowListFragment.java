/*
 * Lists temporary exhibitions page by page, ten per request, and opens the detail screen for a
 * tapped row. The first page is requested when the view is created, and reaching the bottom and
 * letting the list settle requests the next page, which is appended to the same infoList the
 * adapter reads. canScroll is cleared while a page loads or once the service reports no more data,
 * and is set again after a page arrives or a request fails. Tapping a row sends a behavior record
 * and passes that row's object as the "info" extra.
 */
package com.dorrotec.suzhou.tempshow;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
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

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 临时展览列表
 * 
 */
public class TempShowListFragment extends Fragment implements
		AbsListView.OnScrollListener {
	/**
	 * Starts as a dialog on the application context, and getTempShow replaces it with a shown
	 * dialog and sets it to null once dismissed.
	 */
	public ProgressDialog progressDialog;
	private Activity_Main parentActivity;
	private ListView listView;
	/**
	 * Shared by the fragment and its adapter: null until the first page parses, replaced on page 1
	 * and appended to for later pages.
	 */
	private List<TempShowInfo> infoList;
	private RequestQueue requestQueue;
	/**
	 * The last page requested: the scroll handler pre-increments it, and the error handler sets it
	 * back.
	 */
	private int pageIndex = 1;
	private ListViewAdapter adapter = null;
	// 分页页面变量定义:
	private boolean canScroll = true;
	/**
	 * Set by onScroll when the last row is visible, and used up by onScrollStateChanged once
	 * scrolling stops.
	 */
	private boolean isLastRow = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		progressDialog = new ProgressDialog(getActivity()
				.getApplicationContext());
		progressDialog.setCancelable(false);

		View v = inflater.inflate(R.layout.tempshow_list, container, false);

		parentActivity = (Activity_Main) getActivity();
		requestQueue = ((SuZhouMuseumApplication) parentActivity
				.getApplication()).getRequestQueue();

		listView = (ListView) v.findViewById(R.id.fragment_list_listView);

		v.findViewById(R.id.fragment_list_actionbar_back)
				.findViewById(R.id.actionbar_back_imageview)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						parentActivity.toggle();
					}
				});

		((TextView) v.findViewById(R.id.fragment_list_actionbar_back)
				.findViewById(R.id.actionbar_title_textview))
				.setText("临时展览");

		// Page 1 always builds a new adapter and list rather than appending.
		getTempShow(1);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The detail screen receives no Guid, so it shows this object without fetching it
				// again.
				addUserBehavior(infoList.get(position).Guid);
				Intent intent = new Intent(parentActivity,
						TempShowDetailActivity.class);
				intent.putExtra("info", infoList.get(position));
				parentActivity.startActivity(intent);
			}
		});

		listView.setOnScrollListener(this);

		return v;

	}

	private void getTempShow(final int pageindex) {
		String url = Tools_Information.servicesURL
				+ "getTempDisplay?pagesize=10&pageindex=" + pageindex;
		progressDialog = ProgressDialog.show(getActivity(), null, "获取中...");
		progressDialog.setCancelable(true);
		StringRequest getTempShowRequest = new StringRequest(
				Request.Method.GET, url, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						if (progressDialog != null
								&& progressDialog.isShowing()) {
							progressDialog.dismiss();
							progressDialog = null;
						}
						String result = String.valueOf(response);
						result = Tools_WebConnection.stringToJson(result);

						Type type = new TypeToken<ArrayList<TempShowInfo>>() {
						}.getType();

						if (pageindex == 1) {
							// The reply is checked for the service's no-data text before parsing,
							// and on page 1 this leaves the list empty and stops paging.
							if (result.contains("无数据")) {
								Toast.makeText(parentActivity, "无数据",
										Toast.LENGTH_SHORT).show();
								canScroll = false;
							} else {
								// Created before infoList is set, and getCount returns 0 while
								// infoList is null.
								adapter = new ListViewAdapter();
								try {
									// Malformed JSON here has the same effect as a no-data reply:
									// a toast, and paging stops.
									infoList = new Gson().fromJson(result, type);
								} catch (JsonSyntaxException e) {
									Toast.makeText(parentActivity, "无数据",
											Toast.LENGTH_SHORT).show();
									canScroll = false;
									return;
								}
								listView.setAdapter(adapter);
								canScroll = true;

							}
						} else {
							if (result.contains("无数据")) {
								Toast.makeText(parentActivity, "没有更多了(⊙o⊙)",
										Toast.LENGTH_SHORT).show();
								canScroll = false;
							} else {

								List<TempShowInfo> list;
								// Malformed JSON on a later page is treated as the end of
								// the list.
								try {
									list = new Gson().fromJson(result, type);
								} catch (JsonSyntaxException e) {
									Toast.makeText(parentActivity,
											"没有更多了(⊙o⊙)", Toast.LENGTH_SHORT)
											.show();
									canScroll = false;
									return;
								}
								// addItem appends to infoList in place, and notifyDataSetChanged
								// redraws the list with the new rows below the old ones.
								adapter.addItem(list);
								adapter.notifyDataSetChanged();

								canScroll = true;
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (progressDialog != null
								&& progressDialog.isShowing()) {
							progressDialog.dismiss();
							progressDialog = null;
							Toast.makeText(parentActivity, "网络异常",
									Toast.LENGTH_SHORT).show();
						}
						// The failed page is requested again on the next scroll.
						if (pageindex > 1) {
							// Example: a failed request for page 3 sets pageIndex to 2, so the
							// next bottom scroll increments it to 3 and asks for page 3 again.
							pageIndex = pageindex - 1;
						}
						// Paging is turned back on even after a failure, so further scrolling can
						// retry.
						canScroll = true;
					}
				});
		// Tagged so onDestroy can cancel a pending page request, while behavior requests stay
		// untagged.
		getTempShowRequest.setTag("getTempShowRequest");
		requestQueue.add(getTempShowRequest);
	}

	private void addUserBehavior(String guid) {
		// Sends the same behavior record as the detail screen: a fixed encoded module, the global
		// user and device ids, and the tapped show's Guid.
		String url = Tools_Information.servicesURL + "AddUserBehavior?UserGuid="
				+ Tools_Information.userID + "&Module="
				+ "%e4%b8%b4%e6%97%b6%e5%b1%95%e8%a7%88" + "&DeviceType=APP"
				+ "&DeviceAdd=" + Tools_Information.deviceID + "&BusinessGuid="
				+ guid;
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
		// Nothing waits on this request, and both listeners ignore its outcome.
		requestQueue.add(addUserBehaviorRequest);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		requestQueue.cancelAll("getTempShowRequest");

		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	class ListViewAdapter extends BaseAdapter {

		private LayoutInflater layoutInflater = null;

		public ListViewAdapter() {
			layoutInflater = LayoutInflater.from(parentActivity);
		}

		@Override
		public int getCount() {
			return infoList == null ? 0 : infoList.size();
		}

		public void addItem(List<TempShowInfo> list) {
			// Appends to the shared infoList, which is already set because later pages are
			// requested only after rows exist.
			infoList.addAll(list);
		}

		@Override
		public Object getItem(int position) {
			return infoList == null ? null : infoList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// A row view is inflated only when none is recycled, and the holder kept in its tag
			// avoids repeated findViewById calls.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = layoutInflater.inflate(
						R.layout.tempshow_list_item, null);

				viewHolder.name = (TextView) convertView
						.findViewById(R.id.tempshow_listitem_name);
				viewHolder.starttime = (TextView) convertView
						.findViewById(R.id.tempshow_listitem_time);
				viewHolder.address = (TextView) convertView
						.findViewById(R.id.tempshow_listitem_address);
				viewHolder.description = (TextView) convertView
						.findViewById(R.id.tempshow_listitem_description);
				viewHolder.image = (NetworkImageView) convertView
						.findViewById(R.id.tempshow_listitem_image);
				convertView.setTag(viewHolder);// 将控件和数据绑定在一起
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			TempShowInfo info = infoList.get(position);
			viewHolder.name.setText(info.TempName);
			viewHolder.starttime.setText("活动时间:  " + info.strStartDate + " 至 "
					+ info.strEndDate);
			viewHolder.address.setText("展览地点:  " + info.TempPlace);
			// Entities are fixed as on the detail screen, then Html.fromHtml removes the markup so
			// the row shows plain text.
			String description = info.Abstract.replace("&amp;nbsp;", "&nbsp;");
			viewHolder.description.setText("简介:  " + Html.fromHtml(description));

			// 图片请求
			Log.i("zx", "info.TempName = " + info.TempName);
			Log.i("zx", "info.AppCoverImg = " + info.AppCoverImg);
			// Called on every bind, recycled view or not, with this row's cover URL.
			Tools_WebConnection.showImageByNetworkImageView(requestQueue,
					viewHolder.image, info.AppCoverImg);
			return convertView;
		}

		class ViewHolder {
			TextView name;
			TextView starttime;
			TextView address;
			TextView description;
			NetworkImageView image;
		}
	}

	// 列表分页滚动监听事件的重写
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Example: with 10 rows, a first visible index of 5 plus 5 visible rows equals the total
		// of 10, so the bottom counts as reached; while a load is pending canScroll is false and
		// the flag stays unset.
		if ((firstVisibleItem + visibleItemCount) == totalItemCount
				&& totalItemCount > 0 && canScroll == true) {
			isLastRow = true;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Loading waits until scrolling stops, and clearing both flags first keeps repeated events
		// from requesting the same page twice.
		if (isLastRow && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			isLastRow = false;
			canScroll = false;

			// Pre-increment, so after page 1 this asks for page 2.
			getTempShow(++pageIndex);
		}
	}
}
