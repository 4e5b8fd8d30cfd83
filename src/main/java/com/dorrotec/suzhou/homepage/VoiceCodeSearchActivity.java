/*
 * Looks up an exhibit by a typed voice code and shows its audio, name, images and text. A search
 * click pauses playback, shows a progress dialog and sends the code through the inherited
 * httpRequest. The reply arrives in onResponse, which dismisses the dialog, parses the JSON into
 * VoiceResultBean, clears earlier views, resets the time labels and hands the bean to loadData.
 * The play checkbox drives the shared Player, and onDestroy stops it.
 */
package com.dorrotec.suzhou.homepage;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.dorrotec.suzhou.R;
import com.dorrotec.suzhou.activity.utils.ProgressDialogUtil;
import com.dorrotec.suzhou.common.HttpActivity;
import com.dorrotec.suzhou.common.StaticFieldsAndMethods;
import com.dorrotec.suzhou.homepage.utils.Player;
import com.google.gson.Gson;

import java.util.List;

/**
 * 语音码查询模块
 */
public class VoiceCodeSearchActivity extends HttpActivity implements View.OnClickListener {

    private static final String TAG = "语音码查询模块";
    /**
     * Set to this activity in onCreate and used for toasts, the progress dialog, layout inflation
     * and image loading.
     */
    private Context context;

    //初始化控件
    private EditText searchEditText;//搜索框
    private CheckBox playButton;//播放按钮
    private TextView showTimeTextView;//当前时间
    private TextView totalTimeTextView;//总时间
    private Player player;//播放器
    private TextView ruleNameTextView;//展品名称

    /**
     * Hidden until a result is loaded, so the player and name area only appear after a successful
     * search.
     */
    private LinearLayout totalContainer;//总布局

