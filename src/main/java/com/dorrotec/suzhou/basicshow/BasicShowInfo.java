/*
 * Holds one exhibition hall's fields from the server; it is Serializable so it can travel as the
 * "info" intent extra.
 */
package com.dorrotec.suzhou.basicshow;

import java.io.Serializable;

public class BasicShowInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	
	public String Guid;
	public String PictureUrl;// 展厅图片url
	public String DispName;// 展厅名称
	public String Abstract;// 展厅描述
	public String DispPlaceNo; // 展厅编号
	public String DispPlace; //馆藏地点描述
	public String LinkUrl; // 分享用链接
	public String AppCoverImg; // 分享用图片
	
}
