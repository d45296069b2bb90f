// Stand-in for AMap's com.amap.api.services.route.BusStep: one step of a bus route, a walk and/or a
// bus ride.
package com.amap.api.services.route;

public class BusStep {
    private final RouteBusWalkItem mWalk;
    private final RouteBusLineItem mBusLine;

    BusStep(RouteBusWalkItem walk, RouteBusLineItem busLine) {
        mWalk = walk;
        mBusLine = busLine;
    }

    /**
     * null when there is nothing to walk.
     */
    public RouteBusWalkItem getWalk() {
        return mWalk;
    }

    /**
     * null for the walk at the end of a route.
     */
    public RouteBusLineItem getBusLine() {
        return mBusLine;
    }
}
