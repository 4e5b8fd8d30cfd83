/*
 * Shows the result of an activity booking from a list of order beans passed in the launching
 * Intent. The first bean fills the header and supplies the GUIDs for every request, and each bean
 * gets its own row with a QR image of its order number. Network calls go through the inherited
 * httpRequest, and replies arrive in onResponse keyed by method name: the status query refreshes
 * the status text, the unified order starts WXPay payment, and the activity lookup opens the
 * detail page. onResume reads a static pay state left by WXPayEntryActivity and resets it, and
 * both exit paths return result code 1101.
 */
package com.dorrotec.suzhou.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.android.volley.VolleyError;
import com.dorrotec.suzhou.R;
import com.dorrotec.suzhou.activity.utils.ProgressDialogUtil;
import com.dorrotec.suzhou.common.HttpActivity;
import com.dorrotec.suzhou.common.StaticFieldsAndMethods;
import com.dorrotec.suzhou.usercenter.personal.order.OrderActivityBean;
import com.dorrotec.suzhou.wxapi.PrePayResult;
import com.dorrotec.suzhou.wxapi.WXPay;
import com.dorrotec.suzhou.wxapi.WXPayEntryActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public class MakeAppointResultActivity extends HttpActivity implements View.OnClickListener {

    /**
     * Rows for each order bean are appended here in initData.
     */
    private LinearLayout makeAppointResultContainer = null;

    private TextView titleStatusTextView, nameTextView, dateTextView,
            placeTextView, costTextView, orderTimeTextView, payButton;

    private ImageView backButton, titleImageView;

    /**
     * Filled from the Intent extras or from a UnifiedOrderForActivity reply, then handed to
     * WXPay.pay.
     */
    private String prepay_id = null, mch_id = null;

    /**
     * The name click, pay click and onResume all read element 0, so they rely on initData having
     * received a non-empty list.
     */
    private ArrayList<OrderActivityBean> orderResultArray;//用来接收传过来的数据

    private Context context;

    private boolean onGlobalLayoutFirstFlag = true; //全局布局此方法被频繁调用。仅第1次被调用时，去生成图片。加此标志。

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_make_appoint_result);
        // Kept so the anonymous listeners and the callbacks can build dialogs, toasts and intents.
        context = this;

        // loadUI must run first, because initData writes into the views it looks up.
        loadUI();
        initData();
    }

    private void loadUI() {
        titleImageView = findViewById(R.id.imageView_bg);
        makeAppointResultContainer = findViewById(R.id.make_appoint_result_container);
        titleStatusTextView = findViewById(R.id.status_tv);
        nameTextView = findViewById(R.id.name_tv);
        nameTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //查询活动详情并跳转
                ProgressDialogUtil.show(context, "提示", "正在查询,请稍候...");
                // The reply comes back in onResponse under "getActivityByGuid", which closes this
                // dialog.
                httpRequest.getActivityByGuid(orderResultArray.get(0).getActivityGuid(), StaticFieldsAndMethods.userID);
            }
        });
        dateTextView = findViewById(R.id.date_tv);
        placeTextView = findViewById(R.id.place_tv);
        costTextView = findViewById(R.id.cost_tv);

        orderTimeTextView = findViewById(R.id.orderTime_tv);
        payButton = findViewById(R.id.pay_btn);
        // Stays hidden until the status codes or a prepay id in the extras show that payment is
        // due.
        payButton.setVisibility(View.GONE);
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ProgressDialogUtil.show(context, "提示", "支付中,请稍候...");
                // Requests a fresh prepay order for the first bean; the "UnifiedOrderForActivity"
                // branch closes the dialog and starts payment.
                httpRequest.UnifiedOrderForActivity(orderResultArray.get(0).getActivityGuid(),
                        orderResultArray.get(0).getOrderGuid());

            }
        });

        backButton = findViewById(R.id.actionbar_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same result code that the hardware back key sets.
                setResult(1101);
                finish();
            }
        });

    }

    private void initData() {

        //1、获取数据
        Intent intent = getIntent();

        // Unchecked cast: the "bean" extra has to be an ArrayList of OrderActivityBean.
        orderResultArray = (ArrayList<OrderActivityBean>) intent.getSerializableExtra("bean");

        // With no beans, this returns before the rows, the layout listener and the payment check,
        // so the pay button stays hidden and no QR image is drawn.
        if (orderResultArray == null || orderResultArray.size() < 1){
            return;
        }

        //2、更新页面状态、按钮。
        updateStateTextAndPayButton(orderResultArray.get(0).getReserveStatus(),orderResultArray.get(0).getPayState());
        //3、显示文字
        nameTextView.setText(orderResultArray.get(0).getName());

        dateTextView.setText(orderResultArray.get(0).getStartTime() + " 至 " + orderResultArray.get(0).getEndTime());

        placeTextView.setText(orderResultArray.get(0).getPlaceName());

        String cost = orderResultArray.get(0).getCost();

        // An empty cost string is shown as free; any other value is shown exactly as given.
        if ("".equals(cost)) costTextView.setText("免费");
        else costTextView.setText(cost);

        orderTimeTextView.setText(orderResultArray.get(0).getCreateTime());
        //4、生成ConstraintLayout
        ArrayList<ImageView> qrImageViewArray = new ArrayList<>();

        // One row per bean; for example, three beans give three rows and three QR images, in list
        // order.
        for (OrderActivityBean aBean : orderResultArray) {

            // Inflated without a parent, so the row root's layout_ attributes are not applied and
            // addView gives it default parameters.
            ConstraintLayout theConstraintLayout = (ConstraintLayout) getLayoutInflater().inflate(R.layout.make_appoint_result_item, null);

            TextView NO_tv = theConstraintLayout.findViewById(R.id.NO_tv);
            TextView name_tv = theConstraintLayout.findViewById(R.id.personNmae_tv);
            TextView ID_tv = theConstraintLayout.findViewById(R.id.ID_tv);
            ImageView QR_iv = theConstraintLayout.findViewById(R.id.QR_iv);

            //先放进去。
            QR_iv.setTag(aBean.getNumber());    //将订单号设置进去
            qrImageViewArray.add(QR_iv);

            //再给ConstraintLayout填充各属性
            NO_tv.setText(aBean.getNumber());
            name_tv.setText(aBean.getUserName());
            ID_tv.setText(aBean.getDocumentNumber());

            makeAppointResultContainer.addView(theConstraintLayout);
        }

        // 5、里面生成 QRcode 图像的代码，必须在Activity的全局布局稳定后才能被调用，保证View元素能够被正确获取到。   否则图像拿不到
        getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                if (onGlobalLayoutFirstFlag) {   //仅第1次被调用时，去生成图片
                    onGlobalLayoutFirstFlag = false;

                    for (ImageView theIV : qrImageViewArray) {
                        StaticFieldsAndMethods.createQRcodeImage(theIV.getTag().toString(), theIV);
                    }
                }
            }
        });

        // 6、判断是否需要支付。
        prepay_id = intent.getStringExtra("prepay_id");

        // A non-empty prepay id shows the pay button and starts payment right away, overriding the
        // visibility chosen by updateStateTextAndPayButton.
        if (prepay_id != null && !prepay_id.equals("")) {
            payButton.setVisibility(View.VISIBLE);
            mch_id = intent.getStringExtra("mch_id");
            new WXPay().pay(this, prepay_id, mch_id, 1);   //调用微信支付的方法
        }



    }



    //根据预约状态和支付状态，更新页面上的状态文字和支付按钮
    private void updateStateTextAndPayButton(int reserveStatus, int payState) {
        // Status 0 means booked with nothing to pay. Status 4 with pay state 1 means paid, and
        // with pay state 3 or 4 it shows the button and the 15-minute warning. Any other pay state
        // hides the button but keeps the old text, and any other reserve status changes nothing.
        if (reserveStatus == 0) {
            titleStatusTextView.setText("活动预约成功");
            payButton.setVisibility(View.GONE);
        } else if (reserveStatus == 4) {
            if (payState == 1) {
                payButton.setVisibility(View.GONE);
                titleStatusTextView.setText("活动预约成功(已付款)");
            } else if (payState == 3 || payState == 4) {
                payButton.setVisibility(View.VISIBLE);
                titleStatusTextView.setText("活动已预约(待付款，15分钟内未付款将自动取消)");
            } else {
                payButton.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // PAY_STATE is static and shared with WXPayEntryActivity: -2 shows the cancel warning and
        // 0 queries the server for the new status.
        if (WXPayEntryActivity.PAY_STATE == -2) { //取消
            Toast.makeText(this, "15分钟之内未支付，预约将自动取消", Toast.LENGTH_SHORT).show();
        } else if (WXPayEntryActivity.PAY_STATE == 0) {   //支付成功
            //查询状态，更新界面。
            httpRequest.getActReservationStatus(orderResultArray.get(0).getOrderGuid());
        }
        //重置
        WXPayEntryActivity.PAY_STATE = 1;
    }


    @Override
    public void onClick(View v) {
        // No case is handled; every click on views that use this listener is ignored.
        switch (v.getId()) {
            default:break;
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {  //处理手机上的【返回】键
        // Sets the result and finishes, then still passes the key to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(1101);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResponse(String method, String response, String placeReserveGuid) {
        // The parent handler runs first for every reply before this page's branches.
        super.onResponse(method, response, placeReserveGuid);

        if ("getActReservationStatus".equals(method)) {
            ProgressDialogUtil.dismiss();
            // A null parse result leaves the current status text and button as they are.
            GetActReservationStatusResult getActReservationStatusResult = StaticFieldsAndMethods.parseJson(response, new TypeToken<GetActReservationStatusResult>() {
            });
            //根据结果更新页面上状态，
            if (getActReservationStatusResult != null) {
                updateStateTextAndPayButton(getActReservationStatusResult.ReserveStatus,getActReservationStatusResult.PayState);
            }


        } else if ("UnifiedOrderForActivity".equals(method)) {
            //开始支付
            ProgressDialogUtil.dismiss();
            PrePayResult prePayResult = StaticFieldsAndMethods.parseJson(response, new TypeToken<PrePayResult>() {
            });
            // Payment starts only when the reply parses and its return_code is "SUCCESS";
            // everything else shows a failure toast.
            if (prePayResult != null && "SUCCESS".equals(prePayResult.return_code)) {
                //走微信支付流程
                prepay_id = prePayResult.prepay_id;
                mch_id = prePayResult.mch_id;
                new WXPay().pay(this, prepay_id, mch_id, 1);
            } else Toast.makeText(this, "支付失败", Toast.LENGTH_SHORT).show();

        }else if ("getActivityByGuid".equals(method)) {
            ProgressDialogUtil.dismiss();
            //解析数据
            if ("".equals(response)) {
                showMsg("活动获取失败");
            } else {
                Gson gson = new Gson();
                // ActivityInfo must be Serializable or Parcelable for the putExtra call below to
                // accept it.
                ActivityInfo activityInfo = gson.fromJson(response, ActivityInfo.class);
                if (activityInfo != null) {
                    Intent intent = new Intent(context, ActivityDetailActivity.class);
                    intent.putExtra("info", activityInfo);
                    startActivity(intent);
                }

            }

        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        super.onErrorResponse(error);
        ProgressDialogUtil.dismiss();
        Toast.makeText(context, "请检查网络连接", Toast.LENGTH_SHORT).show();
    }


    private void showMsg(String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

}
