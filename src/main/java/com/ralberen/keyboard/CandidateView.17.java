package com.ralberen.keyboard;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.PopupWindow;

import com.brinotro.chocolateime.Engine;
import com.ralberen.keyboard.core.CandidateTracker;
import com.ralberen.keyboard.core.ImeSettings;
import com.ralberen.biz.utils.log.ContentLogUtil;
import com.ralberen.keyboard.bean.WebSearch;
import com.ralberen.keyboard.handwriting.HandwriteManager;
import com.ralberen.keyboard.latinime.SuggestionWordProperty;
import com.ralberen.keyboard.manage.KeyBoardPopupWindowManager;
import com.ralberen.keyboard.util.DrawableUtils;
import com.ralberen.keyboard.util.SettingsStore;
import java.util.List;

public class CandidateView extends View {

    public static final int DEFAULT_ROW_COUNT = 3;
    public static final int COLUMN_GAP = 5;
    public static final int CANDIDATE_PADDING_DP = 5;
    /**
     * Checks against this value use ">", so they mean an index of 0 or above.
     */
    private static final int NO_SELECTION = -1;
    /**
     * Shared by all instances; a contact dialog clears it.
     */
    public static boolean debugMode = false;
    private boolean mHasActiveSelection;
    private int scrollOffsetY;
    private boolean mEnlargeLast;
    private int mPressedIndex;
    private int contentWidth;
    private boolean mHasPictureIcon;
    public boolean isRtl;
    private boolean isFinished;
    private boolean mHasEmojiHit;
    private boolean isEmojiMode;
    private volatile int adjustedTextSizePercent;
    private CharSequence composingText;
    private int fontLevel;
    private MiYuIMEService imeService;
    private int mLastSelectedType;
    private boolean hideScheduled;
    private boolean longPressPending;
    private PopupWindow mPreviewPopup;
    private int anchorY;
    private boolean hasMoreSuggestions;
    private boolean mIsPredictionEnabled;
    private boolean commitOnTap;
    private Engine engine;
    private int contentHeight;
    private int mCommitFlags;
    private boolean mHasDeleteHit;
    private boolean mHasLabel;
    private boolean mHasDeleteAction;
    private boolean pinyinAttached;
    private CharSequence pendingText;
    private int highlightIndex;
    private boolean isScrollable;
    private int blockSize;
    private boolean isSuppressed;
    private Drawable backgroundOverlay;
    private Drawable dividerDrawable3;
    private String lastHint;
    private List<CharSequence> candidates;
    private List<SuggestionWordProperty> mSuggestionProperties = null;
    private boolean fromHint = false;
    private boolean commitDirectly = false;
    private int lastTouchIndex = -1;
    private boolean mIsTouchLocked = false;
    private boolean dismissMoreOnCommit = false;
    private boolean isDrawing = false;
    private boolean autoHideEnabled = false;
    private boolean consumedTouch = false;
    private int selectedIndex = -1;
    private boolean attachedActive = false;
    private int symbolPage;
    private int displayMode;
    private int candidateState;
    private boolean hasSuggestions;
    private boolean cloudShown;
    private boolean longPressListenerEnabled;
    private boolean emojiMemoryOverflow;
    private OnCandidateListener mDefaultListener;
    private OnCandidateListener longPressListener;
    CandidateHandler handler2;
    private Context context;
    private Drawable highlightDrawable2;

    /**
     * Receives the pressed index together with the pending text as a String.
     */
    public interface OnCandidateListener {
        void onCandidateSelected(int index, String text);
    }

    static class CandidateSnapshot {
        int count;
        int top;
        int bottom;
        List<CharSequence> texts;
        int[] flags;
        int[] flags2;
        int[] offsets;
        int[] lengths;
        int[] widths;
        String key;
        int[] endOffsets;
        int startIndex;
    }

