/*
 * Wraps the museum web service in one-call methods. Each public method either builds a GET query
 * URL on a configurable base or hands a parameter map to a form POST, then queues the request on a
 * shared Volley RequestQueue. Every reply comes back to this object, which splits the JSON into
 * method, dataSource and message and passes them to the single ResponseListener. That listener is
 * read only when a reply arrives, so all requests from one instance report to whichever listener
 * is set at that moment, and callers tell replies apart by the method string.
 */
package com.dorrotec.suzhou.common;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as both the success and the error listener of every request it queues, so all replies pass
 * through onResponse and onErrorResponse below before reaching the caller.
 */
public class HttpRequest implements Response.Listener<JSONObject>, Response.ErrorListener {
	/**
	 * The system property suzhou.api.url overrides the built-in default. Endpoint names are
	 * appended with no separator, so the base has to end with a slash for the path to form.
	 */
	private static final String API_DOMAIN = System.getProperty("suzhou.api.url", "http://api.service.example:8082/WebServiceForIPAD.asmx/");

	/**
	 * The caller supplies this queue; the class only adds requests to it and never starts or stops
	 * it.
	 */
	private RequestQueue requestQueue;

	/**
	 * Stays null until setResponseListener is called. While it is null, successful replies are
	 * only logged and errors are ignored.
	 */
	private ResponseListener mResponseListener = null;

	public HttpRequest(RequestQueue requestQueue) {
		this.requestQueue = requestQueue;
	}

	/*保存访问次数*/
	public void saveVisitCount() {
		// deviceID is read from StaticFieldsAndMethods at the moment of the call. If it is still
		// null, string concatenation puts the literal text null into the query.
		String url = API_DOMAIN+ "SaveVisitCount?MachineType=INM05001&MAC=" + StaticFieldsAndMethods.deviceID;
		send(url);
	}

	/*物换星移*/
	public void getRecommendTempDisplay(int pageindex, String userGuid) {
		// Page size is fixed at 10 and pageindex is passed through unchanged, so which number
		// means the first page is up to the server.
		String url = API_DOMAIN+ "getRecommendTempDisplay?pagesize=" + 10 + "&pageindex=" + pageindex + "&userGuid=" + userGuid + "&deviceID=" + StaticFieldsAndMethods.deviceID;
		send(url);
	}

	/*推荐活动*/
	public void getRecommendActivity(int pageindex, String userGuid) {
		String url = API_DOMAIN+ "getRecommendActivity?pagesize=" + 10 + "&pageindex=" + pageindex + "&userGuid=" + userGuid + "&deviceID=" + StaticFieldsAndMethods.deviceID;
		send(url);
	}

	/**
	 * 博物馆介绍的接口
	 */
	public void getMuseumInfo(){
		// The URL ends in a bare question mark with no parameters after it.
		String url = API_DOMAIN+ "getMuseumInfo?";
		send(url);
	}

	/**
	 * 博物馆开放时间
	 */
	public void getMuseumOpenTime() {
		String url = API_DOMAIN + "GetSelectDate?";
		send(url);
	}

	/**
	 * 精彩活动, 参数1为分页参数，参数3，4为年份和月份
	 */
	public void getActivity(int pageindex, String userGuid, String years, String month) {
		// years and month are inserted as given, with no check or padding.
		String url = API_DOMAIN + "getActivity?pagesize=" + 10
				+ "&pageindex=" + pageindex + "&userGuid=" + userGuid + "&deviceID=" + StaticFieldsAndMethods.deviceID
				+ "&years=" + years + "&month=" + month;
		send(url);
	}

	/**
	 * 获取有活动的日期
	 */
	public void getActivityDate(){
		String url = API_DOMAIN + "getActivityDate";
		send(url);
	}

	/*臻品掇英, 参数2为频道编号*/
	public void getCollectionByPage(int pageindex, String type, String userGuid) {

		// The type argument is sent under the name channelNo.
		String url = API_DOMAIN+ "getCollectionByPage?pagesize=" + 10 + "&pageindex=" + pageindex
				+ "&channelNo=" + type
				+ "&userGuid=" + userGuid
				+ "&deviceID=" + StaticFieldsAndMethods.deviceID;
		send(url);
	}

	/*导览，基本陈列*/
	public void getBaseDisplay() {
		// Always asks for page 1 with 4 items.
		String url = API_DOMAIN+ "getBaseDisplay?pagesize=4&pageindex=1";
		send(url);
	}

