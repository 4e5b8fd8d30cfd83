// Stand-in for thoughtbot expandablerecyclerview's group row holder
// (com.thoughtbot.expandablerecyclerview.viewholders.GroupViewHolder), which no Maven registry
// serves; an androidx RecyclerView holder told when its group is expanded or collapsed by a click.
package com.thoughtbot.expandablerecyclerview.viewholders;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class GroupViewHolder extends RecyclerView.ViewHolder {

    public GroupViewHolder(View itemView) {
        super(itemView);
    }

    public void expand() {
    }

    public void collapse() {
    }
}
