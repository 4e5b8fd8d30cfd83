/*
 * Shows the exhibits pushed for one display hall. The launching intent supplies a welcome message
 * and a hall id, the hall id is sent to the server, and the "GetExhibitByHallCode" response
 * becomes one clickable row per exhibit. Tapping a row opens a shared popup over a dimming mask
 * and, when the row's code is new, requests that exhibit's details. The
 * "getDisplayExhibitByVoiceCode" response fills the popup's image, title and text and starts the
 * first audio clip. One MediaPlayer, created in onCreate and released in onDestroy, serves every
 * exhibit, and the popup's check box plays or pauses it.
 */
package com.dorrotec.suzhou.indoorlocation;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dorrotec.suzhou.R;
import com.dorrotec.suzhou.common.HttpActivity;
import com.dorrotec.suzhou.common.StaticFieldsAndMethods;
import com.dorrotec.suzhou.homepage.VoiceResultBean;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PushByBeaconActivity extends HttpActivity implements View.OnClickListener, PopupWindow.OnDismissListener, CompoundButton.OnCheckedChangeListener {
    private TextView welcomeText;
    private LinearLayout container;
    private String msg;
    /**
     * Last parsed exhibit list, replaced by each hall response.
     */
    private ArrayList<PushExhibit> pushExhibitList;
    /**
     * Overlay shown while the popup is open and hidden again in onDismiss; it is also the view the
     * popup is shown against.
     */
    private View mask = null;
    private String displayHallId;
    /**
     * Built on the first row tap together with the four popup view fields, so those fields stay
     * null until showExhibitWindow has run.
     */
    private PopupWindow popupWindow;
    private TextView beaconPushWindowTitle;
    private TextView beaconPushWindowContent;
    private CheckBox playBtn;
    private int currentIndex = -1;
    private MediaPlayer mediaPlayer = null;
    private ImageView beaconPushWindowImage;
    /**
     * Code of the exhibit whose details were last requested. A tap only sends a request when its
     * row's code differs from this, so reopening the same exhibit keeps the content already
     * loaded.
     */
    private String cunrrentCode ="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push_by_beacon);
        msg = getIntent().getStringExtra("msg");
        displayHallId = getIntent().getStringExtra("displayHallId");
        mediaPlayer = new MediaPlayer();
        initView();
        // The request is sent after initView, so the container exists when the response reaches
        // addView.
        httpRequest.getPushExhibitByDisplayHallID(displayHallId);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent to this running instance replaces the message and hall, then asks for the
        // exhibit list again; addView clears the old rows first.
        msg = intent.getStringExtra("msg");
        displayHallId = intent.getStringExtra("displayHallId");
        welcomeText.setText(msg);
        httpRequest.getPushExhibitByDisplayHallID(displayHallId);
    }

    private void initView() {
        container = (LinearLayout) findViewById(R.id.container);
        findViewById(R.id.push_by_beacon_actionbar).findViewById(R.id.actionbar_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.push_by_beacon_actionbar).findViewById(R.id.actionbar_text)).setText("附近展品");
        welcomeText = (TextView) findViewById(R.id.welcome_text);
        welcomeText.setText(msg);
        mask = findViewById(R.id.push_by_beacon_mask);
    }

    @Override
    public void onResponse(String tag, String packagedString, String id) {
        super.onResponse(tag, packagedString, id);
        // Responses are told apart by tag, and any other tag is left to the superclass.
        if (tag.equals("GetExhibitByHallCode")) {
            pushExhibitList = StaticFieldsAndMethods.parseJson(packagedString, new TypeToken<ArrayList<PushExhibit>>() {
            });
            // If parsing gives null, the rows already shown stay as they are.
            if (pushExhibitList != null)
                addView(pushExhibitList);
        } else if (tag.equals("getDisplayExhibitByVoiceCode")){
            VoiceResultBean resultBean = StaticFieldsAndMethods.parseJson(packagedString,new TypeToken<VoiceResultBean>(){});
           if(resultBean != null){
               // Only the first clip in the voice list is played.
               if(resultBean.getVoiceList()!= null && resultBean.getVoiceList().size() >0 ){
                   playBtn.setVisibility(View.VISIBLE);
                   // Checked before the listener is attached, so checking it does not start the
                   // old player; playAudio starts the new source once it is prepared.
                   playBtn.setChecked(true);
                   playBtn.setOnCheckedChangeListener(this);
                   playAudio(resultBean.getVoiceList().get(0));
               }else{
                   // With no audio the button is hidden and the previous exhibit's clip is stopped
                   // and reset, so it does not keep playing under new content.
                   playBtn.setVisibility(View.GONE);
                   if(mediaPlayer != null){
                       mediaPlayer.stop();
                       mediaPlayer.reset();

                   }

               }//显示封面图片
               // The image is chosen in order: a non-empty cover image, else the first entry of
               // the image list, else the placeholder drawable.
               if(!"".equals(resultBean.getCoverImage()))
               Glide.with(this).load(resultBean.getCoverImage()).asBitmap().placeholder(R.drawable.pre_load_bg).error(R.drawable.load_error_bg).into(beaconPushWindowImage);
               else if(resultBean.getImageList()!=null && resultBean.getImageList().size()>0 )
                   Glide.with(this).load(resultBean.getImageList().get(0)).asBitmap().placeholder(R.drawable.pre_load_bg).error(R.drawable.load_error_bg).into(beaconPushWindowImage);
               else
                   beaconPushWindowImage.setImageDrawable(getResources().getDrawable(R.drawable.pre_load_bg));
               beaconPushWindowTitle.setText(resultBean.getRuleName());
               List<VoiceResultBean.ContentBean> contentBeens = resultBean.getContent();
               String content = "";
               boolean firstText = true;
               // Only entries of type "txt" are kept, each prefixed with two_text_space and joined
               // by newlines. For example, entries txt "A", an image, and txt "B" give space+"A",
               // a newline, then space+"B".
               for(int i=0 ;i<contentBeens.size();i++){
                   if(contentBeens.get(i).getType().equals("txt")){
                       if(firstText){
                           content = getString(R.string.two_text_space)+ contentBeens.get(i).getValue();
                           firstText = false;
                       }else {
                           content = content +"\n"+getString(R.string.two_text_space)+contentBeens.get(i).getValue();
                       }
                   }

               }
               beaconPushWindowContent.setText(content);
           }
        }
    }

    private void addView(ArrayList<PushExhibit> pushExhibitList) {
        // Clearing first keeps repeated hall responses from stacking duplicate rows.
        container.removeAllViews();
        for (int i = 0; i < pushExhibitList.size(); i++) {
            PushExhibit pushExhibit = pushExhibitList.get(i);
            View view = getLayoutInflater().inflate(R.layout.push_exhibit_items, null);
            ((TextView) view.findViewById(R.id.exhibit_name)).setText(pushExhibit.Name);
            RelativeLayout push_exhibit_items_layout =(RelativeLayout) view.findViewById(R.id.push_exhibit_items_layout);
            push_exhibit_items_layout.setOnClickListener(this);
            // The exhibit's TwoCode becomes the row's tag, and onClick reads it back as the code
            // to request.
            push_exhibit_items_layout.setTag(pushExhibit.TwoCode);
            // Every row gets the fixed height Size_50, whatever its text.
            view.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, (int) getResources().getDimension(R.dimen.Size_50)));
            container.addView(view);
        }
    }

    /**
     * Stops and resets the shared player before setting the new source. prepareAsync returns at
     * once, and onPrepared starts playback later. If setDataSource throws, the error is printed
     * and nothing plays.
     */
    private void playAudio(String s) {
        if(mediaPlayer != null){
            mediaPlayer.stop();
            mediaPlayer.reset();
            try {
                mediaPlayer.setDataSource(s);
                mediaPlayer.prepareAsync();
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        mp.start();
                    }
                });
            } catch (IOException e) {
                e.printStackTrace();
            }
            // When a clip ends the button is unchecked, so it shows the play state again.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    playBtn.setChecked(false);
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_back:
                finish();
                break;
            // The popup is shown before the details arrive. On the first tap showExhibitWindow is
            // what creates playBtn, so it must run before the listener is detached below.
            case R.id.push_exhibit_items_layout:
                showExhibitWindow();
                if(!cunrrentCode.equals(v.getTag().toString())){
                    cunrrentCode = v.getTag().toString();
                    httpRequest.getDisplayExhibitByVoiceCode(cunrrentCode);
                    //防止设置false触发setOnCheckedChangeListener
                    playBtn.setOnCheckedChangeListener(null);
                }
                break;
        }
    }

    private void showExhibitWindow() {
        mask.setVisibility(View.VISIBLE);
        // The popup and its views are created once and reused for every exhibit.
        if (popupWindow == null) {
            View contentView = LayoutInflater.from(this).inflate(R.layout.beacon_push_window, null);
            playBtn = (CheckBox) contentView.findViewById(R.id.beacon_push_window_play_btn);
            beaconPushWindowImage = (ImageView) contentView.findViewById(R.id.beacon_push_window_image);
            beaconPushWindowTitle = (TextView) contentView.findViewById(R.id.beacon_push_window_title);
            beaconPushWindowContent = (TextView) contentView.findViewById(R.id.beacon_push_window_content);
            popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            // The transparent background, outside-touchable and focusable settings let a touch
            // outside or the back key close the popup, which calls onDismiss.
            ColorDrawable dw = new ColorDrawable(0);
            popupWindow.setBackgroundDrawable(dw);
            popupWindow.setAnimationStyle(R.style.push_window_animation);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setFocusable(true);
            popupWindow.setOnDismissListener(this);
        }
        // Centered on screen, with the mask serving as the parent view.
        popupWindow.showAtLocation(mask, Gravity.CENTER, 0, 0);

    }

    @Override
    public void onDismiss() {
        // 弹窗dismiss的回调
        //恢复背景
        mask.setVisibility(View.GONE);

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Checking resumes and unchecking pauses the shared player. This listener is attached only
        // after a voice list arrives and is removed on each tap of a new exhibit.
        if(isChecked){
            mediaPlayer.start();
        }else{
            mediaPlayer.pause();
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopped only if still playing, then released; the player is not used after this.
        if(mediaPlayer!=null){
            if(mediaPlayer.isPlaying())
            mediaPlayer.stop();
            mediaPlayer.release();
        }

    }
}
