/*
 * Puts GIF frames or still images onto a 300x300 white card with caption text, encodes the frames
 * into a GIF file with BurstLinker, and hands the file path to a send route chosen by GifStorage
 * flags. sendGif and sendImage walk a GifDrawable's frames, pass each through composeFrame or
 * scaleBitmapToFit, and feed it to encodeFrame, which creates the shared burstLinker lazily; they
 * then call releaseEncoder and sendContent. While burstLinker is non-null, new GIF sends are
 * ignored, and clearEncoderTask clears it 10 seconds after a send starts. paint, textPaint,
 * strokePaint and textBounds are shared across calls, so each composition resets them before use.
 */
package com.ralberen.keyboard.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.inputmethod.InputConnection;

import com.bilibili.burstlinker.BurstLinker;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.ralberen.biz.BusinessInterface;
import com.ralberen.biz.bean.BmpGenerateBean;
import com.ralberen.keyboard.DoutuRepository;
import com.ralberen.keyboard.MiYuIMEService;
import com.ralberen.keyboard.auxiliarysend.AuxiliarySendController;
import com.ralberen.keyboard.bean.ComposeBean;
import com.ralberen.keyboard.bean.gif.GifComposeBean;
import com.ralberen.keyboard.util.ColorUtils;
import com.ralberen.keyboard.util.DrawableUtils;
import com.cyralin.image.ImageLoader;
import com.cyralin.llibrary.bugtags.BugTagsManager;
import com.cyralin.llibrary.manager.EncryptManager;
import com.cyralin.llibrary.utils.AppUtils;
import com.cyralin.llibrary.utils.DensityUtils;
import com.cyralin.llibrary.utils.DeviceUtils;
import com.cyralin.llibrary.utils.GifUtils;
import com.cyralin.llibrary.utils.IOUtils;
import com.cyralin.llibrary.utils.text.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import pl.droidsonroids.gif.GifDrawable;

/**
 * gif 合成发送分发
 */
public class GifSendComposer {
    /**
     * Shared fill paint for captions, created on first composition and reset on later ones.
     * composeFrame sets its color, typeface and size, and the draw helpers read them back.
     */
    private TextPaint textPaint;
    private Paint paint;
    private RectF bounds;
    /**
     * Every composed frame is 300x300, and scaleBitmapToFit fits images inside this size. Text fit
     * checks compare widths against canvasWidth minus 18, which is 282 px.
     */
    private final int canvasWidth = 300;
    private final int canvasHeight = 300;
    /**
     * Caption band height for type 0 frames in drawFrameBitmap. The image area becomes 300 by 206,
     * and it is pushed down by this amount when the text goes on top.
     */
    private final int bottomOffset = 94;
    /**
     * drawFallbackText tries 43 and then 34; drawWrappedText tries 42 and then 21.
     */
    private final int textSizeLarge = 43;
    private final int textSizeMedium = 34;
    private final int textSizeDefault = 42;
    private final int textSizeSmall = 21;
    private TextPaint strokePaint;
    private Rect textBounds = new Rect();
    /**
     * Cached caption color for plain-text frames; -1 means not loaded yet. composeFrame reloads it
     * whenever the stored int is at or below zero, and opaque ARGB colors are negative ints.
     */
    private int defaultTextColor = -1;
    /**
     * Encoder for the GIF being written. Non-null means an encode is running, and sendGif and
     * sendImage return at once while it is set.
     */
    private BurstLinker burstLinker;
    private Resources resources;
    private InputConnection inputConnection;
    /**
     * Paths ending in this suffix or in specialSuffix take the GIF branches of sendImage and
     * sendContent.
     */
    private final String gifSuffix = ".gif";
    private final String specialSuffix = ".0";
    private int columnWidth;//itenView的宽高
    private int itemPadding;//间距

    /**
     * Runs 10 seconds after a send starts. It drops the encoder reference without calling release,
     * so a run that never finishes stops blocking later sends.
     */
    private Runnable clearEncoderTask = new Runnable() {
        @Override
        public void run() {
            burstLinker = null;
        }
    };

    /**
     * Column width is (screen width - 20dp - padding * (n + 1)) / n. Example: a 1080 px screen at
     * density 3 with 12 px padding and 4 items gives (1080 - 60 - 60) / 4 = 240. With itemsInRow 0
     * the division is skipped and columnWidth stays 0.
     */
    public GifSendComposer(int itemsInRow) {
        itemPadding = (int) AppUtils.getApplication().getResources()
                .getDimension(com.ralberen.keyboard.R.dimen.adapter_gif_item_padding);
        int[] size = DrawableUtils.getScreenSize(AppUtils.getApplication());
        if (itemsInRow != 0) {
            columnWidth = (size[0] - DensityUtils.dp2px(20) - itemPadding * (itemsInRow + 1)) / itemsInRow;
        }
        resources = AppUtils.getResources();
    }

    public void setInputConnection(InputConnection inputConnection) {
        this.inputConnection = inputConnection;
    }

    public int getItemPadding() {
        return itemPadding;
    }

    public int getColumnWidth() {
        return columnWidth;
    }

