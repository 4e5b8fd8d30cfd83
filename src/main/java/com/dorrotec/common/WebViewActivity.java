/*
 * Builds its layout in code, a centred title from the "title" extra above a WebView that takes the
 * rest of the screen, and then asks the web service's getSurvey for the questionnaires. The reply
 * is stripped of its XML wrapper by Tools_WebConnection.stringToJson and parsed with Gson, and the
 * first entry's LinkUrl is loaded. A reply that is not a JSON array, or a failed request, only
 * shows a toast and leaves the page blank.
 */
package com.dorrotec.common;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dorrotec.suzhou.SuZhouMuseumApplication;
import com.google.gson.Gson;
import com.google.gson.JsonArray;

/**
 * Shows the survey's page (the first questionnaire the web service's getSurvey offers) under a
 * title bar with the "title" extra.
 */
public class WebViewActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		TextView title = new TextView(this);
		title.setText(getIntent().getStringExtra("title"));
		title.setGravity(Gravity.CENTER);
		title.setTextSize(18);
		title.setPadding(0, 24, 0, 24);
		layout.addView(title);
		final WebView webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps the pages the survey navigates to inside this WebView
		// instead of handing them to a browser.
		webView.setWebViewClient(new WebViewClient());
		// Height 0 with weight 1 gives the WebView all the height the title leaves.
		layout.addView(webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		setContentView(layout);
		StringRequest request = new StringRequest(Tools_Information.servicesURL + "getSurvey",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						String result = Tools_WebConnection.stringToJson(response);
						// Any reply text that does not open a JSON array counts as no survey,
						// including the "" stringToJson returns for an empty wrapper.
						if (!result.startsWith("[")) { // 无数据
							Toast.makeText(WebViewActivity.this, "暂无问卷", Toast.LENGTH_SHORT).show();
							return;
						}
						JsonArray surveys = new Gson().fromJson(result, JsonArray.class);
						// Only the first questionnaire in the array is shown.
						webView.loadUrl(surveys.get(0).getAsJsonObject().get("LinkUrl").getAsString());
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(WebViewActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
					}
				});
		((SuZhouMuseumApplication) getApplication()).getRequestQueue().add(request);
	}
}
