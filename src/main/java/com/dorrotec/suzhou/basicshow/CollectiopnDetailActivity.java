/*
 * Shows one collection item. With a "guid" extra it fetches the item by guid, which takes
 * precedence; otherwise it reads a serialized CollectionInfo from the "collectionInfo" extra.
 * Either path ends in initUI, which fills the title, first image and description from info.
 * Tapping the image opens the picture browser with every image URL. When neither path yields an
 * item, the screen finishes.
 */
package com.dorrotec.suzhou.basicshow;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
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
import com.dorrotec.suzhou.view.Activity_PictureBrowser;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class CollectiopnDetailActivity extends Activity implements View.OnClickListener {

	private RequestQueue requestQueue;
	private ProgressDialog progressDialog;
	private CollectionListActivity.CollectionInfo info;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A queue of this activity's own, separate from the application-wide one.
		requestQueue = Volley.newRequestQueue(this);
		setContentView(R.layout.collection_detail);

		progressDialog = new ProgressDialog(getApplicationContext());
		progressDialog.setCancelable(true);

		if (getIntent().getStringExtra("guid") != null) {
			// 通过guid获取文物信息
			String guid = getIntent().getStringExtra("guid");
			getCollectionByGuid(guid);
		} else {
			
			info = (CollectionListActivity.CollectionInfo) getIntent().getSerializableExtra(
					"collectionInfo");
			// No guid and no item extra means there is nothing to show.
			if (info == null) {
				finish();
			} else {
				initUI();
			}
		}

	}

	private void initUI() {

		 findViewById(R.id.collection_detail_actionbar).findViewById(R.id.actionbar_left_arrow_back_imageview).setOnClickListener(this);
		 TextView title = (TextView) findViewById(R.id.collection_detail_actionbar).findViewById(R.id.actionbar_left_arrow_title_textview);
		 
		// Long names shrink the title: over 19 characters gives 14sp, 16 to 19 gives 16sp, and 15
		// or fewer keep the layout's size. For example a 17-character name gets 16sp.
		if (info.TemExhibName.length() > 19)
			title.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
		else if (info.TemExhibName.length() > 15)
			title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		title.setText(info.TemExhibName);

		NetworkImageView image = (NetworkImageView) findViewById(R.id.collection_detail_image);
		// Only the first URL is shown. The click listener is attached only when an image exists,
		// so onClick's image branch always sees a non-empty oImgurl.
		if (info.oImgurl != null && info.oImgurl.length > 0) {
			Tools_WebConnection.showImageByNetworkImageView(requestQueue, image,info.oImgurl[0]);
			image.setOnClickListener(this);
		}
		((TextView) findViewById(R.id.collection_detail_name)).setText(info.TemExhibName);
		((TextView) findViewById(R.id.collection_detail_description)).setText(info.Description);
	}

	public void getCollectionByGuid(String guid) {
		String requestURL = Tools_Information.servicesURL + "getDisplayExhibitByGuid?guid=" + guid;

		progressDialog = ProgressDialog.show(this, "", "加载中");
		StringRequest requset = new StringRequest(requestURL,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String respon) {
						progressDialog.dismiss();
						String result = Tools_WebConnection.stringToJson(respon);
						Type type = new TypeToken<CollectionListActivity.CollectionInfo>() {}.getType();
						// A JsonParseException or a null result from an empty body closes the
						// screen.
						try {
							// Assigns the field directly, so initUI and onClick read the fetched
							// item just as they read one passed in the intent.
							info = new Gson().fromJson(result, type);
						}  catch (JsonParseException e) {
							CollectiopnDetailActivity.this.finish();
							return;
						}
						if (info == null) {
							CollectiopnDetailActivity.this.finish();
							return;
						}
						initUI();
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// Unlike the parse failures, a network error leaves the activity open with
						// its layout unfilled.
						progressDialog.dismiss();
						Toast.makeText(CollectiopnDetailActivity.this,
								"获取数据失败", Toast.LENGTH_SHORT).show();
					}
				});
		requestQueue.add(requset);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionbar_left_arrow_back_imageview:
			finish();
			break;
		case R.id.collection_detail_image:
			Intent intent = new Intent(CollectiopnDetailActivity.this,
					Activity_PictureBrowser.class);
			// Sends the full URL array, not just the first one shown here.
			intent.putExtra("imageURLs", info.oImgurl);
			intent.putExtra("name", info.TemExhibName);
			startActivity(intent);
			break;
		}
	}

}
