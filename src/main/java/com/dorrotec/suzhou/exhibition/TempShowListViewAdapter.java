/*
 * Supplies exhibition rows to a list view from a list of TempShowInfo. Each row shows the name,
 * the date range, the place and a cover image. Rows are inflated once and then reused through a
 * ViewHolder kept in the view's tag. The adapter shares its backing list with the caller, and
 * addItem and setInfoList change that list.
 */
package com.dorrotec.suzhou.exhibition;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrotec.suzhou.R;
import com.dorrotec.suzhou.common.StaticFieldsAndMethods;

import java.util.ArrayList;
import java.util.List;

/**
 * 展览列表的适配器
 */
public class TempShowListViewAdapter extends BaseAdapter{
	private Context context;
	private List<TempShowInfo> infoList=null;
	private LayoutInflater layoutInflater=null;

	public TempShowListViewAdapter(Context context,List<TempShowInfo> tempShowInfoList){
		super();
		this.context=context;
		// The caller's list object is held directly, so the caller's changes show up once
		// notifyDataSetChanged runs.
		infoList = tempShowInfoList;
		layoutInflater=LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return infoList==null?0:infoList.size();
	}

	/**
	 * Unlike getCount, this does not check for null, so infoList must be set first.
	 */
	public void addItem(ArrayList<TempShowInfo> list){
		infoList.addAll(list);
		notifyDataSetChanged();
	}

	@Override
	public Object getItem(int position) {
		return infoList==null?null:infoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// A recycled row already carries its ViewHolder, so findViewById runs only for new rows.
		if(convertView == null){
			viewHolder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.tempshow_items, null);
			viewHolder.name = (TextView) convertView.findViewById(R.id.tempshow_items_name);
			viewHolder.starttime = (TextView) convertView.findViewById(R.id.tempshow_items_time);
			viewHolder.address = (TextView) convertView.findViewById(R.id.tempshow_items_place);
			viewHolder.image = (ImageView) convertView.findViewById(R.id.tempshow_items_image);

			convertView.setTag(viewHolder);
		} else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		TempShowInfo info = infoList.get(position);
		viewHolder.name.setText(info.TempName);
		viewHolder.starttime.setText("展览时间:  "+info.strStartDate+" 至 "+info.strEndDate);
		viewHolder.address.setText("展览地点:  "+info.TempPlace);
		StaticFieldsAndMethods.showImageByGlide(context,viewHolder.image,info.AppCoverImg);
		return convertView;
	}	
	class ViewHolder{
		TextView name;
		TextView starttime;
		TextView address;
		ImageView image;
	}
	
	public List<TempShowInfo> getInfoList() {
		return infoList;
	}

	/**
	 * This does not refresh the view; call notifyDataSetChanged afterwards.
	 */
	public void setInfoList(List<TempShowInfo> infoList) {
		this.infoList = infoList;
	}
}
