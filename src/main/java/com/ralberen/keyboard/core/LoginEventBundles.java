/*
 * Builds the Bundle of the login event, holding needActive as an int and fromWhere as a string.
 */
package com.ralberen.keyboard.core;

import android.os.Bundle;

/** The data of the "event_type_user_login" event. */
public class LoginEventBundles {

    public static Bundle create(int needActive, String fromWhere) {
        Bundle bundle = new Bundle();
        bundle.putInt("needActive", needActive);
        bundle.putString("fromWhere", fromWhere);
        return bundle;
    }
}
