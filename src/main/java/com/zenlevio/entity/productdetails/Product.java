/*
 * Holds the detail of one product as parsed by fastjson: id into sid, img_url, both prices, score,
 * sales, area, and the JSON array promise into a list of ProductPromise entries. Numeric values
 * are boxed and stay null when a key is absent, and promiseList is null rather than empty when
 * promise is missing, so screens must check both before use.
 */
package com.zenlevio.entity.productdetails;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.List;

/**
 * 产品明细
 *
 */
public class Product implements Serializable {
    private static final long serialVersionUID = 3871266184258494115L;

    @JSONField(name = "id")
    private String sid;
    private String name;
    @JSONField(name = "img_url")
    private String imgUrl;
    /**
     * unitprice comes from the key unitprice and marketUnitprice from market_unitprice; the two
     * are stored independently, with no rule here that either is the larger.
     */
    private Double unitprice;
    @JSONField(name = "market_unitprice")
    private Double marketUnitprice;
    /**
     * Stored as received; no range is enforced.
     */
    private Double score;
    private Integer sales;
    private String area;
    @JSONField(name = "promise")
    private List<ProductPromise> promiseList;

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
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

    public Double getUnitprice() {
        return unitprice;
    }

    public void setUnitprice(Double unitprice) {
        this.unitprice = unitprice;
    }

    public Double getMarketUnitprice() {
        return marketUnitprice;
    }

    public void setMarketUnitprice(Double marketUnitprice) {
        this.marketUnitprice = marketUnitprice;
    }

    public Double getScore() {
        return score;
    }

    public void setScore(Double score) {
        this.score = score;
    }

    public Integer getSales() {
        return sales;
    }

    public void setSales(Integer sales) {
        this.sales = sales;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public List<ProductPromise> getPromiseList() {
        return promiseList;
    }

    public void setPromiseList(List<ProductPromise> promiseList) {
        this.promiseList = promiseList;
    }
}
