/*
 * One group service record from the server's JSON; DataType "Now" or "Next" chooses its section in
 * TeamServicesRecordActivity.
 */
package com.dorrotec.suzhou.usercenter.volunteer;

import java.io.Serializable;

public class TeamServicesRecordInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public String Guid;
	public String VolName;
	public String ServiceJobName;
	public String ScheduleDateFormat;
	public String SignInFormat;
	public String SignOutFormat;
	public String Volunteer;
	public String DataType;
}
