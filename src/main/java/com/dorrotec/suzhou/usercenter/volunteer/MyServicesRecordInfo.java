/*
 * One row of the user's service records, filled from the server's JSON; btnState1, btnState2 and
 * btnState3 control the revoke, sign-in and sign-out buttons, and the object is Serializable so it
 * can travel as an Intent extra.
 */
package com.dorrotec.suzhou.usercenter.volunteer;

import java.io.Serializable;

public class MyServicesRecordInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public String Guid;
	public String VolName;
	public String ServiceJobName;
	public String ScheduleDateFormat;
	public String SignInFormat;
	public String SignOutFormat;
	public String btnName1;
	public String btnName2;
	public String btnName3;
	public String Volunteer;
	public boolean btnState1;
	public boolean btnState3;
	public boolean btnState2;
}
