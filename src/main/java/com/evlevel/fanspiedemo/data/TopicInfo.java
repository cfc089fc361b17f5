/*
 * Serializable bean for a topic: a numeric id, title, banner URL, description, thumbnail path, an
 * int count and several int and boolean flags, plus a list of Integer admin ids and a list of
 * String admins. Both lists are stored and returned by reference, so a caller that changes a
 * returned list changes this object's state. ArrayList is itself Serializable, so the lists are
 * included when the object is serialized.
 */
package com.evlevel.fanspiedemo.data;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A topic.
 */
public class TopicInfo implements Serializable {
    private int id;
    private String title;
    private int adminId;
    /**
     * This list is kept apart from adminId: setAdminId never touches it, and nothing here keeps
     * the two consistent.
     */
    private ArrayList<Integer> adminIdList;
    private ArrayList<String> adminList;
    private String bannerUrl;
    /**
     * currentType and ttCount are raw ints whose values this class does not interpret.
     */
    private int currentType;
    private String description;
    private boolean myTopic;
    private boolean noContext;
    private String thumbPath;
    private int ttCount;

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

    /**
     * adminId has no getter, so this setter is the only member that touches it.
     */
    public void setAdminId(int adminId) {
        this.adminId = adminId;
    }

    public ArrayList<Integer> getAdminIdList() {
        return adminIdList;
    }

    public void setAdminIdList(ArrayList<Integer> adminIdList) {
        this.adminIdList = adminIdList;
    }

    public ArrayList<String> getAdminList() {
        return adminList;
    }

    public void setAdminList(ArrayList<String> adminList) {
        this.adminList = adminList;
    }

    public String getBannerUrl() {
        return bannerUrl;
    }

    public void setBannerUrl(String bannerUrl) {
        this.bannerUrl = bannerUrl;
    }

    public int getCurrentType() {
        return currentType;
    }

    public void setCurrentType(int currentType) {
        this.currentType = currentType;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isMyTopic() {
        return myTopic;
    }

    public void setMyTopic(boolean myTopic) {
        this.myTopic = myTopic;
    }

    public boolean isNoContext() {
        return noContext;
    }

    public void setNoContext(boolean noContext) {
        this.noContext = noContext;
    }

    public String getThumbPath() {
        return thumbPath;
    }

    public void setThumbPath(String thumbPath) {
        this.thumbPath = thumbPath;
    }

    public int getTtCount() {
        return ttCount;
    }

    public void setTtCount(int ttCount) {
        this.ttCount = ttCount;
    }
}
