/*
 * Shows the signed-in user's comments in a pull-to-refresh list, loads further pages, deletes
 * selected comments and opens the commented object on tap. Requests go out through the inherited
 * httpRequest, and replies come back to onResponse, which dispatches on the method name. List
 * replies are posted to the handler as message 1 and network errors as message 2, so list changes
 * happen in handleMessage. The isRefresh and isLoadMore flags are set by the list listener when a
 * request starts and cleared by the handler when it ends, so each kind of pull has at most one
 * request in flight. pageNo counts pages already shown and is advanced only by the handler.
 */
package com.dorrotec.suzhou.usercenter.personal.comment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.dorrotec.suzhou.R;
import com.dorrotec.suzhou.activity.ActivityDetailActivity;
import com.dorrotec.suzhou.activity.ActivityInfo;
import com.dorrotec.suzhou.activity.utils.ProgressDialogUtil;
import com.dorrotec.suzhou.activity.utils.XListView;
import com.dorrotec.suzhou.collection.Collection;
import com.dorrotec.suzhou.collection.CollectionDetailActivity;
import com.dorrotec.suzhou.common.HttpActivity;
import com.dorrotec.suzhou.common.StaticFieldsAndMethods;
import com.dorrotec.suzhou.exhibition.TempShowDetailActivity;
import com.dorrotec.suzhou.exhibition.TempShowInfo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** 个人评论模块 */
public class MyCommentActivity extends HttpActivity {

    private static final String TAG = "我的评论模块";
    private MyCommentListAdapter commentListAdapter;
    private XListView recordsListView;
    private List<CommentBean> commentBeanList;