	/*添加收藏*/
	/**
	 * @param objGuid   被收藏的对象的id
	 * @param userID    用户id
	 * @param favType   收藏类型
	 * */
	public void addFav(String objGuid, String userID, int favType){
		// favType is an int, so it is written in decimal.
		String url = API_DOMAIN+ "addFav?objGuid=" + objGuid + "&userGuid=" + userID + "&type=" + favType+ "&deviceID=" + StaticFieldsAndMethods.deviceID;
		send(url);
	}

	/*删除收藏*/
	public void deleteFav(String FavGuid){
		String url = API_DOMAIN+ "deleteFav?FavGuid=" + FavGuid;
		send(url);
	}

	/*语音讲解，输入语音代码*/
	public void getDisplayExhibitByVoiceCode(String VoiceCode){
		String url = API_DOMAIN+ "getDisplayExhibitByVoiceCode?VoiceCode=" + VoiceCode;
		send(url);
	}

	/*登录*/
	public void login(String loginName, String password) {
		String url = API_DOMAIN+ "login?Name=" + loginName + "&password=" + password + "&deviceID=" + StaticFieldsAndMethods.deviceID;
		send(url);
	}

	/*判断手机号是否已经注册过*/
	public void checkAccountMunber(String accountMunber) {
		String url = API_DOMAIN+ "checkAccountMunber?guid=" + accountMunber;
		send(url);
	}

	/*根据用户Guid获取个人信息*/
	public void getPersonalDataByGuid(String userGuid) {
		String url = API_DOMAIN+ "getPersonalDataByGuid?userGuid=" + userGuid;
		send(url);
	}

	/*添加分享次数*/
	public void sumShare(String guid, int type) {
		String url = API_DOMAIN+ "sumShare?guid=" + guid + "&type=" + type;
		send(url);
	}

	/*获取本臻品时代或者文化专题的阅读、浏览、点赞次数*/
	public void refreshCount(String guid, int type, String userGuid) {
		String url = API_DOMAIN+ "refreshCount?objGuid=" + guid + "&type=" + type + "&userGuid=" + userGuid + "&deviceID=" + StaticFieldsAndMethods.deviceID;
		send(url);
	}

	/*更新活动评论、点赞次数*/
	public void refreshActity(String guid) {
		String url = API_DOMAIN+ "refreshActity?guid=" + guid;
		send(url);
	}

	public void editPersonalData(String fieldName, String value, String userGuid) {
		// The server parameter is spelled fileName while the argument is fieldName; both the field
		// and its value go in as given.
		String url = API_DOMAIN+ "editPersonalData?fileName=" + fieldName + "&strValue=" + value + "&userGuid=" + userGuid;
		send(url);
	}

	/*修改登录密码*/
	public void modifyPassword(String lastPassword, String newPassword, String userGuid) {
		String url = API_DOMAIN+ "modifyPassword?lastPassword=" + lastPassword
				+ "&newPassword=" + newPassword + "&userGuid=" + userGuid;
		send(url);
	}

	/*上传用户头像*/
	public void uploadAvatar(Map<String, String> map) {
		// Sends the map as form fields through PostRequest, which gets the longer 30-second
		// timeout in sendByPost.
		String url = API_DOMAIN+ "uploadAvatar";
		sendByPost(url, map);
	}

