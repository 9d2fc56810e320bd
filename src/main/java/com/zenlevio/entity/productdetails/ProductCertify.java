/*
 * Holds one certification icon, the icon_url key mapped to iconUrl; ProductMerchant reads a list
 * of these from its certify key.
 */
package com.zenlevio.entity.productdetails;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

/**
 * 商家认证
 *
 */
public class ProductCertify implements Serializable {
    private static final long serialVersionUID = -3160797155560630744L;

    @JSONField(name = "icon_url")
    private String iconUrl;

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }
}
