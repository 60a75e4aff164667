/*
 * Static helpers that store keyboard offsets and apply them to the input method window and its
 * views. Most save and get pairs hand straight to OffsetCacheUtils. The left and right width
 * offsets live in the "offset" SharedPreferences file under portrait or landscape keys and are
 * clamped when read. applyWindowPadding turns them into window attributes and view paddings, and
 * the height setters call it again after resizing a view. applyLayoutOffset builds a tab-separated
 * triple from an orientation type and passes it to the keyboard controller. Views and sizes are
 * reached through MiYuIMEService.getInstance(), so most methods need a live service instance.
 */
package com.ralberen.keyboard;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.ralberen.keyboard.core.AssistPageManager;
import com.ralberen.keyboard.core.CandidateSettings;
import com.ralberen.keyboard.core.CandidateThemeApplier;
import com.ralberen.keyboard.core.GameKeyboardController;
import org.jetbrains.annotations.NotNull;
import com.ralberen.keyboard.core.PrefsHelper;
import com.cyralin.llibrary.utils.AppUtils;
import com.ralberen.keyboard.util.DrawableUtils;
import com.ralberen.keyboard.util.SettingsStore;
import com.ralberen.keyboard.util.ViewLayoutUtil;
import com.cyralin.llibrary.utils.cache.OffsetCacheUtils;
import com.cyralin.llibrary.utils.text.StringUtils;

/**
 * @ClassName: KeyboardOffsetUtil
 * @PackageName: com.ralberen.keyboard
 */
public class KeyboardOffsetUtil {

    public static int getKeyboardHeight() {
        return MiYuIMEService.getKeyboardHeightPx();
    }


    public static void saveTotalOffset(int offset) {
        OffsetCacheUtils.getInstance().saveToTalOffset(offset);
    }


    public static void saveWidthOffset(int offset) {
        OffsetCacheUtils.getInstance().saveTotalWidthOffset(offset);
    }

    /**
     * Each X or Y value is stored as a pair of ints and read back as an int array by the matching
     * getter. OffsetCacheUtils decides which array element holds which argument.
     */
    public static void saveHeightX(int smallWidth, int bigWidth) {
        OffsetCacheUtils.getInstance().saveHeightXValue(smallWidth, bigWidth);
    }

    public static void saveHeightY(int heightH, int heightV) {
        OffsetCacheUtils.getInstance().saveHeightYValue(heightH, heightV);
    }

    public static int[] getHeightX() {
        return OffsetCacheUtils.getInstance().getHeightXValue();
    }

    public static int[] getHeightY() {
        return OffsetCacheUtils.getInstance().getHeightYValue();
    }

    public static void saveLeftWidthX(int smallWidth, int bigWidth) {
        OffsetCacheUtils.getInstance().saveLeftlWidthXValue(smallWidth, bigWidth);
    }

    public static void saveLeftWidthY(int heightH, int heightV) {
        OffsetCacheUtils.getInstance().saveLeftlWidthYValue(heightH, heightV);
    }

    public static int[] getLeftWidthX() {
        return OffsetCacheUtils.getInstance().getLeftWidthXValue();
    }

    public static int[] getLeftWidthY() {
        return OffsetCacheUtils.getInstance().getLeftWidthYValue();
    }

    public static void saveRightWidthX(int smallWidth, int bigWidth) {
        OffsetCacheUtils.getInstance().saveRightWidthXValue(smallWidth, bigWidth);
    }

    public static void saveRightWidthY(int heightH, int heightV) {
        OffsetCacheUtils.getInstance().saveRightWidthYValue(heightH, heightV);
    }

    public static int[] getRightWidthX() {
        return OffsetCacheUtils.getInstance().getRightWidthXValue();
    }

    public static int[] getRightWidthY() {
        return OffsetCacheUtils.getInstance().getRightWidthYValue();
    }

    public static void saveDiagonalLeftX(int smallWidth, int bigWidth) {
        OffsetCacheUtils.getInstance().saveDiagonalScalLeftXValue(smallWidth, bigWidth);
    }

    public static void saveDiagonalRightX(int smallWidth, int bigWidth) {
        OffsetCacheUtils.getInstance().saveDiagonalScalRightXValue(smallWidth, bigWidth);
    }

    public static void saveDiagonalY(int heightH, int heightV) {
        OffsetCacheUtils.getInstance().saveDiagonalScalYValue(heightH, heightV);
    }

