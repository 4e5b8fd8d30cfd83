/*
 * Shows one base display. It takes a BaseDisplayInfo from the launching intent, fills the header
 * image, title and text from it, and requests that display's halls by DispPlaceNo. The response is
 * parsed into DisplayHallInfo objects, and each becomes an inflated row in a container, with its
 * DisplayHallInfo stored as the row's tag. One click listener serves both the back button and the
 * rows, and a row click opens DisplayHallActivity with that hall under the same "info" key.
 */
package com.dorrotec.suzhou.exhibition;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrotec.suzhou.R;
import com.dorrotec.suzhou.common.HttpActivity;
import com.dorrotec.suzhou.common.StaticFieldsAndMethods;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public class BaseDisplayDetailActivity extends HttpActivity implements View.OnClickListener {
    private ImageView baseDisplayDetailImage;
    private TextView baseDisplayDetailText;
    private BaseDisplayInfo baseDisplayInfo;
    private LinearLayout displayHallContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_display_detail);
        // The "info" extra must hold a BaseDisplayInfo, since initView and the request below
        // dereference it directly.
        baseDisplayInfo = (BaseDisplayInfo) getIntent().getSerializableExtra("info");
        initView();
        // Runs after initView, so the hall container field is set before any response reaches
        // addDisplayHallView.
        httpRequest.getDisplayHall(baseDisplayInfo.DispPlaceNo);
    }

    private void initView() {
        findViewById(R.id.base_display_detail_actionbar).findViewById(R.id.actionbar_back).setOnClickListener(this);
        ((TextView)findViewById(R.id.base_display_detail_actionbar).findViewById(R.id.actionbar_text)).setText(baseDisplayInfo.DispName);
        baseDisplayDetailImage = (ImageView) findViewById(R.id.base_display_detail_image);
        baseDisplayDetailText = (TextView) findViewById(R.id.base_display_detail_text);
        displayHallContainer = (LinearLayout) findViewById(R.id.display_hall_container);
        StaticFieldsAndMethods.showImageByGlide(this, baseDisplayDetailImage, baseDisplayInfo.AppCoverImg);
        // Only "txt" entries are joined, and each gets a newline and the two_text_space string in
        // front of it. Entries "A" and "B" give a newline, the spacer, "A", a newline, the spacer,
        // "B", so the text starts with a newline. If the list is null, the text view keeps its
        // layout text.
        if (baseDisplayInfo.listAbstract!=null) {
            String introduction = "";
            for (int i = 0; i < baseDisplayInfo.listAbstract.size(); i++) {
                if (baseDisplayInfo.listAbstract.get(i).Type.equals("txt")){
                    introduction = introduction + "\n"+ getString(R.string.two_text_space)+ baseDisplayInfo.listAbstract.get(i).Value;
                }
            }
            baseDisplayDetailText.setText(introduction);
        }
    }

    @Override
    public void onResponse(String url, String data, String message) {
        super.onResponse(url, data, message);
        // Every non-empty response is parsed as a hall list whatever its url, and empty data adds
        // no rows.
        if (!data.equals("")) {
            ArrayList<DisplayHallInfo> displayHallInfos = StaticFieldsAndMethods.parseJson(data, new TypeToken<ArrayList<DisplayHallInfo>>() {});
            addDisplayHallView(displayHallInfos);
        }
    }

    private void addDisplayHallView(ArrayList<DisplayHallInfo> displayHallInfos) {
        for (int i = 0; i < displayHallInfos.size(); i++) {
            // With a null parent the inflated root gets no layout params, so they are supplied
            // when the row is added below.
            View view = getLayoutInflater().inflate(R.layout.display_hall_items, null);
            ImageView image = (ImageView) view.findViewById(R.id.display_hall_items_image);
            StaticFieldsAndMethods.showImageByGlide(this, image, displayHallInfos.get(i).PictureUrlThumb300);
            ((TextView) view.findViewById(R.id.display_hall_items_name)).setText(displayHallInfos.get(i).ExhibitRoomName);
            ((TextView) view.findViewById(R.id.display_hall_items_introduction)).setText(displayHallInfos.get(i).Abstract);
            // The tag is what onClick reads to tell which hall was tapped.
            view.setTag(displayHallInfos.get(i));
            view.setOnClickListener(this);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            displayHallContainer.addView(view, lp);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_back:
                finish();
                break;
            // Anything other than the back button is treated as a hall row, so only views tagged
            // with a DisplayHallInfo may register this listener.
            default:
                Log.i("BaseDisplayDetailActivi", ((DisplayHallInfo) v.getTag()).Guid);
                Intent intent=new Intent(this,DisplayHallActivity.class);
                intent.putExtra("info", (DisplayHallInfo) v.getTag());
                startActivity(intent);
                break;
        }

    }
}
