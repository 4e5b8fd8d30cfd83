/*
 * Holds a year and a month as strings, and turns a month name into a two-digit number.
 */
package com.dorrotec.suzhou.activity.utils;

public class DateMonthBean {
	
	private String year;
	private String month;
	
	public String getMonth() {
		return month;
	}

	public void setMonth(String month) {
		this.month = month;
	}

	public String getYear() {
		return year;
	}

	public void setYear(String year) {
		this.year = year;
	}

	
	/**
	 * Each line replaces the result only on an exact match, so at most one name applies. For
	 * example, the name for November gives "11", while null or any unlisted text gives an empty
	 * string.
	 */
	public static String getMonthMark(String month) {
		String result = "";
		result = "一月".equals(month)?"01":"";
		result = "二月".equals(month)?"02":result;
		result = "三月".equals(month)?"03":result;
		result = "四月".equals(month)?"04":result;
		result = "五月".equals(month)?"05":result;
		result = "六月".equals(month)?"06":result;
		result = "七月".equals(month)?"07":result;
		result = "八月".equals(month)?"08":result;
		result = "九月".equals(month)?"09":result;
		result = "十月".equals(month)?"10":result;
		result = "十一月".equals(month)?"11":result;
		result = "十二月".equals(month)?"12":result;
		return result;
	}

}
