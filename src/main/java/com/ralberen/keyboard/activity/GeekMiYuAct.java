/*
 * Holds the keyboard's advanced settings and offers a screen to change them. GeekSettings keeps no
 * fields: every getter reads SettingsStore, either through a dedicated accessor or by one of this
 * class's private keys with its own default. Five region-changed flags mark what must be applied
 * again; setFlag, setThemeChanged and save raise them, and the clear* methods lower them one
 * region at a time. onCreate builds the screen in code, with four links into
 * GeekModeSpecialSettingsMiYuAct and one switch per entry of ROWS. Each switch writes its value
 * through save, which then raises all five region flags.
 */
package com.ralberen.keyboard.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import com.ralberen.keyboard.activity.base.BaseActivity;
import com.ralberen.keyboard.util.SettingsStore;

/**
 * Geek mode: the keyboard's advanced settings. One holder ({@link GeekSettings}, reached as
 * Companion) answers every caller.
 * Its values live in the default preferences: the geek_mode_* keys of {@link SettingsStore} where a
 * setting has one, else a key of its own. The screen opens the four pages of the finer
 * settings (GeekModeSpecialSettingsMiYuAct) and lists one switch per on/off setting; a change
 * raises the region flags, so the keyboard reapplies the settings when it next shows.
 */
public class GeekMiYuAct extends BaseActivity {

    /**
     * Used only by logSuggestion.
     */
    private static final String TAG = "GeekMiYuAct";

    /**
     * Keys for settings that SettingsStore has no accessor for. The getters below read them with
     * their own defaults, and save writes them in its last branch.
     */
    private static final String KEY_SUSPENDED = "geek_mode_suspended";
    private static final String KEY_LAUNCHED = "geek_mode_launched";
    private static final String KEY_COMPACT_KEYS = "geek_mode_compact_keys";
    private static final String KEY_KEY_BORDER = "geek_mode_key_border";
    private static final String KEY_KEY_TEXT_SCALE = "geek_mode_key_text_scale";
    private static final String KEY_CANDIDATE_SPACING = "geek_mode_candidate_spacing";
    private static final String KEY_PINYIN_REORDER = "geek_mode_pinyin_reorder";
    private static final String KEY_SYMBOL_REORDER = "geek_mode_symbol_reorder";
    private static final String KEY_NUMBER_REORDER = "geek_mode_number_reorder";
    private static final String KEY_CLOUD_REORDER = "geek_mode_cloud_reorder";

    /**
     * The one shared holder. Since GeekSettings has no fields, every caller sees the same values,
     * all of them kept in preferences.
     */
    public static final GeekSettings Companion = new GeekSettings();

    /** The geek settings, read by the keyboard and written by the screen. */
    public static class GeekSettings {

        // ---- geek mode itself ----

        public boolean isGeekEnabled() {
            // The master switch that isPanelEnabled, isMenuEnabled and isSpecialModeSupported
            // build on.
            return SettingsStore.isGeekUseStatus();
        }

        /** The user asked to try the geek version. */
        public boolean isGeekTrialEnabled() {
            return SettingsStore.getBoolean(SettingsStore.KEY_GEEK_MODE_PREVIEW_REQUEST, false);
        }

        public boolean isGeekSuspended() {
            // Defaults to false, so an unset key means geek mode is not suspended.
            return SettingsStore.getBoolean(KEY_SUSPENDED, false);
        }

        public void setGeekLaunched(boolean launched) {
            SettingsStore.setBoolean(KEY_LAUNCHED, launched);
        }

        /** Settings were restored from a backup: every region is applied again. */
        public void setFlag(boolean changed) {
            // Writes the same value to all five flags; passing false clears every region at once.
            SettingsStore.setGeekGeneralRegionChanged(changed);
            SettingsStore.setGeekCandidateRegionChanged(changed);
            SettingsStore.setGeekKeyboardRegionChanged(changed);
            SettingsStore.setGeekHandwriteRegionChanged(changed);
            SettingsStore.setGeekAnimationRegionChanged(changed);
        }

        /** A new theme is applied: the keyboard region (background, key style) is applied again. */
        public void setThemeChanged(boolean changed) {
            // Touches only the keyboard region's flag; the other regions keep their state.
            SettingsStore.setGeekKeyboardRegionChanged(changed);
        }

        public void logSuggestion() {
            // Only writes a debug log line; no setting is changed.
            Log.d(TAG, "custom words taken from the candidates");
        }

        // ---- keyboard region ----

        public boolean isKeyStyleChanged() {
            // Raised by setFlag, by setThemeChanged and by every switch through save, and lowered
            // only by clearKeyStyleChanged or setFlag(false).
            return SettingsStore.isGeekKeyboardRegionChanged();
        }

