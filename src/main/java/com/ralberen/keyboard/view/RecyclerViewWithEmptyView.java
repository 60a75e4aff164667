/*
 * Wraps a RecyclerView with two extra containers: one is shown in place of the list when the
 * adapter has no items, and one holds an error layout. Each constructor reads the optional
 * emptyLayout attribute first. setupViews then inflates the shared layout into this view, fills
 * the containers and looks up the list. setAdapter registers an observer, and every adapter change
 * recounts the items and swaps the empty container and the list. The show and hide methods act
 * only when their container has a child, so with nothing inflated the list simply stays visible.
 */
package com.ralberen.keyboard.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.annotation.StyleRes;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.ralberen.keyboard.R;

public class RecyclerViewWithEmptyView extends RelativeLayout
{

    /**
     * Zero means no empty layout. It is set from the attribute before setupViews, which is the
     * only place it is read.
     */
    private int emptyLayoutId = 0;
    /**
     * Stays 0 unless assigned, and while 0 setupViews leaves the error container empty, so error
     * content comes from setErrorView.
     */
    private int errorLayoutId = 0;
    /**
     * Kept so that setAdapter can unregister the observer from the old adapter, and so that the
     * observer can read the item count through getAdapter.
     */
    private RecyclerView.Adapter adapter;
    private EmptyStateObserver emptyStateObserver;

    protected RecyclerView recyclerView;
    protected ViewGroup emptyContainer;
    protected ViewGroup errorContainer;
    private Context context;

    public RecyclerViewWithEmptyView(@NonNull Context context)
    {
        super(context);
        this.context = context;
        setupViews();
    }

