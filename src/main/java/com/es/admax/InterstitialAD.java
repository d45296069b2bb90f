/*
 * Requests, picks and shows an interstitial ad for one placement on an Activity. loadAD asks AdApi
 * for bids and takes the first bid that carries an ext. Ext type 101 is handed to the GDT
 * interstitial SDK through solveAD; any other type stores the bid and its URLs for
 * InterstitialAdPopWindow. show() and destroy() branch on the type field that loadAD set, so
 * show() only does something useful after onADReceive. Touch coordinates captured on the popup
 * image go into the shared macros object, which click and monitor reports then send.
 */
package com.es.admax;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import com.es.admax.b.AdApi;
import com.es.admax.e.Bid;
import com.es.admax.e.BidExt;
import com.es.admax.e.BidResponse;
import com.es.admax.e.SeatBid;
import com.es.admax.e.mc;
import com.es.admax.listener.InterstitialADListener;
import com.es.admax.util.ClickReporter;
import com.es.admax.util.LogUtil;
import com.es.admax.util.ReflectUtil;
import com.qq.e.ads.cfg.GDTAD;
import com.qq.e.comm.util.AdError;

import java.util.List;

/**
 * 插屏广告
 *
 */
public class InterstitialAD extends BaseAD {

    /**
     * Placement id sent with every ad request made by loadAD.
     */
    private String pid;
    /**
     * Click URL of the chosen non-GDT bid; it is read at click time for ClickReporter and for the
     * AppActivity intent.
     */
    String cUrl;
    /**
     * First creative URL of the chosen non-GDT bid.
     */
    String aUrl;
    /**
     * Chosen non-GDT bid; show() hands it to the popup, and skips the popup while it is still
     * null.
     */
    Bid bid;
    InterstitialADListener adListener;
    /**
     * GDT interstitial created by solveAD on the UI thread; show() and destroy() use it only when
     * type is 101.
     */
    com.qq.e.ads.interstitial.InterstitialAD inAD;
    /**
     * Ext type of the chosen bid, 0 until a load picks one.
     */
    int type;
    Activity ac;
    InterstitialAdPopWindow adview;
    /**
     * Shared by the touch listener, click reporting and URL reporting, so the coordinates and
     * location it holds are whatever was last written.
     */
    mc macros;
    /**
     * Optional; when set it is attached to the click intent, and because it is read at click time,
     * later setPendingIntent calls apply too.
     */
    PendingIntent mPendingIntent;
    /**
     * Click monitor URLs from the chosen ext, reported on popup clicks and GDT clicks alike.
     */
    String[] cmurl;

    public InterstitialAD(Activity ac, String pid) {
        this(ac, pid, null);
    }

