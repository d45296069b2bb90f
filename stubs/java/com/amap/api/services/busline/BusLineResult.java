// Stand-in for AMap's com.amap.api.services.busline.BusLineResult: one page of found lines.
package com.amap.api.services.busline;

import java.util.List;

public class BusLineResult {
    private final List<BusLineItem> mBusLines;

    BusLineResult(List<BusLineItem> busLines) {
        mBusLines = busLines;
    }

    public List<BusLineItem> getBusLines() {
        return mBusLines;
    }
}
