/*
 * Holds the order summary shown on the comment page: image, product name, area, description,
 * amount, quantity and order date, with img_url, product_name and order_date mapped by fastjson.
 * Unlike Order it carries no id and no unit prices, so it can't look an order up or recompute the
 * amount; amount and qty are boxed and stay null when absent.
 */
package com.zenlevio.entity.order;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

/**
 * 订单基本信息（评论页）
 *
 */
public class OrderBaseInfo implements Serializable {
    private static final long serialVersionUID = -2614192028686444654L;

    @JSONField(name = "img_url")
    private String imgUrl;
    @JSONField(name = "product_name")
    private String productName;
    private String area;
    private String description;
    private Double amount;
    private Integer qty;
    /**
     * Kept as the unparsed text the JSON gives.
     */
    @JSONField(name = "order_date")
    private String orderDate;

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Double getAmount() {
        return amount;
    }

    public void setAmount(Double amount) {
        this.amount = amount;
    }

    public Integer getQty() {
        return qty;
    }

    public void setQty(Integer qty) {
        this.qty = qty;
    }

    public String getOrderDate() {
        return orderDate;
    }

    public void setOrderDate(String orderDate) {
        this.orderDate = orderDate;
    }
}
