/*
 * Shows the signed-in user's avatar and name and routes taps on the user-center screen to login,
 * profile and other screens. The current user lives in static fields on StaticFieldsAndMethods.
 * Those fields are filled from memory, from a JSON config file under the app's external files
 * directory, or from results returned by the login and profile screens, and those results are
 * written back to the same file. initUI draws the user and reveals volunteer rows by user type and
 * role. A switch stores the beacon-push choice in the "suzhou" preferences, and a dialog clears
 * the image disk cache on a worker thread.
 */
package com.dorrotec.suzhou.usercenter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.dorrotec.suzhou.MainActivity;
import com.dorrotec.suzhou.R;
import com.dorrotec.suzhou.common.CallbackFragment;
import com.dorrotec.suzhou.common.StaticFieldsAndMethods;
import com.dorrotec.suzhou.usercenter.personal.comment.MyCommentActivity;
import com.dorrotec.suzhou.usercenter.personal.favorite.MyFavoriteActivity;
import com.dorrotec.suzhou.usercenter.personal.order.MyOrderActivity;
import com.dorrotec.suzhou.usercenter.personal.profile.MyProfileActivity;
import com.dorrotec.suzhou.usercenter.personal.utils.ConfigUtils;
import com.dorrotec.suzhou.usercenter.personal.utils.ImageCatchUtil;
import com.dorrotec.suzhou.usercenter.volunteer.MyServicesRecordActivity;
import com.dorrotec.suzhou.usercenter.volunteer.TeamServicesRecordActivity;
import com.dorrotec.suzhou.usercenter.volunteer.VolunteerServicesRecordActivity;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.File;

/**
 * The fragment is its own click listener, so every clickable view registered below is handled by
 * the single onClick switch on view id.
 */
public class UserCenterFragment extends CallbackFragment implements View.OnClickListener {

    /**
     * Set in onViewCreated and used for toasts and file paths, so those calls depend on the view
     * having been created first.
     */
    private Context context;
    private RelativeLayout usercenterActionbar;
    private ImageView usercenterPhoto;
    private TextView usercenterName;
    private TextView myAppointment;
    private TextView myFavorite;
    private TextView myComment;
    private RelativeLayout myService;
    private RelativeLayout survey;
    private RelativeLayout pushHistory;
    private Switch push_switch;
    private RelativeLayout teamService;
    private RelativeLayout volunteerService;
    private RelativeLayout about;
    private TextView catchSizeTextView;
    private RelativeLayout cleanCache;
    /**
     * Obtained through getInstance; it both reports the cache size as display text and clears the
     * image disk cache.
     */
    private ImageCatchUtil imageCatchUtil;

    /**
     * Android recreates fragments through a public no-argument constructor, so this one must stay.
     */
    public UserCenterFragment() {
    }

