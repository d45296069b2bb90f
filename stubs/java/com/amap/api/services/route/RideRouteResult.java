// Stand-in for AMap's com.amap.api.services.route.RideRouteResult: named by
// RouteSearch.OnRouteSearchListener; the stand-in plans bus routes only, so none is ever made.
package com.amap.api.services.route;

public class RideRouteResult {
    private RideRouteResult() {
    }
}
