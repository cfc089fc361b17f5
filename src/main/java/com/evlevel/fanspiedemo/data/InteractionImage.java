/*
 * Serializable holder for one panel's path, size and model flag; with no serialVersionUID
 * declared, the JVM derives one from the class shape, so adding or removing fields breaks reading
 * older serialized copies.
 */
package com.evlevel.fanspiedemo.data;

import java.io.Serializable;

/**
 * One panel of an interaction comic.
 */
public class InteractionImage implements Serializable {
    private int height;
    private boolean model;
    private String path;
    private int width;

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public boolean isModel() {
        return model;
    }

    /**
     * setIsModel writes the model field that isModel reads.
     */
    public void setIsModel(boolean model) {
        this.model = model;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }
}
