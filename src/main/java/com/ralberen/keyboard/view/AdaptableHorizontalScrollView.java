/*
 * Shows the items of a ListAdapter as children of the one ViewGroup held inside this horizontal
 * scroll view, reusing children that are already there. setAdapter moves a DataSetObserver to the
 * new adapter, so any change or invalidation reruns populateViews. populateViews trims surplus
 * children, asks the adapter for each position's view (offering the current child for reuse) and
 * attaches a click listener that reports position and id to the OnItemClickListener. The container
 * is looked up lazily on the first populate, so by then the scroll view must hold exactly one
 * ViewGroup child.
 */
package com.ralberen.keyboard.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ListAdapter;

public class AdaptableHorizontalScrollView extends HorizontalScrollView {
    /**
     * Current adapter; the observer is registered only on this one, and a null adapter leaves
     * existing children untouched.
     */
    private ListAdapter adapter;

    private ViewGroup container;

    private OnItemClickListener itemClickListener;

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(AdaptableHorizontalScrollView parent, View v, int position, long id);
    }

    /**
     * Both a data change and an invalidation rebuild the children from the adapter.
     */
    private DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            super.onChanged();
            populateViews();
        }

        @Override
        public void onInvalidated() {
            super.onInvalidated();
            populateViews();
        }
    };

    public AdaptableHorizontalScrollView(Context context) {
        super(context);
        init();
    }

    public AdaptableHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AdaptableHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
    }

    /**
     * Caches the container on first use and throws if the scroll view has zero children, several
     * children, or a child that is not a ViewGroup; once cached it is never rechecked.
     */
    private void ensureContainer() {
        if (container == null) {
            if (getChildCount() != 1) {
                throw new IllegalArgumentException("ScrollView must have ONE view group child");
            }
            View v = this.getChildAt(0);
            if (v instanceof ViewGroup) {
                container = (ViewGroup) v;
            } else {
                throw new IllegalArgumentException("ScrollView must have ONE view group child");
            }
        }
    }

    /**
     * populateViews runs even when the same adapter is passed again, so setAdapter(sameAdapter)
     * forces a refresh.
     */
    public void setAdapter(ListAdapter adapter) {
        if (adapter != this.adapter) {
            if (this.adapter != null) {
                this.adapter.unregisterDataSetObserver(dataSetObserver);
            }

            if (adapter != null) {
                adapter.registerDataSetObserver(dataSetObserver);
            }

            this.adapter = adapter;
        }

        populateViews();
    }

    private synchronized void populateViews() {
        // Runs before the null check, so a wrong layout throws even when no adapter is set.
        ensureContainer();
        if (adapter != null) {
            final int viewCount = container.getChildCount();
            final int adapterCount = adapter.getCount();
            // Example: 5 children and 3 items gives removeViews(3, 2), dropping the last two
            // children.
            if (viewCount > adapterCount) {
                container.removeViews(adapterCount, viewCount - adapterCount);
            }
            for (int i = 0; i < adapterCount; ++i) {
                // A final copy so that each listener reports its own index rather than the loop
                // variable.
                final int position = i;
                final View itemView;
                // If getView returns a different view than the child passed in, that view takes
                // the child's place in the container.
                if (i < viewCount) {
                    itemView = adapter.getView(i, container.getChildAt(i), container);
                    if (itemView != container.getChildAt(i)) {
                        container.removeViewAt(i);
                        container.addView(itemView, i);
                    }
                } else {
                    itemView = adapter.getView(i, null, container);
                    container.addView(itemView);
                }

                // A new listener replaces any earlier one on every populate, so a reused view
                // reports its current position; the item id is read from the adapter at click
                // time.
                itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (itemClickListener != null) {
                            itemClickListener.onItemClick(AdaptableHorizontalScrollView.this, itemView, position, adapter.getItemId(position));
                        }
                    }
                });
            }
        }

        requestLayout();
    }
}
