package com.ralberen.keyboard.core;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;

import com.cyralin.llibrary.utils.ContextUtils;

import java.util.Locale;

/**
 * <Pre>
 * 输入法状态: the input mode in use and the place the user types at, for scene words.
 * </Pre>
 * The position is the device's last known one, read by {@link #prepare} when the app may use
 * the location; else it stays at {@link #NO_POSITION}, which SettingsStore treats as "no
 * position known".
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

    /** Starts over with no known position. */
    public void init(Context context) {
        longitude = NO_POSITION;
        latitude = NO_POSITION;
    }

    /** Takes the device's last known position (any provider), if the app may read it. */
    public void prepare(Context context) {
        if (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return;
        }
        Location best = null;
        try {
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
        } catch (SecurityException e) {
            return;
        }
        if (best != null) {
            longitude = (float) best.getLongitude();
            latitude = (float) best.getLatitude();
        }
    }

    /** The keyboard stops: the position is forgotten. */
    public void release() {
        init(null);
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
