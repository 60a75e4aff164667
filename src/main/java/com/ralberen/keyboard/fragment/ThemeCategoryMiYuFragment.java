/*
 * Loads the server's themes on a background task, collects each distinct category in the order
 * first seen, and then builds one block per category inside a view that is kept across view
 * recreation. The task runs the theme list protocol, reads the themes back from ThemeRepository
 * and fills a map that the completion callback hands to showCategories. The task field is non-null
 * only while a load is pending: onCreateView checks it before loading again and onDestroy cancels
 * through it. Each block hosts a child fragment for its category, put in a container given a
 * freshly generated id.
 */
package com.ralberen.keyboard.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralberen.keyboard.R;
import com.ralberen.keyboard.activity.ThemeSelectionOnlineMiYuAct;
import com.ralberen.keyboard.core.BaseTask;
import com.ralberen.keyboard.core.TaskRunner;
import com.ralberen.keyboard.core.ThemeRepository;
import com.ralberen.keyboard.dbentity.CustomThemeEntity;
import com.ralberen.keyboard.network.exception.ChocolateIMEException;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The themes tab's Online page: the server's themes grouped by category. Each category is a block
 * with its name, a "more" link to ThemeSelectionOnlineMiYuAct and a preview of four of its themes.
 */
public class ThemeCategoryMiYuFragment extends BaseMiYuFragment {

    private View rootView;
    private LinearLayout categoryContainer;
    /**
     * Set when a load starts and cleared in its callback or in onDestroy, so non-null means a load
     * is still pending.
     */
    private BaseTask task;

    public static ThemeCategoryMiYuFragment newInstance() {
        return new ThemeCategoryMiYuFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // As in ThemeRankMiYuFragment, the view and its category blocks are built once and reused;
        // a kept view still empty (its answer came while the page was off screen) loads again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.theme_category_fragment, container, false);
            categoryContainer = (LinearLayout) rootView.findViewById(R.id.theme_category_container);
            loadCategories();
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                // A kept view is still attached to its old parent; it has to be detached before it
                // is returned, since Android refuses to add a view that already has a parent.
                parent.removeView(rootView);
            }
            if (task == null && categoryContainer.getChildCount() == 0) {
                loadCategories();
            }
        }
        return rootView;
    }

    private void loadCategories() {
        // Category id -> display name, in the order the server lists the themes.
        final Map<String, String> categories = new LinkedHashMap<>();
        task = new BaseTask() {
            @Override
            public void execute() throws Exception {
                // The repository is read only after this call returns; an exception from it leaves
                // the loop unrun.
                new CustomThemeEntity.ThemeListProtocol(false, null).execute();
                for (CustomThemeEntity theme : ThemeRepository.getThemesByCategory(null)) {
                    // Themes with an empty category are skipped, and for a repeated category the
                    // first theme's name is kept. For example, themes in categories a, b, a give
                    // the map {a, b} in that order.
                    if (!TextUtils.isEmpty(theme.category) && !categories.containsKey(theme.category)) {
                        categories.put(theme.category, theme.categoryName);
                    }
                }
            }
        };
        TaskRunner.execute(task, new TaskRunner.Callback() {
            @Override
            public void onComplete(int code, ChocolateIMEException e) {
                // Cleared before the result check, so after a failed load a later onCreateView
                // sees no task and an empty container and loads again.
                task = null;
                // Blocks are built only on success and only while the fragment is added; otherwise
                // the container stays empty.
                if (code == 0 && isAdded()) {
                    showCategories(categories);
                }
            }
        });
    }

    private void showCategories(Map<String, String> categories) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (Map.Entry<String, String> entry : categories.entrySet()) {
            final String categoryId = entry.getKey();
            // An empty name falls back to the category id, so both the title and the "more" link's
            // extra have a value.
            final String categoryName = TextUtils.isEmpty(entry.getValue()) ? categoryId : entry.getValue();
            View block = inflater.inflate(R.layout.theme_category_item, categoryContainer, false);
            ((TextView) block.findViewById(R.id.theme_category_title)).setText(categoryName);
            block.findViewById(R.id.theme_category_more).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both the shown name and the id are captured per block, so each link opens
                    // its own category.
                    Intent intent = new Intent(getActivity(), ThemeSelectionOnlineMiYuAct.class);
                    intent.putExtra(ThemeSelectionOnlineMiYuAct.EXTRA_CATEGORY, categoryName);
                    intent.putExtra(ThemeSelectionOnlineMiYuAct.EXTRA_CATEGORY_ID, categoryId);
                    startActivity(intent);
                }
            });
            // Every block needs its own container id for its preview fragment.
            View preview = block.findViewById(R.id.theme_category_preview);
            // Without this, every preview would share the one id from the layout, and each added
            // fragment would land in the first view found with it.
            preview.setId(View.generateViewId());
            // The block joins the container before the commit, so the preview's new id is in the
            // view tree when the transaction runs.
            categoryContainer.addView(block);
            getChildFragmentManager().beginTransaction()
                    .add(preview.getId(), ThemeCategoryDetailMiYuFragFourItems.newInstance(categoryId))
                    .commit();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (task != null) {
            // Stops a load still pending when the fragment is destroyed.
            task.cancel();
            task = null;
        }
    }
}
