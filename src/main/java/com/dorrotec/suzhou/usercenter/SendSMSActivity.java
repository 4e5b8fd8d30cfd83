/*
 * Verifies a phone number before password recovery. The user first solves a slider captcha, then
 * submits an 11-character number, and a positive server reply forwards that number to
 * FindPassWordActivity. The SeekBar drives the SwipeCaptchaView: its range is synced to the
 * captcha when a drag starts, each progress change moves the piece, and releasing asks the captcha
 * to match. The match callback enables the send button or shows a failure toast. The captcha
 * background is a randomly chosen image loaded with Glide, and the captcha is created only once
 * that bitmap arrives.
 */
package com.dorrotec.suzhou.usercenter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.dorrotec.suzhou.R;
import com.dorrotec.suzhou.common.HttpActivity;
import com.dorrotec.suzhou.common.SwipeCaptchaView;

public class SendSMSActivity extends HttpActivity {

    @BindView(R.id.tel_editText)
    EditText telEditText;
    @BindView(R.id.swipeCaptchaView)
    SwipeCaptchaView swipeCaptchaView;
    @BindView(R.id.dragBar)
    SeekBar dragBar;
    @BindView(R.id.send_sms_button)
    Button sendSmsButton;
    @BindView(R.id.actionbar_text)
    TextView actionbarText;
    @BindView(R.id.tips_textView)
    TextView tipsTextView;
    /**
     * Set only when a request is sent, so onResponse forwards the number that was actually
     * submitted, not whatever the field holds later.
     */
    private String phone;

    /**
     * Ten candidate captcha backgrounds that share one host prefix, which the loader may rewrite
     * from a system property.
     */
    private String[] images = {
            "http://media.example:8023/%E9%97%A8%E6%88%B7%E7%BD%91%E7%AB%99%E5%A4%9A%E5%AA%92%E4%BD%93%E6%96%87%E4%BB%B6/s_20151028090357SsdccO.jpg",
            "http://media.example:8023/%E9%97%A8%E6%88%B7%E7%BD%91%E7%AB%99%E5%A4%9A%E5%AA%92%E4%BD%93%E6%96%87%E4%BB%B6/s_20151028090345dOTlUa.jpg",
            "http://media.example:8023/%E9%97%A8%E6%88%B7%E7%BD%91%E7%AB%99%E5%A4%9A%E5%AA%92%E4%BD%93%E6%96%87%E4%BB%B6/s_20151028085531Pqoc8m.jpg",
            "http://media.example:8023/%E9%97%A8%E6%88%B7%E7%BD%91%E7%AB%99%E5%A4%9A%E5%AA%92%E4%BD%93%E6%96%87%E4%BB%B6/s_20151028090314uJie1l.jpg",
            "http://media.example:8023/%E9%97%A8%E6%88%B7%E7%BD%91%E7%AB%99%E5%A4%9A%E5%AA%92%E4%BD%93%E6%96%87%E4%BB%B6/s_20151028085529BPzR5X.jpg",
            "http://media.example:8023/%E9%97%A8%E6%88%B7%E7%BD%91%E7%AB%99%E5%A4%9A%E5%AA%92%E4%BD%93%E6%96%87%E4%BB%B6/s_20151028085422pEKK9X.jpg",
            "http://media.example:8023/%E9%97%A8%E6%88%B7%E7%BD%91%E7%AB%99%E5%A4%9A%E5%AA%92%E4%BD%93%E6%96%87%E4%BB%B6/s_201510280854221jOAmD.jpg",
            "http://media.example:8023/%E9%97%A8%E6%88%B7%E7%BD%91%E7%AB%99%E5%A4%9A%E5%AA%92%E4%BD%93%E6%96%87%E4%BB%B6/s_20151028085436qe1OGF.jpg",
            "http://media.example:8023/%E9%97%A8%E6%88%B7%E7%BD%91%E7%AB%99%E5%A4%9A%E5%AA%92%E4%BD%93%E6%96%87%E4%BB%B6/s_20151028085338bXW88r.jpg",
            "http://media.example:8023/%E9%97%A8%E6%88%B7%E7%BD%91%E7%AB%99%E5%A4%9A%E5%AA%92%E4%BD%93%E6%96%87%E4%BB%B6/s_20151028085532csE8ky.jpg"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_sms);
        ButterKnife.bind(this);

        actionbarText.setText("验证手机号");
        swipeCaptchaView.setOnCaptchaMatchCallback(new SwipeCaptchaView.OnCaptchaMatchCallback() {
            @Override
            public void matchSuccess(SwipeCaptchaView swipeCaptchaView) {
                // Passing the captcha is what enables sending; a failed match leaves the button's
                // state as it was.
                sendSmsButton.setEnabled(true);
            }

            @Override
            public void matchFailed(SwipeCaptchaView swipeCaptchaView) {
                Toast.makeText(SendSMSActivity.this, "验证失败", Toast.LENGTH_SHORT).show();
            }
        });
        dragBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                swipeCaptchaView.setCurrentSwipeValue(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // The bar's max is reset from the captcha at every drag start, so progress values
                // map one-to-one onto the captcha's swipe range.
                dragBar.setMax(swipeCaptchaView.getMaxSwipeValue());
                tipsTextView.setVisibility(View.GONE);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Releasing the bar is the only place a match is checked. The result comes back
                // through the callback registered above.
                swipeCaptchaView.matchCaptcha();
            }
        });


        // Pick a random background image for the captcha
        int index = (int) (Math.random() * images.length);
        // The system property suzhou.media.url replaces the host prefix. When the property is
        // unset, its default equals that prefix, so the URL is unchanged. The index ranges from 0
        // to 9: for example, if Math.random() returns 0.37, then (int) 3.7 = 3 picks the fourth
        // image.
        Glide.with(this).load(images[index].replace("http://media.example:8023/", System.getProperty("suzhou.media.url", "http://media.example:8023/"))).asBitmap().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                swipeCaptchaView.setImageBitmap(resource);
                // createCaptcha runs after setImageBitmap so that the captcha is built over the
                // loaded picture. Until this callback fires, dragging has no captcha to act on.
                swipeCaptchaView.createCaptcha();
                Log.i("zx", "onResourceReady");
            }
        });
    }

    @Override
    public void onResponse(String methodname, String json, String ex_msg) {
        super.onResponse(methodname, json, ex_msg);
        // Any reply containing the substring true counts as success. Anything else, including an
        // empty reply, shows a long toast and stays on this screen.
        if (json.contains("true")) {
            Intent intent = new Intent(SendSMSActivity.this, FindPassWordActivity.class);
            intent.putExtra("phone", phone);
            startActivity(intent);
            // Finishing removes this screen from the back stack, so going back from
            // FindPassWordActivity skips the captcha page.
            SendSMSActivity.this.finish();
        } else
            Toast.makeText(SendSMSActivity.this, "该手机号不存在", Toast.LENGTH_LONG).show();
    }

    @OnClick({R.id.actionbar_back, R.id.send_sms_button})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.actionbar_back:
                finish();
                break;
            case R.id.send_sms_button:
                // Only the length is checked, with no digit test. For example, 13800000000 passes,
                // while 1380000000 (10 characters) shows a toast and sends nothing.
                if (telEditText.getText().toString().length() == 11) {
                    phone = telEditText.getText().toString();
                    httpRequest.GetVerificationCode(phone);
                } else
                    Toast.makeText(SendSMSActivity.this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
                break;
        }
    }
}
