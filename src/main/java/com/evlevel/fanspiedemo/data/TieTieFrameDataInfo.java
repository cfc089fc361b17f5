/*
 * Bean for one frame: an id plus paths to its thumbnail and its full frame image, with the paths
 * null until set.
 */
package com.evlevel.fanspiedemo.data;

//TieTie Frame Data Info
public class TieTieFrameDataInfo {
    /**
     * frame_id is 0 until setFrame_id runs, so 0 cannot be told apart from a real id.
     */
    private int frame_id;
    private String thumb_path, frame_path;

    public int getFrame_id() {
        return frame_id;
    }

    public void setFrame_id(int frame_id) {
        this.frame_id = frame_id;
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
}
