/*
 * The page-1 request and the next-page request are both made from the XListView listener
 * callbacks, using the same isRefresh and isLoadMore scheme: a refresh replaces commentList, while
 * a next page is appended and advances pageNo only when it has items. Replies are told apart in
 * onResponse by method name. Sending a comment posts a field map and shows a progress dialog,
 * which is closed by the SaveComment reply or by a network error. A successful save clears the
 * input, sets isCommented and reloads from page 1. Both the action bar back button and the
 * hardware back key go through back(), which sets result 1 only after a successful save.
 */
package com.dorrotec.suzhou.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.dorrotec.suzhou.R;
import com.dorrotec.suzhou.activity.utils.ProgressDialogUtil;
import com.dorrotec.suzhou.activity.utils.XListView;
import com.dorrotec.suzhou.common.HttpActivity;
import com.dorrotec.suzhou.common.StaticFieldsAndMethods;
import com.dorrotec.suzhou.usercenter.LoginActivity;
import com.dorrotec.suzhou.usercenter.personal.comment.CommentBean;
import com.google.gson.reflect.TypeToken;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 评论列表：带 "Guid"（被评论对象）和 "Type"（0藏品，1-3活动，4临展）打开，
 * getCommentList 分页显示评论，登录用户可发表评论（SaveComment，POST）；发表过评论时返回结果1。
 */
public class CommentListActivity extends HttpActivity implements View.OnClickListener, XListView.IXListViewListener {

