/*
 * Shows two expression panels in one fragment: type 0 lists Doutu GIF items and type 1 lists meme
 * sets, each as a four-column grid inside its own FrameLayout. Each ExpressionPanel builds its
 * adapter over the fragment list it sees at that moment. setDoutuList and setMemeList replace that
 * list and refresh every panel. A refresh recomputes the empty view, folds the list to at most 12
 * items while collapsed, and hands the result to the adapter. Tapping an item logs a click and
 * opens a preview activity carrying the bean.
 */
package com.ralberen.keyboard.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralberen.keyboard.core.EventTracker;
import com.cyralin.llibrary.utils.ResourceUtils;
import com.ralberen.keyboard.core.LoginHelper;
import com.ralberen.keyboard.R;
import com.ralberen.keyboard.activity.GifPreviewMiYuAct;
import com.ralberen.keyboard.activity.MemePreviewMiYuAct;
import com.ralberen.keyboard.emoji.bean.DoutuBean;
import com.ralberen.keyboard.emoji.bean.MemeBean;
import com.ralberen.keyboard.DoutuRepository;
import com.ralberen.keyboard.AppContext;
import com.ralberen.keyboard.util.DrawableUtils;
import com.ralberen.keyboard.view.RoundedCornersImage;
import com.cyralin.image.ImageLoader;
import com.cyralin.llibrary.utils.ContextUtils;
import com.cyralin.llibrary.utils.text.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class ExpressionBottomMiYuFragment extends BaseMiYuFragment {

    /**
     * Read only when panels are constructed, so it must be set before onCreateView for the
     * empty-view tap to be wired.
     */
    private ExpressionSelectListener listener;
    private FrameLayout doutuLayout;
    private FrameLayout taoluLayout;

    /**
     * One entry per FrameLayout found in the inflated layout, appended by setupPanel and walked by
     * every refresh loop.
     */
    private List<ExpressionPanel> panels = new ArrayList<ExpressionPanel>();

    /**
     * Replaced by reference, not copied, in the setters. ExpressionPanel reads these fields
     * directly on each refresh, so the newest list is always the one shown.
     */
    private List<DoutuBean> doutuList = new ArrayList<DoutuBean>();
    private List<MemeBean.DataBean> memeList = new ArrayList<MemeBean.DataBean>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflating through a MaterialTheme wrapper gives the panel views that theme whatever the
        // hosting activity uses.
        Context wcontext = new ContextThemeWrapper(getActivity(), R.style.MaterialTheme);

        LayoutInflater localInflater = inflater.cloneInContext(wcontext);

        View view = localInflater.inflate(R.layout.fragment_expression_bottom, container, false);

        initViews(view);

        return view;
    }

    private void initViews(View view) {
        doutuLayout = (FrameLayout) view.findViewById(R.id.fl_doutu);
        taoluLayout = (FrameLayout) view.findViewById(R.id.fl_taolu);

        // The codes 0 and 1 choose the adapter class in ExpressionPanel and the branch taken in
        // refresh.
        setupPanel(doutuLayout, 0);
        setupPanel(taoluLayout, 1);
    }

    private void setupPanel(FrameLayout layout, int type){
        // A layout missing its container is skipped, and no panel of that type exists.
        if (layout != null){
            layout.removeAllViews();
            // Inflated with no parent, so the item root's layout attributes are dropped and
            // addView applies the FrameLayout's default params.
            View panelView = View.inflate(getContext(), R.layout.fragment_expression_item, null);
            layout.addView(panelView);
            ExpressionPanel panel = new ExpressionPanel(panelView, getContext(), type, listener);
            panels.add(panel);
        }
    }

    @Override
    public void onLazyLoad() {
        super.onLazyLoad();
    }

    /**
     * The event id and item id vary, while "entry" and "click" stay fixed for both item kinds.
     */
    private void trackClick(String id, String typename) {
        EventTracker.getInstance().track(id, "entry", "", typename, "click");
    }

    public void setOnExpressionSelectListener(ExpressionSelectListener listener){
        this.listener = listener;
    }
    /**
     * Refreshes every panel, not only the Doutu one. Each panel re-reads just the list for its own
     * type, so the meme panel simply re-renders unchanged data.
     */
    public void setDoutuList(List<DoutuBean> list){
        this.doutuList = list;
        for (ExpressionPanel panel : panels){
            if (panel != null){
                panel.refresh();
            }
        }
    }

    public void setMemeList(List<MemeBean.DataBean> list){
        this.memeList = list;
        for (ExpressionPanel panel : panels){
            if (panel != null){
                panel.refresh();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebinds current items without replacing lists, which reruns bindMeme so lock icons
        // reflect the present login and purchase state.
        for (ExpressionPanel panel : panels){
            if (panel != null){
                panel.refreshItems();
            }
        }
    }

    /**
     * Receives the panel type (0 or 1) when the user taps that panel's empty view.
     */
    public interface ExpressionSelectListener{
        void onExpressionSelected(int type);
    }

    /**
     * Owns one panel's views and its fold state, and reads the enclosing fragment's lists
     * directly.
     */
    class ExpressionPanel{

        private View root;
        private int type;
        private Context context;
        private RelativeLayout loadMoreLayout;
        private TextView loadMoreText;
        private TextView emptyView;
        private RecyclerView recyclerView;
        private RecyclerView.Adapter adapter;

        private static final int STATE_COLLAPSED = 1;
        private static final int STATE_EXPANDED = 2;
        /**
         * Every panel starts collapsed, showing at most 12 items until the toggle is tapped.
         */
        private int expandState = STATE_COLLAPSED;

        public ExpressionPanel(View root, Context context, int type, final ExpressionSelectListener listener){
            this.context = context;
            this.root = root;
            this.type = type;
            emptyView = (TextView) root.findViewById(R.id.tv_market_taolu_empty);
            loadMoreLayout = (RelativeLayout) root.findViewById(R.id.rl_loadMore);
            loadMoreText = (TextView) root.findViewById(R.id.tv_loadMore);
            // The tap reports the panel type and then hides the empty view.
            if (listener != null){
                emptyView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null){
                            listener.onExpressionSelected(type);
                        }
                        hideEmpty();
                    }
                });
            }
            recyclerView = (RecyclerView) root.findViewById(R.id.expression_list_id);
            // The grid cannot scroll by itself, so its length is set only by how many items the
            // fold lets through.
            recyclerView.setLayoutManager(new ExpressionGridLayoutManager(getContext(), 4));
            // Any type other than 0 gets a MemeAdapter.
            if (type == 0){
                adapter = new DoutuAdapter(doutuList, type);
            }else{
                adapter = new MemeAdapter(memeList, type);
            }
            recyclerView.setAdapter(adapter);
        }

        public void hideEmpty(){
            emptyView.setVisibility(View.GONE);
        }

        @SuppressWarnings("unchecked")
        public List applyFold(List list) {
            if (emptyView == null) {
                return list;
            }
            // A visible empty view means no items, so the toggle is hidden and the list is passed
            // through.
            if (emptyView.getVisibility() == View.VISIBLE) {
                loadMoreLayout.setVisibility(View.GONE);
                return list;
            } else {
                loadMoreLayout.setVisibility(View.VISIBLE);
            }
            // Reinstalled on every refresh, and the tap handler toggles the state and re-runs
            // refresh to apply it.
            loadMoreLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (STATE_COLLAPSED == expandState) {
                        // 原本是收起状态，点击后要展开
                        expandState = STATE_EXPANDED;
                    } else {
                        expandState = STATE_COLLAPSED;
                    }
                    refresh();
                }
            });
            if (STATE_COLLAPSED == expandState) {
                loadMoreText.setText(ResourceUtils.getString(R.string.unfold_more));
                Drawable drawable = ContextUtils.getContext().getResources().getDrawable(R.drawable.ic_arrow_unfold);
                // setCompoundDrawables draws nothing unless bounds are set, so the arrow gets its
                // minimum size first.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                loadMoreText.setCompoundDrawables(null, null, drawable, null);
                return limitItems(list);
            } else {
                loadMoreText.setText(ResourceUtils.getString(R.string.fold));
                Drawable drawable = ContextUtils.getContext().getResources().getDrawable(R.drawable.ic_arrow_fold);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                loadMoreText.setCompoundDrawables(null, null, drawable, null);
                return list;
            }
        }

        @SuppressWarnings("unchecked")
        private List limitItems(List list){
            if (list != null && list.size() > 12) {
                List list1 = new ArrayList();
                for (int i = 0; i < 12; i++) {
                    list1.add(list.get(i));
                }
                return list1;
            }
            return list;
        }

        public void refresh(){
            if (adapter != null){
                if (type == 0 && adapter instanceof DoutuAdapter){
                    // The empty view is set before applyFold because applyFold decides whether to
                    // show the toggle from that visibility.
                    emptyView.setVisibility(StringUtils.isEmpty(doutuList) ? View.VISIBLE : View.GONE);
                    List list = applyFold(doutuList);
                    ((DoutuAdapter)adapter).setItems(list);
                }else if (type == 1 && adapter instanceof MemeAdapter){
                    emptyView.setVisibility(StringUtils.isEmpty(memeList) ? View.VISIBLE : View.GONE);
                    List list = applyFold(memeList);
                    ((MemeAdapter)adapter).setItems(list);
                }
                // Runs even when the type and adapter match neither branch, so the grid is still
                // redrawn.
                adapter.notifyDataSetChanged();
            }
        }

        /**
         * Notifies a change on all current rows, 0 through count minus 1, and skips an empty
         * adapter.
         */
        public void refreshItems(){
            if (adapter != null){
                if (adapter.getItemCount() > 0){
                    adapter.notifyItemRangeChanged(0, adapter.getItemCount());
                }
            }
        }

        public View getView(){
            return root;
        }
    }

    /**
     * One grid cell. Its type comes from the adapter and is forwarded to the GIF preview.
     */
    class ExpressionItemHolder extends RecyclerView.ViewHolder{
        RoundedCornersImage thumb;
        TextView nameView;
        View rootView;
        private final ImageView lockView;
        private int type;

        public ExpressionItemHolder(View itemView, int type) {
            super(itemView);
            this.rootView = itemView;
            this.type = type;
            thumb = (RoundedCornersImage) itemView.findViewById(R.id.expression_thumb);
            nameView = (TextView) itemView.findViewById(R.id.expression_name);
            lockView = (ImageView) itemView.findViewById(R.id.iv_lock);
        }

        public void bindDoutu(final DoutuBean doutu, int position){
            String imgUrl = DrawableUtils.addPrefix(doutu.getImgUrl(), "http://");
            // Doutu items never show a lock.
            lockView.setVisibility(View.GONE);
            String title = doutu.getTitle();
            ImageLoader.loadImage(AppContext.context, thumb, imgUrl, R.drawable.gif_default_for_candidate);
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //gif打点统计
                    trackClick("50000729", doutu.getDoutuId());

                    // The whole bean travels as the "data" extra, with the panel type under
                    // "type".
                    Intent intent = new Intent(getActivity(), GifPreviewMiYuAct.class);
                    intent.putExtra("type", type);
                    intent.putExtra("data", doutu);
                    startActivity(intent);
                }
            });
            nameView.setText(title);
        }

        public void bindMeme(final MemeBean.DataBean meme, int position){
            if (meme == null){
                return;
            }
            // An empty name leaves the title text untouched.
            if (!StringUtils.isEmpty(meme.getTaotu_name())) {
                nameView.setText(meme.getTaotu_name());
            }
            final String imageUrl = meme.getImage();
            ImageLoader.loadImage(AppContext.context, thumb, imageUrl, R.drawable.gif_default_for_candidate);
            // "2" shows the VIP badge. Otherwise a logged-out user with an unpurchased item whose
            // flag is not "3" sees the video icon. Example: flag "1", logged out and not purchased
            // gives the video icon, while the same item once logged in shows no lock.
            if ("2".equals(meme.getIs_vip())) {
                lockView.setVisibility(View.VISIBLE);
                lockView.setImageResource(R.drawable.icon_meme_vip_round);
            }else if (!LoginHelper.isLogin() && !DoutuRepository.getInstance().isPurchased(meme.getId())
                    && !"3".equals(meme.getIs_vip())) {
                lockView.setVisibility(View.VISIBLE);
                lockView.setImageResource(R.drawable.ic_blossomtxt_video);
            } else {
                lockView.setVisibility(View.GONE);
            }
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Logged with the meme id, then the preview opens with the bean as the "data"
                    // extra.
                    trackClick("50000730", meme.getId());
                    Intent i = new Intent(getActivity(), MemePreviewMiYuAct.class);
                    i.putExtra("data", meme);
                    startActivity(i);
                }
            });
        }
    }

    /**
     * Holds the list reference given by refresh through setItems. A null list reports zero items.
     */
    public class DoutuAdapter extends RecyclerView.Adapter{
        List<DoutuBean> items;
        private int type;

        public DoutuAdapter(List<DoutuBean> items, int type){
            this.items = items;
            this.type = type;
        }

        public void setItems(List<DoutuBean> items){
            this.items = items;
        }

        public DoutuBean getItem(int position){
            // Out-of-range positions, including negative ones, yield null instead of throwing.
            if (position >= 0 && items.size() > position){
                return items.get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions, so they change whenever the list is replaced or folded.
            return position;
        }

        @Override
        public ExpressionItemHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            // Each cell inflates with no parent and inherits this adapter's type.
            return new ExpressionItemHolder(AppContext.layoutInflater.inflate(R.layout.expression_all_item, null), type);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
            ExpressionItemHolder holder = (ExpressionItemHolder)viewHolder;
            // RecyclerView only binds positions below getItemCount, so get(i) stays in range.
            holder.bindDoutu(items.get(i), i);
        }

        @Override
        public int getItemCount() {
            return items == null ? 0 : items.size();
        }
    }

    /**
     * Mirrors DoutuAdapter, but binds meme beans through bindMeme.
     */
    public class MemeAdapter extends RecyclerView.Adapter{
        List<MemeBean.DataBean> items;
        private int type;

        public MemeAdapter(List<MemeBean.DataBean> items, int type){
            this.items = items;
            this.type = type;
        }

        public void setItems(List<MemeBean.DataBean> items){
            this.items = items;
        }

        public MemeBean.DataBean getItem(int position){
            if (position >= 0 && items.size() > position){
                return items.get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public ExpressionItemHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return new ExpressionItemHolder(AppContext.layoutInflater.inflate(R.layout.expression_all_item, null), type);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
            ExpressionItemHolder holder = (ExpressionItemHolder)viewHolder;
            holder.bindMeme(items.get(i), i);
        }

        @Override
        public int getItemCount() {
            return items == null ? 0 : items.size();
        }
    }
}
