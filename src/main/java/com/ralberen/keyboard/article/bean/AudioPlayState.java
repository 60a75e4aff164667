/*
 * Mutable snapshot of audio playback: the course, the current item and its index, source,
 * progress, and looping, single-item and playing flags, with looping on by default.
 */
package com.ralberen.keyboard.article.bean;

import com.ralberen.keyboard.bean.CourseVideoBean;

public class AudioPlayState {

    public CourseVideoBean courseVideo;

    public CourseVideoBean.ListBean currentItem;

    /**
     * -1 means no item.
     */
    public int currentIndex = -1;

    public int sourceType;

    public int progress;

    public String sourceTag;
    public boolean looping=true;

    public boolean singleItem;

    public boolean playing;

}
