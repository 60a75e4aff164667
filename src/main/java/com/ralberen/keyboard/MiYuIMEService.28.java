package com.ralberen.keyboard;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Rect;
import android.inputmethodservice.InputMethodService;
import android.os.MessageQueue;
import com.ralberen.keyboard.core.GifListener;
import com.ralberen.keyboard.util.SettingsStore;
import com.ralberen.biz.bean.GifInfoBean;
import com.ralberen.keyboard.emoji.bean.DoutuDetailBean;
import com.ralberen.keyboard.handwriting.HandwriteManager;
import com.ralberen.keyboard.latinime.KeyBoardConfigConstants;
import com.ralberen.keyboard.latinime.SymbolManager;
import com.ralberen.keyboard.manage.KeyBoardPopupWindowManager;
import com.ralberen.keyboard.util.DrawableUtils;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Observer;

public class MiYuIMEService extends InputMethodService implements SharedPreferences.OnSharedPreferenceChangeListener,
GifListener, ConfigConstants,
CustomKeyboardView.KeyboardActionListener, CustomKeyboardView.KeyVisibilityCheck, Observer {

    /**
     * Copies listContent into candidateBackup, stopping at the first null entry, so anything after
     * a null is dropped. When hasSpaces is set, SPACE_MARKER is put after entries. A marker after
     * the last entry appears only on the last page of CustomWordManager. For example, with
     * ["a","b","c"] on a page that is not the last, the result is a, M, b, M, c, while on the last
     * page it is a, M, b, M, c, M.
     */
    private void buildCandidateList(String[] listContent, boolean hasSpaces) {
        if (candidateBackup == null) {
            candidateBackup = new ArrayList();
        }

        // Cleared on every call, so a null or empty listContent leaves the list empty rather than
        // keeping the previous content.
        candidateBackup.clear();
        int i;
        if (candidateBackup != null && listContent != null && listContent.length > 0) {
            for(i = 0; i < listContent.length && listContent[i] != null; ++i) {
                candidateBackup.add(listContent[i]);
                if (hasSpaces) {
                    // In input mode 24 the first two entries get no marker. For example, four
                    // entries on a page that is not the last give a, b, c, M, d.
                    if (getInputMode() == 24) {
                        if (i >= 2 && (CustomWordManager.getInstance().getCurrentPage() == CustomWordManager.getInstance().getPageCount()
                                || i < listContent.length - 1)) {
                            candidateBackup.add(SPACE_MARKER);
                        }
                    } else if (CustomWordManager.getInstance().getCurrentPage() == CustomWordManager.getInstance().getPageCount()
                            || i < listContent.length - 1) {
                        candidateBackup.add(SPACE_MARKER);
                    }
                }
            }
        }

    }

    /**
     * Finds symbolValue in the array picked by the first category flag that is set, in the order
     * below. If the value is not found, candidateMode stays 0.
     */
    private void locateSymbolInPage(int symbolValue) {
        /**
         * 还原 菜单 为 默认设置
         */
        pageIndex = 0;
        candidateMode = 0;
        pageGroupOffset = 0;


        int i;
        if (this.isDoubleTap) {
            for(i = 0; i < SymbolManager.mSymbolSecondMenuLatin.length; ++i) {
                if (SymbolManager.mSymbolSecondMenuLatin[i] == symbolValue) {
                    this.candidateMode = i;
                    break;
                }
            }
        } else if (this.isFlinging) {
            for(i = 0; i < SymbolManager.mSymbolSecondMenuNumber.length; ++i) {
                if (SymbolManager.mSymbolSecondMenuNumber[i] == symbolValue) {
                    this.candidateMode = i;
                    break;
                }
            }
        } else if (this.isMoving) {
            for(i = 0; i < SymbolManager.mSymbolSecondMenuUnitMath.length; ++i) {
                if (SymbolManager.mSymbolSecondMenuUnitMath[i] == symbolValue) {
                    this.candidateMode = i;
                    break;
                }
            }
        } else if (this.arrowTabsPage) {
            for(i = 0; i < SymbolManager.mSymbolSecondMenuArrowTabs.length; ++i) {
                if (SymbolManager.mSymbolSecondMenuArrowTabs[i] == symbolValue) {
                    this.candidateMode = i;
                    break;
                }
            }
        } else if (this.graphGlyphPage) {
            for(i = 0; i < SymbolManager.mSymbolSecondMenuGraphGlyph.length; ++i) {
                if (SymbolManager.mSymbolSecondMenuGraphGlyph[i] == symbolValue) {
                    this.candidateMode = i;
                    break;
                }
            }
        } else if (this.isScrolling) {
            for(i = 0; i < SymbolManager.mSymbolSecondMenuToneBpmfStroke.length; ++i) {
                if (SymbolManager.mSymbolSecondMenuToneBpmfStroke[i] == symbolValue) {
                    this.candidateMode = i;
                    break;
                }
            }
        } else if (this.isEmojiPage) {
            for(i = 0; i < SymbolManager.mSymbolMenuEmoji.length; ++i) {
                if (SymbolManager.mSymbolMenuEmoji[i] == symbolValue) {
                    this.candidateMode = i;
                    break;
                }
            }
        } else if (this.emojiPage) {
            for(i = 0; i < SymbolManager.mSymbolSecondMenuEmoji.length; ++i) {
                if (SymbolManager.mSymbolSecondMenuEmoji[i] == symbolValue) {
                    this.candidateMode = i;
                    break;
                }
            }
        } else {
            // mSymbolPages is one flat list split into consecutive groups of mSymbolPageGroupCount
            // entries. pageIndex becomes the group and candidateMode the position inside it. For
            // example, with counts {4,3,5}, page 5 gives group 1 and mode 1, and page 9 gives
            // group 2 and mode 2.
            for(int page = 0; page < SymbolManager.mSymbolPages.length; ++page) {
                if (SymbolManager.mSymbolPages[page] == symbolValue) {
                    for(i = 0; i < SymbolManager.mSymbolPageGroupCount.length
                            && page >= this.pageGroupOffset + SymbolManager.mSymbolPageGroupCount[i]; ++i) {
                        this.pageGroupOffset += SymbolManager.mSymbolPageGroupCount[i];
                        ++this.pageIndex;
                    }

                    this.candidateMode = page - this.pageGroupOffset;
                    break;
                }
            }
        }
    }

    private int computeSymbolMode() {
        return this.isChineseLanguage() && !this.autoCapsEnabled ? 3 : 2;
    }

    /**
     * A key of -1 means use the default. The default is 1 when the symbol page is fixed, otherwise
     * 3 for Chinese without auto caps, else 2. Only this path refreshes the labels.
     */
    private void setSymbolMode(int key, boolean refresh) {
        if (key == -1) {
            if (SymbolSettings.getInstance().isSymbolPageFixed()) {
                key = 1;
            } else {
                key = computeSymbolMode();
            }
            locateSymbolInPage(key);
            refreshSymbolLabels(true);
        } else {
            locateSymbolInPage(key);
        }
        // The comparison must run before candidateCount2 is overwritten. Repeating the same key
        // keeps the current full-screen state.
        if (this.candidateCount2 != key) {
            this.setFullScreen(false);
        }

        this.candidateCount2 = key;
        this.loadEmoticonsByPage(key);
        this.updateLockKey(isLongTouch);
    }


    /**
     * Resolves label resource ids for whichever second-menu flag isSuggestionMatch set. Returns an
     * empty list when none of the six is set. The emoji flags are not handled here.
     */
    public List<CharSequence> getSymbolSecondMenuLabels(){
        List<CharSequence> updateKeySecondMenuSymbolList = new ArrayList<>();

        if(isDoubleTap){
            for(int i = 0 ; i< SymbolManager.mSymbolSecondMenuLatinLabels.length ; i++){
             updateKeySecondMenuSymbolList.add(resources.getString(SymbolManager.mSymbolSecondMenuLatinLabels[i]));
            }
        }else if(isFlinging){
            for(int i = 0 ; i< SymbolManager.mSymbolSecondMenuNumberLabels.length ; i++){
                updateKeySecondMenuSymbolList.add(resources.getString(SymbolManager.mSymbolSecondMenuNumberLabels[i]));
            }
        }else if(isMoving){
            for(int i = 0 ; i< SymbolManager.mSymbolSecondMenuUnitMathLabels.length ; i++){
                updateKeySecondMenuSymbolList.add(resources.getString(SymbolManager.mSymbolSecondMenuUnitMathLabels[i]));
            }
        }else if(graphGlyphPage){
            for(int i = 0 ; i< SymbolManager.mSymbolSecondMenuGraphGlyphLabels.length ; i++){
                updateKeySecondMenuSymbolList.add(resources.getString(SymbolManager.mSymbolSecondMenuGraphGlyphLabels[i]));
            }
        }else if(arrowTabsPage){
            for(int i = 0 ; i< SymbolManager.mSymbolSecondMenuArrowTabsLabels.length ; i++){
                updateKeySecondMenuSymbolList.add(resources.getString(SymbolManager.mSymbolSecondMenuArrowTabsLabels[i]));
            }
        }else if(isScrolling){
            for(int i = 0 ; i< SymbolManager.mSymbolSecondMenuToneBpmfStrokeLabels.length ; i++){
                updateKeySecondMenuSymbolList.add(resources.getString(SymbolManager.mSymbolSecondMenuToneBpmfStrokeLabels[i]));
            }
        }
        return updateKeySecondMenuSymbolList;
    }

    /**
     * 判断该符号分类是否带有次级菜单
     */
    public boolean isSuggestionMatch(String suggestion){
        isDoubleTap = suggestion.equals(resources.getString(R.string.symbol_category_Latinism));
        isFlinging = suggestion.equals(resources.getString(R.string.symbol_category_number));
        isMoving = suggestion.equals(resources.getString(R.string.symbol_category_unit_math));
        arrowTabsPage =  suggestion.equals(resources.getString(R.string.symbol_category_arrow_tabs));
        graphGlyphPage =  suggestion.equals(resources.getString(R.string.symbol_category_graph_glyph));
        isScrolling = suggestion.equals(resources.getString(R.string.symbol_category_tone_bpmf_stroke));

        if(isDoubleTap || isFlinging || isMoving || arrowTabsPage || graphGlyphPage || isScrolling ){
            return true;
        }else{
            return false;
        }
    }

    /**
     * Returns a new ArrayList so callers can change it without touching the table, unlike the
     * fixed-size list from Arrays.asList.
     */
    public List<CharSequence> getSymbolNames(){
        List<CharSequence> categoryTitles = new ArrayList<>();
        categoryTitles.addAll(Arrays.asList(KeyboardLayoutTable.SYMBOL_NAMES));
        return categoryTitles;
    }

    /**
     * Reuses the static candidateWords list. The fixed "最近" entry is always first, followed by the
     * names in repository order. The caller gets a copy, so a later call does not change lists
     * already handed out.
     */
    public List<CharSequence> getRecentDoutuTitles(){
        candidateWords.clear();
        candidateWords.add("最近");
        List<DoutuDetailBean> recentDoutuTitles = DoutuRepository.getInstance().getDoutuList();
        for (int i = 0; i < recentDoutuTitles.size(); i++){
            candidateWords.add(recentDoutuTitles.get(i).getName());
        }
        List<CharSequence> categoryTitles = new ArrayList<>();
        categoryTitles.addAll(candidateWords);
        return categoryTitles;
    }

    public List<CharSequence> getSecondaryCategoryNames(){
        List<CharSequence> categoryTitles = new ArrayList<>();
        categoryTitles.addAll(Arrays.asList(KeyboardLayoutTable.SECONDARY_CATEGORY_NAMES));
        return categoryTitles;
    }

    private void refreshSymbolLabels(boolean isRefresh) {

        // The first call always fills the list, whatever isRefresh was.
        if (fixedCandidates == null) {
            fixedCandidates = new ArrayList<>();
            isRefresh = true;
        }

            if (fixedCandidates != null && isRefresh) {
                fixedCandidates.clear();
                String[] labels;

                // This returns early with the fixed handwriting labels, so the collation label is
                // not applied on this path.
                if (handwritingActive && !isReady() && !isKeyboardShown()) {
                    fixedCandidates.addAll(Arrays.asList(KeyboardLayoutTable.HANDWRITING_PAGE_LABELS));
                    return;
                }

                if (isChineseSimplified() || englishMode || handwritingActive) {
                    // Page labels are stored as one tab-separated string resource. English and
                    // handwriting modes share the simplified Chinese labels.
                    labels = resources.getString(R.string.symbols_page_label_chinese_simplified).split("\\t");
                } else if (isChineseTraditional()) {
                    labels = resources.getString(R.string.symbols_page_label_chinese_traditional).split("\\t");
                } else {
                    labels = resources.getString(R.string.symbols_page_label_latin).split("\\t");
                }


                // These overrides replace the language-based labels chosen above.
                if (isReady()) {
                    if(KeyBoardPopupWindowManager.Companion_2.getInstance().checkPrivateWordEnable()){
                        labels = resources.getString(R.string.symbols_page_label_user_custom_ext).split("\\t");
                    }else{
                        labels = resources.getString(R.string.symbols_page_label_user_custom).split("\\t");
                    }
                } else if (isKeyboardShown()) {
                    labels = resources.getString(R.string.symbols_page_label_emoji).split("\\t");
                }

                if(!englishMode && !handwritingActive) {
                    String collations = CandidateProvider.getCollationLabel(inputState);
                    // The collation label takes the third slot.
                    if(collations != null && labels != null && labels.length > 1) labels[2] = collations;
                }

                if (labels != null && labels.length > 0) {
                    for (int i = 0; i < labels.length; i++) {
                        fixedCandidates.add(labels[i]);
                    }
                }

            }
    }

    /**
     * keyValue is a group index. The offset is the sum of the sizes of the groups before it, and
     * the first page of that group is sent as a key code. For example, with counts {4,3,5},
     * keyValue 2 gives offset 7 and sends mSymbolPages[7]. An index outside the arrays throws
     * ArrayIndexOutOfBoundsException.
     */
    public void setSymbolPage(int keyValue) {

        this.pageIndex = keyValue;
        this.candidateMode = 0;
        this.pageGroupOffset = 0;

        for(int i = 0; i < this.pageIndex; ++i) {
            this.pageGroupOffset += SymbolManager.mSymbolPageGroupCount[i];
        }

        refreshSymbolLabels(true);
        this.processKeyCode(SymbolManager.mSymbolPages[this.pageGroupOffset]);
    }

    /**
     * Carries a GIF and a force flag for work done when the looper's message queue goes idle.
     * Subclasses supply queueIdle.
     */
    abstract class GifIdleHandler implements MessageQueue.IdleHandler {
        public GifInfoBean gifInfo;
        public boolean forceUpdate;

        public void setGifInfo(GifInfoBean gifInfo) {
            this.gifInfo = gifInfo;
        }

        public void setForceUpdate(boolean forceUpdate) {
            this.forceUpdate = forceUpdate;
        }
    }

    public interface ServiceListener {
        void onServiceAttached(MiYuIMEService service);

        void onServiceDetached(MiYuIMEService service);
    }

    private class Margins {
        int left;
        int top;
        int right;
        int bottom;
    }



    private void updateKeyboardState() {
        // The state is updated first, so isShiftLocked reflects the latest shift state before caps
        // lock is reapplied to the keyboard.
        keyboardState.update();
        if (capsLockOn && keyboardState.isShiftLocked()) {
            ((ExtendedKeyboard) keyboardView.getKeyboard()).setCapsLocked(capsLockOn);
        }

        updateCapsState(getCurrentInputEditorInfo());
    }


    public boolean isChineseInput() {
        return composingEmpty;
    }

    public int getCandidateRectHeight() {
        return candidateBounds.bottom + candidateBounds.top + 1;
    }

    private static int baseWidth;
    private static int offsetValue = 0;
    public static int bottomPadding = 32;
    /**
     * 候选区域高度
     */
    public static int getCandidateHeight2() {
        return baseWidth;
    }

    public static int getCandidateHeightPx2() {
        return getCandidateHeight2() - getCandidateHeightPx();
    }

    private static int keyboardHeightMin;

    public static int getKeyboardHeightMin() {
        // Before computeKeyboardMetrics runs, or after resetLayoutMetrics, keyboardHeightMin is 0
        // and this is negative.
        return keyboardHeightMin - getCandidateHeightPx();
    }

    public static int getKeyboardViewHeight(){
        int extraHeight = HandwriteManager.getInstance().getExtraHeight();
        return (getKeyboardHeightPx() - getKeyboardPaddingPx()) + extraHeight;
    }

    private static int screenWidthPx;
    private static int displayHeightPx;

    public int getViewHeight() {
        return this.getAvailableWidth();
    }

    public int getCandidateTopHeight(boolean checkVisibility) {
        int visibility = candidateContainer2.getVisibility();
        int height = 0;
        // A visibility of 0 is View.VISIBLE. When checkVisibility is true and the container is
        // hidden, this returns 0. A height of 0 from a container not yet laid out falls back to
        // the computed height.
        if (visibility == 0 || !checkVisibility) {
            if (candidateContainer2 != null) {
                height = getCandidateContainerHeight();
            }

            if (height == 0) {
                height = getCandidateHeightPx2();
            }
        }

        return height;
    }

    public int getInputContainerHeight(boolean checkVisibility) {
        int visibility = inputContainer.getVisibility();
        int height = 0;
        // Same rule as getCandidateTopHeight: 0 when hidden and checked, and the computed keyboard
        // height when not yet measured.
        if (visibility == 0 || !checkVisibility) {
            if (inputContainer != null) {
                height = inputContainer.getHeight();
            }

            if (height == 0) {
                height = getKeyboardViewHeight();
            }
        }

        return height;
    }

    /**
     * This also clears static metrics shared by every instance. computeKeyboardMetrics must run
     * again before setScaleFromOffset, since displayHeightPx is its divisor.
     */
    public void resetLayoutMetrics() {
        topInset = 0;
        lastCursorColumn = 0;
        keyboardInset = 0;
        lastChangeIndex = 0;
        candidateTopInset = 0;
        clickCount = 0;
        screenWidthPx = 0;
        displayHeightPx = 0;
        baseWidth = 0;
        keyboardHeightMin = 0;
        bottomInset2 = 0;
    }

    private static float scaleOffsetLimit = 0.0F;
    private static float scaleOffset = 0.0F;
    public static float adjustedTextSizePercent = 1.0F;

    private class Bounds {
        int left;
        int top;
        int right;
        int bottom;
    }

    public boolean isLatinKeyboardShown(){
        if(keyboardView != null) {
            return keyboardView.isKeyboardShowing();
        }
        return false;
    }

    public LatinKeyboardView getLatinKeyboardView(){
        return keyboardView;
    }

    public synchronized void setLayoutSync(boolean isSync){
        // The store keeps the inverse, so passing true writes disabled = false.
        SettingsStore.getInstance(MiYuIMEService.this).setLayoutSyncDisabled(!isSync);
    }

    /**
     * Each height is a percentage of screen height, truncated to int. Keyboard heights are clamped
     * between four minimum key heights and three nine-key rows plus the bottom row. Candidate
     * heights only get the lower bound. For example, screen height 2000 at 35% gives 700, which is
     * cut to the cap if the cap is 580.
     */
    public static void computeKeyboardMetrics(Context context) {
        int keyboardMaxHeightPx =
                context.getResources().getDimensionPixelSize(
                        R.dimen.key_height_9keys) * 3
                        + context.getResources().getDimensionPixelSize(R.dimen.key_height_bottom_row);

        int[] displayMetrics = new int[]{
                AppContext.screenWidth,
                AppContext.screenHeight};

        int rawKeyboardHeightPx = DrawableUtils.dpToPx(context,
                KeyBoardConfigConstants.getKeyboardKeyHeightLimitedMin()) * 4;
        int rawCandidateHeightPx = DrawableUtils.dpToPx(context,
                KeyBoardConfigConstants.getCandidateViewHeightLimitedMin());
        float topCandidateHeightPercent = isPortraitMode() ? KeyBoardConfigConstants
                .getDefaultPortraitCandidateViewHeightPercent()
                : KeyBoardConfigConstants
                .getDefaultLandscapeCandidateViewHeightPercent();
        float topCandidateHeightPercent2 = isPortraitMode() ? 10.0F : 6.6F;
        float topCandidateHeightPercent3 = isPortraitMode() ? 16.0F : 7.8F;
        float keyboardHeightPercent = isPortraitMode() ? KeyBoardConfigConstants
                .getDefaultPortraitKeyboardViewHeightPercent()
                : KeyBoardConfigConstants
                .getDefaultLandscapeKeyboardViewHeightPercent();
        float keyboardMaxHeightPercent = isPortraitMode() ? KeyBoardConfigConstants
                .getDefaultPortraitKeyboardViewDownMaxHeightPercent()
                : KeyBoardConfigConstants
                .getDefaultLandscapeKeyboardViewDownMaxHeightPercent();
        float keyboardMaxHeightPercent2 = isPortraitMode() ? KeyBoardConfigConstants
                .getDefaultPortraitKeyboardViewUpMaxHeightPercent()
                : KeyBoardConfigConstants
                .getDefaultLandscapeKeyboardViewUpMaxHeightPercent();
        int keyboardHeightPx = (int) (displayMetrics[1] * keyboardHeightPercent / 100.0f);
        int keyboardMaxHeightPx2 = (int) (displayMetrics[1] * keyboardMaxHeightPercent / 100.0f);
        int keyboardMaxHeightPx3 = (int) (displayMetrics[1] * keyboardMaxHeightPercent2 / 100.0f);
        keyboardHeightPx = Math.max(rawKeyboardHeightPx, keyboardHeightPx);
        keyboardMaxHeightPx2 = Math.max(rawKeyboardHeightPx, keyboardMaxHeightPx2);
        keyboardMaxHeightPx3 = Math.max(rawKeyboardHeightPx, keyboardMaxHeightPx3);
        keyboardHeightPx = Math.min(keyboardMaxHeightPx, keyboardHeightPx);
        keyboardMaxHeightPx2 = Math.min(keyboardMaxHeightPx, keyboardMaxHeightPx2);
        keyboardMaxHeightPx3 = Math.min(keyboardMaxHeightPx, keyboardMaxHeightPx3);
        int topCandidateHeightPx = (int) (displayMetrics[1] * topCandidateHeightPercent / 100.0f);
        int topCandidateHeightPx2 = (int) (displayMetrics[1] * topCandidateHeightPercent2 / 100.0f);
        int topCandidateHeightPx3 = (int) (displayMetrics[1] * topCandidateHeightPercent3 / 100.0f);
        topCandidateHeightPx = Math.max(rawCandidateHeightPx, topCandidateHeightPx);
        topCandidateHeightPx2 = Math.max(rawCandidateHeightPx, topCandidateHeightPx2);
        topCandidateHeightPx3 = Math.max(rawCandidateHeightPx, topCandidateHeightPx3);
        // The offsets below are the default height minus each alternative height. They are
        // negative when the alternative is taller.
        displayHeightPx = keyboardHeightPx + 15;
        baseWidth = topCandidateHeightPx;
        charCount = displayHeightPx - keyboardMaxHeightPx2;
        keyboardBottomOffset = displayHeightPx - keyboardMaxHeightPx3;
        candidateTopOffset = baseWidth - topCandidateHeightPx2;
        candidateBottomOffset = baseWidth - topCandidateHeightPx3;
        float keyboardMinHeightRatio = isPortraitMode() ? 20.0F : 12.5F;
        int keyboardHeightPx2 = (int) (displayMetrics[1] * keyboardMinHeightRatio / 100.0f);
        // This must come after the clamps above, which still need the row-based cap. The variable
        // is then reused for the minimum height: 20% portrait or 12.5% landscape of screen height,
        // but never below the minimum candidate height. For example, a portrait screen height of
        // 2000 gives 400.
        keyboardMaxHeightPx = Math.max(rawCandidateHeightPx, keyboardHeightPx2);
        keyboardHeightMin = keyboardMaxHeightPx;
    }

    public static void computeKeyboardWidth(Context context) {
        int[] screenSize = DrawableUtils.getScreenSize(context);
        float reservedWidth = DrawableUtils.dpToPx(context, isPortraitMode() ? 94.0F : 154.0F);
        int screenWidth = screenSize[0];
        // The width is at least five minimum-width keys and never more than the screen width, so
        // keyboardWidthDelta is never negative.
        int keyboardWidth = Math.min(screenWidth,
                Math.max(DrawableUtils.dpToPx(context,
                isPortraitMode() ? KeyBoardConfigConstants.getKeyboardKeyWidthLimitedMin()
                : KeyBoardConfigConstants.getKeyboardKeyWidthLimitedMinLandscape()) * 5,
                (int) (screenSize[0] * (1.0F - reservedWidth / 100.0F))));
        screenWidthPx = screenWidth;
        keyboardWidthDelta = screenWidthPx - keyboardWidth;
    }

    private static int charCount = 0;
    private static int keyboardBottomOffset = 0;
    private static int candidateTopOffset = 0;
    private static int candidateBottomOffset = 0;

    /**
     * The fraction is truncated. For example, 17 at 0.9 gives 15.
     */
    public static int scaleIntDimension(int value) {
        return (int)((float)value * adjustedTextSizePercent);
    }

    public static float scaleFloatDimension(float value) {
        return value * adjustedTextSizePercent;
    }

    private void updateTextScale() {
        // Shrinks of 5% or less are ignored, and the result stays within 0.8 to 1.0. While the
        // limit is 0, positive offsets never enlarge text. For example, -0.12 gives 0.88, -0.3 is
        // clamped to 0.8, and -0.03 gives 1.0.
        float minOffset = Math.min(scaleOffset, scaleOffsetLimit);
        if (minOffset < -0.05F) {
            adjustedTextSizePercent = 1.0F + minOffset;
        } else {
            adjustedTextSizePercent = 1.0F;
        }

        if (adjustedTextSizePercent < 0.8F) {
            adjustedTextSizePercent = 0.8F;
        }

        if (keyboardView != null) {
            keyboardView.setAdjustedKayboardTextSizePercent(adjustedTextSizePercent);
        }

        if (bottomBar != null) {
            bottomBar.onTextSizeChanged();
        }

    }

    /**
     *根据设置的高度，缩放键盘字体以及布局高度
     */
    public void setScaleFromOffset(int isLandscape){
        // The total offset is saved before it is read back through computeCandidateHeight. The
        // controller is told before text is rescaled.
        KeyboardOffsetUtil.saveTotalOffset(isLandscape);
        offsetValue = computeCandidateHeight(isLandscape);

        if (keyboardController != null) {
            keyboardController.onOffsetChanged(isLandscape);
        }

        // The offset is taken as a share of the full height. For example, 120 over 800 gives -0.15
        // and a scale of 0.85. A negative offset gives a positive value and leaves the scale at
        // 1.0.
        scaleOffset = -1.0F * (float)offsetValue / (float)displayHeightPx;
        updateTextScale();
    }

    private static int keyboardWidthDelta = 0;

    public void setKeyboardVisible2(boolean isVisible) {
        this.candidateBarEnabled = isVisible;
    }

    public void refreshCandidateView() {
        CandidateViewTopContainer container = candidateContainer2;
        if (container == null)
            return;

        container.reset();

        secondaryCandidateView.clearCandidates2();
    }

    public static final float TEXT_SIZE_BASE = 16.4F;
    private static Resources resources;
    public static int keyboardShownState;
    /**
     * Static, so it is shared by all instances and rebuilt on every getRecentDoutuTitles call.
     */
    private static List<String> candidateWords = new ArrayList<>();
    public int topInset;
    CandidateViewTopContainer candidateContainer2;
    private boolean capsLockOn;
    public int keyboardInset;
    private InputContainerView inputContainer;
    KeyboardState keyboardState;
    private CandidateView secondaryCandidateView;
    private boolean layoutChanged;
    private LatinKeyboardView keyboardView;
    CandidateListener bottomBar;
    public boolean readyState;
    private boolean inputStarted;
    private InputState inputState;
    private boolean candidateBarEnabled = false;
    private Rect candidateBounds = new Rect();
    /**
     * In the default branch of locateSymbolInPage, pageGroupOffset plus candidateMode is the flat
     * index into mSymbolPages.
     */
    private int pageIndex = 0;
    private int candidateMode = 0;
    private int pageGroupOffset = 0;
    private int lastChangeIndex;
    private int candidateTopInset;
    private int lastCursorColumn;
    private int bottomInset2;
    private int clickCount;
    /**
     * The last key applied by setSymbolMode, used to detect a change of symbol page.
     */
    private int candidateCount2 = 0;
    private boolean isLongTouch = false;
    private boolean isDoubleTap = false;
    private boolean isFlinging = false;
    private boolean isMoving = false;
    private boolean arrowTabsPage = false;
    private boolean graphGlyphPage = false;
    private boolean isScrolling = false;
    private boolean isEmojiPage = false;
    private boolean emojiPage = false;
    private List<CharSequence> candidateBackup = null;
    private List<CharSequence> fixedCandidates = null;
    private boolean composingEmpty = true;
    private boolean autoCapsEnabled;
    private boolean englishMode;
    private boolean handwritingActive;
    public KeyboardController keyboardController;

}
