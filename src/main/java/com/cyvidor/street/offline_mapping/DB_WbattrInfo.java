/*
 * Holds the attribute values of one record: an id that matches a marker, a set of administrative
 * and grid names and codes, unit, address, person and phone strings, boundary text, three float
 * measurements, two Dates and five status texts. Every field has its own setter and getter and no
 * logic beyond storing and returning the value. Nothing links this object to a marker
 * automatically; the caller copies the MarkerID in.
 */
package com.cyvidor.street.offline_mapping;

import java.util.Date;

/**
 * 违建属性表对象
 * @ClassName: DB_WbattrInfo
 * @Description: 违建属性表对象
 */
public class DB_WbattrInfo {
	/**
	 * Matching this record to a marker depends only on this string, and nothing here checks that
	 * it is non-null or that it equals an existing DB_MarkerInfo MarkerID.
	 */
	private String MarkerID;		//与采集点对应ID
	private String OBJECTID;		//对象id
	private String SSQ;				//所属区
	private String QBM;				//区办名
	private String SSJ;				//所属街道
	private String JBM;				//街道办名
	private String SQMC;			//社区名
	private String SQBM;			// 社区办名
	private String ZRWGMC;			//责任网格名
	private String ZRWG;			//责任网格ID
	private String WGBM;			//网格编码
	private String WGMC;			//网格名
	private String wbCompany;		//所属单位
	private String wbAddress;		//建筑地址
	private String wbPeoson;		//施工人
	private String wbzgr;//责任人
	/**
	 * The phone number is stored as a String, so leading zeros and separator characters are kept
	 * exactly as entered.
	 */
	private String wbPhone;			//联系电话
	private String wbleft;   		// 界址左
	private String wbright;			// 界址右
	/**
	 * The three measurements are floats that default to 0.0, so an unset height, width or area
	 * reads the same as a measured zero.
	 */
	private float wbHWidth;			//最高点高度
	private float wbZWidth;			//最长占道宽度
	private float wbArea;			//占地面积
	private String wbglCompany;		//管理单位
	private String wbgdPeoson;		//现状 管理单位工单人名称
	/**
	 * Both Date fields hold the caller's object by reference and stay null until set. Nothing here
	 * checks that one time comes before the other.
	 */
	private Date wbPeosonDatetime;		//布置工单时间
	private Date wbCompanyDatetime;		//公司解决时间
	private String JYLB;				// 经营类别
	private String CZQK;				// 查处情况
	private String CQQK;				// 拆迁情况
	private String QDQK;				// 取得情况
	private String WQYY;				// 完全原因
	public String getMarkerID() {
		return MarkerID;
	}
	public void setMarkerID(String markerID) {
		MarkerID = markerID;
	}
	public String getOBJECTID() {
		return OBJECTID;
	}
	public void setOBJECTID(String oBJECTID) {
		OBJECTID = oBJECTID;
	}
	public String getSSQ() {
		return SSQ;
	}
	public void setSSQ(String sSQ) {
		SSQ = sSQ;
	}
	public String getQBM() {
		return QBM;
	}
	public void setQBM(String qBM) {
		QBM = qBM;
	}
	public String getSSJ() {
		return SSJ;
	}
	public void setSSJ(String sSJ) {
		SSJ = sSJ;
	}
	public String getJBM() {
		return JBM;
	}
	public void setJBM(String jBM) {
		JBM = jBM;
	}
	public String getSQMC() {
		return SQMC;
	}
	public void setSQMC(String sQMC) {
		SQMC = sQMC;
	}
	public String getSQBM() {
		return SQBM;
	}
	public void setSQBM(String sQBM) {
		SQBM = sQBM;
	}
	public String getZRWGMC() {
		return ZRWGMC;
	}
	public void setZRWGMC(String zRWGMC) {
		ZRWGMC = zRWGMC;
	}
	public String getZRWG() {
		return ZRWG;
	}
	public void setZRWG(String zRWG) {
		ZRWG = zRWG;
	}
	public String getWGBM() {
		return WGBM;
	}
	public void setWGBM(String wGBM) {
		WGBM = wGBM;
	}
	public String getWGMC() {
		return WGMC;
	}
	public void setWGMC(String wGMC) {
		WGMC = wGMC;
	}
	public String getWbCompany() {
		return wbCompany;
	}
	/**
	 * The lowercase fields are assigned through this. because each setter's parameter has the same
	 * name as its field. Without it, the assignment would write the parameter back to itself and
	 * leave the field unchanged.
	 */
	public void setWbCompany(String wbCompany) {
		this.wbCompany = wbCompany;
	}
	public String getWbAddress() {
		return wbAddress;
	}
	public void setWbAddress(String wbAddress) {
		this.wbAddress = wbAddress;
	}
	public String getWbPeoson() {
		return wbPeoson;
	}
	public void setWbPeoson(String wbPeoson) {
		this.wbPeoson = wbPeoson;
	}
	public String getWbzgr() {
		return wbzgr;
	}
	public void setWbzgr(String wbzgr) {
		this.wbzgr = wbzgr;
	}
	public String getWbPhone() {
		return wbPhone;
	}
	public void setWbPhone(String wbPhone) {
		this.wbPhone = wbPhone;
	}
	public String getWbleft() {
		return wbleft;
	}
	public void setWbleft(String wbleft) {
		this.wbleft = wbleft;
	}
	public String getWbright() {
		return wbright;
	}
	public void setWbright(String wbright) {
		this.wbright = wbright;
	}
	public float getWbHWidth() {
		return wbHWidth;
	}
	/**
	 * Accepts any float, including negative, NaN or infinite values, and stores it unchanged.
	 */
	public void setWbHWidth(float wbHWidth) {
		this.wbHWidth = wbHWidth;
	}
	public float getWbZWidth() {
		return wbZWidth;
	}
	public void setWbZWidth(float wbZWidth) {
		this.wbZWidth = wbZWidth;
	}
	public float getWbArea() {
		return wbArea;
	}
	public void setWbArea(float wbArea) {
		this.wbArea = wbArea;
	}
	public String getWbglCompany() {
		return wbglCompany;
	}
	public void setWbglCompany(String wbglCompany) {
		this.wbglCompany = wbglCompany;
	}
	public String getWbgdPeoson() {
		return wbgdPeoson;
	}
	public void setWbgdPeoson(String wbgdPeoson) {
		this.wbgdPeoson = wbgdPeoson;
	}
	public Date getWbPeosonDatetime() {
		return wbPeosonDatetime;
	}
	public void setWbPeosonDatetime(Date wbPeosonDatetime) {
		this.wbPeosonDatetime = wbPeosonDatetime;
	}
	public Date getWbCompanyDatetime() {
		return wbCompanyDatetime;
	}
	public void setWbCompanyDatetime(Date wbCompanyDatetime) {
		this.wbCompanyDatetime = wbCompanyDatetime;
	}

	/**
	 * The five status fields starting here are free text. They have no fixed set of allowed
	 * values, so a null or empty string is stored as given.
	 */
	public String getJYLB() {
		return JYLB;
	}
	public void setJYLB(String jYLB) {
		JYLB = jYLB;
	}
	public String getCZQK() {
		return CZQK;
	}
	public void setCZQK(String cZQK) {
		CZQK = cZQK;
	}
	public String getCQQK() {
		return CQQK;
	}
	public void setCQQK(String cQQK) {
		CQQK = cQQK;
	}
	public String getQDQK() {
		return QDQK;
	}
	public void setQDQK(String qDQK) {
		QDQK = qDQK;
	}
	public String getWQYY() {
		return WQYY;
	}
	public void setWQYY(String wQYY) {
		WQYY = wQYY;
	}
}