    /**
     * Encodes every frame of the bean's GIF, with its caption, into GifStorage.gifFilePath and
     * then sends that file. Any early return leaves nothing sent.
     */
    public void sendGif(final GifComposeBean gifBean) {
        if (burstLinker != null) {
            return;
        }
        // Restarts the 10-second timeout for this encode, cancelling any earlier pending one.
        AppUtils.getMainHandler().removeCallbacks(clearEncoderTask);
        AppUtils.getMainHandler()
                .postDelayed(clearEncoderTask, 10000);

        // Removes the previous output, since every GIF send writes to this same path.
        File file = new File(GifStorage.gifFilePath);
        if (file.exists()) {
            file.delete();
        }
        GifDrawable gifDrawable = gifBean.getDrawable();
        // A recycled drawable cannot give frames, so the GIF is loaded again from the bean's URL.
        // If there is no URL or the load fails, the send is dropped.
        if (gifDrawable.isRecycled()) {
            String gifUrl = "";
            if (gifBean.getBean() != null) {
                gifUrl = gifBean.getBean().getUrl();
            }
            if (StringUtils.isEmpty(gifUrl)) {
                return;
            }
            gifDrawable = GifUtils.loadGifDrawable(gifUrl);
            if (gifDrawable == null) {
                return;
            }
        }
        // Locks on the drawable so the seek-and-read of each frame is not interleaved with other
        // code that synchronizes on the same drawable.
        synchronized (gifDrawable) {
            int numFrames = gifDrawable.getNumberOfFrames();
            for (int i = 0; i < numFrames; i++) {
                try {
                    Bitmap frame = gifDrawable.seekToFrameAndGet(i);
                    int duration = gifDrawable.getFrameDuration(i);
                    // Null frames are skipped, so their display time is also left out of the
                    // output.
                    if (frame != null) {
                        Bitmap canvasBitmap = composeFrame(frame, i, true, gifBean);
                        appendFrame(canvasBitmap, duration, GifStorage.gifFilePath);
                    }
                } catch (Exception e) {
                    releaseEncoder();
                    return;
                }
            }
        }
        // Releasing before sending sets burstLinker back to null, so the next send is accepted.
        releaseEncoder();
        sendContent(GifStorage.gifFilePath);
    }

    /**
     * Every appended frame uses quality 4, speed 0 and repeat 1. These go straight to
     * BurstLinker's init and connect calls.
     */
    public void appendFrame(Bitmap frame, int duration, String filePath) throws Exception {
        encodeFrame(frame, duration, filePath, 4, 0, 1);
    }

    /**
     * The first call opens the encoder with this bitmap's width and height and the file name.
     * Later calls reuse it, so the first frame fixes the size for the whole file. composeFrame
     * always gives 300x300 frames.
     */
    public void encodeFrame(Bitmap bitmap, int duration, String filename, int quality, int speed, int repeat) throws Exception {
        if (burstLinker == null) {
            burstLinker = new BurstLinker();
            burstLinker.init(bitmap.getWidth(), bitmap.getHeight(), filename, repeat);
        }
        if (burstLinker != null) {
            // Appends the bitmap at offset 0,0 with the frame's duration as taken from
            // GifDrawable.getFrameDuration.
            burstLinker.connect(bitmap, quality, speed, 0, 0, duration);
        }
    }

    /**
     * Calling it again does nothing, because the field is already null after the first call.
     */
    public void releaseEncoder() {
        if (burstLinker != null) {
            burstLinker.release();
            burstLinker = null;
        }
    }

