/*
 * Keeps the handwriting keyboard's state in one shared instance: the chosen mode, keyboard height
 * and visibility, raw stroke points and punctuation candidates. Touch code adds points with
 * addStrokePoint and addStrokeBreak; the flat list is then read as a comma string or an int array
 * and emptied with clearStrokePoints. Recognition calls go through getEngine, which returns the
 * HandwritingEngine singleton only while engineType equals ENGINE_TYPE_CHAR, so each engine call
 * checks for null first. Pen type and pinyin-hint flags are static, loaded lazily from the cache
 * and written back on each set. Layout methods call into the IME service, so setImeService and
 * setContainer have to run before the visibility and apply methods.
 */
package com.ralberen.keyboard.handwriting;

import android.view.View;
import android.widget.LinearLayout;

import com.brinotro.chocolateime.Engine;
import com.ralberen.keyboard.core.GifStorage;
import com.ralberen.keyboard.AppContext;
import com.ralberen.keyboard.InputContainerView;
import com.ralberen.keyboard.MiYuIMEService;
import com.ralberen.keyboard.handwriting.view.HWKeyboardMiYuView;
import com.ralberen.keyboard.latinime.KeyBoardConfigConstants;
import com.ralberen.keyboard.util.DrawableUtils;
import com.cyralin.llibrary.bugtags.BugTagsManager;
import com.cyralin.llibrary.utils.ContextHolder;
import com.cyralin.llibrary.utils.cache.CacheHelper;
import com.cyralin.llibrary.utils.cache.CacheUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Created lazily by getInstance, but the constructor is public, and each instance it builds
 * rewrites the static candidatePunctuation and modeNames tables.
 */
public class HandwriteManager {

    /** 笔形取值 */
    public @interface PenType {}

    /**
     * * 主模式：单字
     */
    public static final int MODE_SINGLE_CHAR = 1;
    /**
     * 主模式：中文行写
     */
    public static final int MODE_LINE_WRITE = 1;
    /**
     * 主模式：中文叠加写
     */
    public static final int MODE_OVERLAY_WRITE = 2;
    /**
     * * 主模式：英文行写
     */
    public static final int MODE_ENGLISH_LINE = 3;

    /**
     * * 主模式：无
     */
    public static final int MODE_NONE = 0;

    /**
     * 笔形-默认
     */
    public static final int PEN_NORMAL = 0;
    /**
     * 笔形-毛笔
     */
    public static final int PEN_BRUSH = 1;


    /** 键盘高度默认 */
    public static final int VIEW_MODE_DEFAULT = 0;
    /** 全屏手写 */
    public static final int VIEW_MODE_FULL_SCREEN = 2;
    /** 手写识别字符引擎 */
    public static final int ENGINE_TYPE_CHAR = 1;
    public static final int HANDWRITE_ON = 1;
    /** 候选状态个数 */
    public static final int CANDIDATE_STATE_COUNT = 4;

    /** 标点符号 */
    private static String[][] candidatePunctuation = {
            {"？", "！", "、", "：", "“”"},
            {"？", "！", "、", "：", "“”"},
            {"？", "！", "、", "：", "“”"},
            {"?", "!", "、", ":", "\"\""},
    };

    /** 是否显示拼音提示 */
    public static Boolean hinPinyinSupported;
    /**
     * Null until getPenType or setPenType runs; getPenType then fills it from the cache key
     * Main_handwriting_pen_type, with 0 as the default.
     */
    @PenType
    public static Integer penType;
    /**
     * One row per engine mode 0 to 3: the first three rows hold full-width Chinese marks, and the
     * last holds ASCII marks for the English line mode (3). buildCandidates picks the row with
     * getEngine().getMode().
     */
    private static String[][] punctuationByMode = {
            {"？", "！", "、", "：", "“”"},
            {"？", "！", "、", "：", "“”"},
            {"？", "！", "、", "：", "“”"},
            {"?", "!", "、", ":", "\"\""}
    };
    /** 两种笔形 */
    public static String[] penNames = {"普通", "笔锋"};
    /**
     * Indexed by getEngineMode in getModeName; the constructor replaces it with typeNames.
     */
    public static String[] modeNames = {"中文单字", "中文行写", "中文叠写", "英文行写"};
    public static String[] typeNames = {"单字", "行写", "叠写", "英文行写",};

