/*
 * Plain holder for one article's fields, filled through setters; apart from liked, every field is
 * a String stored exactly as given, so ids, dates and lists arrive as text and nothing here parses
 * or checks them.
 */
package com.evlevel.fanspiedemo.data;

/**
 * An article as the article page shows it.
 */
public class ArticleInfo {
    /**
     * Unlike the int ids of the list item class, the id here is a String.
     */
    private String id;
    private String title;
    private String author;
    private String author_description;
    private String author_first_name;
    private String author_id;
    private String author_last_name;
    private String author_name;
    private String author_slug;
    private String author_url;
    /**
     * categories and tags each hold one String, not a collection, so any splitting into separate
     * names happens outside this class.
     */
    private String categories;
    private String comment_status;
    private String content;
    /**
     * date and modified are kept as raw text; comparing or sorting them needs parsing elsewhere.
     */
    private String date;
    private String excerpt;
    /**
     * Starts false until setLiked is called; isLiked and setLiked are the only way to read or
     * change it.
     */
    private boolean liked;
    private String modified;
    private String slug;
    private String tags;
    /**
     * Separate from title; setting one leaves the other as it was.
     */
    private String title_plain;
    private String type;
    private String url;

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setAuthor_description(String author_description) {
        this.author_description = author_description;
    }

    public void setAuthor_first_name(String author_first_name) {
        this.author_first_name = author_first_name;
    }

    public void setAuthor_id(String author_id) {
        this.author_id = author_id;
    }

    public void setAuthor_last_name(String author_last_name) {
        this.author_last_name = author_last_name;
    }

    public void setAuthor_name(String author_name) {
        this.author_name = author_name;
    }

    public void setAuthor_slug(String author_slug) {
        this.author_slug = author_slug;
    }

    public void setAuthor_url(String author_url) {
        this.author_url = author_url;
    }

    public void setCategories(String categories) {
        this.categories = categories;
    }

    public void setComment_status(String comment_status) {
        this.comment_status = comment_status;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setExcerpt(String excerpt) {
        this.excerpt = excerpt;
    }

    public boolean isLiked() {
        return liked;
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
    }

    public void setModified(String modified) {
        this.modified = modified;
    }

    public void setSlug(String slug) {
        this.slug = slug;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public void setTitle_plain(String title_plain) {
        this.title_plain = title_plain;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
