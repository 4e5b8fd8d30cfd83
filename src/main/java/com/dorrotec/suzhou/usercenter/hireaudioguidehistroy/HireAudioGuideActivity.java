/*
 * Shows the signed-in user's audio guide lease reservations as an expandable list and lets the
 * user cancel them. onCreate requests the list by the user's guid. onResponse parses the reply
 * into ParentData groups, one per reservation titled with its visit date, and builds a
 * MultiTypeAdapter over them. A tap on a group's button child reaches childOnClick, which sends a
 * cancel request. A "true" reply removes that group's button row and marks its remaining children
 * as cancelled.
 */
package com.dorrotec.suzhou.usercenter.hireaudioguidehistroy;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.VolleyError;
import com.dorrotec.suzhou.R;
import com.dorrotec.suzhou.common.HttpActivity;
import com.dorrotec.suzhou.common.StaticFieldsAndMethods;
import com.dorrotec.suzhou.usercenter.bean.GetVipLeaseReservationListResult;
import com.dorrotec.suzhou.usercenter.bean.ListBean;
import com.google.gson.reflect.TypeToken;
import com.thoughtbot.expandablerecyclerview.listeners.GroupExpandCollapseListener;
import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;

import java.util.ArrayList;

/**
 * 导览租赁记录
 */
public class HireAudioGuideActivity extends HttpActivity implements MultiTypeAdapter.ChildOnClickListener, GroupExpandCollapseListener {

