// Stand-in for Boxing's com.bilibili.boxing.model.entity.BaseMedia: one picked image, by its local
// file path.
package com.bilibili.boxing.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Concrete and path-only in this stub, unlike Boxing, where BaseMedia is abstract, also carries id
 * and size, and picked images are ImageMedia.
 */
public class BaseMedia implements Parcelable {
    private final String mPath;

    public BaseMedia(String path) {
        mPath = path;
    }

    public String getPath() {
        return mPath;
    }

    protected BaseMedia(Parcel in) {
        mPath = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mPath);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<BaseMedia> CREATOR = new Creator<BaseMedia>() {
        @Override
        public BaseMedia createFromParcel(Parcel source) {
            return new BaseMedia(source);
        }

        @Override
        public BaseMedia[] newArray(int size) {
            return new BaseMedia[size];
        }
    };
}
