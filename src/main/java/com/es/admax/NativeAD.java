/*
 * Requests native ads for one placement id and hands the returned AdItem list to a
 * NativeAdListener for the caller to render. The caller reports clicks through handleClick, which
 * passes the PendingIntent that is stored at that moment to the item. Failure code 1000 reaches
 * onNoAD, other failure codes reach onADLoadFail, and a missing permission reports 2005.
 */
package com.es.admax;

import android.app.PendingIntent;
import android.content.Context;
import android.view.View;

import com.es.admax.api.AdApi;
import com.es.admax.e.BidResponse;
import com.es.admax.listener.NativeAdListener;
import com.es.admax.util.LogUtil;

import java.util.List;

public class NativeAD extends BaseAD {

    NativeAdListener adListener;
    private Context context;
    private PendingIntent mPendingIntent;
    private String pid;

    public NativeAD(Context context, String pid, NativeAdListener listener) {
        this(context, pid, listener, null);
    }

    public NativeAD(Context context, String pid, NativeAdListener listener, PendingIntent pendingIntent) {
        this.context = context;
        this.pid = pid;
        this.adListener = listener;
        this.mPendingIntent = pendingIntent;
    }

    public void loadAD() {
        // Without permission, no request is sent and the listener gets 2005.
        if(hasPermission(context)) {
            AdApi.request(context, pid, new AdApi.ResponseCallback<BidResponse>() {
                        @Override
                        public void onSuccess(BidResponse response) {
                            List<AdItem> adItems = response.getAdItems();
                            // A null item list produces no callback at all, while an empty list is
                            // still passed to onADLoaded.
                            if(adItems != null && adListener != null) {
                                adListener.onADLoaded(adItems);
                            }
                        }

                        @Override
                        public void onFailure(int failCode) {
                            if(adListener != null) {
                                // Code 1000 is treated as "no ad" rather than as a load failure.
                                if(failCode == 1000) {
                                    adListener.onNoAD(failCode);
                                } else {
                                    adListener.onADLoadFail(failCode);
                                }
                            }
                        }
                    },
                    0, secret);
        } else {
            if(adListener != null) {
                adListener.onADLoadFail(2005);
            }
            LogUtil.error("permission error!");
        }
    }

    /**
     * Only clicks handled after this call use the new intent.
     */
    public void setPendingIntent(PendingIntent pendingIntent) {
        this.mPendingIntent = pendingIntent;
    }

    public void handleClick(View view, AdItem item) {
        // Delegates to the item with the currently stored PendingIntent, which may be null.
        item.handleClick(view, mPendingIntent, true);
    }
}
