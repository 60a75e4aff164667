/*
 * Shows a four-column grid of meme images inside the keyboard for one of four sources: recent,
 * taotu, the user's own, or downloaded theme emoji. The type from the service constructor picks
 * the adapter in initView. loadTheme starts an EmojiLoader request with this page as the callback,
 * and onLoadSuccess, onHasMore or showMessage then swap the spinner for the grid or for a message.
 * A message can offer a retry button that repeats loadTheme with the last chosen theme. The first
 * time a downloaded theme is loaded without cached emoji, the result is also saved through
 * ImageStorageManager.
 */
package com.ralberen.keyboard.emoji.view;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ralberen.keyboard.core.EmojiPopupWindow;
import com.ralberen.keyboard.core.BasePageAdapter;
import com.ralberen.keyboard.core.EmojiLoader;
import org.jetbrains.annotations.NotNull;
import com.ralberen.keyboard.core.EventTracker;
import com.ralberen.keyboard.core.RecentMemeAdapter;
import com.ralberen.keyboard.core.MyMemePageAdapter;
import com.ralberen.keyboard.core.TaotuMemeAdapter;
import com.ralberen.keyboard.core.ThirdLvClickCallback;
import com.ralberen.keyboard.core.DownloadedMemeAdapter;
import com.ralberen.keyboard.FontManager;
import com.ralberen.keyboard.MiYuIMEService;
import com.ralberen.keyboard.R;
import com.ralberen.keyboard.emoji.bean.EmojiBean;
import com.ralberen.keyboard.emoji.bean.EmojiCategoryBean;
import com.ralberen.keyboard.ImageStorageManager;
import com.ralberen.keyboard.AppContext;
import com.ralberen.keyboard.theme.ThemeManager;
import com.ralberen.keyboard.util.DrawableUtils;
import com.ralberen.keyboard.xrecyclerview.XRecyclerView;
import com.cyralin.llibrary.utils.text.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * T is the element type given by the loader callbacks; loadTheme casts this page to a callback of
 * either ThemeBean or EmojiBean, which works because the generic type is erased at runtime.
 */
public class MemeMiYuPage<T> extends LinearLayout implements EmojiLoader.EmojiLoadCallback<T> {
    /**
     * Keys matched in initView to choose the adapter, and checked again in loadTheme, setData and
     * setThirdLvClickCallback.
     */
    public static final String TYPE_MY_DATA = "my_data";
    public static final String TYPE_TAOTU_DATA = "taotu_data";
    public static final String TYPE_DOWNLOADED_DATA = "downloaded_data";
    public static final String TYPE_RECENT_DATA = "recent_data";

    private BasePageAdapter adapter;
    private XRecyclerView recyclerView;
    private Animation refreshAnimation;
    private ScrollView scrollView;
    /**
     * Created fresh in every initView, so it is non-null once any constructor finishes.
     */
    private EmojiLoader themeLoader;
    private ThirdLvClickCallback thirdLevelCallback;
    private TextView emptyText;
    private TextView retryButton;
    private RelativeLayout errorLayout;
    private ImageView clLoading;
    private boolean loadOnStart;
    private int itemWidth = DrawableUtils.dp2px(80.0F);
    private int itemSpacing = DrawableUtils.dp2px(12.0F);
    // horizontal gap that spreads four columns evenly over the screen width
    private int itemGap = (AppContext.screenWidth - itemWidth * 4) / 5;

    private EmojiPopupWindow listener;
    private String type;
    /**
     * Set only by a downloaded-type loadTheme call; read by the retry button and by setData when
     * caching.
     */
    private EmojiCategoryBean.ThemeBean selectedTheme;
    private MiYuIMEService service;
    private boolean autoLoad;

