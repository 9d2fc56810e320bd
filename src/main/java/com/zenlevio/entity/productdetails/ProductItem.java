/*
 * Holds one product term: a title and a list of content strings, each key matching its field name;
 * content is null, not empty, when the key is absent.
 */
package com.zenlevio.entity.productdetails;

import java.io.Serializable;
import java.util.List;

/**
 * 产品条款
 *
 */
public class ProductItem implements Serializable {
    private static final long serialVersionUID = -8418666273913419570L;

    private String title;
    private List<String> content;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<String> getContent() {
        return content;
    }

    public void setContent(List<String> content) {
        this.content = content;
    }
}
