/*
 * Draws the view's drawable cropped into a circle, with an optional ring border around it. On
 * every draw the drawable is turned into a bitmap, and setupShader rebuilds a BitmapShader,
 * derives the border and image radii from the view size, border width and padding, and sets a
 * center-crop matrix; both circles are then drawn around the view center. Border width, color and
 * inner padding come from XML attributes, and the scale type is fixed to center-crop. A
 * setupShader call that arrives before the constructor has read the attributes is deferred through
 * pendingSetup.
 */
package com.ralberen.keyboard.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.ralberen.keyboard.R;

public class CircleImageView extends ImageView {

    private Bitmap bitmap;
    private BitmapShader shader;
    private int bitmapWidth, bitmapHeight;
    private float imageRadius, borderRadius;
    private final RectF imageRect = new RectF();
    private final RectF viewRect = new RectF();
    private final Matrix shaderMatrix = new Matrix();
    private final Paint imagePaint = new Paint();
    private final Paint borderPaint = new Paint();
    /**
     * initialized stays false until the attributes are read; pendingSetup records a setup request
     * made before that point.
     */
    private boolean initialized, pendingSetup;

    private static final int DEFAULT_FLAG = 1;
    private static final int DEFAULT_BORDER_WIDTH = 3;
    private static final int DEFAULT_BORDER_COLOR = 0xffffffff;
    private static final ScaleType DEFAULT_SCALE_TYPE = ScaleType.CENTER_CROP;
    private static final Bitmap.Config DEFAULT_BITMAP_CONFIG = Bitmap.Config.ARGB_8888;

    private int borderColor = DEFAULT_BORDER_COLOR;
    private int borderWidth = DEFAULT_BORDER_WIDTH;
    private int borderPadding = 0;

    public CircleImageView(Context context) {
        this(context, null);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Calls super directly because the override below only validates the type and never stores
        // it.
        super.setScaleType(DEFAULT_SCALE_TYPE);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView, defStyle, 0);

        borderWidth = typedArray.getDimensionPixelSize(R.styleable.CircleImageView_civBorderWidth, DEFAULT_BORDER_WIDTH);
        borderColor = typedArray.getColor(R.styleable.CircleImageView_civBorderColor, DEFAULT_BORDER_COLOR);
        borderPadding = typedArray.getDimensionPixelSize(R.styleable.CircleImageView_civBorderPadding, 0);

        typedArray.recycle();

        initialized = true;

        // Runs a setup that was requested while the border fields were not yet read.
        if (pendingSetup) {
            setupShader();
            pendingSetup = false;
        }
    }

    @Override
    public ScaleType getScaleType() {
        return DEFAULT_SCALE_TYPE;
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        // Any other type throws; passing center-crop is accepted and changes nothing.
        if (scaleType != DEFAULT_SCALE_TYPE) {
            throw new IllegalArgumentException(String.format("ScaleType %s not supported.", scaleType));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (getDrawable() == null) {
            return;
        }

        // The bitmap is rebuilt on every draw, so a new drawable shows up without extra hooks; if
        // conversion fails it is null and setupShader returns before touching the paints.
        bitmap = drawableToBitmap(getDrawable());
        setupShader();
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, imageRadius, imagePaint);
        if (borderWidth > 0) {
            canvas.drawCircle(getWidth() / 2, getHeight() / 2, borderRadius, borderPaint);
        }
    }

    public int getBorderColor() {
        return borderColor;
    }

    public void setBorderColor(int borderColor) {
        if (borderColor == this.borderColor) {
            return;
        }

        this.borderColor = borderColor;
        borderPaint.setColor(this.borderColor);
        invalidate();
    }

    public int getBorderWidth() {
        return borderWidth;
    }

    /**
     * A width change alters both radii and the matrix offset, so the geometry is rebuilt.
     */
    public void setBorderWidth(int borderWidth) {
        if (borderWidth == this.borderWidth) {
            return;
        }

        this.borderWidth = borderWidth;
        setupShader();
        invalidate();
    }

    /**
     * A BitmapDrawable gives its own bitmap, a ColorDrawable is rendered into one pixel that the
     * clamped shader stretches, and any other drawable is rendered at its intrinsic size; a
     * non-positive intrinsic size makes createBitmap throw, which yields null.
     */
    private Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }

        Bitmap bitmap;

        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }

        try {
            if (drawable instanceof ColorDrawable) {
                bitmap = Bitmap.createBitmap(1, 1, DEFAULT_BITMAP_CONFIG);
            } else {
                bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), DEFAULT_BITMAP_CONFIG);
            }

            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
        } catch (Exception e) {
            bitmap = null;
        }

        return bitmap;
    }

    private void setupShader() {
        if (!initialized) {
            pendingSetup = true;
            return;
        }

        if (bitmap == null) {
            return;
        }

        shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

        imagePaint.setAntiAlias(true);
        imagePaint.setShader(shader);

        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setAntiAlias(true);
        borderPaint.setColor(borderColor);
        borderPaint.setStrokeWidth(borderWidth);

        bitmapHeight = bitmap.getHeight();
        bitmapWidth = bitmap.getWidth();
        viewRect.set(0, 0, getWidth(), getHeight());

        // The stroke is centered on the circle, so half the width is taken off each half-side.
        // Example: a 100x80 view with border 4 gives min(38, 48) = 38, so the stroke spans 36 to
        // 40 and reaches the edge.
        borderRadius = Math.min((viewRect.height() - borderWidth) / 2, (viewRect.width() - borderWidth) / 2);

        imageRect.set(borderWidth, borderWidth, viewRect.width() - borderWidth, viewRect.height() - borderWidth);
        // Same example: imageRect is 92x72, so imageRadius is 36 minus borderPadding.
        imageRadius = Math.min(imageRect.height() / 2, imageRect.width() / 2) - borderPadding;

        updateShaderMatrix();
    }

    /**
     * Stores the color without touching borderPaint; the next setupShader, which every draw runs,
     * applies it.
     */
    public void applyBorderColor(int color) {
        borderColor = color;
        invalidate();
    }

    private void updateShaderMatrix() {
        // 设置初始矩阵
        shaderMatrix.set(null);

        float scale, dx = 0, dy = 0;
        // Compares aspect ratios by cross-multiplying: a relatively wider bitmap is scaled to the
        // height and shifted left, otherwise to the width and shifted up. Example: a 200x100
        // bitmap in a 72x72 rect gives scale 0.72 and dx = (72 - 144) / 2 = -36.
        if (bitmapWidth * imageRect.height() > imageRect.width() * bitmapHeight) {
            scale = imageRect.height() / bitmapHeight;
            dx = (imageRect.width() - bitmapWidth * scale) * 0.5f;
        } else {
            scale = imageRect.width() / bitmapWidth;
            dy = (imageRect.height() - bitmapHeight * scale) * 0.5f;
        }

        shaderMatrix.setScale(scale, scale);
        // Rounds the shift and adds the border inset so the image lines up with imageRect; with dx
        // = -36 and border 4 the x offset is (int) -35.5 + 4 = -31.
        shaderMatrix.postTranslate((int) (dx + 0.5f) + borderWidth, (int) (dy + 0.5f) + borderWidth);
        shader.setLocalMatrix(shaderMatrix);
    }
}
