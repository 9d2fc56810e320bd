/*
 * Holds one product promise as an icon and a text: icon_url fills iconUrl and text keeps its own
 * key; Product reads a list of these from its promise key.
 */
package com.zenlevio.entity.productdetails;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

/**
 * 产品承诺
 *
 */
public class ProductPromise implements Serializable {
    private static final long serialVersionUID = -6445534650887560622L;

    @JSONField(name = "icon_url")
    private String iconUrl;
    private String text;

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
