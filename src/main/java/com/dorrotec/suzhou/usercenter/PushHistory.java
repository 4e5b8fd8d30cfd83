/*
 * Serializable record of one push item, carried to PushContentActivity in an Intent extra.
 */
package com.dorrotec.suzhou.usercenter;

import java.io.Serializable;

/**
 * 推送历史记录
 * 
 */
public class PushHistory implements Serializable {
	private static final long serialVersionUID = 1l;
	String Guid;
	String PushTime;
	int PushType;
	String ZTitle;
	String FTitle;
	String LinkUrl;
	String ServiceTypeName;
	String ScheduleDate;
}
