/*
 * Shows the privacy policy in a WebView and records whether the user accepts it. Agree stores true
 * under PRIVACY_FLAG in the default shared preferences and returns PRIVACY_AGREE. Disagree first
 * opens a dialog that cannot be dismissed by tapping outside; its "不同意" button stores false and
 * returns PRIVACY_DISAGREE, while "重新阅读" just closes the dialog. The back arrow finishes with no
 * result set and no flag written. ButterKnife binds the views and clicks through the binding
 * class.
 */
package com.dorrotec.suzhou.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dorrotec.suzhou.R;

public class PrivacyActivity extends AppCompatActivity {

    //activity的返回值 的标识，用于在分别处理两个return value的事件处理中 区分开
    public static final int PRIVACY_REQUEST_CODE = 1005;//外面那个Activity设置。里面这部分不用管。

    //activity 的返回值
    public static final int PRIVACY_AGREE = 1006;
    public static final int PRIVACY_DISAGREE = 1007;

    //shared preference 中存储的key
    public static final String PRIVACY_FLAG = "privacyFlag";


    @BindView(R.id.actionbar_text)
    TextView actionbarText;
    @BindView(R.id.webView)
    WebView webView;
    @BindView(R.id.webView_progressBar)
    ProgressBar webViewProgressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy);
        // Must follow setContentView so the bound views exist when they are looked up.
        ButterKnife.bind(this);

        //标题栏的初始化
        actionbarText.setText("隐私政策");

        //WebView相关配置
        WebSettings webSettings = webView.getSettings();
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setPluginState(WebSettings.PluginState.ON);
        //支持js脚本运行
        webSettings.setJavaScriptEnabled(true);

        //页面加载状态设置,可以有各种页面加载监听状态:开始加载\完成\错误等。

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The progress bar is hidden once, whether the page finishes loading or fails.
                webViewProgressBar.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);

                Toast.makeText(PrivacyActivity.this, "加载出错", Toast.LENGTH_SHORT).show();
                webViewProgressBar.setVisibility(View.GONE);
            }
        });

        // Loads the fixed policy page; nothing is stored until the user presses a button.
        webView.loadUrl("http://www.museum-app.example/privacy.html");
    }

    @OnClick({R.id.actionbar_back, R.id.disagree_textView, R.id.agree_textView})
    public void onViewClicked(View view) {
        switch (view.getId()) {

            case R.id.disagree_textView:
                showAlertDialog();
                break;

            // The back arrow and Agree share this case, and only Agree writes the flag and sets a
            // result.
            case R.id.actionbar_back:
            case R.id.agree_textView:
                if(view.getId()==R.id.agree_textView) {

                    //设置同意
                    PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean(PRIVACY_FLAG,true).apply();

                    //返回
                    setResult(PRIVACY_AGREE);
                    finish();
                }else
                    finish();

                break;
        }
    }


    /**
     * 设置弹出框
     */
    private void showAlertDialog(){
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        // The dialog also ignores the back key, so the user must press one of its two buttons.
        alertDialogBuilder.setCancelable(false);//设置点击区域外，不会自动关闭dialog。用户必须要有确切的选择。
        //设置对话框的属性
        alertDialogBuilder.setTitle("")
                .setMessage( "如果不同意《隐私政策》，将无法继续登录。");

        // Closing the dialog leaves the policy page open so it can be read again.
        alertDialogBuilder.setPositiveButton("重新阅读",new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("不同意", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        //设置不同意
                        PreferenceManager.getDefaultSharedPreferences(PrivacyActivity.this).edit().putBoolean(PRIVACY_FLAG,false).apply();

                        //返回
                        setResult(PRIVACY_DISAGREE);
                        finish();
                    }
                })
                .show();
    }
}
