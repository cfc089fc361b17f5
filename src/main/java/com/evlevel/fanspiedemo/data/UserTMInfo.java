/*
 * Bean for one item: an id, title, description, URL, a number, and the width and height of its
 * image. The ints default to 0 and the strings to null until set.
 */
package com.evlevel.fanspiedemo.data;

public class UserTMInfo {
    /**
     * Width and height stay 0 until set, so any ratio computed from them needs a zero check.
     */
    private int tm_id, tm_image_width, tm_image_height, tm_number;
    private String tm_title, tm_description, tm_url;

    public int getTm_image_height() {
        return tm_image_height;
    }

    public void setTm_image_height(int tm_image_height) {
        this.tm_image_height = tm_image_height;
    }

    public int getTm_image_width() {
        return tm_image_width;
    }

    public void setTm_image_width(int tm_image_width) {
        this.tm_image_width = tm_image_width;
    }

    public int getTm_id() {
        return tm_id;
    }

    public void setTm_id(int tm_id) {
        this.tm_id = tm_id;
    }

    public String getTm_title() {
        return tm_title;
    }

    public void setTm_title(String tm_title) {
        this.tm_title = tm_title;
    }

    public String getTm_url() {
        return tm_url;
    }

    public void setTm_url(String tm_url) {
        this.tm_url = tm_url;
    }

    public int getTm_number() {
        return tm_number;
    }

    public void setTm_number(int tm_number) {
        this.tm_number = tm_number;
    }

    public String getTm_description() {
        return tm_description;
    }

    public void setTm_description(String tm_description) {
        this.tm_description = tm_description;
    }
}
