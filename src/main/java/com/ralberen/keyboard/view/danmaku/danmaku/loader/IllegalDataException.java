package com.ralberen.keyboard.view.danmaku.danmaku.loader;

/**
 * Thrown when a danmaku source can't be read.
 */
public class IllegalDataException extends Exception {
    public IllegalDataException(Throwable cause) {
        super(cause);
    }
}
