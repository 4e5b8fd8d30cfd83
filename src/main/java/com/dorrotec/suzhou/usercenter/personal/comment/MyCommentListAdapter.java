/*
 * Renders the comment list rows, each with the name, text and time of one CommentBean and a
 * checkbox that is visible only in edit mode. Ticks are recorded as row positions in selectedIds,
 * which the activity reads through getSelectedIds to build its delete request. Row data is the
 * activity's own list, so the activity changes that list and then calls notifyDataSetChanged. Each
 * row's checkbox tag holds the position it is currently bound to, so the shared check listener
 * updates the right entry after views are reused.
 */
package com.dorrotec.suzhou.usercenter.personal.comment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.dorrotec.suzhou.R;

import java.util.ArrayList;
import java.util.List;

/** 我的评论适配器 */
public class MyCommentListAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater layoutInflater;
    private List<CommentBean> beanList;
    /**
     * Positions, not GUIDs, so entries are only valid until the rows change; the activity clears
     * them whenever it reloads data.
     */
    private List<Integer> selectedIds = new ArrayList<Integer>();
    private boolean editMode = false;
    private boolean isClearnSelected = false;

    public MyCommentListAdapter(Context context, List<CommentBean> datas)
    {
        this.context = context;
        // The list reference is kept without copying, so additions made by the activity show after
        // notifyDataSetChanged.
        this.beanList = datas;
        layoutInflater = LayoutInflater.from(context);

    }

    public void setEditMode(boolean editMode)
    {
        this.editMode = editMode;
    }

    public List<Integer> getSelectedIds()
    {
        // Returns the internal list itself, so the activity sees ticks made after the call.
        return selectedIds;
    }

    public void clearnSelecteds()
    {
        selectedIds.clear();
    }

    @Override
    public int getCount()
    {
        return beanList.size();
    }

    @Override
    public Object getItem(int position)
    {
        return beanList.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        ViewHolder viewHolder;
        if (convertView == null)
        {
            viewHolder = new ViewHolder();
            // Inflated without a parent, so the row's root layout parameters are not applied from
            // parent.
            convertView = layoutInflater.inflate(R.layout.my_comment_item_view,
                    null);
            viewHolder.checkBox = (CheckBox) convertView
                    .findViewById(R.id.checkBox);
            viewHolder.title = (TextView) convertView
                    .findViewById(R.id.item1);
            viewHolder.context = (TextView) convertView
                    .findViewById(R.id.item2);
            viewHolder.dateTime = (TextView) convertView
                    .findViewById(R.id.item3);

            viewHolder.checkBox
                    .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
                    {
                        @Override
                        public void onCheckedChanged(CompoundButton compoundButton, boolean b)
                        {
                            // 复用的视图以标签记录当前所绑定的行
                            Integer itemPosition = (Integer) compoundButton.getTag();
                            if (b)
                            {
                                // A position is stored once, even when a recycled row is re-ticked
                                // while binding.
                                if (!selectedIds.contains(itemPosition))
                                {
                                    selectedIds.add(itemPosition);
                                }
                            } else
                            {
                                if (selectedIds.contains(itemPosition))
                                {
                                    // Removing by the found index calls remove(int); passing the
                                    // Integer directly would call remove(Object) instead.
                                    int index = selectedIds.indexOf(itemPosition);
                                    selectedIds.remove(index);
                                }
                            }
                        }
                    });
            convertView.setTag(viewHolder);
        } else
        {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        CommentBean bean = beanList.get(position);
        // Must come before setChecked, so the listener sees this row's position and the
        // recycled view's previous position stays in the selection.
        viewHolder.checkBox.setTag(position);
        if (editMode)
        {
            // Restore this row's tick from the selection.
            viewHolder.checkBox.setChecked(selectedIds.contains(position));
            viewHolder.checkBox.setVisibility(View.VISIBLE);
        } else
        {
            // Outside edit mode the tick is left as it was, but it is restored from selectedIds
            // when edit mode returns.
            viewHolder.checkBox.setVisibility(View.GONE);
        }

        // ReplayTime is shown as received, with no date formatting.
        viewHolder.title.setText(bean.getCommentName());
        viewHolder.context.setText(bean.getReplayMsg());
        viewHolder.dateTime.setText(bean.getReplayTime());

        return convertView;
    }

    /**
     * Caches the four child views of one row view, stored as the row view's tag so they are looked
     * up only once.
     */
    class ViewHolder
    {
        CheckBox checkBox;
        TextView title;
        TextView context;
        TextView dateTime;
    }
}