    /** 输入此页原始坐标list */
    private List<Integer> strokePoints = new ArrayList<Integer>();

    /** 字符串候选队列 */
    private List<CharSequence> charCandidates = new ArrayList<CharSequence>();
    /** 候选词队列 */
    private List<CharSequence> candidateList = new ArrayList<CharSequence>();

    /** 手写引擎类型 */
    public int engineType;
    /** 候选状态 */
    private int candidateMode;
    /** 手写模式，默认为普通单字 */
    private int handwriteMode = MODE_SINGLE_CHAR;
    /** 手写输入是否开启 */
    private boolean handwriteEnabled;
    /** 手写View是否显示 */
    private boolean handwriteVisible = false;
    /** 键盘高度 */
    private int keyboardHeight;
    /** 键盘高度阈值 */
    private int keyboardHeightCap = 0;
    /** 额外高度 */
    private int extraHeight = 0;

    /**
     * Layout target of setHandwriteVisible; while it is null that method returns without changing
     * anything.
     */
    private View container;
    /**
     * Set through setImeService; the apply, refresh, visibility and enable methods all call into
     * it.
     */
    private MiYuIMEService imeService;

    private static HandwriteManager instance;

    public HandwriteManager() {
        if (!isHandwriteSupported()) {
            return;
        }
        // Replaces shared static tables. After this, candidatePunctuation has four rows and
        // modeNames has four names, indexed by engine mode.
        candidatePunctuation = punctuationByMode;
        modeNames = typeNames;

        // Without this call engineType stays 0, getEngine returns null, and every recognition call
        // does nothing.
        setEngine(ENGINE_TYPE_CHAR);
    }

    /**
     * Not synchronized: the first caller creates the instance, and later callers get the same one.
     */
    public static HandwriteManager getInstance() {
        if (instance == null) {
            instance = new HandwriteManager();
        }
        return instance;
    }

    public void setImeService(MiYuIMEService imeService) {
        this.imeService = imeService;
    }

    /**
     * 设置键盘高度
     *
     * @param height   键盘高度
     * @param capping  是否只在高度超过阈值时才设置
     */
    public void setKeyboardHeight(int height, boolean capping) {
        // The threshold is computed once, on the first call, as four times the minimum key height
        // in pixels; for example, a 40 px minimum gives a 160 px cap.
        if (keyboardHeightCap == 0) {
            keyboardHeightCap = DrawableUtils.getDimensionPx(ContextHolder.getContext(),
                    KeyBoardConfigConstants.getKeyboardKeyHeightLimitedMin()) * 4;
        }
        // The height is stored when capping is off, when it is above the cap, or in landscape.
        // With capping on in portrait, a height of 150 under a 160 cap is ignored and the old
        // value kept.
        if (!capping || capping && height > keyboardHeightCap || !MiYuIMEService.isPortraitMode()) {
            this.keyboardHeight = height;
        }
    }

    /**
     * 获取键盘高度
     *
     * @return  键盘高度
     */
    public int getKeyboardHeight() {
        // Reading the height has a side effect: outside full-screen mode, each call switches the
        // service's full-screen handwriting flag off.
        if (!isFullScreenMode()) {
            MiYuIMEService.getInstance().setFullScreenHandwrite(false);
        }

        return keyboardHeight;
    }

    /**
     * 设置手写输入是否开启
     *
     * @param enabled
     */
    public void setHandwriteEnabled(boolean enabled) {
        this.handwriteEnabled = enabled;
        // Persisted as 1 or 0 under inputtype_handwrite, with the IME service passed as the cache
        // context.
        CacheUtils.putInt(imeService, "inputtype_handwrite", enabled ? 1 : 0);
    }

    /**
     * 手写输入是否可用
     *
     * @return  true：可用  false：不可用
     */
    public boolean isHandwriteEnabled() {
        return handwriteEnabled;
    }

    public boolean isEnabled() {
        return isHandwriteEnabled();
    }

