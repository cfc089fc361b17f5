/*
 * Holds a chapter's id, title and date-time string behind plain getters and setters. Nothing is
 * checked or derived, so any value that is set, null included, comes back unchanged.
 */
package com.evlevel.fanspiedemo.data;

/**
 * One chapter of a serial.
 */
public class SerialArticleList {
    private int article_id;
    private String article_title;
    private String date_time;

    public int getArticle_id() {
        return article_id;
    }

    public void setArticle_id(int article_id) {
        this.article_id = article_id;
    }

    public String getArticle_title() {
        return article_title;
    }

    public void setArticle_title(String article_title) {
        this.article_title = article_title;
    }

    public String getDate_time() {
        return date_time;
    }

    public void setDate_time(String date_time) {
        this.date_time = date_time;
    }
}
