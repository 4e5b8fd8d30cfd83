/*
 * Shows one temporary exhibition: its name, dates and place, an HTML abstract in a WebView, a
 * cover image, a title sized to fit, and a share button. The show either arrives ready-made in the
 * "info" extra, or, when a non-empty "Guid" extra is present, comes from a Volley GET whose first
 * parsed item is stored in info before the views are filled. initUI and the share handler both
 * read info, so info must be set before either runs. Requests go on the application's shared
 * queue, and only the detail fetch is tagged for cancelling in onDestroy.
 */
package com.dorrotec.suzhou.tempshow;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.util.TypedValue;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;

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
import com.dorrotec.suzhou.view.Activity_PictureBrowser;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 临时展览详情
 * 
 */
public class TempShowDetailActivity extends Activity implements
		View.OnClickListener {
	/**
	 * Replaced by the dialog that getTempShow shows, then set to null once a response or error
	 * dismisses it, so later checks skip a dialog that is already closed.
	 */
	ProgressDialog progressDialog;

	/**
	 * Built in onClick and kept as a field so the customize callback reads the same text when the
	 * share runs.
	 */
	String text;

	/**
	 * Null until the intent extra or the network response supplies it.
	 */
	TempShowInfo info;

	private RequestQueue requestQueue = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.tempshow_detail);

		requestQueue = ((SuZhouMuseumApplication) getApplication())
				.getRequestQueue();

		// The list screen passes the whole object as "info" without a Guid, so only callers that
		// send a Guid trigger a fetch.
		String guid = getIntent().getStringExtra("Guid");

		progressDialog = new ProgressDialog(getApplicationContext());
		progressDialog.setCancelable(true);

		if (guid != null && !"".equals(guid)) {
			getTempShow(guid);
			// Records the visit separately from the detail fetch, and its result is ignored.
			addUserBehavior(guid);
		} else {
			// No fetch is made on this path, so initUI runs at once on the serialized object.
			info = (TempShowInfo) getIntent().getSerializableExtra("info");
			initUI();
		}

		ShareSDK.initSDK(this);

		findViewById(R.id.actionbar_left_arrow_back_imageview)
				.setOnClickListener(this);
	}

	private void initUI() {
		TextView name = (TextView) findViewById(R.id.tempshow_detail_name);
		name.setText(info.TempName);
		TextView time = (TextView) findViewById(R.id.tempshow_detail_time);
		time.setText("活动时间：" + info.strStartDate + " - " + info.strEndDate);
		TextView address = (TextView) findViewById(R.id.tempshow_detail_address);
		address.setText("展览地点：" + info.TempPlace);
		WebView description = (WebView) findViewById(R.id.tempshow_detail_description);
		WebSettings webSettings = description.getSettings();
		webSettings.setDefaultTextEncodingName("utf-8"); // 解决js乱码
		webSettings.setPluginState(WebSettings.PluginState.ON);// 解决js播放视频
		webSettings.setJavaScriptEnabled(true);
		// Double-escaped non-breaking spaces are turned back into HTML entities before rendering.
		String abdtract = info.Abstract.replace("&amp;nbsp;", "&nbsp;");
		description.loadDataWithBaseURL(null, abdtract, "text/html", "UTF-8", null);
		description.setBackgroundColor(Color.TRANSPARENT);

		NetworkImageView image = (NetworkImageView) findViewById(R.id.tempshow_detail_image);
		RequestQueue requestQueue = ((SuZhouMuseumApplication) getApplication())
				.getRequestQueue();
		Tools_WebConnection.showImageByNetworkImageView(requestQueue, image,
				info.AppCoverImg);

		TextView title = (TextView) findViewById(R.id.actionbar_left_arrow_title_textview);
		// 根据文本长度设置字体大小
		String nameString = info.TempName;
		// Names of 15 characters or fewer keep the layout's size, 16–17 characters get 16sp, and
		// 18 or more get 14sp.
		if (nameString.length() > 15 && nameString.length() <= 17) {
			title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		} else if (nameString.length() > 17 && nameString.length() <= 20) {
			title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		} else if (nameString.length() > 20) {
			title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			// A 25-character name keeps its first 21 characters followed by "...", so it shows as
			// 24 characters.
			nameString = nameString.substring(0, 21) + "...";
		}
		title.setText(nameString);

		findViewById(R.id.actionbar_share_share).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionbar_left_arrow_back_imageview:
			finish();
			break;
		case R.id.actionbar_share_share:
			// Written back into info, so later clicks see the unescaped URL and the replace finds
			// nothing more to change.
			info.LinkUrl = info.LinkUrl.replace("&amp;", "&");
			text = Html.fromHtml(info.Abstract.replace("&amp;nbsp;", "&nbsp;"))
					.toString();
			// The plain-text abstract is capped at 115 characters plus "..." before the link and a
			// fixed caption are put in front of it.
			if (text.length() > 115) {
				text = text.substring(0, 115) + "...";
			}
			text = info.LinkUrl + "\n" + "来自于【苏州博物馆客户端】的分享:\n" + text;
			OnekeyShare oks = new OnekeyShare();
			// 关闭sso授权
			oks.disableSSOWhenAuthorize();
			oks.setTitle(getString(R.string.share));
			// text是分享文本，所有平台都需要这个字段
			oks.setText(text);
			oks.setSite("苏州博物馆客户端");
			oks.setSiteUrl(info.LinkUrl);
			oks.setUrl(info.LinkUrl);
			oks.setTitleUrl(info.LinkUrl);
			oks.setImageUrl(info.AppCoverImg);

			oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
				@Override
				public void onShare(Platform platform,
						Platform.ShareParams paramsToShare) {
					// Only the platform whose id is 4 gets the text and image set again on its own
					// parameters, and the others use the values set above.
					if (platform.getId() == 4) {
						paramsToShare.setText(text);
						paramsToShare.setImageUrl(info.AppCoverImg);
					}
				}
			});

			// 启动分享GUI
			oks.show(this);
			break;
		case R.id.tempshow_detail_image:
			Intent intent = new Intent(this, Activity_PictureBrowser.class);
			intent.putExtra("imageURLs", info.oImgurl);
			intent.putExtra("name", info.TempName);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	private void getTempShow(String Guid) {
		String url = Tools_Information.servicesURL + "getTempDisplayByGuid?guid="
				+ Guid;
		// Shown with the activity context, replacing the dialog made in onCreate.
		progressDialog = ProgressDialog.show(this, null, "获取中...");
		StringRequest getShowRequest = new StringRequest(Request.Method.GET,
				url, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						if (progressDialog != null
								&& progressDialog.isShowing()) {
							progressDialog.dismiss();
							progressDialog = null;
						}
						String result = String.valueOf(response);
						// The raw response goes through stringToJson before Gson parses it as a
						// list.
						result = Tools_WebConnection.stringToJson(result);

						Type type = new TypeToken<ArrayList<TempShowInfo>>() {
						}.getType();

						List<TempShowInfo> list = new Gson().fromJson(result,
								type);
						// An empty array leaves the screen without a show to display.
						if (list == null || list.isEmpty()) {
							return;
						}
						// Only the first element is shown, and any further elements are ignored.
						info = list.get(0);
						initUI();

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// The toast appears only if the dialog was still up, so a failure after
						// the dialog has closed goes unreported.
						if (progressDialog != null
								&& progressDialog.isShowing()) {
							progressDialog.dismiss();
							progressDialog = null;

							Toast.makeText(getApplicationContext(), "网络异常",
									Toast.LENGTH_SHORT).show();
						}

					}
				});
		// The tag lets onDestroy cancel this request so that its listener is not run after the
		// activity is gone.
		getShowRequest.setTag("getShowRequest");
		requestQueue.add(getShowRequest);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Only the tagged detail request is cancelled, because the behavior request carries no
		// tag.
		requestQueue.cancelAll("getShowRequest");

		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	// 记录用户行为
	private void addUserBehavior(String guid) {
		// Module is a fixed, already percent-encoded value, user and device ids come from the
		// shared Tools_Information fields, and the business id is the show's Guid.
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
		requestQueue.add(addUserBehaviorRequest);
	}
}
