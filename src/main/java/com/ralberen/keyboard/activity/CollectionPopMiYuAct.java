/*
 * Shows the user's collections in a drag-sortable list: "my collections" when the type is 2,
 * "added collections" otherwise. The list is read from ImageStorageManager, and an action-bar
 * button toggles an edit mode that shows a bottom bar for select-all and delete. onCreate reads
 * the type, then builds the action bar, views and click listeners, and registers with
 * EventBroadcaster until onDestroy. A drop writes the move to storage and then reloads the whole
 * list from it. updateView switches between the empty view and the list. Select-all state is
 * pushed to the adapter on click and pulled back from type-23 broadcaster events.
 */
package com.ralberen.keyboard.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralberen.keyboard.core.CollectionCallback;
import com.ralberen.keyboard.core.EventBroadcaster;
import com.ralberen.keyboard.core.EventMessage;
import com.ralberen.keyboard.core.EventTracker;
import org.jetbrains.annotations.Nullable;
import com.ralberen.keyboard.ImageStorageManager;
import com.ralberen.keyboard.R;
import com.ralberen.keyboard.activity.base.BaseActivity;
import com.ralberen.keyboard.adapter.CollectionPopAdapter;
import com.ralberen.keyboard.dialog.DeleteConfirmDialog;
import com.ralberen.keyboard.dragsortlistview.DragSortMiYuListView;
import com.ralberen.keyboard.dragsortlistview.FloatViewManager;
import com.ralberen.keyboard.emoji.bean.EmojiCategoryBean;
import com.ralberen.keyboard.view.WrapViewPager;
import com.cyralin.llibrary.utils.ResourceUtils;
import com.cyralin.llibrary.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

public class CollectionPopMiYuAct extends BaseActivity implements View.OnClickListener, CollectionCallback, Observer {
    private static final String LOG_TAG = "CollectionPopActivityZg";
    public static final String EXTRA_COLLECTION_TYPE = "COLLECTION_TYPE";
    /**
     * 2 selects my collections, its title and its tracking ids; any other value, including the
     * default 1, selects added collections.
     */
    public int collectionType;

    private TextView rightTextView;
    /**
     * Filled by loadThemes and handed to the adapter; setItems swaps in a different list object,
     * which later reloads then refill in place.
     */
    private ArrayList<CollectionPopAdapter.ThemeBeanWrapper> items = new ArrayList<>();
    /**
     * Flipped by the action-bar button and forced back to false by exitEditMode, including when
     * the list becomes empty.
     */
    private boolean editMode;
    private CollectionPopAdapter adapter;
    private LinearLayout bottomBar;
    private ImageView selectAllImage;
    private TextView selectAllText, deleteText;
    private ConstraintLayout emptyView;

