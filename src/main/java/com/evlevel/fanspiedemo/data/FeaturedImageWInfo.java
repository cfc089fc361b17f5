/*
 * Plain holder for one image's url and size; only url has a start value, so getUrl is non-null
 * unless setUrl(null) is called, while width and height read 0 until set.
 */
package com.evlevel.fanspiedemo.data;

/**
 * A featured image and its size; the url is empty when there is none.
 */
public class FeaturedImageWInfo {
    private int height;
    private String url = "";
    private int width;

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }
}
