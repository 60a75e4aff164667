package com.ralberen.keyboard.core;

import android.support.v7.widget.RecyclerView;

import java.util.List;

/**
 * Base of the adapters of the emoji panel's grid pages: a page hands its adapter the items to
 * show, the cloud tab they belong to, and whether to load on its own.
 *
 * @param <VH> the row holder type
 * @param <D>  the item type
 */
public abstract class BasePageAdapter<VH extends RecyclerView.ViewHolder, D> extends RecyclerView.Adapter<VH> {

    /** Whether the adapter loads its items itself when shown. */
    protected boolean autoLoad;
    /** The id of the cloud tab whose items are shown. */
    protected String tabId;

    /** Replaces the items; the page calls notifyDataSetChanged after. */
    public abstract <T> void setData(List<T> list);

    public void setAutoLoad(boolean autoLoad) {
        this.autoLoad = autoLoad;
    }

    public void setTabId(String tabId) {
        this.tabId = tabId;
    }
}
