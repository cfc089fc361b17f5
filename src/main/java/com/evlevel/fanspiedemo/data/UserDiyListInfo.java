/*
 * Groups one author's items under a single date string for a time-line row. It holds the author's
 * name, avatar path and a list of UserDiyInfo. getLastArticleId reads the article id of the list's
 * final element.
 */
package com.evlevel.fanspiedemo.data;

import java.util.List;

/**
 * A user's TieTies of one date, for the time line.
 */
public class UserDiyListInfo {
    private int author_id;
    private String author_name;
    private String avatar_path;
    private String datetime;
    /**
     * The list is stored and returned by reference, not copied.
     */
    private List<UserDiyInfo> diyList;

    public void setAuthor_id(int author_id) {
        this.author_id = author_id;
    }

    public String getAuthor_name() {
        return author_name;
    }

    public void setAuthor_name(String author_name) {
        this.author_name = author_name;
    }

    public String getAvatar_path() {
        return avatar_path;
    }

    public void setAvatar_path(String avatar_path) {
        this.avatar_path = avatar_path;
    }

    public String getDatetime() {
        return datetime;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    public List<UserDiyInfo> getDiyList() {
        return diyList;
    }

    public void setDiyList(List<UserDiyInfo> diyList) {
        this.diyList = diyList;
    }

    /** Id of the group's last TieTie, the row's item id. */
    public int getLastArticleId() {
        // Needs a non-null, non-empty list, because an empty one makes get(-1) throw. With items
        // whose ids are 5, 8 and 9 it returns 9.
        return diyList.get(diyList.size() - 1).getArticle_id();
    }
}
