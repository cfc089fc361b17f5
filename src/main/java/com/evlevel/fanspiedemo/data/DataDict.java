/*
 * Plain holder for a key and value pair plus flags and two paths; fields keep Java defaults until
 * set, and nothing links one field to another.
 */
package com.evlevel.fanspiedemo.data;

/**
 * A key and value pair (an id and its name or path) with a few flags.
 */
public class DataDict {
    /**
     * key 0 is both the default and a value a caller can set, so 0 alone does not show the key was
     * set.
     */
    private int key;
    private String value;
    private boolean load;
    /**
     * isUpdated is an int, not a boolean, so any int is kept; an unset dict reads 0.
     */
    private int isUpdated;
    private int order_index;
    /**
     * path_r and path_w are two independent Strings, each null until set.
     */
    private String path_r;
    private String path_w;
    private int type;

    public int getKey() {
        return key;
    }

    public void setKey(int key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public boolean isLoad() {
        return load;
    }

    /**
     * This setter, named setIsLoad, writes the load field that isLoad reads.
     */
    public void setIsLoad(boolean load) {
        this.load = load;
    }

    public int getIsUpdated() {
        return isUpdated;
    }

    public void setIsUpdated(int isUpdated) {
        this.isUpdated = isUpdated;
    }

    public int getOrder_index() {
        return order_index;
    }

    public void setOrder_index(int order_index) {
        this.order_index = order_index;
    }

    public String getPath_r() {
        return path_r;
    }

    public void setPath_r(String path_r) {
        this.path_r = path_r;
    }

    public String getPath_w() {
        return path_w;
    }

    public void setPath_w(String path_w) {
        this.path_w = path_w;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
