/*
 * Describes one child row of a reservation group. The row is either a person's record with times,
 * amounts, ID card, visit date and status text, or, when isButton is true, a button row whose
 * buttonTag carries a reservation guid. It implements Parcelable by writing every field in a fixed
 * order and reading them back through CREATOR in that same order.
 */
package com.dorrotec.suzhou.usercenter.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class ListBean implements Parcelable {
    public String Name;
    public String Phone;
    public String StartTime;
    public String EndTime;
    public String Payable;
    public String PayAmount;

    public String Type;
    public String IdCard;
    public String VisitDate;//借阅日期，格式yyyy-MM-dd
    public String StatusDesc;//(已预约，未到馆，已到馆)预约状态文字

    public String buttonTag;
    public boolean isButton = false;

    public ListBean() {
    }

    public int BorrowCount;

    /**
     * Builds a button row; all data fields stay null and BorrowCount stays 0.
     */
    public ListBean(boolean isButton, String buttonTag) {
        this.isButton = isButton;
        this.buttonTag = buttonTag;
    }

    /**
     * Must read in exactly the order writeToParcel writes, including PayAmount before Payable;
     * reordering either side shifts values into the wrong fields or misreads the int and byte
     * entries.
     */
    protected ListBean(Parcel in) {
        Name = in.readString();
        Phone = in.readString();
        StartTime = in.readString();
        EndTime = in.readString();
        PayAmount = in.readString();
        Payable = in.readString();
        BorrowCount = in.readInt();
        Type = in.readString();
        IdCard = in.readString();
        VisitDate = in.readString();
        StatusDesc = in.readString();
        isButton = in.readByte() != 0;
        buttonTag = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(Name);
        dest.writeString(Phone);
        dest.writeString(StartTime);
        dest.writeString(EndTime);
        dest.writeString(PayAmount);
        dest.writeString(Payable);
        dest.writeInt(BorrowCount);
        dest.writeString(Type);
        dest.writeString(IdCard);
        dest.writeString(VisitDate);
        dest.writeString(StatusDesc);
        // The boolean travels as one byte, 1 for true and 0 for false; the reader treats any
        // non-zero byte as true.
        dest.writeByte((byte) (isButton ? 1 : 0));
        dest.writeString(buttonTag);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ListBean> CREATOR = new Creator<ListBean>() {
        @Override
        public ListBean createFromParcel(Parcel in) {
            return new ListBean(in);
        }

        @Override
        public ListBean[] newArray(int size) {
            return new ListBean[size];
        }
    };
}
