/*
 * Shows a banner ad by fetching a bid from the ad server and either rendering it in its own
 * inflated layout or handing it to the GDT banner (com.qq.e.ads.banner.BannerView). A timer
 * started in the constructor calls loadAD after a random delay between minRefreshTime and
 * maxRefreshTime seconds. loadAD checks permissions, init requests a bid, and the first usable bid
 * picks the path: type 101 goes to initBannerG, and any other type is posted to mhandler to run
 * initViews. Bid fields (curl, cmurl, bidExt, image size, type) and the touch data in clickInfo
 * are shared state that the click and close handlers read later. destroy removes the current
 * banner and cancels the timer, and every ad event is forwarded to the BannerADListener when one
 * is set.
 */
package com.es.admax;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.es.admax.e.Bid;
import com.es.admax.e.BidExt;
import com.es.admax.e.BidResponse;
import com.es.admax.e.SeatBid;
import com.es.admax.entity.mc;
import com.es.admax.listener.AbstractBannerADListener;
import com.es.admax.listener.BannerADListener;
import com.es.admax.net.AdApi;
import com.es.admax.util.ClickReporter;
import com.es.admax.util.ImageLoader;
import com.es.admax.util.LogUtil;
import com.es.admax.util.ReflectUtil;
import com.es.admax.util.ResourceUtil;
import com.qq.e.ads.banner.ADSize;
import com.qq.e.ads.cfg.GDTAD;
import com.qq.e.comm.util.AdError;

