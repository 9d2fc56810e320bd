/*
 * Pairs a home-list row kind with its data; rows built from the type alone carry null content.
 */
package com.zenlevio.entity;

/**
 * 首页列表行，type为行类型
 *
 */
public class ProductVO<T> {
    private int type;
    private T content;

    public ProductVO(int type) {
        this.type = type;
    }

    public ProductVO(int type, T content) {
        this.type = type;
        this.content = content;
    }

    public int getType() {
        return type;
    }

    public T getContent() {
        return content;
    }
}
