/*
 * Plain bean for one serial: ids, counts, an average score, texts, flags for whether the user
 * faved or scored, and a list of article groups. Every getter returns the stored field as it is,
 * and every setter overwrites it.
 */
package com.evlevel.fanspiedemo.data;

import java.util.ArrayList;

public class SerialDataInfo {
    /**
     * All the counters default to 0 until their setters run, so 0 cannot be told apart from unset.
     */
    private int faved_count, pending, serial_id, heat;
    private float avg_score;
    private String cover, title, excerpt, update;
    private boolean hasFaved, hasScored;
    /**
     * The list is stored and returned by reference, so a caller that modifies the returned list
     * changes this object's contents; it is null until setAlbum_list runs.
     */
    private ArrayList<SerialArticleList> album_list;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getExcerpt() {
        return excerpt;
    }

    public void setExcerpt(String excerpt) {
        this.excerpt = excerpt;
    }

    public int getSerial_id() {
        return serial_id;
    }

    public void setSerial_id(int serial_id) {
        this.serial_id = serial_id;
    }

    public int getPending() {
        return pending;
    }

    public void setPending(int pending) {
        this.pending = pending;
    }

    public boolean isHasFaved() {
        return hasFaved;
    }

    public void setHasFaved(boolean hasFaved) {
        this.hasFaved = hasFaved;
    }

    public boolean isHasScored() {
        return hasScored;
    }

    public void setHasScored(boolean hasScored) {
        this.hasScored = hasScored;
    }

    public int getFaved_count() {
        return faved_count;
    }

    public void setFaved_count(int faved_count) {
        this.faved_count = faved_count;
    }

    public float getAvg_score() {
        return avg_score;
    }

    public void setAvg_score(float avg_score) {
        this.avg_score = avg_score;
    }

    public ArrayList<SerialArticleList> getAlbum_list() {
        return album_list;
    }

    public void setAlbum_list(ArrayList<SerialArticleList> album_list) {
        this.album_list = album_list;
    }

    public String getUpdate() {
        return update;
    }

    public void setUpdate(String update) {
        this.update = update;
    }

    public int getHeat() {
        return heat;
    }

    public void setHeat(int heat) {
        this.heat = heat;
    }
}
