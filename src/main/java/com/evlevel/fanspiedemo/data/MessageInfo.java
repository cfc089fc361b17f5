/*
 * Plain holder for one message, filled by setters with no checks; every int reads 0 and every
 * String reads null until set, so a reader cannot tell an unset id from one set to 0.
 */
package com.evlevel.fanspiedemo.data;

/**
 * One message of the message lists.
 */
public class MessageInfo {
    /**
     * msgID, articleID and userID are independent ints; nothing here ties a message to its article
     * or user.
     */
    private int msgID;
    /**
     * status and type are ints with no range check; any value given to the setter is kept.
     */
    private int status;
    private int articleID;
    private String avatarPath;
    /**
     * comment and content are two separate Strings, each null until set.
     */
    private String comment;
    private String content;
    /**
     * Raw text that is never parsed here.
     */
    private String datetime;
    /**
     * gameCDK and gameUrl are stored as given and both are null until set.
     */
    private String gameCDK;
    private String gameUrl;
    private int manager;
    private String nick_Name;
    private String thumb_path;
    private int type;
    private int userID;
    /**
     * userSex is an int, not a boolean or enum, so any value is kept.
     */
    private int userSex;

    public int getMsgID() {
        return msgID;
    }

    public void setMsgID(int msgID) {
        this.msgID = msgID;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getArticleID() {
        return articleID;
    }

    public void setArticleID(int articleID) {
        this.articleID = articleID;
    }

    public String getAvatarPath() {
        return avatarPath;
    }

    public void setAvatarPath(String avatarPath) {
        this.avatarPath = avatarPath;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getDatetime() {
        return datetime;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    public String getGameCDK() {
        return gameCDK;
    }

    public void setGameCDK(String gameCDK) {
        this.gameCDK = gameCDK;
    }

    public String getGameUrl() {
        return gameUrl;
    }

    public void setGameUrl(String gameUrl) {
        this.gameUrl = gameUrl;
    }

    public int getManager() {
        return manager;
    }

    public void setManager(int manager) {
        this.manager = manager;
    }

    public String getNick_Name() {
        return nick_Name;
    }

    public void setNick_Name(String nick_Name) {
        this.nick_Name = nick_Name;
    }

    public String getThumb_path() {
        return thumb_path;
    }

    public void setThumb_path(String thumb_path) {
        this.thumb_path = thumb_path;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getUserID() {
        return userID;
    }

    public void setUserID(int userID) {
        this.userID = userID;
    }

    public int getUserSex() {
        return userSex;
    }

    public void setUserSex(int userSex) {
        this.userSex = userSex;
    }
}
