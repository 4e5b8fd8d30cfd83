/*
 * Shows one temporary exhibition passed in as a TempShowInfo extra, builds its description from
 * mixed text and image items, and lets the user favorite it, open its comments and share it. Every
 * server reply arrives in onResponse, keyed by method name. Favorite, comment and share actions
 * end in toRefreshCount, whose reply rewrites the three counters and the FavoriteGuid that decides
 * whether the next favorite click adds or deletes. isEdited records such changes, and leaving with
 * it set returns result code 1 so the caller can reload. Share results come back through SDK
 * listeners, onActivityResult, or the static WXResultCode checked in onRestart.
 */
package com.dorrotec.suzhou.exhibition;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrotec.suzhou.R;
import com.dorrotec.suzhou.activity.CommentListActivity;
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
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

public class TempShowDetailActivity extends HttpActivity implements View.OnClickListener {

    private RelativeLayout tempshowActionbar;
    private ImageView tempshowDetailImage;
    private TextView tempshowDetailAddFavorite, tempshowDetailLeaveMessage, tempshowDetailShare, tempshowDetailName, tempshowDetailTime, tempshowDetailPlace;
    private ImageView tempshowDetailAddFavoriteImg;
    private LinearLayout tempshowDetailAddFavoriteView, tempshowDetailLeaveMessageView, tempshowDetailShareView, container;
    private Context context;
    /**
     * Set once in onCreate from the "info" extra. Its Guid keys every request, and refreshCount
     * replies update its counts and FavoriteGuid in place.
     */
    private TempShowInfo tempShowInfo;
    /**
     * Created on the first share click and then reused; the QQ and Weibo callbacks call dismiss on
     * it, so they rely on it having been created.
     */
    private SharePopupWindow menuWindow;
    /**
     * Becomes true after a favorite change or a comment-list result of 1; both back paths then
     * return result code 1.
     */
    private boolean isEdited = false;
    /**
     * The TextView still open while text items run consecutively; an image item resets it to null
     * so the next text item starts a new view.
     */
    private TextView adjacentTextView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_temp_show_detail);
        context = this;
        // The caller must pass a TempShowInfo under "info"; initView and toRefreshCount read it
        // without a null check.
        tempShowInfo = (TempShowInfo) getIntent().getSerializableExtra("info");
        initView();
        // Asks the server for current counts; the reply overwrites the values initView showed from
        // the extra.
        toRefreshCount();
    }

    private void toRefreshCount() {
        httpRequest.refreshCount(tempShowInfo.Guid, 2, StaticFieldsAndMethods.userID);
    }

    private void initView() {
        tempshowActionbar = (RelativeLayout) findViewById(R.id.tempshow_detail_actionbar);
        tempshowDetailImage = (ImageView) findViewById(R.id.tempshow_detail_image);
        tempshowDetailAddFavorite = (TextView) findViewById(R.id.tempshow_detail_add_favorite);
        tempshowDetailLeaveMessage = (TextView) findViewById(R.id.tempshow_detail_leave_message);
        tempshowDetailShare = (TextView) findViewById(R.id.tempshow_detail_share);
        tempshowDetailAddFavoriteImg = (ImageView) findViewById(R.id.tempshow_add_favorite_img);
        tempshowDetailAddFavoriteView = (LinearLayout) findViewById(R.id.tempshow_detail_add_favorite_view);
        tempshowDetailLeaveMessageView = (LinearLayout) findViewById(R.id.tempshow_detail_leave_message_view);
        tempshowDetailShareView = (LinearLayout) findViewById(R.id.tempshow_detail_share_view);
        tempshowDetailName = (TextView) findViewById(R.id.tempshow_detail_name);
        tempshowDetailTime = (TextView) findViewById(R.id.tempshow_detail_time);
        tempshowDetailPlace = (TextView) findViewById(R.id.tempshow_detail_place);
        container = (LinearLayout) findViewById(R.id.tempshow_detail_container);

        tempshowDetailLeaveMessageView.setOnClickListener(this);
        tempshowDetailShareView.setOnClickListener(this);
        tempshowDetailAddFavoriteView.setOnClickListener(this);
        tempshowActionbar.findViewById(R.id.actionbar_back).setOnClickListener(this);
        ((TextView) tempshowActionbar.findViewById(R.id.actionbar_text)).setText(getString(R.string.temp_show));

        // Builds the description in listAbstract order. Example: [text A, text B, img, text C]
        // yields one TextView with A and B on two lines, an ImageView, then a TextView with C, and
        // each paragraph is prefixed with the two_text_space string. Any Type other than "img" is
        // treated as text, and Type must be non-null because equals is called on it.
        if (tempShowInfo.listAbstract != null) {
            for (int i = 0; i < tempShowInfo.listAbstract.size(); i++) {
                if (tempShowInfo.listAbstract.get(i).Type.equals("img")) {
                    adjacentTextView = null;
                    ImageView imageView = new ImageView(this);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams.setMargins(0, 0, 0, (int) getResources().getDimension(R.dimen.tempshow_detail_margintop));
                    imageView.setLayoutParams(layoutParams);
                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    imageView.setAdjustViewBounds(true);
                    // Value is the image source for img items and the paragraph text for all
                    // others.
                    StaticFieldsAndMethods.showImageByGlide(this, imageView, tempShowInfo.listAbstract.get(i).Value);
                    container.addView(imageView);
                } else {
                    // consecutive text items are merged into one TextView
                    if (adjacentTextView == null) {
                        TextView textView = new TextView(this);
                        adjacentTextView = textView;
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        layoutParams.setMargins(0, 0, 0, (int) getResources().getDimension(R.dimen.tempshow_detail_margintop));
                        textView.setLayoutParams(layoutParams);
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                        textView.setLineSpacing(0, 1.4f);
                        textView.setTextColor(getResources().getColor(R.color.text_color_54));
                        textView.setText(getString(R.string.two_text_space) + tempShowInfo.listAbstract.get(i).Value);
                        container.addView(textView);
                    } else {
                        // Appends with a newline so consecutive text items share one view and one
                        // bottom margin.
                        adjacentTextView.setText(adjacentTextView.getText() + "\n" + getString(R.string.two_text_space) + tempShowInfo.listAbstract.get(i).Value);
                    }
                }

            }
        }
        StaticFieldsAndMethods.showImageByGlide(this, tempshowDetailImage, tempShowInfo.AppCoverImg);

        // An empty FavoriteGuid means not favorited; it must be non-null here because equals is
        // called on it.
        if (tempShowInfo.FavoriteGuid.equals("")) {
            tempshowDetailAddFavoriteImg.setBackgroundResource(R.drawable.tempshow_detail_add_favorite);
        } else {
            tempshowDetailAddFavoriteImg.setBackgroundResource(R.drawable.added_to_favorites);
        }
        // These counters come from the extra and stay until the refreshCount reply replaces them.
        tempshowDetailAddFavorite.setText(tempShowInfo.FavoriteCount + "");
        tempshowDetailLeaveMessage.setText(tempShowInfo.AllCommentCount + "");
        tempshowDetailShare.setText(tempShowInfo.ShareCount + "");
        tempshowDetailName.setText(tempShowInfo.TempName);
        tempshowDetailTime.setText("展览时间：" + tempShowInfo.strStartDate + " - " + tempShowInfo.strEndDate);
        tempshowDetailPlace.setText("展览地点：" + tempShowInfo.TempPlace);

    }

    @Override
    public void onResponse(String methodName, String data, String msg) {
        super.onResponse(methodName, data, msg);
        ProgressDialogUtil.dismiss();
        // Each reply is classified by a substring of msg: a success marker, a duplicate marker
        // (add only), or anything else as failure.
        if (methodName.equals("addFav")) {
            if (msg.contains("成功")) {
                isEdited = true;
                showMsg("收藏成功");
                tempshowDetailAddFavoriteImg.setBackgroundResource(R.drawable.added_to_favorites);
                // The refresh supplies the new FavoriteGuid; until it arrives, tempShowInfo still
                // holds the empty one, so a quick second click would send addFav again.
                toRefreshCount();
            } else if (msg.contains("重复")) {
                // A duplicate means the server already holds this favorite, so only the icon
                // changes and no refresh is sent.
                isEdited = true;
                tempshowDetailAddFavoriteImg.setBackgroundResource(R.drawable.added_to_favorites);
                showMsg("已收藏");
            } else {
                Toast.makeText(this, "收藏失败，请重试", Toast.LENGTH_SHORT).show();
            }
        } else if (methodName.equals("deleteFav")) {
            if (msg.contains("成功")) {
                isEdited = true;
                tempshowDetailAddFavoriteImg.setBackgroundResource(R.drawable.tempshow_detail_add_favorite);
                showMsg("已取消收藏");
                // The refresh reply supplies the FavoriteGuid that decides whether the next click
                // adds or deletes.
                toRefreshCount();
            } else {
                Toast.makeText(this, "取消失败，请重试", Toast.LENGTH_SHORT).show();
            }
        } else if ("refreshCount".equals(methodName)) {
            Gson gson = new Gson();
            // data is parsed as a CountBean whose FavoriteGuid, empty when not favorited, replaces
            // the local one that the favorite click reads.
            CountBean countBean = gson.fromJson(data, CountBean.class);
            tempshowDetailAddFavorite.setText(countBean.getFavoriteCount() + "");
            tempshowDetailLeaveMessage.setText(countBean.getAllCommentCount() + "");
            tempshowDetailShare.setText(countBean.getShareCount() + "");

            // Copies the counts back so the in-memory record matches what is displayed.
            tempShowInfo.FavoriteCount = countBean.getFavoriteCount();
            tempShowInfo.ShareCount = countBean.getShareCount();
            tempShowInfo.AllCommentCount = countBean.getAllCommentCount();
            String favGuid = countBean.getFavoriteGuid();
            if ("".equals(favGuid)) {
                tempshowDetailAddFavoriteImg.setBackgroundResource(R.drawable.tempshow_detail_add_favorite);
            } else {
                tempshowDetailAddFavoriteImg.setBackgroundResource(R.drawable.added_to_favorites);
            }
            tempShowInfo.FavoriteGuid = favGuid;
        } else if ("sumShare".equals(methodName)) {
            // Reloads counts after the server records a share so the share total includes it.
            toRefreshCount();
        }
    }

    @Override
    public void onClick(View view) {
        Intent intent = null;
        switch (view.getId()) {
            case R.id.actionbar_back:
                // Result 1 tells the list screen, which started this one with request code 1, to
                // auto-refresh.
                if (isEdited) {
                    setResult(1);
                }
                finish();
                break;
            case R.id.tempshow_detail_add_favorite_view:
                // An empty userID means not logged in; the login screen opens and no favorite
                // request is sent.
                if ("".equals(StaticFieldsAndMethods.userID)) {
                    showMsg("请先登录");
                    startActivity(new Intent(context, LoginActivity.class));
                    break;
                }
                // Toggle: an empty FavoriteGuid sends addFav with Guid and userID, otherwise
                // deleteFav with the stored FavoriteGuid. The progress dialog is dismissed at the
                // top of onResponse.
                if ("".equals(tempShowInfo.FavoriteGuid)) {
                    ProgressDialogUtil.show(context, "提示:", "正在收藏,请稍候...");
                    httpRequest.addFav(tempShowInfo.Guid, StaticFieldsAndMethods.userID, 2);
                } else {
                    ProgressDialogUtil.show(context, "提示:", "正在取消,请稍候...");
                    httpRequest.deleteFav(tempShowInfo.FavoriteGuid);
                }
                break;
            case R.id.tempshow_detail_leave_message_view:
                intent = new Intent(context, CommentListActivity.class);
                intent.putExtra("Guid", tempShowInfo.Guid);
                intent.putExtra("Type", 4);
                // Request code 1: a result of 1 back from the comment list refreshes counts and
                // sets isEdited in onActivityResult.
                startActivityForResult(intent, 1);
                break;
            case R.id.tempshow_detail_share_view:
                if (menuWindow == null) {
                    // Positions map to targets: 0 QQ, whose result goes to listener; 1 Weibo,
                    // whose result goes to response; 2 and 3 WeChat, with the final flag false or
                    // true and the result read from WXResultCode in onRestart. Other positions do
                    // nothing.
                    menuWindow = new SharePopupWindow(TempShowDetailActivity.this, new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                            Log.d("分享", "onItemClick: 选择" + i);
                            if (i == 0) {
                                ShareQQHelper shareQQHelper = ShareQQHelper.getInstance(TempShowDetailActivity.this, listener);
                                shareQQHelper.toShare(tempShowInfo.TempName, tempShowInfo.LinkUrl, "苏州博物馆", tempShowInfo.AppCoverImg);
                            } else if (i == 1) {
                                ShareSinaWBHelper shareSinaWBHelper = ShareSinaWBHelper.getInstance(TempShowDetailActivity.this, getIntent(), response);
                                shareSinaWBHelper.toShare(tempShowInfo.TempName, tempShowInfo.LinkUrl, "苏州博物馆");
                            } else if (i == 2) {
                                //微信好友分享
                                ShareWXHelper shareWXHelper = ShareWXHelper.getInstance(TempShowDetailActivity.this);
                                shareWXHelper.toShareWebPageByUrl(tempShowInfo.TempName, tempShowInfo.LinkUrl, "苏州博物馆", false);
                            } else if (i == 3) {
                                //微信朋友圈分享
                                ShareWXHelper shareWXHelper = ShareWXHelper.getInstance(TempShowDetailActivity.this);
                                shareWXHelper.toShareWebPageByUrl(tempShowInfo.TempName, tempShowInfo.LinkUrl, "苏州博物馆", true);
                            }
                        }
                    });
                }
                // The same button toggles the popup: one click opens it and the next dismisses it.
                if (menuWindow.isShowing()) {
                    menuWindow.dismiss();
                } else {
                    menuWindow.showAtLocation((View) findViewById(R.id.tempshow_detail_share),
                            Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Weibo share callback. errCode 0 records the share and refreshes counts, 1 and 2 only show a
     * toast, and other codes do nothing. A null response leaves the popup open.
     */
    private IWeiboHandler.Response response = new IWeiboHandler.Response() {
        @Override
        public void onResponse(BaseResponse baseResponse) {
            if (baseResponse != null) {
                menuWindow.dismiss();
                switch (baseResponse.errCode) {
                    case 0:
                        // A second count refresh follows when the sumShare reply arrives in
                        // onResponse.
                        httpRequest.sumShare(tempShowInfo.Guid, 2);
                        toRefreshCount();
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

    @Override
    protected void onRestart() {
        super.onRestart();
        // Closes any popup still open when the activity returns to the foreground.
        if (menuWindow != null && menuWindow.isShowing()) {
            menuWindow.dismiss();
        }
        SuZhouMuseumApplication application = (SuZhouMuseumApplication) getApplication();
        // WXResultCode is a static flag set outside this class. A value of 1 is counted as a
        // finished WeChat share, and the reset to -1 keeps a later restart from counting it again.
        if (SuZhouMuseumApplication.WXResultCode == 1) {
            httpRequest.sumShare(tempShowInfo.Guid, 2);
            toRefreshCount();
            SuZhouMuseumApplication.WXResultCode = -1;
        }
    }

    private void showMsg(String str) {
        Toast.makeText(context, str, Toast.LENGTH_SHORT).show();
    }

    /**
     * QQ分享回調
     */
    private IUiListener listener = new IUiListener() {
        // A null response or an empty JSON object counts as a failure and returns early; any other
        // response records the share and refreshes counts. A non-JSONObject response would fail
        // the cast.
        @Override
        public void onComplete(Object response) {
            menuWindow.dismiss();
            if (null == response) {
                Log.d("返回为空", "分享失败");
                return;
            }
            JSONObject jsonResponse = (JSONObject) response;
            if (null != jsonResponse && jsonResponse.length() == 0) {
                Log.d("返回为空", "分享失败");
                return;
            }
            httpRequest.sumShare(tempShowInfo.Guid, 2);
            toRefreshCount();
        }

        // Error and cancel only close the popup; no share is counted.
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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("分享", "-->onActivityResult " + requestCode + " resultCode=" + resultCode);
        // QQ share callback request code
        if (requestCode == 10103) {
            // Routes the QQ result into listener, which counts the share only on a non-empty
            // response.
            Tencent.onActivityResultData(requestCode, resultCode, data, listener);
        }
        // Request code 1 is the comment list opened from onClick; its result 1 reloads counts and
        // sets isEdited so the caller refreshes too.
        if (requestCode == 1 && resultCode == 1) {
            toRefreshCount();
            isEdited = true;
        }
        // Request code 10 with result 1 records a share, shows the share-success toast and
        // refreshes; other results are ignored.
        switch (requestCode) {
            case 10:
                switch (resultCode) {
                    case 1:
                        httpRequest.sumShare(tempShowInfo.Guid, 2);
                        showMsg(getString(R.string.weibosdk_demo_toast_share_success));
                        toRefreshCount();
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back acts like the actionbar back: result 1 if edited, then finish.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isEdited) {
                setResult(1);
            }
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
}
