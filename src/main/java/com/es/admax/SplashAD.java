/*
 * Shows one splash ad: it asks AdApi for a bid, reads the first seat that has a bid with an
 * extension, and picks a way to render it by the extension's type. Type 101 hands the slot to the
 * third-party splash SDK, with this object as that SDK's listener. Type 5 plays a cached video on
 * a SurfaceView with its own countdown. Any other type shows an image through SplashView. Click,
 * impression and tracking reports share the macros object, which the touch handlers fill before a
 * click is reported, and the caller's listener gets present, tick, click, dismiss and failure
 * callbacks.
 */
package com.es.admax;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.es.admax.net.AdApi;
import com.es.admax.e.Bid;
import com.es.admax.e.BidExt;
import com.es.admax.e.BidResponse;
import com.es.admax.e.ClickInfo;
import com.es.admax.e.SeatBid;
import com.es.admax.e.Tracking;
import com.es.admax.listener.AbstractMediaListener;
import com.es.admax.listener.AbstractSurfaceCallBack;
import com.es.admax.util.ClickReporter;
import com.es.admax.util.ContextUtils;
import com.es.admax.util.ImageLoader;
import com.es.admax.util.LogUtil;
import com.es.admax.util.ResourceUtil;
import com.qq.e.ads.cfg.GDTAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 开屏广告
 */

public class SplashAD extends BaseAD implements SplashADListener {

    public final static int SPLASH_AD_NO_BRAND = 1;
    public final static int SPLASH_AD_HAS_BRAND = 2;

    /**
     * Read once when the class loads; cached splash videos are looked up and downloaded under this
     * external storage root by file name.
     */
    private static String SAVE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();

    private String pid;
    /**
     * Holds the touch coordinates and, on click, the location; it is passed with every click,
     * impression and tracking report.
     */
    ClickInfo macros;
    /**
     * Set by either click handler so that a later end of the countdown or a skip does not send a
     * second onADDismissed.
     */
    boolean ad_clicked = false;
    Activity activity;
    ViewGroup adContainer;
    /**
     * Timeout passed on to both AdApi.load and the third-party SDK constructor; the short
     * constructors pass 0.
     */
    int fetchDelay;
    com.es.admax.listener.SplashADListener adListener;
    View skipContainer;
    private SplashView splashView;
    TextView tv_time_count_splash;
    /**
     * Set by initUserSkip; countDestroy calls its onTimeCountFinish when it is non-null.
     */
    SplashView.TimeCountListener timeCountListener;

    com.qq.e.ads.splash.SplashAD sdkSplashAD;
    /**
     * Click URL from the bid extension; both click handlers report it and open it in AppActivity.
     */
    String cUrl;
    /**
     * aUrls are the ad's asset URLs, and a video ad plays the first one; cmUrls are reported on
     * every click, including clicks coming from the SDK.
     */
    String[] aUrls, cmUrls;
    MediaPlayer mediaPlayer;
    private RelativeLayout adVideoContainer;
    private SurfaceView surfaceView;
    private AbstractMediaListener mediaListener;

    private SurfaceHolder surfaceHolder;
    private AbstractSurfaceCallBack surfaceCallBack;
    /**
     * When set before a click, it rides along in the click Intent as
     * "notification_pending_intent".
     */
    PendingIntent mPendingIntent;
    /**
     * Video length in milliseconds. It stays 0 until onPrepared, which keeps the midpoint poll
     * from reporting early.
     */
    long duration;
    /**
     * Polls the playback position every 50 ms; releaseMediaPlayer and surfaceDestroyed stop it.
     */
    Timer midpointTimer;
    /**
     * Tracking index 0 is reported on start, 1 at the midpoint and 2 on completion; each report
     * first checks that the list is long enough.
     */
    List<Tracking> trackings;
    /**
     * Makes the midpoint report fire once, even though the poll keeps running.
     */
    boolean middle_report;
    /**
     * The bid whose extension was picked; showAD hands it to SplashView.
     */
    Bid bid;

