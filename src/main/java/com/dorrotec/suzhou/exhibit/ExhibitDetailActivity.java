/*
 * Shows one exhibit that arrives in the launching Intent under the key "relic": its title, its
 * HTML contents in a WebView and a 3D button when App3D is set. onCreate reads the exhibit, fills
 * the views, then queues a Volley request whose response adds one clickable card per related
 * souvenir. Every click goes through onClick. The back arrow finishes the activity and the share
 * icon opens a OnekeyShare dialog. A souvenir card logs a user-behavior request and opens its
 * link, and the 3D button starts a DownLoadFile. The souvenir request is tagged so that onDestroy
 * can cancel it.
 */
package com.dorrotec.suzhou.exhibit;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class ExhibitDetailActivity extends Activity implements View.OnClickListener {

	// 文创产品视图共用的 id，用于点击时识别
	private final static int			ID	= Integer.MAX_VALUE;
	/**
	 * Exhibit read from the Intent. setUI, getSouvenir and onClick all read it, so it must be
	 * assigned before any of them runs.
	 */
	private Exhibit				relicInfo;
	private RequestQueue				requestQueue;
	/**
	 * Share text built in onClick. It is a field because it is reassigned several times there and
	 * the anonymous share callback then reads it, which a reassigned local could not allow.
	 */
	String								text;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exhibit_detail);
		requestQueue = ((SuZhouMuseumApplication) getApplication())
				.getRequestQueue();
		// Requires extras holding a Serializable Exhibit under "relic", which matches the key
		// ExhibitListFragment uses with putExtra.
		relicInfo = (Exhibit) getIntent().getExtras().getSerializable("relic");
		setUI();
		// 获取文创产品
		getSouvenir();
		((TextView) findViewById(R.id.actionbar_left_arrow_title_textview))
				.setText(relicInfo.Title);
		findViewById(R.id.actionbar_left_arrow_back_imageview)
				.setOnClickListener(this);
		findViewById(R.id.actionbar_share_share).setOnClickListener(this);
		// The SDK is initialised here so that it is ready before the share icon can be tapped.
		ShareSDK.initSDK(this);
	}

	private void setUI() {
		// 名称
		((TextView) findViewById(R.id.relic_name)).setText(relicInfo.Title);

		// 详情
		WebView webView = (WebView) findViewById(R.id.relic_detail_webview);
		webView.getSettings().setLayoutAlgorithm(
				WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

		// Contents arrives with "&nbsp;" escaped once more; undoing that lets the WebView render
		// it as a space rather than as literal text.
		String html = relicInfo.Contents.replace("&amp;nbsp;", "&nbsp;");
		webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
		// Colour 0 is fully transparent, so the layout background shows behind the HTML.
		webView.setBackgroundColor(0);

		// 点击看3D
		ImageView has3D = (ImageView) findViewById(R.id.relic_3d);
		// A null or empty App3D hides the button and gets no listener, so the relic_3d case in
		// onClick only runs for exhibits that have a 3D value.
		if (relicInfo.App3D == null || relicInfo.App3D.equals(""))
			has3D.setVisibility(View.GONE);
		else
			has3D.setOnClickListener(this);

	}

	// 获取该文物的纪念品
	private void getSouvenir() {

		String streetViewURL = Tools_Information.servicesURL
				+ "/getSouvenir?guid=" + relicInfo.CollectionGuid;
		StringRequest getSouvenirRequset = new StringRequest(streetViewURL,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String res) {

						// The raw response goes through stringToJson first. The TypeToken is
						// needed because generic erasure would otherwise leave Gson without the
						// Souvenir element type.
						String json = Tools_WebConnection
								.stringToJson(res);
						Type typereventInfo = new TypeToken<ArrayList<Souvenir>>() {
						}.getType();
						ArrayList<Souvenir> souvenirInfoList = new Gson()
								.fromJson(json, typereventInfo);

						// A null or empty list leaves the container unchanged and shows no
						// message.
						if (souvenirInfoList != null
								&& souvenirInfoList.size() > 0) {
							addView(souvenirInfoList);
						}

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
						Toast.makeText(ExhibitDetailActivity.this, "获取文创产品失败",
								Toast.LENGTH_SHORT).show();
					}

				});
		// This tag must stay identical to the string cancelled in onDestroy.
		getSouvenirRequset.setTag("getSouvenirRequset");
		requestQueue.add(getSouvenirRequset);

	}

	/**
	 * Inflates one souvenir_layout per item, fills its image, name and price, and appends it to
	 * the container. The Souvenir itself is stored as the view's tag for onClick.
	 */
	private void addView(ArrayList<Souvenir> souvenirInfoList) {

		LinearLayout container = (LinearLayout) findViewById(R.id.relic_detail_container);
		LayoutInflater inflater = LayoutInflater.from(this);

		for (int i = 0; i < souvenirInfoList.size(); i++) {

			View relativeLayout = inflater.inflate(
					R.layout.souvenir_layout, null);
			RelativeLayout souvenir = (RelativeLayout) relativeLayout
					.findViewById(R.id.souvener_layout);
			// All cards share the id ID, so onClick's switch reaches the same case for any of
			// them. The tag, not the id, tells the cards apart.
			souvenir.setId(ID);
			// oImgurl is preferred. sImgurl is used only when oImgurl is null, and no image is
			// requested when both are null.
			if (souvenirInfoList.get(i).getoImgurl() != null)
				Tools_WebConnection.showImageByNetworkImageView(requestQueue,
						(NetworkImageView) souvenir
								.findViewById(R.id.souvenir_image),
						souvenirInfoList.get(i).getoImgurl());
			else if (souvenirInfoList.get(i).getsImgurl() != null)
				Tools_WebConnection.showImageByNetworkImageView(requestQueue,
						(NetworkImageView) souvenir
								.findViewById(R.id.souvenir_image),
						souvenirInfoList.get(i).getsImgurl());
			((TextView) souvenir.findViewById(R.id.souvenir_name))
					.setText(souvenirInfoList.get(i).getProductName());
			((TextView) souvenir.findViewById(R.id.souvenir_price))
					.setText("￥"+souvenirInfoList.get(i).getPrice());
			// 链接
			souvenir.setTag(souvenirInfoList.get(i));
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			container.addView(souvenir, params);
			souvenir.setOnClickListener(this);
		}

	}

	// 添加用户行为
	private void addUserBehavior(String guid) {
		// A fire-and-forget GET carrying the user id, a fixed percent-encoded module value, the
		// device type and device id, and the clicked item's guid. Both callbacks are empty, so the
		// result never reaches the UI.
		String url = Tools_Information.servicesURL + "AddUserBehavior?"
				+ "UserGuid=" + Tools_Information.userID
				+ "&Module=%e6%96%87%e5%88%9b%e4%ba%a7%e5%93%81"
				+ "&DeviceType=APP" + "&DeviceAdd=" + Tools_Information.deviceID
				+ "&BusinessGuid=" + guid;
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
	public boolean dispatchKeyEvent(KeyEvent event) {
		// The activity finishes on this key, but the event is still passed to super.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BREAK) {
			finish();
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only the souvenir request is tagged. Behavior-logging requests already queued are not
		// cancelled.
		requestQueue.cancelAll("getSouvenirRequset");

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionbar_left_arrow_back_imageview:
			finish();
			break;
		case R.id.actionbar_share_share:

			// The unescaped link is written back into relicInfo, so later shares start from the
			// already-replaced value.
			relicInfo.LinkUrl = relicInfo.LinkUrl.replace("&amp;", "&");
			// fromHtml drops the markup. For example, 200 characters of plain text are cut to the
			// first 115 plus "...", giving 118 characters, and the link and attribution line are
			// then put in front.
			text = Html.fromHtml(relicInfo.Contents.replace("&amp;nbsp;", "&nbsp;"))
					.toString();
			if (text.length() > 115) {
				text = text.substring(0, 115) + "...";
			}
			text = relicInfo.LinkUrl + "\n来自于【苏州博物馆客户端】的分享:\n" + text;

			OnekeyShare oks = new OnekeyShare();
			oks.disableSSOWhenAuthorize();
			oks.setTitle(getString(R.string.share));
			oks.setText(text);
			oks.setComment("我是测试评论文本");
			oks.setSite("苏州博物馆客户端");
			oks.setSiteUrl(relicInfo.LinkUrl);
			oks.setUrl(relicInfo.LinkUrl);
			oks.setTitleUrl(relicInfo.LinkUrl);
			oks.setImageUrl(relicInfo.ThumImg);
			// Only for the platform whose getId() returns 4, the text and image are set again on
			// that platform's own share parameters.
			oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {

				@Override
				public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
					if (platform.getId() == 4) {
						paramsToShare.setText(text);// 设置分享文本
						paramsToShare.setImageUrl(relicInfo.ThumImg);
					}
				}
			});
			oks.show(this);
			break;
		case ID:// 文创产品

			// This is the Souvenir stored by addView.
			Souvenir souvenir = (Souvenir) v.getTag();
			// The click is logged before the link is checked, so cards without a link are still
			// recorded.
			addUserBehavior(souvenir.getGuid());
			if (souvenir.getTaobaoLink() != null && !souvenir.getTaobaoLink().equals("")) {
				Intent intent = new Intent();
				intent.setAction("android.intent.action.VIEW");
				String link = souvenir.getTaobaoLink();
				// The stored link has its ampersands HTML-escaped, and they are restored before
				// parsing the URI.
				link = link.replace("&amp;", "&");
				Log.i("zx", link);
				Uri content_url = Uri.parse(link);
				intent.setData(content_url);
				startActivity(intent);

			}
			break;
		case R.id.relic_3d:
			// The file name is the App3D value with "_Android.unity3d" appended. The new object is
			// neither stored nor called further.
			new DownLoadFile(relicInfo.App3D+"_Android.unity3d","Android/data/com.dorrotec.suzhou",this);
			break;
		}
	}
}
