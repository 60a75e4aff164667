/*
 * Shows a four-column grid of emojis, either the user's favourites or the emojis of one theme, and
 * lets the user select and delete them. The launch bundle picks the mode, and initData either
 * fills the adapter at once from ImageStorageManager or cached theme data, or fetches the theme
 * over HTTP. The title-bar button toggles edit mode, which switches the adapter's edit state and
 * the bottom bar together. The adapter reports back through IUpdateViewListener, and
 * EventBroadcaster messages keep the select-all checkbox in step.
 */
package com.ralberen.keyboard.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralberen.keyboard.core.ApiUrls;
import com.ralberen.keyboard.core.EventBroadcaster;
import com.ralberen.keyboard.core.EventMessage;
import com.ralberen.keyboard.core.EventTracker;
import com.ralberen.keyboard.core.HttpCallback;
import com.ralberen.keyboard.core.HttpManager;
import com.ralberen.keyboard.core.DialogListener;
import com.ralberen.keyboard.R;
import com.ralberen.keyboard.activity.base.BaseActivity;
import com.ralberen.keyboard.adapter.MineLikeAdapter;
import com.ralberen.keyboard.emoji.bean.EmojiBean;
import com.ralberen.keyboard.emoji.bean.EmojiCategoryBean;
import com.ralberen.keyboard.ImageStorageManager;
import com.ralberen.keyboard.gif_design.view.ConfirmDialog;
import com.cyralin.llibrary.utils.ToastUtils;
import com.cyralin.llibrary.utils.ResourceUtils;
import com.cyralin.llibrary.utils.text.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

public class MineLikeMiYuAct extends BaseActivity implements View.OnClickListener, MineLikeAdapter.IUpdateViewListener, Observer {

    /**
     * Keys for values kept in a Bundle, which is itself stored in the Intent under
     * intentBundleKey, so readers must unwrap that bundle first.
     */
    private static String intentIdKey = "intent_id";
    private static String intentNameKey = "intent_name";
    private static String intentTypeKey = "intent_type";
    private static String intentBundleKey = "intent_bundle";
    private static String intentDataKey = "intent_data";
    private RecyclerView recyclerView;
    private MineLikeAdapter adapter;
    private boolean editing;
    private TextView actionbarRightText;
    private LinearLayout editBar;
    private ImageView selectAllCheck;
    private TextView selectAllText;
    private TextView deleteText;
    private int selectedCount = 0;
    private boolean isFavoritesPage = true;// 区分是从我喜欢的表情入口进来，还是从主题进来的
    private String themeId = "";// 主题id
    private ConstraintLayout emptyView;
    private int entryType = 0;// 为1时不显示编辑按钮

    /**
     * Opens the favourites page: no id is stored, so themeId reads as null and isFavoritesPage
     * stays true, and type 10 is not 1, so the edit button is shown.
     */
    public static void start(Activity activity) {
        Intent intent = new Intent(activity, MineLikeMiYuAct.class);
        Bundle bundle = new Bundle();
        bundle.putInt(intentTypeKey, 10);
        intent.putExtra(intentBundleKey, bundle);
        activity.startActivity(intent);
    }

    /**
     * Opens a theme page; a non-empty id switches off favourites mode, and passing entryType 1
     * hides the edit button.
     */
    public static void startWithTheme(Activity context, String id, String title,
                                      EmojiCategoryBean.ThemeBean bean, int entryType) {
        Intent intent = new Intent(context, MineLikeMiYuAct.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable(intentDataKey, bean);
        bundle.putString(intentIdKey, id);
        bundle.putString(intentNameKey, title);
        bundle.putInt(intentTypeKey, entryType);
        intent.putExtra(intentBundleKey, bundle);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_like);
        initViews();
        bindClicks();
        // Registered here and removed in onDestroy, so update() only receives broadcasts while
        // this screen exists.
        EventBroadcaster.getInstance().addObserver(this);
        EventTracker.getInstance().track("50002013", "entry",
                "click");
    }


    private void initViews() {
        recyclerView = findViewById(R.id.mine_collection_recycle_view);
        actionbarRightText = findViewById(com.ralberen.biz.R.id.actionbar_right_text);
        editBar = findViewById(R.id.ll_edit_bar);
        selectAllCheck = findViewById(R.id.seletc_check);
        selectAllText = findViewById(R.id.select_all_text);
        deleteText = findViewById(R.id.mine_collecttext_delete);
        emptyView = findViewById(R.id.empty_view);

        // Must run after the findViewById calls, because initData uses recyclerView,
        // actionbarRightText and emptyView.
        initData();
    }