    @BindView(R.id.hire_audio_guide_listView)
    RecyclerView hireAudioGuideListView;
    /**
     * Parsed server list; ListViewAdapter also reads it and reports a count of 0 while it is null.
     */
    private ArrayList<GetVipLeaseReservationListResult> hireAudioGuideList = null;
    @BindView(R.id.actionbar_text)
    TextView actionbarText;
    /**
     * Guid of the reservation whose cancel request was sent last. The cancel reply is matched
     * against it, so a second tap before the first reply replaces it.
     */
    private String currentGuid;
    private MultiTypeAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hire_audio_guide);
        ButterKnife.bind(this);
        actionbarText.setText("导览租赁记录");
        // A request is only sent for a non-null, non-empty user guid; otherwise the screen closes
        // and shows an error toast.
        if (StaticFieldsAndMethods.userInformation != null && StaticFieldsAndMethods.userInformation.userGuid != null && !"".equals(StaticFieldsAndMethods.userInformation.userGuid)) {
            httpRequest.getVipLeaseReservationListByIdCard(StaticFieldsAndMethods.userInformation.userGuid);
        } else {
            finish();
            Toast.makeText(HireAudioGuideActivity.this, "系统异常", Toast.LENGTH_SHORT).show();
        }
    }

    @OnClick(R.id.actionbar_back)
    public void onViewClicked() {
        finish();
    }

    ArrayList<ParentData> parentDataArrayList = new ArrayList<>();

    @Override
    public void onResponse(String url, String result, String requestTag) {
        super.onResponse(url, result, requestTag);
        // Replies are told apart by the url argument; any other url is ignored here after the call
        // to the base class.
        if ("getVipLeaseReservationListByIdCard".equals(url)) {
            // An empty body means there are no records, so only a toast is shown and no adapter is
            // set.
            if (result.equals("")) {
                Toast.makeText(HireAudioGuideActivity.this, "没有导览租赁记录", Toast.LENGTH_SHORT).show();
            } else {
                hireAudioGuideList = StaticFieldsAndMethods.parseJson(result, new TypeToken<ArrayList<GetVipLeaseReservationListResult>>() {
                });
                if (hireAudioGuideList != null && hireAudioGuideList.size() > 0) {
                    for (GetVipLeaseReservationListResult element : hireAudioGuideList) {
                        // Only Status 0 reservations get a button child tagged with the
                        // reservation Guid, appended after all person rows so it is the last item.
                        if (element.Status == 0) {
                            element.list.add(new ListBean(true, element.Guid));
                        }
                        ParentData parentData = new ParentData(element.VisitDate, element.list, element.Guid);
                        parentDataArrayList.add(parentData);
                    }
                    // The layout manager and adapter are only set up when at least one record was
                    // parsed; the adapter reports child taps and expand or collapse events back to
                    // this activity.
                    LinearLayoutManager manager = new LinearLayoutManager(HireAudioGuideActivity.this);
                    adapter = new MultiTypeAdapter(parentDataArrayList);
                    adapter.setChildOnClickListener(HireAudioGuideActivity.this);
                    adapter.setOnGroupExpandCollapseListener(HireAudioGuideActivity.this);
                    hireAudioGuideListView.setLayoutManager(manager);
                    hireAudioGuideListView.setAdapter(adapter);
                } else {
                    Toast.makeText(HireAudioGuideActivity.this, "没有导览租赁记录", Toast.LENGTH_SHORT).show();
                }
            }
        } else if ("CancelLeaseReservationByGuid".equals(url)) {
            // Any result other than the literal string "true" leaves the list untouched.
            if ("true".equals(result)) { //取消成功
                Toast.makeText(this, "取消成功", Toast.LENGTH_SHORT).show();
                for (ParentData element : parentDataArrayList) {
                    if (element.guid.equals(currentGuid)) {
                        // Drops the last child, which for a Status 0 group is the button appended
                        // when the list was built, so the button must stay last. Example: two
                        // person rows plus a button become two rows, both then showing the
                        // cancelled text.
                        element.getItems().remove(element.getItems().size() - 1);
                        for (ListBean listBean : element.getItems()) {
                            listBean.StatusDesc = "已取消";
                        }
                        break;
                    }
                }
                adapter.notifyDataSetChanged();
            } else {
                return;
            }
        }
    }

    /**
     * A network error from either request only shows a retry toast, and the list keeps its current
     * state.
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        super.onErrorResponse(error);
        Toast.makeText(HireAudioGuideActivity.this, "加载失败，请重试", Toast.LENGTH_SHORT).show();
    }

    /**
     * Called by MultiTypeAdapter with the tag of the tapped button row.
     */
    @Override
    public void childOnClick(String guid) {
        currentGuid = guid;
        httpRequest.CancelLeaseReservationByGuid(guid);
    }

    /**
     * Row adapter for a ListView over hireAudioGuideList; it reuses row views through a ViewHolder
     * stored in each view's tag.
     */
    class ListViewAdapter extends BaseAdapter {
        private LayoutInflater layoutInflater = null;

        public ListViewAdapter() {
            layoutInflater = LayoutInflater.from(HireAudioGuideActivity.this);
        }

        @Override
        public int getCount() {
            return hireAudioGuideList == null ? 0 : hireAudioGuideList.size();
        }

        @Override
        public Object getItem(int position) {
            return hireAudioGuideList == null ? null : hireAudioGuideList.get(position);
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
                convertView = layoutInflater.inflate(R.layout.push_history_list_item, null);
                viewHolder.title = (TextView) convertView.findViewById(R.id.order_list_item_textView1);
                viewHolder.time = (TextView) convertView.findViewById(R.id.order_list_item_textView2);
                viewHolder.type = (TextView) convertView.findViewById(R.id.order_list_item_textView3);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            GetVipLeaseReservationListResult entity = hireAudioGuideList.get(position);
            return convertView;
        }

        class ViewHolder {
            TextView title;
            TextView time;
            TextView type;
        }
    }

    /**
     * Records the expanded state on the group so that onBindGroupViewHolder draws the arrow
     * correctly when the header is rebound.
     */
    @Override
    public void onGroupExpanded(ExpandableGroup group) {
        ((ParentData) group).isExpanded = true;
    }

    /**
     * Clears the flag that onBindGroupViewHolder reads when the header is rebound.
     */
    @Override
    public void onGroupCollapsed(ExpandableGroup group) {
        ((ParentData) group).isExpanded = false;
    }
}
