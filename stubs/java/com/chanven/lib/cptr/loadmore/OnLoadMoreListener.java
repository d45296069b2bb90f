// Stand-in for CommonPullToRefresh's OnLoadMoreListener (not served here).
package com.chanven.lib.cptr.loadmore;

/**
 * 列表滑到底部时加载下一页
 */
public interface OnLoadMoreListener {
    void loadMore();
}