    public MemeMiYuPage(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public MemeMiYuPage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        View rootView = LayoutInflater.from(context).inflate(R.layout.meme_page_layout, this);
        scrollView = rootView.findViewById(R.id.gif_scrollview_id);
        recyclerView = rootView.findViewById(R.id.gif_page_recycler);

        themeLoader = new EmojiLoader();
        // A null type, as with the XML constructors, falls to default and leaves adapter null.
        switch (type == null ? "" : type) {
            case TYPE_RECENT_DATA:
                adapter = new RecentMemeAdapter(listener, service, itemWidth);
                recyclerView.setPullRefreshEnabled(false);
                recyclerView.setLoadingMoreEnabled(false);
                adapter.setAutoLoad(autoLoad);
                break;
            case TYPE_TAOTU_DATA:
                adapter = new TaotuMemeAdapter(listener, service, itemWidth);
                recyclerView.setPullRefreshEnabled(false);
                recyclerView.setLoadingMoreEnabled(false);
                break;
            case TYPE_MY_DATA:
                adapter = new MyMemePageAdapter(listener, service, itemWidth);
                recyclerView.setPullRefreshEnabled(false);
                recyclerView.setLoadingMoreEnabled(false);
                break;
            case TYPE_DOWNLOADED_DATA:
                adapter = new DownloadedMemeAdapter(listener, service, itemWidth);
                recyclerView.setPullRefreshEnabled(false);
                recyclerView.setLoadingMoreEnabled(false);
                break;
            default:
                break;
        }
        recyclerView.setLayoutManager(new GridLayoutManager(context, 4));
        recyclerView.addItemDecoration(new SpacingDecoration());
        recyclerView.setAdapter(adapter);
        recyclerView.setItemAnimator(null);
        emptyText = (TextView) rootView.findViewById(R.id.tv_noEmoji);
        refreshAnimation = AnimationUtils.loadAnimation(context, R.anim.refresh_rotation);
        // Ten repeats means the spinner turns eleven times before stopping on its own.
        refreshAnimation.setRepeatCount(10);
        errorLayout = rootView.findViewById(R.id.rl_error_content);
        retryButton = rootView.findViewById(R.id.tv_load_again);
        clLoading = rootView.findViewById(R.id.cl_loading);
    }

