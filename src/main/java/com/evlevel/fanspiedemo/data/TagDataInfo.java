/*
 * Plain bean for a keyword tag: an id, the keyword text, an order value, a cover string and a
 * usage count, each with a getter and a setter. Nothing is validated or derived, so values come
 * back exactly as set and stay 0 or null until set.
 */
package com.evlevel.fanspiedemo.data;

/**
 * A keyword tag.
 */
public class TagDataInfo {
    private int keyword_id;
    private String keyword;
    private int order;
    private String tag_cover;
    private int used_count;

    public int getKeyword_id() {
        return keyword_id;
    }

    public void setKeyword_id(int keyword_id) {
        this.keyword_id = keyword_id;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public String getTag_cover() {
        return tag_cover;
    }

    public void setTag_cover(String tag_cover) {
        this.tag_cover = tag_cover;
    }

    public int getUsed_count() {
        return used_count;
    }

    public void setUsed_count(int used_count) {
        this.used_count = used_count;
    }
}
