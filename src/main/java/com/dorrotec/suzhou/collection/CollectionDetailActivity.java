/*
 * Shows one collection item passed in through the launching intent: a watermarked image, its title
 * and its text paragraphs. Users can also toggle a favorite, open comments, share through a popup
 * and open a 3D page. onCreate binds the views in loadUI, asks the server for the favorite state
 * and then fills content in loadData. Server replies come back through onResponse keyed by method
 * name, and share results come through the QQ and Weibo callbacks, onActivityResult and onRestart.
 * Any change that should make the caller refresh sets isEdited, and both back paths turn it into
 * result code 1.
 */
package com.dorrotec.suzhou.collection;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.dorrotec.suzhou.R;
import com.dorrotec.suzhou.activity.CommentListActivity;
import com.dorrotec.suzhou.activity.utils.CountBean;
import com.dorrotec.suzhou.activity.utils.ProgressDialogUtil;
import com.dorrotec.suzhou.common.HttpActivity;
import com.dorrotec.suzhou.common.MyScrollView;
import com.dorrotec.suzhou.common.StaticFieldsAndMethods;
import com.dorrotec.suzhou.common.SuZhouMuseumApplication;
import com.dorrotec.suzhou.museum.WebViewActivity;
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

import java.util.List;

import org.json.JSONObject;

/**
 * Collection_ListDetail
 */
public class CollectionDetailActivity extends HttpActivity implements View.OnClickListener {

    /**
     * Deserialized from the "bean" extra. Its FavoriteGuid is the local favorite state: empty
     * means not favorited, and refreshCount replies overwrite it.
     */
    private Collection collection;
    private LinearLayout tempLinearLayout;
    private LinearLayout guideLinearLayout;
    private RelativeLayout menuLayout;
    private RelativeLayout topbarLayout;
    private ImageView thumImageView;
    private ImageView favoriteImageView;
    private MyScrollView scrollView;
    private ImageView downArrow;
    private TextView titleTextView, itemTextView;
    private Context context;
    private CheckBox menuCheckBox;
    private LinearLayout menuContainer;
    private SharePopupWindow menuWindow = null;
    /**
     * Set after a favorite change, a counted share or a comment-list result of 1. It is read only
     * when leaving the screen, to return result 1.
     */
    private boolean isEdited = false;

    /**
     * Screen height in pixels, filled in addSpaceView; until then the scroll listener works with
     * 0.
     */
    private int mScreenHeigh = 0;

    /**
     * Natural height of menuContainer measured in addSpaceView. The checkbox animations grow the
     * container to this height or shrink it from it.
     */
    private int containerHeight = 0;

