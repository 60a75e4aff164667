package com.ralberen.keyboard.core;

import backend.TestBackend;
import org.junit.Before;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import com.ralberen.keyboard.bean.KeyboardMusic;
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

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

/**
 * The volume set on the sound screen and the chosen effect are what a key press of the keyboard
 * plays, also when a downloaded music was chosen before the effect.
 */
@RunWith(RobolectricTestRunner.class)
public class SoundKeyPressTest {

    @Before
    public void startServer() throws Exception {
        TestBackend.start(RuntimeEnvironment.getApplication());
    }

    @Test
    public void aKeyPressPlaysTheChosenEffectAtTheChosenVolume() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.context = app;
        ContextUtils.init(app);
        SettingsStore.setVibrateOn(false);
        // A music downloaded from the server's list is chosen first, then an effect.
        File musicDir = new File(app.getFilesDir(), "music");
        musicDir.mkdirs();
        Files.write(new File(musicDir, "music_list.json").toPath(),
                "[{\"id\":\"m1\",\"name\":\"钢琴\",\"url\":\"/files/m1.mp3\"}]".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(musicDir, "m1.mp3").toPath(), new byte[64]);
        KeyboardMusic.WebKbdMusicProtocol2 saved = new KeyboardMusic.WebKbdMusicProtocol2(true);
        saved.execute();
        saved.getResult().get(0).select();
        assertEquals("m1", SoundManager.getCurrentMusic().getSignature());
        // While the music is on, the effect list shows no effect chosen: a tap chooses it.
        SoundEffect effect = SoundEffect.loadLocalSoundEffects().get(0);
        assertFalse(effect.isSelected());
        effect.select();
        assertFalse(SettingsStore.isMusicKeyboard());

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
