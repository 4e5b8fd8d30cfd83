/*
 * Shows a list of exhibition halls and returns the map feature ID of the one the user taps to the
 * activity that started it, then closes. The back button in the action bar closes the screen
 * without choosing a hall.
 */
package com.dorrotec.suzhou.indoorlocation;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dorrotec.suzhou.R;
import com.dorrotec.suzhou.common.BaseActivity;

public class AllDisplayHallActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_all_display_hall);
		// The back button and the title both sit inside the included action bar layout, so they
		// are looked up through that view and not from the activity root.
		findViewById(R.id.all_displayhall_actionbar).findViewById( R.id.actionbar_back).setOnClickListener(this);
		((TextView) findViewById(R.id.all_displayhall_actionbar).findViewById(R.id.actionbar_text)).setText(getString(R.string.display_hall));
		// Each hall view sends its clicks to onClick, which picks the feature ID by view ID; a
		// hall added to the layout also needs a case there.
		findViewById(R.id.chengguangxiwei).setOnClickListener(this);
		findViewById(R.id.zhengbochunqiu).setOnClickListener(this);
		findViewById(R.id.jinxiujiangnan).setOnClickListener(this);
		findViewById(R.id.duhuiliuyun).setOnClickListener(this);
		findViewById(R.id.baozanghuqiu).setOnClickListener(this);
		findViewById(R.id.tafangruiguang).setOnClickListener(this);
		findViewById(R.id.diaoloushengong).setOnClickListener(this);
		findViewById(R.id.wengfangyashi).setOnClickListener(this);
		findViewById(R.id.xianqingouji).setOnClickListener(this);
		findViewById(R.id.yingshennacai).setOnClickListener(this);
		findViewById(R.id.jinxiufusheng).setOnClickListener(this);
		findViewById(R.id.songhuazhai).setOnClickListener(this);
		findViewById(R.id.shuzhaichangwu).setOnClickListener(this);
		findViewById(R.id.taoyezhizhen).setOnClickListener(this);
		findViewById(R.id.gongyujiqiao).setOnClickListener(this);
		findViewById(R.id.beiting).setOnClickListener(this);
		findViewById(R.id.nanting).setOnClickListener(this);
	}
	
	// Returns the map feature ID of the chosen hall to the caller
	private void setResultAndFinish(String featureID) {
		Intent mIntent = new Intent();
		mIntent.putExtra("featureID", featureID);
		// Callers must check for result code 1008, not RESULT_OK, and read the ID from the
		// "featureID" extra.
		setResult(1008, mIntent);
		finish();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Back finishes without calling setResult, so the caller gets the default RESULT_CANCELED
		// and no intent data.
		case R.id.actionbar_back:
			finish();
			break;
		case R.id.chengguangxiwei:
			setResultAndFinish("TY0012200210100033");
			break;
		case R.id.zhengbochunqiu:
			setResultAndFinish("TY0012200210100031");
			break;
		case R.id.jinxiujiangnan:
			setResultAndFinish("TY0012200210100034");
			break;
		case R.id.duhuiliuyun:
			setResultAndFinish("TY0012200210100024");
			break;
		case R.id.baozanghuqiu:
			setResultAndFinish("TY0012200210100013");
			break;
		case R.id.tafangruiguang:
			setResultAndFinish("TY0012200210100020");
			break;
		case R.id.diaoloushengong:
			setResultAndFinish("TY0012200210100067");
			break;
		case R.id.wengfangyashi:
			setResultAndFinish("TY0012200210100011");
			break;
		case R.id.xianqingouji:
			setResultAndFinish("TY0012200210100068");
			break;
		case R.id.yingshennacai:
			setResultAndFinish("TY0012200210100012");
			break;
		// This case passes the same feature ID as the yingshennacai case above it, so both halls
		// select the same map feature.
		case R.id.jinxiufusheng:
			setResultAndFinish("TY0012200210100012");
			break;
		case R.id.songhuazhai:
			setResultAndFinish("TY0012200210100059");
			break;
		case R.id.shuzhaichangwu:
			setResultAndFinish("TY0012200210100010");
			break;
		case R.id.taoyezhizhen:
			setResultAndFinish("TY0012200210100016");
			break;
		case R.id.gongyujiqiao:
			setResultAndFinish("TY0012200210100014");
			break;
		case R.id.beiting:
			setResultAndFinish("TY0012200210200025");
			break;
		case R.id.nanting:
			setResultAndFinish("TY0012200210200031");
			break;
		// Clicks from any other view are ignored and the screen stays open.
		default:
			break;
		}
	}
	
}
