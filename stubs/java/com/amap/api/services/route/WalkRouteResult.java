// Stand-in for AMap's com.amap.api.services.route.WalkRouteResult: named by
// RouteSearch.OnRouteSearchListener; the stand-in plans bus routes only, so none is ever made.
package com.amap.api.services.route;

public class WalkRouteResult {
    private WalkRouteResult() {
    }
}
