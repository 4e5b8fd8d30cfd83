/*
 * A Serializable record of one temporary exhibition, filled by Gson from service JSON and passed
 * between screens as an intent extra.
 */
package com.dorrotec.suzhou.tempshow;

import java.io.Serializable;

public class TempShowInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	public String Guid;

	public String TempName;

	public String TempPlace;

	public String[] oImgurl;

	public String LinkUrl;

	public String Abstract;

	public String strStartDate;

	public String strEndDate;
	
	public String AppCoverImg;
}
