/*
 * Serializable holder for one booking result, passed in a Bundle under "result" and displayed by
 * BookActivityTicketsResultFragment.
 */
package com.dorrotec.suzhou.activity;

import java.io.Serializable;

public class ActivityOrderResultInfo implements Serializable {

	/**
	 * 精彩活动（预约结果）
	 */
	private static final long serialVersionUID = 1L;
	public String AppointmentName;
	public String CteateTime;
	public String IDCardNum;
	public String UserName;
	public String reservationGuid;
	public String Number;
	public String StartTime; //活动开始时间
	public String PlaceName; // 活动地点
	public String  Cost; // 费用
	public String SeatNum;// 票号或者座位号
}
