/*
 * Builds the home screen in code: a fragment container that takes all height left above the bottom
 * menu bar. Each intent, the first one or a later one through onNewIntent, is mapped to a tab. A
 * tab's fragment is created by class name the first time it is shown and tagged with that name.
 * After that it is only hidden and shown, so the same instance is kept. A sub-index goes to a new
 * fragment as its "current_page" argument, and is also pushed into an existing one by reflection.
 */
package com.ralberen.keyboard.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.ralberen.keyboard.activity.base.BaseActivity;
import com.ralberen.keyboard.fragment.BaseMiYuFragment;
import com.ralberen.keyboard.view.meun.MainMenuBarLayout;
import com.ralberen.keyboard.view.meun.MenuTabListener;

/**
 * The home screen: the bottom bar's tabs market, mine, phrases (the default) and articles, each a
 * fragment. Other screens open it on a tab through {@link #startDirectSettingActivity}, whose
 * {@code type} is 8 for the market, 13 for the articles, 4 (or anything else) for the phrases.
 */
public class SettingMiYuAct extends BaseActivity implements MenuTabListener {

    /**
     * These are the extras that startDirectSettingActivity writes. openFromIntent reads the type
     * and the sub-index.
     */
    public static final String EXTRA_TYPE = "type";
    public static final String EXTRA_SUB_INDEX = "sub_index";
    public static final String EXTRA_JSON = "extra_json";

    /** Fragments of the tabs, by tab number (MenuTabListener's TAB_*). */
    private static final String[] TAB_FRAGMENTS = new String[7];

    static {
        // Only four slots are filled. selectTab treats a null slot as no tab, so any other number
        // from 0 to 6 is ignored.
        TAB_FRAGMENTS[TAB_MARKET] = "com.ralberen.keyboard.fragment.MarketMiYuFragment";
        TAB_FRAGMENTS[TAB_ME] = "com.ralberen.keyboard.fragment.MineMiYuFragment";
        TAB_FRAGMENTS[TAB_PHRASE] = "com.ralberen.keyboard.fragment.PhraseFragment";
        TAB_FRAGMENTS[TAB_ARTICLE] = "com.ralberen.keyboard.fragment.ArticleMiYuFragment";
    }

    /**
     * Public flag: set true in onResume and false in onPause.
     */
    public boolean isForeground;

    private MainMenuBarLayout menuBar;
    private int containerId;
    /**
     * Stays -1 until the first tab is shown, so the first selectTab never matches it and always
     * goes ahead.
     */
    private int currentTab = -1;

    public static void startDirectSettingActivity(Context context) {
        // Type 4 maps to the phrases tab, and a sub-index of -1 leaves the page alone.
        startDirectSettingActivity(context, 4, -1, -1, "");
    }

    public static void startDirectSettingActivity(Context context, int type, int subIndex, String json) {
        startDirectSettingActivity(context, type, subIndex, -1, json);
    }

