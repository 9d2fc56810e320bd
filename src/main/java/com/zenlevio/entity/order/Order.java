/*
 * Describes one order as fastjson reads it: the JSON key id fills sid, the snake_case keys fill
 * imgUrl, productName and orderDate, and the rest match their field names. Prices and counts are
 * boxed, so a key missing from the JSON leaves null, and callers must check before unboxing into
 * arithmetic. Nothing derives one value from another; amount is stored as received, not computed
 * from qty and a unit price.
 */
package com.zenlevio.entity.order;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

/**
 * 订单实体类
 *
 */
public class Order implements Serializable {
    /**
     * A fixed version id lets a serialized Order still load after fields are added.
     */
    private static final long serialVersionUID = 1267092168311099181L;

    @JSONField(name = "id")
    private String sid;
    @JSONField(name = "img_url")
    private String imgUrl;
    @JSONField(name = "product_name")
    private String productName;
    private String area;
    private String description;
    /**
     * Keys as in ProductInfo: the screens show this as the price and strike through unitprice.
     */
    @JSONField(name = "unitprice")
    private Double marketUnitPrice;
    @JSONField(name = "market_unitprice")
    private Double unitPrice;
    private Integer sales;
    private Integer qty;
    private Double amount;
    /**
     * Two separate date strings, date and orderDate, both kept as unparsed text; neither is filled
     * from the other.
     */
    private String date;
    @JSONField(name = "order_date")
    private String orderDate;

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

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

    public Double getMarketUnitPrice() {
        return marketUnitPrice;
    }

    public void setMarketUnitPrice(Double marketUnitPrice) {
        this.marketUnitPrice = marketUnitPrice;
    }

    public Double getUnitPrice() {
        return unitPrice;
    }

    public void setUnitPrice(Double unitPrice) {
        this.unitPrice = unitPrice;
    }

    public Integer getSales() {
        return sales;
    }

    public void setSales(Integer sales) {
        this.sales = sales;
    }

    public Integer getQty() {
        return qty;
    }

    public void setQty(Integer qty) {
        this.qty = qty;
    }

    public Double getAmount() {
        return amount;
    }

    public void setAmount(Double amount) {
        this.amount = amount;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getOrderDate() {
        return orderDate;
    }

    public void setOrderDate(String orderDate) {
        this.orderDate = orderDate;
    }
}
