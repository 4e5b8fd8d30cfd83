/*
 * Runs a six-item treasure hunt: it shows six exhibits in a grid, lets the user scan a QR code for
 * each one, and reports the results to a server once all are found. On create it reads a counter
 * and a saved date from the "suzhou" preferences, then either fetches a fresh random set from the
 * server or rebuilds the current day's set from StroeTreasureDetail. Tapping an unfound item
 * starts CaptureActivity with the item's position as the request code. onActivityResult compares
 * the scanned text with the Guid stored for that slot and records a found flag in the default
 * preferences. When all six flags are set, it posts the results and opens SuccessFindActivity. The
 * stored details and the found flags persist across launches, so both must stay in step with the
 * six-item set on screen.
 */
package com.dorrotec.suzhou.searchTreasure;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dorrotec.common.Tools_Information;
import com.dorrotec.common.Tools_WebConnection;
import com.dorrotec.suzhou.R;
import com.dorrotec.suzhou.SuZhouMuseumApplication;
import com.dorrotec.suzhou.user.PostStringRequset;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zxing.activity.CaptureActivity;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

//寻找宝物的主界面
public class TreasureListActivity extends Activity implements View.OnClickListener{
	
	/**
	 * Holds today's date as yyyy-MM-dd, or the saved fetch date once it is read back. The two are
	 * compared as plain strings, so any change of calendar day triggers a new set.
	 */
	private String 							MyDate;
	private GridView 						gridview;
	/**
	 * 0 means no set was ever fetched, 1 follows the first fetch, and 2 follows a refetch on a
	 * later day; onCreate treats 1 and 2 alike.
	 */
	private int								dateState=0;
	/**
	 * Holds the six treasures parsed from the latest server response.
	 */
	private ArrayList<TreasureRandom> 		randomList;
	/**
	 * Holds the six treasures rebuilt from local storage when the saved date is still today.
	 */
	private ArrayList<TreasureRandom> 		todayList;
	private TreasureAdapter 				gridViewAdapter;
	/**
	 * The application's shared Volley queue, also handed to the adapter.
	 */
	private RequestQueue 					requestQueue;
	/**
	 * Replaced each time a dialog is shown; whichever dialog is current is dismissed in onStop.
	 */
	private ProgressDialog 					progressDialog;
	/**
	 * Base request code; adding the grid position gives codes 0 to 5, which onActivityResult maps
	 * back to slots.
	 */
	private					static final int SCANNIN_PIC = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_treasure_list);
		// This dialog is replaced by the ones created in getRelicsInfo and the item listener
		// before any of them is shown.
		progressDialog = new ProgressDialog(TreasureListActivity.this);
		progressDialog.setCancelable(false);
		
		requestQueue = ((SuZhouMuseumApplication) getApplication()).getRequestQueue();
		
		ImageView imageview = (ImageView) findViewById(R.id.actionbar_left_arrow_back_imageview); 
	    imageview.setOnClickListener(this);
		//文物列表
		gridview = (GridView) findViewById(R.id.search_fragment_list_gridView1);
		gridview.setOnItemClickListener(new RelicsItemClickListener());
		
		SharedPreferences preferences = this.getSharedPreferences("suzhou", MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		
		// Defaults to 0 when nothing was saved, which selects the first-run branch.
		dateState = preferences.getInt("dateState", 0);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		MyDate = sdf.format(new Date());
		//第一次运行
		if(dateState == 0){
			//请求随机宝物信息
			getRelicsInfo();
			dateState++;//令dataState++；表示之前请求过，
			editor.putInt("dateState", dateState);
			editor.putString("MyDate", MyDate);
			editor.commit();
		}
		//假如之前请求过文物信息
		else if(dateState == 1 || dateState == 2){
			MyDate = preferences.getString("MyDate", "");
			String date = sdf.format(new Date());
			//假如日期已经变了
			if(!MyDate.equals(date)){
				// Clears the found flags Treasure0 to Treasure5 in the default preferences, a
				// different store from "suzhou", so finds from an earlier day don't count against
				// the new set.
				for(int i = 0; i <= 5; i++){
					PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("Treasure" + i+"", false).commit();
				}
				//请求文物
				getRelicsInfo();
				// 2 marks a set fetched on a later day; on the next launch it takes the same path
				// as 1.
				editor.putInt("dateState", 2);
				String date1 = sdf.format(new Date());
				editor.putString("MyDate", date1);
				editor.commit();
			}
			else{
				// Same date, so the six treasures saved by storeAllDetail are reused; an empty
				// image URL in slot 0 sends it back to the server instead.
				StroeTreasureDetail storeDetail=new StroeTreasureDetail(getApplicationContext());
				if((storeDetail.getImageUrl(0).equals(""))||(storeDetail.getImageUrl(0)==null)){
					getRelicsInfo();
				}
				else{
				todayList = new ArrayList<TreasureRandom>();
				// Rebuilds slots 0 to 5 in order, so list positions match the slot indices used by
				// the flags and request codes.
				for(int i = 0; i <= 5; i++){
					TreasureRandom t = new TreasureRandom();
					t.Description = storeDetail.getDescription(i);
					t.ExhibitTypeName = storeDetail.getExhibitTypeName(i);
					t.ExplainWords = storeDetail.getExplainWords(i);
					t.GameGuid = storeDetail.getGameGuid(i);
					t.Guid = storeDetail.getGuid(i);
					t.ImgUrl = storeDetail.getImageUrl(i);
					t.Matter = storeDetail.getMatter(i);
					t.Title = storeDetail.getTitle(i);
					t.TwoCode = storeDetail.getTwoCode(i);
					todayList.add(t);
				}
				gridViewAdapter = new TreasureAdapter(todayList, getApplicationContext(), requestQueue);
				gridview.setAdapter(gridViewAdapter);
				gridViewAdapter.notifyDataSetChanged();
				}
			}
		}
		
		// Runs after either branch, so reopening the screen with all six flags set goes straight
		// to the success screen; on a new day the flags were just cleared, so this is false.
		if(isAllFind()){
			gotoSuccess();
		}
	}
		@Override
		public void onClick(View v) {
			// Only the action bar's back arrow is handled, and it closes the screen.
			switch (v.getId()) {
			case R.id.actionbar_left_arrow_back_imageview:
				finish();
				break;
			default:
				break;
			}
			
		}
	//请求服务器返回随机的6个文物
	private void getRelicsInfo() {
		// The device id read through Tools_Information is sent as the mac parameter to identify
		// this device to the server.
		TelephonyManager tm = (TelephonyManager) this.getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);    
		Tools_Information.readDeviceId(tm);
		String mac = Tools_Information.deviceID;
		
		// ProgressDialog.show with these arguments makes a non-cancelable dialog, so the key
		// listener below is what lets Back dismiss it; returning false leaves the key event
		// unconsumed.
		progressDialog = ProgressDialog.show(this, null, "加载中...");
		progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() { 
			@Override  
			public boolean onKey(DialogInterface dialog, int keyCode,KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN  
						& (progressDialog != null & progressDialog.isShowing())) {
					Log.e("xiaowei", "on key press"); 
					progressDialog.dismiss();
					progressDialog = null;
				}
				return false;
			} 
		});
		//获得服务器地址
		String  TreasureRandomURL = Tools_Information.servicesURL + "/getTreatureExhibitByRandom?" + "mac="+mac;
		//格式化字符串并请求服务器返回需要字符串
		StringRequest getRelicsRequset = new StringRequest
				(TreasureRandomURL , new Response.Listener<String>() {
			//请求正确时的监听方法
					@Override
					public void onResponse(String response) {
						// Dismissed before parsing, so the dialog goes away whether or not the
						// data is usable.
						if (progressDialog != null && progressDialog.isShowing()){
							progressDialog.dismiss();
							progressDialog = null;
						}
						// Tools_WebConnection.stringToJson turns the raw response into the JSON
						// text that Gson then maps to a list of TreasureRandom.
						String jsonString = Tools_WebConnection.stringToJson(response);
						//解析json串
						Type typeJson = new TypeToken<ArrayList<TreasureRandom>>() {}.getType();
						randomList = new Gson().fromJson(jsonString, typeJson);

						// Exactly six items are needed because the grid, the flags and the storage
						// all use slots 0 to 5. A null parse result or any other count shows an
						// error toast and closes the screen.
						if (randomList != null && randomList.size() == 6) {
							//加载6个宝物列表
							gridViewAdapter = new TreasureAdapter(randomList, getApplicationContext(), requestQueue);
							gridview.setAdapter(gridViewAdapter);
							gridViewAdapter.notifyDataSetChanged();
							//将6个宝物相关的数据存入本地
							storeAllDetail(randomList);
						}else{
							Toast.makeText(TreasureListActivity.this, "数据异常,暂时无法游戏！", Toast.LENGTH_SHORT).show();
							TreasureListActivity.this.finish();
						}
					}
				} , new Response.ErrorListener() {
					//请求错误时的监听方法
					@Override
					public void onErrorResponse(VolleyError error) {
						// On a network failure nothing is stored and no adapter is set; only a
						// toast is shown.
						if (progressDialog != null) {
							progressDialog.dismiss();
							progressDialog = null;
						}
						Toast.makeText(getApplicationContext(), "获取文物列表失败", Toast.LENGTH_SHORT).show();
					}
				});
		// The tag lets this request be picked out in the queue, for example to cancel it by tag.
		getRelicsRequset.setTag("getRelicsRequset");
		requestQueue.add(getRelicsRequset);
	}
	//requestCode : 请求的整数值；resultCode : 结果的整数值；
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// requestCode is the slot index, 0 to 5. Each case handles its slot the same way: it
		// compares the "result" extra from the scanner with that slot's stored Guid.
		switch (requestCode) {
		case 0:
			if (resultCode == RESULT_OK) {
				Bundle bundle = data.getExtras();
				StroeTreasureDetail getdetial=new StroeTreasureDetail(getApplicationContext());
				String result=bundle.getString("result");
				if(getdetial.getGuid(0).equals(result)){
					// getChildAt counts only visible children, so the slot index is offset by the
					// first visible position. For example, slot 4 with position 2 first visible is
					// child 2.
					View view = gridview.getChildAt(requestCode - gridview.getFirstVisiblePosition());
					ImageView imageview = (ImageView)view.findViewById(R.id.success_find);
					imageview.setVisibility(View.VISIBLE);
					// Persists the found flag so it survives restarts and makes
					// RelicsItemClickListener refuse a second scan of this slot.
					stroeFlag(0);
				}
				else {
					Toast.makeText(getApplicationContext(), "寻找错误,请继续寻找", Toast.LENGTH_SHORT).show();
				}
				// Checked even after a wrong scan; once all six flags are set, the results are
				// posted and the success screen opens.
				if(isAllFind()==true){
					// The stored game guid is sent as gameGuid, together
					// with the found state of all six slots.
					storeInServer(result);
					gotoSuccess();
				}
			}
			break;
		case 1:
			if (resultCode == RESULT_OK) {
				Bundle bundle = data.getExtras();
				StroeTreasureDetail getdetial=new StroeTreasureDetail(getApplicationContext());
				String result=bundle.getString("result");
				if(getdetial.getGuid(1).equals(result)){
					View view = gridview.getChildAt(requestCode - gridview.getFirstVisiblePosition());
					ImageView imageview = (ImageView)view.findViewById(R.id.success_find);
					imageview.setVisibility(View.VISIBLE);
					stroeFlag(1);
				}
				else {
					Toast.makeText(getApplicationContext(), "寻找错误,请继续寻找", Toast.LENGTH_SHORT).show();
				}
				if(isAllFind()==true){
					storeInServer(bundle.getString("result"));
					gotoSuccess();
				}
			}
			
			break;
		case 2:
			if (resultCode == RESULT_OK) {
				Bundle bundle = data.getExtras();
				StroeTreasureDetail getdetial=new StroeTreasureDetail(getApplicationContext());
				String result=bundle.getString("result");
				if(getdetial.getGuid(2).equals(result)){
					View view = gridview.getChildAt(requestCode - gridview.getFirstVisiblePosition());
					ImageView imageview = (ImageView)view.findViewById(R.id.success_find);
					imageview.setVisibility(View.VISIBLE);
					stroeFlag(2);
				}
				else {
					Toast.makeText(getApplicationContext(), "寻找错误,请继续寻找", Toast.LENGTH_SHORT).show();
				}
				if(isAllFind()==true){
					storeInServer(bundle.getString("result"));
					gotoSuccess();
				}
			}
			break;
		case 3:
			if (resultCode == RESULT_OK) {
				Bundle bundle = data.getExtras();
				StroeTreasureDetail getdetial=new StroeTreasureDetail(getApplicationContext());
				String result=bundle.getString("result");
				if(getdetial.getGuid(3).equals(result)){
					View view = gridview.getChildAt(requestCode - gridview.getFirstVisiblePosition());
					ImageView imageview = (ImageView) view.findViewById(R.id.success_find);
					imageview.setVisibility(View.VISIBLE);
					stroeFlag(3);
				}else{
					Toast.makeText(getApplicationContext(), "寻找错误,请继续寻找", Toast.LENGTH_SHORT).show();
				}
				if(isAllFind()==true){
					storeInServer(bundle.getString("result"));
					gotoSuccess();
				}
			}
			break;
		case 4:
			if (resultCode == RESULT_OK) {
				Bundle bundle = data.getExtras();
				StroeTreasureDetail getdetial=new StroeTreasureDetail(getApplicationContext());
				String result=bundle.getString("result");
				if(getdetial.getGuid(4).equals(result)){
					View view = gridview.getChildAt(requestCode - gridview.getFirstVisiblePosition());
					ImageView imageview = (ImageView) view.findViewById(R.id.success_find);
					imageview.setVisibility(View.VISIBLE);
					stroeFlag(4);
				}else{
					Toast.makeText(getApplicationContext(), "寻找错误,请继续寻找", Toast.LENGTH_SHORT).show();
				}
				if(isAllFind()==true){
					storeInServer(bundle.getString("result"));
					gotoSuccess();
				}
				
			}
			break;
		case 5:
			if (resultCode == RESULT_OK) {
				Bundle bundle = data.getExtras();
				StroeTreasureDetail getdetial=new StroeTreasureDetail(getApplicationContext());
				String result=bundle.getString("result");
				if(getdetial.getGuid(5).equals(result)){
					View view = gridview.getChildAt(requestCode - gridview.getFirstVisiblePosition());
					ImageView imageview = (ImageView) view.findViewById(R.id.success_find);
					imageview.setVisibility(View.VISIBLE);
					stroeFlag(5);
				}else{
					Toast.makeText(getApplicationContext(), "寻找错误,请继续寻找", Toast.LENGTH_SHORT).show();
				}
				if(isAllFind()==true){
					storeInServer(bundle.getString("result"));
					gotoSuccess();
				}
			}
			break;
		// Request codes outside 0 to 5 fall through with no effect.
		default:
			break;
		}
	}
	//查看是否已经找完6件宝物,返回boolean
	public Boolean isAllFind(){
		// Counts the stored flags for slots 0 to 5, and only a count of 6 returns true; with five
		// found it returns false.
		Boolean flag = false;
		int i = 0;
		int number = 0;
		for(i=0;i<=5;i++){
			if(getFlag(i)){
				number++;
			}
		}
		if(number == 6){
			flag = true;
		}
		return flag;
	}
	//如果已经找到全部宝物 跳转完成界面
	public void gotoSuccess(){
		// The list screen is not finished here, so it stays beneath SuccessFindActivity.
		Intent successIntent = new Intent(TreasureListActivity.this,SuccessFindActivity.class);
		startActivity(successIntent);
	}
	//存下代表第index件宝物是否找到过的 boolean
	public void stroeFlag(int index){
		 SharedPreferences preferences = PreferenceManager
	                .getDefaultSharedPreferences(this);
	     SharedPreferences.Editor editor = preferences.edit();
	     // Keys Treasure0 to Treasure5 are the same ones that onCreate resets on a new day and
	     // that getFlag reads.
	     String name = "Treasure"+index+"";
	     editor.putBoolean(name, true);
	     editor.commit();
	}
	//返回第index件宝物是否找到过的 boolean
	public Boolean getFlag(int index){
		SharedPreferences preferences = PreferenceManager
                .getDefaultSharedPreferences(this);
		String name = "Treasure"+index+"";
		// A slot that was never stored reads as false.
		Boolean flag = preferences.getBoolean(name, false);
		return flag;
	}
	
	public void storeAllDetail(ArrayList<TreasureRandom> list){
		StroeTreasureDetail storeDetail=new StroeTreasureDetail(getApplicationContext());
		
		// Reads indices 0 to 5, so the list must hold at least six items; getRelicsInfo calls this
		// only after checking that the size is exactly six.
		for (int index = 0; index <= 5; index++) {
			TreasureRandom treasure = list.get(index);
			storeDetail.storeDescription(index, treasure.getDescription());
			storeDetail.storeExhibitTypeName(index, treasure.getExhibitTypeName());
			storeDetail.storeExplainWords(index, treasure.getExplainWords());
			storeDetail.storeGameGuid(index, treasure.getGameGuid());
			storeDetail.storeGuid(index, treasure.getGuid());
			storeDetail.storeImageUrl(index, treasure.getImgUrl());
			storeDetail.storeMatter(index, treasure.getMatter());
			storeDetail.storeTitle(index, treasure.getTitle());
			storeDetail.storeTwoCode(index, treasure.getTwoCode());
		}
		
	}
	public void storeInServer(String result){
		ArrayList<TreasureState> list = new ArrayList<TreasureState>();
		StroeTreasureDetail storeDetail=new StroeTreasureDetail(getApplicationContext());
		// Builds one TreasureState per slot, pairing the stored Guid with its found flag. Gson
		// serializes the list as a JSON array of objects with Guid and isfind keys, sent as
		// resultArray.
		for(int index = 0; index <=5; index++){
			TreasureState ts = new TreasureState();
			ts.Guid = storeDetail.getGuid(index);
			ts.isfind = getFlag(index);
			list.add(ts);
		}
		//Json 类
		Gson gson = new Gson();
		
		String jsonListStr = gson.toJson(list);
		//将各项变量传递给服务器端
		Map<String, String> params = new HashMap<String, String>();
		TelephonyManager tm = (TelephonyManager) this.getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);   
		Tools_Information.readDeviceId(tm);
		params.put("mac", Tools_Information.deviceID);
		params.put("gameGuid", storeDetail.getGameGuid(0));
		params.put("resultArray", jsonListStr);
		// Posted with these form params and a retry policy of a 10-second timeout and three
		// retries; the backoff multiplier of 1.0 keeps each retry at the same timeout.
		PostStringRequset stringRequest=new PostStringRequset
				(Tools_Information.servicesURL + "UpdateTreatureExhibitResult", new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						Log.e("xiaowei", response.toString());
						// Success is judged only by the response text containing "true".
						if(response.contains("true")){
							Toast.makeText(getApplicationContext(), "记录上传成功", Toast.LENGTH_SHORT).show();
						}
					}
				}, new Response.ErrorListener() {

					// A failed upload has no handling here and shows nothing to the user.
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				}, params);
		
		//设置超时和重新连接次数
		stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 3, 1.0f));
		//将该请求加入到请求队列里。
		requestQueue.add(stringRequest);
					
	}
	/**
	 * Gives the shape of one resultArray entry; Gson uses the field names Guid and isfind as the
	 * JSON keys.
	 */
	class TreasureState{
		String Guid;
		Boolean isfind;
	}
	//文物项的点击事件监听
	class RelicsItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			
			// The grid position doubles as the slot index, so a slot already flagged as found is
			// not scanned again.
			if (getFlag(position)) {
				Toast.makeText(getApplicationContext(),"您已经找到该宝物了！",Toast.LENGTH_SHORT).show();
				return;
			}
			
			// This dialog stays up until onStop dismisses it, which happens once the scanner
			// covers this screen.
			progressDialog = ProgressDialog.show(TreasureListActivity.this, null,"正在进入二维码扫描界面...");
			
			
			Intent intent = new Intent();
		    intent.setClass(TreasureListActivity.this, CaptureActivity.class);
		    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		    // Because SCANNIN_PIC is 0, the request code equals the position, 0 to 5.
		    startActivityForResult(intent, SCANNIN_PIC+position); 
	}
		
	}
	@Override
	protected void onStop() {
		super.onStop();
		// Dismissing here keeps the scanner-entry dialog or a loading dialog from outliving the
		// visible screen.
		if (progressDialog != null && progressDialog.isShowing()){
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
}