    private ImageView backButton;
    private TextView editButton;
    private TextView cancleButton;
    private Handler handler;
    /**
     * True from the moment a pull-to-refresh request is sent until the handler processes its reply
     * or its error.
     */
    private boolean isRefresh = false;
    private boolean isLoadMore = false;
    /**
     * Last page appended to the list; load-more asks for pageNo + 1 and refresh resets it to 1.
     */
    private int pageNo = 1;
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_comment_layout);
        // context must be set before loadUI, which passes it to the adapter and to the progress
        // dialogs.
        context = this;
        loadUI();
        // Message 1 carries a List<CommentBean> for either a refresh or a load-more; message 2
        // carries nothing and only ends the pull animations.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {

                switch (msg.what) {
                    case 1:
                        // Load-more is switched on here, after the first list reply, having been
                        // switched off in loadUI.
                        recordsListView.setPullLoadEnable(true, false);
                        SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
                        String sysytime = format.format(new Date());
                        recordsListView.setRefreshTime(sysytime);
                        recordsListView.stopRefresh();
                        recordsListView.stopLoadMore();
                        List<CommentBean> beanList = (List<CommentBean>) msg.obj;
                        int count = beanList.size();
                        // Example: a refresh returning 10 items clears the list and appends them;
                        // a later load-more returning 10 while pageNo is 1 appends them and sets
                        // pageNo to 2, so the next load-more asks for page 3.
                        if (count > 0) {
                            if (isRefresh == true) {
                                commentBeanList.clear();
                            }
                            if (isLoadMore == true) {
                                pageNo += 1;
                                recordsListView.setHintView("查看更多");
                            }
                            initListData(beanList);
                        } else {
                            // An empty refresh still clears the list, so comments deleted on the
                            // server vanish; an empty load-more leaves pageNo unchanged, so the
                            // same page is requested again next time.
                            if (isRefresh == true) {
                                commentBeanList.clear();
                            }
                            if (isLoadMore == true) {
                            }
                            recordsListView.setHintView("没有更多数据");
                            initListData(beanList);
                        }
                        // Both flags are reset after every list reply so the listener accepts the
                        // next pull.
                        isLoadMore = false;
                        isRefresh = false;
                        break;
                    // Sent only from onErrorResponse; the list and pageNo are left unchanged.
                    case 2:
                        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");
                        String systime = dateFormat.format(new Date());
                        recordsListView.setRefreshTime(systime);
                        recordsListView.stopRefresh();
                        recordsListView.stopLoadMore();
                        isLoadMore = false;
                        isRefresh = false;
                        showMsg("加载失败!");
                        break;
                }
            }
        };
    }

    /**
     * 加载数据
     *
     * @param beanList
     */
    private void initListData(List<CommentBean> beanList) {
        // Leaving edit mode and dropping the selection is needed because the adapter stores
        // selected rows by position, and positions shift once rows are added or cleared.
        commentListAdapter.setEditMode(false);
        commentListAdapter.clearnSelecteds();
        editButton.setText("编辑");
        cancleButton.setVisibility(View.GONE);
        backButton.setVisibility(View.VISIBLE);
        commentBeanList.addAll(beanList);
        commentListAdapter.notifyDataSetChanged();
    }

    /**
     * 加载 UI
     */
    private void loadUI() {
        // The adapter keeps this same list object, so the rows it shows are exactly what
        // initListData appends here.
        commentBeanList = new ArrayList<>();
        commentListAdapter = new MyCommentListAdapter(context, commentBeanList);
        backButton = (ImageView) findViewById(R.id.actionbar_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        cancleButton = (TextView) findViewById(R.id.cancel_btn);
        cancleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                commentListAdapter.setEditMode(false);
                commentListAdapter.notifyDataSetChanged();
                editButton.setText("编辑");
                cancleButton.setVisibility(View.GONE);
                backButton.setVisibility(View.VISIBLE);
            }
        });
        recordsListView = (XListView) findViewById(R.id.data_lv);
        recordsListView.setPullRefreshEnable(true);
        // Load-more stays off until the handler has received the first list reply.
        recordsListView.setPullLoadEnable(false, true);
        recordsListView.setAdapter(commentListAdapter);
        commentListAdapter.notifyDataSetChanged();
        recordsListView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                if (isRefresh == false) {
                    isRefresh = true;
                    pageNo = 1;
                    // Paging restarts at 1 for every refresh; the handler clears the old rows once
                    // the reply arrives.
                    httpRequest.getMyCommentList(pageNo, StaticFieldsAndMethods.userID);
                }
            }

            @Override
            public void onLoadMore() {
                if (isLoadMore == false) {
                    isLoadMore = true;
                    // pageNo is not advanced here, so a failed or empty load-more leaves it at the
                    // last page shown.
                    httpRequest.getMyCommentList(pageNo + 1, StaticFieldsAndMethods.userID);
                }
            }
        });

        recordsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // List positions run one ahead of commentBeanList indices, so position 0 is
                // ignored and the index is reduced by one.
                if (position > 0) {
                    // The dialog is dismissed at the start of onResponse, whichever lookup reply
                    // arrives.
                    ProgressDialogUtil.show(context, "提示:", "正在查询,请稍候...");
                    CommentBean bean = commentBeanList.get(position - 1);
                    int type = bean.getType();
                    // Each branch's reply comes back under the matching method name in onResponse,
                    // which opens the detail screen for that object type.
                    if (type == 0) {
                        httpRequest.getCollectionByGuid(bean.getCommentID(),
                                StaticFieldsAndMethods.userID);
                    }else if (type == 1 || type == 2 || type == 3 ) {
                        // 1、2、3 均按活动查询
                        httpRequest.getActivityByGuid(bean.getCommentID(),
                                StaticFieldsAndMethods.userID);
                    } else if (type == 4) {
                        // 4 临展信息
                        httpRequest.getTempDisplayByGuid(bean.getCommentID(),
                                StaticFieldsAndMethods.userID);
                    }
                }
            }
        });

        recordsListView.setRefreshTime(new SimpleDateFormat("HH:mm:ss")
                .format(new Date()));
        // Starts the first load when the screen opens, through the same onRefresh path as a manual
        // pull.
        recordsListView.autoRefresh();

        editButton = (TextView) findViewById(R.id.edit_btn);
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button's own text is the edit state: "编辑" enters edit mode and becomes "删除",
                // and "删除" asks to delete; the cancel handler and initListData set it back to
                // "编辑".
                if (commentBeanList == null || commentBeanList.size() <= 0) {
                    showMsg("无可编辑数据!");
                } else {
                    String state = editButton.getText().toString();
                    if ("编辑".equals(state)) {
                        commentListAdapter.setEditMode(true);
                        commentListAdapter.notifyDataSetChanged();
                        editButton.setText("删除");
                        cancleButton.setVisibility(View.VISIBLE);
                        backButton.setVisibility(View.GONE);
                    } else if ("删除".equals(state)) {
                        toDeleteComments();
                    }
                }
            }
        });
    }

    /** 删除评论 **/
    private void toDeleteComments() {
        // The adapter's live selection list; its values are row positions, which are also indices
        // into commentBeanList.
        final List<Integer> ids = commentListAdapter.getSelectedIds();
        if (ids.size() > 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle("提示:");
            builder.setMessage("是否确定删除?");
            builder.setIcon(android.R.drawable.ic_dialog_alert);
            builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {

                    // Example: selected positions 0 and 2 with GUIDs a and c build "a,c,", and the
                    // substring drops the trailing comma to give "a,c"; the size check above keeps
                    // the string from being empty here.
                    StringBuffer sbf = new StringBuffer();
                    for (Integer id : ids) {
                        CommentBean bean = commentBeanList.get(id);
                        sbf.append(bean.getGuid()).append(",");
                    }
                    String idsStr = sbf.toString();
                    String commonIds = idsStr.substring(0, idsStr.length() - 1);
                    ProgressDialogUtil.show(context, "提示:", "正在删除,请稍候...");
                    // The reply arrives in onResponse as "DeleteComment"; a successful delete
                    // triggers a refresh that reloads page 1 and leaves edit mode.
                    httpRequest.DeleteComment(commonIds);
                }
            });
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            builder.show();
        }else {
            showMsg("请选择要删除的评论!");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    public void onResponse(String method, String dataSource,String message) {
        super.onResponse(method, dataSource,message);
        Log.d(TAG, "onResponse: 返回数据:"+message);
        // Dismissed for every reply, so both the delete dialog and the lookup dialog close here.
        ProgressDialogUtil.dismiss();
        if ("getMyCommentList".equals(method)) {
            // "获取我的评论列表"
            Message msg = null;
            // An empty body becomes an empty list, so the handler still stops the pull animations
            // and shows the no-more hint.
            if (!"".equals(dataSource)) {
                List<CommentBean> beanList = StaticFieldsAndMethods.parseJson(
                        dataSource, new TypeToken<ArrayList<CommentBean>>() {});
                msg = new Message();
                msg.what = 1;
                msg.obj = beanList;
                handler.sendMessage(msg);
            } else {
                List<CommentBean> beanList = new ArrayList<>();
                msg = new Message();
                msg.what = 1;
                msg.obj = beanList;
                handler.sendMessage(msg);
            }
        } else if ("DeleteComment".equals(method))
        {
            //"删除评论"
            if (message.contains("成功"))
            {
               // Success is judged by the text in message, not by dataSource.
               showMsg("删除成功!");
                recordsListView.autoRefresh();
            } else
            {
                showMsg("删除失败,请稍候再试!");
            }
        } else if ("getActivityByGuid".equals(method))
        {
            // "根据GUID获取活动信息"
            if (!"".equals(dataSource))
            {
                Gson gson = new Gson();
                ActivityInfo activityInfo = gson.fromJson(dataSource,
                        ActivityInfo.class);
                // A null parse result opens nothing and shows no message.
                if (activityInfo != null)
                {
                    Intent intent = new Intent(context,
                            ActivityDetailActivity.class);
                    intent.putExtra("info", activityInfo);
                    intent.putExtra("fromCommentOrFavorite",true);
                    startActivity(intent);
                }
            } else
            {
                showMsg("活动获取失败");
            }
        } else if ("getTempDisplayByGuid".equals(method))
        {
            // "根据GUID获取临展信息"
            if (!"".equals(dataSource))
            {
                // This reply is read as an array, and only its first element is opened; an empty
                // array opens nothing.
                List<TempShowInfo > list = StaticFieldsAndMethods.parseJson(
                        dataSource, new TypeToken<ArrayList<TempShowInfo>>() {});

                TempShowInfo tempShowInfo = list.isEmpty() ? null : list.get(0);
                if (tempShowInfo != null)
                {
                    Intent intent = new Intent(context,
                            TempShowDetailActivity.class);
                    intent.putExtra("info", tempShowInfo);
                    startActivity(intent);
                }
            } else
            {
                showMsg("活动获取失败");
            }
        } else if ("getCollectionByGuid".equals(method))
        {
            // "根据GUID获取藏品信息"
            if (!"".equals(dataSource))
            {
                Gson gson = new Gson();
                Collection collection = gson.fromJson(dataSource,
                        Collection.class);
                if (collection != null)
                {
                    Intent intent = new Intent(context,
                            CollectionDetailActivity.class);
                    intent.putExtra("bean", collection);
                    startActivity(intent);
                }
            } else
            {
                showMsg("活动获取失败");
            }
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        super.onErrorResponse(error);
        // Every failed request ends here, including deletes and lookups, so each shows the
        // load-failed message through message 2.
        handler.sendEmptyMessage(2);
    }
    private void showMsg(String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
