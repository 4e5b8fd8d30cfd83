/*
 * Holds one reservation result in public fields; it is Serializable so it can be put into Intent
 * or Bundle extras.
 */
package com.dorrotec.suzhou.museum;

import java.io.Serializable;

public class OrderResultInfo implements Serializable{

	private static final long serialVersionUID = 1L;
	public String Guid;
	public String Name;
	public int ReserveStatus;
	public String CteateTime;
	public String ReserveDate;
	public String Number;
	public String DocumentNumber;
	
}
