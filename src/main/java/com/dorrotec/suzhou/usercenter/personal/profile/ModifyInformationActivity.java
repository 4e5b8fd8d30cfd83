/*
 * Lets the user edit one value passed in by the caller and hands the trimmed text back. onCreate
 * binds the views, then fills them from the intent extras "code", "value" and "title". A
 * successful save returns the text under "value" with the caller's code as result code. Back, by
 * button or key, finishes with result 0.
 */
package com.dorrotec.suzhou.usercenter.personal.profile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrotec.suzhou.R;
import com.dorrotec.suzhou.common.BaseActivity;
import com.dorrotec.suzhou.common.IDCardUtil;
import com.dorrotec.suzhou.common.StaticFieldsAndMethods;

/**
 * 单个的信息编辑页面
 * 
 */
public class ModifyInformationActivity extends BaseActivity implements
		View.OnClickListener {
	private EditText valueEditText;
	private Context context;
	private TextView titleTextView;
	/**
	 * Result code for a successful save, taken from the "code" extra; when that extra is missing
	 * it stays 0, the same code the back paths send.
	 */
	private int resultID = 0;
	private String title="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_information_layou);
		context = this;
		// Views must be bound first, since initData writes into titleTextView and valueEditText.
		laodUI();
		initData();
	}

	/**
	 * 初始化数据...
	 */
	private void initData() {
		Intent intent = this.getIntent();
		resultID = intent.getIntExtra("code", 0);
		String defaultValue = intent.getStringExtra("value");
		title = intent.getStringExtra("title");
		titleTextView.setText(title);
		valueEditText.setText(defaultValue);

	}

	/**
	 * 获取UI控件
	 */
	private void laodUI() {
		valueEditText = (EditText) findViewById(R.id.value_et);
		valueEditText.setFocusable(true);
		valueEditText.requestFocus();
		findViewById(R.id.actionbar_back).setOnClickListener(this);
		findViewById(R.id.save_btn).setOnClickListener(this);
		titleTextView = (TextView) findViewById(R.id.actionbar_text);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionbar_back:
			// 回退
			setResult(0);
			finish();
			break;
		case R.id.save_btn:
			// 保存

			String value = valueEditText.getText().toString().trim();
			// Each failed check breaks out of the switch, so the page stays open with the text
			// kept for correction.
			if ("".equals(value)) {
				showMsg("请输入数据!");
				break;
			}
			// The check is chosen by substrings of the title, so the caller selects ID-card, email
			// or phone validation through the "title" it passes; any other title accepts any
			// non-empty value.
			if(title.contains("修改身份证"))
			{
				if(!IDCardUtil.isIDCard(value))
				{
					showMsg("身份证号码格式不正确 "); 
					break;
				}
				
			}
			if(title.contains("修改邮箱"))
			{
				if(!StaticFieldsAndMethods.isEmail(value))
				{
					showMsg("邮箱格式不正确 "); 
					break;
				}
				
			}
			if(title.contains("修改手机号"))
			{
				// Only the length is checked: any 11-character value passes, whatever its
				// characters are.
				if(value.length()!=11)
				{
					showMsg("手机格式不正确 "); 
					break;
					
				}
			}
			Intent intent = new Intent();
			intent.putExtra("value", value);
			setResult(resultID, intent);
			finish();

			break;

		default:
			break;
		}

	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(0);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 显示一个短的提示
	 */
	private void showMsg(String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

}
