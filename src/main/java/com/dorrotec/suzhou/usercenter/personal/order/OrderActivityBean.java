/*
 * Holds one activity reservation as read from the server and shown in the activity reservation
 * list. Implementing Serializable is what lets MyOrderActivity pass a bean to OrderDetailActivity
 * through putExtra("bean", ...). The bean holds only data: each accessor reads or writes a single
 * field, with no checks or derived values.
 */
package com.dorrotec.suzhou.usercenter.personal.order;

import java.io.Serializable;

/**
 * 活动预约实体类
 */

public class OrderActivityBean implements Serializable {

    /**
     * The integer ID and the string Guid are separate identifiers, each with its own accessors.
     */
    private int ID;
    private String Guid;
    private String Name;
    private String DocumentNumber;
    private String SeatNumber;
    private String NO;
    private String Number;
    private String StartTime;
    private String EndTime;
    private String UserName;
    private String CreateTime;
    private String PlaceName;
    private String ActivityGuid;
    /**
     * The cost is kept as text, not as a number.
     */
    private String Cost;
    /**
     * ReserveStatus is the numeric status, and ReserveStatusName is the text that
     * OrderActivityListAdapter displays.
     */
    private int ReserveStatus;
    private String ReserveStatusName;
    private String QRCodeUrl;
    /** 订单GUID（同一次预约的各人共用）与支付状态（1已付款，3/4待付款） */
    private String OrderGuid;
    private int PayState;

    /**
     * OrderGuid and PayState have getters but no setters in this class.
     */
    public String getOrderGuid() {
        return OrderGuid;
    }

    public int getPayState() {
        return PayState;
    }

    /**
     * This is the row image URL that OrderActivityListAdapter reads; the field itself is declared
     * after these accessors.
     */
    public String getSImgurl() {
        return sImgurl;
    }

    public void setSImgurl(String sImgurl) {
        this.sImgurl = sImgurl;
    }

    private String sImgurl;

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public String getGuid() {
        return Guid;
    }

    public void setGuid(String Guid) {
        this.Guid = Guid;
    }

    public String getName() {
        return Name;
    }

    public void setName(String Name) {
        this.Name = Name;
    }

    public String getDocumentNumber() {
        return DocumentNumber;
    }

    public void setDocumentNumber(String DocumentNumber) {
        this.DocumentNumber = DocumentNumber;
    }

    public String getSeatNumber() {
        return SeatNumber;
    }

    public void setSeatNumber(String SeatNumber) {
        this.SeatNumber = SeatNumber;
    }

    public String getNO() {
        return NO;
    }

    public void setNO(String NO) {
        this.NO = NO;
    }

    public String getNumber() {
        return Number;
    }

    public void setNumber(String Number) {
        this.Number = Number;
    }

    public String getStartTime() {
        return StartTime;
    }

    public void setStartTime(String StartTime) {
        this.StartTime = StartTime;
    }

    public String getEndTime() {
        return EndTime;
    }

    public void setEndTime(String EndTime) {
        this.EndTime = EndTime;
    }

    public String getUserName() {
        return UserName;
    }

    public void setUserName(String UserName) {
        this.UserName = UserName;
    }

    public String getCreateTime() {
        return CreateTime;
    }

    public void setCreateTime(String CreateTime) {
        this.CreateTime = CreateTime;
    }

    public String getPlaceName() {
        return PlaceName;
    }

    public void setPlaceName(String PlaceName) {
        this.PlaceName = PlaceName;
    }

    public String getActivityGuid() {
        return ActivityGuid;
    }

    public void setActivityGuid(String ActivityGuid) {
        this.ActivityGuid = ActivityGuid;
    }

    public String getCost() {
        return Cost;
    }

    public void setCost(String Cost) {
        this.Cost = Cost;
    }

    public int getReserveStatus() {
        return ReserveStatus;
    }

    public void setReserveStatus(int ReserveStatus) {
        this.ReserveStatus = ReserveStatus;
    }

    public String getReserveStatusName() {
        return ReserveStatusName;
    }

    public void setReserveStatusName(String ReserveStatusName) {
        this.ReserveStatusName = ReserveStatusName;
    }

    public String getQRCodeUrl() {
        return QRCodeUrl;
    }

    public void setQRCodeUrl(String QRCodeUrl) {
        this.QRCodeUrl = QRCodeUrl;
    }
}
