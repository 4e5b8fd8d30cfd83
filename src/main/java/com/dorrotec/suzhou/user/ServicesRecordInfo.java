package com.dorrotec.suzhou.user;

import java.io.Serializable;

/**
 * One volunteer service record as the web service sends it; field names are the JSON keys.
 * Serializable, because it is passed to SignInOrOutActivity in an extra.
 */
public class ServicesRecordInfo implements Serializable {
	/**
	 * Fixed so both ends of the extra agree on the class version.
	 */
	private static final long serialVersionUID = 1L;
	public String Guid;
	public String VolName;
	public String GroupName;
	//服务时间 "yyyy-MM-dd HH:mm"
	public String ScheduleDateFormat;
	public String ServiceJobName;
	//签到、签退时间，"" 表示尚未签到或签退
	public String SignInFormat;
	public String SignOutFormat;
	//"Now" 今日服务, "Next" 后续服务
	public String DataType;
	//true 可以撤销
	public boolean btnState1;
}
