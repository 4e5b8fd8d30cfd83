/*
 * Serializable record of one museum visit reservation. It is passed under the Intent extra "bean"
 * to the visit detail screen and shown row by row by the list adapter. It has only plain getters
 * and setters, with no checks or defaults.
 */
package com.dorrotec.suzhou.usercenter.personal.order;

import java.io.Serializable;

public class OrderVisitBean implements Serializable{

	/**
	 * Identifies the reservation itself. The detail screen sends it when cancelling.
	 */
	private String Guid;
	// 预约日期
	private String ReserveDate;
	// 创建时间
	private String CteateTime;
	// 名称
	private String Name;
	// 证件号
	private String DocumentNumber;
	// 编号
	private String Number;
	// 预约状态0：预约成功 1:预约取消2：已入馆参观3：预约作废
	private int ReserveStatus;
	// 预约状态名称
	private String ReserveStatusName;
	// 二维码地址
	private String QRCodeUrl;

	public String getGuid() {
		return Guid;
	}

	public void setGuid(String guid) {
		Guid = guid;
	}

	public String getReserveDate() {
		return ReserveDate;
	}

	public void setReserveDate(String reserveDate) {
		ReserveDate = reserveDate;
	}

	/**
	 * The accessor names keep the field's spelling, CteateTime. Callers use getCteateTime for the
	 * creation time.
	 */
	public String getCteateTime() {
		return CteateTime;
	}

	public void setCteateTime(String cteateTime) {
		CteateTime = cteateTime;
	}

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}

	public String getDocumentNumber() {
		return DocumentNumber;
	}

	public void setDocumentNumber(String documentNumber) {
		DocumentNumber = documentNumber;
	}

	public String getNumber() {
		return Number;
	}

	public void setNumber(String number) {
		Number = number;
	}

	/**
	 * The detail screen maps codes 0 to 3 to its title and shows the cancel view only for 0. The
	 * list shows ReserveStatusName instead.
	 */
	public int getReserveStatus() {
		return ReserveStatus;
	}

	public void setReserveStatus(int reserveStatus) {
		ReserveStatus = reserveStatus;
	}

	public String getReserveStatusName() {
		return ReserveStatusName;
	}

	public void setReserveStatusName(String reserveStatusName) {
		ReserveStatusName = reserveStatusName;
	}

	public String getQRCodeUrl() {
		return QRCodeUrl;
	}

	public void setQRCodeUrl(String qRCodeUrl) {
		QRCodeUrl = qRCodeUrl;
	}

}
