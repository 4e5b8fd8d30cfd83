// Stand-in for thoughtbot expandablerecyclerview's group model
// (com.thoughtbot.expandablerecyclerview.models.ExpandableGroup), which no Maven registry serves:
// a titled list of child items.
package com.thoughtbot.expandablerecyclerview.models;

import java.util.List;

public class ExpandableGroup<T> {

    private String title;
    private List<T> items;

    public ExpandableGroup(String title, List<T> items) {
        this.title = title;
        this.items = items;
    }

    public String getTitle() {
        return title;
    }

    public List<T> getItems() {
        return items;
    }
}
