/*
 * Supplies a list view with exhibit rows, each showing a title, a network image and a mark for
 * exhibits already found. Rows are reused through a holder stored in the view's tag. The found
 * state for each row is read from the default preferences key "Treasure" plus the position, so
 * "Treasure3" controls the fourth row. The list passed in is kept by reference, and addItem
 * appends to it.
 */
package com.dorrotec.suzhou.searchTreasure;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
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

public class TreasureAdapter extends BaseAdapter {
    private ArrayList<TreasureRandom> relicsInfoList;
    private LayoutInflater layoutInflater;
    private RequestQueue requestQueue;
    SharedPreferences preferences;
    public TreasureAdapter(ArrayList<TreasureRandom> relicsInfoList,
                             Context context, RequestQueue requestQueue) {
        this.relicsInfoList = relicsInfoList;
        this.layoutInflater = LayoutInflater.from(context);
        this.requestQueue = requestQueue;
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    @Override
    public int getCount() {
        // A null list is treated as empty, so no rows are drawn.
        if (relicsInfoList != null) {
            return relicsInfoList.size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        // Returns null for a null list; otherwise an out-of-range position throws from the list.
        if (relicsInfoList == null)
            return null;
        return relicsInfoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow list order.
        return position;
    }
    public void addItem(ArrayList<TreasureRandom> info) {
        // Needs a non-null list, and the view refreshes only after the caller notifies the adapter
        // of the change.
        this.relicsInfoList.addAll(info);
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflated without a parent, so the root layout params from the XML are not applied.
            convertView = layoutInflater.inflate(R.layout.search_treasure_list_adapter, null);

            holder.image = (NetworkImageView) convertView.findViewById(
                    R.id.treasureImageView);
            holder.name = (TextView) convertView.findViewById(
                    R.id.treasureName);
            // The found-mark view starts gone, as the layout defines it.
            holder.imageview =(ImageView)convertView.findViewById(R.id.success_find);
            String name = "Treasure" + position;
            if(preferences.getBoolean(name,false))
            {
                holder.imageview.setVisibility(View.VISIBLE);
            }
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        String name = "Treasure" + position;
        // Repeated for recycled rows, whose flag belongs to a different position. A row whose
        // flag is false hides the mark again, as the layout starts it.
        if(preferences.getBoolean(name,false))
        {
            holder.imageview.setVisibility(View.VISIBLE);
        }
        else
        {
            holder.imageview.setVisibility(View.GONE);
        }
        // The title and image URL are read from the item at this position on every bind, so a
        // recycled row shows the new item's data.
        holder.name.setText(relicsInfoList.get(position).Title);
        Tools_WebConnection.showImageByNetworkImageView(requestQueue,
                holder.image, relicsInfoList.get(position).ImgUrl);

        return convertView;
    }

    class ViewHolder {
        NetworkImageView image;
        TextView name;
        ImageView imageview;
    }
}
