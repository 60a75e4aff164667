package com.ralberen.keyboard.core;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.ralberen.keyboard.CandidateViewTopContainer;
import com.ralberen.keyboard.bean.ItemViewPojo;
import com.ralberen.keyboard.bean.MenuItemPojo;

/**
 * The keyboard session's account state and the candidate bar's tool menu.
 * <ul>
 * <li>Account: {@link #refreshAuth} reads the login and VIP state when an input starts;
 * {@link #isAuthorized} (logged in) and {@link #isPremium} (VIP) answer from it. Logged out and not
 * VIP is the state until then and after {@link #clearSession}.</li>
 * <li>Tools: one {@link ItemViewPojo} per tool id ({@link MenuItemPojo}), made for the candidate bar
 * given by {@link #setContainer}; the function button opens them all in a popup over the bar.</li>
 * </ul>
 */
public class AuthManager {

    private static final int COLUMNS = 5;

    private static AuthManager instance;

    private CandidateViewTopContainer container;
    private final SparseArray<ItemViewPojo> items = new SparseArray<>();
    private PopupWindow popup;
    private boolean enabled = true;
    private boolean authorized;
    private boolean premium;

    public static synchronized AuthManager getInstance() {
        if (instance == null) {
            instance = new AuthManager();
        }
        return instance;
    }

    /** The keyboard is destroyed: the account state and the tool views go. */
    public static synchronized void clearSession() {
        if (instance != null) {
            instance.release();
            instance.authorized = false;
            instance.premium = false;
            instance.container = null;
            instance.items.clear();
        }
    }

    // ---- account ----

    /** Reads the account state again (an input starts); the menu is usable again. */
    public void refreshAuth(boolean force) {
        authorized = LoginHelper.isLogin();
        premium = LoginHelper.isVip();
        enabled = true;
    }

    public boolean isAuthorized() {
        return authorized;
    }

    public boolean isPremium() {
        return premium;
    }

    // ---- tools ----

    public void setContainer(CandidateViewTopContainer container) {
        if (this.container != container) {
            hidePopup(false);
            items.clear();
        }
        this.container = container;
    }

    /** The theme changed: the tool views are made again on their next use. */
    public void update() {
        hidePopup(false);
        items.clear();
    }

    /** The tool with this id, or null without a candidate bar or for an unknown id. */
    public ItemViewPojo getItemById(int id) {
        ItemViewPojo item = items.get(id);
        if (item == null && container != null && isToolId(id)) {
            item = new ItemViewPojo(id, new ImageView(container.getContext()));
            items.put(id, item);
        }
        return item;
    }

    /** An extra tool at the right end of the strip: this build has none. */
    public ItemViewPojo getExtraItem() {
        return null;
    }

    /** Shows each made tool's icon for its current state. */
    public void refreshItems() {
        for (int i = 0; i < items.size(); i++) {
            items.valueAt(i).update();
        }
    }

    public void refresh() {
        refreshItems();
    }

    private static boolean isToolId(int id) {
        for (int toolId : MenuItemPojo.TOP_LIST_ITEM_ID_SEQ_BY_SORT) {
            if (toolId == id) {
                return true;
            }
        }
        return false;
    }

    /** The menu is closed and stays shut until the next {@link #refreshAuth}. */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        if (!enabled) {
            hidePopup(false);
        }
    }

    public PopupWindow getPopup() {
        return popup;
    }

    /** Opens every tool in a grid over the candidate bar, below the anchor. */
    public void showPopup(View anchor) {
        if (!enabled || anchor == null || anchor.getWindowToken() == null) {
            return;
        }
        hidePopup(false);
        Context context = anchor.getContext();
        GridLayout grid = new GridLayout(context);
        grid.setColumnCount(COLUMNS);
        int width = container != null && container.getWidth() > 0 ? container.getWidth() : anchor.getRootView().getWidth();
        int cell = width / COLUMNS;
        for (int id : MenuItemPojo.TOP_LIST_ITEM_ID_SEQ_BY_SORT) {
            ItemViewPojo item = getItemById(id);
            if (item == null) {
                continue;
            }
            View view = item.getView();
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            item.update();
            GridLayout.LayoutParams lp = new GridLayout.LayoutParams();
            lp.width = cell;
            lp.height = cell;
            grid.addView(view, lp);
        }
        popup = new PopupWindow(grid, width, ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popup.setOutsideTouchable(false);
        popup.setClippingEnabled(false);
        popup.showAsDropDown(anchor, 0, 0, Gravity.START);
    }

    /** Closes the tool popup; the tools go back to the strip on its next layout. */
    public void hidePopup(boolean animate) {
        if (popup != null) {
            if (!animate) {
                popup.setAnimationStyle(0);
            }
            if (popup.isShowing()) {
                popup.dismiss();
            }
            popup = null;
        }
    }

    public boolean isPanelShowing() {
        return popup != null && popup.isShowing();
    }

    public void hidePanel() {
        hidePopup(false);
    }

    public void hidePanel(boolean animate) {
        hidePopup(animate);
    }

    /** How far the open tool popup reaches below the candidate bar (0 when closed). */
    public int getExtraOffset() {
        if (isPanelShowing() && popup.getContentView() != null) {
            return popup.getContentView().getHeight();
        }
        return 0;
    }

    /** The keyboard hides: the popup closes. */
    public void release() {
        hidePopup(false);
    }
}
