package com.ralberen.keyboard.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.FrameLayout;

import com.ralberen.keyboard.activity.base.BaseActivity;
import com.ralberen.keyboard.fragment.BaseMiYuFragment;
import com.ralberen.keyboard.fragment.ExpressionAllMiYuFragment;
import com.ralberen.keyboard.fragment.IMEThemeMiYuFragment;

/**
 * The keyboard-look host that the keyboard, the web pages and the settings open on a page
 * ("intent_extra_index"): 0 the themes, 1 the emoji and expressions, 2 the input settings (the
 * geek settings screen). "ime_theme_select_index" picks the tab of the theme page.
 */
public class InputRelatedMiYuAct extends BaseActivity {

    public static final String EXTRA_INDEX = "intent_extra_index";
    public static final String EXTRA_THEME_TAB = "ime_theme_select_index";

    private static final int PAGE_THEME = 0;
    private static final int PAGE_EMOJI = 1;
    private static final int PAGE_INPUT_SETTINGS = 2;

    private final BaseMiYuFragment[] fragments = new BaseMiYuFragment[2];
    private int containerId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        containerId = View.generateViewId();
        container.setId(containerId);
        setContentView(container);
        openPage(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        openPage(intent);
    }

    private void openPage(Intent intent) {
        int index = intent.getIntExtra(EXTRA_INDEX, PAGE_THEME);
        if (index == PAGE_INPUT_SETTINGS) {
            startActivity(new Intent(this, GeekMiYuAct.class));
            if (fragments[PAGE_THEME] == null && fragments[PAGE_EMOJI] == null) {
                finish();
            }
            return;
        }
        if (index != PAGE_EMOJI) {
            index = PAGE_THEME;
        }
        BaseMiYuFragment fragment = fragments[index];
        if (fragment == null) {
            fragment = index == PAGE_THEME ? IMEThemeMiYuFragment.newInstance() : ExpressionAllMiYuFragment.newInstance();
            fragments[index] = fragment;
        }
        if (index == PAGE_THEME && intent.hasExtra(EXTRA_THEME_TAB)) {
            ((IMEThemeMiYuFragment) fragment).setCurrentTab(intent.getIntExtra(EXTRA_THEME_TAB, 0));
        }
        getSupportFragmentManager().beginTransaction().replace(containerId, fragment).commitNow();
    }

    /** The fragment of a page (0 themes, 1 emoji), or null when that page was not opened. */
    public Fragment getFragment(int index) {
        return index >= 0 && index < fragments.length ? fragments[index] : null;
    }
}
