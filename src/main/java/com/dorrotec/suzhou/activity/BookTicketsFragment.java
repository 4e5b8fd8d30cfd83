/*
 * Shows the booking form for one activity inside BookTicketsActivity, fills in the contact fields
 * from the server when a user ID is known, checks the fields and sends an appointment request.
 * onCreateView reads the ActivityInfo argument and the shared Volley queue, then initUI fills the
 * labels and wires the listeners; onResume then requests the user's saved details. Fields are
 * checked in two places: onFocusChange only recolours a field as it loses focus, while onClick
 * recomputes the four flags and blocks submission at the first one that fails. A successful
 * booking passes the parsed result to a result fragment, which is added on top of this one and
 * stored as the parent's currentFragment.
 */
package com.dorrotec.suzhou.activity;

import android.app.Fragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dorrotec.common.IDCardUtil;
import com.dorrotec.common.Tools_Information;
import com.dorrotec.common.Tools_WebConnection;
import com.dorrotec.suzhou.R;
import com.dorrotec.suzhou.SuZhouMuseumApplication;
import com.dorrotec.suzhou.user.UserCenterActivity;
import com.dorrotec.suzhou.user.UserInfo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;

public class BookTicketsFragment extends Fragment implements
		View.OnClickListener, View.OnFocusChangeListener {

	/**
	 * Set in onCreateView and used as the Context for toasts and preferences, and as the owner of
	 * the result fragment transaction.
	 */
	private BookTicketsActivity parentActivity = null;	
	private ActivityInfo info = null;	
	/**
	 * The name field's original background. It is restored on all four fields when they pass their
	 * focus checks, so they are assumed to share the same default.
	 */
	private Drawable defaultBackground = null;
	private EditText userName = null;
	private EditText tel = null;
	private EditText idCardNum = null;
	private EditText eMail = null;
	
	/**
	 * Written only by onClick, just before it decides whether to submit; onFocusChange never reads
	 * or writes these flags.
	 */
	private boolean nameIsValid = false;
	private boolean telIsValid = false;
	private boolean IDCardNumIsValid = false;
	private boolean eMailIsValid = false;
	
	/**
	 * The application-wide Volley queue, fetched in onCreateView; both the profile request and the
	 * booking request go onto it.
	 */
	RequestQueue requestQueue = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.book_tickets, container, false);
		
		// Requires the arguments to hold an ActivityInfo under "info"; initUI dereferences it
		// straight away.
		this.info = (ActivityInfo) getArguments().getSerializable("info");
		// The cast ties this fragment to BookTicketsActivity; any other host activity throws here.
		parentActivity = (BookTicketsActivity) getActivity();

		SuZhouMuseumApplication application = (SuZhouMuseumApplication) parentActivity.getApplication();
		requestQueue = application.getRequestQueue();
		
		initUI(layout);
		
		return layout;
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// Runs on every resume while a non-empty user ID is set, so the server values overwrite
		// whatever the user has typed since.
		if(Tools_Information.userID != null && !Tools_Information.userID.equals("")){
			getUserInfo();		
		}
	}
	
	/**
	 * Fetches the user's personal data by GUID and copies realName, IDCardNum, tel and email into
	 * the four fields; an error response is ignored and the fields keep their contents.
	 */
	private void getUserInfo() {

		String getMyInfoURL = Tools_Information.servicesURL
				+ "getPersonalDataByGuid?userGuid=" + Tools_Information.userID;

		StringRequest getMyInfoRequest = new StringRequest(getMyInfoURL,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						// The raw response goes through stringToJson before Gson maps it onto
						// UserInfo.
						String jsonString = Tools_WebConnection.stringToJson(response);
						
						Type type = new TypeToken<UserInfo>() {
						}.getType();
						Gson gson = new Gson();
						UserInfo myInfo = gson.fromJson(jsonString, type);

						userName.setText(myInfo.realName);
						idCardNum.setText(myInfo.IDCardNum);
						tel.setText(myInfo.tel);
						eMail.setText(myInfo.email);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {

					}
				});
		
		getMyInfoRequest.setTag("getMyInfoRequest");
		requestQueue.add(getMyInfoRequest);
	}

	private void initUI(View layout) {
		((TextView) layout.findViewById(R.id.activity_booktickets_name))
				.setText(info.Name);
		((TextView) layout.findViewById(R.id.activity_booktickets_time1))
				.setText("活动时间：" + info.StartTime + " 至 " + info.EndTime); 
		((TextView) layout.findViewById(R.id.activity_booktickets_time2))
				.setText("预约时间：" + info.MAppointStartTime + " 至 " + info.MAppointEndTime); 
		((TextView) layout.findViewById(R.id.activity_booktickets_address))
				.setText("地         点：" + info.PlaceName); 
		// An empty price is replaced by the "free" text and written back into info, so later
		// readers of info see the replacement too.
		if(info.Price.equals("")){
			info.Price = "免费";
		}
		((TextView) layout.findViewById(R.id.activity_booktickets_expense))
				.setText("费         用：" + info.Price); 

		layout.findViewById(R.id.activity_booktickets_submit)
				.setOnClickListener(this);
		userName = ((EditText) layout
				.findViewById(R.id.activity_booktickets_username));
		defaultBackground = userName.getBackground();
		userName.setOnFocusChangeListener(this);
		tel = ((EditText) layout
				.findViewById(R.id.activity_booktickets_tel));
		tel.setOnFocusChangeListener(this);
		idCardNum = ((EditText) layout
				.findViewById(R.id.activity_booktickets_idcardnum));
		idCardNum.setOnFocusChangeListener(this);
		eMail = ((EditText) layout
				.findViewById(R.id.activity_booktickets_email));
		eMail.setOnFocusChangeListener(this);
	}

	//创建预约
	public void bookTickets(String id, String userName, String tel, 
			String IDCardNum, String email, String userGuid) {

		try {
			// Only the name is URL-encoded; the other values go into the query as typed. If
			// encoding throws, the unencoded name is sent.
			userName = URLEncoder.encode(userName, "utf-8");//对中文名字进行转码
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		String bookTicketsURL = Tools_Information.servicesURL
				+ "makeAppointment?id=" + id
				+ "&name=" + userName
				+ "&tel=" + tel 
				+ "&IDCardNum=" + IDCardNum
				+ "&email=" + email
				+ "&userGuid=" + userGuid;

		Log.i("zx1001", "预约的链接为" + bookTicketsURL);

		StringRequest bookTicketsRequset = new StringRequest(bookTicketsURL,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						// The response is matched by substring in a fixed order: already booked,
						// system error, then full. Any other body is treated as success and parsed
						// as ActivityOrderResultInfo.
						if(response.contains("您已预约")){
							Toast.makeText(parentActivity, "您已经预约过了，不需要重复预约", Toast.LENGTH_SHORT).show();
						}
						else if(response.contains("系统错误")){
							Toast.makeText(parentActivity, "系统错误", Toast.LENGTH_SHORT).show();
						}
						else if(response.contains("该预约已满")){
							Toast.makeText(parentActivity, "该预约已满", Toast.LENGTH_SHORT).show();
						}else{
							//转换json
							String jsonString = Tools_WebConnection.stringToJson(response);
							
							Type type = new TypeToken<ActivityOrderResultInfo>() {
							}.getType();
							Gson gson = new Gson();
							ActivityOrderResultInfo result = gson.fromJson(jsonString, type);
							
							Toast.makeText(parentActivity, "预约成功", Toast.LENGTH_SHORT).show();

							//跳转到显示结果页面
							BookActivityTicketsResultFragment bookResult = new BookActivityTicketsResultFragment();
							Bundle bundle = new Bundle();
							bundle.putSerializable("result", result);
							bookResult.setArguments(bundle);
							// The result fragment is added rather than replaced, so this form
							// stays underneath it. commitAllowingStateLoss lets the transaction go
							// ahead even if the response arrives after the activity has saved its
							// state.
							parentActivity.currentFragment = bookResult;							
							parentActivity.getFragmentManager()
									.beginTransaction()
									.add(R.id.activity_booktickets_container,
											bookResult).commitAllowingStateLoss();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
						Toast.makeText(parentActivity, "预约失败，网络错误", Toast.LENGTH_SHORT).show();
					}
				});

		bookTicketsRequset.setTag("bookTicketsRequset");
		requestQueue.add(bookTicketsRequset);
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		switch (v.getId()) {
		case R.id.activity_booktickets_username:
			// Focus loss with an empty name sets the error style, and focus loss with text
			// restores the default. Gaining focus changes nothing.
			if (!hasFocus && userName.getText().toString().equals("")) {
				userName.setBackgroundResource(R.drawable.edittext_error_style);
			} else if (!hasFocus && !userName.getText().toString().equals("")) {
				userName.setBackground(defaultBackground);
			}
			break;

		case R.id.activity_booktickets_tel:
			// A length other than 11 sets the error style, and 11 digits that pass isMobileNumber
			// restore the default. An 11-character value that fails isMobileNumber keeps whatever
			// background it already had.
			if (!hasFocus && tel.getText().toString().length() != 11) {
				tel.setBackgroundResource(R.drawable.edittext_error_style);
			} else if (!hasFocus && Tools_WebConnection.isMobileNumber(tel.getText().toString())) {
				tel.setBackground(defaultBackground);
			}
			break;

		case R.id.activity_booktickets_idcardnum:
			// The validator may run twice, once per branch; both calls see the same text, so
			// exactly one branch applies on focus loss.
			if (!hasFocus && !IDCardUtil.isIDCard(idCardNum.getText().toString())) {
				idCardNum.setBackgroundResource(R.drawable.edittext_error_style);
			} else if (!hasFocus && IDCardUtil.isIDCard(idCardNum.getText().toString())) {
				idCardNum.setBackground(defaultBackground);
			}
			break;

		case R.id.activity_booktickets_email:
			if (!hasFocus && !Tools_WebConnection.isEmail(eMail.getText().toString())) {
				eMail.setBackgroundResource(R.drawable.edittext_error_style);
			} else if (!hasFocus && Tools_WebConnection.isEmail(eMail.getText().toString())) {
				eMail.setBackground(defaultBackground);
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_booktickets_submit:
			// The user ID is reloaded from the "suzhou" preferences on each submit and overwrites
			// the global. If it is null, the login screen opens and nothing is sent.
			SharedPreferences sp = parentActivity.getSharedPreferences("suzhou", parentActivity.MODE_PRIVATE);
			Tools_Information.userID = sp.getString("userID", null);
			
			if(Tools_Information.userID == null){
				Toast.makeText(parentActivity, "请先登录", Toast.LENGTH_SHORT).show();
				Intent loginIntent = new Intent(parentActivity, UserCenterActivity.class);
				startActivity(loginIntent);
				return;
			}
			
			// 验证数据是否正确
			nameIsValid = !userName.getText().toString().equals("");

			// Submission only checks for a length of exactly 11; unlike the focus check,
			// isMobileNumber is not consulted here.
			if (tel.getText().toString().length() != 11) {
				telIsValid = false;
			} else {
				telIsValid = true;
			}

			IDCardNumIsValid = IDCardUtil.isIDCard(idCardNum.getText().toString());

			eMailIsValid = Tools_WebConnection.isEmail(eMail.getText().toString());
			
			// When every flag holds, the booking is sent with the activity's Guid. Otherwise only
			// the first failing field, in the order name, tel, ID card, email, gets a toast.
			if (nameIsValid == true && telIsValid == true && IDCardNumIsValid == true && eMailIsValid == true) {
				bookTickets(info.Guid, userName.getText().toString(),
						tel.getText().toString(), idCardNum.getText().toString(),
						eMail.getText().toString(), Tools_Information.userID);
			} else if (nameIsValid == false) {
				// 姓名为空
				Toast.makeText(parentActivity, "姓名不能为空", Toast.LENGTH_SHORT).show();
			} else if (telIsValid == false) {
				// 电话号码不正确
				Toast.makeText(parentActivity, "电话号码不正确", Toast.LENGTH_SHORT).show();
			} else if (IDCardNumIsValid == false) {
				// 身份证不正确
				Toast.makeText(parentActivity, "身份证不正确", Toast.LENGTH_SHORT).show();
			} else if (eMailIsValid == false) {
				// E-Mail不正确
				Toast.makeText(parentActivity, "邮箱不正确", Toast.LENGTH_SHORT).show();
			}
			break;

		default:
			break;
		}
	}

}
