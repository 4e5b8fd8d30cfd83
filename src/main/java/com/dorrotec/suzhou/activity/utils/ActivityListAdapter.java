/*
 * Fills a list view with activity rows. Each row shows the item's name, its start and end times,
 * and a cover image loaded through the shared Glide helper. Rows are recycled, and a holder stored
 * in the view tag means views are looked up by id only when a row is first inflated.
 */
package com.dorrotec.suzhou.activity.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrotec.suzhou.R;
import com.dorrotec.suzhou.activity.ActivityInfo;
import com.dorrotec.suzhou.common.StaticFieldsAndMethods;

import java.util.List;

public class ActivityListAdapter extends BaseAdapter {

	private LayoutInflater layoutInflater = null;
	/**
	 * The list is stored by reference. A null list gives zero rows.
	 */
	private List<ActivityInfo> infoList = null;
	private Context context;

	public ActivityListAdapter(Context context, List<ActivityInfo> infoList) {
		this.context = context;
		this.layoutInflater = LayoutInflater.from(context);
		this.infoList = infoList;
	}

	@Override
	public int getCount() {
		return infoList == null ? 0 : infoList.size();
	}

	@Override
	public Object getItem(int item) {
		return infoList == null ? null : infoList.get(item);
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
			// The row is inflated with no parent, so the inflater does not apply layout params
			// from the root of the row layout.
			convertView = layoutInflater.inflate(R.layout.tempshow_items, null);
			viewHolder.name = (TextView) convertView.findViewById(R.id.tempshow_items_name);
			viewHolder.starttime = (TextView) convertView.findViewById(R.id.tempshow_items_time);
			viewHolder.address = (TextView) convertView.findViewById(R.id.tempshow_items_place);
			viewHolder.image = (ImageView) convertView.findViewById(R.id.tempshow_items_image);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Every holder view is rewritten on each call, because a recycled row still carries the
		// previous item's text and image.
		ActivityInfo info = infoList.get(position);
		viewHolder.name.setText(info.Name);
		// The time view ends with a separator and the end time goes into the next view, so the two
		// views read as one range.
		viewHolder.starttime.setText("活动时间:  " + info.StartTime + " 至 ");
		viewHolder.address.setText(info.EndTime);
		StaticFieldsAndMethods.showImageByGlide(context, viewHolder.image, info.AppCoverImg);
		return convertView;
	}

	class ViewHolder {
		TextView name;
		TextView starttime;
		TextView address;
		ImageView image;
	}
}
