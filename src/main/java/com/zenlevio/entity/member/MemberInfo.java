/*
 * Carries a member's name and order counters as parsed from JSON, with JSONField mapping the
 * lowercase server keys onto camel-case fields. It is a plain serializable bean with no behavior.
 */
package com.zenlevio.entity.member;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class MemberInfo implements Serializable {
    private static final long serialVersionUID = 5213405599893420876L;
    private String name;
    /**
     * The counters are Integer, so a key missing from the JSON leaves the field null rather than
     * 0; callers must check for null before unboxing.
     */
    @JSONField(name = "allqty")
    private Integer allQty;
    @JSONField(name = "unpayqty")
    private Integer unPayQty;
    @JSONField(name = "unuseqty")
    private Integer unUseQty;
    @JSONField(name = "uncomment")
    private Integer unComment;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getAllQty() {
        return allQty;
    }

    public void setAllQty(Integer allQty) {
        this.allQty = allQty;
    }

    public Integer getUnPayQty() {
        return unPayQty;
    }

    public void setUnPayQty(Integer unPayQty) {
        this.unPayQty = unPayQty;
    }

    public Integer getUnUseQty() {
        return unUseQty;
    }

    public void setUnUseQty(Integer unUseQty) {
        this.unUseQty = unUseQty;
    }

    public Integer getUnComment() {
        return unComment;
    }

    public void setUnComment(Integer unComment) {
        this.unComment = unComment;
    }
}
