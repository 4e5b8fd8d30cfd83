/*
 * Shows the rules screen of the treasure hunt with its own action bar. A single click listener
 * handles the back arrow, which closes the screen, and the start button, which opens
 * TreasureListActivity.
 */
package com.dorrotec.suzhou.searchTreasure;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dorrotec.suzhou.R;

/**
 * 寻宝游戏首页：shows the rules of the treasure hunt and opens the day's treasures
 * (TreasureListActivity).
 */
public class searchTreasureIndex extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_treasure_index);
		((TextView) findViewById(R.id.actionbar_left_arrow_title_textview)).setText("寻宝游戏");
		findViewById(R.id.actionbar_left_arrow_back_imageview).setOnClickListener(this);
		findViewById(R.id.search_treasure_index_start).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Clicks are dispatched by view id; only the two views registered in onCreate reach this
		// method.
		switch (v.getId()) {
		case R.id.actionbar_left_arrow_back_imageview:
			finish();
			break;
		case R.id.search_treasure_index_start:
			startActivity(new Intent(this, TreasureListActivity.class));
			break;
		default:
			break;
		}
	}
}
