/*
 * Builds requests to a remote web service and reports each reply to one listener. Each public
 * method builds an endpoint URL on BASE_URL, with its parameters concatenated into the query
 * string, or puts them in a POST form map or JSON body. It then hands the URL to send or
 * sendByPost. Those wrap it in a GetRequest or PostRequest with a retry policy and add it to the
 * shared Volley queue. The same instance is the success and error callback: onResponse splits the
 * JSON reply into a method name, data and message and passes them on. Call setResponseListener
 * before replies arrive, because a reply that finds no listener is logged and dropped.
 */
package com.dorrotec.suzhou.common.http;

import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dorrotec.suzhou.ResponseListenerWithMethod;
import com.dorrotec.suzhou.common.StaticFieldsAndMethods;
import com.dorrotec.suzhou.homepage.RequestBody;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 对发送的请求数据进行封装
 */

public class HttpRequest implements ResponseListenerWithMethod<JSONObject>, Response.ErrorListener{

	/**
	 * Read once when the class loads, from the system property, falling back to the default.
	 * Endpoint names are appended directly, so the value must end with '/'.
	 */
	private static final String BASE_URL = System.getProperty("suzhou.http.url", "http://api-host.example:8082/WebServiceForIPAD.asmx/");

	private RequestQueue requestQueue;
	/**
	 * The one receiver for every reply from this instance, including requests already in flight
	 * when it is replaced; while null, replies are logged and dropped and errors are ignored.
	 */
	private ResponseListener mResponseListener = null;

	public HttpRequest(RequestQueue requestQueue){
		this.requestQueue = requestQueue;
	}

	/**
	 * Shorthand used by every GET endpoint below; it always passes false for the isApi flag.
	 */
	private void send(String url){
		send(url, false);
	}

	/**
	 * The isApi flag is forwarded unchanged to GetRequest.
	 */
	private void send(String url, boolean isApi){
		// 只记录不含参数的链接，避免密码等参数写入日志
		int queryStart = url.indexOf('?');
		// Example: ".../login?name=a" is logged as ".../login".
		Log.i("zx", "请求的链接为 " + (queryStart >= 0 ? url.substring(0, queryStart) : url));
		GetRequest request = new GetRequest(url, this, this, isApi);
		// 30000 ms initial timeout, up to 3 retries, backoff multiplier 1; Volley adds timeout ×
		// multiplier after each try, so the timeouts run 30 s, 60 s, 120 s, 240 s. Each retry
		// sends the same URL again.
		request.setRetryPolicy(new DefaultRetryPolicy(30000, 3, 1f));
		requestQueue.add(request);
	}


