package com.dorrotec.suzhou.usercenter;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.dorrotec.suzhou.R;
import com.dorrotec.suzhou.common.HttpActivity;

/**
 * 调查问卷: asks the server for the current questionnaire (getSurvey, dataSource = the page's
 * address) and shows that page, where it is filled in and sent.
 */
public class SurveyActivity extends HttpActivity implements View.OnClickListener {

    private WebView webView;
    private TextView hintTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_survey);
        View actionbar = findViewById(R.id.survey_actionbar);
        ((TextView) actionbar.findViewById(R.id.actionbar_text)).setText(getString(R.string.survey));
        actionbar.findViewById(R.id.actionbar_back).setOnClickListener(this);
        hintTextView = (TextView) findViewById(R.id.survey_hint);
        webView = (WebView) findViewById(R.id.survey_webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        httpRequest.getSurvey();
    }

    @Override
    public void onResponse(String method, String dataSource, String message) {
        super.onResponse(method, dataSource, message);
        if ("getSurvey".equals(method)) {
            if ("".equals(dataSource)) {
                hintTextView.setText("".equals(message) ? "暂无问卷" : message);
            } else {
                hintTextView.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
                webView.loadUrl(dataSource);
            }
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        super.onErrorResponse(error);
        hintTextView.setText("问卷加载失败");
    }

    @Override
    public void onClick(View v) {
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
