// Stand-in for thoughtbot expandablerecyclerview's adapter
// (com.thoughtbot.expandablerecyclerview.MultiTypeExpandableRecyclerViewAdapter), which no Maven
// registry serves. A small working replacement on androidx RecyclerView: each group is a row
// followed, while it is expanded, by one row per child; a click on a group row expands or
// collapses it. Group rows have view type 2, child rows getChildViewType (1 unless overridden).
package com.thoughtbot.expandablerecyclerview;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.thoughtbot.expandablerecyclerview.listeners.GroupExpandCollapseListener;
import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;
import com.thoughtbot.expandablerecyclerview.viewholders.ChildViewHolder;
import com.thoughtbot.expandablerecyclerview.viewholders.GroupViewHolder;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Maps flat adapter positions onto groups and children by walking the groups in order, counting
 * each group row plus its children while that group is in the expanded set. The locate walk drives
 * both the view type and the binding of every row, and a click on a group row flips that set and
 * notifies the inserted or removed range.
 */
public abstract class MultiTypeExpandableRecyclerViewAdapter<GVH extends GroupViewHolder, CVH extends ChildViewHolder>
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int GROUP = 2;
    private static final int CHILD = 1;

    private final List<? extends ExpandableGroup> groups;
    /**
     * Expansion is keyed by group object in a HashSet, not by group index as the thoughtbot
     * adapter keeps it. So one group object listed twice expands and collapses at both places at
     * once.
     */
    private final Set<ExpandableGroup> expanded = new HashSet<>();
    private GroupExpandCollapseListener listener;

    public MultiTypeExpandableRecyclerViewAdapter(List<? extends ExpandableGroup> groups) {
        this.groups = groups;
    }

    public abstract GVH onCreateGroupViewHolder(ViewGroup parent, int viewType);

    public abstract CVH onCreateChildViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindChildViewHolder(CVH holder, int flatPosition, ExpandableGroup group, int childIndex);

    public abstract void onBindGroupViewHolder(GVH holder, int flatPosition, ExpandableGroup group);

    public void setOnGroupExpandCollapseListener(GroupExpandCollapseListener listener) {
        this.listener = listener;
    }

    public boolean isGroup(int viewType) {
        return viewType == GROUP;
    }

    public boolean isChild(int viewType) {
        return viewType == CHILD;
    }

    public int getChildViewType(int flatPosition, ExpandableGroup group, int childIndex) {
        return CHILD;
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (ExpandableGroup group : groups) {
            count += 1 + (expanded.contains(group) ? group.getItems().size() : 0);
        }
        return count;
    }

    /** The group index and child index (-1 for the group row) at a flat position. */
    private int[] locate(int flatPosition) {
        int pos = flatPosition;
        for (int g = 0; g < groups.size(); g++) {
            if (pos == 0) {
                return new int[]{g, -1};
            }
            pos--;
            int children = expanded.contains(groups.get(g)) ? groups.get(g).getItems().size() : 0;
            if (pos < children) {
                return new int[]{g, pos};
            }
            pos -= children;
        }
        throw new IndexOutOfBoundsException("flat position " + flatPosition);
    }

    @Override
    public int getItemViewType(int flatPosition) {
        int[] at = locate(flatPosition);
        return at[1] < 0 ? GROUP : getChildViewType(flatPosition, groups.get(at[0]), at[1]);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (isGroup(viewType)) {
            final GVH holder = onCreateGroupViewHolder(parent, viewType);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = holder.getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        toggleGroup(holder, position);
                    }
                }
            });
            return holder;
        }
        if (isChild(viewType)) {
            return onCreateChildViewHolder(parent, viewType);
        }
        throw new IllegalArgumentException("viewType " + viewType + " is neither a group nor a child");
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int flatPosition) {
        int[] at = locate(flatPosition);
        ExpandableGroup group = groups.get(at[0]);
        if (at[1] < 0) {
            onBindGroupViewHolder((GVH) holder, flatPosition, group);
        } else {
            onBindChildViewHolder((CVH) holder, flatPosition, group, at[1]);
        }
    }

    private void toggleGroup(GVH holder, int flatPosition) {
        ExpandableGroup group = groups.get(locate(flatPosition)[0]);
        int children = group.getItems().size();
        if (expanded.remove(group)) {
            notifyItemRangeRemoved(flatPosition + 1, children);
            holder.collapse();
            if (listener != null) {
                listener.onGroupCollapsed(group);
            }
        } else {
            expanded.add(group);
            notifyItemRangeInserted(flatPosition + 1, children);
            holder.expand();
            if (listener != null) {
                listener.onGroupExpanded(group);
            }
        }
    }
}
