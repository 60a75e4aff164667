/*
 * Static helpers that all build Glide 3 requests: a resource id, url or path is loaded into an
 * ImageView, or decoded to a Bitmap for a Target or an ImageLoadCallback. Many overloads only
 * forward to display, loadImage, loadRoundImage, loadRoundGif or loadBitmap, so changing one of
 * those changes every alias that calls it. isResId splits the shared int after a url into a
 * placeholder id or a corner radius, and RoundCornerTransformation draws the radii. mergeBitmap,
 * recycle and saveBitmapToFile work on bitmaps the caller already holds.
 */
package com.cyralin.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.GifRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.cyralin.llibrary.utils.ContextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 图片加载（Glide 3）。
 * <p>
 * Where an int follows the url it is a resource id (0x01000000 and up: the placeholder and error
 * image) or else a corner radius in px (0 or less: none).
 */
public class ImageLoader {

    /**
     * This is the lowest value treated as a resource id, so any smaller positive int is read as a
     * radius in px.
     */
    private static final int FIRST_RESOURCE_ID = 0x01000000;

    /**
     * Example: 0x7f020001 counts as a resource id, 12 counts as a 12 px radius, and 0 or -1 counts
     * as neither.
     */
    private static boolean isResId(int value) {
        return value >= FIRST_RESOURCE_ID;
    }

    // ---- resources ----

    /**
     * 显示一张资源图。
     */
    public static void display(Context context, ImageView view, int resId) {
        // A null view ends the call before any request starts, and the view-taking methods below
        // use the same guard.
        if (view == null) {
            return;
        }
        // dontAnimate shows the drawable without Glide's default crossfade.
        Glide.with(context).load(resId).dontAnimate().into(view);
    }

    public static void load(Context context, ImageView view, int resId) {
        display(context, view, resId);
    }

    public static void loadResource(Context context, ImageView view, int resId) {
        display(context, view, resId);
    }

    public static void showImage(Context context, ImageView view, int resId) {
        display(context, view, resId);
    }

    public static void loadImage(Context context, ImageView view, int resId) {
        display(context, view, resId);
    }

    // ---- urls and paths ----

    public static void load(Context context, ImageView view, String url) {
        loadImage(context, view, url, 0);
    }

    public static void loadImage(Context context, ImageView view, String url) {
        loadImage(context, view, url, 0);
    }

    /**
     * @param placeholderOrRadius 占位图资源 id，或圆角半径（px）
     */
    public static void load(Context context, ImageView view, String url, int placeholderOrRadius) {
        loadImage(context, view, url, placeholderOrRadius);
    }

    /**
     * @param placeholderOrRadius 占位图资源 id，或圆角半径（px）
     */
    public static void loadImage(Context context, ImageView view, String url, int placeholderOrRadius) {
        if (view == null) {
            return;
        }
        DrawableRequestBuilder<String> request = Glide.with(context).load(url);
        // The int has one meaning per call. A resource id sets both the loading and the error
        // image, a positive radius rounds all four corners, and 0 or a negative value gives a
        // plain load.
        if (isResId(placeholderOrRadius)) {
            request.placeholder(placeholderOrRadius).error(placeholderOrRadius);
        } else if (placeholderOrRadius > 0) {
            request.transform(new RoundCornerTransformation(context, placeholderOrRadius));
        }
        request.into(view);
    }

    /**
     * 只把所选的角切成圆角。
     */
    public static void loadImage(Context context, ImageView view, String url, int radius,
                                 boolean topLeft, boolean topRight, boolean bottomLeft, boolean bottomRight) {
        if (view == null) {
            return;
        }
        // The radius here is never read as a resource id, so even a value of 0x01000000 or more
        // becomes a corner radius, and it is applied even when it is 0.
        Glide.with(context).load(url)
                .transform(new RoundCornerTransformation(context, radius, topLeft, topRight, bottomLeft, bottomRight))
                .into(view);
    }