    /**
     * Draws a still board image and its caption onto a white 300x300 card and returns the bitmap
     * without sending it. The image is scaled by drawScaledBitmap and the text is laid out by
     * drawWrappedText.
     */
    public Bitmap composeStaticBitmap(Bitmap boardBitmap, GifComposeBean frameBean) {
        ComposeBean bean = frameBean.getBean();
        boolean isTextBottom = bean.isTextBottom();
        if (!StringUtils.isEmpty(bean.getFrames()) && bean.getFrames().get(0) != null) {
            StringUtils.parseInt(bean.getFrames().get(0).getPs());
        }
        String text = bean.getInput();
        // The text color string is parsed as a plain integer here, not as a color string as in
        // composeFrame.
        int textColor = StringUtils.parseInt(bean.getTextColor());
        Bitmap canvasBitmap = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(canvasBitmap);
        if (paint == null) {
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        } else {
            paint.reset();
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setFilterBitmap(true);
        paint.setDither(true);
        paint.setColor(Color.WHITE);
        RectF rectF = new RectF(0, 0, canvasWidth, canvasHeight);
        // Corners are rounded with a 10 px radius unless isWechat() is true. Pixels outside the
        // rounded rectangle stay transparent.
        int radius = GifStorage.isWechat() ? 0 : 10;
        canvas.drawRoundRect(rectF, radius, radius, paint);

        // The image is drawn before the text, so the caption is painted on top of it.
        drawScaledBitmap(canvas, boardBitmap, isTextBottom);

        if (textPaint == null) {
            textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        } else {
            // reset clears the anti-alias flag and the typeface, so anti-aliasing is turned back
            // on. A null typeface lets the text helpers fall back to FontUtils.getTypeface(true).
            textPaint.reset();
            textPaint.setTypeface(null);
            textPaint.setAntiAlias(true);
        }
        textPaint.density = resources.getDisplayMetrics().density;
        int color = textColor;
        // A parsed value of zero or below, including the result for a missing color, falls back to
        // the text_color resource.
        if (color <= 0) {
            color = AppUtils.getApplication().getResources().getColor(com.ralberen.biz.R.color.text_color);
        }
        textPaint.setColor(color);
        if (!TextUtils.isEmpty(text)) {
            drawWrappedText(canvas, text, isTextBottom);
        }
        return canvasBitmap;
    }

    /**
     * Builds one 300x300 output frame: a white card, the scaled GIF frame from drawFrameBitmap,
     * then a caption. type 0 or itemType above 1 draws plain centered text with drawFallbackText.
     * Other types draw the bean's BmpGenerateBean texts at their own boxes through drawBmpTexts.
     * isNewBiz decides whether the text style is looked up per frame or taken from the first entry
     * only.
     */
    public Bitmap composeFrame(Bitmap boardBitmap, int frameId, boolean isNewBiz, GifComposeBean frameBean) {
        ComposeBean bean = frameBean.getBean();
        boolean isTextBottom = bean.isTextBottom();
        int framePs = frameBean.getTextPos();
        int timer = 0;
        // The first frame entry's ps value, parsed as an int, becomes an explicit text size that
        // overrides every BmpGenerateBean size when it is nonzero. Example: "40" gives 40 px.
        if (!StringUtils.isEmpty(bean.getFrames()) && bean.getFrames().get(0) != null) {
            timer = StringUtils.parseInt(bean.getFrames().get(0).getPs());
        }
        int type = bean.getType();
        String text = bean.getInput();
        List<BmpGenerateBean> bmps = bean.getPlus();
        int[] colors = null;
        // A gradient is used only when a gradient color is set. It runs from textColor to
        // gradientColor down the height of each text line in drawTextLine.
        if (!StringUtils.isEmpty(bean.getGradientColor())) {
            colors = new int[]{ColorUtils.parseColor(bean.getTextColor()),
                    ColorUtils.parseColor(bean.getGradientColor())};
        }

        // Zero means no outline; drawTextStroke draws nothing for it.
        int borderColor = 0;
        if (!StringUtils.isEmpty(bean.getBorderColor())) {
            borderColor = ColorUtils.parseColor(bean.getBorderColor());
        }

        Bitmap canvasBitmap = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(canvasBitmap);
        if (paint == null) {
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        } else {
            paint.reset();
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setFilterBitmap(true);
        paint.setDither(true);
        paint.setColor(Color.WHITE);
        // The card rectangle never changes, so it is created once and reused.
        if (bounds == null) {
            bounds = new RectF(0, 0, canvasWidth, canvasHeight);
        }
        int radius = GifStorage.isWechat() ? 0 : 10;
        canvas.drawRoundRect(bounds, radius, radius, paint);

        drawFrameBitmap(canvas, boardBitmap, isTextBottom, type, isNewBiz);

        if (textPaint == null) {
            textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        } else {
            textPaint.reset();
            textPaint.setTypeface(null);
            textPaint.setAntiAlias(true);
        }
        textPaint.density = resources.getDisplayMetrics().density;
        // Plain-text path: it ignores the BmpGenerateBean list and uses the cached default color,
        // or white for itemType above 1.
        if (type == 0 || bean.getItemType() > 1) {
            if (defaultTextColor <= 0) {
                defaultTextColor = AppUtils.getApplication().getResources().getColor(com.ralberen.biz.R.color.text_color);
            }
            if (bean.getItemType() > 1) {
                defaultTextColor = AppUtils.getApplication().getResources().getColor(com.ralberen.keyboard.R.color.white);
            }
            textPaint.setColor(defaultTextColor);
            if (!TextUtils.isEmpty(text)) {
                drawFallbackText(canvas, text, isTextBottom);
            }
        } else if (isNewBiz) {
            // Every entry whose needDrawText(frameId) is true overwrites the paint's color,
            // typeface and size. The last matching entry's style is therefore used for all texts
            // drawn afterwards in this frame.
            if (bmps != null && !StringUtils.isEmpty(bmps)) {
                for (BmpGenerateBean bmpGenerateBean : bmps) {
                    if (bmpGenerateBean.needDrawText(frameId)) {
                        textPaint.setColor(bmpGenerateBean.getColor());
                        textPaint.setTypeface(bmpGenerateBean.getTypeface());
                        int textSize = 0;
                        if (timer != 0) {
                            textSize = timer;
                        } else {
                            // COMPLEX_UNIT_PX returns the value unchanged, so a size of 36 stays
                            // 36 px apart from the int cast.
                            textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX,
                                    bmpGenerateBean.getSize(),
                                    resources.getDisplayMetrics());
                        }
                        textPaint.setTextSize(textSize);
                    }
                }
            }
            drawBmpTexts(canvas, type, bmps, frameId, framePs, borderColor, colors);
        } else {
            // The older path styles every text from the first entry, whatever frame this is.
            if (bmps != null && !StringUtils.isEmpty(bmps)
                    && bmps.get(0) != null) {
                textPaint.setColor(bmps.get(0).getColor());
                textPaint.setTypeface(bmps.get(0).getTypeface());
                int textSize = 0;
                if (timer == 0) {
                    textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX,
                            bmps.get(0).getSize(),
                            resources.getDisplayMetrics());
                } else {
                    textSize = timer;
                }
                textPaint.setTextSize(textSize);
            }
            drawBmpTexts(canvas, type, bmps, frameId, framePs, borderColor, colors);
        }
        return canvasBitmap;
    }

