/*
 * Bean for one user-created item that combines an article id and thumbnail path with status, error
 * and result values. The boolean accessors use the get prefix (getStatus, getChosen) rather than
 * is.
 */
package com.evlevel.fanspiedemo.data;

/**
 * One TieTie of a user.
 */
public class UserDiyInfo {
    private int article_id;
    private boolean status;
    private String error;
    private String result;
    private boolean chosen;
    /**
     * create_time is a plain string, so any parsing or ordering by time happens outside this
     * class.
     */
    private String create_time;
    /**
     * privilege and type are raw ints whose values this class does not interpret.
     */
    private int privilege;
    private String thumb_path;
    private int type;

    public int getArticle_id() {
        return article_id;
    }

    public void setArticle_id(int article_id) {
        this.article_id = article_id;
    }

    public boolean getStatus() {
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

    /**
     * result has a setter but no getter, so this class never reads it back.
     */
    public void setResult(String result) {
        this.result = result;
    }

    public boolean getChosen() {
        return chosen;
    }

    public void setChosen(boolean chosen) {
        this.chosen = chosen;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public int getPrivilege() {
        return privilege;
    }

    public void setPrivilege(int privilege) {
        this.privilege = privilege;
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
}
