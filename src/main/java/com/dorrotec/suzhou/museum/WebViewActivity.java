/*
 * Shows one web page inside the app. onCreate builds the action bar title from the "Name" extra
 * and lets subclasses adjust the WebView through initSettings before anything loads, then loads
 * the "url" extra. The WebViewClient keeps link clicks inside this WebView and hides the progress
 * bar when a page finishes or fails. The back key walks the page history before it closes the
 * screen, and onDestroy releases the WebView.
 */
package com.dorrotec.suzhou.museum;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrotec.suzhou.R;
import com.dorrotec.suzhou.common.BaseActivity;

/**
 * 网页浏览（如藏品的3D展示）：带 "url" 和 "Name"（标题）打开，在页内浏览，返回键先回退网页。
 */
public class WebViewActivity extends BaseActivity {

    protected WebView webView;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_museum_web_view);
        View actionbar = findViewById(R.id.web_view_actionbar);
        actionbar.findViewById(R.id.actionbar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) actionbar.findViewById(R.id.actionbar_text)).setText(getIntent().getStringExtra("Name"));
        progressBar = (ProgressBar) findViewById(R.id.webView_progressBar);
        webView = (WebView) findViewById(R.id.webView);
        // Runs before the WebViewClient is set and before loadUrl, so any settings a subclass adds
        // are in force for the first page.
        initSettings(webView.getSettings());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loads every link in this same WebView and returns true, so navigation stays in
                // the app instead of going to a browser.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                progressBar.setVisibility(View.GONE);
                Toast.makeText(WebViewActivity.this, "加载出错", Toast.LENGTH_SHORT).show();
            }
        });
        String url = getIntent().getStringExtra("url");
        // A missing or empty extra loads nothing, so the progress bar is hidden here because
        // onPageFinished will never come.
        if (url == null || "".equals(url)) {
            progressBar.setVisibility(View.GONE);
            Toast.makeText(this, "地址为空", Toast.LENGTH_SHORT).show();
        } else {
            webView.loadUrl(url);
        }
    }

    protected void initSettings(WebSettings webSettings) {
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setJavaScriptEnabled(true);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back pops the web history first; the screen closes only when there is no history left.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        webView.destroy();
        super.onDestroy();
    }
}
