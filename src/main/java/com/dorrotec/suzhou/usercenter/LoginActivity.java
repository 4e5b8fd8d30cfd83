/*
 * Signs a user in by username and password, by QQ or by Weibo, then returns the resulting
 * UserInformation to the caller with result code 1001. Password login goes straight to
 * httpRequest.login. The two third-party paths first get an external id and profile (QQ openid,
 * Weibo uid), then post a handler message that asks the server, through checkAccountMunber,
 * whether that id is registered. Server replies come back in onResponse, keyed by method name. A
 * non-empty reply is parsed, saved and used to set JPush alias and tags. An empty
 * checkAccountMunber reply opens the registration screen with the third-party profile, and a user
 * returned from there or from sign-up arrives in onActivityResult with result code 1002.
 */
package com.dorrotec.suzhou.usercenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.android.volley.VolleyError;
import com.dorrotec.suzhou.R;
import com.dorrotec.suzhou.activity.utils.ProgressDialogUtil;
import com.dorrotec.suzhou.common.HttpActivity;
import com.dorrotec.suzhou.common.StaticFieldsAndMethods;
import com.dorrotec.suzhou.usercenter.personal.information.InfomationRegistActivity;
import com.dorrotec.suzhou.usercenter.personal.information.TencentUserInfoBean;
import com.dorrotec.suzhou.usercenter.personal.utils.ConfigUtils;
import com.dorrotec.suzhou.usercenter.utils.Util;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.UsersAPI;
import com.sina.weibo.sdk.openapi.models.User;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends HttpActivity implements View.OnClickListener {
	/**
	 * Weibo OAuth permissions requested; passed into AuthInfo in toSinaWeiboLogin.
	 */
	public static final String SCOPE = "email,direct_messages_read,direct_messages_write,"
			+ "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
			+ "follow_app_official_microblog," + "invitation_write";
	/**
	 * Used both when authorizing and when building the UsersAPI profile request, so the two calls
	 * always use the same key.
	 */
	private static final String SWB_APP_ID = "YOUR_WEIBO_APP_KEY";
	public static final String SWB_REDIRECT_URL = "https://api.weibo.com/oauth2/default.html";
	private RelativeLayout loginActionbar;
	private TextView loginLoginButton, loginWechat, loginQq, loginWeibo;
	private Context context;
	/**
	 * Static, so it outlives this instance; toQQLogin replaces it on every QQ click, and handler
	 * messages 1, 2 and 3 read its openid.
	 */
	public static Tencent mTencent;
	private EditText password, userName;
	private Activity activity;

	/**
	 * Created in onCreate on the main thread, so SDK callbacks that post here have their follow-up
	 * steps run on the UI thread.
	 */
	private Handler handler;

	/**
	 * Filled from the QQ profile in updateUserInfo; read by handler messages 1 and 2.
	 */
	private TencentUserInfoBean infoBean = null;
	private static boolean isServerSideLogin = false;
	/**
	 * Stays -1 until a provider button is pressed; with -1, messages 2 and 3 do nothing.
	 */
	private int loginType = -1;// 0为qq登录，1为微博登录

	/** 微博认证授权信息 */
	private AuthInfo mAuthInfo;
	/** 注意：SsoHandler 仅当 SDK 支持 SSO 时有效 */
	private SsoHandler mSsoHandler;
	/** 封装了 "access_token"，"expires_in"，"refresh_token"，并提供了他们的管理功能 */
	private Oauth2AccessToken mAccessToken;
	/** 用于获取用户信息的接口 */
	private UsersAPI mUsersAPI = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		context = this;
		activity = this;
		loginActionbar = (RelativeLayout) findViewById(R.id.login_actionbar);
		loginLoginButton = (TextView) findViewById(R.id.signup_button);
		loginWechat = (TextView) findViewById(R.id.login_wechat);
		loginQq = (TextView) findViewById(R.id.login_qq);
		loginWeibo = (TextView) findViewById(R.id.login_weibo);
		loginWeibo.setOnClickListener(this);
		password = (EditText) findViewById(R.id.login_user_password);
		userName = (EditText) findViewById(R.id.login_user_name);

		loginQq.setOnClickListener(this);
		loginActionbar.findViewById(R.id.actionbar_back).setOnClickListener(
				this);
		loginActionbar.findViewById(R.id.actionbar_right_button)
				.setOnClickListener(this);
		loginLoginButton.setOnClickListener(this);
		findViewById(R.id.find_password).setOnClickListener(this);

		// Message 1 follows a loaded QQ profile, 2 follows a server reply that the id is
		// unregistered, and 3 follows a loaded Weibo profile (and also rechecks QQ when loginType
		// is 0).
		handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:// qq返回用户信息，然后进行服务器验证
					// Message 1 is only sent after infoBean is assigned, so this mainly guards
					// against mTencent being cleared.
					if (infoBean != null && mTencent != null) {
						httpRequest.checkAccountMunber(mTencent.getOpenId());// 验证qq的openID
					}
					break;
				case 2:// 帐号未注册，跳转到注册信息页面(qq,weibo)
					Intent intent = null;
					if (loginType == 0) {
						if (infoBean != null) {
							intent = new Intent(context,
									InfomationRegistActivity.class);
							intent.putExtra("Name", infoBean.getNickname());
							// The registration screen gets the same three keys for both providers:
							// uid is the QQ openid here and the Weibo user id below.
							intent.putExtra("uid", mTencent.getOpenId());
							intent.putExtra("hd_url",
									infoBean.getFigureurl_qq_2());
						}

					} else if (loginType == 1) {
						if (user != null) {
							intent = new Intent(context,
									InfomationRegistActivity.class);
							intent.putExtra("Name", user.name);
							intent.putExtra("uid", user.id);
							intent.putExtra("hd_url", user.avatar_hd);
						}
					}
					if (intent != null) {
						// Uses the same request code as sign-up; onActivityResult reacts to result
						// code 1002 and does not check which screen returned it.
						startActivityForResult(intent, 1002);
					}
					break;
				case 3:// 新浪微博获取用户信息，然后进行服务器的验证
					if (loginType == 0) {
						if (mTencent != null) {
							httpRequest.checkAccountMunber(mTencent.getOpenId());// 验证qq的openID
						}
					} else if (loginType == 1) {
						if (user != null) {
							String uid = user.id;
							// A missing or empty uid sends no server check, so the flow stops
							// without any message.
							if (uid != null && !"".equals(uid)) {
								httpRequest.checkAccountMunber(uid);
							}
						}
					}
					break;
				default:
					break;
				}
			};
		};
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionbar_back:
			finish();
			break;
		case R.id.actionbar_right_button:
			startActivityForResult(new Intent(this, SignUpActivity.class), 1002);
			break;
		case R.id.signup_button:
			login();
			break;
		case R.id.login_qq:
			// Set before the SDK flow starts, so later handler messages read the matching
			// provider's data.
			loginType = 0;
			toQQLogin();
			break;
		case R.id.login_weibo:
			// 微博登陆
			loginType = 1;
			toSinaWeiboLogin();
			break;
		case R.id.find_password:
			startActivity(new Intent(this, SendSMSActivity.class));
			break;
		default:
			break;
		}
	}

	/**
	 * 跳转到新浪微博第三方登录
	 */
	private void toSinaWeiboLogin() {
		// 创建微博 SDK 接口实例
		mAuthInfo = new AuthInfo(this, SWB_APP_ID, SWB_REDIRECT_URL, SCOPE);
		// Kept in a field because onActivityResult must pass the SDK's result to authorizeCallBack
		// for AuthListener to be called.
		mSsoHandler = new SsoHandler(LoginActivity.this, mAuthInfo);
		mSsoHandler.authorizeClientSso(new AuthListener());

	}

	/**
	 * 跳转到qq第三方登录
	 */
	private void toQQLogin() {
		// logout runs first, so any session left from an earlier attempt is dropped before login.
		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", LoginActivity.this);
		mTencent.logout(LoginActivity.this);

		/**
		 * 通过这句代码SDK实现了QQ的登录
		 */
		mTencent.login(LoginActivity.this, "all", loginListener);
	}

	/**
	 * 登录时需要OpenID 和token
	 * 
	 * @param jsonObject
	 */
	public void initOpenidAndToken(JSONObject jsonObject) {
		// A missing key throws and is swallowed here, leaving the token and openid unset and
		// reporting nothing to the user.
		try {
			String token = jsonObject.getString("access_token");
			String expires = jsonObject.getString("expires_in");
			String openId = jsonObject.getString("openid");
			// All three values must be non-empty; otherwise mTencent is left as it was.
			if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires)
					&& !TextUtils.isEmpty(openId)) {
				mTencent.setAccessToken(token, expires);
				mTencent.setOpenId(openId);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Rejects null or empty JSON responses with a failure dialog and passes the rest to
	 * doComplete, which does nothing unless overridden.
	 */
	private class BaseUiListener implements IUiListener {

		@Override
		public void onComplete(Object response) {
			if (null == response) {
				Util.showResultDialog(context, "返回为空", "登录失败");
				return;
			}
			JSONObject jsonResponse = (JSONObject) response;
			if (null != jsonResponse && jsonResponse.length() == 0) {
				Util.showResultDialog(context, "返回为空", "登录失败");
				return;
			}
			doComplete((JSONObject) response);
		}

		protected void doComplete(JSONObject values) {

		}

		@Override
		public void onError(UiError e) {
			Util.toastMessage(activity, "onError: " + e.errorDetail);
			Util.dismissDialog();
		}

		@Override
		public void onCancel() {
			Util.toastMessage(activity, "已取消");
			Util.dismissDialog();
			if (isServerSideLogin) {
				isServerSideLogin = false;
			}
		}
	}

	/**
	 * Passed both to login and to Tencent.onActivityResultData, so a finished QQ authorization
	 * stores the token and then fetches the profile.
	 */
	private IUiListener loginListener = new BaseUiListener() {
		@Override
		protected void doComplete(JSONObject values) {
			Log.d("SDKQQAgentPref", "AuthorSwitch_SDK:"
					+ SystemClock.elapsedRealtime());
			initOpenidAndToken(values);
			updateUserInfo();
		}
	};
	private UserInfo mInfo;
	private static final String TAG = "登录模块";

	// 获取QQ用户的个人信息
	private void updateUserInfo() {
		// Needs the session set by initOpenidAndToken; without it no profile is requested and the
		// QQ flow ends here.
		if (mTencent != null && mTencent.isSessionValid()) {
			IUiListener listener = new IUiListener() {
				@Override
				public void onError(UiError e) {
					Log.d(TAG, "onError: 返回:" + e.errorMessage);

				}

				@Override
				public void onComplete(final Object response) {
					JSONObject json = (JSONObject) response;
					// Only ret 0 counts as success; any other value, or no ret key, drops the
					// response silently.
					if (json.has("ret")) {
						try {
							int ret = json.getInt("ret");
							if (ret == 0) {
								Gson gson = new Gson();
								// Maps the whole profile JSON into TencentUserInfoBean before
								// message 1 starts the server check.
								infoBean = gson
										.fromJson(json.toString(),
												TencentUserInfoBean.class);
								handler.sendEmptyMessage(1);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}

				@Override
				public void onCancel() {
				}
			};
			mInfo = new UserInfo(this, mTencent.getQQToken());
			mInfo.getUserInfo(listener);
		}
	}

	/**
	 * 登录
	 */
	private void login() {

		// Checks run in order: empty name, name over 20 chars, empty password, password length
		// outside 6 to 18. A 20-char name passes because the test is > 20; a 5-char password is
		// rejected and a 6-char one accepted.
		final String name = userName.getText().toString();
		final String pw = password.getText().toString();
		if (name == null || name.equals("")) {
			Toast.makeText(LoginActivity.this, "用户名不能为空", Toast.LENGTH_SHORT)
					.show();
		} else if (name.length() > 20) {
			Toast.makeText(LoginActivity.this, "用户名必须少于20个字符",
					Toast.LENGTH_SHORT).show();
		} else if (pw == null || pw.equals("")) {
			Toast.makeText(LoginActivity.this, "密码不能为空", Toast.LENGTH_SHORT)
					.show();
		} else if (pw.length() < 6 || pw.length() > 18) {
			Toast.makeText(LoginActivity.this, "密码必须在6-18个字符之间",
					Toast.LENGTH_SHORT).show();
		} else {
			httpRequest.login(name, pw);
			// Dismissed in the "login" branch of onResponse.
			ProgressDialogUtil.show(context, "", "请稍候...");

		}
	}

	/** 信息获取的接口 */
	private RequestListener mListener = new RequestListener() {

		@Override
		public void onComplete(String response) {
			// Closes the dialog opened in AuthListener, parses the Weibo profile into user, and
			// sends message 3 only when parsing yields a User.
			ProgressDialogUtil.dismiss();
			if (!TextUtils.isEmpty(response)) {
				user = User.parse(response);
				if (user != null) {
					handler.sendEmptyMessage(3);
				}
			}

		}

		@Override
		public void onWeiboException(WeiboException e) {
			ProgressDialogUtil.dismiss();
			showMsg(e.getMessage());
		}
	};
	/** 微博信息实体 */
	private User user = null;

	class AuthListener implements WeiboAuthListener {

		@Override
		public void onComplete(Bundle values) {
			// 从 Bundle 中解析 Token
			mAccessToken = Oauth2AccessToken.parseAccessToken(values);
			mAccessToken.getPhoneNum();

			// Only a valid token continues: a progress dialog opens and the profile is fetched on
			// a new thread by numeric uid.
			if (mAccessToken.isSessionValid()) {
				ProgressDialogUtil.show(context, "", "正在验证,请稍候...");
				new Thread(new Runnable() {
					@Override
					public void run() {
						// 获取用户信息
						mUsersAPI = new UsersAPI(context, SWB_APP_ID,
								mAccessToken);

						mUsersAPI.show(Long.parseLong(mAccessToken.getUid()),
								mListener);
					}
				}).start();
				// Shown at once, before the profile request finishes.
				Toast.makeText(context, "授权成功", Toast.LENGTH_SHORT).show();
			} else {
				String message = "授权失败";
				Toast.makeText(context, message, Toast.LENGTH_LONG).show();
			}

		}

		@Override
		public void onCancel() {
			Toast.makeText(context, "取消", Toast.LENGTH_LONG).show();
		}

		@Override
		public void onWeiboException(WeiboException e) {
			Toast.makeText(context, "Auth exception : " + e.getMessage(),
					Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onResponse(String method, String dataSource, String message) {
		super.onResponse(method, dataSource, message);

		if ("checkAccountMunber".equals(method)) {
			// Here an empty reply means the third-party id has no account, so message 2 opens
			// registration.
			if (!"".equals(dataSource)) {// 登录成功
				showMsg("登录成功");
				UserInformation userInformation = StaticFieldsAndMethods
						.parseJson(dataSource,
								new TypeToken<UserInformation>() {
								});
				if (userInformation != null) {
					saveUserInfoAndSetJpush(userInformation);

					Intent intent = new Intent();
					intent.putExtra("userInformation", userInformation);
					setResult(1001, intent);
					finish();
				}
			} else {// 需要跳转到注册页面
				handler.sendEmptyMessage(2);
			}

		} else if ("getPersonalDataByGuid".equals(method)) {
			if (dataSource.equals("")) {
				Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
			} else {

				showMsg("登录成功");

				UserInformation userInformation = StaticFieldsAndMethods
						.parseJson(dataSource,
								new TypeToken<UserInformation>() {
								});
				if (userInformation != null) {
					saveUserInfoAndSetJpush(userInformation);

					Intent intent = new Intent();
					intent.putExtra("userInformation", userInformation);
					setResult(1001, intent);
					finish();
				}

			}
		} else if ("login".equals(method)) {
			// Closes the dialog opened in login() whichever way the reply goes.
			ProgressDialogUtil.dismiss();
			if (dataSource.equals("")) {
				Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this, "登录成功", Toast.LENGTH_SHORT).show();
				UserInformation userInformation = StaticFieldsAndMethods
						.parseJson(dataSource,
								new TypeToken<UserInformation>() {
								});
				if (userInformation != null) {
					saveUserInfoAndSetJpush(userInformation);
					Intent intent = new Intent();
					intent.putExtra("userInformation", userInformation);
					setResult(1001, intent);
					finish();
				}
			}
		}

	}

	@Override
	public void onErrorResponse(VolleyError error) {
		super.onErrorResponse(error);

	}

	/**
	 * 微博、qq登录授权以及注册页面返回的回调
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Every result goes to the Weibo handler once one exists, which is how AuthListener
		// receives the Weibo authorization.
		if (mSsoHandler != null) {
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
		// Registration and sign-up return with 1002 and a UserInformation extra, handled like a
		// server login success.
		if (resultCode == 1002) {
			UserInformation userInformation = (UserInformation) data
					.getSerializableExtra("userInformation");
			if (userInformation != null) {
				saveUserInfoAndSetJpush(userInformation);

				Intent intent = new Intent();
				intent.putExtra("userInformation", userInformation);
				setResult(1001, intent);
				finish();
			}
		}
		Log.d("登录模块", "-->onActivityResult " + requestCode + " resultCode="
				+ resultCode);
		// qq登录及应用栏的请求码
		if (requestCode == 11101
				|| requestCode == 10102) {
			// Hands QQ results to loginListener, which continues into initOpenidAndToken and
			// updateUserInfo.
			Tencent.onActivityResultData(requestCode, resultCode, data,
					loginListener);
		}
	}

	/**
	 * 保存用户的登录信息到sd卡上，并设置极光推送的别名和标签
	 * */
	private void saveUserInfoAndSetJpush(UserInformation userInformation) {
		// Publishes the user through static fields, then writes it to config/config.json under the
		// app's external files directory.
		StaticFieldsAndMethods.userID = userInformation.userID;
		StaticFieldsAndMethods.userInformation = userInformation;

		String filePath = context.getExternalFilesDir(null).getPath()
				+ "/config/config.json";
		ConfigUtils.savaConfigToFile(userInformation, filePath);// 将用户信息保存到sd卡
		// Dashes are stripped for the alias; for example "ab-cd-12" becomes "abcd12".
		String alias = userInformation.userID.replace("-", "");
		JPushInterface.setAlias(getApplicationContext(),
				alias, new TagAliasCallback() {

					@Override
					public void gotResult(int arg0, String arg1, Set<String> arg2) {

					}
				});

		if (userInformation.tags != null && !userInformation.tags.equals("")) {
			// Comma-separated tags go into a set, so "a,b,a" becomes {a, b}; null or empty tags
			// skip setTags.
			String[] tagArray = userInformation.tags.split(",");
			Set<String> set = new HashSet<String>();
			for (int i = 0; i < tagArray.length; i++) {
				set.add(tagArray[i]);
			}
			JPushInterface.setTags(getApplicationContext(), set,
					new TagAliasCallback() {

						@Override
						public void gotResult(int arg0, String arg1,
								Set<String> arg2) {

						}
					});

		}

	}

	/**
	 * Short toast shown with the activity context.
	 */
	private void showMsg(String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
}
