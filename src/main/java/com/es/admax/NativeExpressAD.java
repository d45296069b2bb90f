/*
 * Loads an express ad for a placement in two stages. First the SDK's own AdApi request runs, and
 * the type of its first returned item picks the path. A type 101 item supplies an app id and
 * position id for the com.qq.e NativeExpressAD loader, whose views are each wrapped together with
 * that first AdItem. Any other type wraps every returned AdItem with no view. All results,
 * including the third-party render, exposure, click, close and overlay events, are relayed to the
 * NativeExpressADListener. Failure code 1000 and empty responses report onNoAD, other failures
 * report onADLoadFail, and a missing permission reports 2005.
 */
package com.es.admax;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.es.admax.api.AdApi;
import com.es.admax.e.BidResponse;
import com.es.admax.listener.NativeExpressADListener;
import com.es.admax.util.LogUtil;
import com.es.admax.util.ReflectUtil;
import com.qq.e.ads.cfg.GDTAD;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;

public class NativeExpressAD extends BaseAD {

    Activity act;
    /**
     * Holds the third-party loader created for the most recent type 101 response; each such
     * response replaces it.
     */
    com.qq.e.ads.nativ.NativeExpressAD nativeExpressAD;
    ADSize adSize;
    /**
     * Set from the first item of the latest successful response.
     */
    int type;
    private String pid;
    NativeExpressADListener adListener;

    public NativeExpressAD(@NonNull Activity act, @NonNull String pid, @NonNull NativeExpressADListener adListener) {
        // Uses full width with automatic height when the caller gives no size.
        this(act, new ADSize(ADSize.FULL_WIDTH, ADSize.AUTO_HEIGHT), pid, adListener);
    }

    public NativeExpressAD(Activity act, ADSize adSize, String pid, NativeExpressADListener adListener) {
        this.act = act;
        this.pid = pid;
        this.adListener = adListener;
        this.adSize = adSize;
    }

