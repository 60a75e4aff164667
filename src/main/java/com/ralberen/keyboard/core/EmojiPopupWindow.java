/*
 * Builds the expression panel in code: a tab row on top, and below it a body in which two stacked
 * containers take turns. One holds the lazily built grid page of each category, the other a single
 * opened meme set. Tabs and grid pages share the category index 0 to 3, so tab i, pages[i] and
 * loaded[i] describe the same category. Showing the panel closes any open set and re-reads the
 * last category, or "recent" the first time. Grid pages open a set through onThirdLvClick and put
 * a picture into the current input connection through sendEmoji.
 */
package com.ralberen.keyboard.core;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputConnection;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.cyralin.image.ImageLoader;
import com.cyralin.llibrary.utils.BackgroundExecutor;
import com.ralberen.keyboard.ImageStorageManager;
import com.ralberen.keyboard.MiYuIMEService;
import com.ralberen.keyboard.emoji.view.GifMiYuPage;
import com.ralberen.keyboard.emoji.view.MemeMiYuPage;
import com.ralberen.keyboard.util.EmojiInputHelper;
import com.ralberen.keyboard.view.PopupBase;

import java.io.File;

/**
 * <Pre>
 * The keyboard's expression panel: a row of categories (recent GIFs, liked images, meme sets from
 * the server, my meme sets) over the category's grid (level 2); a meme set opened from a grid
 * shows its own images in place of the grids (level 3). A tapped image is sent into the field.
 * A tool panel over the keys (PopupBase): each showing opens on the last category, or "recent".
 * </Pre>
 */
public class EmojiPopupWindow extends PopupBase implements ThirdLvClickCallback {
    public static final int CATEGORY_RECENT = 0;
    public static final int CATEGORY_LIKE = 1;
    public static final int CATEGORY_TAOTU = 2;
    public static final int CATEGORY_MY = 3;
    /**
     * Its length fixes the number of tabs, of pages and of loaded flags.
     */
    private static final String[] CATEGORY_NAMES = {"最近", "喜欢", "套图", "我的"};
    /**
     * Only LEVEL_THEME changes anything in showLevel; any other value means the grids.
     */
    public static final int LEVEL_CATEGORY = 2;
    public static final int LEVEL_THEME = 3;

    private final MiYuIMEService service;
    private final LinearLayout tabRow;
    private final FrameLayout pageContainer;
    private final FrameLayout themeContainer;
    /**
     * A slot stays null until its category is first asked for; once built, a page stays in
     * pageContainer and is only hidden.
     */
    private final View[] pages = new View[CATEGORY_NAMES.length];
    /**
     * Set when a category's items were first asked for, so later tab taps only switch visibility.
     */
    private final boolean[] loaded = new boolean[CATEGORY_NAMES.length];
    /**
     * -1 until a category has been shown; onShow then falls back to recent.
     */
    private int currentCategory = -1;

