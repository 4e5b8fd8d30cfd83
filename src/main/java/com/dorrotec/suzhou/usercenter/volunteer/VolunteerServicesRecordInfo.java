package com.dorrotec.suzhou.usercenter.volunteer;

import java.io.Serializable;

/**
 * Fields are public and named as they stand so they line up with record keys by name;
 * serialVersionUID is fixed so serialized copies stay readable.
 */
public class VolunteerServicesRecordInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    public String GroupName;//分组
    public String ScheduleDateFormat;//文物巡视日期
    public String ServiceJobName;//文物巡视区域
    public String SignInFormat;//签到时间
    public String Volunteer;//帐号
    public String VolName;//志愿者
    public String Guid;
    public String SignOutFormat;//签退时间
    /**
     * Only this flag is a real boolean; the dates and times are kept as already formatted strings.
     */
    public boolean btnState1;//判断是否签到 true 签到了 false 未签到

}
