package com.ralberen.keyboard;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.brinotro.chocolateime.Engine;
import com.ralberen.keyboard.core.CommitTracker;
import com.ralberen.keyboard.activity.GeekMiYuAct;
import com.ralberen.keyboard.handwriting.HandwriteManager;
import com.ralberen.keyboard.latinime.SuggestionWordProperty;
import com.ralberen.keyboard.theme.ThemeConfig;
import com.ralberen.keyboard.util.DrawableUtils;
import com.ralberen.keyboard.util.SettingsStore;
import java.util.List;

public class CandidateView extends View {

    public static final int CANDIDATE_STATE_EXTENDED = 3;
    public static final int ORIENTATION_LANDSCAPE = 2;
    public static final int ORIENTATION_UNDEFINED = 0;
    private final static int NO_SELECTION = -1;
    public static final int CANDIDATE_STATE_SECONDARY = 2;
    public static final int PREVIEW_TEXT_LIMIT = 10;
    public static final int DEFAULT_CANDIDATE_SIZE = 0;

    CandidateHandler handler2;
	private int mPressedIndex;
    private Resources resources;
    private Context context;
    private int candidatePage = 0;

    private int touchX = -1;
    private int mTouchY = -1;

    private MiYuIMEService imeService;
    private int lastTouchX = -1;
    
    private int lastIndex = -1;
    private int highlightIndex;
    private int dismissIndex = -1;
    private boolean isFinished;
    
    private KeySwitchScale previewView;

    private int contentWidth;

    private PopupWindow previewPopup;

	private PopupWindow candidatePopup;

	private CandidateView parentView2;

	private CharSequence composingText;	
	
    private List<CharSequence> candidates;
    private List<SuggestionWordProperty> mSuggestionProperties = null;
    
    private int anchorY;
    
    private int scrollOffsetY;

    private int[] candidateWidths = new int[0];
    private int[] candidateOffsets = new int[0];
    private int selectedIndex = NO_SELECTION;   
	private int mCommitFlags;
	private boolean suggestionsShownInPage = false;
    private boolean autoScroll = true;
    
    List<Drawable> drawables;
    List<Integer> mDrawableWidths;
    private int displayMode;

    private CharSequence pendingText;

    private int candidateState;
    public static boolean debugMode=false;
    public boolean isRtl;

    private Drawable highlightDrawable2;
    
    public interface CandidateSelectListener {
        void onCandidateSelected(int selectedIndex, String selectedWord);
    }

    static class CandidateSnapshot {
        int count;
        int startIndex;
        int[] widths;
        int[] offsets;
        int[] endOffsets;
        List<CharSequence> texts;
        int[] lengths;
        int[] flags;
        int[] flags2;
        int bottom;
        int spanIndex;
        String key;
    }


    private void commitSuggestion(String cand) {
        boolean wasIdle = imeService.isIdleState();
        int prevWidth = contentWidth;
        CharSequence prevText = composingText;
        int prevHighlight = highlightIndex;
        int prevSelected = selectedIndex;
        int prevColor = anchorY;
        int prevYOffset = scrollOffsetY;

        imeService.processInput(cand);

        // Restore the candidate state that processing the input has reset
        if (imeService.isCandidateAllowed()) {
            contentWidth = prevWidth;
            composingText = prevText;
            highlightIndex = prevHighlight;
            selectedIndex = prevSelected;

            if (anchorY != prevColor) {
                anchorY = prevColor;
                scrollTowardTarget(false, true);
            } else if (scrollOffsetY != prevYOffset) {
                scrollOffsetY = prevYOffset;
                relayoutCandidates(false, true);
            }

            // Candidates are queried again only when the service was busy before the commit, using
            // the restored composingText and contentWidth.
            if (!wasIdle) {
                imeService.markBusy();
                queryCandidates(composingText.toString(), contentWidth);
            }
            autoScroll = !imeService.isIdleState();
        }
    }

