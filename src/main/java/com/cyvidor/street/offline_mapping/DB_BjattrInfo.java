/*
 * Holds the attribute values of one item as private fields, each read and written through its own
 * getter and setter pair. The setters check nothing and the getters compute nothing, so the object
 * keeps exactly what was last stored. Reference fields (strings, dates, the bitmap) start as null
 * and int fields start as 0 until a setter runs. Fields can be filled in any order, and no method
 * depends on another having been called first.
 */
package com.cyvidor.street.offline_mapping;

import android.graphics.Bitmap;

import java.util.Date;

/**
 * bjAttr表对象
 * @ClassName: DB_BjattrInfo
 * @Description: 数据库路灯属性表对象
 */
public class DB_BjattrInfo {
	//Mark对象在地图上的id
	private String MarkerID;
	//是否拍照
	private int HAVEPHOTO;
	//照片编码
	private String PCODE;
	//照片
	private String PARTPHOTO;
	//照片名称
	private String PSNAME;
	//照片编码
	private String PSID;
	//路灯名称
	private String PBNAME;
	//路灯编码
	private String PBID;
	//所属部门名称
	private String DEPNAME;
	//所属部门id
	private String DEPID;
	//所属网格id
	private String GRIDID;
	//设备状态
	private String STATE;     
	private String WHATSHAPE;
	private String LOCATION;   
	/**
	 * BGRQ, CREATEDATE, CENSUS and UPDATETIME are mutable java.util.Date references. Each setter
	 * stores the caller's object and each getter hands back that same object, so changing the Date
	 * through either side changes the value held here.
	 */
	private  Date BGRQ;  
	private String ROADNAME;   
	private Date CREATEDATE;
	private String REMARK;  
	private String MATERIAL;
	//数据来源
	private String DATASOURCE;
	private String PARTPOS;	
	private String ACTIONTYPE;
	private String SQNAME;
	private String STARNAME;
	//type
	private String ICONTYPE;

	//icon
	private Bitmap ICON;

	private String PARTSIZE;
    
	/**
	 * ISVALID is a String, while the flag-like MARKFLAG and HAVEPHOTO are ints, so a validity
	 * check has to compare text with equals rather than compare numbers.
	 */
	private String ISVALID;
	
	private String ENDNAME;
	private Date CENSUS;
	
	/**
	 * An int defaults to 0, so a freshly built object reads as flag 0 until setMARKFLAG is called,
	 * and the setter accepts any int value.
	 */
	private int MARKFLAG;    //是否标注
	
	private String MAINTAIN;  //维护班组
	
	private String REVIEWSTAT;
	
	/**
	 * PARTNUM also defaults to 0, so an unset count cannot be told apart from a real count of
	 * zero.
	 */
	private  int PARTNUM;

