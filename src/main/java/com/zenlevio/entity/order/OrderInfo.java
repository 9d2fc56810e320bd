/*
 * Represents one row of an order list, with id mapped to sid and product_id, img_url and
 * product_name mapped by fastjson, and status held as plain text with no set of allowed values
 * enforced here. parseArray turns a whole list response into a Page of these rows in one call.
 */
package com.zenlevio.entity.order;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.fastjson.annotation.JSONField;
import com.zenlevio.entity.Page;

import java.io.Serializable;

/**
 * 订单列表实体类
 *
 */
public class OrderInfo implements Serializable {
    private static final long serialVersionUID = 1678601670489051204L;

    @JSONField(name = "id")
    private String sid;
    @JSONField(name = "product_id")
    private String productId;
    @JSONField(name = "img_url")
    private String imgUrl;
    @JSONField(name = "product_name")
    private String productName;
    private Double amount;
    private Integer qty;
    private String status;

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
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

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * The content is one JSON object shaped as a Page.
     */
    public static Page<OrderInfo> parseArray(String content) {
        // The anonymous TypeReference subclass keeps the full type Page<OrderInfo> at runtime, so
        // fastjson resolves Page's type parameter to OrderInfo rather than leaving elements as
        // generic JSON objects; text that isn't valid JSON makes fastjson throw a JSONException.
        return JSON.parseObject(content, new TypeReference<Page<OrderInfo>>() {
        });
    }
}
