/*
 * Shows one PushHistory item passed in the "content" extra: title, body, time, a category label
 * chosen by PushType, and an optional link that opens through an ACTION_VIEW intent.
 */
package com.dorrotec.suzhou.usercenter;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dorrotec.suzhou.R;
import com.dorrotec.suzhou.common.BaseActivity;

public class PushContentActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.push_content);
		// The caller must supply a PushHistory under "content"; its fields are read below without
		// a null check.
		final PushHistory pushHistory = (PushHistory) getIntent()
				.getSerializableExtra("content");
		TextView textView = (TextView) findViewById(R.id.push_content_title);
		textView.setText(pushHistory.ZTitle);
		textView = (TextView) findViewById(R.id.push_content_content);
		textView.setText(pushHistory.FTitle);
		textView = (TextView) findViewById(R.id.push_content_time);
		textView.setText(pushHistory.PushTime);
		// Types 1, 2 and 4 get fixed labels. Type 3 shows ServiceTypeName and replaces the push
		// time with ScheduleDate. Any other value leaves the type view as the layout set it.
		if (pushHistory.PushType == 1) {
			textView = (TextView) findViewById(R.id.push_content_type);
			textView.setText("活动讲座");
		} else if (pushHistory.PushType == 2) {
			textView = (TextView) findViewById(R.id.push_content_type);
			textView.setText("临时展览");
		} else if (pushHistory.PushType == 3) {
			textView = (TextView) findViewById(R.id.push_content_type);
			textView.setText(pushHistory.ServiceTypeName);
			textView = (TextView) findViewById(R.id.push_content_time);
			textView.setText(pushHistory.ScheduleDate);
		} else if (pushHistory.PushType == 4) {
			textView = (TextView) findViewById(R.id.push_content_type);
			textView.setText("文创产品");
		}
		textView = (TextView) findViewById(R.id.push_content_link);
		// A null or empty link hides both the link view and its caption view.
		if (pushHistory.LinkUrl != null && !pushHistory.LinkUrl.equals("")) {
			textView.setText(pushHistory.LinkUrl);
			textView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Uri uri = Uri.parse(pushHistory.LinkUrl);
					Intent it = new Intent(Intent.ACTION_VIEW, uri);
					// ActivityNotFoundException is caught, so a link no app can open leaves the
					// screen unchanged.
					try {
						startActivity(it);
					} catch (ActivityNotFoundException e) {
					}
				}
			});
		} else {
			textView.setVisibility(View.GONE);
			findViewById(R.id.push_content_textview1)
					.setVisibility(View.GONE);
		}
		
		((TextView) findViewById(R.id.push_content_actionbar)
				.findViewById(R.id.actionbar_text)).setText(getString(R.string.push_content));
		// The action bar's back button just closes this screen.
		findViewById(R.id.push_content_actionbar)
				.findViewById(R.id.actionbar_back)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						finish();
					}
				});
	}
}