    /**
     * 手写View是否正在显示
     */
    public boolean isShowing() {
        return handwriteVisible;
    }



    /**
     * 设置手写模式为全屏或默认
     *
     * @param handwriteMode  模式类型（full screen mode or Default)
     */
    public void setHandwriteMode(int handwriteMode) {
        // Only stores the value. isFullScreenMode compares it with VIEW_MODE_FULL_SCREEN (2),
        // while applyHandwriteMode and applyHandwriteLayout compare it with MODE_SINGLE_CHAR (1).
        this.handwriteMode = handwriteMode;
    }

    /**
     * 全屏手写是否生效：popups over the keyboard switch it off while they cover it and back on
     * when they close; the chosen mode (isFullScreenMode) stays as it is.
     */
    public void setFullScreenEnabled(boolean enabled) {
        MiYuIMEService.getInstance().setFullScreenHandwrite(enabled);
    }

    /**
     * 判断是否为全屏模式
     *
     * @return   true:全屏模式  false:默认键盘模式
     */
    public boolean isFullScreenMode() {
        return handwriteMode == VIEW_MODE_FULL_SCREEN;
    }

    /**
     * 该手写方式是否可用
     *
     * @return  true：可用    false：不可用
     */
    public boolean isHandwriteAvailable() {
        // Available only in the default (not full-screen) view mode and in portrait.
        return !isFullScreenMode() && MiYuIMEService.isPortraitMode();
    }

    /**
     * 获取手写键盘的额外高度
     *
     * @return   额外高度
     */
    public int getExtraHeight() {
        // Computed once and cached; 0 also means "not yet computed", so a result of 0 is
        // recomputed on every call.
        if (extraHeight == 0) {
            int imW = AppContext.screenWidth;
            int imH = AppContext.screenHeight;

            // For a 1080×2340 screen: d = 799 and d2 = 637, d2a = 889, min(799, 889) = 799, so
            // extra is 162. For 2340×1080: d = 1731, d2 = 1380, d2a = 410, min gives 410, and 410
            // − 1380 is negative, so it clamps to 0.
            int d = imW * 74 / 100;
            int d2 = imW * 59 / 100;
            int d2a = imH * 38 / 100;
            d = Math.min(d, d2a);
            extraHeight = d - d2;
            if (extraHeight < 0) {
                extraHeight = 0;
            }
        }

        // The cached value counts only while the view is showing and available; otherwise callers
        // get 0.
        return handwriteVisible && isHandwriteAvailable() ? extraHeight : 0;
    }


    /**
     * 手写引擎是否就绪
     *
     * @return  true：就绪   false：未就绪
     */
    public boolean isEngineReady() {
        // Needs both availability (default mode, portrait) and the engine singleton reporting
        // isMode5.
        return isHandwriteAvailable() && Engine.getInstance().isMode5();
    }

    /**
     * 应用手写模式
     *
     * 切换手写模式后重置候选状态并刷新键盘
     */
    public void applyHandwriteMode() {

        // Failures while hiding panels and resetting candidates are reported and swallowed, so the
        // mode switch still goes ahead.
        if (imeService != null) {
            try {
                imeService.hideAllPanels();
                imeService.resetCandidateState();
                imeService.getCandidateIndex();
            } catch (Exception e) {
                BugTagsManager.getInstance().sendException(e);
            }
        }

        // Mode value 1 (MODE_SINGLE_CHAR, which MODE_LINE_WRITE also equals) refreshes the
        // candidate container and selects keyboard mode 5; every other value selects keyboard mode
        // 4.
        if (handwriteMode == MODE_SINGLE_CHAR) {
            if (imeService != null) {
                imeService.refreshCandidateContainer();
            }
            imeService.setKeyboardMode(5, true);
        } else {
            imeService.setKeyboardMode(4, true);
        }
        GifStorage.onInputChanged(imeService.getCurrentPackageName(), imeService);
        // Saved under handwrite_mode only after the keyboard mode has been set; refreshIme then
        // rebuilds the popup bounds and the candidate background.
        CacheUtils.putInt(ContextHolder.getAppContext(),
                "handwrite_mode", handwriteMode);
        refreshIme();
    }

