/*
 * Holds one preview entry as plain mutable fields with a getter and setter each. Nothing here
 * validates or derives a value, so an unset String reads null and an unset int reads 0.
 */
package com.evlevel.fanspiedemo.tietieapp.photoshopdemo.data;

public class ExpPreviewData {
    private String path;
    private String path_t;
    private int id;
    /**
     * Only stored here; nothing in this class sorts entries by it or checks it for duplicates.
     */
    private int order_index;
    private String path_thumb;
    /**
     * Both Strings are kept exactly as set, with no trimming or null check.
     */
    private String internal_name;
    private String description;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getPath_t() {
        return path_t;
    }

    public void setPath_t(String path_t) {
        this.path_t = path_t;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getOrder_index() {
        return order_index;
    }

    public void setOrder_index(int order_index) {
        this.order_index = order_index;
    }

    public String getPath_thumb() {
        return path_thumb;
    }

    public void setPath_thumb(String path_thumb) {
        this.path_thumb = path_thumb;
    }

    public String getInternal_name() {
        return internal_name;
    }

    public void setInternal_name(String internal_name) {
        this.internal_name = internal_name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

}
