/*
 * Feeds a list view from route objects, one route_item row each, showing a 1-based number, the
 * route name and its introduction. Rows are recycled through a ViewHolder stored as each view's
 * tag.
 */
package com.dorrotec.suzhou.indoorlocation;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorrotec.suzhou.R;

import java.util.ArrayList;

public class RouteAdapter extends BaseAdapter {
    private LayoutInflater layoutInflater;
    private ArrayList<RouteObject> routeArrayList;
    private Activity activity;

    public RouteAdapter(@NonNull Activity activity, @NonNull ArrayList<RouteObject> routeArrayList) {
        layoutInflater = LayoutInflater.from(activity);
        this.activity = activity;
        // The list is held as passed, so later changes to it show on the next count and getView
        // call.
        this.routeArrayList = routeArrayList;
    }

    @Override
    public int getCount() {
        return routeArrayList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null when the list is empty; otherwise position must be in range.
        return routeArrayList.size() > 0 ? routeArrayList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The id is simply the row position.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Inflates and looks up views only when no recycled view is given. The holder is stored as
        // the tag, so later calls skip findViewById.
        if(convertView == null){
            viewHolder = new ViewHolder();
            convertView = layoutInflater.inflate(R.layout.route_item,null);
            viewHolder.routeTextView = (TextView) convertView.findViewById(R.id.route_image);
            viewHolder.routeTitle = (TextView) convertView.findViewById(R.id.route_title);
            viewHolder.routeIntroduction = (TextView) convertView.findViewById(R.id.route_introduction);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The number shown is position plus one, so position 0 shows "1".
        viewHolder.routeTextView.setText(""+(position+1));
        viewHolder.routeTitle.setText(routeArrayList.get(position).Name);
        viewHolder.routeIntroduction.setText(routeArrayList.get(position).Introduction);
        return convertView;
    }

    class ViewHolder{
        TextView routeTextView;
        TextView routeTitle;
        TextView routeIntroduction;
    }

    class RouteObject {
        String Guid;
        String Name;
        String Introduction;
        String  PointArry;
    }
}
