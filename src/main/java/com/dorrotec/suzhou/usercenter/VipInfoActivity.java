/*
 * Shows a member's level, status, expiry, card number, QR code and free-guide count, and drives
 * renewal payment. onCreate fills the view from intent extras and requests the free count. The pay
 * button sends renewVip; a non-empty reply becomes an UnifiedOrderForMember request, whose parsed
 * PrePayResult starts WXPay. On resume, WXPayEntryActivity.PAY_STATE chooses between a cancel
 * toast and a success dialog whose confirm requests getVipInfoByGuid, and that reply redraws the
 * view and updates and saves the shared StaticFieldsAndMethods.userInformation.
 */
package com.dorrotec.suzhou.usercenter;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.VolleyError;
import com.dorrotec.suzhou.R;
import com.dorrotec.suzhou.common.HttpActivity;
import com.dorrotec.suzhou.common.StaticFieldsAndMethods;
import com.dorrotec.suzhou.usercenter.bean.GetVipInfoByGuidResult;
import com.dorrotec.suzhou.wxapi.PrePayResult;
import com.dorrotec.suzhou.wxapi.WXPay;
import com.dorrotec.suzhou.wxapi.WXPayEntryActivity;
import com.google.gson.reflect.TypeToken;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class VipInfoActivity extends HttpActivity {
    @BindView(R.id.actionbar_text)
    TextView actionbarText;
    @BindView(R.id.vipLevel)
    TextView vipLevel;
    @BindView(R.id.vipState)
    TextView vipState;
    @BindView(R.id.vipTime)
    TextView vipTime;
    @BindView(R.id.vipQRCode)
    ImageView vipQRCode;
    @BindView(R.id.freeTimes)
    TextView freeTimes;
    @BindView(R.id.payButton)
    Button payButton;
    @BindView(R.id.vip_num_textView)
    TextView vipNumTextView;

    @BindView(R.id.vip_card_imageView)
    ImageView vipCardImageView;

    @BindView(R.id.bindFamilyButton)
    Button bindFamilyButton;

    /**
     * Card number from the intent, used for the card label, the QR code and the bind-family
     * screen.
     */
    private String vipNumber;

    /**
     * Created only on a pay click, so it stays null until then; whichever reply or error ends that
     * request dismisses it.
     */
    private ProgressDialog progressDialog;

    /**
     * Guards the global-layout listener so the QR code is drawn on its first pass only.
     */
    private boolean onGlobalLayoutFirstFlag = true;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip_info);
        ButterKnife.bind(this);
        // Sent before the views are filled; the reply arrives in onResponse under
        // "getVipFreeCout".
        httpRequest.getVipFreeCout(StaticFieldsAndMethods.userID);
        actionbarText.setText("会员信息");

        String vipLevelStr  = getIntent().getStringExtra("vipLevel");
        String vipStateStr  = getIntent().getStringExtra("vipState");
        String vipTimeStr   = getIntent().getStringExtra("vipTime");
        vipNumber           = getIntent().getStringExtra("vipNumber");
        String vipLevelCode = getIntent().getStringExtra("vipLevelCode");

        // The first render passes true, so the QR code waits for the first layout pass.
        updateInfoView(vipLevelStr, vipStateStr, vipTimeStr, true);

        // Only FamilyVIP shows the bind-family button; an unknown or null code keeps the layout's
        // default card image and button visibility.
        if ("FamilyVIP".equals(vipLevelCode)) {
            vipCardImageView.setImageDrawable(getResources().getDrawable(R.drawable.vip_card_family));
            bindFamilyButton.setVisibility(View.VISIBLE);
        } else if ("VIP".equals(vipLevelCode)) {
            vipCardImageView.setImageDrawable(getResources().getDrawable(R.drawable.vip_card_vip));
            bindFamilyButton.setVisibility(View.GONE);
        } else if ("SVIP".equals(vipLevelCode)) {
            vipCardImageView.setImageDrawable(getResources().getDrawable(R.drawable.vip_card_svip));
            bindFamilyButton.setVisibility(View.GONE);
        } else if ("IcbcVIP".equals(vipLevelCode)) {
            vipCardImageView.setImageDrawable(getResources().getDrawable(R.drawable.vip_card_gonghangjinka));
            bindFamilyButton.setVisibility(View.GONE);
        } else if ("IcbcSVIP".equals(vipLevelCode)) {
            vipCardImageView.setImageDrawable(getResources().getDrawable(R.drawable.vip_card_gonghangbaijinka));
            bindFamilyButton.setVisibility(View.GONE);
        }
    }

    /**
     * Called by onCreate with intent data and by the getVipInfoByGuid reply with server data;
     * showQRCode chooses between drawing on the next layout pass and drawing at once.
     */
    private void updateInfoView(String vipLevelStr, String vipStateStr, String vipTimeStr, boolean showQRCode) {
        vipLevel.setText("会员等级：" + vipLevelStr);
        vipState.setText("会员状态：" + vipStateStr);

        // A frozen status offers activation and an awaiting-renewal status offers renewal; any
        // other status hides the pay button.
        if ("冻结".equals(vipStateStr)) {
            payButton.setVisibility(View.VISIBLE);
            payButton.setText("激活");
        } else if ("待续费".equals(vipStateStr)) {
            payButton.setVisibility(View.VISIBLE);
            payButton.setText("续费");
        } else {
            payButton.setVisibility(View.GONE);
        }

        vipTime.setText("有效期：" + vipTimeStr);
        // Expiry must be yyyy-MM-dd; for example "2030-01-01" parses to midnight that day, while a
        // null or unparseable value leaves d null.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        Date d = null;
        try {
            if (vipTimeStr != null) {
                d = df.parse(vipTimeStr);
            }
        } catch (ParseException e){
            e.printStackTrace();
        }
        //判断d是否在当前时间之后，返回true则d在当前时间之后，否则d在当前时间之前
        if (d != null && d.after(new Date())) {
            // Only an unexpired card shows its number and QR code; an expired, missing or
            // unparseable date masks the number and leaves the QR image untouched.
            vipNumTextView.setText("卡号："+ vipNumber);
            if (showQRCode) {
                // The listener is never removed and fires on every layout pass, so the flag limits
                // drawing to the first one.
                getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (onGlobalLayoutFirstFlag) {
                            onGlobalLayoutFirstFlag = false;
                            Log.i("zx", "onGlobalLayout中显示了二维码");
                            StaticFieldsAndMethods.createQRcodeImage(vipNumber, vipQRCode);
                        }
                    }
                });
            } else {
                // The refresh after payment runs on a screen that is already laid out, so the QR
                // code is drawn directly.
                StaticFieldsAndMethods.createQRcodeImage(vipNumber, vipQRCode);
            }
        } else {
            vipNumTextView.setText("卡号：**********");
        }
    }

    @Override
    public void onResponse(String func, String response, String requestInfo) {
        super.onResponse(func, response, requestInfo);
        if ("getVipFreeCout".equals(func)) {
            // The reply body is read as a plain integer count.
            int freeTimesStr = Integer.parseInt(response);
            freeTimes.setText("免费导览次数：" + freeTimesStr);
        } else if ("renewVip".equals(func)) {
            // An empty renewVip reply means failure. Otherwise the reply text is passed on as the
            // order argument, and the dialog stays up until the next reply.
            if (!"".equals(response)) {
                httpRequest.UnifiedOrderForMember(response);
            } else {
                Toast.makeText(this, "续费失败", Toast.LENGTH_SHORT).show();
                progressDialog.dismiss();
            }
        } else if ("UnifiedOrderForMember".equals(func)) {
            progressDialog.dismiss();
            // The dialog closes before parsing, so a null parse result simply ends the flow
            // without paying.
            PrePayResult prePayResult = StaticFieldsAndMethods.parseJson(response, new TypeToken<PrePayResult>(){});
            if (null != prePayResult) {
                WXPay wxPay = new WXPay();
                // Passes the prepay id and merchant id from the reply, plus the fixed value 2, to
                // WXPay.
                wxPay.pay(this, prePayResult.prepay_id, prePayResult.mch_id, 2);
            }
        } else if ("getVipInfoByGuid".equals(func)) {
            progressDialog.dismiss();
            GetVipInfoByGuidResult result = StaticFieldsAndMethods.parseJson(response, new TypeToken<GetVipInfoByGuidResult>(){});
            if (null != result) {
                updateInfoView(result.LevelName, result.VipStatusName, result.ExpiryDate, false);
                // Copies the refreshed fields into the shared user record and persists it, so
                // other screens see the renewed state.
                StaticFieldsAndMethods.userInformation.VipStatus = result.VipStatus;
                StaticFieldsAndMethods.userInformation.VipStatusName = result.VipStatusName;
                StaticFieldsAndMethods.userInformation.ExpiryDate = result.ExpiryDate;
                StaticFieldsAndMethods.userInformation.LevelName = result.LevelName;
                StaticFieldsAndMethods.userInformation.IsVip = result.IsVip;
                StaticFieldsAndMethods.saveUserConfig(this, StaticFieldsAndMethods.userInformation);
            }
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        super.onErrorResponse(error);
        // Needs a null check because the dialog exists only after a pay click, and the free-count
        // request can fail before that.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onResume() {

        super.onResume();
        // -2 shows a cancel toast and 0 shows a success dialog. Resetting PAY_STATE to 1
        // afterwards keeps a result from showing again on a later resume, including the first
        // resume after onCreate.
        if (WXPayEntryActivity.PAY_STATE == -2) {
            Toast.makeText(this, "您已取消支付", Toast.LENGTH_SHORT).show();
        } else if (WXPayEntryActivity.PAY_STATE == 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("提示");
            builder.setMessage("续费成功");
            builder.setIcon(android.R.drawable.ic_dialog_alert);
            builder.setPositiveButton("确认", new DialogInterface.OnClickListener(){
                public void onClick(DialogInterface dialog, int id) {
                    // Confirming refreshes membership from the server; the reply is handled by the
                    // getVipInfoByGuid branch.
                    httpRequest.getVipInfoByGuid(StaticFieldsAndMethods.userInformation.VipGuid);
                }
            });
            builder.show();
        }
        WXPayEntryActivity.PAY_STATE = 1;
    }

    @OnClick({R.id.actionbar_back, R.id.bindFamilyButton, R.id.payButton})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.actionbar_back:
                finish();
                break;
            case R.id.bindFamilyButton:
                Intent intent = new Intent(this, VipBindFamilyActivity.class);
                // Hands the card number on under the same "vipNumber" key this screen reads.
                intent.putExtra("vipNumber", vipNumber);
                startActivity(intent);
                break;
            case R.id.payButton:
                // Without a loaded user record the click does nothing. Otherwise the dialog is
                // shown before renewVip and is closed by a reply or an error.
                if (null != StaticFieldsAndMethods.userInformation) {
                    progressDialog = ProgressDialog.show(this, "", "请稍后...");

                    httpRequest.renewVip(StaticFieldsAndMethods.userInformation.CardNumber,
                            StaticFieldsAndMethods.userInformation.VipLevel, StaticFieldsAndMethods.userInformation.VipGuid);
                }
                break;
        }
    }
}