    /**
     * The popup and its listeners are built at once, before any load; the listeners read the
     * fields only when an event fires, so later load results are picked up.
     */
    public InterstitialAD(Activity ac, String pid, PendingIntent mPendingIntent) {
        this.ac = ac;
        this.mPendingIntent = mPendingIntent;
        this.pid = pid;
        macros = new mc();
        adview = new InterstitialAdPopWindow(ac);
        // A click runs in order: notify the listener, copy the location, report the click URL,
        // report cmurl, open AppActivity, then signal onADLeftApplication.
        adview.setImageClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (adListener != null) {
                    adListener.onADClicked();
                }
                // The location is copied only when GeoConfig has one; otherwise macros keep
                // whatever latitude and longitude they already held.
                if (GeoConfig.location != null) {
                    macros.setLat(GeoConfig.location.getLat());
                    macros.setLon(GeoConfig.location.getLon());
                }
                //上报点击数据
                ClickReporter.report(cUrl, macros);

                if (cmurl != null && cmurl.length > 0) {
                    AdApi.reportUrls(cmurl, macros);
                }

                // The click URL is opened in AppActivity, started for a result with request code
                // 100.
                Intent intent = new Intent(ac, AppActivity.class);
                intent.setAction("action.ad.interstitial");
                intent.putExtra("extra_ad_url", cUrl);
                if (null != mPendingIntent) {//有通知栏的广告
                    intent.putExtra("notification_pending_intent", mPendingIntent);
                }
                ac.startActivityForResult(intent, 100);

                if (adListener != null) {
                    adListener.onADLeftApplication();
                }
            }
        });
        adview.setImageTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Raw screen coordinates of the down and up events fill the click macros;
                // returning false leaves the event unconsumed so the click listener still runs.
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        macros.setDown_x(motionEvent.getRawX());
                        macros.setDown_y(motionEvent.getRawY());
                        break;
                    case MotionEvent.ACTION_UP:
                        macros.setUp_x(motionEvent.getRawX());
                        macros.setUp_y(motionEvent.getRawY());
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
        // Called after the close button has already dismissed the window.
        adview.setCloseListener(new InterstitialAdPopWindow.PopOncloseListenr() {
            @Override
            public void onClose() {
                if (adListener != null) {
                    adListener.onADClosed();
                }
            }
        });
    }

    /**
     * Set this before loadAD; with no listener every result is silently dropped.
     */
    public void setADListener(InterstitialADListener adListener) {
        this.adListener = adListener;
    }

    /**
     * Without permission no request is made and the listener gets onADLoadFail(2005).
     */
    public void loadAD() {
        if (hasPermission(ac)) {
            AdApi.requestAd(ac, pid, new AdApi.ResponseCallback<BidResponse>() {
                @Override
                public void onSuccess(BidResponse response) {
                    // A null seat list, or seats whose bids all lack an ext, ends in onNoAD(1000).
                    List<SeatBid> list = response.getSeatbid();
                    if (list != null) {
                        for (SeatBid seatBid : list) {
                            List<Bid> bids = seatBid.getBid();
                            // The first bid that has an ext ends the whole callback through
                            // return; bids without an ext are skipped, and if no seat has one,
                            // onNoAD(1000) is sent once.
                            for (Bid bid : bids) {
                                BidExt ext = bid.getExt();
                                if (ext != null) {
                                    // The ext's murl URLs are reported straight away with the
                                    // current macros, before the ad is known to be showable or
                                    // shown.
                                    cmurl = ext.getCmurl();
                                    String[] murl = ext.getMurl();
                                    if (murl != null && murl.length > 0) {
                                        AdApi.reportUrls(murl, macros);
                                    }
                                    type = ext.getType();
                                    // Type 101 hands the ad to the GDT SDK, whose own listener
                                    // later reports receive or no-ad; a blank appid or posid is
                                    // reported as no ad.
                                    if (type == 101) {//GDT广告
                                        String appid = ext.getAppid();
                                        String posid = ext.getPosid();
                                        String appName = ext.getAppName();
                                        String pkgName = ext.getPkgName();
                                        // GDTAD's names are filled from the ext only when the SDK
                                        // class has both fields by reflection, at least one is
                                        // empty, and the ext gives both; a pair that is already
                                        // set is never overwritten.
                                        if (ReflectUtil.hasField("com.qq.e.ads.cfg.GDTAD", "APP_NAME")
                                                && ReflectUtil.hasField("com.qq.e.ads.cfg.GDTAD", "PKG_NAME")
                                                && (TextUtils.isEmpty(GDTAD.APP_NAME) || TextUtils.isEmpty(GDTAD.PKG_NAME))
                                                && !TextUtils.isEmpty(appName) && !TextUtils.isEmpty(pkgName)) {
                                            GDTAD.APP_NAME = appName;
                                            GDTAD.PKG_NAME = pkgName;
                                        }
                                        if (!TextUtils.isEmpty(appid) && !TextUtils.isEmpty(posid)) {
                                            solveAD(appid, posid);
                                        } else if (adListener != null) {
                                            adListener.onNoAD(1000);
                                        }
                                        return;
                                    } else {
                                        // Without a creative URL there is nothing to show, so this
                                        // is reported as no ad.
                                        if (ext.getAurl() == null || ext.getAurl().length == 0) {
                                            if (adListener != null) {
                                                adListener.onNoAD(1000);
                                            }
                                            return;
                                        }
                                        // cUrl and bid are stored before onADReceive so a show()
                                        // called from that callback finds them.
                                        cUrl = ext.getCurl();
                                        InterstitialAD.this.bid = bid;
                                        // Only the first creative URL is kept.
                                        aUrl = ext.getAurl()[0];
                                        if (adListener != null) {
                                            adListener.onADReceive();
                                        }
                                        return;
                                    }
                                }
                            }
                        }
                        if (adListener != null) {
                            adListener.onNoAD(1000);
                        }
                    } else {
                        if (adListener != null) {
                            adListener.onNoAD(1000);
                        }
                    }
                }

                @Override
                public void onFailure(int code) {
                    if (adListener != null) {
                        if (1000 == code) {
                            adListener.onNoAD(code);
                        } else {
                            adListener.onADLoadFail(code);
                        }
                    }
                }
            }, 0, secret);
        } else {
            if (adListener != null) {
                adListener.onADLoadFail(2005);
            }
            LogUtil.error("权限不足！");
        }
    }

    /**
     * 单独处理GDT广告
     */
    final void solveAD(final String appid, final String posid) {
        // Each call builds a new GDT interstitial on the Activity's UI thread and replaces inAD.
        ac.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                inAD = new com.qq.e.ads.interstitial.InterstitialAD(ac, appid, posid);
                inAD.setADListener(new com.qq.e.ads.interstitial.InterstitialADListener() {

                    @Override
                    public void onADReceive() {
                        if (adListener != null) {
                            adListener.onADReceive();
                        }
                    }

                    @Override
                    public void onNoAD(AdError adError) {
                        // The GDT error code is passed on unchanged.
                        if (adListener != null) {
                            adListener.onNoAD(adError.getErrorCode());
                        }
                    }

                    @Override
                    public void onADOpened() {
                        if (adListener != null) {
                            adListener.onADOpened();
                        }
                    }

                    @Override
                    public void onADExposure() {
                        if (adListener != null) {
                            adListener.onADExposure();
                        }
                    }

                    @Override
                    public void onADClicked() {
                        // A GDT click reports cmurl only; it sends no cUrl report and starts no
                        // AppActivity.
                        if (cmurl != null && cmurl.length > 0) {
                            AdApi.reportUrls(cmurl, macros);
                        }
                        if (adListener != null) {
                            adListener.onADClicked();
                        }
                    }

                    @Override
                    public void onADLeftApplication() {
                        if (adListener != null) {
                            adListener.onADLeftApplication();
                        }
                    }

                    @Override
                    public void onADClosed() {
                        if (adListener != null) {
                            adListener.onADClosed();
                        }
                    }
                });
                inAD.loadAD();
            }
        });
    }

    /**
     * For a popup ad, onADExposure and onADOpened fire right away, while showAd is still loading
     * the image in the background.
     */
    public void show() {
        if (ac != null) {
            ac.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (type == 101) {
                        if (inAD != null) {
                            inAD.show();
                        }
                    } else {
                        if (bid != null) {
                            adview.showAd(ac, bid);
                        }
                        if (adListener != null) {
                            adListener.onADExposure();
                            adListener.onADOpened();
                        }
                    }
                }
            });
        }
    }

    /**
     * onADClosed is delivered before destroy() clears adListener.
     */
    public void close() {
        if (adListener != null) {
            adListener.onADClosed();
        }
        destroy();
    }

    /**
     * The listener is cleared first, so no callback follows; type, bid and inAD keep their values.
     */
    public void destroy() {
        adListener = null;
        if (type == 101) {
            if (inAD != null) {
                inAD.destroy();
            }
        } else {
            if (adview != null && adview.isShowing()) {
                adview.dismiss();
            }
        }

    }

    public void setPendingIntent(PendingIntent mPendingIntent) {
        this.mPendingIntent = mPendingIntent;
    }
}
