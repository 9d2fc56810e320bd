/*
 * Banner ads parsed from JSON and cached in the BannerInfo table. saveList replaces the whole
 * table and findAll reads it back ordered by local id. isSame compares the stored rows with a new
 * list by JSON text, so a different order gives false, and a failed read (JSON "null") matches
 * only a null list.
 */
package com.zenlevio.entity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.zenlevio.common.utils.LogUtil;

import java.util.List;

/**
 * 轮播广告实体类
 *
 */
@Table(name = "BannerInfo")
public class BannerInfo extends BaseEntity {
    private static final long serialVersionUID = -7561315818300226726L;

    private String type;
    private String keyword;
    /**
     * productId, linkUrl and imgUrl come from snake_case JSON keys.
     */
    @JSONField(name = "product_id")
    private String productId;
    private String title;
    @JSONField(name = "link_url")
    private String linkUrl;
    @JSONField(name = "img_url")
    private String imgUrl;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public static List<BannerInfo> parseArray(String content) {
        return JSON.parseArray(content, BannerInfo.class);
    }

    /**
     * 保存集合数据，替换原有数据
     */
    public static void saveList(DbUtils db, List<BannerInfo> list) {
        try {
            // Old rows go first, so the table ends up holding exactly the new list. A DbException
            // after this leaves the table only partly filled.
            db.deleteAll(BannerInfo.class);
            for (BannerInfo info : list) {
                db.save(info);
            }
        } catch (DbException e) {
            // Errors are only logged, so callers cannot tell the save failed.
            LogUtil.logError("\u4fdd\u5b58\u8f6e\u64ad\u5e7f\u544a\u6570\u636e\u51fa\u9519\uff1a", e);
        }
    }

    /**
     * 查询所有数据
     */
    public static List<BannerInfo> findAll(DbUtils db) {
        // Returns null, not an empty list, when the query fails.
        List<BannerInfo> list = null;
        try {
            // Ordering by local id is what isSame relies on to compare in list order.
            list = db.findAll(Selector.from(BannerInfo.class).orderBy("id"));
        } catch (DbException e) {
            LogUtil.logError("\u67e5\u8be2\u6240\u6709\u8f6e\u64ad\u5e7f\u544a\u6570\u636e\u51fa\u9519\uff1a", e);
        }
        return list;
    }

    /**
     * 本地数据与新数据（按顺序）是否相同
     */
    public static boolean isSame(DbUtils db, List<BannerInfo> list) {
        // id is kept out of JSON, so only the server's fields are compared.
        return JSON.toJSONString(findAll(db)).equals(JSON.toJSONString(list));
    }
}
