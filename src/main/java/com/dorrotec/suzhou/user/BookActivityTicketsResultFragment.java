/*
 * Shows the details of one activity reservation passed in the "result" argument, draws a QR code
 * of its order number, and offers cancellation. The cancel button is wired only when ReserveStatus
 * is 0 and the parsed start time is still in the future. Otherwise it is hidden. A successful
 * cancel returns to the parent's record fragment and removes the entry with the same Guid from
 * that fragment's list.
 */
package com.dorrotec.suzhou.user;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dorrotec.common.Tools_Information;
import com.dorrotec.suzhou.R;
import com.dorrotec.suzhou.SuZhouMuseumApplication;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;

public class BookActivityTicketsResultFragment extends Fragment implements
        View.OnClickListener {

    private UserCenterActivity parentActivity;

    private RequestQueue requestQueue;

    private ImageView qrImage;

    private Bitmap bitmap = null;

    private ProgressDialog progressDialog;

    /**
     * Stays null when no "result" argument is given, and initUI reads it without a check, so the
     * argument is required.
     */
    private ActivityOrderResultInfo result;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.usercenter_order_result,
                container, false);
        parentActivity = (UserCenterActivity) getActivity();

        requestQueue = ((SuZhouMuseumApplication) parentActivity
                .getApplication()).getRequestQueue();

        // The argument is read once here, and every field of the screen is filled from it.
        if (getArguments() != null && getArguments().getSerializable("result") != null) {
            result = (ActivityOrderResultInfo)getArguments().getSerializable("result");
        }

        progressDialog = new ProgressDialog(getActivity()
                .getApplicationContext());
        progressDialog.setCancelable(true);

        // 初始化界面
        initUI(view);
        return view;
    }

    /**
     * 初始化界面
     * 
     * @param view
     */
    private void initUI(View view) {

        TextView name = (TextView) view.findViewById(R.id.showorder_name_textview);
        name.setText(result.Name);

        TextView orderTime = (TextView) view.findViewById(R.id.showorder_date_textview);
        orderTime.setText(result.CreateTime);

        TextView visitTime = (TextView) view.findViewById(R.id.visit_date_textview);
        visitTime.setText(result.StartTime + " 至 " + result.EndTime);

        TextView address = (TextView) view.findViewById(R.id.activity_address_textView);
        address.setText(result.PlaceName);

        TextView charge = (TextView) view.findViewById(R.id.activity_charge_textView);
        // A null or empty cost is shown as "免费", and the stored object is changed as well.
        if (result.Cost == null || result.Cost.equals("")) {
            result.Cost = "免费";
        }
        charge.setText(result.Cost);

        TextView userName = (TextView) view.findViewById(R.id.user_name_textview);
        userName.setText(result.UserName);

        TextView IDCardNum = (TextView) view
                .findViewById(R.id.showorder_idcardnum_textview);
        IDCardNum.setText(result.DocumentNumber);

        TextView orderNum = (TextView) view
                .findViewById(R.id.showorder_num_textview);
        orderNum.setText(result.Number);

        // 座位号
        TextView seatNum = (TextView) view.findViewById(R.id.showorder_seatNum_textview);
        seatNum.setText(result.SeatNumber);

        // 生成二维码
        qrImage = (ImageView) view.findViewById(R.id.qr_image1);
        // The QR content is the order number; a null or empty number leaves the image blank.
        createQRImage(result.Number);

        // 取消预约按钮
        Button cancelBtn = (Button) view.findViewById(R.id.cancel_showorder);

        // Status 0 is the only one that can be cancelled, and only before the activity starts.
        if (result.ReserveStatus == 0) {
            SimpleDateFormat simpleDateFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm");
            Date date=null;
            try {
                date=simpleDateFormat.parse(result.StartTime);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // If StartTime does not parse as "yyyy-MM-dd HH:mm", date stays null and the button is
            // hidden.
            if (date != null && date.after(new Date())) {
                cancelBtn.setOnClickListener(this);
            } else {
                cancelBtn.setVisibility(View.GONE);
            }

        } else {
            cancelBtn.setVisibility(View.GONE);
        }
    }

    /**
     * 生成二维码
     * 
     * @param str
     */
    public void createQRImage(String str) {
        try {
            // 判断内容合法性
            if (str == null || "".equals(str) || str.length() < 1) {
                return;
            }

            Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            // 图像数据转换，使用了矩阵转换
            QRCodeWriter writer = new QRCodeWriter();
            // The matrix is 180 by 180 modules, and each module becomes one pixel of the bitmap.
            int QR_WIDTH = 180;
            int QR_HEIGHT = 180;
            BitMatrix bitMatrix = writer.encode(str, BarcodeFormat.QR_CODE,
                    QR_WIDTH, QR_HEIGHT, hints);
            int[] pixels = new int[QR_WIDTH * QR_HEIGHT];
            for (int y = 0; y < QR_HEIGHT; y++) {
                for (int x = 0; x < QR_WIDTH; x++) {
                    if (bitMatrix.get(x, y)) {
                        // Row-major index: for x=3, y=2 the pixel is 2*180+3 = 363; set bits
                        // become opaque black and unset bits become opaque white.
                        pixels[y * QR_WIDTH + x] = 0xff000000;
                    } else {
                        pixels[y * QR_WIDTH + x] = 0xffffffff;
                    }
                }
            }
            // 生成二维码图片的格式
            bitmap = Bitmap.createBitmap(QR_WIDTH, QR_HEIGHT,
                    Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, QR_WIDTH, 0, 0, QR_WIDTH, QR_HEIGHT);
            qrImage.setImageBitmap(bitmap);
        } catch (WriterException e) {
            e.printStackTrace();
        }
    }

    /**
     * 文化活动取消预约
     * @param guid
     */
    private void cancelOrder(final String guid) {
        // The field is replaced with a visible dialog, and both response paths dismiss it and null
        // it out.
        progressDialog = ProgressDialog.show(parentActivity, "", "加载中");
        String url = Tools_Information.servicesURL
                + "cancelMakeAppointment?reservationGuid=" + guid;
        StringRequest cancelOrderRequset = new StringRequest(url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        progressDialog = null;
                        // Success is detected by this phrase appearing anywhere in the response
                        // text; any other text counts as failure.
                        if (response.contains("预约取消成功")) {
                            Toast.makeText(parentActivity, "预约已取消",
                                    Toast.LENGTH_SHORT).show();
                            parentActivity.backToFragment(parentActivity.museumOrderRecordFragment);
                            // 删除预约记录
                            OrderRecordListFragment fragment = (OrderRecordListFragment) parentActivity.museumOrderRecordFragment;
                            // The matching reservation is removed from the record fragment's list
                            // so it no longer shows after navigating back.
                            for (int i=0; i<fragment.activityOrderResultList.size(); i++) {
                                if (fragment.activityOrderResultList.get(i).Guid.equals(guid)) {
                                    fragment.activityOrderResultList.remove(i);
                                }
                            }
                            // The adapter is refreshed after the removal so the list view matches
                            // the data.
                            fragment.adapter1.notifyDataSetChanged();
                        } else
                            Toast.makeText(parentActivity, "预约取消失败，请重试",
                                    Toast.LENGTH_SHORT).show();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.dismiss();
                        progressDialog = null;
                        Toast.makeText(parentActivity, "预约取消失败，网络错误",
                                Toast.LENGTH_SHORT).show();
                    }
                });
        cancelOrderRequset.setTag("cancelOrderRequset");
        requestQueue.add(cancelOrderRequset);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The QR bitmap is recycled when the fragment is destroyed and the reference cleared, so
        // it is not drawn again.
        if (bitmap != null) {
            bitmap.recycle();
        }
        bitmap = null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_left_arrow_back_imageview:// 返回
                parentActivity.backToFragment(parentActivity.museumOrderRecordFragment);
                break;
            case R.id.cancel_showorder:
                cancelOrder(result.Guid);
                break;
            default:
                break;
        }
    }
}
