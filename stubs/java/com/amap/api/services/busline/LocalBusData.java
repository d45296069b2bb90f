// Stand-in only (no AMap class of this name): the bus data the stand-in AMap searches answer from,
// read once from the class-path resource /amap_bus.json (stubs/data). Each city has its stations
// (id, name, lat, lon) and its lines (one per direction), each line listing its station ids in order.
//
// TEST-ONLY: LocalBusData.setNextErrorCode(code) makes the next bus line or station search fail as
// AMap does offline: no result and that code (once); without it every search answers 1000. Nothing
// else may call it.
package com.amap.api.services.busline;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class LocalBusData {
    private static final String RESOURCE = "/amap_bus.json";

    public static class City {
        public String name;
        public String citycode;
        public String adcode;
        public final Map<String, Station> stations = new LinkedHashMap<>();
        public final List<Line> lines = new ArrayList<>();
    }

    public static class Station {
        public String id;
        public String name;
        public double lat;
        public double lon;
    }

    public static class Line {
        public String id;
        public String name;
        public Date firstBusTime;
        public Date lastBusTime;
        public float basicPrice;
        /** Length in km. */
        public float distance;
        public final List<Station> stations = new ArrayList<>();
    }

    private static List<City> sCities;
    private static Integer sNextErrorCode;

    private LocalBusData() {
    }

    /** Test-only: the code the next bus line or station search answers, with no result. */
    public static synchronized void setNextErrorCode(int code) {
        sNextErrorCode = code;
    }

    static synchronized int takeNextCode() {
        int code = sNextErrorCode != null ? sNextErrorCode : AMapException.CODE_AMAP_SUCCESS;
        sNextErrorCode = null;
        return code;
    }

    public static synchronized List<City> cities() {
        if (sCities == null) {
            sCities = Collections.unmodifiableList(load());
        }
        return sCities;
    }

    /**
     * The city named by a city name ("杭州" or "杭州市"), city code or adcode; codes match without
     * their leading zeros, so "571" finds "0571". null when there is no such city.
     */
    public static City findCity(String city) {
        if (city == null) {
            return null;
        }
        String code = stripZeros(city);
        for (City c : cities()) {
            if (city.equals(c.name) || c.name.equals(city + "市")
                    || code.equals(stripZeros(c.citycode)) || code.equals(stripZeros(c.adcode))) {
                return c;
            }
        }
        return null;
    }

    private static String stripZeros(String code) {
        int i = 0;
        while (i < code.length() - 1 && code.charAt(i) == '0') {
            i++;
        }
        return code.substring(i);
    }

    /**
     * Distance in meters between two points.
     */
    public static double distance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }

    /**
     * Fills a line item; its stations carry no lines of their own.
     */
    public static void fill(BusLineItem item, City city, Line line, boolean withStations) {
        item.mBusLineId = line.id;
        item.mBusLineName = line.name;
        item.mOriginatingStation = line.stations.get(0).name;
        item.mTerminalStation = line.stations.get(line.stations.size() - 1).name;
        item.mFirstBusTime = line.firstBusTime;
        item.mLastBusTime = line.lastBusTime;
        item.mBasicPrice = line.basicPrice;
        item.mDistance = line.distance;
        if (withStations) {
            for (Station s : line.stations) {
                item.mBusStations.add(stationItem(city, s, false));
            }
        }
    }

    /**
     * A station item; with withLines, the lines through it, which carry no stations of their own.
     */
    public static BusStationItem stationItem(City city, Station station, boolean withLines) {
        BusStationItem item = new BusStationItem();
        item.mBusStationId = station.id;
        item.mBusStationName = station.name;
        item.mLatLonPoint = new LatLonPoint(station.lat, station.lon);
        if (withLines) {
            for (Line line : city.lines) {
                if (line.stations.contains(station)) {
                    BusLineItem lineItem = new BusLineItem();
                    fill(lineItem, city, line, false);
                    item.mBusLineItems.add(lineItem);
                }
            }
        }
        return item;
    }

    /**
     * One page of a list; pageNumber counts from 0.
     */
    static <T> List<T> page(List<T> all, int pageSize, int pageNumber) {
        int from = Math.min(all.size(), pageSize * pageNumber);
        int to = Math.min(all.size(), from + pageSize);
        return new ArrayList<>(all.subList(from, to));
    }

    private static List<City> load() {
        try {
            JSONArray cities = new JSONObject(readResource()).getJSONArray("cities");
            SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.US);
            List<City> result = new ArrayList<>();
            for (int i = 0; i < cities.length(); i++) {
                JSONObject c = cities.getJSONObject(i);
                City city = new City();
                city.name = c.getString("name");
                city.citycode = c.getString("citycode");
                city.adcode = c.getString("adcode");
                JSONArray stations = c.getJSONArray("stations");
                for (int j = 0; j < stations.length(); j++) {
                    JSONObject s = stations.getJSONObject(j);
                    Station station = new Station();
                    station.id = s.getString("id");
                    station.name = s.getString("name");
                    station.lat = s.getDouble("lat");
                    station.lon = s.getDouble("lon");
                    city.stations.put(station.id, station);
                }
                JSONArray lines = c.getJSONArray("lines");
                for (int j = 0; j < lines.length(); j++) {
                    JSONObject l = lines.getJSONObject(j);
                    Line line = new Line();
                    line.id = l.getString("id");
                    line.name = l.getString("name");
                    line.firstBusTime = timeFormat.parse(l.getString("firstBusTime"));
                    line.lastBusTime = timeFormat.parse(l.getString("lastBusTime"));
                    line.basicPrice = (float) l.getDouble("basicPrice");
                    line.distance = (float) l.getDouble("distance");
                    JSONArray ids = l.getJSONArray("stations");
                    for (int k = 0; k < ids.length(); k++) {
                        Station station = city.stations.get(ids.getString(k));
                        if (station == null) {
                            throw new IllegalStateException("Line " + line.id + " names unknown station " + ids.getString(k));
                        }
                        line.stations.add(station);
                    }
                    city.lines.add(line);
                }
                result.add(city);
            }
            return result;
        } catch (JSONException | ParseException | IOException e) {
            throw new IllegalStateException("Cannot read " + RESOURCE, e);
        }
    }

    private static String readResource() throws IOException {
        InputStream in = LocalBusData.class.getResourceAsStream(RESOURCE);
        if (in == null) {
            throw new IOException(RESOURCE + " is not on the class path");
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
