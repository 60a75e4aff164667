/*
 * Switches the input method in and out of a game keyboard mode through static flags that the
 * service and other classes read. refreshGameMode decides gameModeEnabled and gameLandscape from
 * orientation, the cloud config, dictionary language support and saved settings, then derives the
 * remaining flags and, on a change, resets composing state and switches themes. updateInputView
 * reads those flags: in landscape game mode it shifts the window out of view and shows the game
 * bar over a transparent keyboard, otherwise it restores the keyboard and drops the bar.
 * applyBackground paints the content view to match, so the flags must be refreshed before either
 * is called.
 */
package com.ralberen.keyboard.core;

import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;

import com.ralberen.biz.bean.AppCloudBean;
import com.ralberen.biz.bean.GameKeyBoardCloudBean;
import com.ralberen.keyboard.AppContext;
import com.ralberen.keyboard.InputContainerView;
import com.ralberen.keyboard.KeyboardOffsetUtil;
import com.ralberen.keyboard.MiYuIMEService;
import com.ralberen.keyboard.R;
import com.ralberen.keyboard.activity.GameKeyboardAddWordMiYuAct;
import com.ralberen.keyboard.activity.GeekMiYuAct;
import com.ralberen.keyboard.dbentity.CustomThemeEntity;
import com.ralberen.keyboard.handwriting.HandwriteManager;
import com.ralberen.keyboard.theme.ThemeManager;
import com.ralberen.keyboard.util.DrawableUtils;
import com.ralberen.keyboard.util.SettingsStore;
import com.ralberen.keyboard.view.BaseAnimDrawable;

public class GameKeyboardController {
    /**
     * Set to true only by refreshGameMode, and only outside portrait, with the cloud switch on, a
     * supported dictionary language and the saved setting on.
     */
    public static boolean gameModeEnabled;
    /**
     * -1 means nothing saved; otherwise the input mode to restore once game mode ends, shared by
     * updateInputView and remapImeAction.
     */
    private static int savedInputMode = -1;
    /**
     * Pixel sizes are converted from dp once, when the class loads.
     */
    public static int toolbarHeightPx = DrawableUtils.dpToPx(39.0f);
    public static int gapPx = DrawableUtils.dpToPx(4.0f);
    public static int paddingPx = DrawableUtils.dpToPx(8.0f);

    private MiYuIMEService imeService;
    private InputContainerView inputContainer;
    private View decorView;
    /**
     * Shows the game bar; updateInputView drops it outside landscape game mode and creates a new
     * one when needed.
     */
    private GameModeHelper gameModeHelper;
    /**
     * Only has effect together with gameModeEnabled; refreshGameMode forces it to false whenever
     * game mode is off.
     */
    public static boolean gameLandscape = false;
    /**
     * 声控模式: the game keyboard's voice mode, read from the settings while game mode is on.
     */
    public static boolean voiceMode = false;
    /** Game mode is on: the service keeps the app's content from resizing. */
    public static boolean isGameMode = false;
    /** The keyboard is hidden behind the game bar (landscape game mode); its container is transparent. */
    public static boolean gameMode = false;
    /** The game bar is showing (landscape game mode). */
    public static boolean hasGameBar = false;
    /** Candidates are drawn in white over the game background. */
    public static boolean useWhiteText = false;

    public GameModeHelper getGameModeHelper() {
        return gameModeHelper;
    }

    public GameKeyboardController(MiYuIMEService imeService) {
        this.imeService = imeService;
        this.gameModeHelper = new GameModeHelper(this);
    }

