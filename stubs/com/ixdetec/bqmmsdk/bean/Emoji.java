// Stand-in for the BQMM emoji SDK's Emoji (not served): one emoji, its code and its picture file.
package com.ixdetec.bqmmsdk.bean;

public class Emoji {

    private String emoCode, path;
    private boolean emoji;

    public Emoji() {
    }

    /** A small emoji whose picture (thumb and full size alike) is the file at path. */
    public Emoji(String emoCode, String path) {
        this.emoCode = emoCode;
        this.path = path;
        this.emoji = true;
    }

    public String getEmoCode() {
        return emoCode;
    }

    public void setEmoCode(String emoCode) {
        this.emoCode = emoCode;
    }

    /** True for small inline emoji, false for big stickers ("faces"). */
    public boolean isEmoji() {
        return emoji;
    }

    public String getPathofThumb() {
        return path;
    }

    public String getPathofImage() {
        return path;
    }

    /** The picture's file name, whose ending tells its format. */
    public String getMainImage() {
        return path == null ? null : path.substring(path.lastIndexOf('/') + 1);
    }
}
