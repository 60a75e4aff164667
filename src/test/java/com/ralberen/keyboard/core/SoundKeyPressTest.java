package com.ralberen.keyboard.core;

import backend.TestBackend;
import org.junit.Before;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.widget.SeekBar;

import com.cyralin.llibrary.utils.ContextUtils;
import com.ralberen.keyboard.AppContext;
import com.ralberen.keyboard.MiYuIMEService;
import com.ralberen.keyboard.R;
import com.ralberen.keyboard.activity.SoundSettingMiYuAct;
import com.ralberen.keyboard.bean.SoundEffect;
import com.ralberen.keyboard.util.SettingsStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/** The volume set on the sound screen and the chosen effect are what a key press of the keyboard plays. */
@RunWith(RobolectricTestRunner.class)
public class SoundKeyPressTest {

    @Before
    public void startServer() throws Exception {
        TestBackend.start(RuntimeEnvironment.getApplication());
    }

    @Test
    public void aKeyPressPlaysTheChosenEffectAtTheChosenVolume() {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.context = app;
        ContextUtils.init(app);
        SettingsStore.setMusicKeyboard(false);
        SettingsStore.setVibrateOn(false);
        SoundEffect effect = SoundEffect.loadLocalSoundEffects().get(0);
        effect.select();

        // The volume bar dragged to 3 on the sound screen.
        ActivityController<SoundSettingMiYuAct> screen = Robolectric.buildActivity(SoundSettingMiYuAct.class).setup();
        SeekBar volume = screen.get().findViewById(R.id.sound_setting_item_volume_container)
                .findViewById(R.id.seekbar_geek_mode);
        SeekBar.OnSeekBarChangeListener drag = shadowOf(volume).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(volume);
        volume.setProgress(3);
        drag.onStopTrackingTouch(volume);
        screen.pause().stop().destroy();

        MiYuIMEService service = Robolectric.buildService(MiYuIMEService.class).create().get();
        // The keyboard's window is shown (onWindowShown): key presses make their sound.
        service.setKeyboardVisible(true);
        service.onKeyPressAt('a', 10, 10);

        SoundPool pool = ReflectionHelpers.getField(SoundManager.getInstance(), "keySoundPool");
        ShadowSoundPool played = shadowOf(pool);
        assertTrue(played.wasResourcePlayed(R.raw.iphone));
        List<ShadowSoundPool.Playback> playbacks = played.getResourcePlaybacks(R.raw.iphone);
        int ringMax = ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).getStreamMaxVolume(AudioManager.STREAM_RING);
        assertEquals(Math.min(1f, 3f / ringMax), playbacks.get(playbacks.size() - 1).leftVolume, 0.001f);
    }
}
