/*
 * Activity detail screen, opened either with a serialized ActivityInfo under "info" or with only a
 * "Guid" it looks up through getActivityByGuid. showInfo fills the views and starts the follow-up
 * requests: the session list for a series activity and refreshCount for the favourite, comment and
 * share counters. Every reply returns to onResponse, told apart by method name; refreshCount also
 * sets favoriteGuid, which decides whether a favourite tap adds or deletes. Shares that succeed
 * via QQ, Weibo or WeChat are counted with sumShare followed by a count refresh. isEdited records
 * favourite and comment changes so that back() returns result 1.
 */
package com.dorrotec.suzhou.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.dorrotec.suzhou.R;
import com.dorrotec.suzhou.activity.utils.CountBean;
import com.dorrotec.suzhou.activity.utils.ProgressDialogUtil;
import com.dorrotec.suzhou.common.HttpActivity;
import com.dorrotec.suzhou.common.StaticFieldsAndMethods;
import com.dorrotec.suzhou.common.SuZhouMuseumApplication;
import com.dorrotec.suzhou.usercenter.LoginActivity;
import com.dorrotec.suzhou.usercenter.share.SharePopupWindow;
import com.dorrotec.suzhou.usercenter.share.ShareQQHelper;
import com.dorrotec.suzhou.usercenter.share.ShareSinaWBHelper;
import com.dorrotec.suzhou.usercenter.share.ShareWXHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 活动详情。打开时带 "info"（ActivityInfo）或 "Guid"（先 getActivityByGuid 查询）。
 * 显示活动信息，可收藏、评论、分享，并按首页活动卡片的规则进入预约（先登录、专属用户类型、系列活动选场次）。
 * 收藏或评论有变化时返回结果1。
 */
public class ActivityDetailActivity extends HttpActivity implements View.OnClickListener {

    /** addFav / refreshCount / sumShare 中活动的类型（1藏品，2临展） */
    private static final int FAV_TYPE = 3;
    /** CommentListActivity 中活动的类型（0藏品，1-3活动，4临展） */
    private static final int COMMENT_TYPE = 1;

    private Context context;
    /**
     * Null until getActivityByGuid succeeds when the screen is opened by Guid; onErrorResponse
     * uses this to close a screen that has nothing to show.
     */
    private ActivityInfo info;
    /**
     * Guid of the user's favourite record for this activity as the last refreshCount reported it,
     * "" when none; a favourite tap deletes that record or, when "", adds one.
     */
    private String favoriteGuid = "";
    /**
     * Set when a favourite is added or removed or a comment is added; back() then returns result 1
     * to the caller.
     */
    private boolean isEdited = false;
    /**
     * Built on the first share tap and reused; the share callbacks and onRestart dismiss it.
     */
    private SharePopupWindow menuWindow;