	/*保存用户评论*/
	public void saveComment(String Comment, String ActivityGuid, String VisitorGuid, int Type) {
		try {
			// Only Comment is percent-encoded here; the ids go in as given. UTF-8 is a charset
			// every Java platform must support, so the catch does not run in practice, and if it
			// did the text would stay unencoded.
			Comment = URLEncoder.encode(Comment,"utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String url = API_DOMAIN+ "SaveComment?Comment=" + Comment + "&ActivityGuid=" + ActivityGuid
				+ "&VisitorGuid=" + VisitorGuid + "&Type=" + Type + "&deviceID=" + StaticFieldsAndMethods.deviceID;
		send(url);
	}

	/*保存用户评论*/
	public void saveCommentByPost(Map<String, String> map) {
		// Calls the same endpoint as saveComment, but the map's keys and values travel in a form
		// body instead of the query.
		String url = API_DOMAIN+ "SaveComment";
		sendByPost(url, map);
	}

	/*获取评论列表*/
	public void getCommentList(int pageindex, String ActivityGuid) {
		String url = API_DOMAIN+ "getCommentList?CommentID=" + ActivityGuid + "&pagesize=" + 10 + "&pageindex=" + pageindex + "";
		send(url);
	}

	/*获取我的评论  获取评论列表*/
	public void getMyCommentList(int pageindex, String userGuid) {
		String url = API_DOMAIN+ "getMyCommentList?pagesize=" + 10 + "&pageindex=" + pageindex + "&userGuid=" + userGuid + "&deviceID=" + StaticFieldsAndMethods.deviceID;
		send(url);
	}

	/*删除评论*/
	public void DeleteComment(String CommentGuid) {
		String url = API_DOMAIN+ "DeleteComment?CommentGuid=" + CommentGuid;
		send(url);
	}

	/*获取个人的博物馆预约记录*/
	public void getMuseumAppointmentRecordByGuid(String userGuid) {
		String url = API_DOMAIN+ "getMuseumAppointmentRecordByGuid?guid=" + userGuid;
		send(url);
	}

	/*获取个人的活动预约记录*/
	public void getMakeAppointmentRecordByGuid(String userGuid) {
		String url = API_DOMAIN+ "getMakeAppointmentRecordByGuid?guid=" + userGuid;
		send(url);
	}

	/*根据Guid获取活动详情*/
	public void getActivityByGuid(String guid, String userGuid) {
		String url = API_DOMAIN+ "getActivityByGuid?guid=" + guid + "&userGuid=" + userGuid + "&deviceID=" + StaticFieldsAndMethods.deviceID;
		send(url);
	}

	/*根据系列名称获取开始时间*/
	public void getActivityTime(String Series) {
		String url = API_DOMAIN+ "GetStartTimeBySeries?Series=" + Series ;
		send(url);
	}

	/*获取物换星移的内容*/
	public void getTempDisplayByGuid(String guid, String userGuid) {
		String url = API_DOMAIN+ "getTempDisplayByGuid?guid=" + guid + "&userGuid=" + userGuid + "&deviceID=" + StaticFieldsAndMethods.deviceID;
		send(url);
	}

	/*根据GUID获取臻品掇英的内容*/
	public void getCollectionByGuid(String guid, String userGuid) {
		String url = API_DOMAIN+ "getCollectionByGuid?guid=" + guid + "&userGuid=" + userGuid + "&deviceID=" + StaticFieldsAndMethods.deviceID;
		send(url);
	}

	/*取消活动预约*/
	public void cancelMakeAppointment(String userGuid) {
		// The argument named userGuid is sent as reservationGuid.
		String url = API_DOMAIN+ "cancelMakeAppointment?reservationGuid=" + userGuid;
		send(url);
	}

	/*取消博物馆预约*/
	public void CancelMuseumAppointment(String userGuid) {
		String url = API_DOMAIN+ "CancelMuseumAppointment?guid=" + userGuid;
		send(url);
	}

	/*获取我的收藏的10城博*/
	public void getFavoriteCollection(int pageindex, String userGuid) {
		String url = API_DOMAIN+ "getFavoriteCollection?pagesize=" + 10 + "&pageindex=" + pageindex + "&userGuid=" + userGuid + "&deviceID=" + StaticFieldsAndMethods.deviceID;
		send(url);
	}

	public void getFavoriteTempDisplay(int pageindex, String userGuid) {
		String url = API_DOMAIN+ "getFavoriteTempDisplay?pagesize=" + 10 + "&pageindex=" + pageindex + "&userGuid=" + userGuid + "&deviceID=" + StaticFieldsAndMethods.deviceID;
		send(url);
	}
	public void getFavoriteActivity(int pageindex, String userGuid) {
		String url = API_DOMAIN+ "getFavoriteActivity?pagesize=" + 10 + "&pageindex=" + pageindex + "&userGuid=" + userGuid + "&deviceID=" + StaticFieldsAndMethods.deviceID;
		send(url);
	}

	/*注册*/
	public void signUp(String loginName, String password, String phoneNumber) {
		// openGuid and photo are always sent empty, and registerMethod is a fixed code.
		String url = API_DOMAIN+ "register?Name=" + loginName + "&password=" + password + "&deviceID=" + StaticFieldsAndMethods.deviceID
				+ "&openGuid=&photo=&phoneNumber=" + phoneNumber+"&registerMethod=DAM02001";
		send(url);
	}

	/*注册*/
	public void register(Map<String, String> map) {
		String url = API_DOMAIN+ "register";
		sendByPost(url, map);
	}

	/**
	 * 获取调查问卷的内容
	 */
	public void getSurvey() {
		String url = API_DOMAIN+ "getSurvey?";
		send(url);
	}

	public void getVersion() {
		// This endpoint's reply has no method field. onResponse recognises it by its content and
		// labels it getVersion.
		String url = API_DOMAIN+ "getVersion?&type=1";
		send(url);
	}

	/*志愿者服务*/
	//我的服务
    public void getMyServiceRecord(int pageindex){
        // Uses a page size of 5, unlike the 10 used elsewhere. The visitor id comes from
        // StaticFieldsAndMethods.userID rather than from an argument.
        String url = API_DOMAIN+ "GetMyServiceRecords?VisitorGuid=" + StaticFieldsAndMethods.userID
	        	+ "&pagesize=" + 5 + "&pageindex=" + pageindex;
        send(url);
    }

	/*取消志愿者服务*/
    public void cancelService(String ReservationGuid){
        String url = API_DOMAIN+ "RevokeService?guid=" + ReservationGuid;
        send(url);
    }

	/*签到*/
	public void signIn(Map<String, String> map) {
		String url = API_DOMAIN+ "SignIn";
		sendByPost(url, map);
	}

	/*签退*/
	public void signOut(Map<String, String> map) {
		String url = API_DOMAIN+ "SignOut";
		sendByPost(url, map);
	}

	//获取申请志愿者时间
	public void GetServiceDate(String VolGroupGuid){
		String url = API_DOMAIN+ "GetServiceDate?VolGroupGuid=" + VolGroupGuid;
		send(url);

	}

	//获取志愿者工作内容
	public void GetServiceJob(String DicValue){
		String url = API_DOMAIN+ "GetServiceJob?DicValue=" + DicValue;

		send(url);
	}

	//志愿者报名
	public void addServices(String ScheduleTimeY, String ScheduleTimeH, String ScheduleTimeM, String VolunteerGuid, String ServiceJob, int InfoFrom){
		// The three schedule parts are sent as separate strings, with InfoFrom as a decimal int.
		String url = API_DOMAIN+ "AddVolunteerSchedule?ScheduleTimeY=" + ScheduleTimeY
				+ "&ScheduleTimeH=" + ScheduleTimeH + "&ScheduleTimeM=" + ScheduleTimeM
				+ "&VolunteerGuid=" + VolunteerGuid + "&ServiceJob=" + ServiceJob
				+ "&InfoFrom=" + InfoFrom;
		send(url);
	}
	/*获取可查询的志愿者服务日期*/
	public void getServicesDate(){
		String url = API_DOMAIN+ "GetServiceDateForSearch?";
		send(url);
	}

	/*取消志愿者服务*/
	public void cancelServices(String VolunteerGuid){
		String url = API_DOMAIN+ "RevokeService?guid=" + VolunteerGuid;
		send(url);
	}
	/*获取所有志愿者的签到记录*/
	public void getAllServiceRecord(String ScheduleTimeY){
		String url = API_DOMAIN+ "GetServiceRecordsByDay?date=" + ScheduleTimeY;
		send(url);
	}

	//志愿者申请时间
	public void getServicesTime(){
		String url = API_DOMAIN+ "GetServiceDateAll?";
		send(url);
	}

	//获取文化活动的年份
	public void getTempDisplayYear(){
		String url = API_DOMAIN+ "getTempDisplayYear?";
		send(url);
	}

	//根据年份查询文化活动
	public void getTempDisplayByYear(int pageindex, String years){
		String url = API_DOMAIN+ "getTempDisplay?pagesize=" + 10 + "&pageindex=" + pageindex + "&years=" + years + "&userGuid=" + StaticFieldsAndMethods.userID+ "&deviceID=" + StaticFieldsAndMethods.deviceID;
		send(url);
	}

	//志愿者有那些小组
	public void getTeam(){
		String url = API_DOMAIN+ "GetVolunteerGroup?";
		send(url);
	}

	//志愿者此小组里边有那些志愿者
	public void getVolunteer(String GroupGuid, String ScheduleTimeY, String ScheduleTimeH, String ScheduleTimeM){
		// Nothing is queued unless GroupGuid, ScheduleTimeY and ScheduleTimeH are all non-null,
		// and in that case the listener hears nothing at all. ScheduleTimeM is not checked, so a
		// null becomes the text null.
		if ((GroupGuid !=null)&&(ScheduleTimeY != null)&&(ScheduleTimeH != null)){
			String url = API_DOMAIN+ "GetVolunteerByGroup?GroupGuid=" + GroupGuid
					+ "&ScheduleTimeY=" + ScheduleTimeY + "&ScheduleTimeH=" + ScheduleTimeH+ "&ScheduleTimeM=" + ScheduleTimeM;
			send(url);
		}
	}

	//获取志愿者工作内容
	public void getServicesJob(String DicValue){
		String url = API_DOMAIN+ "GetServiceJob?DicValue=" + DicValue;
		send(url);
	}
	//获取志愿者到勤情况，参数为志愿者的组别的guid
	public void getTeamServicesRecord(String volGroup){
		String url = API_DOMAIN+ "/GetGroupServiceRecords?VolGroupGuid=" + volGroup;
		send(url);
	}

	/*线路游览*/
	public void getRouteList() {
		String url = API_DOMAIN + "getRouteList?";
		send(url);
	}

	//展厅id
	public void getDisplayHall(String displayNo) {
		String url = API_DOMAIN+ "/getExhibitRoom?displayNo=" + displayNo;
		send(url);
	}

	/*活动預約 */
	public void makeActivityAppointment(String activityNo,  String name, String tel, String idNo, String email, String userGuid) {
		try {
			// Only the name is percent-encoded; the phone, id number and email go in as given.
			name = URLEncoder.encode(name,"utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String url = API_DOMAIN+ "makeAppointment?id=" + activityNo + "&Name=" + name + "&tel=" + tel + "&IDCardNum=" + idNo + "&email=" + email + "&userGuid=" + userGuid +"&reserveMethod=1";
		send(url);
	}

	/*博物馆預約*/
	/**
	 * @param userGuid 用户id
	 * @param reserveDate 预约日期
	 * @param reserveTime 预约时间段
	 * @param Name 姓名
	 * @param IDCardNum 身份证号码
	 * @param tel 电话
	 * */
	public void makeMuseumAppointment(String userGuid ,String reserveDate ,	String reserveTime ,String Name ,String IDCardNum, String tel, String email) {
		try {
			// Name and reserveTime share one try block, so both are encoded or, if the charset
			// were unsupported, the remaining one stays raw.
			Name = URLEncoder.encode(Name,"utf-8");
			reserveTime = URLEncoder.encode(reserveTime,"utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String url = API_DOMAIN+ "makeMuseumAppointment?userGuid=" + userGuid + "&date=" + reserveDate
				+ "&time=" + reserveTime + "&Name=" + Name +"&IDCardNum=" + IDCardNum +"&tel="+tel+"&email="+email+"&reserveMethod=DAM05002";
		send(url);
	}

	/*个人预约*/
	/**
	 * @param userGuid 用户Guid
	 * @param reserveDate 预约日期
	 * @param reserveTime 预约时间段
	 * @param reserveMethod 预约类型
	 * */
	public void makePersonAppointment(String userGuid, String reserveDate, String reserveTime, String reserveMethod, String param){
		try {
			// Only the time slot is encoded. The date, method and param values are appended
			// unchanged.
			reserveTime = URLEncoder.encode(reserveTime,"utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String url = API_DOMAIN+ "makePersonAppointment?userGuid=" + userGuid + "&date=" + reserveDate
				+ "&time=" + reserveTime + "&reserveMethod=" + reserveMethod +"&param=" + param;
		send(url);
	}

	/*根据展厅id查询展厅下的展品列表*/
	public void getDisplayExhibitByRoom(String roomGuid){
		String url = API_DOMAIN+ "getDisplayExhibitByRoom?roomGuid=" + roomGuid;
		send(url);
	}

	/*获取推送历史记录*/
	public void getPushHistory(){
		// The visitor id is taken from StaticFieldsAndMethods.userID at call time.
		String url = API_DOMAIN+ "getHistoryByGuid?VisitorGuid=" + StaticFieldsAndMethods.userID;
		send(url);
	}

	/*根据展厅ID获取推送藏品*/
	public void getPushExhibitByDisplayHallID(String displayHallId){
		String url = API_DOMAIN+ "GetExhibitByHallCode?hallCode=" + displayHallId;
		send(url);
	}

	/*获取验证码*/
	public void GetVerificationCode(String phone) {
		String url = API_DOMAIN+ "GetVerificationCode?phone=" + phone;
		send(url);
	}

	/*更新密码*/
	public void UpdatePassWord (String phone, String password, String code){
		String url = API_DOMAIN+ "UpdatePassWord?phone=" + phone + "&password=" + password + "&code=" + code;
		send(url);
	}

	private void send(String url) {
		// 查询参数中可能含有密码，日志只记录不带参数的地址
		int queryStart = url.indexOf('?');
		Log.i("zx",  "请求的链接为 "+ (queryStart >= 0 ? url.substring(0, queryStart) : url));
		// This constructor sends no body. Success and failure both come back to this object.
		JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, this, this);
		// 10-second first timeout, up to 3 retries, and a backoff multiplier of 1. Volley adds
		// timeout times multiplier on each retry, so the waits are 10, 20, 40 and 80 seconds,
		// about 150 seconds before onErrorResponse fires.
		request.setRetryPolicy(new DefaultRetryPolicy(10000, 3, 1f));
		requestQueue.add(request);
	}

	private void sendByPost(String url, Map<String, String> map) {
		// The full URL is logged here, but the map's values travel in the body and are not logged.
		Log.i("zx",  "Post请求的链接为 "+ url);
		PostRequest request = new PostRequest(url, map,this, this);
		// With a 30-second start and the same doubling, the four attempts wait 30, 60, 120 and 240
		// seconds, about 450 seconds in total.
		request.setRetryPolicy(new DefaultRetryPolicy(30000, 3, 1f));
		requestQueue.add(request);
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		// Errors are passed on only when a listener is set; otherwise they are dropped without a
		// log line.
		if (mResponseListener != null) {
			mResponseListener.onErrorResponse(error);
		}
	}

	@Override
	public void onResponse(JSONObject response) {
		if (mResponseListener != null) {
			// Empty-string defaults are what a version reply ends up with for message, because the
			// catch branch never sets it.
			String method = "";
			String dataSource = "";
			String message = "";
			try {
				// Each getString throws JSONException when its key is missing, so all three keys
				// must be present. A partial read never reaches the listener: the catch either
				// overwrites method or returns.
				method = response.getString("method");
				dataSource = response.getString("dataSource");
				message = response.getString("message");
			} catch (JSONException e) {
				// 版本接口的返回不带 method 字段，按内容识别
				if (response.toString().contains("version") && response.toString().contains("updateUrl")) {
					method = "getVersion";
					dataSource = response.toString();
				} else {
					Log.e("zx","后台接口未按约定返回数据");
					e.printStackTrace();
					// Returning here means the caller gets neither onResponse nor onErrorResponse
					// for a reply in an unexpected shape.
					return;
				}
			}
			mResponseListener.onResponse(method, dataSource, message);
		} else {
			Log.e("zx", "mResponseListener为null");
		}
	}

	/**
	 * Callers implement this to receive every reply from this instance, and they branch on the
	 * method string to know which request it answers.
	 */
	public interface ResponseListener {
		public void onResponse(String method, String dataSource, String message);

		public void onErrorResponse(VolleyError error);
	}

	/**
	 * Replaces any earlier listener. Requests already queued will deliver to the new one, because
	 * the field is read only when a reply arrives.
	 */
	public void setResponseListener(ResponseListener responseListener) {
		mResponseListener = responseListener;
	}

	/**
	 * Inner, non-static request that Volley sends as a form-encoded POST, with getParams supplying
	 * the fields. It parses the reply into a JSONObject just as the GET path does.
	 */
	class PostRequest extends Request<JSONObject> {

		private Map<String, String> params;
		private Response.Listener<JSONObject> listener;

		public PostRequest(String url, Map<String, String> params, Response.Listener<JSONObject> reponseListener, Response.ErrorListener errorListener) {
			super(Method.POST, url,  errorListener);
			listener = reponseListener;
			this.params = params;
		}

		@Override
		protected Map<String, String> getParams() throws AuthFailureError {
			// The map is returned as it is. In Volley a null or empty map produces no body.
			return params;
		}

		@Override
		protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
			Response<JSONObject> parsed;
			try {
				// The charset comes from the Content-Type header, and Volley falls back to
				// ISO-8859-1 when none is given. The cache entry is built from the response
				// headers.
				String str = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
				parsed = Response.success(new JSONObject(str), HttpHeaderParser.parseCacheHeaders(response));
			} catch (UnsupportedEncodingException e) {
				parsed = Response.error(new ParseError(e));
			} catch (JSONException je) {
				// A body that is not valid JSON becomes a ParseError, which Volley delivers to
				// onErrorResponse instead of onResponse.
				parsed = Response.error(new ParseError(je));
			}
			return parsed;
		}

		@Override
		protected void deliverResponse(JSONObject response) {
			// The listener is the enclosing HttpRequest, so POST replies go through the same
			// method, dataSource and message split as GET replies.
			this.listener.onResponse(response);
		}

	}

}
