/*
 * Holds one captured image's metadata: its name, a camera number, a segment id and index, a
 * capture time, three positional doubles, two further doubles and three orientation angles. It can
 * be filled all at once through the full constructor or field by field through setters after the
 * no-argument constructor.
 */
package com.cyvidor.street.offline_mapping;

import java.util.Date;

/**
 * 采集的图片文件属性表对象
 * @ClassName: DB_ImageInfo
 * @Description: 采集的图片文件属性表对象
 */
public class DB_ImageInfo {
	private String ImageName;   //图片名称
	private int CameraNo;       //采集摄像头序列号
	private String SegmentID;   //分段id
	private int SegmentIndex;   //分段序号
	/**
	 * GatherTime holds the caller's Date reference, so later changes made to that Date object show
	 * through getGatherTime.
	 */
	private Date GatherTime;    //采集时间
	private double X;           //X坐标
	private double Y;           //Y坐标
	private double Z;           //Z坐标
	private double B;           //纬度
	private double L;           //经度
	private float Yaw;          //偏转角
	private float Pitch;        //俯仰角
	private float Roll;         //横滚角
	
	public String getImageName() {
		return ImageName;
	}
	public void setImageName(String imageName) {
		ImageName = imageName;
	}
	public int getCameraNo() {
		return CameraNo;
	}
	public void setCameraNo(int cameraNo) {
		CameraNo = cameraNo;
	}
	public String getSegmentID() {
		return SegmentID;
	}
	public void setSegmentID(String segmentID) {
		SegmentID = segmentID;
	}
	public int getSegmentIndex() {
		return SegmentIndex;
	}
	public void setSegmentIndex(int segmentIndex) {
		SegmentIndex = segmentIndex;
	}
	
	public Date getGatherTime() {
		return GatherTime;
	}
	public void setGatherTime(Date gatherTime) {
		GatherTime = gatherTime;
	}
	public double getX() {
		return X;
	}
	public void setX(double x) {
		X = x;
	}
	public double getY() {
		return Y;
	}
	public void setY(double y) {
		Y = y;
	}
	public double getZ() {
		return Z;
	}
	public void setZ(double z) {
		Z = z;
	}
	public double getB() {
		return B;
	}
	public void setB(double b) {
		B = b;
	}
	public double getL() {
		return L;
	}
	public void setL(double l) {
		L = l;
	}
	public float getYaw() {
		return Yaw;
	}
	public void setYaw(float yaw) {
		Yaw = yaw;
	}
	public float getPitch() {
		return Pitch;
	}
	public void setPitch(float pitch) {
		Pitch = pitch;
	}
	public float getRoll() {
		return Roll;
	}
	public void setRoll(float roll) {
		Roll = roll;
	}
	
	/**
	 * All five doubles (x, y, z, b, l) and all three floats share a type, so passing them in the
	 * wrong order still compiles. Swapping b and l, for example, quietly stores each value in the
	 * other field.
	 */
	public DB_ImageInfo(String imageName, int cameraNo, String segmentID,
			int segmentIndex, Date gatherTime, double x, double y, double z,
			double b, double l, float yaw, float pitch, float roll) {
		super();
		ImageName = imageName;
		CameraNo = cameraNo;
		SegmentID = segmentID;
		SegmentIndex = segmentIndex;
		GatherTime = gatherTime;
		X = x;
		Y = y;
		Z = z;
		B = b;
		L = l;
		Yaw = yaw;
		Pitch = pitch;
		Roll = roll;
	}
	
	/**
	 * Leaves ImageName, SegmentID and GatherTime null and every numeric field at 0 until the
	 * matching setters are called.
	 */
	public DB_ImageInfo() {
		super();
	}
	
}
