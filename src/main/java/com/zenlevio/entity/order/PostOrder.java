/*
 * Groups the parts of an order submission: the order, its appendant orders and its terms, with
 * JSONField naming the arrays "appendant" and "term" in JSON. It is a plain serializable bean with
 * no behavior.
 */
package com.zenlevio.entity.order;

import com.alibaba.fastjson.annotation.JSONField;
import com.zenlevio.entity.productdetails.Appendant;

import java.io.Serializable;
import java.util.List;

/**
 * 提交订单类
 *
 */
public class PostOrder implements Serializable {
    public static final String ACTION = "PostOrder";
    private static final long serialVersionUID = 8594119788545445781L;

    private Order order;
    /**
     * Written to and read from JSON under the key "appendant", not the field name.
     */
    @JSONField(name = "appendant")
    private List<Appendant> appendantList;
    /**
     * Written to and read from JSON under the key "term".
     */
    @JSONField(name = "term")
    private List<OrderTerm> termList;

    public Order getOrder() {
        return order;
    }

    public void setOrder(Order order) {
        this.order = order;
    }

    public List<Appendant> getAppendantList() {
        return appendantList;
    }

    public void setAppendantList(List<Appendant> appendantList) {
        this.appendantList = appendantList;
    }

    public List<OrderTerm> getTermList() {
        return termList;
    }

    public void setTermList(List<OrderTerm> termList) {
        this.termList = termList;
    }
}
