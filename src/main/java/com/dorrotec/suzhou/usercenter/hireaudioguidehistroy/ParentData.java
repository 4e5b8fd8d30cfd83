/*
 * Expandable group for one reservation. It holds the visit date as title, its ListBean children,
 * the reservation guid used to find it after a cancel, and an expanded flag kept for redraws.
 */
package com.dorrotec.suzhou.usercenter.hireaudioguidehistroy;

import com.dorrotec.suzhou.usercenter.bean.ListBean;
import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;

import java.util.List;

public class ParentData extends ExpandableGroup<ListBean> {

    public String guid;

    public boolean isExpanded = false;


    public ParentData(String title, List<ListBean> items, String guid) {
        super(title, items);
        this.guid = guid;
    }
}
