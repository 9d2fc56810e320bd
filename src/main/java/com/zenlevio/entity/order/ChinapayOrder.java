/*
 * Holds the two strings of a Chinapay payment order, tn and transType, the latter read and written
 * by fastjson under the JSON key trans_type; nothing here checks either value.
 */
package com.zenlevio.entity.order;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

/**
 * 银联支付订单
 *
 */
public class ChinapayOrder implements Serializable {
    private static final long serialVersionUID = -7455935315777620799L;

    private String tn;
    @JSONField(name = "trans_type")
    private String transType;

    public String getTn() {
        return tn;
    }

    public void setTn(String tn) {
        this.tn = tn;
    }

    public String getTransType() {
        return transType;
    }

    public void setTransType(String transType) {
        this.transType = transType;
    }
}