    /**
     * Applies the current flags to the window: it hides the keyboard behind the game bar in
     * landscape game mode, otherwise it shows the keyboard and handles the input mode swap on
     * entering or leaving game mode.
     */
    public void updateInputView() {
        inputContainer = imeService.getCandidateAndGoldParent2();
        // The decor view is looked up once and reused on later calls.
        if (decorView == null) {
            decorView = imeService.getWindow().getWindow().getDecorView();
        }
        if (gameModeEnabled && gameLandscape) {
            decorView.setTranslationY(DrawableUtils.getHiddenTranslationY(imeService));
            // Runs after the pending layout pass, so the flags are checked again in case game mode
            // ended in between.
            inputContainer.post(new Runnable() {
                @Override
                public void run() {
                    if (!(gameModeEnabled && gameLandscape)) {
                        return;
                    }
                    // A previous non-landscape pass may have set the helper to null.
                    if (gameModeHelper == null) {
                        gameModeHelper = new GameModeHelper(GameKeyboardController.this);
                    }
                    gameModeHelper.show();
                    hasGameBar = true;
                    applyBackground();
                    if (imeService.getCandidateTopContainer() != null) {
                        imeService.getCandidateTopContainer().setAlpha(0);
                    }
                    inputContainer.setAlpha(0);
                    // INVISIBLE keeps the container's space in the layout, unlike GONE.
                    inputContainer.setVisibility(View.INVISIBLE);
                }
            });
        } else {
            decorView.setTranslationY(0);
            // On entering game mode in the prediction state, mode 4 is saved and the keyboard
            // switches to mode 2 with handwriting off. Once game mode is off, the saved mode is
            // restored and reset to -1, so the restore happens a single time.
            if (gameModeEnabled && MiYuIMEService.getInstance().isInPredictionState()) {
                savedInputMode = 4;
                HandwriteManager.getInstance().setHandwriteEnabled(false);
                imeService.switchInputMode(2, false);
                KeyboardOffsetUtil.applyOrientationOffset(2);
            } else if (!gameModeEnabled && savedInputMode != -1) {
                imeService.switchInputMode(savedInputMode, true);
                KeyboardOffsetUtil.applyOrientationOffset(savedInputMode);
                savedInputMode = -1;
            }
            if (imeService.getCandidateTopContainer() != null) {
                imeService.getCandidateTopContainer().setAlpha(1);
                // Padding is applied again after the candidate bar's next layout, once its size is
                // settled.
                imeService.getCandidateTopContainer().post(new Runnable() {
                    @Override
                    public void run() {
                        KeyboardOffsetUtil.applyWindowPadding();
                    }
                });
            }
            inputContainer.setAlpha(1);
            inputContainer.setVisibility(View.VISIBLE);
            KeyboardOffsetUtil.applyWindowPadding();
            // Dismissed and dropped, so the next landscape pass builds a fresh helper.
            if (gameModeHelper != null) {
                gameModeHelper.dismiss();
                gameModeHelper = null;
            }
            hasGameBar = false;
        }
        return;
    }

    /**
     * Has three outcomes: game mode with neither landscape nor full screen gets the game
     * background resource plus bottom padding; game mode in full screen without landscape gets a
     * scaled copy of that drawable; any other case clears the background. The white-text flag
     * follows whether a background was set.
     */
    public static void applyBackground() {
        MiYuIMEService service = MiYuIMEService.getInstance();
        if (service.getWindow() == null || service.getWindow().getWindow() == null) {
            return;
        }
        View decorView = service.getWindow().getWindow().getDecorView();
        // The first child of the decor view is the view whose background and padding are changed.
        View contentView = ((ViewGroup) decorView).getChildAt(0);
        if (!gameModeEnabled || gameLandscape || service.keyboardController.fullScreen) {
            if (gameModeEnabled && !gameLandscape && service.keyboardController.fullScreen) {
                BaseAnimDrawable animDrawable = BaseAnimDrawable.create(ContextCompat.getDrawable(service, R.drawable.bg_game_voice));
                Rect bounds = new Rect();
                Rect padding = new Rect();
                animDrawable.getPadding(padding);
                // The drawable's own padding is added to the keyboard size; after that the padding
                // Rect is reused to hold the computed draw bounds.
                int keyboardHeight = MiYuIMEService.getKeyboardViewHeight() + padding.top + padding.bottom;
                int keyboardWidth = service.getAvailableWidth() + padding.left + padding.right;
                int candidateHeight = MiYuIMEService.getCandidateHeight();
                int intrinsicWidth = animDrawable.getIntrinsicWidth();
                int intrinsicHeight = animDrawable.getIntrinsicHeight();
                // Scale the drawable to cover the keyboard area, keeping its aspect ratio
                if (intrinsicWidth <= 0 || intrinsicHeight <= 0) {
                    // With no intrinsic size, the drawable stretches over the whole area,
                    // keyboardWidth minus paddingPx wide and keyboard plus candidate height tall.
                    padding = new Rect(0, 0, keyboardWidth - paddingPx, keyboardHeight + candidateHeight);
                } else if ((keyboardHeight + candidateHeight) * intrinsicWidth > (keyboardWidth - paddingPx) * intrinsicHeight) {
                    padding.left = (keyboardWidth - paddingPx - ((keyboardHeight + candidateHeight) * intrinsicWidth) / intrinsicHeight) / 2 -
                            gapPx + MiYuIMEService.getScrollOffset();
                    padding.right = padding.left + ((keyboardHeight + candidateHeight) * intrinsicWidth) / intrinsicHeight;
                    padding.top = 0;
                    padding.bottom = keyboardHeight + candidateHeight;
                } else {
                    // Here the area is relatively wider: for 1000×500 and 200×200, the drawable is
                    // 1000 tall with top (500-1000)/2 = -250, centred vertically.
                    padding.left = 0 - gapPx + MiYuIMEService.getScrollOffset();
                    padding.right = 0 - gapPx + (keyboardWidth - paddingPx) + MiYuIMEService.getScrollOffset();
                    padding.top = 0 + (keyboardHeight + candidateHeight - ((keyboardWidth - paddingPx) * intrinsicHeight) / intrinsicWidth) / 2;
                    padding.bottom = padding.top + ((keyboardWidth - paddingPx) * intrinsicHeight) / intrinsicWidth;
                }
                bounds.set(padding);
                animDrawable.setDrawBounds(bounds);
                // Horizontal offset by the same amount, -gapPx plus the scroll offset, that the
                // bounds were shifted by.
                animDrawable.setOffset(0 - gapPx + MiYuIMEService.getScrollOffset(), 0);
                contentView.setBackground(animDrawable);
                contentView.setPadding(0, 0, 0, 0);
                useWhiteText = true;
            } else {
                contentView.setBackground(null);
                contentView.setPadding(0, 0, 0, 0);
                useWhiteText = false;
            }
        } else {
            contentView.setBackgroundResource(R.drawable.bg_game_voice);
            contentView.setPadding(0, 0, 0, paddingPx);
            useWhiteText = true;
        }
    }

