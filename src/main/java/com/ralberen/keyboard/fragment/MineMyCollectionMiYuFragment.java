/*
 * Shows the user's collections in a vertical RecyclerView with a count label, an empty view and an
 * edit mode whose bottom bar offers select-all and delete. The caller must set hostActivity,
 * pickMode and dataSource before onCreateView, because initViews hands them to the adapter, the
 * dividers and the dialogs. setCollections may be called before or after the view exists: before,
 * it only stores the list, and initViews pushes it to the adapter later. The fragment listens to
 * EventBroadcaster from onCreateView until onDestroy, and type 23 events keep the select-all
 * checkbox in step with the adapter.
 */
package com.ralberen.keyboard.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralberen.keyboard.core.CollectionCallback;
import com.ralberen.keyboard.core.EventBroadcaster;
import com.ralberen.keyboard.core.EventMessage;
import com.ralberen.keyboard.core.EventTracker;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import com.ralberen.keyboard.R;
import com.ralberen.keyboard.activity.CollectionPopMiYuAct;
import com.ralberen.keyboard.activity.ExpressionRankMiYuAct;
import com.ralberen.keyboard.activity.SettingMiYuAct;
import com.ralberen.keyboard.adapter.MineCollectionAdapter;
import com.ralberen.keyboard.dialog.InsertCollectionNameDialog;
import com.ralberen.keyboard.view.WrapViewPager;
import com.cyralin.llibrary.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

/**
 * 我的收藏 -> 合集
 */

