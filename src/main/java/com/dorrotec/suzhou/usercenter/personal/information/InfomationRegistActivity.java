/*
 * Completes sign-up for a user arriving from a QQ login: the launching intent's "Name", "hd_url"
 * and "uid" extras prefill the name field and load an avatar. Glide delivers the avatar as a
 * bitmap, which is kept for upload and shown as a circular drawable. On save, signUp validates the
 * form, Base64-encodes the avatar and sends a register request carrying the uid and device ID. A
 * non-empty "register" reply logs out of Tencent, parses a UserInformation, returns it with result
 * code 1002 and closes the screen. The toolbar back button logs out and closes without setting a
 * result; the back key does the same when mTencent is set.
 */
package com.dorrotec.suzhou.usercenter.personal.information;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.dorrotec.suzhou.R;
import com.dorrotec.suzhou.common.HttpActivity;
import com.dorrotec.suzhou.common.StaticFieldsAndMethods;
import com.dorrotec.suzhou.usercenter.UserInformation;
import com.google.gson.reflect.TypeToken;
import com.tencent.tauth.Tencent;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * 整合信息
 */

public class InfomationRegistActivity extends HttpActivity {
    private EditText userNameEditText;
    private EditText passWordEditText;
    private ImageView headPortraitImageView;
    private Context context;
    private Tencent mTencent;
    /**
     * Stays null until Glide delivers the avatar; if it never arrives, signUp sends an empty photo
     * string.
     */
    private Bitmap headBitmap = null;
    /**
     * Overwritten in getInitData with the intent's "uid" extra (null if the extra is absent) and
     * sent as "openGuid".
     */
    private String uid = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_infomation_layout);
        context = this;
        // loadUI must run first, because getInitData writes into the views that loadUI looks up.
        loadUI();
        getInitData();
    }

    /**
     * 加载控件
     */
    private void loadUI() {

        headPortraitImageView = (ImageView) findViewById(R.id.head_portrait_iv);
        userNameEditText = (EditText) findViewById(R.id.userName_et);
        passWordEditText = (EditText) findViewById(R.id.passWord_et);
        findViewById(R.id.actionbar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // mTencent is assigned in getInitData during onCreate, so it is set before any
                // click can reach here.
                mTencent.logout(context);
                showMsg("登录授权失败");
                finish();
            }
        });
        findViewById(R.id.save_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                signUp();
            }
        });
    }

    /**
     * 注册相关
     */
    private void signUp() {
        String name = userNameEditText.getText().toString();
        String pw = passWordEditText.getText().toString();

        // The checks run in order, and the first failure shows a toast and returns before any
        // request is sent.
        if (name.equals("")) {
            Toast.makeText(this, "用户名不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        // Length counts chars, so a 20-char name passes and a 21-char name is rejected.
        if (name.length() > 20) {
            Toast.makeText(this, "用户名必须少于20字符", Toast.LENGTH_SHORT).show();
            return;
        }
        if (pw.equals("")) {
            Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        // The bounds are inclusive: 6 and 18 chars pass, while 5 or 19 are rejected.
        if (pw.length() < 6 || pw.length() > 18) {
            Toast.makeText(this, "密码必须在6-18个字符之间", Toast.LENGTH_SHORT).show();
            return;
        }
        String headCodes = "";
        if (headBitmap != null) {
            headCodes = bitmaptoString(headBitmap);
        }
        Map<String, String> parmas = new HashMap<String, String>();
        parmas.put("Name", name);
        parmas.put("password", pw);
        parmas.put("openGuid", uid);
        parmas.put("deviceID", StaticFieldsAndMethods.deviceID);
        parmas.put("photo", headCodes);
        // The reply comes back through onResponse with method "register".
        httpRequest.register(parmas);

    }

    /**
     * Bitmap转换String字符串
     */
    public String bitmaptoString(Bitmap bitmap) {
        ByteArrayOutputStream bStream = new ByteArrayOutputStream();
        // The bitmap is written as JPEG at quality 100; Base64.DEFAULT inserts line breaks into
        // the encoded text.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bStream);
        byte[] b = bStream.toByteArray();
        return Base64.encodeToString(b, Base64.DEFAULT);
    }

    @Override
    public void onResponse(String method, String dataSource, String message) {
        super.onResponse(method, dataSource, message);
        if ("register".equals(method)) {
            // An empty dataSource counts as failure: the server message is shown and logged, and
            // the screen stays open.
            if (dataSource.equals("")) {
                Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
                Log.i("SignUpActivity", message);
                return;
            }
            if (mTencent != null) {
                mTencent.logout(this);
            }
            Toast.makeText(this, "注册成功", Toast.LENGTH_SHORT).show();
            UserInformation userInformation = StaticFieldsAndMethods.parseJson(dataSource, new TypeToken<UserInformation>() {
            });
            Intent intent = new Intent();
            intent.putExtra("userInformation", userInformation);
            // Result code 1002 carries the parsed user back to the caller in the "userInformation"
            // extra.
            setResult(1002, intent);
            finish();
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        super.onErrorResponse(error);
    }

    public void getInitData() {
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", context);
        Intent intent = getIntent();
        String Name = intent.getStringExtra("Name");
        String hd_url = intent.getStringExtra("hd_url");
        uid = intent.getStringExtra("uid");

        // Loading is asynchronous; overriding setResource keeps the centre-cropped bitmap in
        // headBitmap before wrapping it in a circular drawable.
        Glide.with(context)
                .load(hd_url)
                .asBitmap()
                .centerCrop()
                .into(new BitmapImageViewTarget(headPortraitImageView) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        headBitmap = resource;
                        RoundedBitmapDrawable circularBitmapDrawable =
                                RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                        circularBitmapDrawable.setCircular(true);
                        headPortraitImageView.setImageDrawable(circularBitmapDrawable);
                    }
                });
        userNameEditText.setText(Name);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // When mTencent is set, the screen logs out and finishes; the event is still passed to
        // super afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mTencent != null) {
                mTencent.logout(context);
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    private void showMsg(String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
