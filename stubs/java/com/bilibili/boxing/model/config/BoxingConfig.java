// Stand-in for Boxing's com.bilibili.boxing.model.config.BoxingConfig: what the picker screen shows
// (camera tile, placeholder) and whether a picked image is cropped first.
package com.bilibili.boxing.model.config;

import android.os.Parcel;
import android.os.Parcelable;

public class BoxingConfig implements Parcelable {
    /**
     * Only single-image picking is stood in.
     */
    public enum Mode {
        SINGLE_IMG
    }

    /** 0 when there is no camera tile. */
    private int mCameraRes;
    private int mMediaPlaceHolderRes;
    private BoxingCropOption mCropOption;

    /**
     * The mode argument is ignored in this stub, unlike Boxing, which keeps it and returns it from
     * getMode().
     */
    public BoxingConfig(Mode mode) {
    }

    /**
     * Shows a camera tile with this icon first in the grid.
     */
    public BoxingConfig needCamera(int cameraRes) {
        mCameraRes = cameraRes;
        return this;
    }

    public BoxingConfig withCropOption(BoxingCropOption cropOption) {
        mCropOption = cropOption;
        return this;
    }

    public BoxingConfig withMediaPlaceHolderRes(int mediaPlaceHolderRes) {
        mMediaPlaceHolderRes = mediaPlaceHolderRes;
        return this;
    }

    public boolean isNeedCamera() {
        return mCameraRes != 0;
    }

    public int getCameraRes() {
        return mCameraRes;
    }

    public int getMediaPlaceHolderRes() {
        return mMediaPlaceHolderRes;
    }

    /**
     * null when the picked image is returned uncropped.
     */
    public BoxingCropOption getCropOption() {
        return mCropOption;
    }

    protected BoxingConfig(Parcel in) {
        mCameraRes = in.readInt();
        mMediaPlaceHolderRes = in.readInt();
        mCropOption = in.readParcelable(BoxingCropOption.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mCameraRes);
        dest.writeInt(mMediaPlaceHolderRes);
        dest.writeParcelable(mCropOption, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<BoxingConfig> CREATOR = new Creator<BoxingConfig>() {
        @Override
        public BoxingConfig createFromParcel(Parcel source) {
            return new BoxingConfig(source);
        }

        @Override
        public BoxingConfig[] newArray(int size) {
            return new BoxingConfig[size];
        }
    };
}
