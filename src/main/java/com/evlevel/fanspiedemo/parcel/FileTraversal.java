/*
 * Carries a name and a list of path strings between components through a Parcel. writeToParcel
 * writes the name and then the list, and the private Parcel constructor, reached through CREATOR,
 * reads them back in the same order.
 */
package com.evlevel.fanspiedemo.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * One folder of local pictures: its name and the paths of the pictures in it.
 */
public class FileTraversal implements Parcelable {
    public String fileName;
    public List<String> fileContent = new ArrayList<String>();

    public FileTraversal() {
    }

    private FileTraversal(Parcel in) {
        // Reads must follow the order used in writeToParcel, name first and then the list; if
        // either side changes order, the parcel is misread.
        fileName = in.readString();
        // readStringList fills the list that the field initializer already created, so fileContent
        // is never null here.
        in.readStringList(fileContent);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(fileName);
        dest.writeStringList(fileContent);
    }

    public static final Parcelable.Creator<FileTraversal> CREATOR = new Parcelable.Creator<FileTraversal>() {
        @Override
        public FileTraversal createFromParcel(Parcel in) {
            return new FileTraversal(in);
        }

        @Override
        public FileTraversal[] newArray(int size) {
            return new FileTraversal[size];
        }
    };
}
