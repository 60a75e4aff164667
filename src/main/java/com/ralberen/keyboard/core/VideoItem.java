package com.ralberen.keyboard.core;

/**
 * One video background of the marquee screens: its file name and path.
 */
public class VideoItem {
    private final String name;
    private final String path;

    public VideoItem(String name, String path) {
        this.name = name;
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }
}