    /**
     * Same reset, save and refresh steps as applyHandwriteMode, but the keyboard mode is left
     * unchanged.
     */
    public void applyHandwriteLayout() {

        if (imeService != null) {
            try {
                imeService.hideAllPanels();
                imeService.resetCandidateState();
                imeService.getCandidateIndex();
            } catch (Exception e) {
                BugTagsManager.getInstance().sendException(e);
            }
        }
        if (handwriteMode == MODE_SINGLE_CHAR) {
            if (imeService != null) {
                imeService.refreshCandidateContainer();
            }
        }
        GifStorage.onInputChanged(imeService.getCurrentPackageName(), imeService);
        CacheUtils.putInt(ContextHolder.getAppContext(),
                "handwrite_mode", handwriteMode);
        refreshIme();
    }

    /**
     * 设置手写输入View
     *
     * @param inputView  手写输入View
     */
    public void setContainer(View inputView) {
        this.container = inputView;
    }

    /**
     * 切换手写模式后，刷新手写键盘
     */
    public void refreshIme() {
        // Popup bounds are reset before the background is reattached. The top container is asked
        // to lay out again only when the candidate container exists.
        MiYuIMEService.resetPopupBounds();
        InputContainerView candidatesContainer = imeService.getCandidateAndGoldParent2();
        if (candidatesContainer != null) {
            imeService.attachPopupBackground(candidatesContainer);
            imeService.findTopContainer().requestLayout();
        }
    }

    /**
     * 是否可见
     *
     * @param visible   手写View是否需要被显示
     */
    public void setHandwriteVisible(boolean visible) {
        // With no container there is nothing to resize, so even handwriteVisible is left
        // unchanged.
        if (container == null) {
            return;
        }

        // Showing this view first closes an open overlay, so the two are not shown together.
        if (visible && HandwriteOverlay.getInstance().isShowing()) {
            HandwriteOverlay.getInstance().dismiss();
        }

        this.handwriteVisible = visible;

        // The full-screen height is twice the default key height, scaled by the service's spare
        // height ratio; the compound assignment keeps the result an int.
        int height = HWKeyboardMiYuView.DEFAULT_BASE_KEY_HEIGHT * 2;

        height *= imeService.getSpareHeightRatio() ;
        LinearLayout.LayoutParams lp;
        // This branch runs only when showing, in full-screen mode, and while the service is not
        // forcing a candidate refresh; it also turns handwriting input on and persists that.
        if (visible && isFullScreenMode() && !imeService.forceCandidateRefresh) {
            setHandwriteEnabled(true);
            imeService.postDelayedRefresh();
            lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
        } else {
            if (visible) {
                // Shown in the default mode, the height is the keyboard height plus the extra
                // height. A sum of 0 returns early, after handwriteVisible has already changed.
                height = MiYuIMEService.getKeyboardHeightPx() + getExtraHeight();
                if (height == 0) {
                    return;
                }
            } else {
                // When hidden, the height falls back to the keyboard view height.
                height = MiYuIMEService.getKeyboardViewHeight();
            }
            lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
        }
        // The service recalculates its height before the container gets the new params, and
        // keyboardHeight is stored directly, without the cap used in setKeyboardHeight.
        imeService.recalcKeyboardHeight(height, false);

        container.setLayoutParams(lp);
        keyboardHeight = height;
    }


    public void setCandidatesVisible(boolean visible) {
        setHandwriteVisible(visible);
    }

    public void setCandidateVisible(boolean visible) {
        setHandwriteVisible(visible);
    }

    //--------------------------------------------------------------
    //-----------------------[ Hand draw engine ]---------------------
    //--------------------------------------------------------------

    //------------------[ Engine type...设置引擎为：手写字符类型]------------------

    /**
     * 设置手写引擎类型
     *
     * @param engineType   单字识别(default)
     */
    public void setEngineType(int engineType) {
        this.engineType = engineType;
    }

    /**
     * 设置手写引擎的方法(默认为手写识别字符引擎)
     *
     * @param engineType  1
     */
    public void setEngine(int engineType) {
        setEngineType(engineType);
    }

