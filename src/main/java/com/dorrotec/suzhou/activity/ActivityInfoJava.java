/*
 * Plain data holder for a page of activity records plus its page counters, all in public fields
 * with no logic. Each nested record keeps one activity's schedule, venue, age range, booking
 * window and counts, cost, contact and link. Times, ages and most type fields are kept as strings
 * and only a few counts and statuses as numbers, so any parsing or comparison is left to whoever
 * reads them.
 */
package com.dorrotec.suzhou.activity;

import java.util.List;

public class ActivityInfoJava {

    public int total;
    public int current;
    public int size;
    public boolean searchCount;
    public int pages;

    /**
     * Records of this page, in the order they are filled in.
     */
    public List<RecordsBean> records;


    public static class RecordsBean {

        public String activityId;
        public String activityName;
        public String appThumb;
        public String thumb;
        public String startTime;
        public String endTime;
        public int activityStatus;
        public String activityType;
        public String activityVenueName;
        public String mainType;
        public String description;
        public String remark;
        public String speaker;
        public String maxAge;
        public String minAge;
        public int reserveStatus;
        public String reserveType;
        public String reserveStartTime;
        public String reserveEndTime;
        public int reserveTicketLimit;
        public int reserveNum;
        public String reserveCancelDeadline;
        public int capacityNum;
        public int visitCount;
        public double cost;
        public int refundRate;
        public String linkUrl;
        public String openGroup;
        public int starCount;
        public String phoneNumber;

    }
}
