/*
 * Shows a three-column grid of themes that a subclass supplies. The themes are read on a
 * background task and handed to the adapter when that task ends. A tap opens one shared preview
 * dialog. When the subclass enables delete, a long press toggles the adapter's edit mode; while
 * edit mode is on, a tap either deletes the theme or leaves edit mode. onCreate runs initView,
 * initData and loadThemes in that order, so the adapter exists before any data arrives.
 */
package com.ralberen.keyboard.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.ralberen.keyboard.adapter.ThemeGridAdapter;
import com.ralberen.keyboard.core.BaseTask;
import com.ralberen.keyboard.core.TaskRunner;
import com.ralberen.keyboard.dbentity.CustomThemeEntity;
import com.ralberen.keyboard.network.exception.ChocolateIMEException;
import com.ralberen.keyboard.theme.ThemeManager;
import com.ralberen.keyboard.view.ThemePreviewDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * A theme screen with one grid of themes that a subclass loads (loadThemeData, read off the main
 * thread). A tap previews the theme; where the subclass supports delete, a long press enters edit
 * mode, in which a tap deletes a deletable theme that is not in use.
 */
public abstract class ThemeCommonMiYuAct extends ThemeBaseMiYuAct {

    private ThemeGridAdapter themeAdapter;
    private ThemePreviewDialog previewDialog;
    protected GridView gridView;

    /**
     * Inflated by onCreate before initView, which appends the grid to this layout's root view.
     */
    protected abstract int getLayoutResourceId();

    /**
     * Runs on the TaskRunner's worker, not the main thread; a null result leaves the grid empty.
     */
    protected abstract List<CustomThemeEntity> loadThemeData();

    /**
     * Off by default; while false, a long press does nothing and edit mode is never entered.
     */
    protected boolean supportDelete() {
        return false;
    }

    public ThemeGridAdapter getThemeAdapter() {
        return themeAdapter;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResourceId());
        initView();
        initData();
        loadThemes();
    }

    protected void initView() {
        ViewGroup content = (ViewGroup) findViewById(android.R.id.content);
        // The first child of the content frame, which must be a ViewGroup; the grid is added last
        // with height 0 and weight 1, so it fills the space the other views leave when this root
        // is a vertical LinearLayout.
        ViewGroup root = (ViewGroup) content.getChildAt(0);
        popupBackView = new View(this);
        popupBackView.setVisibility(View.GONE);
        gridView = new GridView(this);
        gridView.setNumColumns(3);
        root.addView(gridView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        themeAdapter = new ThemeGridAdapter(this);
        gridView.setAdapter(themeAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CustomThemeEntity theme = themeAdapter.getItem(position);
                // In edit mode a tap never previews: a deletable, unlocked theme whose signature
                // differs from ThemeManager's current theme name is deleted and dropped from the
                // grid, and any other tap turns edit mode off.
                if (themeAdapter.isEditMode()) {
                    if (theme.isDeletable() && !themeAdapter.isLocked(theme)
                            && !theme.getSignature().equals(ThemeManager.getThemeName())) {
                        theme.delete();
                        themeAdapter.removeTheme(theme);
                        themeAdapter.notifyDataSetChanged();
                    } else {
                        themeAdapter.setEditMode(false);
                    }
                    return;
                }
                // The dialog is made on the first tap and reused for later themes; onDestroy
                // dismisses it if it is still showing.
                if (previewDialog == null) {
                    previewDialog = new ThemePreviewDialog(ThemeCommonMiYuAct.this);
                }
                previewDialog.setTheme(theme);
                previewDialog.showPreview();
            }
        });
        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (!supportDelete()) {
                    return false;
                }
                // Leaving edit mode always works, but entering it needs at least one deletable
                // theme; the press is consumed either way.
                if (themeAdapter.isEditMode() || themeAdapter.hasDeletableThemes()) {
                    themeAdapter.setEditMode(!themeAdapter.isEditMode());
                }
                return true;
            }
        });
    }

    protected void initData() {
    }

    /** Reads the themes off the main thread and shows them. */
    protected void loadThemes() {
        // Filled by the worker and read by the callback; it stays empty if loadThemeData returns
        // null.
        final List<CustomThemeEntity> result = new ArrayList<>();
        TaskRunner.execute(new BaseTask() {
            @Override
            public void execute() {
                List<CustomThemeEntity> themes = loadThemeData();
                if (themes != null) {
                    result.addAll(themes);
                }
            }
        }, new TaskRunner.Callback() {
            @Override
            public void onComplete(int code, ChocolateIMEException e) {
                // A screen that is already finishing skips the update; the result code and
                // exception are not looked at.
                if (!isFinishing()) {
                    themeAdapter.setData(result);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        if (previewDialog != null && previewDialog.isShowing()) {
            previewDialog.dismiss();
        }
        super.onDestroy();
    }
}