    private void initData() {
        if (getIntent() != null) {
            Bundle bundle = getIntent().getBundleExtra(intentBundleKey);
            if (bundle != null) {
                // getString returns null when no id was stored, as with start(), so the check
                // below covers both null and empty.
                themeId = bundle.getString(intentIdKey);
                entryType = bundle.getInt(intentTypeKey);
                if (themeId != null && !themeId.isEmpty()) {
                    isFavoritesPage = false;
                }
            }
        }
        adapter = new MineLikeAdapter(this, entryType);
        adapter.updateViewListener = this;
        GridLayoutManager layoutManager = new GridLayoutManager(this, 4);
        // Item spacing is half the adapter's padding, e.g. padding 20 gives a decoration of 10.
        recyclerView.addItemDecoration(new MineLikeAdapter.SpacesItemDecoration((int) (adapter.getPadding() / 2.0F)));
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        if (isFavoritesPage) {
            // 我喜欢的表情
            initActionBar("我喜欢的表情");
            // Favourites carry an empty theme id in each wrapper.
            showEmojis(ImageStorageManager.getInstance().getFavoriteEmojis(), "");
        } else {
            // 进入主题
            if (getIntent() != null) {
                Bundle bundle = getIntent().getBundleExtra(intentBundleKey);
                if (bundle != null) {
                    initActionBar(bundle.getString(intentNameKey));
                }
                // The serialized ThemeBean put in by startWithTheme.
                EmojiCategoryBean.ThemeBean theme = (EmojiCategoryBean.ThemeBean) bundle
                        .getSerializable(intentDataKey);
                // Shows the list without a request when the stored status is 2 or the bean already
                // carries emojis; otherwise fetches them.
                if (ImageStorageManager.getInstance().getThemeStatus(theme.id)
                        == 2 || (theme.emojis != null
                        && !theme.emojis.isEmpty())) {
                    // 状态为2或者本地有缓存
                    showEmojis(theme.emojis, theme.id);
                } else {
                    // 获取主题
                    loadThemeEmojis(theme);
                }
            }
        }
    }

