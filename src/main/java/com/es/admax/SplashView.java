/*
 * Shows a splash advert image, with optional title and text, inside a host container, and runs a
 * one-second countdown that reports each tick and the end to a TimeCountListener. showBid loads
 * the first image URL. Once the bitmap arrives, it calls setupView, which inflates a vertical or
 * horizontal layout based on the image's height-to-width ratio, sizes the image and starts the
 * timer. The timer either drives an added skip label or, when a clickView exists, makes that view
 * the click target. The shared Timer is cancelled by finishCountdown or on detach. Each tick is
 * posted to the main thread before it touches views or remainTime.
 */
package com.es.admax;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.es.admax.e.Bid;
import com.es.admax.e.BidExt;
import com.es.admax.util.ContextUtils;
import com.es.admax.util.ImageLoader;
import com.es.admax.util.LogUtil;
import com.es.admax.util.ResourceUtil;

import java.util.Timer;
import java.util.TimerTask;

public class SplashView extends FrameLayout {

    /**
     * Only this splashType can get the vertical layout; any other value always uses the horizontal
     * one and keeps title and text only for images with a ratio of 0.7 or less.
     */
    public static final int TYPE_VERTICAL = 1;
    View rootView;
    TextView titleView;
    TextView textView;
    ImageView imageView;
    TextView skipView;
    View clickView;
    int splashType;

    /**
     * Countdown budget in milliseconds, lowered by 1000 per tick and shared by both timer modes;
     * nothing resets it, so a later countdown continues from what is left.
     */
    int remainTime = 5000;
    /**
     * Created in startTimer, then cancelled and set to null by finishCountdown and
     * onDetachedFromWindow, so null means no countdown is running.
     */
    private Timer timer;
    Activity hostActivity;
    TimeCountListener timeCountListener;

    private LinearLayout verticalLayout;

    public SplashView(Activity activity, int splashType) {
        super(activity);
        this.splashType = splashType;
        hostActivity = activity;

    }

    /**
     * With a non-null clickView, the countdown shows no skip label and a click on that view ends
     * it.
     */
    public SplashView(Activity activity, int splashType, View clickView) {
        super(activity);
        this.splashType = splashType;
        hostActivity = activity;
        this.clickView = clickView;
    }

    /**
     * per picks the layout: the vertical one needs TYPE_VERTICAL and a ratio above 0.8. For
     * example, per 1.5 goes vertical, while exactly 0.8 stays horizontal. per_img sizes the image
     * when it is not full screen.
     */
    public void setupView(Activity activity, ViewGroup adContainerLayout, int stype, float per, float per_img) {
        if (this.splashType == TYPE_VERTICAL && per > 0.8) {
            //竖屏
            LogUtil.debug("splash vertical");
            // Inflating with this as parent attaches the layout to this FrameLayout and returns
            // this, so rootView is the SplashView itself, which showBid later adds to the
            // container.
            rootView = LayoutInflater.from(activity).inflate(ResourceUtil.getLayoutId(activity, "ad_max_splash_view_vertical"), this);
            // Set only in the vertical branch, so it stays null for the horizontal layout and the
            // full-screen step below skips it.
            verticalLayout = rootView.findViewById(ResourceUtil.getId(activity, "ll_vertical"));
        } else {
            //横屏
            LogUtil.debug("splash horizontal");
            rootView = LayoutInflater.from(activity).inflate(ResourceUtil.getLayoutId(activity, "ad_max_splash_view_horizontal"), this);
        }

        rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        titleView = rootView.findViewById(ResourceUtil.getId(activity, "tv_title_splash"));
        textView = rootView.findViewById(ResourceUtil.getId(activity, "tv_text_splash"));
        imageView = rootView.findViewById(ResourceUtil.getId(activity, "iv_ad_splash"));
        // These stype values make the image fill the whole view with title and text hidden; any
        // other stype keeps the text and gives the image a computed height.
        if (stype == 901 || stype == 929 || stype == 933 || stype == 936 || stype == 937) {
            LogUtil.debug("splash full screen");
            //全屏下去掉文字内容
            if (verticalLayout != null) {
                verticalLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
            imageView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            titleView.setVisibility(View.GONE);
            textView.setVisibility(View.GONE);
        } else {
            //设置图片大小
            LogUtil.debug("splash no full screen");
            // Height is container width times ratio, capped at container height. For example,
            // width 1080 and per_img 0.5 give 540, while per_img 2.5 with height 1920 gives 2700,
            // capped to 1920. The container must already be measured, or both sizes are 0.
            int imageHeight = (int) (adContainerLayout.getMeasuredWidth() * per_img);

            if (imageHeight > adContainerLayout.getMeasuredHeight()) {
                imageHeight = adContainerLayout.getMeasuredHeight();
            }
            imageView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, imageHeight));
        }

