/*
 * Lets a user set a new password with an SMS verification code sent to the phone number passed in
 * the Intent. A Timer fires once a second and posts to a Handler on the main thread. The Handler
 * counts down the resend button's label and re-enables the button when the count ends. Pressing
 * resend restarts that cycle and requests a new code. AuthCode is configured to read a matching
 * incoming SMS into the code field. Submitting checks the inputs before calling UpdatePassWord,
 * whose reply onResponse handles.
 */
package com.dorrotec.suzhou.usercenter;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dorrotec.suzhou.R;
import com.dorrotec.suzhou.common.HttpActivity;
import com.dorrotec.suzhou.common.smscode.AuthCode;
import com.dorrotec.suzhou.common.smscode.CodeConfig;

import java.util.Timer;
import java.util.TimerTask;

public class FindPassWordActivity extends HttpActivity {

    @BindView(R.id.actionbar_text)
    TextView actionbarText;
    @BindView(R.id.tel_textView)
    TextView telTextView;
    @BindView(R.id.sms_cod_editText)
    EditText smsCodEditText;
    @BindView(R.id.resend_button)
    Button resendButton;
    @BindView(R.id.password_editText)
    EditText passwordEditText;
    @BindView(R.id.confirm_password_editText)
    EditText confirmPasswordEditText;

    private String phone;
    /**
     * Seconds left in the resend countdown, decremented by the handler and reset to 60 when the
     * countdown ends.
     */
    private int conut = 60;

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Trace from 60: each tick pre-decrements, so the label shows 59 down to 1. The tick
            // that finds conut at 1 takes the else branch, which makes 60 ticks per countdown.
            if (conut > 1) {
                resendButton.setText("重新发送(" + (--conut) + ")");
            } else {
                resendButton.setText("重新发送");
                resendButton.setEnabled(true);
                // Both the timer and the task are cancelled and nulled. A cancelled Timer or
                // TimerTask cannot be scheduled again, so the resend click builds new ones.
                timer.cancel();
                timer = null;
                task.cancel();
                task = null;
                conut = 60;
            }
            super.handleMessage(msg);
        }
    };
    Timer timer = new Timer();
    TimerTask task = new TimerTask() {
        @Override
        public void run() {
            // run() executes on the Timer's background thread, so it only posts a message and the
            // Handler updates the button on the main thread.
            handler.sendEmptyMessage(1);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_pass_word);
        ButterKnife.bind(this);
        phone = getIntent().getStringExtra("phone");
        // Masks the number, keeping the first three characters and everything from index 9. For an
        // 11-digit number this keeps the first three and last two digits.
        String tempStr = phone.substring(0, 3) + "******" + phone.substring(9);
        telTextView.setText(tempStr);
        actionbarText.setText("设置新密码");
        // The first tick comes after one second, unlike the resend path, which ticks immediately.
        timer.schedule(task, 1000, 1000);

        CodeConfig config = new CodeConfig.Builder()
                .codeLength(6)
                .smsFrom(106907928361978l) //设置只接收某段号码来的短信
                .smsBodyStartWith("【示例文化中心】") //设置只解析某个开头的短信
                .smsBodyContains("您的验证码为") //设置只解析包含某段文字的短信
                .build();
        // AuthCode fills smsCodEditText with the 6-character code from an incoming SMS that passes
        // the filters above.
        AuthCode.getInstance()
                .with(this)
                .config(config)
                .into(smsCodEditText);
    }

    @Override
    public void onResponse(String method, String dataSource, String message) {
        super.onResponse(method, dataSource, message);
        if (method.equals("UpdatePassWord")) {
            // Uses contains, so any reply text that includes "true" counts as success.
            if (dataSource.contains("true")) {
                Toast.makeText(this, "设置新密码成功，请重新登录", Toast.LENGTH_SHORT).show();
                finish();
            } else
                Toast.makeText(this, "设置新密码失败", Toast.LENGTH_SHORT).show();
        }
    }

    @OnClick({R.id.actionbar_back, R.id.resend_button, R.id.commit_button})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.actionbar_back:
                finish();
                break;
            case R.id.resend_button:
                timer = new Timer();
                task = new TimerTask() {
                    @Override
                    public void run() {
                        handler.sendEmptyMessage(1);
                    }
                };
                // A delay of 0 updates the label right away, and the button stays disabled until
                // the handler's countdown finishes.
                timer.schedule(task, 0, 1000);
                httpRequest.GetVerificationCode(phone);
                resendButton.setEnabled(false);
                break;
            case R.id.commit_button:
                // Checks run in order and only the first failing one shows its toast; the request
                // is sent only when all three pass.
                if (smsCodEditText.getText().toString().equals(""))
                    Toast.makeText(this, "短信验证码不能为空", Toast.LENGTH_SHORT).show();
                else if (passwordEditText.getText().toString().equals(""))
                    Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
                else if (!passwordEditText.getText().toString().equals(confirmPasswordEditText.getText().toString()))
                    Toast.makeText(this, "两次输入密码不一致", Toast.LENGTH_SHORT).show();
                else
                    httpRequest.UpdatePassWord(phone,
                            passwordEditText.getText().toString(),
                            smsCodEditText.getText().toString());
                break;
        }
    }
}
