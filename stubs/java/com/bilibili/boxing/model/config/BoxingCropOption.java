// Stand-in for Boxing's com.bilibili.boxing.model.config.BoxingCropOption: where the cropped image
// goes and its largest size, read by the app's IBoxingCrop.
package com.bilibili.boxing.model.config;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

public class BoxingCropOption implements Parcelable {
    private final Uri mDestination;
    private int mMaxWidth;
    private int mMaxHeight;

    public BoxingCropOption(Uri destination) {
        mDestination = destination;
    }

    public BoxingCropOption withMaxResultSize(int width, int height) {
        mMaxWidth = width;
        mMaxHeight = height;
        return this;
    }

    public Uri getDestination() {
        return mDestination;
    }

    public int getMaxWidth() {
        return mMaxWidth;
    }

    public int getMaxHeight() {
        return mMaxHeight;
    }

    /**
     * No aspect ratio is ever set, so 0: the crop is free.
     */
    public float getAspectRatioX() {
        // Both ratio getters return a fixed 0 in this stub, whereas Boxing's class returns
        // whatever aspect ratio the caller set on the option.
        return 0;
    }

    public float getAspectRatioY() {
        return 0;
    }

    protected BoxingCropOption(Parcel in) {
        mDestination = in.readParcelable(Uri.class.getClassLoader());
        mMaxWidth = in.readInt();
        mMaxHeight = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(mDestination, flags);
        dest.writeInt(mMaxWidth);
        dest.writeInt(mMaxHeight);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<BoxingCropOption> CREATOR = new Creator<BoxingCropOption>() {
        @Override
        public BoxingCropOption createFromParcel(Parcel source) {
            return new BoxingCropOption(source);
        }

        @Override
        public BoxingCropOption[] newArray(int size) {
            return new BoxingCropOption[size];
        }
    };
}
