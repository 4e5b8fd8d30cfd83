/*
 * Shows the activity passed as the "info" extra, fills the attendee form from the signed-in user,
 * checks it and sends an appointment request. onResponse then works in two steps. The appointment
 * reply is parsed into orderBeans, and if the first order awaits payment a unified-order request
 * follows; its prepay and merchant ids go to the result screen. orderBeans is the state shared
 * between the steps, and onErrorResponse reads it to tell a failed appointment from a failed
 * payment order. The progress dialog opened in submit stays up across both requests, and each path
 * that ends the flow dismisses it.
 */
package com.dorrotec.suzhou.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.dorrotec.suzhou.R;
import com.dorrotec.suzhou.activity.utils.ProgressDialogUtil;
import com.dorrotec.suzhou.common.HttpActivity;
import com.dorrotec.suzhou.common.IDCardUtil;
import com.dorrotec.suzhou.common.StaticFieldsAndMethods;
import com.dorrotec.suzhou.usercenter.LoginActivity;
import com.dorrotec.suzhou.usercenter.UserInformation;
import com.dorrotec.suzhou.usercenter.personal.order.OrderActivityBean;
import com.dorrotec.suzhou.wxapi.PrePayResult;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * 活动预约：带 "info"（ActivityInfo）打开，参加者信息先填入登录用户的信息，
 * 校验（姓名、手机号11位、身份证、邮箱）后 makeAppointment 预约；
 * 成功后进入 MakeAppointResultActivity（"bean"），需付款的订单先统一下单，再带上 "prepay_id"、"mch_id"。
 */
public class MakeAppointmentActivity extends HttpActivity implements View.OnClickListener {