    /**
     * Saves the new game mode setting, recomputes every flag from it and restarts input so the new
     * state takes effect.
     */
    public static void applyKeyboardChange(MiYuIMEService service, boolean value) {
        SettingsStore.setGameMode(value);
        refreshGameMode();
        service.restartInput();
        return;
    }

    /**
     * Changes only the landscape flag and the derived gameMode; unlike refreshGameMode it does not
     * recheck the cloud config or orientation.
     */
    public void setGameModeLandscape(boolean enabled) {
        gameLandscape = enabled;
        gameMode = gameModeEnabled && gameLandscape;
        SettingsStore.setGameLandscape(gameLandscape);
        updateInputView();
    }

    /**
     * Unlike updateInputView, it keeps the helper, so a later landscape pass shows the same
     * instance again.
     */
    public void cancelPending() {
        if (gameModeHelper != null) {
            gameModeHelper.dismiss();
            hasGameBar = false;
            return;
        }
        return;
    }

    /**
     * The service's session helper as an input starts: the game bar over the hidden keyboard in
     * landscape game mode, else the keyboard shown as usual (updateInputView).
     */
    public void finish() {
        updateInputView();
    }

    public void dismiss() {
        cancelPending();
    }

    /**
     * Leaves each path with both flags set: portrait, missing cloud data, a missing or
     * switched-off game config, or an unsupported dictionary language all turn game mode off.
     * Otherwise the saved settings decide, and landscape is read only when game mode is on.
     */
    public static void refreshGameMode() {
        MiYuIMEService imeService = MiYuIMEService.getInstance();
        boolean wasEnabled = gameModeEnabled;
        if (AppContext.context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            gameModeEnabled = false;
            gameLandscape = false;
            // Stored phrases are kept while the add-word screen is in the foreground; otherwise
            // portrait clears them.
            if (!GameKeyboardAddWordMiYuAct.isForeground()) {
                PhraseRepository.getInstance().clear();
            }
        } else {
            AppCloudBean appCloudBean = UserManager.INSTANCE.getAppCloudBean();
            if (appCloudBean != null) {
                GameKeyBoardCloudBean cloudBean = appCloudBean.getGame_keyboard_config_cloud();
                if (cloudBean == null) {
                    gameModeEnabled = false;
                    gameLandscape = false;
                } else if (cloudBean.isOnoff()) {
                    if (PhraseRepository.getInstance().isLanguageSupported(MiYuIMEService.getDictLanguage())) {
                        gameModeEnabled = SettingsStore.isGameMode();
                        if (gameModeEnabled) {
                            gameLandscape = SettingsStore.isGameLandscape();
                        } else {
                            gameLandscape = false;
                        }
                    } else {
                        gameModeEnabled = false;
                        gameLandscape = false;
                    }
                } else {
                    gameModeEnabled = false;
                    gameLandscape = false;
                }
            } else {
                gameModeEnabled = false;
                gameLandscape = false;
            }
        }
        // The derived flags are recomputed on every call, whatever branch was taken above.
        voiceMode = gameModeEnabled && SettingsStore.isGameVoiceMode();
        isGameMode = gameModeEnabled;
        gameMode = gameModeEnabled && gameLandscape;
        boolean toggled = wasEnabled != gameModeEnabled;
        // Runs when the enabled state flipped, and also on every call while chineseMode2 is set;
        // toggled is passed on so that the theme changes only on a real flip.
        if (toggled || imeService.chineseMode2) {
            applyModeChange(toggled);
        }
        // The fullscreen mode is refreshed only when game mode is on and only below API 33.
        if (gameModeEnabled && Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            imeService.updateFullscreenMode();
        }
    }

