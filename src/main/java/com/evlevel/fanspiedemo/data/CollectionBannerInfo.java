/*
 * Plain holder for one banner, filled by setters with no checks; id and is_comic read 0, and title
 * and banner_image read null, until set.
 */
package com.evlevel.fanspiedemo.data;

/**
 * A banner of the collection page.
 */
public class CollectionBannerInfo {
    private int id;
    private String title;
    private String banner_image;
    /**
     * is_comic is an int, not a boolean, and any int passed to the setter is kept.
     */
    private int is_comic;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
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

    public int getIs_comic() {
        return is_comic;
    }

    public void setIs_comic(int is_comic) {
        this.is_comic = is_comic;
    }
}
