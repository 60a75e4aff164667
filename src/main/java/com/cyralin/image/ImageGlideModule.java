package com.cyralin.image;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.module.GlideModule;
import com.bumptech.glide.request.target.ViewTarget;
import com.ralberen.keyboard.R;

/**
 * Glide's set-up, named in the manifest: Glide keeps its request on a view under its own key
 * (R.id.glide_tag), so that lists may keep their own values in a view's plain tag (the position in
 * AddCollectionAdapter's icons). It runs once, before Glide's first load.
 */
public class ImageGlideModule implements GlideModule {

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        ViewTarget.setTagId(R.id.glide_tag);
    }

    @Override
    public void registerComponents(Context context, Glide glide) {
    }
}
