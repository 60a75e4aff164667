/*
 * Binds custom keyboard themes into a grid of fixed-size preview cards, including a special
 * "create custom theme" entry recognised by its signature. The constructor sizes each preview from
 * the screen width, the column count and the grid spacing. createHolder applies that size and the
 * compact setting to each inflated card. bindViewHolder then fills a card from a
 * CustomThemeEntity, or shows the create icon for the special entry. Whether a theme is the
 * applied one is asked of the host activity, and that answer controls the applied label, deletion
 * and locking. Edit mode decides whether delete buttons are shown.
 */
package com.ralberen.keyboard.adapter;

import android.content.res.Resources;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralberen.keyboard.AppContext;
import com.ralberen.keyboard.R;
import com.ralberen.keyboard.activity.InputRelatedMiYuAct;
import com.ralberen.keyboard.activity.MyThemeMiYuAct;
import com.ralberen.keyboard.activity.base.BaseActivity;
import com.ralberen.keyboard.dbentity.CustomThemeEntity;
import com.ralberen.keyboard.fragment.IMEThemeMiYuFragment;
import com.cyralin.image.ImageLoader;

public class ThemeGridAdapter extends BaseGridAdapter<CustomThemeEntity> {

    private static final int ADD_ICON_RES = R.drawable.theme_selection_ic_create_theme;
    private static final String ADD_CUSTOM_SIGNATURE = "octopus.theme.create_custom";

    private static final int PREVIEW_RATIO_H = 334;
    private static final int PREVIEW_RATIO_W = 480;

    /**
     * Built when the class loads, with its label read through AppContext.instance, so that
     * instance must exist before this class is first used.
     */
    public static final CustomThemeEntity ADD_CUSTOM_ENTRY;

    static {
        ADD_CUSTOM_ENTRY = new CustomThemeEntity();
        ADD_CUSTOM_ENTRY.signature = ADD_CUSTOM_SIGNATURE;
        ADD_CUSTOM_ENTRY.name = AppContext.instance.getString(R.string.theme_selection_item_label_add_custom);
    }

    private BaseActivity activity;
    private Resources resources;

    /**
     * Width and height are fixed once in the constructor from the current display, so a later
     * change in screen width is not reflected in cards created afterwards.
     */
    private final int itemWidth;
    private final int itemHeight;
    private boolean editMode;

    private boolean compactMode = false;

    /**
     * @param activity <p>This should be the activity in which this adapter is used.</p>
     * <p>We need the activity reference later to get other resources from within this adapter's
     *    binding and drawing.</p>
     */
    public ThemeGridAdapter(BaseActivity activity) {
        super(activity);
        this.activity = activity;
        this.resources = this.activity.getResources();

        int columnCount = resources.getInteger(R.integer.theme_selection_grid_columns);

        // Screen width, minus the two side margins and the gaps between columns, divided by the
        // column count. For example, 1080 px wide with 30 px margins, 20 px spacing and 3 columns
        // gives (1080 - 60 - 40) / 3 = 326.
        itemWidth = (resources.getDisplayMetrics().widthPixels
                - resources.getDimensionPixelSize(R.dimen.theme_selection_grid_horizontal_margin)
                - resources.getDimensionPixelSize(R.dimen.theme_selection_grid_horizontal_margin)
                - (columnCount - 1) * resources.getDimensionPixelSize(R.dimen.theme_selection_grid_horizontal_spacing))
                / columnCount;
        // Keeps previews at 480:334; integer division truncates, so 326 * 334 / 480 = 226.
        itemHeight = (itemWidth * PREVIEW_RATIO_H / PREVIEW_RATIO_W);
    }

    @Override
    protected ThemeBaseHolder createViewHolder(int viewType, ViewGroup parent, LayoutInflater inflater) {
        return createHolder(viewType, parent, inflater);
    }

    protected ThemeGridHolder createHolder(int viewType, ViewGroup parent, LayoutInflater inflater) {
        ThemeGridHolder holder = new ThemeGridHolder();
        holder.rootView = inflater.inflate(R.layout.theme_selection_new_item, parent, false);
        holder.nameText = holder.rootView.findViewById(R.id.theme_item_name);
        holder.previewImage = holder.rootView.findViewById(R.id.theme_item_preview);
        holder.appliedLabel = holder.rootView.findViewById(R.id.theme_applied);
        holder.soundIcon = holder.rootView.findViewById(R.id.theme_item_sound);
        holder.deleteButton = holder.rootView.findViewById(R.id.theme_delete);
        holder.animationIcon = holder.rootView.findViewById(R.id.theme_item_animation);
        holder.upgradeLabel = holder.rootView.findViewById(R.id.theme_item_upgrade);
        holder.iconsContainer = holder.rootView.findViewById(R.id.theme_selection_icons_container);
        holder.vipBadge = holder.rootView.findViewById(R.id.theme_vip_badge);
        ViewGroup.LayoutParams lp = holder.previewImage.getLayoutParams();
        lp.width = itemWidth;
        lp.height = itemHeight;
        // compactMode is only read here, when a holder is created, so setCompactMode must be
        // called before the grid creates holders for it to take effect.
        if (compactMode) {
            holder.rootView.findViewById(R.id.theme_selection_icons_container).setBackgroundDrawable(null);
            holder.nameText.setVisibility(View.GONE);
            holder.previewImage.setPadding(0, 0, 0, 0);
        }
        holder.previewImage.setLayoutParams(lp);
        return holder;
    }

