package com.ralberen.keyboard.bean;

import android.widget.ImageView;

import com.ralberen.keyboard.theme.DefaultTheme;
import com.ralberen.keyboard.util.SettingsStore;

/**
 * One tool of the candidate bar's tool strip (view.SecondLevelMenu): the tool's id, which is its
 * index in the theme's tool icons (theme.TopContainerItem.ITEMS) and in MenuItemPojo's lists, and
 * the view that shows it.
 */
public class ItemViewPojo {

    private final int id;
    private final ImageView view;

    public ItemViewPojo(int id, ImageView view) {
        this.id = id;
        this.view = view;
        view.setTag(this);
    }

    public int getId() {
        return id;
    }

    public ImageView getView() {
        return view;
    }

    /**
     * Shows the icon of the tool's current state: tools 6 to 9 and 18 are switches with one icon
     * per state, the others have one icon.
     */
    public void update() {
        view.setImageResource(DefaultTheme.toolIcons[id][getState(id)]);
    }

    private static int getState(int id) {
        switch (id) {
            case 6:
                return SettingsStore.isStringToolEnabled() ? 1 : 0;
            case 7:
                return SettingsStore.isSkinToolEnabled() ? 1 : 0;
            case 8:
                return SettingsStore.getVoiceToolState();
            case 9:
                return SettingsStore.isHandToolEnabled() ? 1 : 0;
            case 18:
                return SettingsStore.isGameMode() && SettingsStore.isGameLandscape() ? 1 : 0;
            default:
                return 0;
        }
    }

    /**
     * The setting tools (4 to 12: private word, key sound, simplified/traditional, night, cloud
     * input, scene, backup, adjust keyboard, more settings) draw their icons larger and sit on the
     * small-padding background.
     */
    public static boolean useSmallPaddingBgById(int id) {
        return id >= 4 && id <= 12;
    }
}
