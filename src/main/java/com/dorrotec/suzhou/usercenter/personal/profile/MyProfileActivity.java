/*
 * Edits take two steps. A tapped row opens ModifyInformationActivity, and its result code picks
 * the field. editField then records the field and value in pendingField and pendingValue and sends
 * the request. onResponse copies the value into userInfo only when the server answers "true". A
 * new avatar follows the same pattern: the server returns its URL, which is stored in userInfo.
 * FIELDS, TITLES, ROWS and VALUES are parallel arrays read with the same index, so they must keep
 * the same length and order. Field values are read and written by reflection on UserInformation's
 * public fields, by name.
 */
package com.dorrotec.suzhou.usercenter.personal.profile;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.dorrotec.suzhou.R;
import com.dorrotec.suzhou.activity.utils.ProgressDialogUtil;
import com.dorrotec.suzhou.common.HttpActivity;
import com.dorrotec.suzhou.common.StaticFieldsAndMethods;
import com.dorrotec.suzhou.usercenter.ApplyVipActivity;
import com.dorrotec.suzhou.usercenter.UserInformation;
import com.dorrotec.suzhou.usercenter.VipInfoActivity;
import com.dorrotec.suzhou.usercenter.hireaudioguidehistroy.HireAudioGuideActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 * 个人资料: shows the logged-in user (extra "userInfo"), edits one field at a time through
 * ModifyInformationActivity and editPersonalData, uploads a new avatar, and leads to the password,
 * membership and audio-guide screens. Back returns result 1 with the updated "userInfo"; logging
 * out returns result 2.
 */
public class MyProfileActivity extends HttpActivity implements View.OnClickListener {

    /**
     * These request codes tell onActivityResult which of the three kinds of result it is handling.
     */
    private static final int REQUEST_MODIFY = 10;
    private static final int REQUEST_AVATAR = 20;
    private static final int REQUEST_VIP = 30;
    /** Field names of UserInformation, also sent as editPersonalData's fileName. */
    private static final String[] FIELDS = {"realName", "IDCardNum", "tel", "email", "occupation"};
    /** ModifyInformationActivity picks its check by these titles. */
    private static final String[] TITLES = {"修改姓名", "修改身份证号", "修改手机号", "修改邮箱", "修改职业"};
    /**
     * ROWS[i] is the row tapped to edit FIELDS[i], and VALUES[i] is the TextView that shows it. A
     * new field needs an entry at the same index in all four arrays.
     */
    private static final int[] ROWS = {R.id.profile_real_name, R.id.profile_id_card, R.id.profile_tel,
            R.id.profile_email, R.id.profile_occupation};
    private static final int[] VALUES = {R.id.profile_real_name_value, R.id.profile_id_card_value,
            R.id.profile_tel_value, R.id.profile_email_value, R.id.profile_occupation_value};

