package com.dorrotec.suzhou.activity;

import java.io.Serializable;

/**
 * One activity as the web service sends it (getRecommendActivity, getActivity, getActivityByGuid,
 * getFavoriteActivity); field names are the JSON keys.
 */
public class ActivityInfo implements Serializable {
    /**
     * Identifies the activity. Serializable lets the whole object travel as the "info" Intent
     * extra to ActivityDetailActivity.
     */
    public String Guid;
    public String Name;
    public String StartTime;
    public String EndTime;
    /** Booking window, "yyyy-MM-dd HH:mm". */
    public String MAppointStartTime;
    /**
     * End of the booking window, in the same format as MAppointStartTime.
     */
    public String MAppointEndTime;
    public String PlaceName;
    public String Price;
    /** Dictionary code of the user type the activity is reserved for; "" when open to all. */
    public String UserType;
    public String UserTypeName;
    /** "" when the activity belongs to no series. */
    public String Series;
    public String AppCoverImg;
    public String sImgurl;
    /** Introduction text. */
    public String Abstract;
    /** Web page of the activity, for sharing. */
    public String LinkUrl;
    /** 0 = booking open. */
    public int ActStatus;
    public String ActStatusName;
    /** 1 = no booking needed. */
    public int IsAppoint;
    public int RemainingNumber;
}
