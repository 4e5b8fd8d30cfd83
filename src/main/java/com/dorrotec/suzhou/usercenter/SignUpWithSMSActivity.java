/*
 * Completes a sign-up by phone number. The screen shows the masked number passed in, counts down
 * on the resend button, fills in the SMS code when a matching message is read, checks the form and
 * sends the sign-up request. A Timer thread posts one message per second to a main-thread Handler,
 * which decrements count and updates the button. When the count runs out, the handler cancels the
 * timer and its task and resets count to smsValidTime. Resend builds a fresh Timer and task,
 * because the old ones are cancelled and nulled. A successful registerNew reply returns the parsed
 * user and the entered credentials to the caller.
 */
package com.dorrotec.suzhou.usercenter;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.VolleyError;
import com.dorrotec.suzhou.R;
import com.dorrotec.suzhou.common.HttpActivity;
import com.dorrotec.suzhou.common.StaticFieldsAndMethods;
import com.dorrotec.suzhou.common.smscode.AuthCode;
import com.dorrotec.suzhou.common.smscode.CodeConfig;
import com.dorrotec.suzhou.usercenter.UserInformation;
import com.google.gson.reflect.TypeToken;

import java.util.Timer;
import java.util.TimerTask;

//基于短信验证码的注册
public class SignUpWithSMSActivity extends HttpActivity {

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
    @BindView(R.id.username_editText)
    EditText usernameEditText;

    private String phone;
    @BindView(R.id.actionbar_text)
    TextView actionbarText;

