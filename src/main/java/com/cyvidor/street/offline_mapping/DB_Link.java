/*
 * Holds one link record that ties a source image name to a destination image name and a
 * destination name within a project and route, along with an int direction. Values are stored and
 * returned exactly as given.
 */
package com.cyvidor.street.offline_mapping;

/**
 * 用户自定义立面图片连接对象
 * @ClassName: DB_Link
 * @Description: 用户自定义立面图片连接对象
 */
public class DB_Link {
	private String LinkID;          //立面图片连接id
	private String ProjectID;       //所属任务id
	private String RouteID;         //线路id
	private String SrcImageName;    //源画面中摄像头名称
	private String DstImageName;    //目标画面中摄像头名称
	private String DstName;         //目标画面名称
	/**
	 * Direction defaults to 0 and is not range-checked, so any int set here is kept unchanged.
	 */
	private int Direction;         //方向

	
	public String getLinkID() {
		return LinkID;
	}
	public void setLinkID(String linkID) {
		LinkID = linkID;
	}
	public String getProjectID() {
		return ProjectID;
	}
	public void setProjectID(String projectID) {
		ProjectID = projectID;
	}
	public String getRouteID() {
		return RouteID;
	}
	public void setRouteID(String routeID) {
		RouteID = routeID;
	}
	public String getSrcImageName() {
		return SrcImageName;
	}
	public void setSrcImageName(String srcImageName) {
		SrcImageName = srcImageName;
	}
	public String getDstImageName() {
		return DstImageName;
	}
	public void setDstImageName(String dstImageName) {
		DstImageName = dstImageName;
	}
	public String getDstName() {
		return DstName;
	}
	public void setDstName(String dstName) {
		DstName = dstName;
	}
	public int getDirection() {
		return Direction;
	}
	public void setDirection(int direction) {
		Direction = direction;
	}

}
