/*
 * Holds one comment on a product: commenter name, date text, score and content, each under its own
 * field name. The date stays a String in the format the class comment gives and is never parsed
 * here. parseArray reads a whole page of comments at once.
 */
package com.zenlevio.entity.productdetails;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.zenlevio.entity.Page;

import java.io.Serializable;

/**
 * 产品评论，date为"yyyy-MM-dd HH:mm:ss"文本
 *
 */
public class ProductComment implements Serializable {
    private static final long serialVersionUID = 8197695943460677004L;

    private String name;
    private String date;
    private Double score;
    private String content;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public Double getScore() {
        return score;
    }

    public void setScore(Double score) {
        this.score = score;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * The content is one JSON object shaped as a Page.
     */
    public static Page<ProductComment> parseArray(String content) {
        // The TypeReference subclass hands fastjson the full type Page<ProductComment> at runtime,
        // so elements come back as ProductComment rather than generic JSON objects.
        return JSON.parseObject(content, new TypeReference<Page<ProductComment>>() {
        });
    }
}
