/*
 * The caller's adapter is wrapped in WrapAdapter, which puts one shared header TextView at
 * position 0 and one footer TextView after the last item, shifting every item and change notice by
 * one. onTouchEvent resizes the header from the finger's travel and, on release, either starts a
 * refresh or collapses it. onScrollStateChanged asks for the next page when scrolling stops near
 * the end. refreshing and isLoadingData stay set until refreshComplete, loadMoreComplete or
 * setNoMore clears them, so the listener must call one of these when its work ends.
 */
package com.ralberen.keyboard.xrecyclerview;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * A RecyclerView with pull-to-refresh and load-more: pulling down at the top shows a header that
 * asks for a refresh once pulled far enough, and reaching the last item asks for the next page,
 * showing a footer until {@link #loadMoreComplete()} or {@link #setNoMore(boolean)}.
 */
public class XRecyclerView extends RecyclerView {

    /**
     * View types of the header and footer rows; the wrapped adapter's own view types must avoid
     * 10000 and 10001, or its rows would be created as the header or footer.
     */
    private static final int TYPE_REFRESH_HEADER = 10000;
    private static final int TYPE_FOOTER = 10001;
    /** The header grows by a third of the finger's travel. */
    private static final float DRAG_RATE = 3;

    private boolean pullRefreshEnabled = true;
    private boolean loadingMoreEnabled = true;
    /**
     * True from a load-more request until loadMoreComplete or setNoMore, and blocks further
     * requests meanwhile.
     */
    private boolean isLoadingData = false;
    private boolean isNoMore = false;
    /**
     * True from a triggered refresh until refreshComplete; while set, touches neither resize the
     * header nor start another refresh, and load-more is held off.
     */
    private boolean refreshing = false;
    private LoadingListener mLoadingListener;
    private WrapAdapter mWrapAdapter;
    /**
     * Raw Y of the last touch event, or -1 while no gesture is tracked.
     */
    private float mLastY = -1;

    private final TextView mRefreshHeader;
    private final TextView mFootView;
    /**
     * Header height in pixels past which a release starts a refresh: 50dp, so 150 px at density 3.
     */
    private final int mRefreshThreshold;

    public XRecyclerView(Context context) {
        this(context, null);
    }

    public XRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        mRefreshThreshold = (int) (50 * density);
        mRefreshHeader = new TextView(context);
        mRefreshHeader.setGravity(Gravity.CENTER);
        mRefreshHeader.setText("下拉刷新");
        // Starts at height 0, so the header row takes no space until it is pulled.
        mRefreshHeader.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        mFootView = new TextView(context);
        mFootView.setGravity(Gravity.CENTER);
        mFootView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (40 * density)));
        // Stays hidden until a load-more request or setNoMore(true) shows it.
        mFootView.setVisibility(View.GONE);
    }

    public void setPullRefreshEnabled(boolean enabled) {
        pullRefreshEnabled = enabled;
    }

    public void setLoadingMoreEnabled(boolean enabled) {
        loadingMoreEnabled = enabled;
        // Hiding here also hides a showing no-more text.
        if (!enabled) {
            mFootView.setVisibility(View.GONE);
        }
    }

    public void setLoadingListener(LoadingListener listener) {
        mLoadingListener = listener;
    }

    /** Ends a load-more: the footer goes away and the next page may be asked for. */
    public void loadMoreComplete() {
        isLoadingData = false;
        mFootView.setVisibility(View.GONE);
    }

    /** With true, no more pages are asked for and the footer says so. */
    public void setNoMore(boolean noMore) {
        isLoadingData = false;
        isNoMore = noMore;
        if (noMore) {
            mFootView.setText("没有更多了");
            // The no-more text shows only while load-more is enabled.
            mFootView.setVisibility(loadingMoreEnabled ? View.VISIBLE : View.GONE);
        } else {
            mFootView.setVisibility(View.GONE);
        }
    }

    /** Ends a refresh: the header closes. */
    public void refreshComplete() {
        refreshing = false;
        mRefreshHeader.setText("下拉刷新");
        setHeaderHeight(0);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // Each call builds a new wrapper; a null adapter leaves mWrapAdapter null, which stops the
        // load-more check in onScrollStateChanged.
        mWrapAdapter = adapter == null ? null : new WrapAdapter(adapter);
        super.setAdapter(mWrapAdapter);
    }

    @Override
    public Adapter getAdapter() {
        // Returns the caller's adapter, not the wrapper, so its positions do not include the
        // header offset.
        return mWrapAdapter == null ? null : mWrapAdapter.adapter;
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        // Only a stop of scrolling can ask for a page, and only when nothing is loading or
        // refreshing and more pages may exist.
        if (state != SCROLL_STATE_IDLE || mLoadingListener == null || isLoadingData || !loadingMoreEnabled
                || isNoMore || refreshing || mWrapAdapter == null) {
            return;
        }
        LayoutManager layoutManager = getLayoutManager();
        int lastVisibleItemPosition;
        if (layoutManager instanceof LinearLayoutManager) {
            lastVisibleItemPosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            int[] into = ((StaggeredGridLayoutManager) layoutManager).findLastVisibleItemPositions(null);
            // A staggered grid reports one last position per span; the largest is taken.
            lastVisibleItemPosition = into[0];
            for (int value : into) {
                lastVisibleItemPosition = Math.max(lastVisibleItemPosition, value);
            }
        } else {
            return;
        }
        // With 10 real items the wrapper counts 12, so the request fires once position 10, the
        // last real item, is visible; an empty inner adapter never asks.
        if (layoutManager.getChildCount() > 0 && lastVisibleItemPosition >= mWrapAdapter.getItemCount() - 2
                && mWrapAdapter.adapter.getItemCount() > 0) {
            // Set before the listener runs, so a scroll stop during the request cannot ask again.
            isLoadingData = true;
            mFootView.setText("正在加载...");
            mFootView.setVisibility(View.VISIBLE);
            mLoadingListener.onLoadMore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Starts tracking when the first event seen is not ACTION_DOWN.
        if (mLastY == -1) {
            mLastY = ev.getRawY();
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaY = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                // Dragging is taken over only at the top; an upward move counts only while the
                // header is open, so it can shrink it.
                if (pullRefreshEnabled && !refreshing && isOnTop() && (deltaY > 0 || headerHeight() > 0)) {
                    // The header grows by deltaY / DRAG_RATE and never goes below 0: a 90 px
                    // downward move adds 30 px.
                    setHeaderHeight((int) Math.max(0, headerHeight() + deltaY / DRAG_RATE));
                    mRefreshHeader.setText(headerHeight() > mRefreshThreshold ? "释放立即刷新" : "下拉刷新");
                    if (headerHeight() > 0) {
                        // Skips super so the list does not scroll while the header is being
                        // dragged.
                        return false;
                    }
                }
                break;
            default:
                // Any other action, such as ACTION_UP or ACTION_CANCEL, ends the gesture.
                mLastY = -1;
                if (pullRefreshEnabled && !refreshing && headerHeight() > 0) {
                    if (headerHeight() > mRefreshThreshold) {
                        refreshing = true;
                        // A refresh reloads from the start, so load-more is allowed again.
                        isNoMore = false;
                        mRefreshHeader.setText("正在刷新...");
                        // The header stays open at the threshold height until refreshComplete.
                        setHeaderHeight(mRefreshThreshold);
                        if (mLoadingListener != null) {
                            mLoadingListener.onRefresh();
                        }
                    } else {
                        // Released short of the threshold, the header collapses without a refresh.
                        setHeaderHeight(0);
                    }
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    private boolean isOnTop() {
        // The header counts as at the top only while its row is attached and the list cannot
        // scroll further up.
        return mRefreshHeader.getParent() != null && !canScrollVertically(-1);
    }

    private int headerHeight() {
        // Reads the set layout height, not the measured one, so a change shows at once without
        // waiting for layout.
        return mRefreshHeader.getLayoutParams().height;
    }

    private void setHeaderHeight(int height) {
        ViewGroup.LayoutParams lp = mRefreshHeader.getLayoutParams();
        lp.height = height;
        mRefreshHeader.setLayoutParams(lp);
    }

    /** The caller's adapter with the refresh header before its items and the footer after them. */
    private class WrapAdapter extends Adapter<ViewHolder> {

        private final Adapter adapter;

        WrapAdapter(Adapter adapter) {
            this.adapter = adapter;
            // The inner adapter's change notices are moved one position down to skip the header
            // row.
            adapter.registerAdapterDataObserver(new AdapterDataObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount) {
                    notifyItemRangeChanged(positionStart + 1, itemCount);
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                    notifyItemRangeChanged(positionStart + 1, itemCount, payload);
                }

                @Override
                public void onItemRangeInserted(int positionStart, int itemCount) {
                    notifyItemRangeInserted(positionStart + 1, itemCount);
                }

                @Override
                public void onItemRangeRemoved(int positionStart, int itemCount) {
                    notifyItemRangeRemoved(positionStart + 1, itemCount);
                }

                @Override
                public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                    // A move is reported as a full change instead of being mapped position by
                    // position.
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemCount() {
            // Header and footer rows are always counted; a hidden footer is GONE, not absent.
            return adapter.getItemCount() + 2;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return TYPE_REFRESH_HEADER;
            }
            int adjPosition = position - 1;
            if (adjPosition < adapter.getItemCount()) {
                return adapter.getItemViewType(adjPosition);
            }
            return TYPE_FOOTER;
        }

        @Override
        public long getItemId(int position) {
            int adjPosition = position - 1;
            if (position > 0 && adjPosition < adapter.getItemCount()) {
                return adapter.getItemId(adjPosition);
            }
            // Header and footer rows get -1, RecyclerView's NO_ID.
            return -1;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == TYPE_REFRESH_HEADER) {
                // Only one header view exists, so it is taken from any old parent before a new
                // holder wraps it, because a view can have only one parent.
                return new SimpleViewHolder(detach(mRefreshHeader));
            } else if (viewType == TYPE_FOOTER) {
                return new SimpleViewHolder(detach(mFootView));
            }
            return adapter.onCreateViewHolder(parent, viewType);
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onBindViewHolder(ViewHolder holder, int position) {
            int adjPosition = position - 1;
            // Header and footer rows are not bound; their text is set directly on the views.
            if (position > 0 && adjPosition < adapter.getItemCount()) {
                adapter.onBindViewHolder(holder, adjPosition);
            }
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
            LayoutManager manager = recyclerView.getLayoutManager();
            if (manager instanceof GridLayoutManager) {
                final GridLayoutManager gridManager = (GridLayoutManager) manager;
                // The existing lookup is kept so real items keep their own span sizes.
                final GridLayoutManager.SpanSizeLookup old = gridManager.getSpanSizeLookup();
                gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        int type = getItemViewType(position);
                        if (type == TYPE_REFRESH_HEADER || type == TYPE_FOOTER) {
                            // Header and footer take the full row of the grid.
                            return gridManager.getSpanCount();
                        }
                        // The kept lookup is asked with the inner adapter's position.
                        return old.getSpanSize(position - 1);
                    }
                });
            }
            adapter.onAttachedToRecyclerView(recyclerView);
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onViewAttachedToWindow(ViewHolder holder) {
            super.onViewAttachedToWindow(holder);
            int type = holder.getItemViewType();
            if (type == TYPE_REFRESH_HEADER || type == TYPE_FOOTER) {
                ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
                // In a staggered grid, header and footer span every column.
                if (lp instanceof StaggeredGridLayoutManager.LayoutParams) {
                    ((StaggeredGridLayoutManager.LayoutParams) lp).setFullSpan(true);
                }
            } else {
                adapter.onViewAttachedToWindow(holder);
            }
        }

        private View detach(View view) {
            // Removing the view from its old parent lets the same instance be reused in a new
            // holder.
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            return view;
        }
    }

    private static class SimpleViewHolder extends ViewHolder {
        SimpleViewHolder(View itemView) {
            super(itemView);
        }
    }

    public interface LoadingListener {

        void onRefresh();

        void onLoadMore();
    }
}