    /**
     * Resets the service's commit, composing and selection counters to 0, switches the theme only
     * when toggle is true, then reapplies the candidate theme and the layout offset for the
     * current input type.
     */
    public static void applyModeChange(boolean toggle) {
        MiYuIMEService imeService = MiYuIMEService.getInstance();
        MiYuIMEService.lastCommitLength = 0;
        MiYuIMEService.composingOffset2 = 0;
        MiYuIMEService.selectionEnd = 0;
        MiYuIMEService.composingLength = 0;
        if (toggle) {
            applyGameTheme();
        }
        CandidateThemeApplier.apply(MiYuIMEService.getInstance().getCandidateTopContainer());
        KeyboardOffsetUtil.applyLayoutOffset(true, imeService.getInputType(MiYuIMEService.isChineseLocale()));
        return;
    }

    /**
     * Turning on applies GAME_THEME unless it is already current or the device is in portrait;
     * turning off restores the saved previous theme. Each switch is recorded with a timestamp and
     * flags the theme as changed for GeekMiYuAct.
     */
    public static void applyGameTheme() {
        if (gameModeEnabled) {
            if (ThemeManager.getThemeName().equals("built_in_game")) {
                return;
            }
            if (AppContext.context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                return;
            }
            // Reached only when game mode is on, the device is not in portrait, and the game theme
            // is not already current. The user's theme is kept to come back when game mode ends.
            SettingsStore.savePreTheme(ThemeManager.getThemeName(), System.currentTimeMillis());
            ThemeRepository.applyTheme(GAME_THEME);
            SettingsStore.recordGameThemeSwitch(GAME_THEME.getSignature(), System.currentTimeMillis());
            GeekMiYuAct.Companion.setThemeChanged(true);
        } else {
            // Nothing is restored when the saved theme is the game theme itself.
            if (!SettingsStore.getPreTheme().equals("built_in_game")) {
                ThemeRepository.applyTheme(ThemeRepository.findTheme(SettingsStore.getPreTheme()));
                SettingsStore.recordThemeRestore(SettingsStore.getPreTheme(), System.currentTimeMillis());
                GeekMiYuAct.Companion.setThemeChanged(true);
            } else {
                return;
            }
        }
        return;
    }

    /**
     * Its key "built_in_game" is the name applyGameTheme compares against the current and saved
     * themes.
     */
    static final CustomThemeEntity GAME_THEME = new CustomThemeEntity("游戏主题", "built_in_game", true,
            "thumb_cn_9key_google_theme");

    public static boolean isGameModeEnabled() {
        return gameModeEnabled;
    }

    /**
     * Shares savedInputMode with updateInputView. With game mode on, 4 is saved and 2 returned.
     * With game mode off and a value saved, that value is returned whatever was passed, and the
     * slot is cleared. Any other case returns the input unchanged.
     */
    public static int remapImeAction(int imeAction) {
        if (gameModeEnabled && imeAction == 4) {
            savedInputMode = imeAction;
            return 2;
        }
        if (!gameModeEnabled && savedInputMode != -1) {
            int restored = savedInputMode;
            savedInputMode = -1;
            return restored;
        }
        return imeAction;
    }
}
