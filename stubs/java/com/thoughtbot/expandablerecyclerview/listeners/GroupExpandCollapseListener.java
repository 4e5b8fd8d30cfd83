// Stand-in for thoughtbot expandablerecyclerview's listener
// (com.thoughtbot.expandablerecyclerview.listeners.GroupExpandCollapseListener), which no Maven
// registry serves.
package com.thoughtbot.expandablerecyclerview.listeners;

import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;

public interface GroupExpandCollapseListener {

    void onGroupExpanded(ExpandableGroup group);

    void onGroupCollapsed(ExpandableGroup group);
}