    public static int[] getDiagonalLeftX() {
        return OffsetCacheUtils.getInstance().getDiagnoalScalLeftXValue();
    }

    public static int[] getDiagonalRightX() {
        return OffsetCacheUtils.getInstance().getDiagnoalScalRightXValue();
    }

    public static int[] getDiagonalY() {
        return OffsetCacheUtils.getInstance().getDiagnoalScalYValue();
    }

    /** Stores the keyboard's left offset for the current orientation (read by getLeftWidthOffset). */
    public static void saveLeftOffset(int offset) {
        // Portrait and landscape use separate keys, so after rotation the getters read the value
        // saved for the new orientation.
        String key = MiYuIMEService.isPortraitMode() ? "widthoffset" : "landscape_width_offset";
        // apply() writes to disk in the background but updates the in-memory preferences at once,
        // so a following getLeftWidthOffset sees the new value.
        AppContext.context.getSharedPreferences("offset", Context.MODE_PRIVATE).edit().putInt(key, offset).apply();
    }

    /** Stores the keyboard's right offset for the current orientation (read by getRightWidthOffset). */
    public static void saveRightOffset(int offset) {
        String key = MiYuIMEService.isPortraitMode() ? "widthrightoffset" : "landscape_width_right_offset";
        AppContext.context.getSharedPreferences("offset", Context.MODE_PRIVATE).edit().putInt(key, offset).apply();
    }

    public static void saveTotalRightOffset(int offset) {
        OffsetCacheUtils.getInstance().saveTotalWidthRightOffset(offset);
    }


    /**
     * True for any saved offset below 15, including the default 0 when nothing was stored.
     */
    public static boolean isOffsetUnderLimit() {
        return getSavedOffset() < 15;
    }


    /**
     * Strips dots from the recorded update version, so "1.0.2" gives 102, which is under 499. The
     * result is true when the recorded version also differs from the current version name and the
     * saved offset is 15. Storing the current version makes later calls return false.
     */
    public static boolean resetOffsetForUpdate(){
        String versionName =PrefsHelper.getInstance().getString("app_update_version");
        if (!StringUtils.isEmpty(versionName)) {
            String version = versionName.replace(".", "");
            if (StringUtils.parseInt(version) <499) {
                if (!versionName.equals(AppUtils.getVersionName())) {
                    //当前更新之前的版本 没有重置过偏移量
                    if (getSavedOffset() ==15) {
                        PrefsHelper.getInstance().putString("app_update_version",AppUtils.getVersionName());
                        return true;
                    }
                }
            }
        }
        return  false;
    }

    public static void resetOffsetCache() {
        SettingsStore.clearKeyboardOffset();
        SettingsStore.clearGameXy();
    }

    /**
     * This value comes through SettingsStore with a default of 0. getClampedOffset instead reads
     * the "offset" SharedPreferences file with an orientation-specific key.
     */
    public static int getSavedOffset() {
        return SettingsStore.getInt("offset", 0);
    }


    /**
     * Clamps the stored offset between the service's left and right paddings, with the upper bound
     * checked first. For example, with a left padding of 10 and a right padding of 200, a stored
     * 250 gives 200 and a missing value (0) gives 10.
     */
    public static int getClampedOffset() {
        SharedPreferences sp = AppContext.context.getSharedPreferences("offset", Context.MODE_PRIVATE);
        String offsetkey = MiYuIMEService.isPortraitMode() ? "offset" : "landscape_offset";
        int offset = sp.getInt(offsetkey, 0);
        if (offset > MiYuIMEService.getPaddingRightPx()) {
            offset = MiYuIMEService.getPaddingRightPx();
        } else if (offset < MiYuIMEService.getPaddingLeftPx()) {
            offset = MiYuIMEService.getPaddingLeftPx();
        }
        return offset;
    }

    /**
     * Limits the left offset to the range from 0 to the total width minus the stored right offset.
     * With a total width of 1080 and a right offset of 100, a left value of 1200 gives 980 and -5
     * gives 0. If the right offset exceeds the total width, maxLeft is negative and is returned as
     * it is.
     */
    public static int getLeftWidthOffset() {
        SharedPreferences sp =  AppContext.context.getSharedPreferences("offset", Context.MODE_PRIVATE);
        String leftKey = MiYuIMEService.isPortraitMode() ? "widthoffset" : "landscape_width_offset";
        String rightKey = MiYuIMEService.isPortraitMode() ? "widthrightoffset" : "landscape_width_right_offset";
        int leftOffset = sp.getInt(leftKey, 0);
        int rightOffset = sp.getInt(rightKey, 0);
        int maxLeft = MiYuIMEService.getTotalWidth() - rightOffset;
        return leftOffset < maxLeft ? (leftOffset > 0 ? leftOffset : 0) : maxLeft;
    }