    /**
     * With framePs 3, every entry is drawn on every frame. Otherwise an entry starts appearing
     * once frameId + 1 reaches its startFrame (startFrame counts from 1). For type 1 each entry is
     * drawn alone. Other types redraw entries 0 to i on each step, so earlier texts build up.
     * Example: startFrames 1, 5, 9 at frameId 5 draw entry 0, then entries 0 and 1.
     */
    private void drawBmpTexts(Canvas canvas, int type,
                              List<BmpGenerateBean> bmps, int frameId, int framePs,
                              int borderColor, int[] colors) {
        if (StringUtils.isEmpty(bmps)) {
            return;
        }
        int size = bmps.size();
        for (int i = 0; i < size; i++) {
            BmpGenerateBean bmpGenerateBean = bmps.get(i);
            if (framePs == 3) {
                drawTextLine(canvas, bmpGenerateBean.getText(), bmpGenerateBean.getStartX(), bmpGenerateBean.getEndX(),
                        bmpGenerateBean.getStartY(), bmpGenerateBean.getEndY(), borderColor, colors);
            } else {
                if ((frameId + 1) >= bmpGenerateBean.getStartFrame()) {
                    if (type == 1) {
                        drawTextLine(canvas, bmpGenerateBean.getText(), bmpGenerateBean.getStartX(), bmpGenerateBean.getEndX(),
                                bmpGenerateBean.getStartY(), bmpGenerateBean.getEndY(), borderColor, colors);
                    } else {
                        for (int j = 0; j <= i; j++) {
                            BmpGenerateBean usedBean = bmps.get(j);
                            drawTextLine(canvas, usedBean.getText(), usedBean.getStartX(), usedBean.getEndX(),
                                    usedBean.getStartY(), usedBean.getEndY(), borderColor, colors);
                        }
                    }
                }
            }
        }
    }

    /**
     * Centers the text in the box from startX to endX and from startY to endY. Example: a 120 px
     * wide, 30 px tall text in a box 0 to 300 by 200 to 260 gets baselineX (300 - 120) / 2 = 90
     * and baselineY (60 + 30) / 2 + 200 = 245.
     */
    private void drawTextLine(Canvas canvas, String text, int startX, int endX,
                              int startY, int endY, int borderColor, int[] colors) {
        if (textPaint.getTypeface() == null) {
            textPaint.setTypeface(FontUtils.getTypeface(true));
        }
        Rect textRect = new Rect();
        textPaint.getTextBounds(text, 0, text.length(), textRect);
        float baselineX = (((endX - startX) - textRect.width()) / 2f)
                + startX;
        float baselineY = (((endY - startY) + textRect.height()) / 2f)
                + startY;
        // The outline is drawn first so the fill drawn afterwards covers its inner half.
        drawTextStroke(canvas, borderColor, text, baselineX, baselineY);
        if (colors != null) {
            // The vertical gradient spans from the top of the text bounds to the baseline, so each
            // line shows the full color range.
            Shader shader = new LinearGradient(0, baselineY - textRect.height(), 0, baselineY,
                    colors[0], colors[1], Shader.TileMode.CLAMP);
            textPaint.setShader(shader);
        }
        canvas.drawText(text, baselineX, baselineY, textPaint);
    }

    /**
     * Copies size, typeface, flags and alpha from textPaint, so the 3 px outline matches the fill
     * text exactly. A borderColor of 0 skips the outline.
     */
    private void drawTextStroke(Canvas canvas, int borderColor, String text, float x, float y) {
        if (borderColor != 0) {
            if (strokePaint == null) {
                strokePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
                strokePaint.setStyle(Paint.Style.STROKE);
                strokePaint.setStrokeWidth(3);
            }
            strokePaint.setColor(borderColor);
            strokePaint.setFlags(textPaint.getFlags());
            strokePaint.setAlpha(textPaint.getAlpha());
            strokePaint.setTextSize(textPaint.getTextSize());
            strokePaint.setTypeface(textPaint.getTypeface());
            canvas.drawText(text, x, y, strokePaint);
        }
    }

