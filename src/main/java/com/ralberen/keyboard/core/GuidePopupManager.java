/*
 * A lazily created singleton that decides when to show the first-run keyboard guide and owns the
 * guide popup it shows. Whether the guide has been shown is cached in a static Boolean and
 * persisted under one CacheHelper key: isGuideShown loads the key lazily, loadGuideShown reloads
 * it, and setGuideShown writes both the cache and the key. showGuide checks shouldShowGuide, shows
 * the popup through showPopup, marks the guide as shown and records a tracking event. dismissAll
 * dismisses whichever popup or window is showing and drops both references.
 */
package com.ralberen.keyboard.core;

import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.widget.PopupWindow;

import com.ralberen.keyboard.MiYuIMEService;
import com.cyralin.llibrary.utils.cache.CacheHelper;

/**
 * Manager for the keyboard guide popups.
 */
public class GuidePopupManager {

    /**
     * Created on the first getInstance call; resetInstance clears it, so the next call builds a
     * new manager.
     */
    private static GuidePopupManager instance;

    /**
     * Static, so it survives resetInstance; only shouldShowGuide with TYPE_PINYIN_26 raises it.
     */
    private static int showCount = 0;
    private GuideWindow guideWindow;
    private GuideKeyboardPopup guidePopup;
    /**
     * Null means not yet read, which lets isGuideShown read the cache only once instead of on
     * every check.
     */
    private static Boolean mainGuideShown;

    /**
     * Updates the in-memory flag and the persisted value together, so later reads agree without
     * going back to the cache.
     */
    public static void setGuideShown(boolean guideShown) {
        mainGuideShown = guideShown;
        CacheHelper.putBoolean(com.cyralin.llibrary.utils.ContextHolder.getContext(),
                "Main_guide_has_shown",
                guideShown);
    }

    /**
     * Falls back to false when the cache holds no value.
     */
    private static boolean isGuideShown() {
        if (mainGuideShown == null) {
            mainGuideShown = CacheHelper.getBoolean(com.cyralin.llibrary.utils.ContextHolder.getContext(),
                    "Main_guide_has_shown", false);
        }
        return mainGuideShown;
    }

    /**
     * Unlike isGuideShown, this always re-reads the cache and replaces any flag already held in
     * memory.
     */
    public static void loadGuideShown() {
        mainGuideShown = CacheHelper.getBoolean(com.cyralin.llibrary.utils.ContextHolder.getContext(),
                "Main_guide_has_shown", false);
    }

    /**
     * Keyboard type codes compared with UserManager's current keyboard type; this class itself
     * passes only TYPE_PINYIN_26.
     */
    public static final String TYPE_PINYIN_9_KEY = "1";
    public static final String TYPE_PINYIN_26 = "2";
    public static final String TYPE_PINYIN_9 = "3";
    public static final String TYPE_HANDWRITING = "4";


    //判断是否应该显示新手引导
    public static boolean shouldShowGuide(String targetType) {
        // The count rises before the shown check, so a call that returns false still counts; after
        // two such calls canShowGuide returns false.
        if (TYPE_PINYIN_26.equals(targetType)) {
            showCount++;
        }
        // True only if the guide was never marked shown and the current keyboard type equals
        // targetType; equals is called on getKeyboardType's result, so a null result would throw.
        return !isGuideShown()
                && UserManager.INSTANCE.getKeyboardType().equals(targetType);
    }

    private GuidePopupManager() {
    }

    /**
     * Checks the field once without a lock and again inside a lock on the class before creating
     * the instance.
     */
    public static GuidePopupManager getInstance() {
        if (instance == null) {
            synchronized (GuidePopupManager.class) {
                if (instance == null) {
                    instance = new GuidePopupManager();
                }
            }
        }
        return instance;
    }

    /**
     * Whether the guide check for TYPE_PINYIN_26 has run fewer than two times.
     */
    public boolean canShowGuide() {
        return showCount < 2;
    }

    /**
     * Show keyboard guide popup if conditions are met.
     *
     * @param service     The ime service
     * @param screenWidth Value passed on to the guide popup
     */
    public void showGuide(MiYuIMEService service, int screenWidth) {
        // Requires the guide to be unshown, the current keyboard type to be TYPE_PINYIN_26, and
        // the service window to be hidden. Persisting the flag afterwards keeps the guide from
        // showing again.
        if (shouldShowGuide(TYPE_PINYIN_26)
            && service != null
            && service.isWindowHidden()) {
            showPopup(service, screenWidth, TYPE_PINYIN_26);
            setGuideShown(true);
            EventTracker.getInstance().track("30000505", "entry", "ppquliaoyindao", "", "show", "");
        }
    }

    public void showPopup(MiYuIMEService service, int width, String type) {
        if (service == null) {
            return;
        }
        // A call while the popup is showing acts as a toggle: it dismisses the popup and returns
        // without building a new one.
        if (guidePopup != null && guidePopup.isShowing()) {
            guidePopup.dismiss();
            return;
        }
        // Each show builds a fresh popup; the available width comes from the service, and width is
        // passed through as given.
        guidePopup = new GuideKeyboardPopup(
                com.cyralin.llibrary.utils.ContextHolder.getContext(), service, service.getAvailableWidth(), width, type);
        guidePopup.initView();
        guidePopup.setOutsideTouchable(false);
        guidePopup.setBackgroundDrawable(new BitmapDrawable());
        // onShow runs before showAtLocation anchors the popup at the bottom of the service's top
        // view.
        guidePopup.onShow();
        guidePopup.showAtLocation(
                service.getTopView(), Gravity.BOTTOM, 0, 0);
        guidePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
    }

    /**
     * Dismiss all active guide popups and windows.
     * Safe to call n times.
     */
    public void dismissAll() {
        // Each helper checks for null, so this does nothing for a popup or window that was never
        // created.
        dismissPopup();
        dismissGuideWindow();
    }

    /**
     * Clears only the static reference: any popup this instance holds stays up, and showCount and
     * the shown flag keep their values.
     */
    public void resetInstance() {
        instance = null;
    }

    // --- Private dismissal helpers ---

    private void dismissPopup() {
        if (guidePopup != null) {
            if (guidePopup.isShowing()) {
                guidePopup.dismiss();
            }
            // Nulling the field after dismissal makes a later dismissAll skip this popup entirely.
            guidePopup = null;
        }
    }

    private void dismissGuideWindow() {
        if (guideWindow != null) {
            if (guideWindow.isShowing()) {
                guideWindow.dismiss();
            }
            guideWindow = null;
        }
    }
}
