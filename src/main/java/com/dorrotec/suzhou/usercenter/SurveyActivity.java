/*
 * Shows a list of questionnaires and, for the chosen one, its web page on the same screen.
 * onCreate asks HttpActivity's httpRequest for getSurvey. The reply arrives in onResponse, is
 * parsed into Survey objects and shown as two-line rows whose positions match the surveys list. A
 * click hides the list and loads that survey's LinkUrl in the WebView. The back arrow and the back
 * key share back(), which undoes these steps one at a time.
 */
package com.dorrotec.suzhou.usercenter;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.dorrotec.suzhou.R;
import com.dorrotec.suzhou.common.HttpActivity;
import com.dorrotec.suzhou.common.StaticFieldsAndMethods;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 调查问卷: lists the questionnaires the server offers (getSurvey) and shows the chosen one's page,
 * where it is filled in and sent.
 */
public class SurveyActivity extends HttpActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private TextView titleTextView;
    private TextView hintTextView;
    private ListView listView;
    private WebView webView;
    /**
     * Kept from the last getSurvey reply so a row position maps to its Survey; null until that
     * reply arrives.
     */
    private ArrayList<Survey> surveys;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_survey);
        View actionbar = findViewById(R.id.survey_actionbar);
        titleTextView = (TextView) actionbar.findViewById(R.id.actionbar_text);
        titleTextView.setText(getString(R.string.survey));
        actionbar.findViewById(R.id.actionbar_back).setOnClickListener(this);
        hintTextView = (TextView) findViewById(R.id.survey_hint);
        listView = (ListView) findViewById(R.id.survey_listView);
        listView.setOnItemClickListener(this);
        webView = (WebView) findViewById(R.id.survey_webView);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps links inside this WebView instead of handing them to a
        // browser.
        webView.setWebViewClient(new WebViewClient());
        httpRequest.getSurvey();
    }

    @Override
    public void onResponse(String method, String dataSource, String message) {
        super.onResponse(method, dataSource, message);
        // Replies for any other method name are ignored here after the superclass call.
        if ("getSurvey".equals(method)) {
            surveys = StaticFieldsAndMethods.parseJson(dataSource, new TypeToken<ArrayList<Survey>>() {
            });
            // A null or empty result only changes the hint text, and the list is not made visible.
            if (surveys == null || surveys.isEmpty()) {
                hintTextView.setText("暂无问卷");
                return;
            }
            List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
            for (Survey survey : surveys) {
                Map<String, String> row = new HashMap<String, String>();
                row.put("title", survey.Title);
                row.put("introduction", survey.Introduction);
                rows.add(row);
            }
            // Each row's "title" and "introduction" go to text1 and text2 of the built-in two-line
            // layout, in the order of surveys.
            listView.setAdapter(new SimpleAdapter(this, rows, android.R.layout.simple_list_item_2,
                    new String[]{"title", "introduction"}, new int[]{android.R.id.text1, android.R.id.text2}));
            hintTextView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        super.onErrorResponse(error);
        hintTextView.setText("问卷加载失败");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes surveys directly, since the adapter rows were built from it in
        // order.
        Survey survey = surveys.get(position);
        titleTextView.setText(survey.Title);
        listView.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);
        webView.loadUrl(survey.LinkUrl);
    }

    @Override
    public void onClick(View v) {
        back();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every back key press is consumed and routed through back(), so it leaves the screen only
        // when the list is showing.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /** Steps back in the page, then from the page to the list, then out. */
    private void back() {
        // The WebView's visibility tells which level is showing. Going back to the list also
        // restores the default title that onItemClick replaced.
        if (webView.getVisibility() != View.VISIBLE) {
            finish();
        } else if (webView.canGoBack()) {
            webView.goBack();
        } else {
            webView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            titleTextView.setText(getString(R.string.survey));
        }
    }

    /** One questionnaire of the getSurvey reply. */
    static class Survey {
        String Title;
        String Introduction;
        String LinkUrl;
    }
}
