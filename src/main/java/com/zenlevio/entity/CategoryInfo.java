/*
 * Categories of a city in a parent/child tree, read from JSON and kept in the CategoryInfo table.
 * saveList merges a server list into one city's rows, and findWithCityId reads one level of the
 * tree.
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
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 分类实体类
 *
 */
@Table(name = "CategoryInfo")
public class CategoryInfo extends BaseEntity implements Serializable {
    private static final long serialVersionUID = -4210510651926632891L;

    /**
     * The server's "id" goes into sid, since id in BaseEntity is the local primary key. parentId
     * holds another category's sid.
     */
    @JSONField(name = "id")
    private String sid;
    private String name;
    @JSONField(name = "parent_id")
    private String parentId;
    /**
     * saveList sets this from its cityId argument before a new row is saved.
     */
    private Integer cityId;
    @JSONField(name = "image_url")
    private String imageUrl;
    private Integer qty;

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

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public Integer getCityId() {
        return cityId;
    }

    public void setCityId(Integer cityId) {
        this.cityId = cityId;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public Integer getQty() {
        return qty;
    }

    public void setQty(Integer qty) {
        this.qty = qty;
    }

    public static List<CategoryInfo> parseArray(String content) {
        return JSON.parseArray(content, CategoryInfo.class);
    }

    /**
     * 保存集合数据，按sid和城市更新，删除该城市不在集合中的数据
     *
     * @param list   集合
     * @param cityId 城市ID
     */
    public static void saveList(DbUtils db, List<CategoryInfo> list, Integer cityId) {
        try {
            // These are the city's rows as they stood before this save. Any whose sid is missing
            // from the new list is deleted at the end, while other cities' rows are never touched.
            List<CategoryInfo> oldList = db.findAll(Selector.from(CategoryInfo.class).where("cityId", "=", cityId));
            Set<String> sids = new HashSet<String>();
            for (CategoryInfo info : list) {
                CategoryInfo oldInfo = db.findFirst(
                        Selector.from(CategoryInfo.class).where("sid", "=", info.getSid())
                                .and("cityId", "=", cityId)
                );
                // Updating keeps the stored id and cityId and copies name, parentId, imageUrl and
                // qty. For example, stored {5,6} and a new list {6,7} update 6, insert 7 and
                // delete 5.
                if (oldInfo != null) {
                    oldInfo.setName(info.getName());
                    oldInfo.setParentId(info.getParentId());
                    oldInfo.setImageUrl(info.getImageUrl());
                    oldInfo.setQty(info.getQty());
                    db.update(oldInfo);
                } else {
                    info.setCityId(cityId);
                    db.save(info);
                }
                // A sid listed twice matches the row saved for its first entry and is updated, not
                // inserted again.
                sids.add(info.getSid());
            }
            for (CategoryInfo oldInfo : oldList) {
                if (!sids.contains(oldInfo.getSid())) {
                    db.delete(CategoryInfo.class,
                            WhereBuilder.b("sid", "=", oldInfo.getSid()).and("cityId", "=", cityId));
                }
            }
        } catch (DbException e) {
            // No transaction wraps the writes, so an error midway keeps what was already written
            // and is only logged.
            LogUtil.logError("\u4fdd\u5b58\u5206\u7c7b\u6570\u636e\u51fa\u9519\uff1a", e);
        }
    }

    /**
     * 查询城市下某一上级的分类
     *
     * @param cityId   城市ID
     * @param parentId 上级分类ID，"0"为第一级
     */
    public static List<CategoryInfo> findWithCityId(DbUtils db, Integer cityId, String parentId) {
        List<CategoryInfo> list = null;
        try {
            // Both conditions must hold, and the result is null when the query fails.
            list = db.findAll(Selector.from(CategoryInfo.class).where("cityId", "=", cityId)
                    .and("parentId", "=", parentId));
        } catch (DbException e) {
            LogUtil.logError("\u67e5\u8be2\u5206\u7c7b\u6570\u636e\u51fa\u9519\uff1a", e);
        }
        return list;
    }
}
