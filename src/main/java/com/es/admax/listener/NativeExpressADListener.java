/*
 * Callbacks for native express ads. The load outcome arrives as a list of NativeExpressADItem, a
 * no-ad code or a failure code. Later rendering, overlay, exposure, click, leave-app and close
 * events each name the NativeExpressADView they concern.
 */
package com.es.admax.listener;

import com.es.admax.NativeExpressADItem;
import com.qq.e.ads.nativ.NativeExpressADView;

import java.util.List;

public interface NativeExpressADListener {

    /**
     * 广告渲染成功
     *
     * @param nativeExpressADView
     */
    void onRenderSuccess(NativeExpressADView nativeExpressADView);

    /**
     * 广告渲染失败，
     *
     * @param nativeExpressADView
     */
    void onRenderFail(NativeExpressADView nativeExpressADView);


    /**
     * Empty result, reported with an error code.
     */
    void onNoAD(int errorCode);


    /**
     * Load failure, reported through a separate callback from the empty-result case.
     */
    void onADLoadFail(int errorCode);


    /**
     * Delivers all loaded items in one list; the per-view events come afterwards.
     */
    void onADLoaded(List<NativeExpressADItem> nativeExpressADItems);

    /**
     * 点击打开或者全屏浮层
     *
     * @param nativeExpressADView
     */

    void onADOpenOverlay(NativeExpressADView nativeExpressADView);

    /**
     * 点击离开App
     *
     * @param nativeExpressADView
     */

    void onADLeftApplication(NativeExpressADView nativeExpressADView);

    /**
     * 广告曝光回调
     *
     * @param nativeExpressADView
     */

    void onADExposure(NativeExpressADView nativeExpressADView);

    /**
     * 关闭浮层
     *
     * @param nativeExpressADView
     */

    void onADCloseOverlay(NativeExpressADView nativeExpressADView);

    /**
     * 广告被关闭回调
     *
     * @param nativeExpressADView
     */

    void onADClosed(NativeExpressADView nativeExpressADView);

    /**
     * 广告点击回调
     *
     * @param nativeExpressADView
     */

    void onADClicked(NativeExpressADView nativeExpressADView);


}
