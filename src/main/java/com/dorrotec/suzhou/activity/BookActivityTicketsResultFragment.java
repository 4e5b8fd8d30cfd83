/*
 * Displays one booking result taken from the "result" argument, draws its Number as a QR code, and
 * lets the user cancel the booking. onCreateView reads the argument, and initUI fills the text
 * views and builds the QR bitmap. Cancelling sends a GET to cancelMakeAppointment. On success it
 * removes this fragment and shows the parent's bookShowTicketsResultFragment, updating
 * currentFragment so the parent's back handling stays consistent. The QR bitmap is kept in a field
 * and recycled in onDestroy.
 */
package com.dorrotec.suzhou.activity;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

import java.util.Hashtable;

public class BookActivityTicketsResultFragment extends Fragment implements
		View.OnClickListener {
	private BookTicketsActivity parentActivity;
	private ProgressDialog progressDialog;
	private RequestQueue requestQueue;
	private ImageView qrImage;
	private Bitmap bitmap = null;
	private ActivityOrderResultInfo result;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		progressDialog = new ProgressDialog(getActivity()
				.getApplicationContext());
		progressDialog.setCancelable(true);
		View view = inflater.inflate(R.layout.usercenter_order_result,
				container, false);
		parentActivity = (BookTicketsActivity) getActivity();
		requestQueue = ((SuZhouMuseumApplication) parentActivity
				.getApplication()).getRequestQueue();
		// initUI reads result's fields, so the fragment must be created with a "result" argument.
		if (getArguments() != null
				&& getArguments().getSerializable("result") != null) {
			// 获取预约结果
			result = (ActivityOrderResultInfo) getArguments()
					.getSerializable("result");
		}
		initUI(view);
		return view;
	}

	// 初始化控件
	private void initUI(View view) {
		TextView name = (TextView) view.findViewById(R.id.showorder_name_textview);
		name.setText(result.AppointmentName);
		TextView orderTime = (TextView) view.findViewById(R.id.showorder_date_textview);
		orderTime.setText(result.CteateTime);
		TextView visitTime = (TextView) view.findViewById(R.id.visit_date_textview);//活动时间
		visitTime.setText(result.StartTime);
		TextView address = (TextView) view.findViewById(R.id.activity_address_textView);//活动地点
		address.setText(result.PlaceName);
		TextView charge = (TextView) view.findViewById(R.id.activity_charge_textView);
		// A missing cost is replaced by the free label and written back into result itself.
		if(result.Cost==null||result.Cost.equals("")){
			result.Cost="免费";
		}
		charge.setText(result.Cost);
		TextView userName = (TextView) view.findViewById(R.id.user_name_textview);
		userName.setText(result.UserName);
		TextView IDCardNum = (TextView) view.findViewById(R.id.showorder_idcardnum_textview);
		IDCardNum.setText(result.IDCardNum);
		TextView orderNum = (TextView) view.findViewById(R.id.showorder_num_textview);
		orderNum.setText(result.Number);
		TextView seatNum=(TextView)view.findViewById(R.id.showorder_seatNum_textview);//票号或者座位号
		seatNum.setText(result.SeatNum);
		qrImage = (ImageView) view.findViewById(R.id.qr_image1); //二维码图片
		// The QR code encodes the booking Number; a null or empty Number leaves the image blank.
		createQRImage(result.Number);
		view.findViewById(R.id.cancel_showorder).setOnClickListener(this);
	}


	/**
	 * Encodes the text as a UTF-8 QR code into a 180x180 matrix, then copies it row by row into a
	 * pixel array at index y*180+x. For example, x=5, y=2 gives index 365. Set modules become
	 * opaque black and all others opaque white.
	 */
	public void createQRImage(String url)// 生成代表编号code的二维码图片
	{
		try {
			final int QR_WIDTH = 180; // 二维码图片大小
			final int QR_HEIGHT = 180;
			if (url == null || "".equals(url) || url.length() < 1) {
				return;
			}
			// 生成二维码图片的格式
			@SuppressWarnings("rawtypes")
			Hashtable<EncodeHintType, String> hints = new Hashtable();
			hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
			QRCodeWriter writer = new QRCodeWriter();
			BitMatrix matrix = writer
					.encode(url, BarcodeFormat.QR_CODE, QR_WIDTH, QR_HEIGHT,
							hints);
			int[] pixels = new int[QR_WIDTH * QR_HEIGHT];
			for (int y = 0; y < QR_HEIGHT; y++) // 生成像素数组
			{
				for (int x = 0; x < QR_WIDTH; x++) {
					if (matrix.get(x, y)) {
						pixels[y * QR_WIDTH + x] = 0xff000000;
					} else {
						pixels[y * QR_WIDTH + x] = 0xffffffff;
					}
				}
			}
			// The bitmap is kept in a field so onDestroy can recycle it.
			bitmap = Bitmap.createBitmap(QR_WIDTH, QR_HEIGHT,
					Bitmap.Config.ARGB_8888); // 生成二维码图片
			bitmap.setPixels(pixels, 0, QR_WIDTH, 0, 0, QR_WIDTH, QR_HEIGHT);
			qrImage.setImageBitmap(bitmap); // 显示到一个ImageView上面
		} catch (WriterException e) {
			e.printStackTrace();
		}
	}

	//取消预约
	private void cancelOrder(String guid) {
		// A modal dialog covers the request, and both listeners dismiss it.
		progressDialog = ProgressDialog.show(parentActivity, "", "加载中");
		String url = Tools_Information.servicesURL
				+ "cancelMakeAppointment?reservationGuid=" + guid;
		StringRequest cancelOrderRequset = new StringRequest(url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						progressDialog.dismiss();
						progressDialog = null;
						// Success is judged by the success text in the body; any other body counts
						// as failure.
						if (response.contains("预约取消成功")) {
							Toast.makeText(parentActivity, "预约已取消",
									Toast.LENGTH_SHORT).show();
							// commitAllowingStateLoss still commits if the response arrives after
							// the activity saved its state.
							parentActivity.getFragmentManager()
									.beginTransaction().remove(BookActivityTicketsResultFragment.this)
									.show(parentActivity.bookShowTicketsResultFragment)
									.commitAllowingStateLoss();
							// Updating currentFragment makes the next back press finish the
							// activity instead of removing this fragment again.
							parentActivity.currentFragment = parentActivity.bookShowTicketsResultFragment;
						} else {
							Toast.makeText(parentActivity, "预约取消失败，请重试",
									Toast.LENGTH_SHORT).show();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
						progressDialog.dismiss();
						progressDialog = null;
						Toast.makeText(parentActivity, "预约取消失败，网络错误",
								Toast.LENGTH_SHORT).show();
					}
				});
		cancelOrderRequset.setTag("cancelOrderRequset"); //设置此请求的标签
		requestQueue.add(cancelOrderRequset); //将此请求添加到app请求队列
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Recycling frees the pixel memory; clearing the field prevents a second recycle.
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
			bitmap = null;
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// Mirrors the activity's back handling: remove this fragment, then reveal the booking
		// fragment.
		case R.id.actionbar_left_arrow_back_imageview: // 返回
			parentActivity.getFragmentManager().beginTransaction()
					.remove(this).show(parentActivity.bookShowTicketsResultFragment)
					.commit();
			parentActivity.currentFragment = parentActivity.bookShowTicketsResultFragment;
			break;
		case R.id.cancel_showorder: // 取消预约
			cancelOrder(result.reservationGuid);
			break;
		default:
			break;
		}
	}
}
