package com.dorrotec.suzhou.usercenter.bean;

/**
 * VIP profile looked up by guid. Birthday is yyyy-MM-dd text, and IsVip is 0 or 1.
 */
public class GetVipInfoByGuidResult {
    public String VipGuid;
    public String OrderGuid;
    public String Name;//	姓名
    public int Sex;//	性别
    public String Birthday;//	生日 yyyy-MM-dd
    public String IDCard;//	身份证号码
    public String Address;//	详细地址
    public String Occupation;//	职业
    public String Phone;//	电话
    public String Email;//	邮箱
    public String ZIPCode;//	邮政编码
    public String ExpiryDate;//	有效期
    public String GetWay;//	办卡渠道 字典表red_code
    public String GetWayName;//	办卡渠道 字典表red_code
    public String VipStatus;//	VipStatus 1:正常,2:过期
    public String VipStatusName;//	VipStatus 1:正常,2:过期,字典表red_code
    public String VipLevel;//	VipGrade：数字 red_vip：1,2,3
    public String LevelName;//	级别名称：汉字
    public int IsVip;//	是否是VIP 0:不是，1：VIP
}
