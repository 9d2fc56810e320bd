/*
 * Area rows of a city, read from JSON and kept in the local AreaInfo table. saveList merges a
 * server list into the rows of one city, and findAll reads them back.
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
 * 区域实体类
 *
 */
@Table(name = "AreaInfo")
public class AreaInfo extends BaseEntity {
    private static final long serialVersionUID = -3507649212400433275L;

    /**
     * The server's "id" goes into sid, because id in BaseEntity is the local primary key.
     */
    @JSONField(name = "id")
    private String sid;
    private String name;
    private Integer qty;
    /**
     * saveList fills this from its cityId argument before a new row is inserted.
     */
    private Integer cityId;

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

    public Integer getQty() {
        return qty;
    }

    public void setQty(Integer qty) {
        this.qty = qty;
    }

    public Integer getCityId() {
        return cityId;
    }

    public void setCityId(Integer cityId) {
        this.cityId = cityId;
    }

    public static List<AreaInfo> parseArray(String content) {
        return JSON.parseArray(content, AreaInfo.class);
    }

    /**
     * 保存集合数据，按sid和城市更新，删除该城市不在集合中的数据
     *
     * @param list   集合
     * @param cityId 城市ID
     */
    public static void saveList(DbUtils db, List<AreaInfo> list, Integer cityId) {
        try {
            // These are the city's rows as they stood before the merge. Any whose sid is missing
            // from the new list is deleted at the end, and other cities' rows are never touched.
            List<AreaInfo> oldList = db.findAll(Selector.from(AreaInfo.class).where("cityId", "=", cityId));
            Set<String> sids = new HashSet<String>();
            for (AreaInfo info : list) {
                AreaInfo oldInfo = db.findFirst(
                        Selector.from(AreaInfo.class).where("sid", "=", info.getSid())
                                .and("cityId", "=", cityId)
                );
                // An existing row keeps its id and cityId and takes the new name and qty. For
                // example, stored sids {1,2} and a new list {2,3} update 2, insert 3 and delete 1.
                if (oldInfo != null) {
                    oldInfo.setName(info.getName());
                    oldInfo.setQty(info.getQty());
                    db.update(oldInfo);
                } else {
                    info.setCityId(cityId);
                    db.save(info);
                }
                // A sid repeated in the list finds the row saved for its first entry and updates
                // it, so no duplicate row is made.
                sids.add(info.getSid());
            }
            for (AreaInfo oldInfo : oldList) {
                if (!sids.contains(oldInfo.getSid())) {
                    db.delete(AreaInfo.class,
                            WhereBuilder.b("sid", "=", oldInfo.getSid()).and("cityId", "=", cityId));
                }
            }
        } catch (DbException e) {
            // Each step writes at once with no transaction, so a DbException midway leaves earlier
            // changes in place. The error is only logged.
            LogUtil.logError("\u4fdd\u5b58\u533a\u57df\u6570\u636e\u51fa\u9519\uff1a", e);
        }
    }

    /**
     * 查询所有数据
     *
     * @param cityId 城市ID
     */
    public static List<AreaInfo> findAll(DbUtils db, Integer cityId) {
        // Stays null when the query fails.
        List<AreaInfo> list = null;
        try {
            list = db.findAll(Selector.from(AreaInfo.class).where("cityId", "=", cityId));
        } catch (DbException e) {
            LogUtil.logError("\u67e5\u8be2\u6240\u6709\u533a\u57df\u6570\u636e\u51fa\u9519\uff1a", e);
        }
        return list;
    }
}
