// Stand-in for AMap's com.amap.api.services.busline.BusLineQuery: what BusLineSearch looks for.
package com.amap.api.services.busline;

public class BusLineQuery {
    public enum SearchType {
        /** query is a line id: the line with exactly that id. */
        BY_LINE_ID,
        /** query is a keyword: the lines whose name contains it. */
        BY_LINE_NAME
    }

    final String mQuery;
    final SearchType mCategory;
    /** City name, city code or adcode. */
    final String mCity;
    int mPageSize = 10;
    int mPageNumber;

    public BusLineQuery(String query, SearchType category, String city) {
        mQuery = query;
        mCategory = category;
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
