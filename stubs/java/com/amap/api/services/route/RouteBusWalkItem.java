// Stand-in for AMap's com.amap.api.services.route.RouteBusWalkItem: the walk before a bus ride (or at
// the end of a bus route).
package com.amap.api.services.route;

public class RouteBusWalkItem {
    private final float mDistance;
    private final long mDuration;

    RouteBusWalkItem(float distance, long duration) {
        mDistance = distance;
        mDuration = duration;
    }

    /**
     * Meters.
     */
    public float getDistance() {
        return mDistance;
    }

    /**
     * Seconds.
     */
    public long getDuration() {
        return mDuration;
    }
}
