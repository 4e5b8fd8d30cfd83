package com.dorrotec.suzhou.wxapi;

/**
 * Answer of UnifiedOrderForActivity / UnifiedOrderForMember: the WeChat prepay order made by the
 * server; field names are the JSON keys.
 */
public class PrePayResult {
    public String return_code;
    public String prepay_id;
    public String mch_id;
}
