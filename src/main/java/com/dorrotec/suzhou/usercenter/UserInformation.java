package com.dorrotec.suzhou.usercenter;

import java.io.Serializable;

/**
 * 用户信息
 */
public class UserInformation implements Serializable{

    public String userID;   //个人信息
    public String userName;
    public String userGuid;
    public String realName;
    public String sex;
    public int age;
    public String type;
    public String tags;
    public String tel;
    public String qq;
    public String email;
    public String occupation;
    public String avatarUrl;
    public String VolunteerGuid; //志愿者Guid
    public String VipGuid;
    public String VipStatus;//	VipStatus 1:正常,2:过期
    public String VipStatusName;//	VipStatus 1:正常,2:过期,字典表red_code
    public String VipLevel;//	VipGrade：数字 red_vip：1,2,3
    public String LevelName;//	级别名称：汉字
    public String ExpiryDate;//	有效期

    public String IDCardNum;
    public String CardNumber;

    public String DocumentType;//	1身份证、2护照、3军官证  字典表red_pzlx
    public String DocumentTypeName;// 1身份证、2护照、3军官证  字典表red_pzlx


    public String ServiceJob;//用户职位  字典表red_fwzw
    public String VolGroup;
    public String VolGroupName;//志愿服务组别名称  字典表red_fwzb
    public String VolRole;
    /**
     * IsVip, IsVolunteer and IsNarrato are each 0 or 1.
     */
    public int IsVip;//	是否是VIP 0:不是，1：VIP
    public int IsVolunteer;//	是否是志愿者 0:不是，1：志愿者
    public int IsNarrato;//	是否是解说员 0:不是，1：解说员
    public int userType;
}
