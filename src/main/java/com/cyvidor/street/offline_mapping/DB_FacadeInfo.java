/*
 * Holds one facade record: an id, an owning project id, a type code, a block of point data, a 2D
 * center and a 3D normal. Every field is written and read only through its plain setter and getter
 * pair.
 */
package com.cyvidor.street.offline_mapping;

/**
 * 数据存储到本地
 * @ClassName: DB_FacadeInfo
 * @Description: 点与外接矩形表对象
 */
public class DB_FacadeInfo {
	private String FacadeID;    //立面id
	private String ProjectID;   //外接矩形所属任务id
	private int Type;           //类型
	/**
	 * The point data is stored as the same byte array the caller passes in, and it is returned
	 * uncopied. Editing that array after setPoints changes what this object holds, and this class
	 * defines no byte layout for it.
	 */
	private byte[] Points;      //外接矩形点数据
	private float CenterX;      //外接矩形中心点
	private float CenterY;      //外接矩形中心点
	/**
	 * The normal's three components are stored exactly as given. The class neither normalizes them
	 * nor checks them, so a zero vector is accepted.
	 */
	private float NormalX;      //法向量
	private float NormalY;      //法向量
	private float NormalZ;      //法向量
	
	public String getFacadeID() {
		return FacadeID;
	}
	public void setFacadeID(String facadeID) {
		FacadeID = facadeID;
	}
	public String getProjectID() {
		return ProjectID;
	}
	public void setProjectID(String projectID) {
		ProjectID = projectID;
	}
	public int getType() {
		return Type;
	}
	public void setType(int type) {
		Type = type;
	}
	public byte[] getPoints() {
		return Points;
	}
	public void setPoints(byte[] points) {
		Points = points;
	}
	public float getCenterX() {
		return CenterX;
	}
	public void setCenterX(float centerX) {
		CenterX = centerX;
	}
	public float getCenterY() {
		return CenterY;
	}
	public void setCenterY(float centerY) {
		CenterY = centerY;
	}
	public float getNormalX() {
		return NormalX;
	}
	public void setNormalX(float normalX) {
		NormalX = normalX;
	}
	public float getNormalY() {
		return NormalY;
	}
	public void setNormalY(float normalY) {
		NormalY = normalY;
	}
	public float getNormalZ() {
		return NormalZ;
	}
	public void setNormalZ(float normalZ) {
		NormalZ = normalZ;
	}
	

}