public class MineMyCollectionMiYuFragment extends BaseMiYuFragment
        implements View.OnClickListener, Observer {

    private ConstraintLayout rootLayout;
    private TextView selectAllText;
    private ConstraintLayout emptyView;
    private ImageView selectAllCheckbox;
    private LinearLayout bottomBar;
    private View addButton;
    private TextView createButton;
    private TextView confirmButton;
    private TextView sizeText;
    private TextView manageText;
    private RecyclerView recyclerView;
    private MineCollectionAdapter adapter;
    /**
     * Starts as an empty list so initViews can show a count of 0 and the empty view before any
     * data arrives; setCollections replaces the reference rather than filling this list.
     */
    private ArrayList<MineCollectionAdapter.ThemeBeanWrapper> collections = new ArrayList<>();

    /**
     * A value of 1 sends the add and create buttons to the settings and ranking screens, and any
     * other value opens the name dialog; it is read when the adapter is built and on every
     * refreshState.
     */
    public int pickMode;
    public @Nullable WrapViewPager viewPager;
    public @NotNull CollectionCallback dataSource;
    private boolean editMode;
    public Activity hostActivity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Wraps the inflater in MaterialTheme so the inflated views take that theme whatever theme
        // the activity uses.
        inflater = inflater.cloneInContext(new ContextThemeWrapper(getActivity(), R.style.MaterialTheme));
        View root = inflater.inflate(R.layout.adapter_mine_collection_fragment, container, false);
        initViews(root);
        // Must run after initViews, since it sets listeners on views found there.
        bindClicks();
        // Registers this fragment with the broadcaster; onDestroy removes it so the broadcaster
        // stops holding a reference to a destroyed fragment.
        EventBroadcaster.getInstance().addObserver(this);
        EventTracker.getInstance().track("50002013", "entry", "click");
        return root;
    }

    private void setupManageButton(View root) {
        manageText = root.findViewById(R.id.collection_manager);
        manageText.setOnClickListener(v -> CollectionPopMiYuAct.startActivity(hostActivity, pickMode));
    }

    private void initViews(View root) {
        // The adapter copies pickMode at this moment, so changing pickMode later does not reach
        // the adapter.
        adapter = new MineCollectionAdapter(hostActivity, pickMode);
        adapter.listener = dataSource;

        recyclerView = root.findViewById(R.id.mine_collection_recycle_view);
        bottomBar = root.findViewById(R.id.collection_bottom_bar);
        selectAllCheckbox = root.findViewById(R.id.collection_check_box);
        selectAllText = root.findViewById(R.id.collection_select_all_text);
        confirmButton = root.findViewById(R.id.collection_confirm);
        rootLayout = root.findViewById(R.id.fragment_root);
        sizeText = root.findViewById(R.id.collection_size);
        addButton = root.findViewById(R.id.collection_add);
        emptyView = root.findViewById(R.id.empty_view);
        createButton = root.findViewById(R.id.create_collection);

        // The add button has its own handler, so its clicks go to onAddClick and not to onClick.
        addButton.setOnClickListener(this::onAddClick);

        setupManageButton(root);

        LinearLayoutManager layoutManager = new LinearLayoutManager(hostActivity);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(createDivider(R.drawable.mine_collection_item_divider));
        recyclerView.setAdapter(adapter);
        recyclerView.setFocusableInTouchMode(false);
        recyclerView.requestFocus();

        sizeText.setText(String.format("%s个合集", collections.size()));

        adapter.setData(collections);
        // Applies the empty view and the create-button action for the initial list.
        refreshState();
    }

    private void onAddClick(View v) {
        if (pickMode == 1) {
            openSettings();
        }else{
            InsertCollectionNameDialog.newInstance(hostActivity,dataSource).show();
        }
    }

    public void setCollections(ArrayList<MineCollectionAdapter.ThemeBeanWrapper> data) {
        collections = data;
        // sizeText is null until initViews has run; in that case only the reference is stored, and
        // initViews later shows the count and sets the adapter data.
        if (sizeText != null) {
            sizeText.setText(String.format("%s个合集", collections.size()));
            adapter.setData(collections);
        }

        refreshState();
    }

    public void refreshState() {

        // A null or empty list leaves edit mode (manage label reset, adapter edit flag off, bottom
        // bar hidden) before showing the empty view; nothing happens before the view exists.
        if (emptyView != null) {
            if (collections == null || collections.isEmpty()) {
                exitEditMode();
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }
        }

        if (createButton != null) {
            // The listener is reassigned on each call, so pickMode changes take effect at the next
            // refresh.
            if (pickMode == 1) {
                createButton.setText("添加合集");
                createButton.setOnClickListener(this::onRankClick);
            } else {
                createButton.setText("创建合集");
                createButton.setOnClickListener(this::onCreateClick);
            }
        }
    }

    // 表情排行榜
    private void onRankClick(View v) {
        ExpressionRankMiYuAct.Companion.start(hostActivity, 1);
    }

    //创建合集
    private void onCreateClick(View v) {
        EventTracker.getInstance().track("80000086",
                "page",
                "click");
        InsertCollectionNameDialog.newInstance(hostActivity,dataSource).show();
    }

    /**
     * Builds a vertical divider drawn with the given drawable; it needs hostActivity to be
     * non-null to load it.
     */
    public RecyclerView.ItemDecoration createDivider(@DrawableRes int resource) {
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(hostActivity, DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(hostActivity, resource));
        return dividerItemDecoration;
    }

    private void bindClicks() {
        selectAllCheckbox.setOnClickListener(this);
        selectAllText.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    /**
     * Puts the label back to its manage state, turns the adapter's edit flag off and hides the
     * bottom bar, which also clears the select-all checkbox.
     */
    public void exitEditMode() {
        editMode = false;
        updateManageText(1);
        applyEditMode();
        setBottomBarVisible(false);
    }

    //控制管理按钮是否显示
    public void setManageTextVisible(boolean visible) {
        if (manageText != null) {
            manageText.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    private void applyEditMode() {
        adapter.setEditModel(editMode);
        setBottomBarVisible(editMode);
    }

    /**
     * State 1 shows the manage label; any other value shows the done label.
     */
    private void updateManageText(int state) {
        if (state == 1) {
            manageText.setText("管理");
        } else {
            manageText.setText("完成");
        }
    }

    private void setBottomBarVisible(boolean visible) {
        bottomBar.setVisibility(visible ? View.VISIBLE : View.GONE);
        // Hiding the bar also resets the checkbox to unselected with the plain box image, so
        // reopening edit mode starts with nothing selected.
        if (!visible) {
            selectAllCheckbox.setSelected(false);
            selectAllCheckbox.setImageResource(R.drawable.ic_check_box_normal);
        }
    }

    private void setSelectAllState(boolean selected) {
        selectAllCheckbox.setImageResource(selected ? R.drawable.ic_check_box_all_selected : R.drawable.ic_check_box_all_normal);
        selectAllCheckbox.setSelected(selected);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.collection_check_box:
            case R.id.collection_select_all_text:
                // Toggles from the checkbox's current flag: unselected becomes true, the
                // all-selected image is shown, and the adapter marks every item.
                boolean selected = !selectAllCheckbox.isSelected();
                selectAllCheckbox.setSelected(selected);
                setSelectAllState(selected);
                adapter.selectAll(selected);
                break;
            case R.id.collection_confirm:
                // The adapter's delete id is empty when nothing is chosen; a toast is shown and no
                // delete call is made.
                if (TextUtils.isEmpty(adapter.getDeleteId())) {
                    ToastUtils.show("未选中任何表情");
                    return;
                }
                adapter.deletePic("");
                break;
            case R.id.collection_add:
                openSettings();
                break;
        }
    }

    @Override
    public void update(Observable o, Object arg) {
        // Any non-null argument is cast to EventMessage; type 23 messages carry a Boolean that
        // sets both the checkbox image and its selected flag.
        if (arg == null) return;
        EventMessage eventMessage = (EventMessage) arg;
        if (eventMessage.getType() == 23) {
            setSelectAllState((Boolean) eventMessage.getData());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBroadcaster.getInstance().deleteObserver(this);
    }

    private void openSettings() {
        // Does nothing when no host activity has been set.
        if (hostActivity != null) {
            SettingMiYuAct.startDirectSettingActivity(hostActivity,
                    8,
                    0, -1, "");
        }
    }
}
