/*
 * Abstract base for an animated item's state, which subclasses complete with layout, value
 * computation, progress, scale, alpha and rotation. A MotionEngine drives it: enable and disable
 * call into the engine and then record lifecycle states that isReady and isDone read, and
 * resolveLayer asks the engine for a layer. Timing combines a start time, an elapsed offset that
 * counts only in the timed state, and a duration; the owner target's timestamp is measured against
 * these. status supplies the constants that every state check compares against, and setDuration
 * must run before any time comparison. Visibility, phase bit flags and plain or keyed tags are
 * kept alongside.
 */
package com.ralberen.keyboard.core;

import android.util.SparseArray;

public abstract class MotionState {
    public static final int MODE_LOAD = 1;
    public static final int MODE_DOWNLOAD = 2;
    public static final int DIALOG_FLAG_DEFAULT = 1;
    public static final String PEN_UP_MAX_MS = "/n";
    public static final int PEN_UP_OFFSET_MS = 0;
    public static final int PEN_UP_STEPS = 0;
    public static final int MODE_INSTALL = 1;
    public static final int MODE_RESUME = 4;
    public static final int MODE_PAUSE = 5;
    public static final int MODE_CANCEL = 6;
    public static final int MODE_RECOGNITION = 7;
    /**
     * Starts as MotionLayer.LAYER_DEFAULT; this class only reads it in getLayerType, but
     * subclasses can assign it since it is protected.
     */
    protected int layerType = MotionLayer.LAYER_DEFAULT;
    protected MotionTarget owner;
    /**
     * Holds the tags set by setKeyedTag; getKeyedTag returns null for a key that was never stored.
     */
    private SparseArray<Object> keyedTags = new SparseArray<>();
    public long elapsedOffset;
    public Object tag;

    public Object MSG_DOWNLOAD_PROGRESS;
    public CharSequence MSG_INSTALL_START;
    public String label;
    public int mode;
    public float textSize = -1f;
    public int textColor;
    public void setDuration(ScaledValue scaledValue){
        duration = scaledValue;
    }
    /**
     * Set through setDuration; getDuration, isTimeUp and isOutOfRange read its scaledValue as the
     * time window.
     */
    public ScaledValue duration;
    /**
     * Requires setDuration first; with no ScaledValue set, this throws NullPointerException.
     */
    public long getDuration(){
        return duration.scaledValue;
    }
    public abstract int getType();
    public abstract float getProgress();
    public String[] MSG_INSTALL_DONE;
    public abstract void onLayout(MotionEngine motionEngine, float width, float height);
    public abstract float[] computeValues(MotionEngine motionEngine, long elapsedMs);
    public abstract float getScale();
    public abstract float getAlpha();
    public abstract float getRotation();
    public float speedFactor;
    public int layer;
    public byte lightThemeLayout = 0;
    public int resolveLayer(MotionEngine motionEngine){
        return motionEngine.resolveLayer(this);
    }
    public int savedPenUpTime;
    public int lightThemeDefaultColor = 0;
    public boolean deepDefaultCheck;
    public boolean deepDefaultLayout;
    public float deepThemeDefaultColor = -1f;
    public int visibleFlag;
    public int lightThemeEnabled = 0;
    public int deepThemeEnabled = 0;
    /**
     * -1f marks these as unset, and isReady needs both measuredWidth and measuredHeight above
     * -1f.
     */
    public float measuredWidth = -1f;
    public float measuredHeight = -1f;
    private int visibleState = 0;
    public int measureState = 0;
    public int timedState = 0;
    public int prepareState = -1;
    public int thicknessLayout = 0;
    public int phaseFlags = 0;
    public int phaseState = -1;
    public int scrollView;
    public float seekBarStyler;
    public Animator<?> animator;
    /**
     * Supplies the state constants compared below; it starts null, and getCurrentTime and
     * isRunning treat a null status as untimed.
     */
    public MotionStatus status = null;
    public int penUpSeekBar= 0;
    public boolean thicknessTitle;
    public int order=-1;
    private long startTime;
    /**
     * Passes only after both sizes are measured and enable has run, since enable is what sets
     * measureState to STATE_ENABLED.
     */
    public boolean isReady(){
        return (measuredWidth > -1f && measuredHeight > -1f) && measureState == status.STATE_ENABLED;
    }
    /**
     * The engine acts first, then measureState is marked enabled so isReady can pass.
     */
    public void enable(MotionEngine motionEngine , boolean fromWorkerThread){
        motionEngine.enable(this,fromWorkerThread);
        this.measureState = status.STATE_ENABLED;
    }

