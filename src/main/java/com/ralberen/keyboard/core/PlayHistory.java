package com.ralberen.keyboard.core;

import com.ralberen.keyboard.article.bean.AudioPlayState;
import com.ralberen.keyboard.bean.CourseVideoBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The playlists the course player held before each new one, newest last, for the life of the
 * process. The player reads a state back field by field as it stored it.
 */
public class PlayHistory {

    private final List<AudioPlayState> states = new ArrayList<>();

    public void save(int sourceType, CourseVideoBean courseVideo, CourseVideoBean.ListBean currentItem,
                     int currentIndex, String sourceTag, boolean singleItem, boolean looping,
                     int position, boolean playing) {
        // Nothing was playing yet: there is no playlist to return to.
        if (courseVideo == null && currentItem == null) {
            return;
        }
        AudioPlayState state = new AudioPlayState();
        state.sourceType = sourceType;
        state.courseVideo = courseVideo;
        state.currentItem = currentItem;
        state.currentIndex = currentIndex;
        state.sourceTag = sourceTag;
        state.singleItem = singleItem;
        state.looping = looping;
        state.progress = position;
        state.playing = playing;
        states.add(state);
    }

    /** -1 when nothing is stored. */
    public int getLastIndex() {
        return states.size() - 1;
    }

    /** null for an index outside what is stored. */
    public AudioPlayState load(int index) {
        if (index < 0 || index >= states.size()) {
            return null;
        }
        return states.get(index);
    }

    public void clear() {
        states.clear();
    }
}