    public void loadAD() {
        // Without permission, the listener gets 2005 and no request is made.
        if (hasPermission(act)) {
            AdApi.request(act, pid, new AdApi.ResponseCallback<BidResponse>() {
                        @Override
                        public void onSuccess(BidResponse response) {
                            List<AdItem> adItems = response.getAdItems();
                            // Only the first item decides the path. If the list is null or empty
                            // and a listener exists, the else-if below reports 1000. With a null
                            // listener, nothing happens.
                            if (adItems != null && adItems.size() > 0 && adListener != null) {
                                AdItem item = adItems.get(0);
                                type = item.getType();
                                // Type 101 means the ad is filled by the com.qq.e loader with the
                                // ids carried in the item.
                                if (type == 101) {
                                    final String appID = item.getAppID();
                                    final String posID = item.getPosID();
                                    String appName = item.getAppName();
                                    String pkgName = item.getPkgName();
                                    // The reflective check keeps the direct GDTAD field accesses
                                    // below from failing at run time when the linked GDTAD class
                                    // lacks APP_NAME or PKG_NAME.
                                    if (ReflectUtil.hasField("com.qq.e.ads.cfg.GDTAD", "APP_NAME") && ReflectUtil.hasField("com.qq.e.ads.cfg.GDTAD", "PKG_NAME")) {
                                        // Values already set are never overwritten. They are
                                        // filled only when either one is empty and the response
                                        // supplies both.
                                        if (TextUtils.isEmpty(GDTAD.APP_NAME) || TextUtils.isEmpty(GDTAD.PKG_NAME)) {
                                            if (!TextUtils.isEmpty(appName) && !TextUtils.isEmpty(pkgName)) {
                                                GDTAD.APP_NAME = appName;
                                                GDTAD.PKG_NAME = pkgName;
                                            }
                                        }

                                    }
                                    // Only when both ids are empty does this report 1000; a single
                                    // id is still passed to the loader.
                                    if (TextUtils.isEmpty(appID) && TextUtils.isEmpty(posID)) {
                                        adListener.onNoAD(1000);
                                    } else {
                                        nativeExpressAD = new com.qq.e.ads.nativ.NativeExpressAD(act, adSize, appID, posID, new com.qq.e.ads.nativ.NativeExpressAD.NativeExpressADListener() {
                                            @Override
                                            public void onNoAD(AdError adError) {
                                                // The third-party error code is forwarded unchanged
                                                // through onNoAD, not onADLoadFail.
                                                if (adListener != null) {
                                                    adListener.onNoAD(adError.getErrorCode());
                                                }
                                            }

                                            @Override
                                            public void onADLoaded(List<NativeExpressADView> list) {
                                                // Every returned view is paired with the same first
                                                // AdItem, so a click or exposure on any of them is
                                                // reported against that one item.
                                                List<NativeExpressADItem> ads = new ArrayList<NativeExpressADItem>();
                                                for (NativeExpressADView adView : list) {
                                                    NativeExpressADItem expressItem = new NativeExpressADItem();
                                                    expressItem.setAdView(adView);
                                                    expressItem.setAdItem(item);
                                                    ads.add(expressItem);
                                                }
                                                if (adListener != null) {
                                                    adListener.onADLoaded(ads);
                                                }
                                            }

                                            @Override
                                            public void onRenderFail(com.qq.e.ads.nativ.NativeExpressADView nativeExpressADView) {
                                                if (adListener != null) {
                                                    adListener.onRenderFail(nativeExpressADView);
                                                }
                                            }

                                            @Override
                                            public void onRenderSuccess(com.qq.e.ads.nativ.NativeExpressADView nativeExpressADView) {
                                                if (adListener != null) {
                                                    adListener.onRenderSuccess(nativeExpressADView);
                                                }
                                            }

                                            @Override
                                            public void onADExposure(com.qq.e.ads.nativ.NativeExpressADView nativeExpressADView) {
                                                if (adListener != null) {
                                                    adListener.onADExposure(nativeExpressADView);
                                                }
                                            }

                                            @Override
                                            public void onADClicked(com.qq.e.ads.nativ.NativeExpressADView nativeExpressADView) {
                                                if (adListener != null) {
                                                    adListener.onADClicked(nativeExpressADView);
                                                }
                                            }

                                            @Override
                                            public void onADClosed(com.qq.e.ads.nativ.NativeExpressADView nativeExpressADView) {
                                                if (adListener != null) {
                                                    adListener.onADClosed(nativeExpressADView);
                                                }
                                            }

                                            @Override
                                            public void onADLeftApplication(com.qq.e.ads.nativ.NativeExpressADView nativeExpressADView) {
                                                if (adListener != null) {
                                                    adListener.onADLeftApplication(nativeExpressADView);
                                                }
                                            }

                                            @Override
                                            public void onADOpenOverlay(com.qq.e.ads.nativ.NativeExpressADView nativeExpressADView) {
                                                if (adListener != null) {
                                                    adListener.onADOpenOverlay(nativeExpressADView);
                                                }
                                            }

                                            @Override
                                            public void onADCloseOverlay(com.qq.e.ads.nativ.NativeExpressADView nativeExpressADView) {
                                                if (adListener != null) {
                                                    adListener.onADCloseOverlay(nativeExpressADView);
                                                }
                                            }
                                        });
                                        // Results arrive asynchronously in the listener above,
                                        // which wraps and relays them.
                                        nativeExpressAD.loadAD(1);
                                    }
                                } else {
                                    // The non-101 path keeps all items, not just the first; each
                                    // wrapper has a null view, and the caller renders it from the
                                    // AdItem.
                                    List<NativeExpressADItem> ads = new ArrayList<NativeExpressADItem>();
                                    for (AdItem adItem : adItems) {
                                        NativeExpressADItem expressItem = new NativeExpressADItem();
                                        expressItem.setAdItem(adItem);
                                        ads.add(expressItem);
                                    }
                                    if (adListener != null) {
                                        adListener.onADLoaded(ads);
                                    }
                                }
                            } else if (adListener != null) {
                                adListener.onNoAD(1000);
                            }
                        }

                        @Override
                        public void onFailure(int failCode) {
                            if (adListener != null) {
                                // Same code mapping as the other ad types: 1000 means no ad,
                                // anything else means a load failure.
                                if (failCode == 1000) {
                                    adListener.onNoAD(failCode);
                                } else {
                                    adListener.onADLoadFail(failCode);
                                }
                            }
                        }
                    },
                    0, secret);
        } else {
            if (adListener != null) {
                adListener.onADLoadFail(2005);
            }
            LogUtil.error("permission error!");
        }
    }
}
