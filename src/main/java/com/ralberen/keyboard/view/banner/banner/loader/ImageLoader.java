package com.ralberen.keyboard.view.banner.banner.loader;

import android.content.Context;
import android.widget.ImageView;

/** Makes the image view of a banner page and loads one image into it. */
public abstract class ImageLoader {

    public ImageView createImageView(Context context) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return imageView;
    }

    /** @param path the banner's list entry: a URL, a file path or a resource */
    public abstract void displayImage(Context context, Object path, ImageView imageView);
}
