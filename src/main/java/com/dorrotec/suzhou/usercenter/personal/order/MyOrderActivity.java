/*
 * Shows the current user's reservations in one ListView that switches between visit reservations
 * and activity reservations. The field type records which list was last requested; initData and
 * the radio group set it, recolour the tabs, show a progress dialog and request the matching
 * record list. onResponse dismisses the dialog and applies a reply only when its method name
 * matches type. Each load refills the shared backing list and attaches the matching adapter. A tap
 * opens a detail screen for the bean under the attached adapter, using request code 1, and result
 * code 1 from that screen reloads the current tab.
 */
package com.dorrotec.suzhou.usercenter.personal.order;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.dorrotec.suzhou.R;
import com.dorrotec.suzhou.activity.utils.ProgressDialogUtil;
import com.dorrotec.suzhou.common.HttpActivity;
import com.dorrotec.suzhou.common.StaticFieldsAndMethods;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能 我的预约模块
 */

public class MyOrderActivity extends HttpActivity {

    private static final String TAG = "我的预约模块";
    private Context context;


    /**
     * OrderActivityListAdapter keeps a reference to the list object it is given. The load methods
     * therefore clear and refill these same lists rather than replace them.
     */
    private List<OrderVisitBean> visitBeanList = new ArrayList<OrderVisitBean>();// 参观预约
    private List<OrderActivityBean> orderActivityBeanList = new ArrayList<OrderActivityBean>();// 活动预约

    private OrderVisitListAdapter visitListAdapter;// 参观预约适配器
    private ListView listView;
    private OrderActivityListAdapter orderActivityListAdapter;// 活动预约适配器


