package com.ralberen.keyboard.auxiliarysend;

/**
 * The auxiliary send of a GIF file to WeChat: the keyboard commits the file's path and the send
 * is carried on for the user. {@link #isActive} is set while such a send is under way and
 * {@link #isSkipEvents} while its events are to be let pass; the service clears both whenever an
 * input view starts.
 */
public class AuxiliarySendController {

    public static boolean isActive = false;
    public static boolean isSkipEvents = false;

    private static final AuxiliarySendController INSTANCE = new AuxiliarySendController();

    public static AuxiliarySendController getInstance() {
        return INSTANCE;
    }

    /** A file is being sent to WeChat through the auxiliary send. */
    public void markServiceEnabled() {
        isActive = true;
        isSkipEvents = false;
    }
}
