/*
 * Shows the guide page, and its enter button opens the main screen with a slide animation.
 */
package com.dorrotec.suzhou.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dorrotec.suzhou.R;

/**
 * 新手向导：介绍页，点"进入"后到主界面。
 */
public class GuideActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide);
		findViewById(R.id.guide_enter).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(GuideActivity.this, Activity_Main.class));
				overridePendingTransition(R.anim.push_right_in, R.anim.hide_out);
				// Finishing removes the guide, so pressing back from the main screen does not
				// return to it.
				finish();
			}
		});
	}
}