    /**
     * Emptied by onResponse before each new result, so views from an earlier search do not pile
     * up.
     */
    private LinearLayout contentLinearLayout;//响应数据布局(动态添加布局于此)

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voice_code_search_layout);
        context = this;
        // loadUI must run after setContentView, because every findViewById in it depends on the
        // inflated layout.
        loadUI();
    }

    private void initData() {
        // The player is given both time labels, so this is only called at the end of loadUI, after
        // they are found.
        player = new Player(showTimeTextView, totalTimeTextView);
    }

    private void loadUI() {
        findViewById(R.id.actionbar_back).setOnClickListener(this);
        findViewById(R.id.search_btn).setOnClickListener(this);
        searchEditText = (EditText) findViewById(R.id.search_et);
        //----------
        totalContainer = (LinearLayout) findViewById(R.id.container_view);
        totalContainer.setVisibility(View.GONE);
        showTimeTextView = (TextView) findViewById(R.id.show_tv);
        totalTimeTextView = (TextView) findViewById(R.id.total_tv);
        ruleNameTextView = (TextView) findViewById(R.id.ruleName_tv);

        //----------
        contentLinearLayout = (LinearLayout) findViewById(R.id.content_view);

        //----------
        playButton = (CheckBox) findViewById(R.id.play_btn);
        // Checking starts playback and unchecking pauses it. loadData also checks the box after
        // starting a URL, which fires this listener and calls play as well.
        playButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    //开始播放
                    player.play();
                } else {
                    //停止播放
                    player.pause();
                }
            }
        });
        //初始化播放器
        initData();

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.actionbar_back:
                finish();
                break;
            case R.id.search_btn:
                //是否为"";
                String voiceCode = searchEditText.getText().toString().trim();
                // Only a code that is not blank after trimming is sent. For example, "  12 " is
                // sent as "12", while "   " only shows a toast.
                if (!"".equals(voiceCode)) {
                    //暂停
                    player.pause();
                    //发送请求;
                    ProgressDialogUtil.show(context, "提示:", "正在查询,请稍候...");
                    // The reply comes back later to onResponse or onErrorResponse, and each of
                    // them dismisses the progress dialog.
                    httpRequest.getDisplayExhibitByVoiceCode(voiceCode);

                } else {
                    showMsg("请输入语音码查询!");
                }

                break;


        }
    }

    private void loadData(VoiceResultBean resultBean) {
        if (resultBean != null) {
            //加载布局
            totalContainer.setVisibility(View.VISIBLE);
            // Only the first voice URL is used, and an empty list leaves the player untouched.
            if (resultBean.getVoiceList().size() > 0) {
                String voiceUrl = resultBean.getVoiceList().get(0);
                // An empty first URL falls back to a fixed default track, and in that branch the
                // play checkbox is not checked.
                if (!"".equals(voiceUrl)) {
                    //播放该语音
                    player.playUrl(voiceUrl);
                    playButton.setChecked(true);

                } else {
                    //播放默认语音
                    String mp3Url = "http://www.cncis.com.cn/vtour/subo/vtour/sound/Bandari.mp3";
                    player.playUrl(mp3Url);
                }
            }
            //1.修改展品名称
            ruleNameTextView.setText(resultBean.getRuleName());
            //2.动态添加图片
            List<String> imageList = resultBean.getImageList();
            for (String url : imageList) {
                //创建动态图片布局
                View imageView = createImage(url);
                contentLinearLayout.addView(imageView);
            }
            //3.动态添加文字 txt
            List<VoiceResultBean.ContentBean> contentBeens = resultBean.getContent();
            String value = "";
            // Joins the text items into one string. Each kept item is prefixed with the
            // two_text_space string, and each kept item after index 0 also gets a newline first.
            // For the items txt "A", image, txt "B", the result is space+A, then a newline, then
            // space+B. Items of other types, items with empty values and items whose value
            // contains the fixed phrase are skipped. If item 0 is skipped, the first kept item
            // after it still begins with a newline.
            for (int i = 0; i < contentBeens.size(); i++) {
                VoiceResultBean.ContentBean contentBeen = contentBeens.get(i);
                if (i == 0) {
                    if ("txt".equals(contentBeen.getType()) && !("".equals(contentBeen.getValue())) && contentBeen.getValue() != null && !contentBeen.getValue().contains("请点击 苏州博物馆 关注我们吧")) {

                        value += getString(R.string.two_text_space) + contentBeen.getValue();
                    }
                } else {
                    if ("txt".equals(contentBeen.getType()) && !("".equals(contentBeen.getValue())) && contentBeen.getValue() != null && !contentBeen.getValue().contains("请点击 苏州博物馆 关注我们吧")) {
                        value += "\n" + getString(R.string.two_text_space) + contentBeen.getValue();
                    }
                }
            }

            // One text view is always added after all the images, even when value stays empty.
            View textView = createText(value);
            contentLinearLayout.addView(textView);


        }
    }

    /**
     * 动态添加图片布局
     */
    private View createImage(String url) {
        // Inflated without a parent; the caller adds it to contentLinearLayout.
        View view = LayoutInflater.from(context).inflate(R.layout.image_container, null);
        ImageView imageView = (ImageView) view.findViewById(R.id.image_iv);
        //请求加载图片
        StaticFieldsAndMethods.showImageByGlide(context, imageView, url);
        return view;
    }

    /**
     * 动态添加文字布局
     */
    private View createText(String content) {
        TextView textView = (TextView) LayoutInflater.from(context).inflate(R.layout.text_container, null);
        textView.setText(content);
        return textView;
    }


    @Override
    public void onResponse(String method, String dataSource, String message) {
        super.onResponse(method, dataSource, message);
        Log.d(TAG, "onResponse: 返回数据:" + message);
        ProgressDialogUtil.dismiss();
        // Responses for other methods are left to the base class alone. For this method, a message
        // equal to the no-data marker means the code matched nothing, and any other message leads
        // to the data being parsed as JSON.
        if (method.equals("getDisplayExhibitByVoiceCode")) {
            //判断返回情况
            if ("无数据".equals(message)) {
                showMsg("语音码错误,请重新查询!");
            } else {
                Gson gson = new Gson();
                VoiceResultBean resultBean = gson.fromJson(dataSource, VoiceResultBean.class);
                // Clearing the views and resetting the labels happen before loadData, so the new
                // result replaces the old one.
                contentLinearLayout.removeAllViews();
                //初始化
                showTimeTextView.setText("00:00");
                totalTimeTextView.setText("00:00");
                loadData(resultBean);
            }
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        super.onErrorResponse(error);
        ProgressDialogUtil.dismiss();
    }

    private void showMsg(String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Guards the case where the activity is destroyed before loadUI has built the player.
        if (player != null) {
            player.stop();
        }
    }
}
