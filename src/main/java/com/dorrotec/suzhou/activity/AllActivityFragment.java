/*
 * Lets the user browse activities by year and month, using a pull-to-refresh list that pages
 * through the activities of the selected month. On creation it asks for the list of months that
 * have activities. The reply builds one radio button per distinct year and preselects the first
 * entry's month and year. Checking a year loads page 1 of the selected month. Page replies come
 * back through onResponse, where the isRefresh and isLoadMore flags decide whether infoList is
 * replaced or appended to and whether pageNo advances. Errors reset both flags so the user can
 * pull again.
 */
package com.dorrotec.suzhou.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.dorrotec.suzhou.R;
import com.dorrotec.suzhou.activity.utils.ActivityListAdapter;
import com.dorrotec.suzhou.activity.utils.DateMonthBean;
import com.dorrotec.suzhou.activity.utils.MonthListAdapter;
import com.dorrotec.suzhou.activity.utils.XListView;
import com.dorrotec.suzhou.common.CallbackFragment;
import com.dorrotec.suzhou.common.StaticFieldsAndMethods;
import com.dorrotec.suzhou.common.SuZhouMuseumApplication;
import com.google.gson.reflect.TypeToken;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 全部活动：按年、月浏览活动。getActivityDate 给出有活动的年月（[{year, month:"一月".."十二月"}]），
 * 第一项为初始选中；选中的年月用 getActivity 分页加载，点击一行进入活动详情。
 */
