/*
 * Shows one volunteer push message, taking its title and content from the launching Intent's
 * "title" and "content" extras and indenting the content with eight leading spaces; the action
 * bar's back arrow just finishes the activity.
 */
package com.dorrotec.suzhou.user;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrotec.suzhou.R;

public class VolunteerPushDetail extends Activity{
	ImageView back;
	TextView title;
	TextView content;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.volunteer_push_detail);
		title = (TextView) findViewById(R.id.title);
		content = (TextView) findViewById(R.id.content);
		String push_title = getIntent().getStringExtra("title");
		String push_content = getIntent().getStringExtra("content");
		title.setText(push_title);
		// A missing content extra is shown as "null" after the spaces, because string
		// concatenation converts null that way.
		content.setText("        "+push_content);
		back = (ImageView) findViewById(R.id.actionbar_left_arrow_back_imageview);
		back.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				VolunteerPushDetail.this.finish();
			}
		});
	}
}