    /**
     * The mirror of getLeftWidthOffset, except that the bound is the screen width minus the raw
     * stored left offset. With a screen width of 1080 and a left offset of 300, a stored right
     * offset of 900 gives 780.
     */
    public static int getRightWidthOffset() {
        SharedPreferences sp = AppContext.context.getSharedPreferences("offset", Context.MODE_PRIVATE);
        String rightKey = MiYuIMEService.isPortraitMode() ? "widthrightoffset" : "landscape_width_right_offset";
        String leftKey = MiYuIMEService.isPortraitMode() ? "widthoffset" : "landscape_width_offset";
        int rightOffset = sp.getInt(rightKey, 0);
        int leftOffset = sp.getInt(leftKey, 0);
        int maxRight = MiYuIMEService.getScreenWidth() - leftOffset;
        return rightOffset < maxRight ? (rightOffset > 0 ? rightOffset : 0) : maxRight;
    }


    public static void applyWindowPadding() {
        int leftOffset = getLeftWidthOffset();
        int rightOffset = getRightWidthOffset();

        // 全面屏状态下只调整各视图的padding
        if (GameKeyboardController.gameModeEnabled && MiYuIMEService.getInstance().keyboardController.fullScreen) {
            View topView = MiYuIMEService.getInstance().getTopView();
            if (topView != null) {
                topView.setPadding(leftOffset, 0, rightOffset, 0);
            }

            View inputView = MiYuIMEService.getInstance().getInputView();
            if (inputView != null) {
                inputView.setPadding(leftOffset, 0, rightOffset, 0);
            }

            if (MiYuIMEService.getInstance().getCandidateTopContainer() != null) {
                MiYuIMEService.getInstance().getCandidateTopContainer().setPadding(leftOffset, 0, rightOffset, 0);
            }
            // Returning here leaves the window attributes alone and skips the applyBackground call
            // that ends the normal path.
            return;
        }
        if (MiYuIMEService.getInstance().getWindow() != null) {
            Window window = MiYuIMEService.getInstance().getWindow().getWindow();
            WindowManager.LayoutParams params = window.getAttributes();

            if (GameKeyboardController.gameModeEnabled) {
                // Game mode gives the window a fixed width, position and height instead of filling
                // the screen.
                params.width = MiYuIMEService.getInstance().getAvailableWidth() + GameKeyboardController.paddingPx;
                // The x shift is the left offset minus the mean of both offsets. Left 200 and
                // right 100 give 200 - 150 = 50, so "50\t0" is parsed into x 50 and y 0.
                int[] ints = SettingsStore.parseXY(leftOffset - (leftOffset + rightOffset) / 2 + "\t0");
                params.x = ints[0];
                params.y = ints[1];
                // Publishes the window y in the static field that CandidateThemeApplier reads.
                CandidateThemeApplier.windowY = params.y;
                MiYuIMEService.getInstance().setDecorPaddingTop(DrawableUtils.dpToPx(32.0F));
                // The window height is the sum of the candidate bar, the keyboard view and the
                // game toolbar heights.
                params.height = MiYuIMEService.getCandidateHeight() + MiYuIMEService.getKeyboardViewHeight() + GameKeyboardController.toolbarHeightPx;
                View inputAreaView = window.findViewById(android.R.id.inputArea);
                // Without an inputArea view the method returns before setAttributes, so the width,
                // position and height set above are not applied and the view paddings below are
                // skipped.
                if (inputAreaView == null) {
                    return;
                }
                View parent = (View) inputAreaView.getParent();
                ViewLayoutUtil.setLayoutHeight(parent, ViewGroup.LayoutParams.WRAP_CONTENT);
                // The game window anchors its content to the top, while the normal branch anchors
                // it to the bottom.
                ViewLayoutUtil.setGravity(parent, Gravity.TOP);
            } else {
                // The parent of inputArea is set to wrap content and anchored to the bottom.
                params.width = WindowManager.LayoutParams.MATCH_PARENT;
                // The normal window fills the screen from its origin. The keyboard's horizontal
                // placement then comes only from the view paddings set below.
                params.height = WindowManager.LayoutParams.MATCH_PARENT;
                params.x = 0;
                params.y = 0;
                View inputAreaView = window.findViewById(android.R.id.inputArea);
                if (inputAreaView == null) {
                    return;
                }
                View parent = (View) inputAreaView.getParent();
                ViewLayoutUtil.setLayoutHeight(parent, ViewGroup.LayoutParams.WRAP_CONTENT);
                ViewLayoutUtil.setGravity(parent, Gravity.BOTTOM);
            }
            window.setAttributes(params);
        }
        // In game mode the window x was already derived from the offsets, so the views drop them.
        // The top view keeps only the symmetric game gap.
        if (GameKeyboardController.gameModeEnabled) {
            leftOffset = 0;
            rightOffset = 0;
        }
        View top = MiYuIMEService.getInstance().getTopView();
        if (top != null) {
            int gap = GameKeyboardController.gameModeEnabled ? GameKeyboardController.gapPx : 0;
            top.setPadding(leftOffset + gap, 0, gap + rightOffset, 0);
        }

        View inputView = MiYuIMEService.getInstance().getInputView();
        if (inputView != null) {
            inputView.setPadding(leftOffset, 0, rightOffset, 0);
        }


        if (MiYuIMEService.getInstance().getCandidateTopContainer() != null) {

            // This path always clears the candidate container padding, while the full-screen paths
            // pad it with the offsets.
            MiYuIMEService.getInstance().getCandidateTopContainer().setPadding(0, 0, 0, 0);

        }
        // The background is applied after the window and paddings are final.
        GameKeyboardController.applyBackground();

    }


