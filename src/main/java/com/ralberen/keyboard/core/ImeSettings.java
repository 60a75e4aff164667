package com.ralberen.keyboard.core;

import android.preference.PreferenceManager;

import com.cyralin.llibrary.utils.ContextUtils;

import java.util.Locale;

/**
 * <Pre>
 * 输入法状态: the input mode in use and the place the user types at, for scene words.
 * </Pre>
 * The app reads no coordinates (it only learns a province and city from its server), so the
 * position stays at {@link #NO_POSITION}, which SettingsStore treats as "no position known".
 */
public class ImeSettings {
    /** SettingsStore's value for an unknown longitude or latitude. */
    public static final float NO_POSITION = 60000;
    /** SettingsStore.KEY_CH_INPUT_TYPE and its default. */
    private static final String KEY_CH_INPUT_TYPE = "ch_input_type";
    private static final int DEFAULT_CH_INPUT_TYPE = 1;

    private static final ImeSettings instance = new ImeSettings();

    private float longitude = NO_POSITION;
    private float latitude = NO_POSITION;

    public static ImeSettings getInstance() {
        return instance;
    }

    public float getLongitude() {
        return longitude;
    }

    public float getLatitude() {
        return latitude;
    }

    /** The place a position falls in: a cell of 0.01 degree (about a kilometre) each way. */
    public String getPlaceId(float longitude, float latitude) {
        return String.format(Locale.US, "%d_%d", Math.round(longitude * 100), Math.round(latitude * 100));
    }

    /** The Chinese input mode in use (SettingsStore's ch_input_type, 1 to 4) as a name. */
    public String getInputModeName() {
        int type = PreferenceManager.getDefaultSharedPreferences(ContextUtils.getContext())
                .getInt(KEY_CH_INPUT_TYPE, DEFAULT_CH_INPUT_TYPE);
        return "ch_input_type_" + type;
    }
}
