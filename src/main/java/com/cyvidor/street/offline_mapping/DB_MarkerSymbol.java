/*
 * Holds one marker symbol: an id, a name, a text type, a file type and the decoded image as a
 * Bitmap. The fields are set and read only through plain accessors.
 */
package com.cyvidor.street.offline_mapping;

import android.graphics.Bitmap;

/**
 * 地图标注图片文件表对象
 * @ClassName: DB_MarkerSymbol
 * @Description: 地图标注图片文件表对象
 */
public class DB_MarkerSymbol {
	private String SymbolID;      //图片id
	private String Name;          //图片名称
	/**
	 * This type is a String, while DB_MarkerInfo keeps its SymbolType as an int.
	 */
	private String SymbolType;    //图片类型
	private String FileType;      //文件类型
	/**
	 * The Bitmap is held by reference, so while this object is reachable the image memory stays
	 * reachable too.
	 */
	private Bitmap FileData;      //图片
	
	public String getSymbolID() {
		return SymbolID;
	}
	public void setSymbolID(String symbolID) {
		SymbolID = symbolID;
	}
	public String getName() {
		return Name;
	}
	public void setName(String name) {
		Name = name;
	}
	public String getSymbolType() {
		return SymbolType;
	}
	public void setSymbolType(String symbolType) {
		SymbolType = symbolType;
	}
	public String getFileType() {
		return FileType;
	}
	public void setFileType(String fileType) {
		FileType = fileType;
	}
	public Bitmap getFileData() {
		return FileData;
	}
	public void setFileData(Bitmap fileData) {
		FileData = fileData;
	}
	

}