    public static void loadRoundImage(Context context, ImageView view, String url, int radius) {
        // A negative radius is clamped to 0, and loadImage treats 0 as no rounding. A radius of
        // 0x01000000 or more is still read there as a placeholder id.
        loadImage(context, view, url, Math.max(radius, 0));
    }

    public static void loadRoundedImage(Context context, ImageView view, String url, int radius) {
        loadRoundImage(context, view, url, radius);
    }

    public static void loadImageWithRadius(Context context, ImageView view, String url, int radius) {
        loadRoundImage(context, view, url, radius);
    }

    // ---- GIF ----

    /**
     * 按 GIF 播放；不是 .gif 的静图照常显示（asGif 不画静图）。
     *
     * @param placeholder 占位图资源 id，-1 为没有
     */
    public static void loadGif(Context context, ImageView view, String url, int placeholder) {
        if (view == null) {
            return;
        }
        // Only urls ending in .gif get an asGif request. Any other url, including null, takes the
        // plain load, which keeps a resource placeholder but never a radius. Example: placeholder
        // -1 fails isResId, so 0 is passed and no placeholder is shown.
        if (url == null || !url.endsWith(".gif")) {
            loadImage(context, view, url, isResId(placeholder) ? placeholder : 0);
            return;
        }
        GifRequestBuilder<String> request = Glide.with(context).load(url).asGif();
        if (isResId(placeholder)) {
            request.placeholder(placeholder).error(placeholder);
        }
        request.into(view);
    }

    /**
     * 按 GIF 播放，每一帧切圆角。
     */
    public static void loadRoundGif(Context context, ImageView view, String url, int radius) {
        if (view == null) {
            return;
        }
        // There is no .gif check here, so every url gets an asGif request, which per loadGif's
        // note does not draw a still image.
        GifRequestBuilder<String> request = Glide.with(context).load(url).asGif();
        if (radius > 0) {
            // transformFrame rounds every decoded frame, not only the first.
            request.transformFrame(new RoundCornerTransformation(context, radius));
        }
        request.into(view);
    }

    public static void loadRoundedGif(Context context, ImageView view, String url, int radius) {
        loadRoundGif(context, view, url, radius);
    }

    public static void loadGifWithRadius(Context context, ImageView view, String url, int radius) {
        loadRoundGif(context, view, url, radius);
    }

    // ---- theme thumbnails ----

    /**
     * 主题缩略图：内置主题的缩略图在 res/drawable 里；其它主题先用本地文件，没有时用网络地址。
     *
     * @param placeholderColor 加载前和失败时的底色（颜色资源 id）
     */
    public static void loadThumb(Context context, ImageView view, String localThumb, String thumbUrl,
                                 boolean builtIn, int placeholderColor) {
        if (view == null) {
            return;
        }
        String source;
        // The source is picked in order. A built-in theme's non-empty name becomes an
        // android.resource uri into res/drawable. Otherwise a non-empty local path is used only if
        // that file exists. Failing both, thumbUrl is used, and if it cannot be loaded the colour
        // placeholder stays.
        if (builtIn && !TextUtils.isEmpty(localThumb)) {
            source = "android.resource://" + context.getPackageName() + "/drawable/" + localThumb;
        } else if (!TextUtils.isEmpty(localThumb) && new File(localThumb).exists()) {
            source = localThumb;
        } else {
            source = thumbUrl;
        }
        // placeholderColor is a colour resource id, resolved here into one ColorDrawable used for
        // both the loading state and the failure state.
        Drawable placeholder = new ColorDrawable(context.getResources().getColor(placeholderColor));
        Glide.with(context).load(source).placeholder(placeholder).error(placeholder).into(view);
    }

    // ---- bitmaps ----

    /**
     * 把 url 的图作为 Bitmap 交给 target。
     */
    public static void loadBitmap(Context context, String url, Target<Bitmap> target) {
        Glide.with(context).load(url).asBitmap().into(target);
    }

