/*
 * Pages through the exhibits of one display place, named by the DispPlaceNo intent extra, ten
 * items per request. getRlicInfo fetches a page: page 1 creates the adapter around collectionInfo,
 * and later pages append to that same list through the adapter. pageindex advances only after a
 * page loads. A scroll listener notes when the last row is visible and loads the next page once
 * scrolling stops. canDragScroll gates that, so one page loads at a time and loading ends after
 * the last page. Tapping a row opens CollectiopnDetailActivity with that item, and CollectionInfo
 * is the Serializable record shared with that screen.
 */
package com.dorrotec.suzhou.basicshow;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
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
import com.android.volley.toolbox.Volley;
import com.dorrotec.common.Tools_Information;
import com.dorrotec.common.Tools_WebConnection;
import com.dorrotec.suzhou.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 文物收藏列表页面
 * 
 */
public class CollectionListActivity extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener {

	private ListView listview;
	private ProgressDialog progressDialog;
	private RequestQueue requestQueue;
	/**
	 * False until the first page arrives; cleared when a request starts, set true on success or
	 * error, and left false once a no-data reply marks the end.
	 */
	private boolean canDragScroll = false;  // listview是否可以拖动标识
	/**
	 * 1-based number of the next page to request.
	 */
	protected int pageindex = 1;
	/**
	 * If the intent lacks the extra this is null and the URL carries the text "null".
	 */
	public String dispPlaceNo = "";
	private ArrayList<CollectionInfo> collectionInfo;
	private RelicListAdapter relicListAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		progressDialog = new ProgressDialog(getApplicationContext());
		progressDialog.setCancelable(true);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exhibit_list);
		dispPlaceNo = getIntent().getStringExtra("DispPlaceNo");
		initUI();
		getRlicInfo(pageindex);
		
	}

	private void initUI() {
		listview = (ListView) findViewById(R.id.relic_list_listView);
		listview.setOnItemClickListener(this);
		listview.setOnScrollListener(new RelicsGridViewOnScrollListener());
		
		View actionBar = findViewById(R.id.relic_list_actionbar_back);
        actionBar.findViewById(R.id.actionbar_left_arrow_back_imageview).setOnClickListener(this);
        TextView title = (TextView) actionBar.findViewById(R.id.actionbar_left_arrow_title_textview);
        title.setText("馆藏文物");
	}

	/**
	 * 获取文物展示
	 * 
	 * @param index
	 *            页码
	 */
	private void getRlicInfo(final int index) {
		// Created once on the first call, then reused for every page and handed to the adapter for
		// image loading.
		if (requestQueue == null) {
			requestQueue = Volley.newRequestQueue(this);
		}
		// For example index 3 with DispPlaceNo "A1" requests
		// getDisplayExhibit?pagesize=10&pageindex=3&DispPlaceNo=A1.
		String requseURL = Tools_Information.servicesURL
				+ "getDisplayExhibit?pagesize=10&pageindex=" + index
				+ "&DispPlaceNo=" + dispPlaceNo;

		progressDialog = ProgressDialog.show(this, "", "加载中");
		StringRequest requset = new StringRequest(requseURL,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String respon) {
						progressDialog.dismiss();
						progressDialog = null;
						String result = Tools_WebConnection
								.stringToJson(respon);
						
						Type type = new TypeToken<List<CollectionInfo>>() {
						}.getType();
						// Page 1 and later pages treat no data differently: with nothing on page 1
						// the screen closes, while later it only means the end of the list.
						if (index == 1) {
							// Uses contains, so any response that includes the marker text counts
							// as no data.
							if (result.contains("无数据")) {
								Toast.makeText(CollectionListActivity.this, "服务异常，请联系管理员", Toast.LENGTH_SHORT).show();
								canDragScroll = false;
								finish();
								return;
							}
							// The adapter gets this same ArrayList, so later addItem calls grow
							// collectionInfo too and keep onItemClick positions in step with the
							// rows.
							collectionInfo = new Gson().fromJson(result, type);

							relicListAdapter = new RelicListAdapter(CollectionListActivity.this,
									collectionInfo, requestQueue);
							listview.setAdapter(relicListAdapter);
						} else {
							if (result.contains("无数据")) {
								Toast.makeText(CollectionListActivity.this, "最后一页", Toast.LENGTH_SHORT).show();
								canDragScroll = false;
								return;
							}

							ArrayList<CollectionInfo> relicInfo = new Gson()
									.fromJson(result, type);
							relicListAdapter.addItem(relicInfo);

						}

						// Advances only on success; after an error the same page is asked for
						// again on the next scroll to the end.
						pageindex++;
						relicListAdapter.notifyDataSetChanged();
						canDragScroll = true;
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						progressDialog.dismiss();
						progressDialog = null;
						Toast.makeText(CollectionListActivity.this, "获取数据失败",
								Toast.LENGTH_SHORT).show();
						// Re-enabling after a failure lets the user retry by scrolling to the end
						// again.
						canDragScroll = true;
					}
				});
		requset.setTag("requset");
		requestQueue.add(requset);

	}

	/**
	 * No serialization annotations are used, so Gson fills fields whose names match the JSON keys
	 * exactly. Serializable lets an instance travel as an Intent extra.
	 */
	class CollectionInfo implements Serializable {
		private static final long serialVersionUID = 1L;
		String Guid;
		String PictureUrlThumb300;
		String TemExhibName; // 文物名称
		String AudioURL; // 语音讲解URL
		String Matter; // 质地及工艺
		String SpecificSize; // 尺寸
		String Description; // 简介
		String age; // 年代
		String videoURL; // 讲解视频url
		String videoImgURL; // 讲解视频封面
		String[] oImgurl; // 图片集合
		String App3D;
	}

	/**
	 * Holds the list and queue it is given, not copies; additions through addItem need
	 * notifyDataSetChanged before they show.
	 */
	class RelicListAdapter extends BaseAdapter {
		private LayoutInflater layoutInflater = null;
		private ArrayList<CollectionInfo> relicInfoList = null;
		private RequestQueue requestQueue = null;

		public RelicListAdapter(Context context, ArrayList<CollectionInfo> list,
				RequestQueue requestQueue) {

			layoutInflater = LayoutInflater.from(context);
			this.relicInfoList = list;
			this.requestQueue = requestQueue;
		}

		@Override
		public int getCount() {

			return relicInfoList == null ? 0 : relicInfoList.size();
		}

		@Override
		public Object getItem(int position) {
			return relicInfoList == null ? null : relicInfoList.get(position);
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = layoutInflater.inflate(
						R.layout.collection_list_item, null);

				viewHolder.name = (TextView) convertView
						.findViewById(R.id.museumName);
				viewHolder.museumName = (TextView) convertView
						.findViewById(R.id.museumAddress);

				viewHolder.image = (NetworkImageView) convertView
						.findViewById(R.id.museumImage);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			CollectionInfo relicInfo = relicInfoList.get(position);
			viewHolder.name.setText(relicInfo.TemExhibName);
			// The view found as museumAddress shows the item's Description text.
			viewHolder.museumName.setText(relicInfo.Description);

			Tools_WebConnection.showImageByNetworkImageView(requestQueue,
					viewHolder.image, relicInfo.PictureUrlThumb300);
			return convertView;
		}

		class ViewHolder {
			TextView name;
			TextView type;
			TextView museumName;
			TextView age;
			NetworkImageView image;
		}

		public void addItem(CollectionInfo relic_Info) {
			relicInfoList.add(relic_Info);
		}

		public void addItem(ArrayList<CollectionInfo> relic_Info) {
			relicInfoList.addAll(relic_Info);
		}
	}

	/**
	 * 监听listview滚动事件
	 * 
	 */
	class RelicsGridViewOnScrollListener implements AbsListView.OnScrollListener {
		/**
		 * Set by onScroll and consumed, then reset, by onScrollStateChanged.
		 */
		private boolean isLastRow = false;

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

			// Loads only when the list comes to rest with the last row reached, so a fling past
			// the end triggers one request rather than one per scroll callback.
			if (isLastRow && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {

				isLastRow = false;
				// Cleared before the request so onScroll cannot re-arm isLastRow while this page
				// is loading.
				canDragScroll = false;
				getRlicInfo(pageindex);
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

			// Example: first visible 5, 6 visible, 11 in total gives 5 + 6 = 11, so the last row
			// is on screen; totalItemCount > 0 keeps an empty list from triggering.
			if (firstVisibleItem + visibleItemCount == totalItemCount
					&& totalItemCount > 0 && canDragScroll) {
				isLastRow = true; // 已滚动到最后一行
			}
		}
	}

	/**
	 * listview的Item监听事件
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(CollectionListActivity.this,
				CollectiopnDetailActivity.class);
		// Indexing collectionInfo directly works because the adapter shares this list.
		intent.putExtra("collectionInfo", this.collectionInfo.get(position));
		startActivity(intent);

	}

	
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionbar_left_arrow_back_imageview:
			finish();
			break;
		default:
			break;
		}
		
	}

}
