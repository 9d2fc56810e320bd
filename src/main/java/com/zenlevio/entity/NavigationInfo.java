/*
 * Keeps navigation entries for one city in a local xUtils table that mirrors the latest list from
 * JSON. parseArray turns a JSON array into entities, saveList syncs the city's stored rows against
 * a new list using the status column as a mark, and findAll reads the city's rows back. Database
 * errors are logged and never thrown to callers.
 */
package com.zenlevio.entity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.zenlevio.common.utils.LogUtil;

import java.io.Serializable;
import java.util.List;

/**
 * 导航实体类
 *
 */
@Table(name = "NavigationInfo")
public class NavigationInfo extends BaseEntity implements Serializable {
    private static final long serialVersionUID = -5142805103195027250L;

    /**
     * The JSON key "id" fills sid; saveList matches stored rows by sid together with cityId.
     */
    @JSONField(name = "id")
    private String sid;
    private Integer cityId;
    private String name;
    @JSONField(name = "icon_url")
    private String iconUrl;
    /**
     * 1 marks a row confirmed by the latest saveList for its city; 0 is a temporary mark that
     * leads to deletion.
     */
    private Integer status;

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

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public static List<NavigationInfo> parseArray(String content) {
        return JSON.parseArray(content, NavigationInfo.class);
    }

    /**
     * 保存集合数据
     *
     * @param list   集合
     * @param cityId 城市ID
     */
    public static void saveList(DbUtils db, List<NavigationInfo> list, Integer cityId) {
        // A DbException at any step is logged by the catch below and the steps after it are
        // skipped.
        try {
            NavigationInfo updateNavigationInfo = new NavigationInfo();
            updateNavigationInfo.setStatus(0);
            // Marks every stored row of this city with 0; naming "status" limits the update to
            // that column, so the other null fields of the blank object are not written.
            db.update(updateNavigationInfo, WhereBuilder.b("cityId", "=", cityId), "status");
            for (NavigationInfo navigationInfo : list) {
                // Looks up the stored row for this entry by server id within the same city.
                NavigationInfo oldNavigationInfo = db.findFirst(
                        Selector.from(NavigationInfo.class).where("sid", "=", navigationInfo.getSid())
                                .and("cityId", "=", cityId)
                );
                // An existing row is updated in place, keeping its stored key; only name, icon URL
                // and status are refreshed.
                if (oldNavigationInfo != null) {
                    oldNavigationInfo.setName(navigationInfo.getName());
                    oldNavigationInfo.setIconUrl(navigationInfo.getIconUrl());
                    oldNavigationInfo.setStatus(1);
                    db.update(oldNavigationInfo);
                } else {
                    // A new entry gets the city id and status 1 so the sweep below keeps it.
                    navigationInfo.setCityId(cityId);
                    navigationInfo.setStatus(1);
                    db.save(navigationInfo);
                }
            }
            // Rows still at 0 were absent from the list. Example: stored A and B with new list B
            // and C gives A deleted, B updated, C inserted.
            db.delete(NavigationInfo.class,
                    WhereBuilder.b("cityId", "=", cityId).and("status", "=", 0)
            );
        } catch (DbException e) {
            LogUtil.logError("\u4fdd\u5b58\u5bfc\u822a\u6570\u636e\u51fa\u9519\uff1a", e);
        }
    }

    /**
     * 查询所有数据
     *
     * @param cityId 城市ID
     */
    public static List<NavigationInfo> findAll(DbUtils db, Integer cityId) {
        // Stays null when the query fails, so callers get null rather than an empty list.
        List<NavigationInfo> list = null;
        try {
            list = db.findAll(Selector.from(NavigationInfo.class).where("cityId", "=", cityId));
        } catch (DbException e) {
            LogUtil.logError("\u67e5\u8be2\u6240\u6709\u5bfc\u822a\u6570\u636e\u51fa\u9519\uff1a", e);
        }
        return list;
    }
}