    /**
     * The right text is empty when entryType is 1, so there is no visible edit button there; each
     * click flips editing and updates the label, adapter and bottom bar.
     */
    private void initActionBar(String title) {
        // 顶部导航栏
        initActionbar(title, false, true, 0,
                entryType == 1 ? "" : "编辑",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 编辑按钮
                        editing = !editing;
                        if (editing) {
                            EventTracker.getInstance().track(isFavoritesPage ?
                                    "80000080" : "80000089", "page", "click");
                        }
                        // Type 2 shows "完成" while editing, and type 1 shows "编辑" otherwise.
                        setRightText(editing ? 2 : 1);
                        refreshEditState();

                    }
                });
    }

    /**
     * Wraps each emoji with its theme id so the adapter knows where it came from; a non-empty list
     * does not hide emptyView again, so it relies on the layout's initial state.
     */
    private void showEmojis(List<EmojiBean> emojis, String themeId) {
        List<MineLikeAdapter.EmojiBeanWrapper> list = new ArrayList<>();
        for (EmojiBean bean : emojis) {
            list.add(new MineLikeAdapter.EmojiBeanWrapper(bean, themeId));
        }
        adapter.setData(list);
        if (emojis.isEmpty()) {
            // 没有数据展示空界面
            actionbarRightText.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    private void loadThemeEmojis(EmojiCategoryBean.ThemeBean themeBean) {
        Map<String, String> params = new HashMap<>();
        params.put("theme_id", themeBean.id);

        // On success the list is saved into the bean and persisted with saveTheme, so a later
        // visit can take the cached branch in initData; the isDestroy check keeps a late reply
        // from touching a finished screen.
        HttpManager.request(ApiUrls.THEME_EMOJIS, params, new HttpCallback<List<EmojiBean>>() {
            @Override
            public void onSuccess(List<EmojiBean> data) {
                if (isDestroy()) {
                    return;
                }
                themeBean.emojis = data;
                ImageStorageManager.getInstance().saveTheme(themeBean);

                showEmojis(data, themeBean.id);
            }

            @Override
            public void onFailure(String code, String msg) {
                // A failed request is shown as an empty list, which hides the edit button and
                // shows the empty view.
                showEmojis(new ArrayList<EmojiBean>(), themeBean.id);
            }
        });
    }

    private void bindClicks() {
        selectAllCheck.setOnClickListener(this);
        selectAllText.setOnClickListener(this);
        deleteText.setOnClickListener(this);
    }

    /**
     * Leaves edit mode completely: label back to "编辑", adapter out of edit mode, bottom bar hidden
     * and the select-all check cleared.
     */
    public void exitEditMode() {
        editing = false;
        setRightText(1);
        refreshEditState();
        // 隐藏底部按钮栏，全选恢复为未选中
        setEditBarVisible(false);
    }

    public void setRightTextVisible(boolean visible) {
        if (actionbarRightText != null) {
            actionbarRightText.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    private void refreshEditState() {
        adapter.setEditModel(editing);
        setEditBarVisible(editing);
    }

    /**
     * Looks the view up again if it was not found yet, since the title bar may be set up
     * separately from initViews.
     */
    private void setRightText(int type) {
        if (actionbarRightText == null) {
            actionbarRightText = findViewById(com.ralberen.biz.R.id.actionbar_right_text);
        }
        if (type == 1) {
            actionbarRightText.setText("编辑");
            actionbarRightText.setTextColor(ResourceUtils.getResources().getColor(R.color.color_333333
            ));
        } else {
            actionbarRightText.setText("完成");
            actionbarRightText.setTextColor(ResourceUtils.getResources().getColor
                    (R.color.font_banner_indicator_selected));
        }
    }


    public void setSelectedCount(int num) {
        this.selectedCount = num;
    }

    /**
     * Hiding the bar also resets the checkbox to unselected with the plain box icon, so the next
     * edit session starts with nothing shown as all-selected.
     */
    private void setEditBarVisible(boolean visible) {
        editBar.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (!visible) {
            selectAllCheck.setSelected(false);
            selectAllCheck.setImageResource(R.drawable.ic_check_box_normal);
        }
    }

    /**
     * Uses the "all" checkbox drawables, unlike the reset in setEditBarVisible.
     */
    private void setSelectAll(boolean selected) {
        selectAllCheck.setImageResource
                (selected ? R.drawable.ic_check_box_all_selected : R.drawable
                        .ic_check_box_all_normal);
        selectAllCheck.setSelected(selected);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.select_all_text:
            case R.id.seletc_check:
                // The checkbox's selected flag is the source of truth: it is inverted, redrawn and
                // then applied to every item by the adapter.
                boolean selectAll = !selectAllCheck.isSelected();
                selectAllCheck.setSelected(selectAll);
                setSelectAll(selectAll);
                adapter.selectAll(selectAll);
                break;
            case R.id.mine_collecttext_delete:
                // An empty delete id from the adapter means nothing is selected, so a toast is
                // shown instead of the dialog.
                if (TextUtils.isEmpty(adapter.getDeleteId())) {
                    ToastUtils.showToast("未选中任何表情");
                } else {
                    showDeleteDialog();
                }
                break;
            default:
                break;
        }
    }

    private void showDeleteDialog() {
        ConfirmDialog confirmDialog = ConfirmDialog.create(this, 0,
                StringUtils.getString(R.string.str_gif_design_delete_pac));
        confirmDialog.setDialogListener(new DialogListener() {
            @Override
            public void onCancel() {
                EventTracker.getInstance().track("50001020", "page",
                        "",
                        "",
                        "close");
            }

            @Override
            public void onConfirm() {
                // The adapter gets the theme id and mode so it can delete from the right store.
                adapter.deletePic(themeId, isFavoritesPage);
                EventTracker.getInstance().track("50001020", "page", "",
                        "",
                        "click");
            }
        });
        confirmDialog.show();
        EventTracker.getInstance().track("50001020", "page", "",
                "",
                "show");
    }

    @Override
    public void update(Observable o, Object arg) {
        // Any non-null argument is cast to EventMessage; type 23 carries a Boolean that redraws
        // the select-all checkbox without changing the adapter's selection.
        if (arg != null) {
            EventMessage message = (EventMessage) arg;

            switch (message.getType()) {
                case 23:
                    boolean selectAll = (boolean) message.getData();
                    setSelectAll(selectAll);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBroadcaster.getInstance().deleteObserver(this);
    }

    @Override
    public void showEmptyView() {
        exitEditMode();
        actionbarRightText.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
    }
}
