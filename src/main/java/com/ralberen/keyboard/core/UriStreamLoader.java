/*
 * Glide model loader that turns an Integer Android resource id into an InputStream. The
 * ResourceLoader base converts the id to a resource Uri and hands it to a Uri-to-InputStream
 * loader. That loader is either built from Glide directly or, through the nested factory, taken
 * from Glide's registered loaders.
 */
package com.ralberen.keyboard.core;

import android.content.Context;
import android.net.Uri;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GenericLoaderFactory;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.ResourceLoader;
import com.bumptech.glide.load.model.stream.StreamModelLoader;

import java.io.InputStream;

public class UriStreamLoader extends ResourceLoader<InputStream> implements StreamModelLoader<Integer> {

    public UriStreamLoader(Context context) {
        this(context, Glide.buildStreamModelLoader(Uri.class, context));
    }

    public UriStreamLoader(Context context, ModelLoader<Uri, InputStream> loader) {
        super(context, loader);
    }

    /**
     * Glide calls build to create a loader from its registered Uri stream loader; teardown has
     * nothing to release.
     */
    public static class UriStreamLoaderFactory implements ModelLoaderFactory<Integer, InputStream> {

        @Override
        public ModelLoader<Integer, InputStream> build(Context context, GenericLoaderFactory factories) {
            return new UriStreamLoader(context, factories.buildModelLoader(Uri.class, InputStream.class));
        }

        @Override
        public void teardown() {
            // Do nothing.
        }
    }
}