    public EmojiPopupWindow(MiYuIMEService service, int width, int height) {
        super(service, service, width, height);
        this.service = service;
        LinearLayout root = new LinearLayout(service);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        tabRow = new LinearLayout(service);
        tabRow.setOrientation(LinearLayout.HORIZONTAL);
        // Tabs are added in category order, so tabRow.getChildAt(i) is the tab of category i,
        // which selectCategory relies on.
        for (int i = 0; i < CATEGORY_NAMES.length; i++) {
            TextView tab = new TextView(service);
            tab.setText(CATEGORY_NAMES[i]);
            tab.setGravity(Gravity.CENTER);
            // Captured per tab so each listener selects its own category; a tab tap never forces a
            // reload.
            final int index = i;
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectCategory(index, false);
                }
            });
            tabRow.addView(tab, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        }
        root.addView(tabRow, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Both containers fill the same frame; showLevel chooses which one is visible.
        FrameLayout body = new FrameLayout(service);
        pageContainer = new FrameLayout(service);
        themeContainer = new FrameLayout(service);
        themeContainer.setVisibility(View.GONE);
        body.addView(pageContainer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        body.addView(themeContainer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Height 0 with weight 1 gives the body all the height left under the tab row.
        root.addView(body, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(root);
    }

    /** The grid page of a category, made when first asked for. */
    public View getPage(int category) {
        // category must be 0 to 3; any other index throws when pages is indexed.
        if (pages[category] == null) {
            switch (category) {
                case CATEGORY_RECENT:
                    pages[category] = new GifMiYuPage<String>(service, this, GifMiYuPage.TYPE_RECENT_PATH_DATA, true);
                    break;
                case CATEGORY_LIKE:
                    pages[category] = new GifMiYuPage<Object>(service, this, GifMiYuPage.TYPE_LIKE_DATA, false);
                    break;
                case CATEGORY_TAOTU:
                    MemeMiYuPage<Object> taotu = new MemeMiYuPage<>(service, this, MemeMiYuPage.TYPE_TAOTU_DATA, false);
                    // Only the two meme-set grids can open a set, so only they get this panel as
                    // their callback.
                    taotu.setThirdLvClickCallback(this);
                    pages[category] = taotu;
                    break;
                // CATEGORY_MY lands here.
                default:
                    MemeMiYuPage<Object> mine = new MemeMiYuPage<>(service, this, MemeMiYuPage.TYPE_MY_DATA, false);
                    mine.setThirdLvClickCallback(this);
                    pages[category] = mine;
                    break;
            }
            // Added once, when built, so later selections only change its visibility.
            pageContainer.addView(pages[category], new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        return pages[category];
    }

    /**
     * Shows the category's grid (and its tab as chosen); its items are read the first time, and
     * again when refresh is set (e.g. after a set was added to "my" sets).
     */
    @SuppressWarnings("unchecked")
    public void selectCategory(int category, boolean refresh) {
        // Out-of-range categories are ignored before anything is built or changed.
        if (category < 0 || category >= CATEGORY_NAMES.length) {
            return;
        }
        View page = getPage(category);
        // Hides every other built page and marks only the chosen tab as selected; pages not yet
        // built need no hiding.
        for (int i = 0; i < pages.length; i++) {
            if (pages[i] != null) {
                pages[i].setVisibility(i == category ? View.VISIBLE : View.GONE);
            }
            tabRow.getChildAt(i).setSelected(i == category);
        }
        currentCategory = category;
        // For example, tapping the liked tab a second time only shows it again, while onShow
        // passes refresh as true and re-reads it.
        if (loaded[category] && !refresh) {
            return;
        }
        // Marked before the items are asked for, so only a refresh triggers another load, even if
        // this one brings nothing.
        loaded[category] = true;
        switch (category) {
            case CATEGORY_RECENT:
                ((GifMiYuPage<String>) page).refreshRecent();
                break;
            case CATEGORY_LIKE:
                ((GifMiYuPage<Object>) page).showItems((java.util.List) ImageStorageManager.getInstance().getFavoriteEmojis());
                break;
            case CATEGORY_TAOTU:
                ((MemeMiYuPage<Object>) page).loadTheme(null);
                break;
            default:
                ((MemeMiYuPage<Object>) page).showItems((java.util.List) ImageStorageManager.getInstance().getAddedCollections());
                break;
        }
    }

    @Override
    public void onShow() {
        super.onShow();
        // Back to the grids first, so a set left open the last time is closed and its panel
        // dropped.
        showLevel(LEVEL_CATEGORY);
        // refresh is true, so the shown category is re-read on every showing.
        selectCategory(currentCategory < 0 ? CATEGORY_RECENT : currentCategory, true);
    }

    @Override
    public void refresh() {
        // Nothing is reloaded before a category has been shown.
        if (currentCategory >= 0) {
            selectCategory(currentCategory, true);
        }
    }

    public int getCurrentCategory() {
        return currentCategory;
    }

    /** Level 2 shows the category grids (closing an open set); level 3 the open set's images. */
    public void showLevel(int level) {
        if (level == LEVEL_THEME) {
            themeContainer.setVisibility(View.VISIBLE);
            pageContainer.setVisibility(View.GONE);
        } else {
            themeContainer.setVisibility(View.GONE);
            // The open set's panel is dropped, not kept, so returning to a set needs another
            // onThirdLvClick.
            themeContainer.removeAllViews();
            pageContainer.setVisibility(View.VISIBLE);
        }
    }

    /** A meme set was opened from a grid: its panel takes the place of the grids. */
    @Override
    public void onThirdLvClick(View view) {
        if (view == null) {
            return;
        }
        // Only one set is open at a time: the previous panel is removed before the new one is
        // added.
        themeContainer.removeAllViews();
        themeContainer.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        showLevel(LEVEL_THEME);
    }

    /**
     * Sends a picture into the field: a local GIF as it is; a GIF from the server is fetched into
     * the image cache first; other pictures (a local still one too) are sent as a bitmap.
     */
    public void sendEmoji(final String urlOrPath) {
        if (urlOrPath == null || urlOrPath.isEmpty()) {
            return;
        }
        final File local = new File(urlOrPath);
        // The choice rests only on a lowercase ".gif" ending of the url or path.
        if (urlOrPath.endsWith(".gif")) {
            // Runs off the main thread because Glide's downloadOnly(...).get() blocks until the
            // file is in Glide's cache.
            BackgroundExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // An existing local file is used as it is; anything else is treated as a
                        // url and fetched at its original size.
                        File file = local.isFile() ? local
                                : Glide.with(service).load(urlOrPath).downloadOnly(com.bumptech.glide.request.target.Target.SIZE_ORIGINAL,
                                com.bumptech.glide.request.target.Target.SIZE_ORIGINAL).get();
                        EmojiInputHelper.setup();
                        InputConnection connection = service.getCurrentInputConnection();
                        EmojiInputHelper.commitGif(connection, file.getAbsolutePath());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            // ImageLoader hands over the bitmap through the SimpleTarget, and the commit is then
            // moved to a background thread.
            ImageLoader.loadBitmap(service, urlOrPath, new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(final Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                    BackgroundExecutor.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            EmojiInputHelper.prepare();
                            EmojiInputHelper.commitBitmap(service.getCurrentInputConnection(), bitmap);
                        }
                    });
                }
            });
        }
    }
}
