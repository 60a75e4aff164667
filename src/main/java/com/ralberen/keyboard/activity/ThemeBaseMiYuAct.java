/*
 * Abstract base for theme screens. It holds the signature of the theme being shown, shares a
 * CustomThemeEntity through ShareHelper3, and manages a one-line text box in a PopupWindow placed
 * at the action bar for trying the keyboard. updatePopup and hidePopup are the public entry
 * points. While the popup is open, imeListener is registered with MiYuIMEService so the popup
 * closes if the service detaches, and popupBackView is visible. Subclasses must set popupBackView
 * before the popup is first shown.
 */
package com.ralberen.keyboard.activity;

import android.content.Context;
import android.text.InputType;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.ralberen.keyboard.core.ShareHelper3;
import com.ralberen.keyboard.AppContext;
import com.ralberen.keyboard.MiYuIMEService;
import com.ralberen.keyboard.R;
import com.ralberen.keyboard.activity.base.BaseActivity;
import com.ralberen.keyboard.dbentity.CustomThemeEntity;
import com.ralberen.keyboard.util.DrawableUtils;

public abstract class ThemeBaseMiYuAct extends BaseActivity {
    protected String currentTheme;

    /**
     * Set by subclasses. It is shown while the popup is open, and hidden when the popup closes or
     * when showing is skipped.
     */
    protected View popupBackView;
    protected PopupWindow popupWindow;

    private EditText inputEdit;

    /**
     * Once the input method service detaches, the popup is dismissed.
     */
    protected MiYuIMEService.ImeListener imeListener = new MiYuIMEService.ImeListener() {
        @Override
        public void onServiceAttached(MiYuIMEService service) {
        }

        @Override
        public void onServiceDetached(MiYuIMEService service) {
            dismissPopup();
        }
    };

    private static boolean themeEnabled = false;

    public static boolean isThemeEnabled() {
        return themeEnabled;
    }

    /**
     * 更新显示的主题
     */
    public void setCurrentTheme(String theme) {
        this.currentTheme = theme;
    }

    public String getCurrentTheme() {
        return this.currentTheme;
    }

    /**
     * A null item shares nothing.
     */
    public void shareTheme(final CustomThemeEntity item) {
        if (item != null) {
            ShareHelper3.getInstance().share(this, item.getShareTitle(), item.getShareText(),
                    item.getSharingImageUrl(), item.getSharingUrl());
        }
    }

    /**
     * Does nothing here; subclasses override it to reload their content.
     */
    public void refreshContent() {
    }

    public boolean isPopupShowing() {
        return popupWindow != null && popupWindow.isShowing();
    }

    /**
     * showPopup returns early when the popup is already open, so calling this again neither moves
     * nor clears an open popup.
     */
    public void updatePopup() {
        this.showPopup();
    }

    public void hidePopup() {
        this.dismissPopup();
    }

    private void showPopup() {
        // When isShowing() is false, no popup opens and the back view is hidden.
        if (!this.isShowing()) {
            popupBackView.setVisibility(View.GONE);
            return;
        }

        if (this.isPopupShowing()) {
            return;
        }

        MiYuIMEService.addListener(this.imeListener);

        // The popup and its text box are built once and reused by later calls. The dismiss
        // listener is attached only at that time.
        if (popupWindow == null) {
            popupWindow = new PopupWindow(this);

            inputEdit = new EditText(this) {

                @Override
                public boolean onKeyPreIme(int keyCode, KeyEvent event) {
                    // Back is caught before the input method handles it, so one press closes the
                    // popup rather than only hiding the keyboard.
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        dismissPopup();
                        return true;
                    }
                    return super.onKeyPreIme(keyCode, event);
                }
            };
            inputEdit.setBackgroundResource(R.drawable.theme_selection_demo_edittext_bg);
            inputEdit.setTextColor(this.getResources().getColor(R.color.black));
            inputEdit.setWidth(AppContext.screenWidth - 10);
            inputEdit.setHeight(DrawableUtils.dpToPx(48.0F));
            inputEdit.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            inputEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
            inputEdit.setMaxLines(1);
            inputEdit.setHint(R.string.theme_selection_try_new_theme);

            popupWindow.setContentView(inputEdit);
            popupWindow.setWidth(AppContext.screenWidth);
            popupWindow.setHeight(DrawableUtils.dpToPx(48.0F));
            popupWindow.setFocusable(true);
            popupWindow.update();
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    popupBackView.setVisibility(View.GONE);
                    MiYuIMEService.removeListener(ThemeBaseMiYuAct.this.imeListener);
                }
            });
        }

        // Each showing starts with an empty box.
        if (inputEdit != null) {
            inputEdit.setText("");
        }

        int[] location = new int[2];
        mActionBar.getLocationInWindow(location);
        // The popup's top-left corner is placed at the action bar's position in the window.
        popupWindow.showAtLocation(mActionBar, Gravity.NO_GRAVITY, location[0], location[1]);
        popupBackView.setVisibility(View.VISIBLE);

        // The keyboard is toggled 500 ms later, after the popup has been shown.
        popupWindow.getContentView().postDelayed(new Runnable() {

            @Override
            public void run() {
                InputMethodManager inputMethodManager = (InputMethodManager) ThemeBaseMiYuAct.this
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }, 500);
    }

    /**
     * Dismisses only when the activity and the popup are both showing, but removes the listener
     * either way. A real dismissal also runs the dismiss listener, which hides popupBackView.
     */
    protected void dismissPopup() {
        if (this.isShowing() && this.isPopupShowing()) {
            popupWindow.dismiss();
        }

        MiYuIMEService.removeListener(this.imeListener);
    }
}
