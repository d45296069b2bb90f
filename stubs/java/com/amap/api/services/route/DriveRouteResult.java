// Stand-in for AMap's com.amap.api.services.route.DriveRouteResult: named by
// RouteSearch.OnRouteSearchListener; the stand-in plans bus routes only, so none is ever made.
package com.amap.api.services.route;

public class DriveRouteResult {
    private DriveRouteResult() {
    }
}
