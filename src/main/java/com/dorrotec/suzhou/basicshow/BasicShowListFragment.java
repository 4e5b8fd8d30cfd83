/*
 * Shows a list of base exhibitions fetched in one GET from the services URL, parsed by Gson into
 * infoList and drawn by the inner ListViewAdapter. onCreateView wires the views, starts the fetch
 * and sets an item-click handler. That handler sends a behavior-logging request whose result is
 * ignored and opens BasicShowDetailActivity with the tapped item. infoList is shared by the
 * response callback, the adapter and the click handler, and the adapter is attached only once it
 * holds at least one item. The list request carries a tag so onDestroy can cancel it.
 */
package com.dorrotec.suzhou.basicshow;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.StringRequest;
import com.dorrotec.common.Tools_Information;
import com.dorrotec.common.Tools_WebConnection;
import com.dorrotec.suzhou.R;
import com.dorrotec.suzhou.SuZhouMuseumApplication;
import com.dorrotec.suzhou.view.Activity_Main;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class BasicShowListFragment extends Fragment  {

	/**
	 * Cast from getActivity(), so this fragment must be hosted by Activity_Main; any other host
	 * makes onCreateView throw ClassCastException.
	 */
	private Activity_Main parentActivity;
	private ProgressDialog progressDialog;
	private List<BasicShowInfo> infoList;

	/**
	 * Application-wide queue, shared by the list request, the logging request and the adapter's
	 * image loading.
	 */
	private RequestQueue requestQueue;
	private ListView listView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		progressDialog = new ProgressDialog(getActivity().getApplicationContext());
		progressDialog.setCancelable(false);

		View fragmentView = inflater.inflate(R.layout.tempshow_list, container,false);
		parentActivity = ((Activity_Main)getActivity());
		requestQueue = ((SuZhouMuseumApplication)(parentActivity.getApplication())).getRequestQueue();

		listView = (ListView) fragmentView.findViewById(R.id.fragment_list_listView);

		View actionBar = fragmentView.findViewById(R.id.fragment_list_actionbar_back);
		actionBar.findViewById(R.id.actionbar_back_imageview).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				parentActivity.toggle();
			}
		});
		TextView  title = (TextView) actionBar.findViewById(R.id.actionbar_title_textview);
		title.setText("陈列展览");

		// Clicks can only arrive once the list has rows, and rows exist only after the response
		// callback has set a non-empty infoList, so the click handler below can index it.
		getBasicShow();

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Logging is sent independently of navigation and its outcome never affects it.
				addUserBehavior(infoList.get(position).Guid);
				Intent intent = new Intent(parentActivity, BasicShowDetailActivity.class);
				intent.putExtra("info", infoList.get(position));
				parentActivity.startActivity(intent);
			}
		});

		return fragmentView;
	}

	/** 获取基本展览列表 */
	private void getBasicShow() {

		// pagesize=1000 with pageindex=1 asks for everything in a single page; this screen does no
		// paging.
		String requestURL = Tools_Information.servicesURL + "getBaseDisplay?pagesize=1000&pageindex=1";

		// Replaces the dialog built in onCreateView with one bound to the activity; it is
		// cancelable so the user can dismiss it while waiting.
		progressDialog = ProgressDialog.show(getActivity(), null, "获取中...");
		progressDialog.setCancelable(true);
		StringRequest getBasicShowRequest = new StringRequest(Request.Method.GET, requestURL,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {

						if (progressDialog.isShowing() && progressDialog != null) {
							progressDialog.dismiss();
							progressDialog = null;
						}

						// Appending an empty string turns a null response into the text "null"
						// instead of passing null on.
						response += "";
						String infoString = Tools_WebConnection.stringToJson(response);
						// A no-data marker from stringToJson returns early, so no adapter is set
						// and the list stays empty.
						if (infoString.equals("无数据")) {
							Toast.makeText(parentActivity, "无数据", Toast.LENGTH_SHORT).show();
							return;
						}
						// TypeToken keeps the generic ArrayList<BasicShowInfo> type so Gson builds
						// typed items rather than raw maps.
						Type type = new TypeToken<ArrayList<BasicShowInfo>>() {}.getType();
						infoList = new Gson().fromJson(infoString, type);
						// Gson yields null for empty input, so both an empty body and an empty
						// JSON array end here with the same toast.
						if (infoList == null || infoList.size() < 1) {
							Toast.makeText(parentActivity, "无数据", Toast.LENGTH_SHORT).show();
							return;
						}

						listView.setAdapter(new ListViewAdapter());

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// The toast shows only while the dialog is still visible, so an error
						// after the user cancelled the dialog stays silent.
						if (progressDialog != null && progressDialog.isShowing()) {
							progressDialog.dismiss();
							progressDialog = null;

							Toast.makeText(parentActivity, "网络异常", Toast.LENGTH_SHORT).show();
						}

					}
				});
		// Must match the tag cancelled in onDestroy.
		getBasicShowRequest.setTag("getBasicShowRequest");
		requestQueue.add(getBasicShowRequest);
	}

	/**
	 * Reads the fragment's infoList field directly rather than a copy, so it always reflects the
	 * latest assignment.
	 */
	public class ListViewAdapter extends BaseAdapter {

		private LayoutInflater layoutInflater = null;

		public ListViewAdapter() {
			layoutInflater = LayoutInflater.from(parentActivity);
		}

		@Override
		public int getCount() {
			return infoList == null ? 0 : infoList.size();
		}

		@Override
		public Object getItem(int position) {
			return infoList == null ? null: infoList.get(position);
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
				convertView = layoutInflater.inflate(R.layout.tempshow_list_item, null);

				viewHolder.name = (TextView) convertView.findViewById(R.id.tempshow_listitem_name);
				viewHolder.starttime = (TextView) convertView.findViewById(R.id.tempshow_listitem_time);
				viewHolder.address = (TextView) convertView.findViewById(R.id.tempshow_listitem_address);
				viewHolder.description = (TextView) convertView.findViewById(R.id.tempshow_listitem_description);
				viewHolder.image = (NetworkImageView) convertView.findViewById(R.id.tempshow_listitem_image);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			BasicShowInfo info = infoList.get(position);
			viewHolder.name.setText(info.DispName);
			// The shared item layout has time and address views that this list hides.
			viewHolder.starttime.setVisibility(View.GONE);
			viewHolder.address.setVisibility(View.GONE);
			// Turns the escaped entity "&amp;nbsp;" into "&nbsp;" so Html.fromHtml renders a space
			// instead of the literal text.
			String htmlString = info.Abstract.replace("&amp;nbsp;", "&nbsp;");
			// String concatenation flattens the Spanned from fromHtml to plain text, dropping any
			// styling such as bold or links.
			viewHolder.description.setText("简介:  " + Html.fromHtml(htmlString));

			Tools_WebConnection.showImageByNetworkImageView(requestQueue, viewHolder.image, info.AppCoverImg);
			return convertView;
		}

		class ViewHolder {
			TextView name;
			NetworkImageView image;
			TextView starttime;
			TextView address;
			TextView description;
		}

	}
	
	/**
	 * Builds a GET with the user id, a fixed percent-encoded module value, the device id and the
	 * item guid. Both listeners ignore the result, and the request has no tag, so onDestroy does
	 * not cancel it.
	 */
	private void addUserBehavior(String guid){
		String requestURL = Tools_Information.servicesURL
				+ "AddUserBehavior?UserGuid=" + Tools_Information.userID
				+ "&Module=%e5%9f%ba%e6%9c%ac%e5%b1%95%e8%a7%88"
				+ "&DeviceType=APP&DeviceAdd="+Tools_Information.deviceID
				+ "&BusinessGuid=" + guid;
		StringRequest addUserBehaviorRequest = new StringRequest(Request.Method.GET, requestURL, 
				new Response.Listener<String>(){
					@Override
					public void onResponse(String arg0) {
						// do nothing when server respone
					}
		        }, new Response.ErrorListener()  {
					@Override
					public void onErrorResponse(VolleyError arg0) {}
				}
				);
		requestQueue.add(addUserBehaviorRequest);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels only the tagged list request; logging requests already queued still run.
		requestQueue.cancelAll("getBasicShowRequest");
	}

}
