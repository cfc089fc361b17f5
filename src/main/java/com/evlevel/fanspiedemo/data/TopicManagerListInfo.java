/*
 * Extends UserInfo with topic data (banner path, title, description and id), a manager value, a
 * flag marking the last manager entry, and a listType that selects the row kind.
 */
package com.evlevel.fanspiedemo.data;

public class TopicManagerListInfo extends UserInfo {
    private int listType, topicManager, topic_id;
    private String topicBannerPath, topicTitle, topicDescription;
    /**
     * Defaults to false, so only an entry explicitly marked gets true.
     */
    private boolean managerLastFlag;

    /**
     * The four row kinds for listType, numbered 1 to 4; an unset listType is 0 and matches none of
     * them.
     */
    public final static int list_top = 1, user_title = 2, list_manger_content = 3, list_normal_content = 4;

    public String getTopicBannerPath() {
        return topicBannerPath;
    }

    public void setTopicBannerPath(String topicBannerPath) {
        this.topicBannerPath = topicBannerPath;
    }

    public String getTopicTitle() {
        return topicTitle;
    }

    public void setTopicTitle(String topicTitle) {
        this.topicTitle = topicTitle;
    }

    public String getTopicDescription() {
        return topicDescription;
    }

    public void setTopicDescription(String topicDescription) {
        this.topicDescription = topicDescription;
    }

    public int getListType() {
        return listType;
    }

    public void setListType(int listType) {
        this.listType = listType;
    }

    public int getTopicManager() {
        return topicManager;
    }

    public void setTopicManager(int topicManager) {
        this.topicManager = topicManager;
    }

    public boolean isManagerLastFlag() {
        return managerLastFlag;
    }

    public void setManagerLastFlag(boolean managerLastFlag) {
        this.managerLastFlag = managerLastFlag;
    }

    public int getTopic_id() {
        return topic_id;
    }

    public void setTopic_id(int topic_id) {
        this.topic_id = topic_id;
    }
}
