/*
 * Adapts a list of Collection items to RecyclerView cells that show a title, a Glide-loaded
 * thumbnail and a 3D badge. The adapter itself is the click listener on every cell.
 * onBindViewHolder stores the bound position in the cell's tag, and onClick reads it back to hand
 * the matching Collection to the registered OnRecyclerViewItemClickListener.
 */
package com.dorrotec.suzhou.collection;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrotec.suzhou.R;
import com.dorrotec.suzhou.common.StaticFieldsAndMethods;

import java.util.ArrayList;

public class CollectionRecyclerViewAdapter extends RecyclerView.Adapter implements View.OnClickListener {
    /**
     * Must not be null, because getItemCount and addItem call it directly.
     */
    private ArrayList<Collection> relicsInfoList;
    private CollectionListActivity activity;
    private LayoutInflater layoutInflater;
    private OnRecyclerViewItemClickListener mOnItemClickListener = null;

    public CollectionRecyclerViewAdapter(ArrayList<Collection> relicsInfoList,
                                         CollectionListActivity activity) {
        this.relicsInfoList = relicsInfoList;
        this.activity = activity;
        layoutInflater = LayoutInflater.from(activity);
    }

    //define interface
    interface OnRecyclerViewItemClickListener {
        /**
         * Receives the tapped cell and the Collection at its bound position.
         */
        void onItemClick(View view, Collection data);
    }

    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView name;
        ImageView has3D;

        public ViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.griditems_image);
            name = (TextView) itemView.findViewById(R.id.griditems_name);
            has3D = (ImageView) itemView.findViewById(R.id.griditems_has3d);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = layoutInflater.inflate(R.layout.exhibit_griditems, parent, false);
        // Registered once per created cell. The position it reports comes from the tag set at bind
        // time, so a recycled cell reports its current item.
        view.setOnClickListener(this);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        holder.itemView.setTag(position);
        ((ViewHolder)holder).name.setText(relicsInfoList.get(position).Title);
        // The badge shows only when App3D is non-null and non-empty. Otherwise it is set to GONE,
        // so a recycled cell does not keep a stale badge.
        if (relicsInfoList.get(position).App3D != null && !relicsInfoList.get(position).App3D.equals("")) {
            ((ViewHolder)holder).has3D.setVisibility(View.VISIBLE);
        } else {
            ((ViewHolder)holder).has3D.setVisibility(View.GONE);
        }
        StaticFieldsAndMethods.showImageByGlide(activity, ((ViewHolder)holder).image, relicsInfoList.get(position).ThumImg);
    }

    @Override
    public int getItemCount() {
        return relicsInfoList.size();
    }

    public void addItem(ArrayList<Collection> infoList) {
        // Appends to the list passed to the constructor, so the caller sees the change too, then
        // redraws all cells.
        relicsInfoList.addAll(infoList);
        notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        // Taps are ignored until setOnItemClickListener has been called.
        if (mOnItemClickListener != null) {
            mOnItemClickListener.onItemClick(v, relicsInfoList.get((Integer) v.getTag()));
        }
    }
}