import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class BannerView extends AdView {
    private static final String TAG = "BannerView";
    /**
     * Values for the style argument: initViews treats 1 as its own case, and any other value,
     * including 2, falls to the default branch.
     */
    public static final int STYLE_WITH_TEXT = 0x02;
    public static final int STYLE_WITHOUT_TEXT = 0x01;
    /**
     * activity
     */
    Activity act;

    /**
     * 广告位id
     */
    private String pid;
    /**
     * 广告样式
     */
    private int style;
    /**
     * 广告最大宽度
     */
    private int max_width;
    /**
     * 广告最大高度
     */
    int max_height;
    /**
     * 素材宽度
     */
    int img_width;
    /**
     * 素材高度
     */
    int img_height;
    /**
     * 广告扩展信息
     */
    BidExt bidExt;
    /**
     * 点击坐标与位置信息
     */
    mc clickInfo;
    /**
     * 点击跳转地址
     */
    String curl;
    /**
     * 点击监测地址
     */
    String[] cmurl;
    /**
     *  广告是否首次加载
     */
    boolean first_load = true;
    /**
     * ad type
     */
    int type;
    /**
     * 刷新间隔（秒）
     */
    int minRefreshTime = 60;
    /**
     * Upper bound, in seconds, for the random refresh delay. Together with minRefreshTime it is
     * the range passed to getRandom each time the timer is rescheduled.
     */
    int maxRefreshTime = 120;
    /**
     * 广点通 BannerView
     */
    com.qq.e.ads.banner.BannerView gdtBannerView;
    /**
     * ad listener
     */
    BannerADListener adListener;
    /**
     * show close button
     */
    boolean showClose = false;
    /**
     * 点击后传给落地页的 PendingIntent
     */
    PendingIntent mPendingIntent;
    /**
     * Current refresh timer. The task compares it by identity so that a timer already cancelled or
     * replaced does not schedule another one. It is read and written only under this object's
     * monitor.
     */
    private Timer timer;
    /**
     * AppSecret
     */
    private String secret;

    /**
     * 构造BannerAdView，并启动定时请求广告
     *
     * @param context     宿主 Activity
     * @param pid         开发者自己的 pid
     * @param style       广告的样式
     * @param max_w       广告的最大宽度
     * @param max_h       广告的最大高度
     * @param isShowClose 是否显示关闭按钮
     */
    public BannerView(Activity context, String pid, int style, int max_w, int max_h, boolean isShowClose) {
        super(context);
        this.act = context;
        this.style = style;
        this.pid = pid;
        this.max_width = max_w;
        this.max_height = max_h;
        this.showClose = isShowClose;
        // One mc instance lasts for the life of the view, so touch coordinates and location
        // written into it go out with every later impression and click report.
        clickInfo = new mc();
        mhandler = new Handler();

        // With the defaults the delay is 60 to 120 seconds, for example 87 → 87000 ms. The first
        // ad therefore arrives from the timer unless loadAD is called directly.
        initTimer(getRandom(minRefreshTime, maxRefreshTime) * 1000);
    }

    /**
     * Created in the constructor, so it posts to the looper of the thread that built the view.
     * init relies on it to run initViews there.
     */
    Handler mhandler;

    /**
     * 根据广告的样式计算广告的宽度，缩放图片
     */
    final void initViews() {
        // Clears the previous banner, whether self-rendered or GDT, before the new layout is
        // built.
        removeAllViews();
        // Placeholder aspect ratio from the bid's declared size, for example 640/100 = 6.4. It is
        // used until the real bitmap arrives; a bid without a declared height gives 0.
        float ratio = img_height > 0 ? (float) img_width / img_height : 0;
        // stype picks the layout: 1, 3 and 911 give an image on the left with text, and 301, 930,
        // 932, 915, 916, 201 and 202 give a row of full images.
        int stype = bidExt.getStype();
        String[] aurl = bidExt.getAurl();
        String title = bidExt.getTitle();
        String text = bidExt.getText();

        // With no image URL nothing can be drawn, so the listener gets onNoAD(1000) and the
        // container stays empty after the removeAllViews above.
        if (aurl == null || aurl.length == 0) {
            if (null != adListener) {
                adListener.onNoAD(1000);
            }
            return;
        }

        // Style 1 uses the layouts that show both title and text, or hide the caption. Every other
        // style shows a single caption line.
        switch (style) {
            case 1: {
                switch (stype) {
                    case 1:
                    case 3:
                    case 911:
                        view = (FrameLayout) LayoutInflater.from(act).inflate(ResourceUtil.getLayoutId(act, "ad_max_banner_view_left_with_text"), null);
                        final ImageView imageView_banner_left = (ImageView) view.findViewById(ResourceUtil.getId(act, "iv_banner_left"));
                        LinearLayout ll_banner_text = (LinearLayout) view.findViewById(ResourceUtil.getId(act, "ll_banner_text"));
                        TextView tv_title_banner_left = (TextView) view.findViewById(ResourceUtil.getId(act, "tv_title_banner_left"));
                        TextView tv_text_banner_left = (TextView) view.findViewById(ResourceUtil.getId(act, "tv_text_banner_left"));
                        // Placeholder size before the bitmap loads. For example, max_height 100
                        // and ratio 6.4 give 640x100; a ratio of 0 gives width 0 until the bitmap
                        // arrives.
                        imageView_banner_left.setLayoutParams(new LinearLayout.LayoutParams((int) (max_height * ratio), max_height));
                        // Title and text both show when present. Text alone moves into the title
                        // slot so no line is left empty above it.
                        if (!TextUtils.isEmpty(title)) {
                            tv_title_banner_left.setText(title);
                            tv_title_banner_left.setVisibility(View.VISIBLE);
                            if(!TextUtils.isEmpty(text)) {
                                tv_text_banner_left.setText(text);
                                tv_text_banner_left.setVisibility(View.VISIBLE);
                            }
                        } else if (!TextUtils.isEmpty(text)) {
                            tv_title_banner_left.setText(text);
                            tv_title_banner_left.setVisibility(View.VISIBLE);
                        }
                        // Only the first URL is used here. On success the width is recomputed from
                        // the real pixel ratio and applied through view.post; on failure the
                        // placeholder size stays.
                        ImageLoader.loadBitmap(aurl[0], new BitmapCallBack() {
                            @Override
                            public void onBitmapLoaded(final Bitmap bitmap) {
                                final float ratio = (float) bitmap.getWidth() / bitmap.getHeight();
                                view.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        imageView_banner_left.setLayoutParams(new LinearLayout.LayoutParams((int) (ratio * max_height), max_height));
                                        imageView_banner_left.setImageBitmap(bitmap);
                                    }
                                });
                            }

                            @Override
                            public void onBitmapLoadedFail() {

                            }
                        });
                        break;
                    case 301:
                    case 930:
                    case 932:
                    case 915:
                    case 916:
                    case 201:
                    case 202:
                        // All URLs in aurl are laid out side by side by solveImages.
                        view = (FrameLayout) LayoutInflater.from(act).inflate(ResourceUtil.getLayoutId(act, "ad_max_banner_view_full"), null);
                        LinearLayout ll_banner_full = (LinearLayout) view.findViewById(ResourceUtil.getId(act, "ll_banner_full"));
                        new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                        solveImages(ll_banner_full, aurl);
                        ((TextView) view.findViewById(ResourceUtil.getId(act, "tv_banner_full"))).setVisibility(View.INVISIBLE);
                        break;
                }
            }
            break;
            default: {
                switch (stype) {
                    case 1:
                    case 3:
                    case 911:
                        view = (FrameLayout) LayoutInflater.from(act).inflate(ResourceUtil.getLayoutId(act, "ad_max_banner_view_left"), null);
                        final ImageView imageView_banner_left = (ImageView) view.findViewById(ResourceUtil.getId(act, "iv_banner_left"));
                        LinearLayout ll_banner_text = (LinearLayout) view.findViewById(ResourceUtil.getId(act, "ll_banner_text"));
                        TextView tv_title_banner_left = (TextView) view.findViewById(ResourceUtil.getId(act, "tv_title_banner_left"));
                        TextView tv_text_banner_left = (TextView) view.findViewById(ResourceUtil.getId(act, "tv_text_banner_left"));
                        imageView_banner_left.setLayoutParams(new LinearLayout.LayoutParams((int) (max_height * ratio), max_height));
                        // Only one caption line is filled here: the title if present, otherwise
                        // the text, which goes into the title view.
                        if (!TextUtils.isEmpty(title)) {
                            tv_title_banner_left.setText(title);
                            tv_title_banner_left.setVisibility(View.VISIBLE);
                        } else if (!TextUtils.isEmpty(text)) {
                            tv_title_banner_left.setText(text);
                            tv_title_banner_left.setVisibility(View.VISIBLE);
                        }
                        // Same loading flow as in style 1: the first URL only, resized to the
                        // bitmap's real ratio on success.
                        ImageLoader.loadBitmap(aurl[0], new BitmapCallBack() {
                            @Override
                            public void onBitmapLoaded(final Bitmap bitmap) {
                                final float ratio = (float) bitmap.getWidth() / bitmap.getHeight();
                                view.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        imageView_banner_left.setLayoutParams(new LinearLayout.LayoutParams((int) (ratio * max_height), max_height));
                                        imageView_banner_left.setImageBitmap(bitmap);
                                    }
                                });
                            }

                            @Override
                            public void onBitmapLoadedFail() {

                            }
                        });

                        break;
                    case 301:
                    case 930:
                    case 932:
                    case 915:
                    case 916:
                    case 201:
                    case 202:
                        view = (FrameLayout) LayoutInflater.from(act).inflate(ResourceUtil.getLayoutId(act, "ad_max_banner_view_full"), null);
                        solveImages((LinearLayout) view.findViewById(ResourceUtil.getId(act, "ll_banner_full")), aurl);
                        TextView tv_banner_full = (TextView) view.findViewById(ResourceUtil.getId(act, "tv_banner_full"));
                        // The caption over the full images prefers the title, then the text, and
                        // stays as inflated when both are empty.
                        if (!TextUtils.isEmpty(title)) {
                            tv_banner_full.setText(title);
                            tv_banner_full.setVisibility(View.VISIBLE);
                        } else if (!TextUtils.isEmpty(text)) {
                            tv_banner_full.setText(text);
                            tv_banner_full.setVisibility(View.VISIBLE);
                        }
                        break;
                }
            }

        }
        //make sure view was initialized
        if (view == null) {
            return;
        }

        RelativeLayout rl_close = (RelativeLayout) view.findViewById(ResourceUtil.getId(act, "rl_close"));
        /**
         * 点击关闭按钮
         */
        rl_close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != adListener) {
                    adListener.onADClosed();
                }
                //关闭banner
                destroy();
                LogUtil.info((Object) "BANNER_AD_CLOSED");
            }
        });
        //默认不展示
        if (!showClose) {
            rl_close.setVisibility(GONE);
        }
        // A click reports to the listener, sends the click with the recorded coordinates to curl
        // and to each cmurl, and opens the landing page.
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != adListener) {
                    adListener.onADClicked();
                }
                // Location is copied into clickInfo only when GeoConfig has one; otherwise any
                // earlier values stay.
                if (GeoConfig.location != null) {
                    clickInfo.setLat(GeoConfig.location.getLat());
                    clickInfo.setLon(GeoConfig.location.getLon());
                }

                ClickReporter.reportClick(curl, clickInfo);
                if (cmurl != null && cmurl.length > 0) AdApi.reportUrls(cmurl, clickInfo);
                // The landing page is shown by AppActivity, which gets curl as extra_ad_url and,
                // if set, the host's PendingIntent.
                Intent intent = new Intent(act, AppActivity.class);
                intent.setAction("action.ad.banner");
                intent.putExtra("extra_ad_url", curl);
                if (mPendingIntent != null) {
                    intent.putExtra("notification_pending_intent", mPendingIntent);
                }
                act.startActivity(intent);
                if (null != adListener) {
                    adListener.onADLeftApplication();
                }
            }
        });
        // Returning false leaves the event unconsumed, so the click listener still fires. Raw
        // coordinates are screen positions, not view-relative ones.
        view.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        clickInfo.setDown_x(event.getRawX());
                        clickInfo.setDown_y(event.getRawY());
                        break;
                    case MotionEvent.ACTION_UP:
                        clickInfo.setUp_x(event.getRawX());
                        clickInfo.setUp_y(event.getRawY());
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
        addView(view);
        // Exposure is reported as soon as the view is added, before the image finishes loading.
        if (null != adListener) {
            adListener.onADExposure();
        }
    }

    /**
     * 按素材地址依次添加等分宽度的图片视图
     *
     * @param imgContainer 图片容器
     * @param aurl         图片地址
     */
    private void solveImages(LinearLayout imgContainer, String[] aurl) {

        // One params object with weight 1 is shared by every image, so the images split the
        // container equally along its orientation. For example, three URLs give each image a
        // third, stretched by FIT_XY.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        layoutParams.weight = 1f;
        for (String imgUrl : aurl) {
            ImageView imageView = new ImageView(act);
            imageView.setLayoutParams(layoutParams);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            ImageLoader.displayImage(imgUrl, imageView);
            imgContainer.addView(imageView);
        }

    }

    /**
     * 拉取广告，展示广告banner
     */
    public void loadAD() {
        // Without every required permission no request is made, and the listener gets
        // onADLoadFail(2005).
        if (BaseAD.hasPermission(act)) {
            init();
        } else {
            if (null != adListener) {
                adListener.onADLoadFail(2005);
            }
            LogUtil.error((Object) "BANNER_VIEW_LOAD_AD permission error!");
        }
    }

    /**
     * 获取广告bid
     */
    private void init() {

        AdApi.requestAd(act, pid, new AdApi.ResponseCallback<BidResponse>() {
            @Override
            public void onSuccess(BidResponse bidResponse) {
                // Bids are scanned in order across all SeatBids, and only the first bid with an
                // ext and a non-zero stype is used.
                List<SeatBid> seatBidList = bidResponse.getSeatbid();
                if (seatBidList != null && seatBidList.size() > 0) {
                    for (SeatBid seatBid : seatBidList) {
                        for (Bid bid : seatBid.getBid()) {
                            // Size and ext are stored before the skip check, so a skipped bid's
                            // values stay in the fields until a later bid overwrites them.
                            img_width = bid.getW();
                            img_height = bid.getH();
                            bidExt = bid.getExt();
                            if (bidExt == null || bidExt.getStype() == 0) {
                                continue;
                            }
                            curl = bidExt.getCurl();
                            cmurl = bidExt.getCmurl();
                            // Impression URLs are reported when the bid is accepted, before
                            // anything is drawn.
                            String[] murl = bidExt.getMurl();
                            if (murl != null && murl.length > 0) {
                                AdApi.reportUrls(murl, clickInfo);
                            }
                            type = bidExt.getType();
                            // Type 101 hands the slot to the GDT SDK, using the app and position
                            // ids carried in the bid.
                            if (type == 101) {
                                String appId = bidExt.getAppid();
                                String posId = bidExt.getPosid();
                                String appName = bidExt.getAppName();
                                String pkgName = bidExt.getPkgName();
                                // APP_NAME and PKG_NAME are written only if this GDTAD class has
                                // those fields, they are still empty, and the bid supplies both
                                // values.
                                if (ReflectUtil.hasField("com.qq.e.ads.cfg.GDTAD", "APP_NAME") && ReflectUtil.hasField("com.qq.e.ads.cfg.GDTAD", "PKG_NAME")) {
                                    if ((TextUtils.isEmpty(GDTAD.APP_NAME) || TextUtils.isEmpty(GDTAD.PKG_NAME)) && !TextUtils.isEmpty(appName) && !TextUtils.isEmpty(pkgName)) {
                                        GDTAD.APP_NAME = appName;
                                        GDTAD.PKG_NAME = pkgName;
                                    }
                                }
                                if (!TextUtils.isEmpty(appId) && !TextUtils.isEmpty(posId)) {
                                    initBannerG(act, appId, posId);
                                } else if (null != adListener) {
                                    adListener.onNoAD(1000);
                                }
                                // No onADReceiv here: the GDT listener in initBannerG forwards it
                                // once the GDT ad arrives.
                                return;
                            } else {
                                //放到主线程中初始化view
                                mhandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        initViews();
                                    }
                                });
                            }
                            // first_load limits onADReceiv to the first self-rendered ad; timer
                            // refreshes do not fire it again.
                            if (null != adListener && first_load) {
                                first_load = false;
                                adListener.onADReceiv();
                            }
                            // Stops after the first usable bid; later bids are ignored.
                            return;
                        }
                    }
                    // 所有 SeatBid 中都没有可用的广告
                    if (null != adListener) {
                        adListener.onNoAD(1000);
                    }
                } else {
                    if (null != adListener) {
                        adListener.onNoAD(1000);
                    }
                }
            }

            @Override
            public void onFailure(int errorCode) {
                if (null != adListener) {
                    // Code 1000 is reported as no ad rather than as a load failure, matching the
                    // onNoAD(1000) calls above.
                    if (errorCode == 1000) {
                        adListener.onNoAD(errorCode);
                    } else {
                        adListener.onADLoadFail(errorCode);
                    }
                }
            }
        }, 0L, secret);
    }

    /**
     * 设置广告事件监听器
     *
     * @param adListener 广告事件监听器
     */
    public void setAdListener(AbstractBannerADListener adListener) {
        this.adListener = adListener;
    }


    /**
     * 设置BannerView的刷新间隔，单位： 秒。
     * 两个值都不得小于当前的最小刷新时间，且最小值不得大于最大值，否则设置无效
     *
     * @param min_time 广告轮播的最小时间，默认60秒
     * @param max_time 广告轮播的最大时间，默认120秒
     */
    public void setRefresh(int min_time, int max_time) {
        // Both values are checked against the current minimum, so the minimum can only rise. With
        // the default of 60, (30, 90) is rejected and (90, 200) is accepted; after that, (60, 100)
        // is rejected.
        if (min_time < minRefreshTime || max_time < minRefreshTime || min_time > max_time) {
            LogUtil.error((Object) "==>刷新时间参数设置错误!!!");
            return;
        }
        this.minRefreshTime = min_time;
        this.maxRefreshTime = max_time;
        // The old timer is cancelled before the new one starts, so only the new range is used from
        // now on.
        destroyTimer();
        initTimer(getRandom(minRefreshTime, maxRefreshTime) * 1000);
    }

    /**
     * 设置BannerView是否需要显示关闭按钮
     *
     * @param showClose 默认：false 若设置为true，会在banner上显示关闭按钮。
     */
    public void setShowClose(boolean showClose) {
        // Read only when a banner is built, in initViews or initBannerG, so it takes effect on the
        // next load.
        this.showClose = showClose;
    }

    /**
     * 销毁BannerView
     */
    public void destroy() {
        // type comes from the last accepted bid and decides whether the GDT banner or the
        // self-rendered view is torn down.
        if (type == 101) {
            if (gdtBannerView != null) {
                gdtBannerView.destroy();
                gdtBannerView = null;
            }
        } else {
            removeView(view);
            view = null;
        }
        destroyTimer();
    }

    /**
     * 自渲染的广告视图
     */
    FrameLayout view;

    /**
     * 产生一个间隔时间（秒）
     *
     * @param min_r 最小间隔
     * @param max_r 最大间隔
     * @return 间隔时间（秒）
     */
    final int getRandom(int min_r, int max_r) {
        Random rand = new Random();
        // nextInt(max_r) gives 0 to max_r-1, the modulo folds that into 0 to max_r-min_r, and
        // adding min_r shifts it. With 60 and 120: nextInt gives 0–119, % 61 gives 0–60, and + 60
        // gives 60–120 seconds.
        return (rand.nextInt(max_r) % (max_r - min_r + 1)) + min_r;
    }

    /**
     * initTimer 初始化定时器
     *
     * @param delay 首次执行的延迟（毫秒）
     */
    final synchronized void initTimer(int delay) {
        // A fresh Timer is made each time and captured as current, so the task can tell whether it
        // is still the active one.
        final Timer current = new Timer();
        timer = current;
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                loadAD();
                // Cancelling here makes the scheduled period unused. initTimer then replaces the
                // timer field, unless destroy or setRefresh has already replaced or cleared it.
                synchronized (BannerView.this) {
                    // If destroy or setRefresh has already replaced or cleared the timer, this
                    // task must not schedule another one.
                    if (timer != current) {
                        return;
                    }
                    destroyTimer();
                    initTimer(getRandom(minRefreshTime, maxRefreshTime) * 1000);
                }
            }
        }, delay, getRandom(minRefreshTime, maxRefreshTime) * 1000);
    }

    /**
     * destroyTimer 销毁定时器
     */
    final synchronized void destroyTimer() {
        // java.util.Timer allows cancel from inside its own running task; it only stops later
        // runs. Setting the field to null makes a pending task's identity check fail.
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }

    /**
     * 设置点击跳转时传给落地页的 PendingIntent
     *
     * @param mPendingIntent PendingIntent
     */
    public void setPendingIntent(PendingIntent mPendingIntent) {
        // Read on the next click and attached to the landing-page intent.
        this.mPendingIntent = mPendingIntent;
    }

    /**
     * The secret is passed to every AdApi.requestAd call, so it must be set before loadAD or the
     * first timer tick.
     */
    public String getSecret() {
        return secret;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    /**
     * 初始化广点通 Banner 广告
     *
     * @param activity  宿主 Activity
     * @param appId     App Id
     * @param positionId 广告位
     */
    final void initBannerG(final Activity activity, final String appId, final String positionId) {
        // The banner a refresh replaces is destroyed below, so it stops and releases the activity.
        final com.qq.e.ads.banner.BannerView oldBannerView = gdtBannerView;
        // The field now points at the new banner, and its listener callbacks refer to this field
        // rather than to a local copy.
        gdtBannerView = new com.qq.e.ads.banner.BannerView(activity, ADSize.BANNER, appId, positionId);
        gdtBannerView.setADListener(new com.qq.e.ads.banner.AbstractBannerADListener() {
            @Override
            public void onNoAD(AdError adError) {
                if (null != adListener) {
                    adListener.onNoAD(adError.getErrorCode());
                }
            }

            @Override
            public void onADReceiv() {
                if (null != adListener) {
                    adListener.onADReceiv();
                }
                // The container swaps to the GDT banner only once it has an ad, so the earlier
                // content stays until then.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        removeAllViews();
                        addView(gdtBannerView);
                    }
                });
            }

            @Override
            public void onADExposure() {
                if (null != adListener) {
                    adListener.onADExposure();
                }
            }

            @Override
            public void onADClosed() {
                if (null != adListener) {
                    adListener.onADClosed();
                }
            }

            @Override
            public void onADClicked() {
                // Monitoring URLs come from the last accepted bid, and the same clickInfo is
                // reported as for self-rendered clicks.
                if (cmurl != null && cmurl.length > 0) AdApi.reportUrls(cmurl, clickInfo);
                if (null != adListener) {
                    adListener.onADClicked();
                }
            }

            @Override
            public void onADLeftApplication() {
                if (null != adListener) {
                    adListener.onADLeftApplication();
                }
            }

            @Override
            public void onADOpenOverlay() {
                if (null != adListener) {
                    adListener.onADOpenOverlay();
                }
            }

            @Override
            public void onADCloseOverlay() {
                if (null != adListener) {
                    adListener.onADCloseOverlay();
                }
            }
        });

        // Destroying the old banner and configuring and loading the new one all happen on the UI
        // thread, in that order.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (oldBannerView != null) {
                    oldBannerView.destroy();
                }
                // minRefreshTime is passed to the GDT banner's own refresh setting.
                gdtBannerView.setRefresh(minRefreshTime);
                gdtBannerView.setShowClose(showClose);
                gdtBannerView.loadAD();
            }
        });
    }
}