    /**
     * Only inflates here; all view lookups and listeners are done in onViewCreated once the view
     * exists.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_user_center, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        context = getContext();
        imageCatchUtil = ImageCatchUtil.getInstance(context);
        usercenterActionbar = (RelativeLayout) view.findViewById(R.id.usercenter_actionbar);
        usercenterPhoto = (ImageView) view.findViewById(R.id.usercenter_photo);
        usercenterPhoto.setOnClickListener(this);
        usercenterName = (TextView) view.findViewById(R.id.usercenter_name);
        myAppointment = (TextView) view.findViewById(R.id.my_appointment);
        myAppointment.setOnClickListener(this);
        myFavorite = (TextView) view.findViewById(R.id.my_favorite);
        myFavorite.setOnClickListener(this);
        myComment = (TextView) view.findViewById(R.id.my_comment);
        myComment.setOnClickListener(this);
        catchSizeTextView = (TextView) view.findViewById(R.id.catchSize_tv);
        myService = (RelativeLayout) view.findViewById(R.id.my_service);
        teamService = (RelativeLayout) view.findViewById(R.id.team_service);
        volunteerService = (RelativeLayout) view.findViewById(R.id.volunteer_service);
        survey = (RelativeLayout) view.findViewById(R.id.survey);
        about = (RelativeLayout) view.findViewById(R.id.about);
        pushHistory = (RelativeLayout) view.findViewById(R.id.push_history);
        cleanCache = (RelativeLayout) view.findViewById(R.id.clean_cache);

        // The action bar is an included layout, so its title and menu button are looked up inside
        // it rather than in the root view.
        TextView centerTextView = (TextView) usercenterActionbar.findViewById(R.id.actionbar_text);
        centerTextView.setText(getString(R.string.main_mine));

        usercenterName.setOnClickListener(this);
        usercenterActionbar.findViewById(R.id.actionbar_menu).setOnClickListener(this);

        //如若本地有用户信息,直接使用
        if (StaticFieldsAndMethods.userInformation != null || getUserInfoFromSharedPreferences() != null) {
            UserInformation userInformation = StaticFieldsAndMethods.userInformation;
            initUI(userInformation);
        }

        // The size text is computed once here and refreshed only after a cache clear finishes.
        catchSizeTextView.setText(imageCatchUtil.getCacheSize());

        myService.setOnClickListener(this);
        teamService.setOnClickListener(this);
        volunteerService.setOnClickListener(this);
        survey.setOnClickListener(this);
        about.setOnClickListener(this);
        pushHistory.setOnClickListener(this);
        cleanCache.setOnClickListener(this);

        push_switch = (Switch) view.findViewById(R.id.push_switch_btn);
        // Defaults to true, so on first run the switch starts on.
        Boolean state = getActivity().getSharedPreferences("suzhou", Activity.MODE_PRIVATE)
                .getBoolean("bluetoothPushState", true);
        push_switch.setChecked(state);
        // The listener is attached after setChecked, so restoring the saved state does not call
        // initBluetooth or stop the service.
        push_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // initBluetooth is defined on MainActivity, so the host activity is cast to it.
                MainActivity activity = (MainActivity) getActivity();
                SharedPreferences.Editor editor = activity.getSharedPreferences("suzhou", Activity.MODE_PRIVATE).edit();
                if (isChecked) {
                    activity.initBluetooth();
                    editor.putBoolean("bluetoothPushState", true).apply();
                } else {
                    editor.putBoolean("bluetoothPushState", false).apply();
                    // The service reference is only stopped when it has been set; otherwise
                    // turning the switch off just saves the preference.
                    if (StaticFieldsAndMethods.searchBeaconsService != null)
                        StaticFieldsAndMethods.searchBeaconsService.stopSelf();
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_menu:
                // mListener comes from CallbackFragment; the host decides what the menu button
                // does and receives no data.
                if (mListener != null) {
                    mListener.onFragmentInteraction(this, null);
                }
                break;
            // Photo and name test userInformation for null, while the list rows below test userID.
            // Login uses request code 1001 and the profile screen uses 2, and onActivityResult
            // tells the results apart by these codes.
            case R.id.usercenter_photo:
                //登录
                if (StaticFieldsAndMethods.userInformation == null) {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivityForResult(intent, 1001);
                } else {//跳转到个人资料页
                    Intent intent = new Intent(getActivity(), MyProfileActivity.class);
                    intent.putExtra("userInfo", StaticFieldsAndMethods.userInformation);
                    startActivityForResult(intent, 2);
                }
                break;
            case R.id.usercenter_name:
                //登录
                if (StaticFieldsAndMethods.userInformation == null) {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivityForResult(intent, 1001);
                } else {//跳转到个人资料页
                    Intent intent = new Intent(getActivity(), MyProfileActivity.class);
                    intent.putExtra("userInfo", StaticFieldsAndMethods.userInformation);
                    startActivityForResult(intent, 2);
                }
                break;
            case R.id.my_appointment:
                //我的预约
                if ("".equals(StaticFieldsAndMethods.userID)) {
                    pleaseLogin();
                } else {
                    Intent intent = new Intent(getActivity(), MyOrderActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.my_favorite:
                //我的收藏
                if ("".equals(StaticFieldsAndMethods.userID)) {
                    pleaseLogin();
                } else {
                    Intent intent = new Intent(getActivity(), MyFavoriteActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.my_comment:
                //我的评论
                if ("".equals(StaticFieldsAndMethods.userID)) {
                    pleaseLogin();
                } else {
                    Intent intent = new Intent(getActivity(), MyCommentActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.my_service:
                //跳转到 我的服务
                Intent intentMyService = new Intent(getActivity(), MyServicesRecordActivity.class);
                // Passes the volunteer's group, guid, service job and real name as extras, read
                // straight from the in-memory user.
                intentMyService.putExtra("volGroup", StaticFieldsAndMethods.userInformation.VolGroup);
                intentMyService.putExtra("volunteerGuid", StaticFieldsAndMethods.userInformation.VolunteerGuid);
                intentMyService.putExtra("serviceJob", StaticFieldsAndMethods.userInformation.ServiceJob);
                intentMyService.putExtra("Name", StaticFieldsAndMethods.userInformation.realName);
                startActivity(intentMyService);
                break;
            case R.id.team_service:
                //跳转到 团队服务
                Intent intentTeamService = new Intent(getActivity(), TeamServicesRecordActivity.class);
                // The team screen only needs the volunteer group.
                intentTeamService.putExtra("volGroup", StaticFieldsAndMethods.userInformation.VolGroup);
                startActivity(intentTeamService);
                break;
            case R.id.volunteer_service:
                //跳转到 志愿者风采
                Intent intentVolunteerService = new Intent(getActivity(), VolunteerServicesRecordActivity.class);
                startActivity(intentVolunteerService);
                break;
            case R.id.survey:
                //调查问卷
                Intent intentSurvey = new Intent(getActivity(), SurveyActivity.class);
                startActivity(intentSurvey);
                break;
            case R.id.about:
                //关于
                Intent intentAbout = new Intent(getActivity(), AboutActivity.class);
                startActivity(intentAbout);
                break;
            case R.id.push_history:
                //推送历史
                if ("".equals(StaticFieldsAndMethods.userID)) {
                    pleaseLogin();
                } else {
                    Intent intent = new Intent(getActivity(), PushHistoryActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.clean_cache:
                clearCache();
                break;
            default:
                break;
        }
    }

    private void showMsg(String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Toasts a prompt and then opens login with the same request code as the photo tap, so the
     * result follows the same login branch.
     */
    private void pleaseLogin() {
        Toast.makeText(context, "请先登录", Toast.LENGTH_SHORT).show();
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        startActivityForResult(intent, 1001);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This branch tests only resultCode. For example, request 2 with result 1001 still lands
        // here, and any screen returning 1001 is treated as a fresh login.
        if (resultCode == 1001) {//登录界面返回，更新头像及姓名
            StaticFieldsAndMethods.userInformation = (UserInformation) data.getSerializableExtra("userInformation");
            // userID is copied from the returned user and also tagged onto crash reports, so later
            // reports carry the user guid.
            StaticFieldsAndMethods.userID = StaticFieldsAndMethods.userInformation.userID;
            CrashReport.putUserData(getActivity(), "userguid", StaticFieldsAndMethods.userID);
            UserInformation userInformation = StaticFieldsAndMethods.userInformation;
            initUI(userInformation);
            if (StaticFieldsAndMethods.userInformation != null) {
                // Written to the same path that getUserInfoFromSharedPreferences reads, so the
                // next time the view is created the login is restored from this file.
                String pathGuest = context.getExternalFilesDir(null).getPath() + "/config/config.json";
                ConfigUtils.savaConfigToFile(StaticFieldsAndMethods.userInformation, pathGuest);
            }
        } else if (requestCode == 2 && resultCode == 2) {//退出登录
            // Logout from the profile screen resets both static fields, puts back the login prompt
            // and default photo, and hides the three volunteer rows that initUI may have shown.
            StaticFieldsAndMethods.userID = "";
            StaticFieldsAndMethods.userInformation = null;
            usercenterName.setText(getString(R.string.click_to_login));
            usercenterPhoto.setImageDrawable(getResources().getDrawable(R.drawable.usercenter_default_photo));
            myService.setVisibility(View.GONE);
            teamService.setVisibility(View.GONE);
            volunteerService.setVisibility(View.GONE);
        } else if (requestCode == 2 && resultCode == 1) {//个人资料界面返回，更新用户头像和昵称
            // The profile screen returns the edited user under "userInfo", a different key from
            // the login screen's "userInformation".
            StaticFieldsAndMethods.userInformation = (UserInformation) data.getSerializableExtra("userInfo");
            UserInformation userInformation = StaticFieldsAndMethods.userInformation;
            initUI(userInformation);
            if (StaticFieldsAndMethods.userInformation != null) {
                String pathGuest = context.getExternalFilesDir(null).getPath() + "/config/config.json";
                ConfigUtils.savaConfigToFile(StaticFieldsAndMethods.userInformation, pathGuest);
            }
        }
    }


