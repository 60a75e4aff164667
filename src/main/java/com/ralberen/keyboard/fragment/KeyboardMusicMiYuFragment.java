/*
 * Sound list for keyboard music in which a track can be selected. loadSounds builds one list: a
 * local label and the sorted asset tracks, then, if a user exists after registration, a download
 * label and the sorted tracks from WebKbdMusicProtocol2. The first selected track found, checking
 * local tracks before downloaded ones, is set as selected on the KeyboardMusicSource player.
 */
package com.ralberen.keyboard.fragment;

import android.content.Context;

import com.ralberen.keyboard.core.KeyboardMusicSource;
import com.ralberen.keyboard.R;
import com.ralberen.keyboard.bean.KeyboardMusic;
import com.ralberen.keyboard.bean.KeyboardSound;
import com.ralberen.keyboard.bean.LairUser;
import com.ralberen.keyboard.AppContext;
import com.ralberen.keyboard.core.SoundDataSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class KeyboardMusicMiYuFragment extends SoundListMiYuFragment {

    public static KeyboardMusicMiYuFragment newInstance() {
        return new KeyboardMusicMiYuFragment();
    }

    @Override
    protected boolean isSelectionAllowed() {
        return true;
    }

    @Override
    protected SoundDataSource createPlayer() {
        return createMusicSource();
    }

    /**
     * Creates and initialises a new source on each call.
     */
    protected KeyboardMusicSource createMusicSource() {
        KeyboardMusicSource dataSource = new KeyboardMusicSource();
        dataSource.init();
        return dataSource;
    }

    @Override
    protected List<KeyboardSound> loadSounds(boolean localOnly) throws Exception {
        Context context = AppContext.context;
        List<KeyboardSound> data = new ArrayList<KeyboardSound>();
        List<KeyboardMusic> localMusics = KeyboardMusic.loadMusicsFromAssets();
        KeyboardMusic selectedMusic = null;
        if (localMusics != null && localMusics.size() > 0) {
            // A label row heads each group, so the list mixes LabelSound markers with tracks.
            data.add(new LabelSound(context.getString(R.string.sound_selection_label_local)));
            Collections.sort(localMusics);
            for (KeyboardMusic music : localMusics) {
                data.add(music);
                // Only the first selected track counts; later marked tracks are ignored.
                if (selectedMusic == null && music.isSelected()) {
                    selectedMusic = music;
                }
            }
        }
        LairUser lairUser = LairUser.getInstance();
        // The first flag is true when no user exists, and the second when a user exists but has no
        // token.
        getBaseActivity().registerAndGetToken(lairUser == null, lairUser != null && !lairUser.hasToken());

        // Read again because the call above may have created the user. If it is still null, the
        // local list is returned alone and no selection is pushed to the player.
        lairUser = LairUser.getInstance();
        if (lairUser == null) {
            return data;
        }
        KeyboardMusic.WebKbdMusicProtocol2 protocol = new KeyboardMusic.WebKbdMusicProtocol2(localOnly);
        // With localOnly, a failed request is printed and ignored, and loading carries on with
        // whatever getResult holds. Otherwise the exception goes to the caller.
        try {
            protocol.execute();
        } catch (Exception e) {
            e.printStackTrace();
            if (!localOnly) {
                throw e;
            }
        }

        List<KeyboardMusic> downloadMusics = protocol.getResult();
        if (downloadMusics != null && downloadMusics.size() > 0) {
            data.add(new LabelSound(context.getString(R.string.sound_selection_label_download)));
            Collections.sort(downloadMusics);
            for (KeyboardMusic music : downloadMusics) {
                data.add(music);
                if (selectedMusic == null && music.isSelected()) {
                    selectedMusic = music;
                }
            }
        }

        // The selection is pushed to the source only when some track was marked.
        if (selectedMusic != null && soundPlayer instanceof KeyboardMusicSource) {
            KeyboardMusicSource dataSource = (KeyboardMusicSource) soundPlayer;
            dataSource.setSelected(selectedMusic);
        }
        return data;
    }

}
