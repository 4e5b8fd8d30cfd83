package com.dorrotec.suzhou.user;

import java.io.Serializable;

/**
 * Serializable, because it is passed between screens through Bundle.getSerializable("userInfo").
 */
public class UserInfo implements Serializable{

	/**
	 * Keep this fixed so that serialized instances still deserialize after fields are added.
	 */
	private static final long serialVersionUID = 1L;
	//用户类型
	public String type;	
	//用户登录用户名
	public String userName;
	//用户登录ID
	public String userID;
	//用户名，真实姓名
	public String realName;
	//用户类型（0-专家，1-普通用户,2--志愿者）
	public int userType;
	//注册时选压的标签
	public String tags;
	//志愿者角色
	public String VolRole;
	//志愿者Guid
	public String VolunteerGuid;
	//志愿者服务组
	public String VolGroup;
	//志愿者服务队名称
	public String VolGroupName;
	//志愿者服务职业
	public String ServiceJob;

	public String qq;

	public String tel;

	public String email;
	//年龄
	public String age;
	//职位
	public String occupation;
	//true 'man'; false 'female'
	public boolean sex;
	//身份证Number
	public String IDCardNum;
	
}
