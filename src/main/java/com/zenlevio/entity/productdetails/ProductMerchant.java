/*
 * Holds a merchant's detail as parsed by fastjson: id into sid, img_url, score, sales, address,
 * area, phone, work_time, coordinates, and the JSON array certify into a list of ProductCertify
 * icons. Strings such as phone and workTime are kept as given, with no format check.
 */
package com.zenlevio.entity.productdetails;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.List;

/**
 * 产品商家
 *
 */
public class ProductMerchant implements Serializable {
    private static final long serialVersionUID = 796930557095568261L;

    @JSONField(name = "id")
    private String sid;
    private String name;
    @JSONField(name = "img_url")
    private String imgUrl;
    /**
     * score and sales are taken as received; nothing here sums them from the merchant's products.
     */
    private Double score;
    private Integer sales;
    private String address;
    private String area;
    private String phone;
    /**
     * Free text; opening hours are not parsed into times.
     */
    @JSONField(name = "work_time")
    private String workTime;
    /**
     * Boxed Doubles, so a merchant without coordinates leaves both null; code must check them
     * before unboxing, for example into a map position.
     */
    private Double latitude;
    private Double longitude;
    @JSONField(name = "certify")
    private List<ProductCertify> certifyList;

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

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getWorkTime() {
        return workTime;
    }

    public void setWorkTime(String workTime) {
        this.workTime = workTime;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public List<ProductCertify> getCertifyList() {
        return certifyList;
    }

    public void setCertifyList(List<ProductCertify> certifyList) {
        this.certifyList = certifyList;
    }
}
