// Stand-in for thoughtbot expandablerecyclerview's child row holder
// (com.thoughtbot.expandablerecyclerview.viewholders.ChildViewHolder), which no Maven registry
// serves; an androidx RecyclerView holder.
package com.thoughtbot.expandablerecyclerview.viewholders;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class ChildViewHolder extends RecyclerView.ViewHolder {

    public ChildViewHolder(View itemView) {
        super(itemView);
    }
}
