/*
 * Shows the museum detail screen. On view creation it wires the click listeners and fetches the
 * museum record through the application's shared Volley queue. The response listener fills
 * museumInfo and networkflag, and onClick reads both, so the image and video buttons depend on
 * that request having finished. The other buttons open the map or panorama activities, or swap in
 * the ticket-booking fragment. onDestroy cancels the request by the same tag it was queued with.
 */
package com.dorrotec.suzhou.museum;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.StringRequest;
import com.dorrotec.common.Tools_Information;
import com.dorrotec.common.Tools_WebConnection;
import com.dorrotec.suzhou.R;
import com.dorrotec.suzhou.SuZhouMuseumApplication;
import com.dorrotec.suzhou.user.UserCenterActivity;
import com.dorrotec.suzhou.view.Activity_GaoDeMap;
import com.dorrotec.suzhou.view.Activity_Main;
import com.dorrotec.suzhou.view.Activity_PanoramaView;
import com.dorrotec.suzhou.view.Activity_PictureBrowser;
import com.dorrotec.suzhou.view.Activity_VideoPlayer;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class MuseumDetailFragment extends Fragment implements
		View.OnClickListener {

	private MuseumInfo.Older museumInfo;
	private NetworkImageView image;
	private Activity_Main parentActivity;
	private WebView museumIntroduction;
	private ProgressDialog progressDialog;
	/**
	 * Null while the request is pending, true after any response and false after an error; the
	 * video button acts on all three states.
	 */
	private Boolean networkflag;
	private RequestQueue requestQueue;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.museum_detail, container, false);
		this.findView(v);
		// The host must be an Activity_Main, since onClick uses its toggle() and mContent; any
		// other host makes this cast throw ClassCastException.
		parentActivity = (Activity_Main) this.getActivity();
		
		requestQueue = ((SuZhouMuseumApplication) parentActivity.getApplication()).getRequestQueue();
		// Called after findView so image and museumIntroduction already exist when the response
		// arrives.
		getMuseumInfo();
		return v;
	}
	private void getMuseumInfo() {
		String URL = Tools_Information.servicesURL + "/getMuseumInfo?";
		// Because the dialog is cancelable, the user can hide it while the request keeps running;
		// both listeners still dismiss it and clear the field.
		progressDialog = ProgressDialog.show(parentActivity, "", "加载中");
		progressDialog.setCancelable(true);
		
		StringRequest museumInfoRequest = new StringRequest(URL,new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				progressDialog.dismiss();
				progressDialog = null;
				// Set before Contents is checked, so a response without Contents still counts as a
				// network success for the video button.
				networkflag = true;
				// The raw response is first turned into JSON text by stringToJson, and Gson then
				// maps that text onto MuseumInfo.Older.
				String data = Tools_WebConnection.stringToJson(response);
				Type typeOfT = new TypeToken<MuseumInfo.Older>() {}.getType();
				museumInfo = new Gson().fromJson(data, typeOfT);
				// Without Contents, the WebView, the header image and the image click listener are
				// all left unset, so the image cannot be tapped.
				if (museumInfo.Contents == null) {
					Toast.makeText(parentActivity, "数据异常", Toast.LENGTH_SHORT).show();
				} else {
					String htmlString = museumInfo.Contents;
					// Turns the double-escaped entity back into a real non-breaking space, so the
					// WebView does not print "&nbsp;" as text.
					htmlString = htmlString.replace("&amp;nbsp;", "&nbsp;");
					// The settings are applied before the load so the page renders with JavaScript
					// and plugins already enabled.
					WebSettings settings = museumIntroduction.getSettings();
					settings.setDefaultTextEncodingName("utf-8");
					settings.setPluginState(WebSettings.PluginState.ON);
					settings.setJavaScriptEnabled(true);
					// The UTF-8 encoding argument makes the WebView decode Chinese text as UTF-8.
					museumIntroduction.loadDataWithBaseURL(null, htmlString, "text/html", "UTF-8", null);
					// Colour 0 is fully transparent, so the layout background shows behind the
					// HTML.
					museumIntroduction.setBackgroundColor(0);
					Tools_WebConnection.showImageByNetworkImageView(requestQueue, image, museumInfo.ThumImg);
					// The listener is registered only here, after museumInfo is set, so the image
					// case in onClick always has a parsed record.
					image.setOnClickListener(MuseumDetailFragment.this);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				Toast.makeText(parentActivity, "获取博物馆信息失败", Toast.LENGTH_SHORT).show();
				progressDialog.dismiss();
				progressDialog = null;
				networkflag = false;
			}
		});
		// This tag must match the one passed to cancelAll in onDestroy.
		museumInfoRequest.setTag("museumInfoRequest");
		requestQueue.add(museumInfoRequest);
	}
	/**
	 * Routes the four action views and the action bar back icon to this fragment's onClick, and
	 * keeps the image and WebView for the response handler; the image listener is added later, in
	 * the response handler.
	 */
	private void findView(View v) {
		v.findViewById(R.id.activity_museum_detail_location).setOnClickListener(this);
		v.findViewById(R.id.activity_museum_detail_pano).setOnClickListener(this);
		v.findViewById(R.id.activity_museum_detail_video).setOnClickListener(this);
		v.findViewById(R.id.activity_museum_detail_booktickets).setOnClickListener(this);
		image = (NetworkImageView) v.findViewById(R.id.activity_museum_detail_image);
		museumIntroduction = (WebView)v.findViewById(R.id.museumIntroduction);
		View actionbar_main = v.findViewById(R.id.museum_detail_actionbar);
		actionbar_main.findViewById(R.id.actionbar_back_imageview).setOnClickListener(this);
		
	}
	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.actionbar_back_imageview:
			parentActivity.toggle();
			break;
		case R.id.activity_museum_detail_image:
			// A missing array and an empty one both show the same toast instead of opening the
			// browser.
			if (museumInfo.imagesURL == null || museumInfo.imagesURL.length <= 0) {
				Toast.makeText(parentActivity, "没有图片", Toast.LENGTH_SHORT).show();
			} else {
				intent = new Intent(parentActivity,Activity_PictureBrowser.class);
				intent.putExtra("imageURLs", museumInfo.imagesURL);
				intent.putExtra("name", "苏州博物馆");
				startActivity(intent);
			}
			break;
		case R.id.activity_museum_detail_location:
			intent = new Intent(parentActivity,Activity_GaoDeMap.class);
			startActivity(intent);
			break;
		case R.id.activity_museum_detail_pano:
			intent = new Intent(parentActivity, Activity_PanoramaView.class);
			parentActivity.startActivity(intent);
			break;
		case R.id.activity_museum_detail_video:
			// networkflag stays null until the museum info request has finished
			if (Boolean.TRUE.equals(networkflag)) {
				if (museumInfo.vedioURL == null || museumInfo.vedioURL.length <= 0) {
					Toast.makeText(parentActivity, "没有视频！", Toast.LENGTH_SHORT).show();
				} else {
					Intent videoPlayerintent = new Intent(parentActivity,Activity_VideoPlayer.class);
					// Only the first URL is played; an array of three entries opens vedioURL[0].
					videoPlayerintent.putExtra("videoPath",museumInfo.vedioURL[0]);
					startActivity(videoPlayerintent);
				}
			} else if (Boolean.FALSE.equals(networkflag)) {
				Toast.makeText(parentActivity, "没有网络，加载失败！", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.activity_museum_detail_booktickets:
			// A null or empty user ID counts as not logged in, and the user is sent to the user
			// centre.
			if (Tools_Information.userID == null || Tools_Information.userID.equals("")) {
				Toast.makeText(parentActivity, "请先登录再预约", Toast.LENGTH_SHORT).show();
				startActivity(new Intent(parentActivity,UserCenterActivity.class));
			} else {
				Fragment bookMuseumTicketsFragment = new BookMuseumTicketsFragment();
				Bundle args = new Bundle();
				// Tells the booking fragment that it was opened from this screen.
				args.putBoolean("fromMuseumDetail", true);
				bookMuseumTicketsFragment.setArguments(args);
				FragmentManager fragmentManager = parentActivity
						.getSupportFragmentManager();
				FragmentTransaction fragmentTransaction = fragmentManager
						.beginTransaction();
				// The back stack entry lets Back undo both the hide and the add, bringing this
				// fragment back.
				fragmentTransaction.addToBackStack(this.getTag());
				fragmentTransaction.hide(this);
				fragmentTransaction.add(R.id.content_frame,bookMuseumTicketsFragment).commit();
				// Records the booking fragment as the activity's current content.
				parentActivity.mContent = bookMuseumTicketsFragment;
			}
			break;
		default:
			break;
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancelling the request by its tag keeps the listeners from running against a destroyed
		// fragment.
		requestQueue.cancelAll("museumInfoRequest");
	}
	

}
