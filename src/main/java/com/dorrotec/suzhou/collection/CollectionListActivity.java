/*
 * Shows one channel's collection items in a staggered grid and loads them page by page over HTTP.
 * The first page is requested in onResume while infoList is null. onResponse parses each page with
 * Gson, creates the GridViewAdapter for page 1 and appends later pages to it, then advances
 * pageIndex. The scroll listener requests the next page when scrolling stops at the last row, and
 * canDragScroll makes each new scroll request wait for the previous reply. After an empty reply,
 * no further scroll requests are made. Item taps open CollectionDetailActivity with the tapped
 * Collection.
 */
package com.dorrotec.suzhou.collection;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.dorrotec.suzhou.R;
import com.dorrotec.suzhou.common.HttpActivity;
import com.dorrotec.suzhou.common.StaticFieldsAndMethods;
import com.dorrotec.suzhou.common.grid.StaggeredGridView;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public class CollectionListActivity extends HttpActivity implements View.OnClickListener, CollectionRecyclerViewAdapter.OnRecyclerViewItemClickListener {
    private String channelNo;
    private String title;

    private StaggeredGridView gridview;
    private LinearLayout progressBar = null;
    private ArrayList<Collection> infoList;
    private GridViewAdapter gridViewAdapter;
    private Context context;

    /**
     * Lets the scroll listener fetch another page. It is set after a non-empty page, or after an
     * error once data exists, and cleared when a request starts or an empty reply arrives.
     */
    private boolean canDragScroll = false;
    /**
     * Number of the next page to request. It starts at 1 and goes up by one for each non-empty
     * reply, so it is 2 once the first page has arrived.
     */
    private int pageIndex = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        channelNo = getIntent().getStringExtra("channelNo");
        title = getIntent().getStringExtra("title");
        setContentView(R.layout.activity_exhibit_list);

        context = this;
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Requests the first page only while nothing is shown, so returning from a detail screen
        // does not append the next page.
        if (infoList == null) httpRequest.getCollectionByPage(pageIndex, channelNo, StaticFieldsAndMethods.userID);
    }

    private void initView() {
        TextView textView = (TextView) findViewById(R.id.actionbar_text);
        textView.setText(title);
        View actionbar = findViewById(R.id.exhibit_list_actionbar);
        actionbar.findViewById(R.id.actionbar_back).setOnClickListener(this);

        gridview = (StaggeredGridView) findViewById(R.id.exhibit_list_gridView);
        progressBar = (LinearLayout) findViewById(R.id.exhibit_list_progressbar);
        gridview.setOnScrollListener(new GridViewOnScrollListener());
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // infoList is the same list object that the grid adapter appends to, so grid
                // positions index it directly.
                Collection bean = infoList.get(position);
                Intent intent = new Intent(context, CollectionDetailActivity.class);
                intent.putExtra("bean", bean);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onResponse(String method, String dataSource, String message) {
        super.onResponse(method, dataSource, message);

        if ("getCollectionByPage".equals(method)) {
            progressBar.setVisibility(View.GONE);
            // An empty body ends paging: canDragScroll stays false and pageIndex does not advance.
            if (dataSource.equals("")) {
                canDragScroll = false;
            } else {
                ArrayList<Collection> tempList = StaticFieldsAndMethods.parseJson(dataSource, new TypeToken<ArrayList<Collection>>() {
                });
                if (pageIndex == 1) {
                    // Page 1 builds the adapter around infoList itself. Later pages reach infoList
                    // through gridViewAdapter.addItem.
                    infoList = tempList;
                    gridViewAdapter = new GridViewAdapter(infoList, this);
                    gridview.setAdapter(gridViewAdapter);
                } else {
                    gridViewAdapter.addItem(tempList);
                }
                canDragScroll = true;
                pageIndex++;
            }
        }
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        super.onErrorResponse(volleyError);
        progressBar.setVisibility(View.GONE);
        // After a later page fails, scrolling to the end again retries the request. If the first
        // page fails, infoList stays null and the next onResume retries instead.
        canDragScroll = infoList != null;
        Toast.makeText(this, getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.actionbar_back:
                finish();
                break;
        }
    }

    class GridViewOnScrollListener implements AbsListView.OnScrollListener {
        private boolean isLastRow = false;

        @Override
        public void onScrollStateChanged(AbsListView absListView, int scrollState) {
            // 当不滚动时
            if (isLastRow && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                isLastRow = false;
                // Cleared before the request, so no second request can start until onResponse or
                // onErrorResponse sets it again.
                canDragScroll = false;
                httpRequest.getCollectionByPage(pageIndex, channelNo, StaticFieldsAndMethods.userID);
                progressBar.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // 判断是否滚到最后一行
            if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount > 0) {
                if (canDragScroll) {
                    isLastRow = true;
                }
            }
        }
    }

    @Override
    public void onItemClick(View view, Collection data) {
        // Same navigation as the grid item click, used for views driven by
        // CollectionRecyclerViewAdapter.
        Intent intent = new Intent(context, CollectionDetailActivity.class);
        intent.putExtra("bean", data);
        startActivity(intent);
    }
}
