/*
 * Groups add-on items under one name, with the AppendantDetail rows read from the JSON key list;
 * that list is null rather than empty when the key is absent.
 */
package com.zenlevio.entity.productdetails;

import java.io.Serializable;
import java.util.List;

/**
 * 附加项目
 *
 */
public class Appendant implements Serializable {
    private static final long serialVersionUID = 7690253157303196969L;

    private String name;
    private List<AppendantDetail> list;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<AppendantDetail> getList() {
        return list;
    }

    public void setList(List<AppendantDetail> list) {
        this.list = list;
    }
}
