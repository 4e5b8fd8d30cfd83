/*
 * Runs the app's main screen: one container whose content is swapped among the two home lists, the
 * bottom-tab fragments and the menu fragments by hide/show transactions. Every switch starts from
 * cunrrentFragment. It hides that fragment, adds or shows the target, then points the
 * application's HttpRequest response listener at the new fragment so replies reach whatever is on
 * screen. Fragments other than the user center are cached behind SoftReferences and rebuilt when a
 * reference comes back empty. onCreate must run setGestureListener and setBottomMenuClickListener
 * before any switch, because the switches use the views they look up.
 */
package com.dorrotec.suzhou;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrotec.suzhou.activity.AllActivityFragment;
import com.dorrotec.suzhou.collection.CollectionFragment;
import com.dorrotec.suzhou.common.BaseActivity;
import com.dorrotec.suzhou.common.CallbackFragment;
import com.dorrotec.suzhou.common.GestureListener;
import com.dorrotec.suzhou.common.HttpRequest;
import com.dorrotec.suzhou.common.StaticFieldsAndMethods;
import com.dorrotec.suzhou.common.SuZhouMuseumApplication;
import com.dorrotec.suzhou.exhibition.ExhibitionFragment;
import com.dorrotec.suzhou.homepage.ActivityListFragment;
import com.dorrotec.suzhou.homepage.TempShowListFragment;
import com.dorrotec.suzhou.indoorlocation.IndoorLocationFragment;
import com.dorrotec.suzhou.indoorlocation.SearchBeaconsService;
import com.dorrotec.suzhou.museum.MuseumFragment;
import com.dorrotec.suzhou.usercenter.UserCenterFragment;

import java.lang.ref.SoftReference;
import java.util.ArrayList;

/**
 * Acts as the touch and click listener for its own views, as the fragments' interaction listener
 * that opens the menu, and as the menu's click listener.
 */
public class MainActivity extends BaseActivity implements View.OnTouchListener, View.OnClickListener, CallbackFragment.OnFragmentInteractionListener, Menu.MenuClickListener {
    /**
     * Edge image whose touches feed the gesture detector; flipCardRight slides it in near the
     * right edge and flipCardLeft parks it just off screen.
     */
    private ImageView sideToLeft = null;//手势滑动相关
    /**
     * Counterpart edge image; flipCardLeft slides it in from the left edge, and flipCardRight
     * pushes it 32dp past that edge.
     */
    private ImageView sideToRight = null;//手势滑动相关

    /**
     * Never null once onCreate's first-launch branch has run; every switch passes it to hide(), so
     * it must always be the fragment actually on screen.
     */
    private Fragment cunrrentFragment = null;//当前显示的fragment
    /**
     * Receives raw events from onTouch; it is built around gestureListener, so both are set
     * together in setGestureListener.
     */
    private GestureDetector gd = null;
    private GestureListener gestureListener = null;

    /**
     * Filled in tab order choice, indoor location, museum, mine, so a list position equals the
     * matching bottomIndex value.
     */
    private ArrayList<TextView> bottomMenuTexts = new ArrayList<>();//底部菜单文字
    /**
     * Each cached fragment is reused while get() still returns it; once get() returns null, a new
     * instance is created and a new reference stored.
     */
    private SoftReference<TempShowListFragment> tempShowListFragmentSoftReference = null;
    private SoftReference<ActivityListFragment> activityListFragmentSoftReference = null;
    private SoftReference<MuseumFragment> museumSoftReference = null;
    private SoftReference<CollectionFragment> collectionFragmentSoftReference = null;
    private SoftReference<ExhibitionFragment> exhibitionFragmentSoftReference = null;
    private SoftReference<AllActivityFragment> allActivityFragmentSoftReference = null;
    private SoftReference<IndoorLocationFragment> indoorLocationFragmentSoftReference = null;

    /**
     * True after flipCardRight shows the second home list; switchToHomepage then uses
     * animationState 2 instead of the fade animation and clears it.
     */
    private boolean needRotateBack = false;

