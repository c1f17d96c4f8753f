/*
 * Wraps one chosen file path as a Parcelable, so lists of picks can travel in Intent extras
 * between the pickers and the screens that start them; CREATOR rebuilds each entry from the
 * Parcel.
 */
package com.pririro.applock.choosers.pariyan;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An image or video chosen in the picker, by its file path.
 */
public class Image implements Parcelable {
    private final String path;

    public Image(String path) {
        this.path = path;
    }

    /**
     * Reads back the single string that writeToParcel wrote, so both must keep the same fields in
     * the same order.
     */
    protected Image(Parcel in) {
        path = in.readString();
    }

    public String getPath() {
        return path;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
    }

    public static final Creator<Image> CREATOR = new Creator<Image>() {
        @Override
        public Image createFromParcel(Parcel in) {
            return new Image(in);
        }

        @Override
        public Image[] newArray(int size) {
            return new Image[size];
        }
    };
}