    private class SpacingDecoration extends RecyclerView.ItemDecoration {

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Each cell gets itemGap on its left and itemSpacing below; with a 1080 px screen and
            // 240 px cells the gap is (1080 - 960) / 5 = 24 px.
            outRect.set(itemGap, 0, 0, itemSpacing);
        }
    }

    /**
     * Fields are assigned before initView so its switch sees the real type, listener, service and
     * autoLoad.
     */
    public MemeMiYuPage(MiYuIMEService service, EmojiPopupWindow listener, String type, boolean autoLoad) {
        super(service);
        this.listener = listener;
        this.type = type;
        this.service = service;
        this.autoLoad = autoLoad;
        initView(service);
    }


    /**
     * Sends the panel name, then "entry", three empty strings and the first type, in that order.
     */
    private void reportEvent(String emoji_panel, String first_type) {
        EventTracker.getInstance().track(emoji_panel, "entry", "", "", "", first_type);
    }

    /**
     * The spinner shows for every type, but a request starts only for taotu, which ignores the
     * theme argument, or for downloaded with a theme whose id is non-empty.
     */
    public void loadTheme(EmojiCategoryBean.ThemeBean theme) {
        if (themeLoader != null) {

            showLoading();
            if (TYPE_TAOTU_DATA.equals(type)) {
                themeLoader.loadTaotuThemes((EmojiLoader.EmojiLoadCallback<EmojiCategoryBean.ThemeBean>) this);
            }

            if (TYPE_DOWNLOADED_DATA.equals(type)) {
                // The theme is remembered only when its id is valid, so a retry reuses the last
                // valid theme.
                if (theme != null && !StringUtils.isEmpty(theme.id)) {
                    selectedTheme = theme;
                    themeLoader.loadThemeEmojis(theme.id, (EmojiLoader.EmojiLoadCallback<EmojiBean>) this);
                }
            }
        }
    }

    /**
     * A non-empty list hides the error container and shows the grid; an empty one reaches the
     * adapter but changes no visibility.
     */
    public void showItems(List<T> items) {
        if (adapter != null) {
            adapter.setData(items);
            if (!StringUtils.isEmpty(items)) {
                errorLayout.setVisibility(GONE);
                scrollView.setVisibility(VISIBLE);
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Shows a themed text message in place of the grid and spinner; with retryButtonVisible the
     * retry button appears, otherwise it is hidden.
     */
    public void showMessage(String message, boolean retryButtonVisible) {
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
            emptyText.setTextColor(DrawableUtils.getStyleColor(50, ThemeManager.keyboardStyle));
            emptyText.setTypeface(FontManager.getInstance().getTypeface());
            emptyText.setText(message);
            emptyText.setVisibility(VISIBLE);

            scrollView.setVisibility(GONE);
            if (retryButtonVisible) {
                retryButton.setTypeface(FontManager.getInstance().getTypeface());
                retryButton.setVisibility(VISIBLE);
                // A new listener replaces the old one on each call, so a click always retries with
                // the selectedTheme current at click time.
                retryButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadTheme(selectedTheme);
                    }
                });
            } else {
                retryButton.setVisibility(GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike the message view, loading hides the error container; the spinner restarts on every
     * call.
     */
    public void showLoading() {
        if (errorLayout == null) {
            return;
        }
        if (errorLayout.getVisibility() == VISIBLE) {
            errorLayout.setVisibility(GONE);
        }
        if (clLoading.getVisibility() == GONE) {
            clLoading.setVisibility(VISIBLE);
        }
        clLoading.startAnimation(refreshAnimation);
        scrollView.setVisibility(GONE);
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

    private void setData(final List<?> data) {
        // Empty lists return early, so the adapter keeps its previous items.
        if (StringUtils.isEmpty(data)) {
            return;
        }
        if (TYPE_DOWNLOADED_DATA.equals(type)) {
            // Caches only when the chosen theme has no emoji yet; the copy carries the theme's
            // fields plus the new list, so later loads of the same theme object skip saving.
            if (selectedTheme != null && StringUtils.isEmpty(selectedTheme.emojis)) {
                EmojiCategoryBean.ThemeBean theme = new EmojiCategoryBean.ThemeBean();
                theme.id = selectedTheme.id;
                theme.theme_name = selectedTheme.theme_name;
                theme.lid = selectedTheme.lid;
                theme.weight = selectedTheme.weight;
                theme.download = selectedTheme.download;
                theme.author = selectedTheme.author;
                theme.image = selectedTheme.image;
                theme.create_time = selectedTheme.create_time;
                // Unchecked cast: in the downloaded case the list holds EmojiBean items, as
                // requested by loadTheme.
                theme.emojis = (List<EmojiBean>) data;
                ImageStorageManager.getInstance().saveTheme(theme);
            }
        }
        adapter.setData(data);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onHasMore(boolean hasMore) {
        if (hasMore) {
            if (recyclerView != null) {
                recyclerView.setNoMore(true);
            }
        } else {
            showMessage(StringUtils.getString(R.string.network_connect_error2), true);
        }
    }

    @Override
    public void onLoadSuccess(@NotNull ArrayList<T> items, boolean hasMore) {
        if (scrollView != null) {
            if (scrollView.getVisibility() == GONE) {
                scrollView.setVisibility(VISIBLE);
            }
        }

        if (errorLayout.getVisibility() == VISIBLE) {
            errorLayout.setVisibility(GONE);
        }

        if (adapter != null && recyclerView != null) {
            hideLoading();
            if (StringUtils.isEmpty(items)) {
                showMessage("（无）", false);
            } else {
                setData(items);
            }
        }
    }

    /**
     * The callback is stored and passed on only to taotu or my-data adapters; the instanceof
     * checks also skip a null adapter.
     */
    public void setThirdLvClickCallback(ThirdLvClickCallback thirdLevelCallback) {
        this.thirdLevelCallback = thirdLevelCallback;

        if (TYPE_TAOTU_DATA.equals(type)) {
            if (adapter instanceof TaotuMemeAdapter) {
                TaotuMemeAdapter taotuMemeAdapter = (TaotuMemeAdapter) this.adapter;
                taotuMemeAdapter.setThirdLvClickCallback(thirdLevelCallback);
            }
        }

        if (TYPE_MY_DATA.equals(type)) {
            if (adapter instanceof MyMemePageAdapter) {
                MyMemePageAdapter myMemeAdapter = (MyMemePageAdapter) this.adapter;
                myMemeAdapter.setThirdLvClickCallback(thirdLevelCallback);
            }
        }
    }
}
