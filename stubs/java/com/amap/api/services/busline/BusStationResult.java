// Stand-in for AMap's com.amap.api.services.busline.BusStationResult: one page of found stations.
package com.amap.api.services.busline;

import java.util.List;

public class BusStationResult {
    private final List<BusStationItem> mBusStations;

    BusStationResult(List<BusStationItem> busStations) {
        mBusStations = busStations;
    }

    public List<BusStationItem> getBusStations() {
        return mBusStations;
    }
}
