/*
 * Describes one frame entry: an id, a thumbnail path, the frame image path and two flags, each a
 * plain field with a getter and setter.
 */
package com.evlevel.fanspiedemo.tietieapp.photoshopdemo.data;

/**
 * 相框列表数据
 */

public class FrameData {
    /**
     * A String id, unlike the int ids of the other data classes, so compare with equals and not
     * ==.
     */
    private String id;
    private String thumb_path;
    private String frame_path;
    /**
     * Both flags start false, so isLocal() and isDisabled() return false until set.
     */
    private boolean isLocal;
    private boolean disabled;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getThumb_path() {
        return thumb_path;
    }

    public void setThumb_path(String thumb_path) {
        this.thumb_path = thumb_path;
    }

    public String getFrame_path() {
        return frame_path;
    }

    public void setFrame_path(String frame_path) {
        this.frame_path = frame_path;
    }

    public boolean isLocal() {
        return isLocal;
    }

    /**
     * Writes the isLocal field; the accessor pair is setLocal and isLocal.
     */
    public void setLocal(boolean local) {
        isLocal = local;
    }

    public boolean isDisabled() {
        return disabled;
    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }
}