    /**
     * Commits the pressed candidate in order: cancel the pending message, log, dispatch to a
     * listener or a mode branch, clamp the scroll, then reset the tap state.
     */
    private void commitCandidate() {
        if (hideScheduled) {
            // Cancel pending message 8 before committing so it does not fire afterwards; the flag
            // is cleared with it.
            handler2.removeMessages(8);
            hideScheduled = false;
        }

        if (imeService != null && imeService.getLogger() != null) {
            imeService.getLogger().onCandidateClick(mPressedIndex);
        }

        Engine.syncState();
        if (Engine.isEnglishFlag(mLastSelectedType)) {
            ContentLogUtil.logEvent("5");
        }

        // Content logging is wrapped in a catch-all so that a logging failure never stops the
        // commit that follows.
        if (mPressedIndex >= 0 && ContentLogUtil.isEnabled()) {
            try {
                ContentLogUtil.ExtraLogCollector.wordsIdx = mPressedIndex;
                ContentLogUtil.ExtraLogCollector.context = pendingText.toString();
                ContentLogUtil.ExtraLogCollector.TOUCH_COUNT++;
                imeService.getLogger().logCandidateIndex(mPressedIndex);
                if (engine != null && engine.getCustomWordFlags() != null && engine.getCustomWordFlags().size() > mPressedIndex) {
                    ContentLogUtil.ExtraLogCollector.from = Engine.getFlagCode(engine.getCustomWordFlags().get(mPressedIndex));
                    ContentLogUtil.ExtraLogCollector.crcStatus = ContentLogUtil.getCrcStatus(ContentLogUtil.ExtraLogCollector.context);
                }
                ContentLogUtil.ExtraLogCollector.addSelectWord(candidates.get(mPressedIndex).toString());
                ContentLogUtil.ExtraLogCollector.keyType = "4";
            } catch (Exception ignored) {
            }
        }

        // Computed once, before clearCandidates runs. Every commit path below relies on it: the
        // view is not scrollable, the text is not empty and the index is 0 or above.
        final boolean hasText = !isScrollable && !TextUtils.isEmpty(pendingText) && mPressedIndex > NO_SELECTION;
        if (hasText) {
            imeService.clearCandidates();
        }

        boolean handled;
        // With no default listener, routing depends on displayMode 2 or 0 and on candidateState. A
        // false result falls through to the generic commit path below.
        if (mDefaultListener == null) {
            if (displayMode == 2) {
                if (candidateState != 1) {
                    if (candidateState == 8) {
                        String word = mSuggestionProperties.get(0).word;
                        imeService.getLogger().logWord(word);
                        onCandidateSelected(mPressedIndex);
                        handled = true;
                    } else if (candidateState == 5 || candidateState == 6) {
                        handled = true;
                    } else {
                        handled = false;
                    }
                } else if (commitDirectly) {
                    if (hasText) {
                        imeService.commitSequence2(mPressedIndex, pendingText);
                        CandidateTracker.getInstance().trackEvent(13, 0);
                    }
                    handled = true;
                } else if (cloudShown) {
                    if (hasText) {
                        // Inside the cloud branch, 65536 resets the view. Any other index that
                        // handleCommand rejects starts a web search for the pending text.
                        if (mPressedIndex == 65536) {
                            imeService.resetCandidateView();
                        } else if (!handleCommand(mPressedIndex)) {
                            cancelSuggestionHighlight();
                            WebSearch.searchKeywordBySuggestions(context, pendingText.toString());
                        }
                    }
                    handled = true;
                } else {
                    handled = false;
                }
            } else if (displayMode == 0) {
                if (candidateState == 11) {
                    performCurrentAction();
                    handled = true;
                } else if (candidateState != 1 || !cloudShown) {
                    handled = false;
                } else {
                    if (hasText) {
                        // In displayMode 0, 65538 cancels candidates and drops the preview popup,
                        // and 65539 resets the view. Any other index searches the web.
                        if (mPressedIndex == 65538) {
                            imeService.cancelCandidatesIfShown();
                            if (mPreviewPopup != null && mPreviewPopup.isShowing()) {
                                mPreviewPopup.dismiss();
                                mPreviewPopup = null;
                            }
                        } else if (mPressedIndex == 65539) {
                            imeService.resetCandidateView();
                        } else {
                            cancelSuggestionHighlight();
                            WebSearch.searchKeywordBySuggestions(context, pendingText.toString());
                        }
                    }
                    handled = true;
                }
            } else {
                handled = false;
            }
        } else {
            // With a default listener, the tap always counts as handled, even with no text. The
            // long-press listener gets it instead only in candidateState 1 with prediction
            // enabled.
            if (hasText) {
                boolean longPressHandled = false;
                if (longPressListenerEnabled && candidateState == 1 && mIsPredictionEnabled
                        && longPressListener != null) {
                    longPressListener.onCandidateSelected(mPressedIndex, pendingText.toString());
                    longPressHandled = true;
                }
                if (!longPressHandled) {
                    mDefaultListener.onCandidateSelected(mPressedIndex, pendingText.toString());
                }
            }
            handled = true;
        }

        // The fallback runs only when no branch above consumed the tap and there is text to
        // commit.
        if (!handled && hasText) {
            if (engine != null && pinyinAttached) {
                lastHint = engine.lookupHint(pendingText.toString(), true);
            }

            if (!isFinished && candidates != null && candidates.size() > 0) {
                SelectionStats.recordSelection(candidates.get(0), pendingText);
            }

            // Indexes from 65535 upwards are command entries, not candidate words
            if (mPressedIndex < 65535 && mIsPredictionEnabled) {
                // Only word indexes are remembered; command entries leave selectedIndex unchanged.
                selectedIndex = mPressedIndex;
            }

            if (displayMode == 2) {
                if (attachedActive) {
                    if (imeService.isChineseInput() && pinyinAttached && candidateState == 1 && mCommitFlags == 0
                            && mPressedIndex < 65535 && !mIsPredictionEnabled) {
                        imeService.getCandidatesAt(contentWidth);
                    }

                    if (imeService.isChineseInput() && mIsPredictionEnabled) {
                        if (!handleCommand(mPressedIndex)) {
                            if (imeService.isSymbolKeyboard()) {
                                imeService.onSymbolSelected(mPressedIndex, fromHint);
                            } else if (imeService.isPinyinInput()) {
                                if (imeService.isPinyinSelectable()) {
                                    if (SettingsStore.isQuickCommitEnabled()) {
                                        selectedIndex = -1;
                                        imeService.handleCharInput(mPressedIndex, pendingText);
                                    } else {
                                        // Without quick commit, a pinyin tap is not committed. The
                                        // pressed entry becomes the new composing text and is
                                        // queried again, and selection restarts at 0.
                                        contentWidth = mPressedIndex;
                                        composingText = pendingText;
                                        highlightIndex = -1;
                                        selectedIndex = 0;
                                        imeService.markBusy();
                                        queryCandidates(composingText.toString(), contentWidth);
                                        if (imeService.shouldRequestCloud()) {
                                            imeService.setPendingText(composingText.toString());
                                            imeService.requestCloudSuggestions();
                                        }
                                    }
                                } else {
                                    // highlightIndex is kept one below the pressed index.
                                    highlightIndex = mPressedIndex - 1;
                                }
                                // Candidates from a new query start at the top, so the scroll
                                // position and its stored offset are reset together.
                                scrollTo(0, 0);
                                scrollOffsetY = 0;
                            } else {
                                imeService.handleCharInput(mPressedIndex, pendingText);
                            }
                        }
                    } else if (!imeService.isSymbolKeyboard() && !hasSuggestions) {
                        imeService.startEnglishSuggestion();
                        // With mEnlargeLast set, the last slot opens more candidates instead of
                        // committing its text.
                        if (mEnlargeLast && candidates != null && mPressedIndex == candidates.size() - 1) {
                            imeService.showMoreCandidates();
                        } else {
                            String commitWord = null;
                            if (commitOnTap) {
                                if (!consumedTouch) {
                                    // With blockSize 0 or above, commitSuggestion does the commit
                                    // and commitWord stays null. That skips both the tracker
                                    // record and commitWord below.
                                    if (blockSize < 0) {
                                        commitWord = pendingText.toString();
                                    } else {
                                        commitSuggestion(pendingText.toString());
                                    }
                                }
                            } else {
                                commitWord = pendingText.toString();
                            }

                            if (commitWord != null) {
                                // The word is recorded against lastHint only if the tracker
                                // already has an id for that hint in the current input mode.
                                if (mLastSelectedType != 0 && Engine.isBaseFlag(mLastSelectedType) && lastHint != null) {
                                    String inputMode = ImeSettings.getInstance().getInputModeName();
                                    if (CandidateTracker.getInstance().queryWordId(lastHint, inputMode) >= 0L) {
                                        CandidateTracker.getInstance().recordWord(commitWord, lastHint, null, inputMode);
                                    }
                                }
                                imeService.commitWord(mPressedIndex, commitWord, mCommitFlags);
                                if (dismissMoreOnCommit) {
                                    dismissMoreCandidates();
                                }
                            }
                        }
                    } else if (pendingText.equals(MiYuIMEService.DELETE_FLAG)) {
                        imeService.showDeleteDialog(mPressedIndex);
                    } else if (pendingText.equals("-add-custom-word-flag-")) {
                        imeService.openCustomWord("");
                    } else if (imeService.isReady() && imeService.isFullScreen()) {
                        if (imeService.getInputMode() == 24) {
                            if (mPressedIndex >= 2) {
                                // An even index maps to the next odd one and an odd index stays as
                                // it is, for example 4 becomes 5 and 7 stays 7. In input mode 24,
                                // indexes 0 and 1 open no dialog.
                                imeService.showDeleteDialog(mPressedIndex % 2 == 0 ? mPressedIndex + 1 : mPressedIndex);
                            }
                        } else {
                            imeService.showDeleteDialog(mPressedIndex % 2 == 0 ? mPressedIndex + 1 : mPressedIndex);
                        }
                    } else {
                        if (imeService.isSpecialInputType2()) {
                            symbolPage = 0;
                        }
                        imeService.setShowContactHint(true);
                        if (imeService.isAutoSwitchPending() && mHasActiveSelection) {
                            imeService.commitText(pendingText, true, false);
                            boolean recentSymbol = imeService.isRecentSymbol(pendingText.toString());
                            if (!imeService.isEmojiKeyboard() && !imeService.isReady() && !recentSymbol) {
                                CommonSymbolStore.getInstance().addSymbol(pendingText.toString());
                            }
                        } else {
                            imeService.commitSequence2(mPressedIndex, pendingText);
                        }
                        if (imeService.isEmojiKeyboard()) {
                            EmojiManager.getInstance().recordEmoji(pendingText.toString(), emojiMemoryOverflow);
                        }
                    }
                } else {
                    imeService.commitSequence2(mPressedIndex, pendingText);
                }
            } else if (handleKeyCommand(mPressedIndex)) {
                // A successful GIF popup for command 65540 returns here, so it skips the scroll
                // clamp and the state reset at the end of this method; longPressPending, the
                // suggestions and isDrawing keep their earlier values.
                if (mPressedIndex == 65540 && KeyBoardPopupWindowManager.Companion.getInstance().showGifs(lastHint)) {
                    return;
                }
            } else if (attachedActive && (candidateState == 1 || candidateState == 3)) {
                imeService.commitPrediction(mPressedIndex, pendingText);
            } else if (candidateState == 2) {
                imeService.onSymbolSelected(mPressedIndex, fromHint);
            } else if (imeService.isCharMode() && pendingText.length() == 1) {
                imeService.handleCharInput(mPressedIndex, pendingText);
            } else {
                if (mLastSelectedType != 0 && Engine.isBaseFlag(mLastSelectedType) && lastHint != null) {
                    String inputMode = ImeSettings.getInstance().getInputModeName();
                    if (CandidateTracker.getInstance().queryWordId(lastHint, inputMode) >= 0L) {
                        CandidateTracker.getInstance().recordWord(pendingText.toString(), lastHint, null, inputMode);
                    }
                }
                if (mHasActiveSelection && imeService.isAutoSwitchPending()) {
                    imeService.setShowContactHint(true);
                    imeService.commitText(pendingText, true, false);
                    if (imeService.isCommonSymbolPage()) {
                        CommonSymbolStore.getInstance().updateSymbol(pendingText.toString());
                    } else if (!imeService.isRecentSymbol(pendingText.toString())) {
                        CommonSymbolStore.getInstance().addSymbol(pendingText.toString());
                    }
                } else if (imeService.getPendingContact() != null) {
                    debugMode = false;
                    imeService.showContactDialog(imeService.getPendingContact());
                } else {
                    imeService.commitSequence2(mPressedIndex, pendingText, mCommitFlags);
                }
            }
        }

        if (canScrollCandidates()) {
            if (displayMode == 2) {
                // Clamp the upper end before the lower end. If contentHeight is smaller than the
                // available height, the first clamp goes negative and the next check sets it to 0.
                // Example: content 900, available 300, offset 700 gives 900 - 300 = 600.
                if (scrollOffsetY > 0 && scrollOffsetY + getAvailableScrollHeight() > contentHeight) {
                    scrollOffsetY = contentHeight - getAvailableScrollHeight();
                    if (imeService.isSymbolKeyboard() && imeService.hasMoreEmojiWords()) {
                        DrawableUtils.showToast(context, context.getString(R.string.more_emoji_word_text), 0);
                    }
                }
                if (scrollOffsetY < 0) {
                    scrollOffsetY = 0;
                }
                animateVerticalScroll();
            } else {
                // When isShowingSuggestions is true, anchorY is kept negated. It is flipped
                // positive, clamped to [0, adjustedTextSizePercent - width] and flipped back.
                // Example: -500 with width 400 and limit 800 becomes 500, then 400, then -400.
                boolean inverted = isShowingSuggestions();
                if (inverted) {
                    anchorY = -anchorY;
                }
                if (anchorY > 0 && anchorY + getWidth() > adjustedTextSizePercent) {
                    anchorY = adjustedTextSizePercent - getWidth();
                }
                if (anchorY < 0) {
                    anchorY = 0;
                }
                if (inverted) {
                    anchorY = -anchorY;
                }
                animateScroll();
            }
        }

        // Reset the tap state after every path except the GIF early return above.
        longPressPending = false;
        clearSuggestions();
        isDrawing = true;
        if (HandwriteManager.isHinPinyinSupported() && imeService.isHandwritingMode() && candidateState == 1) {
            postUpdateCandidates();
        }
    }