    /**
     * Tries a single line at 42 px, then a single line at 21 px, then two lines at 21 px split by
     * findFittingLength. A line fits when its width is at most 282 px.
     */
    private void drawWrappedText(Canvas canvas, String text, boolean isTextBottom) {
        int textLength = text.length();
        textPaint.setTextSize(textSizeDefault);
        if (textPaint.getTypeface() == null) {
            textPaint.setTypeface(FontUtils.getTypeface(true));
        }
        textPaint.getTextBounds(text, 0, textLength, textBounds);
        int textWidth = textBounds.width();
        int textHeight = textBounds.height();
        if (textWidth <= (canvasWidth - 6 * 3)) {
            int baselineX = (canvasWidth - textWidth) / 2;
            int baselineY;
            if (isTextBottom) {
                // Example: a 30 px tall line at the bottom gives 227 + (73 - 30) / 2 = 248.
                // Because the height is added back at draw time, the baseline lands at 278.
                baselineY = 227 + (73 - textHeight) / 2;
            } else {
                baselineY = (int) ((72.85714f - textHeight) / 2f);
            }
            canvas.drawText(text, 0, textLength, baselineX, baselineY + textHeight, textPaint);
        } else {
            textPaint.setTextSize(textSizeSmall);
            textPaint.getTextBounds(text, 0, text.length(), textBounds);
            textWidth = textBounds.width();
            textHeight = textBounds.height();
            if (textWidth <= (canvasWidth - 6 * 3)) {
                int baselineX = (canvasWidth - textWidth) / 2;
                int baselineY;
                if (isTextBottom) {
                    baselineY = 227 + (73 - textHeight) / 2;
                } else {
                    baselineY = (73 - textHeight) / 2;
                }
                canvas.drawText(text, 0, textLength, baselineX, baselineY + textHeight, textPaint);
            } else {
                // Two-line baselines are 36 and 72, or 263 and 299 when the text goes at the
                // bottom. Each line is centered by its own width.
                int upBaseline = 36;
                int downBaseline = 72;
                int firstLine = findFittingLength(text, 0, text.length(), textPaint);
                String first = text.substring(0, firstLine);
                // The second line takes the rest of the text and is not measured against the width
                // again.
                String second = text.substring(firstLine, textLength);
                textPaint.getTextBounds(first, 0, first.length(), textBounds);
                int firstLineRemain = (canvasWidth - textBounds.width()) / 2;
                textPaint.getTextBounds(second, 0, second.length(), textBounds);
                int secondLineRemain = (canvasWidth - textBounds.width()) / 2;
                if (isTextBottom) {
                    upBaseline = 227 + 36;
                    downBaseline = 227 + 72;
                }
                canvas.drawText(first, 0, firstLine, firstLineRemain, upBaseline, textPaint);
                canvas.drawText(second, 0, textLength - firstLine, secondLineRemain,
                        downBaseline, textPaint);
            }
        }
    }

    /**
     * Caption for plain-text frames: 43 px on one line, then 34 px on one line, then two lines at
     * 34 px. The single line sits on baseline 266 at the bottom or 60 at the top.
     */
    private void drawFallbackText(Canvas canvas, String text, boolean isTextBottom) {
        int textLength = text.length();
        if (textPaint.getTypeface() == null) {
            textPaint.setTypeface(FontUtils.getTypeface(true));
        }
        textPaint.setTextSize(textSizeLarge);
        textPaint.getTextBounds(text, 0, textLength, textBounds);
        int textWidth = textBounds.width();
        if (textWidth <= (canvasWidth - 6 * 3)) {
            canvas.drawText(text, 0, textLength, (300 - textWidth) / 2, isTextBottom ? 280 - 14 : 60, textPaint);
        } else {
            textPaint.setTextSize(textSizeMedium);
            textPaint.getTextBounds(text, 0, text.length(), textBounds);
            textWidth = textBounds.width();
            if (textWidth <= (canvasWidth - 6 * 3)) {
                canvas.drawText(text, 0, textLength, (300 - textWidth) / 2, isTextBottom ? 280 - 14 : 60, textPaint);
            } else {
                int firstLine = findFittingLength(text, 0, text.length(), textPaint);
                String first = text.substring(0, firstLine);
                String second = text.substring(firstLine, textLength);

                textPaint.getTextBounds(first, 0, first.length(), textBounds);
                int firstLineRemain = (canvasWidth - textBounds.width()) / 2;

                textPaint.getTextBounds(second, 0, second.length(), textBounds);
                int secondLineRemain = (canvasWidth - textBounds.width()) / 2;
                // Two-line baselines are 246 and 282 at the bottom, or 40 and 76 at the top, each
                // line centered by its own width.
                canvas.drawText(first, 0, firstLine, firstLineRemain, isTextBottom ? 266 - 20 : 40, textPaint);
                canvas.drawText(second, 0, textLength - firstLine, secondLineRemain, isTextBottom ? 282 : 76, textPaint);
            }
        }
    }

    /**
     * Scales by a fixed factor of 0.757142857 whatever the input size, centers the result
     * horizontally, and places it at y 0 for bottom text or about 72.86 for top text. Example: a
     * 280x280 board becomes 212x212 and is drawn at x 44.
     */
    private void drawScaledBitmap(Canvas canvas, Bitmap boardBitmap, boolean isTextBottom) {
        paint.setColor(Color.WHITE);
        float bitmapWidth = boardBitmap.getWidth();
        float bitmapHeight = boardBitmap.getHeight();

        Matrix matrix = new Matrix();
        matrix.postScale(0.757142857f, 0.757142857f);
        Bitmap scaledBitmap = Bitmap.createBitmap(boardBitmap, 0, 0,
                boardBitmap.getWidth(), boardBitmap.getHeight(), matrix, true);

        float itemLength = scaledBitmap.getWidth();
        float itemHeight = scaledBitmap.getHeight();

        canvas.drawBitmap(scaledBitmap,
                (canvasWidth - itemLength) / 2f, isTextBottom ? 0 : 72.85715f, paint);
    }

