package com.ralberen.keyboard.network.exception;

/**
 * A failed server call of the protocol layer: the server's result code (or -1 when no answer
 * came) and its message.
 */
public class ChocolateIMEException extends Exception {

    private final int code;

    public ChocolateIMEException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
