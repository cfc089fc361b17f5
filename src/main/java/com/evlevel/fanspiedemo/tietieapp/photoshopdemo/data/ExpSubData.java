/*
 * Plain data holder for one sticker, kept Serializable so instances can travel inside the
 * serializable exp_info extra that the publish screen reads. Every getter returns its field as
 * stored and every setter assigns it, with no checks and no derived values. Unset ints and floats
 * stay 0, booleans stay false and strings stay null. The two booleans use get-prefixed getters,
 * getExist and getIsLocal, rather than is-prefixed ones.
 */
package com.evlevel.fanspiedemo.tietieapp.photoshopdemo.data;

import java.io.Serializable;

/**
 * One sticker of a sticker package.
 */
public class ExpSubData implements Serializable {
    /**
     * The publish screen sends id as exp_id and cat_id as exp_cat_id. It counts each sticker as
     * the pair "e" + cat_id and id; for example, cat_id 3 and id 17 give "e3" and "17".
     */
    private int id;
    private int cat_id;
    private String name;
    private boolean exist;
    private String internal_name;
    private boolean isLocal;
    private int kind_id;
    private int order;
    private int page;
    private String path;
    private String path_big;
    private String path_thumb;
    private String path_thumb_url;
    private String pic_path;
    private float point_x;
    private float point_y;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getCat_id() {
        return cat_id;
    }

    public void setCat_id(int cat_id) {
        this.cat_id = cat_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean getExist() {
        return exist;
    }

    public void setExist(boolean exist) {
        this.exist = exist;
    }

    public String getInternal_name() {
        return internal_name;
    }

    public void setInternal_name(String internal_name) {
        this.internal_name = internal_name;
    }

    public boolean getIsLocal() {
        return isLocal;
    }

    public void setIsLocal(boolean isLocal) {
        this.isLocal = isLocal;
    }

    public int getKind_id() {
        return kind_id;
    }

    public void setKind_id(int kind_id) {
        this.kind_id = kind_id;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getPath_big() {
        return path_big;
    }

    public void setPath_big(String path_big) {
        this.path_big = path_big;
    }

    public String getPath_thumb() {
        return path_thumb;
    }

    public void setPath_thumb(String path_thumb) {
        this.path_thumb = path_thumb;
    }

    public String getPath_thumb_url() {
        return path_thumb_url;
    }

    public void setPath_thumb_url(String path_thumb_url) {
        this.path_thumb_url = path_thumb_url;
    }

    public String getPic_path() {
        return pic_path;
    }

    public void setPic_path(String pic_path) {
        this.pic_path = pic_path;
    }

    public void setPoint_x(float point_x) {
        this.point_x = point_x;
    }

    public void setPoint_y(float point_y) {
        this.point_y = point_y;
    }
}
