/*
 * Lists exhibits in a staggered grid, fetched ten per page from getCollectionByPage. The first
 * page creates the GridViewAdapter and later pages are appended to it. A scroll listener asks for
 * the next page when scrolling stops at the bottom, gated by canDragScroll. Tapping an item logs a
 * user-behavior request and opens ExhibitDetailActivity with that Exhibit as the "relic" extra.
 * The back icon calls toggle() on the host Activity_Main.
 */
package com.dorrotec.suzhou.exhibit;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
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
import com.dorrotec.suzhou.view.Activity_Main;
import com.etsy.android.grid.StaggeredGridView;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class ExhibitListFragment extends Fragment implements View.OnClickListener {

	private RequestQueue				requestQueue;
	private StaggeredGridView		gridview;
	/**
	 * Holds the most recently parsed page. After page 1 it is the same list the adapter holds.
	 * Later pages replace the field while their items are copied into the adapter's list.
	 */
	private ArrayList<Exhibit>	relicsInfoList;
	private GridViewAdapter		gridViewAdapter;
	private Activity_Main			parentActivity;
	private RelativeLayout			progressbar;

	/**
	 * Gates paging. It becomes true after a page loads successfully or a load fails, and is
	 * cleared while a load is running or once the last page is reached.
	 */
	private boolean						canDragScroll	= false;
	/**
	 * Next page to request. It starts at 1 and advances only after a page parses.
	 */
	private int								pageindex			= 1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.exhibit_gridview, container,
				false);

		parentActivity = (Activity_Main) getActivity();
		requestQueue = ((SuZhouMuseumApplication) parentActivity.getApplication())
				.getRequestQueue();
		((TextView) rootView.findViewById(R.id.actionbar_title_textview))
				.setText("精品文物");
		rootView.findViewById(R.id.actionbar_back_imageview).setOnClickListener(
				this);

		gridview = (StaggeredGridView) rootView
				.findViewById(R.id.fragment_list_gridView1);
		gridview.setOnItemClickListener(new RelicsItemClickListener());
		gridview.setOnScrollListener(new RelicsGridViewOnScrollListener());
		progressbar = (RelativeLayout) rootView
				.findViewById(R.id.exhibit_list_progressbar_container);
		getRelicsInfo(pageindex);
		return rootView;
	}

	/**
	 * The parameter shadows the field. The callback tests the parameter to choose between creating
	 * the adapter and appending, and it updates the field through ExhibitListFragment.this.
	 */
	private void getRelicsInfo(final int pageindex) {

		String streetViewURL = Tools_Information.servicesURL
				+ "/getCollectionByPage?" + "pagesize=10&pageindex="
				+ pageindex;
		// Hidden again by both the success and the error callbacks.
		progressbar.setVisibility(View.VISIBLE);
		StringRequest getRelicsRequset = new StringRequest(streetViewURL,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String res) {
						progressbar.setVisibility(View.GONE);
						String json = Tools_WebConnection.stringToJson(res);
						Type typereventInfo = new TypeToken<ArrayList<Exhibit>>() {}.getType();
						// If page 1 fails to parse or yields null, there is a toast and no
						// adapter, pageindex stays 1 and canDragScroll stays false, so scrolling
						// never asks for more.
						if (pageindex == 1) {
							try {
								relicsInfoList = new Gson().fromJson(json,typereventInfo);
							} catch (JsonSyntaxException e) {
								relicsInfoList = null;
							}
							if (relicsInfoList == null) {
								Toast.makeText(parentActivity, "获取文物列表失败",
										Toast.LENGTH_SHORT).show();
								return;
							}
							// 适配器
							gridViewAdapter = new GridViewAdapter(relicsInfoList,
									parentActivity, requestQueue);
							gridview.setAdapter(gridViewAdapter);
						} else {

							// On later pages an empty body, a lone CRLF or unparseable JSON is
							// taken as the end. Paging is switched off and pageindex is left
							// unchanged.
							if (json == null || json.equals("")
									|| json.equals("\r\n")) {
								Toast.makeText(parentActivity, "最后一页",
										Toast.LENGTH_SHORT).show();
								canDragScroll = false;
								return;
							}
							try {
								relicsInfoList = new Gson().fromJson(json,
										typereventInfo);
							} catch (JsonSyntaxException e) {// 没有数据转化失败
								Toast.makeText(parentActivity, "最后一页",
										Toast.LENGTH_SHORT).show();
								canDragScroll = false;
								return;
							}
							// A null result adds nothing, but it still advances pageindex and
							// re-enables paging.
							if (relicsInfoList != null)
								gridViewAdapter.addItem(relicsInfoList);
						}
						// For example, after page 1 loads pageindex becomes 2, so the next scroll
						// to the bottom requests pageindex=2.
						ExhibitListFragment.this.pageindex++;
						gridViewAdapter.notifyDataSetChanged();
						canDragScroll = true;
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
						progressbar.setVisibility(View.GONE);
						Toast.makeText(parentActivity, "获取文物列表失败",
								Toast.LENGTH_SHORT).show();
						// Paging is re-enabled without advancing pageindex, so the next scroll to
						// the bottom retries the same page.
						canDragScroll = true;
					}
				});
		// This tag must stay identical to the string cancelled in onDestroy.
		getRelicsRequset.setTag("getRelicsRequset");
		requestQueue.add(getRelicsRequset);
	}

	// 添加用户行为//
	private void addUserBehavior(String guid) {
		// Same fire-and-forget logging as in ExhibitDetailActivity, but with a different encoded
		// module value. Its result is ignored.
		String url = Tools_Information.servicesURL + "AddUserBehavior?"
				+ "UserGuid=" + Tools_Information.userID
				+ "&Module=%e9%a6%86%e8%97%8f%e7%b2%be%e5%93%81"
				+ "&DeviceType=APP&" + "DeviceAdd="
				+ Tools_Information.deviceID + "&BusinessGuid=" + guid;

		StringRequest addUserBehaviorRequest = new StringRequest(Request.Method.GET,
				url, new Response.Listener<String>() {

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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionbar_back_imageview:
			parentActivity.toggle();
			break;

		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		requestQueue.cancelAll("getRelicsRequset");

	}

	/**
	 * Loads in two steps. onScroll only marks that the last item is visible. The load fires when
	 * scrolling goes idle, and clearing both flags then stops repeated events from sending
	 * duplicate requests until the response re-enables paging.
	 */
	class RelicsGridViewOnScrollListener implements AbsListView.OnScrollListener {
		private boolean	isLastRow	= false;

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (isLastRow && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				isLastRow = false;
				canDragScroll = false;
				getRelicsInfo(pageindex);
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// For example, with 10 items, first visible 6 and 4 visible, 6+4 equals 10, so the
			// last row counts as reached.
			if ((firstVisibleItem + visibleItemCount == totalItemCount)
					&& totalItemCount > 0 && canDragScroll) {
				isLastRow = true;
			}
		}
	}

	/**
	 * 点击条目跳转事件处理
	 */
	class RelicsItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Exhibit exhibit = (Exhibit) ((GridViewAdapter) parent
					.getAdapter()).getItem(position);
			// Logged before the detail screen is started.
			addUserBehavior(exhibit.Guid);
			Intent intent = new Intent(parentActivity,
					ExhibitDetailActivity.class);
			intent.putExtra("relic", exhibit);
			startActivity(intent);
		}
	}

}
