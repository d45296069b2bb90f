/*
 * Shows a single image creative in a PopupWindow with a close button and a thin divider line.
 * Layout and view ids are looked up by name through ResourceUtil. showAd loads the bid's first
 * creative URL in the background, sizes the image to the screen width minus margins while keeping
 * its aspect ratio, caps the height at 70% of the screen, and shows the window centred over the
 * Activity. Image clicks and touches go to listeners set from outside; the close button dismisses
 * and calls closeListener.
 */
package com.es.admax;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.es.admax.e.Bid;
import com.es.admax.e.BidExt;
import com.es.admax.util.ContextUtils;
import com.es.admax.util.ImageLoader;
import com.es.admax.util.LogUtil;
import com.es.admax.util.ResourceUtil;

public class InterstitialAdPopWindow extends PopupWindow {
    private View contentView;
    private ImageButton closeButton;
    ImageView popImage;
    RelativeLayout lineLayout;
    Context context;
    /**
     * Margin in dp on each side of the image, turned into pixels at show time.
     */
    int margin = 20;
    PopOncloseListenr closeListener;

    public InterstitialAdPopWindow(final Activity context) {
        this.context = context;
        Log.d("RESOURECE", "getRsourece ad_max_pop_interstitial_view:" + ResourceUtil.getLayoutId(context, "ad_max_pop_interstitial_view"));
        contentView = LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId(context, "ad_max_pop_interstitial_view"), null);
        lineLayout = contentView.findViewById(ResourceUtil.getId(context, "rl_line"));
        popImage = contentView.findViewById(ResourceUtil.getId(context, "iv_pop_interstitial"));
        closeButton = contentView.findViewById(ResourceUtil.getId(context, "ib_close_interstitial"));
        // Dismisses before notifying, so the listener sees an already closed window.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (closeListener != null) {
                    closeListener.onClose();
                }
            }
        });
        setContentView(contentView);
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setBackgroundDrawable(new BitmapDrawable());
        setOutsideTouchable(false);
        setTouchable(true);
    }

    /**
     * 点击广告的监听
     */
    public void setImageClickListener(View.OnClickListener listener) {
        popImage.setOnClickListener(listener);
    }

    public void setImageTouchListener(View.OnTouchListener listener) {
        popImage.setOnTouchListener(listener);
    }

    /**
     * The ext's aurl must hold at least one entry, otherwise indexing it throws; a null ext just
     * returns without showing.
     */
    public void showAd(final Activity activity, Bid bid) {
        BidExt data = bid.getExt();
        if (data == null) {
            return;
        }
        // The load callback may arrive off the UI thread, so all view work is posted to the
        // Activity.
        ImageLoader.loadBitmap(data.getAurl()[0], new BitmapCallBack() {
            @Override
            public void onBitmapLoaded(final Bitmap bitmap) {
                LogUtil.debug("onBitmapLoaded1");
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LogUtil.debug("onBitmapLoaded2");
                        int w = bitmap.getWidth();
                        int h = bitmap.getHeight();
                        LogUtil.debug("bitmap w:" + w + " h:" + h);
                        int realMargin = ContextUtils.dip2px(context, margin);
                        int screenWidth = ContextUtils.getScreenWidth(context);
                        // A zero width or height skips everything and the window is never shown.
                        if (w != 0 && h != 0) {
                            int realWidth = screenWidth - 2 * realMargin;
                            // Example: a 1000x500 bitmap with realWidth 960 px gives currentH =
                            // 0.5 * 960 = 480 px.
                            int currentH = (int) ((double) h / (double) w * realWidth);
                            // The height cap is 70% of screen height, e.g. 1344 px on a 1920 px
                            // screen; the width stays realWidth, so the aspect ratio is not kept
                            // once the cap applies.
                            int maxH = (int) (ContextUtils.getScreenHeight(context) * 0.7);
                            if (currentH > maxH) {
                                currentH = maxH;
                            }
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(realWidth, currentH);
                            params.gravity = Gravity.CENTER_HORIZONTAL;
                            popImage.setLayoutParams(params);
                            // Integer division is 0 only when h < w, so a 600x300 image gets a 40
                            // dp line and a 300x600 one gets 20 dp.
                            int lineH = h / w < 1 ? 40 : 20;
                            // The divider is 0.5 dp wide.
                            LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(ContextUtils.dip2px(context, 0.5F), ContextUtils.dip2px(context, lineH));
                            lineParams.gravity = Gravity.CENTER_HORIZONTAL;
                            lineLayout.setLayoutParams(lineParams);
                            popImage.setImageBitmap(bitmap);
                            showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
                            // update() runs after showing on every API level except N.
                            if (Build.VERSION.SDK_INT != Build.VERSION_CODES.N) {
                                update();
                            }
                        }
                    }
                });
            }

            // A failed image load shows nothing and notifies no one.
            @Override
            public void onBitmapLoadedFail() {
            }
        });
    }

    /**
     * Only the close button calls this; dismissals made elsewhere do not.
     */
    public void setCloseListener(PopOncloseListenr listener) {
        closeListener = listener;
    }

    public interface PopOncloseListenr {
        void onClose();
    }
}
