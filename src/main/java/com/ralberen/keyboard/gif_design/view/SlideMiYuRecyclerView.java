/*
 * Shows a four-column grid of header items inside itemsContainer, whose height is set by hand
 * because the grid cannot scroll. setData swaps the list and, above 8 items, clips the container
 * to two rows and shows the toggle row; otherwise it fits every row and hides the toggle. Tapping
 * the toggle flips expanded and animates the container between two rows and all rows plus
 * extraPadding. The adapter reads items and selectedIndex from this view, so changing either needs
 * notifyDataSetChanged, which setData and setSelectedIndex call.
 */
package com.ralberen.keyboard.gif_design.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralberen.keyboard.core.IndexedCallback;
import com.ralberen.keyboard.R;
import com.ralberen.keyboard.gif_design.bean.GDHeaderBean;
import com.cyralin.image.ImageLoader;
import com.cyralin.llibrary.utils.DensityUtils;
import com.cyralin.llibrary.utils.text.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class SlideMiYuRecyclerView extends LinearLayout {
    private Context context;

    private TextView actionText;

    private TextView maxText;

    private LinearLayout actionLayout;
    private ImageView arrowImage;
    private View bottomDivider;

    private LinearLayout itemsContainer;
    private RecyclerView recyclerView;
    private ItemAdapter adapter;
    private GridLayoutManager layoutManager;

    /**
     * setData stores the caller's list itself rather than a copy, and the adapter and
     * calculateRows both read this field.
     */
    private List<GDHeaderBean> items = new ArrayList<>();

    /**
     * Reset by setData, so the toggle restarts collapsed after new data.
     */
    private boolean expanded = false;

    /**
     * Height of one grid row in pixels; every container height is a multiple of it, plus
     * extraPadding when expanded.
     */
    private int rowHeight;
    private int extraPadding;

    private int selectedIndex = 0;

    private IndexedCallback itemClickListener;
    public SlideMiYuRecyclerView(Context context) {
        super(context);
        initViews(context);
    }

    public SlideMiYuRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public SlideMiYuRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context ctx) {
        context = ctx;
        rowHeight = DensityUtils.dpToPx(84);
        extraPadding = DensityUtils.dpToPx(20);

        // 加载布局
        LayoutInflater.from(context).inflate(R.layout.layout_slide_recyclerview, this);

        actionText = findViewById(R.id.tv_action);
        maxText = findViewById(R.id.tv_max);
        actionLayout = findViewById(R.id.ll_action);
        arrowImage = findViewById(R.id.iv_arrow);
        bottomDivider = findViewById(R.id.bottom_divider);
        itemsContainer = findViewById(R.id.ll_items);
        recyclerView = findViewById(R.id.recycle_view);
        // Four spans per row, matching the divide-by-4 in calculateRows; with scrolling disabled,
        // only the container height decides how many rows show.
        layoutManager = new NoScrollGridLayoutManager(context, 4);
        recyclerView.setLayoutManager(layoutManager);
        
        adapter = new ItemAdapter();
        recyclerView.setAdapter(adapter);
        
        // 设置点击事件
        actionLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Recomputed on each tap from the current items: 10 items make 3 rows, so the
                // container animates between 168 dp and 272 dp.
                int fullHeight = rowHeight * calculateRows(items) + extraPadding;
                int shortHeight = rowHeight * 2;
                if (expanded) {
                    // 收缩状态
                    expanded = false;
                    actionText.setText("查看更多");
                    arrowImage.setImageResource(R.drawable.cl_arrow_close);
                    animateItemsHeight(fullHeight, shortHeight);
                } else {
                    // 展开状态
                    expanded = true;
                    actionText.setText("收起");
                    arrowImage.setImageResource(R.drawable.cl_arrow_open);
                    animateItemsHeight(shortHeight, fullHeight);
                }
            }
        });
    }

    /**
     * 动画效果
     */
    private void animateItemsHeight(int from, int to) {
        // Linear over 300 ms; each frame replaces the container's layout params with the
        // interpolated height, which triggers a relayout.
        ValueAnimator animator = ValueAnimator.ofInt(from, to);
        animator.setDuration(300);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                itemsContainer.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, value));
            }
        });
        animator.start();
    }


    public void setData(List<GDHeaderBean> listData) {
        // A null list becomes an empty one, so the grid shows nothing and the container height is
        // zero rows.
        if (listData == null) {
            listData = new ArrayList<>();
        }
        items = listData;
        adapter.notifyDataSetChanged();

        // 重新设置初始状态
        actionText.setText("查看更多");
        arrowImage.setImageResource(R.drawable.cl_arrow_close);

        // 重新设置布局
        if (listData.size() > 8) {
            actionLayout.setVisibility(View.VISIBLE);
            bottomDivider.setVisibility(View.VISIBLE);
            itemsContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, rowHeight * 2));
            maxText.setVisibility(View.VISIBLE);
        } else {
            actionLayout.setVisibility(View.GONE);
            bottomDivider.setVisibility(View.GONE);
            itemsContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, rowHeight * calculateRows(listData)));
            maxText.setVisibility(View.GONE);
        }
        expanded = false;
    }
    
    public void setSelectedIndex(int index) {
        this.selectedIndex = index;
        adapter.notifyDataSetChanged();
    }

    /**
     * 根据 items 的数量，计算出需要显示的行数（每行 4 个）。
     * @param items list
     * @return int 行数
     */
    private int calculateRows(List<GDHeaderBean> items) {
        if (StringUtils.isEmptyList(items)) {
            return 0;
        }
        int count = items.size();
        // Ceiling of count/4: 8 gives 2 rows, 9 gives 3.
        int rows = count / 4 + (count % 4 == 0 ? 0 : 1);
        return rows;
    }

    /**
     * 自定义 RecyclerAdapter
     */
    public class ItemAdapter<T> extends RecyclerView.Adapter
    {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        /**
         * The cast holds because createHolder is the only factory and always returns a
         * HeaderViewHolder.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((HeaderViewHolder) holder, position);
        }

        public HeaderViewHolder createHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.item_slide_recycler, parent, false);
            return new HeaderViewHolder(itemView);
        }
        public void bindHolder(HeaderViewHolder holder, int position) {
            GDHeaderBean item = items.get(position);
            holder.bind(item, position);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    private class HeaderViewHolder extends RecyclerView.ViewHolder {
        private View rootView;
        private final RelativeLayout itemLayout;
        private final ImageView itemImage;

        private final TextView itemText;
        public HeaderViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            itemLayout = rootView.findViewById(R.id.item_rl);
            itemImage = rootView.findViewById(R.id.item_img);
            itemText = rootView.findViewById(R.id.item_tv);
        }

        public void bind(final GDHeaderBean item, final int position) {
            // The background is cleared for other positions because a recycled holder may still
            // carry the selected one.
            if (selectedIndex == position) {
                itemLayout.setBackgroundResource(R.drawable.bg_slied_rv_selected);
            } else {
                itemLayout.setBackground(null);
            }
            // An id equal to the string "null" shows the text view instead of an image, and no
            // image is loaded.
            if ("null".equals(item.getId())) {
                itemText.setVisibility(View.VISIBLE);
                itemImage.setVisibility(View.GONE);
            } else {
                itemText.setVisibility(View.GONE);
                itemImage.setVisibility(View.VISIBLE);
                ImageLoader.load(context, itemImage, item.getImgUrl());
            }
            // Listeners are rebuilt on each bind so they capture the item and position currently
            // shown.
            rootView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (itemClickListener != null) {
                        itemClickListener.onSuccess(item, position);
                    }
                }
            });
            rootView.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    if (itemClickListener != null) {
                        // Long presses report position − 1 and nothing for position 0, while taps
                        // report the position unchanged.
                        if (position != 0) {
                            itemClickListener.onLongClick(item, position - 1);
                        }
                    }
                    // Returning true consumes the long press, so the tap listener does not also
                    // fire on release.
                    return true;
                }
            });
        }
    }

    /**
     * 禁止滚动
     */
    private static class NoScrollGridLayoutManager extends GridLayoutManager {
        public NoScrollGridLayoutManager(Context context, int spanCount) {
            super(context, spanCount);
        }
        /**
         * With vertical scrolling off, rows past the container height stay hidden instead of
         * scrolling into view.
         */
        @Override
        public boolean canScrollVertically() {
            return false;
        }
    }

    /**
     * With a null callback, taps and long presses do nothing.
     */
    public void setItemClick(IndexedCallback clickListener) {
        itemClickListener = clickListener;
    }
}
