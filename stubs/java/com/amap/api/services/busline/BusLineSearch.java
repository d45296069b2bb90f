// Stand-in for AMap's com.amap.api.services.busline.BusLineSearch: finds lines in the query's city in
// the stand-in's bus data (LocalBusData) and answers on the main thread, with code 1000 like AMap
// (also when nothing is found or the city is unknown), or fails as LocalBusData.setNextErrorCode says.
package com.amap.api.services.busline;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;

import java.util.ArrayList;
import java.util.List;

public class BusLineSearch {
    public interface OnBusLineSearchListener {
        void onBusLineSearched(BusLineResult result, int rCode);
    }

    private final BusLineQuery mQuery;
    private OnBusLineSearchListener mListener;

    public BusLineSearch(Context context, BusLineQuery query) {
        mQuery = query;
    }

    public void setOnBusLineSearchListener(OnBusLineSearchListener listener) {
        mListener = listener;
    }

    public void searchBusLineAsyn() {
        final int code = LocalBusData.takeNextCode();
        // The search runs on the calling thread and only the answer is posted, whereas AMap
        // searches off the calling thread.
        final BusLineResult result = code == AMapException.CODE_AMAP_SUCCESS ? new BusLineResult(search()) : null;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onBusLineSearched(result, code);
                }
            }
        });
    }

    private List<BusLineItem> search() {
        List<BusLineItem> found = new ArrayList<>();
        LocalBusData.City city = LocalBusData.findCity(mQuery.mCity);
        if (city == null || mQuery.mQuery == null) {
            return found;
        }
        for (LocalBusData.Line line : city.lines) {
            boolean match = mQuery.mCategory == BusLineQuery.SearchType.BY_LINE_ID
                    ? line.id.equals(mQuery.mQuery)
                    : line.name.contains(mQuery.mQuery);
            if (match) {
                BusLineItem item = new BusLineItem();
                LocalBusData.fill(item, city, line, true);
                found.add(item);
            }
        }
        return LocalBusData.page(found, mQuery.mPageSize, mQuery.mPageNumber);
    }
}
