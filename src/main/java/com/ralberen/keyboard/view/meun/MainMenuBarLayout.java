/*
 * A bottom tab bar of four icon-and-label tabs inflated from a layout. A tap does not move the
 * highlight itself: onClick asks the listener through onTabWillChange, and the highlight changes
 * only when the owner calls setCurrentIndex or setIndex back. currentIndex is the shared state
 * that both suppresses requests for the tab already shown and picks which tab is drawn as
 * selected.
 */
package com.ralberen.keyboard.view.meun;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralberen.keyboard.core.EventTracker;
import com.ralberen.keyboard.R;
import com.cyralin.llibrary.utils.text.StringUtils;

public class MainMenuBarLayout extends FrameLayout implements View.OnClickListener {


    private TextView articleText;
    private ImageView articleIcon;
    private TextView marketText;
    private ImageView marketIcon;
    private TextView phraseText;
    private ImageView phraseIcon;
    private TextView meText;
    private ImageView meIcon;
    private View articleTab;
    private View marketTab;
    private View phraseTab;
    private View meTab;

    /**
     * Holds a MenuTabListener TAB_ value; the starting TAB_PHRASE is not drawn until
     * setCurrentIndex is called.
     */
    private int currentIndex;
    private LinearLayout rootLayout;
    private boolean selectionPending;
    private MenuTabListener selectorListener;

    public MainMenuBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        selectionPending = false;
        // The ids looked up below must exist in this layout, since the click listeners are set on
        // the found views right after.
        LayoutInflater.from(context).inflate(R.layout.layout_bottom_tab, this);
        articleTab = findViewById(R.id.side_menu_article);
        articleIcon = (ImageView) findViewById(R.id.iv_side_menu_article);
        articleText = (TextView) findViewById(R.id.tv_side_menu_article);

        marketTab = findViewById(R.id.side_menu_market);
        marketIcon = (ImageView) findViewById(R.id.iv_side_menu_market);
        marketText = (TextView) findViewById(R.id.tv_side_menu_market);

        phraseTab = findViewById(R.id.side_menu_phrase);
        phraseIcon = (ImageView) findViewById(R.id.iv_side_menu_phrase);
        phraseText = (TextView) findViewById(R.id.tv_side_menu_phrase);

        meTab = findViewById(R.id.side_menu_me);
        meIcon = (ImageView) findViewById(R.id.iv_side_menu_me);
        meText = (TextView) findViewById(R.id.tv_side_menu_me);

        rootLayout = (LinearLayout) findViewById(R.id.ll_bottom_menu_root);

        marketTab.setOnClickListener(this);
        phraseTab.setOnClickListener(this);
        meTab.setOnClickListener(this);
        articleTab.setOnClickListener(this);

        rootLayout.setBackgroundColor(Color.WHITE);

