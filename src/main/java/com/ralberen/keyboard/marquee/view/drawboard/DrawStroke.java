/*
 * Pairs a drawn Path with the Paint used for it, capturing that paint's colour and stroke width at
 * construction so the stroke can later be redrawn with its own settings.
 */
package com.ralberen.keyboard.marquee.view.drawboard;

import android.graphics.Paint;
import android.graphics.Path;

public class DrawStroke {
    private Path path;
    private Paint paint;
    private float strokeWidth;
    private int color;

    public DrawStroke(final Path path, final Paint paint) {
        this.paint = paint;
        this.path = path;
        this.strokeWidth = paint.getStrokeWidth();
        this.color = paint.getColor();
    }

    /**
     * 准备 花笔
     *
     * @return
     */
    public Paint preparePaint() {
        // Reapplies the captured values, so changes made since to the same Paint object do not
        // alter how this stroke draws.
        paint.setColor(this.color);
        paint.setStrokeWidth(this.strokeWidth);
        return paint;
    }

    /**
     * 花笔颜色
     *
     * @return
     */
    public int getColor() {
        return this.color;
    }

    /**
     * 设置花笔颜色
     *
     * @param color 画笔 图画的 颜色
     */
    public void setColor(int color) {
        this.color = color;
    }

    /**
     * path 笔的操作轨迹
     *
     * @return
     */
    public Path getPath() {

        return this.path;
    }
}
