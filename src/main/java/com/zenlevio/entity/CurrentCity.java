/*
 * City code and name parsed from a JSON body into a Serializable holder.
 */
package com.zenlevio.entity;

import com.alibaba.fastjson.JSON;
import com.zenlevio.common.utils.LogUtil;

import java.io.Serializable;

/**
 * 当前城市
 *
 */
public class CurrentCity implements Serializable {
    private static final long serialVersionUID = 6678396929629289803L;

    private int code;
    private String name;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * A body with no usable city gives code 0 or a null name; it never throws.
     */
    public static CurrentCity parseCityInfo(String content) {
        CurrentCity city = null;
        // Catching RuntimeException also covers fastjson's JSONException for malformed text.
        try {
            city = JSON.parseObject(content, CurrentCity.class);
        } catch (RuntimeException e) {
            LogUtil.logError("\u89e3\u6790\u57ce\u5e02\u6570\u636e\u51fa\u9519\uff1a", e);
        }
        // A null parse result is replaced by an empty object, so callers never get null.
        return city != null ? city : new CurrentCity();
    }
}
