package com.dorrotec.suzhou.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dorrotec.suzhou.R;

/**
 * Stands in for the Unity player screen that showed a downloaded 3D model (extra "path"); the
 * Unity engine is not rebuilt here. This plain screen names the model file it was asked to show
 * and closes with its back arrow.
 */
public class Activity_Unity3D extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// An absent "path" extra leaves the path line empty.
		setContentView(R.layout.unity3d);
		((TextView) findViewById(R.id.actionbar_left_arrow_title_textview)).setText("三维模型");
		((TextView) findViewById(R.id.unity3d_path)).setText(getIntent().getStringExtra("path"));
		findViewById(R.id.actionbar_left_arrow_back_imageview).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
