/*
 * Hot cities parsed from JSON and cached in the HotCity table. saveList replaces all rows and
 * findAll reads them by local id. isSame compares them with a new list by JSON text, so order
 * matters, and a failed read gives false for any non-null list.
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
 * 热门城市实体类
 *
 */
@Table(name = "HotCity")
public class HotCity extends BaseEntity {
    private static final long serialVersionUID = 6029718241297022474L;

    /**
     * The server's "id" goes into sid, leaving id in BaseEntity as the local key.
     */
    @JSONField(name = "id")
    private String sid;
    private String name;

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

    public static List<HotCity> parseArray(String content) {
        return JSON.parseArray(content, HotCity.class);
    }

    /**
     * 保存集合数据，替换原有数据
     */
    public static void saveList(DbUtils db, List<HotCity> list) {
        try {
            // Clearing first leaves exactly the new list. A DbException after this leaves the
            // table partly filled, and the error is only logged.
            db.deleteAll(HotCity.class);
            for (HotCity info : list) {
                db.save(info);
            }
        } catch (DbException e) {
            LogUtil.logError("\u4fdd\u5b58\u70ed\u95e8\u57ce\u5e02\u6570\u636e\u51fa\u9519\uff1a", e);
        }
    }

    /**
     * 查询所有数据
     */
    public static List<HotCity> findAll(DbUtils db) {
        // Returns null, not an empty list, when the query fails.
        List<HotCity> list = null;
        try {
            // Ordering by local id is what lets isSame compare in list order.
            list = db.findAll(Selector.from(HotCity.class).orderBy("id"));
        } catch (DbException e) {
            LogUtil.logError("\u67e5\u8be2\u6240\u6709\u70ed\u95e8\u57ce\u5e02\u6570\u636e\u51fa\u9519\uff1a", e);
        }
        return list;
    }

    /**
     * 本地数据与新数据（按顺序）是否相同
     */
    public static boolean isSame(DbUtils db, List<HotCity> list) {
        // id is kept out of JSON, so only the server's fields are compared.
        return JSON.toJSONString(findAll(db)).equals(JSON.toJSONString(list));
    }
}
