/*
 * Describes one service item of a product: content, description, a total count and a price, each
 * read under its own field name since no @JSONField renames them. total and price are stored
 * independently; nothing here multiplies them or checks either for null.
 */
package com.zenlevio.entity.productdetails;

import java.io.Serializable;

/**
 * 服务项目
 *
 */
public class ProductMenu implements Serializable {
    private static final long serialVersionUID = -9052003476724069288L;

    private String content;
    private String description;
    private Integer total;
    private Double price;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Integer getTotal() {
        return total;
    }

    public void setTotal(Integer total) {
        this.total = total;
    }

    public Double getPrice() {
        return price;
    }

    public void setPrice(Double price) {
        this.price = price;
    }
}
