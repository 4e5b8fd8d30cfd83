/*
 * Plain bean holding a picture's guid, oriname and imgurl strings, each read and written through
 * its own getter and setter.
 */
package com.dorrotec.suzhou.picture;

public class Info_Picture {
	
	private String guid;
	private String oriname;
	private String imgurl;
	public String getGuid() {
		return guid;
	}
	public void setGuid(String guid) {
		this.guid = guid;
	}
	public String getOriname() {
		return oriname;
	}
	public void setOriname(String oriname) {
		this.oriname = oriname;
	}
	public String getImgurl() {
		return imgurl;
	}
	public void setImgurl(String imgurl) {
		this.imgurl = imgurl;
	}
	
	
	

}
