// Stand-in for AMap's com.amap.api.services.route.RouteSearch (bus routes only): plans routes in the
// query's city over the stand-in's bus data (LocalBusData) with at most one change, and answers on
// the main thread with code 1000 like AMap (also when no route is found). A route walks from the start
// point to a station within 600 m, rides, may walk up to 300 m to change lines, rides again and walks
// to the end point; a walk of 0 m (start point on the station, change at the same station) is left
// out. Each stop ridden counts 3 minutes, walking 1.2 m/s. Routes come fewest changes first, then
// quickest; a change is only offered when neither of its lines goes the whole way.
package com.amap.api.services.route;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.busline.LocalBusData;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class RouteSearch {
    /** The only planning mode stood in: fewest changes, then quickest. */
    public static final int BusDefault = 0;

    private static final double WALK_RADIUS = 600;
    private static final double CHANGE_RADIUS = 300;
    private static final int SECONDS_PER_STOP = 180;
    private static final double WALK_SPEED = 1.2;

    public interface OnRouteSearchListener {
        void onBusRouteSearched(BusRouteResult result, int errorCode);

        void onDriveRouteSearched(DriveRouteResult result, int errorCode);

        void onWalkRouteSearched(WalkRouteResult result, int errorCode);

        void onRideRouteSearched(RideRouteResult result, int errorCode);
    }

    public static class FromAndTo {
        final LatLonPoint mFrom;
        final LatLonPoint mTo;

        public FromAndTo(LatLonPoint from, LatLonPoint to) {
            mFrom = from;
            mTo = to;
        }
    }

    public static class BusRouteQuery {
        final FromAndTo mFromAndTo;
        /** City name, city code or adcode. */
        final String mCity;

        /**
         * @param mode      only BusDefault is stood in
         * @param nightFlag night buses are not stood in
         */
        public BusRouteQuery(FromAndTo fromAndTo, int mode, String city, int nightFlag) {
            mFromAndTo = fromAndTo;
            mCity = city;
        }
    }

    private OnRouteSearchListener mListener;

    /**
     * The context is neither kept nor used, whereas AMap's RouteSearch needs it to reach AMap's
     * servers.
     */
    public RouteSearch(Context context) {
    }

    public void setRouteSearchListener(OnRouteSearchListener listener) {
        mListener = listener;
    }

    /**
     * The plan is worked out on the calling thread before the post, so only the listener call is
     * deferred; AMap's asynchronous search does its work off the calling thread.
     */
    public void calculateBusRouteAsyn(BusRouteQuery query) {
        final BusRouteResult result = new BusRouteResult(plan(query));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    // The code is always 1000, even when an unknown city or a missing point leaves
                    // the result empty; AMap reports failed searches, such as one with no network
                    // (1804), with other codes, and this stub never reads
                    // LocalBusData.setNextErrorCode.
                    mListener.onBusRouteSearched(result, AMapException.CODE_AMAP_SUCCESS);
                }
            }
        });
    }

    /**
     * A route being planned: legs.get(n) is ridden after walking walks.get(n); the last walk ends it.
     */
    private static class Plan {
        final List<LocalBusData.Line> lines = new ArrayList<>();
        final List<int[]> legs = new ArrayList<>();
        final List<Double> walks = new ArrayList<>();

        long duration() {
            double seconds = 0;
            for (double walk : walks) {
                seconds += walk / WALK_SPEED;
            }
            for (int[] leg : legs) {
                seconds += SECONDS_PER_STOP * (leg[1] - leg[0]);
            }
            return Math.round(seconds);
        }
    }

    /**
     * Walks are measured as straight great-circle lines from the point to the station, not along
     * streets as AMap's walking legs are.
     */
    private static double walk(LatLonPoint point, LocalBusData.Station s) {
        return LocalBusData.distance(point.getLatitude(), point.getLongitude(), s.lat, s.lon);
    }

    private static double walk(LocalBusData.Station a, LocalBusData.Station b) {
        return LocalBusData.distance(a.lat, a.lon, b.lat, b.lon);
    }

    private static Plan quicker(Plan a, Plan b) {
        return b == null || a.duration() < b.duration() ? a : b;
    }

    private static List<BusPath> plan(BusRouteQuery query) {
        List<BusPath> paths = new ArrayList<>();
        LocalBusData.City city = LocalBusData.findCity(query.mCity);
        if (city == null || query.mFromAndTo == null || query.mFromAndTo.mFrom == null || query.mFromAndTo.mTo == null) {
            return paths;
        }
        LatLonPoint from = query.mFromAndTo.mFrom;
        LatLonPoint to = query.mFromAndTo.mTo;
        List<Plan> plans = new ArrayList<>();

        Set<LocalBusData.Line> direct = new HashSet<>();
        for (LocalBusData.Line line : city.lines) {
            Plan best = null;
            List<LocalBusData.Station> s = line.stations;
            for (int i = 0; i < s.size(); i++) {
                double walkIn = walk(from, s.get(i));
                if (walkIn > WALK_RADIUS) {
                    continue;
                }
                for (int j = i + 1; j < s.size(); j++) {
                    double walkOut = walk(to, s.get(j));
                    if (walkOut <= WALK_RADIUS) {
                        Plan p = new Plan();
                        p.lines.add(line);
                        p.legs.add(new int[]{i, j});
                        p.walks.add(walkIn);
                        p.walks.add(walkOut);
                        best = quicker(p, best);
                    }
                }
            }
            if (best != null) {
                plans.add(best);
                direct.add(line);
            }
        }

        for (LocalBusData.Line first : city.lines) {
            if (direct.contains(first)) {
                continue;
            }
            for (LocalBusData.Line second : city.lines) {
                if (direct.contains(second) || lineNumber(first).equals(lineNumber(second))) {
                    continue;
                }
                Plan best = null;
                List<LocalBusData.Station> s1 = first.stations;
                List<LocalBusData.Station> s2 = second.stations;
                for (int i = 0; i < s1.size(); i++) {
                    double walkIn = walk(from, s1.get(i));
                    if (walkIn > WALK_RADIUS) {
                        continue;
                    }
                    for (int k = i + 1; k < s1.size(); k++) {
                        for (int m = 0; m < s2.size(); m++) {
                            double change = walk(s1.get(k), s2.get(m));
                            if (change > CHANGE_RADIUS) {
                                continue;
                            }
                            for (int j = m + 1; j < s2.size(); j++) {
                                double walkOut = walk(to, s2.get(j));
                                if (walkOut <= WALK_RADIUS) {
                                    Plan p = new Plan();
                                    p.lines.add(first);
                                    p.lines.add(second);
                                    p.legs.add(new int[]{i, k});
                                    p.legs.add(new int[]{m, j});
                                    p.walks.add(walkIn);
                                    p.walks.add(change);
                                    p.walks.add(walkOut);
                                    best = quicker(p, best);
                                }
                            }
                        }
                    }
                }
                if (best != null) {
                    plans.add(best);
                }
            }
        }

        Collections.sort(plans, new Comparator<Plan>() {
            @Override
            public int compare(Plan a, Plan b) {
                if (a.legs.size() != b.legs.size()) {
                    return a.legs.size() - b.legs.size();
                }
                return Long.compare(a.duration(), b.duration());
            }
        });
        for (Plan p : plans) {
            paths.add(toPath(city, p));
        }
        return paths;
    }

    /**
     * "1路" of "1路(火车站--北站)": both directions of a line share it.
     */
    private static String lineNumber(LocalBusData.Line line) {
        return line.name.split("\\(")[0];
    }

    private static RouteBusWalkItem walkItem(double meters) {
        if (meters < 1) {
            return null;
        }
        return new RouteBusWalkItem(Math.round(meters), Math.round(meters / WALK_SPEED));
    }

    private static BusPath toPath(LocalBusData.City city, Plan p) {
        List<BusStep> steps = new ArrayList<>();
        float cost = 0;
        double distance = 0;
        for (int n = 0; n < p.legs.size(); n++) {
            LocalBusData.Line line = p.lines.get(n);
            int board = p.legs.get(n)[0];
            int alight = p.legs.get(n)[1];
            RouteBusLineItem item = new RouteBusLineItem();
            LocalBusData.fill(item, city, line, false);
            item.mDepartureBusStation = LocalBusData.stationItem(city, line.stations.get(board), false);
            item.mArrivalBusStation = LocalBusData.stationItem(city, line.stations.get(alight), false);
            double ride = 0;
            for (int i = board + 1; i <= alight; i++) {
                // The ride length is the sum of the straight-line distances between consecutive
                // stops, not the road distance AMap reports.
                ride += walk(line.stations.get(i - 1), line.stations.get(i));
                if (i < alight) {
                    item.mPassStations.add(LocalBusData.stationItem(city, line.stations.get(i), false));
                }
            }
            item.mRideDistance = Math.round(ride);
            item.mDuration = SECONDS_PER_STOP * (alight - board);
            steps.add(new BusStep(walkItem(p.walks.get(n)), item));
            cost += line.basicPrice;
            distance += p.walks.get(n) + ride;
        }
        double lastWalk = p.walks.get(p.walks.size() - 1);
        if (walkItem(lastWalk) != null) {
            steps.add(new BusStep(walkItem(lastWalk), null));
        }
        distance += lastWalk;
        return new BusPath(steps, cost, Math.round(distance), p.duration());
    }
}
