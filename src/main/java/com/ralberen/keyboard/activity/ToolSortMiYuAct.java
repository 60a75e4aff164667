/*
 * A settings screen that lets the user choose which keyboard tools are shown and drag the shown
 * ones into a new order. Tool records are loaded from the ToolListSort singleton and kept in three
 * SparseArrays holding the same item objects: storage order, default sequence order and shown-only
 * order. Helper methods rearrange these arrays into row lists for SortListAdapter. Every checkbox
 * toggle, select-all change, drop or reset writes the storage-order array back through
 * ToolListSort.saveFile and raises the static changed flag. A right action-bar button switches
 * between checkbox mode, which adds a select-all row first and a reset row last, and drag mode,
 * which lists only shown tools with drag handles.
 */
package com.ralberen.keyboard.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralberen.keyboard.core.AppPaths;
import com.ralberen.keyboard.core.EventTracker;
import com.ralberen.keyboard.core.FileUtils;
import com.ralberen.keyboard.ConfirmDialog;
import com.ralberen.keyboard.CandidateViewTopContainer;
import com.ralberen.keyboard.R;
import com.ralberen.keyboard.activity.base.BaseActivity;
import com.ralberen.keyboard.bean.ItemViewPojo;
import com.ralberen.keyboard.bean.MenuItemPojo;
import com.ralberen.keyboard.bean.ToolListSort;
import com.ralberen.keyboard.bean.ToolListSort.ToolSortItem;
import com.ralberen.keyboard.dragsortlistview.DragSortMiYuListView;
import com.ralberen.keyboard.dragsortlistview.FloatViewManager;
import com.ralberen.keyboard.theme.DefaultTheme;
import com.ralberen.keyboard.theme.GoogleTheme;
import com.ralberen.keyboard.theme.ThemeManager;
import com.ralberen.keyboard.util.DrawableUtils;
import com.ralberen.keyboard.util.SettingsStore;
import com.ralberen.keyboard.view.SettingsItemView;
import com.cyralin.llibrary.utils.ContextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity's state is spread over the three SparseArrays below; the helper methods only move
 * item references between them, so changing a display flag on one item is seen through every array
 * holding it.
 */
public class ToolSortMiYuAct extends BaseActivity {

    private Context context;
    private Resources resources;

    /**
     * Tools keyed by their position in CandidateViewTopContainer.getToolListSortSeq(); a sequence
     * entry with no matching tool leaves a gap, which is why readers check for null. This array
     * drives the rows in checkbox mode.
     */
    private SparseArray<ToolListSort.ToolSortItem> sequencedItems;
    /**
     * Storage order as saved to file: after reorderByLastPosition the shown tools occupy the first
     * slots and hidden tools follow them.
     */
    private SparseArray<ToolListSort.ToolSortItem> sortItems;
    /**
     * Only the shown tools, keyed from 0 by filterDisplayed; drag mode renders it and drops
     * reorder it.
     */
    private SparseArray<ToolListSort.ToolSortItem> selectedItems;
    /**
     * Rows currently given to the adapter; outside drag mode this includes the extra first and
     * last rows, so its size is the tool count plus two.
     */
    private List<SortEntry> items;
    private Drawable normalBackground;
    private Drawable smallPaddingBackground;

    private DragSortMiYuListView listView;
    private SortListAdapter adapter;
    /**
     * These four settings are read only in the SortFloatViewManager constructor, so changing them
     * after initListView has no effect on the current list.
     */
    public int sortMode = 0;
    public boolean singleChoice = false;
    public int dragStartMode = 1;
    public boolean sortable = true;
    private FloatViewManager floatViewManager;

    /**
     * Static, so the flag outlives this activity, which finishes on stop; it becomes true on each
     * save or reset and goes back to false only through setSortChanged.
     */
    private static boolean sortChanged = false;
    /**
     * False means checkbox mode, true means drag mode; toItemList and getItemViewType both read
     * it, so rows must be rebuilt after every flip.
     */
    private boolean editMode = false;

    private SettingsItemView selectAllItem;
    private TextView recoveryTitle;

    private ConfirmDialog dialog;

    private View.OnClickListener rightClickListener;
    private View.OnLongClickListener rightLongClickListener;