	private Date UPDATETIME;
	
	
	/**
	 * A MarkerID field of the same name and type also appears in DB_MarkerInfo and DB_WbattrInfo.
	 * Nothing in these classes makes the values agree; whoever fills the objects must keep them in
	 * step.
	 */
	public String getMarkerID() {
		return MarkerID;
	}
	public void setMarkerID(String markerID) {
		MarkerID = markerID;
	}
	public String getPCODE() {
		return PCODE;
	}
	public void setPCODE(String pCODE) {
		PCODE = pCODE;
	}
	public String getPSNAME() {
		return PSNAME;
	}
	public void setPSNAME(String pSNAME) {
		PSNAME = pSNAME;
	}
	public String getPSID() {
		return PSID;
	}
	public void setPSID(String pSID) {
		PSID = pSID;
	}
	public String getPBNAME() {
		return PBNAME;
	}
	public void setPBNAME(String pBNAME) {
		PBNAME = pBNAME;
	}
	public String getPBID() {
		return PBID;
	}
	public void setPBID(String pBID) {
		PBID = pBID;
	}
	public String getDEPNAME() {
		return DEPNAME;
	}
	public void setDEPNAME(String dEPNAME) {
		DEPNAME = dEPNAME;
	}
	public String getDEPID() {
		return DEPID;
	}
	public void setDEPID(String dEPID) {
		DEPID = dEPID;
	}
	public String getGRIDID() {
		return GRIDID;
	}
	public void setGRIDID(String gRIDID) {
		GRIDID = gRIDID;
	}
	public String getSTATE() {
		return STATE;
	}
	public void setSTATE(String sTATE) {
		STATE = sTATE;
	}
	public String getISVALID() {
		return ISVALID;
	}
	public void setISVALID(String iSVALID) {
		ISVALID = iSVALID;
	}
	public String getREVIEWSTAT() {
		return REVIEWSTAT;
	}
	public void setREVIEWSTAT(String rEVIEWSTAT) {
		REVIEWSTAT = rEVIEWSTAT;
	}
	public String getDATASOURCE() {
		return DATASOURCE;
	}
	public void setDATASOURCE(String dATASOURCE) {
		DATASOURCE = dATASOURCE;
	}
	public Date getCREATEDATE() {
		return CREATEDATE;
	}
	public void setCREATEDATE(Date cREATEDATE) {
		CREATEDATE = cREATEDATE;
	}
	public String getREMARK() {
		return REMARK;
	}
	public void setREMARK(String rEMARK) {
		REMARK = rEMARK;
	}
	public String getPARTPOS() {
		return PARTPOS;
	}
	public void setPARTPOS(String pARTPOS) {
		PARTPOS = pARTPOS;
	}
	public String getACTIONTYPE() {
		return ACTIONTYPE;
	}
	public void setACTIONTYPE(String aCTIONTYPE) {
		ACTIONTYPE = aCTIONTYPE;
	}
	public Date getBGRQ() {
		return BGRQ;
	}
	public void setBGRQ(Date bGRQ) {
		BGRQ = bGRQ;
	}
	public String getICONTYPE() {
		return ICONTYPE;
	}
	public void setICONTYPE(String iCONTYPE) {
		ICONTYPE = iCONTYPE;
	}
	/**
	 * Returns the same Bitmap object that was stored, so while this object is reachable the
	 * bitmap's pixel memory stays reachable too.
	 */
	public Bitmap getICON() {
		return ICON;
	}
	/**
	 * Replaces the stored reference. The previously held Bitmap is left as it was; this method
	 * neither recycles nor copies it.
	 */
	public void setICON(Bitmap iCON) {
		ICON = iCON;
	}
	public String getMATERIAL() {
		return MATERIAL;
	}
	public void setMATERIAL(String mATERIAL) {
		MATERIAL = mATERIAL;
	}
	public String getROADNAME() {
		return ROADNAME;
	}
	public void setROADNAME(String rOADNAME) {
		ROADNAME = rOADNAME;
	}
	public String getSTARNAME() {
		return STARNAME;
	}
	public void setSTARNAME(String sTARNAME) {
		STARNAME = sTARNAME;
	}
	public String getENDNAME() {
		return ENDNAME;
	}
	public void setENDNAME(String eNDNAME) {
		ENDNAME = eNDNAME;
	}
	public String getLOCATION() {
		return LOCATION;
	}
	public void setLOCATION(String lOCATION) {
		LOCATION = lOCATION;
	}
	public String getWHATSHAPE() {
		return WHATSHAPE;
	}
	public void setWHATSHAPE(String wHATSHAPE) {
		WHATSHAPE = wHATSHAPE;
	}
	public int getPARTNUM() {
		return PARTNUM;
	}
	/**
	 * Negative or zero counts are stored unchanged, because there is no range check.
	 */
	public void setPARTNUM(int pARTNUM) {
		PARTNUM = pARTNUM;
	}
	public String getPARTSIZE() {
		return PARTSIZE;
	}
	public void setPARTSIZE(String pARTSIZE) {
		PARTSIZE = pARTSIZE;
	}
	public String getMAINTAIN() {
		return MAINTAIN;
	}
	public void setMAINTAIN(String mAINTAIN) {
		MAINTAIN = mAINTAIN;
	}
	public int getMARKFLAG() {
		return MARKFLAG;
	}
	public void setMARKFLAG(int mARKFLAG) {
		MARKFLAG = mARKFLAG;
	}
	public Date getCENSUS() {
		return CENSUS;
	}
	public void setCENSUS(Date cENSUS) {
		CENSUS = cENSUS;
	}
	public String getPARTPHOTO() {
		return PARTPHOTO;
	}
	public void setPARTPHOTO(String pARTPHOTO) {
		PARTPHOTO = pARTPHOTO;
	}
	/**
	 * HAVEPHOTO is kept separately from PARTPHOTO, PCODE and PSID. Setting one does not update the
	 * others, so a 0 or 1 here is not guaranteed to match whether those photo fields hold values.
	 */
	public int getHAVEPHOTO() {
		return HAVEPHOTO;
	}
	public void setHAVEPHOTO(int hAVEPHOTO) {
		HAVEPHOTO = hAVEPHOTO;
	}
	/**
	 * Like the other Date getters, this returns the stored reference, or null if setUPDATETIME was
	 * never called.
	 */
	public Date getUPDATETIME() {
		return UPDATETIME;
	}
	public void setUPDATETIME(Date uPDATETIME) {
		UPDATETIME = uPDATETIME;
	}
	public String getSQNAME() {
		return SQNAME;
	}
	public void setSQNAME(String sQNAME) {
		SQNAME = sQNAME;
	}

}