    private ImageView image, favoriteImg;
    private TextView nameText, timeText, appointTimeText, placeText, priceText, remainingText,
            userTypeText, abstractText, favoriteCount, commentCount, shareCount, bookButton, seriesTitle;
    private LinearLayout seriesContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activity_detail);
        context = this;
        initView();
        // With info in the intent no lookup is needed; otherwise the progress dialog stays up
        // until onResponse or onErrorResponse dismisses it.
        info = (ActivityInfo) getIntent().getSerializableExtra("info");
        if (info != null) {
            showInfo();
        } else {
            ProgressDialogUtil.show(context, "提示", "正在查询,请稍候...");
            httpRequest.getActivityByGuid(getIntent().getStringExtra("Guid"), StaticFieldsAndMethods.userID);
        }
    }

    private void initView() {
        View actionbar = findViewById(R.id.activity_detail_actionbar);
        actionbar.findViewById(R.id.actionbar_back).setOnClickListener(this);
        ((TextView) actionbar.findViewById(R.id.actionbar_text)).setText(getString(R.string.activity_detail));
        image = (ImageView) findViewById(R.id.activity_detail_image);
        nameText = (TextView) findViewById(R.id.activity_detail_name);
        timeText = (TextView) findViewById(R.id.activity_detail_time);
        appointTimeText = (TextView) findViewById(R.id.activity_detail_appoint_time);
        placeText = (TextView) findViewById(R.id.activity_detail_place);
        priceText = (TextView) findViewById(R.id.activity_detail_price);
        remainingText = (TextView) findViewById(R.id.activity_detail_remaining);
        userTypeText = (TextView) findViewById(R.id.activity_detail_user_type);
        abstractText = (TextView) findViewById(R.id.activity_detail_abstract);
        seriesTitle = (TextView) findViewById(R.id.activity_detail_series_title);
        seriesContainer = (LinearLayout) findViewById(R.id.activity_detail_series_container);
        favoriteImg = (ImageView) findViewById(R.id.activity_detail_favorite_img);
        favoriteCount = (TextView) findViewById(R.id.activity_detail_favorite_count);
        commentCount = (TextView) findViewById(R.id.activity_detail_comment_count);
        shareCount = (TextView) findViewById(R.id.activity_detail_share_count);
        bookButton = (TextView) findViewById(R.id.activity_detail_book_btn);
        findViewById(R.id.activity_detail_favorite_view).setOnClickListener(this);
        findViewById(R.id.activity_detail_comment_view).setOnClickListener(this);
        findViewById(R.id.activity_detail_share_view).setOnClickListener(this);
        bookButton.setOnClickListener(this);
    }

    private void showInfo() {
        StaticFieldsAndMethods.showImageByGlide(this, image, info.AppCoverImg);
        nameText.setText(info.Name);
        timeText.setText("活动时间：" + info.StartTime + " 至 " + info.EndTime);
        // IsAppoint 1 shows that no booking is needed; any other value shows the booking period.
        if (info.IsAppoint == 1) {
            appointTimeText.setText("预约时间：无需预约");
        } else {
            appointTimeText.setText("预约时间：" + info.MAppointStartTime + " 至 " + info.MAppointEndTime);
        }
        placeText.setText("活动地点：" + info.PlaceName);
        // A null or blank Price is shown as free.
        priceText.setText("费        用：" + (info.Price == null || "".equals(info.Price.trim()) ? "免费" : info.Price));
        remainingText.setText("剩余名额：" + info.RemainingNumber);
        // The target-user line is hidden when the activity has no UserTypeName.
        if (info.UserTypeName != null && !"".equals(info.UserTypeName)) {
            userTypeText.setVisibility(View.VISIBLE);
            userTypeText.setText("参与对象：" + info.UserTypeName + "专属");
        } else {
            userTypeText.setVisibility(View.GONE);
        }
        // A present abstract is prefixed with the two_text_space string; a null one leaves the
        // text empty.
        abstractText.setText(info.Abstract == null ? "" : getString(R.string.two_text_space) + info.Abstract);

        if (info.Series == null || "".equals(info.Series)) {
            // 非系列活动：正在预约（ActStatus为0）时才可预约
            bookButton.setVisibility(View.VISIBLE);
            bookButton.setText(info.ActStatusName);
            // The button keeps ActStatusName as its text even when disabled.
            bookButton.setEnabled(info.ActStatus == 0);
        } else {
            // 系列活动：列出各场次，选择一场预约
            bookButton.setVisibility(View.GONE);
            seriesTitle.setVisibility(View.VISIBLE);
            // The sessions are listed when a GetStartTimeBySeries reply reaches onResponse.
            httpRequest.getActivityTime(info.Series);
        }
        // Counters are requested for both single and series activities.
        toRefreshCount();
    }

    private void toRefreshCount() {
        // The reply fills the three counters and favoriteGuid, and sets the favourite icon to
        // match.
        httpRequest.refreshCount(info.Guid, FAV_TYPE, StaticFieldsAndMethods.userID);
    }

    /**
     * 首页活动卡片的预约规则：未登录先登录；设置了专属用户类型的活动只对该类型的用户开放。
     */
    private void toBook(ActivityInfo activity) {
        // The branches are checked in order: a user signed in only on the older screens
        // (Tools_Information.userID set but no userInformation here) books there without the
        // user-type check; with no user at all, login is opened; a user type that differs from the
        // activity's non-empty UserType only shows a toast; otherwise MakeAppointmentActivity
        // receives the activity.
        if (StaticFieldsAndMethods.userInformation == null && com.dorrotec.common.Tools_Information.userID != null
                && !"".equals(com.dorrotec.common.Tools_Information.userID)) {
            // signed in on the older screens (user.UserCenterActivity): their booking form
            startActivity(new Intent(context, BookTicketsActivity.class).putExtra("info", activity));
        } else if (StaticFieldsAndMethods.userInformation == null) {
            showMsg("请先登录");
            startActivity(new Intent(context, LoginActivity.class));
        } else if (activity.UserType != null && !activity.UserType.equals("")
                && !activity.UserType.equals(StaticFieldsAndMethods.userInformation.type)) {
            showMsg("当前活动为" + activity.UserTypeName + "专属，您不是" + activity.UserTypeName);
        } else {
            Intent intent = new Intent(context, MakeAppointmentActivity.class);
            intent.putExtra("info", activity);
            startActivity(intent);
        }
    }

    private void addSeriesViews(ArrayList<ActivityInfo> sessions) {
        // Clearing first keeps a repeated reply from listing the sessions twice.
        seriesContainer.removeAllViews();
        for (ActivityInfo session : sessions) {
            View item = getLayoutInflater().inflate(R.layout.activity_series_item, null);
            ((TextView) item.findViewById(R.id.series_item_time)).setText(session.StartTime + " 至 " + session.EndTime);
            TextView status = (TextView) item.findViewById(R.id.series_item_status);
            status.setText(session.ActStatusName);
            // The status view is enabled only for ActStatus 0, but the row itself stays clickable
            // and onClick decides what a tap does.
            status.setEnabled(session.ActStatus == 0);
            // The tag carries the session to onClick's default branch, which is how session rows
            // are told apart from the fixed buttons.
            item.setTag(session);
            item.setOnClickListener(this);
            seriesContainer.addView(item);
        }
    }

    @Override
    public void onResponse(String method, String dataSource, String message) {
        // The base HttpActivity sees the reply first; the progress dialog is dismissed for every
        // method, including those that never showed one.
        super.onResponse(method, dataSource, message);
        ProgressDialogUtil.dismiss();
        if ("getActivityByGuid".equals(method)) {
            // An empty dataSource or one that parses to nothing closes the screen, since there is
            // no activity to show.
            ActivityInfo activityInfo = "".equals(dataSource) ? null : new Gson().fromJson(dataSource, ActivityInfo.class);
            if (activityInfo == null) {
                showMsg("活动获取失败");
                finish();
            } else {
                info = activityInfo;
                showInfo();
            }
        } else if ("GetStartTimeBySeries".equals(method)) {
            ArrayList<ActivityInfo> sessions = "".equals(dataSource) ? null
                    : StaticFieldsAndMethods.parseJson(dataSource, new TypeToken<ArrayList<ActivityInfo>>() {
            });
            if (sessions != null) {
                addSeriesViews(sessions);
            }
        } else if ("addFav".equals(method)) {
            // Outcomes are judged by words in the server message: "成功" for success and "重复" for a
            // favourite that already exists.
            if (message.contains("成功")) {
                isEdited = true;
                showMsg("收藏成功");
                favoriteImg.setBackgroundResource(R.drawable.added_to_favorites);
                // The refresh also brings the new favoriteGuid, which a later tap needs to delete
                // the record.
                toRefreshCount();
            } else if (message.contains("重复")) {
                // A duplicate only corrects the icon; isEdited stays false because nothing
                // changed.
                favoriteImg.setBackgroundResource(R.drawable.added_to_favorites);
                showMsg("已收藏");
                toRefreshCount();
            } else {
                showMsg("收藏失败，请重试");
            }
        } else if ("deleteFav".equals(method)) {
            // After a delete, the refresh returns an empty favoriteGuid so the next tap adds
            // again.
            if (message.contains("成功")) {
                isEdited = true;
                favoriteImg.setBackgroundResource(R.drawable.tempshow_detail_add_favorite);
                showMsg("已取消收藏");
                toRefreshCount();
            } else {
                showMsg("取消失败，请重试");
            }
        } else if ("refreshCount".equals(method)) {
            CountBean countBean = "".equals(dataSource) ? null : new Gson().fromJson(dataSource, CountBean.class);
            if (countBean != null) {
                favoriteCount.setText(countBean.getFavoriteCount() + "");
                commentCount.setText(countBean.getAllCommentCount() + "");
                shareCount.setText(countBean.getShareCount() + "");
                // A null FavoriteGuid is stored as "", and the icon follows the same test as the
                // favourite tap.
                favoriteGuid = countBean.getFavoriteGuid() == null ? "" : countBean.getFavoriteGuid();
                favoriteImg.setBackgroundResource("".equals(favoriteGuid)
                        ? R.drawable.tempshow_detail_add_favorite : R.drawable.added_to_favorites);
            }
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        super.onErrorResponse(error);
        ProgressDialogUtil.dismiss();
        showMsg(getString(R.string.network_error));
        // While info is already shown, a failed follow-up request only shows the toast.
        if (info == null) {
            // 按 Guid 打开而活动没有查到
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_back:
                back();
                break;
            case R.id.activity_detail_book_btn:
                toBook(info);
                break;
            case R.id.activity_detail_favorite_view:
                // Sign-in is judged here by StaticFieldsAndMethods.userID alone, not by
                // userInformation as in toBook.
                if ("".equals(StaticFieldsAndMethods.userID)) {
                    showMsg("请先登录");
                    startActivity(new Intent(context, LoginActivity.class));
                } else if ("".equals(favoriteGuid)) {
                    ProgressDialogUtil.show(context, "提示:", "正在收藏,请稍候...");
                    // The dialog stays up until the addFav or deleteFav reply reaches onResponse.
                    httpRequest.addFav(info.Guid, StaticFieldsAndMethods.userID, FAV_TYPE);
                } else {
                    ProgressDialogUtil.show(context, "提示:", "正在取消,请稍候...");
                    httpRequest.deleteFav(favoriteGuid);
                }
                break;
            case R.id.activity_detail_comment_view:
                Intent intent = new Intent(context, CommentListActivity.class);
                intent.putExtra("Guid", info.Guid);
                intent.putExtra("Type", COMMENT_TYPE);
                // Request code 1: CommentListActivity returning result 1 marks the page edited and
                // refreshes the counters in onActivityResult.
                startActivityForResult(intent, 1);
                break;
            case R.id.activity_detail_share_view:
                showShare();
                break;
            default:
                // 系列活动的某一场
                if (v.getTag() instanceof ActivityInfo) {
                    ActivityInfo session = (ActivityInfo) v.getTag();
                    // A session not open for booking shows its status text instead.
                    if (session.ActStatus == 0) {
                        toBook(session);
                    } else {
                        showMsg(session.ActStatusName);
                    }
                }
                break;
        }
    }

    private void showShare() {
        // The item listener reads info when tapped, so it shares whatever activity is shown at
        // that moment.
        if (menuWindow == null) {
            menuWindow = new SharePopupWindow(context, new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // 0 QQ, 1 微博, 2 微信好友, 3 微信朋友圈
                    if (i == 0) {
                        ShareQQHelper.getInstance(context, listener).toShare(info.Name, info.LinkUrl, "苏州博物馆", info.AppCoverImg);
                    } else if (i == 1) {
                        ShareSinaWBHelper.getInstance(context, getIntent(), response).toShare(info.Name, info.LinkUrl, "苏州博物馆");
                    } else if (i == 2 || i == 3) {
                        // Items 2 and 3 share the same page, differing only in the i == 3 flag.
                        ShareWXHelper.getInstance(context).toShareWebPageByUrl(info.Name, info.LinkUrl, "苏州博物馆", i == 3);
                    }
                }
            });
        }
        // A second tap on the share view closes the menu instead of showing it again.
        if (menuWindow.isShowing()) {
            menuWindow.dismiss();
        } else {
            menuWindow.showAtLocation((View) findViewById(R.id.activity_detail_share_view),
                    Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }
    }

    /**
     * Sends sumShare for this activity with FAV_TYPE and then asks for fresh counters.
     */
    private void countShare() {
        httpRequest.sumShare(info.Guid, FAV_TYPE);
        toRefreshCount();
    }

    private IWeiboHandler.Response response = new IWeiboHandler.Response() {
        @Override
        public void onResponse(BaseResponse baseResponse) {
            if (baseResponse != null) {
                menuWindow.dismiss();
                // Only errCode 0 counts the share; codes 1 and 2 show their toasts and any other
                // code only closes the menu.
                switch (baseResponse.errCode) {
                    case 0:
                        countShare();
                        showMsg(getString(R.string.weibosdk_demo_toast_share_success));
                        break;
                    case 1:
                        showMsg(getString(R.string.weibosdk_demo_toast_share_canceled));
                        break;
                    case 2:
                        showMsg(getString(R.string.weibosdk_demo_toast_share_failed));
                        break;
                }
            }
        }
    };

    private IUiListener listener = new IUiListener() {
        @Override
        public void onComplete(Object response) {
            menuWindow.dismiss();
            // A QQ share is counted only when the result is a non-empty JSONObject; error and
            // cancel just close the menu.
            if (response instanceof JSONObject && ((JSONObject) response).length() > 0) {
                countShare();
            }
        }

        @Override
        public void onError(UiError e) {
            menuWindow.dismiss();
        }

        @Override
        public void onCancel() {
            menuWindow.dismiss();
        }
    };

    @Override
    protected void onRestart() {
        super.onRestart();
        // Returning from a share app can leave the menu open; it is closed here.
        if (menuWindow != null && menuWindow.isShowing()) {
            menuWindow.dismiss();
        }
        // 微信分享的结果由 WXEntryActivity 写入 WXResultCode
        if (SuZhouMuseumApplication.WXResultCode == 1 && info != null) {
            // info must be set because countShare uses its Guid; the code is reset to -1 so the
            // same WeChat result is not counted again on a later restart.
            countShare();
            SuZhouMuseumApplication.WXResultCode = -1;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 10103) {
            // Results for request code 10103 go to the Tencent SDK with the QQ listener, which
            // counts a completed share.
            Tencent.onActivityResultData(requestCode, resultCode, data, listener);
        }
        // 评论页新增了评论
        if (requestCode == 1 && resultCode == 1) {
            isEdited = true;
            toRefreshCount();
        }
    }

    private void back() {
        if (isEdited) {
            // Without a change the default result is left in place, so the caller can skip
            // reloading.
            setResult(1);
        }
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes through back() so the result is set before the screen finishes.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void showMsg(String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
