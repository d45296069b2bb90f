// Stand-in for youth Banner's OnBannerListener (not served here).
package com.youth.banner.listener;

/**
 * 轮播图点击, position从0开始
 */
public interface OnBannerListener {
    void OnBannerClick(int position);
}
