package com.ralberen.keyboard;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.inputmethodservice.InputMethodService;
import android.os.Handler;
import android.os.MessageQueue;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import com.brinotro.chocolateime.Engine;
import com.ralberen.keyboard.core.AutoCorrectSettings;
import com.ralberen.keyboard.core.CandidateTracker;
import com.ralberen.keyboard.core.ComposingManager;
import com.ralberen.keyboard.core.GameKeyboardController;
import com.ralberen.keyboard.core.GifListener;
import com.ralberen.biz.bean.GifInfoBean;
import com.ralberen.keyboard.activity.GeekMiYuAct;
import com.ralberen.keyboard.latinime.SymbolManager;
import com.ralberen.keyboard.util.InputRecorder;
import com.ralberen.keyboard.util.SettingsStore;
import com.cyralin.llibrary.bugtags.BugTagsManager;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Observer;
import java.util.Set;

/**
 * Core input method service that coordinates keyboard mode switching,
 * composing state, candidate management, and commit logic.
 */
public class MiYuIMEService extends InputMethodService
	implements SharedPreferences.OnSharedPreferenceChangeListener, GifListener,
		ConfigConstants,
		CustomKeyboardView.KeyboardActionListener, CustomKeyboardView.KeyboardStateListener,
			Observer {

	private static String savedText;
	private static final int MSG_DELAYED_UPDATE = 2;
	/**
	 * One shared span instance: setting it again on the spannable moves it rather than adding
	 * another, so at most one range is underlined.
	 */
	private static final UnderlineSpan underlineSpan = new UnderlineSpan();
	private boolean composingEnabled;
	private int candidateCount;
	private GameKeyboardController inputTimer;
	private AlertDialog inputDialog;
	private boolean composing2;
	private boolean candidateViewReady;
	private CandidateView candidateView;
	private thicknessSmallLabel popupHelper;
	private boolean capsLockOn;
	private CharSequence textBeforeCursor;
	private com.ralberen.keyboard.util.log.LatinIMEShadowImpl logger;
	private boolean composing3;
	private int inputType;
	private boolean commitPending;
	private boolean isFullKeyboard;
	CandidateSettings keyboardState;
	private int cachedCursor;
	private CharSequence composingText3;
	private View inputView2;
	private CharSequence clickedText;
	private int inputCount;
	private boolean autoSplitEnabled;
	private boolean autoSpaceInserted;
	private int candidateIndex4;
	private int lastLength;
	private LatinKeyboardView keyboardView;
	private CandidateHandler inputState;
	private Set<String> addedWords = new HashSet<String>();
	private Set<String> autoDeleteWords = new HashSet<String>();
	private Set<String> ignoredWords = new HashSet<String>();
	private Set<String> chineseSymbols = new HashSet<String>();
	private StringBuilder composingBuffer = new StringBuilder();
	private boolean enabled = true;
	private boolean isFolded = false;
	private int activeBufferIndex = -1;
	private boolean composingEmpty = true;
	private SpannableStringBuilder composingSpannable = new SpannableStringBuilder();
	private CharSequence composingText2 = null;
	private int lastKeyCode = 65535;
	private int bufferOffset = 0;
	private StringBuilder commitBuffer = new StringBuilder();
	private boolean underlineSuppressed;
	private boolean autoCapsEnabled;
	private boolean suppressAutoCap;
	private boolean inPartialCommit;
	private boolean composingPrepared;
	private int candidateIndex3;
	protected Engine engine;
	private boolean handwritingRequested;
	Handler uiHandler;

	abstract class GifIdleHandler implements MessageQueue.IdleHandler {

		public boolean pending;
		public GifInfoBean gifInfo;

		public void setPending(boolean pending) {
			this.pending = pending;
		}

		public void setGifInfo(GifInfoBean gifInfo) {
			this.gifInfo = gifInfo;
		}
	}

	public static interface ServiceListener {
		public void onServiceAttached(MiYuIMEService inputService);
		
		public void onServiceCreated(MiYuIMEService inputService);
	}

	private class Bounds {

        int left;
        int top;
        int right;
        int bottom;
   }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(ExternalKeyboardUtil.instance.needExchangeKeyCode(this, keyCode)){
			return true;
		}
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_UP:
		case KeyEvent.KEYCODE_DPAD_DOWN:
		case KeyEvent.KEYCODE_DPAD_LEFT:
		case KeyEvent.KEYCODE_DPAD_RIGHT: {
			// Arrow keys are consumed while the popup helper exists.
			if (popupHelper != null) {
				return true;
			}
			break;
		}
		case KeyEvent.KEYCODE_BACK:
			// Only the first back press is handled here. A showing popup consumes it, otherwise
			// the popup helper is dismissed and cleared.
			if (event.getRepeatCount() == 0 && keyboardView != null) {
				if (keyboardView.isPopupShowing()) {
					return true;
				} else if (popupHelper != null) {
					popupHelper.dismiss();
					popupHelper = null;
				}
			}

			// Reached on every back press that is not consumed above, including repeats.
			if (inputTimer != null)
				inputTimer.cancelPending();
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_UP:
		case KeyEvent.KEYCODE_DPAD_DOWN:
		case KeyEvent.KEYCODE_DPAD_LEFT:
		case KeyEvent.KEYCODE_DPAD_RIGHT: {
			if (popupHelper != null) {
				return true;
			}
			if(keyboardView !=null && keyboardView.isShown() && keyboardView.isInputVisible()){
				// Arrow key-ups are resent to the editor as a rebuilt event with a fixed meta
				// state and then consumed, so the framework never handles the original.
				KeyEvent ke = new KeyEvent(event.getDownTime(),
						event.getEventTime(), event.getAction(),
						event.getKeyCode(), event.getRepeatCount(),
						event.getDeviceId(), event.getScanCode(),
						65);
				InputConnection ic = getCurrentInputConnection();
				if(ic!=null){
					ic.sendKeyEvent(ke);
				}
				return true;
			}
		}
            break;
		}
		return super.onKeyUp(keyCode, event);
	}

	public void refreshCandidateState() {
		if (keyboardState != null) {
			int arg0 = keyboardState.getFirstIndex();
			int arg1 = keyboardState.getLastIndex();
			keyboardState.updateState(arg0, arg1, (composingEnabled && isFolded));
		}
	}

	public void initCandidateSettings() {
		if (keyboardState == null) {
			keyboardState = new CandidateSettings(this, this, enabled);
		}

		keyboardState.setInputHandler(inputState);

		keyboardState.applyState(true, enabled);
	}

	public boolean isComposing2() {
		return composing2;
	}

	private void updateComposing(CharSequence cs) {
		try{
			// Returns before commitPending is set, so updates arriving during a partial commit
			// leave every field unchanged.
			if (inPartialCommit) {
				return;
			}
			boolean updateCandidate = true;
			// Set even when there is no input connection, because the null check comes after it.
			commitPending = true;

			InputConnection ic = getCurrentInputConnection();
			if (ic == null) {
	            return;
	        }

			if (handwritingRequested) {

				updateComposingKey();
				return;
			} else if (isEnglishLanguage() && composing3) {
				composingText2 = cs;
				if (isEnglishSuggesting() || composing2) {
					ic.setComposingText(cs, 1);
				}
			} else if (isChineseLanguage() && composing3) {

				if (isCandidateAllowed() && cs.length() > 0) {
					// Merge extra single quotes
					cs = cs.toString().replaceAll("'{2,}", "'");
					// Underline the fixed part when the buffer holds leading text or fixed text exists
	                if ((activeBufferIndex >= 0 && bufferOffset > 0) || hasFixedText()) {
						// The spannable is reused between calls, so its text and spans must both
						// be cleared before appending the new composing text.
						composingSpannable.clear();
						composingSpannable.clearSpans();
						composingSpannable.append(cs);
						// The underline runs from bufferOffset to bufferOffset plus the commit
						// buffer length (inline completion only), capped at the text length. With
						// offset 2, buffer 3 and text length 4, it covers [2,4).
						int end = bufferOffset;
	                    if (SettingsStore.isInlineCompletion()) {
							end += commitBuffer.length();
						}

						end = Math.min(end, composingSpannable.length());
						if (end > bufferOffset) {
							if (hasFixedText()) {
								if (!suppressAutoCap) {

									if (!underlineSuppressed) {
										composingSpannable.setSpan(underlineSpan, bufferOffset, end, 0);
									}

								}

							}
						}

						cs = composingSpannable;
					}

					if (AutoCorrectSettings.getInstance().isAutoCorrect()) {
						applyAutoCorrect();

					}

				}
				composingText2 = cs;
				if (composing2) {
					if (isFullKeyboard) {
						if (!isChineseLayout()) {
							CharSequence displayText = buildDisplayText(false,
									false, false);
							ic.setComposingText(SymbolManager.getHeadStringForOctopusEdit()+displayText+SymbolManager.getHeadStringForOctopusEdit(),1);
						}
					} else {
						String ends = cs.toString();
						// The editor gets 'v' in place of 'ü', for example "lü" becomes "lv".
						// composingText2 keeps the original.
						ends = ends.replace('ü', 'v');
						ic.setComposingText(ends, 1);
					}
				}
			} else {
				// Other languages write the text straight through and skip the cursor and
				// ComposingManager updates.
				updateCandidate = false;
				composingText2 = cs;

				ic.setComposingText(cs, 1);
			}

			if (updateCandidate) {
				if (candidateView != null) {

					if (ComposingManager.getInstance().isCursorMode() && ComposingManager.getInstance().getPendingCursor() < 0) {
						int selectionStart = ComposingManager.getInstance().getSelectionStart();
						int position;
						// 65535 means "no pending position". A stored key position is used once
						// and reset, so later updates fall back to the selection start.
						if (lastKeyCode < 65535) {
							position = lastKeyCode;
							lastKeyCode = 65535;
						} else {
							position = selectionStart;
						}
						int maxPos = getCursorPosition();
						int len = composingText2.length();
						// Clamps the cursor to the range from getCursorPosition() to the composing
						// length, and the lower bound is checked first. With maxPos 2 and len 6, 9
						// becomes 6 and 1 becomes 2.
						if (position < maxPos) {
							position = maxPos;
						} else if (position > len) {
							position = len;
						}
						if (selectionStart != position) {

							ComposingManager.getInstance().setCursor(position);
						}
					}

				}

				ComposingManager.getInstance().setComposingText(composingText2);
			}
		}catch(Exception e){
		}
	}

	/**
	 * The first call replays the stored composing text. Once getCandidateIndex or this method has
	 * set composingPrepared, later calls restore instead.
	 */
	public void refreshComposing() {
		if (!composingPrepared) {
			composingPrepared = true;
			candidateIndex3 = -1;
			updateComposing(composingText2);
		} else {

			ComposingManager.getInstance().restoreComposing();
		}
	}
	
	public void getCandidateIndex() {
		try {
			InputConnection ic = getCurrentInputConnection();
			if (ic != null) {
				ComposingManager.getInstance().setComposingActive(true);

				if (composingText2 != null) {

					// Clears the editor's composing region by replacing it with empty text, which
					// drops it rather than finishing it.
					ic.setComposingText("", 1);
					composingText2 = null;
				}
				lastKeyCode = 65535;

				composing3 = false;

				composingBuffer.setLength(0);

				activeBufferIndex = -1;

				composingSpannable.clear();

				composingPrepared = true;
				candidateIndex3 = 0;
			}
		} catch (Exception e){
			BugTagsManager.getInstance().sendException(e);
		}
	}

	/**
	 * The spannable takes precedence over composingBuffer. Spans are stripped so only plain text
	 * is committed. lastLength and CommitHistory are updated even without a connection.
	 */
	private void commitPendingText(InputConnection ic) {
		if (composing3) {
			CharSequence currentText = null;
			composing3 = false;
			if ((activeBufferIndex >= 0 || isCandidateHidden()) && composingSpannable.length() > 0) {

				if (ic != null) {
					composingSpannable.clearSpans();
					commitToEditor(ic, composingSpannable.toString());
					
					currentText = composingSpannable.toString();
				}
				lastLength = (composingSpannable.length());
				CommitHistory.record(composingSpannable);
				resetComposition();

			} else if (composingBuffer.length() > 0) {
				if (ic != null) {
					currentText = composingBuffer.toString();

					// Chinese uses autoCapsEnabled here and other languages use !composingEmpty.
					// When true, the first suggestion replaces the raw buffer.
					if (isChineseLanguage() ? autoCapsEnabled
							: !composingEmpty) {
						if (candidateView != null) {
							List<CharSequence> suggestions = candidateView
									.getSuggestions();
							if (suggestions != null && suggestions.size() > 0) {
								currentText = suggestions.get(0);
								commitToEditor(ic, currentText);
							} else {
								// With no suggestions the composing text is left in the editor as
								// typed, and currentText stays as the raw buffer.
								ic.finishComposingText();
							}
						} else {
							commitToEditor(ic, composingBuffer);
						}
					} else {
						commitToEditor(ic, composingBuffer);
					}
				}
				lastLength = (composingBuffer.length());
				CommitHistory.record(composingBuffer);
			}
			// Word frequency is saved only when text was actually taken for commit.
			if (currentText != null) {
				
				CandidateTracker.getInstance().recordCommit();
				saveWordFrequency(currentText, 1);
			}
			refreshCandidates();
			
			setHwReady(false);
		} else if (candidateViewReady) {
			hideAllPanels();
			resetCandidateState();
		} else {
            if (isCandidateAllowed() && isInputOne()) {
			    resetCandidateState();
            }
		}
	}

	public void setPendingComposing(CharSequence cs) {
		InputConnection ic = getCurrentInputConnection();
		if (ic == null || cs == null) {
            return;
        }
		setComposing(ic, cs);
		composingText3 = cs;
        // Snapshot of up to 5 characters before the cursor, taken after the composing text is set.
        textBeforeCursor = ic.getTextBeforeCursor(5, 0);
	}

	public void setComposing(InputConnection ic, CharSequence cs) {
		ic.setComposingText(cs, 1);
	}

	public void updateComposingWord(CharSequence cs) {
		commitText(cs, false, false);
	}

	public void commitText(CharSequence text, boolean shouldSaveClicked, boolean inputStage) {
		// Logged before the preview, null and empty checks, so ignored commits are recorded too.
		InputRecorder.recordInput(logger, text, false, false, false, true, false,
				inputState.getCandidateMode(), inputType, candidateIndex4);

		if (checkPreviewMode(true)) {
			return;
		}

		InputConnection ic = getCurrentInputConnection();

		if (ic == null || text == null || text.length() == 0) {
			return;
		}
		// The duplicate check reads the editor before the new text is committed.
		if (isGestureEnabled(true)) {
			deleteDuplicateSymbol(ic, text);
		}

		commitToEditor(ic, text);

		if (shouldSaveClicked) {
			clickedText = text;
		}

		if (inputStage) {
			hideAllPanels();
			resetCandidateState();
		}
	}

	public void hideAndReset() {
		hideAllPanels();
		resetCandidateState();
	}

	public void scheduleDelayedUpdate() {
		// Removing first coalesces repeated calls into one message, 100 ms after the last one.
		uiHandler.removeMessages(MSG_DELAYED_UPDATE);
		uiHandler.sendMessageDelayed(
				uiHandler.obtainMessage(MSG_DELAYED_UPDATE), 100);
	}

	/**
	 * Update caps state to show caps or not.
	 */
	public void updateCapsState(EditorInfo ei) {
		InputConnection ic = getCurrentInputConnection();
		// A true value skips the caps update below. It starts true for Chinese without auto caps.
		boolean ret = isChineseLanguage() && !autoCapsEnabled;

		if (!composingEmpty) {
			if (canAutoCommit(true)) {
				ret = true;
			} else if (isModeOne()) {
				ret = false;
			} else if (!ret) {
				ret = isEnglishMode() && isComposingEnabled();
			}
		}

        if (ei != null && keyboardView != null && keyboardState.isActive() &&
                ic != null && !ret) {
            // Caps is shown when caps lock is on or the editor reports a nonzero caps mode.
            keyboardView.setCapsEnabled(capsLockOn || getCapsMode(ic, ei) != 0);
            if (!composingEmpty) {
                updateShiftKeyState(capsLockOn || getCapsMode(ic, ei) != 0);
            }
        }

        // In gesture mode or mode one, shift follows caps lock alone and overrides the value set
        // above.
        if (isGestureEnabled(true) || isModeOne()) {
            updateShiftKeyState(capsLockOn);
        }

		if (autoCapsEnabled) {
			updateNumberKey(true);
		}
	}

	private int getCapsMode(InputConnection ic, EditorInfo ei) {
		EditorInfo attr = getCurrentInputEditorInfo();
		// Chinese never reports a caps mode.
		if (engine.isChineseLanguage()) {
			return 0;
		}

		// The editor is queried only when auto split is on and the field has an input type other
		// than TYPE_NULL.
		return (autoSplitEnabled && attr != null && attr.inputType != InputType.TYPE_NULL) 
				? ic.getCursorCapsMode(ei.inputType) : 0;

	}

	private void replaceSpaceBeforeSymbol() {
		// Turn " x" into "x " when x is a symbol
		InputConnection ic = getCurrentInputConnection();
		if (ic == null)
			return;
		CharSequence before = ic.getTextBeforeCursor(2, 0);
		if (before != null && before.length() == 2 && before.charAt(0) == ' ' &&

				(isSymbolChar(before.charAt(1)))) {
			// Batched so the delete and the reinsert reach the editor as one change, for example "
			// ," becomes ", ".
			ic.beginBatchEdit();
			ic.deleteSurroundingText(2, 0);

			commitToEditor(ic, before.charAt(1) + " ");
			ic.endBatchEdit();

			updateCapsState(getCurrentInputEditorInfo());

			autoSpaceInserted = true;
		}
	}

	private void collapseEllipsis() {
		// Turn ". ." into " .."
		InputConnection ic = getCurrentInputConnection();
		if (ic == null)
			return;
		// Deletes three characters and inserts three, so the text length is unchanged.
		CharSequence before = ic.getTextBeforeCursor(3, 0);
		if (before != null && before.length() == 3 && before.charAt(0) == '.'
				&& before.charAt(1) == ' ' && before.charAt(2) == '.') {
			ic.beginBatchEdit();
			
			ic.deleteSurroundingText(3, 0);
			commitToEditor(ic, " ..");
			ic.endBatchEdit();
			updateCapsState(getCurrentInputEditorInfo());
		}
	}

	private void insertSpaceAfterWord() {
		// Replace "x  " with "x. "
		if (candidateCount == 0)
			return;
		InputConnection ic = getCurrentInputConnection();
		if (ic == null)
			return;
		CharSequence before = ic.getTextBeforeCursor(3, 0);
		if (before != null && before.length() == 3
				&& Character.isLetterOrDigit(before.charAt(0))
				&& before.charAt(1) == ' ' && before.charAt(2) == ' ') {
			ic.beginBatchEdit();

			// Deletes only the two spaces and keeps the letter or digit.
			ic.deleteSurroundingText(2, 0);
			commitToEditor(ic, ". ");
			ic.endBatchEdit();
			
			updateCapsState(getCurrentInputEditorInfo());

			autoSpaceInserted = true;
		}
	}
	
	private void deleteDuplicateSymbol(InputConnection ic, CharSequence text) {
		if (ic == null)
			return;

		if (!TextUtils.isEmpty(text)) {
			String s = text.subSequence(0, 1).toString();
			char c = s.charAt(0);
			String symbols = "";

			if (isGestureEnabled(false)) {
				symbols += ".@:";
			}
			// Only the first character of the text is checked, and only when gestures are enabled.
			// A '.', '@' or ':' typed after the same character replaces it instead of doubling it.
			if (symbols.length()>0 && symbols.contains(s)) {
				CharSequence before = ic.getTextBeforeCursor(1, 0);
				if (before != null && before.length() == 1
						&& before.charAt(0) == c) {
					ic.deleteSurroundingText(1, 0);
				}
			}
		}
	}

	private void deleteSpaceBeforeCursor() {
		InputConnection ic = getCurrentInputConnection();
		if (ic == null)
			return;
		CharSequence before = ic.getTextBeforeCursor(1, 0);
		if (before != null && before.length() == 1 && before.charAt(0) == ' ') {
			ic.deleteSurroundingText(1, 0);
		}
	}

	public boolean onSpecialKey(String key) {
		hideCandidateDialog();
		return true;
	}

	public static boolean isNotGeek() {
		return !GeekMiYuAct.GeekFlags.isGeekEnabled();
	}

	public static boolean isNotGeekTrial() {
		return !GeekMiYuAct.GeekFlags.isGeekTrialEnabled();
	}

	private boolean isWordChar(int k) {
		// Digits and word keys count only while composing with nothing pending. Digits also count
		// when the service is disabled.
		if (!composingEmpty && !keyboardState.hasPending()) {
			if (Character.isDigit(k) || CandidateProvider.isWordKey(inputState, k))
				return true;
		}
		if (!enabled) {
			if (Character.isDigit(k))
				return true;
		}
		if (Character.isLetter(k))
			return true;
		// Apostrophe counts as a word character for Simplified Chinese
		return inputState.getLocale().equals(Locale.SIMPLIFIED_CHINESE) && k == '\'';
	}

	public Engine getEngine() {
		return engine;
	}

	private boolean isEngineReady() {
		return engine.isSmartLanguage();
	}

	public boolean isSpecialInputType() {
		return cachedCursor == 2 || cachedCursor == 4|| cachedCursor == 3;
	}

	@Override
	public void onKeyInput(int primaryCode, int[] keyCodes) {
		onKeyEvent(primaryCode, keyCodes, -1, -1, -1,null);
	}
}
