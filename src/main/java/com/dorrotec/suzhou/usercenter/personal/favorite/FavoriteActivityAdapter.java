/*
 * Feeds a ListView with favourite activities, one row per ActivityInfo in the list given to the
 * constructor. getCount, getItem and getItemId all read that same list, and getView binds the
 * entry at the requested position into a row built from order_activity_list_item. Rows are
 * recycled through a ViewHolder kept in the view's tag, so inflating and findViewById run once per
 * row view, not once per bind.
 */
package com.dorrotec.suzhou.usercenter.personal.favorite;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dorrotec.suzhou.R;
import com.dorrotec.suzhou.activity.ActivityInfo;

import java.util.List;

/**
 * 我的收藏 活动收藏列表
 */
public class FavoriteActivityAdapter extends BaseAdapter {
    private Context context;
    private List<ActivityInfo> activityInfos;
    private LayoutInflater layoutInflater;

    /**
     * The list is kept by reference, so changes the caller makes to it show up once
     * notifyDataSetChanged is called.
     */
    public FavoriteActivityAdapter(Context context, List<ActivityInfo> activityInfos) {
        this.context = context;
        this.activityInfos = activityInfos;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return activityInfos.size();
    }

    @Override
    public Object getItem(int i) {
        return activityInfos.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so an id follows the slot rather than the activity when
        // the list changes.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        // A null convertView means there is no row to reuse; the holder is built once and stored
        // in the tag so the else branch can recover it.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = layoutInflater.inflate(R.layout.order_activity_list_item, null);
            viewHolder.imageView = convertView.findViewById(R.id.theme_iv1);
            viewHolder.item1 = convertView.findViewById(R.id.item1);
            viewHolder.item2 = convertView.findViewById(R.id.item2);
            viewHolder.item3 = convertView.findViewById(R.id.item3);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        ActivityInfo bean = activityInfos.get(position);
        viewHolder.item1.setText(bean.Name);
        viewHolder.item2.setText(bean.PlaceName);
        // Trimming first means a price made only of spaces, such as "  ", also shows 免费.
        String cost = bean.Price.trim();
        if ("".equals(cost)){
            viewHolder.item3.setText("免费");
        } else {
            viewHolder.item3.setText(cost);
        }
        String sImageUrl = bean.AppCoverImg;
        // Loading into the reused ImageView replaces Glide's earlier request on it, so a recycled
        // row never keeps the previous item's cover; with no URL, loading null still resets it to
        // the placeholder.
        if (sImageUrl != null && !"".equals(sImageUrl)) {
            Glide.with(context).load(sImageUrl).placeholder(R.drawable.pre_load_bg).
                    error(R.drawable.load_error_bg).into(viewHolder.imageView);
        } else {
            Glide.with(context).load((String) null).placeholder(R.drawable.pre_load_bg).
                    into(viewHolder.imageView);
        }
        return convertView;
    }

    class ViewHolder {
        ImageView imageView;
        TextView item1;
        TextView item2;
        TextView item3;
    }
}
