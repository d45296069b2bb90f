/*
 * A SwipeRefreshLayout that stops intercepting a gesture once it proves mostly horizontal, so a
 * child can scroll sideways. onInterceptTouchEvent records the down point, checks each move
 * against it, and keeps the decision in mIsVpDragger until the gesture ends.
 */
package net.calvato.htbus.widget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * 内部有ViewPager（轮播图）的SwipeRefreshLayout：横向滑动交给ViewPager，不触发下拉刷新
 */
public class VpSwipeRefreshLayout extends SwipeRefreshLayout {
    private float startX;
    private float startY;
    private boolean mIsVpDragger;
    /**
     * Device-scaled minimum movement before a move counts as a drag.
     */
    private final int mTouchSlop;

    public VpSwipeRefreshLayout(Context context) {
        this(context, null);
    }

    public VpSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startX = ev.getX();
                startY = ev.getY();
                mIsVpDragger = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mIsVpDragger) {
                    // Once a gesture has been handed over, its later moves skip the check, so a
                    // later vertical drift cannot start a refresh.
                    return false;
                }
                // Distances are measured from the down point, not from the previous move; e.g.
                // with a slop of 16, dx 20 and dy 5 hands the gesture over, but dx 20 and dy 25
                // does not.
                float distanceX = Math.abs(ev.getX() - startX);
                float distanceY = Math.abs(ev.getY() - startY);
                // 横向移动大于纵向且超过最小滑动距离，交给ViewPager
                if (distanceX > mTouchSlop && distanceX > distanceY) {
                    mIsVpDragger = true;
                    return false;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The flag is also cleared at gesture end, so a cancelled gesture leaves no stale
                // state.
                mIsVpDragger = false;
                break;
        }
        // Down, up, cancel and undecided moves still reach the parent, so it can track the gesture
        // and start a vertical pull.
        return super.onInterceptTouchEvent(ev);
    }
}
