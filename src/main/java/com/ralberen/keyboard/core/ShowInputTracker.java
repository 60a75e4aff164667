package com.ralberen.keyboard.core;

/**
 * <Pre>
 * 键盘弹出统计: the keyboard was asked to show.
 * </Pre>
 * Each request (the service's onShowInputRequested) is handed to {@link EventTracker} as one event.
 */
public class ShowInputTracker {
    /** Event id of a request to show the keyboard. */
    public static final String ID_SHOW_REQUESTED = "show_input_requested";

    private static final ShowInputTracker instance = new ShowInputTracker();

    public static ShowInputTracker getInstance() {
        return instance;
    }

    public void onShowRequested() {
        EventTracker.getInstance().track(ID_SHOW_REQUESTED);
    }
}
