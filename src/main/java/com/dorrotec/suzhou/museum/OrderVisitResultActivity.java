/*
 * Shows the museum visit reservations passed in through the launching Intent, inflating one row
 * per reservation into a vertical container, and handles the server's reply to a cancellation
 * request. init() runs once from onCreate after the layout is set: it reads the "bean" extra and
 * fills each row's text fields and QR image. onResponse reacts only to the
 * "CancelMuseumAppointment" method, and on success returns result code 1 to the caller and closes.
 */
package com.dorrotec.suzhou.museum;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.dorrotec.suzhou.R;
import com.dorrotec.suzhou.activity.utils.ProgressDialogUtil;
import com.dorrotec.suzhou.common.HttpActivity;
import com.dorrotec.suzhou.usercenter.personal.order.OrderVisitBean;

import java.util.ArrayList;

public class OrderVisitResultActivity extends HttpActivity implements View.OnClickListener{

    private LinearLayout container;
    private ArrayList<OrderVisitBean> visitBeanArray;
    private Context context;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_visit_result_layout);
        context = this;
        init();
    }

    private void init(){
        container = (LinearLayout) findViewById(R.id.order_visit_item_container);
        findViewById(R.id.actionbar_back).setOnClickListener(this);
        // Precondition: the launching Intent carries a serialized ArrayList of OrderVisitBean
        // under the key "bean", because the loop calls size() on it directly.
        visitBeanArray = (ArrayList<OrderVisitBean>) getIntent().getSerializableExtra("bean");
        for(int i=0;i<visitBeanArray.size();i++){
            // Inflated with a null parent, so the row gets its layout params from the container
            // when addView runs at the end of each pass.
            LinearLayout item = (LinearLayout) getLayoutInflater().inflate(R.layout.order_visit_item,null);
            ((TextView)item.findViewById(R.id.NO_tv)).setText(visitBeanArray.get(i).getNumber());
            ((TextView)item.findViewById(R.id.orderTime_tv)).setText(visitBeanArray.get(i).getCteateTime());
            ((TextView)item.findViewById(R.id.visiteTime_tv)).setText(visitBeanArray.get(i).getReserveDate());
            ((TextView)item.findViewById(R.id.personNmae_tv)).setText(visitBeanArray.get(i).getName());
            ((TextView)item.findViewById(R.id.ID_tv)).setText(visitBeanArray.get(i).getDocumentNumber());
            String QRUrl = visitBeanArray.get(i).getQRCodeUrl();
            // A null or empty URL skips the image load and leaves the QR ImageView as the row
            // layout defines it.
            if(QRUrl!=null && !"".equals(QRUrl)){
                // Glide shows the placeholder while loading, fades in the loaded image, and shows
                // the error drawable if the load fails.
                Glide.with(context).load(QRUrl).placeholder(R.drawable.pre_load_bg)
                        .crossFade().error(R.drawable.load_error_bg).into((ImageView)item.findViewById(R.id.QR_iv));
            }
            container.addView(item);
        }

    }

    @Override
    public void onResponse(String method, String dataSource, String message) {
        super.onResponse(method, dataSource, message);
        ProgressDialogUtil.dismiss();
        if("CancelMuseumAppointment".equals(method)){
            // Success requires the exact string "true"; any other value, including null, shows the
            // failure toast.
            if("true".equals(dataSource)){
                showMsg(message);
                // Result code 1 reports a successful cancellation to an activity that started this
                // one for a result.
                setResult(1);
                finish();
            }else{
                showMsg("取消失败!");
            }
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        super.onErrorResponse(error);
        // Dismisses the progress dialog on a network error as well, so it does not stay on screen
        // after a failed request.
        ProgressDialogUtil.dismiss();
    }

    private void showMsg(String msg){
        Toast.makeText(context,msg,Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.actionbar_back:
                finish();
                break;
        }
    }
}
