/*
 * Plain package-private holder pairing an image URL with a file name.
 */
package com.dorrotec.suzhou.view;

class Activities_Pic {
	String imgurl;
	String filename;
}
