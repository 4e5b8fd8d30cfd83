/*
 * Feeds a list widget with the user's favorite cultural relics. getView builds each row from the
 * order_activity_list_item layout and fills it from one Collection: its title, age and matter
 * text, plus its thumbnail loaded through Glide. The adapter keeps the reference to the list it
 * was given and reads it on every call. Changes made to that list show once the owner calls
 * notifyDataSetChanged.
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
import com.dorrotec.suzhou.collection.Collection;

import java.util.List;

/**
 * 我的收藏 文物收藏列表
 */
public class FavoriteCulturalAdapter extends BaseAdapter {
    private Context context;
    private List<Collection> collections;
    private LayoutInflater layoutInflater;

    public FavoriteCulturalAdapter(Context context, List<Collection> collections) {
        this.context = context;
        this.collections = collections;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return collections.size();
    }

    @Override
    public Object getItem(int i) {
        return collections.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so an item's id stays the same only while the list order
        // does.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        // Rows are recycled. A new row is inflated, its four child views are looked up once, and
        // the holder is stored as its tag. A reused row gets them back from the tag without
        // calling findViewById again.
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
        Collection bean = collections.get(position);
        viewHolder.item1.setText(bean.Title);
        viewHolder.item2.setText(bean.age);
        viewHolder.item3.setText(bean.Matter);
        String sImageUrl = bean.ThumImg;
        // A recycled row may still hold the previous item's picture. So when there is no URL,
        // Glide is still called with null and the placeholder, instead of leaving the old image in
        // place.
        if (sImageUrl != null && !"".equals(sImageUrl)) {
            Glide.with(context).load(sImageUrl).placeholder(R.drawable.pre_load_bg).
                    error(R.drawable.load_error_bg).into(viewHolder.imageView);
        } else {
            Glide.with(context).load((String) null).placeholder(R.drawable.pre_load_bg).
                    into(viewHolder.imageView);
        }
        return convertView;
    }

    /**
     * Per-row cache of the child views, kept in the row's tag.
     */
    class ViewHolder {
        ImageView imageView;
        TextView item1;
        TextView item2;
        TextView item3;
    }
}