    /**
     * For type 0, the image is fitted inside 300 by 206 keeping its aspect ratio, centered, and
     * shifted down 94 px when the text goes on top. Example: 400x200 gives ratios 0.75 and 1.03,
     * so it becomes 300x150 at y (206 - 150) / 2 = 28, or 122 with top text. Other types are drawn
     * at the top-left corner.
     */
    private void drawFrameBitmap(Canvas canvas, Bitmap boardBitmap, boolean isTextBottom, int type, boolean newBiz) {
        paint.setColor(Color.WHITE);
        float bitmapWidth = boardBitmap.getWidth();
        float bitmapHeight = boardBitmap.getHeight();
        float canvasExpectedWidth = canvasWidth;
        float canvasExpectedHeight = canvasHeight - bottomOffset;

        //确定缩放比例
        float wRatio = canvasExpectedWidth / bitmapWidth;
        float hRatio = 0f;
        float zoomRatio = 0f;
        float itemLength = bitmapWidth;
        float itemHeight = bitmapHeight;
        if (type == 0) {
            hRatio = canvasExpectedHeight / bitmapHeight;
            zoomRatio = wRatio < hRatio ? wRatio : hRatio;
            Bitmap scaledBitmap = null;
            // A ratio of exactly 1 reuses the source bitmap instead of creating a scaled copy.
            if (zoomRatio != 1.0f) {
                Matrix matrix = new Matrix();
                matrix.postScale(zoomRatio, zoomRatio);
                scaledBitmap = Bitmap.createBitmap(boardBitmap, 0, 0,
                        boardBitmap.getWidth(), boardBitmap.getHeight(), matrix, true);
                itemLength = scaledBitmap.getWidth();
                itemHeight = scaledBitmap.getHeight();
            } else {
                scaledBitmap = boardBitmap;
            }
            canvas.drawBitmap(scaledBitmap, (canvasExpectedWidth - itemLength) / 2f,
                    (canvasExpectedHeight - itemHeight) / 2f + (isTextBottom ? 0 : bottomOffset), paint);
        } else {
            // This path scales to a width of 300 only, so a tall frame can run past the bottom of
            // the card and be clipped.
            if (newBiz) {
                Bitmap scaledBitmap = null;
                if (wRatio != 1.0f) {
                    Matrix matrix = new Matrix();
                    matrix.postScale(wRatio, wRatio);
                    scaledBitmap = Bitmap.createBitmap(boardBitmap, 0, 0,
                            boardBitmap.getWidth(), boardBitmap.getHeight(), matrix, true);
                } else {
                    scaledBitmap = boardBitmap;
                }
                canvas.drawBitmap(scaledBitmap, 0f, 0f, paint);
            } else {
                // This path fits the image inside the whole 300x300 card keeping its aspect ratio,
                // with no caption band reserved.
                hRatio = canvasHeight / bitmapHeight;
                zoomRatio = wRatio < hRatio ? wRatio : hRatio;
                Bitmap scaledBitmap = null;
                if (zoomRatio != 1.0f) {
                    Matrix matrix = new Matrix();
                    matrix.postScale(zoomRatio, zoomRatio);
                    scaledBitmap = Bitmap.createBitmap(boardBitmap, 0, 0,
                            boardBitmap.getWidth(), boardBitmap.getHeight(), matrix, true);
                } else {
                    scaledBitmap = boardBitmap;
                }
                canvas.drawBitmap(scaledBitmap, 0f, 0f, paint);
            }
        }
    }

