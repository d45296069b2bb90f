/*
 * Holds one ad bid request's id, user, device and time, and turns them into JSON through JsonUtil.
 * newRequest builds a request from a Context. It returns null until the SDK's user agent is set,
 * then stamps a random id and the current time. It fills a Device from telephony, display and
 * network data when phone-state permission is granted, then MAC and IP when Wi-Fi state may be
 * read.
 */
package com.es.admax.e;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.es.admax.GeoConfig;
import com.es.admax.JSONConvertable;
import com.es.admax.JSONProperty;
import com.es.admax.SdkContext;
import com.es.admax.util.ContextUtils;
import com.es.admax.util.ImageLoader;
import com.es.admax.util.JsonUtil;
import com.es.admax.util.LogUtil;

import java.net.SocketException;
import java.util.Date;
import java.util.UUID;

import org.json.JSONObject;

public class BidRequest implements JSONConvertable {
    @JSONProperty("id")
    private String id;
    @JSONProperty("user")
    private User user;
    @JSONProperty("device")
    private Device device;
    @JSONProperty("time")
    private Long time;

    @Override
    public JSONObject toJSON() {
        return JsonUtil.toJson(this);
    }


    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public Device getDevice() {
        return device;
    }

    public void setDevice(Device device) {
        this.device = device;
    }


    public Long getTime() {
        return time;
    }

    public void setTime(Long time) {
        this.time = time;
    }

    /**
     * Returns null when SdkContext.ua() is empty, so callers must handle a missing request.
     */
    public static BidRequest newRequest(Context context) {
        if (TextUtils.isEmpty(SdkContext.ua())) {
            LogUtil.error("ad sdk init error!!");
            return null;
        }

        BidRequest bidRequest = new BidRequest();
        bidRequest.setTime(new Date().getTime());
        PackageManager pm = context.getPackageManager();
        // A UUID string without its four dashes, leaving 32 hex characters.
        bidRequest.setId(UUID.randomUUID().toString().replace("-", ""));
        Device device = new Device();
        // The Device is attached to the request only in this branch; without READ_PHONE_STATE the
        // request carries no device.
        if (pm.checkPermission(Manifest.permission.READ_PHONE_STATE, context.getPackageName()) == PackageManager.PERMISSION_GRANTED) {
            bidRequest.setDevice(device);
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            device.setDid(tm.getDeviceId());
            device.setDpid(SdkContext.DT.getAndroidId());
            device.setCarrier(tm.getNetworkOperator());
            device.setModel(Build.MODEL);
            device.setMake(Build.MANUFACTURER);
            device.setUa(SdkContext.ua());
            // Device type and OS are fixed values for every request.
            device.setDevicetype(1);
            device.setOs("android");
            device.setOsv(Build.VERSION.RELEASE);
            device.setGeo(GeoConfig.geo);
            // Codes are 2 for landscape and 1 for any other orientation, including undefined.
            if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                //横屏
                device.setScreen_orientation(2);
            } else {
                //竖屏
                device.setScreen_orientation(1);
            }

            DisplayMetrics dm = ContextUtils.getDisplayMetrics(context);
            device.setW(dm.widthPixels);
            device.setH(dm.heightPixels);
            device.setPpi(dm.densityDpi);
            // No active network gives connection type 0; otherwise ContextUtils supplies the code.
            if (ContextUtils.getActiveNetworkInfo(context) == null) {
                device.setConnectiontype(0);
            } else {
                device.setConnectiontype(ContextUtils.getConnectionType(context));
            }
        }

        // Checked apart from the phone-state branch and writes to the same Device object.
        if (pm.checkPermission(Manifest.permission.ACCESS_WIFI_STATE, context.getPackageName()) == PackageManager.PERMISSION_GRANTED) {

            WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wm.getConnectionInfo();
            // From API 23 the MAC comes from ImageLoader.getMacAddress, and a SocketException
            // leaves it unset; older versions read it from WifiInfo.
            if (Build.VERSION.SDK_INT >= 23) {
                try {
                    device.setMac(ImageLoader.getMacAddress());
                } catch (SocketException exception) {

                }
            } else {
                device.setMac(info.getMacAddress());
            }

            // WifiInfo gives the address as an int, which intToIp turns into text.
            device.setIp(ContextUtils.intToIp(info.getIpAddress()));
        }


        return bidRequest;
    }

    @Override
    public String toString() {
        return "BidRequest{" +
                "id='" + id + '\'' +
                ", user=" + user +
                ", device=" + device +
                '}';
    }
}
