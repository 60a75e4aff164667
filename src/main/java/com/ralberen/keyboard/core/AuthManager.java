package com.ralberen.keyboard.core;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brinotro.chocolateime.Engine;
import com.ralberen.keyboard.CandidateViewTopContainer;
import com.ralberen.keyboard.CloudBackupTask;
import com.ralberen.keyboard.ConfirmDialog;
import com.ralberen.keyboard.MiYuIMEService;
import com.ralberen.keyboard.R;
import com.ralberen.keyboard.activity.SoundSettingMiYuAct;
import com.ralberen.keyboard.activity.ToolSortMiYuAct;
import com.ralberen.keyboard.bean.ItemViewPojo;
import com.ralberen.keyboard.bean.MenuItemPojo;
import com.ralberen.keyboard.manage.KeyBoardPopupWindowManager;
import com.ralberen.keyboard.util.SettingsStore;
import com.ralberen.keyboard.view.PopupBase;
import com.ralberen.keyboard.view.TextEditPopup;

/**
 * The keyboard session's account state and the candidate bar's tool menu.
 * <ul>
 * <li>Account: {@link #refreshAuth} reads the login and VIP state when an input starts;
 * {@link #isAuthorized} (logged in) and {@link #isPremium} (VIP) answer from it. Logged out and not
 * VIP is the state until then and after {@link #clearSession}.</li>
 * <li>Tools: one {@link ItemViewPojo} per tool id ({@link MenuItemPojo}), made for the candidate bar
 * given by {@link #setContainer}; the function button opens them all in a popup over the bar. A tap
 * on a tool ({@link #onToolClick}) opens its panel or screen, or flips its switch.</li>
 * </ul>
 */
public class AuthManager {

    private static final int COLUMNS = 5;

    private static AuthManager instance;

    private CandidateViewTopContainer container;
    private final SparseArray<ItemViewPojo> items = new SparseArray<>();
    private PopupWindow popup;
    /** The tool panel open over the keyboard (keyboard types, text edit), or null. */
    private PopupBase toolPanel;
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
            item.getView().setOnClickListener(toolClickListener);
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

    /** The tools' states or the editor's selection changed: icons and the open tool panel follow. */
    public void refresh() {
        refreshItems();
        if (toolPanel != null && toolPanel.isShowing()) {
            toolPanel.onStateChanged();
        }
    }

