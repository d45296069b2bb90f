/*
 * Loads one ad for a placement and posts it as a system notification, so loadAd must complete
 * before push. The request stores the first returned AdItem in item. push builds a RemoteViews
 * from that item's first image and puts the item, as JSON, in an intent for AppActivity. It then
 * posts the notification and marks the item used, so each item is posted at most once. The layout
 * is chosen from the image's aspect ratio. Notification id 0 is used unless override is turned
 * off, in which case a persisted counter gives each push its own id. On Android O and later a
 * low-importance channel is created before building.
 */
package com.es.admax;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RemoteViews;

import com.es.admax.api.AdApi;
import com.es.admax.e.BidResponse;
import com.es.admax.listener.NotificationAdListener;
import com.es.admax.util.ContextUtils;
import com.es.admax.util.ImageLoader;
import com.es.admax.util.JsonUtil;
import com.es.admax.util.LogUtil;
import com.es.admax.util.ResourceUtil;

import java.io.IOException;
import java.util.List;

public class NotificationAd extends BaseAD {
    private final String TAG = getClass().getSimpleName();
    private Context context;
    private String pid;
    NotificationAdListener listener;
    private String desc;
    /**
     * Must be non-zero, or push logs an error and posts nothing.
     */
    private int iconSmall;
    NotificationManager nm;
    AdItem item;
    private PendingIntent mPendingIntent;
    /**
     * Storage key in SdkContext for the counter kept by genNotifyId.
     */
    private final String KEY_NOTIFY_ID = "key_notify_id";
    private final String CHANNEL_NOTI_ID = "channel_noti";
    private final String CHANNEL_NOTI_NAME = "channel_noti";
    /**
     * When true, every push uses id 0, so a new notification replaces the previous one instead of
     * adding another.
     */
    private boolean notiOverride = true;

    public NotificationAd(Context context, String pid, int smallicon, NotificationAdListener listener) {
        this.context = context;
        this.pid = pid;
        this.listener = listener;
        iconSmall = smallicon;
    }


    public void loadAd() {
        try {
            if (hasPermission(context)) {
                AdApi.request(context, pid,
                        new AdApi.ResponseCallback<BidResponse>() {
                            @Override
                            public void onSuccess(BidResponse response) {
                                List<AdItem> adItems = response.getAdItems();
                                // Each successful response overwrites item, and an empty one
                                // clears it, so push after an empty response does nothing.
                                if (adItems != null && adItems.size() > 0) {
                                    item = adItems.get(0);
                                } else {
                                    item = null;
                                }
                                if (listener != null) {
                                    if (item != null) {
                                        listener.onADLoaded(item);
                                    } else {
                                        listener.onNoAD(1000);
                                    }
                                }
                            }

                            @Override
                            public void onFailure(int failCode) {
                                if (listener != null) {
                                    if (failCode == 1000) {
                                        listener.onNoAD(failCode);
                                    } else {
                                        listener.onADLoadFail(failCode);
                                    }
                                }

                            }
                        },
                        0,
                        secret);
            } else {
                // The listener gets 2005 and no request is sent.
                if (listener != null) {
                    listener.onADLoadFail(2005);
                }
                LogUtil.error("权限不足！");
            }
        } catch (Exception e) {
            LogUtil.error("error: " + e.getMessage());
        }
    }