    public boolean isDone(){
        return  prepareState == status.STATE_HIDDEN;
    }
    /**
     * The engine call comes first; prepareState is then set to STATE_HIDDEN, which is exactly what
     * isDone checks.
     */
    public void disable(MotionEngine motionEngine, boolean fromWorkerThread){
        motionEngine.disable(this,fromWorkerThread);
        this.prepareState = status.STATE_HIDDEN;
    }
    public Animator<?> getAnimator(){
        return animator;
    }
    /**
     * Needs both the flag and the state: setVisible(false) clears only visibleFlag, and a later
     * setVisible(true) restores both.
     */
    public boolean isVisible(){
        return visibleFlag == 1 && visibleState == status.STATE_VISIBLE;
    }

    /**
     * With no owner this reports true; otherwise it applies isTimeUp to the owner's timestamp.
     */
    public boolean isTargetReached(){
        if(null == owner){
            return true;
        }
        return isTimeUp(owner.timestamp);
    }
    // True once the time from now until the timestamp reaches the duration.
    public boolean isTimeUp(long timestamp){
        long distance = timestamp - getCurrentTime();
        // Example: start 1000 with a timed offset of 200 gives now 1200; an owner timestamp of
        // 1700 and duration 500 give distance 500, so this returns true, while 1600 returns false.
        return  distance >= getDuration() ;
    }
    public boolean isTargetPassed(){
        if(null == owner){
            return true;
        }
        return isOutOfRange(owner.timestamp);
    }
    // True when the timestamp is not after now or at least the duration away.
    public boolean isOutOfRange(long timestamp){
        long distance = timestamp - getCurrentTime();
        // With duration 500 and now 1200: a timestamp of 1200 or earlier gives true, 1500
        // (distance 300) gives false, and 1700 (distance 500) gives true.
        return  distance <= 0 || distance >= getDuration() ;
    }
    /**
     * A null owner counts as behind; otherwise this is true only when the owner's timestamp is
     * strictly before the current time.
     */
    public boolean isTargetBehind(){
        if(null == owner){
            return true;
        }
        return owner.timestamp < getCurrentTime();
    }
    /**
     * Side effect: outside STATE_PHASE the phaseFlags are cleared, so stale bits do not carry over
     * into the next phase.
     */
    public boolean isPhaseActive(){
        if(phaseState != status.STATE_PHASE){
            phaseFlags = 0;
            return false;
        }
        return true;
    }
    public boolean isPhaseRunning(){
        return phaseState == status.STATE_PHASE && phaseFlags != 0;
    }
    /**
     * Every bit of mask must be set: mask 0b0110 passes with flags 0b0111 but fails with 0b0100,
     * and a zero mask passes whenever the phase is active.
     */
    public boolean hasPhaseFlags(int mask){
        return phaseState == status.STATE_PHASE && (phaseFlags&mask )== mask;
    }
    public void setVisible(boolean visible){
        if(visible){
            visibleState = status.STATE_VISIBLE;
            visibleFlag = 1;
        }else{
            visibleFlag = 0;
        }
    }
    public MotionTarget getOwner() {
        return owner;
    }

    public void setOwner(MotionTarget owner) {
        this.owner = owner;
    }

    public int getLayerType() {
        return layerType;
    }
    public void setTag(Object tag){
        this.tag = tag;
    }
    public void setKeyedTag(int key,Object tag){
        keyedTags.put(key,tag);
    }
    public Object getKeyedTag(int key){
        return keyedTags != null ? keyedTags.get(key):null;
    }

    /**
     * Sets the offset added to the start time and marks the state as timed.
     */
    public void setElapsedOffset(long elapsedOffset){
        this.elapsedOffset = elapsedOffset;
        timedState = status.STATE_TIMED;
    }
    /**
     * Resets the offset to 0 but leaves timedState as it is, so a timed state keeps adding later
     * offsets to this new start.
     */
    public void setStartTime(long startTime){
        this.startTime = startTime;
        elapsedOffset = 0;
    }
    public long getStartTime(){
        return startTime;
    }

    /**
     * Start time plus the elapsed offset while timed; otherwise the offset is reset and the start time alone is returned.
     */
    public long getCurrentTime(){
        // Clears the offset as a side effect whenever the state is not timed, so even read-only
        // callers drop a stale offset.
        if(null==status || status.STATE_TIMED != timedState){
            elapsedOffset = 0;
        }
        return null != status && status.STATE_TIMED == timedState ? startTime + elapsedOffset:startTime;
    }
    /**
     * True only when timed with a nonzero offset; like getCurrentTime, it clears the offset when
     * not timed.
     */
    public boolean isRunning(){
        if(null==status || status.STATE_TIMED != timedState){
            elapsedOffset = 0;
            return false;
        }
        return null != status && status.STATE_TIMED == timedState && elapsedOffset != 0;
    }
}
