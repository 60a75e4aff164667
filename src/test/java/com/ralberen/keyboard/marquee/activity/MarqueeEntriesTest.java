/*
 * Hosts MarketBulletChatMiYuFragment in a plain FragmentActivity and checks which barrage activity
 * each of its tiles starts, read from the host's next started intent. The draw tile starts its
 * screen directly. The split banner and the rolling tile each show a tips dialog first, and
 * tapping its refuse button still goes on to the screen. Nothing logs a user in, so both tests run
 * logged out.
 */
package com.ralberen.keyboard.marquee.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.ralberen.keyboard.R;
import com.ralberen.keyboard.fragment.market.MarketBulletChatMiYuFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The barrage screens open from the market's bullet-chat tab (the keyboard's LED page: AssistPageManagerTest). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MarqueeEntriesTest {

    @Test
    public void theBulletChatTabOpensTheDrawnBarrage() {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        MarketBulletChatMiYuFragment fragment = new MarketBulletChatMiYuFragment();
        // commitNow attaches the fragment synchronously, so getView() is ready on the next line.
        controller.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        fragment.getView().findViewById(R.id.iv_barrage_draw_tab).performClick();
        Intent started = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(DrawBarrageMiYuAct.class.getName(), started.getComponent().getClassName());
        controller.destroy();
    }

    @Test
    public void loggedOutTheRollingTabOpensTheRollingBarrageAfterTheSplitBannersTips() {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        MarketBulletChatMiYuFragment fragment = new MarketBulletChatMiYuFragment();
        controller.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        fragment.getView().findViewById(R.id.marquee_split_banner).performClick();
        // The latest dialog is the tips dialog shown by the tap above; its refuse button leads on
        // to the split screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_refuse).performClick();
        assertEquals(SplitBarrageMiYuAct.class.getName(),
                shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());

        fragment.getView().findViewById(R.id.rolling_main_tab).performClick();
        // A tips dialog opens again for the rolling tab, so the refusal is repeated before the
        // intent is read.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_refuse).performClick();
        assertEquals(RollingBarrageMiYuAct.class.getName(),
                shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
        controller.destroy();
    }
}
