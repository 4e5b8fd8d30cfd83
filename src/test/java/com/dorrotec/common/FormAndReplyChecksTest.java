package com.dorrotec.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dorrotec.suzhou.common.StaticFieldsAndMethods;

import org.junit.Test;

/** The older screens' reply unwrapping and the forms' ID card and e-mail checks. */
public class FormAndReplyChecksTest {

	@Test
	public void legacyReplyIsUnwrappedFromItsXmlString() {
		String reply = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\r\n"
				+ "<string xmlns=\"http://tempuri.org/\">[{\"Name\":\"书&amp;画 &lt;宋&gt;\"}]</string>";
		assertEquals("[{\"Name\":\"书&画 <宋>\"}]", Tools_WebConnection.stringToJson(reply));
		assertEquals("无数据", Tools_WebConnection.stringToJson("<string xmlns=\"http://tempuri.org/\">无数据</string>"));
	}

	@Test
	public void idCardNeedsItsCheckCharacter() {
		assertTrue(IDCardUtil.isIDCard("11010519491231002X"));
		assertFalse(IDCardUtil.isIDCard("110105194912310021"));
	}

	@Test
	public void emailNeedsNameAndDomain() {
		assertTrue(StaticFieldsAndMethods.isEmail("visitor.one@museum.example.cn"));
		assertFalse(StaticFieldsAndMethods.isEmail("visitor.one@museum"));
	}
}
