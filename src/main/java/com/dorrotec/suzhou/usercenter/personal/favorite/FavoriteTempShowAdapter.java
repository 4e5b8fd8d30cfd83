/*
 * Feeds a ListView with favourite temporary shows, one row per TempShowInfo, using the same row
 * layout and view ids as the activity favourites list. Count, item and id all come from the list
 * passed in, with the position used as the id. getView reuses row views through a ViewHolder
 * stored in the tag, fills name, place and a date range, then hands the cover URL to Glide.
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
import com.dorrotec.suzhou.exhibition.TempShowInfo;

import java.util.List;

/**
 * 我的收藏 临展收藏列表
 */
public class FavoriteTempShowAdapter extends BaseAdapter {
    private Context context;
    private List<TempShowInfo> tempShowInfos;
    private LayoutInflater layoutInflater;

    public FavoriteTempShowAdapter(Context context, List<TempShowInfo> tempShowInfos) {
        this.context = context;
        this.tempShowInfos = tempShowInfos;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return tempShowInfos.size();
    }

    @Override
    public Object getItem(int i) {
        return tempShowInfos.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        // Only a fresh row is inflated and looked up; a recycled row gets its holder back from the
        // tag, so the tag must be set before the new view is returned.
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
        TempShowInfo bean = tempShowInfos.get(position);
        viewHolder.item1.setText(bean.TempName);
        viewHolder.item2.setText(bean.TempPlace);
        // The start and end date strings are joined as written, with " 至 " between them; no
        // parsing or formatting happens here.
        viewHolder.item3.setText(bean.strStartDate + " 至 " + bean.strEndDate);
        String sImageUrl = bean.AppCoverImg;
        // Both branches go through Glide so a recycled ImageView drops the previous show's cover;
        // a null or empty URL leaves only the placeholder, while a URL that fails to load shows
        // load_error_bg.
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
