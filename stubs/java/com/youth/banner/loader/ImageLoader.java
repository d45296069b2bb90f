// Stand-in for youth Banner's ImageLoader (not served here): the app decides how a page's image loads.
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

/**
 * createImageView makes a page's view, displayImage fills it with the image at path.
 */
public abstract class ImageLoader {

    public abstract void displayImage(Context context, Object path, ImageView imageView);

    public ImageView createImageView(Context context) {
        return new ImageView(context);
    }
}