	private void sendByPost(String url, Map<String, String> map){
		// Only the URL is logged; the form fields travel in the body and do not reach the log.
		Log.i("zx", "Post请求的链接为 " + url);
		// Form-map body, always with isApi false; the map is passed to PostRequest as given.
		PostRequest postRequest = new PostRequest(url, map, this, this, false);
		postRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 3, 1f));
		requestQueue.add(postRequest);
	}

	private void sendByPost(String url, JSONObject obj, boolean isAPI){
		Log.i("zx", "Post请求的链接为 " + url);
		// Used by queryActivityListByType, which may pass a null obj when building its JSON fails;
		// the isAPI value comes from the caller.
		PostRequest postRequest = new PostRequest(url, obj,this, this, isAPI);
		postRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 3, 1f));
		requestQueue.add(postRequest);
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		// Errors reach the listener only when one is set; otherwise they are discarded without a
		// log line.
		if(mResponseListener != null){
			mResponseListener.onErrorResponse(error);
		}
	}

	@Override
	public void onResponse(JSONObject object) {
		// Passing a null funName makes onResponse(JSONObject, String) read the method name from
		// the reply body itself.
		onResponse(object, null);
	}

	@Override
	public void onResponse(JSONObject object, String funName) {
		if(mResponseListener != null ){
			String methodName = "";
			String message = "";
			String data = "";

			// Two reply shapes are handled. With no funName, the body must hold "method",
			// "dataSource" and "message". With a funName, it must hold "data" and "msg", and
			// funName names the request.
			if(funName == null){
				try{
					methodName = object.getString("method");
					data = object.getString("dataSource");
					message = object.getString("message");
				}catch (JSONException e){
					// Reached when any of the three keys is missing. If the serialized body
					// contains both "version" and "updateUrl" anywhere, keys or values, it is
					// treated as the getVersion reply, and the whole JSON text becomes data.
					// message stays "" unless "message" itself is what was missing, in which case
					// it stays "" as well.
					if(object.toString().contains("version") && object.toString().contains("updateUrl")){
						methodName = "getVersion";
						data = object.toString();
					}else {
						Log.e("zx", "后台接口未按约定返回数据");
						e.printStackTrace();
						// Any other malformed reply is dropped here, so the listener never learns
						// of it.
						return;
					}
				}
				mResponseListener.onResponse(methodName, data, message);
			}else{
				methodName = funName;
				try {
					// If "data" or "msg" is missing, the trace is printed and the listener is
					// still called with what was read. For example, a body with "data" but no
					// "msg" arrives with message "".
					data = object.getString("data");
					message = object.getString("msg");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				mResponseListener.onResponse(methodName, data, message);
			}
		}else{
			Log.e("zx", "mResponseListener为null");
		}
	}

	public void setResponseListener(ResponseListener listener){
		// Last call wins; there is no per-request listener.
		mResponseListener = listener;
	}
    //保存访问量
	public void saveVisitCount(){
		// Like the other GET builders, values are concatenated without URL encoding, so they must
		// already be safe in a query string.
		send(BASE_URL + "SaveVisitCount?MachineType=INM05001&MAC=" + StaticFieldsAndMethods.deviceID);
	}
    public void SaveModuleVisitCount(String ModuleType){
        send(BASE_URL + "SaveModuleVisitCount?ModuleType="+ModuleType);
    }
//获取推荐的临时展览
	public void getRecommendTempDisplay(int index, String userId){
		// Page size is fixed at 10 and index is sent as given; userId and the static deviceID
		// identify the caller.
		send(BASE_URL + "getRecommendTempDisplay?pagesize=10&pageindex="+index
			+"&userGuid=" + userId + "&deviceID=" + StaticFieldsAndMethods.deviceID);
	}
    //推荐的活劢
    public void getRecommendActivity(int index, String userId){
        send(BASE_URL + "getRecommendActivity?pagesize=10&pageindex="+index
                +"&userGuid=" + userId + "&deviceID=" + StaticFieldsAndMethods.deviceID);
    }
    //获取博物馆基本信息
    public void getMuseumInfo(){
        // A trailing "?" with no parameters, as used by several parameterless endpoints.
        send(BASE_URL + "getMuseumInfo?");
    }
    //获取博物馆开放时间
    public void getMuseumOpenTime(){
        send(BASE_URL + "GetSelectDate?");
    }
    //获取活劢
    public void getActivity(int index, String userId, String years, String month){
        // years and month are sent as strings, exactly as the caller formats them.
        send(BASE_URL + "getActivity?pagesize=10&pageindex="+index
                +"&userGuid=" + userId + "&deviceID=" + StaticFieldsAndMethods.deviceID
                +"&years="+years+"&month="+month);
    }
    //获取活劢时间
    public void getActivityDate(){
        send(BASE_URL + "getActivityDate");
    }
    //获取藏品
    public void getCollectionByPage(int index, String type, String userId){
        send(BASE_URL + "getCollectionByPage?pagesize=10&pageindex="+index
                +"&channelNo=" + type + "&userGuid=" + userId + "&deviceID=" + StaticFieldsAndMethods.deviceID);
    }
    public void getBaseDisplay(){
        // Always asks for the first page of 4 items.
        send(BASE_URL + "getBaseDisplay?pagesize=4&pageindex=1");
    }
    //添加收藏
    public void addFav(String objGuid, String userGuid, int Type){
        // Type is an int sent as its decimal text.
        send(BASE_URL + "addFav?objGuid=" + objGuid + "&userGuid=" + userGuid + "&type=" + Type + "&deviceID=" + StaticFieldsAndMethods.deviceID);
    }
    //撤销收藏
    public void deleteFav(String objGuid){
        send(BASE_URL + "deleteFav?FavGuid=" + objGuid);
    }
    //根据导览器的ID获取展品
    public void getDisplayExhibitByVoiceCode(String VoiceCode){
        send(BASE_URL + "getDisplayExhibitByVoiceCode?VoiceCode="+VoiceCode);
    }
    //登录
    public void login(String name, String passWord){
        // Credentials go in a POST form rather than the URL, so the URL that sendByPost logs holds
        // no password.
        Map<String, String> map = new HashMap<String, String>();
        map.put("Name", name);
        map.put("password", passWord);
        map.put("deviceID", StaticFieldsAndMethods.deviceID);
        sendByPost(BASE_URL + "login", map);
    }
    //获取个人信息,check/verify账号
    public void checkAccountMunber(String guid){
        send(BASE_URL + "checkAccountMunber?guid="+guid);
    }
    //    获取个人信息
    public void getPersonalDataByGuid(String guid){
        send(BASE_URL + "getPersonalDataByGuid?userGuid="+guid);
    }
    //    获取分享次数
    public void sumShare(String guid,int type){
        send(BASE_URL + "sumShare?guid="+guid+"&type="+type);
    }
    public void refreshCount(String objGuid, int type, String userId){
        send(BASE_URL + "refreshCount?objGuid="+objGuid+"&type="+type+"&userGuid="+userId
				+ "&deviceID=" + StaticFieldsAndMethods.deviceID);
    }

	public void refreshActity(String guid){
    	send(BASE_URL + "refreshActity?guid="+guid);
    }
    public void editPersonalData(String name,String photoUrl, String guid){
    	// photoUrl is sent raw, so any '&' or '=' in it would split the query string.
    	send(BASE_URL + "editPersonalData?fileName=" + name + "&strValue=" + photoUrl + "&userGuid=" + guid);
    }
    //修改密码
    public void modifyPassword(String lastpassword,String newpassword, String guid){
        // POST form, so the old and new passwords stay out of the URL and the log.
        Map<String, String> map = new HashMap<String, String>();
        map.put("lastPassword", lastpassword);
        map.put("newPassword", newpassword);
        map.put("userGuid", guid);
        sendByPost(BASE_URL + "modifyPassword", map);
    }

	//上传头像
	public void uploadAvatar(Map<String, String> param){
    	sendByPost(BASE_URL + "uploadAvatar", param);
	}

	//保存评论
	public void saveComment(String Comment,String ActivityGuid,String VisitorGuid,int Type){
		try {
			// Encodes the text as UTF-8 for the query string, e.g. "好 a" becomes "%E5%A5%BD+a";
			// Java always supports UTF-8, so the catch does not run in practice.
			Comment = URLEncoder.encode(Comment, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		send(BASE_URL + "SaveComment?Comment=" + Comment + "&ActivityGuid=" + ActivityGuid + "&VisitorGuid=" + VisitorGuid + "&Type=" + Type + "&deviceID=" + StaticFieldsAndMethods.deviceID);
	}
	//保存评论
	public void saveCommentByPost(Map<String, String> map){
        // The same endpoint as saveComment, but with fields in a POST body, so they need no URL
        // encoding.
        sendByPost(BASE_URL + "SaveComment", map);
	}
    //获取评论
    public void getCommentList(int index, String CommentId){
        send(BASE_URL + "getCommentList?CommentID=" + CommentId + "&pagesize=10&pageindex="+index);
    }
    //获取我的评论
    public void getMyCommentList(int index, String userId){
        send(BASE_URL + "getMyCommentList?pagesize=10&pageindex="+index
                +"&userGuid=" + userId + "&deviceID=" + StaticFieldsAndMethods.deviceID);
    }
    //删除评论
    public void DeleteComment(String CommentGuid){
        send(BASE_URL + "DeleteComment?CommentGuid="+CommentGuid);
    }
//获取博物馆预约记，根据用戝ID
	public void getMuseumAppointmentRecordByGuid(String guid){
		send(BASE_URL + "getMuseumAppointmentRecordByGuid?guid="+guid);
	}
//获取活劢预约记，根据用戝ID
    public void getMakeAppointmentRecordByGuid(String guid){
        send(BASE_URL + "getMakeAppointmentRecordByGuid?guid="+guid);
    }

//获取活劢详细信息
    public void getActivityByGuid(String guid,String userGuid){
        send(BASE_URL + "getActivityByGuid?guid="+guid+"&userGuid="+userGuid
			+"&deviceID=" + StaticFieldsAndMethods.deviceID);
    }
    public void getActivityTime(String Series){
        send(BASE_URL + "GetStartTimeBySeries?Series="+Series);
    }
    //获取临时展览介绍
    public void getTempDisplayByGuid(String guid,String userGuid){
        send(BASE_URL + "getTempDisplayByGuid?guid="+guid+"&userGuid="+userGuid
			+ "&deviceID=" + StaticFieldsAndMethods.deviceID);
    }
    //获取藏品详情
    public void getCollectionByGuid(String guid,String userGuid){
        send(BASE_URL + "getCollectionByGuid?guid="+guid+"&userGuid="+userGuid
			+ "&deviceID=" + StaticFieldsAndMethods.deviceID);
    }
//撤销活劢预约，根据预约ID
    public void cancelMakeAppointment(String reservationId){
        send(BASE_URL + "cancelMakeAppointment?reservationGuid="+reservationId);
    }
//撤销博物馆预约，根据预约ID
    public void CancelMuseumAppointment(String reservationId){
        send(BASE_URL + "CancelMuseumAppointment?guid="+reservationId);
    }
//    根据ID获取所有藏品收藏
    public void getFavoriteCollection(int index, String userGuid){
        send(BASE_URL + "getFavoriteCollection?pagesize=10&pageindex="+index+"&userGuid="+userGuid
			+ "&deviceID=" + StaticFieldsAndMethods.deviceID);
    }
    //根据ID获取所有临时展览收藏
    public void getFavoriteTempDisplay(int index, String userGuid){
        send(BASE_URL + "getFavoriteTempDisplay?pagesize=10&pageindex="+index+"&userGuid="+userGuid
			+ "&deviceID=" + StaticFieldsAndMethods.deviceID);
    }
	//根据ID获取所有活劢收藏
	public void getFavoriteActivity(int index, String userGuid){
		send(BASE_URL + "getFavoriteActivity?pagesize=10&pageindex="+index+"&userGuid="+userGuid
			+ "&deviceID=" + StaticFieldsAndMethods.deviceID);
	}
	//注册
	public void signUp(String userName, String psd, String phone) {
		// Delegates with an empty verification code.
		signUp(userName, psd, phone, "");
	}

	//注册
	public void signUp(String userName, String psd, String phone, String code) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("Name", userName);
		map.put("password", psd);
		map.put("deviceID", StaticFieldsAndMethods.deviceID);
		// openGuid and photo are sent empty and registerMethod is a fixed code; the call goes to
		// registerNew rather than register.
		map.put("openGuid", "");
		map.put("photo", "");
		map.put("phoneNumber", phone);
		map.put("registerMethod", "DAM02001");
		map.put("code", code);
		sendByPost(BASE_URL + "registerNew", map);
	}
	//注册
	public void register(Map<String, String> param) {
        sendByPost(BASE_URL + "register", param);
	}
	//获取预约前问卷
	public void getSurvey(){
		send(BASE_URL + "getSurvey?");
	}
	//判断是否有最新版本
	public void getVersion(){
		send(BASE_URL + "getVersion?&type=1");
	}
	//获取讲解志愿者服务记
	public void getMyServiceRecord(int index){
		// The user comes from the static userID rather than a parameter, and the page size here is
		// 5.
		send(BASE_URL + "GetMyServiceRecords?VisitorGuid=" + StaticFieldsAndMethods.userID
				+ "&pagesize=5&pageindex=" + index);
	}
	//撒销讲解志愿者服务
	public void cancelService(String guid){
		send(BASE_URL + "RevokeService?guid=" + guid);
	}

	public void signIn(Map<String, String> parmMap) {
        sendByPost(BASE_URL + "SignIn", parmMap);
	}

	public void signOut(Map<String, String> parmMap) {
		sendByPost(BASE_URL + "SignOut", parmMap);
	}

	//获取志愿者的服务时间段
	public void GetServiceDate(String tem) {
		send(BASE_URL + "GetServiceDate?VolGroupGuid=" + tem);
	}

	//获取志愿者的服务岗位
	public void GetServiceJob(String tem) {
		send(BASE_URL + "GetServiceJob?DicValue=" + tem);
	}
	//志愿者预约
	public void addServices(String time, String startTime, String endTime
			, String tem, String select, int type) {
		// The three time parts and type are sent unencoded under the server's ScheduleTime and
		// InfoFrom keys.
		send(BASE_URL + "AddVolunteerSchedule?ScheduleTimeY=" + time + "&ScheduleTimeH=" + startTime
				+ "&ScheduleTimeM=" + endTime + "&VolunteerGuid=" + tem
				+ "&ServiceJob=" + select + "&InfoFrom=" + type);
	}

	//获取志愿者服务的可用日期
	public void getServicesDate() {
		send(BASE_URL + "GetServiceDateForSearch?");
	}

	//撤销服务
	public void cancelServices(String tem) {
		send(BASE_URL + "RevokeService?guid=" + tem);
	}
    public void getAllServiceRecord(String time){
        send(BASE_URL + "GetServiceRecordsByDay?date="+time);
    }

	//获取可是用的服务时间段
	public void getServicesTime(){
		send(BASE_URL + "GetServiceDateAll?");
	}

	//获取临时展览
    public void getTempDisplayYear(){
        send(BASE_URL + "getTempDisplayYear?");
    }
    public void getTempDisplayByYear(int index,String years){
        send(BASE_URL + "getTempDisplay?pagesize=10&pageindex="+index+"&years="+years
                + "&userGuid=" + StaticFieldsAndMethods.userID
				+ "&deviceID=" + StaticFieldsAndMethods.deviceID);
    }
    //获取讲解团队
    public void getTeam(){
        send(BASE_URL + "GetVolunteerGroup?");
    }
    //获取讲解志愿者
    public void getVolunteer(String groupId,String time,String start, String end){
        // Nothing is queued unless groupId, time and start are non-null, so in that case the
        // listener is never called. end is not checked, and Java string concatenation writes a
        // null end as the text "null".
        if(groupId!=null&&time!=null&&start!=null) {
            send(BASE_URL + "GetVolunteerByGroup?GroupGuid=" + groupId + "&ScheduleTimeY=" + time + "&ScheduleTimeH=" + start + "&ScheduleTimeM="+end);
        }
    }
    public void getServicesJob(String userId){
        send(BASE_URL + "GetServiceJob?DicValue="+userId);
    }
    //团队志愿者服务记
    public void getTeamServicesRecord(String guid){
        send(BASE_URL + "GetGroupServiceRecords?VolGroupGuid="+guid);
    }
    public void getDisplayHall(String id){
        send(BASE_URL + "getExhibitRoom?displayNo="+id);
    }
    public void makeActivityAppointment(String orginizeId,String name,String tel, String id, String username, String userid){
        try {
            // Only name is encoded; tel, id, username and userid go in raw, and username is sent
            // under the key "email".
            name = URLEncoder.encode(name, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        send(BASE_URL + "makeAppointment?id="+orginizeId+"&Name="+name+"&tel="+tel+"&IDCardNum="+id
                +"&email="+username+"&userGuid="+userid+"&reserveMethod=1");
    }

//    新的活劢预约
    public void makeActivityAppointment(String orginizeId,String name,String tel, String id, String username, String userid, String familyInfo){
        // Same as the six-argument overload, but posts to makeAppointmentNew and adds
        // familyVipInfo.
        try {
            name = URLEncoder.encode(name, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        send(BASE_URL + "makeAppointmentNew?id="+orginizeId+"&Name="+name+"&tel="+tel+"&IDCardNum="+id
                +"&email="+username+"&userGuid="+userid+"&reserveMethod=1&familyVipInfo="+familyInfo);
    }

    public void makeMuseumAppointment(String visitorGuid,String date,String time, String name, String IdCard, String tel, String email){
        try {
            // Both name and time are encoded, since each may hold characters that are not safe in
            // a URL.
            name = URLEncoder.encode(name, "utf-8");
            time = URLEncoder.encode(time, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        send(BASE_URL + "makeMuseumAppointment?userGuid="+visitorGuid+"&date="+date+"&time="+time
                +"&Name="+name+"&IDCardNum="+IdCard+"&tel="+tel+"&email="+email+"&reserveMethod=DAM05002");
    }
//     预约时选择时间段
    public void makePersonAppointment(String visitorGuid,String loginName,String date,String time, String reserveMethod, String param){
        try {
            // Only time is encoded; reserveMethod and param are passed through unchanged.
            time = URLEncoder.encode(time, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        send(BASE_URL + "makePersonAppointment?userGuid="+visitorGuid+"&loginName="+loginName+"&date="+date+"&time="+time
				+"&reserveMethod="+reserveMethod+"&param="+param);
    }
    public void getDisplayExhibitByRoom(String guid){
        send(BASE_URL + "getDisplayExhibitByRoom?roomGuid="+guid);
    }
    public void getPushHistory(){
        // Reads the static userID at call time, so it must be set before this runs.
        send(BASE_URL + "getHistoryByGuid?VisitorGuid="+StaticFieldsAndMethods.userID);
    }

    public void getPushExhibitByDisplayHallID(String id){
        send(BASE_URL + "GetExhibitByHallCode?hallCode="+id);
    }

    public void GetVerificationCode(String phone){
    	send(BASE_URL + "GetVerificationCode?phone="+phone);
	}

    //获取注册验证码
    public void getRegisterCode(String phone){
        send(BASE_URL + "getRegisterCode?phone="+phone);
    }
	//忘记密码更新密码
    public void UpdatePassWord(String phone,String password, String code){
        // POST form keeps the new password and the code out of the URL.
        Map<String, String> map = new HashMap<String, String>();
        map.put("phone", phone);
        map.put("password", password);
        map.put("code", code);
        sendByPost(BASE_URL + "UpdatePassWord", map);
    }

    public void getRouteList(){
        send(BASE_URL + "getRouteList?");
    }
    public void getIsShowPhoneCode(){
        send(BASE_URL + "getIsShowPhoneCode?");
    }
    public void getVipLeaseReservationListByIdCard(String guid){
        send(BASE_URL + "getVipLeaseReservationListByIdCard?UserGuid="+guid);
    }
    public void CancelLeaseReservationByGuid(String guid){
        send(BASE_URL + "CancelLeaseReservationByGuid?guid="+guid);
    }
    public void getVipFreeCout(String guid){
        send(BASE_URL + "getVipFreeCout?userid="+guid);
    }
    public void UnifiedOrderForActivity(String guid, String openId){
        // openId is sent under the key activityOrderId.
        send(BASE_URL + "UnifiedOrderForActivity?activityId="+guid+"&activityOrderId="+openId);
    }
    public void RefundForActivity(String guid, String optionPrice){
        // optionPrice is sent under the key activityOrderId.
        send(BASE_URL + "RefundForActivity?activityId="+guid+"&activityOrderId="+optionPrice);
    }
	public void RefundForActivity(String guid, String optionPrice, String ordeNo){
		// The three-argument overload targets RefundForActivityNew and adds orderGuid.
		send(BASE_URL + "RefundForActivityNew?activityId="+guid+"&activityOrderId="+optionPrice+"&orderGuid="+ordeNo);
	}
//    续费
    public void renewVip(String CardNumber, String VipLevel, String VipGuid){
        send(BASE_URL + "renewVip?cardNumber="+CardNumber+"&vipLevel="+VipLevel+"&vipGuid="+VipGuid);
    }

	public void UnifiedOrderForMember(String guid){
		send(BASE_URL + "UnifiedOrderForMember?recordId="+guid);
	}

//    活劢预约状态
    public void getActReservationStatus(String guid){
        send(BASE_URL + "getActReservationStatus?guid="+guid);
    }
    public void getVipInfoByGuid(String guid){
        send(BASE_URL + "getVipInfoByGuid?guid="+guid);
    }
    public void getVipLevel(){
        send(BASE_URL + "getVipLevel?");
    }
	public void getDictionary( String ParentValue){
		send(BASE_URL + "getDictionary?ParentValue="+ParentValue);
	}
	//保存会员信息
	public void saveVipInfo(String name, String birthday, int sex, String mobilePhone, String email, String address,
							String zipCode, String getWay, String vipLevel, String occupation, String idCardNo,
							String userGuid){
		// sex is an int written as digits; every other field is sent raw.
		send(BASE_URL + "saveVipInfo?Name="+name+"&Birthday="+birthday+"&Sex="+sex+"&MobilePhone="+mobilePhone+"&Email="+email
				+"&Address="+address+"&ZipCode="+zipCode+"&GetWay="+getWay+"&VipLevel="+vipLevel+"&Occupation="+occupation
				+"&IDCardNo="+idCardNo+"&UserGuid="+userGuid);
	}
	//保存会员信息
	public void saveVipInfo(String name, String birthday, int sex, String mobilePhone, String email, String address,
							String zipCode, String getWay, String vipLevel, String occupation, String idCardNo,
							String userGuid, String documentType){
		// Same as the twelve-argument overload, plus DocumentType.
		send(BASE_URL + "saveVipInfo?Name="+name+"&Birthday="+birthday+"&Sex="+sex+"&MobilePhone="+mobilePhone+"&Email="+email
				+"&Address="+address+"&ZipCode="+zipCode+"&GetWay="+getWay+"&VipLevel="+vipLevel+"&Occupation="+occupation
				+"&IDCardNo="+idCardNo+"&UserGuid="+userGuid +"&DocumentType="+documentType);
	}

	public void GetOpenReserveTime(){
		send(BASE_URL + "GetOpenReserveTime?");
	}

	public void GetDocumentType(){
		send(BASE_URL + "GetDocumentType?");
	}

	public void getFamilyInfo(String CardNumber){
		send(BASE_URL + "getFamilyInfo?CardNumber="+CardNumber );
	}

	public void saveFamilyInfo(String name, String sex, String idcard, String phone, String vipGuid, String documentType){
		// The key is lowercase "vipguid" here, unlike other endpoints.
		send(BASE_URL + "saveFamilyInfo?name=" + name + "&sex=" + sex + "&idcard=" + idcard + "&phone=" + phone +
				"&vipguid=" + vipGuid + "&documentType=" + documentType);
	}

	public void getActivityReservationByOrderGuid(String guid){
		send(BASE_URL + "getActivityReservationByOrderGuid?guid=" + guid);
	}

	public void getMyServiceRecordsByGuid(String guid){
		send(BASE_URL + "GetMyServiceRecordsByGuid?guid=" + guid);
	}

	public void GetReserveNotice(){
		send(BASE_URL + "GetReserveNotice");
	}

	//活动列表
	public void queryActivityListByType(int pageindex){
		// Unlike the other methods, this posts a JSON body to a separate host, not to BASE_URL.
		RequestBody requestBody = new RequestBody();
		// The page number is stored as text, e.g. 3 becomes "3"; the page size is fixed at "10".
		requestBody.param.pageNum = "" + pageindex;
		requestBody.param.pageSize = "10";
		JSONObject requestParam;
		try{
			// Gson serializes the body to a string, which is then parsed into the JSONObject that
			// PostRequest takes.
			requestParam = new JSONObject(new Gson().toJson(requestBody));
		}catch (JSONException e){
			e.printStackTrace();
			// If parsing fails the request is still sent, with a null body.
			requestParam = null;
		}
		// The host comes from its own system property with a default, and this request is sent
		// with isAPI true.
		sendByPost(System.getProperty("suzhou.booking.url", "https://booking-host.example/api/sw-cms/api/queryActivityListByType"), requestParam, true);
	}
}
