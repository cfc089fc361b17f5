/*
 * Bean for a user as lists and profiles show one: ids, user name and nickname, an avatar, a date
 * string, counts of items, fans and follows, and several int flags. Every field has a getter and a
 * setter, and nothing is validated or derived, so values stay 0, false or null until set.
 */
package com.evlevel.fanspiedemo.data;

/**
 * A user as lists and profiles show one.
 */
public class UserInfo {
    private int userId;
    private int avatarId;
    private String avatarPath;
    private String datetime;
    /**
     * diyCount, myFans and myFollows are plain ints with no bounds check, so any value, negative
     * ones included, passes through.
     */
    private int diyCount;
    /**
     * friendship, manager, sex and type are raw int codes whose values this class does not
     * interpret.
     */
    private int friendship;
    /**
     * checked pairs isChecked with setIsChecked, not with setChecked.
     */
    private boolean checked;
    /**
     * is_in_blacklist is an int, not a boolean; this class gives its values no meaning.
     */
    private int is_in_blacklist;
    /**
     * like_id is stored as given; 0 is only the unset default.
     */
    private int like_id;
    private int manager;
    private int myFans;
    private int myFollows;
    private int sex;
    private int type;
    private String userName;
    private String userNick;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getAvatarId() {
        return avatarId;
    }

    public void setAvatarId(int avatarId) {
        this.avatarId = avatarId;
    }

    public String getAvatarPath() {
        return avatarPath;
    }

    public void setAvatarPath(String avatarPath) {
        this.avatarPath = avatarPath;
    }

    public String getDatetime() {
        return datetime;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    public int getDiyCount() {
        return diyCount;
    }

    public void setDiyCount(int diyCount) {
        this.diyCount = diyCount;
    }

    public int getFriendship() {
        return friendship;
    }

    public void setFriendship(int friendship) {
        this.friendship = friendship;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setIsChecked(boolean checked) {
        this.checked = checked;
    }

    public int getIs_in_blacklist() {
        return is_in_blacklist;
    }

    public void setIs_in_blacklist(int is_in_blacklist) {
        this.is_in_blacklist = is_in_blacklist;
    }

    public int getLike_id() {
        return like_id;
    }

    public void setLike_id(int like_id) {
        this.like_id = like_id;
    }

    public int getManager() {
        return manager;
    }

    public void setManager(int manager) {
        this.manager = manager;
    }

    public int getMyFans() {
        return myFans;
    }

    public void setMyFans(int myFans) {
        this.myFans = myFans;
    }

    public int getMyFollows() {
        return myFollows;
    }

    public void setMyFollows(int myFollows) {
        this.myFollows = myFollows;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserNick() {
        return userNick;
    }

    public void setUserNick(String userNick) {
        this.userNick = userNick;
    }
}