    /**
     * 添加笔画线条的XY坐标点,保留原始坐标
     *
     * @param x  屏幕X坐标
     * @param y  屏幕Y坐标
     */
    public void addStrokePoint(int x, int y) {
        // Negative coordinates are dropped, so a real point never matches the (-1, 0) break
        // marker. The list holds x, y pairs in drawing order.
        if (x < 0 || y < 0) {
            return;
        }
        strokePoints.add(x);
        strokePoints.add(y);
    }

    /**
     * 添加断点;断点为(-1,0)
     */
    public void addStrokeBreak() {
        // Marks the end of a stroke inside the same flat list.
        strokePoints.add(-1);
        strokePoints.add(0);
    }

    /**
     * 获取笔画坐标点list
     *
     * @return   返回坐标点
     */
    private List<Integer> getStrokePoints() {
        return strokePoints;
    }

    /**
     * 获取笔画坐标点list，以逗号为间隔
     *
     * @return  返回笔画坐标的字符串
     */
    public String getStrokePointsString() {
        String res = DrawableUtils.joinList(",", getStrokePoints());
        // A null result from the join helper becomes an empty string.
        return res == null ? "" : res;
    }

    /**
     * 获取数组形式的笔画坐标list
     *
     * @return  int数组
     */
    public int[] getStrokePointsArray() {
        // Two extra slots hold a trailing (-1, -1) end marker; for example, points [10, 20, -1, 0]
        // give [10, 20, -1, 0, -1, -1].
        int[] res = new int[getStrokePoints().size() + 2];
        int i;
        for (i = 0; i < getStrokePoints().size(); i++) {
            // shortValue narrows each value to 16 bits, so a coordinate above 32767 comes back
            // negative.
            res[i] = getStrokePoints().get(i).shortValue();
        }
        if (res.length > i) {
            res[i] = -1;
        }
        if (res.length > ++i) {
            res[i] = -1;
        }

        return res;
    }

    /**
     * 清空笔画坐标list
     */
    public void clearStrokePoints() {
        strokePoints.clear();
    }

    //----------------------[ Recognizer interface..开始获取笔画所对应的内容]----------------------------------

    /**
     * 引擎开始识别（单字符号）
     */
    public void recognizeStrokes(Handwriting.RecognizeCallback callback) {

        // 不支持手写或没有可用引擎时直接回调空结果
        if (!isHandwriteSupported() || getEngine() == null) {
            // With no engine, the callback gets 0 and null straight away.
            if (callback != null) {
                callback.onResult(0, null);
            }
        } else {
            // 识别启动失败时重新设置引擎类型
            if (getEngine().startRecognition(callback) != 0) {
                setEngine(ENGINE_TYPE_CHAR);
            }
        }
    }

    /**
     * 设置识别模式
     *
     * @param mode  模式
     */
    public void setRecognitionMode(int mode) {
        if (getEngine() != null) {
            getEngine().setRecognitionMode(mode);
        }
    }

    public void setRecognizerParam(int mode) {
        setRecognitionMode(mode);
    }

    /**
     * 切换识别模式后重置识别器
     */
    public void resetRecognizer() {
        if (getEngine() != null) {
            getEngine().reset();
        }
    }

    /**
     * 识别被取消
     */
    public void cancel() {
        if (getEngine() != null) {
            getEngine().cancelRecognition();
        }
    }

    /**
     * 每次手写后要冲洗识别器
     */
    public void flushRecognizer() {
        if (getEngine() != null) {
            getEngine().clearInput();
        }
    }

    /**
     * 按当前引擎模式组建标点符号候选队列
     * <p>
     * ？！、：“”
     * ?!、:""
     */
    public List<CharSequence> buildCandidates() {
        charCandidates.clear();
        // getEngine must be non-null, and its mode must be 0 to 3 to index the table. The marks
        // are copied into the reused charCandidates list, so the next call overwrites the list
        // returned here.
        for (int i = 0; i < candidatePunctuation[getEngine().getMode()].length; i++) {
            charCandidates.add(candidatePunctuation[getEngine().getMode()][i]);
        }
        return charCandidates;
    }

