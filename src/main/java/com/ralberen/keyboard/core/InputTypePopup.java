/*
 * Shows a three-column popup grid from which the user picks the IME service's keyboard layout. The
 * constructor inflates the layout, wires the close button and fills an adapter from buildItems,
 * whose list depends on game mode and handwriting support. Each bound cell gets an
 * ItemClickListener that clears candidates, switches the service's keyboard according to the
 * cell's view id, and closes the popup. Most branches also apply an orientation offset and record
 * a tracking event. The close button records two events and dismisses the popup.
 */
package com.ralberen.keyboard.core;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralberen.keyboard.MiYuIMEService;
import com.ralberen.keyboard.R;
import com.ralberen.keyboard.view.PopupBase;

import java.util.ArrayList;
import java.util.List;

public class InputTypePopup extends PopupBase implements View.OnClickListener {

    private RecyclerView recyclerView;

    private InputTypeAdapter adapter;
    private LinearLayout closeButton;

    private View rootView;

    private MiYuIMEService imeService;

    public InputTypePopup(Context context, MiYuIMEService service,
                          int width, int height) {
        super(context, service, width, height);
        this.imeService = service;

        // initViews must run before setContentView because it creates rootView.
        initViews();
        popupMode = 0;
        setContentView(rootView);
    }

    private void initViews() {
        rootView = LayoutInflater.from(context)
                .inflate(R.layout.popup_window_input_select_guide_key_board, null);
        rootView.findViewById(R.id.close)
                .setOnClickListener(this);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycle_view);
        closeButton = (LinearLayout) rootView.findViewById(R.id.close);
        closeButton.setOnClickListener(this);

