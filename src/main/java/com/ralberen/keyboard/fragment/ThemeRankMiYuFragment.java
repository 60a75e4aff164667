/*
 * Shows a ranked grid of themes in two columns, with pull-to-refresh and load-more, all driven by
 * a ThemeRankPresenter. setupViews creates the presenter once, when the root view is first
 * inflated. The presenter supplies the adapter, performs loads, and reports back through
 * showLoadSuccess and showLoadError, which switch between the list, a message view and the loading
 * indicator. The presenter is attached in onViewReady and detached and dropped in onDestroy; after
 * that every presenter call here is skipped. showPreviewDialog opens a single preview dialog that
 * is reused for each theme.
 */
package com.ralberen.keyboard.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.GridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralberen.keyboard.core.EventTracker;
import com.ralberen.keyboard.core.GridSpacingDecoration;
import com.ralberen.keyboard.core.ThemeRankPresenter;
import com.ralberen.keyboard.R;
import com.ralberen.keyboard.activity.SettingMiYuAct;
import com.ralberen.keyboard.dbentity.CustomThemeEntity;
import com.ralberen.keyboard.util.DefaultInputMethodUtil;
import com.ralberen.keyboard.view.CommonLoadingView;
import com.ralberen.keyboard.view.ThemePreviewDialog;
import com.ralberen.keyboard.xrecyclerview.XRecyclerView;

public class ThemeRankMiYuFragment extends BaseMiYuFragment implements ThemeSelectionCallback, XRecyclerView.LoadingListener {
    private View rootView;
    private ThemeRankPresenter presenter;
    public XRecyclerView listView;
    private TextView emptyView;
    private CommonLoadingView loadingView;
    private ThemePreviewDialog previewDialog;

