// Stand-in for AMap's com.amap.api.location.AMapLocation: a location result; the stand-in only knows
// the city.
package com.amap.api.location;

public class AMapLocation {
    private final int mErrorCode;
    private final String mCity;

    AMapLocation(int errorCode, String city) {
        mErrorCode = errorCode;
        mCity = city;
    }

    /**
     * 0 when the location is valid.
     */
    public int getErrorCode() {
        return mErrorCode;
    }

    /**
     * e.g. "杭州市"
     */
    public String getCity() {
        return mCity;
    }
}
