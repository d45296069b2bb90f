// Stand-in for AMap's com.amap.api.services.busline.BusStationSearch: finds stations by name keyword in
// the query's city in the stand-in's bus data (LocalBusData), each with the lines through it, and
// answers on the main thread with code 1000 like AMap (also when nothing is found), or fails as
// LocalBusData.setNextErrorCode says.
package com.amap.api.services.busline;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;

import java.util.ArrayList;
import java.util.List;

public class BusStationSearch {
    public interface OnBusStationSearchListener {
        void onBusStationSearched(BusStationResult result, int rCode);
    }

    private final BusStationQuery mQuery;
    private OnBusStationSearchListener mListener;

    public BusStationSearch(Context context, BusStationQuery query) {
        mQuery = query;
    }

    public void setOnBusStationSearchListener(OnBusStationSearchListener listener) {
        mListener = listener;
    }

    public void searchBusStationAsyn() {
        final int code = LocalBusData.takeNextCode();
        // Unlike AMap, whose searchBusStationAsyn searches off the calling thread, this stub
        // searches on the calling thread and posts only the answer.
        final BusStationResult result = code == AMapException.CODE_AMAP_SUCCESS ? new BusStationResult(search()) : null;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onBusStationSearched(result, code);
                }
            }
        });
    }

    private List<BusStationItem> search() {
        List<BusStationItem> found = new ArrayList<>();
        LocalBusData.City city = LocalBusData.findCity(mQuery.mCity);
        if (city == null || mQuery.mQuery == null) {
            return found;
        }
        for (LocalBusData.Station station : city.stations.values()) {
            if (station.name.contains(mQuery.mQuery)) {
                found.add(LocalBusData.stationItem(city, station, true));
            }
        }
        return LocalBusData.page(found, mQuery.mPageSize, mQuery.mPageNumber);
    }
}
