/*
 * Shows the signed-in user's favorites in one pull-to-refresh list with three tabs: cultural
 * relics (type 0), exhibitions (type 1) and activities (type 2), each with its own backing list
 * and adapter. Switching tabs or pulling down calls the matching httpRequest method for page 1,
 * and pulling up asks for pageNo + 1. onResponse parses the reply into a typed list and posts it
 * to the handler with what set to the tab type. The handler merges the list into that tab's data
 * and updates the hint text and page counter. The fields type, pageNo, isRefresh and isLoadMore
 * are shared between these callbacks and the handler, and isRefresh and isLoadMore keep a second
 * request of the same kind from starting before the first one finishes.
 */
package com.dorrotec.suzhou.usercenter.personal.favorite;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.dorrotec.suzhou.R;
import com.dorrotec.suzhou.activity.ActivityDetailActivity;
import com.dorrotec.suzhou.activity.ActivityInfo;
import com.dorrotec.suzhou.activity.utils.XListView;
import com.dorrotec.suzhou.collection.Collection;
import com.dorrotec.suzhou.collection.CollectionDetailActivity;
import com.dorrotec.suzhou.common.HttpActivity;
import com.dorrotec.suzhou.common.StaticFieldsAndMethods;
import com.dorrotec.suzhou.exhibition.TempShowDetailActivity;
import com.dorrotec.suzhou.exhibition.TempShowInfo;
import com.google.gson.reflect.TypeToken;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 收藏类型：文物（0）、展览（1）、活动（2）
 *
 */
public class MyFavoriteActivity extends HttpActivity {

    private static final String TAG = "我的收藏模块";
    private Context context;
    private RadioGroup typeRadioGroup;
    private RadioButton exhibtionRadioButton;
    private RadioButton culturalRadioButton;
    private RadioButton activityRadioButton;
    /**
     * One list view serves all three tabs; each tab switch or reply reattaches the adapter of the
     * current tab.
     */
    private XListView recordsListView;

    /**
     * Each tab keeps its own list and adapter, so items loaded for one tab stay in memory while
     * another is shown. The lists are only changed in place with clear and addAll and are never
     * reassigned after initData builds the adapters over them.
     */
    private FavoriteCulturalAdapter culturalAdapter;
    private List<Collection> culturalBeanList;
    private FavoriteActivityAdapter activityAdapter;
    private List<ActivityInfo> activityInfoList;
    private FavoriteTempShowAdapter tempShowAdapter;
    private List<TempShowInfo> tempShowInfoList;

    /**
     * True from the start of a pull-down request until its reply is handled, or until an error or
     * tab switch resets it; while true, onRefresh sends nothing.
     */
    private boolean isRefresh = false;
    private boolean isLoadMore = false;
    /**
     * The last page merged into the list, 1-based. It is reset to 1 on refresh and rises only when
     * a load-more reply holds at least one item.
     */
    private int pageNo = 1;

