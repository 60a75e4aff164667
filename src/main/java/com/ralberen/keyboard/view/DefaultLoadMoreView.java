/*
 * Builds the load-more footer row in code instead of inflating a layout, which is why getLayoutId
 * returns 0. createView stacks three overlapping children in one FrameLayout: the loading group,
 * the failure text and the end text. The three id getters return exactly the ids set on those
 * children, so a lookup by these ids finds the built views.
 */
package com.ralberen.keyboard.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralberen.keyboard.R;
import com.ralberen.keyboard.core.LoadMoreView;

/**
 * The plain load-more row: a spinner with "loading", a "tap to retry" text after a failure and a
 * "no more" text at the end, built in code.
 */
public class DefaultLoadMoreView extends LoadMoreView {

    @Override
    public View createView(ViewGroup parent) {
        Context context = parent.getContext();
        // The row is 40dp tall, turned into pixels by the screen density; at density 2.0 that is
        // 80 px, so the spinner below is 40 by 40 px.
        int height = (int) (40 * context.getResources().getDisplayMetrics().density);
        FrameLayout root = new FrameLayout(context);
        root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));

        LinearLayout loading = new LinearLayout(context);
        // The id goes on the LinearLayout, so the spinner and its text count as one loading view.
        loading.setId(getLoadingViewId());
        loading.setGravity(Gravity.CENTER);
        ProgressBar progressBar = new ProgressBar(context);
        loading.addView(progressBar, new LinearLayout.LayoutParams(height / 2, height / 2));
        // Id 0 means no id is set, because the parent layout already carries the loading id.
        loading.addView(text(context, 0, "正在加载中..."));
        // All three children fill the whole row and sit on top of each other, so the row reads
        // correctly only when one of them is visible at a time.
        root.addView(loading, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        root.addView(text(context, getLoadFailViewId(), "加载失败，请点我重试"), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        root.addView(text(context, getLoadEndViewId(), "没有更多数据"), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return root;
    }

    private static TextView text(Context context, int id, String text) {
        TextView view = new TextView(context);
        // Resource ids are never 0, so 0 is free to mean "leave the id unset".
        if (id != 0) {
            view.setId(id);
        }
        view.setGravity(Gravity.CENTER);
        view.setText(text);
        return view;
    }

    @Override
    public int getLayoutId() {
        // There is no layout resource here; the whole row comes from createView.
        return 0;
    }

    @Override
    protected int getLoadingViewId() {
        return R.id.loading_view;
    }

    @Override
    protected int getLoadFailViewId() {
        return R.id.load_more;
    }

    @Override
    protected int getLoadEndViewId() {
        return R.id.tv_loadMore;
    }
}