        public void clearKeyStyleChanged() {
            SettingsStore.setGeekKeyboardRegionChanged(false);
        }

        /** Key text size level: 20 is the normal size. */
        public int getKeyboardFontSize() {
            return SettingsStore.getGeekKeyboardFontSize();
        }

        /** Key text sizes follow the font level and the keyboard's size (on unless switched off). */
        public boolean isScaleEnabled() {
            // Unlike the other private keys this one defaults to true, matching its row in ROWS.
            return SettingsStore.getBoolean(KEY_KEY_TEXT_SCALE, true);
        }

        public boolean isKeyHintShown() {
            return SettingsStore.isGeekOpen26PressPrompt();
        }

        public boolean isKeyBorderShown() {
            // Default false here and in ROWS, so borders stay hidden until the switch is turned
            // on.
            return SettingsStore.getBoolean(KEY_KEY_BORDER, false);
        }

        /** The system font for English keys. */
        public boolean isKeyboardFontEn() {
            return SettingsStore.isGeekKeyboardFontEn();
        }

        /** The system font for Chinese keys. */
        public boolean isKeyboardFontCn() {
            return SettingsStore.isGeekKeyboardFontCn();
        }

        public boolean showSymbolBar() {
            // Inverts the stored hide setting: the bar shows while hide is off.
            return !SettingsStore.isGeekHide26Key();
        }

        public boolean showNumberRow() {
            // Inverts the stored hide setting in the same way as showSymbolBar.
            return !SettingsStore.isGeekHide0Key();
        }

        public boolean showEmojiCandidates() {
            return SettingsStore.isGeekEmojiCandidate();
        }

        public boolean fullscreenEnabled() {
            return SettingsStore.isGeekDisplayStyle();
        }

        public boolean useCompactKeys() {
            // Default false here and in ROWS.
            return SettingsStore.getBoolean(KEY_COMPACT_KEYS, false);
        }

        public boolean isPanelEnabled() {
            // Both geek mode and the display status must be on; with geek mode off this is false
            // whatever the status says.
            return isGeekEnabled() && SettingsStore.isGeekDisplayStatus();
        }

        public boolean isMenuEnabled() {
            // Follows geek mode alone.
            return isGeekEnabled();
        }

        // ---- cloud input ----

        /** Cloud trigger delay (ms). */
        public int getCloudTriggerSpeed() {
            return SettingsStore.getGeekCloudTriggerSpeed();
        }

        /** Shortest pinyin that asks the cloud. */
        public int getCloudPinyinLength() {
            return SettingsStore.getGeekCloudPinyinLength();
        }

        /** Shortest pinyin that asks the cloud search. */
        public int getQuerySearchPinyinLength() {
            return SettingsStore.getGeekQuerySearchPinyinLength();
        }

        public boolean isCloudCandidateForced() {
            // Read from the same key that the cloud experience switch in ROWS writes through save.
            return SettingsStore.isGeekCloudExp();
        }

        // ---- candidate region ----

        public boolean isCandidateStyleChanged() {
            // Raised and lowered like the keyboard flag, but setThemeChanged does not touch it.
            return SettingsStore.isGeekCandidateRegionChanged();
        }

        public void clearCandidateStyleChanged() {
            SettingsStore.setGeekCandidateRegionChanged(false);
        }

        public int getCandidateTextSize() {
            return SettingsStore.getGeekCandidateWordSize();
        }

        public int getCandidateSpacing() {
            // Integer setting with default 0; no switch on this screen writes it.
            return SettingsStore.getInt(KEY_CANDIDATE_SPACING, 0);
        }

        /** 1: two fixed candidate rows, 0: one row. */
        public int getCandidateMode() {
            // Maps the stored boolean to a mode number: true gives 1, false gives 0.
            return SettingsStore.isGeekDoubleCandidateFixed() ? 1 : 0;
        }

        public boolean isSpecialModeSupported() {
            return isGeekEnabled();
        }

        public boolean isSpecialModeSelected() {
            // Reads the same display-style value as fullscreenEnabled, so the two always agree.
            return SettingsStore.isGeekDisplayStyle();
        }

        /** GIF association, handed to the engine. */
        public boolean showGifAssociation() {
            return SettingsStore.isGeekGifAssociation();
        }

        /** Symbol association, handed to the engine. */
        public boolean showSymbolAssociation() {
            return SettingsStore.isGeekAssociationSymbol();
        }

        public boolean showEmojiWordCandidates() {
            return SettingsStore.isGeekEmojiWordCandidate();
        }

        public boolean isPinyinEnabled() {
            // The four reorder keys all default to false, here and in ROWS, so reordering is off
            // until switched on.
            return SettingsStore.getBoolean(KEY_PINYIN_REORDER, false);
        }

        public boolean isSymbolEnabled() {
            return SettingsStore.getBoolean(KEY_SYMBOL_REORDER, false);
        }