    /**
     * The current tab, and also the message code the handler matches replies against.
     */
    private int type = 0;

    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_collect_layout);
        context = this;
        // initData must run first, because loadUI attaches culturalAdapter and starts the first
        // refresh.
        initData();
        loadUI();
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what != type) return; // a reply for a tab left meanwhile
                // Pull-up loading is switched off when the list is set up and is turned on only
                // here, once a reply for the shown tab has arrived.
                recordsListView.setPullLoadEnable(true, false);
                recordsListView.setRefreshTime(new SimpleDateFormat("HH:mm:ss")
                        .format(new Date()));
                recordsListView.stopRefresh();
                recordsListView.stopLoadMore();
                switch (msg.what) {
                    case 0:// 文物
                        List<Collection> beanList = (List<Collection>) msg.obj;
                        // The page size is taken as 10: a page with fewer items is treated as the
                        // last one.
                        int count = beanList.size();
                        if (count > 0) {
                            // On a refresh the old rows are dropped before the new page is
                            // appended, so page 1 replaces the list instead of being added after
                            // it.
                            if (isRefresh) {
                                culturalBeanList.clear();
                            }
                            // Only a load-more reply advances pageNo. For example, with pageNo 1,
                            // a load-more that returns 4 items sets pageNo to 2 and first sets the
                            // hint to "查看更多". The check below then replaces it with "没有更多数据",
                            // because 4 < 10.
                            if (isLoadMore) {
                                pageNo++;
                                recordsListView.setHintView("查看更多");
                            }
                            if (count < 10) {
                                recordsListView.setHintView("没有更多数据");
                            }
                            loadCulturalData(beanList);
                        } else {
                            if (isRefresh) {
                                culturalBeanList.clear();
                            }
                            if (isLoadMore) {

                            }
                            recordsListView.setHintView("没有更多数据");
                            loadCulturalData(beanList);
                        }
                        // Both flags are cleared here, after the reply is merged, so the next
                        // pull-down or pull-up can send a new request.
                        isLoadMore = false;
                        isRefresh = false;
                        break;
                    // The exhibitions tab follows the same steps as the cultural relics tab, on
                    // tempShowInfoList.
                    case 1:// 展览
                        List<TempShowInfo> timpList = (List<TempShowInfo>) msg.obj;
                        int countT = timpList.size();
                        if (countT > 0) {
                            if (isRefresh) {
                                tempShowInfoList.clear();
                            }
                            if (isLoadMore) {
                                pageNo++;
                                recordsListView.setHintView("查看更多");
                            }
                            if (countT < 10) {
                                recordsListView.setHintView("没有更多数据");
                            }
                            loadTemplData(timpList);
                        } else {
                            if (isRefresh) {
                                tempShowInfoList.clear();
                            }
                            if (isLoadMore) {

                            }
                            recordsListView.setHintView("没有更多数据");
                            loadTemplData(timpList);
                        }
                        isLoadMore = false;
                        isRefresh = false;
                        break;
                    // The activities tab follows the same steps again, on activityInfoList.
                    case 2:// 活动
                        List<ActivityInfo> activityList = (List<ActivityInfo>) msg.obj;
                        int acount = activityList.size();
                        if (acount > 0) {
                            if (isRefresh) {
                                activityInfoList.clear();
                            }
                            if (isLoadMore) {
                                pageNo++;
                                recordsListView.setHintView("查看更多");
                            }
                            if (acount < 10) {
                                recordsListView.setHintView("没有更多数据");
                            }
                            loadActivitylData(activityList);
                        } else {
                            if (isRefresh) {
                                activityInfoList.clear();
                            }
                            if (isLoadMore) {

                            }
                            recordsListView.setHintView("没有更多数据");
                            loadActivitylData(activityList);
                        }
                        isLoadMore = false;
                        isRefresh = false;
                        break;
                    default:
                        break;
                }
            }
        };
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each detail screen is opened with request code 1. When one returns with result code 1,
        // the current tab is reloaded from page 1.
        if (requestCode == 1 && resultCode == 1 && recordsListView != null) {
            recordsListView.autoRefresh();
        }
    }

    /**
     * Appends the page to the tab's list and reattaches its adapter, so the list shows this tab
     * even if another adapter was attached. The same steps are used by the exhibition and activity
     * loaders below.
     */
    private void loadCulturalData(List<Collection> list) {
        culturalBeanList.addAll(list);
        recordsListView.setAdapter(culturalAdapter);
        culturalAdapter.notifyDataSetChanged();
    }

    private void loadActivitylData(List<ActivityInfo> list) {
        activityInfoList.addAll(list);
        recordsListView.setAdapter(activityAdapter);
        activityAdapter.notifyDataSetChanged();
    }

    private void loadTemplData(List<TempShowInfo> list) {
        tempShowInfoList.addAll(list);
        recordsListView.setAdapter(tempShowAdapter);
        tempShowAdapter.notifyDataSetChanged();
    }

    /**
     * Creates the three empty lists and the adapter over each one.
     */
    private void initData() {
        culturalBeanList = new ArrayList<Collection>();
        culturalAdapter = new FavoriteCulturalAdapter(context, culturalBeanList);
        activityInfoList = new ArrayList<ActivityInfo>();
        activityAdapter = new FavoriteActivityAdapter(context, activityInfoList);
        tempShowInfoList = new ArrayList<TempShowInfo>();
        tempShowAdapter = new FavoriteTempShowAdapter(context, tempShowInfoList);
    }

    /**
     * Wires the back button, the tab group, the list's refresh and load-more callbacks and item
     * clicks, then starts the first refresh of the default tab.
     */
    private void loadUI() {
        findViewById(R.id.actionbar_back).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MyFavoriteActivity.this.finish();
                    }
                });

        exhibtionRadioButton = (RadioButton) findViewById(R.id.exhibition_rb);
        culturalRadioButton = (RadioButton) findViewById(R.id.cultural_rb);
        activityRadioButton = (RadioButton) findViewById(R.id.activity_rb);
        typeRadioGroup = (RadioGroup) findViewById(R.id.type_rg);
        // Each tab change sets type, attaches that tab's adapter so its cached rows show at once,
        // and colors the chosen tab's text with the highlight color and the other two gray. It
        // then reloads the tab from page 1.
        typeRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.cultural_rb) {
                    type = 0;
                    recordsListView.setAdapter(culturalAdapter);
                    culturalRadioButton.setTextColor(Color.rgb(247, 93, 47));
                    exhibtionRadioButton.setTextColor(Color
                            .rgb(100, 99, 99));
                    activityRadioButton.setTextColor(Color.rgb(100, 99,
                            99));
                } else if (checkedId == R.id.exhibition_rb) {
                    type = 1;
                    recordsListView.setAdapter(tempShowAdapter);
                    exhibtionRadioButton.setTextColor(Color
                            .rgb(247, 93, 47));
                    culturalRadioButton.setTextColor(Color.rgb(100, 99,
                            99));
                    activityRadioButton.setTextColor(Color.rgb(100, 99,
                            99));
                } else if (checkedId == R.id.activity_rb) {
                    type = 2;
                    recordsListView.setAdapter(activityAdapter);
                    activityRadioButton.setTextColor(Color.rgb(247, 93,
                            47));
                    culturalRadioButton.setTextColor(Color.rgb(100, 99,
                            99));
                    exhibtionRadioButton.setTextColor(Color.rgb(100, 99,
                            99));
                }
                // Both flags are reset because the handler returns early for replies of the tab
                // just left, so it would never clear them itself.
                isRefresh = false;
                isLoadMore = false;
                recordsListView.stopRefresh(); // else a refresh still shown for the tab left ignores this one
                recordsListView.autoRefresh();
            }
        });

        recordsListView = (XListView) findViewById(R.id.data_lv);
        recordsListView.setPullRefreshEnable(true);
        // Pull-up loading stays off until the first reply is handled.
        recordsListView.setPullLoadEnable(false, true);
        recordsListView.setAdapter(culturalAdapter);
        culturalAdapter.notifyDataSetChanged();
        // The request method follows type. Any value other than 0, 1 or 2 sets the flag but sends
        // no request.
        recordsListView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                // The flag is checked so a second pull-down during a pending refresh sends no
                // request. Once set, it is cleared only by the handler, onErrorResponse or a tab
                // change.
                if (!isRefresh) {
                    isRefresh = true;
                    // A refresh always restarts at page 1. The handler then clears the list before
                    // adding the new rows.
                    pageNo = 1;
                    if (type == 0)
                        httpRequest.getFavoriteCollection(pageNo,
                                StaticFieldsAndMethods.userID);
                    else if (type == 1)
                        httpRequest.getFavoriteTempDisplay(pageNo,
                                StaticFieldsAndMethods.userID);
                    else if (type == 2)
                        httpRequest.getFavoriteActivity(pageNo,
                                StaticFieldsAndMethods.userID);
                }
            }

            @Override
            public void onLoadMore() {
                if (!isLoadMore) {
                    isLoadMore = true;
                    // pageNo itself is left alone here and is raised only when a non-empty reply
                    // arrives, so a failed or empty load-more can be retried for the same page.
                    if (type == 0)
                        httpRequest.getFavoriteCollection(pageNo + 1,
                                StaticFieldsAndMethods.userID);
                    else if (type == 1)
                        httpRequest.getFavoriteTempDisplay(pageNo + 1,
                                StaticFieldsAndMethods.userID);
                    else if (type == 2)
                        httpRequest.getFavoriteActivity(pageNo + 1,
                                StaticFieldsAndMethods.userID);
                }
            }
        });
        recordsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Position 0 is not a data row; data item i appears at position i + 1, so position
                // 0 is ignored and the others are shifted down by one.
                if (position > 0) {
                    if (type == 0) {// 文物
                        Intent culturalDetailIntent = new Intent(context,
                                CollectionDetailActivity.class);
                        Collection cultural = culturalBeanList
                                .get(position - 1);
                        culturalDetailIntent.putExtra("bean", cultural);
                        // Request code 1 is the code onActivityResult checks before reloading the
                        // list.
                        startActivityForResult(culturalDetailIntent, 1);
                    } else if (type == 1) { // 展览
                        Intent tempShowDetailIntent = new Intent(context,
                                TempShowDetailActivity.class);
                        TempShowInfo tempShowInfo = tempShowInfoList
                                .get(position - 1);
                        tempShowDetailIntent.putExtra("info", tempShowInfo);
                        startActivityForResult(tempShowDetailIntent, 1);
                    } else if (type == 2) {// 活动
                        Intent activityDetailIntent = new Intent(context,
                                ActivityDetailActivity.class);
                        ActivityInfo activityInfo = activityInfoList
                                .get(position - 1);
                        activityDetailIntent.putExtra("info", activityInfo);
                        // This extra is set only for activities, to tell the detail screen where
                        // it was opened from.
                        activityDetailIntent.putExtra(
                                "fromCommentOrFavorite", true);
                        startActivityForResult(activityDetailIntent, 1);
                    }
                }
            }
        });
        // Shows the current time as the last refresh time before the first load. The handler
        // updates it after each reply.
        recordsListView.setRefreshTime(new SimpleDateFormat("HH:mm:ss")
                .format(new Date()));
        recordsListView.autoRefresh();
    }


    /**
     * Parsed results are posted to the handler so list and adapter changes happen on the main
     * thread. The message code is the tab type of the request method; the handler drops a reply
     * for a tab that is no longer shown.
     */
    @Override
    public void onResponse(String method, String dataSource, String message) {
        super.onResponse(method, dataSource, message);
        Log.d(TAG, "onResponse: 返回数据:" + message);
        // The method name picks the element type for parsing and the message code: 0 for relics, 1
        // for exhibitions, 2 for activities.
        if ("getFavoriteCollection".equals(method)) {
            if (!"".equals(dataSource)) {
                List<Collection> beanList = StaticFieldsAndMethods.parseJson(dataSource,
                        new TypeToken<ArrayList<Collection>>() {
                        });
                Message msg = new Message();
                msg.what = 0;
                msg.obj = beanList;
                handler.sendMessage(msg);
            }
            // A "无数据" message is turned into an empty list, so the handler still stops the
            // indicators, clears on refresh and shows the no-more-data hint.
            if ("无数据".equals(message)) {
                List<Collection> beanList = new ArrayList<Collection>();
                Message msg = new Message();
                msg.what = 0;
                msg.obj = beanList;
                handler.sendMessage(msg);
            }
        } else if ("getFavoriteTempDisplay".equals(method)) {
            if (!"".equals(dataSource)) {
                List<TempShowInfo> beanList = StaticFieldsAndMethods.parseJson(dataSource,
                        new TypeToken<ArrayList<TempShowInfo>>() {
                        });
                Message msg = new Message();
                msg.what = 1;
                msg.obj = beanList;
                handler.sendMessage(msg);
            }
            if ("无数据".equals(message)) {
                List<TempShowInfo> beanList = new ArrayList<TempShowInfo>();
                Message msg = new Message();
                msg.what = 1;
                msg.obj = beanList;
                handler.sendMessage(msg);
            }
        } else if ("getFavoriteActivity".equals(method)) {
            if (!"".equals(dataSource)) {
                List<ActivityInfo> beanList = StaticFieldsAndMethods.parseJson(dataSource,
                        new TypeToken<ArrayList<ActivityInfo>>() {
                        });
                Message msg = new Message();
                msg.what = 2;
                msg.obj = beanList;
                handler.sendMessage(msg);
            }
            if ("无数据".equals(message)) {
                List<ActivityInfo> beanList = new ArrayList<ActivityInfo>();
                Message msg = new Message();
                msg.what = 2;
                msg.obj = beanList;
                handler.sendMessage(msg);
            }
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        super.onErrorResponse(error);
        // The flags are cleared so the user can retry right away; the list, pageNo and hint are
        // left as they were.
        isRefresh = false;
        isLoadMore = false;
        recordsListView.stopRefresh();
        recordsListView.stopLoadMore();
    }

    private void showMsg(String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

}