    /**
     * 应用全面屏状态的布局
     */
    public static void applyFullScreenLayout() {
        // Unlike applyWindowPadding, this method returns early when game mode is off or no service
        // instance exists.
        if (!GameKeyboardController.isGameModeEnabled() || MiYuIMEService.getInstance() == null) {
            return;
        }
        // 设置为全面屏状态
        MiYuIMEService.getInstance().keyboardController.fullScreen = true;
        // With fullScreen now true, later applyWindowPadding calls keep the window set here and
        // only pad the views.
        int leftOffset = getLeftWidthOffset();
        int rightOffset = getRightWidthOffset();
        Window window = MiYuIMEService.getInstance().getWindow().getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        //锁定键盘的宽度和高度
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        int[] ints = SettingsStore.parseXY(leftOffset - (leftOffset + rightOffset) / 2 + "\t0");
        lp.x = 0;
        lp.y = 0;
        // The two paddings always add up to the screen width minus the view height, so the content
        // is centred and then shifted by the x value. A 2400 screen and a view height of 1080 give
        // halves of 660. With an x of 50, the paddings are 710 and 610.
        int leftPadding = ints[0] + ((AppContext.screenWidth - MiYuIMEService.getInstance().getViewHeight()) / 2);
        int rightPadding = ((AppContext.screenWidth - MiYuIMEService.getInstance().getViewHeight()) / 2) - ints[0];
        window.setAttributes(lp);
        View topView = MiYuIMEService.getInstance().getTopView();
        if (topView != null) {
            topView.setPadding(leftPadding, 0, rightPadding, 0);
        }
        View inputView = MiYuIMEService.getInstance().getInputView();
        if (inputView != null) {
            inputView.setPadding(leftPadding, 0, rightPadding, 0);
        }
        // The scroll offsets receive the same centred paddings as the top and input views.
        MiYuIMEService.getInstance().setScrollOffsets(leftPadding, rightPadding);
        // 设置背景
        GameKeyboardController.applyBackground();

        MiYuIMEService.getInstance().recalcKeyboardHeight(0, true);

        if (MiYuIMEService.getInstance().getCandidateTopContainer() != null) {
            // The candidate container gets the raw clamped offsets, not the centred paddings used
            // above.
            MiYuIMEService.getInstance().getCandidateTopContainer().setPadding(leftOffset, 0, rightOffset, 0);
        }
    }