    /**
     * The user record taken from the intent. Accepted edits and avatar uploads change it in place,
     * and back returns it.
     */
    private UserInformation userInfo;
    private ImageView avatarImageView;
    /**
     * The edit last sent, applied to userInfo when the server accepts it. Only one pair is held at
     * a time.
     */
    private String pendingField;
    private String pendingValue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_profile);
        // The caller must supply the "userInfo" extra, because every method here reads from it.
        userInfo = (UserInformation) getIntent().getSerializableExtra("userInfo");
        // The membership screens read and update the shared record, so it is this same object.
        StaticFieldsAndMethods.userInformation = userInfo;
        View actionbar = findViewById(R.id.profile_actionbar);
        ((TextView) actionbar.findViewById(R.id.actionbar_text)).setText("个人资料");
        actionbar.findViewById(R.id.actionbar_back).setOnClickListener(this);
        avatarImageView = (ImageView) findViewById(R.id.profile_avatar);
        avatarImageView.setOnClickListener(this);
        // Every editable row and every other action row reports to onClick, which tells them apart
        // by view id.
        for (int row : ROWS) {
            findViewById(row).setOnClickListener(this);
        }
        int[] others = {R.id.profile_sex, R.id.profile_password, R.id.profile_vip,
                R.id.profile_hire_audio_guide, R.id.profile_logout};
        for (int other : others) {
            findViewById(other).setOnClickListener(this);
        }
        showInfo();
    }

    /**
     * Redraws every shown value from userInfo. It runs after each accepted change and after any
     * membership screen returns, so the screen follows the record.
     */
    private void showInfo() {
        ((TextView) findViewById(R.id.profile_user_name_value)).setText(userInfo.userName);
        ((TextView) findViewById(R.id.profile_sex_value)).setText(userInfo.sex);
        for (int i = 0; i < FIELDS.length; i++) {
            ((TextView) findViewById(VALUES[i])).setText(getField(FIELDS[i]));
        }
        // IsVip 1 shows the level and status, e.g. LevelName "A" and VipStatusName "B" give
        // "A（B）". 2 means paid but not yet active, 3 means unpaid, and any other value offers to
        // apply.
        String vip = "申请会员";
        if (userInfo.IsVip == 1) {
            vip = userInfo.LevelName + "（" + userInfo.VipStatusName + "）";
        } else if (userInfo.IsVip == 2) {
            vip = "已支付，待生效";
        } else if (userInfo.IsVip == 3) {
            vip = "待支付";
        }
        ((TextView) findViewById(R.id.profile_vip_value)).setText(vip);
        // With no URL, the avatar keeps whatever image it already shows.
        if (userInfo.avatarUrl != null && !"".equals(userInfo.avatarUrl)) {
            Glide.with(this).load(userInfo.avatarUrl).placeholder(R.drawable.usercenter_default_photo)
                    .error(R.drawable.usercenter_default_photo).into(avatarImageView);
        }
    }

    /**
     * Reads a public field of UserInformation by name and casts it to String. A wrong name or
     * blocked access becomes an unchecked IllegalStateException.
     */
    private String getField(String name) {
        try {
            return (String) UserInformation.class.getField(name).get(userInfo);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Writes a public String field of UserInformation by name. Failures become an
     * IllegalStateException, as in getField.
     */
    private void setField(String name, String value) {
        try {
            UserInformation.class.getField(name).set(userInfo, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void onClick(View v) {
        // The editable rows are checked first. A match opens the editor and returns before the
        // switch is reached.
        for (int i = 0; i < ROWS.length; i++) {
            if (v.getId() == ROWS[i]) {
                Intent intent = new Intent(this, ModifyInformationActivity.class);
                // The code comes back as the result code and names the field.
                intent.putExtra("code", i + 1);
                intent.putExtra("value", getField(FIELDS[i]));
                intent.putExtra("title", TITLES[i]);
                startActivityForResult(intent, REQUEST_MODIFY);
                return;
            }
        }
        switch (v.getId()) {
            case R.id.actionbar_back:
                onBackPressed();
                break;
            case R.id.profile_avatar:
                // Any app that can return an image may answer. Its content Uri comes back to
                // onActivityResult under REQUEST_AVATAR.
                Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
                pick.setType("image/*");
                startActivityForResult(pick, REQUEST_AVATAR);
                break;
            case R.id.profile_sex:
                final String[] sexes = {"女", "男"};
                new AlertDialog.Builder(this).setTitle("请选择性别:").setSingleChoiceItems(sexes,
                        "男".equals(userInfo.sex) ? 1 : 0, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // Sex is saved through the same editField path as the text fields,
                                // so it changes on screen only after the server accepts it.
                                editField("sex", sexes[which]);
                            }
                        }).setNegativeButton("取消", null).show();
                break;
            case R.id.profile_password:
                Intent password = new Intent(this, ModifyPassWordActivity.class);
                password.putExtra("userGuid", userInfo.userID);
                startActivity(password);
                break;
            case R.id.profile_vip:
                openVip();
                break;
            case R.id.profile_hire_audio_guide:
                startActivity(new Intent(this, HireAudioGuideActivity.class));
                break;
            case R.id.profile_logout:
                new AlertDialog.Builder(this).setTitle("提示").setMessage("确定退出登录?")
                        .setPositiveButton("退出", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                new File(getExternalFilesDir(null).getPath() + "/config/config.json").delete();
                                // Pushes addressed to this user stop reaching the device.
                                JPushInterface.setAlias(getApplicationContext(), "", null);
                                // An empty tag set clears the push tags along with the alias.
                                JPushInterface.setTags(getApplicationContext(), new HashSet<String>(), null);
                                setResult(2);
                                finish();
                            }
                        }).setNegativeButton("取消", null).show();
                break;
        }
    }

    /**
     * Membership screens are started for a result. Whatever they return, onActivityResult redraws
     * from the shared record they may have changed.
     */
    private void openVip() {
        if (userInfo.IsVip == 1) {
            Intent intent = new Intent(this, VipInfoActivity.class);
            intent.putExtra("vipLevel", userInfo.LevelName);
            intent.putExtra("vipState", userInfo.VipStatusName);
            intent.putExtra("vipTime", userInfo.ExpiryDate);
            intent.putExtra("vipNumber", userInfo.CardNumber);
            intent.putExtra("vipLevelCode", userInfo.VipLevel);
            startActivityForResult(intent, REQUEST_VIP);
        } else if (userInfo.IsVip == 2) {
            // State 2 has no screen to open, so only a notice is shown.
            Toast.makeText(this, "支付成功，您的会员权益将在次日7点生效", Toast.LENGTH_SHORT).show();
        } else {
            // 0 applies; 3 reopens the unpaid application to pay it.
            startActivityForResult(new Intent(this, ApplyVipActivity.class), REQUEST_VIP);
        }
    }

    /**
     * Sends one field change to editPersonalData with the value URL-encoded as UTF-8, e.g. "a b"
     * becomes "a+b". UTF-8 is always supported, so the catch exists only for the checked
     * exception.
     */
    private void editField(String field, String value) {
        pendingField = field;
        pendingValue = value;
        ProgressDialogUtil.show(this, "", "正在保存...");
        try {
            httpRequest.editPersonalData(field, URLEncoder.encode(value, "utf-8"), userInfo.userID);
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Decodes the picked image at full size, re-encodes it as JPEG at quality 80 and sends it as
     * Base64 text with the user's id. Base64.DEFAULT breaks the text into lines of 76 characters.
     * If the image cannot be opened or decoded, a toast is shown and nothing is sent.
     */
    private void uploadAvatar(Uri uri) {
        Bitmap bitmap = null;
        try {
            bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(uri));
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (bitmap == null) {
            Toast.makeText(this, "图片读取失败", Toast.LENGTH_SHORT).show();
            return;
        }
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);
        Map<String, String> param = new HashMap<String, String>();
        param.put("userGuid", userInfo.userID);
        param.put("photo", Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT));
        ProgressDialogUtil.show(this, "", "正在上传头像...");
        httpRequest.uploadAvatar(param);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code must be 1 to 5 to name a field. A cancel (0) or missing data leaves
        // everything unchanged.
        if (requestCode == REQUEST_MODIFY && resultCode >= 1 && resultCode <= FIELDS.length && data != null) {
            editField(FIELDS[resultCode - 1], data.getStringExtra("value"));
        } else if (requestCode == REQUEST_AVATAR && resultCode == RESULT_OK && data != null) {
            uploadAvatar(data.getData());
        } else if (requestCode == REQUEST_VIP) {
            showInfo();
        }
    }

    @Override
    public void onResponse(String method, String dataSource, String message) {
        super.onResponse(method, dataSource, message);
        // Both handled methods close the progress dialog first. Answers for other methods are left
        // to the superclass.
        if ("editPersonalData".equals(method)) {
            ProgressDialogUtil.dismiss();
            // Only the literal "true" counts as success. Otherwise userInfo keeps its old value,
            // and the server's message is shown, or a default one when it is empty.
            if ("true".equals(dataSource)) {
                setField(pendingField, pendingValue);
                showInfo();
                Toast.makeText(this, "修改成功", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, "".equals(message) ? "修改失败" : message, Toast.LENGTH_SHORT).show();
            }
        } else if ("uploadAvatar".equals(method)) {
            ProgressDialogUtil.dismiss();
            // The upload answer carries the new avatar URL. An empty string means the upload
            // failed.
            if (!"".equals(dataSource)) {
                userInfo.avatarUrl = dataSource;
                showInfo();
                Toast.makeText(this, "头像修改成功", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, "".equals(message) ? "头像上传失败" : message, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        super.onErrorResponse(error);
        // A network failure only closes the dialog. Any pending edit stays unapplied.
        ProgressDialogUtil.dismiss();
    }

    @Override
    public void onBackPressed() {
        // Back always returns result 1 with the record, edited or not, so the caller can take the
        // updated copy.
        Intent intent = new Intent();
        intent.putExtra("userInfo", userInfo);
        setResult(1, intent);
        finish();
    }
}