    public RecyclerViewWithEmptyView(@NonNull Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);
        this.context = context;
        if (attrs != null)
        {
            // This must run before setupViews, because setupViews checks emptyLayoutId when it
            // decides whether to inflate the empty layout.
            readAttributes(attrs);
        }
        setupViews();
    }

    public RecyclerViewWithEmptyView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        this.context = context;
        if (attrs != null)
        {
            readAttributes(attrs);
        }
        setupViews();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public RecyclerViewWithEmptyView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr, @StyleRes int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;

        if (attrs != null)
        {
            readAttributes(attrs);
        }

        setupViews();
    }

    private void readAttributes(AttributeSet attrs)
    {
        // The emptyLayout attribute is read as the empty layout id, and it is 0 when absent. The
        // recycle call sits in finally so the TypedArray is returned even if reading throws.
        TypedArray arr = getContext().obtainStyledAttributes(attrs, R.styleable.superrecyclerview);

        try
        {
            emptyLayoutId = arr.getResourceId(R.styleable.superrecyclerview_emptyLayout, 0);
        }
        finally
        {
            arr.recycle();
        }
    }

    private void setupViews()
    {
        // With this as root the inflated children are attached here and the root is returned. The
        // findViewById calls below therefore search this layout's new children.
        final View v = LayoutInflater.from(context).inflate(R.layout.empty_recyclerview, this);

        //setup empty view
        emptyContainer = (ViewGroup) v.findViewById(R.id.empty);
        if (emptyLayoutId != 0)
        {
            // The custom layout becomes a child of the container, and that child is what
            // getEmptyView and the child-count checks in showEmpty and hideEmpty look at.
            LayoutInflater.from(context).inflate(emptyLayoutId, emptyContainer);
        }

        //setup error view
        errorContainer = (ViewGroup) v.findViewById(R.id.error);
        if (errorLayoutId != 0)
        {
            LayoutInflater.from(context).inflate(errorLayoutId, errorContainer);
        }

        //setup recyclerview
        recyclerView = (RecyclerView) v.findViewById(R.id.empty_listView);
    }

    public void addScrollListener(RecyclerView.OnScrollListener listener)
    {
        recyclerView.addOnScrollListener(listener);
    }

    public void setEmptyView(final int layoutId)
    {
        // Old children are cleared so that the new layout is the only child at index 0. Visibility
        // is left unchanged.
        emptyContainer.removeAllViews();
        LayoutInflater.from(getContext()).inflate(layoutId, emptyContainer);
    }

    public void setErrorView(final int layoutId)
    {
        errorContainer.removeAllViews();
        LayoutInflater.from(getContext()).inflate(layoutId, errorContainer);
    }

    public View getEmptyView()
    {
        // Returns null when nothing has been inflated into the container, either by the attribute
        // or by setEmptyView.
        return emptyContainer.getChildCount() > 0 ? emptyContainer.getChildAt(0) : null;
    }

    public View getErrorView()
    {
        return errorContainer.getChildCount() > 0 ? errorContainer.getChildAt(0) : null;
    }

    public void setAdapter(RecyclerView.Adapter adapter)
    {
        if (this.adapter != null && emptyStateObserver != null)
        {
            // The old adapter is detached first, so that its later changes no longer toggle this
            // view.
            this.adapter.unregisterAdapterDataObserver(emptyStateObserver);
        }
        this.adapter = adapter;

        emptyStateObserver = new EmptyStateObserver(this);
        this.adapter.registerAdapterDataObserver(emptyStateObserver);

        recyclerView.setAdapter(adapter);

        // The initial state is set here because the observer only reacts to changes made after
        // registration.
        if (this.adapter.getItemCount() == 0)
        {
            showEmpty();
        }
        else
        {
            hideEmpty();
        }
    }

    public RecyclerView.Adapter getAdapter()
    {
        return adapter;
    }

    public void setLayoutManager(RecyclerView.LayoutManager manager)
    {
        recyclerView.setLayoutManager(manager);
    }

    public void addItemDecoration(RecyclerView.ItemDecoration itemDecoration)
    {
        recyclerView.addItemDecoration(itemDecoration);
    }

    public void showError()
    {
        if (errorContainer != null && errorContainer.getChildCount() > 0)
        {
            errorContainer.setVisibility(View.VISIBLE);
            // The list is hidden, but the empty container's visibility is left as it was.
            recyclerView.setVisibility(View.GONE);
        }
    }

    public void hideError()
    {
        if (errorContainer != null && errorContainer.getChildCount() > 0)
        {
            errorContainer.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    public void showEmpty()
    {
        if (emptyContainer != null && emptyContainer.getChildCount() > 0)
        {
            // Repeated calls from the observer, for example three inserts into a still-empty list,
            // skip the work once the container is already visible.
            if (emptyContainer.getVisibility() != View.VISIBLE)
            {
                emptyContainer.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }
        }
    }

    public void hideEmpty()
    {
        if (emptyContainer != null && emptyContainer.getChildCount() > 0)
        {
            // The list is made visible only when the empty container was showing. If showError hid
            // the list while the empty container was gone, this call leaves the list hidden.
            if (emptyContainer.getVisibility() == View.VISIBLE)
            {
                emptyContainer.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Each adapter callback forwards to update, which re-derives the empty state from the current
     * item count rather than from the changed range.
     */
    public static class EmptyStateObserver extends RecyclerView.AdapterDataObserver
    {

        public RecyclerViewWithEmptyView owner;

        public EmptyStateObserver(RecyclerViewWithEmptyView owner)
        {
            this.owner = owner;
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount)
        {
            super.onItemRangeChanged(positionStart, itemCount);
            update();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount)
        {
            super.onItemRangeInserted(positionStart, itemCount);
            update();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount)
        {
            super.onItemRangeRemoved(positionStart, itemCount);
            update();
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount)
        {
            super.onItemRangeMoved(fromPosition, toPosition, itemCount);
            update();
        }

        @Override
        public void onChanged()
        {
            super.onChanged();
            update();
        }

        private void update()
        {
            // Reads the owner's current adapter. After setAdapter swaps adapters, only the new
            // observer is registered, so this is the new adapter.
            if (owner.getAdapter().getItemCount() == 0)
            {
                owner.showEmpty();
            }
            else
            {
                owner.hideEmpty();
            }
        }
    }
}