    /**
     * 倒计时
     */
    int count_time = 5000;

    /**
     * Countdown timer, created in initTimeCount. Its tasks post to the UI thread, and
     * countDestroy, video completion or detaching the container cancel it.
     */
    private Timer timer;

    /**
     * @param activity     Activity实例
     * @param adContainer  开屏显示容器
     * @param skipContainer 跳过容器，传null则使用自带的跳过按钮，开发者可以自定义自己的跳过按钮，在触发点击或者时间结束回调时，关闭广告
     * @param pid          广告位ID
     * @param adListener   监听
     */
    public SplashAD(Activity activity, ViewGroup adContainer, View skipContainer, String pid, com.es.admax.listener.SplashADListener adListener) {
        // Delegates with fetchDelay 0.
        this(activity, adContainer, skipContainer, pid, adListener, 0);
    }

    /**
     * @param activity    Activity实例
     * @param adContainer 开屏显示容器
     * @param pid         广告位ID
     * @param adListener  监听
     */
    public SplashAD(Activity activity, ViewGroup adContainer, String pid, com.es.admax.listener.SplashADListener adListener) {
        // Delegates with no custom skip view, which selects the built-in countdown label, and
        // fetchDelay 0.
        this(activity, adContainer, null, pid, adListener, 0);
    }

    /**
     * @param activity    Activity实例
     * @param adContainer 开屏显示容器
     * @param pid         广告位ID
     * @param adListener  监听
     * @param fetchDelay  拉取广告的超时时长
     */
    public SplashAD(Activity activity, ViewGroup adContainer, String pid, com.es.admax.listener.SplashADListener adListener, int fetchDelay) {
        // Same as above, but keeps the caller's fetchDelay.
        this(activity, adContainer, null, pid, adListener, fetchDelay);
    }


