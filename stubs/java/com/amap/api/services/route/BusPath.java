// Stand-in for AMap's com.amap.api.services.route.BusPath: one way to go by bus, as a list of steps.
package com.amap.api.services.route;

import java.util.List;

public class BusPath {
    private final List<BusStep> mSteps;
    private final float mCost;
    private final float mDistance;
    private final long mDuration;

    BusPath(List<BusStep> steps, float cost, float distance, long duration) {
        mSteps = steps;
        mCost = cost;
        mDistance = distance;
        mDuration = duration;
    }

    public List<BusStep> getSteps() {
        return mSteps;
    }

    /**
     * Sum of the fares, in yuan.
     */
    public float getCost() {
        return mCost;
    }

    /**
     * Walks and rides, in meters.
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
