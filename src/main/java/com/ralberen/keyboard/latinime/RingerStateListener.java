package com.ralberen.keyboard.latinime;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

/**
 * Follows the phone's ringer mode (AudioManager.RINGER_MODE_CHANGED_ACTION): the key sound is
 * silent while the ringer is not on normal.
 */
public class RingerStateListener extends BroadcastReceiver {

    public boolean mSilentMode;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (AudioManager.RINGER_MODE_CHANGED_ACTION.equals(intent.getAction())) {
            int mode = intent.getIntExtra(AudioManager.EXTRA_RINGER_MODE, AudioManager.RINGER_MODE_NORMAL);
            mSilentMode = mode != AudioManager.RINGER_MODE_NORMAL;
        }
    }
}
