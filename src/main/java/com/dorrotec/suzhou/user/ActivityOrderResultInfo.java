/*
 * Serializable record of one activity reservation: public fields, all strings except the int
 * ReserveStatus, with a fixed serialVersionUID instead of a computed one.
 */
package com.dorrotec.suzhou.user;

import java.io.Serializable;

public class ActivityOrderResultInfo implements Serializable{
	private static final long serialVersionUID = 1L;
	public String Name;
	public String DocumentNumber;
	public String UserName;
	public String Number;
	public String ActivityGuid;
	public String NO;
	public String SeatNumber;
	public String ID;
	public String Guid;
	public String Cost;
	public String PlaceName;
	public String StartTime;
	public String EndTime;
	public int ReserveStatus;
	public String CreateTime;
}
