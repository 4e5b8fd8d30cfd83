/*
 * Loads the push history from the server and lists it, and tapping an entry opens
 * PushContentActivity with that entry. onCreate binds the action bar and list view, then asks
 * httpRequest for the history. The reply arrives in onResponse, which parses the JSON into
 * pushHistoryList and attaches the adapter. The inner adapter reads pushHistoryList directly, and
 * onItemClick indexes the same list by row position, so both depend on that field still holding
 * the list the adapter was built over.
 */
package com.dorrotec.suzhou.usercenter;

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

import com.dorrotec.suzhou.R;
import com.dorrotec.suzhou.common.HttpActivity;
import com.dorrotec.suzhou.common.StaticFieldsAndMethods;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public class PushHistoryActivity extends HttpActivity implements
		AdapterView.OnItemClickListener {

	private ListView listView = null;
	/**
	 * Null until a non-empty reply is parsed; the adapter and the click handler both index into it
	 * by list position.
	 */
	private ArrayList<PushHistory> pushHistoryList = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_push_history);
		initView();
		// Requested after initView so that listView is assigned before onResponse can attach an
		// adapter to it.
		httpRequest.getPushHistory();
	}

	private void initView() {
		findViewById(R.id.push_history_actionbar).findViewById(
				R.id.actionbar_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView) findViewById(R.id.push_history_actionbar).findViewById(
				R.id.actionbar_text)).setText(getString(R.string.push_history));
		listView = (ListView) findViewById(R.id.push_history_listView);

	}

	@Override
	public void onResponse(String methodname, String json,
			String ex_msg) {
		super.onResponse(methodname, json, ex_msg);
		// An empty body and an empty or unparsable list both end in the same toast and leave the
		// list without an adapter.
		if (json.equals("")) {
			Toast.makeText(PushHistoryActivity.this, "没有推送记录",
					Toast.LENGTH_SHORT).show();
		} else {
			// The anonymous TypeToken subclass keeps the generic ArrayList<PushHistory> type at
			// runtime, so the parser can build PushHistory elements rather than untyped maps.
			pushHistoryList = StaticFieldsAndMethods.parseJson(json, new TypeToken<ArrayList<PushHistory>>() {
			});

			if (pushHistoryList == null || pushHistoryList.size() <= 0) {
				Toast.makeText(PushHistoryActivity.this, "没有推送记录",
						Toast.LENGTH_SHORT).show();
			} else {
				listView.setAdapter(new ListViewAdapter());
				// The item listener is only registered here, after a non-empty list is in place,
				// so onItemClick is reached only once pushHistoryList holds rows.
				listView.setOnItemClickListener(this);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(PushHistoryActivity.this,PushContentActivity.class);
		// putExtra needs PushHistory to be Serializable or Parcelable. Position maps straight to
		// the list index because getItem and getItemId use it unchanged.
		intent.putExtra("content", pushHistoryList.get(position));
		startActivity(intent);
	}

	class ListViewAdapter extends BaseAdapter {

		private LayoutInflater layoutInflater = null;

		public ListViewAdapter() {
			layoutInflater = LayoutInflater.from(PushHistoryActivity.this);
		}

		@Override
		public int getCount() {
			return pushHistoryList == null ? 0 : pushHistoryList.size();
		}

		@Override
		public Object getItem(int position) {
			return pushHistoryList == null ? null : pushHistoryList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// A recycled row already carries its ViewHolder in its tag, so the three findViewById
			// lookups happen only when a row is first inflated.
			if (convertView == null) {
				viewHolder = new ViewHolder();

				convertView = layoutInflater.inflate(
						R.layout.push_history_list_item, null);
				viewHolder.title = (TextView) convertView
						.findViewById(R.id.order_list_item_textView1);
				viewHolder.time = (TextView) convertView
						.findViewById(R.id.order_list_item_textView2);
				viewHolder.type = (TextView) convertView
						.findViewById(R.id.order_list_item_textView3);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			PushHistory pushHistory = pushHistoryList.get(position);
			// Each label is built as HTML so that the value after the fixed prefix is drawn in
			// grey (#898989).
			viewHolder.title.setText(Html.fromHtml("标题："
					+ "<font color=\"#898989\">" + pushHistory.ZTitle
					+ "</font>"));
			viewHolder.time.setText(Html.fromHtml("时间："
					+ "<font color=\"#898989\">" + pushHistory.PushTime
					+ "</font>"));
			// PushType selects one of four fixed category labels; only values 1 to 4 write the
			// type view.
			if (pushHistory.PushType == 1) {
				viewHolder.type.setText(Html.fromHtml("类型："
						+ "<font color=\"#898989\">活动讲座 </font>"));
			} else if (pushHistory.PushType == 2) {
				viewHolder.type.setText(Html.fromHtml("类型："
						+ "<font color=\"#898989\">临时展览 </font>"));
			} else if (pushHistory.PushType == 3) {
				viewHolder.type.setText(Html.fromHtml("类型："
						+ "<font color=\"#898989\">志愿者推送 </font>"));
			} else if (pushHistory.PushType == 4) {
				viewHolder.type.setText(Html.fromHtml("类型："
						+ "<font color=\"#898989\">文创产品" + "</font>"));
			}

			return convertView;
		}

		class ViewHolder {
			TextView title;
			TextView time;
			TextView type;
		}
	}

}
