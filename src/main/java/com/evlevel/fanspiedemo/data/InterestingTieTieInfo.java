/*
 * Plain holder for one banner picture; article_id reads 0 and path and thumb read null until set,
 * and nothing here validates the values.
 */
package com.evlevel.fanspiedemo.data;

/**
 * A picture of the interesting TieTie banner.
 */
public class InterestingTieTieInfo {
    private int article_id;
    private String path;
    private String thumb;

    public int getArticle_id() {
        return article_id;
    }

    public void setArticle_id(int article_id) {
        this.article_id = article_id;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }
}