    /**
     * @param fetchDelay 拉取广告的超时时长
     */
    public SplashAD(final Activity activity, final ViewGroup adContainer, View skipContainer, String pid, final com.es.admax.listener.SplashADListener adListener, final int fetchDelay) {
        this.activity = activity;
        this.adContainer = adContainer;
        this.pid = pid;
        this.fetchDelay = fetchDelay;
        this.adListener = adListener;
        this.skipContainer = skipContainer;
        this.macros = new ClickInfo();
        // Built up front so the detach listener below is in place before a video path adds the
        // container to adContainer.
        this.adVideoContainer = new RelativeLayout(activity);
        adVideoContainer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Leaving the splash screen detaches the video container; its countdown ticks would no
        // longer run, so the countdown timer is stopped there.
        adVideoContainer.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                if (timer != null) {
                    timer.cancel();
                    timer.purge();
                    timer = null;
                }
            }
        });
        // Posting puts loadAD after the constructor returns and into the container's message
        // queue. Without permission the caller gets onADLoadFail(2005) and no request is made.
        adContainer.post(new Runnable() {
            @Override
            public void run() {
                if (hasPermission(activity)) {
                    loadAD();
                } else {
                    if (adListener != null) {
                        adListener.onADLoadFail(2005);
                    }
                }
            }
        });
    }

    /**
     * Builds the image splash inside the root that ContextUtils.getSplashRoot returns. It must run
     * before showAD, which uses splashView.
     */
    final void initViews() {
        splashView = new SplashView(activity, ContextUtils.getSplashRoot(activity, adContainer), skipContainer);
        splashView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicking counts as both a click and a dismissal; setting the flag first stops
                // the countdown listener from dismissing again.
                ad_clicked = true;
                if (adListener != null) {
                    adListener.onADClicked();
                    adListener.onADDismissed();
                }
                if (GeoConfig.location != null) {
                    macros.setLat(GeoConfig.location.getLat());
                    macros.setLon(GeoConfig.location.getLon());
                }
                ClickReporter.report(cUrl, macros);
                if (cmUrls != null && cmUrls.length > 0) {
                    AdApi.report(cmUrls, macros);
                }
                // The click opens AppActivity with the click URL, and the caller's PendingIntent
                // when one was set.
                Intent intent = new Intent(activity, AppActivity.class);
                intent.setAction("action.ad.splash");
                intent.putExtra("extra_ad_url", cUrl);
                if (mPendingIntent != null) {
                    intent.putExtra("notification_pending_intent", mPendingIntent);
                }
                activity.startActivity(intent);
            }
        });
        splashView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Touch events arrive before the click callback, so the down and up points are
                // already in macros when the click is reported. Returning false lets the click
                // still fire.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        macros.setDown_x(event.getRawX());
                        macros.setDown_y(event.getRawY());
                        break;
                    case MotionEvent.ACTION_UP:
                        macros.setUp_x(event.getRawX());
                        macros.setUp_y(event.getRawY());
                        break;
                }
                return false;
            }
        });
        // Ticks are forwarded as they come. The end of the countdown and a tap on skip both
        // dismiss, unless a click has already done so.
        splashView.setTimeCountListener(new SplashView.TimeCountListener() {
            @Override
            public void onTimeCountFinish() {
                if (adListener != null && !ad_clicked) {
                    adListener.onADDismissed();
                }
            }

            @Override
            public void onTimeCount(long millisUntilFinished) {
                if (adListener != null) {
                    adListener.onADTick(millisUntilFinished);
                }
            }

            @Override
            public void onTimeClick() {
                if (adListener != null && !ad_clicked) {
                    adListener.onADDismissed();
                }
            }
        });
    }

    /**
     * 加载开屏广告
     */
    final void loadAD() {
        // Permission is checked again here because loadAD can also be reached directly; on failure
        // the caller gets 2005.
        if (hasPermission(activity)) {
            AdApi.load(activity, pid, new AdApi.BidCallback<BidResponse>() {
                @Override
                public void onSuccess(BidResponse response) {
                    List<SeatBid> seatbids = response.getSeatbid();
                    if (seatbids != null) {
                        // Seats are walked in order. One with no extension bid sends onNoAD(1000)
                        // and the loop moves on; the first seat with one ends the loop in each of
                        // its branches. With seats [none, ext], the caller gets onNoAD(1000) and
                        // then the second seat's ad.
                        for (SeatBid seatBid : seatbids) {
                            // first bid of this seat that carries an extension
                            Iterator<Bid> iterator = seatBid.getBid().iterator();
                            Bid extBid = null;
                            BidExt bidExt = null;
                            while (iterator.hasNext()) {
                                Bid candidate = iterator.next();
                                bidExt = candidate.getExt();
                                if (bidExt != null) {
                                    extBid = candidate;
                                    break;
                                }
                            }
                            if (bidExt == null) {
                                if (adListener != null) {
                                    adListener.onNoAD(1000);
                                }
                                continue;
                            }
                            cUrl = bidExt.getCurl();
                            cmUrls = bidExt.getCmurl();
                            aUrls = bidExt.getAurl();
                            String[] murls = bidExt.getMurl();
                            trackings = bidExt.getTrackings();
                            // Impression URLs are reported as soon as a bid is picked, before
                            // anything is rendered.
                            if (murls != null && murls.length > 0) {
                                AdApi.report(murls, macros);
                            }
                            bid = extBid;
                            // Type 101 hands the slot to the third-party splash SDK, with this
                            // object as its listener. When appid or posid is empty nothing is shown
                            // and the listener gets onNoAD(1000).
                            if (bidExt.getType() == 101) {
                                final String appid = bidExt.getAppid();
                                final String posid = bidExt.getPosid();
                                String appName = bidExt.getAppName();
                                String pkgName = bidExt.getPkgName();
                                // The SDK's app name and package are filled only when one of them
                                // is still empty and the bid carries both, so values already set
                                // are kept.
                                if ((TextUtils.isEmpty(GDTAD.APP_NAME) || TextUtils.isEmpty(GDTAD.PKG_NAME)) && !TextUtils.isEmpty(appName) && !TextUtils.isEmpty(pkgName)) {
                                    GDTAD.APP_NAME = appName;
                                    GDTAD.PKG_NAME = pkgName;
                                }
                                if (!TextUtils.isEmpty(appid) && !TextUtils.isEmpty(posid)) {
                                    // The SDK object is built on the UI thread because it attaches
                                    // to adContainer. Later callbacks come back through the
                                    // overrides at the end of this class.
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            sdkSplashAD = new com.qq.e.ads.splash.SplashAD(activity, adContainer, skipContainer, appid, posid, SplashAD.this, fetchDelay);
                                        }
                                    });
                                } else if (adListener != null) {
                                    adListener.onNoAD(1000);
                                }
                                return;
                            }
                            // A video bid needs at least one asset URL; view building and playback
                            // setup run on the UI thread.
                            if (bidExt.getType() == 5) {
                                if (aUrls != null && aUrls.length > 0) {
                                    final String fileUrl = aUrls[0];
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            initSplashVideo(fileUrl);
                                        }
                                    });
                                    return;
                                }
                                if (adListener != null) {
                                    adListener.onNoAD(1000);
                                }
                                return;
                            }
                            // Image bids need a non-empty asset list and a click URL. onADPresent
                            // is sent from this callback itself, not from the posted view work.
                            if (bidExt.getAurl() != null && bidExt.getAurl().length != 0 && cUrl != null) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        initViews();
                                        showAD();
                                    }
                                });
                                if (adListener != null) {
                                    adListener.onADPresent();
                                }
                                return;
                            }
                            if (adListener != null) {
                                adListener.onNoAD(1000);
                            }
                            return;
                        }

                    } else {
                        // A response with no seat list counts as no ad.
                        if (adListener != null) {
                            adListener.onNoAD(1000);
                        }
                    }
                }


                @Override
                public void onError(int errorCode) {
                    LogUtil.e("SplashAD load error!");
                    if (adListener != null) {
                        // Code 1000 is reported as "no ad"; every other code counts as a load
                        // failure.
                        if (errorCode == 1000) {
                            adListener.onNoAD(errorCode);
                        } else {
                            adListener.onADLoadFail(errorCode);
                        }
                    }

                }
            }, fetchDelay, secret);
        } else {
            if (adListener != null) {
                adListener.onADLoadFail(2005);
            }
            LogUtil.e("权限不足！");
        }

    }


    /**
     * Plays a splash video from local storage. When the file is not cached yet, it starts the
     * download and dismisses right away instead of streaming.
     */
    final void initSplashVideo(final String videoUrl) {
        // With an empty URL nothing is cached, and the URL string itself is parsed as the data
        // source.
        String path = videoUrl;
        if (!TextUtils.isEmpty(videoUrl)) {
            // The name is the URL's tail from its last slash onward; the cached copy is looked for
            // under SAVE_PATH by that name.
            String fileName = videoUrl.substring(videoUrl.lastIndexOf("/"));
            LogUtil.d("KG_SDK_TAG", "fileName=" + fileName);
            if (!TextUtils.isEmpty(fileName)) {
                path = SAVE_PATH + "/" + fileName;
                final File file = new File(path);
                LogUtil.d("KG_SDK_TAG", "video info " + file.getAbsolutePath());
                if (!file.exists()) {
                    // The download runs on a plain thread so the UI thread is not blocked. This
                    // showing is dropped with onADDismissed, and a later call finds the file if
                    // the download finished.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            ImageLoader.download(videoUrl, file, null, 1);
                        }
                    }).start();

                    if (adListener != null) {
                        adListener.onADDismissed();
                    }
                    return;
                }
            }
        }
        try {
            surfaceView = new SurfaceView(activity);
            surfaceView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // Same click handling as the image splash, including the double callback and the
            // AppActivity launch.
            surfaceView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ad_clicked = true;
                    if (adListener != null) {
                        adListener.onADClicked();
                        adListener.onADDismissed();
                    }
                    if (GeoConfig.location != null) {
                        macros.setLat(GeoConfig.location.getLat());
                        macros.setLon(GeoConfig.location.getLon());
                    }
                    ClickReporter.report(cUrl, macros);
                    if (cmUrls != null && cmUrls.length > 0) {
                        AdApi.report(cmUrls, macros);
                    }
                    Intent intent = new Intent(activity, AppActivity.class);
                    intent.setAction("action.ad.splash");
                    intent.putExtra("extra_ad_url", cUrl);
                    if (mPendingIntent != null) {
                        intent.putExtra("notification_pending_intent", mPendingIntent);
                    }
                    activity.startActivity(intent);
                }
            });
            surfaceHolder = surfaceView.getHolder();
            surfaceCallBack = new AbstractSurfaceCallBack() {
                @Override
                public void surfaceCreated(SurfaceHolder holder) {
                    // This can only fire after the surface view is attached, which happens at the
                    // end of this try block, after the player exists. Preparation starts only
                    // then, and onPrepared begins playback.
                    if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
                        mediaPlayer.prepareAsync();
                        mediaPlayer.setDisplay(holder);
                    }
                }

                @Override
                public void surfaceDestroyed(SurfaceHolder holder) {
                    // The player is only released here while it is playing. One that is still
                    // preparing keeps its reference; a finished one was released on completion.
                    if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                        mediaPlayer.stop();
                        mediaPlayer.release();
                        mediaPlayer = null;
                    }
                    if (midpointTimer != null) {
                        midpointTimer.purge();
                        midpointTimer.cancel();
                    }
                }
            };
            surfaceHolder.addCallback(surfaceCallBack);
            mediaPlayer = new MediaPlayer();
            // Throws IOException for a bad source; the catch below turns that into onADDismissed.
            mediaPlayer.setDataSource(activity, Uri.parse(path));
            mediaListener = new AbstractMediaListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // The countdown length is the video's own length. With a duration of 15000 ms,
                    // the label starts at 15 and the timer stops after about 16 ticks, unless
                    // completion cancels it first.
                    mediaPlayer.start();
                    duration = mediaPlayer.getDuration();
                    count_time = (int) duration;
                    initTimeCount(activity);
                    if (adListener != null) {
                        adListener.onADPresent();
                    }
                    if (trackings != null && trackings.size() >= 1) {
                        // Start tracking, index 0.
                        AdApi.report(trackings.get(0).getTracking_value(), macros);
                        LogUtil.d("start report");
                    }
                }

                @Override
                public void onCompletion(MediaPlayer mp) {
                    super.onCompletion(mp);
                    // The player is released before the countdown timer is cancelled and the
                    // caller is told to dismiss.
                    releaseMediaPlayer();
                    // The countdown ends with the video, so its end sends no second dismissal.
                    if (timer != null) {
                        timer.cancel();
                        timer = null;
                    }
                    if (adListener != null) {
                        adListener.onADDismissed();
                    }
                    // End tracking, index 2.
                    if (trackings != null && trackings.size() >= 3) {
                        AdApi.report(trackings.get(2).getTracking_value(), macros);
                        LogUtil.d("end report");
                    }
                }

                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    if (adListener != null) {
                        adListener.onADDismissed();
                    }
                    // Under MediaPlayer's contract, the base class's return value decides whether
                    // onCompletion also runs after this error.
                    return super.onError(mp, what, extra);

                }

            };
            midpointTimer = new Timer();
            // Runs on the Timer's own thread. Until onPrepared sets duration it does nothing; with
            // duration 10000, the first poll that sees a position of 5000 or more sends index 1
            // once.
            midpointTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (mediaPlayer != null) {
                        long currentTime = mediaPlayer.getCurrentPosition();
                        if (duration != 0 && currentTime >= duration / 2 && !middle_report) {
                            if (trackings != null && trackings.size() >= 2) {
                                AdApi.report(trackings.get(1).getTracking_value(), macros);
                                middle_report = true;
                                LogUtil.d("mid report");
                            }
                        }
                    }
                }
            }, 0, 50);


            // All callbacks go to one listener object and are registered before any surface
            // exists, so none are missed once preparation starts.
            mediaPlayer.setOnCompletionListener(mediaListener);
            mediaPlayer.setOnInfoListener(mediaListener);
            mediaPlayer.setOnErrorListener(mediaListener);
            mediaPlayer.setOnSeekCompleteListener(mediaListener);
            mediaPlayer.setOnPreparedListener(mediaListener);
            mediaPlayer.setOnVideoSizeChangedListener(mediaListener);
            // Attaching the views last is what creates the surface and triggers surfaceCreated.
            adVideoContainer.addView(surfaceView);
            adContainer.addView(adVideoContainer);

        } catch (IOException e) {
            // Any setup failure, whether I/O or otherwise, ends this showing with onADDismissed.
            e.printStackTrace();
            if (adListener != null) {
                adListener.onADDismissed();
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (adListener != null) {
                adListener.onADDismissed();
            }
        }
    }

    /**
     * The timer is created before either countdown variant schedules on it. A null skipContainer
     * selects the built-in label; otherwise the caller's view drives skipping.
     */
    final void initTimeCount(Context context) {
        timer = new Timer();
        if (skipContainer == null) {
            initCountViewDefault(context);
        } else {
            initUserSkip(context);
        }
    }

    /**
     * Countdown for a caller-supplied skip view. The caller draws the remaining time from onADTick
     * and learns of the end through onADDismissed.
     */
    private void initUserSkip(Context context) {
        // The caller's skip view gets the ticks and the dismissal through this listener.
        timeCountListener = new SplashView.TimeCountListener() {
            @Override
            public void onTimeCount(long time) {
                if (adListener != null) {
                    adListener.onADTick(time);
                }
            }

            @Override
            public void onTimeCountFinish() {
                if (adListener != null && !ad_clicked) {
                    adListener.onADDismissed();
                }
            }

            @Override
            public void onTimeClick() {
                // countDestroy, which follows the click, sends the dismissal.
            }
        };
        // Tapping the caller's view ends the countdown at once through countDestroy, which also
        // releases any video player.
        skipContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (timeCountListener != null) {
                    timeCountListener.onTimeClick();
                }
                countDestroy();

            }
        });
        // Each second the count drops by 1000 before it is reported. From 5000 the ticks are 4000,
        // 3000, 2000, 1000 and 0, and the next run calls countDestroy, which dismisses unless a
        // click came first.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                skipContainer.post(new Runnable() {
                    @Override
                    public void run() {
                        if (count_time > 0) {
                            count_time = count_time - 1000;
                            timeCountListener.onTimeCount(count_time);
                        } else {
                            countDestroy();
                        }
                    }
                });
            }
        }, 0, 1000);
    }

    private void initCountViewDefault(Context context) {
        // The label is placed 200 px in from the right edge and 20 px from the top; on a 1080 px
        // wide screen its left margin is 880.
        int real_width = activity.getResources().getDisplayMetrics().widthPixels;
        int left_margin = real_width - 200;
        int top_margin = 20;
        RelativeLayout.LayoutParams rightLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rightLayoutParams.leftMargin = left_margin;
        rightLayoutParams.topMargin = top_margin;
        tv_time_count_splash = new TextView(context);
        tv_time_count_splash.setPadding(ContextUtils.dp2px(context, 10.0F), ContextUtils.dp2px(context, 5.0F), ContextUtils.dp2px(context, 10.0F), ContextUtils.dp2px(context, 5.0F));
        tv_time_count_splash.setLayoutParams(rightLayoutParams);
        tv_time_count_splash.setGravity(Gravity.CENTER);
        tv_time_count_splash.setTextColor(Color.WHITE);
        tv_time_count_splash.setBackgroundResource(ResourceUtil.getDrawableId(context, "ad_max_count_corner_bg_white"));
        tv_time_count_splash.setEllipsize(TextUtils.TruncateAt.END);
        // Stays hidden until the first tick sets both its text and its visibility.
        tv_time_count_splash.setVisibility(View.GONE);
        tv_time_count_splash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the built-in label dismisses directly, then stops the countdown and the
                // video.
                if (adListener != null) {
                    adListener.onADDismissed();
                }
                countDestroy();
            }
        });
        // Added to the video container, above the SurfaceView that was added to it first.
        adVideoContainer.addView(tv_time_count_splash);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                tv_time_count_splash.post(new Runnable() {
                    @Override
                    public void run() {
                        // The count is shown, then lowered. From 5000 the label reads 5, 4, 3, 2,
                        // 1 and 0; at -1000 the next run calls countDestroy.
                        if (count_time >= 0) {
                            tv_time_count_splash.setVisibility(View.VISIBLE);
                            tv_time_count_splash.setText(count_time / 1000 + "  " + "跳过");
                            count_time = count_time - 1000;
                        } else {
                            countDestroy();
                        }
                    }
                });
            }
        }, 0, 1000);
    }


    /**
     * Ends the countdown from any path: it releases the video player and midpoint timer, cancels
     * the countdown timer, hides the built-in label and, when timeCountListener is set, sends its
     * finish callback.
     */
    public void countDestroy() {

        LogUtil.d("TIME_COUNT_FINISH");
        releaseMediaPlayer();
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
        if (tv_time_count_splash != null) {
            tv_time_count_splash.setVisibility(View.GONE);
        }
        if (timeCountListener != null) {
            timeCountListener.onTimeCountFinish();
        }
    }

    /**
     * Stops playback if it is running, releases the player and clears its reference, and stops the
     * midpoint polling timer.
     */
    final void releaseMediaPlayer() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (midpointTimer != null) {
            midpointTimer.purge();
            midpointTimer.cancel();
        }
    }


    /**
     * 展示广告
     */
    public void showAD() {
        // Needs initViews to have run first, because splashView is created there.
        splashView.showBid(bid, adContainer, skipContainer);

    }

    /**
     * Must be called before a click happens for the Intent to carry it.
     */
    public void setPendingIntent(PendingIntent pendingIntent) {
        this.mPendingIntent = pendingIntent;
    }

    /**
     * The callbacks below receive events from the third-party splash SDK and pass them to the
     * caller's listener.
     */
    @Override
    public void onADDismissed() {
        if (adListener != null) {
            adListener.onADDismissed();
        }
    }

    @Override
    public void onNoAD(AdError adError) {
        if (adListener != null) {
            // The SDK's error object is reduced to its error code.
            adListener.onNoAD(adError.getErrorCode());
        }
    }

    @Override
    public void onADPresent() {
        if (adListener != null) {
            adListener.onADPresent();
        }
    }

    @Override
    public void onADClicked() {
        // SDK clicks report cmUrls like the built-in views do; cUrl is not reported on this path.
        if (cmUrls != null && cmUrls.length > 0) {
            AdApi.report(cmUrls, macros);
        }
        if (adListener != null) {
            adListener.onADClicked();
        }
    }

    @Override
    public void onADTick(long millisUntilFinished) {
        if (adListener != null) {
            adListener.onADTick(millisUntilFinished);
        }
    }
}