    /**
     * 应用候选词高度
     *
     * @param candidateHeight
     */
    public static void applyCandidateHeight(int candidateHeight) {
        View inputView = MiYuIMEService.getInstance().getInputView();
        if (inputView != null) {
            // New LinearLayout params replace the old ones entirely, so any weight or margins the
            // view had are reset to their defaults.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, candidateHeight);
            inputView.setLayoutParams(layoutParams);
        }
        // Padding and, in game mode, the window height are recomputed from the service's sizes
        // after the resize.
        applyWindowPadding();
    }


    /**
     * 应用键盘高度
     *
     * @param keyboardHeight
     */
    public static void applyKeyboardHeight(int keyboardHeight) {
        // Any exception, such as a missing service or top view, is ignored. The layout may then be
        // unchanged, or partly updated if applyWindowPadding throws midway.
        try {
            LinearLayout.LayoutParams topViewParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, keyboardHeight);
            View topView = MiYuIMEService.getInstance().getTopView();
            topView.setLayoutParams(topViewParams);
            applyWindowPadding();
        } catch (Exception ignore) {
        }
    }


    /**
     * rotate
     */
    public static void applyOrientationOffset(int orientationType) {
        applyLayoutOffset(GameKeyboardController.gameModeEnabled, orientationType);
    }


    public static void applyLayoutOffset(boolean isGameKeyboard, int type) {
        // The offset string is a triple of tab-separated ints that applyOffsetValues parses and
        // hands to the keyboard controller.
        String offset = buildOffsetString(type);
        applyOffsetValues(offset, isGameKeyboard);
    }

    public static @NotNull
    String buildOffsetString(int type) {
        String offset;
        // Types 1, 3 and 7 put the default margin third. In game mode the first field is the total
        // width, and otherwise both leading fields are 0.
        if (type == 1 || type == 3 || type == 7) {

            if (GameKeyboardController.gameModeEnabled) {
                offset = MiYuIMEService.getTotalWidth() + "\t" + "0" + "\t" + MiYuIMEService.getDefaultMarginDp();
            } else {
                offset = "0" + "\t" + "0" + "\t" + MiYuIMEService.getDefaultMarginDp();
            }
        } else if (GameKeyboardController.gameModeEnabled) {
            // Other types in game mode use a tenth of the screen width for both leading fields, so
            // a 1080 screen gives "108\t108\t" and then the margin. Type 4 uses a margin of 0.
            int margin = (type != 4) ? MiYuIMEService.getDefaultMarginDp() : 0;
            return AppContext.screenWidth / 10 + "\t" + AppContext.screenWidth / 10 + "\t" + margin;
        } else {
            offset = 0 + "\t" + 0 + "\t" + MiYuIMEService.getDefaultMarginDp();
        }
        return offset;
    }


    private static void applyOffsetValues(String offset, boolean isGameKeyboard) {
        try {
            MiYuIMEService service = MiYuIMEService.getInstance();
            View top = service.getTopView();
            View input = service.getInputView();
            int[] leftRightOffset = SettingsStore.parseTriple(offset);
            // The three parsed values are passed in order as the controller's first three
            // arguments, together with the top and input views.
            service.keyboardController.applyOffsets(
                    leftRightOffset[0], leftRightOffset[1], leftRightOffset[2], top, input, true);
            // Only the game keyboard's top container is relaid out after the offsets change.
            if (isGameKeyboard && service.findTopContainer() != null) {
                service.findTopContainer().refreshLayout();
            }
        } catch (Exception ignore) {
        }
    }

    /**
     * Undoes setParentTopPadding by zeroing only the top padding of the top container's parent and
     * keeping its other sides.
     */
    public static void clearParentPadding() {
        try {
            ViewGroup parent = (ViewGroup) MiYuIMEService.getInstance().findTopContainer().getParent();
            // 重置parent的top padding
            parent.setPadding(parent.getPaddingLeft(), 0, parent.getPaddingRight(), parent.getPaddingBottom());
        } catch (Exception ignore) {
        }
    }

    /**
     * 设置parent的top padding
     */
    public static void setParentTopPadding() {
        try {
            // 弹窗高度减去候选词栏偏移
            int topPadding = AssistPageManager.INSTANCE.getAssistPopHeight() - CandidateSettings.getInstance().getBarOffset();
            ViewGroup parent = (ViewGroup) MiYuIMEService.getInstance().findTopContainer().getParent();
            parent.setPadding(parent.getPaddingLeft(), topPadding, parent.getPaddingRight(), parent.getPaddingBottom());
        } catch (Exception ignore) {
        }
    }

}
