package net.calvato.htbus.boxing;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;

import com.bilibili.boxing.loader.IBoxingCrop;
import com.bilibili.boxing.model.config.BoxingCropOption;
import com.yalantis.ucrop.UCrop;

/**
 * Crop hook that starts UCrop. The result comes back to the fragment under requestCode and is read
 * by onCropFinish.
 */
public class BoxingUcrop implements IBoxingCrop {

    /**
     * 开始启动库进行裁取。
     *
     * @param context     the context used to start the crop screen.
     * @param fragment    the {@link Fragment} to receive result.
     * @param config      the result will save at {@link BoxingCropOption#getDestination()}.
     * @param sourcePath  the source photo's local absolute path.
     * @param requestCode the request code for receive result.
     */
    @Override
    public void onStartCrop(Context context, Fragment fragment, @NonNull BoxingCropOption config, @NonNull String sourcePath, int requestCode) {
        Uri srcUri = new Uri.Builder()
                .scheme("file")
                .appendPath(sourcePath)
                .build();

        // set crop options
        UCrop.Options options = new UCrop.Options();
        // Output is always JPEG, capped at the option's max size and locked to its aspect ratio.
        options.setCompressionFormat(Bitmap.CompressFormat.JPEG);
        options.withMaxResultSize(config.getMaxWidth(), config.getMaxHeight());
        options.withAspectRatio(config.getAspectRatioX(), config.getAspectRatioY());
        // Hiding the bottom controls leaves only the crop frame at the fixed ratio.
        options.setHideBottomControls(true);
        options.setStatusBarColor(Color.BLACK);
        options.setToolbarColor(Color.BLACK);

        // start crop
        UCrop.of(srcUri, config.getDestination())
                .withOptions(options)
                .start(context, fragment, requestCode);
    }

    /**
     * 解析数据
     *
     * @param resultCode the result code of the crop screen.
     * @param data       the result data of the crop screen.
     * @return the cropped image, or null if there is no data or the crop failed.
     */
    @Override
    public Uri onCropFinish(int resultCode, Intent data) {
        // resultCode is not checked. A missing intent and a reported crop error both yield null.
        if (data == null) {
            return null;
        }

        final Throwable cropError = UCrop.getError(data);
        if (cropError != null) {
            return null;
        }

        return UCrop.getOutput(data);
    }
}
