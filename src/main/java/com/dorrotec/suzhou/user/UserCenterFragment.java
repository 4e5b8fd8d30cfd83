/*
 * Builds the user center screen inside UserCenterActivity: it shows the logged-in user's name and
 * reveals volunteer-service panels according to account type and volunteer role. The identity
 * comes from a serialized UserInfo in the fragment arguments, which is also written to the
 * "suzhou" SharedPreferences and registered with JPush as alias and tags. Without arguments, it is
 * restored from those preferences. The static Tools_Information.userID acts as the shared login
 * state: while it is null or empty, onClick sends every tap to LoginFragment; otherwise it
 * dispatches by view id to fragments swapped in through the parent activity, or to new activities.
 */
package com.dorrotec.suzhou.user;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.dorrotec.common.Tools_Information;
import com.dorrotec.suzhou.R;
import com.dorrotec.suzhou.searchTreasure.searchTreasureIndex;

import java.util.HashSet;
import java.util.Set;

public class UserCenterFragment extends Fragment implements View.OnClickListener {
	
	/**
	 * Cast from getActivity() in onCreateView, so this fragment must be hosted by
	 * UserCenterActivity, whose title, switchFragment and fragment fields it uses directly.
	 */
	private UserCenterActivity parentActivity;
	
	/**
	 * Assigned only from the fragment arguments; it stays null when the session is restored from
	 * preferences.
	 */
	private UserInfo userInfo = null;		//如果有登陆信息则获取用户信息，否则为空
	
	private TextView userName;				//用户名
	private String name;					//用户用于显示的姓名
	private String realName = null;
	/**
	 * Stays -1 until a session is loaded; the my-info entry passes userType != 2 as "editable", so
	 * -1 yields true.
	 */
	private int userType = -1;				//帐号类型：0-专家, 1-普通用户, 2-志愿者
	
	//扩展服务模块
	private RelativeLayout myServices;			//我的服务模块
	/**
	 * The three panels get click listeners only in the role branches of onCreateView, so onClick
	 * receives their ids only for a matching volunteer role.
	 */
	private RelativeLayout volunteerServices;	//管理志愿服务模块
	private RelativeLayout myTeamServices;		//我的团队模块
	
