/*
 * Holds one dictionary entry as a pair of name and value strings.
 */
package com.dorrotec.suzhou.usercenter.bean;

public class GetDictionaryResult {
    public String DicName;
    public String DicValue;
}