        // Selector drawables let the setSelected calls in updateSelectedTab switch each icon's
        // image state.
        articleIcon.setImageResource(R.drawable.ic_tab_setting_article_selector);
        marketIcon.setImageResource(R.drawable.ic_tab_setting_market_selector);
        phraseIcon.setImageResource(R.drawable.ic_tab_setting_phrase_selector);
        meIcon.setImageResource(R.drawable.ic_tab_setting_mine_selector);
        currentIndex = MenuTabListener.TAB_PHRASE;
    }

    /**
     * Records the index and repaints. An index other than 3 to 6 leaves every tab unselected.
     */
    public void setCurrentIndex(final int index) {
        currentIndex = index;
        updateSelectedTab(false, currentIndex);
    }

    public void setIndex(final int index) {
        setCurrentIndex(index);
    }


    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Turns off child clipping before each layout so tab content may draw outside its bounds.
        setClipChildren(false);
        super.onLayout(changed, left, top, right, bottom);
    }

    public void setOnMenuSelector(final MenuTabListener listener) {
        selectorListener = listener;
    }

    @Override
    public void onClick(final View view) {
        switch (view.getId()) {
            case R.id.side_menu_article:
                this.selectTab(MenuTabListener.TAB_ARTICLE);
                EventTracker.getInstance().track("219");
                break;
            case R.id.side_menu_market:
                // 3 is TAB_MARKET. This tab passes extra 0, where selectTab passes -1, and its
                // tracking event fires even when the tab is already current.
                if (this.currentIndex != 3) {
                    this.dispatchSelection(MenuTabListener.TAB_MARKET, 0);
                }
                EventTracker.getInstance().track("552");
                break;
            case R.id.side_menu_phrase:
                // 5 is TAB_PHRASE; dispatchSelection repeats this check, so re-tapping the current
                // tab never reaches the listener.
                if (this.currentIndex != 5) {
                    this.selectTab(MenuTabListener.TAB_PHRASE);
                }
                break;
            case R.id.side_menu_me:
                this.selectTab(MenuTabListener.TAB_ME);
                break;
        }
    }

    /**
     * The extra value -1 tells the listener this came from an ordinary tab selection.
     */
    public void selectTab(final int index) {
        this.dispatchSelection(index, -1);
    }

    /**
     * Only notifies when the target differs from currentIndex and a listener is set; otherwise the
     * request is dropped. currentIndex is left unchanged either way.
     */
    public void dispatchSelection(final int index, final int extra) {
        if (this.currentIndex != index) {
            if (this.selectorListener != null) {
                this.selectorListener.onTabWillChange(index, extra);
            }
        }
    }


    /**
     * Case values match the TAB_ constants (6 article, 3 market, 5 phrase, 4 me). Label colors are
     * reset only inside a matched case, so an unknown index clears the selected states but keeps
     * the previous label colors.
     */
    private void updateSelectedTab(final boolean animate, final int index) {
        clearSelection();
        switch (index) {
            case 6:
                resetTextColors();
                articleText.setTextColor(StringUtils.getColor(R.color.indicator_selected_color));
                articleText.setSelected(true);
                articleIcon.setImageResource(R.drawable.ic_tab_setting_article_selector);
                articleIcon.setSelected(true);
                break;
            case 3:
                resetTextColors();
                marketText.setTextColor(StringUtils.getColor(R.color.indicator_selected_color));
                marketText.setSelected(true);
                marketIcon.setImageResource(R.drawable.ic_tab_setting_market_selector);
                marketIcon.setSelected(true);
                break;
            case 5:
                resetTextColors();
                phraseText.setTextColor(StringUtils.getColor(R.color.indicator_selected_color));
                phraseText.setSelected(true);
                phraseIcon.setImageResource(R.drawable.ic_tab_setting_phrase_selector);
                phraseIcon.setSelected(true);
                break;
            case 4:
                resetTextColors();
                meText.setTextColor(StringUtils.getColor(R.color.indicator_selected_color));
                meText.setSelected(true);
                meIcon.setImageResource(R.drawable.ic_tab_setting_mine_selector);
                meIcon.setSelected(true);
                break;
        }

    }

    private void resetTextColors() {
        articleText.setTextColor(StringUtils.getColor(R.color.text_color));
        meText.setTextColor(StringUtils.getColor(R.color.text_color));
        marketText.setTextColor(StringUtils.getColor(R.color.text_color));
        phraseText.setTextColor(StringUtils.getColor(R.color.text_color));
    }

    /**
     * Clears both labels and icons so exactly one tab can be marked selected afterwards.
     */
    private void clearSelection() {
        phraseText.setSelected(false);
        articleText.setSelected(false);
        meText.setSelected(false);
        marketText.setSelected(false);

        phraseIcon.setSelected(false);
        articleIcon.setSelected(false);
        meIcon.setSelected(false);
        marketIcon.setSelected(false);
    }

    /**
     * Chooses the tab to open on, TAB_ME when the phrase feature is off, without changing
     * currentIndex or the highlight.
     */
    public int getDefaultIndex() {
        if (!com.cyralin.llibrary.utils.AppUtils.isPhraseEnabled()) {
            return MenuTabListener.TAB_ME;
        }

        return MenuTabListener.TAB_PHRASE;
    }

}
