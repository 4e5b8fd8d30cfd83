/*
 * Sets up app-wide state when the process starts: one Volley request queue for all activities, and
 * JPush push configuration. Notifications are built to auto-cancel and to use the default sound,
 * vibration and lights. The stored user ID becomes the alias with its hyphens removed, and the
 * comma-separated stored tags become a tag set. The device ID is read once and cached in the
 * "suzhou" preferences. The stored values are copied into static Tools_Information fields.
 */
package com.dorrotec.suzhou;

import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;
import android.util.Log;

import cn.jpush.android.api.BasicPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.dorrotec.common.Tools_Information;

import java.util.HashSet;
import java.util.Set;

public class SuZhouMuseumApplication extends Application {
	
	/**
	 * Created in onCreate; getRequestQueue creates it again if it is null.
	 */
	private RequestQueue requestQueue = null ;
	
	@Override
	public void onCreate() {
		super.onCreate();
		requestQueue = Volley.newRequestQueue(getApplicationContext()) ;
		initJpush() ;
	}
	
	private void initJpush() {
		JPushInterface.setDebugMode(false);
		JPushInterface.init(this) ;
		BasicPushNotificationBuilder builder = new BasicPushNotificationBuilder(getApplicationContext());
		builder.notificationFlags = Notification.FLAG_AUTO_CANCEL;
		builder.notificationDefaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS;
		// Registers the builder under id 1.
		JPushInterface.setPushNotificationBuilder(1, builder);
		
		SharedPreferences preferences = getSharedPreferences("suzhou", Context.MODE_PRIVATE) ;
		Tools_Information.userID = preferences.getString("userID", null) ;
		if (Tools_Information.userID != null) {
			// For example, "ab-cd-ef" becomes "abcdef".
			String alias = Tools_Information.userID.replace("-", "") ;
			Log.i("zx", "alias = " + alias) ;
			JPushInterface.setAlias(getApplicationContext(), alias,new TagAliasCallback() {
				@Override
				public void gotResult(int arg0, String arg1, Set<String> arg2) {
					// A result code of 0 is treated as success.
					if (arg0 != 0) {
						Log.e("zx", "设置alias失败") ;
					} else {
						Log.i("zx", "设置alias成功") ;
					}
				}
			}) ;
		}
		
		
		String tagString = preferences.getString("tags", "") ;
		if (!tagString.equals("")) {
			// For example, "a,b,a" gives the set {a, b}, because duplicates collapse.
			String[] tagList = tagString.split(",") ;
			Set<String> tags = new HashSet<String>() ;
			for (int i = 0; i < tagList.length; i++) {
				tags.add(tagList[i]) ;
			}
			
			JPushInterface.setTags(getApplicationContext(), tags, new TagAliasCallback() {
				@Override
				public void gotResult(int arg0, String arg1, Set<String> arg2) {
					if (arg0 != 0) {
						Log.e("zx", "设置tag失败") ;
					} else {
						Log.i("zx", "设置tag成功") ;
					}
				}
			}) ;
		}
		Tools_Information.deviceID = preferences.getString("deviceID", "") ;
		// Only when nothing is cached; the value then in Tools_Information.deviceID is saved so
		// later starts skip the telephony lookup.
		if (Tools_Information.deviceID.equals("")) {
			TelephonyManager tm = (TelephonyManager) getBaseContext().getSystemService(Context.TELEPHONY_SERVICE) ;
			Tools_Information.readDeviceId(tm) ;
			preferences.edit().putString("deviceID",Tools_Information.deviceID).apply() ;
		}
		Log.i("zx", "设备ID=" + Tools_Information.deviceID) ; 
	}
	
	
	public RequestQueue getRequestQueue() {
		if (requestQueue == null) {
			requestQueue = Volley.newRequestQueue(getApplicationContext()) ;
		}
		return requestQueue ;
	}

}
