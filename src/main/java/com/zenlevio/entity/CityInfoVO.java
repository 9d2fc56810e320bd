/*
 * Pairs a row kind with its data; rows built with only a type have null content.
 */
package com.zenlevio.entity;

/**
 * 城市列表行，type为行类型
 *
 */
public class CityInfoVO<T> {
    private int type;
    private T content;

    public CityInfoVO(int type) {
        this.type = type;
    }

    public CityInfoVO(int type, T content) {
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
