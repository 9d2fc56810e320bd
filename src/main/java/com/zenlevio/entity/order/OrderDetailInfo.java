/*
 * Bundles one order's details from a single JSON response: the order itself, its consume codes,
 * the merchant and the appendant orders. Being Serializable, every referenced type must also be
 * serializable for Java serialization of this object to succeed.
 */
package com.zenlevio.entity.order;

import com.alibaba.fastjson.annotation.JSONField;
import com.zenlevio.entity.productdetails.Appendant;
import com.zenlevio.entity.productdetails.ProductMerchant;

import java.io.Serializable;
import java.util.List;

/**
 * 订单详情实体类
 *
 */
public class OrderDetailInfo implements Serializable {
    private static final long serialVersionUID = 4369899147304406066L;
    private Order order;//订单
    /**
     * The JSON key "consumecode" holds an array read into this list; it stays null when the key is
     * absent.
     */
    @JSONField(name = "consumecode")
    private List<OrderConsumeCode> consumeCodeList;//消费码集合
    private ProductMerchant merchant;//商家信息
    /**
     * The JSON key "appendant" holds an array read into this list.
     */
    @JSONField(name = "appendant")
    private List<Appendant> appendantList;//附加单集合

    public Order getOrder() {
        return order;
    }

    public void setOrder(Order order) {
        this.order = order;
    }

    public List<OrderConsumeCode> getConsumeCodeList() {
        return consumeCodeList;
    }

    public void setConsumeCodeList(List<OrderConsumeCode> consumeCodeList) {
        this.consumeCodeList = consumeCodeList;
    }

    public ProductMerchant getMerchant() {
        return merchant;
    }

    public void setMerchant(ProductMerchant merchant) {
        this.merchant = merchant;
    }

    public List<Appendant> getAppendantList() {
        return appendantList;
    }

    public void setAppendantList(List<Appendant> appendantList) {
        this.appendantList = appendantList;
    }
}