    /**
     * 把 url 的图按 width×height 解码后交给 target。
     */
    public static void loadBitmap(Context context, String url, int width, int height, Target<Bitmap> target) {
        // override makes Glide decode for the given width and height instead of the target's own
        // measured size.
        Glide.with(context).load(url).asBitmap().override(width, height).into(target);
    }

    public static void load(Context context, String url, Target<Bitmap> target) {
        loadBitmap(context, url, target);
    }

    /**
     * 把资源图按 width×height 解码后交给 target。
     */
    public static void load(Context context, int resId, int width, int height, Target<Bitmap> target) {
        Glide.with(context).load(resId).asBitmap().override(width, height).into(target);
    }

    /**
     * 加载为 Bitmap 后回调（不显示）。
     */
    public static void load(Context context, String url, final ImageLoadCallback callback) {
        // A SimpleTarget only receives the result and nothing is displayed. When callback is null,
        // both outcomes are silently ignored.
        Glide.with(context).load(url).asBitmap().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                if (callback != null) {
                    callback.onLoadFinish(resource);
                }
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                if (callback != null) {
                    callback.onLoadFail();
                }
            }
        });
    }

    /**
     * 显示到 view（GIF 会播放），并回调结果（GIF 给第一帧）。
     */
    public static void load(Context context, ImageView view, String url, final ImageLoadCallback callback) {
        if (view == null) {
            return;
        }
        // Both listener methods return false so that Glide still does its normal work: the image,
        // or the error state, is still set on the view after the callback runs.
        Glide.with(context).load(url).listener(new RequestListener<String, GlideDrawable>() {
            @Override
            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                if (callback != null) {
                    callback.onLoadFail();
                }
                return false;
            }

            @Override
            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target,
                                           boolean isFromMemoryCache, boolean isFirstResource) {
                if (callback != null) {
                    Bitmap bitmap = null;
                    // A still image gives its bitmap and a GIF gives its first frame. Any other
                    // drawable type passes null to onLoadFinish.
                    if (resource instanceof GlideBitmapDrawable) {
                        bitmap = ((GlideBitmapDrawable) resource).getBitmap();
                    } else if (resource instanceof GifDrawable) {
                        bitmap = ((GifDrawable) resource).getFirstFrame();
                    }
                    callback.onLoadFinish(bitmap);
                }
                return false;
            }
        }).into(view);
    }

    /**
     * 把 mask 缩放到 src 的大小盖在 src 上，得到新图（src、mask 不变）。
     */
    public static Bitmap mergeBitmap(Bitmap src, Bitmap mask) {
        // A null or recycled input returns null before any drawing, because drawing a recycled
        // bitmap would throw.
        if (src == null || mask == null || src.isRecycled() || mask.isRecycled()) {
            return null;
        }
        Bitmap result = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(src, 0, 0, paint);
        // A null source rect with the full destination rect stretches the whole mask to src's
        // size, smoothed by FILTER_BITMAP_FLAG. Example: a 100×100 mask over a 300×200 src is
        // drawn at 300×200.
        canvas.drawBitmap(mask, null, new Rect(0, 0, src.getWidth(), src.getHeight()), paint);
        return result;
    }

    public static void recycle(Bitmap bitmap) {
        // Thanks to the recycled check, a second call on the same bitmap does nothing.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /**
     * 以 JPEG（quality 0–100）写到应用缓存目录的新文件，失败返回 null。
     */
    public static File saveBitmapToFile(Bitmap bitmap, int quality) {
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        // The file is img_ plus the current time in ms plus .jpg, placed in the application
        // context's cache directory. Nothing here deletes it later.
        File file = new File(ContextUtils.getContext().getCacheDir(), "img_" + System.currentTimeMillis() + ".jpg");
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // compress reports failure by returning false, not by throwing, so this path returns
            // null just like the IOException path. quality goes to the JPEG encoder unchanged.
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out)) {
                return null;
            }
            return file;
        } catch (IOException e) {
            return null;
        } finally {
            // The finally block closes the stream on every path, including the early returns. An
            // exception from close is ignored and does not change the result.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
