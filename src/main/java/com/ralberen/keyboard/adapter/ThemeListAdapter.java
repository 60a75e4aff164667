/*
 * Binds custom keyboard themes into a small list of preview items, including the same "create
 * custom theme" entry the grid uses, recognised by its signature. createHolder inflates the small
 * item layout and looks up its views. bindViewHolder loads each theme's thumbnail, or the create
 * icon for the special entry, and sets the upgrade label, selection marker, name and animation
 * icon. The selection marker depends only on the theme id held by the first fragment of an
 * InputRelatedMiYuAct host, so with any other host no item is marked.
 */
package com.ralberen.keyboard.adapter;

import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralberen.keyboard.AppContext;
import com.ralberen.keyboard.R;
import com.ralberen.keyboard.activity.InputRelatedMiYuAct;
import com.ralberen.keyboard.activity.base.BaseActivity;
import com.ralberen.keyboard.dbentity.CustomThemeEntity;
import com.ralberen.keyboard.fragment.IMEThemeMiYuFragment;
import com.cyralin.image.ImageLoader;

import java.util.Collection;

public class ThemeListAdapter extends BaseGridAdapter<CustomThemeEntity> {

    private static final int ADD_ICON_RES = R.drawable.theme_selection_ic_create_theme;
    private static final String ADD_CUSTOM_SIGNATURE = "octopus.theme.create_custom";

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

    public ThemeListAdapter(BaseActivity activity) {
        super(activity);
    }

    @Override
    protected ThemeBaseHolder createViewHolder(int viewType, ViewGroup parent, LayoutInflater inflater) {
        return createHolder(viewType, parent, inflater);
    }

    @Override
    public void setData(Collection<CustomThemeEntity> data) {
        super.setData(data);
    }

    protected ThemeListHolder createHolder(int viewType, ViewGroup parent, LayoutInflater inflater) {
        ThemeListHolder holder = new ThemeListHolder();
        holder.rootView = inflater.inflate(R.layout.theme_selection_small_item, parent, false);
        holder.preview = holder.rootView.findViewById(R.id.theme_item_preview);
        holder.selector = holder.rootView.findViewById(R.id.theme_item_selector);
        // This field holds the theme_item_upgrade view and is only shown when the theme needs an
        // upgrade.
        holder.appliedLabel = holder.rootView.findViewById(R.id.theme_item_upgrade);
        holder.animIcon = holder.rootView.findViewById(R.id.theme_item_ic_anim);
        holder.nameText = holder.rootView.findViewById(R.id.tv_theme_name);
        return holder;
    }

    @Override
    protected void bindViewHolder(int position, ThemeBaseHolder rawHolder) {
        // Only holders from createViewHolder are accepted; any other type throws.
        if (!(rawHolder instanceof ThemeListHolder)) {
            throw new IllegalArgumentException("Invalid holder class " + rawHolder.getClass().getName());
        }

        ThemeListHolder holder = (ThemeListHolder)rawHolder;
        CustomThemeEntity item = getItem(position);

        if (!isAddEntry(item)) {
            ImageLoader.loadThumb(
                    context,
                    holder.preview,
                    item.getLocalThumb(),
                    item.getThumbUrl(),
                    item.isBuiltInTheme,
                    R.color.color_BBBBBB);
        } else {
            holder.preview.setImageResource(ADD_ICON_RES);
        }

        // Unlike the grid, this runs for the create entry as well, so the upgrade label, name and
        // animation icon all come from that entity's own fields.
        boolean update = item.isDownloaded() && !item.isPackageExists();
        holder.appliedLabel.setVisibility(update ? View.VISIBLE : View.GONE);
        // Every optional view is set on each bind, so recycled items do not keep the state of an
        // earlier theme.
        holder.selector.setVisibility(isSelectedTheme(item) ? View.VISIBLE : View.GONE);
        holder.nameText.setText(item.getName());

        // 显示动画图标
        if (item.hasAnimation()) {
            ImageLoader.loadResource(context, holder.animIcon, R.drawable.theme_selection_ic_anim);
            holder.animIcon.setVisibility(View.VISIBLE);
        } else {
            holder.animIcon.setVisibility(View.GONE);
        }
    }

    public boolean isAddEntry(CustomThemeEntity entity) {
        // A null entity is also treated as the create entry.
        return entity == null || TextUtils.equals(entity.signature, ADD_CUSTOM_SIGNATURE);
    }

    public boolean isSelectedTheme(CustomThemeEntity item) {
        // Only the input activity's first fragment is consulted, when it is an
        // IMEThemeMiYuFragment; with any other host or fragment, nothing is marked as selected.
        if (context instanceof InputRelatedMiYuAct) {
            InputRelatedMiYuAct inputRelatedAct = (InputRelatedMiYuAct) context;
            Fragment fragment = inputRelatedAct.getFragment(0);
            if (fragment != null && fragment instanceof IMEThemeMiYuFragment) {
                IMEThemeMiYuFragment themeFragment = (IMEThemeMiYuFragment) fragment;
                return TextUtils.equals(themeFragment.getThemeId(), item.getSignature());
            }
        }

        return false;
    }

    public static class ThemeListHolder extends ThemeBaseHolder {

        public View rootView;
        public ImageView preview;
        public TextView selector;
        public TextView appliedLabel;
        public ImageView animIcon;
        public TextView nameText;

        public ThemeListHolder() {
            super(0);
        }

        @Override
        protected View getRootView() {
            return rootView;
        }
    }
}
