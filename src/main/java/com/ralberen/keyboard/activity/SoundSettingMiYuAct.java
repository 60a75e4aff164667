/*
 * Settings screen with two seek bars, one for key-press volume (0 to 7) and one for vibration
 * strength (0 to vibrateMaxLevel), plus two rows that open SoundSelectMiYuAct2 to pick a key sound
 * effect or music. Each bar starts from its level in SettingsStore and is drawn through
 * SeekBarHelper. On a user drag, a bar writes its level and an on/off flag back to SettingsStore,
 * plays a preview (a sound sample or a vibration), and refreshes the two row summaries. The
 * SoundPool used for previews is built on the first volume preview and released in onDestroy.
 */
package com.ralberen.keyboard.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.ralberen.keyboard.core.SoundManager;
import com.ralberen.keyboard.R;
import com.ralberen.keyboard.activity.base.BaseActivity;
import com.ralberen.keyboard.bean.KeyboardMusic;
import com.ralberen.keyboard.util.SeekBarHelper;
import com.ralberen.keyboard.util.SettingsStore;
import com.ralberen.keyboard.view.SettingsItemView;

import java.util.HashMap;

public class SoundSettingMiYuAct extends BaseActivity implements OnClickListener {
    private SettingsItemView effectItem;
    private SettingsItemView musicItem;

    private ImageView volumeSmallIcon;
    private TextView volumeSmallText;
    private ImageView volumeBigIcon;
    private TextView volumeBigText;
    private TextView volumeTitle;
    private ImageView vibrateSmallIcon;
    private TextView vibrateSmallText;
    private ImageView vibrateBigIcon;
    private TextView vibrateBigText;
    private TextView vibrateTitle;

    private Resources resources;
    private AudioManager audioManager;
    private Vibrator vibrator;
    private SoundPool soundPool;
    /**
     * Maps the fixed key 1 to the SoundPool sample id of the preview sound; filled once, when the
     * pool is built.
     */
    private HashMap<Integer, Integer> soundIdMap = new HashMap<>();

    /**
     * Each flag is true only between onStartTrackingTouch and onStopTrackingTouch of its own bar.
     * Progress changes made in code, such as the ones from bindResetClicks, therefore reach only
     * soundController and are neither stored nor previewed.
     */
    private boolean volumeTracking = false;
    private boolean vibrateTracking = false;

