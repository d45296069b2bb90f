// Stand-in for AMap's com.amap.api.services.busline.BusLineItem: one bus line in one direction,
// filled from the stand-in's bus data (LocalBusData).
package com.amap.api.services.busline;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Unlike AMap's BusLineItem, which also gives the line type, city code, bus company, bounds and
 * route coordinates, this stub keeps only the id, name, end stations, first and last bus times,
 * price, distance and stations.
 */
public class BusLineItem implements Parcelable {
    String mBusLineId;
    String mBusLineName;
    String mOriginatingStation;
    String mTerminalStation;
    Date mFirstBusTime;
    Date mLastBusTime;
    float mBasicPrice;
    float mDistance;
    final List<BusStationItem> mBusStations = new ArrayList<>();

    public BusLineItem() {
    }

    public String getBusLineId() {
        return mBusLineId;
    }

    /**
     * e.g. "1路(火车站--北站)"
     */
    public String getBusLineName() {
        return mBusLineName;
    }

    public String getOriginatingStation() {
        return mOriginatingStation;
    }

    public String getTerminalStation() {
        return mTerminalStation;
    }

    /**
     * Only the time of day (HH:mm) is meaningful.
     */
    public Date getFirstBusTime() {
        return mFirstBusTime;
    }

    public Date getLastBusTime() {
        return mLastBusTime;
    }

    /**
     * Fare in yuan.
     */
    public float getBasicPrice() {
        return mBasicPrice;
    }

    /**
     * Whole line length in km; for a RouteBusLineItem the ridden distance in meters.
     */
    public float getDistance() {
        return mDistance;
    }

    /**
     * The stations in order; empty for the lines listed on a BusStationItem.
     */
    public List<BusStationItem> getBusStations() {
        return mBusStations;
    }

    protected BusLineItem(Parcel in) {
        mBusLineId = in.readString();
        mBusLineName = in.readString();
        mOriginatingStation = in.readString();
        mTerminalStation = in.readString();
        long first = in.readLong();
        mFirstBusTime = first == -1 ? null : new Date(first);
        long last = in.readLong();
        mLastBusTime = last == -1 ? null : new Date(last);
        mBasicPrice = in.readFloat();
        mDistance = in.readFloat();
        in.readTypedList(mBusStations, BusStationItem.CREATOR);
    }

    /**
     * Only the fields this stub keeps are parceled, in the order the Parcel constructor reads them
     * back.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mBusLineId);
        dest.writeString(mBusLineName);
        dest.writeString(mOriginatingStation);
        dest.writeString(mTerminalStation);
        dest.writeLong(mFirstBusTime == null ? -1 : mFirstBusTime.getTime());
        dest.writeLong(mLastBusTime == null ? -1 : mLastBusTime.getTime());
        dest.writeFloat(mBasicPrice);
        dest.writeFloat(mDistance);
        dest.writeTypedList(mBusStations);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<BusLineItem> CREATOR = new Creator<BusLineItem>() {
        @Override
        public BusLineItem createFromParcel(Parcel source) {
            return new BusLineItem(source);
        }

        @Override
        public BusLineItem[] newArray(int size) {
            return new BusLineItem[size];
        }
    };
}
