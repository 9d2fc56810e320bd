/*
 * Merchant details parsed from one JSON body, together with a list of its products and an Integer
 * total.
 */
package com.zenlevio.entity;

import com.alibaba.fastjson.annotation.JSONField;
import com.zenlevio.entity.productdetails.ProductMerchant;

import java.io.Serializable;
import java.util.List;

/**
 * 商家（医院）详情，含第一页产品
 *
 */
public class MerchantInfo implements Serializable {
    /**
     * Serializing this object also requires the nested ProductMerchant and ProductInfo objects to
     * be Serializable.
     */
    private static final long serialVersionUID = -8686622439257333104L;

    @JSONField(name = "merchant")
    private ProductMerchant productMerchant;
    @JSONField(name = "products")
    private List<ProductInfo> productList;
    /**
     * Boxed, so it is null when the JSON has no total. The product list is likewise null when
     * absent.
     */
    private Integer total;

    public ProductMerchant getProductMerchant() {
        return productMerchant;
    }

    public void setProductMerchant(ProductMerchant productMerchant) {
        this.productMerchant = productMerchant;
    }

    public List<ProductInfo> getProductList() {
        return productList;
    }

    public void setProductList(List<ProductInfo> productList) {
        this.productList = productList;
    }

    public Integer getTotal() {
        return total;
    }

    public void setTotal(Integer total) {
        this.total = total;
    }
}
