/*
 * Holds the error code table and the Chinese user messages that Exception_TrueMap pairs by name,
 * for example connectErr with connectErrStr. Codes run from 1 to 15, with no entry for 5. The
 * fields are static but not final, so each throw helper reads whatever value a field holds at the
 * moment it runs.
 */
package com.cyvidor.street.enums;

public class Enum_Exception {

	
	/**
	 * Each code below is read by the matching Exception_TrueMap throw helper and returned to the
	 * catcher through getSign().
	 */
	public static int connectErr      = 1;        //联网失败
	public static int notFindImage    = 2;        //没有影像
	public static int saveErr         = 3;        //保存文件异常
	public static int notFindStation  = 4;        //没有当前测点影像数据
	public static int unknowErr       = 6;        //未知异常
	public static int addMakerIterate = 7;        //添加重复的标注
	public static int stringAnlayErr  = 8;        //字符串解析的时候发生问题
	public static int nothisCameraID  = 9;        //没有这个摄像头
	public static int notFindConfigFile = 10;     //找不到配置文件
	public static int notFindDB         = 11;     //找不到数据库文件
	public static int imageTypeErr      = 12;     //影像类型错误.
	public static int connectTimeOut    = 13;     //连接超时.
	/**
	 * imgCacheFail and imgCacheInsertFail share 14, so getSign() alone cannot tell these two
	 * apart; the message text can.
	 */
	public static int imgCacheFail       = 14;    //配置缓存失败	
	public static int imgCacheInsertFail = 14;    //配置缓存插入数据失败
	public static int connectCancel      = 15;    //取消操作	
	
	
	/**
	 * The message strings line up one-to-one with the codes above, in the same order and with the
	 * same name plus "Str".
	 */
	public static String connectErrStr         = "服务请求错误";
	public static String notFindImageStr       = "测点没有影像";
	public static String saveErrStr            = "保存文件异常";
	public static String notFindStationStr     = "当前位置没有测点";
	public static String unknowErrStr          = "未知异常";
	public static String addMakerIterateStr    = "添加重复的的标注";
	public static String stringAnlayErrStr     = " 字符串解析错误";
	public static String nothisCameraIDStr     = "没有这个摄像头";
	public static String notFindConfigFileStr  = "找不到配置文件";
	public static String notFindDBStr          = "找不到影像数据库";
	public static String imageTypeErrStr       = "影像类型错误";
	public static String connectTimeOutStr     = "连接超时";
	public static String imgCacheFailStr       = "创建或打开缓存数据库失败";
	public static String imgCacheInsertFailStr = "缓存数据库插入数据失败";         //缓存数据库插入数据失败
	public static String connectCancelStr      = "取消操作";                       //取消操作	
}
