// Stand-in for CommonPullToRefresh's SwipeRefreshHelper (not served here): pull-to-refresh and
// load-more over a SwipeRefreshLayout whose content is a ListView.
package com.chanven.lib.cptr.loadmore;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Refresh: the layout's pull gesture or autoRefresh() shows the spinner and calls onfresh();
 * refreshComplete() hides it.
 * Load more (off until setLoadMoreEnable(true)): when the ListView shows its last row, loadMore()
 * is called once (posted, after the layout pass that saw the last row), with a "加载更多..." footer
 * until loadMoreComplete(). Layout passes re-trigger it
 * only when the row count has changed since the last attempt, so a failed page is retried by the
 * user scrolling to the bottom again rather than in a loop. loadMoreComplete(false) switches it off.
 */
public class SwipeRefreshHelper {
    private final SwipeRefreshLayout mSwipeRefreshLayout;
    private OnSwipeRefreshListener mOnSwipeRefreshListener;
    private OnLoadMoreListener mOnLoadMoreListener;
    private ListView mListView;
    private TextView mFooterView;
    private boolean isLoadMoreEnable = false;
    private boolean isLoadingMore = false;
    private boolean isFooterShown = false;
    /** Row count when load more was last started, -1 after a refresh. */
    private int mLastLoadCount = -1;

    public SwipeRefreshHelper(SwipeRefreshLayout swipeRefreshLayout) {
        mSwipeRefreshLayout = swipeRefreshLayout;
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                startRefresh();
            }
        });
        attachListView();
    }

    public void setOnSwipeRefreshListener(OnSwipeRefreshListener listener) {
        mOnSwipeRefreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        mOnLoadMoreListener = listener;
        attachListView();
    }

    /** 显示刷新动画并回调刷新 */
    public void autoRefresh() {
        mSwipeRefreshLayout.setRefreshing(true);
        startRefresh();
    }

    public void refreshComplete() {
        mSwipeRefreshLayout.setRefreshing(false);
    }

    public void setLoadMoreEnable(boolean loadMoreEnable) {
        attachListView();
        isLoadMoreEnable = loadMoreEnable;
    }

    /** @param hasMore false: no further page, load more is switched off */
    public void loadMoreComplete(boolean hasMore) {
        isLoadingMore = false;
        if (!hasMore) {
            isLoadMoreEnable = false;
        }
        if (isFooterShown) {
            isFooterShown = false;
            mListView.removeFooterView(mFooterView);
        }
    }

    private void startRefresh() {
        mLastLoadCount = -1;
        if (mOnSwipeRefreshListener != null) {
            mOnSwipeRefreshListener.onfresh();
        }
    }

    private void attachListView() {
        if (mListView != null) {
            return;
        }
        mListView = findListView(mSwipeRefreshLayout);
        if (mListView == null) {
            return;
        }
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    checkLoadMore(view, true);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                checkLoadMore(view, false);
            }
        });
    }

    private static ListView findListView(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof ListView) {
                return (ListView) child;
            }
            if (child instanceof ViewGroup) {
                ListView found = findListView((ViewGroup) child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** @param userScroll the user let the list come to rest: retry even if nothing changed */
    private void checkLoadMore(AbsListView view, boolean userScroll) {
        if (!isLoadMoreEnable || isLoadingMore || mOnLoadMoreListener == null) {
            return;
        }
        int count = view.getCount();
        if (count == 0 || view.getChildCount() == 0 || view.getLastVisiblePosition() < count - 1) {
            return;
        }
        if (!userScroll && count == mLastLoadCount) {
            return;
        }
        mLastLoadCount = count;
        isLoadingMore = true;
        // Called from the list's layout pass: change the list only after it has finished.
        view.post(new Runnable() {
            @Override
            public void run() {
                if (!isLoadMoreEnable) {
                    isLoadingMore = false;
                    return;
                }
                showFooter();
                mOnLoadMoreListener.loadMore();
            }
        });
    }

    private void showFooter() {
        if (mFooterView == null) {
            mFooterView = new TextView(mListView.getContext());
            mFooterView.setText("加载更多...");
            mFooterView.setGravity(Gravity.CENTER);
            int padding = (int) (12 * mListView.getResources().getDisplayMetrics().density);
            mFooterView.setPadding(padding, padding, padding, padding);
        }
        mListView.addFooterView(mFooterView, null, false);
        isFooterShown = true;
    }

    /** 下拉刷新回调 */
    public interface OnSwipeRefreshListener {
        void onfresh();
    }
}
