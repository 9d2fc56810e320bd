/*
 * Carries the fields of an Alipay payment order as plain strings, mapped to snake_case JSON keys
 * through fastjson @JSONField names, so partner, subject and body keep their own names while the
 * others are renamed (notifyUrl becomes notify_url). Every value, the fee included, is held as
 * text and never parsed or checked here, so whatever strings the caller sets are exactly what gets
 * serialized.
 */
package com.zenlevio.entity.order;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

/**
 * 支付宝支付订单
 *
 */
public class AlipayOrder implements Serializable {
    /**
     * A fixed serialVersionUID keeps Java-serialized instances readable after compatible class
     * changes; altering it makes earlier serialized orders fail to load.
     */
    private static final long serialVersionUID = -8577674537889808831L;

    private String partner;
    @JSONField(name = "input_charset")
    private String inputCharset;
    @JSONField(name = "notify_url")
    private String notifyUrl;
    @JSONField(name = "out_trade_no")
    private String outTradeNo;
    private String subject;
    @JSONField(name = "seller_email")
    private String sellerEmail;
    /**
     * Kept as a String, so an amount such as "0.01" is written exactly as set, with no
     * floating-point rounding on the way.
     */
    @JSONField(name = "total_fee")
    private String totalFee;
    private String body;
    @JSONField(name = "return_url")
    private String returnUrl;

    public String getPartner() {
        return partner;
    }

    public void setPartner(String partner) {
        this.partner = partner;
    }

    public String getInputCharset() {
        return inputCharset;
    }

    public void setInputCharset(String inputCharset) {
        this.inputCharset = inputCharset;
    }

    public String getNotifyUrl() {
        return notifyUrl;
    }

    public void setNotifyUrl(String notifyUrl) {
        this.notifyUrl = notifyUrl;
    }

    public String getOutTradeNo() {
        return outTradeNo;
    }

    public void setOutTradeNo(String outTradeNo) {
        this.outTradeNo = outTradeNo;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getSellerEmail() {
        return sellerEmail;
    }

    public void setSellerEmail(String sellerEmail) {
        this.sellerEmail = sellerEmail;
    }

    public String getTotalFee() {
        return totalFee;
    }

    public void setTotalFee(String totalFee) {
        this.totalFee = totalFee;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getReturnUrl() {
        return returnUrl;
    }

    public void setReturnUrl(String returnUrl) {
        this.returnUrl = returnUrl;
    }
}
