// Stand-in for AMap's com.amap.api.location.AMapLocationClient: there is no positioning here, so the
// device is taken to be in the city named by the system property "amap.location.city" (default: the
// first city of the stand-in's bus data, 杭州市). It reports that city with error code 0 to the
// listener on the main thread after startLocation().
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.busline.LocalBusData;

public class AMapLocationClient {
    private static final long INTERVAL = 2000;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private AMapLocationClientOption mOption = new AMapLocationClientOption();
    private AMapLocationListener mListener;

    private final Runnable mReport = new Runnable() {
        @Override
        public void run() {
            String city = System.getProperty("amap.location.city", LocalBusData.cities().get(0).name);
            if (mListener != null) {
                mListener.onLocationChanged(new AMapLocation(0, city));
            }
            if (!mOption.mOnceLocation) {
                // Always every 2 seconds: the stub option has no setInterval, unlike AMap's, so
                // the period cannot change.
                mHandler.postDelayed(this, INTERVAL);
            }
        }
    };

    public AMapLocationClient(Context context) {
    }

    public void setLocationOption(AMapLocationClientOption option) {
        mOption = option;
    }

    public void setLocationListener(AMapLocationListener listener) {
        mListener = listener;
    }

    public void startLocation() {
        mHandler.removeCallbacks(mReport);
        mHandler.post(mReport);
    }

    public void stopLocation() {
        mHandler.removeCallbacks(mReport);
    }

    /** Releases the client: no more reports, and its listener is let go. */
    public void onDestroy() {
        stopLocation();
        mListener = null;
    }
}
