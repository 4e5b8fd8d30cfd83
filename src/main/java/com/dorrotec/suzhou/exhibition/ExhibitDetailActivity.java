/*
 * Shows one Exhibit read from the "info" extra: its thumbnail image, name and description, under a
 * fixed title from the exhibit_detail string. It makes no network request, and all content comes
 * from the intent, so the sender must put an Exhibit under that key. The back button finishes the
 * activity and returns to the previous screen.
 */
package com.dorrotec.suzhou.exhibition;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrotec.suzhou.R;
import com.dorrotec.suzhou.common.BaseActivity;
import com.dorrotec.suzhou.common.StaticFieldsAndMethods;

public class ExhibitDetailActivity extends BaseActivity {
    private Exhibit data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.exhibit_detail);
        data = (Exhibit) getIntent().getSerializableExtra("info");
        initView();
    }

    private void initView() {
        findViewById(R.id.exhibit_detail_actionbar).findViewById(R.id.actionbar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ExhibitDetailActivity.this.finish();
            }
        });
        ((TextView) findViewById(R.id.exhibit_detail_actionbar).findViewById(R.id.actionbar_text)).setText(getString(R.string.exhibit_detail));
        ImageView image = (ImageView) findViewById(R.id.exhibit_detail_image);
        StaticFieldsAndMethods.showImageByGlide(this, image, data.PictureUrlThumb300);
        ((TextView) findViewById(R.id.exhibit_detail_name)).setText(data.TemExhibName);
        ((TextView) findViewById(R.id.exhibit_detail_description)).setText(data.Description);
    }
}