    /**
     * Selected tab: 0 home, 1 indoor location, 2 museum, 3 mine, and -1 for screens opened from
     * the menu. A tab only switches when its index differs from this value.
     */
    private int bottomIndex = 0;
    private LinearLayout bottomButtonContainer;
    private ImageView choice, indoorLocation, museum, mine;

    /**
     * Created on the first showMenu call and reused after that.
     */
    private Menu menu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Only a fresh start builds the screen; with saved state the else branch restarts the app
        // instead of restoring fragments.
        if (savedInstanceState == null) {
            SharedPreferences sharedPreferences = getSharedPreferences("suzhou", Context.MODE_PRIVATE);
            // A missing preference counts as enabled, so Bluetooth setup runs unless the flag was
            // stored as false.
            if (sharedPreferences.getBoolean("bluetoothPushState", true))
                initBluetooth();
            // The activity list is the first screen and is cached at once, so later returns to the
            // home tab reuse this instance.
            ActivityListFragment temp = ActivityListFragment.newInstance("", "");
            cunrrentFragment = temp;
            activityListFragmentSoftReference = new SoftReference<>(temp);
            // Added rather than replaced, because later switches only hide and show fragments
            // inside this same container.
            getSupportFragmentManager().beginTransaction().add(R.id.main_fragment_container, cunrrentFragment).commit();
            ((SuZhouMuseumApplication) getApplication()).getHttpRequeset().setResponseListener(temp);
            // Must run before any flip or tab switch, since those use the edge images and tab
            // views looked up here.
            setGestureListener();
            setBottomMenuClickListener();
        } else {
            // Relaunches the app's own launch intent with FLAG_ACTIVITY_CLEAR_TOP and finishes
            // this instance, so a recreated activity never continues with unset views and no
            // current fragment.
            Intent i = getBaseContext().getPackageManager()
                    .getLaunchIntentForPackage(getBaseContext().getPackageName());
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The response listener is app-wide, so each resume points it back at the visible
        // fragment; a current fragment that is not a CallbackFragment leaves it as it is.
        if (cunrrentFragment instanceof CallbackFragment)
            ((SuZhouMuseumApplication) getApplication()).getHttpRequeset().setResponseListener((CallbackFragment) cunrrentFragment);
    }

