/*
 * ListView adapter that renders each OrderVisitBean as three HTML-styled lines: creation time,
 * visit date and status name. It holds the caller's list by reference, so the count and items
 * follow whatever that list contains when the list view asks. Row positions double as item ids.
 * Rows are recycled, and their TextViews are cached in a ViewHolder kept in the view tag.
 */
package com.dorrotec.suzhou.usercenter.personal.order;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorrotec.suzhou.R;

import java.util.List;

public class OrderVisitListAdapter extends BaseAdapter {

	private Context context; // 运行上下文
	private List<OrderVisitBean> visitBeanList; // 信息集合
	private final LayoutInflater layoutInflater; // 视图容器

	public OrderVisitListAdapter(Context context,List<OrderVisitBean> visitBeanList) {
		this.context = context;
		this.visitBeanList = visitBeanList;
		this.layoutInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return visitBeanList.size();
	}

	@Override
	public Object getItem(int position) {
		return visitBeanList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it changes if the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// A new row is inflated, and its three TextViews are looked up once and stored in the tag.
		// A recycled row takes them from the tag without calling findViewById.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.order_visit_list_item, null);
			viewHolder.item1 = (TextView) convertView.findViewById(R.id.item1);
			viewHolder.item2 = (TextView) convertView.findViewById(R.id.item2);
			viewHolder.item3 = (TextView) convertView.findViewById(R.id.item3);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Each line is a label followed by the value inside a #363636 font tag parsed by
		// Html.fromHtml. For example, a ReserveDate of "2" renders as "入馆时间：2" with the value in
		// that colour. A null value concatenates as the text "null".
		OrderVisitBean visitBean = visitBeanList.get(position);
		// 预约时间
		viewHolder.item1.setText(Html.fromHtml("预约时间：<font color=\"#363636\">"+ visitBean.getCteateTime() + "</font>"));

		// 入馆时间
		viewHolder.item2.setText(Html.fromHtml("入馆时间：<font color=\"#363636\">"+ visitBean.getReserveDate() + "</font>"));

		visitBean.getReserveStatus();
		// 预约状态
		viewHolder.item3.setText(Html.fromHtml("预约状态：<font color=\"#363636\">"+ visitBean.getReserveStatusName() + "</font>"));

		return convertView;
	}

	class ViewHolder {
		TextView item1;
		TextView item2;
		TextView item3;
	}

}