    public static void startDirectSettingActivity(Context context, int type, int subIndex, int extra, String json) {
        Intent intent = new Intent(context, SettingMiYuAct.class);
        intent.putExtra(EXTRA_TYPE, type);
        intent.putExtra(EXTRA_SUB_INDEX, subIndex);
        intent.putExtra(EXTRA_JSON, json);
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a context that
        // is not an Activity.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        FrameLayout container = new FrameLayout(this);
        containerId = View.generateViewId();
        container.setId(containerId);
        // Height 0 with weight 1 lets the container fill whatever the wrap-content menu bar
        // leaves.
        root.addView(container, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        menuBar = new MainMenuBarLayout(this, null);
        menuBar.setOnMenuSelector(this);
        root.addView(menuBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root);
        // This runs after setContentView so the view with containerId exists when the fragment
        // transaction runs.
        openFromIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return the newest intent, not the first one.
        setIntent(intent);
        openFromIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        isForeground = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isForeground = false;
    }

    private void openFromIntent(Intent intent) {
        // Example: type 8 gives TAB_MARKET and 13 gives TAB_ARTICLE. Type 4, any other number, a
        // missing extra or a null intent all give TAB_PHRASE.
        int type = intent == null ? 4 : intent.getIntExtra(EXTRA_TYPE, 4);
        int sub = intent == null ? -1 : intent.getIntExtra(EXTRA_SUB_INDEX, -1);
        int tab;
        switch (type) {
            case 8:
                tab = TAB_MARKET;
                break;
            case 13:
                tab = TAB_ARTICLE;
                break;
            default:
                tab = TAB_PHRASE;
                break;
        }
        showFragment(tab, sub);
    }

    /** Shows the tab's fragment and highlights the tab. Numbers without a fragment are ignored. */
    public void selectTab(int tab) {
        selectTab(tab, -1);
    }

    /** A tab's fragment made here starts on the page {@code subIndex} (its "current_page" argument). */
    private void selectTab(int tab, int subIndex) {
        // Nothing happens for an out-of-range number, an empty slot, or the tab already shown. In
        // that case a new "current_page" argument is not applied either.
        if (tab < 0 || tab >= TAB_FRAGMENTS.length || TAB_FRAGMENTS[tab] == null || tab == currentTab) {
            return;
        }
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // Every other tab fragment that already exists is hidden; its class name is its tag.
        for (String name : TAB_FRAGMENTS) {
            Fragment shown = name == null ? null : fm.findFragmentByTag(name);
            if (shown != null && !name.equals(TAB_FRAGMENTS[tab])) {
                transaction.hide(shown);
            }
        }
        Fragment fragment = fm.findFragmentByTag(TAB_FRAGMENTS[tab]);
        if (fragment == null) {
            Bundle args = new Bundle();
            // Math.max turns -1 (no page) into 0. The argument is set only when the fragment is
            // made here.
            args.putInt("current_page", Math.max(subIndex, 0));
            // Fragment.instantiate creates the class by name, which needs a public no-argument
            // constructor.
            fragment = Fragment.instantiate(this, TAB_FRAGMENTS[tab], args);
            transaction.add(containerId, fragment, TAB_FRAGMENTS[tab]);
        } else {
            transaction.show(fragment);
        }
        // Committing now makes the new fragment findable by tag at once, which showFragment relies
        // on. Allowing state loss keeps a call made after the state was saved from throwing.
        transaction.commitNowAllowingStateLoss();
        int old = currentTab;
        currentTab = tab;
        menuBar.setCurrentIndex(tab);
        // old is -1 on the first tab shown.
        onTabChanged(tab, old);
    }

    public void openTab(int tab) {
        selectTab(tab);
    }

    /** Shows the tab and, where its fragment has pages, the page {@code subIndex} (-1 keeps the page). */
    public void showFragment(int tab, int subIndex) {
        // This runs even when selectTab returned early for the current tab, so the page below can
        // still change on an already shown tab.
        selectTab(tab, subIndex);
        if (subIndex < 0 || tab < 0 || tab >= TAB_FRAGMENTS.length || TAB_FRAGMENTS[tab] == null) {
            return;
        }
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(TAB_FRAGMENTS[tab]);
        if (fragment == null) {
            return;
        }
        try {
            // The articles tab's setCurrentPage takes the home tab; its page is setCurrIndex.
            String setter = tab == TAB_ARTICLE ? "setCurrIndex" : "setCurrentPage";
            // Example: showFragment(TAB_ARTICLE, 2) calls setCurrIndex(2), while other tabs get
            // setCurrentPage(2). The method has to be public and take an int. A missing method, or
            // an exception thrown inside it (wrapped as InvocationTargetException), is swallowed
            // by the catch below.
            fragment.getClass().getMethod(setter, int.class).invoke(fragment, subIndex);
        } catch (ReflectiveOperationException e) {
            // the tab has no pages
        }
    }

    /** The fragment of the tab whose class is {@code className}, once it was shown. */
    public BaseMiYuFragment getFragment(String className) {
        // Returns null when that tab was never shown or its fragment is not a BaseMiYuFragment.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(className);
        return fragment instanceof BaseMiYuFragment ? (BaseMiYuFragment) fragment : null;
    }

    @Override
    public void onTabChanged(int currentIndex, int oldIndex) {
    }

    @Override
    public void onTabWillChange(int targetIndex, int extra) {
        // The bar's extra value goes through showFragment, so it acts as the sub-index: -1 keeps
        // the page.
        showFragment(targetIndex, extra);
    }
}