public class AllActivityFragment extends CallbackFragment implements View.OnClickListener,
        RadioGroup.OnCheckedChangeListener, XListView.IXListViewListener {

    /**
     * The index of each name is its grid position, and the month strings the date service returns
     * are matched against these names exactly, so this order is what selectMonth and initYears
     * depend on.
     */
    private static final String[] MONTHS = new String[]{"一月", "二月", "三月", "四月", "五月", "六月",
            "七月", "八月", "九月", "十月", "十一月", "十二月"};

    private RadioGroup yearGroup;
    private MonthListAdapter monthListAdapter;
    private XListView listView;
    private ActivityListAdapter listAdapter;
    /**
     * Shared by reference with ActivityListAdapter, so it is changed in place with clear and
     * addAll, then the adapter is notified; assigning a new list would leave the adapter showing
     * the old one.
     */
    private ArrayList<ActivityInfo> infoList = new ArrayList<ActivityInfo>();
    /**
     * Distinct years in first-seen order; the year at index i belongs to the radio button with id
     * 10000 + i.
     */
    private ArrayList<String> years = new ArrayList<String>();

    /**
     * Both stay empty until chosen, and loadFirstPage sends nothing while either is empty.
     */
    private String selectedYear = "";
    private String selectedMonth = "";
    //页面号，收到非空的一页后才增加
    private int pageNo = 1;
    /**
     * isRefresh marks a pending page-1 request and isLoadMore a pending next-page request;
     * onResponse reads them to choose between clearing and appending.
     */
    private boolean isRefresh = false, isLoadMore = false;

    public AllActivityFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_all_activity, container, false);
        initView(view);
        ((SuZhouMuseumApplication) getActivity().getApplication()).getHttpRequeset().getActivityDate();
        return view;
    }

    private void initView(View view) {
        View actionbar = view.findViewById(R.id.all_activity_actionbar);
        actionbar.findViewById(R.id.actionbar_menu).setOnClickListener(this);
        ((TextView) actionbar.findViewById(R.id.actionbar_text)).setText(getString(R.string.all_activity));

        yearGroup = (RadioGroup) view.findViewById(R.id.all_activity_year_group);
        yearGroup.setOnCheckedChangeListener(this);

        GridView monthGrid = (GridView) view.findViewById(R.id.all_activity_month_grid);
        monthListAdapter = new MonthListAdapter(getActivity(), MONTHS);
        monthGrid.setAdapter(monthListAdapter);
        monthGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                selectMonth(position);
                loadFirstPage();
            }
        });

        listView = (XListView) view.findViewById(R.id.all_activity_listview);
        listAdapter = new ActivityListAdapter(getActivity(), infoList);
        listView.setAdapter(listAdapter);
        listView.setPullRefreshEnable(true);
        // Loading more stays off until a non-empty page has arrived.
        listView.setPullLoadEnable(false, false);
        listView.setXListViewListener(this);
        listView.setRefreshTime(new SimpleDateFormat("HH:mm:ss").format(new Date()));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // 第0行是XListView的头部
                if (position > 0 && position <= infoList.size()) {
                    Intent intent = new Intent(getActivity(), ActivityDetailActivity.class);
                    intent.putExtra("info", infoList.get(position - 1));
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Only records and highlights the month; the caller decides whether to load.
     */
    private void selectMonth(int position) {
        selectedMonth = MONTHS[position];
        monthListAdapter.setSelectItemId(position);
        monthListAdapter.notifyDataSetChanged();
    }

    private void loadFirstPage() {
        // Covers a month tap before any year exists, or a year check while no month name has
        // matched.
        if ("".equals(selectedYear) || "".equals(selectedMonth)) {
            return;
        }
        isRefresh = true;
        pageNo = 1;
        request(pageNo);
    }

    /**
     * The month name is turned into the service's month code by DateMonthBean.getMonthMark.
     */
    private void request(int index) {
        ((SuZhouMuseumApplication) getActivity().getApplication()).getHttpRequeset().getActivity(index,
                StaticFieldsAndMethods.userID, selectedYear, DateMonthBean.getMonthMark(selectedMonth));
    }

    @Override
    public void onResponse(String method, String dataSource, String message) {
        super.onResponse(method, dataSource, message);
        if ("getActivityDate".equals(method)) {
            // An empty body is treated as no data without parsing.
            ArrayList<DateMonthBean> dates = "".equals(dataSource) ? null
                    : StaticFieldsAndMethods.parseJson(dataSource, new TypeToken<ArrayList<DateMonthBean>>() {
            });
            if (dates == null || dates.size() == 0) {
                listView.setHintView("无数据");
                listView.setPullLoadEnable(false, true);
                return;
            }
            initYears(dates);
        } else if ("getActivity".equals(method)) {
            listView.stopRefresh();
            listView.stopLoadMore();
            ArrayList<ActivityInfo> list = "".equals(dataSource) ? null
                    : StaticFieldsAndMethods.parseJson(dataSource, new TypeToken<ArrayList<ActivityInfo>>() {
            });
            // The list is cleared before the page is checked, so a refresh that returns nothing
            // empties the list and shows "无数据".
            if (isRefresh) {
                infoList.clear();
            }
            if (list != null && list.size() > 0) {
                // Only a non-empty next page advances pageNo. For example, with pageNo 1 a
                // load-more asks for page 2, and pageNo becomes 2 only if that page has items. A
                // refresh keeps the 1 set by loadFirstPage.
                if (isLoadMore) {
                    pageNo++;
                }
                infoList.addAll(list);
                listView.setHintView("查看更多");
                listView.setPullLoadEnable(true, true);
            } else {
                listView.setHintView(infoList.size() == 0 ? "无数据" : "没有更多数据");
                listView.setPullLoadEnable(false, true);
            }
            listView.setRefreshTime(new SimpleDateFormat("HH:mm:ss").format(new Date()));
            listAdapter.notifyDataSetChanged();
            // Cleared only after the reply is applied, so another pull can start.
            isRefresh = false;
            isLoadMore = false;
        }
    }

    /**
     * 每个不同的年份一个按钮，选中第一项的年和月（选中年份会加载该月第一页）
     */
    private void initYears(ArrayList<DateMonthBean> dates) {
        // Clears the buttons from any earlier reply before rebuilding.
        years.clear();
        yearGroup.removeAllViews();
        for (DateMonthBean date : dates) {
            if (!years.contains(date.getYear())) {
                years.add(date.getYear());
            }
        }
        // If no month name matches the first entry, selectedMonth keeps its earlier value (empty
        // at first), and the year check that follows loads nothing.
        for (int i = 0; i < MONTHS.length; i++) {
            if (MONTHS[i].equals(dates.get(0).getMonth())) {
                selectMonth(i);
            }
        }
        for (int i = 0; i < years.size(); i++) {
            RadioButton radioButton = (RadioButton) LayoutInflater.from(getActivity()).inflate(R.layout.temp_show_raido_button, null);
            radioButton.setText(years.get(i));
            radioButton.setId(i + 10000);
            yearGroup.addView(radioButton, (int) getResources().getDimension(R.dimen.dimen_70), (int) getResources().getDimension(R.dimen.dimen_40));
        }
        // Checking fires onCheckedChanged, which sets the year and loads page 1, so the month must
        // already be selected before this line.
        yearGroup.check(10000 + years.indexOf(dates.get(0).getYear()));
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Ignores any checked id outside the range of generated buttons.
        if (checkedId - 10000 >= 0 && checkedId - 10000 < years.size()) {
            selectedYear = years.get(checkedId - 10000);
            loadFirstPage();
        }
    }

    @Override
    public void onRefresh() {
        // While a refresh is pending, a new pull does nothing and the pending reply stops the
        // indicator; with no year there is nothing to load, so the indicator is stopped at once.
        if (!isRefresh && !"".equals(selectedYear)) {
            loadFirstPage();
        } else if ("".equals(selectedYear)) {
            listView.stopRefresh();
        }
    }

    @Override
    public void onLoadMore() {
        // Only one request runs at a time. The request asks for pageNo + 1, but pageNo itself
        // changes only when that page comes back non-empty.
        if (!isLoadMore && !isRefresh) {
            isLoadMore = true;
            request(pageNo + 1);
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        super.onErrorResponse(error);
        listView.stopRefresh();
        listView.stopLoadMore();
        isRefresh = false;
        isLoadMore = false;
        Toast.makeText(getActivity(), getString(R.string.network_error), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_menu:
                // Passes the menu tap to the host listener, if one is attached, with this fragment
                // and no data.
                if (mListener != null) {
                    mListener.onFragmentInteraction(this, null);
                }
                break;
            default:
                break;
        }
    }
}