    /**
     * The avatar loads only for a non-empty URL; otherwise the current image stays. The name is
     * always set. Rows are only ever made visible here, and hiding happens on logout.
     */
    private void initUI(UserInformation userInformation) {
        if (userInformation.avatarUrl != null && !userInformation.avatarUrl.equals("")) {
            // A custom Glide target crops the decoded bitmap to a circle before putting it into
            // the ImageView.
            BitmapImageViewTarget circularImage = new BitmapImageViewTarget(usercenterPhoto) {
                @Override
                protected void setResource(Bitmap resource) {
                    RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(getActivity().getResources(), resource);
                    circularBitmapDrawable.setCircular(true);
                    usercenterPhoto.setImageDrawable(circularBitmapDrawable);
                }

                @Override
                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                    super.onLoadFailed(e, errorDrawable);
                    Bitmap bitmapDefault = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.usercenter_default_photo);
                    RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(getActivity().getResources(), bitmapDefault);
                    circularBitmapDrawable.setCircular(true);
                    usercenterPhoto.setImageDrawable(circularBitmapDrawable);
                }
            };

            // centerCrop fills the view's bounds first, and the circle is then cut from that
            // cropped bitmap.
            Glide.with(this).load(userInformation.avatarUrl).asBitmap().centerCrop().into(circularImage);
        }
        usercenterName.setText(userInformation.userName);


        //显示我的服务

        if (userInformation.userType == 2 && userInformation.VolRole.equals("DAM13001")) {   //显示志愿者风采
            volunteerService.setVisibility(View.VISIBLE);
            volunteerService.setOnClickListener(this);
        } else if (userInformation.userType == 2 && userInformation.VolRole.equals("DAM13002")) {  //显示我的服务以及志愿者风采
            volunteerService.setVisibility(View.VISIBLE);
            volunteerService.setOnClickListener(this);
            myService.setVisibility(View.VISIBLE);
            myService.setOnClickListener(this);
        } else if (userInformation.userType == 2 && userInformation.VolRole.equals("DAM13003")) {  //显示我的服务以及团队服务
            myService.setVisibility(View.VISIBLE);
            teamService.setVisibility(View.VISIBLE);
            myService.setOnClickListener(this);
            teamService.setOnClickListener(this);
        } else if (userInformation.userType == 2 && userInformation.VolRole.equals("DAM13004")) {  //显示我的服务
            myService.setVisibility(View.VISIBLE);
            myService.setOnClickListener(this);
        }

    }

    /**
     * Despite the name, this reads the JSON config file, not SharedPreferences. When the file is
     * missing it returns null and leaves the static fields untouched; when present it fills both
     * userID and userInformation.
     */
    private UserInformation getUserInfoFromSharedPreferences() {
        UserInformation userInformation = null;
        String pathGuest = context.getExternalFilesDir(null).getPath() + "/config/config.json";
        File fileGuest = new File(pathGuest);
        if (fileGuest.exists()) {
            userInformation = ConfigUtils.loadConfigObject(pathGuest, UserInformation.class);
            StaticFieldsAndMethods.userID = userInformation.userID;
            StaticFieldsAndMethods.userInformation = userInformation;
        }
        return userInformation;
    }

    /**
     * Clears the cache only after confirmation. The Handler is created inside the dialog callback
     * on the main thread, so its messages are handled there and may touch the views.
     */
    private void clearCache() {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getActivity());
        builder.setTitle("清除缓存").setMessage("是否清除缓存？");
        builder.setPositiveButton("清空", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Handler handler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        // The worker can finish after the fragment has left its activity; in that
                        // case the result is dropped instead of updating views or toasting.
                        if (getActivity() == null) {
                            return;
                        }
                        // 520 refreshes the size text from imageCatchUtil and shows a completion
                        // toast.
                        if (msg.what == 520) {
                            catchSizeTextView.setText(imageCatchUtil.getCacheSize());
                            Toast.makeText(getActivity(), "缓存清理完成", Toast.LENGTH_SHORT).show();
                        } else if (msg.what == 521) {
                            Toast.makeText(getActivity(), "不需要再次清理", Toast.LENGTH_SHORT).show();
                        }
                    }
                };
                // The disk clear runs on a new thread so file work does not block the UI; it
                // reports back with message 520.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        imageCatchUtil.clearImageDiskCache();
                        handler.sendEmptyMessage(520);
                    }
                }).start();
            }
        }).setNegativeButton("不清空", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        }).show();
    }

    /**
     * 删除文件
     */
    private void deleteFile(File file) {
        // Files are deleted directly. Directories are emptied depth-first and then removed. A null
        // listFiles result is treated like an empty directory. Delete results are not checked, so
        // failures are silently skipped.
        if (file.isFile()) {
            file.delete();
        } else if (file.isDirectory()) {
            File[] childFiles = file.listFiles();
            if (childFiles == null || childFiles.length == 0) {
                file.delete();
                return;
            }
            for (int i = 0; i < childFiles.length; i++) {
                deleteFile(childFiles[i]);
            }
            file.delete();
        }
    }

    private void deleteSharedPreferences() {
        // Builds the path from the external storage root plus the app's data folder, rather than
        // from getExternalFilesDir as the reading code does.
        String sharedPreferencesPath = Environment.getExternalStorageDirectory() + "/Android/data/com.dorrotec.suzhou/config/config.json";
        File file = new File(sharedPreferencesPath);
        // The static login fields are cleared only when the file existed; a missing file leaves
        // the in-memory user as it is.
        if (file.exists()) {
            file.delete();
            StaticFieldsAndMethods.userID = "";
            StaticFieldsAndMethods.userInformation = null;
        }
    }
}
