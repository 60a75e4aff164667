package com.ralberen.keyboard;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.InputMethodService;
import android.os.MessageQueue;
import android.view.View;
import com.ralberen.keyboard.core.AssistPageManager;
import com.ralberen.keyboard.core.CandidateSettings;
import com.ralberen.keyboard.core.ComposingHelper;
import com.ralberen.keyboard.core.GifCacheManager;
import com.ralberen.keyboard.core.GifListener;
import com.ralberen.biz.bean.GifInfoBean;
import com.ralberen.keyboard.activity.SymbolEditMiYuAct;
import com.ralberen.keyboard.activity.ThemeBaseMiYuAct;
import com.ralberen.keyboard.handwriting.HandwriteManager;
import com.ralberen.keyboard.latinime.SymbolManager;
import com.ralberen.keyboard.manage.KeyBoardPopupWindowManager;
import com.ralberen.keyboard.theme.ThemeManager;
import com.ralberen.keyboard.theme.ThemeResources;
import com.ralberen.keyboard.util.DrawableUtils;
import com.ralberen.keyboard.view.BaseAnimDrawable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Observer;
import java.util.Set;

public class MiYuIMEService extends InputMethodService
        implements SharedPreferences.OnSharedPreferenceChangeListener, GifListener, ConfigConstants, CustomKeyboardView.KeyboardActionListener,
                CustomKeyboardView.KeyboardStateListener, Observer {

    public static final float DEFAULT_GAP_DP = 16.4f;
    private static Resources resources;
    private static Context appContext;
    private static int baseWidth;
    private static int keyboardHeightMin;
    private static Drawable keyBackground;
    /**
     * Shared by every service instance and by the static helpers; updatePopupBounds rewrites it in
     * place.
     */
    private static Rect popupBounds = new Rect();
    private static int anchorX = 0;
    private static int anchorY = 0;
    public static EmojiManager currentLayout = EmojiManager.getInstance();
    private boolean isFullKeyboardLayout;
    private CharSequence composingText2;
    private boolean candidateVisible;
    CandidateViewTopContainer candidateContainer2;
    private boolean isAutoShift;
    private InputContainerView inputContainer;
    private boolean hasPrediction;
    private boolean hasPendingUpdate;
    private boolean autoSpaceInserted;
    private LatinKeyboardView keyboardView;
    CandidateListener bottomBar;
    public boolean forceEnglish;
    private CandidateHandler inputState;
    private ComposingHelper activeTheme = null;
    private GifCacheManager themeManager = GifCacheManager.getInstance();
    private boolean candidateBarEnabled = false;
    private Set<String> addedWords = new HashSet<>();
    private Set<String> autoDeleteWords = new HashSet<>();
    private Set<String> ignoredWords = new HashSet<>();
    private Set<String> chineseSymbols = new HashSet<>();
    private boolean enabled = true;
    private List<CharSequence> firstCandidates = null;
    private List<CharSequence> candidateList2 = null;
    private List<CharSequence> candidateList = null;
    private boolean candidateListReady = true;
    private boolean englishMode;
    private boolean handwritingActive;

    abstract class GifIdleHandler implements MessageQueue.IdleHandler {
        public GifInfoBean gifInfo;
        public boolean pending;

        public void setGifInfo(GifInfoBean gifInfo) {
            this.gifInfo = gifInfo;
        }

        public void setPending(boolean pending) {
            this.pending = pending;
        }
    }

    public interface ServiceListener {
        void onServiceCreated(MiYuIMEService service);

        void onServiceAttached(MiYuIMEService service);
    }

    private class KeyBounds {
        int left;
        int top;
        int right;
        int bottom;
    }

    private class ViewBounds {
        int left;
        int top;
        int right;
        int bottom;
    }

    public void updatePopupBackground(View view, boolean isKeyboardView) {
        if (ThemeResources.customBackgroundEnabled) {
            updatePopupBounds();
            BaseAnimDrawable background = ThemeResources.symbolKeyboardView;
            // This runs before the null check, so it happens even when no custom background
            // drawable exists.
            refreshPopupBackground();
            if (background == null) {
                return;
            }

            DrawableUtils.prepareDrawable(background);
            if (R.id.popup_root == view.getId()) {
                // The popup root's background is extended downwards by this difference. For
                // example, a 200 px container, a 150 px bar and a 10 px bottom offset add 60 px
                // below the cached bounds.
                int heightDiff = this.candidateContainer2.getHeight() - CandidateSettings.getInstance().getBarHeight()
                        + AssistPageManager.INSTANCE.getBottomOffset();
                background.setDrawBounds(new Rect(popupBounds.left, popupBounds.top, popupBounds.right, popupBounds.bottom + heightDiff));
            } else {
                background.setDrawBounds(popupBounds);
            }

            if (!isKeyboardView) {
                // The offset shifts the shared background so the part drawn in this view lines up
                // with the keyboard's part. It is measured from the static anchor less the left
                // width offset.
                background.setOffset(anchorX - KeyboardOffsetUtil.getLeftWidthOffset(),
                        anchorY - (getCandidateHeight() - HandwriteManager.getInstance().getDefaultMode()));
            } else {
                background.setOffset(anchorX - KeyboardOffsetUtil.getLeftWidthOffset(), anchorY - computeKeyboardOffset());
            }

            view.setBackgroundDrawable(background);
        }

        // This runs whether or not custom backgrounds are enabled, so a theme update always
        // reattaches the candidate area background.
        if (ThemeManager.isThemeUpdated() && this.findTopContainer() != null) {
            this.attachPopupBackground(this.findTopContainer().getCandidateAndGoldParent());
            this.findTopContainer().getCandidateAndGoldParent().requestLayout();
        }
    }

    private int computeKeyboardOffset() {
        // Only geek mode yields a non-zero offset.
        return isGeekMode() ? keyboardHeightMin - baseWidth : 0;
    }

    public boolean isBackgroundChanged(Drawable background) {
        // Any different reference counts as a change, even if equals() would call the two
        // drawables equal. Two nulls count as unchanged.
        return keyBackground != background || keyBackground != null && background != null && !keyBackground.equals(background);
    }

    public static Rect getPopupBounds() {
        return popupBounds;
    }

    public static void resetPopupBounds() {
        popupBounds = new Rect();
        updatePopupBounds();
    }

    public static void updatePopupBounds() {
        if (isLargeScreen()) {
            Rect current = popupBounds;
            // On large screens the width can change, for example on rotation. A new empty Rect
            // forces the recompute below whenever the cached right edge no longer matches the
            // screen width.
            if (current != null && current.right != AppContext.screenWidth) {
                popupBounds = new Rect();
            }
        }

        // The cached bounds are recomputed only when empty, after a theme update, or when the
        // service asks for it; otherwise the previous rectangle is kept.
        if (popupBounds.isEmpty() || ThemeManager.isThemeUpdated() || getInstance().needsBackgroundUpdate()) {
            Drawable background = ThemeResources.getKeyboardBackground();
            if (background == null) {
                // Without a keyboard background the cached bounds are left as they were, which may
                // be empty.
                return;
            }

            Rect bounds = new Rect();
            // getPadding writes the drawable's padding into bounds. The same Rect is then reused
            // as the output rectangle, so every field is overwritten in both scaling branches.
            background.getPadding(bounds);
            // The padding is added to the view height. When handwriting is enabled, its extra
            // height plus a fixed 20 px is added too. All of this feeds totalHeight, so changing
            // it moves the background crop.
            int keyboardHeight = getKeyboardViewHeight() + bounds.top + bounds.bottom
                    + (HandwriteManager.getInstance().isHandwriteEnabled() ? HandwriteManager.getInstance().getExtraHeight() + 20 : 0);
            int candidateHeight = getCandidateHeight();
            int bgIntrinsicWidth = background.getIntrinsicWidth();
            int bgIntrinsicHeight = background.getIntrinsicHeight();
            int screenWidth = AppContext.screenWidth;
            int totalHeight = candidateHeight + keyboardHeight;
            if (bgIntrinsicWidth > 0 && bgIntrinsicHeight > 0) {
                // Scale the background so it covers the whole area, centred on the overflowing side
                int widthProduct = bgIntrinsicWidth * totalHeight;
                int heightProduct = screenWidth * bgIntrinsicHeight;
                // Worked example with a 1080x600 background, a 1080 px screen and a total height
                // of 800: widthProduct is 864000 and heightProduct is 648000, so height governs;
                // the scaled width is 1440 and left is -180, so the image overflows 180 px on each
                // side.
                if (widthProduct > heightProduct) {
                    bounds.top = 0;
                    bounds.bottom = totalHeight;
                    int scaledWidth = widthProduct / bgIntrinsicHeight;
                    bounds.left = (screenWidth - scaledWidth) / 2;
                    bounds.right = bounds.left + scaledWidth;
                } else {
                    bounds.left = 0;
                    bounds.right = screenWidth;
                    int scaledHeight = heightProduct / bgIntrinsicWidth;
                    bounds.top = (totalHeight - scaledHeight) / 2;
                    bounds.bottom = bounds.top + scaledHeight;
                }
            } else {
                // A background with no intrinsic size, such as a plain colour, is stretched to
                // exactly screen width by candidate plus keyboard height.
                bounds = new Rect(0, 0, screenWidth, totalHeight);
            }

            // set() mutates the shared static Rect in place, so callers holding the result of
            // getPopupBounds see the new values. resetPopupBounds instead swaps in a new instance.
            popupBounds.set(bounds);
        }

    }

    public void refreshThemeViews() {
        if (ThemeManager.hasPendingRefresh()) {
            ThemeManager.refreshTheme();
            InputContainerView inputContainer = this.inputContainer;
            if (inputContainer != null) {
                this.applyInputBackground(inputContainer);
            }

            CandidateViewTopContainer container = this.candidateContainer2;
            if (container != null) {
                this.attachPopupBackground(container.getCandidateAndGoldParent());
            }

        }
    }

    public static int getCandidateHeight() {
        return (isCustomMode() ? getKeyboardHeightMin() : baseWidth - getCandidateHeightPx() + HandwriteManager.getInstance().getDefaultMode())
                + (getInstance().getGoldTaskView() != null && getInstance().getGoldTaskView().getVisibility() != View.GONE ? getGoldTaskViewHeight() : 0);
    }

    private void loadPunctuationSets() {
        // Each set is filled only while empty, so this is a one-time load. Tab is the separator,
        // and repeated entries collapse in the set.
        if (this.addedWords.isEmpty()) {
            String[] split = "!\t\"\t'\t,\t-\t.\t/\t:\t;\t?\t@\t_\t()\t[]\t{}\t<>\t''\t\"\"".split("\\t");
            int length = split.length;

            for (int i = 0; i < length; ++i) {
                this.addedWords.add(split[i]);
            }
        }

        if (this.ignoredWords.isEmpty()) {
            String symbols = resources.getString(R.string.suggested_punctuations_en_new);
            String[] punctuations = symbols.split("\\t");

            for (String punctuation : punctuations) {
                this.ignoredWords.add(punctuation);
            }
        }

    }

    public boolean isSuggestedPunctuation(String element) {
        return this.ignoredWords.contains(element);
    }

    private void loadChinesePunctuations() {
        String[] punctuations;
        if (this.autoDeleteWords.isEmpty()) {
            punctuations = "\u3002\t\uff0c\t\u3001\t\uff1a\t\uff1b\t\u2014\u2014\t\uff1c\uff1e\t\uff3b\uff3d\t\u300c\u300d\t\u300e\u300f\t\uff1f\t\uff01\t\uff08\uff09\t\u201c\u201d\t\u300a\u300b\t\u2026\u2026\t\u2018\u2019\t\u3008\u3009"
                    .split("\\t");

            for (String punctuation : punctuations) {
                this.autoDeleteWords.add(punctuation);
            }
        }

        if (this.chineseSymbols.isEmpty()) {
            String symbols = resources.getString(R.string.symbols_page_chinese);
            punctuations = symbols.split("\\t");

            for (String symbol : punctuations) {
                this.chineseSymbols.add(symbol);
            }
        }

    }

    private void loadSuggestionList() {
        try {
            this.firstCandidates = CommonSymbolStore.getInstance().getSymbols();
            List<String> labelList = KeyLabelProvider.getInstance().getLabelList(3);
            List<String> existingCandidates = new ArrayList<>();
            if (labelList != null && labelList.size() > 0) {
                int insertPos = CommonSymbolStore.insertPosition;
                // In wide layout, key labels are filtered out and the rest go in at the store's
                // insert position. Otherwise all labels are prepended at 0.
                if (this.shouldUseWideLayout()) {
                    for (int i = 0; i < labelList.size(); ++i) {
                        if (!KeyLabelProvider.getInstance().isKeyLabel(labelList.get(i))) {
                            existingCandidates.add(labelList.get(i));
                        }
                    }
                } else {
                    existingCandidates.addAll(labelList);
                    insertPos = 0;
                }

                for (int i = 0; i < existingCandidates.size(); ++i) {
                    for (int j = 0; j < this.firstCandidates.size(); ++j) {
                        // Matching is by substring. Each existing candidate removes at most one
                        // symbol, the first one it contains; for example "()" removes "(" if that
                        // comes first.
                        if (existingCandidates.get(i).contains(this.firstCandidates.get(j))) {
                            this.firstCandidates.remove(j);
                            break;
                        }
                    }
                }

                if (existingCandidates.size() > 0) {
                    // An insert position past the end of the list throws here and is swallowed by
                    // the catch below. firstCandidates then keeps the removals already made.
                    this.firstCandidates.addAll(insertPos, existingCandidates);
                }
            }
        } catch (Exception e) {
        }

    }

    private void loadDefaultPunctuations() {
        String[] split;
        // Loaded once; later calls keep the existing list.
        if (this.candidateList2 == null) {
            String string = resources.getString(R.string.default_english_suggested_punctuations);
            if (string != null) {
                split = string.split("\\t");
                this.candidateList2 = new ArrayList<>(Arrays.asList(split));
            }
        }

    }

    private void loadSymbolsForPage(int page) {
        LatinKeyboardView keyboardView = this.keyboardView;
        if (keyboardView != null) {
            this.loadSymbolCharacters(page, keyboardView.isShifted());
        }

    }

    private void loadSymbolCharacters(int pageCode, boolean isShifted) {
        if (this.candidateList == null) {
            this.candidateList = new ArrayList<>();
        }

        if (this.candidateList != null) {
            this.candidateList.clear();
            // Loading paths mark the list as not ready; only resetSymbolList sets it back to true.
            this.candidateListReady = false;
            String data;
            switch (pageCode) {
                case 42:
                case 48:
                case 49:
                case 50:
                case 51:
                case 52:
                case 53:
                case 54:
                case 55:
                case 56:
                case 57:
                    // For these page codes the fetched string becomes one list entry per char.
                    // Every other code falls back to the default symbol list.
                    if (this.isEnglishOrChinese()) {
                        data = CandidateProvider.fetchCandidatesForLayout(this.inputState, resources, pageCode, 0, false, true);
                    } else {
                        data = CandidateProvider.fetchCandidates(this.inputState, resources, pageCode, 0, isShifted);
                    }

                    for (int i = 0; i < data.length(); ++i) {
                        this.candidateList.add(data.subSequence(i, i + 1));
                    }
                    break;
                default:
                    this.resetSymbolList();
            }

        }
    }

    private void setSymbolItems(String[] itemsArr) {
        if (this.candidateList == null) {
            this.candidateList = new ArrayList<>();
        }

        // A null array leaves the previous list untouched, not even cleared.
        if (this.candidateList != null && itemsArr != null) {
            this.candidateList.clear();
            this.candidateListReady = false;
            int itemCount = 0;
            if (itemsArr.length > 0) {
                // Copying stops at the first null element, so entries after a null are dropped. An
                // empty array, or one starting with null, falls back to resetSymbolList.
                for (int i = 0; i < itemsArr.length && itemsArr[i] != null; ++i) {
                    itemCount++;
                    this.candidateList.add(itemsArr[i]);
                }
            }

            if (itemCount == 0) {
                this.resetSymbolList();
            }

        }
    }

    private void resetSymbolList() {
        // Pinyin or English symbols are used only outside custom symbol mode and while not
        // composing. Otherwise shift lock selects the vertical phone list, and anything else
        // selects custom symbols.
        if (!this.isCustomSymbolMode() && !this.isComposing()) {
            if (this.isChineseLanguage()) {
                this.candidateList = (List) SymbolEditMiYuAct.getPinyinSymbols().clone();
            } else {
                this.candidateList = (List) SymbolEditMiYuAct.getEnglishSymbols().clone();
            }
        } else if (this.isShiftLocked()) {
            String[] rawList = resources.getString(R.string.candidate_vertical_phone_mode).split("\\t");
            this.candidateList = new ArrayList<>(Arrays.asList(rawList));
        } else {
            this.candidateList = (List) SymbolEditMiYuAct.getCustomSymbols().clone();
        }

        this.candidateListReady = true;
        // The extra entry is appended only when every condition holds. It is added after the list
        // is marked ready.
        if (!this.isShiftLocked() &&
                !SymbolEditMiYuAct.isPinyinSymbolEnabled() &&
                !this.canShowEnglishSuggestions(true, true) &&
                !this.checkPreviewMode(true) &&
                !ThemeBaseMiYuAct.isThemeEnabled() &&
                DrawableUtils.shouldShowEmojiKey(appContext)) {
            this.candidateList.add("\ue00c");
        }

        // With handwriting visible, the bottom bar is notified with -1 after the list is rebuilt.
        if (this.isHandwriteVisible()) {
            CandidateListener bottomBar = this.bottomBar;
            if (bottomBar != null) {
                bottomBar.onCandidateSelected(-1);
            }
        }

    }

    private void loadEmoticonsByPage(int pageCode) {
        String[] pageData;
        boolean shifted = false;
        // Pages 34-75 are emoticon pages served by SymbolManager
        if (pageCode >= 34 && pageCode <= 75) {
            pageData = SymbolManager.getEmoticonsByPage(pageCode);
        } else {
            switch (pageCode) {
                case 1:
                    pageData = CommonSymbolStore.getInstance().getPageSymbols();
                    break;
                case 2:
                    pageData = resources.getString(R.string.symbols_page_english).split("\\t");
                    break;
                case 3:
                    // The "more" page comes from the candidate provider only outside English mode
                    // and handwriting, using the Latin resource when the provider returns null.
                    // Otherwise the Chinese symbol page is shown.
                    if (!this.englishMode && !this.handwritingActive) {
                        String rawData = CandidateProvider.fetchMoreSymbols(this.inputState, resources);
                        if (rawData != null) {
                            pageData = rawData.split("\\t");
                        } else {
                            pageData = resources.getString(R.string.symbols_page_latin_more).split("\\t");
                        }
                    } else {
                        pageData = resources.getString(R.string.symbols_page_chinese).split("\\t");
                    }
                    break;
                case 4:
                    pageData = resources.getString(R.string.symbols_page_network).split("\\t");
                    break;
                case 5:
                    pageData = resources.getString(R.string.symbols_page_emoticons).split("\\t");
                    break;
                case 6:
                    pageData = resources.getString(R.string.symbols_page_components).split("\\t");
                    break;
                case 7:
                    pageData = resources.getString(R.string.symbols_page_more_arabic).split("\\t");
                    break;
                case 8:
                    pageData = resources.getString(R.string.symbols_page_more_thai).split("\\t");
                    break;
                case 9:
                    pageData = resources.getString(R.string.symbols_page_more_hangul).split("\\t");
                    break;
                // Several codes share a page: 10/201, 11/230, 12/220 and 102/240 load the same
                // resources.
                case 10:
                case 201:
                    pageData = resources.getString(R.string.symbols_page_more_num_digit).split("\\t");
                    break;
                case 11:
                case 230:
                    pageData = resources.getString(R.string.symbols_page_more_arrow).split("\\t");
                    break;
                case 12:
                case 220:
                    pageData = resources.getString(R.string.symbols_page_more_math).split("\\t");
                    break;
                case 13:
                    pageData = resources.getString(R.string.symbols_page_more_jap).split("\\t");
                    break;
                case 15:
                    pageData = resources.getString(R.string.symbols_page_more_latin_page1).split("\\t");
                    break;
                case 16:
                    pageData = resources.getString(R.string.symbols_page_more_latin_page2).split("\\t");
                    break;
                case 17:
                    pageData = resources.getString(R.string.symbols_page_more_latin_page3).split("\\t");
                    break;
                case 18:
                    pageData = resources.getString(R.string.symbols_page_more_latin_page4).split("\\t");
                    break;
                case 20:
                    pageData = resources.getString(R.string.symbols_page_more_greek).split("\\t");
                    break;
                case 21:
                    pageData = resources.getString(R.string.symbols_page_more_russ).split("\\t");
                    break;
                case 22:
                    pageData = resources.getString(R.string.symbols_page_more_zhuyin).split("\\t");
                    break;
                case 23:
                    pageData = KeyBoardPopupWindowManager.Companion.getInstance().getPrivateWord();
                    break;
                case 24:
                    // shifted is true only for the menu pages 24-26 in full-screen mode; every
                    // other page is built unshifted.
                    shifted = this.isFullScreen();
                    pageData = this.getMenuItems(0);
                    break;
                case 25:
                    shifted = this.isFullScreen();
                    pageData = this.getMenuItems(1);
                    break;
                case 26:
                    shifted = this.isFullScreen();
                    pageData = this.getMenuItems(2);
                    break;
                case 27:
                    pageData = currentLayout.getEmojiPage(0);
                    break;
                case 28:
                    pageData = currentLayout.getEmojiPage(1);
                    break;
                case 29:
                    pageData = currentLayout.getEmojiPage(2);
                    break;
                case 30:
                    pageData = currentLayout.getEmojiPage(3);
                    break;
                case 31:
                    pageData = currentLayout.getEmojiPage(4);
                    break;
                case 32:
                    pageData = currentLayout.getEmojiPage(5);
                    break;
                case 61:
                    pageData = resources.getString(R.string.symbols_page_more_tone).split("\\t");
                    break;
                case 62:
                    pageData = resources.getString(R.string.symbols_page_phonetic).split("\\t");
                    break;
                case 63:
                    pageData = resources.getString(R.string.symbols_page_characters_with_circle).split("\\t");
                    break;
                case 100:
                    pageData = resources.getString(R.string.symbols_page_more_tibet).split("\\t");
                    break;
                case 101:
                    pageData = resources.getString(R.string.symbols_page_more_additional).split("\\t");
                    break;
                case 102:
                case 240:
                    pageData = resources.getString(R.string.symbols_page_more_graph).split("\\t");
                    break;
                case 202:
                    pageData = resources.getString(R.string.symbols_page_more_num_hanzi).split("\\t");
                    break;
                case 203:
                    pageData = resources.getString(R.string.symbols_page_more_num_letter).split("\\t");
                    break;
                case 204:
                    pageData = resources.getString(R.string.symbols_page_more_num_roman).split("\\t");
                    break;
                case 221:
                    pageData = resources.getString(R.string.symbols_page_more_unit).split("\\t");
                    break;
                case 231:
                    pageData = resources.getString(R.string.symbols_page_more_tabs).split("\\t");
                    break;
                case 241:
                    pageData = resources.getString(R.string.symbols_page_more_glyph).split("\\t");
                    break;
                // Any unlisted code falls back to the common symbol page, so an unknown page code
                // never leaves pageData unset.
                default:
                    pageData = resources.getString(R.string.symbols_page_common).split("\\t");
                    break;
            }
        }

        this.buildCandidateList(pageData, shifted);
    }
}
