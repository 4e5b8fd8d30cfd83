/*
 * Hosts the booking flow for one ActivityInfo received in the "info" extra. It sizes the title to
 * the event name, adds BookTicketsFragment with the same info, and handles back presses.
 * currentFragment tracks the fragment on screen, and bookShowTicketsResultFragment is the one to
 * reveal when a result fragment is removed. Both back paths remove a current
 * BookActivityTicketsResultFragment, or otherwise finish the activity.
 */
package com.dorrotec.suzhou.activity;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.dorrotec.suzhou.R;

public class BookTicketsActivity extends Activity implements View.OnClickListener {
	private ActivityInfo info;			//精彩活动信息(Book Ticket)
	/**
	 * Public so hosted fragments can update it when they swap themselves out.
	 */
	public Fragment currentFragment = null;
	public Fragment bookShowTicketsResultFragment = null;	//从预约结果返回时显示的窗体

	@Override
	//主界面
	protected void onCreate(Bundle savedInstanceState) {
		// Fragments are created below on every start; restored ones would be added a second time.
		super.onCreate(null);
		setContentView(R.layout.book_tickets_container);	//设置主界面视图
		
		// The "info" extra is required, because info.Name is read below.
		info = (ActivityInfo) getIntent().getSerializableExtra("info");	//Intent getSerializableExtra（）返回以String为名称的附加（name/value对），假定它是可串行的。
		//声明父控件 actionbar
		View actionBar = findViewById(R.id.activity_booktickets_actionbar);
		//声明子控件 
		View leftBtn = actionBar	//返回键
				.findViewById(R.id.actionbar_left_arrow_back_imageview);
		leftBtn.setOnClickListener(this);	//设置点击监听
		
		TextView titleTextView = (TextView) findViewById(R.id.activity_booktickets_actionbar).findViewById(R.id.actionbar_left_arrow_title_textview);//设置标题
		String nameString = info.Name;	//活动名字
		// Names up to 15 characters keep the default size; 16–19 use 16sp, 20–22 use 14sp. Longer
		// names use 14sp and are cut to 21 characters plus "...", so a 30-character name shows 24
		// characters.
		if (nameString.length() > 15 && nameString.length() <= 19) {
			titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		} else if (nameString.length() > 19 && nameString.length() <= 22) {
			titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		} else if (nameString.length() > 22) {
			titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			nameString = nameString.substring(0, 21) + "...";
		}
		titleTextView.setText(nameString);
		//声明预约窗体 bookTicketsFragment
		BookTicketsFragment bookTicketsFragment = new BookTicketsFragment();
		//声明需要传递的值
		Bundle bundle = new Bundle();
		//键值注入
		bundle.putSerializable("info", info);
		bookTicketsFragment.setArguments(bundle);
		currentFragment = bookTicketsFragment;
		// Both fields point to the booking fragment, so leaving a result fragment returns to it.
		bookShowTicketsResultFragment = bookTicketsFragment;
		//加载预约窗体
		getFragmentManager().beginTransaction()
				.add(R.id.activity_booktickets_container, bookTicketsFragment)
				.commit();

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.actionbar_left_arrow_back_imageview:
			if (currentFragment instanceof BookActivityTicketsResultFragment) { //判断预约结果展示窗体
				getFragmentManager().beginTransaction()
						.remove(currentFragment)
						.show(bookShowTicketsResultFragment).commit();
				currentFragment = bookShowTicketsResultFragment;
			} else {
				finish();	//关闭此Activity
			}
		}
	}

	@Override
	//复写虚拟键的点击事件
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		super.onKeyDown(keyCode, event);
		// Only the down event of the back key acts here; every key event still goes through super
		// first.
		if (event.getAction() == KeyEvent.ACTION_DOWN
				&& keyCode == KeyEvent.KEYCODE_BACK) {
			if (currentFragment instanceof BookActivityTicketsResultFragment) {
				getFragmentManager().beginTransaction()
						.remove(currentFragment)
						.show(bookShowTicketsResultFragment).commit();
				currentFragment = bookShowTicketsResultFragment;
			} else {
				finish();
			}
		}
		return false;
	}
}
