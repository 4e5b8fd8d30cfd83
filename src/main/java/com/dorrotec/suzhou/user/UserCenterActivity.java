/*
 * Hosts the user-center fragments in one container and tracks which one is visible. onCreate
 * always adds a fresh UserCenterFragment, then switches to a LoginFragment when the global userID
 * is null or empty. Fragments navigate by calling switchFragment and writing the public fragment
 * fields and title. backToFragment and switchFragment both hide the current fragment and show or
 * add the target, differing only in how they commit. The back arrow and the system back key map
 * the current fragment's type to a parent fragment and title, or finish the activity.
 */
package com.dorrotec.suzhou.user;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.dorrotec.common.Tools_Information;
import com.dorrotec.suzhou.R;

public class UserCenterActivity extends Activity implements OnClickListener {

	/**
	 * The visible fragment; both switch methods hide it and then replace it, so it must change
	 * only through them.
	 */
	private Fragment cunrrentFragment;
	/**
	 * Written by hosted fragments; museumOrderRecordFragment is never assigned in this class, and
	 * while it is null backToFragment leaves the screen unchanged.
	 */
	public Fragment loginFragment,
			museumOrderRecordFragment, usercenterFragment;

	/**
	 * Looked up once in onCreate; hosted fragments write their own titles through it.
	 */
	public TextView title = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Fragments are created below on every start; restored ones would be added a second time.
		super.onCreate(null);

		setContentView(R.layout.activity_usercenter);

		findViewById(R.id.activity_usercenter_actionbar)
				.findViewById(R.id.actionbar_left_arrow_back_imageview)
				.setOnClickListener(this);

		title = (TextView) findViewById(R.id.activity_usercenter_actionbar)
				.findViewById(R.id.actionbar_left_arrow_title_textview);
		
		//设置容器fragment
		cunrrentFragment = new UserCenterFragment();

		
		usercenterFragment = cunrrentFragment;
		
		// The add is committed here, and a following switchFragment hides this fragment.
		getFragmentManager()
		 .beginTransaction()
		 .add(R.id.activity_usercenter_container, cunrrentFragment).commit();

		
		
		if (Tools_Information.userID == null
				|| Tools_Information.userID.equals("")) {
			Fragment fragment = new LoginFragment();

			switchFragment(fragment);
			// Kept so leaving the sign-up fragment can return to this same login instance.
			loginFragment = fragment;
		} 
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.actionbar_left_arrow_back_imageview:
			
			// Each fragment type maps to a parent and title; for example SignUpByPostFragment_
			// goes back to loginFragment.
			if (cunrrentFragment instanceof LoginFragment || cunrrentFragment instanceof MyInfoFragment
					|| cunrrentFragment instanceof OrderRecordListFragment 
					|| cunrrentFragment instanceof OrderRecordListFragment
					|| cunrrentFragment instanceof PushHistoryFragment
					|| cunrrentFragment instanceof ModifyPasswordFragment) {
				
				backToFragment(usercenterFragment);
				title.setText("我的苏博");
				
			} else  if (cunrrentFragment instanceof SignUpByPostFragment_) {
				
				backToFragment(loginFragment);
				title.setText("请登录");
				
			} else if(cunrrentFragment instanceof BookMuseumTicketsResultFragment){
				
				backToFragment(museumOrderRecordFragment);
				title.setText("我的博物馆预约记录");
				
			} else if(cunrrentFragment instanceof BookActivityTicketsResultFragment){
				
				backToFragment(museumOrderRecordFragment);
				title.setText("我的活动预约记录");
				
			} else {
				// Any other type, including the user center fragment itself, closes the activity.
				finish();
			}
			
			break;

		default:
			break;
		}
	}

	/**
	 * 用于跳转回前一个Fragment,前一个fragment未被回收
	 * 
	 * @param tragetFragment
	 */
	public void backToFragment(Fragment tragetFragment) {

		// Returns early when the target is already current or null, so no empty transaction is
		// committed.
		if (cunrrentFragment == tragetFragment || tragetFragment == null) {
			// 目标fragment为当前的fragment或为空时，不需要切换
			return;
		}

		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction ft = fragmentManager.beginTransaction();

		// A fragment not yet added has id 0 and is found by nothing, so it is added; one already
		// added reports its container id and is shown again.
		if (fragmentManager.findFragmentById(tragetFragment.getId()) == null) {
			ft.hide(cunrrentFragment)
					.add(R.id.activity_usercenter_container, tragetFragment)
					.commit();
		} else {
			ft.hide(cunrrentFragment).show(tragetFragment).commit();
		}

		// Updated after the commit call so the next switch hides this target.
		cunrrentFragment = tragetFragment;
	}

	/**
	 * commitAllowingStateLoss does not throw when the activity has already saved its state, as can
	 * happen when this is called from a network reply.
	 */
	public void switchFragment(Fragment tragetFragment) {

		if (cunrrentFragment == tragetFragment || tragetFragment == null) {
			// 目标fragment为当前的fragment或为空时，不需要切换
			return;
		}

		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction ft = fragmentManager.beginTransaction();

		if (fragmentManager.findFragmentById(tragetFragment.getId()) == null) {
			ft.hide(cunrrentFragment)
					.add(R.id.activity_usercenter_container, tragetFragment)
					.commitAllowingStateLoss();
		} else {
			ft.hide(cunrrentFragment).show(tragetFragment).commitAllowingStateLoss();
		}

		cunrrentFragment = tragetFragment;
	}
	
	@Override
	public void onBackPressed() {
		
		
		// Mirrors the back-arrow mapping; super is never called, so the system back key closes the
		// activity only through the final branch.
		if (cunrrentFragment instanceof LoginFragment || cunrrentFragment instanceof MyInfoFragment
				|| cunrrentFragment instanceof OrderRecordListFragment 
				|| cunrrentFragment instanceof PushHistoryFragment
				|| cunrrentFragment instanceof ModifyPasswordFragment) {
			
			backToFragment(usercenterFragment);
			title.setText("我的苏博");
			
		} else  if (cunrrentFragment instanceof SignUpByPostFragment_) {
			
			backToFragment(loginFragment);
			title.setText("请登录");
			
		} else if(cunrrentFragment instanceof BookMuseumTicketsResultFragment){
			
			backToFragment(museumOrderRecordFragment);
			title.setText("我的博物馆预约记录");
			
		} else if(cunrrentFragment instanceof BookActivityTicketsResultFragment){
			
			backToFragment(museumOrderRecordFragment);
			title.setText("我的活动预约记录");
			
		} else {
			finish();
		}
		
	}
}