    /**
     * 初始化蓝牙相关
     */
    public void initBluetooth() {
        // Without the BLE feature nothing happens. With an enabled adapter the beacon service
        // starts at once; otherwise the system enable dialog opens and onActivityResult completes
        // the step.
        if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            if (BluetoothAdapter.getDefaultAdapter() != null && BluetoothAdapter.getDefaultAdapter().isEnabled()) {
                Intent intent = new Intent(this, SearchBeaconsService.class);
                startService(intent);
            } else {
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                // Request code 1234 is the value onActivityResult checks for.
                startActivityForResult(enableBtIntent, 1234);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1234) {
            // RESULT_OK means the user enabled Bluetooth, so the same service start as in
            // initBluetooth runs now.
            if (resultCode == Activity.RESULT_OK) {
                Intent intent = new Intent(this, SearchBeaconsService.class);
                startService(intent);
            } else {
                // Declining only shows a long warning toast; the beacon service is not started.
                Toast.makeText(this, "设备蓝牙未打开,导览功能将无法使用", Toast.LENGTH_LONG).show();
            }
        }
        // Called last for every request code, so codes other than 1234 still reach the base class.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 设置手势
     */
    private void setGestureListener() {
        sideToLeft = (ImageView) findViewById(R.id.main_side_to_left);
        // Clickable views claim the down event, so the rest of each gesture keeps arriving at
        // onTouch even though it returns false.
        sideToLeft.setClickable(true);
        sideToLeft.setFocusable(true);
        sideToLeft.setOnTouchListener(this);
        sideToRight = (ImageView) findViewById(R.id.main_side_to_right);
        sideToRight.setClickable(true);
        sideToRight.setFocusable(true);
        sideToRight.setOnTouchListener(this);

        // Created after the views exist; gd forwards each event it is given to this listener.
        gestureListener = new GestureListener(this);
        gd = new GestureDetector(this, gestureListener);
    }

    /**
     * 将卡片翻转到右边
     */
    public void flipCardRight() {
        // Only the activity-list home screen flips; from any other fragment, just the edge-image
        // animation below runs.
        if (cunrrentFragment instanceof ActivityListFragment) {
            needRotateBack = true;

            TempShowListFragment tempShowListFragment;
            // Reuses the cached second list while it is still alive, otherwise creates and caches
            // a new one.
            if (tempShowListFragmentSoftReference != null && tempShowListFragmentSoftReference.get() != null)
                tempShowListFragment = tempShowListFragmentSoftReference.get();
            else {
                tempShowListFragment = TempShowListFragment.newInstance("", "");
                tempShowListFragmentSoftReference = new SoftReference<>(tempShowListFragment);
            }
            ((ActivityListFragment) cunrrentFragment).animationState = 0;
            tempShowListFragment.animationState = 1;
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            if (!tempShowListFragment.isAdded()) { // 先判断是否被add过
                transaction.hide(cunrrentFragment).add(R.id.main_fragment_container, tempShowListFragment).commit(); // 隐藏当前的fragment，add下一个到Activity中
            } else {
                transaction.hide(cunrrentFragment).show(tempShowListFragment).commit(); // 隐藏当前的fragment，显示下一个
            }
            // Must follow the transaction, because the next switch hides whatever this field
            // holds.
            cunrrentFragment = tempShowListFragment;
            ((SuZhouMuseumApplication) getApplication()).getHttpRequeset().setResponseListener(tempShowListFragment);
        }
        // Moves the other edge image 32dp past the left edge at once. The animation then slides
        // sideToLeft from SCREEN_WIDTH to SCREEN_WIDTH minus 32dp. With width 1080 and density 3
        // it runs from 1080 to 984 over 500 ms, after a 600 ms delay.
        sideToRight.setX(-(float) 32 * StaticFieldsAndMethods.SCREEN_DENSITY);
        PropertyValuesHolder xPV = PropertyValuesHolder.ofFloat("X", StaticFieldsAndMethods.SCREEN_WIDTH, StaticFieldsAndMethods.SCREEN_WIDTH - (float) 32 * StaticFieldsAndMethods.SCREEN_DENSITY);
        final ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(sideToLeft, xPV).setDuration(500);
        objectAnimator.setStartDelay(600);
        objectAnimator.start();
        // The listener only makes the image visible when the animation starts; the other callbacks
        // do nothing.
        objectAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                sideToLeft.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animator) {

            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
    }

    /**
     * 将卡片翻转到左边
     */
    public void flipCardLeft() {
        // Mirror of flipCardRight: it only leaves the second home list, and it clears
        // needRotateBack because the activity list is current again.
        if (cunrrentFragment instanceof TempShowListFragment) {
            needRotateBack = false;
            ActivityListFragment activityListFragment;
            if (activityListFragmentSoftReference != null && activityListFragmentSoftReference.get() != null)
                activityListFragment = activityListFragmentSoftReference.get();
            else {
                activityListFragment = ActivityListFragment.newInstance("", "");
                activityListFragmentSoftReference = new SoftReference<>(activityListFragment);
            }
            ((TempShowListFragment) cunrrentFragment).animationState = 0;
            activityListFragment.animationState = 1;
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            if (!activityListFragment.isAdded()) { // 先判断是否被add过
                transaction.hide(cunrrentFragment).add(R.id.main_fragment_container, activityListFragment).commit(); // 隐藏当前的fragment，add下一个到Activity中
            } else {
                transaction.hide(cunrrentFragment).show(activityListFragment).commit(); // 隐藏当前的fragment，显示下一个
            }
            cunrrentFragment = activityListFragment;
            ((SuZhouMuseumApplication) getApplication()).getHttpRequeset().setResponseListener(activityListFragment);
        }
        // Parks sideToLeft at SCREEN_WIDTH, just off the right edge, and slides sideToRight from
        // minus 32dp to 0; with density 3 that is from -96 to 0.
        sideToLeft.setX(StaticFieldsAndMethods.SCREEN_WIDTH);
        PropertyValuesHolder xPV = PropertyValuesHolder.ofFloat("X", -(float) 32 * StaticFieldsAndMethods.SCREEN_DENSITY, 0);
        final ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(sideToRight, xPV).setDuration(500);
        objectAnimator.setStartDelay(600);
        objectAnimator.start();
        objectAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                sideToRight.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animator) {

            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
    }

    /**
     * Tab image and text views are looked up once here; the click listener sits on each tab's
     * container view.
     */
    private void setBottomMenuClickListener() {
        bottomButtonContainer = (LinearLayout) findViewById(R.id.bottom_button_container);
        choice = (ImageView) findViewById(R.id.main_choice_imageview);
        indoorLocation = (ImageView) findViewById(R.id.main_indoorlocation_imageview);
        museum = (ImageView) findViewById(R.id.main_museum_imageview);
        mine = (ImageView) findViewById(R.id.main_mine_imageview);

        findViewById(R.id.main_choice).setOnClickListener(this);
        findViewById(R.id.main_indoorlocation).setOnClickListener(this);
        findViewById(R.id.main_museum).setOnClickListener(this);
        findViewById(R.id.main_mine).setOnClickListener(this);
        // Added in index order 0 to 3, which setBottomMenuTextColor relies on.
        bottomMenuTexts.add((TextView) findViewById(R.id.main_choice_textview));
        bottomMenuTexts.add((TextView) findViewById(R.id.main_indoorlocation_textview));
        bottomMenuTexts.add((TextView) findViewById(R.id.main_museum_textview));
        bottomMenuTexts.add((TextView) findViewById(R.id.main_mine_textview));
    }

    /**
     * Colors only the entry whose position equals index; an index of -1, or of 4 and up, leaves
     * every text unselected.
     */
    private void setBottomMenuTextColor(int index) {
        for (int i = 0; i < bottomMenuTexts.size(); i++) {
            if (i == index)
                bottomMenuTexts.get(i).setTextColor(getResources().getColor(R.color.mainTextSelectedColor));
            else
                bottomMenuTexts.get(i).setTextColor(getResources().getColor(R.color.mainTextUnselectedColor));
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Records which edge image was touched before the detector sees the event; returning false
        // leaves the view's own touch handling in place.
        gestureListener.viewID = view.getId();
        gd.onTouchEvent(motionEvent);
        return false;
    }

    @Override
    public void onClick(View view) {
        // Tab presses that match bottomIndex do nothing. Each branch sets the index, the text
        // color and all four icons before switching, so exactly one icon shows as selected.
        switch (view.getId()) {
            case R.id.main_choice:
                switchToHomepage();
                break;
            case R.id.main_indoorlocation:
                if (bottomIndex != 1) {
                    bottomIndex = 1;
                    setBottomMenuTextColor(1);
                    choice.setImageResource(R.drawable.main_choice_unselected);
                    indoorLocation.setImageResource(R.drawable.main_indoorlocation_selected);
                    museum.setImageResource(R.drawable.main_museum_unselected);
                    mine.setImageResource(R.drawable.main_mine_unselected);
                    // Indoor location and museum fragments are cached; the user center is not.
                    IndoorLocationFragment indoorLocationFragment;
                    if (indoorLocationFragmentSoftReference != null && indoorLocationFragmentSoftReference.get() != null) {
                        indoorLocationFragment = indoorLocationFragmentSoftReference.get();
                    } else {
                        indoorLocationFragment = new IndoorLocationFragment();
                        indoorLocationFragmentSoftReference = new SoftReference<>(indoorLocationFragment);
                    }
                    switchContent(indoorLocationFragment);
                }
                break;
            case R.id.main_museum:
                if (bottomIndex != 2) {
                    bottomIndex = 2;
                    setBottomMenuTextColor(2);
                    choice.setImageResource(R.drawable.main_choice_unselected);
                    indoorLocation.setImageResource(R.drawable.main_indoorlocation_unselected);
                    museum.setImageResource(R.drawable.main_museum_selected);
                    mine.setImageResource(R.drawable.main_mine_unselected);
                    MuseumFragment museumFragment;
                    if (museumSoftReference != null && museumSoftReference.get() != null) {
                        museumFragment = museumSoftReference.get();
                    } else {
                        museumFragment = new MuseumFragment();
                        museumSoftReference = new SoftReference<>(museumFragment);
                    }
                    switchContent(museumFragment);
                }
                break;
            case R.id.main_mine:
                if (bottomIndex != 3) {
                    bottomIndex = 3;
                    setBottomMenuTextColor(3);
                    choice.setImageResource(R.drawable.main_choice_unselected);
                    indoorLocation.setImageResource(R.drawable.main_indoorlocation_unselected);
                    museum.setImageResource(R.drawable.main_museum_unselected);
                    mine.setImageResource(R.drawable.main_mine_selected);
                    // A new user center fragment is built on each visit, so it is always added
                    // rather than shown again.
                    switchContent(new UserCenterFragment());
                }
                break;
        }
    }

    /**
     * Returns to the activity list from any other tab or menu screen; when bottomIndex is already
     * 0, nothing happens.
     */
    private void switchToHomepage() {
        if (bottomIndex != 0) {
            bottomIndex = 0;
            setBottomMenuTextColor(0);
            choice.setImageResource(R.drawable.main_choice_selected);
            indoorLocation.setImageResource(R.drawable.main_indoorlocation_unselected);
            museum.setImageResource(R.drawable.main_museum_unselected);
            mine.setImageResource(R.drawable.main_mine_unselected);
            // Resets the left-hand edge image to x 0 and shows it, because leaving the home lists
            // hid it.
            sideToRight.setX(0);
            sideToRight.setVisibility(View.VISIBLE);
            ActivityListFragment activityListFragment;
            if (activityListFragmentSoftReference != null && activityListFragmentSoftReference.get() != null)
                activityListFragment = activityListFragmentSoftReference.get();
            else {
                activityListFragment = ActivityListFragment.newInstance("", "");
                activityListFragmentSoftReference = new SoftReference<>(activityListFragment);
            }
            FragmentTransaction transaction;
            // After a flip to the second list, the return uses the fragment's animationState 2 and
            // no custom animation; otherwise it fades like the other switches.
            if (needRotateBack) {
                transaction = getSupportFragmentManager().beginTransaction();
                activityListFragment.animationState = 2;
                needRotateBack = false;
                Log.i("zx", "需要回旋");
            } else
                transaction = getSupportFragmentManager().beginTransaction().setCustomAnimations(
                        R.anim.fade_in,
                        R.anim.fade_out);
            if (!activityListFragment.isAdded()) { // 先判断是否被add过
                transaction.hide(cunrrentFragment).add(R.id.main_fragment_container, activityListFragment).commit(); // 隐藏当前的fragment，add下一个到Activity中
            } else {
                transaction.hide(cunrrentFragment).show(activityListFragment).commit(); // 隐藏当前的fragment，显示下一个
            }
            // The response listener then follows the fragment now on screen.
            cunrrentFragment = activityListFragment;
            ((SuZhouMuseumApplication) getApplication()).getHttpRequeset().setResponseListener(activityListFragment);
        }
    }

    /**
     * 切换fragment
     *
     * @param to fragment
     */
    private void switchContent(Fragment to) {
        // Switching to the current fragment does nothing. Otherwise the old fragment is hidden,
        // not removed, so its state survives the switch.
        if (cunrrentFragment != to) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction().setCustomAnimations(
                    R.anim.fade_in,
                    R.anim.fade_out);
            if (!to.isAdded()) { // 先判断是否被add过
                transaction.hide(cunrrentFragment).add(R.id.main_fragment_container, to).commit(); // 隐藏当前的fragment，add下一个到Activity中
            } else {
                transaction.hide(cunrrentFragment).show(to).commit(); // 隐藏当前的fragment，显示下一个
            }
            // Hides both edge images when leaving the second home list, or when leaving the
            // activity list for anything that is not a home list. For example, activity list to
            // MuseumFragment hides them, while activity list to TempShowListFragment keeps them.
            if (cunrrentFragment instanceof TempShowListFragment || (cunrrentFragment instanceof ActivityListFragment && (!(to instanceof TempShowListFragment) && !(to instanceof ActivityListFragment)))) {
                sideToLeft.setVisibility(View.GONE);
                sideToRight.setVisibility(View.GONE);
            }

            //设置新的回调
            if (to instanceof HttpRequest.ResponseListener)
                ((SuZhouMuseumApplication) getApplication()).getHttpRequeset().setResponseListener((HttpRequest.ResponseListener) to);
            else
                ((SuZhouMuseumApplication) getApplication()).getHttpRequeset().setResponseListener(null);
            // Set last, after the hide above has used the old value.
            cunrrentFragment = to;
        }
    }

    //回调
    @Override
    public void onFragmentInteraction(CallbackFragment fragment, Uri uri) {
        // Every fragment interaction opens the menu; the fragment and uri arguments are not read.
        showMenu();
    }

    @Override
    public void menuClick(int id) {
        // Each item dismisses the menu. Home restores the bottom bar; the others hide it and set
        // bottomIndex to -1, so switchToHomepage and every tab count as a change afterwards.
        switch (id) {
            case R.id.menu_homepage:
                switchToHomepage();
                bottomButtonContainer.setVisibility(View.VISIBLE);
                menu.dismiss();
                break;
            case R.id.menu_collection:
                bottomIndex = -1;
                bottomButtonContainer.setVisibility(View.GONE);
                menu.dismiss();
                CollectionFragment collectionFragment;
                if (collectionFragmentSoftReference != null && collectionFragmentSoftReference.get() != null) {
                    collectionFragment = collectionFragmentSoftReference.get();
                } else {
                    collectionFragment = CollectionFragment.newInstance("", "");
                    collectionFragmentSoftReference = new SoftReference<>(collectionFragment);
                }
                switchContent(collectionFragment);
                break;
            case R.id.menu_exhibtion:
                bottomIndex = -1;
                bottomButtonContainer.setVisibility(View.GONE);
                menu.dismiss();
                ExhibitionFragment exhibitionFragment;
                if (exhibitionFragmentSoftReference != null && exhibitionFragmentSoftReference.get() != null) {
                    exhibitionFragment = exhibitionFragmentSoftReference.get();
                } else {
                    exhibitionFragment = new ExhibitionFragment();
                    exhibitionFragmentSoftReference = new SoftReference<>(exhibitionFragment);
                }
                switchContent(exhibitionFragment);
                break;
            case R.id.menu_activity:
                bottomIndex = -1;
                bottomButtonContainer.setVisibility(View.GONE);
                menu.dismiss();
                AllActivityFragment allActivityFragment;
                if (allActivityFragmentSoftReference != null && allActivityFragmentSoftReference.get() != null) {
                    allActivityFragment = allActivityFragmentSoftReference.get();
                } else {
                    allActivityFragment = new AllActivityFragment();
                    allActivityFragmentSoftReference = new SoftReference<>(allActivityFragment);
                }
                switchContent(allActivityFragment);
                break;
            default:
                menu.dismiss();
                break;
        }
    }


    /**
     * 显示菜单
     */
    private void showMenu() {
        // Builds the menu once, then shows it at the root container's top-left corner.
        if (menu == null) {
            menu = new Menu(this);
        }
        menu.showAtLocation((View) findViewById(R.id.main_root_container), Gravity.LEFT | Gravity.TOP, 0, 0);
    }

    // 记录返回键点击时间
    private long exitTime = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // A first press, or one more than 2000 ms after the last recorded press, only warns
            // and records the time. For example, presses at 0 and 1500 ms exit, while presses at 0
            // and 2500 ms warn twice.
            if (System.currentTimeMillis() - exitTime > 2000) {
                Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                // After finishing, stops the two services held in static fields when they are set.
                finish();
                if (StaticFieldsAndMethods.searchBeaconsService != null)
                    StaticFieldsAndMethods.searchBeaconsService.stopSelf();
                if (StaticFieldsAndMethods.downLoadService != null)
                    StaticFieldsAndMethods.downLoadService.stopSelf();
            }
        }
        // Returns false without calling super for every key, including the back key.
        return false;
    }
}