    /**
     * Scales the bitmap to fit 300x300, writes it as a PNG to GifStorage.tempPngPath, and sends
     * that path. If the write fails, the error is reported and nothing is sent.
     */
    public void saveBitmapPng(Bitmap boardBitmap) {
        Bitmap canvasBitmap = scaleBitmapToFit(boardBitmap);
        if (canvasBitmap != null) {
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(GifStorage.tempPngPath);
                // Android ignores the quality value for lossless PNG output.
                canvasBitmap.compress(Bitmap.CompressFormat.PNG, 80, fos);
                fos.flush();
            } catch (Exception e) {
                BugTagsManager.Companion.getInstance().sendException(e);
                return;
            } finally {
                IOUtils.closeQuietly(fos);
                // Only a scaled copy is recycled; the caller's bitmap is left alone when no
                // scaling happened.
                if (canvasBitmap != null && canvasBitmap != boardBitmap && !canvasBitmap.isRecycled()) {
                    canvasBitmap.recycle();
                    canvasBitmap = null;
                }
            }
            sendContent(GifStorage.tempPngPath);
        }
    }

    /**
     * URLs ending in .gif re-encode the given drawable's frames, scaled to fit and without a
     * caption. Other URLs are loaded as a bitmap through ImageLoader and sent as a PNG once
     * loading completes.
     */
    public void sendImage(String url, GifDrawable gifDrawable) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (url.endsWith(gifSuffix)) {
            if (burstLinker != null) {
                return;
            }
            AppUtils.getMainHandler().removeCallbacks(clearEncoderTask);
            AppUtils.getMainHandler()
                    .postDelayed(clearEncoderTask, 10000);
            int numFrames = gifDrawable.getNumberOfFrames();
            int i;
            for (i = 0; i < numFrames; i++) {
                // Unlike sendGif, a null frame here aborts the whole send.
                Bitmap frame = gifDrawable.seekToFrameAndGet(i);
                int duration = gifDrawable.getFrameDuration(i);

                if (frame != null) {
                    Bitmap canvasBitmap = scaleBitmapToFit(frame);
                    if (canvasBitmap == null) {
                        releaseEncoder();
                        return;
                    }
                    try {
                        appendFrame(canvasBitmap, duration, GifStorage.gifFilePath);
                    } catch (Exception e) {
                        BugTagsManager.Companion.getInstance().sendException(e);
                        releaseEncoder();
                        return;
                    }
                } else {
                    releaseEncoder();
                    return;
                }
            }

            // The loop reaches this point only after every frame has been appended, so this test
            // is true on every path that gets here.
            if (i >= numFrames) {
                releaseEncoder();
                sendContent(GifStorage.gifFilePath);
            }
        } else {
            // The callback runs after the load completes; saveBitmapPng then does the sending from
            // inside it.
            ImageLoader.loadBitmap(AppUtils.getApplication(), url, new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap staticBitmap, GlideAnimation<? super Bitmap> imageAnimation) {
                    if (staticBitmap != null) {
                        saveBitmapPng(staticBitmap);
                    }
                }
            });
        }
    }

    /**
     * Uses the smaller of the two ratios so the whole image fits inside 300x300 with its aspect
     * ratio kept, which can enlarge small images. Example: 600x400 gives 0.5 and 0.75, so 300x200;
     * 150x100 gives 2 and 3, so also 300x200. null is returned unchanged.
     */
    private Bitmap scaleBitmapToFit(Bitmap boardBitmap) {
        if (boardBitmap != null) {
            float wRatio = canvasWidth / (boardBitmap.getWidth() * 1.0f);
            float hRatio = canvasHeight / (boardBitmap.getHeight() * 1.0f);
            float zoomRatio = wRatio < hRatio ? wRatio : hRatio;
            if (zoomRatio != 1.0f) {
                Matrix matrix = new Matrix();
                matrix.postScale(zoomRatio, zoomRatio);
                return Bitmap.createBitmap(boardBitmap, 0, 0,
                        boardBitmap.getWidth(), boardBitmap.getHeight(), matrix, true);
            }
        }
        return boardBitmap;
    }

    /**
     * Binary search for the prefix length whose width fits within 282 px. If a midpoint is
     * narrower it searches upward, if wider it searches downward, and an exact match is returned.
     * When lo and hi are adjacent, lo is returned, so hi itself is never tested. Example: for 20
     * characters the first midpoint is 10, and if that fits the next is 15.
     */
    private int findFittingLength(String text, int lo, int hi, Paint paint) {
        if (lo == hi) {
            return lo;
        }
        int mi = (hi + lo) / 2;
        if (mi == lo) return mi;
        paint.getTextBounds(text, 0, mi, textBounds);
        if (textBounds.width() < (canvasWidth - 6 * 3)) {
            return findFittingLength(text, mi, hi, paint);
        } else if (textBounds.width() == (canvasWidth - 6 * 3)) {
            return mi;
        } else {
            return findFittingLength(text, lo, mi, paint);
        }
    }

    /**
     * Records the path, clears pending typed text, then picks a route by file suffix and
     * GifStorage app flags. GIF or .0 files go through commitFilePath, sendFileByUri or
     * sendFallback. Other files need an input connection: isWechat commits the path, isQq and a
     * null connection use sendFallback, isDingding or isTantan use sendFileByUri, and isZhangyu
     * uses sendViaService. Any other app gets nothing.
     */
    public void sendContent(String pathname) {
        try {
            if (StringUtils.isEmpty(pathname)) {
                return;
            }
            GifStorage.setLastPackage(pathname);
            // The field is replaced with the service's current connection on every send.
            // commitFilePath reads this field.
            inputConnection = MiYuIMEService.getInstance().getCurrentInputConnection();
            if (inputConnection != null) {
                if (!TextUtils.isEmpty(GifStorage.getInputPackage())) {
                    // Deletes as many characters before the cursor as the stored input string has,
                    // then clears that string so they are not deleted twice.
                    inputConnection.deleteSurroundingText(GifStorage.getInputPackage().length(), 0);
                }
                GifStorage.setInputPackage("");
            }
            if (pathname.endsWith(gifSuffix) || pathname.endsWith(specialSuffix)) {
                //发gif
                if (GifStorage.isWechat() && !DeviceUtils.isRestrictedDevice()) {
                    commitFilePath(pathname);
                    // Posted to the main handler so the popup is hidden on the main thread,
                    // whatever thread this send runs on.
                    AppUtils.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            AssistPageManager.INSTANCE.hideAssistPop();
                        }
                    });
                } else if (GifStorage.isDingding() || GifStorage.isTantan()) {
                    sendFileByUri(AppUtils.getContext(), pathname);
                    AppUtils.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            AssistPageManager.INSTANCE.hideAssistPop();
                        }
                    });
                } else {
                    sendFallback(pathname);
                }
            } else {
                if (inputConnection != null) {
                    if (GifStorage.isWechat()) {
                        AuxiliarySendController.getInstance().markServiceEnabled();
                        commitFilePath(pathname);
                    } else if (GifStorage.isQq()) {
                        sendFallback(pathname);
                    } else if (GifStorage.isDingding() || GifStorage.isTantan()) {
                        sendFileByUri(AppUtils.getContext(), pathname);
                        AppUtils.getMainHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                AssistPageManager.INSTANCE.hideAssistPop();
                            }
                        });
                    } else if (GifStorage.isZhangyu()) {
                        sendViaService(pathname);
                    }
                } else {
                    sendFallback(pathname);
                }
            }
        } catch (Exception e) {
            // Every exception is reported here and not rethrown, so callers never see a failure.
            BugTagsManager.Companion.getInstance().sendException(e);
        }
    }

    /**
     * Below API 24 the raw file path is committed as text. On 24 and above, a FileProvider URI
     * with authority packageName + ".fileprovider" is built, read access is granted to the package
     * given by MiYuIMEService.getDictLanguage(), and the URI string is committed. A missing file
     * sends nothing.
     */
    private void commitFilePath(String pathname) {
        File file = new File(pathname);
        if (!file.exists()) {
            return;
        }
        if (Build.VERSION.SDK_INT < 24) {
            inputConnection.commitText(pathname, 1);
        } else {
            Uri mediaUri = FileProvider.getUriForFile(AppUtils.getContext(), AppUtils.getContext().getPackageName() + ".fileprovider", file);
            try {
                AppUtils.getContext().grantUriPermission(MiYuIMEService.getDictLanguage(), mediaUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } catch (Exception e) {
                e.printStackTrace();
            }
            inputConnection.commitText(mediaUri.toString(), 1);
        }
    }


    @SuppressLint("WrongConstant")
    public static void sendFileByUri(Context context, String path) {
        InputConnection inputConnection = MiYuIMEService.getInstance().getCurrentInputConnection();
        inputConnection.beginBatchEdit();
        try {

            File mediaFile = new File(path);
            if (!mediaFile.exists()) {
                return;
            }
            Uri mediaUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", mediaFile);
            try {
                // A failed grant is only printed, and the command is still sent.
                context.grantUriPermission(MiYuIMEService.getDictLanguage(), mediaUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } catch (Exception e) {
                e.printStackTrace();
            }
            Bundle b = new Bundle();
            b.putParcelable(EncryptManager.nativeBase64Decrypt("@003SEvFUyccErvPEE77"), mediaUri);
            inputConnection.performPrivateCommand(EncryptManager.nativeBase64Decrypt("@0031nfDKgBl5nfyKdQt83E6eZE6aOfqKdEY8NLJenyDaUF="), b);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            inputConnection.endBatchEdit();
        }
    }

    /**
     * Apps other than the isZhangyu target go through DoutuRepository.sendDoutu with an empty
     * string and 0; the isZhangyu target goes through sendViaService.
     */
    private void sendFallback(String pathname) {
        if (!GifStorage.isZhangyu()) {
            DoutuRepository.getInstance().sendDoutu(MiYuIMEService.getInstance(), MiYuIMEService.getDictLanguage(), pathname, "", 0);
        } else {
            sendViaService(pathname);
        }
    }

    /**
     * Stores the path under the key "sendGif" through the business binder when it is alive, then
     * posts a candidate refresh to the main thread. The broadcast at the end runs whether or not
     * the binder call happened.
     */
    private void sendViaService(String pathname) {
        BusinessInterface businessInterface = BizClientProvider.getBusiness(AppUtils.getContext());
        if (businessInterface != null && businessInterface.asBinder().isBinderAlive()) {
            try {
                businessInterface.saveValue("sendGif", pathname);
                AppUtils.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        MiYuIMEService.getInstance().refreshCandidateContainer();
                    }
                });
            } catch (Exception e) {
                BugTagsManager.Companion.getInstance().sendException(e);
            }
        }
        broadcastHomeKey();
    }

    /**
     * Sends a broadcast whose action comes from EncryptManager.nativeBase64Decrypt, with the extra
     * "reason" set to "homekey".
     */
    private void broadcastHomeKey() {
        Intent intent = new Intent();
        intent.setAction(EncryptManager.nativeBase64Decrypt("@004zF7WGD6Lo37LbNCjbNquzFTlfF6uiWTxh0T2H0ToQ0C2h96BnQ2xhl4h"));
        intent.putExtra("reason", "homekey");
        AppUtils.getContext()
                .sendBroadcast(intent);
    }
}