    private final View.OnClickListener toolClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Object tag = v.getTag();
            if (tag instanceof ItemViewPojo) {
                onToolClick((ItemViewPojo) tag);
            }
        }
    };

    /**
     * A tap on a tool of the strip or of the tool popup (ids of {@link MenuItemPojo}): 0 keyboard
     * types, 1 text edit, 2 emoji, 3 voice, 4 private words, 5 key sound, 6 simplified/traditional,
     * 7 night mode, 8 cloud input (wifi, all networks, off), 9 scene sensing, 10 backup and restore,
     * 11 adjust keyboard, 12 more settings, 13 blossom text, 14 bullet phrases, 15 stickers, 16 sort,
     * 17 themes, 18 game keyboard, 19 quick phrases.
     * Switches flip their setting and show their new icon; the others open their panel or screen.
     */
    public void onToolClick(ItemViewPojo item) {
        MiYuIMEService service = MiYuIMEService.getInstance();
        if (!enabled || service == null || item == null) {
            return;
        }
        // The tool popup closes first: the panels open over the candidate bar, not over the tool.
        hidePopup(false);
        closeToolPanel();
        View view = item.getView();
        KeyBoardPopupWindowManager popups = KeyBoardPopupWindowManager.Companion.getInstance();
        switch (item.getId()) {
            case 0:
                showToolPanel(new InputTypePopup(service, service, panelWidth(service), panelHeight(service)));
                break;
            case 1:
                showToolPanel(new TextEditPopup(service, service, panelWidth(service), panelHeight(service)));
                break;
            case 2:
                // The expression keyboard (SettingsStore's flag, on by default): the expression
                // panel; else page 27, the first emoji page of the symbol panel.
                if (SettingsStore.isExpressionKeyboard()) {
                    showToolPanel(new EmojiPopupWindow(service, panelWidth(service), panelHeight(service)));
                } else {
                    service.processKeyCode(27);
                }
                break;
            case 3:
                popups.showPopupWindowVoice();
                break;
            case 4:
                service.setHwModeFlags(true, true);
                break;
            case 5:
                service.launchActivity(SoundSettingMiYuAct.class);
                break;
            case 6: {
                boolean traditional = !SettingsStore.isTcInputSwitcherOn();
                SettingsStore.setTcInputSwitcherOn(traditional);
                Engine.setNeedTransSc2TcNative(traditional);
                break;
            }
            case 7:
                service.toggleNightMode();
                break;
            case 8:
                SettingsStore.setCloudInput((SettingsStore.getCloudInput() + 1) % 3);
                break;
            case 9:
                SettingsStore.setSceneSensitiveStatus(!SettingsStore.getSceneSensitiveStatus());
                break;
            case 10:
                showBackupDialog(service, container);
                break;
            case 11:
                service.applyLayout(view);
                break;
            case 12:
                service.openSettings();
                break;
            case 13:
                popups.showBlossomTxtPopuWindow(false, true, null);
                break;
            case 14:
                popups.showPhraseBulletPopuWindow(container, false, true, null);
                break;
            case 15:
                popups.showWxEmojiPopupWindow(false, true);
                break;
            case 16:
                service.closeKeyboard();
                ToolSortMiYuAct.launch();
                break;
            case 17:
                service.openThemeManager();
                break;
            case 18: {
                // The game keyboard: game mode with the bar of the game's phrases over the keys.
                boolean game = !(SettingsStore.isGameMode() && SettingsStore.isGameLandscape());
                SettingsStore.setGameLandscape(game);
                GameKeyboardController.applyKeyboardChange(service, game);
                break;
            }
            case 19:
                popups.showQuickPhrasesPopuWindow(false, true);
                break;
            default:
                return;
        }
        item.update();
    }

    /** A tool panel covers the keys: the keyboard's width below the candidate bar. */
    private int panelWidth(MiYuIMEService service) {
        return service.getAvailableWidth();
    }

    private int panelHeight(MiYuIMEService service) {
        if (container == null) {
            return 0;
        }
        int[] location = new int[2];
        container.getLocationInWindow(location);
        return Math.max(0, container.getRootView().getHeight() - location[1] - container.getHeight());
    }

    /** Shows a tool's panel over the keys, in the keyboard's window. */
    private void showToolPanel(PopupBase panel) {
        if (container == null || container.getWindowToken() == null) {
            return;
        }
        toolPanel = panel;
        panel.initView();
        panel.onShow();
        panel.showAtLocation(container, Gravity.BOTTOM, 0, 0);
    }

    private void closeToolPanel() {
        if (toolPanel != null) {
            if (toolPanel.isShowing()) {
                toolPanel.close(false);
            }
            toolPanel = null;
        }
    }

    /**
     * Backup and restore: the user dictionary and settings to the cloud or to the phone's backup
     * folder (local), or back from either.
     */
    private static void showBackupDialog(final MiYuIMEService service, final View anchor) {
        if (anchor == null || anchor.getWindowToken() == null) {
            return;
        }
        final ConfirmDialog dialog = new ConfirmDialog(service);
        dialog.setTitle(R.string.tool_backup_restore);
        LinearLayout local = new LinearLayout(service);
        local.setOrientation(LinearLayout.VERTICAL);
        String[] localActions = {"本地备份", "本地还原"};
        for (int i = 0; i < localActions.length; i++) {
            final boolean backup = i == 0;
            TextView action = new TextView(service);
            action.setText(localActions[i]);
            action.setGravity(Gravity.CENTER);
            int pad = (int) (12 * service.getResources().getDisplayMetrics().density);
            action.setPadding(pad, pad, pad, pad);
            action.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    CloudBackupTask task = new CloudBackupTask(service, service, anchor);
                    if (backup) {
                        task.startBackup(CloudBackupTask.FLAG_LOCAL);
                    } else {
                        task.startRestore(CloudBackupTask.FLAG_LOCAL);
                    }
                }
            });
            local.addView(action);
        }
        dialog.setContentView(local);
        dialog.setPositiveButton("云备份", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                new CloudBackupTask(service, service, anchor).startBackup(CloudBackupTask.TARGET_CLOUD);
            }
        });
        dialog.setNegativeButton("云还原", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                new CloudBackupTask(service, service, anchor).startRestore(CloudBackupTask.MODE_CLOUD_FLAG);
            }
        });
        dialog.setWindowToken(anchor.getWindowToken());
        dialog.show();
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

    /** The keyboard hides: the popup and the open tool panel close. */
    public void release() {
        hidePopup(false);
        closeToolPanel();
    }
}
