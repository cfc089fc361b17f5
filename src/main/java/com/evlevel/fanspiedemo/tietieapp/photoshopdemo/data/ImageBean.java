/*
 * Holds one picture in the editor: its name, its path on disk, the decoded bitmap and a flag for
 * whether it has been edited. The setters only assign, with no checks or copying.
 */
package com.evlevel.fanspiedemo.tietieapp.photoshopdemo.data;

import android.graphics.Bitmap;

/**
 * A picture being edited: its file and bitmap.
 */
public class ImageBean {
    private String name;
    private Bitmap bitmap;
    /**
     * False until setIsEdited(true) is called, because the bean never changes it itself.
     */
    private boolean edited;
    private String path;

    public void setName(String name) {
        this.name = name;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public boolean isEdited() {
        return edited;
    }

    public void setIsEdited(boolean edited) {
        this.edited = edited;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