    @Override
    protected void bindViewHolder(int position, ThemeBaseHolder rawHolder) {
        // The base class hands over holders made by createViewHolder; any other holder type is
        // rejected with an exception.
        if (!(rawHolder instanceof ThemeGridHolder)) {
            throw new IllegalArgumentException("Invalid holder class " + rawHolder.getClass().getName());
        }
        ThemeGridHolder holder = (ThemeGridHolder)rawHolder;
        CustomThemeEntity item = getItem(position);
        boolean nonEntry = !isAddEntry(item);
        boolean update = false;
        if (nonEntry) {
            // A theme needs an upgrade when it is marked downloaded but its package is no longer
            // present.
            update = item.isDownloaded() && !item.isPackageExists();
            boolean selected = isSelectedTheme(item);

            // 显示主题名称
            holder.nameText.setText(item.getName());


            // 显示音效图标
            holder.soundIcon.setVisibility(item.getMusicType() != 0 ? View.VISIBLE : View.GONE);

            // 显示使用中标签
            holder.appliedLabel.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);

            // 显示删除按钮
            holder.deleteButton.setVisibility(item.isDeletable() && !selected && editMode ? View.VISIBLE : View.GONE);

            // 显示升级标签
            holder.upgradeLabel.setVisibility(update ? View.VISIBLE : View.GONE);

            // 显示动画图标
            if (item.hasAnimation()) {
                ImageLoader.loadResource(activity, holder.animationIcon, R.drawable.theme_selection_ic_anim);
                holder.animationIcon.setVisibility(View.VISIBLE);
            } else {
                holder.animationIcon.setVisibility(View.GONE);
            }

            ImageLoader.loadThumb(
                    activity,
                    holder.previewImage,
                    item.getLocalThumb(),
                    item.getThumbUrl(),
                    item.isBuiltInTheme, R.color.color_BBBBBB);
        } else {
            holder.nameText.setText(item.getName());
            holder.soundIcon.setVisibility(View.GONE);
            holder.appliedLabel.setVisibility(View.INVISIBLE);
            holder.deleteButton.setVisibility(View.GONE);
            holder.previewImage.setImageResource(ADD_ICON_RES);
            holder.upgradeLabel.setVisibility(View.GONE);
            holder.animationIcon.setVisibility(View.GONE);
        }
        // The VIP badge is set after both branches, so it applies to real themes and to the create
        // entry.
        if (item.isVip()) {
            holder.vipBadge.setVisibility(View.VISIBLE);
        } else {
            holder.vipBadge.setVisibility(View.GONE);
        }
    }

    public boolean hasDeletableThemes() {
        // Returns true as soon as one theme could show a delete button, that is, one that is
        // deletable, not applied and not the create entry.
        for (CustomThemeEntity entity : items) {
            if (entity.isDeletable() && !isSelectedTheme(entity) && !isAddEntry(entity)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The applied theme and the "create" entry can't be deleted.
     */
    public boolean isLocked(CustomThemeEntity entity) {
        return isSelectedTheme(entity) || isAddEntry(entity);
    }

    public void setEditMode(boolean editMode) {
        // Rebinds only when the mode actually changes, which toggles the delete buttons on every
        // visible card.
        if (this.editMode != editMode) {
            this.editMode = editMode;
            notifyDataSetChanged();
        }

    }

    public void setCompactMode(boolean compactMode) {
        this.compactMode = compactMode;
    }

    public boolean isEditMode() {
        return editMode;
    }

    private boolean isSelectedTheme(CustomThemeEntity item) {
        // In the input activity, the applied theme is the id held by its first fragment, when that
        // fragment is an IMEThemeMiYuFragment. In the theme activity, it is the activity's current
        // signature. Any other host, or a different first fragment, means no theme counts as
        // applied.
        if (activity instanceof InputRelatedMiYuAct) {
            InputRelatedMiYuAct inputRelatedAct = (InputRelatedMiYuAct) activity;
            Fragment fragment = inputRelatedAct.getFragment(0);
            if (fragment != null && fragment instanceof IMEThemeMiYuFragment) {
                IMEThemeMiYuFragment themeFragment = (IMEThemeMiYuFragment) fragment;
                return TextUtils.equals(themeFragment.getThemeId(), item.getSignature());
            }
        } else if (activity instanceof MyThemeMiYuAct) {
            return TextUtils.equals(((MyThemeMiYuAct) activity).getCurrentSignature(), item.getSignature());
        }

        return false;
    }

    public void removeTheme(CustomThemeEntity item) {
        // Removes the entry from the backing list without notifying, so the caller must refresh
        // the grid.
        items.remove(item);
    }

    public boolean isAddEntry(CustomThemeEntity entity) {
        // A null entity is also treated as the create entry.
        return entity == null || TextUtils.equals(entity.signature, ADD_CUSTOM_SIGNATURE);
    }

    public static class ThemeGridHolder extends ThemeBaseHolder {

        public View rootView;
        public ImageView previewImage;
        public TextView appliedLabel;
        public ImageView soundIcon;
        public ImageView deleteButton;
        public ImageView animationIcon;
        public TextView nameText;
        public TextView upgradeLabel;
        public LinearLayout iconsContainer;
        private ImageView vipBadge;

        public ThemeGridHolder() {
            super(0);
        }

        @Override
        protected View getRootView() {
            return rootView;
        }
    }
}
