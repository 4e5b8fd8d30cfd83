/*
 * Main screen built on a sliding-menu fragment activity: one content fragment fills content_frame
 * in front and a Fragment_Menu fills menu_frame behind it. mContent tracks the fragment in front;
 * switchContent and backToFragment swap the fragment and update that field, and
 * onSaveInstanceState stores it so onCreate can restore it. onKeyDown uses mContent's type to
 * decide what Back does: warn before quitting on the home page, return to museum detail from
 * ticket booking, close an open menu, or otherwise go back home. The Menu key toggles the sliding
 * menu.
 */
package com.dorrotec.suzhou.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.widget.Toast;

import com.dorrotec.common.DownLoadService;
import com.dorrotec.suzhou.HomePageFragment;
import com.dorrotec.suzhou.R;
import com.dorrotec.suzhou.exhibit.ExhibitListFragment;
import com.dorrotec.suzhou.museum.BookMuseumTicketsFragment;
import com.dorrotec.suzhou.museum.MuseumDetailFragment;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

public class Activity_Main extends SlidingFragmentActivity  {

	/**
	 * Public fields, so fragments or other code can read or replace them directly.
	 */
	public Fragment mContent = null;
	public HomePageFragment homePageFragment = null;
	/**
	 * Kept so Back from ticket booking can make it current again; cleared when Back returns to the
	 * home page.
	 */
	public MuseumDetailFragment museumDetailFragment = null;
	/**
	 * Time of the last Back press on the home page; starting at 0 makes the first press always
	 * show the quit hint, since the elapsed time far exceeds 2000 ms.
	 */
	private long exitTime = 0;
	/***侧边栏***/
	private SlidingMenu sm;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			mContent = getSupportFragmentManager().getFragment(savedInstanceState, "mContent");
			// A restored exhibit list is swapped for a fresh instance instead of the one the
			// fragment manager returned.
			if (mContent instanceof ExhibitListFragment) {
				mContent = new ExhibitListFragment();
			}
		}
		if (mContent == null){
			homePageFragment = new HomePageFragment();
			mContent = homePageFragment;
		}
		// set the Above View
		setContentView(R.layout.fragment_empty_content);
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.content_frame, mContent).commit();

		// set the Behind View
		setBehindContentView(R.layout.view_menu_frame);
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.menu_frame, new Fragment_Menu()).commit();

		// get screen width
		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		// Example: on a screen 1080 px wide, both the shadow width and the behind offset below are
		// (int)(1080 * 0.3) = 324 px.
		float width = metrics.widthPixels;

		sm = getSlidingMenu();
		// how much shadow to draw(shadow width)
		sm.setShadowWidth((int) (width * 0.3));
		// how much of the content stays visible while the menu is open
		sm.setBehindOffset((int) (width * 0.3));
		// fade the content view(在菜单侧栏显示的时候设置菜单侧栏背景的透明度)
		sm.setFadeDegree(0.35f);
		// 设置touch模式
		sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN); // 边缘滑动
	}

	public void switchContent(Fragment fragment,Fragment current) {
		// Reference comparison: asking for the fragment already in front skips the transaction,
		// but the menu is still closed below.
		if (mContent != fragment) {
			mContent = fragment;
			Log.i("zx", "mContent=" + mContent.toString());
			FragmentTransaction fm = getSupportFragmentManager().beginTransaction();
			fm.remove(current).replace(R.id.content_frame, mContent);
			fm.commit();
		}
		getSlidingMenu().showContent();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// 当前Fragment是主页的Fragment
			if (mContent instanceof HomePageFragment) {
				// A second Back within 2000 ms of the hint exits; presses at t and t+1500 ms quit,
				// while t and t+2500 ms show the hint again.
				if (System.currentTimeMillis() - exitTime > 2000) {
					Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
					exitTime = System.currentTimeMillis();
				} else {// 退出应用
					// Exit finishes the activity, stops DownLoadService, then kills the process.
					finish();
					Intent intent = new Intent(this, DownLoadService.class);
					stopService(intent);
					android.os.Process.killProcess(android.os.Process.myPid());
				}
			} else if (mContent instanceof BookMuseumTicketsFragment && ((BookMuseumTicketsFragment) mContent).fromMuseumDetail) {
				getSupportFragmentManager().popBackStack();
				if (museumDetailFragment!= null) {
					mContent = museumDetailFragment;// 回到场馆详情Fragment
				}
			} else if(sm.isMenuShowing()){
				toggle();
			} else {
				// Any other screen goes home, reusing the existing home fragment when there is
				// one.
				if(homePageFragment == null){
					homePageFragment = new HomePageFragment();
				}
				backToFragment(homePageFragment);
				museumDetailFragment = null;
			}
		}
		if (keyCode == KeyEvent.KEYCODE_MENU&& event.getAction() == KeyEvent.ACTION_DOWN) {
			toggle();
		}
		return false;
	}

	/**
	 * 通过判断当前的Fragment,显示目标Fragment
	 */
	public void backToFragment(Fragment tragetFragment) {
		// Nothing happens for a null target or for the fragment already in front.
		if (mContent != tragetFragment && tragetFragment != null) {
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
			// A target the manager cannot find by its id is added with replace; a known one is
			// shown after the current fragment is removed.
			if(fm.findFragmentById(tragetFragment.getId()) == null){
				ft.replace(R.id.content_frame, tragetFragment).commit();
			}else{
				ft.remove(mContent).show(tragetFragment).commit();
			}
			mContent = tragetFragment;
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Read back under the same "mContent" key in onCreate.
		getSupportFragmentManager().putFragment(outState, "mContent",
				mContent);
	}

	/**
	 * @return the mContent
	 */
	public Fragment getmContent() {
		return mContent;
	}
	
	
}
