/*
 * Defines a checked exception that carries an integer code ("sign") beside its message. Each
 * static throw helper builds an instance from one code and message pair in Enum_Exception and
 * throws it at once. The catcher branches on getSign() and shows getMessage() to the user. For
 * example, throwConnectTimeOut() yields sign 13 with the message "连接超时".
 */
package com.cyvidor.street.exception;

import com.cyvidor.street.enums.Enum_Exception;

public class Exception_TrueMap extends Exception {

	private static final long serialVersionUID = 1269130042369312989L;
	/**
	 * Stays 0 when the no-argument constructor is used, and 0 is not one of the Enum_Exception
	 * codes.
	 */
	private int sign;
	public Exception_TrueMap() {
		super();
		
	}
	
	
	/**
	 * Takes the code and the user-facing text together; the text becomes getMessage().
	 */
	public Exception_TrueMap(int Sign, String Message) {
		super(Message);
		this.sign   = Sign;
	}
	
	/**
	 * Every helper is declared void yet always throws. A caller that must return a value still
	 * needs a return or throw after the call, because the compiler cannot see that control never
	 * comes back.
	 */
	public static void throwCacheDBErr() throws Exception_TrueMap{
		throw  new Exception_TrueMap(Enum_Exception.imgCacheFail,Enum_Exception.imgCacheFailStr);
	}
	
	public static void throwCacheDBAddDataErr() throws Exception_TrueMap{
		throw  new Exception_TrueMap(Enum_Exception.imgCacheInsertFail,Enum_Exception.imgCacheInsertFailStr);
	}
	
	/**
	 * Read this after catching to pick a handling path; compare it against the Enum_Exception code
	 * fields.
	 */
	public int getSign(){
		return sign;
	}

	public static void throwConnectErr() throws Exception_TrueMap{
		throw new Exception_TrueMap(Enum_Exception.connectErr,Enum_Exception.connectErrStr);
	}
	public static void throwNotFindImage() throws Exception_TrueMap{
		throw new Exception_TrueMap(Enum_Exception.notFindImage,Enum_Exception.notFindImageStr);
	}
	public static void throwSaveErr() throws Exception_TrueMap{
		throw new Exception_TrueMap(Enum_Exception.saveErr,Enum_Exception.saveErrStr);
	}
	public static void throwNotFindStation() throws Exception_TrueMap{
		throw new Exception_TrueMap(Enum_Exception.notFindStation,Enum_Exception.notFindStationStr);
	}
	public static void throwUnknowErr() throws Exception_TrueMap{
		throw new Exception_TrueMap(Enum_Exception.unknowErr,Enum_Exception.unknowErrStr);
	}
	public static void throwAddMakerIterate() throws Exception_TrueMap{
		throw new Exception_TrueMap(Enum_Exception.addMakerIterate,Enum_Exception.addMakerIterateStr);
	}
	public static void throwStringAnlayErr() throws Exception_TrueMap{
		throw new Exception_TrueMap(Enum_Exception.stringAnlayErr,Enum_Exception.stringAnlayErrStr);
	}
	public static void throwNothisCameraID() throws Exception_TrueMap{
		throw new Exception_TrueMap(Enum_Exception.nothisCameraID,Enum_Exception.nothisCameraIDStr);
	}
	public static void throwNotFindConfigFile() throws Exception_TrueMap{
		throw new Exception_TrueMap(Enum_Exception.notFindConfigFile,Enum_Exception.notFindConfigFileStr);
	}
	public static void throwNotFindDB() throws Exception_TrueMap{
		throw new Exception_TrueMap(Enum_Exception.notFindDB,Enum_Exception.notFindDBStr);
	}
	public static void throwImageTypeErr() throws Exception_TrueMap{
		throw new Exception_TrueMap(Enum_Exception.imageTypeErr,Enum_Exception.imageTypeErrStr);
	}
	public static void throwConnectTimeOut() throws Exception_TrueMap{
		throw new Exception_TrueMap(Enum_Exception.connectTimeOut,Enum_Exception.connectTimeOutStr);
	}
	
	/**
	 * Gives the cancel outcome its own code, 15, so a catcher can treat a user cancel apart from
	 * failures such as connectErr (1) or connectTimeOut (13).
	 */
	public static void throwConnectCancel() throws Exception_TrueMap{
		throw new Exception_TrueMap(Enum_Exception.connectCancel,Enum_Exception.connectCancelStr);
	}
	
	
}