    /**
     * Handles a held candidate. Branches run in priority order; each one that acts sets
     * consumedTouch and returns, so later checks see only what earlier ones declined.
     */
    private void handleCandidateClick() {
        autoHideEnabled = false;
        // Message 10 is dropped first so it cannot fire while this touch is being handled.
        handler2.removeMessages(10);
        if (imeService.checkPreviewMode(false)) {
            consumedTouch = true;
            return;
        }

        // The long-press listener takes every word index from 0 to 65534 before any other check.
        if (longPressListener != null && pendingText != null && mPressedIndex > NO_SELECTION && mPressedIndex < 65535) {
            consumedTouch = true;
            longPressListener.onCandidateSelected(mPressedIndex, pendingText.toString());
            return;
        }

        if (candidateState == 8) {
            SuggestionWordProperty property = null;
            // Bounds check, because mPressedIndex can exceed the property list.
            if (mSuggestionProperties != null && mPressedIndex > NO_SELECTION && mPressedIndex < mSuggestionProperties.size()) {
                property = mSuggestionProperties.get(mPressedIndex);
            }
            if (property != null) {
                consumedTouch = true;
                showHideSuggestionDialog(property);
            }
            return;
        }

        // Command indexes above 65535 are handled only when prediction is enabled. Only 65556
        // acts; the others are swallowed. Index 65535 itself falls through.
        if (mPressedIndex > 65535 && mIsPredictionEnabled) {
            if (mPressedIndex == 65556) {
                imeService.clearCandidates();
                consumedTouch = true;
                boolean colored = imeService.isInPredictionState() && attachedActive;
                if (imeService.deleteOrCancel() && !colored) {
                    // Message 11 is sent 50 ms later only if deleteOrCancel returns true and the
                    // view is not both in the prediction state and attached.
                    handler2.sendMessageDelayed(handler2.obtainMessage(11), 50L);
                }
            }
            return;
        }

        if (pendingText == null) {
            return;
        }

        String text = pendingText.toString();
        String hint = text;
        // Built from the pending text and the last selected type; the dialog branches below all
        // show this property.
        SuggestionWordProperty property = new SuggestionWordProperty();
        property.word = hint;
        property.wordFlag = mLastSelectedType;
        if (commitOnTap) {
            consumedTouch = true;
            showHideSuggestionDialog(property);
            return;
        }

        if (mHasEmojiHit) {
            consumedTouch = true;
            showHideSuggestionDialog(property);
            return;
        }

        if (mHasDeleteHit) {
            consumedTouch = true;
            showHideSuggestionDialog(property);
            return;
        }

        if (mHasLabel) {
            consumedTouch = true;
            imeService.onLabelClicked(pendingText.toString());
            return;
        }

        if (isSuppressed || hasMoreSuggestions || mHasPictureIcon || isEmojiMode) {
            consumedTouch = true;
            showHideSuggestionDialog(property);
            return;
        }

        if (mHasActiveSelection) {
            if (hasSuggestions || imeService.isSymbolKeyboard()) {
                toggleInputLock();
            }
            return;
        }

        if (mHasDeleteAction) {
            if (pinyinAttached || property.wordFlag == 1) {
                consumedTouch = true;
                showHideSuggestionDialog(property);
            }
            return;
        }

        // In locked pinyin input the touch ends here even when nothing is committed.
        if (imeService.isPinyinInput() && !imeService.isSymbolKeyboard() && mIsTouchLocked) {
            if (mIsPredictionEnabled && !SettingsStore.isQuickCommitEnabled()) {
                if (mPressedIndex < 65535 || mPressedIndex == 65542) {
                    consumedTouch = true;
                    // The index is moved into the command range as text length plus 65535, so a
                    // two-letter entry "ni" is committed as index 65537 rather than as its list
                    // position.
                    mPressedIndex = text.length() + 65535;
                    if (imeService.isPinyinInput()) {
                        // The commit uses hint, which still holds the untouched text, so every 'v'
                        // typed in pinyin becomes 'ü' here.
                        text = hint.replace('v', '\u00fc');
                    }
                    imeService.commitWord(mPressedIndex, text, 0);
                    longPressPending = false;
                    clearSuggestions();
                    imeService.clearCandidates();
                }
            }
            return;
        }

        // A preview is offered only for word indexes and only while none is already showing.
        if (imeService.isPreviewEnabled() && !imeService.isPreviewShowing() && mPressedIndex < 65535) {
            consumedTouch = true;
            showPreviewPopup();
        }
    }

}
