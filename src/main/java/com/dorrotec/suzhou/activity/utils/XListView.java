/*
 * A ListView whose header row grows with a downward pull once the list is at its top. Past
 * triggerHeight the header switches to READY; on release it refreshes and calls onRefresh, and it
 * stays open until stopRefresh. A footer tap, or the scroll stopping on the last row, calls
 * onLoadMore, and the loading flag blocks further calls until stopLoadMore. The caller must call
 * stopRefresh and stopLoadMore when its data arrives; otherwise no further refresh or load can
 * start.
 */
package com.dorrotec.suzhou.activity.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * ListView with pull-to-refresh (a header row, always position 0, so items sit at position - 1)
 * and load-more (a footer row: tap it or scroll to the bottom).
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    /**
     * NORMAL means collapsed or pulled less than the trigger, READY means pulled past it, and
     * REFRESHING holds the header at trigger height.
     */
    private static final int STATE_NORMAL = 0, STATE_READY = 1, STATE_REFRESHING = 2;

    private IXListViewListener listener;
    private LinearLayout header;
    private TextView headerHint, headerTime, footer;
    private int headerState = STATE_NORMAL;
    private int triggerHeight;
    /**
     * Loading starts off, so the footer stays hidden until setPullLoadEnable turns it on.
     */
    private boolean pullRefreshEnable = true, pullLoadEnable = false, loading = false;
    private String hint = "查看更多";
    /**
     * -1 marks that there is no earlier touch point, so the first move after it counts as zero
     * distance.
     */
    private float lastY = -1;

    public XListView(Context context) {
        super(context);
        init(context);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public XListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // pad is 10 dp in pixels; at density 2 it is 20, which makes triggerHeight 120 px (60 dp).
        int pad = (int) (10 * getResources().getDisplayMetrics().density);
        triggerHeight = pad * 6;
        // a list row of height 0 would be measured to its content, so the row wraps an inner
        // view whose height is the pulled distance
        LinearLayout headerRow = new LinearLayout(context);
        header = new LinearLayout(context);
        header.setOrientation(LinearLayout.VERTICAL);
        header.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        headerHint = new TextView(context);
        headerTime = new TextView(context);
        header.addView(headerHint);
        header.addView(headerTime);
        headerRow.addView(header, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        addHeaderView(headerRow, null, false);
        setHeaderState(STATE_NORMAL);

        LinearLayout footerContainer = new LinearLayout(context);
        footer = new TextView(context);
        footer.setGravity(Gravity.CENTER);
        footer.setPadding(pad, pad, pad, pad);
        footer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        footerContainer.addView(footer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addFooterView(footerContainer, null, false);
        setPullLoadEnable(false, false);
        // The view listens to its own scrolling; a later setOnScrollListener call would replace
        // this and stop scroll-triggered loading.
        super.setOnScrollListener(this);
    }

    public void setXListViewListener(IXListViewListener listener) {
        this.listener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnable = enable;
        if (!enable)
            stopRefresh();
    }

    /**
     * @param enable   whether the footer loads the next page
     * @param showHint when loading is off, whether the footer still shows the hint text
     */
    public void setPullLoadEnable(boolean enable, boolean showHint) {
        pullLoadEnable = enable;
        // Enabling resets the hint to the default text, which drops any text set by setHintView.
        // Disabling keeps the current hint.
        if (enable)
            hint = "查看更多";
        // With showHint the footer still shows the hint, but taps do nothing because startLoadMore
        // checks pullLoadEnable.
        footer.setVisibility(enable || showHint ? VISIBLE : GONE);
        // While a load is running, the footer keeps its loading text; stopLoadMore restores the
        // hint.
        if (!loading)
            footer.setText(hint);
    }

    public void setHintView(String text) {
        hint = text;
        if (!loading)
            footer.setText(text);
    }

    public void setRefreshTime(String time) {
        headerTime.setText("最后更新：" + time);
    }

    /** Shows the header as refreshing and calls onRefresh, as a pull past the trigger would. */
    public void autoRefresh() {
        startRefresh();
    }

    public void stopRefresh() {
        setHeaderState(STATE_NORMAL);
        setHeaderHeight(0);
    }

    public void stopLoadMore() {
        loading = false;
        footer.setText(hint);
    }

    private void startRefresh() {
        if (headerState == STATE_REFRESHING)
            return;
        setHeaderState(STATE_REFRESHING);
        setHeaderHeight(triggerHeight);
        if (listener != null)
            listener.onRefresh();
    }

    private void startLoadMore() {
        if (!pullLoadEnable || loading)
            return;
        loading = true;
        footer.setText("正在加载...");
        if (listener != null)
            listener.onLoadMore();
    }

    private void setHeaderState(int state) {
        headerState = state;
        headerHint.setText(state == STATE_REFRESHING ? "正在加载..." : state == STATE_READY ? "松开刷新数据" : "下拉刷新");
    }

    private void setHeaderHeight(int height) {
        ViewGroup.LayoutParams params = header.getLayoutParams();
        // The clamp matters because an upward move over a partly pulled header makes dy negative.
        params.height = Math.max(0, height);
        header.setLayoutParams(params);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // A 90 px finger move changes the header by 50 px, since 90 / 1.8 = 50.
                float dy = lastY == -1 ? 0 : ev.getRawY() - lastY;
                lastY = ev.getRawY();
                int height = header.getLayoutParams().height;
                // An upward move over a collapsed header fails this test, so the list scrolls
                // normally.
                if (pullRefreshEnable && headerState != STATE_REFRESHING && getFirstVisiblePosition() == 0 && (height > 0 || dy > 0)) {
                    setHeaderHeight(height + (int) (dy / 1.8f));
                    setHeaderState(header.getLayoutParams().height > triggerHeight ? STATE_READY : STATE_NORMAL);
                    // This keeps the header row in view while it is being pulled.
                    setSelection(0);
                }
                break;
            // UP, CANCEL and any other action end the gesture. READY starts a refresh, NORMAL
            // collapses the header, and REFRESHING keeps its height.
            default:
                lastY = -1;
                if (headerState == STATE_READY)
                    startRefresh();
                else if (headerState == STATE_NORMAL)
                    setHeaderHeight(0);
                break;
        }
        // Every event also reaches ListView, so it scrolls and handles taps as usual.
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // getCount includes the header and footer rows, so loading starts when the scroll stops
        // with the footer in view.
        if (scrollState == SCROLL_STATE_IDLE && headerState != STATE_REFRESHING && getLastVisiblePosition() == getCount() - 1)
            startLoadMore();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
