// Stand-in for AMap's com.amap.api.services.route.BusRouteResult: the bus routes found, fewest
// changes first.
package com.amap.api.services.route;

import java.util.List;

public class BusRouteResult {
    private final List<BusPath> mPaths;

    BusRouteResult(List<BusPath> paths) {
        mPaths = paths;
    }

    public List<BusPath> getPaths() {
        return mPaths;
    }
}
