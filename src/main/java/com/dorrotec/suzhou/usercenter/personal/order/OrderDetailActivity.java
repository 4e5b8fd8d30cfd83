/*
 * Shows one activity reservation received in the launching Intent under "bean", lets the user
 * cancel it or open the full activity page, and reports back to the caller through result codes.
 * onCreate runs loadUI before initData, because initData writes into the view fields that loadUI
 * assigns. Taps on the name and on the cancel view start requests through the inherited
 * httpRequest after showing a progress dialog. The replies arrive in onResponse, keyed by method
 * name, which dismisses that dialog first. Leaving by the back view or the Back key sets result
 * 1101, and a confirmed cancel sets result 1.
 */
package com.dorrotec.suzhou.usercenter.personal.order;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.dorrotec.suzhou.R;
import com.dorrotec.suzhou.activity.ActivityDetailActivity;
import com.dorrotec.suzhou.activity.ActivityInfo;
import com.dorrotec.suzhou.activity.utils.ProgressDialogUtil;
import com.dorrotec.suzhou.common.HttpActivity;
import com.dorrotec.suzhou.common.StaticFieldsAndMethods;
import com.google.gson.Gson;

/**
 * 活动预约详情
 * 
 * @ClassName: OrderDetailActivity
 */
public class OrderDetailActivity extends HttpActivity {

	private ImageView titleImageView;
	private TextView titleStatusTextView;
	private TextView nameTextView;
	private TextView dateTextView;
	private TextView placeTextView;
	private TextView costTextView;
	private TextView orderNOTextView;
	private TextView orderTimeTextView;
	private TextView personNameTextView;
	private TextView IDTextView;
	private ImageView QRImageView;
	private TextView cancleButton;
	private ImageView backButton;
	private Context context;

