/*
 * A Glide bitmap transformation that first center-crops the loaded bitmap to the requested output
 * size. It then fills a rounded-rect path, where each corner uses radius or 0 according to its
 * flag. Both bitmaps are taken from Glide's BitmapPool where possible, and the intermediate crop
 * is given back to the pool or recycled. getId feeds Glide's cache key, so every field that
 * changes the output is part of it.
 */
package com.cyralin.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

/**
 * Glide 变换：居中裁剪到目标尺寸，再把所选的角切成半径 radius（px）的圆角。
 */
class RoundCornerTransformation extends BitmapTransformation {

    private final int radius;
    private final boolean topLeft;
    private final boolean topRight;
    private final boolean bottomLeft;
    private final boolean bottomRight;

    RoundCornerTransformation(Context context, int radius) {
        this(context, radius, true, true, true, true);
    }

    RoundCornerTransformation(Context context, int radius, boolean topLeft, boolean topRight,
                              boolean bottomLeft, boolean bottomRight) {
        super(context);
        this.radius = radius;
        this.topLeft = topLeft;
        this.topRight = topRight;
        this.bottomLeft = bottomLeft;
        this.bottomRight = bottomRight;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // centerCrop returns toTransform itself when it already has the output size; otherwise it
        // draws the crop into the pooled bitmap.
        Bitmap source = TransformationUtils.centerCrop(pool.get(outWidth, outHeight, Bitmap.Config.ARGB_8888),
                toTransform, outWidth, outHeight);
        int width = source.getWidth();
        int height = source.getHeight();
        Bitmap result = pool.get(width, height, Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        float r = radius;
        // Path radii come as x,y pairs clockwise from the top-left, so the bottom-right pair comes
        // before the bottom-left pair. Example: radius 8 with only the top corners gives
        // {8,8,8,8,0,0,0,0}.
        float[] radii = {
                topLeft ? r : 0, topLeft ? r : 0,
                topRight ? r : 0, topRight ? r : 0,
                bottomRight ? r : 0, bottomRight ? r : 0,
                bottomLeft ? r : 0, bottomLeft ? r : 0};
        Path path = new Path();
        path.addRoundRect(new RectF(0, 0, width, height), radii, Path.Direction.CW);
        canvas.drawPath(path, paint);
        // The crop is only handed back when it is a separate bitmap, because toTransform still
        // belongs to Glide.
        if (source != toTransform && !pool.put(source)) {
            source.recycle();
        }
        return result;
    }

    @Override
    public String getId() {
        // Everything after the string prefix is concatenated as text. Example: radius 8 with all
        // four corners gives the suffix 8truetruetruetrue.
        return "com.cyralin.image.RoundCorner:" + radius + topLeft + topRight + bottomLeft + bottomRight;
    }
}
