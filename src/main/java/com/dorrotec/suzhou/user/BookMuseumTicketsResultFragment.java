/*
 * Shows one museum ticket reservation passed in the arguments under "result". It fills text views
 * with its order time, visit date, name, document number and order number, draws the order number
 * as a 180 by 180 QR bitmap, and offers a cancel button only for a status-0 reservation whose
 * start time is still ahead. Pressing cancel sends a GET to CancelMuseumAppointment with the
 * reservation Guid. On a success reply, the matching entry is removed from the record list
 * fragment held by the parent activity, its adapter is refreshed, and the activity returns to that
 * list. The QR bitmap is kept in a field so onDestroy can recycle it.
 */
package com.dorrotec.suzhou.user;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dorrotec.common.Tools_Information;
import com.dorrotec.suzhou.R;
import com.dorrotec.suzhou.SuZhouMuseumApplication;
import com.dorrotec.suzhou.museum.OrderResultInfo;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;

public class BookMuseumTicketsResultFragment extends Fragment implements
		OnClickListener {
	/**
	 * Cast from getActivity(), so this fragment only works inside a UserCenterActivity; it
	 * supplies the title view, the record list fragment and backToFragment.
	 */
	private UserCenterActivity parentActivity;
	private OrderResultInfo result;
	/**
	 * Kept after createQRImage so onDestroy can recycle it; it stays null when the order number is
	 * empty or encoding fails.
	 */
	private Bitmap bitmap = null;
	private ImageView qrImage;
	private RequestQueue requestQueue;
	/**
	 * Replaced by the dialog shown in cancelOrder; both response callbacks dismiss it and then
	 * null it.
	 */
	private ProgressDialog progressDialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.book_museum_tickets_result,
				container, false);
		parentActivity = (UserCenterActivity) getActivity();
		requestQueue = ((SuZhouMuseumApplication) parentActivity
				.getApplication()).getRequestQueue();
		progressDialog = new ProgressDialog(getActivity().getApplicationContext());
		progressDialog.setCancelable(true);
		if (getArguments() != null
				&& getArguments().getSerializable("result") != null) {
			// initUI reads result without a null check, so callers must put a non-null
			// OrderResultInfo under "result".
			result = (OrderResultInfo) getArguments().getSerializable("result");
		}
		initUI(view);
		return view;
	}

	private void initUI(View view) {
		parentActivity.title.setText("预约详情");
		view.findViewById(R.id.fragment_bookmuseumtickets_result_actionbar)
				.setVisibility(View.GONE);
		TextView orderTime = (TextView) view
				.findViewById(R.id.order_date_textview);
		orderTime.setText(result.CteateTime);
		TextView visitTime = (TextView) view
				.findViewById(R.id.visit_date_textview);
		visitTime.setText(result.ReserveDate);
		TextView userName = (TextView) view.findViewById(R.id.order_name_textview);
		userName.setText(result.Name);
		TextView IDCardNum = (TextView) view.findViewById(R.id.order_idcardnum_textview);
		IDCardNum.setText(result.DocumentNumber);
		TextView orderNum = (TextView) view
				.findViewById(R.id.order_num_textview);
		orderNum.setText(result.Number);
		qrImage = (ImageView) view.findViewById(R.id.qr_image);
		createQRImage(result.Number);
		Button cancelBtn = (Button) view.findViewById(R.id.cancel_museum_order);
		// Status 0 is the only case in which the cancel button can stay visible; any other status
		// hides it at once.
		if (result.ReserveStatus == 0) {
			// Drops the last six characters of ReserveDate and parses the rest with the
			// "yyyy-MM-dd HH:mm" pattern to get the reservation start.
			String startimeStr = result.ReserveDate.substring(0,
					result.ReserveDate.length() - 6);
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm");
			Date date = null;
			try {
				date = simpleDateFormat.parse(startimeStr);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			// A failed parse leaves date null, which hides the button just as a start time at or
			// before now does, so only a future start gets the click listener.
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
	 * Encodes the given text as a QR code and shows it in qrImage; an empty or null text returns
	 * early, leaving bitmap null and the image unchanged.
	 */
	public void createQRImage(String url) {
		try {
			int QR_WIDTH = 180;
			int QR_HEIGHT = 180;
			// 判断URL合法性
			if (url == null || "".equals(url) || url.length() < 1) {
				return;
			}
			// UTF-8 is set so non-ASCII characters in the text encode as UTF-8 bytes.
			Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
			hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
			// 图像数据转换，使用了矩阵转换
			BitMatrix bitMatrix = new QRCodeWriter().encode(url,
					BarcodeFormat.QR_CODE, QR_WIDTH, QR_HEIGHT, hints);
			// One ARGB int per output pixel, 180 * 180 = 32400 entries in row-major order.
			int[] pixels = new int[QR_WIDTH * QR_HEIGHT];
			// 下面这里按照二维码的算法，逐个生成二维码的图片，
			// 两个for循环是图片横列扫描的结果
			for (int y = 0; y < QR_HEIGHT; y++) {
				for (int x = 0; x < QR_WIDTH; x++) {
					// Set modules become opaque black and clear ones opaque white; for example x =
					// 5, y = 2 lands at index 2 * 180 + 5 = 365.
					if (bitMatrix.get(x, y))
						pixels[y * QR_WIDTH + x] = 0xff000000;
					else
						pixels[y * QR_WIDTH + x] = 0xffffffff;
				}
			}
			// 生成二维码图片的格式，使用ARGB_8888
			bitmap = Bitmap.createBitmap(QR_WIDTH, QR_HEIGHT,
					Bitmap.Config.ARGB_8888);
			// The stride equals QR_WIDTH because each row of the pixels array is exactly one
			// bitmap row.
			bitmap.setPixels(pixels, 0, QR_WIDTH, 0, 0, QR_WIDTH, QR_HEIGHT);
			qrImage.setImageBitmap(bitmap);
		} catch (WriterException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Asks the server to cancel the reservation with this guid and updates the local order list
	 * only when the reply text reports success.
	 */
	private void cancelOrder(String guid) {
		progressDialog = ProgressDialog.show(parentActivity, "", "加载中");
		String url = Tools_Information.servicesURL
				+ "CancelMuseumAppointment?guid=" + guid;
		StringRequest cancelOrderRequset = new StringRequest(url,
				new Listener<String>() {

					@Override
					public void onResponse(String response) {
						progressDialog.dismiss();
						progressDialog = null;
						// The reply is matched by substring; a reply containing neither message
						// only dismisses the dialog and leaves the screen as it is.
						if (response.contains("预约已取消")) {
							Toast.makeText(parentActivity, "预约已取消",
									Toast.LENGTH_SHORT).show();
							OrderRecordListFragment fragment = (OrderRecordListFragment) parentActivity.museumOrderRecordFragment;
							// Compares every record's Guid with the cancelled guid so the list
							// shown after going back no longer contains this reservation.
							for(int i = 0; i < fragment.museumOrderList.size(); i++){
								if(fragment.museumOrderList.get(i).Guid.equals(guid)){
									fragment.museumOrderList.remove(i);
								}
							}							
							// The adapter is told of the removal before the list fragment is shown
							// again.
							fragment.adapter.notifyDataSetChanged();
							parentActivity
									.backToFragment(parentActivity.museumOrderRecordFragment);
						} else if (response.contains("预约取消失败")) {
							Toast.makeText(parentActivity, "预约取消失败，请重试",
									Toast.LENGTH_SHORT).show();
						}
					}

				}, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						progressDialog.dismiss();
						progressDialog = null;
						Toast.makeText(parentActivity, "预约取消失败，网络错误",
								Toast.LENGTH_SHORT).show();
					}
				});
		// The tag lets this request be cancelled through RequestQueue.cancelAll with the same tag.
		cancelOrderRequset.setTag("cancelOrderRequset");
		requestQueue.add(cancelOrderRequset);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// no QR image is created when the order number is empty
		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel_museum_order:
			// Uses the Guid of the reservation received in the arguments.
			cancelOrder(result.Guid);
			break;

		default:
			break;
		}
	}

}