        public boolean isNumberEnabled() {
            return SettingsStore.getBoolean(KEY_NUMBER_REORDER, false);
        }

        public boolean isCloudEnabled() {
            return SettingsStore.getBoolean(KEY_CLOUD_REORDER, false);
        }

        // ---- animation region (the stars of the cloud candidates) ----

        public boolean isAnimationChanged() {
            // The animation region flag, raised by setFlag and by every save.
            return SettingsStore.isGeekAnimationRegionChanged();
        }

        public void clearAnimationChanged() {
            SettingsStore.setGeekAnimationRegionChanged(false);
        }

        /** Rotation speed level, 0 stops it. */
        public int getStarRotateSpeed() {
            return SettingsStore.getGeekStarRotateSpeed();
        }

        /** Milliseconds per turn for the rotation speed level (0 stops the rotation). */
        public long getStarRotateDuration() {
            // Reads the stored level directly. Level 1 gives 1200000, 3 gives 480000, 4 gives
            // 240000 and 5 gives 120000; level 2 and any level outside 0 to 5 fall to the default
            // 720000. A higher level therefore means a shorter, faster turn.
            switch (SettingsStore.getGeekStarRotateSpeed()) {
                case 0:
                    return 0;
                case 1:
                    return 1200000;
                case 3:
                    return 480000;
                case 4:
                    return 240000;
                case 5:
                    return 120000;
                default:
                    return 720000;
            }
        }

        /** Most stars per burst. */
        public int getStarMaxNum() {
            return SettingsStore.getGeekStarMaxNum();
        }

        /** Burst angle in degrees. */
        public int getStarRotateAngle() {
            return SettingsStore.getGeekStarRotateAngle();
        }
    }

    /** One on/off row of the screen. */
    private static class Row {
        /**
         * Title shown on the switch and the preference key it reads and writes.
         */
        final String title;
        final String key;
        /**
         * Only decides the switch's initial state while the key is unset; nothing is written until
         * the user toggles it.
         */
        final boolean defValue;

        Row(String title, String key, boolean defValue) {
            this.title = title;
            this.key = key;
            this.defValue = defValue;
        }
    }

    /**
     * The array order is the order of the switches on screen. A key with a dedicated setter is
     * matched in save; any other key, such as the private ones, is written there with setBoolean.
     */
    private static final Row[] ROWS = {
            new Row("极客模式", SettingsStore.KEY_GEEK_MODE_USE_STATUS, false),
            new Row("中文键盘使用系统字体", SettingsStore.KEY_GEEK_MODE_KEYBOARD_FONT_CN, false),
            new Row("英文键盘使用系统字体", SettingsStore.KEY_GEEK_MODE_KEYBOARD_FONT_EN, false),
            new Row("26键隐藏快捷符号", SettingsStore.KEY_GEEK_MODE_HIDE_26_KEY_FAST_SYMBOL, false),
            new Row("九宫格隐藏0键", SettingsStore.KEY_GEEK_MODE_HIDE_0_KEY, false),
            new Row("26键按键放大提示", SettingsStore.KEY_GEEK_MODE_OPEN_26_KEY_PRESS_PROMPT, true),
            new Row("按键文字随字号缩放", KEY_KEY_TEXT_SCALE, true),
            new Row("显示按键边框", KEY_KEY_BORDER, false),
            new Row("紧凑按键", KEY_COMPACT_KEYS, false),
            new Row("全屏展示", SettingsStore.KEY_GEEK_MODE_DISPLAY_STYLE, true),
            new Row("双行候选固定", SettingsStore.KEY_GEEK_MODE_DISPLAY_DOUBLE_CANDIDATE_FIXED_MODE, true),
            new Row("显示Emoji表情候选", SettingsStore.KEY_GEEK_MODE_DISPLAY_EMOJI_CANDIDATE, true),
            new Row("显示Emoji词候选", SettingsStore.KEY_GEEK_MODE_DISPLAY_EMOJI_WORD_CANDIDATE, false),
            new Row("显示Gif联想候选", SettingsStore.KEY_GEEK_MODE_SHOW_GIF_ASSOCIATON_CANDIDATE, true),
            new Row("显示符号联想", SettingsStore.KEY_GEEK_MODE_SHOW_ASSOCIATION_SYMBOL, true),
            new Row("云候选体验", SettingsStore.KEY_GEEK_MODE_CLOUD_EXP, false),
            new Row("拼音候选调序", KEY_PINYIN_REORDER, false),
            new Row("符号候选调序", KEY_SYMBOL_REORDER, false),
            new Row("数字候选调序", KEY_NUMBER_REORDER, false),
            new Row("云候选调序", KEY_CLOUD_REORDER, false),
            new Row("暂停极客模式", KEY_SUSPENDED, false),
    };

