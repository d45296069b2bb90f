// Stand-in for AMap's com.amap.api.services.busline.BusStationItem: one bus station, filled from the
// stand-in's bus data (LocalBusData).
package com.amap.api.services.busline;

import android.os.Parcel;
import android.os.Parcelable;

import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * AMap's BusStationItem also gives the city code and adcode; this stub keeps only the id, name,
 * location and lines.
 */
public class BusStationItem implements Parcelable {
    String mBusStationId;
    String mBusStationName;
    LatLonPoint mLatLonPoint;
    final List<BusLineItem> mBusLineItems = new ArrayList<>();

    BusStationItem() {
    }

    public String getBusStationId() {
        return mBusStationId;
    }

    public String getBusStationName() {
        return mBusStationName;
    }

    public LatLonPoint getLatLonPoint() {
        return mLatLonPoint;
    }

    /**
     * The lines through this station (without their stations); empty for the stations listed on a
     * BusLineItem.
     */
    public List<BusLineItem> getBusLineItems() {
        return mBusLineItems;
    }

    protected BusStationItem(Parcel in) {
        mBusStationId = in.readString();
        mBusStationName = in.readString();
        mLatLonPoint = in.readParcelable(LatLonPoint.class.getClassLoader());
        in.readTypedList(mBusLineItems, BusLineItem.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mBusStationId);
        dest.writeString(mBusStationName);
        dest.writeParcelable(mLatLonPoint, flags);
        dest.writeTypedList(mBusLineItems);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<BusStationItem> CREATOR = new Creator<BusStationItem>() {
        @Override
        public BusStationItem createFromParcel(Parcel source) {
            return new BusStationItem(source);
        }

        @Override
        public BusStationItem[] newArray(int size) {
            return new BusStationItem[size];
        }
    };
}