    private RadioGroup typeRadioGroup;
    private RadioButton visitRadioButton;
    private RadioButton activityRadioButton;
    /**
     * This value also decides which request onActivityResult repeats.
     */
    private int type = 0;// 0代表加载参观预约，1代表加载活动预约

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myorder_layout);
        context = this;
        loadUI();
        initData();
    }

    /**
     * 加载参观预约列表数据
     *
     * @param datas 参观预约列表
     */
    private void loadListData(List<OrderVisitBean> datas) {
        // The list is refilled in place, and the adapter is re-attached so the ListView switches
        // to this list even if the other adapter was showing.
        visitBeanList.clear();
        visitBeanList.addAll(datas);
        listView.setAdapter(visitListAdapter);
        visitListAdapter.notifyDataSetChanged();
    }

    /**
     * 加载活动预约列表数据
     *
     * @param orderDatas 活动预约列表
     */
    private void loadOrderListData(List<OrderActivityBean> orderDatas) {
        orderActivityBeanList.clear();
        orderActivityBeanList.addAll(orderDatas);
        listView.setAdapter(orderActivityListAdapter);
        orderActivityListAdapter.notifyDataSetChanged();
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // The first load always asks for visit reservations, to match the visit adapter attached
        // in loadUI.
        ProgressDialogUtil.show(context, "提示:", "获取中,请稍候...");
        type = 0;
        httpRequest.getMuseumAppointmentRecordByGuid(StaticFieldsAndMethods.userID);
    }

    /**
     * 加载Ui控件
     */
    private void loadUI() {
        listView = (ListView) findViewById(R.id.data_lv);
        visitListAdapter = new OrderVisitListAdapter(context, visitBeanList);
        listView.setAdapter(visitListAdapter);
        visitListAdapter.notifyDataSetChanged();

        // This adapter is built now but attached only by loadOrderListData.
        orderActivityListAdapter = new OrderActivityListAdapter(context, orderActivityBeanList);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the list behind the adapter attached to listView, so that
                // adapter picks the list.
                if (listView.getAdapter() == orderActivityListAdapter) {
                    OrderActivityBean bean = orderActivityBeanList.get(position);
                    Intent clickIntent = new Intent(context, OrderDetailActivity.class);
                    clickIntent.putExtra("bean", bean);
                    // Request code 1 is the only code onActivityResult acts on.
                    startActivityForResult(clickIntent, 1);
                } else if (listView.getAdapter() == visitListAdapter) {
                    OrderVisitBean bean = visitBeanList.get(position);
                    Intent clickIntent = new Intent(context, OrderVisitDetailActivity.class);
                    clickIntent.putExtra("bean", bean);
                    startActivityForResult(clickIntent, 1);
                }

            }
        });

        findViewById(R.id.actionbar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        visitRadioButton = (RadioButton) findViewById(R.id.visit_rb);
        activityRadioButton = (RadioButton) findViewById(R.id.activity_rb);
        typeRadioGroup = (RadioGroup) findViewById(R.id.type_rg);
        typeRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                ProgressDialogUtil.show(context, "提示:", "获取中,请稍候...");
                if (checkedId == R.id.visit_rb) {
                    type = 0;
                    // The selected tab is drawn orange (247,93,47) and the other grey (100,99,99).
                    visitRadioButton.setTextColor(Color.rgb(247, 93, 47));
                    activityRadioButton.setTextColor(Color.rgb(100, 99, 99));
                    httpRequest.getMuseumAppointmentRecordByGuid(StaticFieldsAndMethods.userID);
                } else if (checkedId == R.id.activity_rb) {
                    type = 1;
                    activityRadioButton.setTextColor(Color.rgb(247, 93, 47));
                    visitRadioButton.setTextColor(Color.rgb(100, 99, 99));
                    httpRequest.getMakeAppointmentRecordByGuid(StaticFieldsAndMethods.userID);
                }
            }
        });
    }

    @Override
    public void onResponse(String method, String dataSource, String message) {
        super.onResponse(method, dataSource, message);
        Log.d(TAG, "onResponse:数据返回:" + message);
        // The dialog is dismissed for every reply, even one ignored below.
        ProgressDialogUtil.dismiss();
        // Checking type drops stale replies. For example, switching to the activity tab sets type
        // to 1, so a late "getMuseumAppointmentRecordByGuid" reply matches neither branch.
        if (type == 0 && "getMuseumAppointmentRecordByGuid".equals(method)) {
            List<OrderVisitBean> orderVisitBeanList = StaticFieldsAndMethods.parseJson(dataSource, new TypeToken<ArrayList<OrderVisitBean>>() {
            });
            if (orderVisitBeanList != null && orderVisitBeanList.size() != 0) {
                loadListData(orderVisitBeanList);
            } else {
                Toast.makeText(context, "没有参观预约记录", Toast.LENGTH_SHORT).show();
                loadListData(new ArrayList<OrderVisitBean>());
            }
        } else if (type == 1 && "getMakeAppointmentRecordByGuid".equals(method)) {
            // This local variable shadows the field of the same name; loadOrderListData copies its
            // items into the field.
            List<OrderActivityBean> orderActivityBeanList = StaticFieldsAndMethods.parseJson(dataSource, new TypeToken<ArrayList<OrderActivityBean>>() {
            });
            if (orderActivityBeanList != null && orderActivityBeanList.size() != 0) {
                loadOrderListData(orderActivityBeanList);
            } else {
                Toast.makeText(context, "没有活动预约记录", Toast.LENGTH_SHORT).show();
                loadOrderListData(new ArrayList<OrderActivityBean>());
            }
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        super.onErrorResponse(error);
        ProgressDialogUtil.dismiss();
        Toast.makeText(context, "获取预约记录失败", Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                // Only result code 1 from a detail screen triggers a reload; other results leave
                // the current list as it is.
                if (resultCode == 1) {
                    ProgressDialogUtil.show(context, "提示:", "获取中,请稍候...");
                    if (type == 0) {
                        httpRequest.getMuseumAppointmentRecordByGuid(StaticFieldsAndMethods.userID);
                    } else if (type == 1) {
                        httpRequest.getMakeAppointmentRecordByGuid(StaticFieldsAndMethods.userID);
                    }
                    break;
                }
        }
    }

    private void showMsg(String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
