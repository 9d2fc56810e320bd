/*
 * Base of the locally stored entities, holding the database key that JSON parsing and output
 * ignore.
 */
package com.zenlevio.entity;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

/**
 * 实体基类，id为本地数据库主键
 *
 */
public class BaseEntity implements Serializable {
    private static final long serialVersionUID = -3628500538012883497L;

    /**
     * 本地数据库主键，不参与JSON
     */
    @JSONField(serialize = false, deserialize = false)
    private int id;
}