    private void commitSuggestionToPage(String cand) {
        boolean wasIdle = imeService.isIdleState();
        int prevWidth = contentWidth;
        CharSequence prevText = composingText;
        int prevHighlight = highlightIndex;
        int prevSelected = selectedIndex;
        int prevColor = anchorY;
        int prevYOffset = scrollOffsetY;

        CommitTracker.getInstance().recordCommit(cand, null);

        // Same restore as commitSuggestion, but the word is only recorded through CommitTracker
        // instead of being processed as input.
        if (imeService.isCandidateAllowed()) {
            contentWidth = prevWidth;
            composingText = prevText;
            highlightIndex = prevHighlight;
            selectedIndex = prevSelected;

            if (anchorY != prevColor) {
                anchorY = prevColor;
                scrollTowardTarget(false, true);
            } else if (scrollOffsetY != prevYOffset) {
                scrollOffsetY = prevYOffset;
                relayoutCandidates(false, true);
            }

            if (!wasIdle) {
                imeService.markBusy();
                queryCandidates(composingText.toString(), contentWidth);
            }
            autoScroll = !imeService.isIdleState();
        }
    }
    
    private void showHideSuggestionDialog(final SuggestionWordProperty sw){
    	boolean isEmoji = Engine.isEmojiFlag(sw.wordFlag);
    	boolean isEmotion = Engine.isEmoticonFlag(sw.wordFlag);
    	boolean isGif = Engine.isGifFlag(sw.wordFlag);
    	boolean isUnit = Engine.isSymbolFlag(sw.wordFlag);
    	
		String tipTitle = "";
    	String tipTitle2 = "";
    	
    	// The first matching flag picks the texts; if none match, both titles stay empty.
    	// tipTitle2 fills the first two format slots and tipTitle the third.
    	if (isEmoji) {
			tipTitle2 = resources.getString(R.string.optional_suggestion_emoji_association);
			tipTitle = resources.getString(R.string.geek_mode_display_emoji_candidate);
		} else if (isEmotion) {
			tipTitle2 = resources.getString(R.string.optional_suggestion_emoticon_association);
			tipTitle = resources.getString(R.string.geek_mode_display_emoji_word_candidate);
		} else if (isUnit) {
			tipTitle2 = resources.getString(R.string.optional_suggestion_symbol_association);
			tipTitle = resources.getString(R.string.geek_mode_display_association_unit_symbol_candidate);
		} else if (isGif) {
			tipTitle2 = resources.getString(R.string.optional_suggestion_gif_association);
			tipTitle = resources.getString(R.string.geek_mode_display_gif_association_candidate);
		}
		
    	ConfirmDialog alertDialog = new ConfirmDialog(context);
        alertDialog.setTitle(resources.getString(R.string.hide_optional_suggestion));
        alertDialog.setMessage(String.format(resources.getString(R.string.hide_optional_suggestion_confirm_hint), tipTitle2, tipTitle2, tipTitle));
        alertDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				hideOptionalAssociation(sw.wordFlag);
				arg0.dismiss();
			}
		});
		alertDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
	    	@Override
	    	public void onClick(DialogInterface arg0, int arg1) {
	    		arg0.dismiss();
	    	}
	    });
        alertDialog.setWindowToken(getWindowToken());
        alertDialog.show();
    }
    
    private void hideOptionalAssociation(int wordFlag) {
    	boolean isEmoji = Engine.isEmojiFlag(wordFlag);
    	boolean isEmotion = Engine.isEmoticonFlag(wordFlag);
    	boolean isGif = Engine.isGifFlag(wordFlag);
    	boolean isUnit = Engine.isSymbolFlag(wordFlag);
    	
    	// Only the first matching association is turned off. The engine flags are then reapplied
    	// and the list rebuilt so the hidden kind disappears.
    	if (isEmoji) {
    		SettingsStore.setEmojiAssociation(false);
    	} else if (isEmotion) {
    		SettingsStore.setEmoticonAssociation(false);
    	} else if (isGif) {
    		SettingsStore.setGeekGifAssociation(false);
    	} else if (isUnit) {
    		SettingsStore.setSymbolAssociation(false);
    	}
    	Engine.applyFlags(GeekMiYuAct.GeekFlags.getFirstFlag(),false, GeekMiYuAct.GeekFlags.getSecondFlag(), false);
    	
    	invalidateSuggestions();
    }

    private void showClosePopup(String wordString) {
		ConfirmDialog alertDialog = new ConfirmDialog(context);
        
        int fontColor = ThemeConfig.themeCustomFlag ? Color.BLACK : Color.WHITE;
		int icon = ThemeConfig.themeCustomFlag ? R.drawable.popup_close_default : R.drawable.popup_close_google;
        
        int wordLen = wordString.length();
		Math.min(Math.max(2, wordString.length()), 4);
        // Font size shrinks with word length: 1 char uses edge/1.5, 2 to 4 use edge/2, 5 to 9 use
        // edge/3, up to 20 use edge/4, longer use edge/6. An empty string falls into the edge/4
        // branch. Example: edge 880 and a 3-char word give 440.
        int edge = (AppContext.screenWidth*7/8)-DrawableUtils.dpToPx(context, 20.0F);
		int fontSize = 0;
		if (wordLen == 1) {
			fontSize = (int) (edge/1.5);
		} else if (wordLen >= 2 && wordLen <= 4) {
			fontSize = (edge/2);
		} else if (wordLen >= 5 && wordLen <= 9) {
			fontSize = (edge/3);
		} else if (wordLen <= 20) {
			fontSize = (edge/4);
		} else {						
			fontSize = (edge/6);
		}
		alertDialog.setPopupText(wordString, fontSize, fontColor, 4);
        alertDialog.setPopupFlags(true,true);
        alertDialog.setPopupButton(null,resources.getDrawable(icon), new DialogInterface.OnClickListener() {
        	@Override
        	public void onClick(DialogInterface arg0, int arg1) {
        		arg0.dismiss();
        	}
        });
        
        alertDialog.setWindowToken(imeService.getLatinKeyboardView().getWindowToken());
        alertDialog.show();
	}

    public void refreshCandidates() {
        boolean wasIdle = imeService.isIdleState();
        int prevWidth = contentWidth;
        CharSequence prevText = composingText;
        int prevHighlight = highlightIndex;
        int prevSelected = selectedIndex;

        // The engine mode switch resets candidate state, so width, text, highlight and selection
        // are put back afterwards; scroll position is not restored here.
        imeService.switchEngineMode();
        imeService.updateSingleWordSwitch(true);
        if (imeService.isCandidateAllowed()) {
            contentWidth = prevWidth;
            composingText = prevText;
            highlightIndex = prevHighlight;
            selectedIndex = prevSelected;

            if (!wasIdle) {
                imeService.markBusy();
                queryCandidates(composingText.toString(), contentWidth);
            }
            autoScroll = !imeService.isIdleState();
        }
    }

    /**
     * onDraw is called directly with a null canvas to update touch-dependent state before the
     * commit below; invalidate() then schedules the real draw.
     */
    @SuppressLint("WrongCall")
    public void onScrollTick(float touchPosition) {
    	touchX = (int) touchPosition;
    	onDraw(null);
    	if (pendingText != null) {
    		if (!isFinished) {
    			// Requires a non-empty candidates list. The preview is recorded only while
    			// isFinished is false, but the commit happens either way.
    			CandidateTracker.recordPreview(candidates.get(0), pendingText);
    		}
   			imeService.commitSequenceAt(mPressedIndex, pendingText, mCommitFlags);
        }
    	invalidate();
    	// Message 2 on handler2 follows every tick after 200 ms.
    	handler2.sendMessageDelayed(handler2.obtainMessage(2), 200L);
    }

    private void dismissPreviewDelayed() {
    	dismissIndex = -1;
    	if (candidatePopup != null && candidatePopup.isShowing()) {
    		// Message 1 is queued after 60 ms, and only while candidatePopup is showing.
    		handler2.sendMessageDelayed(handler2.obtainMessage(1), 60L);
    	}
	}

    private void resetTouchState() {
        lastIndex = -1;
        touchX = -1;
    }

    private void learnFirstCandidate() {
        // Nothing is learned in mode 2, or when the first candidate is shorter than two
        // characters.
        if (displayMode == 2) {
            return;
        }
        CharSequence candidate = candidates.get(0);
        if (candidate.length() < 2) {
            return;
        }
        imeService.onSpecialKey(candidate.toString());
    }

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		dismissPreviewDelayed();
	}

    public void setOrientationType(int orientation) {
        displayMode=orientation;
        if (displayMode == 2) {
            if (candidatePopup != null) {
                // A layout mode of 0 for both dimensions makes the popup use its set width and
                // height.
                candidatePopup.setWindowLayoutMode(0 , 0 );
            }
            
        }
        
    }
    
    public int getOrientationType(){
        return displayMode;
    }

    public void setCandidateState(int state) {
    	// Any popup is hidden before the state value changes.
    	hidePopup();
        candidateState = state;
        
    }
    

    public int getCandidateState() {
    	return candidateState;
    }

    public List<SuggestionWordProperty> getCloudSuggestionsList() {
    	return mSuggestionProperties;
    }
 
    public void setCloudWordFlag(String word, boolean isAdded) {
    	
    	// Works on parentView2's list, not this view's own; bit 1 of wordFlag is set or cleared,
    	// only on the first matching word.
    	if (parentView2 == null) {
			return;
		}
    	
    	List<SuggestionWordProperty> cloudSuggestionsList = parentView2.getCloudSuggestionsList();
    	
    	if (cloudSuggestionsList == null) {
			return;
		}
    	for (int i = 0; i < cloudSuggestionsList.size(); i++) {
    		
			if (cloudSuggestionsList.get(i).word.equals(word)) {
				if (isAdded) {
			    	cloudSuggestionsList.get(i).wordFlag |= 1;
				} else {
					cloudSuggestionsList.get(i).wordFlag &= ~1;
				}
				parentView2.invalidate();
				break;
			}
		}
    }
    
    public void removeCloudSuggestion(String word) {
    	if (parentView2 == null) {
			return;
		}
    	
    	List<SuggestionWordProperty> cloudSuggestionsList = parentView2.getCloudSuggestionsList();
    	
    	if (cloudSuggestionsList == null) {
			return;
		}
    	
    	// The loop must stop after removing, since the list is changed while it is being indexed.
    	for (int i = 0; i < cloudSuggestionsList.size(); i++) {			
			if (cloudSuggestionsList.get(i).word.equals(word)) {
				cloudSuggestionsList.remove(i);
				showCloudSuggestionPopup(cloudSuggestionsList, false, true);
				break;
			}
		}
	}
    
    public void invalidateSuggestions() {
		// Without a service there is nothing to reload, so the call is a no-op.
		if (imeService == null) {
			return;
		}
    	boolean wasIdle = imeService.isIdleState();
    	int prevWidth = contentWidth;
    	CharSequence prevText = composingText;
    	int prevHighlight = highlightIndex;
		int prevSelected = selectedIndex;
		int prevColor = anchorY;
		int prevYOffset = scrollOffsetY;
		
		imeService.reloadInput(true);
		if (imeService.isCandidateAllowed()) {
			contentWidth = prevWidth;
			composingText = prevText;
			highlightIndex = prevHighlight;
			selectedIndex = prevSelected;
			if (anchorY != prevColor) {
				anchorY = prevColor;
				scrollTowardTarget(false, true);
			} else if (scrollOffsetY != prevYOffset) {
				scrollOffsetY = prevYOffset;
				relayoutCandidates(false, true);
			}
			if (!wasIdle) {
				imeService.markBusy();
				// Unlike the other restore paths, this one skips the query when no text is
				// composed.
				if (composingText != null) {
					queryCandidates(composingText.toString(), contentWidth);
				}
			}
			autoScroll = !imeService.isIdleState();
		}
	}
    
    public void setSuggestionsShownInPage(boolean showInPage) {
    	suggestionsShownInPage = showInPage;
    }
    
    public boolean getSuggestionsShownInPage() {
    	return suggestionsShownInPage;
    }
    
    public void updateMoreCandidateHint() {
        // The hint is shown in state 1, or in state 3 when a symbol is pending or a key repeats,
        // and only with candidates present, not already shown in a page, and with more to display
        // or wider than the view.
        if ((candidateState == 1
                || candidateState == 3 && (
                        imeService.isSymbolPending() || imeService.isRepeatingKey())
                       )
                && candidates.size() > 0
                && !suggestionsShownInPage
                && ((canDisplayCandidates() || computeHorizontalScrollRange() > getWidth()))) {
        	// Full-screen handwriting is switched off before the hint appears.
        	if (HandwriteManager.getInstance().isHandwriteEnabled() && HandwriteManager.getInstance().isFullScreenMode()) {
        		HandwriteManager.getInstance().setFullScreenMode(false);
        	}
        	// Any queued message 5 is removed first so only one is pending.
        	handler2.removeMessages(5);
			handler2.sendMessage(handler2.obtainMessage(5));
        }
    }
    
    private void handleSpecialKey(int key) {
		switch (key) {
        case 65536:
            imeService.handleDeleteKey(true);
            break;
        case 65537:
            imeService.handleDeleteKey(false);
            break;
        }
	}

    public void dismissMoreCandidates() {
		
    	// Composing state is reset only in states 1 or 3, and only when suggestions were shown in
    	// a page.
    	if (candidateState == 1 || candidateState == 3) {
			
			if (suggestionsShownInPage) {
				imeService.resetComposingState();
			}
			
		}
    	
	}

	private void showPreviewPopup() {
		int index = mPressedIndex;
		// An out-of-range mPressedIndex shows nothing.
		if (index < 0 || index > candidates.size() - 1) {
			return;
		}
		String word = candidates.get(index).toString();
		word = Engine.pinyinWithSpelling(word);
		previewView = new KeySwitchScale(context);
		if (previewView.isInitialized()) {
			// The offset is made relative to the visible area by subtracting the current
			// horizontal scroll.
			previewView.setTouchPosition(candidateOffsets[index] - getScrollX(),candidateWidths[index]);		
			previewView.showKeys(null, null, new String[] {word }, word,10);
			previewView.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.AT_MOST),MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.AT_MOST));
			previewPopup = new PopupWindow(previewView);
			previewPopup.setBackgroundDrawable(new ColorDrawable(0));
			previewPopup.setWidth(LayoutParams.MATCH_PARENT);
			previewPopup.setHeight(LayoutParams.MATCH_PARENT);
			// The popup is raised by the preview's draw offset so it sits above the candidate row.
			previewPopup.showAtLocation(imeService.getDefaultCandidateView(),Gravity.NO_GRAVITY, 0, -(previewView.getDrawY()));
		}
	}

	public void dismissPreview() {
		if (previewPopup != null && previewPopup.isShowing()) {
			previewPopup.dismiss();
		}
	}

    public void cancelSuggestionHighlight() {
    	imeService.sendKey(-3, (int[])null);
	}

    public void moveSelection(boolean right) {
        moveSelectionTo(false, 0, right);
    }

    public void selectCandidate(final int index) {
        moveSelectionTo(true, index, false);
    }

    /**
     * Relative moves start from max(0, selectedIndex), so with no selection a move right lands on
     * index 1, not 0. Relative results are clamped to [0, n-1]; absolute ones only to n-1, so a
     * negative absolute index reaches setSelectedIndex unchanged and scrolling uses index 0.
     */
    private void moveSelectionTo(boolean absolute, int index, boolean right) {
        final int numEntries = candidates.size();
        // With fewer than two candidates there is nothing to move between.
        if (numEntries < 2) {
            return;
        }
        if (!absolute) {
            final int prev = Math.max(0, selectedIndex);
            index = right ? prev + 1 : prev - 1;
        }
        index = Math.min(index, numEntries - 1);

        if (!absolute) {
            index = Math.max(index, 0);
        }
        setSelectedIndex(index);

        // Load more candidates when the selection nears the end of the list
        if (!absolute && index == numEntries - 2 && canDisplayCandidates()) {
            getMoreCandidate();
        }

        int scrollX = getScrollX();
        int viewWidth = getWidth();
        int target = (absolute && index < 0) ? 0 : index;

        if (candidateOffsets[target] < scrollX) {
            anchorY = candidateOffsets[target];
            scrollTowardTarget(false, false);
        } else if (candidateOffsets[target] + candidateWidths[target] > scrollX + viewWidth) {
            anchorY = Math.max(scrollX,
                    candidateOffsets[target] + candidateWidths[target] - viewWidth);
            scrollTowardTarget(false, false);
        } else {
            invalidate();
        }
    }

    public void setSelectedIndex(int i) {
        // In mode 2 with auto capture pending, the index is stored without a range check;
        // otherwise any index outside the list becomes NO_SELECTION.
        if (imeService.isAutoCapturePending() && displayMode == 2) {
            selectedIndex = i;
            return;
        }
        if (candidates != null && candidates.size() > i && i >= 0) {
            selectedIndex = i;
        } else {
            selectedIndex = NO_SELECTION;
        }
    }  
    
    public boolean isComposing2() {
        return imeService.isChineseInput();
    }
    
    public boolean isShowingSuggestions() {
    	return imeService.isSpecialLanguage();
    }
}
