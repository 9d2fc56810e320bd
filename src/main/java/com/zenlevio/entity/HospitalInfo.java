/*
 * A nearby hospital with its position, parsed from JSON. It is not annotated as a table and has no
 * local id.
 */
package com.zenlevio.entity;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

/**
 * 周边医院实体类
 *
 */
public class HospitalInfo implements Serializable {
    private static final long serialVersionUID = -2221562328334600789L;

    @JSONField(name = "id")
    private String sid;
    private String name;
    /**
     * Latitude and longitude are boxed, so they are null when the JSON omits them.
     */
    private Double latitude;
    private Double longitude;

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

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }
}