        // The countdown begins once the image is laid out, not when showBid is called.
        startTimer(activity);
    }


    /**
     * The mode depends on whether clickView is set at this moment, and showBid may have just
     * supplied one.
     */
    private void startTimer(Context context) {
        timer = new Timer();
        if (clickView == null) {
            startSkipCountdown(context);
        } else {
            startClickableTimer(context);
        }

    }

    private void startClickableTimer(Context context) {

        clickView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (timeCountListener != null) {
                    timeCountListener.onTimeClick();
                }
                // Clicking reports onTimeClick first, then finishCountdown reports
                // onTimeCountFinish.
                finishCountdown();
            }
        });
        // The first tick runs at once and then every 1000 ms, posted to clickView's thread. From
        // 5000 the ticks report 4000, 3000, 2000, 1000 and 0, and the sixth tick, at 0, finishes,
        // about five seconds after the start.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                clickView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (remainTime > 0) {
                            remainTime -= 1000;
                            timeCountListener.onTimeCount(remainTime);
                        } else {
                            finishCountdown();
                        }
                    }
                });

            }
        }, 0, 1000);

    }


    private void startSkipCountdown(Context context) {

        // The margins are raw pixels, while the padding below is converted from dp.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.rightMargin = 20;
        layoutParams.topMargin = 20;
        layoutParams.gravity = Gravity.RIGHT;
        skipView = new TextView(context);
        skipView.setPadding(ContextUtils.dip2px(context, 10.0F), ContextUtils.dip2px(context, 5.0F), ContextUtils.dip2px(context, 10.0F), ContextUtils.dip2px(context, 5.0F));
        skipView.setLayoutParams(layoutParams);
        skipView.setGravity(Gravity.CENTER);
        skipView.setTextColor(Color.WHITE);
        skipView.setBackgroundResource(ResourceUtil.getDrawableId(context, "ad_max_count_corner_bg_white"));
        skipView.setEllipsize(TextUtils.TruncateAt.END);
        // Hidden until the first tick sets its text, so it never shows empty.
        skipView.setVisibility(GONE);
        skipView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (timeCountListener != null) {
                    timeCountListener.onTimeClick();
                }
                finishCountdown();
            }
        });
        // Added after the inflated layout, so it draws on top in the top-right corner.
        addView(skipView);

        // Unlike clickable mode, it reports before decrementing. From 5000 the label shows 5 down
        // to 0 seconds, followed by the skip text, and reports 5000 down to 0. The seventh tick
        // sees -1000 and finishes, about six seconds in.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                skipView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (remainTime >= 0) {
                            skipView.setVisibility(View.VISIBLE);
                            skipView.setText((remainTime / 1000) + "  跳过");
                            timeCountListener.onTimeCount(remainTime);
                            remainTime -= 1000;
                        } else {
                            finishCountdown();
                        }
                    }
                });
            }
        }, 0, 1000);
    }

    /**
     * Reached from a click, the last tick or a failed image load. Each call tells the listener
     * onTimeCountFinish, while the null check lets the timer be cancelled only once.
     */
    public void finishCountdown() {

        LogUtil.debug("TIME_COUNT_FINISH");
        if (timer != null) {
            timer.cancel();
            // cancel stops further ticks; purge clears cancelled tasks from the timer's queue.
            timer.purge();
            timer = null;
        }
        if (skipView != null) {
            skipView.setVisibility(View.GONE);
        }
        if (timeCountListener != null) {
            timeCountListener.onTimeCountFinish();
        }
    }

    /**
     * Leaving the splash screen detaches this view, after which the posted ticks no longer run, so
     * the countdown timer is stopped here.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }

    /**
     * Loads only the first image URL. The view is built and added to group only after the bitmap
     * arrives. A failed load leaves group unchanged and finishes the countdown, so the listener is
     * told. A clickView given here replaces the constructor's one.
     */
    public void showBid(final Bid bid, final ViewGroup group, View clickView) {
        if (clickView != null) {
            this.clickView = clickView;
        }
        //图文
        final BidExt ext = bid.getExt();
        // ext must be non-null with at least one URL; an empty array throws
        // ArrayIndexOutOfBoundsException here.
        ImageLoader.loadBitmap(ext.getAurl()[0], new BitmapCallBack() {
            @Override
            public void onBitmapLoaded(final Bitmap bitmap) {
                //图片加载

                group.post(new Runnable() {
                    @Override
                    public void run() {
                        // All view work runs in this posted task, on the group's thread, after
                        // group has a measured size for setupView.
                        final int stype = ext.getStype();
                        // per and per_img hold the same ratio. For example, a 1080x1920 image
                        // gives 1.78, so the vertical layout is used when splashType is
                        // TYPE_VERTICAL.
                        float per = (float) bitmap.getHeight() / (float) bitmap.getWidth();
                        float per_img = (float) bitmap.getHeight() / (float) bitmap.getWidth();
                        //用作横竖屏布局兼容
                        LogUtil.debug("per:" + per + " per_img:" + per_img);
                        setupView(hostActivity, group, stype, per, per_img);
                        // Text shows in vertical mode or for wide images. For example, in
                        // horizontal mode per 0.5 shows it and per 0.75 hides it. For full-screen
                        // stype, setupView has already hidden both views, and setText leaves them
                        // hidden.
                        if (splashType == TYPE_VERTICAL || per <= 0.7) {
                            titleView.setText(ext.getTitle());
                            textView.setText(ext.getText());
                        } else {
                            titleView.setVisibility(View.GONE);
                            textView.setVisibility(View.GONE);
                        }

                        imageView.setImageBitmap(bitmap);
                        // rootView is this view, so the whole splash, skip label included, goes
                        // into group only now.
                        group.addView(rootView);
                        LogUtil.debug("SplashView_adContainer_add_view");

                    }
                });


            }

            @Override
            public void onBitmapLoadedFail() {
                group.post(new Runnable() {
                    @Override
                    public void run() {
                        // A failed load never calls setupView, so no timer exists, and this only
                        // notifies the listener.
                        finishCountdown();
                    }
                });
            }
        });


    }

    /**
     * Must be set before the first tick, since the tick handlers call onTimeCount directly.
     */
    public void setTimeCountListener(TimeCountListener timeCountListener) {
        this.timeCountListener = timeCountListener;
    }

    interface TimeCountListener {
        /**
         * Receives the remaining milliseconds, which can reach 0 before finish is reported.
         */
        void onTimeCount(long time);

        void onTimeCountFinish();

        void onTimeClick();
    }

}