    public void push() {
        try {
            int idSeq = 0;
            if (!notiOverride) {
                // Only in non-override mode does the persisted counter advance; otherwise the id
                // stays 0.
                idSeq = genNotifyId();
            }
            if (iconSmall == 0) {
                LogUtil.error("Notification ad notificationIconSmall should BidExt set");
                return;
            }

            // each ad item is pushed only once, and nothing is pushed when no ad is loaded
            if (item == null || item.isUsed()) {
                LogUtil.error("Notification ad is already pushed...");
                return;
            }

            // Must be assigned before getBuilderO, which creates its channel through nm.
            nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Only the first image URL is used, so the array must have at least one entry. An
            // empty array throws out of push, because only IOException is caught here.
            String mainImageUrl = item.getAurl()[0];
            RemoteViews mRemoteViews = getRemoteViews(item);
            Notification notification = null;
            LogUtil.debug("tv_title_s_large==" + item.getTitle() + "  tv_text_s_large==" + item.getText() + "  iv_main_s_large==" + mainImageUrl);
            // Null views mean the image could not be loaded or building the views threw; this is
            // reported as load failure 2004.
            if (mRemoteViews == null) {
                if (listener != null) {
                    listener.onADLoadFail(2004);
                }
                return;
            }

            Intent nIntent = new Intent(context, AppActivity.class);
            nIntent.setAction("action.ad.notification");
            // The whole item travels to AppActivity as a JSON string in extra_ad_item.
            String adItemJson = JsonUtil.toJson(item).toString();
            LogUtil.debug("s_ai: " + adItemJson);
            nIntent.putExtra("extra_ad_item", adItemJson);

            if (mPendingIntent != null) {
                nIntent.putExtra("notification_pending_intent", mPendingIntent);
            }
            // The request code is the notification id. With FLAG_UPDATE_CURRENT, a reused id 0
            // replaces the extras of the existing PendingIntent, so a tap opens the latest item.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, idSeq, nIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            mRemoteViews.setPendingIntentTemplate(ResourceUtil.getId(context, "iv_main_s_small"), pendingIntent);

            Notification.Builder builder = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                builder = getBuilderO();
            } else {
                builder = getBuilder();
            }
            if (Build.VERSION.SDK_INT >= 16) {
                builder.setPriority(Notification.PRIORITY_DEFAULT);
            }
            // From API 16 on, the built notification's contentView is replaced by the custom
            // layout. Older versions get plain title and text.
            if (Build.VERSION.SDK_INT >= 16) {
                notification = builder
                        .setContentIntent(pendingIntent)
                        .build();
                notification.contentView = mRemoteViews;
            } else {
                notification = builder
                        .setContentTitle(item.getTitle())
                        .setContentText(item.getText())
                        .setContentIntent(pendingIntent)
                        .getNotification();
            }

            // Plain assignment replaces any flags the builder set with auto-cancel alone, so a tap
            // dismisses the notification.
            notification.flags = Notification.FLAG_AUTO_CANCEL;
            nm.notify(idSeq, notification);

            LogUtil.debug("Notification id ==" + idSeq);
            // Exposure is reported with no view, and the item is marked used only after notify has
            // been called.
            item.onExposured(null);
            item.setUsed(true);

        } catch (IOException e) {
            LogUtil.error("error: " + e.getMessage());
        }
    }


    private Notification.Builder getBuilder() {
        Notification.Builder builder = null;
        try {
            builder = new Notification.Builder(context)
                    .setSmallIcon(iconSmall)
                    .setOngoing(false);
        } catch (Exception e) {
            LogUtil.error(e.getMessage());
        }
        // Returns null if constructing the builder throws.
        return builder;
    }

    @NonNull
    @RequiresApi(api = Build.VERSION_CODES.O)
    private Notification.Builder getBuilderO() {
        Notification.Builder builder = null;
        try {
            // Creating a channel with an id that already exists does not add a second one, so
            // calling this on every push keeps a single channel.
            NotificationChannel mChannel = new NotificationChannel(CHANNEL_NOTI_ID,
                    CHANNEL_NOTI_NAME, NotificationManager.IMPORTANCE_LOW);
            nm.createNotificationChannel(mChannel);

            builder = new Notification.Builder(context, CHANNEL_NOTI_ID)
                    .setSmallIcon(iconSmall)
                    .setOngoing(false);

        } catch (Exception e) {
            LogUtil.error(e.getMessage());
        }
        return builder;
    }

    /**
     * Takes effect on the next push; switching it off gives later pushes their own ids and
     * PendingIntents.
     */
    public void setNotiOverride(boolean notiOverride) {
        this.notiOverride = notiOverride;
    }

    @NonNull
    private RemoteViews getRemoteViews(AdItem item) throws IOException {
        try {
            RemoteViews mRemoteViews;
            String mainImageUrl = item.getAurl()[0];
            Bitmap bitmap = ImageLoader.load(mainImageUrl);
            if (bitmap == null) {
                return null;
            }

            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            // Example ratios: 1200x600 gives 2.0, a horizontal layout; 1000x800 gives 1.25,
            // square; 600x800 gives 0.75, vertical. A zero height with positive width gives
            // Infinity, which is horizontal; 0x0 gives NaN, which fails both tests and is
            // vertical.
            float ratio = (float) width / height;
            if (ratio > 1.3) {
                // 横图
                mRemoteViews = new RemoteViews(context.getPackageName(), ResourceUtil.getLayoutId(context, "ad_max_noti_ad_horizontol"));
            } else if (ratio >= 1) {
                mRemoteViews = new RemoteViews(context.getPackageName(), ResourceUtil.getLayoutId(context, "ad_max_noti_ad_square"));
            } else {
                // 竖图
                mRemoteViews = new RemoteViews(context.getPackageName(), ResourceUtil.getLayoutId(context, "ad_max_noti_ad_vertical"));
            }


            String title = item.getTitle();
            String text = item.getText();
            // An empty title hides its view instead of showing a blank line.
            if (!TextUtils.isEmpty(title)) {
                mRemoteViews.setTextViewText(ResourceUtil.getId(context, "tv_title_s_small"), item.getTitle());
            } else {
                mRemoteViews.setViewVisibility(ResourceUtil.getId(context, "tv_title_s_small"), View.GONE);
            }
            // Text set through setDesc takes priority over the item's own text. If both are empty,
            // the text view is hidden.
            if (!TextUtils.isEmpty(desc)) {
                mRemoteViews.setTextViewText(ResourceUtil.getId(context, "tv_text_s_small"), desc);
            } else {
                if (!TextUtils.isEmpty(text)) {
                    mRemoteViews.setTextViewText(ResourceUtil.getId(context, "tv_text_s_small"), item.getText());
                } else {
                    mRemoteViews.setViewVisibility(ResourceUtil.getId(context, "tv_text_s_small"), View.GONE);
                }
            }

            // Marks the bitmap as high density, which changes how large it is drawn.
            bitmap.setDensity(DisplayMetrics.DENSITY_HIGH);
            mRemoteViews.setTextViewText(ResourceUtil.getId(context, "tv_time"), ContextUtils.getTime());

            mRemoteViews.setImageViewBitmap(ResourceUtil.getId(context, "iv_main_s_small"), bitmap);


            return mRemoteViews;
        } catch (Exception e) {
            LogUtil.error("error: " + e.getMessage());
        }
        return null;
    }

    /**
     * Synchronized so concurrent pushes cannot read the same stored value. Example: stored 4
     * returns 5 and stores 5; the first call ever returns 1.
     */
    private synchronized int genNotifyId() {
        int num = SdkContext.getInt(KEY_NOTIFY_ID, 0);
        num++;
        SdkContext.putInt(KEY_NOTIFY_ID, num);
        return num;
    }

    public void setPendingIntent(PendingIntent pendingIntent) {
        this.mPendingIntent = pendingIntent;
    }

    /**
     * Used by getRemoteViews on the next push in place of the item's text.
     */
    public void setDesc(String desc) {
        this.desc = desc;
    }
}