    private Context context;
    /**
     * Sent both as the list query key and as the "ActivityGuid" field of a new comment.
     */
    private String guid;
    /**
     * Defaults to 0 when the intent has no "Type" extra.
     */
    private int type;
    private XListView listView;
    private EditText input;
    private CommentAdapter adapter;
    /**
     * The inner adapter reads this list directly, so it is changed in place and the adapter is
     * then notified.
     */
    private List<CommentBean> commentList = new ArrayList<CommentBean>();
    private int pageNo = 1;
    private boolean isRefresh = false, isLoadMore = false;
    private boolean isCommented = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment_list);
        context = this;
        guid = getIntent().getStringExtra("Guid");
        type = getIntent().getIntExtra("Type", 0);
        initView();
        listView.autoRefresh();
    }

    private void initView() {
        View actionbar = findViewById(R.id.comment_list_actionbar);
        actionbar.findViewById(R.id.actionbar_back).setOnClickListener(this);
        ((TextView) actionbar.findViewById(R.id.actionbar_text)).setText(getString(R.string.comment_list));
        input = (EditText) findViewById(R.id.comment_list_input);
        findViewById(R.id.comment_list_send).setOnClickListener(this);
        listView = (XListView) findViewById(R.id.comment_list_listview);
        adapter = new CommentAdapter();
        listView.setAdapter(adapter);
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(false, false);
        listView.setXListViewListener(this);
        listView.setRefreshTime(new SimpleDateFormat("HH:mm:ss").format(new Date()));
    }

    @Override
    public void onRefresh() {
        // Unlike a load-more, a refresh sets its own flag and resets pageNo here; a pull while a
        // refresh is pending is ignored.
        if (!isRefresh) {
            isRefresh = true;
            pageNo = 1;
            httpRequest.getCommentList(pageNo, guid);
        }
    }

    @Override
    public void onLoadMore() {
        // Skipped while any request is pending; pageNo advances only when the reply has items.
        if (!isLoadMore && !isRefresh) {
            isLoadMore = true;
            httpRequest.getCommentList(pageNo + 1, guid);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_back:
                back();
                break;
            case R.id.comment_list_send:
                send();
                break;
            default:
                break;
        }
    }

    private void send() {
        // A missing or empty user id sends the user to log in and leaves the typed text in the
        // input.
        if (StaticFieldsAndMethods.userID == null || "".equals(StaticFieldsAndMethods.userID)) {
            showMsg("请先登录");
            startActivity(new Intent(context, LoginActivity.class));
            return;
        }
        String comment = input.getText().toString().trim();
        // Trimmed first, so input made only of spaces is rejected.
        if ("".equals(comment)) {
            showMsg("评论内容不能为空");
            return;
        }
        Map<String, String> map = new HashMap<String, String>();
        map.put("Comment", comment);
        map.put("ActivityGuid", guid);
        map.put("VisitorGuid", StaticFieldsAndMethods.userID);
        map.put("Type", type + "");
        // A null device id is sent as an empty string.
        map.put("deviceID", StaticFieldsAndMethods.deviceID == null ? "" : StaticFieldsAndMethods.deviceID);
        // The dialog stays open until the SaveComment reply or onErrorResponse dismisses it.
        ProgressDialogUtil.show(context, "提示:", "正在提交,请稍候...");
        httpRequest.saveCommentByPost(map);
    }

    @Override
    public void onResponse(String method, String dataSource, String message) {
        super.onResponse(method, dataSource, message);
        if ("getCommentList".equals(method)) {
            listView.stopRefresh();
            listView.stopLoadMore();
            List<CommentBean> list = "".equals(dataSource) ? null
                    : StaticFieldsAndMethods.parseJson(dataSource, new TypeToken<ArrayList<CommentBean>>() {
            });
            // Clearing before checking the page means a refresh with no results empties the list
            // and shows "暂无评论".
            if (isRefresh) {
                commentList.clear();
            }
            if (list != null && list.size() > 0) {
                if (isLoadMore) {
                    pageNo++;
                }
                commentList.addAll(list);
                listView.setHintView("查看更多");
                listView.setPullLoadEnable(true, true);
            } else {
                listView.setHintView(commentList.size() == 0 ? "暂无评论" : "没有更多数据");
                listView.setPullLoadEnable(false, true);
            }
            listView.setRefreshTime(new SimpleDateFormat("HH:mm:ss").format(new Date()));
            adapter.notifyDataSetChanged();
            isRefresh = false;
            isLoadMore = false;
        } else if ("SaveComment".equals(method)) {
            ProgressDialogUtil.dismiss();
            // Success is judged only by whether the server message contains "成功"; any other
            // message is shown as it is, and an empty one is replaced by a generic failure text.
            if (message.contains("成功")) {
                isCommented = true;
                input.setText("");
                showMsg("评论成功");
                // Reloads from page 1 so the new comment appears.
                listView.autoRefresh();
            } else {
                showMsg("".equals(message) ? "评论失败，请重试" : message);
            }
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        super.onErrorResponse(error);
        // Dismisses the dialog too, since the failed request may have been a send.
        ProgressDialogUtil.dismiss();
        listView.stopRefresh();
        listView.stopLoadMore();
        isRefresh = false;
        isLoadMore = false;
        showMsg(getString(R.string.network_error));
    }

    /**
     * When no comment was saved, no result is set here.
     */
    private void back() {
        if (isCommented) {
            setResult(1);
        }
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Routes the hardware back key through back() so the result is set, and returns true to
        // consume the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void showMsg(String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Binds each row to commentList, reusing inflated rows through ViewHolder tags.
     */
    class CommentAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return commentList.size();
        }

        @Override
        public Object getItem(int position) {
            return commentList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.comment_list_item, null);
                viewHolder.avatar = (ImageView) convertView.findViewById(R.id.comment_item_avatar);
                viewHolder.name = (TextView) convertView.findViewById(R.id.comment_item_name);
                viewHolder.time = (TextView) convertView.findViewById(R.id.comment_item_time);
                viewHolder.content = (TextView) convertView.findViewById(R.id.comment_item_content);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            CommentBean bean = commentList.get(position);
            viewHolder.name.setText(bean.getLoginName());
            viewHolder.time.setText(bean.getReplayTime());
            viewHolder.content.setText(bean.getReplayMsg());
            // The avatar is set on every bind because a recycled row still holds the previous
            // row's image.
            StaticFieldsAndMethods.showImageByGlide(context, viewHolder.avatar, bean.getAvatarUrl());
            return convertView;
        }

        class ViewHolder {
            ImageView avatar;
            TextView name;
            TextView time;
            TextView content;
        }
    }
}