	/**
	 * Read from the Intent in initData. If the extra is missing it stays null, and every view
	 * keeps its layout defaults.
	 */
	private OrderActivityBean activityBean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_detail_layout);
		context = this;
		// Order matters here: the view fields are null until loadUI has run.
		loadUI();
		initData();
	}
	
	/**
	 * @Title: initData
	 * @Description :初始化UI数据
	 */
	private void initData() {
		activityBean = (OrderActivityBean) this.getIntent()
				.getSerializableExtra("bean");
		if (activityBean != null) {
			activityBean.getSImgurl();
			// Status codes 0 to 3 each set their own title. Only 0 (booked) shows the cancel view.
			// Any other value leaves the title and the cancel view as the layout set them.
			int flag = activityBean.getReserveStatus();
			if (flag == 0) {
				titleStatusTextView.setText("活动预约成功");
				cancleButton.setVisibility(View.VISIBLE);
			} else if (flag == 1) {
				titleStatusTextView.setText("活动预约已取消");
				cancleButton.setVisibility(View.GONE);
			} else if (flag == 2) {
				titleStatusTextView.setText("已到馆参加活动");
				cancleButton.setVisibility(View.GONE);
			} else if (flag == 3) {
				titleStatusTextView.setText("活动预约已过期");
				cancleButton.setVisibility(View.GONE);
			}
			nameTextView.setText(activityBean.getName());
			dateTextView.setText(activityBean.getStartTime() + " 至 "
					+ activityBean.getEndTime());
			placeTextView.setText(activityBean.getPlaceName());
			String cost = activityBean.getCost();
			// An exactly empty cost string is shown as free ("免费"). Any other value, null
			// included, is passed to setText unchanged.
			if ("".equals(cost)) {
				costTextView.setText("免费");
			} else {
				costTextView.setText(cost);
			}
			orderNOTextView.setText(activityBean.getNumber());
			orderTimeTextView.setText(activityBean.getCreateTime());

			personNameTextView.setText(activityBean.getUserName());
			IDTextView.setText(activityBean.getDocumentNumber());
			String QRUrl = activityBean.getQRCodeUrl();
			// The QR image is loaded only for a non-null, non-empty URL. While loading, Glide
			// shows pre_load_bg, and on failure it shows load_error_bg.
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
		titleImageView = (ImageView) findViewById(R.id.imageView_bg);
		titleStatusTextView = (TextView) findViewById(R.id.status_tv);
		nameTextView = (TextView) findViewById(R.id.name_tv);
		// Tapping the name looks up the full activity record by its activity GUID. The reply is
		// handled by the getActivityByGuid branch of onResponse.
		nameTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ProgressDialogUtil.show(context, "提示:", "正在查询,请稍候...");
				// Sends the activity GUID together with the user id held in the shared static
				// StaticFieldsAndMethods.userID.
				httpRequest.getActivityByGuid(activityBean.getActivityGuid(), StaticFieldsAndMethods.userID);
			}
		});
		dateTextView = (TextView) findViewById(R.id.date_tv);
		placeTextView = (TextView) findViewById(R.id.place_tv);
		costTextView = (TextView) findViewById(R.id.cost_tv);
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
				builder.setMessage("是否确定取消活动预约?");
				builder.setIcon(android.R.drawable.ic_dialog_alert);
				// Only the confirm button sends a request. It is keyed by the reservation's own
				// getGuid(), not by the activity GUID used for the detail lookup.
				builder.setPositiveButton("确认",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogs,
									int whichButton) {
								if (activityBean != null) {
									ProgressDialogUtil.show(context,
											"提示:", "取消中,请稍候...");
									httpRequest.cancelMakeAppointment(activityBean.getGuid());
								}
							}
						});
				// The negative button does nothing extra, so the dialog simply closes and the
				// reservation is kept.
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
		// Result 1101 is the same code the Back key sets. It lets the caller tell a plain exit
		// apart from a successful cancel, which sets 1.
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//请求刷新数据
				OrderDetailActivity.this.setResult(1101);
				finish();
			}
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// After setting 1101 and calling finish, the key event is still passed on to
		// super.onKeyDown. Other keys go straight to super.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			//请求刷新数据
			this.setResult(1101);
			this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * @see com.dorrotec.suzhou.common.HttpActivity#onResponse(java.lang.String,
	 *      java.lang.String, java.lang.String)
	 */
	@Override
	public void onResponse(String method, String dataSource, String message) {
		// The progress dialog is dismissed for every reply, whichever of the two requests it
		// answers.
		super.onResponse(method, dataSource, message);
		ProgressDialogUtil.dismiss();
		if ("cancelMakeAppointment".equals(method)) {
			// Success is recognised only by an exact match on the server message text. Any other
			// message leaves the screen open without a toast.
			if ("预约取消成功！".equals(message)) {
				showMsg(message);
				// 网络请求刷新数据成功,设置返回状态
				this.setResult(1);
				this.finish();
			}
		}else if ("getActivityByGuid".equals(method)) {
			// A non-empty dataSource is parsed as JSON into ActivityInfo and opened in
			// ActivityDetailActivity under "info". If Gson yields null, nothing opens. An empty
			// string shows a failure toast.
			if(!"".equals(dataSource)){
				Gson gson = new Gson();
				ActivityInfo activityInfo = gson.fromJson(dataSource, ActivityInfo.class);
				if(activityInfo != null){
					Intent intent = new Intent(context,ActivityDetailActivity.class);
					intent.putExtra("info", activityInfo);
					startActivity(intent);
				}
			}else{
				showMsg("活动获取失败");
			}
		}
	}

	/**
	 * @see com.dorrotec.suzhou.common.HttpActivity#onErrorResponse(com.android.volley.VolleyError)
	 */
	@Override
	public void onErrorResponse(VolleyError error) {
		// On a network error, only the progress dialog is closed here, beyond what the superclass
		// does. The screen stays as it was.
		super.onErrorResponse(error);
		ProgressDialogUtil.dismiss();
	}

	private void showMsg(String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
}