    /**
     * 设置候选者的状态
     *
     * @param mode  范围：0-3，为 0 时重建候选词
     */
    public void setCandidateMode(int mode) {
        // Values of 4 or more are ignored, matching CANDIDATE_STATE_COUNT; only mode 0 rebuilds
        // the candidates.
        if (mode >= 4) {
            return;
        }
        this.candidateMode = mode;

        if (candidateMode == 0) {
            setCandidates(buildCandidates());
        }
    }

    public int getCandidateMode() {
        return candidateMode;
    }

    /**
     * 获取候选词队列
     *
     * @return  候选词队列
     */
    public List<CharSequence> getCandidates() {
        // An empty list is filled from the current punctuation row the first time it is read.
        if (candidateList.size() == 0) {
            setCandidates(buildCandidates());
        }
        return candidateList;
    }

    /**
     * 设置候选词以及符号栏
     *
     * @param candidates  可选队列
     */
    public void setCandidates(List<CharSequence> candidates) {
        // Null or empty input keeps the previous candidates instead of clearing them.
        if (candidates == null || candidates.size() == 0) {
            return;
        }

        // Copied into the list this class owns, so later changes to the caller's list do not show
        // here.
        candidateList.clear();
        candidateList.addAll(candidates);
    }

    /**
     * 获取手写引擎
     *
     * @return  Handwriting
     */
    private Handwriting getEngine() {
        // Only the character engine type has an engine; any other value gives null.
        if (engineType != ENGINE_TYPE_CHAR) {
            return null;
        } else {
            return HandwritingEngine.getInstance();
        }
    }

    //--------------------------------------------------------------------
    //---------------------[Engine helpers......手写引擎是否正在使用]-----------------------
    //--------------------------------------------------------------------

    /**
     * 释放引擎占用的资源
     * 释放手写字引擎模块占用的资源
     */
    public void releaseEngine() {

        if (isHandwriteSupported() && getEngine() != null) {
            getEngine().finishRecognition();
        }
        // The overlay is released even when there is no engine.
        HandwriteOverlay.release();
    }

    /**
     * 获取手写引擎的mode
     */
    public int getEngineMode() {
        int res;

        // Other engine types report mode 0, which getModeName maps to the first name.
        if (engineType != ENGINE_TYPE_CHAR) {
            res = 0;
        } else {
            res = HandwritingEngine.getInstance().getMode();
        }

        return res;
    }

    public int getEngineKind() {
        // Returns 2 for English line mode, and 0 for every other mode or when there is no engine.
        return getEngine() != null && getEngine().getMode() == MODE_ENGLISH_LINE ? 2 : 0;
    }

    public String getModeName() {
        // The engine mode indexes modeNames directly, so it must be 0 to 3.
        return modeNames[getEngineMode()];
    }

    /**
     * 手写引擎是否处于活动状态
     *
     * @return   可用状态
     */
    public boolean isEngineActive() {
        if (getEngine() != null) {
            return getEngine().isActive();
        }
        return false;
    }

    public static boolean isHinPinyinSupported() {
        // Read from the cache once, defaulting to true; later reads use the static field until
        // setHinPinyinSupported changes it.
        if (hinPinyinSupported == null) {
            hinPinyinSupported = CacheHelper.getBoolean(ContextHolder.getContext(),
                    "Main_support_handwriting_hin_pinyin",
                    true);
        }
        return hinPinyinSupported;
    }

    public static void setHinPinyinSupported(boolean support) {
        hinPinyinSupported = support;
        CacheHelper.putBoolean(ContextHolder.getContext(),
                "Main_support_handwriting_hin_pinyin", hinPinyinSupported);
    }

    @PenType
    public static int getPenType() {
        if (penType == null) {
            penType = CacheHelper.getInt(ContextHolder.getContext(),
                    "Main_handwriting_pen_type",
                    0);
        }
        return penType;
    }

    public static void setPenType(@PenType  int type) {
        penType = type;
        CacheHelper.putInt(ContextHolder.getContext(), "Main_handwriting_pen_type", penType);
    }


    /**
     * Constant true, so every isHandwriteSupported guard in this class passes.
     */
    public boolean isHandwriteSupported() {
        return true;
    }


    public int getDefaultMode() {
        return MODE_NONE;
    }


}