    public static ThemeRankMiYuFragment newInstance() {
        return new ThemeRankMiYuFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view tree is inflated and set up only once and kept in rootView when the view is
        // re-created, so the presenter is created and the first load starts only once.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.theme_rank_fragment, container, false);
            setupViews(rootView);
        } else {
            // Reuse the cached view, detaching it from its previous parent first
            ViewGroup parent = (ViewGroup) rootView.getParent();
            // A view can have only one parent. The framework would throw on adding rootView to the
            // new container while it is still attached to the old one.
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    @Override
    public boolean isEditMode() {
        // This tab has no edit mode, so toggleEditMode does nothing.
        return false;
    }

    @Override
    public void toggleEditMode() {

    }

    protected void setupViews(View root) {
        presenter = createPresenter();
        bindViews(root);
        setupRecyclerView();
        loadData();
    }

    protected ThemeRankPresenter createPresenter() {
        return new ThemeRankPresenter(this);
    }

    private void bindViews(View root) {
        loadingView = (CommonLoadingView) root.findViewById(R.id.loadingView);
        // The loading indicator starts hidden. loadingView is null-checked everywhere it is used.
        if (loadingView != null) loadingView.setLoading(false);
        emptyView = (TextView) root.findViewById(R.id.skin_rank_empty_view);
        emptyView.setVisibility(View.GONE);
        // Tapping the message view retries a full load.
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadData();
            }
        });
        listView = (XRecyclerView) root.findViewById(R.id.theme_rank_list);
    }

    private void setupRecyclerView() {
        // Two-column grid with horizontal spacing only; the vertical margin is 0.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2);
        listView.setLayoutManager(layoutManager);
        Context context = getBaseActivity();
        Resources resources = context.getResources();
        int horizontalMargin = resources.getDimensionPixelSize(R.dimen.theme_selection_grid_horizontal_margin);
        int verticalMargin = 0;
        GridSpacingDecoration decoration = new GridSpacingDecoration(horizontalMargin, verticalMargin);
        listView.addItemDecoration(decoration);
        // The adapter comes from the presenter, which is why createPresenter must run before this
        // step in setupViews.
        listView.setAdapter(presenter.getAdapter());
        listView.setLoadingListener(this);
        listView.setItemAnimator(null);
    }

    @Override
    public void onUserVisible() {
        super.onUserVisible();
    }

    private void trackPageView(String action) {
        EventTracker.getInstance().track("20001500", "page", "skinonline", "skinonline", "", action);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // When the view is torn down inside SettingMiYuAct, this asks the IMEThemeMiYuFragment
        // held by that activity, if there is one, to refresh its pager.
        FragmentActivity activity = getActivity();
        if (activity != null && activity instanceof SettingMiYuAct) {
            BaseMiYuFragment fragment = ((SettingMiYuAct) activity).getFragment(IMEThemeMiYuFragment.class.getName());
            if (fragment instanceof IMEThemeMiYuFragment) {
                ((IMEThemeMiYuFragment) fragment).refreshPager();
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaching and nulling the presenter turns loadData, onLoadMore, onRefresh and
        // onViewReady into no-ops from then on.
        if (presenter != null) {
            presenter.detach();
            presenter = null;
        }
        if (loadingView != null) {
            loadingView.release();
        }
    }

    @Override
    public boolean isDialogShowing() {
        // canGoBack relies on this, so Back closes an open preview first.
        return previewDialog != null && previewDialog.isShowing();
    }

    /** Back closes an open preview first. */
    public boolean canGoBack() {
        return isDialogShowing();
    }

    public void goBack() {
        dismissDialog();
    }

    @Override
    public void dismissDialog() {
        if (previewDialog != null && previewDialog.isShowing()) {
            previewDialog.dismiss();
        }
    }

    @Override
    public void showPreviewDialog(CustomThemeEntity theme) {
        // Does nothing unless the input method is enabled. Otherwise one dialog is created lazily
        // and reused, receiving the new theme before each showing.
        if (!DefaultInputMethodUtil.isInputMethodEnabled(getBaseActivity())) return;
        if (previewDialog == null) {
            previewDialog = new ThemePreviewDialog(getBaseActivity());
        }
        previewDialog.setTheme(theme);
        previewDialog.showPreview();
    }

    @Override
    public void onResume() {
        super.onResume();
        // An open preview is refreshed when the fragment resumes, and the loading animation
        // restarts. onPause stops it again.
        if (isDialogShowing()) {
            previewDialog.refresh();
        }
        if (loadingView != null) {
            loadingView.start();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (loadingView != null) {
            loadingView.stop();
        }
    }

    protected void loadData() {
        if (presenter != null) {
            // Shows the loading indicator before asking the presenter to load. showLoadSuccess or
            // showLoadError hides it again.
            if (loadingView != null) {
                loadingView.setLoading(true);
            }
            presenter.load();
        }
    }

    @Override
    public void onViewReady() {
        super.onViewReady();
        if (presenter != null) {
            presenter.attach();
        }
    }

    @Override
    public void onLoadMore() {
        if (presenter != null) {
            presenter.loadMore();
        }
    }

    @Override
    public void onRefresh() {
        if (presenter != null) {
            presenter.refresh();
        }
    }

    /**
     * There are three cases. A quiet result only ends the list's refresh state, and a load-more
     * result only ends its load-more state. A full load hides the message and shows the list.
     * isEnd is checked in every case: for example, with quiet false, isLoadMore true and isEnd
     * true, the list calls loadMoreComplete and then setNoMore(true).
     */
    public void showLoadSuccess(boolean quiet, boolean isLoadMore, boolean isEnd) {
        if (loadingView != null) {
            loadingView.setLoading(false);
        }
        if (quiet) {
            listView.refreshComplete();
        } else if (isLoadMore) {
            listView.loadMoreComplete();
        } else {
            emptyView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
        if (isEnd) {
            listView.setNoMore(true);
        }
    }

    /**
     * Uses the same three cases as showLoadSuccess. Only a full failure, neither quiet nor
     * load-more, replaces the list with the message view. That message is the load-failed text
     * when isEmpty is false and the empty text when it is true. Quiet and load-more failures just
     * end the list's state and keep the items already shown.
     */
    public void showLoadError(boolean quiet, boolean isLoadMore, boolean isEmpty) {
        if (loadingView != null) {
            loadingView.setLoading(false);
        }
        if (quiet) {
            listView.refreshComplete();
        } else if (isLoadMore) {
            listView.loadMoreComplete();
        } else {
            emptyView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            if (!isEmpty) {
                emptyView.setText(R.string.theme_selection_load_failed_text);
            } else {
                emptyView.setText(R.string.theme_selection_load_empty_text);
            }
        }
    }
}
