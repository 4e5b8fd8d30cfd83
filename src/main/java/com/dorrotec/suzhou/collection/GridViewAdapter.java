/*
 * Adapts a list of Collection items to grid cells that show a title, a 3D badge and the WaterImg
 * image loaded into a NetworkImageView. getView inflates a cell only when no recycled view is
 * offered and caches its child views in a ViewHolder tag. addItem appends to the shared list and
 * refreshes the grid.
 */
package com.dorrotec.suzhou.collection;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.dorrotec.suzhou.R;
import com.dorrotec.suzhou.common.StaticFieldsAndMethods;

import java.util.ArrayList;

public class GridViewAdapter extends BaseAdapter {
    private ArrayList<Collection> relicsInfoList;
    private CollectionListActivity activity;
    private LayoutInflater layoutInflater;

    public GridViewAdapter(ArrayList<Collection> relicsInfoList,
                           CollectionListActivity activity) {
        this.relicsInfoList = relicsInfoList;
        this.activity = activity;
        layoutInflater = LayoutInflater.from(activity);
    }

    @Override
    public int getCount() {
        // A null list reports zero items, so the grid asks for no views. getView itself assumes a
        // non-null list.
        return relicsInfoList != null ? relicsInfoList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return relicsInfoList == null ? null : relicsInfoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions. They stay stable because addItem only appends.
        return position;
    }

    public void addItem(ArrayList<Collection> infoList) {
        // The list is the caller's own object, so CollectionListActivity's infoList grows too.
        // addItem needs a non-null list.
        relicsInfoList.addAll(infoList);
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder viewHolder;
        if (view == null) {
            viewHolder = new ViewHolder();
            view = layoutInflater.inflate(R.layout.exhibit_griditems, null);
            viewHolder.image = (NetworkImageView) view.findViewById(R.id.griditems_image);
            viewHolder.name = (TextView) view.findViewById(R.id.griditems_name);
            viewHolder.has3D = (ImageView) view.findViewById(R.id.griditems_has3d);
            view.setTag(viewHolder);
        } else {
            // For a recycled view, the children come from the ViewHolder stored when it was
            // inflated, which avoids repeated findViewById calls.
            viewHolder = (ViewHolder)view.getTag();
        }

        viewHolder.name.setText(relicsInfoList.get(position).Title);
        // Visibility is set in both branches because a recycled cell may still show the previous
        // item's badge.
        if (relicsInfoList.get(position).App3D != null && !relicsInfoList.get(position).App3D.equals("")) {
            viewHolder.has3D.setVisibility(View.VISIBLE);
        } else {
            viewHolder.has3D.setVisibility(View.GONE);
        }
    	StaticFieldsAndMethods.showImageByNetworkImageView(activity, viewHolder.image, relicsInfoList.get(position).WaterImg);
        return view;
    }

    class ViewHolder {
        NetworkImageView image;
        TextView name;
        ImageView has3D;
    }
}
