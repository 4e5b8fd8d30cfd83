/*
 * Shows one exhibition hall: its HTML description in a WebView, its main picture, its name in the
 * action bar and up to three collection thumbnails fetched from the server. onCreate reads
 * BasicShowInfo from the "info" extra, initUI builds the views and keeps the three thumbnail
 * views, and getCollection then requests one page of three exhibits for the hall's DispPlaceNo.
 * The response fills collectionInfoList and sets a click listener only on thumbnails that received
 * an entry, so onClick's indexed lookups reach only entries that exist. The share button builds
 * text from the link and the plain-text abstract and opens the share panel.
 */
package com.dorrotec.suzhou.basicshow;

import android.app.Activity;
import android.content.Intent;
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

import com.android.volley.DefaultRetryPolicy;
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
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class BasicShowDetailActivity extends Activity implements
		View.OnClickListener {

	/**
	 * Read from the intent in onCreate; initUI dereferences Abstract, DispName and PictureUrl, so
	 * these must be non-null.
	 */
	BasicShowInfo info = null;
	/**
	 * Kept as a field so the share customize callback can read it after onClick has returned.
	 */
	String text;
	private RequestQueue requestQueue = null;
	/**
	 * Stays null until the collection request succeeds; the request asks for three entries.
	 */
	private ArrayList<CollectionListActivity.CollectionInfo> collectionInfoList = null;
	private NetworkImageView collection1;
	private NetworkImageView collection2;
	private NetworkImageView collection3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.basicshow_detail);

		info = (BasicShowInfo) getIntent().getSerializableExtra("info"); // 获取详情

		initUI(); // 初始化布局
		getCollection();
		ShareSDK.initSDK(this);
	}

	private void initUI() {
		// ///////////////////////////描述////////////////////////////
		WebView description = (WebView) findViewById(R.id.basicshow_detail_description);
		WebSettings settings = description.getSettings();
		settings.setDefaultTextEncodingName("utf-8");
		settings.setPluginState(WebSettings.PluginState.ON);
		settings.setJavaScriptEnabled(true);
		// The description arrives with an escaped "&nbsp;", which is unescaped before rendering.
		// The share text does the same replacement.
		String html = info.Abstract.replace("&amp;nbsp;","&nbsp;");
		// The HTML is loaded with no base URL and no history URL, and decoded as UTF-8.
		description.loadDataWithBaseURL(null, html,
				"text/html", "UTF-8", null);
		// Colour 0 is fully transparent, so the layout behind the WebView shows through.
		description.setBackgroundColor(0);// 背景透明
		// ////////////////////////////图片 //////////////////////////////
		NetworkImageView image = (NetworkImageView) findViewById(R.id.basicshow_detail_image);
		SuZhouMuseumApplication application = (SuZhouMuseumApplication) getApplication();
		// This local variable shadows the field; the field is assigned in getCollection.
		RequestQueue requestQueue = application.getRequestQueue();
		Tools_WebConnection.showImageByNetworkImageView(requestQueue, image,
				info.PictureUrl);
		image.setOnClickListener(this);
		
		TextView title = (TextView)findViewById(R.id.basicshow_detail_actionbar).findViewById(R.id.actionbar_share_title);
		String nameString = info.DispName;
		
		// The title size steps down with length: 16 or 17 characters use 16sp, 18 to 20 use 14sp,
		// and longer names use 14sp and are cut to 21 characters plus "...". A 25-character name
		// shows its first 21 characters and "...", and a 21-character name keeps all 21 but still
		// gets "...". Names of 15 characters or fewer keep the layout's size.
		if(nameString.length() > 15 && nameString.length() <= 17){
			title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		}else if(nameString.length() > 17 && nameString.length() <= 20){
			title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		}else if(nameString.length() > 20){
			title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			nameString = nameString.substring(0, 21)+"...";
		}
		
		title.setText(nameString);

		findViewById(R.id.basicshow_detail_actionbar)
				.findViewById(R.id.actionbar_share_back)
				.setOnClickListener(this);
		findViewById(R.id.basicshow_detail_actionbar)
				.findViewById(R.id.actionbar_share_share)
				.setOnClickListener(this);
		findViewById(R.id.more_collection).setOnClickListener(this);
		
		collection1 = (NetworkImageView) findViewById(R.id.basic_show_collection1);
		collection2 = (NetworkImageView) findViewById(R.id.basic_show_collection2);
		collection3 = (NetworkImageView) findViewById(R.id.basic_show_collection3);
	}

	private void getCollection() {

		SuZhouMuseumApplication application = (SuZhouMuseumApplication) getApplication();
		requestQueue = application.getRequestQueue();

		// Asks for the first page with a page size of 3, filtered by this hall's number.
		String URL = Tools_Information.servicesURL
				+ "getDisplayExhibit?pagesize=3&pageindex=1&DispPlaceNo="
				+ info.DispPlaceNo;

		StringRequest get3CollectionRequset = new StringRequest(URL,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						// 转换json数组
						String jsonString = Tools_WebConnection.stringToJson(response);

						Type type = new TypeToken<ArrayList<CollectionListActivity.CollectionInfo>>() {
						}.getType();
						Gson gson = new Gson();
						try {
							// Malformed JSON and a null result both show the "no collection items"
							// toast and leave every thumbnail empty and unclickable.
							collectionInfoList = gson.fromJson(jsonString, type);
						} catch (JsonParseException e) {
							Toast.makeText(BasicShowDetailActivity.this,
									"无馆藏文物", Toast.LENGTH_SHORT).show();
							return;
						}
						if (collectionInfoList == null) {
							Toast.makeText(BasicShowDetailActivity.this,
									"无馆藏文物", Toast.LENGTH_SHORT).show();
							return;
						}
						
						// Each slot is filled only when the list reaches that index and the entry
						// is non-null. Its click listener is set in the same step, so onClick
						// calls get(n) only for loaded slots.
						if (collectionInfoList.size() > 0 && collectionInfoList.get(0) != null) {
                            Tools_WebConnection.showImageByNetworkImageView(requestQueue, collection1, collectionInfoList.get(0).PictureUrlThumb300);
							collection1.setOnClickListener(BasicShowDetailActivity.this);
						}

						if (collectionInfoList.size() > 1 && collectionInfoList.get(1) != null) {
                            Tools_WebConnection.showImageByNetworkImageView(requestQueue, collection2, collectionInfoList.get(1).PictureUrlThumb300);
							collection2.setOnClickListener(BasicShowDetailActivity.this);
						}

						if (collectionInfoList.size() > 2 && collectionInfoList.get(2) != null) {
                            Tools_WebConnection.showImageByNetworkImageView(requestQueue, collection3, collectionInfoList.get(2).PictureUrlThumb300);
							collection3.setOnClickListener(BasicShowDetailActivity.this);
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
						// A network failure shows the same toast as an empty result.
						Toast.makeText(BasicShowDetailActivity.this,
								"无馆藏文物", Toast.LENGTH_SHORT).show();
					}
				});
		// 10-second timeout, up to 3 retries and a backoff multiplier of 1.0, so each retry keeps
		// the 10-second timeout.
		get3CollectionRequset.setRetryPolicy(new DefaultRetryPolicy(10000, 3, 1.0f));
		get3CollectionRequset.setTag("get3RelicsRequset");
		requestQueue.add(get3CollectionRequset);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionbar_share_back:// 返回
			finish();
			break;

		case R.id.actionbar_share_share:// 分享
			// Unescapes "&amp;" in the link and writes the result back to info. Repeating the
			// share does nothing further, because there is no "&amp;" left to replace.
			info.LinkUrl = info.LinkUrl.replace("&amp;", "&");
			
			// The abstract is unescaped the same way as the description, stripped of HTML and cut
			// to 115 characters plus "..." (a 200-character abstract becomes 118 characters). The
			// link and an attribution line are then placed before it.
			text = Html.fromHtml(info.Abstract.replace("&amp;nbsp;","&nbsp;")).toString();
			if(text.length() > 115){
				text = text.substring(0, 115)+"...";
			}
			
			text = info.LinkUrl +  "\n来自于【苏州博物馆客户端】的分享:\n" + text;

			OnekeyShare oks = new OnekeyShare();
			// 关闭sso授权
			oks.disableSSOWhenAuthorize();
			// 分享标题
			oks.setTitle(getString(R.string.share));
			// text是分享文本
			oks.setText(text);
			// site是分享此内容的网站名称
			oks.setSite("苏州博物馆客户端");
			// siteUrl是分享此内容的网站地址
			oks.setSiteUrl(info.LinkUrl);
			// The same unescaped link is used as the site URL, the content URL and the title URL.
			oks.setUrl(info.LinkUrl);
			oks.setTitleUrl(info.LinkUrl);
			// imageUrl是图片的网络路径
			oks.setImageUrl(info.AppCoverImg);

			//自定义分享内容
			oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
					// Only the platform whose id is 4 gets the text and image set again from the
					// fields; other platforms use the values already set on oks.
					@Override
					public void onShare(Platform platform, Platform.ShareParams params) {
						// 判断当前分享的平台
						if (platform.getId() == 4) {
							// 为该平台单独设置分享文本
							params.setText(text);
							// 为该平台单独设置分享图片
							params.setImageUrl(info.AppCoverImg);
						}
					}
				});
			
			// 启动分享GUI
			oks.show(this);

			break;
			
		case R.id.basicshow_detail_image:// 查看大图
			// The picture browser takes an array of URLs; here it holds only the hall's main
			// picture, passed along with the hall name.
			String[] Images = new String[1];
			Images[0] = info.PictureUrl;

			Intent intent = new Intent(this, Activity_PictureBrowser.class);
			intent.putExtra("imageURLs", Images);
			intent.putExtra("name", info.DispName);
			startActivity(intent);

			break;
			
		case R.id.more_collection:
			Intent reliciIntent = new Intent(this, CollectionListActivity.class);
			// Passes the hall number so the list screen shows this hall's items.
			reliciIntent.putExtra("DispPlaceNo", info.DispPlaceNo);
			startActivity(reliciIntent);
			break;
			
		case R.id.basic_show_collection1:
			// Index 0 is safe here because this listener is set only after entry 0 has loaded; the
			// same holds for slots 2 and 3.
			Intent intent1 = new Intent(this, CollectiopnDetailActivity.class);
			intent1.putExtra("collectionInfo", collectionInfoList.get(0));
			startActivity(intent1);
			break;
			
		case R.id.basic_show_collection2:
			Intent intent2 = new Intent(this, CollectiopnDetailActivity.class);
			intent2.putExtra("collectionInfo", collectionInfoList.get(1));
			startActivity(intent2);
			break;
			
		case R.id.basic_show_collection3:
			Intent intent3 = new Intent(this, CollectiopnDetailActivity.class);
			intent3.putExtra("collectionInfo", collectionInfoList.get(2));
			startActivity(intent3);
			break;
			
		default:
			break;
		}
	}
}
