/*
 * A plain data holder for one souvenir. Gson fills it by reflection using the field names, which
 * therefore must match the JSON keys. ExhibitDetailActivity shows the name and the price string,
 * prefers oImgurl over sImgurl, and uses Guid for logging and the link for opening.
 */
package com.dorrotec.suzhou.exhibit;

public class Souvenir {

	private String ProductName;
	private String Price;
	private String TaobaoLink;
	private String sImgurl;
	private String oImgurl;
	private String Guid;
	
	public String getProductName() {
		return ProductName;
	}
	public void setProductName(String productName) {
		ProductName = productName;
	}
	public String getPrice() {
		return Price;
	}
	public void setPrice(String price) {
		Price = price;
	}
	public String getTaobaoLink() {
		return TaobaoLink;
	}
	public void setTaobaoLink(String taobaoLink) {
		TaobaoLink = taobaoLink;
	}
	public String getsImgurl() {
		return sImgurl;
	}
	public void setsImgurl(String sImgurl) {
		this.sImgurl = sImgurl;
	}
	public String getoImgurl() {
		return oImgurl;
	}
	public void setoImgurl(String oImgurl) {
		this.oImgurl = oImgurl;
	}
	public String getGuid() {
		return Guid;
	}
	public void setGuid(String guid) {
		Guid = guid;
	}
	
}
