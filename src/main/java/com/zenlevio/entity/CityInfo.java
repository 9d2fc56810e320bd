/*
 * Cities read from JSON and kept in the CityInfo table. saveList merges a server list into all
 * stored cities, findAll lists them by pinyin, and findWithCondition searches name and pinyin.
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

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 城市实体类
 *
 */
@Table(name = "CityInfo")
public class CityInfo extends BaseEntity {
    private static final long serialVersionUID = 5656737394922367923L;

    /**
     * The server's "id" goes into sid, since id in BaseEntity is the local primary key.
     */
    @JSONField(name = "id")
    private String sid;
    private String name;
    private String pinyin;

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

    public String getPinyin() {
        return pinyin;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    public static List<CityInfo> parseArray(String content) {
        return JSON.parseArray(content, CityInfo.class);
    }

    /**
     * 保存集合数据，按sid更新，删除不在集合中的数据
     */
    public static void saveList(DbUtils db, List<CityInfo> list) {
        try {
            // All rows are read before the merge. Unlike areas and categories there is no city
            // scope, so any stored city missing from the new list is deleted.
            List<CityInfo> oldList = db.findAll(CityInfo.class);
            Set<String> sids = new HashSet<String>();
            for (CityInfo cityInfo : list) {
                CityInfo oldCityInfo = db.findFirst(
                        Selector.from(CityInfo.class).where("sid", "=", cityInfo.getSid()));
                // A match by sid keeps its local id and takes the new name and pinyin. For
                // example, stored {1,2} and a new list {2,3} update 2, insert 3 and delete 1.
                if (oldCityInfo != null) {
                    oldCityInfo.setName(cityInfo.getName());
                    oldCityInfo.setPinyin(cityInfo.getPinyin());
                    db.update(oldCityInfo);
                } else {
                    db.save(cityInfo);
                }
                sids.add(cityInfo.getSid());
            }
            for (CityInfo oldCityInfo : oldList) {
                if (!sids.contains(oldCityInfo.getSid())) {
                    db.delete(CityInfo.class, WhereBuilder.b("sid", "=", oldCityInfo.getSid()));
                }
            }
        } catch (DbException e) {
            // The writes are not in one transaction, so a DbException midway keeps earlier
            // changes. The error is only logged.
            LogUtil.logError("\u4fdd\u5b58\u57ce\u5e02\u6570\u636e\u51fa\u9519\uff1a", e);
        }
    }

    /**
     * 查询所有数据
     */
    public static List<CityInfo> findAll(DbUtils db) {
        // Returns null, not an empty list, when the query fails.
        List<CityInfo> list = null;
        try {
            // Sorting by pinyin gives an alphabetical list.
            list = db.findAll(Selector.from(CityInfo.class).orderBy("pinyin"));
        } catch (DbException e) {
            LogUtil.logError("\u67e5\u8be2\u6240\u6709\u57ce\u5e02\u6570\u636e\u51fa\u9519\uff1a", e);
        }
        return list;
    }

    /**
     * 查询名称或拼音包含关键字的城市
     *
     * @param keyword 关键字
     */
    public static List<CityInfo> findWithCondition(DbUtils db, String keyword) {
        List<CityInfo> list = null;
        try {
            // SQLite LIKE ignores ASCII case, so "bei" matches a pinyin such as "Beijing". Results
            // are sorted by pinyin, and the list is null if the query fails.
            list = db.findAll(Selector.from(CityInfo.class).where("name", "like", "%" + keyword + "%")
                    .or("pinyin", "like", "%" + keyword + "%").orderBy("pinyin"));
        } catch (DbException e) {
            LogUtil.logError("\u6309\u5173\u952e\u5b57\u67e5\u8be2\u57ce\u5e02\u6570\u636e\u51fa\u9519\uff1a", e);
        }
        return list;
    }
}
