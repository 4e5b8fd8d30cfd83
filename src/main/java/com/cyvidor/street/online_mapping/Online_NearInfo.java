/*
 * Mutable holder pairing a neighbouring image's ID string with a double yaw, filled through the
 * two-argument constructor or the setters.
 */
package com.cyvidor.street.online_mapping;

public class Online_NearInfo {
	private String nearImageID;
	private double yaw;
	public String getNearImageID() {
		return nearImageID;
	}
	public void setNearImageID(String nearImageID) {
		this.nearImageID = nearImageID;
	}
	public double getYaw() {
		return yaw;
	}
	public void setYaw(double yaw) {
		this.yaw = yaw;
	}
	public Online_NearInfo(String nearImageID,double yaw){
		this.nearImageID=nearImageID;
		this.yaw=yaw;
	}
	/**
	 * Leaves the ID null and yaw at 0.0 until the setters are called.
	 */
	public Online_NearInfo(){}
}
