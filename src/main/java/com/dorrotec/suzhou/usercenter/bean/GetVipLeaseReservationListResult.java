package com.dorrotec.suzhou.usercenter.bean;

import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;

import java.util.List;

/**
 * One reservation, also used as an expandable group. The activity adds a button row to list when
 * Status is 0 and then passes list to ParentData, so list must be non-null.
 */
public class GetVipLeaseReservationListResult extends ExpandableGroup<ListBean> {
    public String Guid;
    public String Name;//	姓名
    public String IdCard;//	身份证号码
    public String VisitDate;//	yyyy-MM-dd
    public String Phone;//	电话
    public int Status;//	是否取消(0 已预约 未到馆 1已取消 2已入馆 3已出馆)
    public String StatusDesc;//	取消(已预约 未到馆 已取消 已入馆 已出馆)
    public int LeaseNum;//	租用数量
    public List<ListBean> list;

    /**
     * The title and items given here feed the group itself; the list field is separate from them.
     */
    public GetVipLeaseReservationListResult(String title, List<ListBean> items) {
        super(title, items);
    }
}
