package com.es.admax.listener;

import com.es.admax.DownloadItem;

import java.util.List;

/**
 * Outcome callbacks for a download ad request: a loaded list, no ad, or a load failure.
 */
public interface DownloadAdListener {

    /**
     * 广告加载成功
     *
     * @param downloadItems
     */
    void onADLoaded(List<DownloadItem> downloadItems);

    /**
     * 广告为空
     *
     * @param errorCode
     */
    void onNoAD(int errorCode);

    /**
     * 广告加载失败
     *
     * @param errorCode
     */
    void onADLoadFail(int errorCode);


}
