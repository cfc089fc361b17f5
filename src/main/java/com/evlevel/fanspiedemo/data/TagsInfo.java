/*
 * Bean for an article tag: id and slug are strings and post_count is an int. It has setters only,
 * so nothing in this class reads the values back.
 */
package com.evlevel.fanspiedemo.data;

/**
 * A tag of an article.
 */
public class TagsInfo {
    private String id;
    private String title;
    private String description;
    private int post_count;
    private String slug;

    public void setId(String id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setPost_count(int post_count) {
        this.post_count = post_count;
    }

    public void setSlug(String slug) {
        this.slug = slug;
    }
}
