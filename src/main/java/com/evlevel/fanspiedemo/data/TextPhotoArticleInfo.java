/*
 * Bean for a text-and-photo article that holds its title, its content and two flags, hasFaved and
 * liked. The boolean getters use the is prefix (isHasFaved, isLiked), and both flags are false
 * until set.
 */
package com.evlevel.fanspiedemo.data;

/**
 * A text and photo article.
 */
public class TextPhotoArticleInfo {
    private String title;
    private String content;
    private boolean hasFaved;
    private boolean liked;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public boolean isHasFaved() {
        return hasFaved;
    }

    public void setHasFaved(boolean hasFaved) {
        this.hasFaved = hasFaved;
    }

    public boolean isLiked() {
        return liked;
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
    }
}
