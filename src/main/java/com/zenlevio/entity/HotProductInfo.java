/*
 * Hot products parsed from JSON and cached in the HotProductInfo table. saveList replaces every
 * row with the new list, and findAll reads them all back.
 */
package com.zenlevio.entity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.exception.DbException;
import com.zenlevio.common.utils.LogUtil;

import java.util.List;

/**
 * 热门产品实体类
 *
 */
@Table(name = "HotProductInfo")
public class HotProductInfo extends BaseEntity {
    private static final long serialVersionUID = 4891386765580059730L;

    /**
     * The server's "id" goes into sid, leaving id in BaseEntity as the local key. img_url maps to
     * imgUrl.
     */
    @JSONField(name = "id")
    private String sid;
    private String name;
    @JSONField(name = "img_url")
    private String imgUrl;
    private String description;
    /**
     * Keys as in ProductInfo: the screens show this as the price and strike through unitprice.
     */
    @JSONField(name = "unitprice")
    private Double marketUnitprice;
    /**
     * This field holds the JSON market_unitprice value. Both prices are boxed and are null when
     * their key is absent.
     */
    @JSONField(name = "market_unitprice")
    private Double unitprice;
    private String area;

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

    /**
     * Malformed JSON throws fastjson's JSONException to the caller, since nothing is caught here.
     */
    public static List<HotProductInfo> parseArray(String content) {
        return JSON.parseArray(content, HotProductInfo.class);
    }

    /**
     * 保存集合数据，替换原有数据
     */
    public static void saveList(DbUtils db, List<HotProductInfo> list) {
        try {
            // The table is emptied before the inserts, so it ends up matching the list. A
            // DbException midway leaves only part of the list stored, and the error is only
            // logged.
            db.deleteAll(HotProductInfo.class);
            for (HotProductInfo info : list) {
                db.save(info);
            }
        } catch (DbException e) {
            LogUtil.logError("\u4fdd\u5b58\u70ed\u95e8\u4ea7\u54c1\u6570\u636e\u51fa\u9519\uff1a", e);
        }
    }

    /**
     * 查询所有数据
     */
    public static List<HotProductInfo> findAll(DbUtils db) {
        // Returns null, not an empty list, when the query fails.
        List<HotProductInfo> list = null;
        try {
            // No ORDER BY is given, so SQLite does not promise the rows come back in save order.
            list = db.findAll(HotProductInfo.class);
        } catch (DbException e) {
            LogUtil.logError("\u67e5\u8be2\u6240\u6709\u70ed\u95e8\u4ea7\u54c1\u6570\u636e\u51fa\u9519\uff1a", e);
        }
        return list;
    }
}
