/*
 * Shows the details of one volunteer push message. The title and content come from the "title" and
 * "content" Intent extras and are written into their text views once, in onCreate. The content is
 * indented with leading spaces so that it reads as a paragraph. The action bar shows a fixed
 * heading, and its back icon closes the screen. No network request is made.
 */
package com.dorrotec.suzhou.usercenter.volunteer;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrotec.suzhou.R;
import com.dorrotec.suzhou.common.BaseActivity;

/**
 * 志愿者推送消息详情
 */
public class VolunteerPushDetail extends BaseActivity{
	TextView title;
	TextView content;
	ImageView back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.volunteer_push_detail);
		title = (TextView) findViewById(R.id.title);
		content = (TextView) findViewById(R.id.content);
		
		String push_title = this.getIntent().getStringExtra("title");
		String push_content =  this.getIntent().getStringExtra("content");
		title.setText(push_title);
		// The leading spaces indent the first line of the message body.
		content.setText("        " + push_content);
		
		((TextView) (findViewById(R.id.push_detail_actionbar)
				.findViewById(R.id.actionbar_text))).setText("志愿者消息详情");
		back = (ImageView) findViewById(R.id.push_detail_actionbar)
				.findViewById(R.id.actionbar_back);
		// The back icon only finishes this screen and returns no result.
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				VolunteerPushDetail.this.finish();
			}
		});
	}
}
