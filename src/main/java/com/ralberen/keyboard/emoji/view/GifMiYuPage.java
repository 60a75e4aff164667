/*
 * Shows a four-column grid of GIF emoji inside the keyboard, filled either from local lists handed
 * to showItems or from a cloud theme fetched through CloudThemeLoader. The type given to the
 * service constructor picks the adapter in initView. For a cloud load, setCloudTabData stores the
 * theme and passes its id to the adapter, then loadData shows the spinner and registers this page
 * as listener. The loader later calls onLoadSuccess or onLoadFail, which swap the spinner for the
 * grid or for a message. A support notice follows whether DoutuRepository accepts the package
 * currently being typed into.
 */
package com.ralberen.keyboard.emoji.view;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ralberen.keyboard.core.EmojiPopupWindow;
import com.ralberen.keyboard.core.BasePageAdapter;
import org.jetbrains.annotations.Nullable;
import com.ralberen.keyboard.core.RecentEmojiAdapter;
import com.ralberen.keyboard.core.UrlEmojiAdapter;
import com.ralberen.keyboard.core.CloudThemeLoader;
import com.ralberen.keyboard.FontManager;
import com.ralberen.keyboard.MiYuIMEService;
import com.ralberen.keyboard.R;
import com.ralberen.keyboard.emoji.bean.EmojiBean;
import com.ralberen.keyboard.emoji.bean.EmojiCategoryBean;
import com.ralberen.keyboard.DoutuRepository;
import com.ralberen.keyboard.AppContext;
import com.ralberen.keyboard.theme.ThemeManager;
import com.ralberen.keyboard.util.DrawableUtils;
import com.ralberen.keyboard.xrecyclerview.XRecyclerView;
import com.cyralin.llibrary.utils.text.StringUtils;

import java.util.List;

/**
 * T is the element type handed to showItems and on to the adapter; cloud results instead arrive as
 * EmojiBean lists through the OnLoadListener callbacks.
 */
public class GifMiYuPage<T> extends LinearLayout implements CloudThemeLoader.OnLoadListener<EmojiBean> {
    /**
     * Keys matched in initView to choose the adapter; url and like data share the same
     * UrlEmojiAdapter.
     */
    public static final String TYPE_LIKE_DATA = "like_data";
    public static final String TYPE_RECENT_PATH_DATA = "recent_path_data";
    public static final String TYPE_URL_DATA = "url_data";

    private BasePageAdapter adapter;
    private XRecyclerView recyclerView;
    private View rootView;
    private Animation refreshAnimation;
    private ScrollView scrollView;
    private TextView emptyText;
    private RelativeLayout errorLayout;
    private ImageView clLoading;
    /**
     * Only forwarded to RecentEmojiAdapter; the other page types ignore it.
     */
    private boolean autoLoad;
    private TextView tvNoSupport;
    private ViewStub vsFunctionLock;
    /**
     * Cell width passed to every adapter and used to work out itemGap.
     */
    private int itemWidth = DrawableUtils.dp2px(80.0F);
    private int itemSpacing = DrawableUtils.dp2px(12.0F);
    // horizontal gap that spreads four columns evenly over the screen width
    private int itemGap = (AppContext.screenWidth - itemWidth * 4) / 5;

    /**
     * These four are set only by the service constructor; when the page is inflated from XML they
     * stay null, so initView finds no type and leaves adapter null.
     */
    private EmojiPopupWindow pageListener;
    private String type;
    private EmojiCategoryBean.ThemeBean theme;
    private MiYuIMEService service;

    public GifMiYuPage(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public GifMiYuPage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        rootView = LayoutInflater.from(context).inflate(R.layout.gif_page_layout, this);
        scrollView = rootView.findViewById(R.id.gif_scrollview_id);
        recyclerView = rootView.findViewById(R.id.gif_page_recycler);
        tvNoSupport = rootView.findViewById(R.id.tv_noSupportGif);
        // A null type maps to the empty string so the switch falls to default instead of throwing.
        switch (type == null ? "" : type) {
            case TYPE_RECENT_PATH_DATA:
                adapter = new RecentEmojiAdapter(pageListener, service, itemWidth);
                recyclerView.setPullRefreshEnabled(false);
                recyclerView.setLoadingMoreEnabled(false);
                adapter.setAutoLoad(autoLoad);
                break;
            case TYPE_URL_DATA://网络表情
            case TYPE_LIKE_DATA:
                adapter = new UrlEmojiAdapter(pageListener, service, itemWidth);
                recyclerView.setPullRefreshEnabled(false);
                recyclerView.setLoadingMoreEnabled(false);
                break;
            default:
                break;
        }
        // Four columns here must match the factor of four used in itemGap, or the gaps no longer
        // fill the width.
        recyclerView.setLayoutManager(new GridLayoutManager(context, 4));
        recyclerView.addItemDecoration(new SpacingDecoration());
        recyclerView.setAdapter(adapter);
        // No item animator, so data swaps redraw the grid without change animations.
        recyclerView.setItemAnimator(null);
        emptyText = (TextView) rootView.findViewById(R.id.tv_noEmoji);
        refreshAnimation = AnimationUtils.loadAnimation(context, R.anim.refresh_rotation);
        // Ten repeats means the spinner turns eleven times and then stops on its own if the load
        // takes longer.
        refreshAnimation.setRepeatCount(10);
        errorLayout = rootView.findViewById(R.id.rl_error_content);
        clLoading = rootView.findViewById(R.id.cl_loading);
        vsFunctionLock = rootView.findViewById(R.id.vs_function_lock);
    }

