/*
 * Keeps a list of recommended products from JSON in a local xUtils table that has no city or other
 * scope. parseArray reads a paged JSON response, saveList replaces the whole table with a new
 * list, deleteAll clears it and findAll reads it all back. Each database method logs a DbException
 * and returns normally.
 */
package com.zenlevio.entity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.fastjson.annotation.JSONField;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.exception.DbException;
import com.zenlevio.common.utils.LogUtil;

import java.util.List;

/**
 * 猜你喜欢的实体类
 *
 */
@Table(name = "YouLikeProductInfo")
public class YouLikeProductInfo extends BaseEntity {
    public static final int ROWS = 10;
    private static final long serialVersionUID = 3632972602901363672L;

    /**
     * The JSON key "id" fills sid.
     */
    @JSONField(name = "id")
    private String sid;
    private String name;
    @JSONField(name = "img_url")
    private String imgUrl;
    @JSONField(name = "merchant_short_name")
    private String merchantShortName;
    private String description;
    /**
     * As in ProductInfo, unitprice fills marketUnitprice and market_unitprice fills unitprice.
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
     * Parses a JSON object into a Page; the TypeReference subclass keeps the element type for
     * fastjson.
     */
    public static Page<YouLikeProductInfo> parseArray(String content) {
       return JSON.parseObject(content, new TypeReference<Page<YouLikeProductInfo>>() {
        });
    }

    /**
     * 保存集合数据
     *
     * @param list 集合
     */
    public static void saveList(DbUtils db, List<YouLikeProductInfo> list) {
        // Unlike the city-scoped sync in NavigationInfo, this replaces every row, so stored
        // entries absent from the list are gone after the call.
        try {
            db.deleteAll(YouLikeProductInfo.class);//保存之前先将数据表数据删除
            // Each item is inserted as a new row; an exception on any save ends the loop and goes
            // to the catch below.
            for (YouLikeProductInfo youLikeproductInfo : list) {
                db.save(youLikeproductInfo);
            }
        } catch (DbException e) {
            LogUtil.logError("\u4fdd\u5b58\u731c\u4f60\u559c\u6b22\u4ea7\u54c1\u6570\u636e\u51fa\u9519\uff1a", e);
        }
    }

    /**
     * 删除所有数据
     */
    public static void deleteAll(DbUtils db) {
        try {
            db.deleteAll(YouLikeProductInfo.class);
        } catch (DbException e) {
            LogUtil.logError("\u5220\u9664\u731c\u4f60\u559c\u6b22\u4ea7\u54c1\u6570\u636e\u51fa\u9519\uff1a", e);
        }
    }

    /**
     * 查询所有数据
     */
    public static List<YouLikeProductInfo> findAll(DbUtils db) {
        // Stays null when the query fails; the query has no filter and returns every stored row.
        List<YouLikeProductInfo> list = null;
        try {
            list = db.findAll(YouLikeProductInfo.class);
        } catch (DbException e) {
            LogUtil.logError("\u67e5\u8be2\u731c\u4f60\u559c\u6b22\u4ea7\u54c1\u6570\u636e\u51fa\u9519\uff1a", e);
        }
        return list;
    }
}
