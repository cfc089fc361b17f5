/*
 * Holds five author-related lists: names, avatars and date-times as strings, and gender and rank
 * as Integer lists. Each getter returns the stored list itself, so a caller's changes show
 * through, and each list is null until its setter runs. Nothing checks that the lists share a
 * length.
 */
package com.evlevel.fanspiedemo.data;

import java.util.ArrayList;

public class TabbedArticleListInfo {
    private ArrayList<String> author_list, author_avatar_list,datetime_list;
    /**
     * Integer lists can hold null elements, and unboxing one of those to int throws
     * NullPointerException.
     */
    private ArrayList<Integer> author_gender_list, author_rank_list;

    public ArrayList<String> getAuthor_list() {
        return author_list;
    }

    public void setAuthor_list(ArrayList<String> author_list) {
        this.author_list = author_list;
    }

    public ArrayList<String> getAuthor_avatar_list() {
        return author_avatar_list;
    }

    public void setAuthor_avatar_list(ArrayList<String> author_avatar_list) {
        this.author_avatar_list = author_avatar_list;
    }

    public ArrayList<Integer> getAuthor_gender_list() {
        return author_gender_list;
    }

    public void setAuthor_gender_list(ArrayList<Integer> author_gender_list) {
        this.author_gender_list = author_gender_list;
    }

    public ArrayList<Integer> getAuthor_rank_list() {
        return author_rank_list;
    }

    public void setAuthor_rank_list(ArrayList<Integer> author_rank_list) {
        this.author_rank_list = author_rank_list;
    }

    public void setDatetime_list(ArrayList<String> datetime_list) {
        this.datetime_list = datetime_list;
    }

    public ArrayList<String> getDatetime_list() {
        return datetime_list;
    }
}