    private class SpacingDecoration extends RecyclerView.ItemDecoration {

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Each cell gets itemGap on its left and itemSpacing below, nothing on top or right;
            // for a 1080 px screen and 240 px cells, itemGap is (1080 - 960) / 5 = 24 px.
            outRect.set(itemGap, 0, 0, itemSpacing);
        }
    }

    /**
     * Fields are assigned before initView so its switch sees the real type, listener and service;
     * the field initializers have already run once super returns.
     */
    public GifMiYuPage(MiYuIMEService service, EmojiPopupWindow listener, String type, boolean autoLoad) {
        super(service);
        pageListener = listener;
        this.type = type;
        this.service = service;
        this.autoLoad = autoLoad;
        initView(service);
    }

    /**
     * Must run before loadData, which does nothing without a theme; needs a non-null themeBean and
     * an adapter, so only pages built with a known type can use it.
     */
    public void setCloudTabData(EmojiCategoryBean.ThemeBean themeBean) {
        theme = themeBean;
        adapter.setTabId(theme.id);
    }

    /**
     * The call returns at once; the result reaches onLoadSuccess or onLoadFail.
     */
    public void loadData() {
        if (theme != null) {
            showLoading();
            CloudThemeLoader.INSTANCE.getGifListData(theme.id, this);
        }
    }

    /**
     * Only the recent-path page reloads; for other adapters, or a null adapter, the call is
     * ignored.
     */
    public void refreshRecent() {
        if (adapter != null && adapter instanceof RecentEmojiAdapter) {
            RecentEmojiAdapter recentAdapter = (RecentEmojiAdapter) adapter;
            recentAdapter.reload();
        }
    }

    public void showItems(List<T> items) {
        if (adapter != null) {
            adapter.setData(items);
            updateNoSupportView();

            // A null or empty list still reaches the adapter but leaves the empty text and scroll
            // view as they were.
            if (items != null && items.size() > 0) {
                emptyText.setVisibility(GONE);
                scrollView.setVisibility(VISIBLE);
            }
            adapter.notifyDataSetChanged();
        }
    }

    private void updateNoSupportView() {
        // Support is checked against the package of the app currently being typed into, so the
        // notice can change from one call to the next.
        boolean isSupport = DoutuRepository.getInstance().isSupported(MiYuIMEService.getInstance().getCurrentPackageName());
        if (isSupport) {
            tvNoSupport.setVisibility(GONE);
        } else {
            tvNoSupport.setVisibility(VISIBLE);
        }
    }

    /**
     * Turns the status area into a text message: the spinner stops if it is showing, the text
     * takes the keyboard style color and current font, and the grid is hidden.
     */
    public void showMessage(String message) {
        try {
            if (errorLayout == null) {
                return;
            }
            if (errorLayout.getVisibility() == GONE) {
                errorLayout.setVisibility(VISIBLE);
            }
            if (clLoading.getVisibility() == VISIBLE) {
                refreshAnimation.cancel();
                clLoading.clearAnimation();
                clLoading.setVisibility(GONE);
            }
            if (emptyText.getVisibility() == GONE) {
                emptyText.setVisibility(VISIBLE);
            }

            emptyText.setTextColor(DrawableUtils.getStyleColor(50, ThemeManager.keyboardStyle));
            emptyText.setTypeface(FontManager.getInstance().getTypeface());
            emptyText.setText(message);
            emptyText.setVisibility(VISIBLE);

            scrollView.setVisibility(GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void hideLoading() {
        try {
            if (refreshAnimation != null) {
                refreshAnimation.cancel();
                clLoading.clearAnimation();
            }
            clLoading.setVisibility(GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setData(final List<? extends EmojiBean> data) {
        // Empty lists return early, so the adapter keeps its previous items.
        if (StringUtils.isEmpty(data)) {
            return;
        }
        adapter.setData(data);
        adapter.notifyDataSetChanged();
    }

    /**
     * Shows the spinner and hides the grid and the empty text; returns quietly if the layout has
     * no error container.
     */
    public void showLoading() {
        if (errorLayout == null) {
            return;
        }
        if (errorLayout.getVisibility() == GONE) {
            errorLayout.setVisibility(VISIBLE);
        }
        if (clLoading.getVisibility() == GONE) {
            clLoading.setVisibility(VISIBLE);
        }
        if (emptyText.getVisibility() == VISIBLE) {
            emptyText.setVisibility(GONE);
        }
        // Restarted on every call, so the eleven turns count from the latest load.
        clLoading.startAnimation(refreshAnimation);

        scrollView.setVisibility(GONE);
    }


    @Override
    public void onLoadSuccess(@Nullable List<? extends EmojiBean> data) {
        if (scrollView != null) {
            if (scrollView.getVisibility() == GONE) {
                scrollView.setVisibility(VISIBLE);
            }
        }
        if (adapter != null && recyclerView != null) {
            hideLoading();
            if (StringUtils.isEmpty(data)) {
                showMessage("（无）");
            } else {
                setData(data);
            }
        }
    }

    @Override
    public void onLoadFail(@Nullable String errorType, @Nullable String errorStr) {
        showMessage(StringUtils.getString(R.string.network_connect_error));
    }
}
