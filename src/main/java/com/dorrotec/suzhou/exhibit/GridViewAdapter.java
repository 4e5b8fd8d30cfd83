/*
 * An adapter for the exhibit grid. It holds a list of Exhibits, inflates exhibit_griditems with a
 * ViewHolder and shows each title, a 3D badge and a Volley-loaded thumbnail. addItem appends into
 * the held list, and the caller must then call notifyDataSetChanged.
 */
package com.dorrotec.suzhou.exhibit;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.NetworkImageView;
import com.dorrotec.common.Tools_WebConnection;
import com.dorrotec.suzhou.R;

import java.util.ArrayList;

public class GridViewAdapter extends BaseAdapter {

	private ArrayList<Exhibit>	relicsInfoList;
	private LayoutInflater							layoutInflater;
	private RequestQueue								requestQueue;

	public GridViewAdapter(ArrayList<Exhibit> relicsInfoList, 
			Context activity, RequestQueue requestQueue) {

		this.relicsInfoList = relicsInfoList;
		this.layoutInflater = LayoutInflater.from(activity);
		this.requestQueue = requestQueue;
	}

	@Override
	public int getCount() {

		// A null list yields an empty grid.
		return relicsInfoList == null ? 0 : relicsInfoList.size();
	}

	@Override
	public Object getItem(int position) {
		return relicsInfoList == null ? null : relicsInfoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the item id.
		return position;
	}
	
	public void addItem(ArrayList<Exhibit> infoList ){
		// Appends into the very list passed to the constructor, so that list must be non-null.
		// Nothing is redrawn until the caller notifies.
		relicsInfoList.addAll(infoList);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.exhibit_griditems,
					null);
			holder.image = (NetworkImageView) convertView
					.findViewById(R.id.griditems_image);
			holder.name = (TextView) convertView
					.findViewById(R.id.griditems_name);
			holder.has3D = (ImageView) convertView.findViewById(R.id.griditems_has3d);
			
				
			convertView.setTag(holder);
		} else {
			// A recycled view reuses its holder instead of looking up its children again.
			holder = (ViewHolder) convertView.getTag();
		}
		holder.name.setText(relicsInfoList.get(position).Title);
		// Visibility is set in both branches because a recycled view may still show the previous
		// exhibit's badge state.
		if (relicsInfoList.get(position).App3D == null || relicsInfoList.get(position).App3D.equals(""))
			holder.has3D.setVisibility(View.GONE);
		else
			holder.has3D.setVisibility(View.VISIBLE);
		
		Tools_WebConnection.showImageByNetworkImageView(requestQueue,    
				holder.image, relicsInfoList.get(position).ThumImg);
		return convertView;
	}

	class ViewHolder {
		NetworkImageView	image;
		TextView				name;
		TextView				material;
		TextView				age;
		ImageView 				has3D;
	}

}
