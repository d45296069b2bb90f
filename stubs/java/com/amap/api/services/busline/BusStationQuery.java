// Stand-in for AMap's com.amap.api.services.busline.BusStationQuery: what BusStationSearch looks for.
package com.amap.api.services.busline;

public class BusStationQuery {
    /** A keyword: the stations whose name contains it. */
    final String mQuery;
    /** City name, city code or adcode. */
    final String mCity;
    int mPageSize = 10;
    int mPageNumber;

    public BusStationQuery(String query, String city) {
        mQuery = query;
        mCity = city;
    }

    public void setPageSize(int pageSize) {
        mPageSize = pageSize;
    }

    /**
     * The first page is 0.
     */
    public void setPageNumber(int pageNumber) {
        mPageNumber = pageNumber;
    }
}