    /**
     * Passes the type as an intent extra and plays the page-up animation for the switch.
     */
    public static void startActivity(Activity activity, int collectionType) {
        Intent intent = new Intent(activity, CollectionPopMiYuAct.class);
        intent.putExtra(EXTRA_COLLECTION_TYPE, collectionType);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.anim_pageup_in, R.anim.anim_pageup_out);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collection_pop);
        Intent intent = getIntent();
        if (intent != null) {
            // With no extra the type stays 1, so the added-collections list is shown.
            collectionType = intent.getIntExtra(EXTRA_COLLECTION_TYPE, 1);
        }
        // setupActionbar must run before initViews. initViews ends in updateView, which uses
        // rightTextView and so needs it already looked up.
        setupActionbar();
        initViews();
        bindClickListeners();
        // Paired with deleteObserver in onDestroy; otherwise the Observable would keep notifying,
        // and holding, a finished activity.
        EventBroadcaster.getInstance().addObserver(this);
    }

    private void setupActionbar() {
        rightTextView = (TextView) findViewById(com.ralberen.biz.R.id.actionbar_right_text);
        initActionbar(collectionType == 2 ? "我的合集" : "添加的合集",
                false, true, 0, "编辑", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each tap toggles the mode. Tracking fires only on entering edit mode,
                        // and status 2 turns the label into "完成".
                        editMode = !editMode;
                        if (editMode) {
                            EventTracker.getInstance().track(collectionType == 2 ?
                                    "80000087" : "80000082", "page", "click");
                        }
                        updateEditLabel(editMode ? 2 : 1);
                        updateEditState();

                    }
                });
    }

    /**
     * These drag settings are read once by the CollectionDragController constructor, so changing
     * them after initViews does not reach the controller.
     */
    private DragSortMiYuListView sortListView;
    public boolean sortEnabled = true;
    public int dragStartMode = 1;
    public boolean dragEnabled = true;
    public boolean dragRemoveEnabled = true;
    public int removeMode = 0;
    @Nullable
    public WrapViewPager viewPager;
    private FloatViewManager dragController;

    /**
     * loadThemes must fill items before adapter.setData and setAdapter, so that the first layout
     * shows the stored collections; updateView then picks the empty or list state.
     */
    private void initViews() {
        adapter = new CollectionPopAdapter(this);
        adapter.listener = this;
        sortListView = (DragSortMiYuListView) findViewById(R.id.sort_list_view);
        bottomBar = (LinearLayout) findViewById(R.id.collection_bottom_bar);
        selectAllImage = (ImageView) findViewById(R.id.collection_pop_selectAll);
        selectAllText = (TextView) findViewById(R.id.collection_pop_selectAll_text);
        deleteText = (TextView) findViewById(R.id.collection_pop_delete);
        emptyView = (ConstraintLayout) findViewById(R.id.empty_view);
        sortListView.setDropListener(dropListener);
        dragController = new CollectionDragController(sortListView);
        sortListView.setFloatViewManager(dragController);
        // The same controller draws the dragged row and, as touch listener, decides where a drag
        // starts.
        sortListView.setOnTouchListener(dragController);
        sortListView.setDragEnabled(true);
        loadThemes();
        adapter.setData(items);
        sortListView.setAdapter(adapter);
        updateView();
    }

    /**
     * Clears the current list in place and rebuilds it from storage; reloadItems follows this with
     * adapter.setData and updateView so the screen catches up.
     */
    public void loadThemes() {
        items.clear();
        for (EmojiCategoryBean.ThemeBean theme : collectionType == 2 ?
                ImageStorageManager.getInstance().getMyCollections()
                : ImageStorageManager.getInstance().getAddedCollections()) {
            items.add(new CollectionPopAdapter.ThemeBeanWrapper(theme));
        }
    }

    private void reloadItems() {
        loadThemes();
        adapter.setData(items);
        updateView();
    }

    public void setItems(ArrayList<CollectionPopAdapter.ThemeBeanWrapper> items) {
        this.items = items;
        adapter.setData(items);
        updateView();
    }

    private DragSortMiYuListView.DropListener dropListener = new DragSortMiYuListView.DropListener() {
        @Override
        public void drop(int from, int to) {
            // A drop onto its own row does nothing. For from=2, to=0, storage moves the third
            // collection to the top, and the list is then rebuilt from storage rather than
            // reordered locally.
            if (from != to) {
                // 实际数据修改
                ImageStorageManager.getInstance().moveItem(collectionType, from, to);
                if (adapter != null) {
                    reloadItems();
                }
            }
        }
    };

    /**
     * Uses the collection_pop_sort view as drag handle and applies the activity's sort, drag,
     * remove and start-mode settings once, at construction.
     */
    private class CollectionDragController extends FloatViewManager {

        DragSortMiYuListView listView;

        public CollectionDragController(DragSortMiYuListView listView) {
            super(listView);
            this.setDragHandleId(R.id.collection_pop_sort);
            this.setSortEnabled(sortEnabled);
            listView.setDragEnabled(dragEnabled);
            this.setRemoveMode(removeMode);
            this.setDragStartMode(dragStartMode);
            this.listView = listView;
        }


        @Override
        public View onCreateFloatView(int position) {
            // Passing a null convertView makes the adapter build a fresh row for the floating
            // copy; the white background makes it opaque over the rows beneath.
            View view = adapter.getView(position, null, listView);
            view.setBackgroundColor(Color.WHITE);
            return view;
        }

        @Override
        public void onDestroyFloatView(View floatView) {

        }

        @Override
        public int startDragPosition(MotionEvent ev) {
            Log.d(LOG_TAG, "startDragPosition: ");
            // pointToPosition gives the row under the touch, or -1 when there is none; the width
            // check below also yields -1 for an x at or past the list's right edge.
            int startDragPosition = listView.pointToPosition((int) ev.getX(), (int) ev.getY());
            int sortHandlerLeft = (int) ev.getX();
            int listWidth = listView.getWidth();
            return (sortHandlerLeft < listWidth) ? startDragPosition : -1;
        }
    }

    /**
     * Does nothing until initViews has set emptyView. An empty or null list exits edit mode, so
     * the bottom bar can't stay open with nothing to select, and hides the edit button.
     */
    @Override
    public void updateView() {
        if (emptyView != null) {
            if (items == null || items.isEmpty()) {
                exitEditMode();
                rightTextView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);

            } else {
                rightTextView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Builds a vertical RecyclerView divider from the given drawable resource.
     */
    public RecyclerView.ItemDecoration createDivider(@DrawableRes int divider) {

        DividerItemDecoration dividerDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        dividerDecoration.setDrawable(ContextCompat.getDrawable(this, divider));
        return dividerDecoration;
    }


    private void bindClickListeners() {
        selectAllImage.setOnClickListener(this);
        selectAllText.setOnClickListener(this);
        deleteText.setOnClickListener(this);

    }

    /**
     * Resets the flag, the label, the adapter's edit state and the bottom bar together, so they
     * cannot disagree.
     */
    public void exitEditMode() {
        editMode = false;
        updateEditLabel(1);
        updateEditState();
        setBottomBarVisible(false);
    }

    public void setRightTextVisible(boolean visible) {
        if (rightTextView != null) {
            rightTextView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }


    /**
     * The adapter and the bottom bar both follow editMode; call this after changing the flag.
     */
    private void updateEditState() {
        adapter.setEditModel(editMode);
        setBottomBarVisible(editMode);
    }


    /**
     * Status 1 shows "编辑" in color_333333; any other value shows "完成" in the selected-indicator
     * color.
     */
    private void updateEditLabel(int status) {
        if (status == 1) {
            rightTextView.setText("编辑");
            rightTextView.setTextColor(ResourceUtils.getContext().getColor(R.color.color_333333));
        } else {

            rightTextView.setText("完成");
            rightTextView.setTextColor(ResourceUtils.getContext().getColor(R.color.font_banner_indicator_selected));
        }
    }

    /**
     * Hiding also unticks the select-all box, so the next edit session starts with nothing
     * selected.
     */
    private void setBottomBarVisible(boolean visible) {
        bottomBar.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (!visible) {
            selectAllImage.setSelected(false);
            selectAllImage.setImageResource(R.drawable.ic_check_box_normal);
        }
    }


    /**
     * The view's selected flag is what onClick reads to decide the next toggle, so the icon and
     * the flag are always set together here.
     */
    private void setSelectAllState(boolean isAll) {
        selectAllImage.setImageResource(isAll ? R.drawable.ic_check_box_all_selected : R.drawable.ic_check_box_all_normal);
        selectAllImage.setSelected(isAll);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.collection_pop_selectAll_text:
            case R.id.collection_pop_selectAll:
                // Toggles from the box's current state: an unticked box becomes true, and
                // adapter.selectAll(true) marks every row.
                boolean isAll = !selectAllImage.isSelected();
                selectAllImage.setSelected(isAll);
                setSelectAllState(isAll);
                adapter.selectAll(isAll);


                break;
            case R.id.collection_pop_delete:
                // An empty id string means no rows are selected, so the user gets a toast and no
                // dialog opens.
                String ids = adapter.getDeleteId();
                if (TextUtils.isEmpty(ids)) {

                    ToastUtils.show("未选中任何合集");
                    return;
                }
                // The count is formatted into the dialog's message string.
                int count = adapter.getDeleteCount();
                confirmDelete(ids, count);
                break;
            case R.id.collection_add:
                onAddClicked();
                break;
        }

    }

    private void onAddClicked() {

    }

    private void confirmDelete(String ids, int count) {
        DeleteConfirmDialog.show(this, getString(R.string.str_gif_collections_delete, "" + count),
                new DeleteConfirmDialog.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        EventTracker.getInstance().track("50001020", "page", "", "", "close");
                    }

                    @Override
                    public void onCancel() {
                        adapter.deletePic(collectionType);
                        EventTracker.getInstance().track("50001020", "page", "", "", "click");
                    }
                })
                .show();
        // The "show" event is tracked each time the delete dialog opens.
        EventTracker.getInstance().track("50001020", "page", "", "", "show");

    }


    /**
     * Keeps the select-all box in line with selection state sent through the broadcaster. A null
     * argument, and any message type other than 23, is ignored.
     */
    @Override
    public void update(Observable o, Object arg) {
        if (arg != null) {
            // Assumes every non-null argument is an EventMessage, and for type 23 that its data is
            // a Boolean; anything else throws ClassCastException.
            EventMessage message = (EventMessage) arg;
            if (message.getType() == 23) {
                boolean isAll = (boolean) message.getData();
                setSelectAllState(isAll);
            }
        }
    }

    @Override
    protected void onPause() {
        overridePendingTransition(R.anim.anim_pageup_in, R.anim.anim_pageup_out);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBroadcaster.getInstance().deleteObserver(this);
    }

    /**
     * Called through CollectionCallback, because initViews sets this activity as the adapter's
     * listener; the list is rebuilt from storage.
     */
    @Override
    public void onCollectionCreated() {
        reloadItems();
    }

    @Override
    public void overridePendingTransition(int enterAnim, int exitAnim) {
        super.overridePendingTransition(enterAnim, exitAnim);

    }
}
