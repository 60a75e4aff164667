package com.ralberen.keyboard;

import android.content.SharedPreferences;
import android.inputmethodservice.InputMethodService;
import android.os.Handler;
import android.os.MessageQueue;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.brinotro.chocolateime.Engine;
import com.ralberen.keyboard.core.GifListener;
import com.ralberen.keyboard.core.GifStorage;
import com.ralberen.biz.bean.GifInfoBean;
import com.ralberen.keyboard.core.GifCacheManager;
import com.ralberen.keyboard.handwriting.HandwriteManager;
import com.ralberen.keyboard.handwriting.view.HWKeyboardMiYuView;
import com.ralberen.keyboard.util.SettingsStore;
import com.ralberen.keyboard.util.UserExpCollector;
import com.ralberen.keyboard.core.GameKeyboardController;
import com.ralberen.keyboard.core.AppSettings;
import com.ralberen.keyboard.core.ComposingManager;
import com.ralberen.keyboard.core.CandidateTracker;
import com.cyralin.llibrary.utils.ContextHolder;
import com.cyralin.llibrary.utils.cache.CacheUtils;
import java.util.Arrays;
import java.util.Observer;

public class MiYuIMEService extends InputMethodService implements
        SharedPreferences.OnSharedPreferenceChangeListener, GifListener,
        ConfigConstants, CustomKeyboardView.KeyboardActionListener, CustomKeyboardView.KeyVisibilityListener, Observer {

    private static final int baseKeyHeight = 36;

    private static final int MSG_SHOW_HANDWRITING = 40;

    private static String currentPackageName;

    private static AppSettings configManager;

    private static final int MSG_COMMIT_TEXT = 44;

    private static int keyboard9KeysStyle = 1;
    private static boolean compositionEnabled = false;
    private static boolean autoCapitalize = true;

    private int englishKeyboardMode;
    private int keyboardHeight;
    private CandidateView candidateView;
    private int candidateIndex; // 英文的前一个输入方式
    RecyclerView candidateRecycler;
    private boolean composing3;
    private int inputType; // 中文输入方式
    private boolean separatorPending;
    private boolean viewsInitialized;
    CandidateSettings keyboardState;
    private HWKeyboardMiYuView handwritingView;
    private int candidateIndex4; // 英文输入方式
    private int chinesePreviousType; // 中文的前一个输入方式
    /**
     * 码表输入 view
     */
    private LatinKeyboardView keyboardView;
    CandidateListener bottomBar;
    private CandidateHandler inputState;
    private GifCacheManager themeManager = GifCacheManager.getInstance();
    private boolean candidateBarEnabled = false;
    private boolean inCorrection = false;
    private boolean autoCapitalize3 = false;
    private StringBuilder composingBuffer = new StringBuilder();
    private boolean enabled = true;
    private boolean defaultChinese = false;
    private boolean candidateCleared = false;
    private boolean commitPending = true;
    private boolean backspaceHandled = false;
    private boolean defaultCommitPending = true;
    private StringBuilder commitBuffer = new StringBuilder();
    private boolean capsOnPending = false;
    private boolean autoSplitEnabled;
    private boolean autoCapsEnabled;
    private boolean isLocked;
    protected Engine engine;
    private boolean isHandwriting;
    Handler uiHandler;
    public boolean modeSwitchPending;
    public Runnable pendingRunnable;

    abstract class GifRunnable implements Runnable
    {
        public boolean active;
        public GifInfoBean gifInfo;
        public void setGifInfo(GifInfoBean gifInfo) {
            this.gifInfo = gifInfo;
        }
        public void setActive(boolean active) {
            this.active = active;
        }
    }

    abstract class GifIdleHandler implements
            MessageQueue.IdleHandler
    {
        public GifInfoBean gifInfo;
        public boolean pending;
        public void setGifInfo(GifInfoBean gifInfo) {
            this.gifInfo = gifInfo;
        }
        public void setPending(boolean pending) {
            this.pending = pending;
        }
    }

    public interface ImeServiceListener {
        void onCreated(MiYuIMEService service);

        void onDestroyed(MiYuIMEService service);
    }

    private class LayoutBounds {
        int left;
        int top;
        int right;
        int bottom;
    }

    private class PopupBounds {
        int left;
        int top;
        int right;
        int bottom;
    }

  // 处理分隔符
  private void handleSeparatorKey(int primaryCode, int[] keyCodes)
  {
    // Outside composing, or when candidates are not allowed, pending text is committed and no
    // separator is inserted.
    if (!isCandidateAllowed() || !composing3)
    {
      commitPendingText(getCurrentInputConnection());
      keyboardState.setCandidateMode(1);
      return;
    }
    // With automatic splitting on, the key is ignored: no preference write and no pinyin key
    // refresh.
    if (autoSplitEnabled) {
          return;
      }
    // The old value is kept so the preference is written only when the flag actually changes.
    boolean prevCapsOnPending = this.capsOnPending;
    // In handwriting with the flag set, the key only clears the flag and inserts nothing.
    if ((this.capsOnPending) && (isHandwriting))
    {
      this.capsOnPending = false;
    }
    else if (this.composingBuffer.length() > 0)
    {
      // '\000' never equals the quote, so if no character is read, a separator is inserted.
      char lastChar = '\000';
      if (ComposingManager.getInstance().isCursorMode())
      {
        int selStart = ComposingManager.getInstance().getSelectionStart();
        // In cursor mode, the character before the selection start is checked first. The character
        // at the selection start is checked only if that one is not a quote. When the selection
        // start is at or before the cursor, the result is treated as a quote and nothing is
        // inserted.
        if (selStart > getCursorPosition())
        {
          // The selStart > 0 guard keeps charAt off index -1.
          if (selStart > 0) {
            lastChar = ComposingManager.getInstance().getText().charAt(selStart - 1);
          }
          if ((lastChar != '\'') && (selStart < ComposingManager.getInstance().getText().length())) {
            lastChar = ComposingManager.getInstance().getText().charAt(selStart);
          }
        }
        else
        {
          lastChar = '\'';
        }
      }
      else
      {
        // The outer length check keeps this index at zero or more. The last character counts as a
        // quote only when auto-commit is off, fixed text exists and the commit buffer has the same
        // length as the composing buffer; in that case no separator is inserted.
        if ((canAutoCommit(true)) || (!hasFixedText()) || (this.commitBuffer.length() != this.composingBuffer.length())) {
                lastChar = this.composingBuffer.charAt(this.composingBuffer.length() - 1);
            } else {
                lastChar = '\'';
            }
      }
      // A separator is added only when the last character is not already one, so repeated presses
      // never stack quotes. In handwriting, a second press sets the flag instead.
      if (lastChar != '\'')
      {
          // 自动插入分隔符：可自动上屏时为单引号，否则为空格
          int autoInsert = canAutoCommit(true) ? '\'' : ' ';
        // keyCodes is overwritten in place, so the caller sees all -1 entries after this returns.
        Arrays.fill(keyCodes, -1);
        handleKeyPress(autoInsert, keyCodes);
      }
      else if (isHandwriting)
      {
        this.capsOnPending = true;
      }
    }
    // commit() writes synchronously before the keys are refreshed.
    if (prevCapsOnPending != this.capsOnPending) {
          PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("pinyin_initials_separator_mode", capsOnPending).commit();
      }
      // This runs on every path that gets past the two early returns.
      refreshPinyinKeys(true);
  }

    public boolean isCandidateAvailable() {
        return isCandidateAllowed();
    }

    // 自动分隔
    public void refreshSeparatorState()
    {
        // True only when candidates are allowed and automatic splitting is on.
        this.separatorPending = (isCandidateAllowed() && autoSplitEnabled);
    }

    public boolean isSeparatorPending()
    {
        return this.separatorPending;
    }

  // 拼音
  public boolean isPinyinSyllable(String s)
  {
    if ((s == null) || (s.length() <= 0)) {
      return false;
    }
    // matches() must cover the whole string: one or more pairs of a word character and a quote,
    // then at most one more word character. "n'i'h" and "n'" match, while "ni'" and "a" do not.
    if (s.matches("(\\w')+"+"(\\w)?")) {
          return true;
      }
    else {
          return false;
      }
  }

    public void setInputMode(int type)
    {
      // Types 1–5 are Chinese and 7–10 are English. Type 6 and out-of-range values are not stored,
      // but they still reach the log-level switch and get level 0.
      if ((type > 0) && (type < 6))
      {
        // The previous type is overwritten only on a real change, so repeating the same type keeps
        // the older previous value.
        if (inputType != type)
        {
          chinesePreviousType = inputType;
          inputType = type;
          SettingsStore.setInt("ch_input_type", type);
          SettingsStore.setInt("ch_input_previous_type", chinesePreviousType);
        }
      }
      else if ((type > 6) && (type < 11) && (candidateIndex4 != type))
      {
        // The English previous type is kept in candidateIndex and stored as
        // en_input_previous_type.
        candidateIndex = candidateIndex4;
        candidateIndex4 = type;
        SettingsStore.setInt("en_input_type", type);
        SettingsStore.setInt("en_input_previous_type", candidateIndex);
      }
      // Log levels by type: 2→1, 3→101, 4→102, 5→104, 7→10, 8→12, 9→14, 10→15; anything else gives
      // 0.
      int i = 0;
      switch (type)
      {
      case 2:
        i = 1;
        break;
      case 3:
        i = 101;
        break;
      case 4:
        i = 102;
        break;
      case 5:
        i = 104;
        break;
      case 7:
        i = 10;
        break;
      case 8:
        i = 12;
        break;
      case 9:
        i = 14;
        break;
      case 10:
        i = 15;
        break;
      default:
          break;
      }
      UserExpCollector.setLogLevel(i);
    }

  public void handleModeKey(int inputType)
  {
    // Type 1 uses engine mode 4 when auto caps is on, otherwise mode 1. Types 4, 5, 6 and unlisted
    // values leave the engine mode unchanged.
    switch (inputType)
    {
    case 1:
      if (this.bottomBar != null) {
          this.bottomBar.updateCandidates(candidateRecycler);
      }
      if (autoCapsEnabled) {
          engine.setMode(4);
      } else {
            engine.setMode(1);
        }
      break;
    case 3:
      engine.setMode(3);
      break;
    case 7:
      if (bottomBar != null) {
          bottomBar.updateCandidates(candidateRecycler);
      }
      engine.setMode(4);
      break;
    case 8:
    case 9:
    case 10:
      engine.setMode(5);
      break;
    case 2:
      engine.setMode(2);
    }
  }

  /**
   * 返回中文或英文的当前输入方式
   */
  public int getInputType(boolean paramBoolean1)
  {
        // true returns the Chinese type, false the English type.
        return paramBoolean1 ? inputType : candidateIndex4;
    }

    public void applyLanguageChange(boolean keepKeyboardState, boolean forceRefresh)
    {
        boolean b = "zh_CN".equals(inputState.getLanguageCode());
        // Without forceRefresh, the keyboard is switched only when keepKeyboardState differs from
        // whether the language is zh_CN.
        if (forceRefresh || (b && !keepKeyboardState) || (!b && keepKeyboardState)) {
            // 切换键盘类型
            if (keepKeyboardState) {
                inputType = GameKeyboardController.remapImeAction(inputType);
                showKeyboard(inputType, keyboard9KeysStyle, true);
                if (GameKeyboardController.gameModeEnabled) {
                    KeyboardOffsetUtil.applyOrientationOffset(inputType);
                }
            } else {
                setKeyboardMode(8, forceRefresh);
                if (GameKeyboardController.gameModeEnabled) {
                    KeyboardOffsetUtil.applyOrientationOffset(8);
                }
            }
        }
    }
    /**
     * 根据键盘类型改变键盘
     */
    public void setKeyboardMode(int paramInt, boolean paramBoolean) {
        showKeyboard(paramInt, -1, paramBoolean);
    }
    /**
     * 根据键盘输入方式改变键盘
     */
    public void showKeyboard(int inputType, int keyboard9KeysStyle,
                             boolean forceRefresh)
    {
        modeSwitchPending = false;
        // 本地语言、当前语言
        boolean bChina, bCurrentChina;
        boolean needsLanguageSwitch = false;
        bChina = "zh_CN".equals(inputState.getLanguageCode());
        bCurrentChina = inputType > 0 && inputType < 6;
        // This is set when the zh_CN language and the Chinese range 1–5 of the requested type
        // disagree.
        if (bChina && !bCurrentChina || !bChina && bCurrentChina) {
            needsLanguageSwitch = true;
        }
        if (autoCapitalize3 == false && inCorrection && candidateBarEnabled == false) {
            inCorrection = false;
        }

        // All panels are hidden before the requested one is shown.
        hideAllPanels();
        switch (inputType) {
           case 1: {
               resetCandidateState();
               loadKeyboardLayout();
               this.keyboardView.setVisibility(View.VISIBLE);
               boolean keyboardChanged;
               // A negative style, such as the -1 from setKeyboardMode, leaves the stored style
               // untouched. A new style is persisted, and nine keys are enabled unless it is 0.
               if (keyboard9KeysStyle >= 0 && MiYuIMEService.keyboard9KeysStyle != keyboard9KeysStyle) {
                   MiYuIMEService.keyboard9KeysStyle = keyboard9KeysStyle;
                   SettingsStore.setInt("keyboard_9keys_style", MiYuIMEService.keyboard9KeysStyle);
                   SettingsStore.setNineKeysEnabled(keyboard9KeysStyle != 0);
                   keyboardChanged = true;
               } else {
                   keyboardChanged = false;
               }
               if (this.inputType != 1) {
                   setInputMode(1);
                   keyboardChanged = true;
               }
               // State is reset only when the style, type or language changed, or a refresh was
               // forced.
               boolean needsRefresh = keyboardChanged || needsLanguageSwitch || forceRefresh;
               engine.setMode(1);
               if (needsRefresh) {
                   keyboardState.setPredictionEnabled(false);
                   compositionEnabled = false;
                   commitPending = false;
                   backspaceHandled = false;
                   resetPinyinState();
                   if (autoCapsEnabled) {
                       autoCapsEnabled = false;
                       isLocked = false;
                   }
                   keyboardState.setOverlayVisible(false);
                   // On a language mismatch, selectWord("zh_CN") replaces the direct engine
                   // language setup.
                   if (needsLanguageSwitch) {
                       selectWord("zh_CN");
                   } else {
                       Engine.setStrokeModeNative(false);
                       engine.setLanguage(inputState.getLanguageCode());
                       refreshInputState();
                       updateComposingView();
                       updateToolbarState();
                   }
                   if (isHandwriteVisible() && bottomBar != null) {
                       bottomBar.updateCandidates(candidateRecycler);
                   }
                   UserExpCollector.setLogLevel(0);
               }
               break;
           }
           case 2: {
               if (this.keyboardView != null) {
                   this.keyboardView.setVisibility(View.VISIBLE);
               }
               resetCandidateState();
               boolean needsRefresh;
               if (this.inputType != 2)
               {
                   setInputMode(2);
                   needsRefresh = true;
                   // Entering type 2 from another type always takes the zh_CN path, even when the
                   // language already matched.
                   needsLanguageSwitch = true;
               }
               else
               {
                   needsRefresh = needsLanguageSwitch || forceRefresh;
               }
               engine.setMode(2);
               if (needsRefresh){
                   keyboardState.setPredictionEnabled(false);
                   commitPending = false;
                   backspaceHandled = false;
                   keyboardState.setOverlayVisible(false);
                   // Only type 2 turns composition on; type 1 turns it off.
                   compositionEnabled = true;
                   if (needsLanguageSwitch) {
                       selectWord("zh_CN");
                   } else {
                       Engine.setStrokeModeNative(false);
                       engine.setLanguage(inputState.getLanguageCode());
                       refreshInputState();
                   }
                   UserExpCollector.setLogLevel(1);
               }
               break;
           }
           case 3: { // 笔画
               this.keyboardView.setVisibility(View.VISIBLE);
               resetCandidateState();
               boolean needsRefresh;
               if (this.inputType != 3) {
                   setInputMode(3);
                   needsRefresh = true;
                   needsLanguageSwitch = true;
               } else {
                   needsRefresh = needsLanguageSwitch || forceRefresh;
               }
               engine.setMode(3);
               // This break skips only the rest of this case. The handwriting, candidate and
               // layout steps after the switch still run.
               if (isChineseLayout() && !needsRefresh) {
                   break;
               }
               // Pending text is committed before stroke mode takes over.
               commitPendingText(getCurrentInputConnection());
               keyboardState.setPredictionEnabled(false);
               keyboardState.setOverlayVisible(true);
               if (needsLanguageSwitch)
               {
                   selectWord("zh_CN");
               } else {
                   Engine.setStrokeModeNative(true);
                   engine.setLanguage(this.inputState.getLanguageCode());
                   refreshInputState();
               }
               updateLanguageKey(false);
               setHwReady(false);
               if ((isHandwriteVisible()) && (this.bottomBar != null)) {
                 this.bottomBar.updateCandidates(candidateRecycler);
               }
               UserExpCollector.setLogLevel(101);
               break;
           }
           case 4:
           case 5: { // 手写
               if (handwritingView != null) {
                   // With a view present, the mode changes only if it disagrees with the request.
                   // Type 4 ends in mode 1 and type 5 in mode 2, as in the branch below.
                   if ((inputType == 4 && HandwriteManager
                           .getInstance().isFullScreenMode())
                           || (inputType == 5 && !HandwriteManager
                           .getInstance().isFullScreenMode())) {
                       HandwriteManager
                               .getInstance()
                               .setHandwriteMode(
                                       HandwriteManager.getInstance()
                                               .isFullScreenMode() ? 1 : 2);
                       handwritingView.finishHandwriting();
                   }
               } else {
                   // Without a view, the mode is taken from the type and also stored under
                   // handwrite_mode.
                   int handwritingMode;
                   if (inputType == 5) {
                       handwritingMode = 2;
                   } else {
                       handwritingMode = 1;
                   }
                   HandwriteManager.getInstance().setHandwriteMode(
                           handwritingMode);

                   CacheUtils
                           .putInt(ContextHolder.getContext(),
                                   "handwrite_mode",
                                   handwritingMode);
               }
               uiHandler.post(pendingRunnable);
               clearHandwriting();

               if (this.inputType != 4 || this.inputType != 5) {
                   setInputMode(inputType);
               }
               // INVISIBLE keeps the view's layout space while handwriting is shown.
               keyboardView.setVisibility(View.INVISIBLE);
               keyboardState.setPredictionEnabled(false);
               keyboardState.setOverlayVisible(false);
               if (needsLanguageSwitch) {
                   selectWord("zh_CN");
               } else {
                   Engine.setStrokeModeNative(false);
                   engine.setLanguage(inputState.getLanguageCode());
               }
               showHandwritingKeyboard(forceRefresh);
               keyboardState.setCandidatesShown(false);
               break;
           }
           case 7:
           case 8:
           case 9:
           case 10: { // 英文键盘
               resetCandidateState();
               keyboardView.setVisibility(View.VISIBLE);
               // Type 7 uses engine mode 4; types 8–10 use mode 5.
               engine.setMode(inputType == 7 ? 4 : 5);
               int logType = 10;
               // Types 10 and 9 hand off and break before setInputMode, so the rest of this case
               // does not apply to them.
               if (inputType == 10) {
                   switchToUrlKeyboard();
                   break;
               }
               if (inputType == 9) {
                   switchToEnglish();
                   break;
               }
               setInputMode(inputType);
               keyboardState.setPredictionEnabled(false);
               // Auto-capitalize is off only for type 7.
               autoCapitalize = inputType != 7;
               // With no entries, type 7 sets commitPending from defaultChinese and saves it as
               // the default.
               if (keyboardState.getCount() == 0) {
                   if (!autoCapitalize) {
                       commitPending = !defaultChinese;
                       defaultCommitPending = commitPending;
                   }
               } else {
                   keyboardState.setPredictionEnabled(true);
                   refreshKeyTextSize();
               }
               CandidateView view = candidateView;
               if (view != null) {
                   view.requestLayout();
               }
               keyboardState.setSelectedIndex(englishKeyboardMode);
               selectWord("en");
               CandidateTracker.getInstance().recordMode(
                       autoCapitalize ? 0 : 11);

               if (!autoCapitalize && isHandwriteVisible()
                       && bottomBar != null) {
                   bottomBar.updateCandidates(candidateRecycler);
               }
               updateSymbolKeyIcon(defaultChinese);
               // Type 8 logs level 12, type 7 level 10.
               UserExpCollector.setLogLevel(autoCapitalize ? 12 : logType);
               break;
           }
           default:
               keyboardView.setVisibility(View.VISIBLE);
               break;
        }
       // 设置是否启用手写
       if (inputType != 4 && inputType != 5) {
           if (HandwriteManager.getInstance().isHandwriteEnabled()) {
               HandwriteManager.getInstance().setCandidatesVisible(false);
           }
           HandwriteManager.getInstance().setHandwriteEnabled(false);
       } else {
           HandwriteManager.getInstance().setHandwriteEnabled(true);
       }
       // Set only for type 2 when pinyin-first is on.
       candidateCleared = (SettingsStore.isPinyinFirst() && inputType == 2);
        refreshCandidates4();
        ComposingManager.getInstance().updateVisibility();
        refreshSeparatorState();
        GifStorage.onInputChanged(currentPackageName, this);

        // These final steps run for every type, including cases that broke out early.
        attachPopupBackground(getInputContainerView());

        showCandidateParent(findTopContainer().getCandidateAndGoldParent());

        findTopContainer().getCandidateAndGoldParent().requestLayout();
    }
}
