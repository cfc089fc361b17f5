/*
 * A serializable record for a template: an id, an image path, a thumbnail path, a count, and four
 * double edge values named left, right, top and bottom. Each accessor reads or writes its field
 * directly with no checks, so nulls and any numeric values pass through unchanged.
 */
package com.evlevel.fanspiedemo.tucaoapp;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the runtime derives one from the class structure, and adding
 * or changing fields changes that identity.
 */
public class TemplateInfo implements Serializable {
    private int id;
    private String image_path;
    private int et_count;
    /**
     * The four edge values carry no unit or range check here.
     */
    private double et_left;
    private double et_right;
    private double et_top;
    private double et_bottom;
    private String thumb_path;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getImage_path() {
        return image_path;
    }

    public void setImage_path(String image_path) {
        this.image_path = image_path;
    }

    public int getEt_count() {
        return et_count;
    }

    public void setEt_count(int et_count) {
        this.et_count = et_count;
    }

    public double getEt_left() {
        return et_left;
    }

    public void setEt_left(double et_left) {
        this.et_left = et_left;
    }

    public double getEt_right() {
        return et_right;
    }

    public void setEt_right(double et_right) {
        this.et_right = et_right;
    }

    public double getEt_top() {
        return et_top;
    }

    public void setEt_top(double et_top) {
        this.et_top = et_top;
    }

    public double getEt_bottom() {
        return et_bottom;
    }

    public void setEt_bottom(double et_bottom) {
        this.et_bottom = et_bottom;
    }

    public String getThumb_path() {
        return thumb_path;
    }

    public void setThumb_path(String thumb_path) {
        this.thumb_path = thumb_path;
    }
}
