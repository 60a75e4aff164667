package com.ralberen.keyboard.core;

/**
 * What the phone login presenter reports to its screen.
 */
public interface LoginContract {

    interface LoginView {

        void onSmsCodeSent(String msg);

        void onPhoneLoginSuccess(String msg);

        /** A failed code request or login: the server's error code and message. */
        void onPhoneLoginFailed(String errorCode, String errorMsg);
    }
}
