package com.ralberen.keyboard;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.inputmethodservice.InputMethodService;
import android.inputmethodservice.Keyboard;
import android.os.MessageQueue;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.InputConnection;

import com.brinotro.chocolateime.Engine;
import com.ralberen.keyboard.core.ComposingHelper;
import com.ralberen.keyboard.core.GifCacheManager;
import com.ralberen.keyboard.core.GifListener;
import com.ralberen.biz.bean.GifInfoBean;
import com.ralberen.keyboard.handwriting.HandwritingSettings;
import com.ralberen.keyboard.handwriting.view.HWKeyboardMiYuView;
import com.ralberen.keyboard.latinime.KmxLanguage;
import com.ralberen.keyboard.latinime.LanguageProperties;
import com.ralberen.keyboard.latinime.SuggestionWordProperty;
import com.ralberen.keyboard.theme.ThemeLoader;
import com.ralberen.keyboard.theme.ThemeResources;
import com.ralberen.keyboard.theme.init.KeyStyle;
import com.ralberen.keyboard.theme.init.KeyStyleProvider;
import com.cyralin.llibrary.utils.ResourceUtils;
import java.util.HashSet;
import java.util.List;
import java.util.Observer;
import java.util.Set;

public class MiYuIMEService extends InputMethodService implements
		SharedPreferences.OnSharedPreferenceChangeListener, GifListener, ConfigConstants,
		CustomKeyboardView.KeyboardActionListener, CustomKeyboardView.KeyShowListener, Observer {
	private static Resources resources;
	public static int activeMode;
	public static boolean autoCapitalize6 = true;
	public static KeyboardManager keyboardManager = KeyboardManager.getInstance();
	/**
	 * A set, so registering the same listener twice keeps one entry.
	 */
	public static Set<ServiceListener> listeners = new HashSet<>();
	private boolean isLayoutChanged;
	private boolean graphGlyphPage;
	private View inputView;
	private boolean candidateViewReady;
	private CandidateView candidateView;
	private boolean capsLockOn;
	RecyclerView candidateRecycler;
	private int keyResetCount;
	private boolean composing3;
	private boolean arrowTabsPage;
	private int inputType;
	private boolean gifPending;
	private InputContainerView inputContainer;
	private boolean candidateViewVisible;
	CandidateSettings keyboardState;
	private HWKeyboardMiYuView handwritingView;
	private CompletionInfo[] completions;
	private int currentLayout;
	private Boolean lastSingleWordState;
	private boolean isCommitting;
	private int chinesePreviousType;
	private LatinKeyboardView keyboardView;
	CandidateListener bottomBar;
	private boolean secondaryMode;
	private InputState inputState;
	private String lastCommittedText;
	private ComposingHelper activeTheme = null;
	private GifCacheManager themeManager = GifCacheManager.getInstance();
	private List<SuggestionWordProperty> cloudSuggestions = null;
	private String cloudTag = null;
	private StringBuilder composingBuffer = new StringBuilder();
	private TextBuffer inputBuffer = new TextBuffer();
	private boolean defaultChinese = false;
	private int candidateMode = 0;
	private int candidateCount2 = 0;
	private boolean isLongTouch = false;
	private boolean menuShown = false;
	private boolean subMenuShown = false;
	private boolean toolPanelShown = false;
	private boolean editPanelShown = false;
	private boolean morePanelShown = false;
	private boolean settingPanelShown = false;
	private int activeTouchId = -1;
	private int idleState = 0;
	private List<CharSequence> fixedCandidates = null;
	private int activeBufferIndex = -1;
	private boolean composingEmpty = true;
	private boolean chineseMode = true;
	private TextBuffer secondaryBuffer = new TextBuffer();
	private boolean singleWordMode;
	private boolean autoSplitEnabled;
	private boolean candidatesShown;
	private boolean deleteOnCommit;
	private boolean deletePending;
	protected Engine engine;
	private boolean handwritingRequested;
	private boolean handwritingActive;
	Runnable pendingTask;

	/**
	 * Carries the GIF to send and a pending flag for an idle-time task.
	 */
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
		void onAttach(MiYuIMEService service);

		void onDetach(MiYuIMEService service);
	}

	private class Bounds {
		int left;
		int top;
		int right;
		int bottom;
	}

	private class Margins {
		int left;
		int top;
		int right;
		int bottom;
	}

	public void exitPanel(boolean restoreCandidates) {
		// The one-character delete before the cursor only happens with a live input connection;
		// without one, deletePending is left unchanged.
		if (isCandidateAllowed() && isInputOne() && deleteOnCommit) {
			InputConnection currentInputConnection = getCurrentInputConnection();
			if (currentInputConnection != null) {
				deletePending = true;
				currentInputConnection.deleteSurroundingText(1, 0);
			}
		}
		// Panels are hidden and composing is reset before the candidate bar is refreshed or the
		// keyboard is switched.
		hideAllPanels();
		resetComposing();
		if (restoreCandidates) {
			refreshCandidateBar();
			if (!keepsFixedCandidates()) {
				hideFixedCandidates();
			}
		} else {
			switchKeyboard(5, true, false);
		}
	}

	public void refreshCandidates2() {
		// The else-if means at most one pending job is cancelled: the delayed commit takes
		// priority over the GIF idle task.
		if (isInSpecialMode() && autoCapitalize6) {
			cancelDelayedCommit();
		} else if (gifPending) {
			cancelIdleTask();
		}
		if (isEnglishOrChinese() && (keyboardState.getState() == 0 || isHandwritingShown())) {
			// Since && binds tighter than ||, this branch is taken either when in special mode
			// with suggestion index 49, or whenever a GIF is pending, whatever the mode.
			if (isInSpecialMode() && getSuggestionIndex() == 49 || gifPending) {
				if (isCandidateAllowed() && isInputOne()) {
					composing3 = false;
					if (deleteOnCommit) {
						InputConnection ic = getCurrentInputConnection();
						if (ic != null) {
							deletePending = true;
							ic.deleteSurroundingText(1, 0);
						}
					}
				}
				if (isGeekMode()) {
					setCandidateState(0);
				}

				// Key code 2 is used when input is zero, or when a GIF is pending while the bar is
				// active and the layout is unchanged.
				if (!isInputZero() && (!gifPending || !isCandidateBarActive(true, true) || isLayoutChanged)) {
					processKeyCode(computeSymbolMode());
				} else {
					processKeyCode(2);
				}

				// The GIF path hides panels only after the key code is processed, then returns
				// without paging the candidate view.
				if (gifPending) {
					hideAllPanels();
				}
				return;
			}

			// Caps lock state is remembered here so that onCandidateConfirm toggles shift back
			// only when caps lock was off.
			isCommitting = capsLockOn;
			candidateView.setSuggestionsShownInPage(true);
			updateCandidateLayout(true);

			candidateView.setOrientationType(2);
			if (isCandidateAllowed() && !isInputOne()) {
				idleState = 0;
			}

			List suggestions = candidateView.getSuggestions();
			if (isCandidateAllowed() && !isInputOne() && !isInputZero()) {
				engine.ensureDigitMatchFlag(true);
				// The selected index is only passed with handwriting visible in a narrow layout; a
				// null result keeps the current suggestions.
				List<CharSequence> c2 = getCandidatesAt(isHandwriteVisible()
						&& !shouldUseWideLayout() ? getSelectedSuggestionIndex() : -1);
				if (c2 != null) {
					suggestions = c2;
				}
			}
			candidateView.setSuggestions(suggestions, false, false, false);
			return;
		}
		// Any other language or keyboard state ends in state 4, which onCandidateConfirm later
		// copies back into the bottom bar.
		setSymbolsLayout(true);
		keyboardState.setState(4);

		updateLockKey(true);
		candidateView.setSuggestionsShownInPage(true);
		HWKeyboardMiYuView hwView = this.handwritingView;
		if (isHandwriteVisible()) {
			CandidateListener bottomBar = this.bottomBar;
			if (bottomBar != null && bottomBar != null) {
				if (composingEmpty) {
					candidateView.setSuggestions(null, false, false, false);
				} else {
					candidateView.setSelectedIndex(bottomBar.getSelectedIndex());
					candidateView.setSuggestions(
							this.bottomBar.getSuggestions(), false,
							false, false);
				}
			}
		}
	}

	/**
	 * Confirms candidates first, so the confirm logic still sees the old panel flags before they
	 * are cleared.
	 */
	public void resetCandidatePanel() {
		onCandidateConfirm();
		menuShown = false;
		subMenuShown = false;
		toolPanelShown = false;
		editPanelShown = false;
		morePanelShown = false;
		settingPanelShown = false;
		candidateView.setIsShowSecondMenu(false);
		candidateView.getCandidateLayout();
		if (composing3) {
			restoreComposing(true);
		}
		// The theme is reloaded only with handwriting enabled; the handwriting view may not exist
		// yet.
		if (HandwritingSettings.getInstance().isEnabled()) {
			ThemeLoader.reload();
			applyTheme(inputContainer);
			HWKeyboardMiYuView handwritingView = this.handwritingView;
			if (handwritingView != null) {
				handwritingView.refreshTheme();
			}
		}
	}

	private void endCandidateSession(boolean keepToolbar) {
		if (handwritingRequested) {
			setSymbolsLayout(false);
		}
		if (candidateView != null) {
			candidateView.setSuggestionsShownInPage(false);
		}
		keyboardState.applyState(keepToolbar);
		refreshKeyTextSize();
	}

	public void toggleCandidateMode(boolean show) {
		if (show) {
			setFixedCandidateMode(true);
			if (candidateView != null) {
				setCandidateState(2);
				candidateView.setSuggestions(fixedCandidates, false, false, false);
			}
		} else {
			hideFixedCandidates();
		}
	}

	public int getCandidateMode() {
		return candidateMode;
	}

	public int getCandidateCount2() {
		return candidateCount2;
	}

	public boolean isSymbolMode() {
		// True only when candidateCount2 equals 5.
		return candidateCount2 == 5;
	}

	/**
	 * All three pages lead to the same mode 8; with none of them set, nothing changes.
	 */
	public void refreshSymbolKey() {
		if (arrowTabsPage) {
			setKeyboardMode(8, true);
		} else if (candidateViewVisible) {
			setKeyboardMode(8, true);
		} else if (graphGlyphPage) {
			setKeyboardMode(8, true);
		}
	}

	/**
	 * Two paths: a pending auto-capture restores candidates and layout; otherwise only
	 * symbol-state cleanup runs.
	 */
	public void onCandidateConfirm() {
		if (isAutoCapturePending()) {
			setReady(false);
			setKeyboardShown(false);
			if (isInPredictionState()) {
				boolean wasShowingCandidates = isCandidateShown();
				candidateView.setSuggestionsShownInPage(false);
				candidateView.setOrientationType(0);

				if (wasShowingCandidates) {
					updateCandidateLayout(false);
					setCandidateState(1);
					List<CharSequence> suggestions = candidateView.getSuggestions();
					// 更新候选区内容
					candidateView.setSuggestions(suggestions, false, false, false);
					if (suggestions == null || suggestions.isEmpty()) {
						setCandidateState(0);
					}
				} else {
					// Touch id 3 keeps the current suggestions; any other id clears them.
					if (activeTouchId != 3) {
						setCandidateState(0);
						candidateView.setSuggestions(null, false, false, false);
					}
					updateCandidateLayout(false);
					if (keyboardState.getState() == 3) {
						keyboardState.resetState();
						resetComposing();
					}
				}

				showHandwritingKeyboard(false);
				return;
			}

			if (isHandwritingShown()) {
				setInputMode(chinesePreviousType);
			} else if (isInPredictionState()) {
				setKeyboardMode(inputType, false);
				return;
			}

			// Read before the view leaves page mode and reused below for the bar selection and
			// buffer position.
			int position = candidateView.getPinyinSpellMatchedIndex(); // 拼音匹配位置
			candidateView.setSuggestionsShownInPage(false);
			candidateView.setOrientationType(0);

			if (activeTouchId == 0) {
				updateCandidateLayout(false);

			} else if (handwritingActive && (keyboardState.getState() == 3 || keyboardState.getState() == 5)) {
				if (keyboardState.getState() == 5) {
					candidateView.cancelPendingDismiss();
				}
				setCandidateState(0);
				updateCandidateLayout(false);
				candidateView.setSuggestions(null, false, false, false);
				keyboardState.resetState();
				resetComposing();
				refreshSymbolKey();
			} else {
				updateCandidateLayout(false);
				keyboardState.resetState();

				List<CharSequence> suggestions = candidateView.getSuggestions();
				if (isCandidateAllowed() && !isInputOne() && !isInputZero()) {
					idleState = 0;
					if (isInputOne() && deleteOnCommit) {
						candidateView.setSuggestions(suggestions, false, false, false);
					} else {
						List<CharSequence> newSuggestions;
						// The engine is only queried when the view is not ready and composing text
						// exists; a null result keeps the old list.
						if (!candidateViewReady && composingBuffer.length() > 0) {
							int pos;
							if (isHandwriteVisible()
									&& !shouldUseWideLayout()
									&& bottomBar != null) {
								// The bottom bar gets -1 (the same "no selection" value used at
								// pos = -1 below) in place of 65535, but the buffers below receive
								// the unmapped position.
								if (position == 65535) {
									pos = -1;
								} else {
									pos = position;
								}

								bottomBar.setSelectedIndex(pos);
								// A non-negative activeBufferIndex selects the secondary buffer;
								// the default of -1 keeps the primary input buffer.
								if (activeBufferIndex >= 0) {
									secondaryBuffer.setPosition(position);
								} else {
									inputBuffer.setPosition(position);
								}
								candidateView.setSelectedIndex(-1);
							} else {
								pos = -1;
							}
							engine.ensureDigitMatchFlag(false);
							newSuggestions = getCandidatesAt(pos);

							if (newSuggestions == null) {
								newSuggestions = suggestions;
							}
						} else {
							newSuggestions = suggestions;
						}
						candidateView.setSuggestions(newSuggestions, false,
								false, false);
						if (composingBuffer.length() > 0) {
							refreshPinyinKeys(true);
						}
					}
				} else {
					candidateView.setSuggestions(suggestions, false, false,
							false);
				}
			}
			// Undoes the shift recorded in refreshCandidates2, then clears the flag so a second
			// confirm does not toggle again.
			if (isEnglishAllowed(true) && isCommitting && !capsLockOn) {
				toggleShift();
				updateCapsState(getCurrentInputEditorInfo());
				isCommitting = false;
			}

			candidateView.setFixedCandidateRegionLines(0);
			setFullScreen(false);
			refreshKeyTextSize();
			return;
		}
		boolean wasVisible = handwritingRequested;
		// States 3 and 4 leave the symbols layout; only state 4 hands its selection and
		// suggestions back to the bottom bar.
		if (keyboardState.getState() == 4
				|| keyboardState.getState() == 3) {
			setSymbolsLayout(false);
		}
		if (keyboardState.getState() == 4) {

			candidateView.setSuggestionsShownInPage(false);
			if (isHandwriteVisible() && bottomBar != null
					&& candidateView.getSuggestions() != null) {
				bottomBar.setSelectedIndex(candidateView
						.getSelectedIndex());
				bottomBar.setSuggestions(candidateView.getSuggestions());
			}
		} else {
			toggleCandidateMode(false);
		}

		isLongTouch = false;
		keyboardState.resetState();
		refreshKeyTextSize();
	}

	/**
	 * Locking turns the -114 key into a repeating -5 key; isLongTouch is updated even when the key
	 * is absent.
	 */
	private void updateLockKey(boolean lock) {
		ExtendedKeyboard keyboard = (ExtendedKeyboard) keyboardView.getKeyboard();
		Keyboard.Key key = keyboard.findKey(-114);
		// Taken before the key code is changed below.
		int keyIndex = keyboard.getKeyIndex(-114);
		if (lock) {
			isLongTouch = true;
			if (key != null) {
				key.codes[0] = -5;
				key.icon = KeyStyleProvider.INSTANCE.getIcon(keyboardState
						.getStateFor(-1));
				key.repeatable = true;
				keyboardView.invalidateKey(keyIndex);
			}
		} else {
			isLongTouch = false;
			if (key != null) {
				key.codes[0] = -114;
				key.icon = resources.getDrawable(R.drawable.sym_keyboard_lock);
				key.iconPreview = resources
						.getDrawable(R.drawable.sym_keyboard_lock);
				key.repeatable = false;
				keyboardView.invalidateKey(keyIndex);
			}
		}
	}

	private void updateShiftState(boolean needRefreshHandwriting) {
		if (!composingEmpty) {
			updateHandwritingKey();
		}
	}

	private void updateSymbolKeyIcon(boolean isActive) {
		ExtendedKeyboard keyboard = (ExtendedKeyboard) keyboardView.getKeyboard();
		Keyboard.Key key = keyboard.findKey(-128);
		if (key != null) {
			int keyIndex = keyboard.getKeyIndex(-128);
			BitmapDrawable[] drawables = KeyStyleProvider.INSTANCE.getStyleFor(
					keyboardState.getStateFor(-1), -128).getDrawables();
			if (drawables != null) {
				// Index 1 is the active icon and index 0 the inactive one, so the style must hold
				// at least two drawables.
				key.icon = isActive ? drawables[1] : drawables[0];
				key.on = isActive;
				keyboardView.invalidateKey(keyIndex);
			}

		}

	}

	private void updateLanguageKey(boolean needRefreshHandwriting) {
		if (!composingEmpty) {
			boolean needUpdate = false;

			KmxLanguage lang = LanguageProperties.getKmxLanguageId(inputState.getLanguage());
			if (lang == KmxLanguage.CS_LANG_CHS) {
				chineseMode = !isShouldShowCandidatesTwo();
				needUpdate = true;
			} else if (lang == KmxLanguage.CS_LANG_CHT) {
				// Traditional Chinese also stays in Chinese mode whenever stroke mode is not
				// native.
				chineseMode = !isShouldShowCandidatesTwo() || !Engine.isStrokeModeNative();
				needUpdate = true;
			} else {
				if (isEnglishLanguage()) {
					if (isEnglishSuggestion(true)) {
						chineseMode = !defaultChinese;
					} else {
						chineseMode = !defaultChinese;
					}
				} else {
					chineseMode = true;
				}

				if (CandidateProvider.isSupported(inputState)) {
					setKeyOnState(false);
				} else {
					if (isEnglishLanguage() && keyboardView != null && keyboardView.getKeyboard() != null) {
						((ExtendedKeyboard) keyboardView.getKeyboard()).setLayoutMode(true, true);
						keyboardView.invalidateKeyboardAll();
					}
					needUpdate = true;
				}
			}

			if (needUpdate) {
				updateShiftState(!chineseMode);
			}
		}
	}

	public void updateArrowKeys(boolean leftVisible, boolean rightVisible) {
		ExtendedKeyboard keyboard = (ExtendedKeyboard) keyboardView.getKeyboard();

		Keyboard.Key leftArrowKey = keyboard.findKey(-112);
		Keyboard.Key rightArrowKey = keyboard.findKey(-113);

		if (leftArrowKey != null) {
			int leftKeyIndex = keyboard.getKeyIndex(-112);
			// Icon 0 when visible, icon 2 when not; the key's on state is the inverse of
			// visibility.
			leftArrowKey.icon = ThemeResources.leftArrowIcons[leftVisible ? 0 : 2];
			keyboardView.setKeyOn(leftKeyIndex, !leftVisible);
			keyboardView.invalidateKey(leftKeyIndex);
		}

		if (rightArrowKey != null) {
			int rightKeyIndex = keyboard.getKeyIndex(-113);
			rightArrowKey.icon = ThemeResources.rightArrowIcons[rightVisible ? 0 : 2];
			keyboardView.setKeyOn(rightKeyIndex, !rightVisible);
			keyboardView.invalidateKey(rightKeyIndex);
		}
	}

	public boolean shouldKeepCandidates() {
		// && binds tighter than ||: the English check only matters when neither the bar is active
		// nor text is composing.
		return isCandidateBarActive(true, true) || hasComposing() || isEnglishAllowed(true) && (defaultChinese || isInputActive());
	}

	public boolean checkKeepCandidates() {
		shouldKeepCandidates();
		return false;
	}

	public boolean isComposing3() {
		return composing3;
	}

	public void refreshDeleteKey() {
		ExtendedKeyboard keyboard = (ExtendedKeyboard) keyboardView.getKeyboard();
		Keyboard.Key key = keyboard.findKey(-5);
		if (key != null) {
			int keyIndex = keyboard.getKeyIndex(-5);
			keyboard.updateDeleteKey(key, keyIndex);
			keyboardView.invalidateKey(keyIndex);
		}
	}

	public boolean canShowCandidates() {
		boolean hasComposing = hasComposing();
		boolean result = true;
		if (hasComposing) {
			return true;
		}
		// True when composing, or for Chinese input that is inactive, has no auto split, and is
		// not predicting with an active state.
		return !isChineseInput() || isInputActive() || autoSplitEnabled || isPredictionEnabled(true) && keyboardState.isStateActive() ? false : result;
	}

	public void resetCancelKey(boolean limited) {
		// Limited calls stop once the counter reaches 2, e.g. two limited calls run and a third
		// returns early; unlimited calls always run and still count.
		if (keyResetCount >= 2 && limited) {
			return;
		}
		keyResetCount++;
		ExtendedKeyboard keyboard = (ExtendedKeyboard) keyboardView.getKeyboard();
		Keyboard.Key key = keyboard.findKey(-126);
		if (key != null) {
			int keyIndex = keyboard.getKeyIndex(-126);
			key.label = null;
			key.on = false;
			keyboardView.setKeyOn(keyIndex, false);
			if (singleWordMode) {
				// Single-word mode is cleared only when the cancel key exists on this keyboard.
				singleWordMode = false;
			}
			keyboard.updateKeyLabel(key, keyIndex, limited);
			keyboardView.invalidateKey(keyIndex);
		}
	}

	private void refreshShiftKey() {
		ExtendedKeyboard keyboard = (ExtendedKeyboard) keyboardView.getKeyboard();
		Keyboard.Key key = keyboard.findKey(-1);
		if (key != null) {
			// The shift key's index comes from getShiftKeyIndex rather than a lookup by code -1.
			int shiftKeyIndex = keyboard.getShiftKeyIndex();
			keyboard.updateShiftKey(key, shiftKeyIndex);
			keyboardView.invalidateKey(shiftKeyIndex);
		}
	}

	public boolean canCommitDirectly() {
		return !isSpecialKeyboard(true) && !isRestrictedInput() && !composing3;
	}

	public boolean isNormalInput() {
		return !isSpecialKeyboard(true) && !isRestrictedInput();
	}

	public boolean isNormalInputIdle() {
		return isNormalInput() && !composing3;
	}

	public void updateHandwritingKey() {
		// Any failure while updating this key is printed and swallowed, so callers are never
		// interrupted.
		try {
			ExtendedKeyboard keyboard = (ExtendedKeyboard) keyboardView.getKeyboard();
			Keyboard.Key key = keyboard.findKey(-122);
			if (key != null) {
				int keyIndex = keyboard.getKeyIndex(-122);
				keyboard.updateKeyIcon(key, keyIndex, isReady(), !isInputActive());
				key.on = autoSplitEnabled;
				// The view-level on state follows candidatesShown and is left untouched on a
				// floating keyboard.
				if (!isFloatingKeyboard()) {
					keyboardView.setKeyOn(keyIndex, candidatesShown);
				}
				keyboardView.invalidateKey(keyIndex);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void updateCloseCandidateKey() {
		ExtendedKeyboard keyboard = (ExtendedKeyboard) keyboardView.getKeyboard();
		Keyboard.Key key = keyboard.findKey(-131);
		if (key != null) {
			KeyStyle keyStyle = KeyStyleProvider.INSTANCE.getStyleForKey(
					keyboardState.getStateFor(-1), key);
			int keyIndex = keyboard.getKeyIndex(-131);
			key.on = candidatesShown;
			BitmapDrawable[] drawables = keyStyle.getDrawables();
			// A style without drawables falls back to the default close-candidate icon.
			if (drawables != null) {
				key.icon = drawables[0];
			} else {
				key.icon = ResourceUtils
						.getDrawable(R.drawable.ic_close_candidate_default);
			}
			keyboardView.setKeyOn(keyIndex, autoSplitEnabled);
			keyboardView.invalidateKey(keyIndex);
		}
	}

	public boolean isComposingCandidateBar() {
		return isCandidateBarActive(true, true) && composing3 && !isInputOne() && !isInputZero();
	}

	public boolean canSwitchSingleWord() {
		// Only offered when auto split, shown candidates and single-word mode are all off and at
		// least one suggestion exists.
		return !autoSplitEnabled && !candidatesShown && !singleWordMode && getSuggestionSource(true).getCount() > 0;
	}

	public void updateSingleWordKey(boolean show) {
		LatinKeyboardView keyboardView = this.keyboardView;
		if (keyboardView != null) {
			keyboardView.setSingleWordState(show, canSwitchSingleWord());
			this.keyboardView.setSingleWordSwitch(false);
		}
	}

	public void updateSeparatorKey() {
		ExtendedKeyboard keyboard = (ExtendedKeyboard) keyboardView.getKeyboard();
		Keyboard.Key key = keyboard.findKey(-108);
		if (key != null) {
			int keyIndex = keyboard.getKeyIndex(-108);
			// Single-word mode shows a fixed two-line label; otherwise the separator label from
			// resources.
			key.label = singleWordMode ? "\u4e00\u5b57\n\u4e00\u952e"
					: resources.getString(R.string.ch_pinyin_separator_key_label);
			key.on = singleWordMode;
			Boolean lastSingleWordState = this.lastSingleWordState;
			// 仅在状态变化时重绘按键
			if (lastSingleWordState == null || lastSingleWordState.booleanValue() != singleWordMode) {
				this.lastSingleWordState = singleWordMode;
				keyboardView.invalidateKey(keyIndex);
			}
		}
	}
}
