/*
 * Draws an animated keyboard background from theme items. The item types are a static image on the
 * bottom edge, a large image turning around the bottom center, a horizontal strip placed by the
 * time of day on a computed sunrise and sunset schedule, and short bursts of particles moving at a
 * set angle. setItems builds one repeating ValueAnimator per animated item and the per-item
 * arrays; each update goes through onAnimationFrame, which writes the matrices, offsets and
 * particle positions that draw reads, and child drawables get the same arrays by reference. Scroll
 * and particle items advance one cycle at a time: when a cycle wraps, a start delay is set and
 * AnimHandler restarts the animator, so the strip crawls one pixel per computed interval and
 * bursts are spaced apart. setSize must come before setItems, and setItems before setChildren,
 * since each reads what the earlier call stored.
 */
package com.ralberen.keyboard.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.format.Time;
import android.view.animation.LinearInterpolator;

import com.ralberen.keyboard.MiYuIMEService;
import com.ralberen.keyboard.activity.GeekMiYuAct;
import com.ralberen.keyboard.theme.ThemeItem;
import com.ralberen.keyboard.util.DrawableUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 日光渐变动画绘制
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class SunTimeAnimDrawable extends BaseAnimDrawable {
    /**
     * Stage numbers as classifyAngle and classifyOffset return them: 0 sunrise, 1 day, 2 sunset, 3
     * night; draw posts the current one with MSG_STEP_CHANGE.
     */
    public static final int STEP_SUNRISE = 0;
    public static final int STEP_DAY = 1;
    public static final int STEP_SUNSET = 2;
    public static final int STEP_NIGHT = 3;
    /**
     * Zero value meaning off for both the rotation speed level and the particle maximum;
     * startAnimators skips a rotation whose duration is 0 and a particle item whose maximum equals
     * it.
     */
    public static final int MODE_OFF = 0;

    /**
     * Values of ThemeItem.type handled here: NONE is a static image, ROTATE, SCROLL and SUN get
     * their own animation logic, and any other type gets a plain 10-second animator that only
     * triggers redraws.
     */
    private static final int ANIM_TYPE_NONE = 0;
    private static final int ANIM_TYPE_ROTATE = 10;
    private static final int ANIM_TYPE_SCROLL = 20;
    private static final int ANIM_TYPE_SUN = 120;

    /**
     * Message codes for AnimHandler; RESTART carries the item index in obj and STEP_CHANGE carries
     * the stage.
     */
    private static final int MSG_PAUSE = 1;
    private static final int MSG_RESUME = 2;
    private static final int MSG_RESTART = 3;
    private static final int MSG_STEP_CHANGE = 4;

    /**
     * Slot count of the shared particle arrays, and the upper bound applyParams accepts for
     * starMaxNum.
     */
    private static final int MAX_PARTICLES = 5;
    private static final int NO_INDEX = -1;

    /**
     * Seconds since midnight for sunrise and sunset on the summer and winter base days, and the
     * seconds they move per day away from those days; updateSunSchedule applies these same values.
     */
    private static final int SUMMER_SUNRISE = 17160;
    private static final int SUMMER_SUNSET = 71220;
    private static final int WINTER_SUNRISE = 27180;
    private static final int WINTER_SUNSET = 60780;
    private static final int SUNRISE_SHIFT_PER_DAY = 55;
    private static final int SUNSET_SHIFT_PER_DAY = 57;

    /**
     * Counts animation updates while MiYuIMEService.statsEnabled is set; being static it is shared
     * by every instance, and it is reset to 0 by setItems and by each resume.
     */
    public static long frameCount;

    private final boolean debugEnabled = false;

    /**
     * Year day the schedule was last computed for; -1 makes the first computeItemOffset call
     * compute it.
     */
    private int lastDay = -1;
    /**
     * Last stage posted by draw, so a step message goes out only when the stage changes.
     */
    private int lastSunStep = -1;
    /**
     * One repeating animator per item, null for items without a drawable and for NONE items;
     * updates find their item through animatorIndex.
     */
    private ValueAnimator[] animators;
    //一个控制是否正在转换
    private boolean toggling;
    private AnimatorSet animatorSet;
    private int itemCount;
    private ThemeItem[] themeItems;
    private int width;
    private int height;
    /**
     * Per-item arrays sized by setItems. For a scroll item itemWidth is the summed scaled width of
     * all its frames and itemHeight the view height; for other items they are the drawable's
     * intrinsic size.
     */
    private int[] itemWidth;
    private int[] itemHeight;
    /**
     * Translation draw applies per item: the scaled bitmap's top-left for a rotation item and the
     * strip's current x offset for a scroll item.
     */
    private float[] itemOffsetX;
    private float[] itemOffsetY;
    /**
     * Factor from intrinsic to drawn size: the cover scale for a rotation item, view height over
     * drawable height for a scroll item.
     */
    private float[] itemScale;
    /**
     * Last animated value seen by onAnimationFrame. -1 lets the next update through as a fresh
     * start; a value above itemRange makes every update of the current cycle read as a wrap, so
     * the item waits for its pending restart.
     */
    private float[] itemPhase;
    /**
     * End value of each animator: 360 degrees for rotation, 1 pixel per cycle for scroll, 100 for
     * particles and other types.
     */
    private float[] itemRange;
    /**
     * Update counter for rotation and particle items, set back to 0 by each update that passes its
     * check.
     */
    private long[] frameTicks;
    /**
     * Set when startAnimators or a restart starts an animator and cleared by cancelAnimators;
     * setRunning reads it to choose between pausing and resuming.
     */
    private boolean[] itemRunning;
    /**
     * Index of the rotation item or -1; setItems overwrites it for each such item and all of them
     * share one rotateMatrix.
     */
    private int rotatingIndex = -1;
    /**
     * Drawables that render from this drawable's arrays, passed by reference in setChildren and
     * invalidated along with it.
     */
    private BaseAnimDrawable[] children;
    /**
     * Milliseconds per full turn; 0 keeps the rotation stopped.
     */
    private long rotateDuration = GeekMiYuAct.Companion.getStarRotateDuration();
    private Matrix rotateMatrix;
    private Paint bitmapPaint;
    /**
     * Bitmap per rotation or particle item, taken from its BitmapDrawable; null for other items.
     */
    private Bitmap[] bitmaps;
    /**
     * Created by setItems and dropped by resetAnimators; pause, resume and restart run on the
     * thread that created it.
     */
    private Handler handler;

    /**
     * Play time of each animator at the last pause, reallocated when the item count changes, and
     * reapplied on resume by restoreElapsedTimes.
     */
    private long[] savedElapsed;

    /**
     * For a scroll item, the whole-pixel strip offset reached so far, wrapped by one strip width;
     * for a particle item, the x where the current burst starts.
     */
    private int[] scrollPixels;
    /**
     * For a particle item, the y intercept of the travel line, so slanted angles give y = baseY +
     * x * tanAngle.
     */
    private int[] baseY;

    //sun
    private int[] particleCounts;
    /**
     * Per-particle offsets of the current burst, recomputed each update; draw adds particleXStart
     * and particleYStart to them. particleCounts holds per item how many particles draw shows,
     * where -1 and 0 draw nothing. The particle arrays have MAX_PARTICLES slots and are not kept
     * per item.
     */
    private int[] particleX;
    private int[] particleY;
    private int[] particleXStart;
    private int[] particleYStart;
    private Paint[] particlePaints;
    /**
     * Base alpha per particle, 255 for the first and 180 to 254 for the rest, scaled down by the
     * fade at the end of a burst.
     */
    private int[] particleAlpha;
    private Matrix[] particleMatrices;
    /**
     * Pixels each particle moves per unit of phase.
     */
    private double[] particleSpeeds;
    /**
     * Index of the particle item or -1; startAnimators and applyParams use it.
     */
    private int rayIndex = -1;
    /**
     * Largest number of particles a burst may pick; MODE_OFF keeps the particle animator stopped.
     */
    private int starMaxNum = GeekMiYuAct.Companion.getStarMaxNum();
    /**
     * Particle travel angle in degrees; angleDeg is the working copy and tanAngle its tangent,
     * recomputed together whenever the angle changes.
     */
    private double angleValue = GeekMiYuAct.Companion.getStarRotateAngle();
    private double angleDeg;
    private double tanAngle;

    //日出过渡时长（秒）
    private int sunWindow;
    //日落过渡时长（秒）
    private int sunWindowLength;

    //日出过渡开始时间（当天的秒数）
    private int sunriseStart;
    //日落过渡开始时间（当天的秒数）
    private int sunsetStart;
    /**
     * Seconds of the day at which the sunrise and sunset windows end.
     */
    private int sunriseEnd;
    private int sunsetEnd;
    //日出结束到日落开始之间的秒数
    private int sunsetGap;
    //日落结束到次日日出开始之间的秒数
    private int nightLength;

    /**
     * Maps each animator to its item index; cleared on each setItems, so updates from older
     * animators find no entry.
     */
    private Map<ValueAnimator, Integer> animatorIndex = new HashMap<>();

    /**
     * Constructors pass straight to BaseAnimDrawable; setSize and setItems must follow before
     * animated items can be drawn.
     */
    SunTimeAnimDrawable(Drawable child) {
        super(child);
    }

    SunTimeAnimDrawable(Drawable child, int angle) {
        super(child, angle);
    }

    SunTimeAnimDrawable(Drawable child, boolean b, int angle) {
        super(child, b, angle);
    }

    /**
     * Renders every item in list order over the base drawable, reading only what setItems and
     * onAnimationFrame prepared; the whole pass is shifted by the inherited offsetX and offsetY,
     * and the shift is undone at the end so the canvas comes back unchanged.
     */
    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        canvas.translate(offsetX, offsetY);
        if (DrawableUtils.isEnabled()) {
            if (themeItems != null) {
                int sz = themeItems.length;
                for (int i = 0; i < sz; i++) {
                    final ThemeItem themeItem = themeItems[i];
                    final int type = themeItem.type;
                    final Drawable drawable = themeItem.getDrawable();
                    if (type == ANIM_TYPE_ROTATE) {
                        //draw bitmap
                        canvas.translate(itemOffsetX[i], itemOffsetY[i]);
                        // The matrix already holds the cover scale and current rotation, so
                        // translating by the item offset puts the bitmap's center at the bottom
                        // center of the view.
                        canvas.drawBitmap(bitmaps[i], rotateMatrix, bitmapPaint);
                        canvas.translate(-itemOffsetX[i], -itemOffsetY[i]);

                    } else if (type == ANIM_TYPE_SCROLL) {
                        {
                            // Local count of this item's frames; it shadows the static frameCount.
                            int frameCount = themeItems[i].getFrameCount();
                            float totalBitmapWidth = 0;
                            int bitmapWidth;
                            // The strip is the item's frames laid side by side; offx is how far
                            // the strip's left edge lies left of the view's left edge.
                            float offx = Math.abs(itemOffsetX[i]);

                            // Draws the frame that holds the view's left edge, shifted left by the
                            // part already passed, and each later frame that starts inside the
                            // view. Example: two 2000-pixel frames and offx 3500 skip frame 0 and
                            // draw frame 1 at x -1500.
                            for (int j = 0; j < frameCount; j++) {
                                Drawable frame = themeItem.getFrame(j);
                                bitmapWidth = frame.getBounds().width();
                                if (offx - totalBitmapWidth >= 0 &&
                                        offx - totalBitmapWidth < bitmapWidth) {
                                    canvas.translate(-(offx - totalBitmapWidth), itemOffsetY[i]);
                                    frame.draw(canvas);
                                    canvas.translate((offx - totalBitmapWidth), -itemOffsetY[i]);
                                } else if (totalBitmapWidth - offx >= 0
                                        && totalBitmapWidth - offx
                                        < width) {
                                    canvas.translate(-(offx - totalBitmapWidth), itemOffsetY[i]);
                                    frame.draw(canvas);
                                    canvas.translate(offx - totalBitmapWidth, -itemOffsetY[i]);
                                }
                                totalBitmapWidth += bitmapWidth;
                            }
                            //wrap around: draw the first frame again after the last one
                            if (itemOffsetX[i] < width - itemWidth[i]) {
                                // The strip ends left of the view's right edge, so frame 0 is
                                // repeated right after it; continuing the example with a
                                // 4000-pixel strip and a 1080-pixel view, -3500 < -2920 and frame
                                // 0 is drawn at x 500.
                                Drawable frame = themeItem.getFrame(0);
                                canvas.translate(-(offx - totalBitmapWidth), itemOffsetY[i]);
                                frame.draw(canvas);
                                canvas.translate((offx - totalBitmapWidth), -itemOffsetY[i]);
                            }
                            // The stage for the current strip offset is posted only when it
                            // differs from the last one, with any older pending step message
                            // removed first.
                            int sunStep = classifyAngle(itemWidth[i], (int) itemOffsetX[i]);
                            if (lastSunStep != sunStep) {
                                lastSunStep = sunStep;
                                if (handler != null) {
                                    handler.removeMessages(MSG_STEP_CHANGE);
                                    handler.sendMessage(handler.obtainMessage(MSG_STEP_CHANGE, sunStep));
                                }
                            }
                        }
                    } else if (type == ANIM_TYPE_SUN) {
                        // Draws the current burst; a count of -1 or 0 draws nothing. Each particle
                        // reuses the item's bitmap with its own matrix for stretch and angle and
                        // its own paint for alpha.
                        for (int j = 0; j < particleCounts[i]; j++) {
                            canvas.translate(particleX[j] + particleXStart[j], particleY[j] + particleYStart[j]);
                            canvas.drawBitmap(bitmaps[i], particleMatrices[j], particlePaints[j]);
                            canvas.translate(-particleX[j] - particleXStart[j], -particleY[j] - particleYStart[j]);
                        }
                    } else if (type == ANIM_TYPE_NONE) {
                        // Bounds were set in setItems to span the view width on the bottom edge.
                        drawable.draw(canvas);
                    }
                }
            }
        }
        canvas.translate(-offsetX, -offsetY);
    }

    /**
     * Does nothing when animations are disabled or no children are given. Each child gets this
     * drawable's size and references to the same arrays and matrices, so it draws what this
     * drawable's animators compute; call it after setItems, since before that the arrays are still
     * null.
     */
    @Override
    public void setChildren(BaseAnimDrawable... children) {
        if (!DrawableUtils.isEnabled()) {
            return;
        }
        int len = children.length;
        if (len > 0) {
            this.children = new BaseAnimDrawable[len];
            for (int i = 0; i < len; i++) {
                this.children[i] = children[i];
                if (this.children[i] != null) {
                    this.children[i].setSize(width, height);
                    this.children[i].setFrameData(
                            themeItems, bitmaps, itemWidth, itemHeight,
                            rotateMatrix, particleMatrices, particlePaints, itemPhase, particleCounts, particleX, particleY,
                            particleXStart,
                            particleYStart,
                            itemOffsetX, itemOffsetY);
                }
            }
        }
    }

    /**
     * Stores the given references without copying, so later writes by the owner show up here; the
     * all-null call from resetAnimators detaches this drawable from the owner's state.
     */
    @Override
    protected void setFrameData(ThemeItem[] themeItems, Bitmap[] bitmaps, int[] itemWidth,
                                int[] itemHeight, Matrix rotateMatrix, Matrix[] particleMatrices, Paint[] particlePaints,
                                float[] itemPhase,
                                int[] particleCounts, int[] particleX, int[] particleY,
                                int[] particleXStart, int[] particleYStart, float[] itemOffsetX, float[] itemOffsetY) {
        this.themeItems = themeItems;
        this.bitmaps = bitmaps;
        this.itemWidth = itemWidth;
        this.itemHeight = itemHeight;
        this.rotateMatrix = rotateMatrix;
        this.particleMatrices = particleMatrices;
        this.particlePaints = particlePaints;
        this.itemPhase = itemPhase;
        this.particleCounts = particleCounts;
        this.particleX = particleX;
        this.particleY = particleY;
        this.particleXStart = particleXStart;
        this.particleYStart = particleYStart;
        this.itemOffsetX = itemOffsetX;
        this.itemOffsetY = itemOffsetY;
    }


    /**
     * Only stores the size; item layout done in setItems is not redone until setItems runs again.
     */
    @Override
    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }


    /**
     * Stops every animator, releases all per-item arrays, then detaches and drops the children.
     * Without a handler, sendPlayState does nothing until setItems creates a new one.
     */
    private void resetAnimators() {
        if (itemCount > 0) {
            handler = null;
            rotatingIndex = -1;
            rayIndex = -1;
            if (animatorSet != null) {
                animatorSet.cancel();
                animatorSet = null;
            }
            for (int i = 0; i < itemCount; i++) {
                bitmaps[i] = null;
                if (animators[i] != null) {
                    animators[i].cancel();
                    animators[i] = null;
                    if (particleCounts[i] != 0) {
                        for (int j = 0; j < MAX_PARTICLES; j++) {
                            particleMatrices[j] = null;
                            particlePaints[j] = null;
                        }
                        particleCounts[i] = 0;
                    }
                }
            }
            animatorIndex.clear();
            particleMatrices = null;
            particlePaints = null;
            particleAlpha = null;
            particleSpeeds = null;
            itemCount = 0;
            animators = null;
            itemRunning = null;
            themeItems = null;
            rotateMatrix = null;
            bitmapPaint = null;
            itemWidth = null;
            itemHeight = null;
            itemScale = null;
            itemOffsetX = null;
            itemOffsetY = null;
            particleX = null;
            particleY = null;
            scrollPixels = null;
            baseY = null;
            itemRange = null;
            itemPhase = null;
            frameTicks = null;
        }
        if (children != null) {
            for (int i = 0; i < children.length; i++) {
                if (children[i] != null) {
                    children[i].setFrameData(null, null, null, null, null, null, null, null, null,
                            null, null, null, null, null, null);
                    children[i] = null;
                }
            }
            children = null;
        }
    }

    /**
     * Rebuilds all animation state for the given items, while null or empty items tear everything
     * down. Width and height must already be set. With start false the animators are built but
     * stay stopped until setRunning(true) or a resume message.
     */
    @Override
    public void setItems(boolean start, final ThemeItem[] items) {
        if (!DrawableUtils.isEnabled()) {
            return;
        }
        //reset animators
        if (items == null || items.length == 0) {
            resetAnimators();
            return;
        }
        // Each new item list starts a fresh stats count.
        frameCount = 0;
        if (handler == null) {
            handler = new AnimHandler(this);
        }
        // Animators from the previous list are stopped, and clearing animatorIndex makes any late
        // update from them return early.
        if (animators != null) {
            cancelAnimators();
        }
        animatorIndex.clear();
        final int sz = itemCount = items.length;
        this.themeItems = items;
        animators = new ValueAnimator[sz];
        itemRunning = new boolean[sz];
        itemWidth = new int[sz];
        itemHeight = new int[sz];
        itemScale = new float[sz];
        itemOffsetX = new float[sz];
        itemOffsetY = new float[sz];
        scrollPixels = new int[sz];
        baseY = new int[sz];
        itemRange = new float[sz];
        itemPhase = new float[sz];
        frameTicks = new long[sz];
        bitmaps = new Bitmap[sz];
        particleCounts = new int[sz];
        ArrayList<Animator> animators = new ArrayList<>();
        // Items without a drawable keep a null animator and zero size.
        for (int i = 0; i < itemCount; i++) {
            if (themeItems[i].getDrawable() == null) {
                continue;
            }
            itemWidth[i] = themeItems[i].getDrawable().getIntrinsicWidth();
            itemHeight[i] = themeItems[i].getDrawable().getIntrinsicHeight();
            if (themeItems[i].type == ANIM_TYPE_NONE) {
                //draw background
                int bgHeight = (width * itemHeight[i]) / itemWidth[i];
                // Scaled to the view width keeping its aspect ratio and placed on the bottom edge:
                // width 1080 and a 540x300 drawable give a 600-pixel image from height - 600 to
                // height. The intrinsic width must be positive for this division.
                themeItems[i].getDrawable().setBounds(0, height - bgHeight, width, height);
                //no animation
                continue;
            }
            // Particle and other items keep this null interpolator, which ValueAnimator treats as
            // linear timing.
            LinearInterpolator interpolator = null;
            long duration = 1000;
            long delay;
            if (themeItems[i].type == ANIM_TYPE_ROTATE) {
                rotatingIndex = i;
                //draw bitmap
                //初始放大系数
                float min = (float) Math.hypot(width / 2, height);
                // The shorter side is scaled to twice the distance from the bottom center to a top
                // corner, so the image covers the view at every angle while it turns around that
                // point. Example: a 1080x600 view gives hypot(540, 600) ≈ 807.2, so a 1000x1000
                // bitmap is scaled by about 1.614.
                if (itemWidth[i] < itemHeight[i]) {
                    itemScale[i] = 2f * min / (float) itemWidth[i];
                } else {
                    itemScale[i] = 2f * min / (float) itemHeight[i];
                }
                // These offsets put the scaled image's center at (width / 2, height); with the
                // example above, x ≈ -267.2 and y ≈ -207.2.
                itemOffsetX[i] = ((float) width - (float) itemWidth[i] * itemScale[i]) / 2f;
                itemOffsetY[i] = height - (float) itemHeight[i] * itemScale[i] / 2f;
                itemRange[i] = 360f;
                // A duration of 0 or less falls back to 720000 ms for the animator, while
                // startAnimators still leaves it stopped as long as rotateDuration is 0.
                duration = rotateDuration;
                if (duration <= 0) {
                    duration = 720000;
                }
                interpolator = new LinearInterpolator();
                rotateMatrix = new Matrix();
                // The drawable must be a BitmapDrawable, or the cast throws.
                bitmaps[i] = ((BitmapDrawable) themeItems[i].getDrawable()).getBitmap();
                bitmapPaint = new Paint();
                delay = 0;

            } else if (themeItems[i].type == ANIM_TYPE_SCROLL) {
                //draw bitmaps
                itemScale[i] = (float) height / itemHeight[i];
                // Frames are scaled by view height over the item drawable's height and laid out
                // left to right; itemWidth becomes their total width, which computeItemOffset
                // below reads, so it must be filled first.
                itemWidth[i] = 0;
                itemHeight[i] = height;
                int frameCount = themeItems[i].getFrameCount();
                for (int j = 0; j < frameCount; j++) {
                    int bitmapWidth = (int) (themeItems[i].getFrame(j).getIntrinsicWidth() * itemScale[i]);
                    themeItems[i].getFrame(j).setBounds(0, 0, bitmapWidth, height);
                    itemWidth[i] += bitmapWidth;
                }
                // Each animator cycle moves the strip exactly one pixel and the pause between
                // cycles sets the real speed; phase -1 lets the first update through.
                itemRange[i] = 1f;
                itemPhase[i] = -1;
                interpolator = new LinearInterpolator();
                // Starts at the position matching the current time of day.
                scrollPixels[i] = computeItemOffset(i);
                itemOffsetX[i] = 0;
                itemOffsetY[i] = 0;
                delay = 0;
            } else if (themeItems[i].type == ANIM_TYPE_SUN) {
                //sun
                rayIndex = i;
                // Particle animators run 0 to 100 once per burst. Starting itemPhase at the range
                // makes the first update look like a finished cycle, which schedules a random
                // pause and a restart before the first burst appears.
                itemRange[i] = 100f;
                itemPhase[i] = itemRange[i];
                angleDeg = angleValue;
                tanAngle = Math.tan(Math.toRadians(angleDeg));
                bitmaps[i] = ((BitmapDrawable) themeItems[i].getDrawable()).getBitmap();
                //particles
                particleMatrices = new Matrix[MAX_PARTICLES];
                particleX = new int[MAX_PARTICLES];
                particleY = new int[MAX_PARTICLES];
                particleXStart = new int[MAX_PARTICLES];
                particleYStart = new int[MAX_PARTICLES];
                particlePaints = new Paint[MAX_PARTICLES];
                particleAlpha = new int[MAX_PARTICLES];
                particleSpeeds = new double[MAX_PARTICLES];

                // -1 draws nothing until the first burst sets a real count.
                particleCounts[i] = -1;
                delay = 1000;
            } else {
                // Other types only trigger redraws, on a 10-second cycle.
                itemRange[i] = 100f;
                duration = 10000;
                delay = 0;
            }
            // Every animator repeats forever; onAnimationFrame spots each repeat by the phase
            // dropping below the last value seen.
            this.animators[i] = ValueAnimator.ofFloat(0f, itemRange[i]);
            this.animators[i].setDuration(duration);
            this.animators[i].setRepeatCount(-1);
            this.animators[i].setInterpolator(interpolator);
            this.animators[i].addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    float phase = (Float) animator.getAnimatedValue();
                    onAnimationFrame(animator, phase);
                }
            });
            if (delay > 0) {
                this.animators[i].setStartDelay(delay);
            }
            animators.add(this.animators[i]);
            animatorIndex.put(this.animators[i], i);
        }
        // The animators are also grouped in a set, which resetAnimators cancels; startAnimators
        // starts them one by one so single items can be skipped.
        animatorSet = new AnimatorSet();
        animatorSet.playTogether(animators);
        if (start) {
            startAnimators();
        }
    }

    /**
     * Posts the request instead of acting at once, removing a pending message of the same kind so
     * repeated calls collapse into one; does nothing when there is no handler.
     */
    @Override
    public void sendPlayState(boolean start) {

        if (handler != null) {
            if (start) {
                handler.removeMessages(MSG_RESUME);
                handler.sendMessage(handler.obtainMessage(MSG_RESUME));
            } else {
                handler.removeMessages(MSG_PAUSE);
                handler.sendMessage(handler.obtainMessage(MSG_PAUSE));
            }
        }
    }

    /**
     * Pauses when any animator runs and running is false, resumes when none runs and running is
     * true, and otherwise does nothing; toggling makes a nested call return at once. Pending
     * pause, resume and restart messages are dropped first, since this call settles the state
     * itself.
     */
    @Override
    public void setRunning(boolean running) {
        if (!DrawableUtils.isEnabled() || toggling) {
            return;
        }
        toggling = true;
        if (handler != null) {
            handler.removeMessages(MSG_RESUME);
            handler.removeMessages(MSG_PAUSE);
            handler.removeMessages(MSG_RESTART);
        }
        if (animatorSet != null && animators != null) {
            if (anyItemRunning()) {
                if (!running) {
                    // Play times are read before cancel ends the animations.
                    saveElapsedTimes();
                    cancelAnimators();
                }
            } else if (running) {
                frameCount = 0;
                // Times are restored after the start because restoreElapsedTimes skips items that
                // are not running.
                startAnimators();
                restoreElapsedTimes();
            }
        }
        toggling = false;
    }

    /**
     * True when at least one animator is marked running.
     */
    private boolean anyItemRunning() {
        for (int i = 0; i < itemRunning.length; i++) {
            if (itemRunning[i]) {
                return true;
            }
        }
        return false;
    }

    /**
     * Cancels each animator and marks it stopped; a later start begins from the beginning, with
     * play times put back separately.
     */
    private void cancelAnimators() {
        for (int i = 0; i < animators.length; i++) {
            if (animators[i] != null) {
                animators[i].cancel();
                itemRunning[i] = false;
            }
        }
    }

    /**
     * A rotation with duration 0 and particles with starMaxNum MODE_OFF stay stopped with
     * itemRunning false, so restoreElapsedTimes skips them too.
     */
    private void startAnimators() {
        // start() begins from the beginning and honors the current start delay, so a particle item
        // resumes after the last random pause set for it.
        for (int i = 0; i < animators.length; ++i) {
            if ((rotatingIndex == i && rotateDuration == 0) ||
                    (rayIndex == i && starMaxNum == MODE_OFF)) {
                continue;
            }
            if (animators[i] != null) {
                animators[i].start();
                itemRunning[i] = true;
            }
        }
    }

    /**
     * Records each animator's current play time; the array is reused while the item count stays
     * the same.
     */
    private void saveElapsedTimes() {
        if (itemCount > 0 && (savedElapsed == null || itemCount != savedElapsed.length)) {
            savedElapsed = new long[itemCount];
        }
        for (int i = 0; i < itemCount; i++) {
            if (animators[i] != null) {
                savedElapsed[i] = animators[i].getCurrentPlayTime();
            }
        }
    }

    /**
     * Does nothing unless times were saved for the same item count. Scroll items are not rewound
     * but jump to the position for the current clock time; other running items get their saved
     * play time back.
     */
    private void restoreElapsedTimes() {
        if (savedElapsed == null || savedElapsed.length != itemCount) {
            return;
        }
        for (int i = 0; i < itemCount; i++) {
            if (animators[i] == null || !itemRunning[i]) {
                continue;
            }
            if (themeItems[i].type == ANIM_TYPE_SCROLL) {
                scrollPixels[i] = computeItemOffset(i);
                itemPhase[i] = -1;
                itemOffsetX[i] = scrollPixels[i];
            } else {
                animators[i].setCurrentPlayTime(savedElapsed[i]);
                // Clears the burst, so no particles show until a new one starts.
                particleCounts[i] = 0;
            }
        }
        invalidateAll();
    }

    /**
     * Children draw from this drawable's arrays, so they are redrawn whenever it is.
     */
    private void invalidateAll() {
        invalidateSelf();
        if (children != null) {
            for (int i = 0; i < children.length; ++i) {
                if (children[i] != null) {
                    children[i].invalidateSelf();
                }
            }
        }
    }

    /**
     * Computes the sunrise and sunset windows for the year day of time, in seconds of the day.
     * Months in Time start at 0, so the bases are 21 June and 22 December, with yearDay filled by
     * normalize. With one-hour windows the summer base gives sunriseStart 15360, sunriseEnd 18960,
     * sunsetStart 69420, sunsetEnd 73020, sunsetGap 50460 and nightLength 28740.
     */
    private void updateSunSchedule(Time time) {
        //夏至
        Time summerBase = new Time();
        summerBase.set(21, 5, time.year);
        summerBase.normalize(true);
        int summerDay = summerBase.yearDay;

        //冬至
        Time winterBase = new Time();
        winterBase.set(22, 11, time.year);
        winterBase.normalize(true);
        int winterDay = winterBase.yearDay;

        int day = time.yearDay;

        sunWindow = 3600;
        sunWindowLength = 3600;
        sunriseStart = 17160 - sunWindow / 2;
        sunsetStart = 71220 - sunWindowLength / 2;
        sunsetGap = 71220 - sunWindowLength / 2 - (17160 + sunWindow / 2);

        // Before the summer base, or between the two bases, times move from the summer values by
        // the distance in days: 10 days away moves sunrise 550 s later and sunset 570 s earlier,
        // cutting sunsetGap by 1120 to 49340. On the summer base day neither branch runs and the
        // summer values stay.
        if (day < summerDay || (day > summerDay && day < winterDay)) {
            int diff = summerDay - day;
            int offset = Math.abs(diff) * 55;
            int offset2 = Math.abs(diff) * 57;
            sunsetGap += -(offset + offset2);
            sunriseStart += offset;
            sunsetStart += -offset2;
        } else if (day >= winterDay) {
            // From the winter base on, the winter values apply (sunriseStart 25380, sunsetStart
            // 58980, sunsetGap 30000), and each later day moves sunrise 55 s earlier and sunset 57
            // s later.
            sunriseStart = 27180 - sunWindow / 2;
            sunsetStart = 60780 - sunWindowLength / 2;
            sunsetGap = 60780 - sunWindowLength / 2 - (27180 + sunWindow / 2);
            if (day > winterDay) {
                int diff2 = day - winterDay;
                int offset = diff2 * 55;
                int offset2 = diff2 * 57;
                sunsetGap += offset + offset2;
                sunriseStart += -offset;
                sunsetStart += offset2;
            }
        }
        // The sunrise window, day, sunset window and night always add up to 86400 seconds.
        nightLength = 86400 - sunWindow - sunsetGap - sunWindowLength;
        sunriseEnd = sunriseStart + sunWindow;
        sunsetEnd = sunsetStart + sunWindowLength;
    }


    //maps the current time of day to the scroll offset of the item
    private int computeItemOffset(int index) {
        // The schedule is recomputed only when the year day changes. The strip is read as a cycle
        // of quarters: sunrise maps to 5/8 to 7/8 of its width, day to 7/8 to 9/8, sunset to 1/8
        // to 3/8 and night to 3/8 to 5/8, each advanced in proportion to the time passed in that
        // window.
        Time t = new Time();
        t.setToNow();
        int thisDay = t.yearDay;
        int thisTime = t.hour * 3600 + t.minute * 60 + t.second;
        if (lastDay != thisDay) {
            lastDay = thisDay;

            updateSunSchedule(t);
        }

        int fullWidth = itemWidth[index];
        int offset;
        int offset2;

        if (thisTime >= sunriseStart && thisTime < sunriseEnd) {
            offset = 5 * fullWidth / 8;
            offset2 = (thisTime - sunriseStart) * fullWidth / 4 / sunWindow;
        } else if (thisTime >= sunriseEnd && thisTime < sunsetStart) {
            offset = 7 * fullWidth / 8;
            offset2 = (thisTime - (sunriseEnd)) * fullWidth / 4 / sunsetGap;
        } else if (thisTime >= sunsetStart && thisTime < sunsetEnd) {
            offset = 1 * fullWidth / 8;
            offset2 = (thisTime - (sunsetStart)) * fullWidth / 4 / sunWindowLength;
        } else if (thisTime >= sunsetEnd) {
            offset = 3 * fullWidth / 8;
            offset2 = (thisTime - (sunsetEnd)) * fullWidth / 4 / nightLength;
        } else {
            // Before sunriseStart the previous evening's night goes on, so the seconds since
            // yesterday's sunsetEnd are counted across midnight.
            offset = 3 * fullWidth / 8 + (86400 - sunsetEnd + thisTime)
                    * fullWidth / 4 / nightLength;
            offset2 = 0;
        }
        // Shifts the strip so the computed point sits at the view's horizontal center, then moves
        // it by one strip width if it falls outside -fullWidth to 0. Example: strip 4000, view
        // 1080 and a time at sunsetStart give point 500 and offset 40, wrapped to -3960.
        int offsetA = width / 2 - (offset + offset2);
        int offsetB = offsetA;
        if (offsetA < -fullWidth) {
            offsetB = offsetA + fullWidth;
        } else if (offsetA > 0) {
            offsetB = offsetA - fullWidth;
        }

        return offsetB;
    }

    /**
     * Returns milliseconds per pixel for the stage the offset falls in: the stage's length in
     * seconds times 1000, over the width of that stage's band in classifyOffset. With width 4000
     * the bands are 1000 pixels for sunrise and sunset, 1500 for day and 500 for night, so a 50460
     * s day gives 33640 ms per pixel. Lengths of 0 or less fall back to 11 hours or 1 hour.
     */
    private int computeFrameDelay(int width, int offset) {
        int quarter = width / 4;
        int baseIntercept = width / 16;
        //duration
        int dayDuration = sunsetGap > 0 ? sunsetGap : (60 * 60 * 11);
        int nightDuration = nightLength > 0 ? nightLength : (60 * 60 * 11);
        int sunriseDuration = sunWindow > 0 ? sunWindow : 60 * 60;
        int sunsetDuration = sunWindowLength > 0 ? sunWindowLength : 60 * 60;

        int step = classifyOffset(width, offset, baseIntercept);
        if (step == 0) {
            return sunriseDuration * 1000 / quarter;
        } else if (step == 1) {
            return dayDuration * 1000 / (quarter + baseIntercept * 2);
        } else if (step == 2) {
            return sunsetDuration * 1000 / quarter;
        } else if (step == 3) {
            return nightDuration * 1000 / (quarter - baseIntercept * 2);
        }
        return 0;
    }

    /**
     * Sorts the absolute offset into bands shifted by baseIntercept (b): day covers the top and
     * bottom eighth of the width plus b each, sunrise 5/8 - b to 7/8 - b, sunset 1/8 + b to 3/8 +
     * b, and night what is left between.
     */
    private int classifyOffset(int width, int offset, int baseIntercept) {
        int abs = Math.abs(offset);
        if (abs >= width * 7 / 8 - baseIntercept || abs < width / 8 + baseIntercept) {
            return 1;
        } else if (abs >= width * 5 / 8 - baseIntercept) {
            return 0;
        } else if (abs < width * 3 / 8 + baseIntercept) {
            return 2;
        } else {
            return 3;
        }
    }

    /**
     * Stage lookup for draw with its own band layout: with width 4000 (b = 250), day is an
     * absolute offset of at least 2500 or below 1125, sunrise 2250 to 2500, night 1250 to 2250 and
     * sunset 1125 to 1250.
     */
    private int classifyAngle(int width, int offset) {
        int abs = Math.abs(offset);
        int baseIntercept = width / 16;
        if (abs >= width / 2 + baseIntercept * 2 || abs < width / 4 + baseIntercept / 2) {
            return 1;
        } else if (abs >= width / 2 + baseIntercept) {
            return 0;
        } else if (abs >= width / 4 + baseIntercept) {
            return 3;
        } else {
            return 2;
        }
    }

    /**
     * Runs on every animator update and writes the state draw reads. While the keyboard is not
     * shown it only posts a pause, which stops all animators until a resume.
     */
    private void onAnimationFrame(ValueAnimator animator, float phase) {
        if (!DrawableUtils.isEnabled()) {
            return;
        }
        if (!MiYuIMEService.isKeyboardActive()) {
            if (handler != null) {
                handler.removeMessages(MSG_PAUSE);
                handler.sendMessage(handler.obtainMessage(MSG_PAUSE));
            }
            return;
        }
        if (animator == null || animators == null) {
            return;
        }
        if (MiYuIMEService.statsEnabled) {
            frameCount++;
        }
        // Updates from animators of an earlier item list have no entry in the map and are ignored.
        int index = animatorIndex.get(animator) == null ? -1 : animatorIndex.get(animator);
        if (index < 0 || index >= itemCount) {
            return;
        }
        int x;
        int type = themeItems[index].type;
        if (type == ANIM_TYPE_ROTATE) {
            ++frameTicks[index];
            if (frameTicks[index] < 0) {
                return;
            }
            frameTicks[index] = 0;
            // Scales to cover size, then rotates by phase degrees around the scaled bitmap's
            // center, which draw places at the bottom center of the view.
            rotateMatrix.reset();
            rotateMatrix.postScale(itemScale[index], itemScale[index]);
            rotateMatrix.postRotate(phase, itemWidth[index] * itemScale[index] / 2,
                    itemHeight[index] * itemScale[index] / 2);

        } else if (type == ANIM_TYPE_SCROLL) {
            // A phase below the last one means the animator repeated, so one pixel of travel is
            // done: the strip moves one pixel left, wrapping at its full width, and the next
            // cycle's delay plus the 1000 ms cycle equals computeFrameDelay, so 33640 ms per pixel
            // gives a 32640 ms delay. itemPhase goes above the range so later updates wait, and
            // hasMessages keeps only one restart pending.
            if (phase < itemPhase[index]) {
                //cycle finished: move one step and wait until the next one is due
                if (handler != null && !handler.hasMessages(MSG_RESTART, index)) {
                    x = itemWidth[index];
                    scrollPixels[index] -= itemRange[index];
                    if (scrollPixels[index] <= -x) {
                        scrollPixels[index] += x;
                    }
                    itemPhase[index] = itemRange[index] + 1;
                    animator.setStartDelay((long) (computeFrameDelay(x, scrollPixels[index]) * itemRange[index]
                            - animator.getDuration()));
                    handler.sendMessage(handler.obtainMessage(MSG_RESTART, index));
                }
                return;
            }
            // Between steps the offset slides from scrollPixels to one pixel further left as phase
            // goes from 0 to 1.
            itemOffsetX[index] = ((float) scrollPixels[index]) - phase;
            itemPhase[index] = phase;
        } else if (type == ANIM_TYPE_SUN) {
            //wake up interval
            if (phase < itemPhase[index]) {
                // End of a burst: clears the particles, sets a pause of 2000 to just under 5000 ms
                // before the next one and posts one restart; raising itemPhase above the range
                // keeps the rest of this cycle in this branch.
                if (handler != null && !handler.hasMessages(MSG_RESTART, index)) {
                    animator.setStartDelay((long) (Math.max(2000, Math.random() * 5 * 1000)));
                    itemPhase[index] += 1f;
                    particleCounts[index] = 0;
                    invalidateAll();
                    handler.sendMessage(handler.obtainMessage(MSG_RESTART, index));
                }
                return;
            }
            //start: pick start position and speed from the angle
            if (itemPhase[index] < 0) {
                // A new burst is set up only after a restart set itemPhase to -1. The start x is
                // random across the width, moved by part of a quarter width depending on the
                // angle, and baseY is the matching intercept of the travel line. Speed is 6 times
                // an angle-dependent factor of at least 0.2; angles 90 and 270 use 4.8, 0 and 180
                // keep 6, and all four take a random baseY.
                double speed = 6;
                if (angleDeg <= 270 && angleDeg > 180
                        || angleDeg == 90) {
                    double heightPart = height / 5. * (1 - (angleDeg - 180.) / 90);
                    scrollPixels[index] = (int) (width * Math.random())
                            - (int) (width / 4. * (1 - (angleDeg - 180.) / 90));
                    if (angleDeg != 270 && angleDeg != 90) {
                        speed = 6 * Math.max(.2, 1 - (angleDeg - 180.) / 90);
                        baseY[index] = (int) heightPart - (int) (scrollPixels[index] * tanAngle);
                    } else {
                        speed = 4.800000000000001;
                        baseY[index] = (int) (height * Math.random()) + (int) heightPart;
                    }
                } else if (angleDeg <= 180 && angleDeg > 90
                        || angleDeg == 0) {
                    double heightPart = height / 5. * (angleDeg - 90.) / 90;
                    scrollPixels[index] = (int) (width * Math.random())
                            - (int) (width / 4. * (angleDeg - 90.) / 90);
                    if (angleDeg != 180 && angleDeg != 0) {
                        speed = 6 * Math.max(.2, (angleDeg - 90.) / 90);
                        baseY[index] = -(int) heightPart - (int) (scrollPixels[index] * tanAngle) + height / 2;
                    } else {
                        baseY[index] = (int) (height * Math.random()) + (int) heightPart;
                    }
                } else if (angleDeg > 270 && angleDeg < 360) {
                    speed = 6 * Math.max(.2, (angleDeg - 270.) / 90);
                    scrollPixels[index] = (int) (width * Math.random())
                            + (int) (width / 4. * (1 - (angleDeg - 270.) / 90));
                    baseY[index] = (int) (height / 5. * (1 - (angleDeg - 270.) / 90))
                            - (int) (scrollPixels[index] * tanAngle);
                } else {
                    speed = 6 * Math.max(.2, (90 - angleDeg) / 90);
                    scrollPixels[index] = (int) (width * Math.random())
                            + (int) (width / 4. * (1 - angleDeg / 90));
                    baseY[index] = -(int) (height / 5. * (1 - angleDeg / 90))
                            - (int) (scrollPixels[index] * tanAngle) + height / 2;
                }
                // The count is random from 0 to starMaxNum, so a burst can be empty.
                particleCounts[index] = Math.min((int) ((starMaxNum + 1) * Math.random()), starMaxNum);
                for (int j = 0; j < particleCounts[index]; j++) {
                    // Particle j moves between speed + j and 2 * speed + j pixels per phase unit.
                    // The first particle starts at the burst origin with full alpha; the others
                    // get random extra offsets within the width and the top two thirds of the
                    // height, and alpha 180 to 254.
                    particleSpeeds[j] = speed + j + Math.random() * speed;
                    if (particlePaints[j] == null) {
                        particlePaints[j] = new Paint();
                        particlePaints[j].setAntiAlias(true);
                    }
                    if (j == 0) {
                        particleXStart[j] = 0;
                        particleYStart[j] = 0;
                        particleAlpha[j] = 255;
                    } else {
                        particleXStart[j] = (int) (width * Math.random());
                        particleYStart[j] = (int) (height * 2 / 3 * Math.random());
                        particleAlpha[j] = (int) (Math.random() * 75.) + 180;
                    }
                    if (particleMatrices[j] == null) {
                        particleMatrices[j] = new Matrix();
                    }
                    // Stretches the bitmap horizontally by 0.8 to under 1.8, then turns it to the
                    // travel angle around its intrinsic center.
                    particleMatrices[j].reset();
                    particleMatrices[j].postScale((float) (Math.random() * 1.0 + 0.8f), 1f);
                    particleMatrices[j].postRotate((float) angleDeg,
                            itemWidth[index] / 2,
                            itemHeight[index] / 2);
                }
            }
            itemPhase[index] = phase;

            ++frameTicks[index];
            if (frameTicks[index] < 0) {
                return;
            }
            frameTicks[index] = 0;
            // Alpha stays full for the first 70 percent of the phase and then falls linearly to 0;
            // at phase 85 it is (100 - 85) * 100 / 30 = 50, so a particle with base alpha 255 gets
            // 127.
            int alpha = 100;
            if (phase > itemRange[index] * 7f / 10f) {
                alpha = (int) ((itemRange[index] - phase) * 100f / (itemRange[index] * 3f / 10f));
            }
            for (int j = 0; j < particleCounts[index]; j++) {
                particlePaints[j].setAlpha(particleAlpha[j] * alpha / 100);
                //calculate x
                if (angleDeg == 90 || angleDeg == 270) {
                    // Vertical angles keep x at the burst start; between 90 and 270 degrees
                    // particles move right, otherwise left, by phase times their speed.
                    particleX[j] = scrollPixels[index];
                } else {
                    if (angleDeg > 90 && angleDeg < 270) {
                        particleX[j] = (int) (scrollPixels[index] + phase * particleSpeeds[j]);
                    } else {
                        particleX[j] = (int) (scrollPixels[index] - phase * particleSpeeds[j]);
                    }
                }
                //calculate y
                if (angleDeg == 0 || angleDeg == 180) {
                    // Horizontal angles keep y at baseY; 90 rises from the bottom edge, 270 falls
                    // from the top, and other angles follow the line through baseY with slope
                    // tanAngle.
                    particleY[j] = baseY[index];
                } else {
                    if (angleDeg == 90) {
                        particleY[j] = height - (int) (phase * particleSpeeds[j]);
                    } else if (angleDeg == 270) {
                        particleY[j] = (int) (phase * particleSpeeds[j]);
                    } else {
                        particleY[j] = baseY[index] + (int) (particleX[j] * tanAngle);
                    }
                }
            }
        }
        // Each update that gets this far, for any item type, redraws this drawable and its
        // children.
        invalidateAll();
    }

    /**
     * rotateSpeedLevel is stored in rotateDuration as milliseconds per turn. Level 3 gives
     * 480000 ms, level 0 stops the rotation, and unknown levels give 720000. Pause or resume is
     * posted only when the level crosses zero, compared against the old value before it is
     * replaced. The handler ignores the index in these messages and pauses or resumes everything.
     */
    @Override
    public void applyParams(int rotateSpeedLevel, int starMaxNum, int rotateAngle) {
        if (rotatingIndex >= 0 && rotatingIndex < animators.length && animators[rotatingIndex] != null) {
            if (this.rotateDuration != 0 && rotateSpeedLevel == MODE_OFF) {
                handler.sendMessage(handler.obtainMessage(MSG_PAUSE, rotatingIndex));
            } else if (this.rotateDuration == 0 && rotateSpeedLevel != MODE_OFF) {
                handler.sendMessage(handler.obtainMessage(MSG_RESUME, rotatingIndex));
            }
            switch (rotateSpeedLevel) {
                case 0:
                    this.rotateDuration = 0;
                    break;
                case 1:
                    this.rotateDuration = 1200000;
                    break;
                case 2:
                    this.rotateDuration = 720000;
                    break;
                case 3:
                    this.rotateDuration = 480000;
                    break;
                case 4:
                    this.rotateDuration = 240000;
                    break;
                case 5:
                    this.rotateDuration = 120000;
                    break;
                default:
                    this.rotateDuration = 720000;
                    break;
            }
            // The new duration goes straight to the existing animator; with level 0 it is 0 and
            // startAnimators skips the item on the next resume.
            animators[rotatingIndex].setDuration(this.rotateDuration);
        }
        if (rayIndex >= 0 && rayIndex < animators.length && animators[rayIndex] != null) {
            // starMaxNum is the largest particle count per burst. Values outside 0 to
            // MAX_PARTICLES are not stored.
            if (this.starMaxNum != starMaxNum) {
                if (this.starMaxNum != MODE_OFF && starMaxNum == MODE_OFF) {
                    handler.sendMessage(handler.obtainMessage(MSG_PAUSE, rayIndex));
                } else if (this.starMaxNum == MODE_OFF && starMaxNum != MODE_OFF) {
                    handler.sendMessage(handler.obtainMessage(MSG_RESUME, rayIndex));
                }
                if (starMaxNum >= 0 && starMaxNum <= MAX_PARTICLES) {
                    this.starMaxNum = starMaxNum;
                }
            }
            // Accepted angles run from 0 to 350 degrees; a change recomputes the tangent and posts
            // a restart of the particle animator, whose -1 phase makes the next update start a
            // burst at the new angle.
            if (rotateAngle >= 0 && rotateAngle <= 360 - 10) {
                if (angleValue != rotateAngle) {
                    angleValue = rotateAngle;
                    angleDeg = angleValue;
                    tanAngle = Math.tan(Math.toRadians(angleDeg));
                    //stop restart
                    handler.sendMessage(handler.obtainMessage(MSG_RESTART, rayIndex));
                }
            }
        }
    }

    /**
     * Holds its drawable weakly, so queued messages do not keep it alive, and messages that arrive
     * after it is collected are ignored.
     */
    private static class AnimHandler extends Handler {
        private WeakReference<SunTimeAnimDrawable> owner;

        public AnimHandler(SunTimeAnimDrawable owner) {
            this.owner = new WeakReference<>(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            final SunTimeAnimDrawable owner = this.owner.get();
            if (owner == null) {
                return;
            }
            switch (msg.what) {
                case MSG_PAUSE:
                    owner.setRunning(false);
                    break;
                case MSG_RESUME:
                    owner.setRunning(true);
                    break;
                // Cancel and start make the newly set start delay apply; itemRunning is set and
                // itemPhase goes to -1 so the next update begins a new scroll step or particle
                // burst.
                case MSG_RESTART:
                    if (msg.obj != null) {
                        int index = (int) msg.obj;
                        if (index >= 0 && owner.animators != null && index < owner.animators.length) {
                            owner.animators[index].cancel();
                            owner.animators[index].start();
                            owner.itemRunning[index] = true;
                            owner.itemPhase[index] = -1;
                        }
                    }
                    break;
                case MSG_STEP_CHANGE:
                    if (msg.obj != null) {
                        //the new step is read but not used
                        ((Integer) msg.obj).intValue();
                    }
                    break;
            }
        }
    }
}
