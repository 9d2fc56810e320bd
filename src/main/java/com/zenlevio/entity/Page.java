/*
 * A generic page of results: one page's items and an int total that stays 0 when not set.
 */
package com.zenlevio.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 分页数据
 *
 */
public class Page<T> implements Serializable {
    private static final long serialVersionUID = -1917387021196612659L;

    private int total;
    private List<T> list;

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public List<T> getList() {
        return list;
    }

    public void setList(List<T> list) {
        this.list = list;
    }
}