	/**
	 * These three values and realName are filled from either source and passed as extras when the
	 * service activities are started.
	 */
	private String serviceJob;				//志愿者服务职业
	private String volGroup;				//志愿者服务队
	private String volunteerGuid;			//志愿者guid

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.usercenter_fragment, container, false);
		
		// Must run before the title is set below, since the title view belongs to the parent
		// activity.
		parentActivity=(UserCenterActivity) getActivity();
		
		initUI(v);
		
		parentActivity.title.setText("我的苏博");
		
		/**
		 * 如果携带有用户信息，则替换显示的用户
		 * 否则检查是否有登陆信息，有，则显示登陆信息用户
		 */
		if(getArguments() != null){
			// 以下添加 根据帐号的标签tags 来设置推送子频道
			if (Tools_Information.userID == null
					|| Tools_Information.userID.equals("")) {

			} else {
				// Arguments are read only when a user id is already set; otherwise this whole
				// branch does nothing, and it does not fall back to preferences either. The
				// argument's id then replaces the current one.
				userInfo = (UserInfo) getArguments().getSerializable("userInfo");
				Tools_Information.userID = userInfo.userID;
				
				// The JPush alias is the id without hyphens, for example "ab-cd-12" becomes
				// "abcd12"; the result callback ignores the status code.
				String aliasNum = Tools_Information.userID.replace("-", "");
				JPushInterface.setAlias(parentActivity.getApplicationContext(),
						aliasNum, new TagAliasCallback(){

							@Override
							public void gotResult(int statusCode, String alias,
									Set<String> tags) {
								
							}});
				
				// The editor collects every value and is committed once below, so tags and profile
				// fields are saved together.
				SharedPreferences.Editor editor = parentActivity.getSharedPreferences("suzhou",
						Context.MODE_PRIVATE).edit();
				
				// With null or empty tags, neither a tag write nor setTags happens, and any "tags"
				// value already stored is left as it was.
				if (userInfo.tags == null || userInfo.tags.equals("")) {
					
				} else {
					editor.putString("tags", userInfo.tags);
					// The comma split goes into a set, so duplicates collapse: "a,b,a" registers
					// {a, b}.
					String tagsArray[]=userInfo.tags.split(",");
					Set<String> set = new HashSet<String>();
					for(int i=0;i<tagsArray.length;i++){
						set.add(tagsArray[i]);
					}
					JPushInterface.setTags(parentActivity.getApplicationContext(), set, new TagAliasCallback(){

						@Override
						public void gotResult(int statusCode, String alias,
								Set<String> tags) {
							
						}});
				}
				
				name = userInfo.userName;
				realName = userInfo.realName;
				userType = userInfo.userType;
				String volRole = userInfo.VolRole;
				volGroup = userInfo.VolGroup;
				volunteerGuid = userInfo.VolunteerGuid;
				serviceJob = userInfo.ServiceJob;
				
				// These keys are the ones the no-argument branch reads back; "tags" and "vipType"
				// are saved but not read there.
				editor.putString("userID", Tools_Information.userID)
					.putString("userName", name)
					.putInt("userType", userType)
					.putString("volRole", volRole)
					.putString("volGroup", volGroup)
					.putString("volunteerGuid", volunteerGuid)
					.putString("serviceJob", serviceJob)
					.putString("realName", realName)
					.putString("vipType", userInfo.type)
					.commit();
				
				// The exact role codes select which panels appear; userType other than 2, or any
				// other code, leaves all three panels as laid out and without listeners.
				userName.setText(userInfo.userName);

				//加载用户平台项以及权限
				// 普通志愿者
				if (userType == 2 && volRole.equals("DAM13001")) {
					volunteerServices.setVisibility(View.VISIBLE);
					volunteerServices.setOnClickListener(this);
				}
				// 服务队长
				else if (userType == 2 && volRole.equals("DAM13002")) {
					myServices.setVisibility(View.VISIBLE);
					myServices.setOnClickListener(this);
					volunteerServices.setVisibility(View.VISIBLE);
					volunteerServices.setOnClickListener(this);
				}
				// 业务负责人
				else if (userType == 2 && volRole.equals("DAM13003")) {
					myServices.setVisibility(View.VISIBLE);
					myTeamServices.setVisibility(View.VISIBLE);
					myServices.setOnClickListener(this);
					myTeamServices.setOnClickListener(this);
				}
				// 系统管理员
				else if (userType == 2 && volRole.equals("DAM13004")) {
					myServices.setVisibility(View.VISIBLE);
					myServices.setOnClickListener(this);
				}

			}
		}else{
			// Only a stored "userID" key restores a session; after sign-out clears every key, this
			// is skipped and the name view keeps its layout text.
			if(parentActivity.getSharedPreferences("suzhou", Context.MODE_PRIVATE).getString("userID", null)!=null){
				SharedPreferences pre=parentActivity.getSharedPreferences("suzhou", Context.MODE_PRIVATE);
				Tools_Information.userID=pre.getString("userID", null);
				name = pre.getString("userName", null);
				// If no real name was stored, the login name is used instead.
				realName = pre.getString("realName", name);
				userName.setText(name);
				
				userType = pre.getInt("userType", -1);
				String volRole = pre.getString("volRole", null);
				volGroup = pre.getString("volGroup", null);
				volunteerGuid = pre.getString("volunteerGuid", null);
				// Same role-to-panel mapping as the argument branch; a change to one must be
				// mirrored in the other.
				serviceJob = pre.getString("serviceJob", null);
				
				// 普通志愿者
				if (userType == 2 && volRole.equals("DAM13001")) {
					volunteerServices.setVisibility(View.VISIBLE);
					volunteerServices.setOnClickListener(this);
				}
				// 服务队长
				else if (userType == 2 && volRole.equals("DAM13002")) {
					myServices.setVisibility(View.VISIBLE);
					myServices.setOnClickListener(this);
					volunteerServices.setVisibility(View.VISIBLE);
					volunteerServices.setOnClickListener(this);
				}
				// 业务负责人
				else if (userType == 2 && volRole.equals("DAM13003")) {
					myServices.setVisibility(View.VISIBLE);
					myTeamServices.setVisibility(View.VISIBLE);
					myServices.setOnClickListener(this);
					myTeamServices.setOnClickListener(this);
				}
				// 系统管理员
				else if (userType == 2 && volRole.equals("DAM13004")) {
					myServices.setVisibility(View.VISIBLE);
					myServices.setOnClickListener(this);
				}
			}
		}
		
		return v;
	}
	
	
	private void initUI(View v) {
		// The image and the user name route through onClick but have no case in its switch, so
		// they only act when logged out, opening the login screen.
		v.findViewById(R.id.user_center_imageview1234).setOnClickListener(this);
		
		userName = (TextView) v.findViewById(R.id.user_center_username);
		userName.setOnClickListener(this);
		
		v.findViewById(R.id.user_center_myinfo).setOnClickListener(this);
		v.findViewById(R.id.user_center_modify_pw).setOnClickListener(this);
		v.findViewById(R.id.user_center_myroute).setOnClickListener(this);
		v.findViewById(R.id.user_center_bookmuseumtickets).setOnClickListener(this);
		v.findViewById(R.id.user_center_bookactivitiestickets).setOnClickListener(this);
		v.findViewById(R.id.user_center_history).setOnClickListener(this);
		v.findViewById(R.id.user_center_pushhistory).setOnClickListener(this);
		
		v.findViewById(R.id.searchTreasure).setOnClickListener(this);
		//扩展模块
		myServices = (RelativeLayout) v.findViewById(R.id.user_center_myservices);
		// The extension panels are only looked up here; their listeners are added later, depending
		// on the role.
		myTeamServices = (RelativeLayout) v.findViewById(R.id.user_center_myteamservices);
		volunteerServices = (RelativeLayout) v.findViewById(R.id.user_center_volunteerservices);
		
		v.findViewById(R.id.user_center_singout).setOnClickListener(this);
	}
	

	@Override
	public void onClick(View v) {
		// Checked before the id switch, so any registered view opens LoginFragment when there is
		// no user, and the parent keeps a reference to it in loginFragment.
		if(Tools_Information.userID==null||Tools_Information.userID.equals("")){
			Fragment fragment = new LoginFragment();
			parentActivity.switchFragment(fragment);
			parentActivity.loginFragment = fragment;
		}else{
			
			switch(v.getId()){
			case R.id.user_center_myinfo:
				Fragment fragment =new MyInfoFragment();
				Bundle bundle = new Bundle();
				bundle.putString("userID", Tools_Information.userID);
				//志愿者帐号的个人信息不可编辑
				bundle.putBoolean("editable", userType != 2);
				fragment.setArguments(bundle);
				parentActivity.switchFragment(fragment);
				break;
			case R.id.user_center_modify_pw:
				fragment=new ModifyPasswordFragment();
				bundle=new Bundle();
				bundle.putString("userID", Tools_Information.userID);
				fragment.setArguments(bundle);
				parentActivity.switchFragment(fragment);
				break;
			case R.id.user_center_myroute:
				Intent myRouteIntent = new Intent(parentActivity, MyRouteActivity.class);
				startActivity(myRouteIntent);
				break;
			case R.id.user_center_bookmuseumtickets:
				// Both ticket entries reuse the parent's museumOrderRecordFragment field and
				// differ only in the "type" argument: 1 here, 2 for the activities entry.
				parentActivity.museumOrderRecordFragment = new OrderRecordListFragment();
				Bundle bundle1 = new Bundle();
				bundle1.putInt("type", 1);
				parentActivity.museumOrderRecordFragment.setArguments(bundle1);
				parentActivity.switchFragment(parentActivity.museumOrderRecordFragment);
				break;
			case R.id.user_center_bookactivitiestickets:
				parentActivity.museumOrderRecordFragment = new OrderRecordListFragment();
				Bundle bundle2 = new Bundle();
				bundle2.putInt("type", 2);
				parentActivity.museumOrderRecordFragment.setArguments(bundle2);
				parentActivity.switchFragment(parentActivity.museumOrderRecordFragment);
				break;
			case R.id.user_center_history:
				// The history entry currently has no action.
				break;
			case R.id.user_center_pushhistory:
				parentActivity.switchFragment(new PushHistoryFragment());
				break;
			case R.id.searchTreasure:
				Intent searchIntent = new Intent(parentActivity,
						searchTreasureIndex.class);
				startActivity(searchIntent);
				break;
			case R.id.user_center_myservices:
				Intent myServicesIntent = new Intent(parentActivity, MyServicesRecordActivity.class);
				//添加志愿者信息，判断是否能加载志愿者平台我的服务
				myServicesIntent.putExtra("volGroup", volGroup);
				myServicesIntent.putExtra("volunteerGuid", volunteerGuid);
				myServicesIntent.putExtra("serviceJob", serviceJob);
				// The real name is sent under the key "name".
				myServicesIntent.putExtra("name", realName);
				startActivity(myServicesIntent);
				break;
			case R.id.user_center_myteamservices:
				Intent myTeamServicesIntent = new Intent(parentActivity, TeamServicesRecordActivity.class);
				//添加志愿者信息，判断是否能加载志愿者平台我的团队
				myTeamServicesIntent.putExtra("volGroup", volGroup);
				startActivity(myTeamServicesIntent);
				break;
			case R.id.user_center_volunteerservices:
				Intent serviceIntent = new Intent(parentActivity, ServicesRecordActivity.class);
				startActivity(serviceIntent);
				break;
			case R.id.user_center_singout:
				AlertDialog.Builder builder=new AlertDialog.Builder(parentActivity);
				builder.setTitle("提示").setMessage("是否退出登录？");
				builder.setPositiveButton("退出", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// This local shadows the userInfo field; clear() removes every key in
						// "suzhou", including tags and vipType, so the next creation without
						// arguments shows no session.
						SharedPreferences userInfo=parentActivity.getSharedPreferences("suzhou", Context.MODE_PRIVATE);
						userInfo.edit().clear().commit();
						Tools_Information.userID = null;
						userName.setText("登录");
						Toast.makeText(parentActivity, "已退出", Toast.LENGTH_SHORT).show();
						
						if(Tools_Information.userID==null||Tools_Information.userID.equals("")){
							// After sign-out, the same login fragment swap as in an
							// unauthenticated tap is made.
							Fragment fragment = new LoginFragment();
							parentActivity.switchFragment(fragment);
							parentActivity.loginFragment = fragment;
						}
					}
				});
				builder.setNegativeButton("不退出", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {}});
				// Nothing changes until the positive button is pressed; the negative button only
				// closes the dialog.
				builder.show();
				break;
			}
		}
	}

}
