/*
 * Serializable holder for a comic and its list of InteractionImage panels; default Java
 * serialization writes the images list along with it, which works only if the list object set here
 * is itself serializable. No serialVersionUID is declared, so changing the fields changes the
 * derived one.
 */
package com.evlevel.fanspiedemo.data;

import java.io.Serializable;
import java.util.List;

/**
 * An interaction comic and its panels.
 */
public class InteractionInfo implements Serializable {
    private int comicId;
    /**
     * status and isJoin are ints, 0 until set, with no range check.
     */
    private int status;
    private String title;
    private String banner_url;
    /**
     * count is stored separately from images: setting 4 with a list of 3 panels keeps 4, because
     * nothing compares it with images.size().
     */
    private int count;
    private String frame;
    private int from_activity;
    /**
     * These width and height values are separate from each panel's own width and height.
     */
    private int height;
    private List<InteractionImage> images;
    private int isJoin;
    private int width;

    public int getComicId() {
        return comicId;
    }

    public void setComicId(int comicId) {
        this.comicId = comicId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setBanner_url(String banner_url) {
        this.banner_url = banner_url;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getFrame() {
        return frame;
    }

    public void setFrame(String frame) {
        this.frame = frame;
    }

    public void setFrom_activity(int from_activity) {
        this.from_activity = from_activity;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public List<InteractionImage> getImages() {
        return images;
    }

    public void setImages(List<InteractionImage> images) {
        this.images = images;
    }

    public int getIsJoin() {
        return isJoin;
    }

    public void setIsJoin(int isJoin) {
        this.isJoin = isJoin;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }
}
