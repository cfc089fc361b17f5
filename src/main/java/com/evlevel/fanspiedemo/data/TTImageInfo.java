/*
 * Describes one picture, either remote by URL or local by path. It carries a display shape code,
 * the article it belongs to, a topic title and several fields that are set through setters. It
 * implements Serializable, and every field is a primitive or a String, so default Java
 * serialization covers the whole object.
 */
package com.evlevel.fanspiedemo.data;

import java.io.Serializable;

/**
 * A TieTie picture: a remote one (url) or a local file (path).
 */
public class TTImageInfo implements Serializable {
    private int articleId;
    private String url;
    private String topicTitle;
    private int imageType;
    private int order;
    private int exp_count;
    private String path;
    private String name;
    private long time;
    /**
     * This flag is read through isLocal but written through setIsLocal.
     */
    private boolean local;

    public TTImageInfo() {
    }

    /** Thumbnail: imageType 0 square, 1 wide, -1 tall or, for a type 6 article, oversize. */
    public TTImageInfo(String url, int width, int height, int oversize, int type) {
        this.url = url;
        // Width, height, oversize and type are used only here and are not stored. For example,
        // 200x300 gives -1, and 300x200 gives 1 unless type is 6 with a nonzero oversize, which
        // gives -1. A square with no oversize keeps the default 0.
        if (height > width || (type == 6 && oversize != 0)) {
            imageType = -1;
        } else if (width > height) {
            imageType = 1;
        }
    }

    /** Full-size picture of an article, shown in the pager and shared with its title. */
    public TTImageInfo(int articleId, String url, String topicTitle) {
        this.articleId = articleId;
        this.url = url;
        this.topicTitle = topicTitle;
    }

    public int getArticleId() {
        return articleId;
    }

    public String getUrl() {
        return url;
    }

    public String getTopicTitle() {
        return topicTitle;
    }

    public int getImageType() {
        return imageType;
    }

    public void setImageType(int imageType) {
        this.imageType = imageType;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public int getExp_count() {
        return exp_count;
    }

    public void setExp_count(int exp_count) {
        this.exp_count = exp_count;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public boolean isLocal() {
        return local;
    }

    public void setIsLocal(boolean local) {
        this.local = local;
    }
}
