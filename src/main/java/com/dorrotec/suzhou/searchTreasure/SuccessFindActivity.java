/*
 * Shows the reward screen after all exhibits have been found. Its button clears the found flags
 * and closes the screen, while the back arrow closes it without clearing anything.
 */
package com.dorrotec.suzhou.searchTreasure;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrotec.suzhou.R;

public class SuccessFindActivity extends Activity {
    ImageView backimageview;
    TextView successText;
    Button successbutton;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.success_find);
        successText = (TextView)findViewById(R.id.success_text);
        String newMessageInfo = " &nbsp &nbsp &nbsp &nbsp 太厉害了!恭喜你找到了所有的文物，此页面为领取奖品凭证。";
        successText.setText(Html.fromHtml(newMessageInfo));
        successbutton = (Button)findViewById(R.id.success_button);
        successbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resets the keys "Treasure0" through "Treasure5", six in all, in the default
                // preferences; these are the same keys the list adapter reads to show the found
                // mark.
                for (int i = 0; i <= 5; i++) {
                    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(SuccessFindActivity.this.getApplicationContext());
                    SharedPreferences.Editor editor = preferences.edit();
                    String name2 = "Treasure" + i;
                    editor.putBoolean(name2, false);
                    // Commit runs inside the loop, so each of the six flags is written
                    // synchronously before the next one.
                    editor.commit();
                }
                // Finishing only after the loop means every flag has already been cleared when the
                // screen closes.
                SuccessFindActivity.this.finish();
            }
        });
        backimageview = (ImageView)findViewById(R.id.actionbar_left_arrow_back_imageview);
        backimageview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SuccessFindActivity.this.finish();
            }
        });
    }
}
