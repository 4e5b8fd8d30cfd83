/*
 * Holds a refund response as public String fields with no behavior; amounts, fees and counts are
 * kept as text too.
 */
package com.dorrotec.suzhou.wxapi;

public class RefundResult {
    public String return_code;
    public String return_msg;
    public String sign;
    public String result_code;
    public String transaction_id;
    public String out_trade_no;
    public String out_refund_no;
    public String refund_id;
    public String refund_channel;
    public String coupon_refund_count;
    /**
     * Fee fields are strings, so callers must parse them before comparing or summing amounts.
     */
    public String cash_fee;
    public String cash_refund_fee;
    public String coupon_refund_fee;
    public String total_fee;
    public String refund_fee;
    public String appid;
    public String mch_id;
    public String nonce_str;
}