    private static final String TAG = "展览详情模块";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // loadUI must run before toRefreshCount and loadData, because the reply handler and
        // loadData both write into views it looks up.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exhibit_detail_layout);
        context = this;
        Intent intent = getIntent();
        collection = (Collection) intent.getSerializableExtra("bean");
        loadUI();
        //查询收藏状态
        toRefreshCount();
        loadData();
    }

    private void toRefreshCount() {
        // Asynchronous; the answer arrives in onResponse under "refreshCount", which sets the
        // favorite icon and collection.FavoriteGuid.
        httpRequest.refreshCount(collection.Guid, 1, StaticFieldsAndMethods.userID);
    }

    private void loadUI() {
        ImageView backButton = (ImageView) findViewById(R.id.actionbar_back);
        backButton.setOnClickListener(this);
        thumImageView = (ImageView) findViewById(R.id.thumImg_iv);
        topbarLayout = (RelativeLayout) findViewById(R.id.topbar);
        tempLinearLayout = (LinearLayout) findViewById(R.id.temp_view);
        guideLinearLayout = (LinearLayout) findViewById(R.id.guide_view);
        menuLayout = (RelativeLayout) findViewById(R.id.menu_layout);
        titleTextView = (TextView) findViewById(R.id.actionbar_text);
        itemTextView = (TextView) findViewById(R.id.item_tv);
        downArrow = (ImageView) findViewById(R.id.down_arrow);
        scrollView = (MyScrollView) findViewById(R.id.scroll_view);
        scrollView.setScrollViewListener(new MyScrollView.ScrollViewListener() {
            @Override
            public void onScrollChanged(MyScrollView scrollView, int x, int y, int oldx, int oldy) {
                // The arrow fades linearly over the first 300 px of scroll, for example y=150
                // gives 1-150*0.00333≈0.50, and it stays hidden beyond that.
                if (y <= 300) {
                    downArrow.setAlpha(1 - (float) y * 0.00333f);
                } else {
                    downArrow.setAlpha(0.0f);
                }
                // The image fades from 1.0 to 0.4 over a quarter of the screen height. For a 1920
                // px screen moveDist is 480, so y=240 gives 1-240*(0.6/480)=0.7. The else branch
                // holds 0.4, matching the value reached at moveDist.
                float moveDist = mScreenHeigh * 0.25f;
                if (y <= moveDist) {
                    float ap = 1 - (float) y * (0.6f / moveDist);
                    thumImageView.setAlpha(ap);
                } else {
                    thumImageView.setAlpha(0.4f);
                }
            }
        });
        menuContainer = (LinearLayout) findViewById(R.id.menu_container);
        // The menu starts collapsed so that the first check of the box animates it open from zero
        // height.
        menuContainer.setVisibility(View.GONE);
        menuCheckBox = (CheckBox) findViewById(R.id.menu_checkbox);
        menuCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    animatorOpen(menuContainer, containerHeight);
                } else {
                    animatorClose(menuContainer, containerHeight);
                }
            }
        });
        favoriteImageView = (ImageView) findViewById(R.id.favorite_img);
        favoriteImageView.setOnClickListener(this);
        // Initial icon comes from the passed-in FavoriteGuid; the refreshCount reply may replace
        // it once the server answers.
        if (!"".equals(collection.getFavoriteGuid())) {
            favoriteImageView.setBackgroundResource(R.drawable.added_to_favorites);
        } else {
            favoriteImageView.setBackgroundResource(R.drawable.tempshow_detail_add_favorite);
        }
        findViewById(R.id.comment_btn).setOnClickListener(this);
        findViewById(R.id.share_btn).setOnClickListener(this);
        findViewById(R.id.location_btn).setOnClickListener(this);
        // The 3D button is wired only when App3D is non-empty; otherwise it is removed from the
        // layout.
        if (!collection.App3D.equals("")) {
            findViewById(R.id.three_d_btn).setOnClickListener(this);
        } else {
            findViewById(R.id.three_d_btn).setVisibility(View.GONE);
        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.actionbar_back:
                // Result 1 tells the caller that something on this screen changed; the back key
                // path in onKeyUp does the same.
                if (isEdited) {
                    setResult(1);
                }
                finish();
                break;
            case R.id.comment_btn:
                Intent intent = new Intent(context, CommentListActivity.class);
                intent.putExtra("Guid", collection.Guid);
                intent.putExtra("Type", 0);
                // Request code 1 is matched in onActivityResult, where a result code of 1 marks
                // this screen as edited.
                startActivityForResult(intent, 1);
                break;
            case R.id.share_btn:
                //显示分享
                if (menuWindow == null) {
                    menuWindow = new SharePopupWindow(context, new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                            Log.d("分享", "onItemClick: 选择" + i);
                            // Item positions map to targets: 0 uses ShareQQHelper, 1 uses
                            // ShareSinaWBHelper, and 2 and 3 both use ShareWXHelper, differing
                            // only in the last boolean.
                            if (i == 0) {
                                ShareQQHelper shareQQHelper = ShareQQHelper.getInstance(context, listener);
                                shareQQHelper.toShare(collection.Title, collection.LinkUrl, "苏州博物馆", collection.ThumImg);
                            } else if (i == 1) {
                                ShareSinaWBHelper shareSinaWBHelper = ShareSinaWBHelper.getInstance(context, getIntent(), response);
                                shareSinaWBHelper.toShare(collection.Title, collection.LinkUrl, "苏州博物馆");
                            } else if (i == 2) {
                                ShareWXHelper shareWXHelper = ShareWXHelper.getInstance(context);
                                shareWXHelper.toShareWebPageByUrl(collection.Title, collection.LinkUrl, "苏州博物馆", false);
                            } else if (i == 3) {
                                ShareWXHelper shareWXHelper = ShareWXHelper.getInstance(context);
                                shareWXHelper.toShareWebPageByUrl(collection.Title, collection.LinkUrl, "苏州博物馆", true);
                            }
                        }
                    });
                }
                if (menuWindow.isShowing()) {
                    menuWindow.dismiss();
                } else {
                    menuWindow.showAtLocation((View) this.findViewById(R.id.share_btn), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }
                break;
            case R.id.favorite_img:
                //收藏
                if ("".equals(StaticFieldsAndMethods.userID)) {
                    showMsg("请先登录");
                    startActivity(new Intent(context, LoginActivity.class));
                } else {
                    // The current FavoriteGuid picks the action: empty adds a favorite, otherwise
                    // the favorite record with that id is deleted. A progress dialog stays up
                    // until onResponse dismisses it.
                    if ("".equals(collection.getFavoriteGuid())) {
                        ProgressDialogUtil.show(context, "提示:", "正在收藏,请稍候...");
                        httpRequest.addFav(collection.Guid, StaticFieldsAndMethods.userID, 1);
                    } else {
                        ProgressDialogUtil.show(context, "提示:", "正在取消,请稍候...");
                        httpRequest.deleteFav(collection.getFavoriteGuid());
                    }
                }
                break;
            case R.id.three_d_btn:

                Intent intent1 = new Intent(this, WebViewActivity.class);
                intent1.putExtra("url", collection.App3D);
                intent1.putExtra("Name", collection.getTitle());
                startActivity(intent1);
                break;
        }
    }


    @Override
    public void onResponse(String method, String dataSource, String message) {
        super.onResponse(method, dataSource, message);
        Log.d(TAG, "onResponse: 返回结果:" + message);
        // Runs for every reply, including refreshCount, which shows no dialog of its own.
        ProgressDialogUtil.dismiss();
        if (method.equals("addFav")) {
            //收藏
            if (message.contains("成功")) {
                showMsg("收藏成功");
                toRefreshCount();
                isEdited = true;
            } else if (message.contains("重复")) {
                // On a duplicate reply only the icon changes; collection.FavoriteGuid keeps its
                // old value until a refreshCount reply arrives.
                favoriteImageView.setBackgroundResource(R.drawable.added_to_favorites);
                showMsg("已收藏");
            } else {
                Toast.makeText(this, "收藏失败，请重试", Toast.LENGTH_SHORT).show();
            }
        } else if (method.equals("deleteFav")) {
            //取消收藏
            if (message.contains("成功")) {
                showMsg("已取消收藏");
                toRefreshCount();
                isEdited = true;
            } else {
                showMsg("取消失败，请重试");
            }
        } else if ("refreshCount".equals(method)) {
            //刷新数量
            Gson gson = new Gson();
            // The reply data is parsed with Gson into CountBean, and its FavoriteGuid becomes the
            // single source for both the icon and the stored id.
            CountBean countBean = gson.fromJson(dataSource, CountBean.class);
            String favId = countBean.getFavoriteGuid();
            if ("".equals(favId)) {
                favoriteImageView.setBackgroundResource(R.drawable.tempshow_detail_add_favorite);
            } else {
                favoriteImageView.setBackgroundResource(R.drawable.added_to_favorites);
            }
            collection.FavoriteGuid = favId;
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        super.onErrorResponse(error);
    }

    /**
     * Sizes menuLayout so the top part of the screen stays open and the scroll content starts
     * below it. Height is screen height minus status bar, top bar, guide bar and 30dp; for example
     * 1920-72-144-200-90 (30dp at density 3) = 1414 px.
     */
    private void addSpaceView() {
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);

        DisplayMetrics dm = new DisplayMetrics();

        wm.getDefaultDisplay().getMetrics(dm);

        mScreenHeigh = dm.heightPixels;
        int topHeight = getStatusBarHeight();

        // UNSPECIFIED specs measure each view at its natural size before the first layout pass,
        // since getHeight would still be 0 during onCreate.
        int width = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int height = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        topbarLayout.measure(width, height);
        int topbarheight = topbarLayout.getMeasuredHeight();

        int guidewidth = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int guideeight = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);

        guideLinearLayout.measure(guidewidth, guideeight);
        int guideBarheight = guideLinearLayout.getMeasuredHeight();

        int containerwidth = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int containereight = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);

        menuContainer.measure(containerwidth, containereight);
        // Recorded here because the container is GONE later and its height is needed as the
        // open-animation target.
        containerHeight = menuContainer.getMeasuredHeight();

        menuLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mScreenHeigh
                - topHeight - topbarheight - guideBarheight - dp2px(30)));
        menuLayout.setBackgroundColor(Color.argb(0, 0, 0, 0));
    }

    /**
     * Reads the status bar dimension id through reflection on the internal dimen class and
     * converts it to pixels. Any exception is printed and 0 is returned, so the menu layout then
     * simply does not subtract a status bar.
     */
    private int getStatusBarHeight() {
        Class<?> c = null;
        Object obj = null;
        int sbar = 0;
        try {
            c = Class.forName("com.android.internal.R$dimen");
            obj = c.newInstance();
            int x = Integer.parseInt(c.getField("status_bar_height").get(obj)
                    .toString());
            sbar = context.getResources().getDimensionPixelSize(x);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return sbar;
    }

    /**
     * Converts density-independent pixels to whole pixels, truncating; for example 30dp at density
     * 3.0 gives 90.
     */
    public int dp2px(float dpVal) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dpVal, context.getResources().getDisplayMetrics());
    }

    private void loadData() {

        // A missing collection leaves the screen without image, title or text, and addSpaceView is
        // then skipped too.
        if (collection != null) {

            String WaterImg = collection.WaterImg;
            StaticFieldsAndMethods.showImageByGlide(context, thumImageView,
                    WaterImg);

            titleTextView.setText(collection.getTitle());
            itemTextView.setText(collection.getTitle());
            addSpaceView();
            addDataList();

        }

    }

    private void addDataList() {
        List<Collection.ListContentsBean> contentsBeans = collection.getListContents();
        // Only entries of type "txt" whose trimmed value is non-empty become views; other types
        // and blank text are skipped. Each paragraph is prefixed with the two_text_space string.
        for (Collection.ListContentsBean contentsBean : contentsBeans) {
            String type = contentsBean.getType();
            String value = contentsBean.getValue().trim();
            if ("txt".equals(type) && !"".equals(value)) {
                //文字
                View view = createView(getResources().getString(R.string.two_text_space) + value);
                tempLinearLayout.addView(view);
            }
        }
    }

    private View createView(String textValue) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_view, null);
        TextView textView = (TextView) view.findViewById(R.id.textView);
        // Size is given in raw pixels, so the text renders at 36 px whatever the screen density.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 36);
        textView.setTextColor(Color.WHITE);
        textView.setText(textValue);
        return view;
    }

    /**
     * 打开动画视图
     *
     * @param view
     */
    public void animatorOpen(final View view, final int height) {
        // Made visible first so the growing height and fade-in can be seen. The height and alpha
        // animators run together for 800 ms.
        view.setVisibility(View.VISIBLE);
        AnimatorSet set = new AnimatorSet();
        set.setDuration(800);
        ValueAnimator animator = DropAnim(view, 0, height);
        ObjectAnimator oa = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f);
        set.playTogether(animator, oa);
        set.setDuration(800);
        set.start();

    }

    /**
     * 关闭动画视图
     *
     * @param view
     */
    public void animatorClose(final View view, final int height) {

        // Shrinks the height to 0 while fading out, and only after the animation ends sets GONE,
        // so the view stops taking space once collapsed.
        AnimatorSet set = new AnimatorSet();
        set.setDuration(800);
        ValueAnimator animator = DropAnim(view, height, 0);
        ObjectAnimator oa = ObjectAnimator.ofFloat(view, "alpha", 1f, 0f);
        set.playTogether(animator, oa);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                view.setVisibility(View.GONE);
            }
        });
        set.start();

    }

    /**
     * Returns an unstarted animator that writes each animated integer into the view's LayoutParams
     * height on every frame; callers combine and start it.
     */
    public static ValueAnimator DropAnim(final View view, int start, int end) {
        ValueAnimator animator = ValueAnimator.ofInt(start, end);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (Integer) animation.getAnimatedValue();
                ViewGroup.LayoutParams lp = view.getLayoutParams();
                lp.height = value;
                view.setLayoutParams(lp);
            }
        });
        return animator;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Dismisses a share popup left open when another app handled the share.
        if (menuWindow != null) {
            if (menuWindow.isShowing()) {
                menuWindow.dismiss();
            }
        }
        SuZhouMuseumApplication application = (SuZhouMuseumApplication) getApplication();
        // WXResultCode is a shared static flag set outside this activity. A value of 1 counts one
        // share, and it is reset to -1 so the same result is not counted again on a later restart.
        if (application.WXResultCode == 1) {
            httpRequest.sumShare(collection.Guid, 1);
            SuZhouMuseumApplication.WXResultCode = -1;
            isEdited = true;
        }
    }

    private void showMsg(String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }


    /**
     * Weibo share callback: errCode 0 counts the share and marks the screen edited, while 1 and 2
     * only show a canceled or failed message. Other codes only dismiss the popup.
     */
    private IWeiboHandler.Response response = new IWeiboHandler.Response() {

        @Override
        public void onResponse(BaseResponse baseResp) {
            if (baseResp != null) {
                menuWindow.dismiss();
                switch (baseResp.errCode) {
                    case 0:
                        //统计分享数
                        httpRequest.sumShare(collection.Guid, 1);
                        isEdited = true;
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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("分享", "-->onActivityResult " + requestCode + " resultCode=" + resultCode);
        // QQ share result
        if (requestCode == 10103) {
            // Hands this request code's result to the Tencent SDK, which reports it through
            // listener below.
            Tencent.onActivityResultData(requestCode, resultCode, data, listener);
        }
        if (requestCode == 1 && resultCode == 1) {
            isEdited = true;
        }
        // Request code 10 with result 1 counts a share and marks the screen edited.
        switch (requestCode) {
            case 10: {

                switch (resultCode) {
                    case 1:
                        httpRequest.sumShare(collection.Guid, 1);
                        isEdited = true;
                        break;
                }
            }
            break;
        }
    }


    /**
     * QQ share callback. Every outcome dismisses the popup, and only onComplete with a non-null,
     * non-empty JSONObject reaches the share counter.
     */
    private IUiListener listener = new IUiListener() {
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
            httpRequest.sumShare(collection.Guid, 1);
            isEdited = true;
        }

        @Override
        public void onError(UiError uiError) {
            menuWindow.dismiss();
        }

        // In the QQ callback, a non-empty completion records a share in the counter.
        @Override
        public void onCancel() {
            menuWindow.dismiss();
        }
    };

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The back key ends the activity with the same result rule as the action-bar back button,
        // and the event is still passed on to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isEdited) {
                setResult(1);
            }
            finish();
        }
        return super.onKeyUp(keyCode, event);
    }

}
