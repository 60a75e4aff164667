/*
 * Builds the key sound chooser in code: an optional tab bar above a fragment container that fills
 * the rest. The requested type is normalized so only 1 means music. That type selects its tab and
 * is the page shown first. Each page's fragment is made once and kept in fragments, and a tab tap
 * swaps the container's content to it.
 */
package com.ralberen.keyboard.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.ralberen.keyboard.R;
import com.ralberen.keyboard.activity.base.BaseActivity;
import com.ralberen.keyboard.fragment.BaseMiYuFragment;
import com.ralberen.keyboard.fragment.KeyboardEffectMiYuFragment;
import com.ralberen.keyboard.fragment.KeyboardMusicMiYuFragment;

/**
 * The key sound chooser: "key_sound_type" 0 the key effects, 1 the key music. With
 * "display-slidingtab-layout" a tab bar switches between the two.
 */
public class SoundSelectMiYuAct2 extends BaseActivity {

    public static final String EXTRA_SOUND_TYPE = "key_sound_type";
    public static final String EXTRA_SHOW_TABS = "display-slidingtab-layout";

    private static final int TYPE_EFFECT = 0;
    private static final int TYPE_MUSIC = 1;

    private final BaseMiYuFragment[] fragments = new BaseMiYuFragment[2];
    private int containerId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        // Example: 1 gives music, while 0, 5 or a missing extra give effects. This keeps
        // fragments[type] inside its two slots.
        int type = getIntent().getIntExtra(EXTRA_SOUND_TYPE, TYPE_EFFECT) == TYPE_MUSIC ? TYPE_MUSIC : TYPE_EFFECT;
        // The tabs show unless the extra is explicitly false.
        if (getIntent().getBooleanExtra(EXTRA_SHOW_TABS, true)) {
            TabLayout tabs = new TabLayout(this);
            // The second argument selects the tab as it is added. The listener is not attached
            // yet, so this does not call showPage; onCreate calls it below.
            tabs.addTab(tabs.newTab().setText(R.string.sound_setting_value_effect), type == TYPE_EFFECT);
            tabs.addTab(tabs.newTab().setText(R.string.sound_setting_value_music), type == TYPE_MUSIC);
            tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    // Positions 0 and 1 match TYPE_EFFECT and TYPE_MUSIC by the order the tabs
                    // were added.
                    showPage(tab.getPosition());
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                }
            });
            root.addView(tabs, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        FrameLayout container = new FrameLayout(this);
        containerId = View.generateViewId();
        container.setId(containerId);
        root.addView(container, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(root);
        showPage(type);
    }

    private void showPage(int type) {
        BaseMiYuFragment fragment = fragments[type];
        if (fragment == null) {
            // A page's fragment is created only the first time; later visits reuse the kept
            // instance.
            fragment = type == TYPE_MUSIC ? KeyboardMusicMiYuFragment.newInstance() : KeyboardEffectMiYuFragment.newInstance();
            fragments[type] = fragment;
        }
        // replace takes the other page's fragment out of the container, and commitNow runs the
        // change before returning.
        getSupportFragmentManager().beginTransaction().replace(containerId, fragment).commitNow();
    }
}
