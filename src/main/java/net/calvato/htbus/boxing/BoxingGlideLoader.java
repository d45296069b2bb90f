package net.calvato.htbus.boxing;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.widget.ImageView;

import com.bilibili.boxing.loader.IBoxingCallback;
import com.bilibili.boxing.loader.IBoxingMediaLoader;
import com.bumptech.glide.BitmapTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import net.calvato.htbus.R;

/**
 * 配合Glide框架完成单图加载
 */
public class BoxingGlideLoader implements IBoxingMediaLoader {
    @Override
    public void displayThumbnail(@NonNull ImageView img, @NonNull String absPath, int width, int height) {
        String filePath = "file://" + absPath;
        // Any IllegalArgumentException thrown while the load starts is swallowed, and the view
        // keeps whatever it showed before.
        try {
            Glide.with(img.getContext()).load(filePath)
                    .placeholder(R.mipmap.ic_boxing_default_image)
                    .crossFade()
                    .centerCrop()
                    .override(width, height)
                    .into(img);
        } catch (IllegalArgumentException ignored) {
        }
    }

    @Override
    public void displayRaw(@NonNull final ImageView img, @NonNull String absPath, int width, int height, final IBoxingCallback callback) {
        String filePath = "file://" + absPath;
        BitmapTypeRequest<String> request = Glide.with(img.getContext())
                .load(filePath)
                .asBitmap();
        // The size override is applied only when both sizes are positive; otherwise Glide chooses
        // the size itself.
        if (width > 0 && height > 0) {
            request.override(width, height);
        }
        request.listener(new RequestListener<String, Bitmap>() {
            @Override
            public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
                // Returning true tells Glide the callback has handled the failure. With no
                // callback, returning false leaves the failure to Glide's default handling.
                if (callback != null) {
                    callback.onFail(e);
                    return true;
                }
                return false;
            }

            @Override
            public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                // With a callback, the bitmap is set here and returning true stops Glide from
                // setting it again. Without one, returning false lets Glide put it into the view.
                if (resource != null && callback != null) {
                    img.setImageBitmap(resource);
                    callback.onSuccess();
                    return true;
                }
                return false;
            }
        }).into(img);
    }
}