    private Context context;
    private ActivityInfo info;
    private EditText userName, tel, idCardNum, eMail;
    private ArrayList<OrderActivityBean> orderBeans;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_make_appointment);
        context = this;
        // The screen must be started with this extra, because initView reads info's fields
        // straight away.
        info = (ActivityInfo) getIntent().getSerializableExtra("info");
        initView();
        // Must run after initView, which assigns the four EditText fields that this fills.
        fillUser();
    }

    private void initView() {
        View actionbar = findViewById(R.id.make_appointment_actionbar);
        actionbar.findViewById(R.id.actionbar_back).setOnClickListener(this);
        ((TextView) actionbar.findViewById(R.id.actionbar_text)).setText(getString(R.string.activity_appointment));
        ((TextView) findViewById(R.id.make_appointment_name)).setText(info.Name);
        ((TextView) findViewById(R.id.make_appointment_time)).setText("活动时间：" + info.StartTime + " 至 " + info.EndTime);
        ((TextView) findViewById(R.id.make_appointment_place)).setText("地        点：" + info.PlaceName);
        ((TextView) findViewById(R.id.make_appointment_price)).setText("费        用："
                + (info.Price == null || "".equals(info.Price.trim()) ? "免费" : info.Price));
        userName = (EditText) findViewById(R.id.make_appointment_username);
        tel = (EditText) findViewById(R.id.make_appointment_tel);
        idCardNum = (EditText) findViewById(R.id.make_appointment_idcard);
        eMail = (EditText) findViewById(R.id.make_appointment_email);
        findViewById(R.id.make_appointment_submit).setOnClickListener(this);
    }

    /**
     * 用登录用户的信息预填参加者
     */
    private void fillUser() {
        UserInformation user = StaticFieldsAndMethods.userInformation;
        if (user != null) {
            userName.setText(user.realName == null ? "" : user.realName);
            tel.setText(user.tel == null ? "" : user.tel);
            idCardNum.setText(user.IDCardNum == null ? "" : user.IDCardNum);
            eMail.setText(user.email == null ? "" : user.email);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_back:
                finish();
                break;
            case R.id.make_appointment_submit:
                submit();
                break;
            default:
                break;
        }
    }

    private void submit() {
        // A null or empty user id means signed out. The login screen opens and this screen stays
        // open, so the user can submit again after returning.
        if (StaticFieldsAndMethods.userID == null || "".equals(StaticFieldsAndMethods.userID)) {
            showMsg("请先登录");
            startActivity(new Intent(context, LoginActivity.class));
            return;
        }
        String name = userName.getText().toString().trim();
        String phone = tel.getText().toString().trim();
        String idCard = idCardNum.getText().toString().trim();
        String email = eMail.getText().toString().trim();
        // 按姓名、电话、身份证、邮箱的顺序，只提示第一项错误
        if ("".equals(name)) {
            showMsg("姓名不能为空");
        } else if (phone.length() != 11) {
            showMsg("电话号码不正确");
        } else if (!IDCardUtil.isIDCard(idCard)) {
            showMsg("身份证不正确");
        } else if (!StaticFieldsAndMethods.isEmail(email)) {
            showMsg("邮箱不正确");
        } else {
            // The dialog is not closed here; it stays until a reply or error path dismisses it.
            ProgressDialogUtil.show(context, "提示", "正在预约,请稍候...");
            httpRequest.makeActivityAppointment(info.Guid, name, phone, idCard, email, StaticFieldsAndMethods.userID);
        }
    }

    @Override
    public void onResponse(String method, String dataSource, String message) {
        super.onResponse(method, dataSource, message);
        if ("makeAppointment".equals(method)) {
            // 失败时 dataSource 为空，message 为原因（已预约、预约已满等）
            orderBeans = "".equals(dataSource) ? null
                    : StaticFieldsAndMethods.parseJson(dataSource, new TypeToken<ArrayList<OrderActivityBean>>() {
            });
            if (orderBeans == null || orderBeans.size() == 0) {
                ProgressDialogUtil.dismiss();
                showMsg("".equals(message) ? "预约失败" : message);
                return;
            }
            OrderActivityBean first = orderBeans.get(0);
            // Only the first order decides whether payment is needed; the status codes are
            // compared exactly as given.
            if (first.getReserveStatus() == 4 && (first.getPayState() == 3 || first.getPayState() == 4)) {
                // 待付款：先统一下单，拿到 prepay_id 后进入结果页支付
                httpRequest.UnifiedOrderForActivity(first.getActivityGuid(), first.getOrderGuid());
            } else {
                ProgressDialogUtil.dismiss();
                showResult(null, null);
            }
        } else if ("UnifiedOrderForActivity".equals(method)) {
            ProgressDialogUtil.dismiss();
            PrePayResult prePayResult = "".equals(dataSource) ? null
                    : StaticFieldsAndMethods.parseJson(dataSource, new TypeToken<PrePayResult>() {
            });
            // Payment extras are passed only when return_code is exactly "SUCCESS"; any other
            // reply opens the result screen without them.
            if (prePayResult != null && "SUCCESS".equals(prePayResult.return_code)) {
                showResult(prePayResult.prepay_id, prePayResult.mch_id);
            } else {
                // 预约已成功，可在结果页再次支付
                showMsg("支付下单失败");
                showResult(null, null);
            }
        }
    }

    private void showResult(String prepayId, String mchId) {
        showMsg("预约成功");
        Intent intent = new Intent(context, MakeAppointResultActivity.class);
        // The whole order list is passed, not only the first order that decided payment.
        intent.putExtra("bean", orderBeans);
        // mchId is added only together with prepayId, so the result screen gets both ids or
        // neither.
        if (prepayId != null) {
            intent.putExtra("prepay_id", prepayId);
            intent.putExtra("mch_id", mchId);
        }
        startActivity(intent);
        // Finishing removes the form, so going back from the result screen does not return to it.
        finish();
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        super.onErrorResponse(error);
        ProgressDialogUtil.dismiss();
        if (orderBeans != null && orderBeans.size() > 0) {
            // 预约已成功而统一下单失败，可在结果页再次支付
            showResult(null, null);
        } else {
            showMsg("预约失败，网络错误");
        }
    }

    private void showMsg(String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
