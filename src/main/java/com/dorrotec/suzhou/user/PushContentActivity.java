/*
 * Shows the details of one push notification, read from the "content" extra that
 * PushHistoryFragment puts on the launching intent. The title, body, time, type label and an
 * optional link are filled from that entry, and the back arrow closes the screen.
 */
package com.dorrotec.suzhou.user;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dorrotec.suzhou.R;

public class PushContentActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.push_content);
		// The extra must be present and be a PushHistory; PushHistoryFragment.onItemClick supplies
		// it.
		final PushHistoryFragment.PushHistory pushHistory = (PushHistoryFragment.PushHistory) getIntent().getSerializableExtra("content");
		((TextView)findViewById(R.id.push_content_title)).setText(pushHistory.ZTitle);
		((TextView)findViewById(R.id.push_content_content)).setText(pushHistory.FTitle);
		((TextView)findViewById(R.id.push_content_time)).setText(pushHistory.PushTime);
		
		// Types 1, 2 and 4 get fixed labels. Type 3 uses the server's ServiceTypeName and replaces
		// the push time with ScheduleDate. Any other value leaves the type view as the layout
		// defines it.
		if(pushHistory.PushType == 1){
			((TextView)findViewById(R.id.push_content_type)).setText("活动讲座");
		}else if(pushHistory.PushType == 2){
			((TextView)findViewById(R.id.push_content_type)).setText("临时展览");
		}else if(pushHistory.PushType == 3){
			((TextView)findViewById(R.id.push_content_type)).setText(pushHistory.ServiceTypeName);
			((TextView)findViewById(R.id.push_content_time)).setText(pushHistory.ScheduleDate);
		}else if(pushHistory.PushType == 4){
			((TextView)findViewById(R.id.push_content_type)).setText("文创产品");
		}
		
		TextView linkTextView = (TextView)findViewById(R.id.push_content_link);
		// The link row appears only for a non-null, non-empty URL; otherwise both the link and its
		// caption view are hidden.
		if(pushHistory.LinkUrl != null && !pushHistory.LinkUrl.equals("")){
			linkTextView.setText(pushHistory.LinkUrl);
			linkTextView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The URL is opened as given. If no app handles it, nothing is opened.
					Uri uri = Uri.parse(pushHistory.LinkUrl);
					Intent it = new Intent(Intent.ACTION_VIEW, uri);
					try {
						startActivity(it);
					} catch (ActivityNotFoundException e) {
						// No app can open this link.
					}
				}
			});
		}else{
			linkTextView.setVisibility(View.GONE);
			findViewById(R.id.push_content_textview1).setVisibility(View.GONE);
		}
		
		findViewById(R.id.actionbar_left_arrow_back_imageview).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
