/*
 * Holds one family member record: identifiers, name, numeric sex with its display name, ID card
 * number and phone.
 */
package com.dorrotec.suzhou.usercenter.bean;

public class GetFamilyInfoResult {
    public String Guid;
    public int Id;
    public String Name;
    public int Sex;//	性别
    public String SexName;//	性别名称
    public String IDCard;//	身份证号码
    public String Phone;//	办卡人电话
}