    /**
     * Read from the intent, also after a restore; a countdown that ends resets count to it.
     */
    private int smsValidTime;//短信验证码的有效时间

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup_with_sms);
        ButterKnife.bind(this);

        // After a restore, count resumes from the remaining seconds that onSaveInstanceState
        // stored, while smsValidTime is read again from the intent; both default to 60.
        if(savedInstanceState != null){
            phone = savedInstanceState.getString("phone",null);
            count = savedInstanceState.getInt("smsValidTime",60);
            smsValidTime = getIntent().getIntExtra("smsValidTime",60);
        }else {
            phone = getIntent().getStringExtra("phone");
            count = smsValidTime = getIntent().getIntExtra("smsValidTime",60);
        }

        // Without a phone number neither the masking nor the requests can go ahead, so the screen
        // closes at once.
        if(phone == null){
            Toast.makeText(this,"请重试",Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        //显示电话号码，敏感信息做遮盖处理
        String s = phone.substring(0,3) + "******" + phone.substring(9);
        // The mask keeps the first three characters and everything from index 9 onward:
        // 13812345678 becomes 138******78.
        telTextView.setText(s);
        actionbarText.setText("注册");//显示页面标题

        //开始动态显示短信验证码有效时间
        timer.schedule(task,1000,1000);

        //初始化验证码的配置信息
        CodeConfig codeConfig = new CodeConfig.Builder()
                .codeLength(6)//验证码位数
                .smsBodyStartWith("您的验证码为")//短信正文起始字符串
                .smsBodyContains("苏州博物馆")
                .build();

        //读取短信验证码，并自动填充到短信验证码输入框
        AuthCode.getInstance()
                .with(this)
                .config(codeConfig)
                .into(smsCodEditText);
    }


    @Override
    public void onResponse(String method, String responseResult, String msg) {
        super.onResponse(method, responseResult, msg);
        if (method.equals("registerNew")) {
            // An empty responseResult means failure, and msg holds the reason; any other value is
            // parsed as a UserInformation.
            if (responseResult.equals("")) {
                Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
                Log.i("SignUpActivity", msg);
            } else {
                Toast.makeText(this, "注册成功", Toast.LENGTH_SHORT).show();
                UserInformation information = StaticFieldsAndMethods.parseJson(responseResult,
                        new TypeToken<UserInformation>() {
                        });
                Intent intent = new Intent();
                intent.putExtra("userInformation", information);
                intent.putExtra("userName", usernameEditText.getText().toString());
                intent.putExtra("passWord", passwordEditText.getText().toString());

                // The launching screen receives result code 1002 with three extras: the parsed
                // user, the entered user name and the password.
                setResult(1002, intent);

                finish();
            }
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        super.onErrorResponse(error);
        // This runs for a network error on any request, including a code resend, and always shows
        // the sign-up failure text.
        Toast.makeText(this, "注册失败", Toast.LENGTH_SHORT).show();
    }

    /**
     * Seconds left on the resend countdown. The handler changes it on the main thread and
     * onSaveInstanceState reads it; onCreate overwrites this initial 60.
     */
    private int count = 60;

    //创建主线程的Handle
    Handler handler = new Handler() {
        // Runs on the main thread, so it can touch resendButton. Worked example with count at 60:
        // the ticks show 59 down to 1. The 60th tick finds count at 1, shows the plain label,
        // re-enables the button and stops the timer.
        public void handleMessage(Message msg) {
            if (count > 1) {
                resendButton.setText("重新发送(" + --count + ")");
            } else {
                //重新显示重新发送
                resendButton.setText("重新发送");
                resendButton.setEnabled(true);

                // Both objects are nulled here, and a cancelled java.util.Timer cannot be
                // scheduled again, so the resend branch must create new ones.
                timer.cancel();
                timer = null;
                task.cancel();
                task = null;
                // Resetting to the full period readies the next countdown, which resend starts.
                count = smsValidTime;

            }
            super.handleMessage(msg);
        }
    };

    /**
     * Created with the activity, so this first pair exists when onCreate schedules it with a
     * one-second delay.
     */
    Timer timer = new Timer();
    TimerTask task = new TimerTask() {
        @Override
        public void run() {
            // Runs on the Timer's own thread, so it only posts a message and leaves all view work
            // to the handler.
            handler.sendEmptyMessage(1);
        }
    };

    @OnClick({R.id.actionbar_back, R.id.commit_button, R.id.resend_button})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            //点击返回按钮，关闭界面
            case R.id.actionbar_back:
                finish();
                break;
            case R.id.commit_button://点击提交
                String userName = usernameEditText.getText().toString();
                // The checks stop at the first failure, in this order: SMS code empty, user name
                // empty, user name over 20 characters, password empty, password and confirmation
                // different.
                if(smsCodEditText.getText().toString().equals("")){
                    Toast.makeText(this,"短信验证码不能为空",Toast.LENGTH_SHORT).show();
                    return;
                }else if (userName.equals("")) {
                    Toast.makeText(this, "用户名不能为空", Toast.LENGTH_SHORT).show();
                    return;
                } else if (userName.length() > 20) {
                    Toast.makeText(this, "用户名必须少于20字符", Toast.LENGTH_SHORT).show();
                    return;
                } else if (passwordEditText.getText().toString().equals("")) {
                    Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
                    return;
                } else if (!passwordEditText.getText().toString().equals(confirmPasswordEditText.getText().toString())) {
                    Toast.makeText(this, "两次输入密码不一致", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Sends the user name, password, phone number and SMS code; onResponse or
                // onErrorResponse handles the outcome.
                httpRequest.signUp(userName,passwordEditText.getText().toString(),phone,smsCodEditText.getText().toString());

                break;
            case R.id.resend_button://点击重新发送
                //重新开始倒计时
                timer = new Timer();
                task = new TimerTask() {
                    @Override
                    public void run() {
                        handler.sendEmptyMessage(1);
                    }
                };
                timer.schedule(task,0,1000);

                httpRequest.getRegisterCode(phone);
                // The button stays disabled until the handler's last tick of the countdown enables
                // it again.
                resendButton.setEnabled(false);
                break;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("phone",phone);
        // Stores the remaining count, not the full period, under the smsValidTime key; onCreate
        // reads it back into count.
        outState.putInt("smsValidTime",count);
    }
}
