/*
 * Holds one product as it comes from JSON, with JSONField mapping server keys onto fields.
 * parseArray reads a paged response into a Page of products. The class carries a table annotation
 * but no database methods.
 */
package com.zenlevio.entity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.fastjson.annotation.JSONField;
import com.lidroid.xutils.db.annotation.Table;

/**
 * 产品实体类
 *
 */
@Table(name = "ProductInfo")
public class ProductInfo extends BaseEntity {
    public static final int ROWS = 20;
    private static final long serialVersionUID = -6551630618228584111L;
    /**
     * Same string as the JSON key that fills sid.
     */
    public static final String ID = "id";

    /**
     * The server id goes into sid, not into any field named id.
     */
    @JSONField(name = "id")
    private String sid;
    private Integer cityId;
    private String name;
    @JSONField(name = "img_url")
    private String imgUrl;
    @JSONField(name = "merchant_short_name")
    private String merchantShortName;
    private String description;
    /**
     * The JSON key unitprice fills marketUnitprice and market_unitprice fills unitprice, so each
     * getter returns the value of the other key's name.
     */
    @JSONField(name = "unitprice")
    private Double marketUnitprice;
    @JSONField(name = "market_unitprice")
    private Double unitprice;
    private String area;
    private Integer sales;

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public Integer getCityId() {
        return cityId;
    }

    public void setCityId(Integer cityId) {
        this.cityId = cityId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getMerchantShortName() {
        return merchantShortName;
    }

    public void setMerchantShortName(String merchantShortName) {
        this.merchantShortName = merchantShortName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Double getMarketUnitprice() {
        return marketUnitprice;
    }

    public void setMarketUnitprice(Double marketUnitprice) {
        this.marketUnitprice = marketUnitprice;
    }

    public Double getUnitprice() {
        return unitprice;
    }

    public void setUnitprice(Double unitprice) {
        this.unitprice = unitprice;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public Integer getSales() {
        return sales;
    }

    public void setSales(Integer sales) {
        this.sales = sales;
    }

    /**
     * Despite its name, this parses a JSON object into a Page; the anonymous TypeReference keeps
     * the generic argument so fastjson builds ProductInfo elements rather than generic maps.
     */
    public static Page<ProductInfo> parseArray(String content) {
        return JSON.parseObject(content, new TypeReference<Page<ProductInfo>>() {
        });
    }
}
