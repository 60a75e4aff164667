/*
 * Hands each banner entry to Glide, which loads it into the page's view; the entry can be any
 * model Glide's load accepts, such as a URL string, File or resource id.
 */
package com.ralberen.keyboard.view.banner.banner.tools;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.ralberen.keyboard.view.banner.banner.loader.ImageLoader;

/** Loads banner images with Glide. */
public class GlideImageLoader extends ImageLoader {

    @Override
    public void displayImage(Context context, Object path, ImageView imageView) {
        Glide.with(context).load(path).into(imageView);
    }
}
