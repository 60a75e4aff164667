package com.ralberen.keyboard.article.bean;

import com.ralberen.keyboard.bean.CourseVideoBean;

public class AudioPlayState {

    public CourseVideoBean courseVideo;

    public CourseVideoBean.ListBean currentItem;

    /**
     * -1 lies outside the widget's STATE_ constants (10 to 17), so it means no state set yet.
     */
    public int playState = -1;

    public int duration;

    public int progress;

    public String sessionId;
    public boolean isVisible=true;

    public boolean isPaused;

    public boolean isLoading;

}
