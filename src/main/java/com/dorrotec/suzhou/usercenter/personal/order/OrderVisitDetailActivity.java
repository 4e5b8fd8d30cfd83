/*
 * Shows one museum visit reservation from the "bean" Intent extra and lets the user cancel it.
 * onCreate runs loadUI and then initData, so the view fields exist before they are filled.
 * Confirming the cancel dialog shows a progress dialog and sends CancelMuseumAppointment with the
 * reservation GUID through the inherited httpRequest. onResponse dismisses the dialog, and on a
 * reply of "true" it sets result 1 and finishes. The back view finishes without setting a result
 * code.
 */
package com.dorrotec.suzhou.usercenter.personal.order;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.dorrotec.suzhou.R;
import com.dorrotec.suzhou.activity.utils.ProgressDialogUtil;
import com.dorrotec.suzhou.common.HttpActivity;

/**
 * 博物馆参观详情
 * 
 * @ClassName: OrderVisitDetailActivity
 */
public class OrderVisitDetailActivity extends HttpActivity {

	private ImageView titleImageView;
	private TextView titleStatusTextView;
	private TextView visitTextView;
	private TextView orderNOTextView;
	private TextView orderTimeTextView;
	private TextView personNameTextView;
	private TextView IDTextView;
	private ImageView QRImageView;
	private TextView cancleButton;
	private ImageView backButton;
	private Context context;

	private OrderVisitBean visitBean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_visit_detail_layout);
		context = this;
		loadUI();
		initData();
	}

	/**
	 * @Title: initData
	 * @Description :初始化UI数据
	 */
	private void initData() {
		visitBean = (OrderVisitBean) this.getIntent().getSerializableExtra(
				"bean");
		if (visitBean != null) {
			// Same 0 to 3 mapping as the activity screen. Only 0 shows the cancel view, and
			// unknown codes leave the layout defaults.
			int flag = visitBean.getReserveStatus();
			if (flag == 0) {
				titleStatusTextView.setText("博物馆参观预约成功");
				cancleButton.setVisibility(View.VISIBLE);
			} else if (flag == 1) {
				titleStatusTextView.setText("博物馆参观预约已取消");
				cancleButton.setVisibility(View.GONE);
			} else if (flag == 2) {
				titleStatusTextView.setText("已到博物馆参观");
				cancleButton.setVisibility(View.GONE);
			} else if (flag == 3) {
				titleStatusTextView.setText("博物馆参观预约已过期");
				cancleButton.setVisibility(View.GONE);
			}

			orderNOTextView.setText(visitBean.getNumber());
			orderTimeTextView.setText(visitBean.getCteateTime());
			// The visit date shown here is ReserveDate, while the order time is the creation time.
			visitTextView.setText(visitBean.getReserveDate());
			personNameTextView.setText(visitBean.getName());
			IDTextView.setText(visitBean.getDocumentNumber());
			String QRUrl = visitBean.getQRCodeUrl();
			// The QR image is loaded only for a non-empty URL, with the placeholder and error
			// images handled by Glide.
			if (QRUrl != null && !"".equals(QRUrl)) {
				Glide.with(context).load(QRUrl).placeholder(R.drawable.pre_load_bg).crossFade().error(R.drawable.load_error_bg).into(QRImageView);
			}
		}
	}

	/**
	 * @Title: loadUI
	 * @Description :加载UI
	 */
	private void loadUI() {
		titleStatusTextView = (TextView) findViewById(R.id.status_tv);
		visitTextView = (TextView) findViewById(R.id.visiteTime_tv);
		orderNOTextView = (TextView) findViewById(R.id.NO_tv);
		orderTimeTextView = (TextView) findViewById(R.id.orderTime_tv);
		personNameTextView = (TextView) findViewById(R.id.personNmae_tv);
		IDTextView = (TextView) findViewById(R.id.ID_tv);
		QRImageView = (ImageView) findViewById(R.id.QR_iv);
		cancleButton = (TextView) findViewById(R.id.cancel_btn);
		cancleButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle("提示:");
				builder.setMessage("是否确定取消参观预约?");
				builder.setIcon(android.R.drawable.ic_dialog_alert);
				builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogs,int whichButton) {
						// With no bean, confirming sends nothing and shows no progress dialog.
						if (visitBean != null) {
							ProgressDialogUtil.show(context, "提示:", "取消中,请稍候...");
							httpRequest.CancelMuseumAppointment(visitBean.getGuid());
						}
					}
				});
				builder.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {

							}
						});
				builder.show();
			}
		});
		backButton = (ImageView) findViewById(R.id.actionbar_back);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// No setResult call here, so the caller receives Android's default cancelled
				// result rather than 1.
				finish();
			}
		});
	}

	/**
	 * @see com.dorrotec.suzhou.common.HttpActivity#onResponse(java.lang.String,java.lang.String, java.lang.String)
	 */
	@Override
	public void onResponse(String method, String dataSource, String message) {
		super.onResponse(method, dataSource, message);
		ProgressDialogUtil.dismiss();
		if ("CancelMuseumAppointment".equals(method)) {
			// Success requires dataSource to be exactly "true". Then the server message is shown
			// and result 1 is set. Any other value, null included, shows "取消失败!" and the screen
			// stays open.
			if("true".equals(dataSource)){
				showMsg(message);
				// 网络请求刷新数据成功,设置返回状态
				this.setResult(1);
				this.finish();
			}else{
				showMsg("取消失败!");
			}
		}
	}

	/**
	 * @see com.dorrotec.suzhou.common.HttpActivity#onErrorResponse(com.android.volley.VolleyError)
	 */
	@Override
	public void onErrorResponse(VolleyError error) {
		// Closes the progress dialog on network errors, on top of whatever the superclass does.
		super.onErrorResponse(error);
		ProgressDialogUtil.dismiss();
	}
	
	private void showMsg(String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
}
