/*
 * Holds two integer constants for the app's online mode (11) and offline mode (22).
 */
package com.cyvidor.street.enums;

public class Enum_Data {

	public static final int ONLINE_MODE  = 11;        //在线模式
	public static final int OFFLINE_MODE = 22;        //离线模式
}
