/*
 * Shows a load-more footer row according to a status. setLoadMoreStatus stores the status, and
 * convert makes at most one of the loading, failed and ended child views VISIBLE, setting the
 * others GONE. Subclasses give the layout and the three child view ids. An end view id of 0 means
 * the row has no end view, and then isLoadEndMoreGone always reports true.
 */
package com.ralberen.keyboard.core;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * The footer row that {@link BaseQuickAdapter} shows while more items can be loaded: one of its
 * loading, failed or ended views is visible according to the status the adapter sets.
 */
public abstract class LoadMoreView {

    public static final int STATUS_DEFAULT = 1;
    public static final int STATUS_LOADING = 2;
    public static final int STATUS_FAIL = 3;
    public static final int STATUS_END = 4;

    private int mLoadMoreStatus = STATUS_DEFAULT;
    private boolean mLoadMoreEndGone = false;

    public void setLoadMoreStatus(int loadMoreStatus) {
        this.mLoadMoreStatus = loadMoreStatus;
    }

    public int getLoadMoreStatus() {
        return mLoadMoreStatus;
    }

    /**
     * Any status other than loading, failed or ended, including STATUS_DEFAULT, hides all three
     * views.
     */
    public void convert(BaseViewHolder holder) {
        switch (mLoadMoreStatus) {
            case STATUS_LOADING:
                show(holder, true, false, false);
                break;
            case STATUS_FAIL:
                show(holder, false, true, false);
                break;
            case STATUS_END:
                show(holder, false, false, true);
                break;
            case STATUS_DEFAULT:
            default:
                show(holder, false, false, false);
                break;
        }
    }

    private void show(BaseViewHolder holder, boolean loading, boolean fail, boolean end) {
        setVisible(holder.getView(getLoadingViewId()), loading);
        setVisible(holder.getView(getLoadFailViewId()), fail);
        // An end view id of 0 skips the lookup, so a footer without an end view leaves that child
        // untouched.
        if (getLoadEndViewId() != 0) {
            setVisible(holder.getView(getLoadEndViewId()), end);
        }
    }

    private static void setVisible(View view, boolean visible) {
        // If the holder returns null for an id, that child is skipped.
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public final void setLoadMoreEndGone(boolean loadMoreEndGone) {
        this.mLoadMoreEndGone = loadMoreEndGone;
    }

    /**
     * With no end view, the ended footer always counts as gone, whatever setLoadMoreEndGone
     * stored.
     */
    public final boolean isLoadEndMoreGone() {
        if (getLoadEndViewId() == 0) {
            return true;
        }
        return mLoadMoreEndGone;
    }

    /** The row's view; by default the layout of {@link #getLayoutId()}. */
    public View createView(ViewGroup parent) {
        return LayoutInflater.from(parent.getContext()).inflate(getLayoutId(), parent, false);
    }

    public abstract int getLayoutId();

    protected abstract int getLoadingViewId();

    protected abstract int getLoadFailViewId();

    protected abstract int getLoadEndViewId();
}
