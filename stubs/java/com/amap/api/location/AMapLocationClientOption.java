// Stand-in for AMap's com.amap.api.location.AMapLocationClientOption: how AMapLocationClient reports.
package com.amap.api.location;

public class AMapLocationClientOption {
    boolean mOnceLocation;

    /**
     * true: report once per startLocation(); false: report every 2 seconds until stopLocation().
     */
    public AMapLocationClientOption setOnceLocation(boolean onceLocation) {
        mOnceLocation = onceLocation;
        return this;
    }
}
