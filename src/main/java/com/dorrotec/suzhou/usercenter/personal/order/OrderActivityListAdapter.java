/*
 * A BaseAdapter over the caller's list of OrderActivityBean, read through the same list reference
 * on every call. Changes the owner makes to that list appear after notifyDataSetChanged. Rows
 * recycle views through a ViewHolder stored in the row's tag. Each row shows the name, the place
 * and the reservation status text, plus an image loaded from the bean's sImgurl.
 */
package com.dorrotec.suzhou.usercenter.personal.order;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrotec.suzhou.R;
import com.dorrotec.suzhou.common.StaticFieldsAndMethods;

import java.util.List;

/**
 * 活动预约列表适配器类
 */
public class OrderActivityListAdapter extends BaseAdapter {

    private final LayoutInflater layoutInflater;
    private Context context;
    private List<OrderActivityBean> orderActivityBeanList;

    public OrderActivityListAdapter(Context context, List<OrderActivityBean> orderActivityBeanList) {
        this.context = context;
        this.orderActivityBeanList = orderActivityBeanList;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // Count, items and rows all index the shared list, so positions match what the owning
        // activity uses on click.
        return orderActivityBeanList.size();
    }

    @Override
    public Object getItem(int position) {
        return orderActivityBeanList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is simply the position.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // The row is inflated with a null parent, and its child views are looked up once and
            // cached in the holder.
            convertView = layoutInflater.inflate(R.layout.order_activity_list_item, null);
            // 初始化控件
            viewHolder.imageView = (ImageView) convertView.findViewById(R.id.theme_iv1);
            viewHolder.item1 = (TextView) convertView.findViewById(R.id.item1);
            viewHolder.item2 = (TextView) convertView.findViewById(R.id.item2);
            viewHolder.item3 = (TextView) convertView.findViewById(R.id.item3);
            convertView.setTag(viewHolder);
        } else {
            // A recycled row reuses its cached holder, and all three texts and the image are
            // rebound below for the new position.
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // 控件赋值
        OrderActivityBean bean = orderActivityBeanList.get(position);
        viewHolder.item1.setText(bean.getName());
        viewHolder.item2.setText(bean.getPlaceName());
        viewHolder.item3.setText(bean.getReserveStatusName());
        // 展示图片
        String sImageUrl = bean.getSImgurl();
        // Before loading, the image view's tag under theme_iv1 is set to the current URL,
        // replacing any URL left from the row's earlier position.
        viewHolder.imageView.setTag(R.id.theme_iv1, sImageUrl);
        StaticFieldsAndMethods.showImageWithTagByGlide(context, viewHolder.imageView, sImageUrl);

        return convertView;
    }

    class ViewHolder {
        ImageView imageView;
        TextView item1;
        TextView item2;
        TextView item3;
    }
}
