// Stand-in for AMap's com.amap.api.services.route.RouteBusLineItem: the ride on one bus line within a
// bus route, from a departure station to an arrival station.
package com.amap.api.services.route;

import com.amap.api.services.busline.BusLineItem;
import com.amap.api.services.busline.BusStationItem;

import java.util.ArrayList;
import java.util.List;

public class RouteBusLineItem extends BusLineItem {
    BusStationItem mDepartureBusStation;
    BusStationItem mArrivalBusStation;
    final List<BusStationItem> mPassStations = new ArrayList<>();
    float mDuration;
    float mRideDistance;

    RouteBusLineItem() {
    }

    public BusStationItem getDepartureBusStation() {
        return mDepartureBusStation;
    }

    public BusStationItem getArrivalBusStation() {
        return mArrivalBusStation;
    }

    /**
     * The stations passed between departure and arrival (both excluded).
     */
    public List<BusStationItem> getPassStations() {
        return mPassStations;
    }

    public int getPassStationNum() {
        return mPassStations.size();
    }

    /**
     * The ridden distance in meters.
     */
    @Override
    public float getDistance() {
        return mRideDistance;
    }

    /**
     * Seconds.
     */
    public float getDuration() {
        return mDuration;
    }
}