    /**
     * The pages of GeekModeSpecialSettingsMiYuAct, by their list_item_positon 1 to 4: general
     * (night mode, cloud candidates), keyboard (fonts, keys, emoji), candidates (emoji, symbol and
     * GIF associations) and animation (stars).
     */
    private static final String[] PAGE_TITLES = {"通用设置", "键盘区设置", "候选区设置", "动画设置"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScrollView scroll = new ScrollView(this);
        LinearLayout list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        // 16 dp turned into pixels for the row padding; a density of 2.0 gives 32 px.
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < PAGE_TITLES.length; i++) {
            // Page numbers start at 1. The final copy lets the lambda keep its value while i moves
            // on.
            final int position = i + 1;
            TextView page = new TextView(this);
            page.setText(PAGE_TITLES[i]);
            page.setPadding(pad, pad, pad, pad);
            // The page title sent along, PAGE_TITLES[position - 1], is the same text the link
            // shows.
            page.setOnClickListener(v -> startActivity(new Intent(this, GeekModeSpecialSettingsMiYuAct.class)
                    .putExtra("list_item_positon", position).putExtra("list_item_title", PAGE_TITLES[position - 1])));
            list.addView(page, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        for (final Row row : ROWS) {
            Switch sw = new Switch(this);
            sw.setText(row.title);
            sw.setPadding(pad, pad, pad, pad);
            // The checked state is set before the listener is attached, so building the screen
            // writes nothing and raises no flag.
            sw.setChecked(SettingsStore.getBoolean(row.key, row.defValue));
            sw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Every toggle is saved at once; the screen has no save button.
                    save(row.key, isChecked);
                }
            });
            list.addView(sw, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        scroll.addView(list);
        setContentView(scroll);
        // The action bar is set up after setContentView, once the content is in place.
        initActionbar("极客模式", false, true, 0, null);
    }

    /** Stores a switch through SettingsStore's own setter where it caches the value. */
    static void save(String key, boolean on) {
        // Keys are matched by string in a fixed chain; any key not matched falls through to
        // setBoolean in the last branch.
        if (SettingsStore.KEY_GEEK_MODE_USE_STATUS.equals(key)) {
            SettingsStore.setGeekUseStatus(on);
        } else if (SettingsStore.KEY_GEEK_MODE_KEYBOARD_FONT_CN.equals(key)) {
            SettingsStore.setGeekKeyboardFontCn(on);
        } else if (SettingsStore.KEY_GEEK_MODE_KEYBOARD_FONT_EN.equals(key)) {
            SettingsStore.setGeekKeyboardFontEn(on);
        } else if (SettingsStore.KEY_GEEK_MODE_HIDE_26_KEY_FAST_SYMBOL.equals(key)) {
            SettingsStore.setGeekHide26Key(on);
        } else if (SettingsStore.KEY_GEEK_MODE_HIDE_0_KEY.equals(key)) {
            SettingsStore.setGeekHide0Key(on);
        } else if (SettingsStore.KEY_GEEK_MODE_OPEN_26_KEY_PRESS_PROMPT.equals(key)) {
            SettingsStore.setGeekOpen26PressPrompt(on);
        } else if (SettingsStore.KEY_GEEK_MODE_DISPLAY_STYLE.equals(key)) {
            SettingsStore.setGeekDisplayStyle(on);
        } else if (SettingsStore.KEY_GEEK_MODE_DISPLAY_DOUBLE_CANDIDATE_FIXED_MODE.equals(key)) {
            SettingsStore.setGeekDoubleCandidateFixed(on);
        } else if (SettingsStore.KEY_GEEK_MODE_DISPLAY_EMOJI_CANDIDATE.equals(key)) {
            SettingsStore.setGeekEmojiCandidate(on);
        } else if (SettingsStore.KEY_GEEK_MODE_DISPLAY_EMOJI_WORD_CANDIDATE.equals(key)) {
            SettingsStore.setGeekEmojiWordCandidate(on);
        } else if (SettingsStore.KEY_GEEK_MODE_SHOW_GIF_ASSOCIATON_CANDIDATE.equals(key)) {
            SettingsStore.setGeekGifAssociation(on);
        } else if (SettingsStore.KEY_GEEK_MODE_SHOW_ASSOCIATION_SYMBOL.equals(key)) {
            SettingsStore.setGeekAssociationSymbol(on);
        } else if (SettingsStore.KEY_GEEK_MODE_CLOUD_EXP.equals(key)) {
            SettingsStore.setGeekCloudExp(on);
        } else {
            SettingsStore.setBoolean(key, on);
        }
        // Runs after every save, so each switch raises all five region flags, not only the one its
        // setting belongs to.
        Companion.setFlag(true);
    }
}
