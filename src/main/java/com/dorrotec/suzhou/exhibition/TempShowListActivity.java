/*
 * Lists temporary exhibitions one year at a time, with pull-to-refresh and paged load-more.
 * onCreate asks for the available years, and that reply builds one radio button per year. Choosing
 * a year, refreshing or loading more calls getTempDisplayByYear with currentIndex as the page
 * number and selectedYear. In onResponse, page 1 replaces the adapter contents, later pages
 * append, and currentIndex advances only after a non-empty page. A row tap opens the detail screen
 * with request code 1, and a result of 1 from it starts an automatic refresh.
 */
package com.dorrotec.suzhou.exhibition;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.dorrotec.suzhou.R;
import com.dorrotec.suzhou.activity.utils.XListView;
import com.dorrotec.suzhou.common.HttpActivity;
import com.dorrotec.suzhou.common.StaticFieldsAndMethods;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class TempShowListActivity extends HttpActivity implements RadioGroup.OnCheckedChangeListener
        , View.OnClickListener, XListView.IXListViewListener, AdapterView.OnItemClickListener {
    private RadioGroup radioGroup;
    private ArrayList<String> years;
    private XListView listView;
    TempShowListViewAdapter adapter;
    /**
     * Keep requests from overlapping: onRefresh and onLoadMore send nothing while their flag is
     * set. A page with data and onErrorResponse clear both flags.
     */
    private boolean isRefresh = false, isLoadMore = false;
    private String selectedYear;
    /**
     * Next page number to request; 1 means the reply replaces the list instead of appending.
     */
    private int currentIndex = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_temp_show_list);
        initView();
        httpRequest.getTempDisplayYear();
    }

    private void initView() {
        radioGroup = (RadioGroup) findViewById(R.id.radio_group);
        radioGroup.setOnCheckedChangeListener(this);
        ((TextView) findViewById(R.id.tempshow_list_actionbar).findViewById(R.id.actionbar_text)).setText(getString(R.string.temp_show));
        findViewById(R.id.tempshow_list_actionbar).findViewById(R.id.actionbar_back).setOnClickListener(this);
        listView = (XListView) findViewById(R.id.tempshow_list_listview);
        initXListView();
    }

    private void initXListView() {
        adapter = new TempShowListViewAdapter(this, new ArrayList<TempShowInfo>());
        listView.setAdapter(adapter);
        listView.setPullRefreshEnable(true);
        // Load-more stays disabled until a first page with data arrives.
        listView.setPullLoadEnable(false, false);
        listView.setXListViewListener(this);
        listView.setOnItemClickListener(this);
        listView.setRefreshTime(new SimpleDateFormat("HH:mm:ss").format(new Date()));
    }

    @Override
    public void onResponse(String methodName, String data, String msg) {
        super.onResponse(methodName, data, msg);
        if (methodName.equals("getTempDisplayYear")) {
            years = StaticFieldsAndMethods.parseJson(data, new TypeToken<ArrayList<String>>() {
            });
            initRadioButton(years);
        } else if (methodName.equals("getTempDisplay")) {
            listView.stopRefresh();//隐藏进度条
            listView.stopLoadMore();
            Log.i("MyServicesRecordActivit", "隐藏进度条");
            // Empty data on page 1 clears the list and shows a no-data hint; on a later page it
            // marks the end. In both cases load-more is disabled and currentIndex does not
            // advance.
            if (data.equals("")) {
                if (currentIndex == 1) {
                    adapter.setInfoList(new ArrayList<TempShowInfo>());
                    adapter.notifyDataSetChanged();
                    listView.setHintView("无数据");
                    listView.setPullLoadEnable(false, true);
                } else {
                    listView.setHintView("没有更多数据");
                    listView.setPullLoadEnable(false, true);
                }
            } else {
                ArrayList<TempShowInfo> list = StaticFieldsAndMethods.parseJson(data, new TypeToken<ArrayList<TempShowInfo>>() {
                });
                if (currentIndex == 1) {
                    adapter.setInfoList(list);
                    // Example: page 1 fills the list and enables load-more, and currentIndex
                    // becomes 2. onLoadMore then requests page 2, which is appended, and
                    // currentIndex becomes 3.
                    listView.setPullLoadEnable(true, true);
                    listView.smoothScrollToPosition(0);
                } else {
                    adapter.addItem(list);
                }
                listView.setRefreshTime(new SimpleDateFormat("HH:mm:ss").format(new Date()));//设置刷新时间
                isRefresh = false;
                isLoadMore = false;
                adapter.notifyDataSetChanged();
                currentIndex++;
            }
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        super.onErrorResponse(error);
        isRefresh = false;
        isLoadMore = false;
        listView.stopRefresh();
        listView.stopLoadMore();
    }

    private void initRadioButton(ArrayList<String> years) {
        for (int i = 0; i < years.size(); i++) {
            RadioButton radioButton = (RadioButton) getLayoutInflater().inflate(R.layout.temp_show_raido_button, null);
            radioButton.setText(years.get(i));
            // ids start at 10000 so the year index can be recovered from the checked id
            radioButton.setId(i + 10000);
            // Only the first year starts checked. Adding that checked button to the group fires
            // onCheckedChanged, which loads page 1 for it.
            if (i == 0)
                radioButton.setChecked(true);
            else
                radioButton.setChecked(false);
            radioGroup.addView(radioButton, (int) getResources().getDimension(R.dimen.dimen_70), (int) getResources().getDimension(R.dimen.dimen_40));

        }
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        currentIndex = 1;
        // Example: checkedId 10002 selects years.get(2). isRefresh is set so a pull-refresh during
        // this load sends nothing.
        selectedYear = years.get(checkedId - 10000);
        isRefresh = true;
        currentIndex = 1;
        httpRequest.getTempDisplayByYear(currentIndex, selectedYear);
        Log.i("zx", "" + (checkedId - 10000));
    }

    @Override
    public void onRefresh() {
        // Reloads page 1 of the selected year unless a refresh is already in flight.
        if (!isRefresh) {
            isRefresh = true;
            currentIndex = 1;
            httpRequest.getTempDisplayByYear(currentIndex, selectedYear);
        }
    }

    @Override
    public void onLoadMore() {
        Log.d("MyServicesRecordActivit", "" + isLoadMore);
        if (!isLoadMore) {
            isLoadMore = true;
            httpRequest.getTempDisplayByYear(currentIndex, selectedYear);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.actionbar_back:
                finish();
                break;
            default:
                break;
        }
    }


    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        Intent intent = new Intent(this, TempShowDetailActivity.class);
        // The clicked position is shifted down by one to index the adapter's list.
        intent.putExtra("info", (Serializable) adapter.getInfoList().get(position - 1));
        startActivityForResult(intent, 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                if (resultCode == 1) {
                    // The detail screen returns 1 when its isEdited flag is set; autoRefresh
                    // reloads the list so the rows show the changes.
                    listView.autoRefresh();
                }
                break;
            default:
                break;
        }
    }
}
