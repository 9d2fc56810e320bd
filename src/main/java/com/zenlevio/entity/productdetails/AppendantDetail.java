/*
 * Describes one selectable add-on: id (into sid), name, unit price, quantity, and two flags read
 * from default_state and is_can_edit, all mapped by fastjson.
 */
package com.zenlevio.entity.productdetails;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

/**
 * 附加项目明细
 *
 */
public class AppendantDetail implements Serializable {
    private static final long serialVersionUID = -6824509235019668398L;

    @JSONField(name = "id")
    private String sid;
    private String name;
    private Double unitprice;
    @JSONField(name = "default_state")
    private boolean defaultState;
    @JSONField(name = "is_can_edit")
    private boolean isCanEdit;
    /**
     * No line total is stored; a cost such as qty 2 at unitprice 15.0 giving 30.0 has to be
     * computed by the caller.
     */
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

    public Double getUnitprice() {
        return unitprice;
    }

    public void setUnitprice(Double unitprice) {
        this.unitprice = unitprice;
    }

    public boolean getDefaultState() {
        return defaultState;
    }

    public void setDefaultState(boolean defaultState) {
        this.defaultState = defaultState;
    }

    public boolean getIsCanEdit() {
        return isCanEdit;
    }

    public void setIsCanEdit(boolean isCanEdit) {
        this.isCanEdit = isCanEdit;
    }

    public Integer getQty() {
        return qty;
    }

    public void setQty(Integer qty) {
        this.qty = qty;
    }
}
