/*
 * Hosts a panorama street view backed by a web service, with a slide-out list of four buttons that
 * jump to preset station IDs. onCreate initialises the view and registers this activity for its
 * state and click callbacks, but loading the start station waits for GLCreateComplete. When the
 * first tile of a preset station completes, ZeroTileComplete turns the view to a fixed yaw chosen
 * by station name. Most listener callbacks are left empty. The view's resources are released
 * through clearAll on Back and on destroy.
 */
package com.dorrotec.suzhou.view;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dorrotec.suzhou.R;
import com.cyvidor.street.exception.Exception_TrueMap;
import com.cyvidor.street.listener.Listener_PanoClick;
import com.cyvidor.street.listener.Listener_PanoState;
import com.cyvidor.street.offline_mapping.DB_ImageInfo;
import com.cyvidor.street.streetview.SV_StreetView;

import java.util.List;

public class Activity_PanoramaView extends Activity implements Listener_PanoClick, Listener_PanoState, View.OnClickListener {
    /**★★★ 全景系统的Web服务地址，请在这里设置★★★**/
    public static final String DEFAULT_WEB_SITE = System.getProperty("suzhou.pano.url", "http://pano-service.example/0pano/DigitalMusBaseServices");

    /**
     * Station loaded first once GL setup completes; it is also the station behind the pano1
     * button.
     */
    public static final String DEFAULT_START_POINT = "B101-20150506000018";
    //真实地图管理类
    private SV_StreetView streetView = null;
    private LinearLayout panoList;
    private LinearLayout container;
    private ImageView hideOrShowPanoList;
    //panoListVisible==1时panoList是显示状态，==0时panoList是隐藏状态
    private int panoListVisible = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.pano_view);
        //通过传入名称读取SV_StreetView
        streetView = (SV_StreetView) super.findViewById(R.id.street);
        streetView.myStreetViewInit(11, DEFAULT_WEB_SITE, 0f);
        //流view管理类添加监听
        streetView.setStateListener(this);
        streetView.setClickListener(this);
        panoList =  (LinearLayout)findViewById(R.id.pano_list);
        container = (LinearLayout)findViewById(R.id.street_view_container);
        hideOrShowPanoList = (ImageView)findViewById(R.id.show_hide_panoList);
        hideOrShowPanoList.setOnClickListener(Activity_PanoramaView.this);
        findViewById(R.id.pano0).setOnClickListener(Activity_PanoramaView.this);
        findViewById(R.id.pano1).setOnClickListener(Activity_PanoramaView.this);
        findViewById(R.id.pano2).setOnClickListener(Activity_PanoramaView.this);
        findViewById(R.id.pano_z).setOnClickListener(Activity_PanoramaView.this);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        streetView.onResume();
        super.onResume();
    }

    //释放全景视图占用的资源
    @Override
    protected void onDestroy() {
        streetView.clearAll();
        super.onDestroy();
    }

    /**
     * The start station is loaded from this callback rather than from onCreate; an
     * Exception_TrueMap from the load is swallowed without any message.
     */
    @Override
    public void GLCreateComplete() {
        // Load the default start panorama.
        try {
            streetView.locImgByImgID(DEFAULT_START_POINT);
        } catch (Exception_TrueMap e) {

        }
    }

    @Override
    public void TileComplete(DB_ImageInfo imgInfo) {

    }
    @Override
    public void ZeroTileComplete(DB_ImageInfo imgInfo) {
        // Each preset station gets its own starting yaw once its first tile arrives, and any other
        // station keeps its current yaw. Example: loading B101-20150506000018 turns the view to
        // yaw 90.
        if(streetView.getCurrentStation().getImageName().equals("B201-20150508000001")) {
            streetView.setYaw(7);
        }else if(streetView.getCurrentStation().getImageName().equals("B101-20150506000018")){
            streetView.setYaw(90);
        } else if(streetView.getCurrentStation().getImageName().equals("B201-20150508000012")){
            streetView.setYaw(20);
        } else  if(streetView.getCurrentStation().getImageName().equals("C301-20150511000015")){
            streetView.setYaw(145);
        }
    }

    @Override
    public void IDChanged(DB_ImageInfo imgInfo) {

    }

    @Override
    public void yawChanged(final double yaw) {

    }

    @Override
    public void yawAutoChange(double yaw) {

    }

    @Override
    public void clickMarker(List<String> message) {

    }

    @Override
    public void clickShape(List<String> msg) {

    }

    @Override
    public void clickArrow(String arrowTouchMessage) {

    }

    @Override
    public void clickFacade(final float textureX, final float textureY, final float alpha) {

    }

    @Override
    public void panoClick(float text_x, float text_y, float alpha) {

    }

    @Override
    public void panoHolding(float text_x, float text_y, float alpha) {

    }

    @Override
    public void panoDoubleClick() {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back clears the view before finishing, and onDestroy calls clearAll again afterwards;
        // other keys are not handled here.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            streetView.clearAll();
            finish();
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.show_hide_panoList:
            // State 1 pairs with the list shifted left by the container's width, state 0 with no
            // shift; each click swaps the icon and animates from the current translation to the
            // other end over 500 ms. Example: with a container 720 px wide, a click in state 0
            // slides the list from 0 to -720 and sets state 1.
            if(panoListVisible == 1) {
                panoListVisible = -1;
                hideOrShowPanoList.setImageResource(R.drawable.show_panolist);
                float curTranslationX = panoList.getTranslationX();
                ObjectAnimator animator = ObjectAnimator.ofFloat(panoList, "translationX", curTranslationX,0f);
                animator.setDuration(500);
                animator.start();
                panoListVisible = 0;
            }else if(panoListVisible == 0) {
                panoListVisible = -1;
                hideOrShowPanoList.setImageResource(R.drawable.hide_panolist);
                float curTranslationX = panoList.getTranslationX();
                ObjectAnimator animator = ObjectAnimator.ofFloat(panoList, "translationX", curTranslationX,-container.getWidth());
                animator.setDuration(500);
                animator.start();
                panoListVisible = 1;
            }
                break;
            case R.id.pano0:
                // A station is loaded only when it differs from the current one, and a null
                // current name counts as different. The loading toast appears only if
                // locImgByImgID does not throw.
                if((streetView.getCurrentStation().getImageName()==null)||(!streetView.getCurrentStation().getImageName().equals("B201-20150508000001"))){
                    try {
                        streetView.locImgByImgID("B201-20150508000001");
                        Toast.makeText(this,"加载中...",Toast.LENGTH_SHORT).show();
                    } catch (Exception_TrueMap e) {
                        e.printStackTrace();
                    }
                }
                break;
            case R.id.pano1:
                // Same check-then-load pattern, for the default start station.
                if((streetView.getCurrentStation().getImageName()==null)||(!streetView.getCurrentStation().getImageName().equals("B101-20150506000018"))){
                    try {
                        streetView.locImgByImgID("B101-20150506000018");
                        Toast.makeText(this,"加载中...",Toast.LENGTH_SHORT).show();
                    } catch (Exception_TrueMap e) {
                        e.printStackTrace();
                    }
                }
                break;
            case R.id.pano2:
                // Same pattern for the third preset, which ZeroTileComplete turns to yaw 20.
                if((streetView.getCurrentStation().getImageName()==null)||(!streetView.getCurrentStation().getImageName().equals("B201-20150508000012"))){
                    try {
                        streetView.locImgByImgID("B201-20150508000012");
                        Toast.makeText(this,"加载中...",Toast.LENGTH_SHORT).show();
                    } catch (Exception_TrueMap e) {
                        e.printStackTrace();
                    }
                }
                break;
            case R.id.pano_z:
                // Same pattern for the fourth preset, which ZeroTileComplete turns to yaw 145.
                if((streetView.getCurrentStation().getImageName()==null)||(!streetView.getCurrentStation().getImageName().equals("C301-20150511000015"))){
                    try {
                        streetView.locImgByImgID("C301-20150511000015");
                        Toast.makeText(this,"加载中...",Toast.LENGTH_SHORT).show();
                    } catch (Exception_TrueMap e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }
}