    /**
     * The context comes from ContextUtils rather than an activity, so FLAG_ACTIVITY_NEW_TASK is
     * needed to start from it; CLEAR_TOP with SINGLE_TOP reuses an instance already on top.
     */
    public static void launch() {
        Intent starter = new Intent(ContextUtils.getContext(), ToolSortMiYuAct.class);
        starter.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP);
        ContextUtils.getContext().startActivity(starter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tool_sort);
        context = this;
        resources = getResources();
        initAll();
    }

    /**
     * Finishing on stop means leaving the screen discards it, and the next launch rebuilds
     * everything from the saved file.
     */
    @Override
    protected void onStop() {
        super.onStop();
        try {
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The order matters: initListView needs both the list view found by initViews and the rows
     * built by loadSortData, and initRecoveryTitle needs the title view.
     */
    private void initAll() {
        setupActionBar();
        initViews();
        loadSortData();
        initListView();
        initRecoveryTitle();
    }

    private void setupActionBar() {
        // editMode is flipped before toItemList so that entering drag mode builds rows without the
        // extra rows. Example: with 3 of 10 tools shown, drag mode gets 3 rows keyed 0 to 2; with
        // none shown, the flip is undone and a toast is shown instead.
        rightClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                editMode = !editMode;
                selectedItems = filterDisplayed(sortItems, null);
                items = toItemList(selectedItems);
                if (editMode && items.size() == 0) {
                    editMode = !editMode;
                    DrawableUtils.showToast(context, resources.getString(R.string.tool_sort_no_select_toast),
                            Toast.LENGTH_SHORT);
                    return;
                }
                if (!editMode) {
                    recoveryTitle.setVisibility(View.GONE);
                } else {
                    recoveryTitle.setVisibility(View.VISIBLE);
                }
                initActionbar(resources.getString(R.string.title_tool_sort_right_sort), false, true, 0,
                        resources.getString(R.string.title_tool_sort_right_sort), rightClickListener);
                setRightTextVisible(View.GONE);
                refreshListView();
            }
        };

        // A long press on the right container offers the full reset; returning false leaves the
        // touch marked as not consumed.
        rightLongClickListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showRecoveryDialog(true);
                return false;
            }
        };

        initActionbar(resources.getString(R.string.title_activity_tool_sort), false, true, 0,
                resources.getString(R.string.title_tool_sort_right_sort), rightClickListener);
        setRightContainerLongClickListener(rightLongClickListener);
    }

    private void initViews() {
        recoveryTitle = (TextView) findViewById(R.id.tool_sort_recovery_title);
        // Both backgrounds are loaded once and shared by every icon row; clearing their color
        // filters keeps them untinted.
        normalBackground = resources.getDrawable(R.drawable.ic_topcontainer_item_bg_def);
        smallPaddingBackground = resources.getDrawable(R.drawable.ic_topcontainer_item_bg_def_small_padding);
        normalBackground.clearColorFilter();
        smallPaddingBackground.clearColorFilter();

        listView = (DragSortMiYuListView) findViewById(R.id.list_tool_sort);
    }

    /**
     * Loads the stored tools, puts each shown tool back at its last slot, then maps them onto the
     * default sequence.
     */
    private void loadSortData() {
        sortItems = ToolListSort.getInstance().getToolListSortArray();
        sortItems = reorderByLastPosition(sortItems);
        sequencedItems = sortBySequence(sortItems);
        // The sizes differ when some stored tool could not be placed in the sequence. Example: 12
        // stored tools but only 11 matched gives 11 ≠ 12, so the saved file and the select-all
        // flag are cleared and the data is reloaded once.
        if (sequencedItems.size() != sortItems.size()) {
            FileUtils.deleteFile(AppPaths.getDataDir() + "tool_list_sort.json");
            SettingsStore.setBoolean("tool_sort_sellect_all", false);
            sortItems = ToolListSort.getInstance().getToolListSortArray();
            sortItems = reorderByLastPosition(sortItems);
            sequencedItems = sortBySequence(sortItems);
        }
        items = toItemList(sequencedItems);
    }

    /**
     * The float view manager is also installed as the touch listener so it sees the touches that
     * start a drag; dragging starts disabled because the screen opens in checkbox mode.
     */
    private void initListView() {
        adapter = new SortListAdapter(items);
        listView.setAdapter(adapter);
        listView.setDropListener(dropListener);
        listView.setRemoveListener(removeListener);
        floatViewManager = new SortFloatViewManager(listView);
        listView.setFloatViewManager(floatViewManager);
        listView.setOnTouchListener(floatViewManager);
        listView.setDragEnabled(editMode);
    }

    /**
     * Clicking the recovery title runs only the order reset (isDefault false); the full reset
     * comes from the long press or the last row.
     */
    private void initRecoveryTitle() {
        if (!editMode) {
            recoveryTitle.setVisibility(View.GONE);
        } else {
            recoveryTitle.setVisibility(View.VISIBLE);
        }
        recoveryTitle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showRecoveryDialog(false);
            }
        });
    }

    /**
     * isDefault true deletes the saved file, clears the select-all and red packet flags and
     * reloads the tools. False only re-sorts the shown tools into the default sequence and keeps
     * their display flags. Both paths save, toast, set the changed flag and finish the activity.
     * An open dialog is dismissed first so two are never stacked.
     */
    private void showRecoveryDialog(final boolean isDefault) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

        dialog = new ConfirmDialog(context);
        dialog.setTitleText(resources.getString(isDefault ? R.string.tool_sort_recovery_default_title
                : R.string.tool_sort_recovery_sort_default_title));
        dialog.setMessageText(resources.getString(isDefault ? R.string.tool_sort_recovery_default_message
                : R.string.tool_sort_recovery_sort_default_message));
        dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface arg0, int arg1) {

                if (isDefault) {
                    FileUtils.deleteFile(AppPaths.getDataDir() + "tool_list_sort.json");
                    SettingsStore.setBoolean("tool_sort_sellect_all", false);
                    listView.setDragEnabled(editMode);
                    sortItems = ToolListSort.getInstance().getToolListSortArray();
                    sortItems = reorderByLastPosition(sortItems);
                    sequencedItems = sortBySequence(sortItems);
                    ToolListSort.getInstance().setUserClosedRedPackets(false);
                } else {
                    // Example: with shown tools {0: tool 5, 1: tool 2} and sequence [2, 3, 5], the
                    // result is {0: tool 2, 2: tool 5}; copyValues then writes tool 2 and tool 5
                    // into storage slots 0 and 1.
                    selectedItems = selectBySequence(selectedItems);
                    sortItems = copyValues(sortItems, selectedItems);
                }
                items = toItemList(isDefault ? sequencedItems : selectedItems);
                adapter = new SortListAdapter(items);
                listView.setAdapter(adapter);
                // Saving happens before finish so the next launch and readers of the file see the
                // new order.
                ToolListSort.getInstance().saveFile(sortItems);
                DrawableUtils.showToast(context, resources.getString(isDefault ? R.string.tool_sort_recovery_default_ok
                        : R.string.tool_sort_recovery_sort_default_ok), Toast.LENGTH_SHORT);
                sortChanged = true;
                finish();
            }
        });

        dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                arg0.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Takes its settings from the activity's public fields and starts drags only from the sort
     * icon container of a row.
     */
    private class SortFloatViewManager extends FloatViewManager {

        /**
         * Kept so onCreateFloatView and startDragPosition can use the list directly.
         */
        DragSortMiYuListView listView;

        public SortFloatViewManager(DragSortMiYuListView listView) {
        	super(listView);

            setDragHandleId(R.id.lin_tool_sort_item_sort_icon);
            setRemoveEnabled(singleChoice);
            setSortEnabled(sortable);
            setRemoveMode(sortMode);
            setDragStartMode(dragStartMode);
            this.listView = listView;
        }

        /**
         * The dragged copy is a fresh row from the adapter (null convertView) with an opaque
         * background so rows under it don't show through: gray under the google theme style, white
         * otherwise.
         */
        @Override
        public View onCreateFloatView(int position) {

            View view = adapter.getView(position, null, listView);
            if (getActivityThemeStyle() != R.style.google_theme) {
                view.setBackgroundColor(Color.WHITE);
            } else {
                view.setBackgroundColor(Color.GRAY);
            }
            return view;
        }

        /**
         * Gives the handle position found by the base class, or -1 (no drag) when the touch x lies
         * at or beyond the list width.
         */
        @Override
        public int startDragPosition(MotionEvent ev) {

            int _position = super.dragHandleHitPosition(ev);
            int w = listView.getWidth();
            int x = (int) ev.getX();
            if (x < w)
                return _position;
            return -1;
        }

        /**
         * Nothing is done when the dragged copy goes away; each drag builds a new one.
         */
        @Override
        public void onDestroyFloatView(View v) {
        }
    }

    // ========== Drop / Remove listeners ==========

    private DragSortMiYuListView.DropListener dropListener = new DragSortMiYuListView.DropListener() {

        // Drops only happen in drag mode, where there are no extra rows, so from and to are direct
        // keys into selectedItems. from == to saves nothing; otherwise the new order is written
        // into the first storage slots and saved at once.
        @Override
        public void drop(int from, int to) {
            if (from != to) {
                selectedItems = ToolListSort.getInstance().sortByListSort(from, to, selectedItems);
                items = toItemList(selectedItems);
                adapter = new SortListAdapter(items);
                listView.setAdapter(adapter);
                sortItems = copyValues(sortItems, selectedItems);
                ToolListSort.getInstance().saveFile(sortItems);
                sortChanged = true;
            }
        }

    };

    private DragSortMiYuListView.RemoveListener removeListener = new DragSortMiYuListView.RemoveListener() {

        // Removing is enabled only when singleChoice is true; it changes just the adapter and the
        // list view, not the tool arrays or the saved file.
        @Override
        public void remove(int which) {
            adapter.remove(adapter.getItem(which));
            listView.removeItem(which);
        }
    };

    // ========== Adapter ==========

    class ItemViewHolder {
        /**
         * Child views of a tool row, stored as the row's tag so a recycled row skips the lookups.
         */
        public CheckedTextView checkBox;
        public LinearLayout sortIconContainer;
        public ImageView sortIcon;
        public ImageView icon;
        public TextView label;
    }

    /**
     * One row's model; the extra select-all and reset rows use a null icon and checked set to
     * true.
     */
    public class SortEntry {

        public String label;
        public boolean checked;
        public Drawable icon;

        public SortEntry(String label, boolean defaultChecked, Drawable drawable) {
            this.label = label;
            this.checked = defaultChecked;
            this.icon = drawable;
        }

        public String getLabel() {
            return label;
        }

        public boolean isChecked() {
            return checked;
        }

        public Drawable getIcon() {
            return icon;
        }
    }

    /**
     * Renders three row kinds, choosing the kind from editMode at draw time rather than from the
     * data.
     */
    public class SortListAdapter extends ArrayAdapter<SortEntry> {

        private List<SortEntry> items;

        /**
         * Declaring three types makes the list recycle a row only into a position of the same
         * type.
         */
        private final int VIEW_TYPE_COUNT = 3;

        private final int VIEW_TYPE_NORMAL = 0;
        private final int VIEW_TYPE_RECOVERY = 1;
        private final int VIEW_TYPE_OPEN_ALL = 2;

        /**
         * Overwritten at the start of each getView, so it only holds the type of the row being
         * drawn.
         */
        private int currentViewType = VIEW_TYPE_OPEN_ALL;

        public SortListAdapter(List<SortEntry> item) {
            super(ToolSortMiYuAct.this, R.layout.tool_sort_list_item, R.id.tool_sort_item_title, item);
            items = item;
        }

        public void setItems(List<SortEntry> items) {
            this.items = items;
        }

        @Override
        public int getViewTypeCount() {
            return VIEW_TYPE_COUNT;
        }

        /**
         * Example outside drag mode with 5 tools: 7 rows, position 0 is select-all, position 6 is
         * reset and positions 1 to 5 are tools. In drag mode every row is a tool row.
         */
        @Override
        public int getItemViewType(int position) {
            if (!editMode && position == 0) {
                return VIEW_TYPE_OPEN_ALL;
            }
            if (!editMode && position == items.size() - 1) {
                return VIEW_TYPE_RECOVERY;
            }
            return VIEW_TYPE_NORMAL;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            currentViewType = getItemViewType(position);
            View cv;
            if (currentViewType == VIEW_TYPE_OPEN_ALL) {
                // This row is inflated anew on each draw, and selectAllItem is pointed at the
                // newest copy, which the checkbox handler below updates.
                cv = LayoutInflater.from(context).inflate(R.layout.tool_sort_open_all_layout, null);
                selectAllItem = (SettingsItemView) cv.findViewById(R.id.rel_select_all);
                selectAllItem.setChecked(SettingsStore.getBoolean("tool_sort_sellect_all", false));
                selectAllItem.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        boolean flag = selectAllItem.isChecked();
                        selectAllItem.setChecked(!flag);
                        SettingsStore.setBoolean("tool_sort_sellect_all", !flag);
                        setAllDisplay(!flag);

                    }
                });
                cv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        DrawableUtils.dpToPx(98.0F)));
            } else if (currentViewType == VIEW_TYPE_NORMAL) {
                ItemViewHolder holder;
                // The base adapter inflates or reuses the row layout; its title text is
                // overwritten by the label set below.
                cv = super.getView(position, convertView, parent);
                // A reused row already carries its holder as a tag; a newly inflated one gets a
                // holder built and attached here.
                if (cv == convertView || cv == null) {
                    holder = (ItemViewHolder) cv.getTag();
                } else {
                    holder = new ItemViewHolder();
                    holder.icon = (ImageView) cv.findViewById(R.id.tool_sort_item_icon);
                    holder.label = (TextView) cv.findViewById(R.id.tool_sort_item_title);
                    holder.checkBox = (CheckedTextView) cv.findViewById(R.id.tool_sort_item_checkbox);
                    holder.sortIconContainer = (LinearLayout) cv.findViewById(R.id.lin_tool_sort_item_sort_icon);
                    holder.sortIcon = (ImageView) cv.findViewById(R.id.tool_sort_item_sort_icon);
                    cv.setTag(holder);
                }

                final SortEntry entry = items.get(position);
                // Outside edit mode the first row is the "open all" row
                final int itemPosition = editMode ? position : position - 1;

                holder.icon.setImageDrawable(entry.getIcon());

                if (!editMode) {
                    ToolSortItem item = sequencedItems.get(itemPosition);
                    if (item == null) {
                        notifyDataSetChanged();
                        return convertView;
                    }
                    int index = item.getIndex();
                    // The small-padding background is picked by the tool's index through
                    // ItemViewPojo.
                    if (isSmallPadding(index)) {
                        holder.icon.setBackgroundDrawable(smallPaddingBackground);
                    } else {
                        holder.icon.setBackgroundDrawable(normalBackground);
                    }
                } else {
                    // In drag mode the position is a direct key into selectedItems; with no array
                    // or no tool at that key the default background is used.
                    if (selectedItems == null || selectedItems.get(itemPosition) == null) {
                        holder.icon.setBackgroundDrawable(normalBackground);
                    } else {
                        int index = selectedItems.get(itemPosition).getIndex();
                        if (isSmallPadding(index)) {
                            holder.icon.setBackgroundDrawable(smallPaddingBackground);
                        } else {
                            holder.icon.setBackgroundDrawable(normalBackground);
                        }
                    }
                }

                holder.label.setText(entry.getLabel());
                holder.sortIcon.setImageDrawable(ThemeManager.sortIcon);

                if (!editMode) {
                    holder.sortIconContainer.setVisibility(View.GONE);
                    holder.checkBox.setVisibility(View.VISIBLE);
                    holder.checkBox.setChecked(entry.isChecked());
                    // The listener is replaced on every bind, so the captured itemPosition always
                    // matches the row being drawn.
                    holder.checkBox.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            CheckedTextView checkedTextView = (CheckedTextView) v;
                            boolean checked = checkedTextView.isChecked();
                            checkedTextView.setChecked(!checked);
                            // Toggling flips the tool's display flag, and updateItem records its
                            // slot and reorders storage. The rows and shown list are then rebuilt
                            // before saving. Select-all is stored as true only when every
                            // sequenced tool is shown. Example: 10 tools with 9 shown, checking
                            // the last gives 10 == 10, so the flag becomes true.
                            ToolSortItem item = sequencedItems.get(itemPosition);
                            item.setDisplay(!checked);
                            sortItems = updateItem(item, !checked);
                            sequencedItems.setValueAt(itemPosition, item);
                            ToolSortMiYuAct.this.items = toItemList(sequencedItems);
                            adapter.setItems(ToolSortMiYuAct.this.items);
                            adapter.notifyDataSetChanged();
                            selectedItems = filterDisplayed(sortItems, item);
                            if (sequencedItems.size() == selectedItems.size()) {
                                SettingsStore.setBoolean("tool_sort_sellect_all", true);
                            } else {
                                SettingsStore.setBoolean("tool_sort_sellect_all", false);
                            }
                            selectAllItem
                                    .setChecked(SettingsStore.getBoolean("tool_sort_sellect_all", false));
                            ToolListSort.getInstance().saveFile(sortItems);
                            sortChanged = true;
                        }
                    });
                } else {
                    holder.checkBox.setVisibility(View.GONE);
                    holder.sortIconContainer.setVisibility(View.VISIBLE);
                }
                cv.getBackground().setLevel(3000);
                cv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        (int) resources.getDimension(R.dimen.settings_item_view_height)));

            } else {
                // The reset row opens the full reset dialog, the same one as the long press on the
                // right container.
                cv = LayoutInflater.from(context).inflate(R.layout.tool_sort_recovery_layout, null);
                TextView title = (TextView) cv.findViewById(R.id.tool_sort_item_title);
                title.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        showRecoveryDialog(true);
                    }
                });
                cv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        DrawableUtils.dpToPx(60.0F)));
            }
            return cv;

        }

    }

    // ========== Data transformation helpers ==========

    private List<SortEntry> toItemList(SparseArray<ToolSortItem> result) {

        // Example outside drag mode: {0: A, 1: B} gives [select-all, A, B, reset]. Labels come
        // from the MenuItemPojo table by tool index, the checked state from the display flag, and
        // gap slots are skipped.
        List<SortEntry> resultList = new ArrayList<SortEntry>();

        if (!editMode) {
            resultList.add(new SortEntry(resources.getString(R.string.tool_sort_open_all), true, null));
        }
        for (int i = 0; i < result.size(); i++) {
            ToolSortItem item = result.get(i);
            if (item != null) {
                resultList.add(new SortEntry(resources.getString(MenuItemPojo.TOP_LIST_ITEM_TEXT_SEQ_BY_SORT[item
                        .getIndex()]), item.getDisplay(), loadItemDrawable(item.getIndex())));
            }
        }
        if (!editMode) {
            resultList.add(new SortEntry(resources.getString(R.string.tool_sort_recovery_default_item_title), true,
                    null));
        }
        return resultList;
    }

    private Drawable loadItemDrawable(int index) {
        Drawable drawable = resolveDrawable(ThemeManager.isDefaultTheme ? DefaultTheme.toolIcons
                : GoogleTheme.toolIcons, index);
        // newDrawable().mutate() gives a drawable with its own state, so clearing the color filter
        // does not change other users of the same resource.
        if (drawable != null && drawable.getConstantState() != null) {
            drawable = drawable.getConstantState().newDrawable().mutate();
        }
        if (drawable != null) {
            drawable.clearColorFilter();
        }
        return drawable;
    }

    // Picks the icon variant that matches the tool's current state
    private Drawable resolveDrawable(int[][] icons, int index) {
        // The icon table is indexed by tool index and then by state column; tools 6, 7 and 9 use
        // column 1 when their setting is on, tool 8 uses the voice tool state as the column, and
        // every other tool uses column 0.
        int state;
        switch (index) {
            case 6:
                state = SettingsStore.isStringToolEnabled() ? 1 : 0;
                break;
            case 7:
                state = SettingsStore.isSkinToolEnabled() ? 1 : 0;
                break;
            case 8:
                state = SettingsStore.getVoiceToolState();
                break;
            case 9:
                state = SettingsStore.isHandToolEnabled() ? 1 : 0;
                break;
            default:
                state = 0;
                break;
        }
        return resources.getDrawable(icons[index][state]);
    }

    /**
     * Scans keys 0 to size-1, so every such key must hold a tool. Example: display flags [true,
     * false, true] on tools a, b, c give {0: a, 1: c}.
     */
    private SparseArray<ToolListSort.ToolSortItem> filterDisplayed(SparseArray<ToolListSort.ToolSortItem> array,
            ToolSortItem item) {

        List<ToolSortItem> tempList = new ArrayList<ToolSortItem>();

        for (int i = 0; i < array.size(); i++) {
            if (array.get(i).getDisplay()) {
                tempList.add(array.get(i));
            }
        }

        int size = tempList.size();
        SparseArray<ToolSortItem> resultArray = new SparseArray<ToolSortItem>(size);

        for (int i = 0; i < size; i++) {
            resultArray.put(i, tempList.get(i));
        }

        return resultArray;
    }

    /**
     * Overwrites the first N slots by storage index, not by key, where N is the size of the second
     * array, whose tools are read by position too, as selectBySequence's keys can skip numbers.
     * This relies on reorderByLastPosition having put the shown tools in those first slots,
     * so hidden tools in later slots are left untouched.
     */
    private SparseArray<ToolListSort.ToolSortItem> copyValues(SparseArray<ToolListSort.ToolSortItem> resultArray,
            SparseArray<ToolListSort.ToolSortItem> selectedDisplayArray) {

        int size = selectedDisplayArray.size();

        // Example: 5 storage slots and 3 shown tools replace slots 0 to 2 and keep slots 3 and 4.
        for (int i = 0; i < size; i++) {
            resultArray.setValueAt(i, selectedDisplayArray.valueAt(i));
        }

        return resultArray;
    }

    // Puts displayed items back at their last position and hidden items at the end
    private SparseArray<ToolListSort.ToolSortItem> reorderByLastPosition(SparseArray<ToolListSort.ToolSortItem> array) {

        int size = array.size();
        SparseArray<ToolListSort.ToolSortItem> resultArray = new SparseArray<ToolListSort.ToolSortItem>(size);
        List<ToolSortItem> nondisplayList = new ArrayList<ToolSortItem>();
        List<ToolSortItem> behindList = new ArrayList<ToolSortItem>();
        int displayIndex = 0;

        // Example: A (shown, last -1), B (hidden), C (shown, last 0). A goes to 0; B waits for the
        // end; C's last slot 0 is taken, so A shifts to 1 and C goes to 0; B lands at 2, giving C,
        // A, B.
        for (int i = 0; i < size; i++) {
            ToolSortItem item = array.get(i);
            if (item != null && item.getDisplay()) {
                int lastPosition = item.getLastPosition();
                int resultSize = resultArray.size();

                // A last position outside 0 to resultSize-1, including -1, places the tool after
                // the shown tools placed so far.
                if (lastPosition < resultSize && lastPosition >= 0) {
                    for (int j = lastPosition; j < resultSize; j++) {
                        behindList.add(resultArray.get(j));
                    }
                }

                if (!behindList.isEmpty()) {
                    resultArray.put(lastPosition, item);
                    for (int k = 0; k < behindList.size(); k++) {
                        resultArray.put(lastPosition + k + 1, behindList.get(k));
                    }
                    behindList.clear();
                } else {
                    resultArray.put(displayIndex, item);
                }

                // Clearing the last position makes a restored slot apply only once; hidden tools
                // keep theirs for a later restore.
                item.setLastPosition(-1);
                displayIndex++;
            } else {
                nondisplayList.add(item);
            }
        }

        for (int k = 0; k < nondisplayList.size(); k++) {
            resultArray.put(displayIndex + k, nondisplayList.get(k));
        }

        return resultArray;
    }

    private SparseArray<ToolListSort.ToolSortItem> sortBySequence(SparseArray<ToolListSort.ToolSortItem> array) {

        // Result keys are positions in the sequence; stored tools whose index is not in the
        // sequence are left out, and the result can then be smaller than the input.
        int[] sequence = CandidateViewTopContainer.getToolListSortSeq();

        int size = array.size();

        SparseArray<ToolSortItem> resultArray = new SparseArray<ToolSortItem>(sequence.length);

        for (int i = 0; i < sequence.length; i++) {
            int index = sequence[i];
            for (int j = 0; j < size; j++) {
                ToolSortItem item = array.get(j);
                if (item.getIndex() == index) {
                    resultArray.put(i, item);
                    break;
                }
            }
        }

        return resultArray;
    }

    private SparseArray<ToolListSort.ToolSortItem> selectBySequence(SparseArray<ToolListSort.ToolSortItem> array) {

        // The same matching as sortBySequence over shown tools only, so the keys can skip numbers
        // wherever a sequence entry is not shown.
        int[] sequence = CandidateViewTopContainer.getToolListSortSeq();
        int size = array.size();
        SparseArray<ToolSortItem> resultArray = new SparseArray<ToolSortItem>(size);

        for (int i = 0; i < sequence.length; i++) {
            int index = sequence[i];
            for (int j = 0; j < size; j++) {
                ToolSortItem item = array.get(j);
                if (item.getIndex() == index) {
                    resultArray.put(i, item);
                    break;
                }
            }
        }

        return resultArray;
    }

    /**
     * Sets one display flag on every tool and saves. Showing all makes selectedItems the same
     * array object as sortItems; hiding all gives an empty array. The red packet flag follows the
     * choice, set when everything is hidden.
     */
    private void setAllDisplay(boolean display) {

        int size = sequencedItems.size();

        for (int i = 0; i < size; i++) {
            ToolSortItem item = sequencedItems.get(i);
            if (item != null) {
                item.setDisplay(display);
                sequencedItems.put(i, item);
            }

            // sortItems is read only up to sequencedItems' size; since both arrays hold the same
            // item objects, the flags set above already reach most of these items.
            ToolSortItem item1 = sortItems.get(i);
            if (item1 != null) {
                item1.setDisplay(display);
                sortItems.setValueAt(i, item1);
            }
        }

        if (display) {
            selectedItems = sortItems;
        } else {
            selectedItems = new SparseArray<ToolListSort.ToolSortItem>();
        }

        items = toItemList(sequencedItems);
        adapter.setItems(items);
        adapter.notifyDataSetChanged();

        ToolListSort.getInstance().saveFile(sortItems);
        if (!display) {
            ToolListSort.getInstance().setUserClosedRedPackets(true);
        } else {
            ToolListSort.getInstance().setUserClosedRedPackets(false);
        }
        sortChanged = true;
    }

    /**
     * Finds the tool in storage by index. When hiding it, the tool records its current slot as its
     * last position before reordering. Example: hiding the tool in slot 2 moves it to the end with
     * last position 2, and showing it again later puts it back at slot 2 ahead of the tools behind
     * it.
     */
    private SparseArray<ToolListSort.ToolSortItem> updateItem(ToolSortItem item, boolean display) {
        for (int i = 0; i < sortItems.size(); i++) {
            if (item.getIndex() == sortItems.get(i).getIndex()) {
                ToolSortItem holderItem = sortItems.get(i);
                holderItem.setDisplay(display);
                if (!display) {
                    holderItem.setLastPosition(i);
                }
                sortItems.setValueAt(i, holderItem);
            }
        }

        sortItems = reorderByLastPosition(sortItems);
        return sortItems;
    }

    /**
     * Reports whether a save or reset happened since the flag was last cleared through
     * setSortChanged.
     */
    public static boolean isSortChanged() {
        return sortChanged;
    }

    public static void setSortChanged(boolean sortChanged) {
        ToolSortMiYuAct.sortChanged = sortChanged;
    }

    public boolean isSmallPadding(int index) {
        return ItemViewPojo.useSmallPaddingBgById(index);
    }

    /**
     * Static, so it works without an open screen; it deletes the file at ToolListSort's own path
     * and marks the order as changed.
     */
    public static void resetSortFile() {
        FileUtils.deleteFile(ToolListSort.getInstance().getToolSortListPath());
        sortChanged = true;
    }

    @Override
    public void onBackPressed() {
        // Back in drag mode leaves drag mode instead of closing: the shown order is copied into
        // the first storage slots and the rows are rebuilt from the sequenced tools with the extra
        // rows.
        if (editMode) {
            editMode = !editMode;
            sortItems = copyValues(sortItems, selectedItems);
            items = toItemList(sequencedItems);
            if (!editMode) {
                recoveryTitle.setVisibility(View.GONE);
            } else {
                recoveryTitle.setVisibility(View.VISIBLE);
            }
            setRightTextVisible(View.VISIBLE);
            initActionbar(resources.getString(R.string.title_activity_tool_sort), false, true, 0,
                    resources.getString(R.string.title_tool_sort_right_sort), rightClickListener);
            refreshListView();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * A new adapter is made rather than only notifying the old one, so row kinds and counts follow
     * the current editMode, and dragging is switched to match.
     */
    private void refreshListView() {
        listView.setDragEnabled(editMode);
        adapter = new SortListAdapter(items);
        listView.setAdapter(adapter);
    }

    /**
     * Sends one event through EventTracker with the red packet image URL and the action "close".
     */
    private void reportRedPacketEntry() {
        EventTracker.getInstance().track(
                "20000801",
                "entry",
                "redpacket",
                "redpacket",
                ToolListSort.getRedPacketImageUrl(),
                "close");
    }
}
