/*
 * Main screen built on a sliding menu. content_frame holds the current content fragment, tracked
 * in mContent, while menu_frame holds Fragment_Menu. switchContent and backToFragment swap the
 * content fragment and keep mContent in step with what is shown. onKeyDown reads mContent to
 * decide whether Back leaves the app or returns to the home fragment. A restored instance reuses
 * the fragment saved under the key mContent; otherwise a new HomePageFragment becomes the content.
 */
package com.dorrotec.suzhou.view;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.widget.Toast;

import com.dorrotec.suzhou.HomePageFragment;
import com.dorrotec.suzhou.R;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

public class CopyOfActivity_Main extends SlidingFragmentActivity {

    private Fragment mContent = null;

    /**
     * Set only when no saved content fragment is restored; after a restore it stays null, and
     * backToFragment called with it returns without a change.
     */
    public HomePageFragment homePageFragment = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            mContent = this.getSupportFragmentManager().getFragment(savedInstanceState, "mContent");
        }
        if (mContent == null) {
            homePageFragment = new HomePageFragment();
            mContent = homePageFragment;
        }

        // set the Above View
        setContentView(R.layout.fragment_empty_content);
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, mContent).commit();
        // set the Behind View
        setBehindContentView(R.layout.view_menu_frame);
        getSupportFragmentManager().beginTransaction().replace(R.id.menu_frame, new Fragment_Menu()).commit();

        // customize the SlidingMenu
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        // The menu shadow and the gap left beside the open menu are both 30% of the screen width,
        // e.g. 1080 px gives 324 px; margin touch mode opens the menu only by dragging from the
        // screen edge.
        float screenWidth = dm.widthPixels;
        SlidingMenu sm = getSlidingMenu();
        sm.setShadowWidth((int) (screenWidth * 0.3));
        sm.setBehindOffset((int) (screenWidth * 0.3));
        sm.setFadeDegree(0.35f);
        sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);

        // 获取设备ID
        TelephonyManager tm = (TelephonyManager) this.getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
        Log.i("zx", "设备ID=" + tm.getDeviceId());
    }

    /**
     * 切换界面，用菜单切换
     * 
     * @param targetFragment
     * @param mFrontFragment
     */
    public void switchContent(Fragment targetFragment, Fragment mFrontFragment) {
        // A target equal to the current content changes nothing but still closes the menu;
        // otherwise mFrontFragment is removed in the same transaction that puts the target into
        // the content frame.
        if (mContent != targetFragment) {
            mContent = targetFragment;
            Log.i("zx", "mContent=" + mContent.toString());
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.remove(mFrontFragment).replace(R.id.content_frame, mContent);
            transaction.commit();
        }
        getSlidingMenu().showContent();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (mContent instanceof HomePageFragment) {
                // exitTime starts at 0, so the first Back always shows the hint. Example: presses
                // 1500 ms apart exit the app, while presses 2500 ms apart show the hint again.
                if ((System.currentTimeMillis() - exitTime) > 2000) // 条件成立说明两次点击间隔时间大于2s
                {
                    Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
                    exitTime = System.currentTimeMillis(); // 设置第一次点击后退键的时间
                } else {

                    finish(); // 杀死Activity
                    android.os.Process.killProcess(android.os.Process.myPid()); // 结束进程

                }

            } else {
                // On any other content, Back returns to the home fragment instead of leaving.
                backToFragment(homePageFragment);
            }
        }
        if (keyCode == KeyEvent.KEYCODE_MENU && event.getAction() == KeyEvent.ACTION_DOWN) {
            toggle();
            return false;
        }
        // false is returned for every key, including the Back and Menu presses handled above.
        return false;
    }

    private long exitTime = 0;

    public void backToFragment(Fragment tragetFragment) {
        // A target that is already the content, or a null target, leaves everything as it is.
        if (mContent == tragetFragment) {
            return;
        }
        if (tragetFragment != null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
            // When the manager finds no fragment under the target's id, the target is placed into
            // the content frame with replace; otherwise the current content is removed and the
            // target is shown.
            if (fragmentManager.findFragmentById(tragetFragment.getId()) == null) {
                ft.replace(R.id.content_frame, tragetFragment).commit();
            } else {
                ft.remove(mContent).show(tragetFragment).commit();

            }
            // Updated after the commit so later Back presses and switchContent compare against the
            // fragment now shown.
            mContent = tragetFragment;
        }
    }

    public Fragment getmContent() {
        return mContent;
    }
}