    private SeekBarHelper soundController;
    private int volumeLevel;
    private SeekBar volumeSeekBar;
    private int vibrateLevel;
    private SeekBar vibrateSeekBar;
    // 各震动级别对应的震动时长（毫秒）
    public static long[] vibrateDurations = new long[] { 0, 12, 20, 28, 33, 38, 44, 50 };
    /**
     * Evaluates to 7 for the eight durations and is also the vibrate bar's max, so every progress
     * is a valid index into vibrateDurations.
     */
    public static int vibrateMaxLevel = vibrateDurations.length - 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sound_setting_activity);
        initActionbar();

        resources = getResources();
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        // Both bars are driven through this one helper object.
        soundController = SeekBarHelper.getInstance();
        this.initViews();
    }

    @Override
    public void onDestroy() {
        // The pool exists only after a volume preview has been requested, so it can still be null
        // here.
        if (soundPool != null) {
            soundPool.release();
        }
        super.onDestroy();
    }

    private void initViews() {
        // col 1
        RelativeLayout volumeItem = (RelativeLayout) this.findViewById(R.id.sound_setting_item_volume_container);
        volumeTitle = (TextView) volumeItem.findViewById(R.id.text_geek_mode_seekbar_item_title);
        volumeSmallText = (TextView) volumeItem.findViewById(R.id.text_geek_mode_small);
        volumeBigText = (TextView) volumeItem.findViewById(R.id.text_geek_mode_big);
        volumeSmallIcon = (ImageView) volumeItem.findViewById(R.id.imageview_geek_mode_small);
        volumeBigIcon = (ImageView) volumeItem.findViewById(R.id.imageview_geek_mode_big);
        volumeSeekBar = (SeekBar) volumeItem.findViewById(R.id.seekbar_geek_mode);
        ImageView volumeIcon = (ImageView) volumeItem.findViewById(R.id.img_geek_seekbar_list_icon);
        volumeIcon.setVisibility(View.GONE);
        volumeSmallText.setVisibility(View.GONE);
        volumeBigText.setVisibility(View.GONE);
        volumeBigIcon.setVisibility(View.VISIBLE);
        volumeSmallIcon.setVisibility(View.VISIBLE);
        // Copying the drawable from its constant state and mutating it gives this view its own
        // instance, so changes to it do not reach other users of the same resource.
        volumeSmallIcon.setImageDrawable(resources.getDrawable(R.drawable.ic_settings_key_sound_off).getConstantState().newDrawable().mutate());
        volumeBigIcon.setImageDrawable(resources.getDrawable(R.drawable.ic_settings_key_sound_on_for_dialog).getConstantState().newDrawable().mutate());

        // col 2
        RelativeLayout vibrateItem = (RelativeLayout) this.findViewById(R.id.sound_setting_item_vibrate_strength_container);
        vibrateTitle = (TextView) vibrateItem.findViewById(R.id.text_geek_mode_seekbar_item_title);
        vibrateSmallText = (TextView) vibrateItem.findViewById(R.id.text_geek_mode_small);
        vibrateBigText = (TextView) vibrateItem.findViewById(R.id.text_geek_mode_big);
        vibrateSmallIcon = (ImageView) vibrateItem.findViewById(R.id.imageview_geek_mode_small);
        vibrateBigIcon = (ImageView) vibrateItem.findViewById(R.id.imageview_geek_mode_big);
        vibrateSeekBar = (SeekBar) vibrateItem.findViewById(R.id.seekbar_geek_mode);
        ImageView vibrateIcon = (ImageView) vibrateItem.findViewById(R.id.img_geek_seekbar_list_icon);
        vibrateIcon.setVisibility(View.GONE);
        vibrateSmallText.setVisibility(View.GONE);
        vibrateBigText.setVisibility(View.GONE);
        vibrateSmallIcon.setVisibility(View.VISIBLE);
        vibrateBigIcon.setVisibility(View.VISIBLE);
        vibrateSmallIcon.setImageDrawable(resources.getDrawable(R.drawable.ic_settings_key_vibrate_off).getConstantState().newDrawable().mutate());
        vibrateBigIcon.setImageDrawable(resources.getDrawable(R.drawable.ic_settings_key_vibrate_on).getConstantState().newDrawable().mutate());

        volumeTitle.setText(resources.getString(R.string.geek_mode_key_volume_regulate));
        volumeSmallText.setText(resources.getString(R.string.geek_mode_small));
        volumeBigText.setText(resources.getString(R.string.geek_mode_big));
        volumeIcon.setImageResource(R.drawable.img_geek_key_volume_icon);
        // Binds the small and big labels of the volume row to jump the bar to its ends.
        bindResetClicks(volumeSmallText, volumeBigText, volumeSeekBar);

        // Volume levels run from 0 to 7, and level 0 means key sound off.
        volumeSeekBar.setMax(7);
        volumeLevel = SettingsStore.getGeekKeyboardVolume();
        volumeTracking = false;
        // Level 0 sets the bar up in its off state; any other level sets it up in its on state.
        if (volumeLevel == 0) {
            soundController.initOff(volumeSeekBar, volumeLevel);
        } else {
            soundController.initOn(volumeSeekBar, volumeLevel);
        }
        volumeSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                volumeTracking = false;
                soundController.onStopTracking();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                volumeTracking = true;
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                soundController.onProgressChanged();
                if (volumeTracking) {
                    // Level 0 turns keyboard sound off and any higher level turns it on, so the
                    // stored flag always follows the bar.
                    if (progress == 0) {
                        SettingsStore.setKeyboardSoundEnabled(false);
                    } else {
                        SettingsStore.setKeyboardSoundEnabled(true);
                    }

                    // The preview plays before the new level is stored. Its volume is scaled
                    // against the ring stream's maximum, which is the same stream the SoundPool
                    // plays on.
                    playSound(progress, audioManager.getStreamMaxVolume(AudioManager.STREAM_RING));
                    SettingsStore.setGeekKeyboardVolume(progress);
                    // volumeLevel is kept current because the SoundPool load callback reads it to
                    // play the first preview.
                    volumeLevel = progress;
                    if (volumeLevel == 0) {
                        soundController.applyOffStyle(volumeSeekBar);
                        soundController.setOffProgress(volumeSeekBar, progress);
                    } else {
                        soundController.applyOnStyle(volumeSeekBar);
                    }
                    // The summaries are refreshed because whether the two rows are enabled depends
                    // on the sound flag just written.
                    updateSummaries();
                }
            }
        });

        vibrateTitle.setText(R.string.geek_mode_key_vibrate_regulate);
        vibrateSmallText.setText(R.string.geek_mode_weak);
        vibrateBigText.setText(R.string.geek_mode_strong);
        vibrateIcon.setImageResource(R.drawable.img_geek_key_vibrate_icon);
        bindResetClicks(vibrateSmallText, vibrateBigText, vibrateSeekBar);

        vibrateSeekBar.setMax(vibrateMaxLevel);
        // Without a stored level, 0 is written first, so the read below starts from vibration off.
        if (!SettingsStore.hasVibrateLevel()) {
            SettingsStore.setGeekKeyboardVibrate(0);
        }
        vibrateLevel = SettingsStore.getGeekKeyboardVibrate();
        vibrateTracking = false;
        if (vibrateLevel == 0) {
            soundController.initOff(vibrateSeekBar, vibrateLevel);
        } else {
            soundController.initOn(vibrateSeekBar, vibrateLevel);
        }
        vibrateSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                soundController.onStopTracking();
                vibrateTracking = false;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                vibrateTracking = true;
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                soundController.onProgressChanged();
                if (vibrateTracking) {
                    if (progress == 0) {
                        SettingsStore.setVibrateOn(false);
                    } else {
                        SettingsStore.setVibrateOn(true);
                    }
                    // Each level maps to a duration. For example, progress 3 vibrates for 28 ms
                    // and progress 0 for 0 ms.
                    vibrator.vibrate(vibrateDurations[progress]);
                    SettingsStore.setGeekKeyboardVibrate(progress);
                    vibrateLevel = progress;
                    if (vibrateLevel == 0) {
                        soundController.applyOffStyle(vibrateSeekBar);
                        soundController.setOffProgress(vibrateSeekBar, progress);
                    } else {
                        soundController.applyOnStyle(vibrateSeekBar);
                    }

                    updateSummaries();
                }
            }
        });

        effectItem = (SettingsItemView) this.findViewById(R.id.res_key_effect);
        musicItem = (SettingsItemView) this.findViewById(R.id.res_key_music);

        effectItem.setOnClickListener(this);
        musicItem.setOnClickListener(this);
    }

    /**
     * Shows the current key sound effect when the keyboard is silent, music keyboard is off or
     * there is no current music, and shows the music name otherwise; the other row then reads as
     * off. Both rows are enabled only while keyboard sound is on.
     */
    private void updateSummaries() {
        String offsummary = getString(R.string.sound_setting_value_off);

        String effectSummary;
        String musicSummary;
        KeyboardMusic km = SoundManager.getCurrentMusic();
        boolean soundEnabled = SettingsStore.isKeyboardSoundEnabled();
        boolean isSilent = SettingsStore.isSilent();
        boolean isMusicEnabled = SettingsStore.isMusicKeyboard();
        if (isSilent || !isMusicEnabled || km == null) {
            musicSummary = offsummary;
            effectSummary = getString(R.string.sound_setting_value_effect) + " " + SoundManager.getCurrentEffect().getName();
        } else {
            effectSummary = offsummary;
            musicSummary = getString(R.string.sound_setting_value_music) + " " + km.getName();
        }

        effectItem.setSummary(effectSummary);
        musicItem.setSummary(musicSummary);

        effectItem.setEnabled(soundEnabled);
        musicItem.setEnabled(soundEnabled);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so a choice made in SoundSelectMiYuAct2 shows up on return.
        this.updateSummaries();
    }

    /**
     * Plays the preview sample at progress / streamMaxVolume on both channels. With a stream
     * maximum of 7, progress 7 plays at 1.0 and progress 3 at about 0.43; with a maximum of 15,
     * progress 7 plays at about 0.47.
     */
    private void playSound(int progress, final int streamMaxVolume) {
        if (soundPool == null) {
            // Allows up to seven streams at once, played on the ring stream.
            soundPool = new SoundPool(7, AudioManager.STREAM_RING, 0);
            // The sample loads asynchronously, so the first preview plays once it is ready, at the
            // latest stored level.
            soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                @Override
                public void onLoadComplete(SoundPool pool, int sampleId, int status) {
                    // Status 0 means the sample loaded.
                    if (status == 0) {
                        float firstVolume = (float) volumeLevel / streamMaxVolume;
                        pool.play(sampleId, firstVolume, firstVolume, 1, 0, 1.0f);
                    }
                }
            });
            soundIdMap.put(1, soundPool.load(SoundSettingMiYuAct.this, R.raw.iphone, 1));
        }

        float volume = (float) progress / streamMaxVolume;
        soundPool.play(soundIdMap.get(1), volume, volume, 1, 0, 1.0f);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            // Both rows open the same selection screen without the sliding tab layout.
            // key_sound_type 0 asks for effects and 1 asks for music.
            case R.id.res_key_effect:
                intent = new Intent(this, SoundSelectMiYuAct2.class);
                intent.putExtra("display-slidingtab-layout", false);
                intent.putExtra("key_sound_type", 0);
                startActivity(intent);
                break;
            case R.id.res_key_music:
                intent = new Intent(this, SoundSelectMiYuAct2.class);
                intent.putExtra("display-slidingtab-layout", false);
                intent.putExtra("key_sound_type", 1);
                startActivity(intent);
                break;
        }
    }

    /**
     * The first view resets the bar to 0 and the second sets it to the bar's max.
     */
    private void bindResetClicks(TextView inc, TextView dec, final SeekBar seekBar) {
        inc.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                seekBar.setProgress(0);
            }
        });
        dec.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                seekBar.setProgress(seekBar.getMax());
            }
        });
    }
}
