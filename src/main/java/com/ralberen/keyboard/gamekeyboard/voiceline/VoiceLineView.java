/*
 * Draws an animated voice-level indicator in one of two modes picked by the voiceMode attribute.
 * Mode 0 draws a centred baseline and twenty layered sine curves whose envelope follows barHeight.
 * Mode 1 draws a strip of rectangles that scroll rightwards, each sized by barHeight at the moment
 * it is added. setVolume raises targetVolume and sets volumeRising, and updateWave or advanceBars
 * then steps barHeight toward that target and decays it back to 10. onDraw ends with refresh, so
 * each frame requests the next one.
 */
package com.ralberen.keyboard.gamekeyboard.voiceline;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.ralberen.keyboard.R;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class VoiceLineView extends View {
    /**
     * 模式
     */
    private int mode;
    /**
     * 基准线画笔
     */
    private Paint linePaint;
    /**
     * 基准线绘制颜色
     */
    private int lineColor;
    /**
     * 正弦波与条形绘制颜色
     */
    private int waveColor;
    /**
     * 基准线宽度
     */
    private float lineWidth;
    /**
     * Floor for barHeight in wave mode: updateWave clamps to baseLevel + 10, which is 10 px, the
     * same value drawBars treats as silence.
     */
    private final int baseLevel = 0;
    /**
     * 正弦波线条
     */
    List<Path> wavePaths;
    /**
     * 正弦波与条形画笔
     */
    private Paint strokePaint;
    /**
     * 等级数，音量超过 最大音量*等级数/25 时开始上升
     */
    private int levelCount;
    /**
     * 绘制条形：线粗
     */
    private float barThickness;

    /**
     * 绘制条形：间距
     */
    private float barGap;
    /**
     * 绘制条形：条宽
     */
    private float barWidth;

    /**
     * 最大音量数值
     */
    private float maxVolume;

    /**
     * 振幅
     */
    private float amplitude;

    /**
     * 相位
     */
    private float phase;


    /**
     * 上一次相位更新的时间
     */
    private long lastPhaseTime;
    /**
     * 相位刷新时间间隔
     */
    private int phaseIntervalMs;

    /**
     * 单次位移步长
     */
    private int stepSize;
    private final int defaultStep = 1;

    /**
     * 音量大小是否处于上升阶段
     */
    private boolean volumeRising;

    /**
     * 当前音量
     */
    private float barHeight;
    /**
     * 目标音量
     */
    private float targetVolume;

    /**
     * 绘制条形：采集平移量
     */
    private long scrollOffset;

    /**
     * Bars added by drawBars, oldest at index 0; each Rect keeps the coordinates it was created
     * with, and only the canvas translation by scrollOffset moves them.
     */
    private List<Rect> rects;

    /**
     * Code-only constructor: mode stays 0 and readAttributes is not called, so the wave paths that
     * readAttributes would otherwise build are created here.
     */
    public VoiceLineView(Context context) {
        super(context);
        lineColor = Color.BLACK;
        waveColor = Color.BLACK;
        lineWidth = 4;
        levelCount = 4;
        maxVolume = 100;
        amplitude = 1;
        barHeight = 10;
        stepSize = defaultStep;
        phase = 0;
        volumeRising = false;
        targetVolume = 1;
        scrollOffset = 50;
        barWidth = 25;
        barGap = 5;
        barThickness = 4;
        lastPhaseTime = 0L;
        phaseIntervalMs = 90;
        wavePaths = new ArrayList<>(20);
        for (int i = 0; i < 20; ++i) {
            wavePaths.add(new Path());
        }
    }

    public VoiceLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        lineColor = Color.BLACK;
        waveColor = Color.BLACK;
        lineWidth = 4;
        levelCount = 4;
        maxVolume = 100;
        amplitude = 1;
        barHeight = 10;
        stepSize = defaultStep;
        phase = 0;
        volumeRising = false;
        targetVolume = 1;
        scrollOffset = 50;
        barWidth = 25;
        barGap = 5;
        barThickness = 4;
        lastPhaseTime = 0L;
        phaseIntervalMs = 90;
        wavePaths = null;
        readAttributes(context, attrs);
    }

    public VoiceLineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        lineColor = Color.BLACK;
        waveColor = Color.BLACK;
        lineWidth = 4;
        levelCount = 4;
        maxVolume = 100;
        amplitude = 1;
        barHeight = 10;
        stepSize = defaultStep;
        phase = 0;
        volumeRising = false;
        targetVolume = 1;
        scrollOffset = 50;
        barWidth = 25;
        barGap = 5;
        barThickness = 4;
        lastPhaseTime = 0L;
        phaseIntervalMs = 90;
        wavePaths = null;
        readAttributes(context, attrs);
    }

    /**
     * Every attribute falls back to the constructor defaults. Bar sizes are read only for mode 1,
     * and line, phase and step settings only for other modes, so the unused group keeps its
     * defaults; wavePaths is allocated only in the wave branch.
     */
    private void readAttributes(Context context, AttributeSet attrs) {
        final TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.voiceView);
        //设置动画模式：为1代表模拟条形动画，默认为0正弦波动画
        mode = typedArray.getInt(R.styleable.voiceView_voiceMode, 0);
        waveColor = typedArray.getColor(R.styleable.voiceView_voiceWaveColor, Color.BLACK);
        maxVolume = typedArray.getFloat(R.styleable.voiceView_voiceMaxVolume, 100f);
        levelCount = typedArray.getInt(R.styleable.voiceView_voiceLevelCount, 4);
        if (mode == 1) {
            //绘制条形的尺寸
            barWidth = typedArray.getDimension(R.styleable.voiceView_voiceBarWidth, 25);
            barGap = typedArray.getDimension(R.styleable.voiceView_voiceBarGap, 5);
            barThickness = typedArray.getDimension(R.styleable.voiceView_voiceBarThickness, 4);
        } else {
            lineColor = typedArray.getColor(R.styleable.voiceView_voiceLineColor, Color.BLACK);
            lineWidth = typedArray.getDimension(R.styleable.voiceView_voiceLineWidth, 4);
            phaseIntervalMs = typedArray.getInt(R.styleable.voiceView_voicePhaseInterval, 90);
            stepSize = typedArray.getInt(R.styleable.voiceView_voiceStepSize, defaultStep);
            wavePaths = new ArrayList<>(20);
            for (int i = 0; i < 20; ++i) {
                wavePaths.add(new Path());
            }
        }
        typedArray.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mode == 1) {
            drawBars(canvas);
        } else {
            drawFlatLine(canvas);
            drawWave(canvas);
        }
        refresh();
    }

    /**
     * 在图画布中心画一条细线
     *
     * @param canvas
     */
    private void drawFlatLine(Canvas canvas) {
        if (linePaint == null) {
            linePaint = new Paint();
            linePaint.setColor(lineColor);
            linePaint.setAntiAlias(true);
        }
        canvas.save();
        canvas.drawRect(0, getHeight() / 2 - lineWidth / 2, getWidth(), getHeight() / 2 + lineWidth / 2, linePaint);
        canvas.restore();
    }

    /**
     * 绘制正玄波动画曲线
     *
     * @param canvas
     */
    private void drawWave(Canvas canvas) {
        // Called first so the phase and barHeight used below are fresh; between throttled ticks
        // the same curves are redrawn unchanged.
        updateWave();
        if (strokePaint == null) {
            strokePaint = new Paint();
            strokePaint.setColor(waveColor);
            strokePaint.setAntiAlias(true);
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setStrokeWidth(2);
        }
        canvas.save();
        int midY = getHeight() / 2;
        for (int i = 0; i < wavePaths.size(); i++) {
            wavePaths.get(i).reset();
            wavePaths.get(i).moveTo(getWidth(), getHeight() / 2);
        }
        /**
         * stepSize 为 x 每次循环的步长，决定绘制点数量的多少
         * 每条波形按序号错开相位
         *
         * alpha模拟出颜色渐变
         */
        for (float x = getWidth() - 1; x >= 0; x -= stepSize)
        {
            // Parabolic envelope 4h·(x/w)(1 − x/w), zero at both edges and equal to barHeight at
            // the centre; with w 400 it gives h at x 200 and 0.75h at x 100.
            amplitude = 4 * barHeight * x / getWidth() - 4 * barHeight * x * x / getWidth() / getWidth();
            for (int i = 1; i <= wavePaths.size(); i++)
            {
                float y = amplitude * (float) Math.sin((x - Math.pow(1.22, i)) * Math.PI / 180 - phase);
                // Curve i is scaled by (2i − 15)/n around midY; with n 20, i 1 gives −0.65y
                // (mirrored), i 7 gives −0.05y and i 20 gives 1.25y, so the layers fan out from
                // flipped to overshooting.
                wavePaths.get(i - 1).lineTo(x, (2 * i * y) / wavePaths.size() - y * 15 / wavePaths.size() + midY);
            }
        }
        // Background curves get alpha 130·i/n, e.g. 65 for i 10, and the last curve is opaque; i 0
        // yields alpha 0 and is skipped.
        for (int i = 0; i < wavePaths.size(); i++)
        {
            if(i == wavePaths.size()-1) {
                strokePaint.setAlpha(255);
            } else {
                strokePaint.setAlpha(130 * i / wavePaths.size());
            }
            if(strokePaint.getAlpha() <=0) {
                continue;
            }
            canvas.drawPath(wavePaths.get(i), strokePaint);
        }
        canvas.restore();
    }

    /**
     * 绘制模拟条形
     *
     * @param canvas
     */
    private void drawBars(Canvas canvas) {
        if (strokePaint == null) {
            strokePaint = new Paint();
            strokePaint.setColor(waveColor);
            strokePaint.setAntiAlias(true);
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setStrokeWidth(2);
        }
        if (rects == null) {
            rects = new LinkedList<>();
        }
        // With the default period of 30 (barGap + barWidth) and a 6 px advance per frame, offsets
        // 50, 56, 62 leave remainders 20, 26, 2, so a bar is added once every five frames.
        if (scrollOffset % (int) (barGap + barWidth) < 6) {
            Rect rect = new Rect();
            // Bars start left of the origin so that after the translation they enter from the left
            // edge: at offset 62, left −95 and right −70 land on screen at −33 and −8.
            rect.left = (int) (-barWidth - 10f - scrollOffset + scrollOffset % (int) (barGap + barWidth));
            // barHeight 10 counts as silence and gives a bar only barThickness tall; any other
            // value adds barHeight, split evenly above and below the centre.
            rect.top = (int) (getHeight() / 2 - barThickness / 2 - (barHeight == 10 ? 0 : barHeight / 2));
            rect.right = (int) (-10 - scrollOffset + scrollOffset % (int) (barGap + barWidth));
            rect.bottom = (int) (getHeight() / 2 + barThickness / 2 + (barHeight == 10 ? 0 : barHeight / 2));
            // Keeps about one screen of bars plus two; width 300 with period 30 caps the list at
            // 13, dropping the oldest, which has scrolled furthest right.
            if (rects.size() > getWidth() / (barGap + barWidth) + 2) {
                rects.remove(0);
            }
            rects.add(rect);
        }
        canvas.translate(scrollOffset, 0);
        for (int i = rects.size() - 1; i >= 0; i--) {
            canvas.drawRect(rects.get(i), strokePaint);
        }
        advanceBars();
    }

    /**
     * 音量监听器，传入当前音量
     *
     * @param progress 音量值
     */
    public void setVolume(int progress) {
        // Readings at or below maxVolume·levelCount/25 (16 with defaults) are ignored; louder ones
        // map linearly to a target up to half the view height, e.g. 50 on a 200 px view gives 50
        // px.
        if (progress > (maxVolume * levelCount / 25)) {
            volumeRising = true;
            targetVolume = (progress * getHeight() / 2) / maxVolume;
        }
    }
    /**
     * 更新相位与当前音量
     */
    private void updateWave() {
        // Only the first call, and calls more than phaseIntervalMs after the last tick, advance
        // the phase by 1.5 and step barHeight; other calls change nothing.
        if (lastPhaseTime == 0) {
            lastPhaseTime = System.currentTimeMillis();
            phase += 1.5;
        } else if (System.currentTimeMillis() - lastPhaseTime > phaseIntervalMs) {
            lastPhaseTime = System.currentTimeMillis();
            phase += 1.5;
        } else {
            return;
        }
        // Steps use integer division of getHeight(): on a 600 px view the height climbs 20 px per
        // tick until it reaches targetVolume, then falls 20 px per tick, or 10 px once below 20
        // px, and is clamped at 10.
        if (barHeight < targetVolume && volumeRising) {
            barHeight += getHeight() / 30;
        } else {
            volumeRising = false;
            if (barHeight <= baseLevel + 10) {
                barHeight = baseLevel + 10;
            } else if (barHeight < getHeight() / 30) {
                barHeight -= getHeight() / 60;
            } else {
                barHeight -= getHeight() / 30;
            }
        }
    }

    /**
     * 推进条形平移并更新当前音量
     */
    private void advanceBars() {
        // Same rise and decay as updateWave but applied on every bar frame with no time throttle,
        // clamped at a literal 10.
        scrollOffset += 6L;
        if (barHeight < targetVolume && volumeRising) {
            barHeight += getHeight() / 30;
        } else {
            volumeRising = false;
            if (barHeight <= 10f) {
                barHeight = 10f;
            } else if (barHeight < getHeight() / 30) {
                barHeight -= getHeight() / 60;
            } else {
                barHeight -= getHeight() / 30;
            }
        }
    }


    /**
     * 手动刷新
     */
    public void refresh() {
        // Bar mode waits 30 ms between frames, which paces the 6 px scroll; wave mode invalidates
        // at once and relies on updateWave's interval to pace the motion.
        if (mode == 1) {
            postInvalidateDelayed(30);
        } else {
            invalidate();
        }
    }
}
