/*
 * Supplies month-name rows for a list view. One chosen row is drawn larger and in white, and the
 * other rows use smaller text in a color resource. The chosen position is set from outside through
 * setSelectItemId, and rows drawn before that call keep their old style until the list redraws
 * them.
 */
package com.dorrotec.suzhou.activity.utils;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrotec.suzhou.R;

public class MonthListAdapter extends BaseAdapter {

	private LayoutInflater layoutInflater = null;
	private String[] infoList = null;
	private Context context;
	/**
	 * The value -1 matches no position, so no row is highlighted until a selection is set.
	 */
	private int select_item = -1;

	public MonthListAdapter(Context context, String[] infoList) {
		this.context = context;
		this.layoutInflater = LayoutInflater.from(context);
		this.infoList = infoList;
	}

	@Override
	public int getCount() {
		return infoList == null ? 0 : infoList.length;
	}

	public void setSelectItemId(int selectId) {
		this.select_item = selectId;
	}

	@Override
	public Object getItem(int item) {
		return infoList == null ? null : infoList[item];
	}

	@Override
	public long getItemId(int id) {
		return id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.months_item, null);
			viewHolder.name = (TextView) convertView.findViewById(R.id.item);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		String info = infoList[position];
		viewHolder.name.setText(info);
		// Size and color are both set on every call, because a recycled view may still have the
		// highlighted style. Any exception is printed and the row is still returned.
		try {

			if (select_item == position) {
				// Sizes are in raw pixels, 38 for the chosen row and 34 for the rest, so they do
				// not scale with screen density.
				viewHolder.name.setTextSize(TypedValue.COMPLEX_UNIT_PX, 38);
				viewHolder.name.setTextColor(Color.WHITE);
			} else {
				viewHolder.name.setTextSize(TypedValue.COMPLEX_UNIT_PX, 34);
				viewHolder.name.setTextColor(context.getResources().getColor(R.color.month_normal));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return convertView;
	}

	class ViewHolder {
		TextView name;
		TextView starttime;
		TextView address;
		ImageView image;
	}
}
