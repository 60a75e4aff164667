package com.ralberen.keyboard.core;

/** Hears whether a login that was asked for succeeded. */
public interface LoginCallback {

    void onResult(boolean success);
}
