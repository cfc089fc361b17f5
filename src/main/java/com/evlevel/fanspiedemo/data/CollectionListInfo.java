/*
 * Plain holder that mixes a request outcome (status, error, result) with one collection item's
 * data. All fields start at Java defaults, including listBannerInfo, which stays null until set,
 * unlike listInteresting in the article list item.
 */
package com.evlevel.fanspiedemo.data;

import java.util.ArrayList;

/**
 * One item of a collection or serial list.
 */
public class CollectionListInfo {
    private int id;
    /**
     * status is false until setStatus(true); error and result remain null unless set.
     */
    private boolean status;
    private String error;
    private String result;
    private String title;
    private String banner_image;
    private String cover_image;
    private String excerpt;
    private String icon_image;
    /**
     * isComic is an int and is not linked to the is_comic of the banners in listBannerInfo;
     * setting one never changes the other.
     */
    private int isComic;
    private int like_count;
    /**
     * liked and like_count are set separately; setLiked(true) leaves like_count unchanged.
     */
    private boolean liked;
    /**
     * The setter stores the caller's list itself, so later changes to that list are visible
     * through getListBannerInfo.
     */
    private ArrayList<CollectionBannerInfo> listBannerInfo;
    private int read_count;
    /**
     * False until setRec(true).
     */
    private boolean rec;
    /**
     * An unset type reads 0, the same as a type set to 0.
     */
    private int type;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBanner_image() {
        return banner_image;
    }

    public void setBanner_image(String banner_image) {
        this.banner_image = banner_image;
    }

    public void setCover_image(String cover_image) {
        this.cover_image = cover_image;
    }

    public String getExcerpt() {
        return excerpt;
    }

    public void setExcerpt(String excerpt) {
        this.excerpt = excerpt;
    }

    public String getIcon_image() {
        return icon_image;
    }

    public void setIcon_image(String icon_image) {
        this.icon_image = icon_image;
    }

    public int getIsComic() {
        return isComic;
    }

    public void setIsComic(int isComic) {
        this.isComic = isComic;
    }

    public int getLike_count() {
        return like_count;
    }

    public void setLike_count(int like_count) {
        this.like_count = like_count;
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
    }

    public ArrayList<CollectionBannerInfo> getListBannerInfo() {
        return listBannerInfo;
    }

    public void setListBannerInfo(ArrayList<CollectionBannerInfo> listBannerInfo) {
        this.listBannerInfo = listBannerInfo;
    }

    public int getRead_count() {
        return read_count;
    }

    public void setRead_count(int read_count) {
        this.read_count = read_count;
    }

    public boolean isRec() {
        return rec;
    }

    public void setRec(boolean rec) {
        this.rec = rec;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
