/*
 * Carries one recommendation record as a Serializable object: titles, link, numeric push type,
 * push time, schedule date and service type name.
 */
package com.dorrotec.suzhou.usercenter.bean;

import java.io.Serializable;

/**
 * 推荐记录
 */
public class PushHistory implements Serializable{

    private static final long serialVersionUID = 1L;

    public String FTitle;     //推荐内容英文简介
    public String Guid;
    public String LinkUrl;   //推荐链接
    public int PushType;     //推荐类型（0：服务事件 1：展览项目）
    public String PushTime;   //推荐时间
    public String ZTitle;      //推荐内容简介
    public String ScheduleDate; //推荐日期
    public String ServiceTypeName;  //服务段类别名称

}