        adapter = new InputTypeAdapter();
        // With three columns, the five or seven items fill two or three rows.
        recyclerView.setLayoutManager(new GridLayoutManager(context, 3));
        recyclerView.setAdapter(adapter);
        // Fills the list inside the constructor, so the items are ready before the popup is shown.
        adapter.reloadItems();

    }

    /**
     * One grid cell: viewId selects the click action, labelRes and iconRes give its content, and
     * isChinese picks the fallback in the listener's default branch.
     */
    private class InputTypeItem {
        int viewId;
        int labelRes;
        private int iconRes;
        int type;
        boolean isChinese;

        public InputTypeItem() {
        }

        public InputTypeItem(int viewId, int labelRes, int iconRes, int type,
                             boolean isChinese) {

            this.viewId = viewId;
            this.labelRes = labelRes;
            this.iconRes = iconRes;
            this.type = type;
            this.isChinese = isChinese;
        }
    }

    /**
     * Builds a new list on each call, in a fixed order: three Chinese layouts, two English
     * layouts, then two handwriting layouts. The numbers 1, 2, 3, 7, 8, 4 and 5 match the keyboard
     * numbers the click listener passes to the service.
     */
    public List<InputTypeItem> buildItems() {
        List<InputTypeItem> items = new ArrayList<>();

        items.add(new InputTypeItem(R.id.keyboard_chinese_9_sogou,
                R.string.input_type_pinyin_9_key, R.drawable.icon_chn_9_white,
                1, true));
        items.add(new InputTypeItem(R.id.keyboard_chinese_26,
                R.string.input_type_pinyin_26_key, R.drawable.icon_chn_26_white,
                2, true));
        items.add(new InputTypeItem(R.id.keyboard_stroke_9,
                R.string.input_type_stoke, R.drawable.icon_stroke_9_white,
                3, true));

        items.add(new InputTypeItem(R.id.keyboard_english_9,
                R.string.input_type_eng_9_key, R.drawable.icon_eng_9_white,
                7, false));
        items.add(new InputTypeItem(R.id.keyboard_english_26,
                R.string.input_type_eng_26_key, R.drawable.icon_eng_26_white,
                8, false));


        // The grid therefore has five cells in game mode or without handwriting support, and seven
        // otherwise.
        if (!GameKeyboardController.isGameModeEnabled()
                && com.ralberen.keyboard.handwriting.HandwriteManager.getInstance().isHandwriteSupported()) {
            items.add(new InputTypeItem(R.id.keyboard_hand_writing,
                    R.string.input_type_handwriting, R.drawable.icon_hand_writing_white,
                    4, true));
            items.add(new InputTypeItem(R.id.keyboard_hand_writing_full,
                    R.string.input_type_handwriting_full, R.drawable.icon_hand_writing_full_white,
                    5, true));
        }

        return items;
    }

    private class ItemViewHolder extends RecyclerView.ViewHolder {
        View container;
        RelativeLayout iconWrapper;
        ImageView icon;
        TextView label;

        public ItemViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.input_type_item_container);
            iconWrapper = (RelativeLayout) itemView.findViewById(R.id.input_type_item_icon_wrapper);
            icon = (ImageView) itemView.findViewById(R.id.input_type_item_icon);
            label = (TextView) itemView.findViewById(R.id.input_type_item_label);
        }
    }

    /**
     * Holds its own list, filled from buildItems, and delegates creating and binding cells to
     * createItemViewHolder and bindItem.
     */
    public class InputTypeAdapter extends RecyclerView.Adapter<ItemViewHolder> {

        private List<InputTypeItem> items = new ArrayList<>();
        private LayoutInflater inflater;

        public InputTypeAdapter() {
            // Cells are inflated through ThemeManager's inflater, created once per adapter, while
            // the popup root uses a plain LayoutInflater.
            inflater = com.ralberen.keyboard.theme.ThemeManager.createInflater(context);
        }

        @Override
        public void onBindViewHolder(ItemViewHolder holder, int position) {
            bindItem(holder, position);
        }

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemViewHolder(parent, viewType);
        }

        /**
         * Replaces the whole list with a new buildItems result and notifies a full change, so
         * repeat calls add no duplicates.
         */
        public void reloadItems() {
            if (null != items && items.size() > 0) {
                items.clear();
            }
            items.addAll(buildItems());
            notifyDataSetChanged();
        }

        public ItemViewHolder createItemViewHolder(
                final ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView adds the view itself; parent is passed so
            // that the layout params are generated.
            View vw = inflater.inflate(R.layout.input_type_select_popup_window_item,
                    parent, false);
            return new ItemViewHolder(vw);
        }

        /**
         * Returns without binding for a null holder or a position past the end of the list.
         */
        public void bindItem(ItemViewHolder holder, int localPos) {
            if (null == holder) {
                return;
            }
            if (null == items || items.size() <= localPos) {
                return;
            }
            // Make a custom view for this spot
            ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
            // Overrides the height declared by the item layout; getLayoutParams is non-null
            // because the view was inflated against the parent.
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            holder.itemView.setLayoutParams(layoutParams);
            InputTypeItem item = items.get(localPos);

            // Caps the icon at half the popup's height plus 6dp; for example, a 400px popup with
            // dpToPx(6) = 18 gives 200 + 18 = 218px.
            holder.icon.setMaxHeight(getHeight() / 2 + com.ralberen.keyboard.util.DrawableUtils.dpToPx(6.0F));
            holder.label.setTypeface(com.ralberen.keyboard.FontManager.getInstance().getTypeface(true));
            holder.label.setTextSize(MiYuIMEService.scaleIntDimension(12));

            holder.itemView.setSoundEffectsEnabled(false);
            // A new listener on each bind carries this item's view id and language flag, so a
            // recycled cell acts on its current item.
            holder.itemView.setOnClickListener(new ItemClickListener(item.viewId, item.isChinese));
            // The else branch disables the cell only when labelRes is 0 or less, which no resource
            // id from buildItems is.
            if (item.labelRes > 0) {
                holder.icon.setImageResource(item.iconRes);
                holder.label.setText(item.labelRes);
            } else {
                holder.itemView.setEnabled(false);
            }

            // Each cell's minimum height is half the RecyclerView height less 1dp, so two rows
            // fill it; for example, a 302px list with dpToPx(1) = 2 gives 150px.
            holder.itemView.setMinimumHeight((recyclerView.getHeight()
                    - com.ralberen.keyboard.util.DrawableUtils.dpToPx(1.0F)) / 2);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

    }

    @Override
    public void onShow() {

    }

    @Override
    public void onClick(View view) {
        // Only the close view is handled here; item cells use ItemClickListener.
        int viewId = view.getId();
        if (viewId == R.id.close) {
            EventTracker.getInstance().track("563");
            EventTracker.getInstance().track("70000102", "page", "click");
            dismiss();
        }
    }

    /**
     * Holds one item's view id and language flag, captured at bind time.
     */
    private class ItemClickListener implements View.OnClickListener {

        private int viewId;
        private boolean chinese;

        public ItemClickListener(int id, boolean isChinese) {
            viewId = id;
            this.chinese = isChinese;
        }

        @Override
        public void onClick(View v) {
            // Candidates are cleared before every branch, including the default one.
            imeService.clearCandidates();
            switch (viewId) {
                case R.id.keyboard_chinese_9_sogou:
                    // This case alone calls showKeyboard, with a second argument of 1, instead of
                    // switchKeyboard.
                    imeService.showKeyboard(1, 1, false);
                    com.ralberen.keyboard.KeyboardOffsetUtil.applyOrientationOffset(1);
                    EventTracker.getInstance().track("557");
                    break;
                case R.id.keyboard_chinese_26:
                    imeService.switchKeyboard(2, false);
                    com.ralberen.keyboard.KeyboardOffsetUtil.applyOrientationOffset(2);
                    EventTracker.getInstance().track("558");
                    break;
                case R.id.keyboard_stroke_9:
                    imeService.switchKeyboard(3, false);
                    com.ralberen.keyboard.KeyboardOffsetUtil.applyOrientationOffset(3);
                    EventTracker.getInstance().track("559");
                    break;
                case R.id.keyboard_english_26:
                    imeService.switchKeyboard(8, false);
                    com.ralberen.keyboard.KeyboardOffsetUtil.applyOrientationOffset(8);
                    EventTracker.getInstance().track("561");
                    break;
                case R.id.keyboard_english_9:
                    imeService.switchKeyboard(7, false);
                    com.ralberen.keyboard.KeyboardOffsetUtil.applyOrientationOffset(7);
                    EventTracker.getInstance().track("560");
                    break;
                case R.id.keyboard_hand_writing:
                case R.id.keyboard_hand_writing_full:
                    com.ralberen.keyboard.theme.ThemeManager.refreshTheme();
                    // The theme is refreshed first; only these handwriting branches pass true to
                    // switchKeyboard, and they apply no orientation offset.
                    imeService.switchKeyboard(viewId == R.id.keyboard_hand_writing ? 4 : 5,
                            true);
                    EventTracker.getInstance().track("562");
                    break;
                // Every id built by buildItems has its own case, so this runs only for an item
                // with some other view id.
                default:
                    if (chinese) {
                        imeService.showKeyboard(1, 0, false);
                    } else {
                        imeService.switchKeyboard(8, false);
                    }
                    // Offset 8 is applied for both the Chinese and the English fallback.
                    com.ralberen.keyboard.KeyboardOffsetUtil.applyOrientationOffset(8);
                    break;
            }

            // Every branch, default included, ends with close(false).
            close(false);
        }
    }
}
