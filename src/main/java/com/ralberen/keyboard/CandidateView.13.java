package com.ralberen.keyboard;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.brinotro.chocolateime.Engine;
import com.ralberen.keyboard.core.ComposingManager;
import com.ralberen.keyboard.core.GameKeyboardController;
import com.ralberen.keyboard.activity.SymbolEditMiYuAct;
import com.ralberen.keyboard.latinime.SuggestionWordProperty;
import com.ralberen.keyboard.theme.ThemeManager;
import com.ralberen.keyboard.util.DensityUtils;
import com.ralberen.keyboard.util.SettingsStore;
import com.ralberen.keyboard.view.candidatelayout.CandidateLayout;
import com.cyralin.llibrary.bugtags.BugtagsHelper;
import com.cyralin.llibrary.utils.text.StringUtils;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CandidateView extends View {
    public static final int MODE_GRID = 2;
    public static final int MODE_DEFAULT = 0;
    public static final int MAX_CANDIDATES = 12;
    private static final int KEYCODE_SYMBOL_EDIT = 65557;
    private static final int KEYCODE_SPLIT = 65543;
    public static final int MAX_LINES = 11;
    public static final int DEFAULT_SPAN = 2;
    public static final int MODE_DEFAULT2 = 0;
    public static final String separatorString = "\ue00c";
    private static final int KEYCODE_SELECT_LEFT = 65556;
    private static final int KEYCODE_SELECT_RIGHT = 65542;
    public static final String separatorPlaceholder = "\ue00c";
    public static final int DEFAULT_ROWS = 2;
    public static final int MAX_CANDIDATES2 = 10;
    public static boolean debugMode = false;
    /**
     * Pixels per dp, computed once when the class loads.
     */
    public static final float DP_UNIT = DensityUtils.dp2px(1.0F);
    private static final int fixedSizeLarge;
    private static final int baseTextSize;
    private static final int selectedColor;
    public static final int DEFAULT_VERTICAL_PADDING;
    private static final int fixedPadding;
    private Drawable bgCandidateNormal;
    private int offsetY2;
    private int normalTextColor;
    private float cachedScale;
    private Drawable textRecommended;
    private int[] elementHeights;
    private int contentWidth;
    Typeface typeface;
    private float smallTextSizeValue;
    public boolean isRtl;
    private boolean isFinished;
    private volatile int contentWidth2;
    private CharSequence composingText;
    private MiYuIMEService imeService;
    private Drawable focusBackground;
    private int candidateTextColor;
    private int altTextSize;
    private int altTextColor;
    private int[] candidateStarts;
    private int altColorIndex;
    private int anchorY;
    private float dp19Size;
    private boolean pendingFlag;
    private int currentTextColor;
    private boolean hasPredictions;
    private Engine engine;
    private float candidateTextSize;
    private String[] mCandidateSegments;
    private int[] candidatePrevIndexes;
    private Drawable arrowRight;
    private boolean pinyinExpanded;
    private Handler handler;
    private CharSequence pendingText;
    private int highlightIndex;
    private boolean pinyinBuild;
    private int candidateVerticalPadding;
    private float defaultTextSize;
    private Drawable arrowBack;
    private List<CharSequence> candidates;
    private List<CharSequence> displayedCandidates = candidates = CandidateView.EMPTY_CANDIDATES;
    private int candidateState2 = 0;
    private int currentPage = 0;
    private ArrayList<Integer> mCandidateTypes = null;
    private int customWordCount = 0;
    private ArrayList<Integer> candidateIndices = null;
    private ArrayList<String> pinyinSlices = null;
    private boolean fromHint = false;
    private boolean hasSpecialKeys = false;
    private int blankCount = 0;
    private int lastHeight = 0;
    private List<SuggestionWordProperty> lastProperties = null;
    private int[] candidateWidths = new int[0];
    private int[] candidateOffsets = new int[0];
    private int selectedIndex = -1;
    private int candidateCount = 0;
    private boolean initialized = false;
    private int fixedRegionLines = 0;
    private boolean isComposingMode = false;
    private int displayMode;
    private int candidateState;
    private String currentPinyin;
    private boolean hasSuggestions;
    private boolean cloudShown;
    private boolean isEmojiMode;
    private CandidateLayout candidateLayout;
    CandidateHandler handler2;
    private Context context;
    private Resources resources;
    private int recommendedColor;
    private Paint paint;
    private int lastOffsetY2;

    /**
     * Rebuilds the candidate list and its layout data from either plain words or word properties.
     * autoSelect is stored in isFinished. Nothing happens without a service. Exceptions are
     * reported, never thrown to the caller.
     */
    public void setSuggestionsWithProperties(List<CharSequence> words, List<SuggestionWordProperty> properties,
                                             boolean autoSelect, boolean checkComposing,
                                              boolean finished) {
        MiYuIMEService service = imeService;
        if (service == null) { return; }

        // Fast path for when the list is unchanged. The new list must equal the shown one element
        // by element, with the same composing state, no cloud row, no forced refresh and the
        // first-auto-suggest flag set. Only the scroll position is adjusted, and nothing is
        // rebuilt.
        try {
            // -------- 候选词未变化时只调整滚动位置 --------
            if (service.isCandidatesShown() && !imeService.isForceRefresh(true)
                    && !cloudShown
                    && MiYuIMEService.sIsFirstAutoSuggest
                    && candidates.equals(words)
                    && isComposingMode == imeService.isComposing()) {
                if (selectedIndex >= 0 && selectedIndex < candidates.size() && displayMode == MODE_DEFAULT) {
                    final int oldOffset = anchorY;
                    boolean rtlMode = isShowingSuggestions();
                    // Under RTL the scroll offset is negative, so the sign is flipped to compare
                    // against the positive candidate offsets.
                    int startX = (rtlMode ? -1 : 1) * getScrollX();

                    // Scroll only as far as needed to show the selected candidate. If it starts
                    // left of the visible area, its left edge becomes the anchor. If it ends
                    // within 100 px of the right edge while more content lies beyond, the next
                    // candidate's right edge is aligned with the view's right edge. For example,
                    // with width 1080, next offset 1200 and next width 150, the anchor is 270.
                    if (candidateOffsets[selectedIndex] < startX) {
                        anchorY = candidateOffsets[selectedIndex];
                    } else if (contentWidth2 > startX + this.getWidth()
                            && candidateOffsets[selectedIndex] + candidateWidths[selectedIndex] + 100
                            > startX + this.getWidth()) {
                        // Use the next candidate only if one exists. The last candidate aligns its
                        // own right edge instead.
                        if (selectedIndex < candidates.size() - 1) {
                            anchorY = candidateOffsets[selectedIndex + 1] + candidateWidths[selectedIndex + 1] - this.getWidth();
                        }else {
                            anchorY = candidateOffsets[selectedIndex] + candidateWidths[selectedIndex] - this.getWidth();
                        }
                    }
                    // Only scroll when the anchor changed, flipping its sign back for RTL.
                    // Otherwise just redraw so the highlight moves.
                    if (oldOffset != anchorY) {
                        if (rtlMode) {
                            anchorY = -anchorY;
                        }
                        scrollTo(anchorY, getScrollY());
                    } else {
                        invalidate();
                    }
                }
                return;
            }
            hasSuggestions = imeService.hasSuggestions();
            if (hasSuggestions) {
                paint.setTypeface(FontManager.getInstance().getTypeface(false));
            } else {
                paint.setTypeface(typeface);
            }

            // -------- 清除旧候选词 --------
            clearCandidates();

            isComposingMode = imeService.isComposing();
            // Horizontal fade needs scrollable candidates and is off when mode is 0 or 2 and state
            // is 1 or 3. State 8 or emoji mode uses only a vertical fade.
            boolean horizontalFade = canScrollCandidates()
                    && (displayMode != 0 && displayMode != 2 || candidateState != 1 && candidateState != 3);
            boolean verticalFade;
            if (candidateState != 8 && !isEmojiMode) {
                verticalFade = false;
            } else {
                horizontalFade = false;
                verticalFade = true;
            }
            // -------- 设置淡入/淡出 --------
            setHorizontalFadingEdgeEnabled(horizontalFade);
            setVerticalFadingEdgeEnabled(verticalFade);

            // -------- 数据填充 --------
            if (words == null && properties == null) {
                candidates.clear();
                if (candidateState != 8) {
                    ComposingManager.getInstance().setComposingActive(true);
                }
                ExternalKeyboardUtil.instance.resetExternalInput();
            } else {
                // -------- 处理候选词列表 --------
                if (words != null) {
                    // Copy the caller's list, so that appending the composing entry later never
                    // changes it. Once that entry is added, the next call's equals check in the
                    // fast path fails for the same words.
                    candidates = new ArrayList<>(words);
                } else {
                    // With no word list, each property's word field supplies the candidates in the
                    // same order.
                    candidates = new ArrayList<>();
                    for (int i = 0; i < properties.size(); i++) {
                        candidates.add(properties.get(i).word);
                    }
                }

                // -------- 拼音展开逻辑 + 全词组缓存 --------
                if (!cloudShown && !isEmojiMode) {
                    // Expanded-pinyin state is recomputed on every rebuild, except for cloud or
                    // emoji content.
                    pinyinExpanded = isFullCandidateMode();
                    pinyinBuild = canShowExpandedCandidates();
                    if (pinyinExpanded) {
                        currentPinyin = imeService.getComposingPinyin(true).toString();
                    }

                    if (pinyinBuild || pinyinExpanded) {
                        // Engine lists are copied only when non-empty, so later engine changes
                        // don't alter the stored copies.
                        ArrayList<Integer> cachedTypes = engine.getCandidateTypes();
                        if (cachedTypes != null && !cachedTypes.isEmpty()) {
                            mCandidateTypes = new ArrayList<>(cachedTypes);
                        }
                        if (pinyinExpanded) {
                            customWordCount = engine.getCustomWordCount();
                        }
                    }

                    if (displayMode == MODE_DEFAULT && pinyinExpanded) {
                        if (candidateState == 1) {
                            boolean isRemove = imeService.isDeleting();
                            CharSequence originalPinyin = imeService.getComposingPinyin(true);
                            String originStr = originalPinyin.toString();
                            if (!isRemove) {
                                if (!imeService.isLetterInput(true)) {
                                    boolean onlyAbbr = engine.isAbbreviationOnly();
                                    if (onlyAbbr) {
                                        String combined = imeService.getComposingText(true).toString();
                                        // First holds the composed text length. If the full pinyin
                                        // has no preset entry and is longer, the prefix of that
                                        // length is tried, e.g. "nihao" with 2 composed chars
                                        // tries "ni". The field then becomes the engine's first
                                        // candidate index, or 0 if there is none.
                                        this.candidateState2 = combined.length();
                                        String[] cached = PresetDataVersion.lookup(originStr, true);
                                        if (cached == null && this.candidateState2 < originStr.length()) {
                                            String prefix = originalPinyin.subSequence(0, this.candidateState2).toString();
                                            cached = PresetDataVersion.lookup(prefix, true);
                                            this.candidateState2 = StringUtils.isEmpty(engine.getCandidateIndices())
                                                    ? 0 : engine.getCandidateIndices().get(0);
                                        }
                                        if (cached != null) {
                                            displayedCandidates = new ArrayList<>(Arrays.asList(cached));
                                            // Walk backwards so remove(i) never shifts an entry
                                            // not yet visited. In English-only mode, only entries
                                            // matching [a-zA-Z0-9_-]+ survive. Every kept entry
                                            // with a traditional form has it registered in the
                                            // engine.
                                            for (int i = displayedCandidates.size() - 1; i >= 0; i--) {
                                                String w = displayedCandidates.get(i).toString();
                                                if (!Engine.isEnglishOnly() || w.matches("[a-zA-Z0-9_-]+")) {
                                                    String trad = PresetDataVersion.getTraditional(w);
                                                    if (trad != null) {
                                                        engine.putTraditional(w, trad);
                                                    }
                                                } else {
                                                    displayedCandidates.remove(i);
                                                }
                                            }
                                        }
                                    }
                                }

                            }
                            ArrayList<Integer> indices = engine.getCandidateIndices();
                            if (indices != null && !indices.isEmpty()) {
                                candidateIndices = new ArrayList<>(indices);
                            }
                            ArrayList<String> slices = engine.getPinyinSlices();
                            if (slices != null && slices.size() > 0) {
                                pinyinSlices = new ArrayList<>(slices);
                            }
                            // Append the composing text itself as a last candidate unless it is
                            // already listed. The parallel lists get a matching entry (composed
                            // length, empty slice, type 0), so they stay index-aligned with
                            // candidates.
                            boolean includeShouzi = !canDisplayCandidates();
                            if (includeShouzi) {
                                CharSequence combined = imeService.getComposingText(true);
                                CharSequence shouzi;
                                if (imeService.isLetterInput(true)) {
                                    shouzi = combined;
                                } else {
                                    shouzi = imeService.formatComposing(combined);
                                }
                                if (shouzi.length() > 0) {
                                    if (!candidates.contains(shouzi.toString())) {
                                        candidates.add(shouzi);
                                        currentPage++;
                                        if (candidateIndices != null) {
                                            candidateIndices.add(combined.length());
                                        }
                                        if (pinyinSlices != null) {
                                            pinyinSlices.add("");
                                        }
                                        if (mCandidateTypes != null) {
                                            mCandidateTypes.add(0);
                                        }
                                    }
                                }
                            }
                            validateWordFlags((CandidateInfo) null);
                        }
                    }
                }

                // -------- 初始化候选区数据结构 --------
                int size = candidates.size();
                // An empty list dismisses any preview. The arrays below are then zero-length.
                if (size == 0) {
                    dismissPreview();
                }
                // Widths and offsets are reallocated to exactly the candidate count. The fast path
                // indexes them by selectedIndex, so they must track candidates.
                candidateWidths = new int[size];
                candidateOffsets = new int[size];
                candidateCount = size;

                if (displayMode == MODE_GRID) {
                    elementHeights = new int[size];
                    candidateStarts = new int[size];
                    candidatePrevIndexes = new int[size];
                    mCandidateSegments = new String[size];
                }
            }
            isFinished = autoSelect;
            initialized = false;

            // Non-grid text size follows a fixed precedence: symbol mode, then compact mode, then
            // cloud row, then game or normal size.
            if (displayMode != MODE_GRID) {
                currentTextColor = candidateTextColor;
                candidateVerticalPadding = baseTextSize;
                if (imeService.isSymbolMode()) {
                    paint.setTextSize(cachedScale);
                } else if (imeService.isCompactMode()) {
                    paint.setTextSize(cachedScale);
                } else if (cloudShown) {
                    paint.setTextSize(smallTextSizeValue);
                    if (ThemeManager.isCustomTheme()) {
                        // ANDing with 0xccffffff keeps RGB and caps alpha at 0xcc. For example,
                        // opaque 0xff336699 becomes 0xcc336699, about 80% opacity.
                        currentTextColor = candidateTextColor & 0xccffffff;
                    } else {
                        currentTextColor = normalTextColor;
                    }
                } else {
                    paint.setTextSize(GameKeyboardController.isGameModeEnabled() ? dp19Size : candidateTextSize);
                }
                // A new list always starts scrolled to the beginning with a zero anchor.
                scrollTo(0, 0);
                anchorY = 0;
                refreshCandidates3();
                // The handler is created lazily. Once it exists, message 11 is put at the front of
                // the queue so it runs before anything already pending.
                if (handler == null) {
                    initLongPressHandler();
                } else {
                    Message msg = Message.obtain();
                    msg.what = 11;
                    handler.sendMessageAtFrontOfQueue(msg);
                }
                return;
            } else {
                scrollTo(0, 0);
                offsetY2 = 0;

                // Grid layout: state 8 lays out cloud candidates, a cloud row uses the small size
                // with fixed padding, and the other branches pick size and color for normal or
                // emoji content.
                if (displayMode == MODE_GRID && paint != null && candidateState == 8) {
                    candidateVerticalPadding = fixedSizeLarge;
                    paint.setTextSize(candidateTextSize);
                    layoutCloudCandidates(candidateState);
                } else if (displayMode == MODE_GRID && cloudShown) {
                    paint.setTextSize(smallTextSizeValue);
                    candidateVerticalPadding = fixedPadding;
                    if (ThemeManager.isCustomTheme()) {
                        currentTextColor = altTextColor & 0xccffffff;
                    } else {
                        currentTextColor = normalTextColor;
                    }
                } else if (displayMode != MODE_GRID || !isEmojiMode) {
                    if (paint != null) {
                        if (displayMode == MODE_GRID) {
                            if (hasSpecialKeys) {
                                paint.setTextSize(smallTextSizeValue);
                            } else {
                                if (imeService.isCompactMode()) {
                                    paint.setTextSize(cachedScale);
                                } else {
                                    paint.setTextSize(GameKeyboardController.isGameModeEnabled() ? dp19Size : candidateTextSize);
                                }
                            }

                            if (GameKeyboardController.useWhiteText) {
                                this.currentTextColor = ContextCompat.getColor( MiYuIMEService.getInstance(), R.color.white);
                            } else {
                                this.currentTextColor = altTextColor;
                            }

                            candidateVerticalPadding = selectedColor;

                            if (imeService.isComposing() && pinyinExpanded) {
                                // This local shadows the field. The assignment below to
                                // this.selectedIndex resets the field, not this local. The
                                // fixed-region selection is only read when the wide layout is off.
                                int selectedIndex = -1;
                                if (imeService.isFixedRegionEnabled()) {
                                    if (!MiYuIMEService.shouldUseWideLayout()) {
                                        selectedIndex = imeService.getFixedRegionSelection();
                                    }
                                }
                                if (selectedIndex >= 0) {
                                    // Query the fixed-region text once, then clear the pending
                                    // flag so later refreshes don't repeat the query.
                                    if (imeService.isFixedRegionPending()) {
                                        this.contentWidth = selectedIndex;
                                        composingText = imeService.getFixedRegionText();
                                        this.highlightIndex = -1;
                                        this.selectedIndex = 0;
                                        imeService.clearFixedRegionPending();
                                        queryCandidates(composingText.toString(), contentWidth);
                                    }
                                } else {
                                    addSuggestion(currentPinyin, candidates,
                                            imeService.getComposingText(true).toString(),
                                            engine.getSplitPinyin(),
                                            engine.getCandidateTypes(),
                                            engine.getCandidateIndices(), -1);
                                }
                            }
                        } else {
                            paint.setTextSize(defaultTextSize);
                            altColorIndex = altTextSize;
                            candidateVerticalPadding = DEFAULT_VERTICAL_PADDING;
                        }
                        if (imeService.isSymbolMode()) {
                            paint.setTextSize(cachedScale);
                        }
                    }
                } else if (candidateState == 0) {
                    paint.setTextSize(resources.getDimensionPixelSize(R.dimen.key_text_size_small));
                    currentTextColor = resources.getColor(R.color.vert_candidate_recommended);
                    // As an ARGB int, -1 is opaque white.
                    recommendedColor = -1;
                    // Padding is given in dp, scaled by DP_UNIT and truncated to whole pixels.
                    candidateVerticalPadding = (int) (DP_UNIT * 13.0F);
                } else {
                    paint.setTextSize(resources.getDimensionPixelSize(R.dimen.key_text_size_medium_smaller));
                    currentTextColor = resources.getColor(R.color.search_cloud_suggestion_text_color);
                    recommendedColor = resources.getColor(R.color.candidate_recommended_for_silver_background);
                    candidateVerticalPadding = (int) (DP_UNIT * 9.5);
                }
            }
        } catch (Exception e) {
            // A failure here is reported and ends the call, so the fixed-region selector is not
            // updated and no redraw is requested.
            BugtagsHelper.HOLDER.getInstance().reportException(e);
            return;
        }
        // Runs only when the data step above succeeded. Its own failures are reported without
        // rethrowing.
        try {
            if (candidateLayout != null) {
                // 九宫格候选状态下显示固定区选择器
                boolean shouldShowFixedRegion = (candidateState == 1 && displayMode == MODE_GRID && !hasSuggestions);
                if (shouldShowFixedRegion) {
                    List<CharSequence> memList = null;
                    // Fixed-region items are fetched only in symbol mode, when the symbol list is
                    // disabled, or when the service has none. Otherwise the list stays null.
                    if (imeService.isSymbolMode() || !SettingsStore.isSymbolListEnabled() || !imeService.hasSymbolList()) {
                        memList = imeService.getFixedRegionItems();
                    }
                    boolean shouldDisplay = fixedRegionLines > 0
                            || (memList != null && memList.size() > 0)
                            || imeService.isFixedRegionForced()
                            || imeService.isLetterInput(true);
                    if (shouldDisplay) {
                        candidateLayout.setSelectorVisibility(View.VISIBLE);
                        if (fromHint) {
                            candidateLayout.setSecondLevelMenu(View.VISIBLE);
                        } else {
                            candidateLayout.setSecondLevelMenu(View.GONE);
                        }
                        candidateLayout.setSpellListSelectedStateKept(imeService.isSymbolMode());
                        int selected = imeService.getFixedRegionSelection();
                        // -1 from the service means nothing is selected, so a default is derived.
                        if (selected == -1) {
                            selected = getDefaultFixedRegionSelected();
                        }
                        candidateLayout.setFixedRegionItems(memList, selected);
                    } else {
                        candidateLayout.setSelectorVisibility(View.GONE);
                    }
                } else {
                    candidateLayout.setSelectorVisibility(View.GONE);
                }
            }

            invalidate();
        } catch (Exception e) {
            BugtagsHelper.HOLDER.getInstance().reportException(e);
        }
    }

    /**
     * Returns the default fixed-region selection. A set selectedIndex wins. In symbol mode,
     * editing gives 2 for the Chinese symbol type and 1 otherwise. A common-first setting gives 0,
     * an exact "en" language code gives 1, and anything else gives 2. Outside symbol mode the
     * result is -1.
     */
    private int getDefaultFixedRegionSelected() {
        if (selectedIndex != -1) {
            return selectedIndex;
        }
        String layoutName = imeService.getLanguageCode();
        if (layoutName == null) {
            // Falls back to the full locale string. Since the comparison below is exact, a value
            // such as "en_US" does not match "en".
            layoutName = context.getResources().getConfiguration().locale.toString();
        }
        if (imeService.isSymbolMode()) {
            if (SymbolEditMiYuAct.isEditing()) {
                if (SymbolEditMiYuAct.getEditSymbolType() == SymbolEditMiYuAct.EditSymbolType.EDIT_SYMBOL_CN) {
                    return 2;
                }
                return 1;
            }
            if (CommonSymbolStore.getInstance().isCommonFirst()) {
                return 0;
            }
            if (layoutName.equals("en")) {
                return 1;
            }
            return 2;
        }
        return -1;
    }

    public interface CandidateSelectListener {
        void onCandidateSelected(int i, String pinyin);
    }

    static class CandidateSnapshot {
        String key;
        int flagIndex;
        List<CharSequence> texts;
        int count;
        int[] widths;
        int[] offsets;
        int[] flags2;
        int[] startIndex;
        int[] endOffsets;
        int[] lengths;
        int bottom;
        int lineCount;
    }
}
