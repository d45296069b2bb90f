/*
 * Two-way result callback: onSuccess passes a URL string, and onFailed carries no detail.
 */
package com.es.admax.listener;

public interface DownloadInfoListener {
    void onSuccess(String url);
    void onFailed();
}
